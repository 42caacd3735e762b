/*
 * Feeds a list of key layout styles, one row per entry of the parallel fileNames and drawables
 * arrays, each row showing a picture and a checkbox. A row's checkbox is checked when the key mode
 * stored through GameKeySetting equals that row's file name, so after a redraw at most one row
 * shows checked. Clicking a checkbox stores and applies that row's mode on the shared
 * GameKeySetting object, then redraws the whole list so the previous selection clears.
 */
package com.calrarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrarex.arc.experimental.R;

/**
 * Lists key layout styles. fileNames and drawables are parallel arrays: the row at position shows
 * drawables[position] and stands for key mode fileNames[position].
 */
public class KeySettingStyleAdapter extends BaseAdapter {

	Context context;
	String[] fileNames;
	int[] drawables;
	/**
	 * Receives the chosen mode on click; the current mode is read through the static
	 * GameKeySetting.getKeyModeToSP instead.
	 */
	GameKeySetting gs;
	public KeySettingStyleAdapter(Context context,int[] drawables,String[] fileNames,GameKeySetting gs){
		this.context = context;
		this.fileNames = fileNames;
		this.drawables = drawables;
		this.gs = gs;
	}
	
	@Override
	public int getCount() {
		return fileNames.length;
	}

	@Override
	public Object getItem(int position) {
		return fileNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		KeySettingStyleHolder holder = null;
		// A new row is inflated and its two child views are cached in a holder set as the tag; a
		// recycled row reuses that tag. If inflation throws, holder stays null and the row is left
		// unfilled.
		if(convertView == null){
			try {
				LayoutInflater inflater = LayoutInflater.from(context);
				holder = new KeySettingStyleHolder();
				
				convertView = inflater.inflate(R.layout.emu_item_style, null);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.key_style);
				holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_key_style);
				
				convertView.setTag(holder);
			} catch (Exception e) {
			
			}
		}else{
			holder = (KeySettingStyleHolder) convertView.getTag();	
		}
		if(holder != null){
			
			holder.mImageView.setImageDrawable(context.getResources().getDrawable(drawables[position]));
			String model = GameKeySetting.getKeyModeToSP();
			if(model.equals(fileNames[position])){
				holder.mCheckBox.setChecked(true);
			}else{ 
				holder.mCheckBox.setChecked(false);
			}
			final CheckBox cb = holder.mCheckBox;
			holder.mCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The mode is both stored and applied before the redraw, so getView then reads
					// the new mode and checks only this row.
					gs.setKeyModeToSP(fileNames[position]);
					gs.setKeyModel(fileNames[position]);
					
					notifyDataSetChanged();
					// The click has already toggled the box, so an unchecked box here means the
					// user tried to clear the only listed mode, and the toast explains why.
					if(!cb.isChecked() && getCount() == 1){
						Toast.makeText(context, R.string.onlyOneKeyMode, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		// Returns an empty View rather than null when inflation failed.
		return (convertView == null) ?  new View(context) : convertView;
	}
	
	public class KeySettingStyleHolder{
		public ImageView mImageView;
		public CheckBox mCheckBox;
	}

}
