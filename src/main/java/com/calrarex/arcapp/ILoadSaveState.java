/*
 * Callbacks to save or load game state, each given a menu text.
 */
package com.calrarex.arcapp;

public interface ILoadSaveState
{
	public boolean GameSaveState(String menuText);
	public boolean GameLoadState(String menuText);
}
