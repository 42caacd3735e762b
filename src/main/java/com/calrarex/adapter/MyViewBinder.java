/*
 * Lets a SimpleAdapter show Bitmap values in ImageViews.
 */
package com.calrarex.adapter;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

/**
 * 将Bitmap数据绑定到ImageView
 */
public class  MyViewBinder implements SimpleAdapter.ViewBinder {
	@Override
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {
		//判断是否为我们要处理的对象  
        if(view instanceof ImageView  & data instanceof Bitmap){  
            ImageView iv = (ImageView) view;  
            Bitmap bm = (Bitmap) data;  
            iv.setImageBitmap(bm);  
            // True marks the view as bound; false for any other pairing leaves the view to
            // SimpleAdapter's default binding.
            return true;  
        }  else{
        	return false;
        }
	}
	
    public AlertDialog create() {
        return null;
    }
}
