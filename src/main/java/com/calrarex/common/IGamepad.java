/*
 * Controls an on-screen gamepad: its visibility, alpha, scales of buttons and stick, spacing,
 * per-button visibility, autofire and edit mode. Initialise sets it up from a display, a path, a
 * margin view and an orientation. save and reset receive a flag and a mode.
 */
package com.calrarex.common;

import android.view.Display;
import android.view.View;

public interface IGamepad
{
	void updateVisible();

	void postInvalidate(int alpha);

	void reset(int imode);

	void save(boolean reset);

	void setAlpha(int alpha);

	void setFireButtonVisible(int index, boolean b);

	void setActive(boolean b);

	float getButtonsScale();

	void setButtonScale(int index, float scale);

	void setButtonsScale(float scale);

	void enableAutoFire(boolean autofireDirection);

	int getPadAlpha();

	boolean getFireButtonVisible(int index);

	void setStyle(int style);

	float getStickScale();

	void setStickScale(float scale);

	void setSpacing(int spacing);

	void setEditMode(boolean b);

	void Initialise(Display display, String path, View margin, int orientation);

}
