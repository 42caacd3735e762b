/*
 * Binds CheatManager's shared cheat list to an expandable list. A group that has options shows an
 * expand/collapse indicator. A group without options shows an on/off switch, and each option shows
 * its own switch. Row views are reused through holder objects kept in each view's tag. A switch
 * click goes to CheatManager.cheatEnable, and the holder's drawable is then flipped. An option
 * click also clears the other options in its group and refreshes the list.
 */
package com.calrarex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrarex.arc.experimental.R;
import com.calrarex.info.CheatInfo;

import java.util.List;

public class CheatsAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * The same list object the manager holds, taken once at construction, so the manager must
	 * already have loaded it; showCheatList does this by calling lodCheat first.
	 */
	private List<CheatInfo> cheats;
	private ExpandableListView mExpandableListView;
	private CheatManager cheatManager;
	
	public CheatsAdapter(Context context, ExpandableListView eListView) {
		this.context = context;
		this.mExpandableListView = eListView;
		cheatManager=CheatManager.getDefaultCheatManager(context);
		cheats=cheatManager.getCheats();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Rows read the cheats list directly, so no item objects are returned and every id is 0;
		// hasStableIds reports false to match.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	
	/**
	 * Leaves option cp's flag as the manager set it and clears the rest. For example, gp 0 and cp
	 * 1 in a group of three turns off options 0 and 2, then redraws.
	 */
	public void setEnable(int gp,int cp){
		cheats.get(gp).getChild().get(cp).isEnabled();
		for(int i=0,leng=cheats.get(gp).getChild().size();i<leng;i++){
			if(cp!=i){
				cheats.get(gp).getChild().get(i).setEnabled(false);
			}
		}
		notifyDataSetChanged();
	}

	class ChildHolder {
		public TextView mNameView;
		public ImageView mSwitchView;
		public boolean isSwitcherOff;

		/**
		 * true shows the off drawable and false the on drawable; the flag is kept so a click can
		 * invert the picture without reading the model.
		 */
		public void setSwiterState(boolean isOff) {
			this.isSwitcherOff = isOff;
			if (!isOff) {
				mSwitchView.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.emu_cheat_on));
			} else {
				mSwitchView.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.emu_cheat_off));
			}
		}

	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder cHolder;
		final int gpos = groupPosition;
		final int cpos = childPosition;
		final List<CheatInfo> childs = cheats.get(gpos).getChild();
		if (childs == null)
			return null;
		// A child position past the group's last option yields no view.
		if (childs.size() == 0 || childPosition > childs.size() - 1)
			return null;
		// A reused row already carries its ChildHolder in its tag, so the lookups by id happen
		// only when a row is first inflated.
		if (convertView != null) {
			cHolder = (ChildHolder) convertView.getTag();
		} else {
			cHolder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.emu_item_cheat, null);
			cHolder.mSwitchView = (ImageView) convertView.findViewById(R.id.iv_btn_cheat);
			cHolder.mNameView = (TextView) convertView.findViewById(R.id.tv_cheat_doc);
			convertView.setTag(cHolder);
		}
		cHolder.mNameView.setText(childs.get(childPosition).getDoc());
		final ChildHolder mHolder = cHolder;
		if (childs == null || childs.size() == 0) {
			return convertView;
		}
		// Enabled options get the on drawable, so the value passed is the inverse of the flag.
		boolean isEnabled = cheats.get(gpos).getChild().get(cpos).isEnabled();
		if (isEnabled) {
			cHolder.setSwiterState(false);
		} else {
			cHolder.setSwiterState(true);
		}
		cHolder.mSwitchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The manager must run first: it reads and flips this option's flag, and setEnable
				// then clears only the other options.
				cheatManager.cheatEnable(groupPosition, childPosition);
				setEnable(gpos, cpos);
				// Flips from the holder's recorded state rather than rereading the model.
				mHolder.setSwiterState(!mHolder.isSwitcherOff);
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's option list is used as returned by CheatInfo.getChild; groups without
		// options report its size, normally 0.
		return (cheats != null) ? cheats.get(groupPosition).getChild().size()
				: 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return (cheats != null) ? cheats.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * 方便调用，定义了封装成员的对象
	 */
	class GroupHolder {
		public ImageView mIndicatorView;
		public ImageView mSwitchView;
		public TextView mNameView;
		public boolean isSwitcherOff;
		public boolean isIndicatorShown;
		public boolean isIndicatorCollapse;

		/**
		 * shown true hides the switch and shows the indicator; false does the reverse, so a row
		 * never shows both.
		 */
		public void showIndicator(boolean shown) {
			isIndicatorShown = shown;
			if (shown) {
				mSwitchView.setVisibility(View.GONE);
				mIndicatorView.setVisibility(View.VISIBLE);
			} else {
				mSwitchView.setVisibility(View.VISIBLE);
				mIndicatorView.setVisibility(View.GONE);
			}
		}

		/**
		 * false (group expanded) shows the collapse drawable; true shows the expand drawable.
		 */
		public void setIndicatorState(boolean isCollapse) {
			Resources res = context.getResources();
			isIndicatorCollapse = isCollapse;
			if (!isCollapse) {
				mIndicatorView.setBackgroundDrawable(res
						.getDrawable(R.drawable.emu_cheat_collapse_brown));
			} else {
				mIndicatorView.setBackgroundDrawable(res
						.getDrawable(R.drawable.emu_cheat_expand_brown));
			}
		}

		public void setSwiterState(boolean isOff) {
			Resources res = context.getResources();
			isSwitcherOff = isOff;
			if (!isOff) {
				mSwitchView.setBackgroundDrawable(res
						.getDrawable(R.drawable.emu_cheat_on));
			} else {
				mSwitchView.setBackgroundDrawable(res
						.getDrawable(R.drawable.emu_cheat_off));
			}
		}
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupHolder gHolder;
		final int pos = groupPosition;
		if (convertView != null) {
			gHolder = (GroupHolder) convertView.getTag();
		} else {
			gHolder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.emu_item_cheat_group, null);
			gHolder.mSwitchView = (ImageView) convertView.findViewById(R.id.iv_btn_cheat);
			gHolder.mIndicatorView = (ImageView) convertView.findViewById(R.id.iv_btn_cheat_group_indicator);
			gHolder.mNameView = (TextView) convertView.findViewById(R.id.tv_cheat_doc);
			convertView.setTag(gHolder);
		}
		gHolder.mNameView.setText(cheats.get(groupPosition).getDoc());
		
		List<CheatInfo> childs = cheats.get(pos).getChild();
		final GroupHolder mHolder = gHolder;
		if (childs != null && childs.size() != 0) {
			gHolder.showIndicator(true);
			// An expanded group passes false and gets the collapse drawable; a collapsed group
			// passes true and gets the expand drawable.
			gHolder.setIndicatorState(!isExpanded);
			gHolder.mIndicatorView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// isExpanded is the state when the row was bound, so the click collapses an
					// expanded group or expands a collapsed one with animation.
					mHolder.setIndicatorState(!isExpanded);
					if (isExpanded) {
						mExpandableListView.collapseGroup(groupPosition);
					} else {
						mExpandableListView.expandGroup(groupPosition, true);
					}
				}
			});
		} else {
			gHolder.showIndicator(false);

			boolean isEnabled = cheats.get(pos).isEnabled();
			if (isEnabled) {
				gHolder.setSwiterState(false);
			} else {
				gHolder.setSwiterState(true);
			}
			gHolder.mSwitchView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Groups without options are toggled as a whole; the manager sends 1 or 0 to
					// the emulator according to the stored flag.
					cheatManager.cheatEnable(pos);
					mHolder.setSwiterState(!mHolder.isSwitcherOff);
				}
			});
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Option rows react only through their switch image, not through row selection.
		return false;
	}
	
	public static void setGroupItemIndicator(View view, int groupPosition,
			boolean isExpanded) {
		// The view must be a group row built by getGroupView, since its tag is cast to
		// GroupHolder.
		GroupHolder holder = (GroupHolder) view.getTag();
		holder.setIndicatorState(isExpanded);
	}

}
