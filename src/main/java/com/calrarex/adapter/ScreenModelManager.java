/*
 * Builds the screen mode picker inside a given container and keeps the chosen mode in AppConfig.
 * The mode is an index from 0 to 2; the left and right arrows step it with wraparound, and each
 * step updates the preview picture and saves the mode at once.
 */
package com.calrarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrarex.arc.experimental.R;
import com.calrarex.arcapp.AppConfig;
import com.calrarex.common.IGamepad;
import com.calrarex.listener.GameStateListener;

public class ScreenModelManager {
	/**
	 * Set only by setScreen, so setRevealImage must not run before it.
	 */
	private ImageView screenReveal;

	private Context context;
	/**
	 * 游戏屏幕当前的模式
	 */
	private int model;
	
	
	GameStateListener gsl;
	// 更改屏幕设置
	public ScreenModelManager(Context context, IGamepad gameoverlay) {
		this.context = context;
	}
	
	private void setRevealImage(int model)
	{
		
		// Maps the mode to its preview picture; any value outside 0 to 2 leaves the current
		// picture unchanged.
		switch (model) {
		case 0:
			screenReveal.setImageResource(R.drawable.emu_screen_reveal_2);
			break;
		case 1:
			screenReveal.setImageResource(R.drawable.emu_screen_reveal_1);
			break;
		case 2:
			screenReveal.setImageResource(R.drawable.emu_screen_reveal_3);
			break;

		default:
			break;
		}
	}
	
	public void setScreen(ViewGroup parentView)
	{
		
		View view = LayoutInflater
		.from(context)
		.inflate(R.layout.emu_menu_layout_setscreen,
				null);
		
		parentView.removeAllViews();
		parentView.addView(view);
		
		// Starts from the saved mode, so reopening the picker shows the current setting.
		model = AppConfig.screenMode;
		
		screenReveal = (ImageView) view.findViewById(R.id.iv_screen_reveal);
		
		ImageView left = (ImageView) view.findViewById(R.id.iv_screen_left);
		ImageView right = (ImageView) view.findViewById(R.id.iv_screen_right);
		
		setRevealImage(model);
		View.OnClickListener onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.iv_screen_left:
					model++;
					break;
				case R.id.iv_screen_right:
					model--;
					break;
				}
				// Wraps the index: from 2, left gives 3, which becomes 0; from 0, right gives -1,
				// which becomes 2.
				if(model <0) model = 2;
				if(model >2) model = 0;
				setRevealImage(model);//设置图像信息显示
				setScreenMode(model);//设置屏幕模式
			}
		};
		left.setOnClickListener(onclick);
		right.setOnClickListener(onclick);
	}
	
	/**
	 * 设置屏幕模式并保存
	 */
	public void setScreenMode(int screenMode) {
		AppConfig.screenMode = screenMode;
		// Writes the new mode to storage on every step, not only when the picker closes.
		AppConfig.saveScreenModeConfig(context);
	}
}
