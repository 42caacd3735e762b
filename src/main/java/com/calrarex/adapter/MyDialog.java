/*
 * Shows a view in a dialog that pauses the game while open and resumes it when dismissed, using a
 * full screen style by default. Key events can be diverted to an OnKeyMapListener, which then
 * replaces the dialog's normal key dispatch.
 */
package com.calrarex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.calrarex.arc.experimental.R;
import com.calrarex.listener.GameStateListener;
import com.calrarex.newinput.map.TouchMap;

public class MyDialog extends Dialog {
   
   View view;
   GameStateListener gsl;
   public MyDialog(Context context,View view,GameStateListener gsl) {
       super(context,R.style.Dialog_Fullscreen); //设置全屏实现无边框
       this.view = view;
       this.gsl = gsl;
   }
   public MyDialog(Context context,View view,GameStateListener gsl,int syle) {
       super(context,syle);
       this.view = view;
       this.gsl = gsl;
   }
   public MyDialog(Context context,GameStateListener gsl) {
       super(context);
       this.gsl = gsl;
   }
   public static interface OnKeyMapListener{
   	public boolean onKeyMap(KeyEvent event);
   }  
   private OnKeyMapListener mOnKeyMapListener = null;   
   /** 
    * 用户按下键盘事件
    * 
    * @see android.app.Dialog#dispatchKeyEvent(android.view.KeyEvent)
    */   
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {   
   	// When a listener is set, its return value is the whole result, and the dialog's own key
   	// handling, including back to close, is skipped.
   	if(mOnKeyMapListener != null ){
   		return mOnKeyMapListener.onKeyMap(event);
   	}
   	return super.dispatchKeyEvent(event);
   }


   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // The constructor without a view leaves it null, so content is set here only when a view
       // was given.
       if(view != null){
       setContentView(view);
       }
       setTitle(null);
       if(gsl != null){
       gsl.pauseGame();//暂停游戏
       }
   }
   
   @Override
   public void dismiss() {
   	try {
			super.dismiss();
			// The game resumes only if closing did not throw and TouchMap.CUSTOM_KEY is false;
			// while custom key editing is on, the game stays paused.
			if(gsl != null && !TouchMap.CUSTOM_KEY){
				gsl.startGame();//继续游戏
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
   }
  
	/**
	 * 设置按键映射监听器
	 * 
	 * @param onKeyMapListener
	 */
	public void setOnKeyMapListener(OnKeyMapListener onKeyMapListener) {
		mOnKeyMapListener = onKeyMapListener;
	}
}
