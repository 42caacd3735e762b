/*
 * A package-visible holder grouping a name, a bitmap and a color.
 */
package com.calrarex.arcapp;

import android.graphics.Bitmap;

public class IWantType
{
	String name;
	Bitmap bmp;
	int color;
}
