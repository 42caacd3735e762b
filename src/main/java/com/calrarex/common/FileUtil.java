package com.calrarex.common;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.HashMap;
import java.util.Locale;

public class FileUtil
{
	/** ROM name (no extension) to display name, filled by the ROM list screens. */
	public static HashMap<String, String> cnNames = new HashMap<String, String>();
	public static Collator chinaCollator = Collator.getInstance(Locale.CHINA);

	/**
	 * Packed file format: entries one after another, each a 4-byte big-endian length followed by
	 * that many bytes. Returns entry index, or an empty array when the file or entry is missing.
	 */
	public static byte[] getIndexFile(String fileName, int index)
	{
		try
		{
			DataInputStream in = new DataInputStream(new FileInputStream(fileName));
			try
			{
				for (int i = 0; i < index; i++)
					in.skipBytes(in.readInt());
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				return bytes;
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			return new byte[0];
		}
	}
}
