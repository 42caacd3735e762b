/*
 * A custom View that draws a virtual gamepad and relays touch-driven state changes to it.
 * Initialise builds a VisibleTouchMap, which holds the layout and does the drawing, and a
 * TouchController, which reads input and calls back into onAnalogChanged and onAutoHold. onDraw
 * asks the map to paint itself. Most setters forward to the map and then request a redraw. Many
 * methods dereference mTouchMap or mController without a null check, so Initialise must run before
 * them. The static w and h hold the last view size and are shared by every instance.
 */
package com.calrarex.newinput;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import com.calrarex.arcapp.AppConfig;
import com.calrarex.arcapp.GameConfig;
import com.calrarex.common.IGamepad;
import com.calrarex.listener.InputEditListner;
import com.calrarex.newinput.map.TouchMap;
import com.calrarex.newinput.map.VisibleTouchMap;

public class GameOverlay extends View implements IGamepad, TouchController.OnStateChangedListener {

    private InputEditListner inputListener;

    /**
     * Written on every size change and read by setSpacing for relayout. They stay at 1280x720
     * until the first layout pass.
     */
    public static int w = 1280;
    public static int h = 720;
    private TouchController mController;
    /**
     * Stays 0 until Initialise sets it to 3, and onAnalogChanged ignores input while it is 0.
     */
    private int mHatRefreshPeriod = 0;
    private int mHatRefreshCount = 0;
    private Vibrator mVibrator;
    private VisibleTouchMap mTouchMap;
    private float mScalingFactor = 1.0f;
    private float mButtonScale = 1.0f;
    private float mStickScale = 1.0f;
    private int mAlpha = 255;
    private int mStyle = 0;
    private boolean bNeedRefresh = false;
    private int hitCount = 0;

    public GameOverlay(Context context, AttributeSet attribs) {
        super(context, attribs);
        requestFocus();
    }

    public void setInputListener(InputEditListner listener){
        inputListener = listener;
        mTouchMap.setInputListener(listener);
    }

    /**
     * Returns true only when the touch map was updated. When ANALOG_TYPE is "ANALOG", the shared
     * TouchMap.analog_state is drawn instead of the given fractions. Otherwise the fractions are
     * used only if the controller has prettyAnalog set.
     */
    public boolean onAnalogChanged(float axisFractionX, float axisFractionY) {
        if ((this.mHatRefreshPeriod > 0) && (this.mTouchMap != null) && this.mTouchMap.mEnabled) {
            this.mHatRefreshCount++;
            // Both fractions at zero means the stick is centred, so the counter restarts.
            if ((axisFractionX == 0.0F) && (axisFractionY == 0.0F))
                this.mHatRefreshCount = 0;
            if (TouchMap.ANALOG_TYPE.equals("ANALOG")) {
                mTouchMap.updateAnalog(TouchMap.analog_state);
                return true;
            }
            if (this.mController.prettyAnalog) {
                this.mTouchMap.updateAnalog(axisFractionX, axisFractionY);
                return true;
            }
        }
        return false;
    }

    public void onAutoHold(boolean autoHold, int ID) {
        if (mTouchMap != null) {
            // The setting is stored before the map is asked, so it persists even when the map
            // reports nothing to redraw.
            GameConfig.setVirtualButtonAutoFire(ID, autoHold);
            boolean bRet = mTouchMap.updateAutoHold(autoHold, ID);
            if (bRet)
                postInvalidate();
        }
    }

    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        w = width;
        h = height;
        // The static size is updated even when resize is skipped. With CUSTOM_KEY set, the
        // existing button layout is kept rather than recomputed.
        if ((this.mTouchMap != null) && (!TouchMap.CUSTOM_KEY))
            this.mTouchMap.resize(w, h, Utility.getDisplayMetrics(this), this.mScalingFactor);
        super.onSizeChanged(w, h, oldWidth, oldHeight);
    }

    protected void onDraw(Canvas canvas) {
        if ((this.mTouchMap != null) && (canvas != null) && this.mTouchMap.mEnabled) {
            // Later calls paint over earlier ones, so auto-hold markers sit on top of the analog
            // stick, which sits on top of the buttons.
            this.mTouchMap.drawButtons(canvas);
            this.mTouchMap.drawAnalog(canvas);
            this.mTouchMap.drawAutoHold(canvas);
        }
    }

    public void needRefresh(boolean bImmediately) {
        if (bImmediately) {
            // invalidate has to be called on the UI thread, so this path is only for callers
            // already on it.
            invalidate();
        } else {
            // The deferred case sets the flag and queues a redraw on the UI thread.
            this.bNeedRefresh = true;
            postInvalidate();
        }
    }

    public void Initialise(Display display, String romName, View parentView, int mode) {
        this.mVibrator = ((Vibrator) parentView.getContext().getSystemService(Context.VIBRATOR_SERVICE));
        TouchMap.CUSTOM_KEY = false;

        // The vpad style from AppConfig indexes this array. For example, style 2 picks "skin_2",
        // and a value outside 0–3 throws.
        String[] styles = {"skin_default", "skin_1", "skin_2", "skin_3"};

        this.mTouchMap = new VisibleTouchMap(parentView.getContext(),
                styles[AppConfig.getVpadStyle(parentView.getContext())],
                0xFF, romName, mode);
        this.mController = new TouchController(this.mTouchMap, parentView,
                this, this.mVibrator, 0, true, null);
        // A non-zero period turns on the analog handling in onAnalogChanged.
        this.mHatRefreshPeriod = 3;
        this.mScalingFactor = 1.0f;
        this.bNeedRefresh = false;
    }

    public float getButtonsScale() {
        // Read back from the map. getStickScale, by contrast, returns the cached field.
        return this.mTouchMap.getButtonScale();
    }

    public int getPadAlpha() {
        return this.mTouchMap.getButtonAlpha();
    }

    public float getStickScale() {
        return this.mStickScale;
    }

    public void setFireButtonVisible(int ID, boolean visible) {
        // Only IDs 0–17 are accepted, and any other ID is ignored without error.
        if ((ID >= 0) && (ID < 18)) {
            this.mTouchMap.setButtonVisible(ID, visible);
            postInvalidate();
        }
    }

    public void updateVisible() {
        postInvalidate();
    }

    public void save(boolean commonSet) {
        this.mTouchMap.save(commonSet);
    }

    public void reset(int orientation) {
        // Defaults are applied through the setters so that the touch map receives them too. The
        // stick scale also takes 1.0, which passes its range check.
        this.mButtonScale = 1.0f;
        this.mAlpha = 255;
        setAlpha(this.mAlpha);
        setButtonsScale(this.mButtonScale);
        setStickScale(this.mButtonScale);
        this.mTouchMap.reLayout();
        postInvalidate();
    }

    public void setActive(boolean bActive) {
        this.mTouchMap.setEnable(bActive);
    }

    public void setAlpha(int alpha) {
        // Accepts 11–255. For example, 10 is ignored and the previous alpha stays.
        if ((alpha > 10) && (alpha <= 0xFF)) {
            this.mAlpha = alpha;
            this.mTouchMap.setButtonAlpha(0, alpha);
            postInvalidate();
        }
    }

    public void setButtonsScale(float scale) {
        this.mButtonScale = scale;
        // Unlike setStickScale, no range is checked here.
        this.mTouchMap.setButtonScale(1, this.mButtonScale);
        postInvalidate();
    }

    @Override
    public void setButtonScale(int ID, float scale) {
        this.mTouchMap.setOneButtonScale(ID, scale);
        postInvalidate();
    }

    public void setEditMode(boolean bEdit) {
        this.mController.setEditMode(bEdit);
    }

    public void setStickScale(float scale) {
        // The range 0.2 is inclusive and 2.2 exclusive, so a request of 2.2 leaves the scale
        // unchanged.
        if ((scale >= 0.2F) && (scale < 2.2F)) {
            this.mStickScale = scale;
            this.mTouchMap.setStickScale(this.mStickScale);
            postInvalidate();
        }
    }

    public void setStyle(int style) {
        // Styles 0–3 are stored, and anything else is ignored.
        if (style >= 0 && style < 4) {
            this.mStyle = style;
            postInvalidate();
        }
    }

    public void postInvalidate(int period) {
        // This uses invalidate, not the posted variant, so it must run on the UI thread. Nothing
        // is redrawn while the map is disabled.
        if (this.mTouchMap.mEnabled)
            invalidate();
    }

    public void enableAutoFire(boolean enable) {
        this.mController.enableAutoFire(enable);
    }

    public boolean getFireButtonVisible(int ID) {
        if ((ID >= 0) && (ID < 18))
            return this.mTouchMap.getButtonVisible(ID);
        return false;
    }

    public void setSpacing(int spacing) {
        // spacing is static on TouchMap, so the change reaches every map. The relayout uses the
        // last size recorded by onSizeChanged.
        TouchMap.spacing = spacing;
        mTouchMap.autoLayoutPos(w, h);
        updateVisible();
    }

}
