/*
 * Loads the emulator's cheat list once into a shared instance, shows it in an expandable list, and
 * turns cheats and cheat options on or off. getDefaultCheatManager returns one instance until
 * deleteDefaultCheatManager clears it. showCheatList fills the list through lodCheat before
 * building a CheatsAdapter, which reads the same list through getCheats. Each toggle calls the
 * emulator first and then flips the stored enabled flag. The adapter's switch images and drawables
 * follow those flags.
 */
package com.calrarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.Toast;

import com.calrarex.arc.experimental.R;
import com.calrarex.arc.Emulator;
import com.calrarex.info.CheatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 作弊管理类
 */
public class CheatManager {
	private List<CheatInfo>cheats;
	Context context;
	/**
	 * Shared instance, built on the first getDefaultCheatManager call; after
	 * deleteDefaultCheatManager the next call builds a new one with no cheats loaded.
	 */
	private static CheatManager cheatManager;
	
	private CheatManager(Context context){
		this.context=context;
	}
	public static CheatManager getDefaultCheatManager(Context context){
		// The context is only taken when the instance is created, so later calls passing a
		// different context keep using the first one.
		if(cheatManager==null){
			cheatManager=new CheatManager(context);
			cheatManager.context=context;
		}
		return cheatManager;
	}
	/**
	 * 删除 实例
	 */
	public static void deleteDefaultCheatManager(){
		cheatManager=null;
	}
	/**
	 * 显示作弊列表
	 * @param view
	 */
	public void showCheatList(ViewGroup view)
	{
		// Loading comes before the size check so the first call fills the list; with zero cheats
		// only a toast is shown and the container is left as it was.
		lodCheat();
		if(cheats.size()==0)
			Toast.makeText(context, context.getResources().getString(R.string.no_cheat), Toast.LENGTH_LONG).show();
		else
		{
			View viewmenu = LayoutInflater.from(context).inflate(R.layout.emu_menu_layout_cheat, null);
			final ExpandableListView cheatList=(ExpandableListView) viewmenu.findViewById(R.id.elv_cheat);
			// Replaces whatever the container held with the inflated cheat menu.
			view.removeAllViews();
			view.addView(viewmenu);
			final CheatsAdapter adapter=new CheatsAdapter(context, cheatList);
			cheatList.setAdapter(adapter);
			cheatList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int pos,
						long id) {
					boolean isExpanded = cheatList.isGroupExpanded(pos);
					 // getChildAt indexes the rows currently on screen, and the view's tag must
					 // hold a GroupHolder for setGroupItemIndicator to work.
					 CheatsAdapter.setGroupItemIndicator(cheatList.getChildAt(pos), pos, isExpanded);			
				}
			});
			cheatList.setOnGroupClickListener(new OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					boolean isExpanded = cheatList.isGroupExpanded(groupPosition);
		            CheatsAdapter.setGroupItemIndicator(v, groupPosition, isExpanded);
					// Returning false lets the list still expand or collapse the group after the
					// indicator is set from the state before the click.
					return false;
				}
			});

		}
	}
	/***
	 * 获取cheatinfo列表
	 */
	public List<CheatInfo>getCheats(){
		return cheats;
		
	}
	/***
	 * 加载作弊信息
	 */
	public void lodCheat(){
		// Queries the emulator only when nothing is loaded, so enabled flags survive repeated
		// calls; if the emulator reports no cheats, the next call asks again.
		if (cheats == null || cheats.size() <= 0) {
			cheats = new ArrayList<CheatInfo>();
			int cheatNumb = Emulator.getRomInfo("", 2);
			for (int i = 0; i < cheatNumb; i++) {
				CheatInfo info = new CheatInfo();
				info.setDoc(Emulator.getRomText("", 1,i));
				int childNum = Emulator.getCheatOptionCount(i);
				// For example, an option count of 2 leaves the group childless and toggled as a
				// whole, while a count of 3 adds three child options.
				if (childNum > 2) {	//两个就是开关的意思，大于2才是真正的子项
					for (int j = 0; j < childNum; j++) {
						CheatInfo childinfo = new CheatInfo();
						childinfo.setDoc(Emulator.getCheatOptionName(i, j));
						info.AddChild(childinfo);
					}
				}
				cheats.add(info);
			}
		}
	}
	/**
	 * 开启作弊
	 * @param groupPosition
	 * @return
	 */
	public int cheatEnable(int groupPosition) {
		int resoult;
		// For example, with cheat 4 off, the emulator gets (4, 1) and the flag becomes true; a
		// second call sends (4, 0) and clears it.
		if(!cheats.get(groupPosition).isEnabled()){
			resoult = Emulator.cheatEnable(groupPosition, 1);
			cheats.get(groupPosition).setEnabled(true);
		}else{
			resoult = Emulator.cheatEnable(groupPosition, 0);
			cheats.get(groupPosition).setEnabled(false);
		}
		return resoult;
	}
	/**
	 * 开启作弊子项
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	public int cheatEnable(int groupPosition,int childPosition){
		int resoult;
		// An off option sends its own index, so group 1 option 2 sends (1, 2); turning it off
		// sends (1, 0). Only this option's flag changes here, and CheatsAdapter.setEnable clears
		// its siblings.
		if(!cheats.get(groupPosition).getChild().get(childPosition).isEnabled()){
			resoult = Emulator.cheatEnable(groupPosition,childPosition);
			cheats.get(groupPosition).getChild().get(childPosition).setEnabled(true);
		}else{
			resoult = Emulator.cheatEnable(groupPosition, 0);
			cheats.get(groupPosition).getChild().get(childPosition).setEnabled(false);
		}
		return resoult;
	}

}
