/*
 * Feeds a ListView straight from the shared static arrays in AppConfig, holding no copy of its
 * own. getCount and getItem read customKeyMap[0] directly, and getView fills a recycled or newly
 * inflated row from the same slot index, so a change to that array shows when the list next
 * redraws its rows.
 */
package com.calrarex.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrarex.arc.experimental.R;
import com.calrarex.arcapp.AppConfig;

/**
 * The controller-mapping rows, one per slot of AppConfig.customKeyMap[0]: the slot's thumbnail and
 * the name of the key mapped to it, empty while none is.
 */
public class HandleSettingAdapter extends BaseAdapter {

	Context context;

	public HandleSettingAdapter(Context context, ListView listView) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return AppConfig.customKeyMap[0].length;
	}

	@Override
	public Object getItem(int position) {
		return AppConfig.customKeyMap[0][position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is none to reuse; otherwise the recycled view is
			// filled again below.
			convertView = LayoutInflater.from(context).inflate(R.layout.emu_menu_layout_handle_item, null);
		}
		// Both the thumbnail and the text are set on every call, because a recycled row still
		// shows the values of the slot it last held.
		convertView.findViewById(R.id.tv_handle_item_thumb).setBackgroundResource(AppConfig.gameKeyThumnails[position]);
		int keyCode = AppConfig.customKeyMap[0][position];
		TextView keyV = (TextView) convertView.findViewById(R.id.tv_handle_item_map_key);
		// A code of 0 or less marks an unmapped slot and shows an empty label. Otherwise the
		// platform name loses its prefix, so KeyEvent.KEYCODE_BUTTON_A shows as "BUTTON_A".
		keyV.setText(keyCode > 0 ? KeyEvent.keyCodeToString(keyCode).replace("KEYCODE_", "") : "");
		return convertView;
	}
}
