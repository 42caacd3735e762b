/*
 * Passes gamepad layout settings through to an IGamepad and edits combination keys stored in
 * AppConfig.keyMapValue. setCombinationKey ORs key bits into one mask and shows the button only
 * for a nonzero mask, then saves and resets the pad. isCombinationKey splits the stored mask back
 * into flags.
 */
package com.calrarex.adapter;

import android.util.Log;

import com.calrarex.arcapp.AppConfig;
import com.calrarex.common.IGamepad;

public class DiyKey {
	IGamepad gamePad;
	public DiyKey(IGamepad _gamePad){
		this.gamePad=_gamePad;
	}
	public void setRange(float num){
	}
	public void setScale(float scale){
		gamePad.setButtonsScale(scale);
	}
	public void setAlaph(int alaph){
		gamePad.setAlpha(alaph);
	}
	public void setSpacing(int spacing){
		gamePad.setSpacing(spacing);
	}
	public void setCombinationKey(int atAppconfigIndex,int[] data){	//atAppconfigIndex对应AppConfig中下标
		int key=0;
		for(int i=0,leng=data.length;i<leng;i++){
			// Bits are ORed, so data {1, 4} gives 5 and repeated values change nothing.
			key=key|data[i];
		}
		Log.i("setCombinationKey", key+"="+atAppconfigIndex);
		AppConfig.keyMapValue[atAppconfigIndex]=key;
		// An empty or all-zero data array gives 0, which hides that button.
		if(key!=0)
			gamePad.setFireButtonVisible(atAppconfigIndex, true);
		else
			gamePad.setFireButtonVisible(atAppconfigIndex, false);
		gamePad.save(true);
		gamePad.reset(0);
	}
	/**
	 * 按键是否是复合键
	 */
	public boolean[] isCombinationKey(int atAppconfigIndex){	//按照AppConfig.keyValueForExt的顺序返回
		// Six flags, one per entry of keyValueForExt, so that array needs at least six entries.
		boolean[] states=new boolean[6];
		int leng=6;
		int key=AppConfig.keyMapValue[atAppconfigIndex];
		for(int j=0;j<leng;j++){
			states[j]=(AppConfig.keyValueForExt[j]&key)!=0;	//不等于0表示包含该键
		}
		return states;
	}
}
