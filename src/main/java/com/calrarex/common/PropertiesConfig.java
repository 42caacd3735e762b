/*
 * Loads the file once, in the constructor, and keeps its contents in memory. getProperty reads
 * only that in-memory copy. Each setProperty rewrites the whole file from it.
 */
package com.calrarex.common;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A java.util.Properties file at fileName. setProperty writes the file at once.
 */
public class PropertiesConfig
{
	private String fileName;
	private Properties props = new Properties();

	public PropertiesConfig(Context context, String fileName)
	{
		this.fileName = fileName;
		// If the file is missing or cannot be read, the properties start out empty.
		try
		{
			InputStream in = new FileInputStream(fileName);
			props.load(in);
			in.close();
		}
		catch (IOException e)
		{
		}
	}

	public String getProperty(String key)
	{
		return props.getProperty(key);
	}

	public void setProperty(String key, String value)
	{
		props.setProperty(key, value);
		try
		{
			OutputStream out = new FileOutputStream(fileName);
			// Writes every key, not only the one that changed. With a null comment, store still
			// adds a timestamp line. If the write fails, the new value stays in memory but does
			// not reach the disk.
			props.store(out, null);
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
