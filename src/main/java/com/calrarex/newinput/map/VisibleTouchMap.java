package com.calrarex.newinput.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

/**
 * The touch map as drawn: the stick knob follows the touch, and buttons held by auto-hold are
 * drawn pressed.
 */
public class VisibleTouchMap extends TouchMap {
	private float mAnalogX;
	private float mAnalogY;
	private final boolean[] mAutoHold = new boolean[18];

	public VisibleTouchMap(Context context, String imageFolder, int alpha, String romName, int fireNumber) {
		super(context);
		setImageDir(imageFolder);
		mTouchscreenTransparency = alpha;
		this.romName = romName;
		mFireNumber = fireNumber;
	}

	public void resize(int w, int h, DisplayMetrics metrics, float scale) {
		mScaleFactor = scale;
		resize(w, h);
	}

	/**
	 * The knob is centred on the base, moved by the stick fractions times the stick radius.
	 */
	public void drawAnalog(Canvas canvas) {
		if (analogBackImage == null || !analogBackImage.visible) {
			return;
		}
		float r = analogMaximum * analogBackImage.scale;
		float cx = analogBackImage.x + analogBackImage.hWidth * analogBackImage.scale + mAnalogX * r;
		float cy = analogBackImage.y + analogBackImage.hHeight * analogBackImage.scale + mAnalogY * r;
		analogForeImage.setPos((int) (cx - analogForeImage.hWidth * analogForeImage.scale),
				(int) (cy - analogForeImage.hHeight * analogForeImage.scale));
		analogBackImage.draw(canvas);
		analogForeImage.draw(canvas);
	}

	public void drawAutoHold(Canvas canvas) {
		for (int i = 0; i < buttonImages.length; i++) {
			if (mAutoHold[i] && buttonImages[i] != null && buttonImages[i].visible && buttonImages[i].drawable[1] != null) {
				buttonImages[i].drawable[1].draw(canvas);
			}
		}
	}

	public void updateAnalog(float x, float y) {
		mAnalogX = x;
		mAnalogY = y;
	}

	/**
	 * For the stick type with a knob image per direction: state is TouchMap.analog_state.
	 */
	public void updateAnalog(int state) {
		mAnalogX = 0;
		mAnalogY = 0;
		if (analogForeImage != null) {
			analogForeImage.setState(state);
		}
	}

	/**
	 * Returns whether the hold state of that slot changed.
	 */
	public boolean updateAutoHold(boolean autoHold, int id) {
		if (mAutoHold[id] == autoHold) {
			return false;
		}
		mAutoHold[id] = autoHold;
		return true;
	}
}
