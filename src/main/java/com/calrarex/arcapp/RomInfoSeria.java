/*
 * Writes a HashMap of RomInfo as a single serialized object to a file path, and reads one back
 * from a file path or from an app asset. The two readers share the same cast and error handling
 * and differ only in the stream source.
 */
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
 * throwing, and serialize returns false when the write fails.
 */
public class RomInfoSeria
{
	public static boolean serialize(HashMap<String, RomInfo> map, String fileName)
	{
		FileOutputStream fos = null;
		try
		{
			// An existing file at fileName is replaced.
			fos = new FileOutputStream(fileName);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// Serialization needs the values to be Serializable, which RomInfo declares.
			oos.writeObject(map);
			oos.close();
			fos.close();
			// true is reached only after both streams close without an IOException.
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			AppConfig.closeQuietly(fos);
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, RomInfo> deserialize(String fileName)
	{
		HashMap<String, RomInfo> map = null;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(fileName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The cast checks only that the object is a HashMap. Element types are unchecked, and
			// a ClassCastException is not caught, so it escapes this method.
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
		finally
		{
			AppConfig.closeQuietly(fis);
		}

		return map;
	}
	
	@SuppressWarnings("unchecked")
	public static HashMap<String, RomInfo> deserializeAssets(Context context, String fileName)
	{
		HashMap<String, RomInfo> map = null;
		InputStream fis = null;
		try
		{
			AssetManager am = context.getAssets();  
			// The name is resolved inside the APK assets, not on storage.
			fis = am.open(fileName, AssetManager.ACCESS_BUFFER);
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
		finally
		{
			AppConfig.closeQuietly(fis);
		}

		return map;
	}
}
