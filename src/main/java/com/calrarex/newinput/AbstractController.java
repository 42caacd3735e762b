package com.calrarex.newinput;

/**
 * Turbo switches of the fire buttons, set in the DIY turbo dialog: A-D are the slots of
 * keyMapValue 6-9, F1-F4 the combination slots 12-15. The activity pulses a held button whose
 * switch is on.
 */
public abstract class AbstractController {
	public static boolean turboA = false;
	public static boolean turboB = false;
	public static boolean turboC = false;
	public static boolean turboD = false;
	public static boolean turboF1 = false;
	public static boolean turboF2 = false;
	public static boolean turboF3 = false;
	public static boolean turboF4 = false;
}
