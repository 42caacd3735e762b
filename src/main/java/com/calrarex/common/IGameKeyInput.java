/*
 * Supplies the current input state packed into a single int.
 */
package com.calrarex.common;

public interface IGameKeyInput 
{
	public int getKeyState();
}
