/*
 * Shows a list dialog of ROM actions built from R.array.RomOpera. The tapped item index is
 * forwarded to the IRomFileOperation handler given through setHandler.
 */
package com.calrarex.arcapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calrarex.arc.experimental.R;

public class RomFileOperation
{
	Context context;
	IRomFileOperation iFileOperation = null;
	
	public RomFileOperation(Context c)
	{
		this.context = c;
	}
	
	/**
	 * The handler can be set or replaced at any time before a tap. With none set, a tap is only
	 * logged.
	 */
	public void setHandler(IRomFileOperation opera)
	{
		this.iFileOperation = opera;
	}
	
	public void showFileOperationDlg()
	{
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				AppConfig.logD("you select:"+which);
				if (iFileOperation != null)
				{
					// Item 0 opens the ROM. Items 1 to 4 load the state slot equal to the item
					// index. Any other index does nothing, so RomDelete and RomDetailInfo are
					// never called from this dialog.
					switch (which)
					{
						case 0:	//open File
							RomFileOperation.this.iFileOperation.RomOpen();
							break;
						case 1: //load state
							RomFileOperation.this.iFileOperation.RomLoadState(1);
							break;
						case 2: //load state
						case 3: //load state
						case 4: //load state
							RomFileOperation.this.iFileOperation.RomLoadState(which);
							break;
						default:
							break;
					}
				}
			}
		};
		
		AlertDialog.Builder b = new AlertDialog.Builder(context); 
		b.setTitle(R.string.RomOptTitile);
		b.setItems(R.array.RomOpera, clickListener);
		
		AlertDialog dlg = b.create();
		// An outside touch dismisses the dialog without invoking the click listener.
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}
}
