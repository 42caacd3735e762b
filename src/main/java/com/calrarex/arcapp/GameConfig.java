/*
 * Holds per-game settings as static fields shared across the app: screen mode, frame skip, turbo
 * state and flags, the extension-button bit mask and player-button visibility. loadGameConfig
 * fills them from a per-ROM ini through PropertiesConfig, falling back to AppConfig defaults.
 * saveGameConfig writes them back. The copy helpers stream key files from storage or assets into
 * place. Favorite flags are cached in romFavor in front of favor.ini. loadGameConfig must run
 * before setKeyAutoFire or setVirtualButtonAutoFire, because it is the only place that allocates
 * turboButton.
 */
package com.calrarex.arcapp;

import android.content.Context;
import android.content.res.AssetManager;

import com.calrarex.arc.Emulator;
import com.calrarex.common.PropertiesConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class GameConfig
{
	/**
	 * Created lazily and keyed by ROM name. Values are the stored strings such as "true" or
	 * "false", not parsed booleans.
	 */
	static HashMap<String, String> romFavor;
	
	public static int screenMode;
	public static int frameSkip;
	public static int romOrient = RomInfo.VIDEO_ORIENT;
	public static int fireBtnCount = 0;	//玩家可配置按键个数
	public static int maxPlayers;		//默认最大连接玩家数
	
	public static boolean bShowPlayerBtn = false; //是否显示玩家键
	/**
	 * Bit i is set when extension key i has a nonzero mapping. For example, ext1 and ext3 mapped
	 * gives binary 101, which is 5.
	 */
	public static int extBtn = 0;					//扩展按键
	
	public static boolean enableTurbo = true;
	public static int turboSpeed;
	/**
	 * Holds 16 entries, allocated by loadGameConfig. Entry n belongs to key index n+6.
	 */
	public static boolean[] turboButton;	//按键连发与否

	/**
	 * Deletes the file at the romName path. Only when that file existed does it also reset
	 * screenMode to the AppConfig default and frameSkip to 0; otherwise no setting changes.
	 */
	public static void reset(Context context, String romName)
	{
		File need_file = new File(romName);
		if (need_file.exists())
		{
			need_file.delete();
			
			screenMode = AppConfig.screenMode;
			frameSkip = 0;
		}
	}
	
	/** Copy Key File to Config Path */
	public static void copyRomPadToConfig(String toFileName, String fromFileName)
	{
		// Streams fromFileName to toFileName in 1 KB chunks, creating the AppConfig.getRomPath
		// directory first. IOExceptions are printed and not reported to the caller.
		InputStream Vin = null;
		OutputStream Vout = null;
		try
		{
			Vin = new FileInputStream(new File(fromFileName));
			File toDir = new File(AppConfig.getRomPath(toFileName));
			if(!toDir.exists())
				toDir.mkdirs();
			// An existing target file is overwritten from the start.
			Vout = new FileOutputStream(toFileName);
			int len = -1;
			byte[] buf = new byte[1024];
			// read returns -1 at end of stream, which ends the loop.
			while((len = Vin.read(buf)) > 0) 
			{
				Vout.write(buf,0,len);
			}
			Vout.flush();
			Vout.close();
			Vin.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			AppConfig.closeQuietly(Vin);
			AppConfig.closeQuietly(Vout);
		}
	}
	
	/** Copy Key Number File from Assets to Sdcard */
	public static void setKeyNumber(Context context, String toFileName, String fromFileName)
	{
		// Same copy as copyRomPadToConfig, except the source is read from the APK assets.
		AssetManager am = context.getAssets();  
		InputStream Vin = null;
		OutputStream Vout = null;
		try
		{
			Vin = am.open(fromFileName, AssetManager.ACCESS_BUFFER);
			File toDir = new File(AppConfig.getRomPath(toFileName));
			if(!toDir.exists())
				toDir.mkdirs();
			Vout = new FileOutputStream(toFileName);
			int len = -1;
			byte[] buf = new byte[1024];
			while((len = Vin.read(buf)) > 0) 
			{
				Vout.write(buf,0,len);
			}
			Vout.flush();
			Vout.close();
			Vin.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			AppConfig.closeQuietly(Vin);
			AppConfig.closeQuietly(Vout);
		}
	}

	/** Copy Default Key File to Config Path */
	public static void setKeyDefaultNumber(Context context, String fromFileName, String toFileName)
	{
		// The parameter order here is from then to, the reverse of the two copy methods above.
		// Parent directories are created only when the target file does not exist yet.
		File toFile = new File(toFileName);
		if(!toFile.exists())
			toFile.getParentFile().mkdirs();

		InputStream inputStream = null;
		OutputStream Vout = null;
		try
		{
			//判断是否存在此按键文件，若没有则直接从asset拷贝，
			// A file on storage at fromFileName takes precedence. The asset of the same name is
			// used only when that file is absent.
			File iniFile = new File(fromFileName);
			if (!iniFile.exists())
			{
				AssetManager am = context.getAssets();  
				inputStream = am.open(fromFileName, AssetManager.ACCESS_BUFFER);
			}
			else
				inputStream = new FileInputStream(new File(fromFileName));
			
			Vout = new FileOutputStream(toFile);
			int len = -1;
			byte[] buf = new byte[1024];
			while((len = inputStream.read(buf)) > 0) 
			{
				Vout.write(buf,0,len);
			}
			Vout.flush();
			Vout.close();
			inputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			AppConfig.closeQuietly(inputStream);
			AppConfig.closeQuietly(Vout);
		}
	}

	/** Save Game Configuration */
	public static void saveGameConfig(Context context, String romName)
	{
		// Alongside writing the settings, this recomputes extBtn from AppConfig.keyMapValue as a
		// side effect.
		PropertiesConfig gameconfig = new PropertiesConfig(context, romName);
		
		gameconfig.setProperty("screenMode", String.valueOf(GameConfig.screenMode));
		gameconfig.setProperty("frameSkip", String.valueOf(GameConfig.frameSkip));
		
		//save turbo speed & enable
		gameconfig.setProperty("turboSpeed", String.valueOf(GameConfig.turboSpeed));
		gameconfig.setProperty("turboEnable", String.valueOf(GameConfig.enableTurbo));

		//ext Button Save
		String[] KEY_PREFS = new String[] {"KEY_EXT1_VAL", "KEY_EXT2_VAL","KEY_EXT3_VAL","KEY_EXT4_VAL"};
		// Cleared before OR-ing so bits from an earlier game do not linger.
		GameConfig.extBtn = 0;
		for (int i = 0; i < AppConfig.EXT_KEY_NUMBER; i++)
		{
			gameconfig.setProperty(KEY_PREFS[i], String.valueOf(AppConfig.keyMapValue[AppConfig.INDEX_EXT1+i]));
			if (AppConfig.keyMapValue[AppConfig.INDEX_EXT1+i] != 0)
				GameConfig.extBtn |= (1 << i);
		}
	}
	
	/** Load Game Configuration */
	public static void loadGameConfig(Context context, String romName)
	{
		// Key defines load first so the ext values read from the ini below override their
		// defaults.
		AppConfig.loadKeyDefine(context);
		GameConfig.bShowPlayerBtn = false;
		// Zero or a negative count becomes 6.
		if (GameConfig.fireBtnCount <= 0)
			GameConfig.fireBtnCount = 6;

		//判断是否显示玩家键
		int players = Emulator.getRomInfo(romName, RomInfo.MAX_PLAYER);
		// When the ROM reports no players or the app setting is off, bShowPlayerBtn stays false
		// and maxPlayers keeps its previous value.
		if (players >= 1 && AppConfig.showPlayerButton(context))
		{
			GameConfig.bShowPlayerBtn = true;
			GameConfig.maxPlayers = players;
		}
		
		// For example, romName "abc" reads CONFIG_PATH + "abc.ini".
		String iniName = AppConfig.CONFIG_PATH+romName+".ini";
		PropertiesConfig gameconfig = new PropertiesConfig(context, iniName);
		
		//load screen mode
		String value = gameconfig.getProperty("screenMode");
		// A missing key falls back to AppConfig. A value that is not an integer throws
		// NumberFormatException out of this method.
		if (value == null)
			GameConfig.screenMode = AppConfig.screenMode;
		else
			GameConfig.screenMode = Integer.parseInt(value);
		
		//load frame skip
		value = gameconfig.getProperty("frameSkip");
		if (value == null)
			GameConfig.frameSkip = AppConfig.frameSkip;
		else
			GameConfig.frameSkip = Integer.parseInt(value);

		//load turbo speed & enable
		value = gameconfig.getProperty("turboSpeed");
		if (value == null)
			GameConfig.turboSpeed = AppConfig.turboSpeed;
		else
			GameConfig.turboSpeed = Integer.parseInt(value);
		
		value = gameconfig.getProperty("turboEnable");
		// A missing key gives false, not the field's initial true. parseBoolean is true only for
		// "true" in any case.
		if (value == null)
			GameConfig.enableTurbo = false;
		else
			GameConfig.enableTurbo = Boolean.parseBoolean(value);

		//ext Button Load
		String[] KEY_PREFS = new String[] {"KEY_EXT1_VAL","KEY_EXT2_VAL","KEY_EXT3_VAL","KEY_EXT4_VAL"};
		GameConfig.extBtn = 0;
		for (int i = 0; i < AppConfig.EXT_KEY_NUMBER; i++)
		{
			value = gameconfig.getProperty(KEY_PREFS[i]);
			if (value != null)
			{
				AppConfig.keyMapValue[AppConfig.INDEX_EXT1+i] = Integer.parseInt(value);
				// The rotated map gets the same value. A missing key leaves both entries as
				// loadKeyDefine set them.
				AppConfig.keyMapValueRot[AppConfig.INDEX_EXT1+i] = AppConfig.keyMapValue[AppConfig.INDEX_EXT1+i];
			}
			
			// The bit is tested on the final value, whether it came from the ini or from the
			// defaults.
			if (AppConfig.keyMapValue[AppConfig.INDEX_EXT1+i] != 0)
				GameConfig.extBtn |= (1<<i);
		}
		
		// A new array on every load turns all turbo flags off for the new game.
		GameConfig.turboButton = new boolean[16];
		for (int i = 0; i < GameConfig.turboButton.length; i++)
		{
			GameConfig.turboButton[i] = false;
		}
	}
	
	/** Set Favor Rom */
	public static void setRomFavor(Context context, String name, boolean checked)
	{
		// Updates favor.ini and the cache together, so later getRomFavor calls see the new value
		// without rereading the file.
		String iniName = AppConfig.CONFIG_PATH+"favor.ini";
		PropertiesConfig gameconfig = new PropertiesConfig(context, iniName);
		
		gameconfig.setProperty(name, String.valueOf(checked));
		
		if (romFavor == null)
			romFavor = new HashMap<String, String>();
		
		romFavor.put(name, String.valueOf(checked));
	}

	/** Get Favor Rom */
	public static boolean getRomFavor(Context context, String name)
	{
		// A cache hit returns directly. On a miss, favor.ini is read, and only names found there
		// are cached, so an absent name is read again on every call.
		if (romFavor == null)
			romFavor = new HashMap<String, String>();
		
		if (romFavor.containsKey(name))
			return romFavor.get(name).equalsIgnoreCase("true");
		else
		{
			String iniName = AppConfig.CONFIG_PATH+"favor.ini";
			PropertiesConfig eprops = new PropertiesConfig(context, iniName);
			String strValue = eprops.getProperty(name);
			if (strValue == null)
				return false;
			else
			{
				romFavor.put(name, strValue);
				return strValue.equalsIgnoreCase("true");
			}
		}
	}

	/** Set Key Auto Fire */
	public static void setKeyAutoFire(int idx, boolean bEnable)
	{
		// Accepts key indices 6 to 15, mapped to slots 0 to 9; for example, idx 8 sets slot 2.
		// Other indices are ignored, so slots 10 to 15 are never set here.
		if (idx < 6 || idx > 15)
			return;
		GameConfig.turboButton[idx-6] = bEnable;
	}
	
	/** Set Virtual Button Auto Fire */
	public static void setVirtualButtonAutoFire(int idx, boolean bEnable)
	{
		// Applies the same index range and slot mapping as setKeyAutoFire.
		if (idx < 6 || idx > 15)
			return;
		GameConfig.turboButton[idx-6] = bEnable;
	}
}
