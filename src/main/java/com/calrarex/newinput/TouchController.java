package com.calrarex.newinput;

import android.graphics.Point;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.calrarex.arcapp.AppConfig;
import com.calrarex.arcapp.GameConfig;
import com.calrarex.arcapp.RomInfo;
import com.calrarex.newinput.map.TouchMap;

/**
 * Reads every touch on the view it is given (the activity's root view), all pointers at once. In
 * play the stick, dpad and buttons under the pointers make up the pad's bits in the current
 * player's input word; in edit mode (TouchMap.CUSTOM_KEY) a touch drags the button under it. While
 * the pad is hidden, touches are left alone.
 */
public class TouchController extends AbstractController implements View.OnTouchListener {

	public interface OnStateChangedListener {
		boolean onAnalogChanged(float axisFractionX, float axisFractionY);

		void onAutoHold(boolean autoHold, int ID);

		void needRefresh(boolean bImmediately);
	}

	/**
	 * Set by TouchMap.isInCaptureRange once a touch nears the stick centre; cleared when no touch
	 * holds the stick.
	 */
	public static boolean isMove = false;

	// AppConfig key index of each map slot: 0-3 dpad right, left, down, up, 4 start, 5 coin,
	// 6-15 the fire buttons under the same index.
	private static final int[] SLOT_KEY = {4, 2, 5, 3, 1, 0, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

	public boolean prettyAnalog;
	private final TouchMap mTouchMap;
	private final OnStateChangedListener mListener;
	private final Vibrator mVibrator;
	private final int mVibrateMillis;
	private final View.OnTouchListener mNext;
	private boolean mEditMode;
	private boolean mAutoFire;
	private int mPressed;
	private int mHeld;
	private int mPadBits;

	public TouchController(TouchMap touchMap, View view, OnStateChangedListener listener, Vibrator vibrator,
			int vibrateMillis, boolean prettyAnalog, View.OnTouchListener next) {
		mTouchMap = touchMap;
		mListener = listener;
		mVibrator = vibrator;
		mVibrateMillis = vibrateMillis;
		this.prettyAnalog = prettyAnalog;
		mNext = next;
		view.setOnTouchListener(this);
	}

	public void setEditMode(boolean edit) {
		mEditMode = edit;
	}

	/**
	 * With auto fire on, a tap on a fire button switches it between held and released.
	 */
	public void enableAutoFire(boolean enable) {
		mAutoFire = enable;
	}

	private static int keyValue(int slot) {
		return ((GameConfig.romOrient & RomInfo.ROMS_ORIENT_VERTICAL) != 0 ? AppConfig.keyMapValueRot : AppConfig.keyMapValue)[SLOT_KEY[slot]];
	}

	/**
	 * Bits of a dpad code from TouchMap.angToDpad; -1 gives none.
	 */
	private static int dpadBits(int dpad) {
		switch (dpad) {
		case 18:
			return keyValue(3) | keyValue(0);
		case 19:
			return keyValue(2) | keyValue(0);
		case 20:
			return keyValue(2) | keyValue(1);
		case 21:
			return keyValue(3) | keyValue(1);
		default:
			return dpad >= 0 && dpad < 4 ? keyValue(dpad) : 0;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!mTouchMap.mEnabled || AppConfig.hideVirtualPadEnable) {
			return false;
		}
		int action = event.getActionMasked();
		if (mEditMode || TouchMap.CUSTOM_KEY) {
			if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
					&& mTouchMap.setButtonPos((int) event.getX(), (int) event.getY())) {
				mListener.needRefresh(true);
			}
			return true;
		}
		int count = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) ? 0 : event.getPointerCount();
		int up = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		int bits = 0;
		int slots = 0;
		boolean stick = false;
		float ax = 0;
		float ay = 0;
		for (int i = 0; i < count; i++) {
			if (i == up) {
				continue;
			}
			int x = (int) event.getX(i);
			int y = (int) event.getY(i);
			if (mTouchMap.hasAnalog && !stick) {
				Point d = mTouchMap.getAnalogDisplacement(x, y);
				float dist = (float) Math.sqrt(d.x * d.x + d.y * d.y);
				if (mTouchMap.isInCaptureRange(dist)) {
					stick = true;
					Point c = mTouchMap.getConstrainedDisplacement(d.x, d.y);
					float len = (float) Math.sqrt(c.x * c.x + c.y * c.y);
					if (len > 0) {
						float strength = mTouchMap.getAnalogStrength(len) / len;
						ax = c.x * strength;
						ay = c.y * strength;
					}
					bits |= dpadBits(TouchMap.angToDpad(TouchMap.caculateAng(d.x, d.y), AppConfig.waysStick));
					continue;
				}
			}
			int hit = mTouchMap.getButtonPress(x, y);
			if (hit < 4 || (hit >= 18 && hit <= 21)) {
				bits |= dpadBits(hit);
				slots |= hit >= 0 && hit < 4 ? 1 << hit : 0;
			} else {
				// up to four button slots, 5 bits each
				for (; hit != 0; hit >>= 5) {
					slots |= 1 << (hit & 31);
				}
			}
		}
		if (!stick) {
			isMove = false;
			TouchMap.analog_state = 0;
		}
		int down = slots & ~mPressed;
		for (int s = 6; s < 16 && mAutoFire; s++) {
			if ((down >> s & 1) != 0) {
				mHeld ^= 1 << s;
				mListener.onAutoHold((mHeld >> s & 1) != 0, s);
			}
		}
		for (int s = 4; s < 16; s++) {
			if (((slots | mHeld) >> s & 1) != 0) {
				bits |= keyValue(s);
			}
		}
		// releases first, so a dpad moving between directions ends on the new one; releasing the
		// player button (slot 17) moves the pad to the next player
		for (int s = 0; s < 18; s++) {
			if (((mPressed & ~slots) >> s & 1) != 0) {
				mTouchMap.setButtonPressed(s, false);
			}
		}
		for (int s = 0; s < 18; s++) {
			if ((down >> s & 1) != 0) {
				mTouchMap.setButtonPressed(s, true);
			}
		}
		if (down != 0 && mVibrator != null && mVibrateMillis > 0) {
			mVibrator.vibrate(mVibrateMillis);
		}
		int player = AppConfig.curPlayer;
		AppConfig.mInputData[player] = (AppConfig.mInputData[player] & ~mPadBits) | bits;
		mPadBits = bits;
		boolean redraw = mListener.onAnalogChanged(ax, ay) || slots != mPressed;
		mPressed = slots;
		if (redraw) {
			mListener.needRefresh(true);
		}
		return mNext == null || mNext.onTouch(v, event);
	}
}
