/*
 * ROM actions: open, delete, load a state slot, show details.
 */
package com.calrarex.arcapp;

public interface IRomFileOperation
{
	public boolean RomOpen();
	public boolean RomDelete();
	public boolean RomLoadState(int slot);
	public boolean RomDetailInfo();
}
