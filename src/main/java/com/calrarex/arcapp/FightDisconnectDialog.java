/*
 * A dialog with no title bar that the back key and outside touches cannot dismiss. It shows the
 * emu_loading_dialog layout, inflated through the context kept by either constructor.
 */
package com.calrarex.arcapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calrarex.arc.experimental.R;

public class FightDisconnectDialog extends Dialog
{
	Context context;
	TextView title;
	TextView info;
	
	public FightDisconnectDialog(Context context, int theme) 
	{
		super(context,theme);
		this.context = context;
	}


	public FightDisconnectDialog(Context context) 
	{
		super(context);
		this.context = context;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(-1);
    	// With both flags off, the dialog closes only when code calls dismiss or cancel on it.
    	this.setCancelable(false);
    	this.setCanceledOnTouchOutside(false);

		//加载布局文件 
		LayoutInflater inflater = LayoutInflater.from(context); 
		// Inflating with a null root means the layout's root parameters are not resolved against a
		// parent before setContentView uses the view.
		View layout = inflater.inflate(R.layout.emu_loading_dialog,null);
		setContentView(layout);
	}
}
