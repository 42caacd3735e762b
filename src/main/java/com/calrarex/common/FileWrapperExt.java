/*
 * Orders file entries for sorting: all directories come first, ordered by raw name. Files whose
 * extensionless name has an entry in FileUtil.cnNames come next, ordered by a collator on their
 * lowercased mapped names. Files without a mapped name come last, ordered by raw name.
 */
package com.calrarex.common;

import com.calrarex.arcapp.AppConfig;

import java.io.File;

public class FileWrapperExt extends FileWrapper
{
	public FileWrapperExt(File file) 
	{
		super(file);
	}
	@Override
	public int compareTo(Object compareObj) 
	{
		// The argument must be a FileWrapper; anything else fails at the cast below.
		assert(compareObj instanceof FileWrapper);
		FileWrapper  castObj = (FileWrapper)compareObj ;
		int result = -1;
		File castFile = castObj.getFile();
		String thisName = mfile.getName();
		String thisCnName = FileUtil.cnNames.get(AppConfig.getNameNoExt(thisName));
		String castName = castFile.getName();
		String castCnName = FileUtil.cnNames.get(AppConfig.getNameNoExt(castName));
		// The do/while(false) block serves as a breakable block, so the first matching rule sets
		// result and skips the rest.
		do 
		{
            if (mfile.isDirectory() && castFile.isFile()) 
            {
                result = -1;
                break;
            }
            if (mfile.isFile() && castFile.isDirectory()) 
            {
                result = 1;
                break;
            }
            boolean bIsCnFile1 = thisCnName!=null;
            boolean bIsCnFile2 = castCnName != null;
            if (mfile.isDirectory() && castFile.isDirectory()) 
            {
                result = thisName.compareTo(castName);
                break;
            } else if (bIsCnFile1 && !bIsCnFile2) 
            {
                result = -1;
                break;
            }
            else if(!bIsCnFile1 && bIsCnFile2) 
            {
                result = 1;
                break;
            }
            else if (!bIsCnFile1 && !bIsCnFile2) 
            {
                result = thisName.compareTo(castName);
                break;
            }
            // Only reached when both entries are files with mapped names, so neither mapped name
            // is null here.
            result = FileUtil.chinaCollator.compare(thisCnName.toLowerCase(), castCnName.toLowerCase());
		}while (false);
        return result;
	}
}
