/*
 * Declares the static native entry points into the "emulator" library and holds the two constants
 * below. The library is loaded once, when the class is first initialised, and every method here is
 * implemented on the native side.
 */
package com.calrarex.arc;

import android.graphics.Bitmap;

/**
 * JNI binding to the native emulator core.
 */
public class Emulator
{
	/**
	 * Passed as the type and cmd arguments of setControl.
	 */
	public static final int CONTROL_TYPE_STATUS = 1;
	public static final int CONTROL_CMD_RESUME = 1;

	static
	{
		// Runs once at class initialisation. If the library cannot be found, System.loadLibrary
		// throws UnsatisfiedLinkError and the class fails to initialise, so any later use of
		// Emulator fails as well.
		System.loadLibrary("emulator");
	}

	public static native void soInit(int language, String libPath, String romName, String appPath);
	public static native void ipsInit(int language);
	public static native int init(int multiThread);
	public static native int deinit();
	public static native int loadRom(String romPath);
	public static native int unloadRom();
	public static native int coreLoop(int frames);
	public static native void drawBmp(Bitmap bmp);
	public static native void drawGL();
	public static native void setGLQuality(int quality);
	public static native int getVideoWidth();
	public static native int getVideoHeight();
	public static native void setKeyState(int port, int keys);
	public static native void setSoundEnable(int enable);
	public static native void setControl(int type, int cmd);
	public static native int loadState(String path);
	public static native int saveState(String path);
	public static native int getRomInfo(String romName, int index);
	public static native String getRomText(String romName, int type, int index);
	public static native String getDrvInfo(int field, int index);
	public static native int getCheatOptionCount(int cheat);
	public static native String getCheatOptionName(int cheat, int option);
	public static native int cheatEnable(int cheat, int value);
}
