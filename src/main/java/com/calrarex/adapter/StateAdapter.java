/*
 * Feeds the save state list. Each row is built from one map in the shared list, reading the keys
 * StateImage, StateName, StateInfo and StatePath. Each row's load button asks StateManager to load
 * the state at that row's path. The list object is the one StateManager edits, so after it adds,
 * replaces or removes entries, a notifyDataSetChanged call is enough to redraw.
 */
package com.calrarex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrarex.arc.experimental.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 获得存档列表
 */
public class StateAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Shared with StateManager, not copied; each entry is a map holding a Bitmap and text values
	 * under fixed keys.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	private StateManager stateManage;
	private Context context;

	public StateAdapter(ArrayList<HashMap<String, Object>> listItem, Context c,
			StateManager stateManage) {
		this.listItem = listItem;
		this.context = c;
		this.stateManage = stateManage;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		StateHolder holder = null;
		// Inflates a row and caches its five child views in a tag holder, or reuses the holder of
		// a recycled row. If inflation throws, holder stays null and the row is returned blank.
		if (convertView == null) {
			try {
				convertView = inflater.inflate(R.layout.emu_item_state, null);
				holder = new StateHolder();

				holder.stateImage = (ImageView) convertView
						.findViewById(R.id.StateImage);
				holder.stateName = (TextView) convertView
						.findViewById(R.id.StateName);
				holder.stateInfo = (TextView) convertView
						.findViewById(R.id.StateInfo);
				holder.statePath = (TextView) convertView
						.findViewById(R.id.StatePath);
				holder.stateLoad = (Button) convertView
						.findViewById(R.id.iv_state_load);

				convertView.setTag(holder);
			} catch (Exception e) {
			}
		} else {
			holder = (StateHolder) convertView.getTag();
		}
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the path at click time, from whichever map is at this position then.
				stateManage.loadState((String) listItem.get(position).get("StatePath"));
			}
		};
		Map<?, ?> map = listItem.get(position);

		if (holder != null) {
			// 设置点击事件
			holder.stateLoad.setOnClickListener(click);
			// 装载数据
			holder.stateImage.setImageBitmap((Bitmap) map.get("StateImage"));
			holder.stateName.setText((CharSequence) map.get("StateName"));
			holder.stateInfo.setText((CharSequence) map.get("StateInfo"));
			holder.statePath.setText((CharSequence) map.get("StatePath"));
			// Logs the name of every row as it is bound.
			Log.i("StateName", map.get("StateName").toString());
		}

		// An empty View is returned in place of a row whose inflation failed.
		return (convertView == null) ? new View(context) : convertView;
	}

	public class StateHolder {
		public ImageView stateImage;
		public TextView stateName;
		public TextView stateInfo;
		public TextView statePath;
		public Button stateLoad;
	}

}
