/*
 * Holds the app's global settings as static fields and moves them between SharedPreferences,
 * folders on external storage and the in-memory tables that the input code reads. initialise sets
 * the startup order: it detects a first run or a version upgrade, creates the storage folders,
 * writes defaults when needed, loads everything through updateConfig, and then copies bundled
 * assets into place. Each player's key bindings live in three linked tables: keyMap in stored
 * order, customKeyMap reordered so the directions come first, and keyExtMap for two extra keys.
 * All of them are saved as '#'-terminated strings under PREF_PLAYER_KEYMAP plus the player number.
 * The file also offers file-name helpers, MD5 hashing, CPU counting and game-catalogue lookups,
 * and all of its state is static and shared by every caller.
 */
package com.calrarex.arcapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.calrarex.arc.experimental.R;
import com.calrarex.arc.Emulator;
import com.calrarex.newinput.Keyboard;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class AppConfig
{
	/**
	 * DEBUG is false, so logD prints nothing; only logE reaches the log.
	 */
	public static final boolean DEBUG = false;
	public static final String TAG = "PAPAARC";
	
	public static final int START_MODE_RESTART = 0;
	public static final int START_MODE_NETSERVER = 1;
	public static final int START_MODE_NETCLIENT = 2;
	public static final int START_MODE_TUTORIAL = 3;
	public static final int START_MODE_LOAD_STATE = 4;
	public static final int START_MODE_RESUME_LAST = 5;
	public static final String KEY_START_MODE = "startMode";
	public static final String KEY_START_GAMEID = "gameID";
	public static final String KEY_STATE_PATH = "statePath";
	public static final String KEY_SERVER_IP = "serverIP";
	public static final String KEY_START_CHEAT = "startCheat";
	public static final String KEY_ROM_NAME = "romName";
	public static final String KEY_ROM_TITLE = "romTitle";
	public static final String KEY_ROM_PATH = "romPath";
	
	public static final String KEY_WEBVIEW_TITLE = "WEBVIEW_TITLE";
	public static final String KEY_WEBVIEW_URL = "WEBVIEW_URL";
	public static final String KEY_LAST_DIR = "LAST_DIR";
	
	/**
	 * These are the app's own orientation codes; lockScreenOrientation maps them to ActivityInfo
	 * constants and has no case for ORIENT_AUTO.
	 */
	public static final int ORIENT_AUTO = 0;
	public static final int ORIENT_LANDSCAPE = 1;
	public static final int ORIENT_PORTRAIT = 2;
	public static final int ORIENT_LANDSCAPE_REV = 3;
	public static final int ORIENT_PORTRAIT_REV = 4;
	
	public static final int SCREEN_MODE_FIT = 0;
	public static final int SCREEN_MODE_FULL = 1;
	public static final int SCREEN_MODE_FRAME = 2;
	public static final int SCREEN_MODE_RATIO4TO3 = 3;
	public static final int SCREEN_MODE_RATIO3TO4 = 4;
	public static final int SCREEN_MODE_ORIGIN = 5;
	public static final int SCREEN_MODE_END = 3;
	
	public static final int RENDER_MODE_CPU = 0;
	public static final int RENDER_MODE_GPU = 1;
	
	/**
	 * Number of extra key slots, INDEX_EXT1 to INDEX_EXT4, whose bit values are loaded and saved
	 * by loadKeyDefine and saveKeyDefine.
	 */
	public static final int EXT_KEY_NUMBER = 4;
	
	public static final int ROMS_MODE_ALL = 0;
	public static final int ROMS_MODE_SUPPORT = 1;
	public static final int ROMS_MODE_FAVOR = 2;
	public static final int ROMS_MODE_BOARD = 3;
	public static final int ROMS_MODE_TYPE = 4;
	
	public static final int MAX_SCREENSHOT_NUM = 32;
	public static final int MAX_STATE_NUMS = 10;
	public static final int STATE_PIC_WIDTH = 160;
	public static final int STATE_PIC_HEIGHT = 90;
		
	/**
	 * Screen orientation, screen mode, frame skip and the analog zone keys are stored as strings
	 * and parsed into ints on read, while other keys hold booleans or ints; reading a key with a
	 * getter of another type throws ClassCastException, so a key's stored type must not change.
	 */
	static final String PREF_FIRST_RUN = "firstRun";
	public static final String PREF_ENABLE_AUDIO = "enableAudio";
	static final String PREF_RENDER_MODE = "renderMode";
	static final String PREF_RENDER_QUALITY = "renderQuality";
	static final String PREF_SCREENT_ORIENT = "screenOrient";
	static final String PREF_SCREEN_MODE = "screenMode";
	static final String PREF_FRAME_SKIP = "frameSkip";
	static final String PREF_SHOW_FPS = "showFPS";
	static final String PREF_ENABLE_VPAD = "enableVPad";
	static final String PREF_ENABLE_VIBRATOR = "enableVibrator";
	static final String PREF_ENABLE_PHYSICAL_KEY = "enablePhysicalKey";
	static final String PREF_ENABLE_ONE_CONTROLLER = "enableOneController";
	
	public static final String PREF_VPAD_STYLE = "PREF_VPAD_STYLE";
	public static final int PREF_VPAD_SKIN_1 = 0;
	public static final int PREF_VPAD_SKIN_2 = 1;
	public static final int PREF_VPAD_SKIN_3 = 2;
	
	public static final String PREF_TILT_DZ = "PREF_TILT_DZ";
	public static final String PREF_TILT_SENSITIVITY = "PREF_TILT_SENSITIVITY";
	public static final String PREF_TILT_SENSOR = "PREF_TILT_SENSOR";
	
	public static final String PREF_ANALOG_DZ = "analogDeadzoneNEW";
	public static final String PREF_ANALOG_EZ = "analogExpandzoneNEW";
	public static final String PREF_BUTTON_EZ = "buttonExpandzoneNEW";
	public static final String PREF_ANALOG_PRETTY = "analogPretty";
	public static final String PREF_HIDE_ADS = "hideAds";
	
	public static final String PREF_AUTO_THREADING = "autoMultiThread";
	
	public static final String PREF_VPAD_PLAYER = "vpadPlayer";

	public static final String PREF_LAST_NETADDR = "lastNetAddr";
	
	static final String PREF_TURBO_ENABLE = "turboEnable";
	static final String PREF_TURBO_SPEED = "turboSpeed";
	
	static final String PREF_VPAD_AUTOLAYOUT = "vpadAutoLayout";
	
	/**
	 * These three are prefixes with the player number appended, so player 2's bindings are stored
	 * under "keymap:2".
	 */
	public static final String PREF_DEVICE_NAME = "device name:";
	public static final String PREF_DEVICE_DESCRIP = "device descrip:";

	public static final String PREF_PLAYER_KEYMAP = "keymap:";
	
	static final String PREF_KEY_EXT1_VAL = "KEY_EXT1_VAL";
	static final String PREF_KEY_EXT2_VAL = "KEY_EXT2_VAL";
	static final String PREF_KEY_EXT3_VAL = "KEY_EXT3_VAL";
	static final String PREF_KEY_EXT4_VAL = "KEY_EXT4_VAL";

	/**
	 * MAX_KEY is the row length of keyMap and matches the 16 entries of defaultKeyMap; the INDEX_
	 * constants give the slot order in those rows.
	 */
	public static final int MAX_PLAYER = 4;
	public static final int MAX_KEY = 16;
	public static final int INDEX_SELECT = 0;
	public static final int INDEX_START = 1;
	public static final int INDEX_LEFT = 2;
	public static final int INDEX_UP = 3;
	public static final int INDEX_RIGHT = 4;
	public static final int INDEX_DOWN = 5;
	public static final int INDEX_X = 6;
	public static final int INDEX_A = 7;
	public static final int INDEX_Y = 8;
	public static final int INDEX_B = 9;
	public static final int INDEX_L1 = 10;
	public static final int INDEX_R1 = 11;
	public static final int INDEX_EXT1 = 12;
	public static final int INDEX_EXT2 = 13;
	public static final int INDEX_EXT3 = 14;
	public static final int INDEX_EXT4 = 15;
	/**
	 * These six values equal the keyMapValue bits for slots INDEX_X to INDEX_R1, for example 64 is
	 * 0x0040 and 2048 is 0x0800.
	 */
	public static final int[] keyValueForExt = new int[]{64,128,256,512,1024,2048};
	/**
	 * Both entries name the same file; when the first copy succeeds, the second is skipped because
	 * the file already exists and the copy is not forced.
	 */
	public static final String[] CONFIGS = 
			{
				"pad_setting.ini",
				"pad_setting.ini",
			};
	
	public static int curListMode = 0;
	public static int curGameType;
	public static int curBoardType;
	public static int[] mInputData;
	
	
	/**
	 * Relative folder under external storage; the static block below makes PATH and the subfolder
	 * names absolute.
	 */
	public static String PATH = "/papa91/arc/";

	public static String APP_PATH = "";
	public static String CONFIG_PATH = "config/";
	public static String ROM_PATH = "";
	public static String INFO_PATH = "rominfo/";
	public static String TMP_PATH = "tmp/";
	public static String IPS_PATH = "ips/";
	public static String ROMDATA_PATH = "romdata/";
	/**
	 * Never allocated in this class; deviceIDtoPlayer needs it to hold at least MAX_PLAYER entries
	 * before it is first called.
	 */
	public static int[] devicesID;
	public static String PRIVATE_PATH;
	static{
		File storageDir = Environment.getExternalStorageDirectory();
		PRIVATE_PATH = storageDir.getAbsolutePath() + PATH;
		
        APP_PATH = storageDir.getAbsolutePath() + PATH;
        ROM_PATH = APP_PATH;
		CONFIG_PATH = PRIVATE_PATH + CONFIG_PATH;
		INFO_PATH = PRIVATE_PATH + INFO_PATH;
		IPS_PATH = PRIVATE_PATH + IPS_PATH;
		TMP_PATH = PRIVATE_PATH + TMP_PATH;
		ROMDATA_PATH = PRIVATE_PATH + ROMDATA_PATH;
	}
	
	public static boolean enablePad      = true;
	public static boolean bAutoLayoutBtn      = true;
	public static boolean enablePhysicalKey      = false;
	public static boolean enableAudio    = true;
	public static boolean enableAutoOri  = true;
	public static int     renderMode     = RENDER_MODE_GPU;
	public static boolean renderQuality     = true;
	public static boolean autoSearchRom = false;
	public static int     screenMode     = SCREEN_MODE_FULL;
	public static int     frameSkip      = -1;
	public static int     screenOrientation = AppConfig.ORIENT_LANDSCAPE;
	public static boolean landscape     = false;
	public static boolean enableVibrator      = true;
	public static float   controlScale   = 1;
	public static String vkeypadLayout = "bottom_bottom";
	public static int     vkeypadTransparency  = 30;
	
	public static int curPlayer = 0;
	/**
	 * Android key codes per player, in INDEX_ order, filled by loadPlayerKeyMap from the stored
	 * string or from defaultKeyMap.
	 */
	public static int[][] keyMap = new int[MAX_PLAYER][MAX_KEY];
	/**
	 * The bit each INDEX_ slot sets in the input mask, for example INDEX_START sets 0x0020; slots
	 * 12 to 15 stay zero until loadKeyDefine reads the extra key values.
	 */
	public static int[] keyMapValue = {0x0010,0x0020,0x0004,0x0001,
				0x0008,0x0002,0x0040,0x0080,
				0x0100,0x0200,0x0400,0x0800,
				0,0,0,0 };
	/**
	 * Same as keyMapValue except that each direction sends the bit of the next direction
	 * clockwise: LEFT sends the UP bit 0x0001, UP the RIGHT bit 0x0008, RIGHT the DOWN bit 0x0002
	 * and DOWN the LEFT bit 0x0004.
	 */
	public static int[] keyMapValueRot = {0x0010,0x0020,0x0001,0x0008,
				0x0002,0x0004,0x0040,0x0080,
				0x0100,0x0200,0x0400,0x0800,
				0,0,0,0 };
	/**
	 * Sixteen default codes in INDEX_ order; the last two are -1, which getMappedKey never matches
	 * because it ignores keys at or below zero.
	 */
	public final static int[] defaultKeyMap = {
		KeyEvent.KEYCODE_BUTTON_SELECT,
		KeyEvent.KEYCODE_BUTTON_START,
		KeyEvent.KEYCODE_DPAD_LEFT,
		KeyEvent.KEYCODE_DPAD_UP,
		KeyEvent.KEYCODE_DPAD_RIGHT,
		KeyEvent.KEYCODE_DPAD_DOWN,
		KeyEvent.KEYCODE_BUTTON_X,
		KeyEvent.KEYCODE_BUTTON_A,
		KeyEvent.KEYCODE_BUTTON_Y,
		KeyEvent.KEYCODE_BUTTON_B,
		KeyEvent.KEYCODE_BUTTON_L1,
		KeyEvent.KEYCODE_BUTTON_R1,
		KeyEvent.KEYCODE_BUTTON_L2,
		KeyEvent.KEYCODE_BUTTON_R2,
		-1,
		-1
	};
	
	public static Keyboard keyboard = null;

	public final static int[] defaultKeyExtMap = { -1, -1 };
	/**
	 * A single array for all players: each loadPlayerKeyMap call overwrites it when the stored
	 * string has extra entries, and customKeyMap copies whatever it holds at that moment.
	 */
	public static int[] keyExtMap = { -1, -1 };

	/**
	 * Per-player rows of 18 entries: the 16 keyMap codes shifted so that LEFT comes first and
	 * SELECT and START sit at 14 and 15, followed by the two keyExtMap codes.
	 */
	public static int[][] customKeyMap = new int[MAX_PLAYER][defaultKeyMap.length + defaultKeyExtMap.length];

	public static boolean gameHandleEnable      = false;
	public static boolean hideVirtualPadEnable  = false;
	/**
	 * Eighteen names that follow keyMap order (select, start, then the directions) and end with
	 * two function entries.
	 */
	public final static String[] gameKeysPref =
	{
		"gamepad_button_select",
		"gamepad_button_start",
		"gamepad_dpad_left",
		"gamepad_dpad_up",
		"gamepad_dpad_right",
		"gamepad_dpad_down",
		"gamepad_button_x",
		"gamepad_button_a",
		"gamepad_button_y",
		"gamepad_button_b",
		"gamepad_button_c",
		"gamepad_button_d",
		"gamepad_button_f1",
		"gamepad_button_f2",
		"gamepad_button_f3",
		"gamepad_button_f4",
		"func_button_settings",
		"func_button_exit"
	};
    
	/**
	 * Eighteen icons in customKeyMap order: the four directions first, then the face, shoulder and
	 * extra keys, with select and start at 14 and 15 and the two function icons last.
	 */
	public final static int gameKeyThumnails[] =
	{
		R.drawable.emu_key_map_left,
		R.drawable.emu_key_map_up,
		R.drawable.emu_key_map_right,
		R.drawable.emu_key_map_down,
		
		R.drawable.emu_key_map_a,
		R.drawable.emu_key_map_b,
		R.drawable.emu_key_map_c,
		R.drawable.emu_key_map_d,

		R.drawable.emu_key_map_e,
		R.drawable.emu_key_map_f,
		R.drawable.emu_key_map_f1,
		R.drawable.emu_key_map_f2,
		
		R.drawable.emu_key_map_f3, R.drawable.emu_key_map_f4,
		
		R.drawable.emu_key_map_select,
		R.drawable.emu_key_map_start,
		
		R.drawable.emu_key_map_menu, R.drawable.emu_key_map_exit,
	};

	public static int waysStick   = 8;
	public static int LAND_BUTTONS_KEY = 2;
	public static String lastRomPath = "";
	
	public static int turboSpeed = 8;

	public static boolean isFirstRun = false;

	
	public static int  cpuCores = 1;
	public static boolean multiThread = false;

	public static String filePathToURL(String path)
	{
		return "file://" + path;
	}
	
	/**
	 * Accepts names ending in ".fba" or ".zip", case-sensitive, and rejects any name ending in
	 * "pgm.zip" or "neogeo.zip", the two files initialise copies as bios.
	 */
	static boolean isGameFile(String name)
	{
		return (name.endsWith(".fba") || name.endsWith(".zip")) &&
				!name.endsWith("pgm.zip") && !name.endsWith("neogeo.zip");
	}
	
	/**
	 * Strips the folder and the last extension: "/roms/kof98.zip" gives "kof98", "/a.b/game" gives
	 * "game" because its only dot comes before the last slash, and "game" with no slash or dot
	 * comes back unchanged.
	 */
	public static String getNameNoExt(String fileFullName)
    {
		int slashIndex = fileFullName.lastIndexOf('/');
		int dotIndex = fileFullName.lastIndexOf('.');
		if (dotIndex == -1)
			dotIndex = fileFullName.length();
		if (slashIndex == -1)
			return fileFullName.substring(0, dotIndex);
		else if (dotIndex < slashIndex)
			return fileFullName.substring(slashIndex+1, fileFullName.length());
		else
			return fileFullName.substring(slashIndex+1, dotIndex);
	}
	/**
	 * With no slash, lastIndexOf gives -1 and substring(0) returns the whole string.
	 */
	public static String getNameWithExt(String fileFullName)
    {
		int slashIndex = fileFullName.lastIndexOf('/');
		return fileFullName.substring(slashIndex+1, fileFullName.length());
	}
	/**
	 * Returns the text before the last slash without that slash, so "/roms/kof98.zip" gives
	 * "/roms"; a name with no slash makes substring(0, -1) throw StringIndexOutOfBoundsException.
	 */
	public static String getRomPath(String fileFullName)
    {
		int slashIndex = fileFullName.lastIndexOf('/');
		return fileFullName.substring(0, slashIndex);
	}
	/**
	 * Cuts at the last dot anywhere in the string and keeps the folder, so "/roms/kof98.zip" gives
	 * "/roms/kof98".
	 */
	public static String getNameNoExtWithPath(String fileFullName)
    {
		int dotIndex = fileFullName.lastIndexOf('.');
		if(dotIndex == -1) dotIndex = fileFullName.length();
		return fileFullName.substring(0, dotIndex);
	}

	/**
	 * Returns true when the path already exists, even if it is a plain file, or when mkdirs
	 * creates it along with any missing parents; false only when creation fails.
	 */
	static boolean createFolder(String strFolder)
	{
		boolean ok = false;
		File folderPath = new File(strFolder);
		if(!folderPath.exists())
		{
			ok = folderPath.mkdirs();
			if(ok)
				logD("mkdir: ok" + strFolder);
			else
				logD("mkdir: failed" + strFolder);
		}
		else
		{
			ok = true;
		}
		return ok;
	}
	public static String getLibpath(Context context)
	{
		// String.replace swaps every "cache" in the cache directory's absolute path for "lib", for
		// example ".../pkg/cache" becomes ".../pkg/lib".
		File file = context.getCacheDir();
		String cachePath = file.getAbsolutePath();
		return cachePath.replace("cache", "lib");
	}
	/**
	 * Must run before createResFile writes into these folders, because createResFile only makes
	 * the last level of its target with mkdir.
	 */
	public static void createAppDir(Context context)
	{
		createFolder(APP_PATH);
		createFolder(ROM_PATH);
		
		createFolder(CONFIG_PATH);
		createFolder(INFO_PATH);
		createFolder(INFO_PATH + "icon/");
		createFolder(IPS_PATH); 
		createFolder(TMP_PATH);
		createFolder(ROMDATA_PATH);
	}

	public static void logD(String msg) 
	{
        if (DEBUG)
        {
            Log.d(TAG, msg);
        }
    }
    /**
     * Takes a caller-chosen tag; like the one-argument form, it prints nothing while DEBUG is
     * false.
     */
    public static void logD(String tag, String msg) 
    {
        if (DEBUG)
        {
            Log.d(tag, msg);
        }
    }
	    
	/**
	 * Logs whatever the value of DEBUG.
	 */
	public static void logE(String msg) 
	{
            Log.e(TAG, msg);
    }

	/**
	 * Fills slots INDEX_EXT1 to INDEX_EXT4 of both bit tables with the same stored values; a
	 * missing key gives 0, so that slot sets no bit.
	 */
	static void loadKeyDefine(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String[] KEY_PREFS =
		{
			PREF_KEY_EXT1_VAL,PREF_KEY_EXT2_VAL,PREF_KEY_EXT3_VAL,PREF_KEY_EXT4_VAL
		};
		for (int i = 0; i< EXT_KEY_NUMBER; ++i)
		{
			keyMapValue[INDEX_EXT1+i] = sp.getInt(KEY_PREFS[i], 0);
			keyMapValueRot[INDEX_EXT1+i] = keyMapValue[INDEX_EXT1+i];
		}
	}
	
	/**
	 * Loads all MAX_PLAYER rows in order, so after it returns keyExtMap holds what the last
	 * player's stored string supplied.
	 */
	static void loadKeyMapConfig(Context context)
	{
		PreferenceManager.getDefaultSharedPreferences(context);
		for(int i=0;i<MAX_PLAYER;i++)
			loadPlayerKeyMap(context, i);
	}
	
	/**
	 * Each savePlayerKeyMap call opens and commits its own editor.
	 */
	static void saveKeyMapConfig(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		for(int i=0;i<MAX_PLAYER;i++)
			savePlayerKeyMap(context, i);
		editor.commit();
	}

	/**
	 * Writes only keyMapValue; keyMapValueRot is rebuilt from these same values by loadKeyDefine.
	 */
	public static void saveKeyDefine(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		String[] KEY_PREFS =
		{
			PREF_KEY_EXT1_VAL,PREF_KEY_EXT2_VAL,PREF_KEY_EXT3_VAL,PREF_KEY_EXT4_VAL
		};
		for (int i = 0; i< EXT_KEY_NUMBER; ++i)
		{
			editor.putInt(KEY_PREFS[i], keyMapValue[INDEX_EXT1+i]);
		}
	
		editor.commit();
	}

	static void saveTurboSpeed(Context context, int speed)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(PREF_TURBO_SPEED, speed);
		editor.commit();
	}
	/**
	 * Values are written as strings because updateConfig reads them back with getString and
	 * parseInt.
	 */
	public static void saveScreenModeConfig(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(AppConfig.PREF_SCREEN_MODE, String.valueOf(screenMode));
		editor.putString(AppConfig.PREF_FRAME_SKIP, String.valueOf(frameSkip));
		editor.commit();
	}
	static String getLastDir(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The default is ROM_PATH without its trailing slash, which relies on ROM_PATH ending in
		// "/" as the static block makes it.
		return sp.getString(KEY_LAST_DIR, ROM_PATH.substring(0,ROM_PATH.length()-1));
	}
	public static void saveLastDir(Context context, String romPath)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_LAST_DIR, romPath);
		editor.commit();
	}

	public static String getStringPref(Context context, String key, String defaultString)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(key, defaultString);
	}
	
	public static void saveStringPref(Context context, String key, String value)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Reports a first run when PREF_FIRST_RUN is still true, which is also the default when the
	 * key is missing, or when the stored "version" is below the installed versionCode. In the
	 * second case the new version is committed at once, so an upgrade is reported only by this
	 * call. If the package lookup fails, only the stored flag counts.
	 */
	static boolean isFirstRun(Context context)
	{
		SharedPreferences sp   = PreferenceManager.getDefaultSharedPreferences(context);
		boolean           bRet = sp.getBoolean(AppConfig.PREF_FIRST_RUN, true);
		int               version = sp.getInt("version", 0);
		String            pkName = context.getPackageName();
		try
		{
			int            pkVer = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
			
			if (version < pkVer)
			{
				version = pkVer;
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("version", version);
				editor.commit();
				bRet = true;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return bRet;
	}
	
	static void setFirstRun(Context context, boolean bFirst)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_FIRST_RUN, bFirst);
		editor.commit();
	}
	
	/**
	 * Resets both the static fields and the stored preferences, so after it returns memory and
	 * storage agree. Every player gets the same 18-token key string: the 16 defaultKeyMap codes
	 * plus the two defaultKeyExtMap codes, each followed by "#".
	 */
	static boolean setDefaultConfig(Context context)
	{
		int i = 0, player = 0;
		
		for(i = 0; i < EXT_KEY_NUMBER; i++)
		{
			keyMapValue[INDEX_EXT1+i] = 0;
			keyMapValueRot[INDEX_EXT1+i] = 0;
				
		}
		AppConfig.saveKeyDefine(context);
		// setVpadStyle commits on its own, before this method's editor is opened.
		AppConfig.setVpadStyle(context, 0);
		
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		enableAudio = true;
		renderMode = RENDER_MODE_GPU;
		renderQuality = true;
		frameSkip = -1;
		screenOrientation = AppConfig.ORIENT_LANDSCAPE;
		screenMode = AppConfig.SCREEN_MODE_FIT;
		enablePad = true;
		enableVibrator = false;
		enablePhysicalKey = true;

		cpuCores = 2;
		editor.putBoolean(PREF_ENABLE_AUDIO, enableAudio);

		// The render mode is stored as a boolean, true for GPU, which matches how updateConfig
		// reads it back.
		if (renderMode == RENDER_MODE_GPU)
			editor.putBoolean(PREF_RENDER_MODE, true);
		else
			editor.putBoolean(PREF_RENDER_MODE, false);
		
		editor.putBoolean(PREF_RENDER_QUALITY, renderQuality);
		
		editor.putString(PREF_SCREENT_ORIENT, String.valueOf(screenOrientation));
		editor.putString(PREF_FRAME_SKIP, String.valueOf(frameSkip));
		editor.putString(PREF_SCREEN_MODE, String.valueOf(screenMode));
		editor.putBoolean(PREF_ENABLE_VPAD, enablePad);
		editor.putBoolean(PREF_ENABLE_VIBRATOR, enableVibrator);
		editor.putBoolean(PREF_ENABLE_PHYSICAL_KEY, enablePhysicalKey);
		editor.putBoolean(PREF_HIDE_ADS, false);
		editor.putBoolean(PREF_VPAD_PLAYER, true);

		editor.putBoolean(PREF_AUTO_THREADING, true);
		
		editor.putBoolean(PREF_ANALOG_PRETTY, false);
		editor.putBoolean(PREF_ENABLE_ONE_CONTROLLER, false);
		
		
		editor.putString(PREF_ANALOG_DZ, "1");
		editor.putString(PREF_ANALOG_EZ, "2");
		editor.putString(PREF_BUTTON_EZ, "2");

		String[] keyStr = new String[MAX_PLAYER];
		for( player = 0; player < MAX_PLAYER; player++ )
		{
			keyStr[player] = "";
			for (i = 0; i < defaultKeyMap.length; i++)
			{
				keyMap[player][i] = defaultKeyMap[i];
				keyStr[player] += keyMap[player][i] + "#";
			}
			// Loops over keyExtMap's length but writes defaultKeyExtMap's values; both arrays hold
			// two entries.
			for (i = 0; i < keyExtMap.length; i++)
			{
				keyStr[player] += defaultKeyExtMap[i] + "#";
			}
		}
		for (i = 0; i < MAX_PLAYER; i++)
		{
			editor.putString(PREF_PLAYER_KEYMAP + i, keyStr[i]);
		}
		editor.commit();
		// With a null device, each call resets only that player's in-memory name, id and
		// descriptor to "?" and 0.
		AppConfig.saveInputDevice(context, null, 0);
		AppConfig.saveInputDevice(context, null, 1);
		AppConfig.saveInputDevice(context, null, 2);
		AppConfig.saveInputDevice(context, null, 3);
		return true;
	}
	
	/**
	 * Skips a file that already exists unless bForce is set, then copies the asset in 1 KB chunks.
	 * The output name is taken from CONFIGS at the same index, so configFiles must not have more
	 * entries than CONFIGS. An IOException is printed, and the loop moves on to the next file.
	 */
	static void setKeyResFile(Context context, String targetPath, String[] configFiles, boolean bForce)
	{
		int         i = 0, k = 0;
		File        dir = new File(targetPath);
		
		// mkdir creates only the last folder level, so the parent must already exist.
		if (!dir.exists())
		{
			dir.mkdir();
		}
		AssetManager  assets = context.getAssets();
		for (i = 0; i < configFiles.length; ++i)
		{
			InputStream is = null;
			OutputStream  os = null;
			try
			{
				if (!bForce)
				{
					File dest = new File(targetPath + configFiles[i]);
					if (dest.exists())
						continue;
				}

				is = assets.open(configFiles[i], AssetManager.ACCESS_BUFFER);
				os = new FileOutputStream(targetPath + CONFIGS[i]);
				byte[] temp = new byte[1024];
				while (true)
				{
					// read returns -1 at end of stream, and a read of zero also ends the copy.
					k = is.read(temp);
					if (k <= 0)
						break;
					os.write(temp, 0, k);
				}
				os.flush();
				os.close();
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs whether the copy succeeded or not; closing a stream that is already closed
				// or null is harmless here.
				closeQuietly(is);
				closeQuietly(os);
			}
		}
	}
    /**
     * Copies each named asset to targetPath plus the same name, so targetPath must end with a
     * separator. An existing file is kept unless bForce is true. A failed copy is logged and the
     * next file is still tried, so one missing asset does not stop the others.
     */
    static void createResFile(Context context, String targetPath, String[] configFiles, boolean bForce)
    {
        int         i = 0, k = 0;
        File        dir = new File(targetPath);
        
        if (!dir.exists())
        {
            dir.mkdir();
        }
        AssetManager  assets = context.getAssets();
        for (i = 0; i < configFiles.length; ++i)
        {
            InputStream is = null;
            OutputStream  os = null;
            try
            {
                if (!bForce)
                {
                    File dest = new File(targetPath + configFiles[i]);
                    if (dest.exists())
                        continue;
                }

                is = assets.open(configFiles[i], AssetManager.ACCESS_BUFFER);
                os = new FileOutputStream(targetPath + configFiles[i]);
                byte[] temp = new byte[1024];
                while (true)
                {
                    k = is.read(temp);
                    if (k <= 0)
                        break;
                    os.write(temp, 0, k);
                }
                os.flush();
                os.close();
                is.close();
            }
            catch (IOException e)
            {
            	logE("cant install bios file");
            }
            finally
            {
                closeQuietly(is);
                closeQuietly(os);
            }
        }
    }
    /** Closes a stream or socket; a null one or a failing close is ignored. */
    public static void closeQuietly(Closeable c)
    {
        try
        {
            if (c != null)
                c.close();
        }
        catch (IOException e)
        {
        }
    }
    /**
     * Returns the first INDEX_ slot whose code in the player's keyMap row equals key, or -1. A key
     * of zero or below always gives -1, so the -1 placeholders in slots 14 and 15 are never
     * reported as matches. The player must be within 0 to MAX_PLAYER-1.
     */
    public static int   getMappedKey(int player, int key)
    {
    	if (key > 0)
    	{
	        for (int i = 0; i < MAX_KEY; ++ i)
	        {
	            if (key == keyMap[player][i])
	                return i;
	        }
    	}
        return -1;
    }
    
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	/**
	 * Writes two uppercase digits per byte, high nibble first. Masking promotes the byte to a
	 * non-negative int, so (byte)0xA5 becomes "A5" and not a sign-extended value.
	 */
	public static String toHexString(byte[] b)
    {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) 
        {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }
	   
	/**
	 * Returns null when the file does not exist or when any exception occurs while reading or
	 * hashing; otherwise it returns 32 uppercase hex digits.
	 */
	public static String md5sum(String filePath)
	{
	    FileInputStream fis;
		try
		{
			File f = new File(filePath);
			if (!f.exists())
				return null;
			
			fis = new FileInputStream(filePath);
		    MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[1024];
			while (true)
			{
				int numRead = fis.read(buffer);
				if (numRead > 0)
				{
					md5.update(buffer, 0, numRead);
				} else
				{
					break;
				}
			}
			fis.close();
			return toHexString(md5.digest());
		} catch (Exception e)
		{
		}
		return null;
	}
	/**
	 * Each char is cast to a byte, keeping only its low 8 bits, so "abc" is hashed as the bytes
	 * 0x61 0x62 0x63; two chars that differ only above bit 7 give the same hash.
	 */
	public static String md5string(String string)
    {
        char[] carray = string.toCharArray();
        byte[] buffer = new byte[carray.length];
        for (int i = 0; i < carray.length; ++i)
        {
            buffer[i] = (byte)carray[i];
        }
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(buffer, 0, carray.length);
            return toHexString(md5.digest());
        }
        catch (Exception e)
        {
        }
        return null;
    }
    
	/**
	 * Set by initialise from the package info; it stays 0 if that lookup fails.
	 */
	public static int versionCode = 0;
	
	/**
	 * The order matters. isFirstRun must be read before setFirstRun(false) clears the flag, the
	 * folders must exist before any asset is copied, and defaults must be written before
	 * updateConfig reads them. The bios files are forced over on a first run or upgrade, the
	 * config file is copied only when missing, and the info files are written only on a first run.
	 */
	public static void initialise(Context context)
	{
        boolean     firstRun = isFirstRun(context);
		try
		{
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
        createAppDir(context);
		if (firstRun)
		{
			setDefaultConfig(context);
		}
		updateConfig(context);
		
		final String[] infos = {"listcn.txt", "drvrom.xml"};
		final String[] bios  = {"neogeo.zip", "pgm.zip"};

		createResFile(context, APP_PATH, bios, firstRun);
		createResFile(context, CONFIG_PATH, CONFIGS, false);

		if (firstRun)
		{
			createResFile(context, INFO_PATH, infos, true);
			setFirstRun(context, false);
		}
		
	}
	
	
	/**
	 * Returns the slot that already holds deviceId, or claims the first empty slot (0) for it.
	 * When all MAX_PLAYER slots hold other ids, it returns 0.
	 */
	public static int deviceIDtoPlayer(int deviceId)
	{
		int p = 0;
		for( p = 0; p < MAX_PLAYER; p++ )
		{
			if( devicesID[p] == 0 )
			{
				devicesID[p] = deviceId;
				return p;
			}
			if( devicesID[p] == deviceId ) 
				return p;
		}
		return 0;
	}
	
	public static boolean oneController = false;
	/**
	 * Reloads the static settings from preferences and then the key maps. language becomes 1 when
	 * the locale's language is "zh" or its country is "CN", and 0 otherwise. cpuCores takes the
	 * core count only when there is more than one core and PREF_AUTO_THREADING is on (default on);
	 * otherwise it is 1.
	 */
	public static void updateConfig(Context context)
	{
		if (context.getResources().getConfiguration().locale.getLanguage()
				.equalsIgnoreCase("zh")
				|| context.getResources().getConfiguration().locale
						.getCountry().equals("CN"))
		{
			language = 1;
		}
		else
		{
			language = 0;
		}
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        enableAudio     = sp.getBoolean(PREF_ENABLE_AUDIO, true);
        IsXperiaPlay = IsXperiaPlay();
		

		
		// getNumCores is called twice, and each call lists the sysfs folder again.
		if( AppConfig.getNumCores() > 1 && sp.getBoolean(AppConfig.PREF_AUTO_THREADING, true) )
			AppConfig.cpuCores=AppConfig.getNumCores();
		else
			AppConfig.cpuCores=1;
		
        boolean bGl     = sp.getBoolean(AppConfig.PREF_RENDER_MODE, true);
        if (bGl)
            renderMode = AppConfig.RENDER_MODE_GPU;
        else
            renderMode = AppConfig.RENDER_MODE_CPU;
        
        renderQuality = sp.getBoolean(AppConfig.PREF_RENDER_QUALITY, true);
		// parseInt throws NumberFormatException if a stored value is not a number; the defaults
		// "0" and "-1" apply only when the key is missing.
		screenMode      = Integer.parseInt(sp.getString(AppConfig.PREF_SCREEN_MODE, "0"));
		frameSkip       = Integer.parseInt(sp.getString(AppConfig.PREF_FRAME_SKIP, "-1"));
		turboSpeed      = sp.getInt(PREF_TURBO_SPEED, 8);

        enableVibrator  = sp.getBoolean(AppConfig.PREF_ENABLE_VIBRATOR, true);
        enablePad       = sp.getBoolean(AppConfig.PREF_ENABLE_VPAD, true);
        bAutoLayoutBtn  = sp.getBoolean(AppConfig.PREF_VPAD_AUTOLAYOUT, true);
        
        enablePhysicalKey = sp.getBoolean(AppConfig.PREF_ENABLE_PHYSICAL_KEY, true);

        oneController   = sp.getBoolean(AppConfig.PREF_ENABLE_ONE_CONTROLLER, true);
		loadKeyMapConfig(context);
		
		AppConfig.logD(autoSearchRom+" "+enableAudio+" "+enableVibrator+" "+renderMode+" "+screenMode+" "+vkeypadLayout+" "+controlScale+" "+enablePhysicalKey);
	}
	
	/**
	 * The context must be an Activity, or the cast throws ClassCastException. ORIENT_AUTO or any
	 * other code leaves the requested orientation unchanged.
	 */
	public static void lockScreenOrientation(Context context, int orientation)
	{
		final Activity act = (Activity)context;
		switch (orientation)
		{
			case ORIENT_LANDSCAPE:
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case ORIENT_PORTRAIT:
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case ORIENT_LANDSCAPE_REV:
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			case ORIENT_PORTRAIT_REV:
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
		}
	}

	/**
	 * Counts the entries under /sys/devices/system/cpu/ whose whole name is "cpu" plus one digit,
	 * so "cpufreq" and "cpu10" are skipped and the count is at most 10. If the folder cannot be
	 * listed, listFiles returns null, the NullPointerException is caught and the result is 1.
	 */
	static int getNumCores()
	{
		try
		{
			final File dir   = new File("/sys/devices/system/cpu/");
			class CpuFilter implements FileFilter
			{
				public boolean accept(File pathname)
				{
					if (Pattern.matches("cpu[0-9]", pathname.getName()))
					{
						return true;
					}
					return false;
				}
			}
			File[] files = dir.listFiles(new CpuFilter());
			return files.length;
		}
		catch (Exception e)
		{
			return 1;
		}
	}

	/**
	 * Builds a RomInfo for each of the emulator's drivers, using field 0 as the name, field 6 as
	 * the board text and field 10 as the category. Each is put into a fresh allRomInfo map keyed
	 * by name, and the list is written as UTF-8 XML to the fixed path /mnt/sdcard/drvrom.xml. A
	 * category that is neither "null" nor numeric makes Integer.valueOf throw out of the method. A
	 * failed write is only printed, and the map is kept.
	 */
	static void createRomInfoXml(Context context)
	{
		List<RomInfo> rinfo = new ArrayList<RomInfo>();
		allRomInfo = new HashMap<String, RomInfo>();
		final int nCount = Emulator.getRomInfo("", RomInfo.DRV_COUNT);
		for( int i = 0; i < nCount; i++)
		{
			String gameName = Emulator.getDrvInfo(0, i);
			String sBoard = Emulator.getDrvInfo(6, i);
			String sCatog = Emulator.getDrvInfo(10, i);
			RomInfo rom = new RomInfo();
			rom.ID = String.valueOf(i);
			rom.name = gameName;
			rom.sBoard = sBoard;
			rom.sCatogary = sCatog;
			
			rom.board = AppConfig.getGameBoard(sBoard);
			if (sCatog.equalsIgnoreCase("null"))
			{
				rom.catogary = RomInfo.ROMS_TYPE_OTHERS;
			}
			else
			{
				rom.catogary = AppConfig.getGameCatagory(Integer.valueOf(sCatog));
			}
			allRomInfo.put(gameName, rom);
			rinfo.add(rom);
		}
		File file = new File("/mnt/sdcard/drvrom.xml");
		FileOutputStream os;
		try
		{
			os = new FileOutputStream(file);
			OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
			BufferedWriter buffer = new BufferedWriter(writer);
			RomInfoXml.writeXML(rinfo, buffer);
			buffer.flush();  
			buffer.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static HashMap<String, RomInfo> allRomInfo = null;
	/**
	 * Loads the map from INFO_PATH/drvrom.xml only while allRomInfo is null. A failure is printed
	 * and leaves it null, so the next call tries again; once loaded, it is never re-read.
	 */
	public static void getAllRomInfo(Context context)
	{
		if (AppConfig.allRomInfo == null)
		{
			File file = new File(AppConfig.INFO_PATH + "drvrom.xml");
			InputStream is;
			try
			{
				is = new FileInputStream(file);
				AppConfig.allRomInfo = RomInfoXml.readXMLToMap(is);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Maps a category index through a fixed table of 20 entries, for example 14 gives 3 and 4
	 * gives 5. Index 3 was never assigned and gives 0, and any index below 0 or above 19 gives
	 * RomInfo.ROMS_TYPE_OTHERS.
	 */
	public static int getGameCatagory(int nCategory)
	{
		 int category[] = new int[20];
		category[0] = 2;
		category[1] = 2;
		category[2] = 1;
		category[4] = 5;
		category[5] = 4;
		category[6] = 4;
		category[7] = 4;
		category[8] = 4;
		category[9] = 4;
		category[10] = 4;
		category[11] = 2;
		category[12] = 4;
		category[13] = 4;
		category[14] = 3;
		category[15] = 3;
		category[16] = 5;
		category[17] = 4;
		category[18] = 3;
		category[19] = 2;
		
		 if( nCategory < 0 || nCategory >= category.length)
			 return RomInfo.ROMS_TYPE_OTHERS;
		 else
			 return category[nCategory];
	}
	/**
	 * Checks the names in order with contains, so the first listed name found in the text wins;
	 * for example "Capcom CPS2" gives 1, and both "CPS3" and "CPS-3" give 2.
	 */
	public static int getGameBoard(String name)
	{
		String[] boardName={"Neo Geo", "CPS1", "CPS2", "CPS3","PolyGameMaster","CPS-3","CPS Changer"};
		int[] boardType = {3,0,1,2,4,2,0};
		for (int i=0;i<boardName.length;i++)
		{
			if (name.contains(boardName[i]))
				return boardType[i];
		}
		return RomInfo.ROMS_BOARD_OTHERS;
	}
	/**
	 * Returns the name for the position of the highest set bit by shifting right until the value
	 * is 1, counting the shifts. For example 8 and 12 both take three shifts and give "VSFIGHT". A
	 * genre of 0 is treated as 1 and gives "HORSHOOT". A bit position of 20 or more, or a negative
	 * value, which stays negative under >>= until the 32-step cap stops the loop, gives "unknown".
	 */
	public static String getGameType(int genre)
	{
		String category[] =
		{
			"HORSHOOT",
			"VERSHOOT",
			"SCRFIGHT",
			"VSFIGHT",
			"BIOS",
			"BREAKOUT",
			"CASINO",
			"BALLPADDLE",
			"MAZE",
			"MINIGAMES",
			"PINBALL",
			"PLATFORM",
			"PUZZLE",
			"QUIZ",
			"SPORTSMISC",
			"SPORTSFOOTBALL",
			"MISC",
			"MAHJONG",
			"RACING",
			"SHOOT"
		};
		if (genre == 0)
		{
			genre = 1;
		}
		int maxIndex = 0;
		for (int i=0; genre!=1 && i<32; i++, genre>>=1)
		{
			maxIndex++;
		}
		if (maxIndex < category.length)
		{
			return category[maxIndex];
		}
		return "unknown";
	}
	public static int language=1;
	
	
	/**
	 * Uses the resource configuration's orientation, and only when that is undefined falls back to
	 * comparing the display size: equal sides give square, a narrower than tall display gives
	 * portrait, so 720x1280 is portrait and 1280x720 is landscape.
	 */
	public static int    getscrOrientation(Activity act)
	{
		Display display = act.getWindowManager().getDefaultDisplay();
		int orientation = act.getResources().getConfiguration().orientation;  
      	if (orientation == Configuration.ORIENTATION_UNDEFINED)
      	{
      		Configuration config =act.getResources().getConfiguration(); 
      		orientation = config.orientation;
      		if (orientation == Configuration.ORIENTATION_UNDEFINED)
      		{
				if (display.getWidth() == display.getHeight())
				orientation = Configuration.ORIENTATION_SQUARE;

				else if (display.getWidth() < display.getHeight() )
				orientation = Configuration.ORIENTATION_PORTRAIT;
				else
				orientation = Configuration.ORIENTATION_LANDSCAPE;
   		  }
      	}
	    return orientation;
	}
	
	public static int getVpadStyle(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_VPAD_STYLE, 0);
	}
	
	public static void setVpadStyle(Context context, int pos)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(PREF_VPAD_STYLE, pos);
		editor.commit();
	}

	public static boolean isTiltSensor(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_TILT_SENSOR, false);
	}
	public static int getTiltSensitivity(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_TILT_SENSITIVITY, 6);
	}
	public static int getTiltDZ(Context context)
	{
		// The dead zone is stored as a string and parsed here, so a non-numeric stored value
		// throws NumberFormatException.
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_TILT_DZ, "1"));
	}
	public static boolean isAnalogPretty(Context context)
	{
		// Returns true without reading PREF_ANALOG_PRETTY or using the context.
		return true;
	}
	public static int getAnalogDZ(Context context)
	{
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_ANALOG_DZ, "1"));
	}
	public static int getAnalogEZ(Context context)
	{
		// The default "1" applies only when the key is missing; setDefaultConfig stores "2" for
		// both expand zones.
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_ANALOG_EZ, "1"));
	}
	public static int getButtonEZ(Context context)
	{
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_BUTTON_EZ, "1"));
	}
	public static boolean hideAds(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_HIDE_ADS, false);
	}
	public static boolean showPlayerButton(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_VPAD_PLAYER, true);
	}

	public static boolean  canSettingKey = true;
	/**
	 * "?" and an id of 0 mark a player slot with no device bound; inputDeviceToPlayer binds a
	 * device's id into a slot whose id is still 0.
	 */
	public static String[] deviceName    = {"?", "?", "?","?"};
	public static String[] deviceDescrip = {"?", "?", "?","?"};
	public static int[]    deviceID      = {0, 0, 0, 0};
	/**
	 * Ignores a player number outside 0 to MAX_PLAYER-1. For a real device it records the name and
	 * id in memory and, on API 16 or later, the descriptor, then saves the name and descriptor.
	 * The id is not saved, so after a restart a slot matches by name until inputDeviceToPlayer
	 * binds a fresh id.
	 */
	@TargetApi(1)
	public static void      saveInputDevice(Context context, InputDevice device, int player_num)
	{
		if( player_num < 0 || player_num >= MAX_PLAYER )
			return;
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		if( device == null )
		{
			deviceName[player_num] = "?";
			deviceID[player_num] = 0;
			deviceDescrip[player_num] = "?";
		}
		else
		{
			deviceName[player_num] = device.getName();
			deviceID[player_num] = device.getId();
			if (Build.VERSION.SDK_INT >= 16)
			{
				deviceDescrip[player_num] = device.getDescriptor();
			}
			editor.putString(PREF_DEVICE_NAME+player_num, deviceName[player_num]);
			editor.putString(PREF_DEVICE_DESCRIP+player_num, deviceDescrip[player_num]);
			editor.commit();
		}
    }
	/**
	 * Writes customKeyMap back in keyMap order, the reverse of loadPlayerKeyMap: token 0 takes
	 * customKeyMap[14] (select), token 2 takes customKeyMap[0] (left), and tokens 16 and 17 are
	 * copied as they stand. A load followed by a save therefore gives back the same string.
	 */
	public static void      savePlayerKeyMap(Context context, int player)
	{
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		int i=0, index=0;
		String keyStr = "";
		// written back in keyMap order: select and start sit at the end of customKeyMap
		for( i = 0; i < customKeyMap[player].length; i++)
		{
			if( i < 2 ) index = i + 14;
			else if( i < 16 ) index = i - 2;
			else index = i;
			keyStr += customKeyMap[player][index] + "#";
		}
		editor.putString(PREF_PLAYER_KEYMAP + player, keyStr);
		editor.commit();
	}
	/**
	 * Builds the 18-token default string first, so a player with nothing stored gets the defaults.
	 * It then reads the stored device name and, on API 16 or later, the descriptor. The stored
	 * string must hold at least 16 numeric tokens, or the parse throws. Since split drops trailing
	 * empty strings, a string of 16 tokens leaves keyExtMap at its defaults.
	 */
	public static void      loadPlayerKeyMap(Context context, int player)
	{
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		String keyStr = "";		
		int i = 0, index = 0;
		for (i = 0; i < defaultKeyMap.length; i++)
		{
			keyStr += defaultKeyMap[i] + "#";
		}
		for (i = 0; i < defaultKeyExtMap.length; i++)
		{
			keyStr += defaultKeyExtMap[i] + "#";
		}
        
		deviceName[player] = sp.getString(PREF_DEVICE_NAME+player, deviceName[player]);
		if ( Build.VERSION.SDK_INT >= 16 )
			deviceDescrip[player] = sp.getString(PREF_DEVICE_DESCRIP+player, deviceDescrip[player]);
		
		keyStr = sp.getString(PREF_PLAYER_KEYMAP+player, keyStr);

		if( keyStr != null )
		{
			String[] keys = keyStr.split("#");
			for (i = 0; i < defaultKeyMap.length; i++)
			{
				keyMap[player][i] = Integer.valueOf(keys[i]);
			}
		}
		else
		{
			for (i = 0; i < defaultKeyMap.length; i++)
			{
				keyMap[player][i] = defaultKeyMap[i];
			}
		}

		// Only a string with more than 16 tokens supplies keyExtMap, taken from tokens 16 and 17;
		// otherwise keyExtMap is reset to its defaults.
		if( keyStr.split("#").length > defaultKeyMap.length )
		{
			String[] keys = keyStr.split("#");
			if( keys.length > defaultKeyMap.length)
			{
				for (i = 0; i < defaultKeyExtMap.length; i++)
				{
					keyExtMap[i] = Integer.valueOf(keys[i + defaultKeyMap.length]);
				}
			}
		}
		else
		{
			for (i = 0; i < defaultKeyExtMap.length; i++)
			{
				keyExtMap[i] = defaultKeyExtMap[i];
			}
		}

		// customKeyMap starts at INDEX_LEFT and ends with select and start, then the extra keys
		for( i = 0; i < customKeyMap[player].length; i++)
		{
			// Shifts by two with wraparound, for example i=0 takes keyMap slot 2 (left), i=13
			// takes slot 15, i=14 takes slot 0 (select) and i=15 takes slot 1 (start).
			if( i < defaultKeyMap.length ) 
			{
				index = i+2;
				if(index >= defaultKeyMap.length) index -= defaultKeyMap.length;
				customKeyMap[player][i] = keyMap[player][index];
			}
			else
			{
				if(i-defaultKeyMap.length < defaultKeyExtMap.length)
					customKeyMap[player][i] = keyExtMap[i-defaultKeyMap.length];
			}
		}
	}

	/**
	 * Returns -1 for a null device, otherwise the player index; 0 is also the result when no slot
	 * matches.
	 */
	public static int inputDeviceToPlayer(InputDevice device)
	{
		if( device == null )
			return -1;
		int p = 0;
		int found = 0;
		if( Build.VERSION.SDK_INT >= 16 )
		{
			for( p = 0; p < MAX_PLAYER; p++ )
			{
			}
		}
		if( found != 1 )
		{
			// A slot matches on the device name. If the slot already holds an id, the device's id
			// must equal it. If the slot's id is 0, this device's id is stored there and that slot
			// is returned, so two pads with the same name fill successive slots.
			for (p = 0; p < MAX_PLAYER; p++)
			{
				if (deviceName[p].equals(device.getName()))
				{
					if (deviceID[p] != 0)
					{
						if (deviceID[p] == device.getId())
						{
							return p;
						}
					}
					else
					{
						if( deviceID[p] == 0 ) 
						{
							deviceID[p] = device.getId();
							return p;
						}
					}
				}
			}
		}
		return 0;
	}
	/**
	 * Compares Build.MODEL exactly, case-sensitive, with six fixed model strings; updateConfig
	 * stores the result in the field of the same name.
	 */
	public static boolean IsXperiaPlay()
	{
		return (   Build.MODEL.equals("R800a")
				|| Build.MODEL.equals("R800i")
				|| Build.MODEL.equals("R800x")
				|| Build.MODEL.equals("R800at")
				|| Build.MODEL.equals("SO-01D")
				|| Build.MODEL.equals("zeus"))
				? true : false;
	}
	public static boolean IsXperiaPlay = false;
	public static final String gameHandleEnablePref = "gameHandleEnable";
	public static final String virtualPadEnablePref = "virtualPadEnable";

}
