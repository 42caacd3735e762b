package com.calrarex.newinput;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

public class Utility {
	public static DisplayMetrics getDisplayMetrics(View view) {
		return view.getResources().getDisplayMetrics();
	}

	/**
	 * Shortens (dx, dy) to lie within a regular octagon of inner radius max: each axis and each
	 * diagonal is limited to max.
	 */
	public static Point constrainToOctagon(int dx, int dy, int max) {
		float ax = Math.abs(dx);
		float ay = Math.abs(dy);
		float f = 1f;
		f = Math.min(f, max / Math.max(ax, 1f));
		f = Math.min(f, max / Math.max(ay, 1f));
		f = Math.min(f, (float) (max * Math.sqrt(2)) / Math.max(ax + ay, 1f));
		return new Point((int) (dx * f), (int) (dy * f));
	}

	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
