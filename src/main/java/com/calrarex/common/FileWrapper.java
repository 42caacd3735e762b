package com.calrarex.common;

import java.io.File;

/**
 * A file in a sortable list; subclasses give the order.
 */
public abstract class FileWrapper implements Comparable
{
	protected File mfile;

	public FileWrapper(File file)
	{
		mfile = file;
	}

	public File getFile()
	{
		return mfile;
	}
}
