/*
 * Single callback to close the running game, returning a boolean.
 */
package com.calrarex.arcapp;

public interface IRomGameOperation
{
	public boolean GameClose();
}
