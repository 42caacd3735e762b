/*
 * Manages numbered save state slots for one ROM, and the menu page that lists them. Slot N lives
 * at the ROM path plus "." and N, with a preview picture at that path plus ".png". findStates
 * scans existing slots into listItem. showSaveStateDlg reverses that list so the highest slot
 * comes first and hands it to a StateAdapter; adding, overwriting and deleting then edit listItem
 * in place before redrawing. Loading goes through the IEmuControl handler and, on success, closes
 * the menu through GameStateListener.
 */
package com.calrarex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrarex.arc.experimental.R;
import com.calrarex.arc.Emulator;
import com.calrarex.arc.FbaGLSurface;
import com.calrarex.arc.IEmuControl;
import com.calrarex.arcapp.AppConfig;
import com.calrarex.listener.GameStateListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 存档管理
 */
public class StateManager {
	/**
	 * 键值对 存储文件路径 以及文件描述
	 */
	ArrayList<HashMap<String, Object>> listItem;
	/**
	 * Must be set through setHandler first; while it is null, loadState does nothing.
	 */
	IEmuControl iStateOp = null;
	String newStateName = "";
	GameStateListener gsl;
	private static final int COVER = 1;
	private static final int DELETE = 2;
	/**
	 * Carries the action picked in the first dialog of isCover over to the confirm dialog; 0 means
	 * none, and it is restored to 0 after each confirm or cancel.
	 */
	private int choose = 0;

	Context context;
	String romName;

	public StateManager(Context c, String romPath, GameStateListener gsl) {
		context = c;
		// Kept as a full path that all slot file names are built from; it must contain a '/' for
		// findStates to find its folder.
		romName = AppConfig.getNameNoExtWithPath(romPath);
		this.gsl = gsl;
		AppConfig.logD("romName:" + romName);
	}

	public void setHandler(IEmuControl handler) {
		iStateOp = handler;
	}

	/**
	 * Returns null when the file cannot be opened; a file that does not decode also yields null
	 * from BitmapFactory.
	 */
	public Bitmap readPngFile(String path) {
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fs == null) {
			return null;
		}
		BufferedInputStream bs = new BufferedInputStream(fs);
		Bitmap bitmap = BitmapFactory.decodeStream(bs);
		AppConfig.closeQuietly(bs);
		return bitmap;
	}

	/**
	 * 保存文件是以 .+数字结尾的所以获取 . 后的值
	 */
	private int getStateIndex(String name) {
		// Parses everything after the last dot, so "/sd/roms/game.3" gives 3; a name without
		// digits there throws NumberFormatException.
		return Integer.parseInt(name.substring(name.lastIndexOf(".") + 1,
				name.length()));
	}

	private String pathPrefix;
	private String stateNullName;

	/**
	 * 加载存储文件列表
	 */
	private void findStates() {
		// Each call starts a fresh list, so showing the page again rescans the disk.
		listItem = new ArrayList<HashMap<String, Object>>();
		String stateName = context.getResources().getString(R.string.state_name);
		stateNullName = context.getResources().getString(
				R.string.state_null_name);
		// Example: romName "/sd/roms/game" gives the prefix "/sd/roms/game.", and the folder
		// "/sd/roms" is listed.
		pathPrefix = romName + ".";
		// 得到文件路径前缀一般是 路径.数字存档
		final File file = new File(pathPrefix.substring(0,
				pathPrefix.lastIndexOf("/")));
		int length = file.list().length;
		// Probes slot numbers from 1 up to the number of entries in that folder, so entries are
		// added in ascending slot order.
		for (int i = 1; i <= length; i++) {
			String path = pathPrefix + i;
			String pngPath = pathPrefix + i + ".png";// 保存时的预览图像
			HashMap<String, Object> map = new HashMap<String, Object>();
			File f = new File(path);
			if (f.exists()) {
				Date date = new Date(f.lastModified());// 获得文件修改时间，并格式化
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				String dateString = formatter.format(date);
				Bitmap bmp = readPngFile(pngPath);
				// Previews are shrunk to 160 by 90, the size that saveState writes.
				if (bmp != null)
					bmp = Bitmap.createScaledBitmap(bmp, 160, 90, false);
				map.put("StateName", stateName + getStateIndex(path)
						+ "");
				map.put("StatePath", path);
				map.put("StateImage", bmp);
				map.put("StateInfo", dateString);
				listItem.add(map);
			}
		}
		// Slot 0 is renamed to one past the highest numbered slot.
		String path = pathPrefix + String.valueOf(0);
		File f = new File(path);
		if (f.exists()) {
			// With slots 1, 2 and 5 found, the last entry is slot 5, so slot 0 becomes slot 6;
			// with none found, it becomes slot 1.
			int cnt = listItem.size();
			int max = cnt == 0 ? 1 : getStateIndex((String) listItem.get(cnt - 1).get("StatePath")) + 1;
			path = pathPrefix + String.valueOf(max);
			String pngPath = pathPrefix + String.valueOf(max) + ".png";
			File pngFile = new File(pathPrefix + String.valueOf(0) + ".png");
			// The picture is renamed first, then the state file; the entry is listed only if the
			// state file exists under its new name.
			pngFile.renameTo(new File(pngPath));
			f.renameTo(new File(path));
			HashMap<String, Object> map = new HashMap<String, Object>();
			File renamedFile = new File(path);
			if (renamedFile.exists()) {
				Date date = new Date(renamedFile.lastModified());// 获得文件修改时间，并格式化
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				String dateString = formatter.format(date);
				Bitmap bmp = readPngFile(pngPath);
				if (bmp != null)
					bmp = Bitmap.createScaledBitmap(bmp, 160, 90, false);
				map.put("StateName", stateName + max + "");
				map.put("StatePath", path);
				map.put("StateImage", bmp);
				map.put("StateInfo", dateString);
				listItem.add(map);
			}
		}
	}

	/**
	 * 存档覆盖
	 */
	public void isSave(int item) {
		Map<String, Object> buff = saveState((String) listItem.get(item).get(
				"StatePath"));
		Toast.makeText(context,
				context.getResources().getString(R.string.state_is_cover), Toast.LENGTH_SHORT)
				.show();
		// StateName is kept, since the slot number does not change.
		listItem.get(item).put("StatePath", buff.get("StatePath"));
		listItem.get(item).put("StateImage", buff.get("StateImage"));
		listItem.get(item).put("StateInfo", buff.get("StateInfo"));
	}

	/**
	 * 添加新的存档列表
	 */
	public void addNewStae(View v) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		int cnt = 1;
		if (listItem.size() > 0) {
			// After showSaveStateDlg reverses the list, index 0 holds the highest slot, so the new
			// slot is one above it, for example 7 after 6; an empty list starts at 1.
			cnt = getStateIndex(listItem.get(0).get("StatePath").toString()) + 1;
		}
		String path = pathPrefix + cnt;
		map.put("StatePath", path);
		map.put("StateInfo", "");
		// The entry inserted at the top is the map that saveState returns, which keeps the highest
		// slot at index 0.
		listItem.add(0, saveState(path));
	}

	private ListView lvSave;
	private Button ivAddStae;
	private StateAdapter adapter;
	private TextView tv_setstate_title;

	private void setViewVisible()
	{
		// Once any entry exists, the list is stretched to fill its parent.
		if (listItem.size() != 0) {
			lvSave.setVisibility(ListView.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			lvSave.setLayoutParams(params);
		}
		// Ten or more slots hide the add button and show the title text instead; the add click
		// handler also refuses to go past ten.
		if (listItem.size() > 9) {
			ivAddStae.setVisibility(View.GONE);
			tv_setstate_title.setVisibility(View.VISIBLE);
		} else {
			ivAddStae.setVisibility(View.VISIBLE);
			tv_setstate_title.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示保存列表的界面
	 * 
	 * @param parentView
	 */
	public void showSaveStateDlg(ViewGroup parentView) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.emu_menu_layout_state, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		lvSave = (ListView) view.findViewById(R.id.lv_save_game);
		lvSave.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		ivAddStae = (Button) view.findViewById(R.id.iv_addStae);
		tv_setstate_title = (TextView) view.findViewById(R.id.tv_setstate_title);
		// The scan must run before setViewVisible and the reversal, since both read listItem.
		findStates();
		// 存档添加
		ivAddStae.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listItem.size() < 10) {					
					addNewStae(v);
					setViewVisible();
				}
				adapter.notifyDataSetChanged();
			}
		});
		setViewVisible();
		// Reverses the ascending scan so the newest slot is on top; listItem is swapped for the
		// new list before the adapter is made, so both share one list.
		ArrayList<HashMap<String, Object>> reversedList = new ArrayList<HashMap<String, Object>>();
		for (int i = 1; i <= listItem.size(); i++) {
			reversedList.add(listItem.get(listItem.size() - i));
		}
		listItem = reversedList;
		adapter = new StateAdapter(listItem, context, this);
		lvSave.setAdapter(adapter);

		lvSave.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isCover(position);
			}
		});
		parentView.removeAllViews();
		parentView.addView(view);
	}

	/**
	 * 保存当前游戏记录
	 */

	public HashMap<String, Object> saveState(String path) {
		// The emulator writes the state first; then the current frame is copied into an RGB_565
		// bitmap of the video size.
		Emulator.saveState(path);
		Bitmap bmpGame = Bitmap.createBitmap(Emulator.getVideoWidth(),
				Emulator.getVideoHeight(), Bitmap.Config.RGB_565);
		Emulator.drawBmp(bmpGame);
		// 获得图片的宽高
		int w = bmpGame.getWidth();
		int h = bmpGame.getHeight();
		// 设置想要的大小
		int newW = 160;
		int newH = 90;
		// 计算缩放比例
		float scalew = ((float) newW) / w;
		float scaleh = ((float) newH) / h;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scalew, scaleh);
		// 得到新的图片
		bmpGame = Bitmap.createBitmap(bmpGame, 0, 0, w, h, matrix, true);
		FbaGLSurface
				.saveBitmapToFile(bmpGame, path + ".png", newW, newH);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sDateFormat.format(new java.util.Date());
		HashMap<String, Object> state = new HashMap<String, Object>();
		// Also kept in the newStateName field; the slot number comes from the path, for example 4
		// for a path ending in ".4".
		newStateName = context.getResources()
				.getString(R.string.popu_save_state)
				+ getStateIndex(path);
		state.put("StateName", newStateName);
		state.put("StatePath", path);
		state.put("StateImage", bmpGame);
		state.put("StateInfo", date);
		return state;
	}

	/**
	 * 读取游戏记录
	 * 
	 * @param path
	 */
	public void loadState(String path) {
		if (iStateOp != null) {
			// On success the menu is closed through the listener; on failure a toast is shown and
			// the menu stays open.
			boolean result = iStateOp.GameLoadState(path);
			if (result) {// 读取成功则关闭对话框
				gsl.dismisDlg();
			} else {
				Toast.makeText(context,
						context.getResources().getString(R.string.lod_state_over), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 删除存档记录
	 */
	private void deleteState(int position) {
		// The path is read before the entry is removed, because remove drops the map that holds
		// it.
		File file = new File((String) listItem.get(position).get("StatePath"));
		listItem.remove(position);
		if (file.exists())
			file.delete();
	}

	private void onConfirmClick() {

	}

	/**
	 * 是否确定覆盖或者删除
	 */
	private void isConfirm(String doc, final int position) {
		// Uses the same layout as isCover; doc fills the message text, and the two buttons become
		// yes and no.
		final Dialog dl = new Dialog(context, R.style.dialog_error);
		View view = LayoutInflater.from(context).inflate(
				R.layout.emu_dlg_state_cover, null);
		dl.setContentView(view);
		final Button exit = (Button) view.findViewById(R.id.bt_exitdlg);
		final Button back = (Button) view.findViewById(R.id.bt_back_exitdlg);
		TextView tv = (TextView) view.findViewById(R.id.tv_state_dlg_doc);
		tv.setText(doc);
		exit.setText(context.getResources().getString(R.string.DlgYes));
		back.setText(context.getResources().getString(R.string.DlgNo));
		// 确定
		View.OnClickListener onclick_dlg = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 确定
				case R.id.bt_exitdlg:
					// choose is read only when this button is clicked, so isCover may set it after
					// opening the dialog.
					if (choose == COVER) {
						isSave(position);
						adapter.notifyDataSetChanged();// 通知view更新
						setViewVisible();
					}else if (choose == DELETE) {
						deleteState(position);
						adapter.notifyDataSetChanged();
						setViewVisible();
					}
					// Reset so that a later dialog does not reuse this choice.
					choose = 0;
					dl.dismiss();
					break;
				case R.id.bt_back_exitdlg:// 取消
					try {
						choose = 0;
						dl.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
		exit.setOnClickListener(onclick_dlg);
		back.setOnClickListener(onclick_dlg);
		try {
			dl.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提示窗口覆盖或者删除
	 */
	private void isCover(final int position) {
		final Dialog dl = new Dialog(context, R.style.dialog_error);
		View view = LayoutInflater.from(context).inflate(
				R.layout.emu_dlg_state_cover, null);
		dl.setContentView(view);
		final Button exit = (Button) view.findViewById(R.id.bt_exitdlg);
		final Button back = (Button) view.findViewById(R.id.bt_back_exitdlg);
		// In this dialog the two buttons mean overwrite and delete, not yes and no.
		exit.setText(context.getResources().getString(R.string.state_cover));
		back.setText(context.getResources().getString(R.string.state_deleted));
		// 确定
		View.OnClickListener onclick_dlg = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 是否覆盖
				case R.id.bt_exitdlg:
					// Opening the confirm dialog before setting choose works, because the confirm
					// dialog reads choose only when its yes button is clicked.
					isConfirm("确定要覆盖？", position);
					choose = COVER;
					dl.dismiss();
					break;
				// 是否删除
				case R.id.bt_back_exitdlg:
					choose = DELETE;
					isConfirm("确定要删除？", position);
					dl.dismiss();
					break;
				}
			}
		};
		exit.setOnClickListener(onclick_dlg);
		back.setOnClickListener(onclick_dlg);
		try {
			dl.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
