/*
 * Bit masks for controller inputs: each button or special input owns one bit of an int, so a key
 * state is the bitwise OR of the pressed masks and a test is (state & MASK) != 0. The twelve
 * button masks cover bits 0 to 11, and the four VALUE_ masks cover bits 12 to 15.
 */
package com.calrarex.common;

public class EmuConfig 
{
	public static final int UP               = 0x01;
	public static final int DOWN             = 0x02;
	public static final int LEFT             = 0x04;
	public static final int RIGHT            = 0x08;
	public static final int SELECT           = 0x10;
	public static final int START            = 0x20;
	public static final int A                = 0x80;
	public static final int X                = 0x40;
	public static final int B                = 0x200;
	public static final int Y                = 0x100;
	public static final int L1               = 0x400;
	public static final int R1               = 0x800;
	public static final int VALUE_RESET 	 = 0x1000;
	public static final int VALUE_DIAG       = 0x2000;
	public static final int VALUE_SERVICE    = 0x4000;
	public static final int VALUE_DIP        = 0x8000;
	
	/**
	 * The diagonal masks are OR sums of two directions; for example, UP_LEFT 0x05 = UP 0x01 | LEFT
	 * 0x04, so a test for UP alone also matches it.
	 */
	public static final int UP_LEFT          = 0x05;
	public static final int UP_RIGHT         = 0x09;
	public static final int DOWN_LEFT        = 0x06;
	public static final int DOWN_RIGHT       = 0x0A;

	/**
	 * 0xC0 is the A and X bits together, and CD 0x300 is the B and Y bits together.
	 */
	public static final int AB              = 0xC0;
	public static final int CD              = 0x300;
	
	/**
	 * These reuse the values of VALUE_RESET to VALUE_DIP, so a state bit cannot tell EXT1 apart
	 * from a reset press.
	 */
	public static final int EXT1            = 0x1000;
	public static final int EXT2            = 0x2000;
	public static final int EXT3            = 0x4000;
	public static final int EXT4            = 0x8000;
	
	public static final int GAMEPAD_TU1RBO  = 0x0001;	
}
