package com.calrarex.newinput;

/**
 * Parses config values, giving the default for a missing or malformed value.
 */
public class SafeMethods {
	public static int toInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static float toFloat(String value, float defaultValue) {
		try {
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean toBoolean(String value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		return Boolean.parseBoolean(value.trim());
	}
}
