package com.calrarex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The DIY editor's seek bar, which shows the scale or alpha step set by its plus and minus
 * buttons.
 */
public class CustomSeekBar extends SeekBar {
	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
