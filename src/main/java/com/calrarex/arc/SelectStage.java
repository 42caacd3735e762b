/*
 * Builds a stage-select grid for the current ROM from three companion files named by adding
 * suffixes to EmuActivity.romPath: a GBK text file of stage names, one per line, a .stg file of
 * save states, and a .stg.png file of thumbnails. Entries are matched by index, so line i is shown
 * with image i, and tapping it loads state i. getChechpoint inflates the grid and calls lodStage
 * to fill it; a tap calls loadStageFile.
 */
package com.calrarex.arc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.calrarex.arc.experimental.R;
import com.calrarex.adapter.MyViewBinder;
import com.calrarex.arcapp.AppConfig;
import com.calrarex.common.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectStage {
	//对应游戏关卡说明文件名称后缀
	public static String STAGE_NAME="_stage.txt";
	//对应游戏的关卡文件名称后缀
	public static String STAGE_STG_NAME=".stg";
	//对应游戏关卡截图后缀
	public static String STAGE_PNG_NAME=".stg.png";
	
	private EmuActivity context;
	
	private List<String> stageNameList;
	ArrayList<HashMap<String, Object>> listItem;
	IEmuControl iStateOp=null;
	
	public SelectStage(Context context,IEmuControl iHandler){
		this.context=(EmuActivity) context;
		this.iStateOp=iHandler;
	}
	
	public void setHandler(IEmuControl iHandler){
		iStateOp=iHandler;
	}

	/**
	 * Returns one entry per line, decoded as GBK. The list is empty when the file is missing or
	 * reading fails.
	 */
	public List<String> readStageFile(String filePath){
		List<String> list=new ArrayList<String>();
		try {
			String encoding="GBK";
			File file=new File(filePath);
			if(file.isFile()&&file.exists()){ // 判断文件是否存在
				InputStreamReader read=new InputStreamReader(new FileInputStream(file),encoding);  
				BufferedReader bufferedReader=new BufferedReader(read);
				String lineTxt=null;
				while((lineTxt=bufferedReader.readLine())!=null){
					System.out.println(lineTxt);  
					list.add(lineTxt);
				}
				read.close();
			}
			else{
				AppConfig.logD("找不到指定的文件");
			}
		} catch (Exception e) {
			AppConfig.logE("读取文件内容出错");
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Decodes the bytes FileUtil.getIndexFile gives for this index; decodeByteArray returns null
	 * when they are not an image.
	 */
	public Bitmap getBitMap(int index){
		String fileName=EmuActivity.romPath+STAGE_PNG_NAME;
		byte[] bytes=FileUtil.getIndexFile(fileName, index);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
	
	/**
	 * The state bytes go through a temporary file because Emulator.loadState takes a path. The
	 * file is deleted in finally even when writing fails.
	 */
	public void loadStageFile(int index){
		// 写入临时文件
		File stateFile = context.getTempStateFile();// 获取临时文件
		String fileName=EmuActivity.romPath+STAGE_STG_NAME;
		byte[] bytes=FileUtil.getIndexFile(fileName, index);
		try {
			// 写入文件
			EmuActivity.writeFile(stateFile, bytes);// 写入临时即时存档文件
			// Loads straight into the core on this thread rather than queuing through IEmuControl.
			Emulator.loadState(stateFile.getAbsolutePath());

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			stateFile.delete();// 删除临时文件
		}
	}

	public void lodStage(){
		// Rebuilt on every call; the map keys must match the "from" array in getChechpoint.
		listItem = new ArrayList<HashMap<String, Object>>();
		stageNameList=readStageFile(EmuActivity.romPath+STAGE_NAME);
		for (int i = 0; i < stageNameList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("StateName", stageNameList.get(i));// 关卡名称
			map.put("StateImage", getBitMap(i));// 图标
			listItem.add(map);
		}
	}
	
	//获取关卡详情
	public void getChechpoint(ViewGroup parent){
		// Replaces everything in parent with the stage grid.
		View layoutView=LayoutInflater.from(context).inflate(R.layout.emu_menu_layout_checkpoint, null);
		GridView gView=(GridView)layoutView.findViewById(R.id.gv_check_point);
		parent.removeAllViews();
		layoutView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		parent.addView(layoutView);
		lodStage();
		
		SimpleAdapter listItemAdapter = new SimpleAdapter(context,
				listItem,// 数据源
				R.layout.emu_item_checkpoint,// 定义每一个Item的布局
				new String[] { "StateImage", "StateName"},// 动态数组中与Item对应的字段
				new int[] { R.id.iv_checkpoint_icon,R.id.tv_checkpoint_doc});// Item中的控件ID
		// SimpleAdapter by itself binds images only from resource ids or strings, so the Bitmap
		// values go through the custom binder.
		listItemAdapter.setViewBinder(new MyViewBinder());		
		gView.setAdapter(listItemAdapter);
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// SimpleAdapter uses the position as the item id, so this is the stage index.
				int selectionRowID = (int)id;
				loadStageFile(selectionRowID);
			}
		});
	}
	

}
