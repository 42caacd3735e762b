package com.calrarex.arcapp;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;

/**
 * Stores ROM maps with Java serialization. Both readers return null on any read failure instead of
 * throwing.
 */
public class RomInfoSeria
{
	public static void serialize(HashMap<String, RomInfo> map, String fileName)
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(fileName);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// The whole map, keys and RomInfo values together, is written as one object.
			oos.writeObject(map);
			oos.close();
			fos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, RomInfo> deserialize(String fileName)
	{
		HashMap<String, RomInfo> map = null;
		try
		{
			FileInputStream fis = new FileInputStream(fileName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Only the HashMap type is checked here; values of another type fail later when they
			// are read.
			map = (HashMap<String, RomInfo>) ois.readObject();
			ois.close();
			fis.close();
		}
		catch (StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return map;
	}
	
	@SuppressWarnings("unchecked")
	public static HashMap<String, RomInfo> deserializeAssets(Context context, String fileName)
	{
		HashMap<String, RomInfo> map = null;
		try
		{
			AssetManager am = context.getAssets();  
			// Same format as deserialize, read from a bundled asset instead.
			InputStream fis = am.open(fileName, AssetManager.ACCESS_BUFFER);
			ObjectInputStream ois = new ObjectInputStream(fis);
			map = (HashMap<String, RomInfo>) ois.readObject();
			ois.close();
			fis.close();
		}
		catch (StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return map;
	}
}
