/*
 * Holds an on-screen virtual gamepad and manages it: an 18-slot array of button images plus an
 * analog stick, read from and written to INI layout files through ConfigFile. resize records the
 * screen size and reloads the layout from disk via load. load picks a file, clears the old state
 * and builds the images through loadAllAssets. The images are then positioned either by
 * autoLayoutPos or by reapplying their stored coordinates. During play, getButtonPress, the analog
 * helpers and setButtonPressed turn touch points into dpad codes, packed button slots, stick
 * strength and pressed-state images. In edit mode, setButtonPos, setButtonIndex and the alpha and
 * scale setters change the element tracked by chooseIndex, where 0 means the stick, and save
 * writes the result back.
 */
package com.calrarex.newinput.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.calrarex.arc.EmuActivity;
import com.calrarex.arcapp.AppConfig;
import com.calrarex.arcapp.GameConfig;
import com.calrarex.listener.InputEditListner;
import com.calrarex.newinput.ConfigFile;
import com.calrarex.newinput.Image;
import com.calrarex.newinput.SafeMethods;
import com.calrarex.newinput.TouchController;
import com.calrarex.newinput.Utility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Several layout fields are static, so all TouchMap objects share them, and load and other classes
 * also write them. These include CUSTOM_KEY, angPath, spacing, KEY_NUMBER and the analog
 * coordinates.
 */
public class TouchMap {
	public static final String FILE_NAME_DIR = "pad_setting.ini";
	/**
	 * Starts as pad_setting.ini. When the custom layout file is missing, load replaces it with
	 * pad_setting_<fire count>.ini, for example pad_setting_6.ini, and passes that name to
	 * GameConfig.setKeyNumber.
	 */
	public static String keyPadSettingFileName = FILE_NAME_DIR;
	public static final String FILE_NAME_DIY = "diy_new_pad_setting.ini";
	public static final String INI_END_FILE_NAME = ".ini";
	
	public static final int ANALOGR = 2;
	public static final int BTN_TYPE_DPAD = 0;
	public static final int BTN_TYPE_FIRE = 1;
	public static final int BTN_TYPE_OTHER = 2;
	public static final int BIAS_RIGHT = 0;
	/**
	 * Also the default stick type. loadAnalog reads the preference file and key that are both
	 * named by ANALOG and falls back to this value, and the value picks which image set is loaded.
	 */
	public static final String ANALOG_R = "ANALOGR";
	public static final String ANALOG = "ANALOG";

	// dpad directions, same values as BUTTON_STRING_MAP
	private static final int DPAD_RIGHT = 0;
	private static final int DPAD_LEFT = 1;
	private static final int DPAD_DOWN = 2;
	private static final int DPAD_UP = 3;
	/**
	 * The diagonal codes 18–21 use the same numbering as the diagonal entries of
	 * BUTTON_STRING_MAP, and angToDpad returns them only in its 8-way mode.
	 */
	private static final int DPAD_UPRIGHT = 18;
	private static final int DPAD_DOWNRIGHT = 19;
	private static final int DPAD_DOWNLEFT = 20;
	private static final int DPAD_UPLEFT = 21;

    /**
     * Set on every load from the ROM path. save builds the custom layout path from it, so save
     * depends on an earlier load.
     */
    public static String angPath;
	/**
	 * Once customKey sets this, load reads the custom layout file and loadAllAssets adds the
	 * chooser images. Dpad loading also leaves slot 0 for the chooser instead of the dpad.
	 */
	public static boolean CUSTOM_KEY = false;
	/**
	 * Multiplier on the stick's capture distance in isInCaptureRange. With the default 2, a first
	 * touch is captured out to twice analogMaximum.
	 */
	public static int analog_scope = 2;
	/**
	 * Copied from the layout's keysCount on each load, except that a count of 5 leaves the
	 * previous value in place.
	 */
	public static int KEY_NUMBER = 4;
	/**
	 * Written as a side effect by angToDpad. The same direction gives different numbers in each
	 * mode: right is 0 in 4-way mode but 3 in 8-way mode.
	 */
	public static int analog_state = 0;
	/**
	 * Read at the start of load and then reset to null, so a value set here affects exactly one
	 * load.
	 */
	public static String MODEL_KEY_NUMBER = null;
	/**
	 * Set by autoLayoutPos. x is twice a 35-unit margin from the left edge, and y is the screen
	 * height minus the stick height minus that margin.
	 */
	public static int Analog_x = 0;
	public static int Analog_y = 0;
	public static String ANALOG_TYPE = ANALOG_R;
	public static float pi = 0f;
	/**
	 * Extra gap added between grid cells in autoLayoutPos. It is read from INFO spacing and saved
	 * back by saveInfo.
	 */
	public static int spacing = 0;
	
	/**
	 * Starts with a slash because save appends it directly to CONFIG_PATH plus the ROM name.
	 */
	public static final String FILE_NAME = "/pad_setting.ini";
	public static final String INI_START_FILE_NAME = "pad_setting_";

	public boolean mEnabled;
	/**
	 * Slots are indexed by button code. Slots 0–3 share one dpad image, except that slot 0 holds
	 * the chooser in custom mode. Slot 4 is start, 5 is coin, 6–15 are fire buttons and 17 is the
	 * player button.
	 */
	public Image[] buttonImages;
	protected final Context mContext;
	protected final Resources mResources;
	protected String imageFolder;

	protected Image analogBackImage;
	protected Image analogForeImage;
	/**
	 * Each loaded analog or button section overwrites this with its own alpha, so after load it
	 * holds the value from whichever section was read last.
	 */
	protected int mTouchscreenTransparency;
	/**
	 * Multiplies the scale in setOneButtonScale and setStickScale. The constructor sets it to 1.0
	 * and nothing here changes it.
	 */
	protected float mScaleFactor;
	/**
	 * The three analog limits are in unscaled image pixels, so callers divide screen displacement
	 * by the stick's scale before comparing. clear sets them to 2, 360 and 32, and loadAnalog
	 * replaces them using the stick image width.
	 */
	public int analogDeadzone;
	public int analogMaximum;
	public int analogPadding;
	public boolean hasAnalog;
	/**
	 * Enlarges each button's touch box in getButtonPress; a value of 1 leaves the box unchanged.
	 */
	public float buttonExpandRatio;
	public boolean bOctagonStyle;
	public Image chooseImage;
	/**
	 * Slots picked by setButtonIndex for an index swap. 0 means nothing is picked, so slot 0 can
	 * never be the first pick.
	 */
	public int firstChoose = 0;
	public int secondChoose = 0;
	protected int referenceScreenWidthPixels = 0;
	protected float buttonsNoScaleBeyondScreenWidthInches = 0;
	protected String romName;
	/**
	 * Default size, used until resize supplies the real screen size.
	 */
	private int screenW = 800;
	private int screenH = 480;
	private boolean forceAutoLayout = false;
	protected int mFireNumber = 0;
	/**
	 * setButtonPos calls this listener on every hit, so it must be set with setInputListener
	 * before editing starts.
	 */
	private InputEditListner inputListener;
	public int[] btnToImageIndex = new int[18];
	protected int vpadStyle;
	/**
	 * load overwrites these with the INFO screenWidth and screenHeight values, or with 0 when they
	 * are absent. resize fills a zero with the current size before it calls load.
	 */
	protected int saveWidth;
	protected int saveHeight;

	/**
	 * Type of each slot: one of the BTN_TYPE values, or -1 after clear. setButtonsScale and
	 * setButtonDeselectedScale pick slots by this value.
	 */
	private final int[] buttonType;

    /**
     * Maps direction and button names to the same codes used as buttonImages slots. Both spellings
     * of each diagonal map to one code.
     */
    protected static final HashMap<String, Integer> BUTTON_STRING_MAP = new HashMap<String, Integer>();
    static {
        BUTTON_STRING_MAP.put("right", 0);
        BUTTON_STRING_MAP.put("left", 1);
        BUTTON_STRING_MAP.put("down", 2);
        BUTTON_STRING_MAP.put("up", 3);

        BUTTON_STRING_MAP.put("start", 4);
        BUTTON_STRING_MAP.put("coin", 5);
        
        BUTTON_STRING_MAP.put("a", 7);
        BUTTON_STRING_MAP.put("b", 9);
        BUTTON_STRING_MAP.put("x", 6);
        BUTTON_STRING_MAP.put("y", 8);
        
        BUTTON_STRING_MAP.put("1", 12);
        BUTTON_STRING_MAP.put("2", 13);
        BUTTON_STRING_MAP.put("r", 11);
        BUTTON_STRING_MAP.put("l", 10);
        
        BUTTON_STRING_MAP.put("rightup", 18);
        BUTTON_STRING_MAP.put("upright", 18);
        BUTTON_STRING_MAP.put("rightdown", 19);
        BUTTON_STRING_MAP.put("downright", 19);
        BUTTON_STRING_MAP.put("leftdown", 20);
        BUTTON_STRING_MAP.put("downleft", 20);
        BUTTON_STRING_MAP.put("leftup", 21);
        BUTTON_STRING_MAP.put("upleft", 21);
    }
    /**
     * Both arrays have 18 entries. buttonType starts all 0, which equals BTN_TYPE_DPAD, until
     * clear sets it to -1.
     */
    public TouchMap(Context context) {
        mContext = context;
        mResources = context.getResources();
        buttonImages = new Image[18];
        buttonType = new int[18];

        hasAnalog = false;
        mTouchscreenTransparency = 255;
        mScaleFactor = 1.0f;
		mEnabled = true;

    }
    public void setEnable(boolean value) {
		mEnabled = value;
	}
    public void setImageDir(String imageFolder) {
        this.imageFolder = imageFolder;
    }
    /**
     * Runs at the start of every load, so images and types from the previous layout are dropped.
     * buttonDeselectedImages is not reset here.
     */
    public void clear() {
        for (int i = 0; i < buttonImages.length; i++) {
            buttonImages[i] = null;
            buttonType[i] = -1;
        }
        hasAnalog = false;
        analogBackImage = null;
        analogForeImage = null;
        analogPadding = 32;
        analogDeadzone = 2;
        analogMaximum = 360;
        buttonExpandRatio = 1;
    }
    /**
     * autoLayoutPos builds normalBtns and normalBtnPos, and updateIndex reads them, so updateIndex
     * needs autoLayoutPos to have run first.
     */
    private boolean autoLayout;
	private int[] normalBtns;
	private float[][] normalBtnPos = null;
    /**
     * Places controls for a w by h screen. Coin goes at top-left and start to its right, and both
     * are locked against editing. The player button goes at top-right. The dpad goes
     * at bottom-left, and fire buttons go in a grid at bottom-right.
     */
    public void autoLayoutPos(int w, int h) {
    	getButtonScale();
    	float scale_factor = 1.0f;
    	// Margins are in density-independent units converted to pixels with Image.SCALE_DENSITY;
    	// scale_factor is fixed at 1.
    	int field_margin = (int) (28 * Image.SCALE_DENSITY * scale_factor);
    	int bottom_margin = (int) (34 * Image.SCALE_DENSITY * scale_factor);
    	int margin = (int) (18 * Image.SCALE_DENSITY * scale_factor);
    	int ww = 0;
        int hh = 0;
        // ww stays 0 when there is no coin image, so start is then placed at the left edge.
        if (buttonImages[5] != null) {
			ww = buttonImages[5].width;
			hh = buttonImages[5].height;
			buttonImages[5].setPos(0, 0);
			buttonImages[5].canEdit = false;

		}
        if (buttonImages[4] != null) {
        	buttonImages[4].setPos(ww, 0);
        	buttonImages[4].canEdit = false;
        }
        if (GameConfig.bShowPlayerBtn && buttonImages[17] != null) {
			buttonImages[17].setPos(w - buttonImages[17].width - bottom_margin, field_margin);

		}

		// Slot 1 is used for the dpad because it always holds the dpad image, while slot 0 may
		// hold the chooser.
		if (buttonImages[1] != null) {
			hh = buttonImages[1].height;
			buttonImages[1].setPos(bottom_margin, h - hh);
		}
		
		bottom_margin = (int) (35 * Image.SCALE_DENSITY * scale_factor);
    	normalBtns = new int[] { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

		// hh now takes the width of the first fire image found in slots 6–9, and that width sizes
		// a grid cell. If none of those slots has an image, hh keeps the height taken from the
		// dpad or coin above.
		if (buttonImages[6] != null) {
			hh = buttonImages[6].width;
		} else if (buttonImages[7] != null) {
			hh = buttonImages[7].width;
		} else if (buttonImages[8] != null) {
			hh = buttonImages[8].width;
		} else if (buttonImages[9] != null) {
			hh = buttonImages[9].width;
		}

		// A cell is the button width plus a 35-unit margin. With w 800, h 480, spacing 0 and
		// margin 100: entry 0 is (650, 430), entry 1 is (750, 430), entry 2 is (650, 330) and
		// entry 4 is (553, 430).
		margin = hh + bottom_margin;
		normalBtnPos = new float[][] {
				{w - (spacing + margin) * 1.5f, h - margin * 0.5f},
				{w - margin * 0.5f, h - margin * 0.5f},
				{w - (spacing + margin) * 1.5f, h - (spacing + margin) * 1.5f},
				{w - margin * 0.5f, h - (spacing + margin) * 1.5f},
				{w - (spacing + margin) * 2.47f, h - margin * 0.5f},
				{w - (spacing + margin) * 2.47f, h - (spacing + margin) * 1.5f},
				{w - (spacing + margin) * 2.47f, h - (spacing + margin) * 2.5f},
				{w - margin * 0.5f, h - (spacing + margin) * 3.5f},
				{w - (spacing + margin) * 1.5f, h - (spacing + margin) * 2.5f},
				{w - margin * 0.5f, h - (spacing + margin) * 2.5f},
		};


		// The table is indexed by each image's index field from the layout, not by its slot, so
		// that field picks the cell. The loop stops at the first empty slot in normalBtns and
		// leaves later slots where they are; an image whose index is outside 0–9 is also left in
		// place.
		for (int i = 0; i < normalBtns.length; i++) {
			if (buttonImages[normalBtns[i]] != null) {
				if (buttonImages[normalBtns[i]].index >= 0 && buttonImages[normalBtns[i]].index < normalBtnPos.length) {
					buttonImages[normalBtns[i]].fitCenter((int)(normalBtnPos[buttonImages[normalBtns[i]].index][0]),(int)(normalBtnPos[buttonImages[normalBtns[i]].index][1]));
				}
			} else {
				break;
			}
		}
		
		// loadAnalog always creates both stick images together, so the foreground is treated as
		// present whenever the background is.
		if (analogBackImage != null) {
            hasAnalog = true;
            analogBackImage.visible = true;
            analogForeImage.visible = true;
            analogForeImage.mAlpha = analogBackImage.mAlpha;
            hh = analogBackImage.height;
    		bottom_margin = (int) (35 * Image.SCALE_DENSITY);
    		field_margin = bottom_margin;
            Analog_x = bottom_margin * 2;
            Analog_y = h - hh - field_margin;
            analogBackImage.fitCenterA(Analog_x, Analog_y);
        }
	}

    /**
     * Replaces each loaded but hidden image with a new image from NO_VISIBLE.png. Only the
     * constructor sets up the new image, so position, scale, index and btnIndex are not carried
     * over from the image it replaces.
     */
    public void customKey() {
		CUSTOM_KEY = true;
		for (int i = 0; i < buttonImages.length; i++) {
			if (buttonImages[i] != null && !buttonImages[i].visible) {
				buttonImages[i] = new Image(mResources, imageFolder + "/" + "NO_VISIBLE" + ".png", true);
			}
		}
	}
    
    /**
     * Makes the next resize use autoLayoutPos even when the loaded layout has stored positions;
     * resize clears the flag afterward.
     */
    public void reLayout() {
		forceAutoLayout = true;
		resize(screenW, screenH);
	}
    
    /**
     * Every call reloads the layout from disk through load, which rebuilds all images. Position,
     * alpha and scale changes that were not saved are therefore lost.
     */
    public void resize(int w, int h) {
		screenW = w;
		screenH = h;
		
		if (saveWidth == 0) {
			saveWidth = w;
		}
		if (saveHeight == 0) {
			saveHeight = h;
		}
		
		load(romName, mFireNumber);
		if (autoLayout || forceAutoLayout) {
			autoLayoutPos(w, h);
			forceAutoLayout = false;
		} else {
			// Without auto layout, each image keeps its loaded x and y and only has setPos run
			// again with them. The shared dpad image gets this once per slot, with the same values
			// each time.
			for (int i = 0; i < buttonImages.length; i++) {
				if ( buttonImages[i] != null) {
					int x = buttonImages[i].x;
					int y = buttonImages[i].y;
					buttonImages[i].setPos(x, y);
				}
			}
			if (analogBackImage != null) {
				int x = analogBackImage.x;
				int y = analogBackImage.y;
				analogBackImage.setPos(x, y);
			}
		}
	}
	/**
	 * Slot last chosen for editing. 0 means the analog stick for getButtonAlpha, both
	 * setButtonAlpha methods, getButtonScale and setButtonScale.
	 */
	private int chooseIndex = 0;
	/**
	 * Copies the chosen slot's position, scale and centre onto the chooser in slot 0, then moves
	 * it to the touch point so the highlight follows the dragged button. Slot 0 must hold an
	 * image; loadAllAssets loads one there in custom mode.
	 */
	public void setChooseImage( int x, int y){
		if(!buttonImages[0].visible) buttonImages[0].visible = true;
		buttonImages[0].x = buttonImages[chooseIndex].x;
		buttonImages[0].y = buttonImages[chooseIndex].y;
		buttonImages[0].x_ini = buttonImages[chooseIndex].x_ini;
		buttonImages[0].y_ini = buttonImages[chooseIndex].y_ini;
		buttonImages[0].setScale(buttonImages[chooseIndex].scale);
		buttonImages[0].cx = buttonImages[chooseIndex].cx;
		buttonImages[0].cy = buttonImages[chooseIndex].cy;
		buttonImages[0].fitCenter(x, y, screenW, screenH);
	}
	
	/**
	 * Example: stick height 200, chooser height 100 and stick scale 1.5 give a chooser scale of
	 * 200 / 100 * 1.5 = 3.0. The chooser then matches the stick's drawn height.
	 */
	public void setChooseAnImage(int x, int y){
		if(!buttonImages[0].visible) buttonImages[0].visible = true;
		buttonImages[0].x = analogBackImage.x;
		buttonImages[0].y = analogBackImage.y;
		buttonImages[0].x_ini = analogBackImage.x_ini;
		buttonImages[0].y_ini = analogBackImage.y_ini;
		buttonImages[0].setScale(analogBackImage.height * 1f / buttonImages[0].height * analogBackImage.scale);
		buttonImages[0].cx = analogBackImage.cx;
		buttonImages[0].cy = analogBackImage.cy;
		buttonImages[0].fitCenter(x, y, screenW, screenH);
	}
	
    /**
     * Starts at 1 to skip the chooser in slot 0, so the dpad, shared by slots 1–3, is found at
     * slot 1. The first visible, editable image under the point wins, and buttons are checked
     * before the stick.
     */
    public boolean setButtonPos(int x, int y) {
		int i = 1;
		while (i < buttonImages.length) {
			if (buttonImages[i] != null && buttonImages[i].visible){
				if(buttonImages[i].canEdit){
					if (buttonImages[i].drawRect.contains(x, y)){
						buttonImages[i].fitCenter(x, y, screenW, screenH);
						chooseIndex = i;
						setChooseImage(x, y);
						inputListener.canSetButtonStyle(buttonImages[chooseIndex].getAlpha(), buttonImages[chooseIndex].scale);
						return true;
					}
				}
			}
			i++;
		}
		if (analogBackImage != null ) {
			if (analogBackImage.drawRect.contains(x, y)) {
				// Setting chooseIndex to 0 marks the stick as selected for the alpha and scale
				// setters.
				chooseIndex = 0;
				analogBackImage.fitCenterA(x, y, screenW, screenH);
				analogForeImage.fitCenterA(x, y, screenW, screenH);
				analogBackImage.setState(2);
				setChooseAnImage(x, y);
				inputListener.canSetButtonStyle(analogBackImage.getAlpha(), analogBackImage.scale);
				return true;
			}
		}
		return false;
	}

	/**
	 * Swaps the layout index of the two picked slots and resets their state. It then lays
	 * everything out again, so the two buttons trade grid cells.
	 */
	public void updateIndex() {
        int tmp = buttonImages[firstChoose].index;
        buttonImages[firstChoose].setState(0);
		buttonImages[secondChoose].setState(0);
        buttonImages[firstChoose].index = buttonImages[secondChoose].index;
        buttonImages[secondChoose].index = tmp;
		for (int i = 0; i < normalBtns.length; i++) {
			if (buttonImages[normalBtns[i]] != null) {
				if (buttonImages[normalBtns[i]].index >= 0 && buttonImages[normalBtns[i]].index < normalBtnPos.length) {
					autoLayoutPos(screenW, screenH);
				}
			}
		}
	}
	/**
	 * Two-tap swap. The first tap stores a slot in firstChoose, and a tap on another slot swaps
	 * the two; a second tap on the same slot keeps it selected. Images with index -1, 6 or 7
	 * cannot be picked.
	 */
	public void setButtonIndex(int x, int y) {
		for(int i=0; i< buttonImages.length; i++){
			if(buttonImages[i] != null && buttonImages[i].index != -1 && buttonImages[i].index != 7 && buttonImages[i].index != 6){
				if (buttonImages[i].drawRect.contains(x, y)){
					buttonImages[i].setState(1);
					if (firstChoose == 0) {
						firstChoose = i;
					}else{
						if(firstChoose ==i){
							buttonImages[i].setState(1);
							break;
						}
						secondChoose = i;
						updateIndex();
						firstChoose = 0;
						secondChoose = 0;
						break; 
					}
				}
			}
		}
	}

    /**
     * Matches on btnIndex rather than slot, so hiding btnIndex 1 hides the dpad image in all of
     * its shared slots.
     */
    public void setButtonVisible(int index, boolean visible) {
        for (int i = 0; i < buttonImages.length; i++) {
            if (buttonImages[i] != null && buttonImages[i].btnIndex == index) {
               buttonImages[i].visible = visible;
            }
        }
    }

    /**
     * Returns false when no loaded image has this btnIndex.
     */
    public boolean getButtonVisible(int index) {
        for (int i = 0; i < buttonImages.length; i++) {
            if (buttonImages[i] != null && buttonImages[i].btnIndex == index) {
                return buttonImages[i].visible;
            }
        }
        return false;
    }


    /**
     * Returns the stick's alpha when the stick is selected, the selected button's alpha otherwise,
     * and 160 when neither exists.
     */
    public int getButtonAlpha() {
        if (chooseIndex == 0 && analogBackImage != null) {
            return analogBackImage.getAlpha();
        } else if (chooseIndex != 0 && chooseIndex < buttonImages.length && buttonImages[chooseIndex] != null) {
            return buttonImages[chooseIndex].getAlpha();
        }
        return 160;
    }


    /**
     * Applies one alpha to every image and remembers it in mTouchscreenTransparency. The shared
     * dpad image is set once per slot, to the same value each time.
     */
    public void setButtonAlpha(int alpha) {
        mTouchscreenTransparency = alpha;
        for (int i = 0; i < buttonImages.length; i++) {
            if (buttonImages[i] != null) {
                buttonImages[i].setAlpha(alpha);
            }
        }
        if (analogBackImage != null) {
            analogBackImage.setAlpha(alpha);
            analogForeImage.setAlpha(alpha);
        }
    }

    /**
     * type is not used. The alpha goes only to the current selection, which is the stick when
     * chooseIndex is 0.
     */
    public void setButtonAlpha(int type , int alpha) {
    	if (chooseIndex != 0) {
			buttonImages[chooseIndex].setAlpha(alpha);
		}
        if (chooseIndex == 0 && analogBackImage != null) {
            analogBackImage.setAlpha(alpha);
            analogForeImage.setAlpha(alpha);
        }
    }


    /**
     * Unlike getButtonAlpha, this returns 0 whenever the stick is selected.
     */
    public int getButtonAlapha() {
		if (chooseIndex == 0) {
			return 0;
		} else {
			return buttonImages[chooseIndex].getAlpha();
		}
    }
    /**
     * id is a slot in buttonImages, and that slot must hold an image.
     */
    public void setOneButtonScale(int id,float scale) {
        scale = scale * mScaleFactor;
            buttonImages[id].setScale(scale);
	}

	/**
	 * Tries the selected button first, then the stick, and returns 1 if neither exists.
	 */
	public float getButtonScale() {
		if (chooseIndex != 0 && buttonImages[chooseIndex] != null) {
			return buttonImages[chooseIndex].scale;
		} else if (analogBackImage != null) {
			return analogBackImage.scale;
		}
		return 1;
	}
	
	/**
	 * Selects slots by buttonType, so BTN_TYPE_DPAD scales the shared dpad image through all four
	 * of its slots.
	 */
	public void setButtonsScale(int type,float scale) {
		for(int i=0; i< buttonImages.length; i++){
            if(buttonImages[i] != null && buttonType[i] == type){
              buttonImages[i].setScale(scale);
            }
		}
		
	}


    /**
     * type is not used. The chooser in slot 0 is rescaled along with the selected button, so the
     * highlight keeps its size.
     */
    public void setButtonScale(int type , float scale) {
    	if (chooseIndex == 0) {
    		setStickScale(scale);
		} else if (chooseIndex < buttonImages.length && buttonImages[chooseIndex] != null) {
			buttonImages[chooseIndex].setScale(scale);
			if (buttonImages[0] != null) {
		        buttonImages[0].setScale(scale);
			}
		}
    }
    /**
     * After the stick is scaled, the chooser's scale is recomputed with the same height ratio that
     * setChooseAnImage uses.
     */
    public void setStickScale(float scale) {
    	scale = scale * mScaleFactor;
    	if (analogBackImage != null ) {
			analogBackImage.setScale(scale);
	        analogForeImage.setScale(scale);
	        if (buttonImages[0] != null) {
		        buttonImages[0].setScale(analogBackImage.height * 1f / buttonImages[0].height * analogBackImage.scale);
			}
		}
	}
    
    /**
     * index is a button code. Direction codes 0–3 are redirected to the dpad image (btnIndex 1)
     * with state direction + 1, so pressing up (3) shows state 4, the _UP image. Returns true only
     * when the player button was found.
     */
    public boolean setButtonPressed(int index,boolean pressed) {
        boolean player=false;
        int data = 0;
		if (index == 1 || index == 3 || index == 0 || index == 2) {
			// dpad state is direction + 1, 0 when released
			data = pressed ? index + 1 : 0;
			index = 1;
		}
		int btn=-1;
		for (int i = 0; i < buttonImages.length; i++) {
			if(buttonImages[i]!=null && buttonImages[i].btnIndex==index){
				btn=i;
				break;
			}
		}
		if (btn != -1) {

		// The player button changes on release. Its state advances by one and wraps to 0 after
		// GameConfig.maxPlayers - 1, so with 4 players state 3 becomes 0. The new player is stored
		// in AppConfig.curPlayer and the four input words are cleared.
		if(index==17){
            player =true;
            data=buttonImages[btn].state;
            if (!pressed) {
                data=(buttonImages[btn].state<GameConfig.maxPlayers-1)?buttonImages[btn].state+1:0;
                AppConfig.curPlayer=data;
                AppConfig.mInputData[0]=AppConfig.mInputData[1]=AppConfig.mInputData[2]=AppConfig.mInputData[3]=0;
            }
        }else if (index != 1){
		data = pressed ? 1 : 0;
        }
		buttonImages[btn].setState(data);
		if (analogForeImage != null) {
			analogForeImage.setState(4);
		}
        }

		return player;
	}
    static float rad2degree(float r){
		return (float)(r*180/Math.PI);
	}
	/**
	 * Maps the point to -1..1 on each axis, with 0 at the centre and 1 at the right or bottom
	 * edge. Example: for a box from 0 to 100 in x, point x 75 gives (75 - 50) / 50 = 0.5, and
	 * point x 25 gives 25 / 50 - 1 = -0.5.
	 */
	private void calculateStickState(Point pt, Rect rect) {

		int centerx = rect.left + rect.width() / 2;
		int centery = rect.top + rect.height() / 2;

		float rx;
		float ry;

		if (pt.x == centerx) {
			rx = 0;
		} else if (pt.x >= centerx) {
			rx = (float)(pt.x- centerx) / (rect.right - centerx);
		} else {
			rx = (float)(pt.x - rect.left) / (centerx - rect.left) - 1.0f;
		}

		if (pt.y == centery) {
			ry = 0;
		} else if (pt.y >= centery) {
			ry = (float)(pt.y - centery) / (rect.bottom - centery);
		} else {
			ry = (float)(pt.y - rect.top) / (centery - rect.top) - 1.0f;
		}

		dpagAng = caculateAng(rx, ry);
		dpagMag = (float) Math.sqrt(rx * rx + ry * ry);
	}
	/**
	 * Returns degrees measured from straight down toward the right, with y growing downward on
	 * screen: down is 0, right 90, up 180 and left 270. Example: rx 0.5, ry 0.5 gives atan(1) =
	 * 45, then 45 - 90 = -45, so 45 (down-right). rx -0.5, ry 0.5 gives -45 - 90 - 180 = -315, so
	 * 315 (down-left). rx 0 gives an infinite slope that still maps correctly; both inputs 0 give
	 * NaN.
	 */
	public static float caculateAng(float rx, float ry){
		float ang = 0;
		float slope = ry / rx;
		float degrees = (float) ((Math.atan(slope)*180)/Math.PI);
		ang = degrees - 90f;
		if (rx < 0) {
			ang = ang - 180;
		}
		ang = Math.abs(ang);
		return ang;
	}
        /**
         * Picks a sector for the angle. ways 2 splits at 180, and ways 4 uses 90-degree sectors
         * centred on down, right, up and left. Any other value uses eight sectors of roughly 45
         * degrees. The sectors cover every non-NaN value, so -1 is returned only for NaN.
         */
        public static int angToDpad(float degrees, int ways){
		int dpad = -1;
		if(ways==2){
			if (degrees < 180f) {
				analog_state = 0;
				return DPAD_RIGHT;
			}
			if (degrees >= 180f) {
				analog_state = 1;
				return DPAD_LEFT;
			}
		}else if(ways == 4){
			if (degrees >= 315f || degrees < 45f) {
				analog_state = 2;
				return DPAD_DOWN;
			}
			if (degrees >= 45f && degrees < 135f) {
				analog_state = 0;
				return DPAD_RIGHT;
			}
			if (degrees >= 135f && degrees < 225f) {
				analog_state = 3;
				return DPAD_UP;
			}
			if (degrees >= 225f && degrees < 315f) {
				analog_state = 1;
				return DPAD_LEFT;
			}
		}else{
			if (degrees >= 337f || degrees < 23f) {
				analog_state = 5;
				return DPAD_DOWN;
			}
			if (degrees >= 23f && degrees < 67f) {
				analog_state = 4;
				return DPAD_DOWNRIGHT;
			}
			if (degrees >= 67f && degrees < 113f) {
				analog_state = 3;
				return DPAD_RIGHT;
			}
			if (degrees >= 113f && degrees < 157f) {
				analog_state = 2;
				return DPAD_UPRIGHT;
			}
			if (degrees >= 157f && degrees < 202f) {
				analog_state = 1;
				return DPAD_UP;
			}
			if (degrees >= 202f && degrees < 247f) {
				analog_state = 8;
				return DPAD_UPLEFT;
			}
			if (degrees >= 247f && degrees < 292f) {
				analog_state = 7;
				return DPAD_LEFT;
			}
			if (degrees >= 292f && degrees < 337f) {
				analog_state = 6;
				return DPAD_DOWNLEFT;
			}
		}
		return dpad;
	}
	/**
	 * Returns -1 for no hit. A touch inside the dpad returns the 8-way dpad code, or -1 near its
	 * centre. Otherwise it returns up to four hit slots packed 5 bits each, lowest slot first.
	 * Example: slots 7 and 9 give 7 | 9<<5 = 295.
	 */
	public int getButtonPress(int xLocation, int yLocation) {
			int hitbox = 0;
			int btnnum = 0;
			for (int i = 0; i < buttonImages.length; i++) {
				Image img = buttonImages[i];
				if (img == null || !img.visible) {
					continue;
				}

				// The touch box starts at cx - hWidth * k and spans width * k, where k =
				// buttonExpandRatio * scale / 2. For ratio 1.5 and scale 1, k is 0.75.
				float newScale = buttonExpandRatio * img.scale * 0.5f;
				int left = (int)(img.cx - img.hWidth * newScale);
				int top = (int)(img.cy - img.hHeight * newScale);
				int right = left + (int)(img.width * newScale);
				int bottom = top + (int)(img.height * newScale);

				if (xLocation >= left && xLocation < right && yLocation >= top && yLocation < bottom) {

					//dpad or analog
					if (i < 4) {
						// The first dpad slot hit decides the result at once, measured inside the
						// dpad's own box. A magnitude of 0.1 or less counts as the centre, which
						// also avoids using the NaN angle at the exact centre.
						calculateStickState(new Point(xLocation, yLocation), new Rect(left, top, right, bottom));

						if (dpagMag > 0.1f) {
							return angToDpad(dpagAng, 8);
						} else {
							return -1;
						}
					}

					// At most four buttons are reported. Each slot fits in 5 bits because slots
					// stop at 17.
					if (btnnum >= 4) {
						break;
				    }
					// up to four buttons packed 5 bits each
					hitbox |= (i << btnnum * 5);
					btnnum++;
				}
			}
			// Slot 0 always takes the dpad path, so a packed result is never 0, and 0 is turned
			// into -1 for no hit.
			if(hitbox == 0 ) hitbox = -1;
			return hitbox;
	}
    /**
     * Scratch results written by calculateStickState and read right after it in getButtonPress.
     */
    float dpagAng;
    float dpagMag;
    /**
     * Offset of the touch from the stick centre, taken as the image's x plus hWidth times its
     * scale. Returns (0, 0) when the stick is absent or hidden.
     */
    public Point getAnalogDisplacement(int xLocation, int yLocation) {

		if(analogBackImage != null && analogBackImage.visible){
	        float scale = analogBackImage.scale;
	        int x = analogBackImage.x + (int)(analogBackImage.hWidth * scale);
	        int dX = xLocation - x;
	        int y = analogBackImage.y + (int)(analogBackImage.hHeight * scale);
	        int dY = yLocation - y;
	        return new Point(dX, dY);
		}else{
			  return new Point(0,0);
		}
    }

    /**
     * Needs a loaded stick. The limit is analogMaximum converted to screen pixels, that is,
     * multiplied by the stick's scale.
     */
    public Point getConstrainedDisplacement(int dX, int dY) {
        return Utility.constrainToOctagon(dX, dY, (int)(analogMaximum * analogBackImage.scale));
    }
    /**
     * Example with scale 2, deadzone 10 and maximum 100: a displacement of 100 becomes 50, and (50
     * - 10) / 90 ≈ 0.44. A displacement of 200 or more gives 1.
     */
    public float getAnalogStrength(float displacement) {
        float value = (displacement / analogBackImage.scale - analogDeadzone);
        float range = (analogMaximum - analogDeadzone);
        return Utility.clamp( value / range, 0f, 1f);
    }
    /**
     * Once a touch comes within half of analogMaximum (integer division), this sets
     * TouchController.isMove, which this method never clears. The outer limit then changes from
     * analogMaximum * analog_scope to analogMaximum + analogPadding * analog_scope. Example with
     * maximum 100, padding 30 and scope 2: 200 before, 160 after.
     */
    public boolean isInCaptureRange(float displacement) {
        float scaled = displacement / analogBackImage.scale;
        if (scaled < analogMaximum / 2) {
            TouchController.isMove = true;
        }
        if (TouchController.isMove) {
            return scaled >= analogDeadzone && scaled < (analogMaximum + analogPadding * analog_scope);
        }

        return scaled >= analogDeadzone && scaled < (analogMaximum * analog_scope);
    }

    /**
     * Writes INFO, the stick and the buttons into the file, then clears the in-memory ConfigFile.
     */
    private void saveConfig(String filePath) {
        ConfigFile pad_ini = new ConfigFile(filePath);

        saveInfo(pad_ini);
        saveAnalog(pad_ini);
        saveButton(pad_ini);
        pad_ini.save();
        pad_ini.clear();
    }
    
    /**
     * Both modes write the per-ROM file under CONFIG_PATH; global mode first also writes the
     * custom layout file under angPath. If creating the per-ROM file throws, the ROM's config
     * directory is created instead before the write.
     */
    public void save(boolean global) {
		String angDIYPath = AppConfig.CONFIG_PATH + romName;
    	String file = angPath + "/" + FILE_NAME_DIY;
    	String fname = angDIYPath + FILE_NAME;
    	if (global) {
    		saveConfig(file);
    		File path = new File(fname);
    		if (!path.exists()) {
				try {
					path.createNewFile();
				} catch (IOException e) {
					path = new File(angDIYPath);
					if (!path.exists()) {
						path.mkdirs();
					}
				}
			}
    		saveConfig(fname);
		} else {
			saveConfig(fname);
		}
    }
    public void load(String name, int fireNumber) {
		angPath = AppConfig.getRomPath(EmuActivity.romPath);
        // A pending key-count choice is applied once. The default name goes through
        // setKeyDefaultNumber, which is given the ROM directory's layout and the per-ROM file; any
        // other name goes to setKeyNumber with the per-ROM file.
        if (MODEL_KEY_NUMBER != null) {
			if (MODEL_KEY_NUMBER.equals(TouchMap.FILE_NAME_DIR)) {
				GameConfig.setKeyDefaultNumber(mContext, angPath + "/" + FILE_NAME_DIR, AppConfig.CONFIG_PATH + EmuActivity.romName + "/" + TouchMap.FILE_NAME_DIR);
			} else {
				GameConfig.setKeyNumber(mContext, AppConfig.CONFIG_PATH + EmuActivity.romName + "/"+ TouchMap.FILE_NAME_DIR, MODEL_KEY_NUMBER);
			}
			MODEL_KEY_NUMBER = null;
		}
    	String filename  =  null;
    	File file = null;
    	// Normal mode uses the per-ROM file under CONFIG_PATH. Custom mode uses the custom file in
    	// the ROM directory and, when that file is missing, calls setKeyNumber with it and
    	// pad_setting_<count>.ini.
    	if(!TouchMap.CUSTOM_KEY){
			filename = AppConfig.CONFIG_PATH + EmuActivity.romName + "/" + TouchMap.FILE_NAME_DIR;
			file = new File(filename);
			if (!file.exists()) {//如果默认键盘布局文件不存在
				GameConfig.copyRomPadToConfig(filename, angPath + "/" + FILE_NAME_DIR);
			}
		} else {
			filename = angPath + "/" + FILE_NAME_DIY;
			file = new File(filename);
			if (!file.exists()) {
				keyPadSettingFileName = INI_START_FILE_NAME + mFireNumber + INI_END_FILE_NAME;
				GameConfig.setKeyNumber(mContext, filename, keyPadSettingFileName);
			}
		}
    	// If that file is still missing, load falls back to the ROM directory's own
    	// pad_setting.ini. Only if that is also missing and vpadStyle is 0–3 is a file chosen by
    	// orientation. In landscape with name abc, the order is CONFIG_PATH +
    	// abc_land_pad_setting.ini, then global_land_pad_setting.ini, then CONFIG_PATH +
    	// pad_setting.ini. All four filenames entries are the same, so k only has to match
    	// vpadStyle.
    	if (!file.exists()) {
    		filename = angPath + "/" + TouchMap.FILE_NAME_DIR;//原始键盘布局
            File f = new File(filename);
            autoLayout = true;
            if(!f.exists()){
    			vpadStyle = AppConfig.getVpadStyle(mContext);
    			int [] netstyle = {0,1,2,3};
    			String [] net = {"skin1","skin2","skin3","skin_default"};
    			String [] filenames = {FILE_NAME_DIR, FILE_NAME_DIR, FILE_NAME_DIR, FILE_NAME_DIR};
    	    	for(int k = 0; k < net.length;k++){
    				if (vpadStyle == netstyle[k]) {
    	    	    	if(screenW > screenH) { //窗口横屏
    	    	    		filename = AppConfig.CONFIG_PATH + name + "_land_" + filenames[k];
    	    	    		file = new File(filename);
    	    	    		if (file.exists()) {
    						    autoLayout = false;
    						}else{
    						    filename = AppConfig.CONFIG_PATH + "global" + "_land_" + filenames[k];
    						    file = new File(filename);
    						    if (file.exists()) {
    								autoLayout = false;
    						    }else{
    						        autoLayout = true;
    	    						filename = AppConfig.CONFIG_PATH  + filenames[k];
    						    }
    						}
    	    			} else {
    	    				filename = AppConfig.CONFIG_PATH + name + "_port_" + filenames[k];
    						file = new File(filename);
    	    				if (file.exists()) {
    						    autoLayout = false;
    						} else {
    							filename = AppConfig.CONFIG_PATH + "global" + "_port_" + filenames[k];
    							file = new File(filename);
    							if (file.exists()) {
    								autoLayout = false;
    							} else {
    								autoLayout = true;
                					filename = AppConfig.CONFIG_PATH  + filenames[k];
    							}
    	    	    		}
    			    	}
    					break;
    		    	}
    			}
            }
        }
        // Everything from the previous layout is dropped here, after the file has been chosen.
        clear();
        autoLayout = true;
        ConfigFile pad_ini = new ConfigFile(filename);

		// Missing INFO keys fall back to the defaults given here, such as four fire buttons and no
		// spacing.
		referenceScreenWidthPixels = SafeMethods.toInt(pad_ini.get("INFO", "referenceScreenWidthPixels"), 0);
		buttonsNoScaleBeyondScreenWidthInches = SafeMethods.toFloat(pad_ini.get("INFO", "buttonsNoScaleBeyondScreenWidthInches"), 0.0f);
		mFireNumber = SafeMethods.toInt(pad_ini.get("INFO", "keysCount"), 4);
		spacing = SafeMethods.toInt(pad_ini.get("INFO", "spacing"), 0);

		saveWidth = SafeMethods.toInt(pad_ini.get("INFO", "screenWidth"), 0);
		saveHeight = SafeMethods.toInt(pad_ini.get("INFO", "screenHeight"), 0);
		if (mFireNumber != 5) {
			KEY_NUMBER = mFireNumber;
		}

		loadAllAssets(pad_ini);
        // A missing canSetting key counts as true.
        AppConfig.canSettingKey = SafeMethods.toBoolean(pad_ini.get("INFO", "canSetting"), true);
        pad_ini.clear();
    }

	/**
	 * In custom mode the chooser images load before the file sections.
	 */
	protected void loadAllAssets(ConfigFile pad_ini) {
		if (TouchMap.CUSTOM_KEY) {
			loadButtonDiy("BUTTON_CHOOSE", "BUTTON_CHOOSE", null);
			loadButtonDeselectedDiy("BUTTON_CHOOSE_DEFAULT", "BUTTON_CHOOSE_DEFAULT", null);
			loadButtonDeselectedDiy("ANALOG_CHOOSE_DEFAULT", "ANALOG_CHOOSE_DEFAULT", null);
		}
		// Every section except INFO, MASK_COLOR and the sectionless one is treated as an image
		// section.
		for (String filename : pad_ini.keySet()) {
			if (isFilename(filename)) {
				ConfigFile.ConfigSection section = pad_ini.get(filename);
				if (section != null) {
					loadAssetSection(filename, section, "");
				}
			}
		}
	}

	/**
	 * Names containing ANALOG go to the stick, checked before the BUTTON test; names matching
	 * neither are ignored. The empty info passed by loadAllAssets makes canUseHatMasks false.
	 */
	protected void loadAssetSection(String filename, ConfigFile.ConfigSection section,
			String info) {
		if (filename.contains("ANALOG")) {
			loadAnalog(imageFolder, filename, section, info.contains("hat"));
		} else if(filename.contains("BUTTON")){
			loadButton(imageFolder, filename, section);
		}
	}

    /**
     * Stick images come from skin_default rather than imageFolder, and the stick type comes from
     * the ANALOG preference. The ANALOGR type has one foreground image; other types load nine
     * foreground states, 0–8.
     */
    private void loadAnalog(String directory, String pattern, ConfigFile.ConfigSection section, boolean canUseHatMasks) {
		String temPath = "skin_default";
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(ANALOG, Context.MODE_PRIVATE);
		String analogType = sharedPreferences.getString(ANALOG, ANALOG_R);
		if (analogType.equals(ANALOG_R)) {
			analogBackImage = new Image(mResources, temPath + "/" + analogType + ".png", true);
			analogForeImage = new Image(mResources, temPath + "/" + analogType + "_2.png", true);
			analogForeImage.visible = true;
			ANALOG_TYPE = ANALOG_R;
		} else {
			ANALOG_TYPE = ANALOG;
			analogBackImage = new Image(mResources, temPath + "/" + analogType + ".png", true);
			analogForeImage = new Image(mResources, temPath + "/" + analogType + "_0.png", true);
			analogForeImage.setStateImage(1, mResources, temPath + "/" + analogType + "_1.png", true);
			analogForeImage.setStateImage(2, mResources, temPath + "/" + analogType + "_2.png", true);
			analogForeImage.setStateImage(3, mResources, temPath + "/" + analogType + "_3.png", true);
			analogForeImage.setStateImage(4, mResources, temPath + "/" + analogType + "_4.png", true);
			analogForeImage.setStateImage(5, mResources, temPath + "/" + analogType + "_5.png", true);
			analogForeImage.setStateImage(6, mResources, temPath + "/" + analogType + "_6.png", true);
			analogForeImage.setStateImage(7, mResources, temPath + "/" + analogType + "_7.png", true);
			analogForeImage.setStateImage(8, mResources, temPath + "/" + analogType + "_8.png", true);
		} 

		// Only the background falls back to a .bmp, and only when the .png gives a zero-size
		// image.
		if (analogBackImage.width == 0 && analogBackImage.height == 0) {
			analogBackImage = new Image(mResources, temPath + "/" + analogType + ".bmp", true);
		}
    	hasAnalog = true;
		analogBackImage.visible = true;
        analogBackImage.x_ini = SafeMethods.toInt(section.get("x_ini"), 0);
        analogBackImage.y_ini = SafeMethods.toInt(section.get("y_ini"), 0);
        analogBackImage.scale = SafeMethods.toFloat(section.get("scale"), 1.0f);
        
        // Alpha defaults to 100 here and is applied to both stick images.
        mTouchscreenTransparency = SafeMethods.toInt(section.get("alpha"), 100);
        
        analogForeImage.setAlpha(mTouchscreenTransparency);
        analogBackImage.setAlpha(mTouchscreenTransparency);
        
        // The limits scale with the stick image. With hWidth 100, a deadzone setting of 2 and an
        // extra-zone setting of 1, deadzone is 20, maximum is 100 and padding is 50.
        analogDeadzone = (int) (AppConfig.getAnalogDZ(mContext) * analogBackImage.hWidth / 10.0f);
        analogMaximum = analogBackImage.hWidth;
        analogPadding = (int) (AppConfig.getAnalogEZ(mContext) * analogBackImage.hWidth / 2.0f);
        
        // For example, a button setting of 3 gives 2.0, which doubles the scale factor used for
        // touch boxes in getButtonPress.
        buttonExpandRatio = (1.0f + AppConfig.getButtonEZ(mContext) / 3.0f);
        bOctagonStyle = false;
    }

    /**
     * Loads the chooser image into slot 0, hidden at 100,100 with scale 1. setChooseImage later
     * shows it and moves it.
     */
    private void loadButtonDiy(String directory, String pattern, ConfigFile.ConfigSection section) {
    	Image btnImage = new Image(mResources, imageFolder + "/" + pattern + ".png", true);
    	
		btnImage.x_ini = 100;
		btnImage.y_ini = 100;
		btnImage.x = 100;
		btnImage.y = 100;

    	btnImage.scale =  1.0f;
		btnImage.visible = false;
		btnImage.fileName = pattern;
		btnImage.setAlpha(mTouchscreenTransparency);
		buttonImages[0] = btnImage;
		buttonImages[0].fitCenter(0, 0, screenW, screenH);
		if (btnImage.btnIndex >= 0 && btnImage.btnIndex < 16) {
            buttonType[btnImage.btnIndex] = BTN_TYPE_FIRE;
        }
    }
    /**
     * Every call overwrites all 18 deselected slots. After loadAllAssets they therefore all hold
     * the ANALOG_CHOOSE_DEFAULT image, which is loaded last.
     */
    private void loadButtonDeselectedDiy(String directory, String pattern, ConfigFile.ConfigSection section) {
    	Image btnImage = new Image(mResources, imageFolder + "/" + pattern + ".png", true);
    	
		btnImage.x_ini = 100;
		btnImage.y_ini = 100;
		btnImage.x = 100;
		btnImage.y = 100;

    	btnImage.scale =  1.0f;
		btnImage.visible = false;
		btnImage.fileName = pattern;
		btnImage.setAlpha(mTouchscreenTransparency);
		if ("ANALOG_CHOOSE_DEFAULT".equals(pattern)) {
		} else if ("BUTTON_CHOOSE_DEFAULT".equals(pattern)) {
		}
		loadButtonDeselectedImages(btnImage);
    }
    
    /**
     * All slots reference the one image, so fitCenter runs on the same object 18 times.
     */
    public void loadButtonDeselectedImages(Image image){
		for(int i=0; i< buttonDeselectedImages.length; i++){
			buttonDeselectedImages[i] = image;
			buttonDeselectedImages[i].fitCenter(0, 0, screenW, screenH);
		}
	}
   public Image[] buttonDeselectedImages = new Image[18];
   
   /**
    * Only BTN_TYPE_DPAD and BTN_TYPE_FIRE change anything, and each matching slot must hold an
    * image. The scale given is a whole number.
    */
   public void setButtonDeselectedScale(int type,int scale){
	   for(int i=0; i< buttonDeselectedImages.length; i++){
			if (type == BTN_TYPE_DPAD && buttonType[i] == BTN_TYPE_DPAD) {
				buttonDeselectedImages[i].scale = scale;
			} else if (type == BTN_TYPE_FIRE && buttonType[i] == BTN_TYPE_FIRE) {
				buttonDeselectedImages[i].scale = scale;
			}
		}
   }
   
    /**
     * A failure while drawing one image is swallowed, so the rest still draw.
     */
    public void drawDeselectedButtonDefault(Canvas canvas){
    	for (int i = 0; i < buttonDeselectedImages.length; i++) {
			if (buttonDeselectedImages[i]!= null) {
				try {
					buttonDeselectedImages[i].draw(canvas);
				} catch (Exception e) {
				}
			}
		}
    	
    }
    /**
     * Images shared across slots, such as the dpad, are drawn once per slot.
     */
    public void drawButtons(Canvas canvas){
    	for (int i = 0; i < buttonImages.length; i++) {
			if (buttonImages[i] != null) {
				try {
					buttonImages[i].draw(canvas);
				} catch (Exception e) {
				}
			}
		}
    }
    private void loadButton(String directory, String filename, ConfigFile.ConfigSection section) {
		int x = SafeMethods.toInt(section.get("x"), 0);
		int y = SafeMethods.toInt(section.get("y"), 0);
		int index = SafeMethods.toInt(section.get("index"), -1);
		boolean visable = false;
		// visable is read after visible, so it wins when both keys exist. With neither key, the
		// button starts hidden.
		visable = SafeMethods.toBoolean(section.get("visible"), visable);
		visable = SafeMethods.toBoolean(section.get("visable"), visable);
		float scale = SafeMethods.toFloat(section.get("scale"), 1.0f);
		// The image's own alpha defaults to 130, while the same key read into
		// mTouchscreenTransparency below defaults to 100.
		int alpha = SafeMethods.toInt(section.get("alpha"), 130);
		String pngName = section.get("pngName");
		// Without pngName, the section name is used as the image name. The pressed-state images
		// always use the section name.
		if (TextUtils.isEmpty(pngName)) {
			pngName = filename;
		}

		Image btnImage = new Image(mResources, imageFolder + "/" + pngName + ".png", true);

		btnImage.x_ini = x;
		btnImage.y_ini = y;
		btnImage.index = index;

		btnImage.scale =  scale;
		btnImage.visible = visable;
		
		btnImage.pngName = pngName;
		mTouchscreenTransparency = SafeMethods.toInt(section.get("alpha"), 100);
		btnImage.setAlpha(alpha);
		
		// The dpad and coin are forced visible regardless of the file, while start keeps the
		// file's value.
		if (filename.equalsIgnoreCase("BUTTON_DPAD")) {
			btnImage.visible = true;
			btnImage.btnIndex = 1;
			buttonType[DPAD_LEFT] = BTN_TYPE_DPAD;
			buttonType[DPAD_RIGHT] = BTN_TYPE_DPAD;
			buttonType[DPAD_UP] = BTN_TYPE_DPAD;
			buttonType[DPAD_DOWN] = BTN_TYPE_DPAD;
			// One image fills all four dpad slots, so moving, scaling or hiding one affects all.
			// In custom mode slot 0 (DPAD_RIGHT) keeps the chooser image instead.
			buttonImages[DPAD_LEFT] = btnImage;
			if (!TouchMap.CUSTOM_KEY) {
				buttonImages[DPAD_RIGHT] = btnImage;
			}
			buttonImages[DPAD_UP] = btnImage;
			buttonImages[DPAD_DOWN] = btnImage;

			// state images are indexed by direction + 1
			btnImage.setStateImage(2, mResources, imageFolder + "/" + filename + "_LEFT.png", true);
			btnImage.setStateImage(4, mResources, imageFolder + "/" + filename + "_UP.png", true);
			btnImage.setStateImage(1, mResources, imageFolder + "/" + filename + "_RIGHT.png", true);
			btnImage.setStateImage(3, mResources, imageFolder + "/" + filename + "_DOWN.png", true);
		} else if (filename.equalsIgnoreCase("BUTTON_START")) {
			btnImage.btnIndex = 4;

			btnImage.setStateImage(1, mResources, imageFolder + "/" + filename + "_P.png", true);

			buttonType[4] = BTN_TYPE_OTHER;
			buttonImages[4] = btnImage;
		} else if (filename.equalsIgnoreCase("BUTTON_COIN")) {
			btnImage.visible = true;
			btnImage.setStateImage(1, mResources, imageFolder + "/" + filename + "_P.png", true);
			btnImage.btnIndex = 5;
			buttonType[5] = BTN_TYPE_OTHER;
			buttonImages[5] = btnImage;
		} else {
			btnImage.setStateImage(1, mResources, imageFolder + "/" + filename + "_P.png", true);
			if (filename.equalsIgnoreCase("BUTTON_X")) {
				btnImage.btnIndex = 6;
				buttonImages[6] = btnImage;
			} else if (filename.equalsIgnoreCase("BUTTON_A")) {
				btnImage.btnIndex = 7;
				buttonImages[7] = btnImage;
			} else if (filename.equalsIgnoreCase("BUTTON_Y")) {
				btnImage.btnIndex = 8;
				buttonImages[8] = btnImage;
			} else if (filename.equalsIgnoreCase("BUTTON_B")) {
				btnImage.btnIndex = 9;
				buttonImages[9] = btnImage;
			} else if (filename.equalsIgnoreCase("BUTTON_L1")) {
				btnImage.btnIndex = 10;
				buttonImages[10] = btnImage;
			} else if (filename.equalsIgnoreCase("BUTTON_R1")) {
				btnImage.btnIndex = 11;
				buttonImages[11] = btnImage;
			} else if (filename.equalsIgnoreCase("BUTTON_1")) {
				btnImage.btnIndex = 12;
				buttonImages[12] = btnImage;
				// Keys 1–4 also read keyvalue into AppConfig.keyMapValue, defaulting to 0.
				AppConfig.keyMapValue[12] = SafeMethods.toInt(section.get("keyvalue"), 0);
			} else if (filename.equalsIgnoreCase("BUTTON_2")) {
				btnImage.btnIndex = 13;
				AppConfig.keyMapValue[13] = SafeMethods.toInt(section.get("keyvalue"), 0);
				buttonImages[13] = btnImage;
			} else if (filename.equalsIgnoreCase("BUTTON_3")) {
				btnImage.btnIndex = 14;
	            buttonImages[14] = btnImage;
				AppConfig.keyMapValue[14] = SafeMethods.toInt(section.get("keyvalue"), 0);
			} else if (filename.equalsIgnoreCase("BUTTON_4")) {
				btnImage.btnIndex = 15;
	            buttonImages[15] = btnImage;
				AppConfig.keyMapValue[15] = SafeMethods.toInt(section.get("keyvalue"), 0);
		    } else if (filename.equalsIgnoreCase("BUTTON_PLAYER")) {
				// The player button is stored only when GameConfig enables it and its section is
				// visible. States 1–3 show players 2–4, and the current player's state is set at
				// once.
				if (GameConfig.bShowPlayerBtn) {
					if (visable) {
					    btnImage.btnIndex = 17;
	                    buttonImages[17] = btnImage; //P1
				        btnImage.setStateImage(1, mResources, imageFolder + "/" + filename + "2.png", true);
				        btnImage.setStateImage(2, mResources, imageFolder + "/" + filename + "3.png", true);
				        btnImage.setStateImage(3, mResources, imageFolder + "/" + filename + "4.png", true);
				        btnImage.setState(AppConfig.curPlayer);
					}
				}
			}
			
			// Fire type covers btnIndex 0–15, which leaves out the player button at 17.
			if (btnImage.btnIndex >= 0 && btnImage.btnIndex < 16) {
				buttonType[btnImage.btnIndex] = BTN_TYPE_FIRE;
        }
    }
    }
    /**
     * Writes the INFO keys screenWidth, screenHeight and spacing, which load reads back into
     * saveWidth, saveHeight and spacing.
     */
    private void saveInfo(ConfigFile cfile) {
    	cfile.put("INFO", "screenWidth", String.valueOf(saveWidth));
    	cfile.put("INFO", "screenHeight", String.valueOf(saveHeight));
    	cfile.put("INFO", "spacing", String.valueOf(spacing));
    }
    /**
     * Each name is paired with a slot, and the dpad is saved from slot 1. The player button is
     * paired with 0, which the btnIndexes[i] != 0 test skips, so its section is not written.
     */
    private void saveButton(ConfigFile cfile) {
    	String[] btnNames = new String[] { "BUTTON_DPAD", "BUTTON_START",
				"BUTTON_COIN", "BUTTON_PLAYER", "BUTTON_X", "BUTTON_A",
				"BUTTON_Y", "BUTTON_B", "BUTTON_L1", "BUTTON_R1",
				"BUTTON_1", "BUTTON_2", "BUTTON_3", "BUTTON_4" };
    	int[] btnIndexes = { DPAD_LEFT, 4, 5, 0, 6, 7,
				8, 9, 10, 11, 12, 13, 14, 15 };
    	for (int i = 0; i < btnNames.length; i++) {
			if(btnIndexes[i] != 0 && buttonImages[btnIndexes[i]] != null) {
				cfile.put(btnNames[i], "x", String.valueOf(buttonImages[btnIndexes[i]].x_ini));
				cfile.put(btnNames[i], "y", String.valueOf(buttonImages[btnIndexes[i]].y_ini));
				cfile.put(btnNames[i], "pngName", String.valueOf(buttonImages[btnIndexes[i]].pngName));
				cfile.put(btnNames[i], "visible", String.valueOf(buttonImages[btnIndexes[i]].visible));
				cfile.put(btnNames[i], "scale", String.valueOf(buttonImages[btnIndexes[i]].scale));
				// Alpha and scale are taken from the image's current values, and keyvalue comes
				// from AppConfig.keyMapValue for every saved button.
				cfile.put(btnNames[i], "alpha", String.valueOf(buttonImages[btnIndexes[i]].mAlpha));
				cfile.put(btnNames[i], "index", String.valueOf(buttonImages[btnIndexes[i]].index));
				cfile.put(btnNames[i], "keyvalue", String.valueOf(AppConfig.keyMapValue[btnIndexes[i]]));
			}
		}
    }
    /**
     * The section is named ANALOG so that load sends it back to loadAnalog. Only position, scale
     * and alpha are written.
     */
    private void saveAnalog(ConfigFile cfile) {
    	if(analogBackImage != null){
    		int deadzone = analogDeadzone * 100 / analogBackImage.hWidth;
            int maximum = analogMaximum * 100 / analogBackImage.hWidth;
            int padding = analogPadding * 100 / analogBackImage.hWidth;

            cfile.put("ANALOG", "x_ini", String.valueOf(analogBackImage.x_ini));
            cfile.put("ANALOG", "y_ini", String.valueOf(analogBackImage.y_ini));
            cfile.put("ANALOG", "scale", String.valueOf(analogBackImage.scale));
            cfile.put("ANALOG", "alpha", String.valueOf(analogBackImage.mAlpha));
        }
    }
    private boolean isFilename(String parameter) {
        return parameter != null && parameter.length() > 0 && !parameter.equals("INFO") && !parameter.equals("MASK_COLOR") && !parameter.equals("[<sectionless!>]");
    }
	public void setInputListener(InputEditListner _inputListener) {
		inputListener = _inputListener;
	}
	
}
