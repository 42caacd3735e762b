package com.calrarex.newinput;

import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;

/**
 * The physical controller's keys. Each key code maps to the game bits it sets while held. The
 * activity feeds the keys in through onKey, so the view and listener it is built with go unused.
 */
public class Keyboard implements View.OnKeyListener {

	private SparseIntArray keyMap = new SparseIntArray();
	private int keyStates = 0;

	public Keyboard(View view, Object listener) {
	}

	public void clearKeyMap() {
		keyMap.clear();
	}

	public void mapKey(int gameKey, int keyCode) {
		keyMap.put(keyCode, gameKey);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyMap.indexOfKey(keyCode) < 0) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			keyStates |= keyMap.get(keyCode);
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			keyStates &= ~keyMap.get(keyCode);
		}
		return true;
	}

	public int getKeyStates() {
		return keyStates;
	}
}
