/*
 * Runs one emulator session for a single ROM. onCreate reads the ROM path, game ID and start mode
 * from the launching intent, starts the native core through Emulator, picks a CPU-drawn or GL view
 * as fbaView, and lays out the touch pad. enterGame then loads or resumes the ROM on a worker
 * thread behind a loading slideshow, and mHandler removes the slideshow once the game runs.
 * onFrameUpdate merges turbo into the local player's input word from AppConfig.mInputData. It
 * either hands every player's word to the core directly or, in net play, exchanges keys in blocks
 * of FRAME_STEP frames through NetPlayService, whose connection events arrive on netPlayHandler.
 */
package com.calrarex.arc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.join.mgps.aidl.AIDLService;
import com.calrarex.arc.experimental.R;
import com.calrarex.adapter.CheatManager;
import com.calrarex.adapter.GameKeySetting;
import com.calrarex.adapter.InputEditWindow;
import com.calrarex.adapter.MyDialog;
import com.calrarex.adapter.ScreenModelManager;
import com.calrarex.adapter.StateManager;
import com.calrarex.arcapp.AgentApp;
import com.calrarex.arcapp.AppConfig;
import com.calrarex.arcapp.FightDisconnectDialog;
import com.calrarex.arcapp.GameConfig;
import com.calrarex.arcapp.RomInfo;
import com.calrarex.common.EmuConfig;
import com.calrarex.common.NetInput;
import com.calrarex.common.NetPlayService;
import com.calrarex.common.Wrapper;
import com.calrarex.listener.GameStateListener;
import com.calrarex.newinput.AbstractController;
import com.calrarex.newinput.GameOverlay;
import com.calrarex.newinput.Keyboard;
import com.calrarex.newinput.map.TouchMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.util.InetAddressUtils;

public class EmuActivity extends Activity implements GameStateListener {
	private static final String TAG = "FBA_ACTIVITY";

	private boolean m_bIsInMenu = false;

	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on
	 * REQUEST_ENABLE_BT_SERVER, which checkBluetoothEnabled passes when the bluetooth server is
	 * chosen.
	 */
	private static final int REQUEST_LOAD_STATE = 1;
	private static final int REQUEST_SAVE_STATE = 2;
	private static final int REQUEST_ENABLE_BT_SERVER = 3;
	private static final int REQUEST_ENABLE_BT_CLIENT = 4;
	private static final int REQUEST_BT_DEVICE = 5;

	public static EmuActivity instance = null;
	/**
	 * Path of the current ROM without extension: enterGame appends ".zip" to load it, the cheat
	 * tab looks for ".ini" beside it and onNetPlaySync looks for ".net".
	 */
	public static String romPath = "";

	/**
	 * Game ID from the launching intent, reported to the bound service in onServiceConnected.
	 */
	public static String GameID = "";

	/**
	 * Frame at which the unsent run of local keys in m_nNetKeys begins; sendLocalKeys moves it to
	 * one past the current frame after each send.
	 */
	public int m_nNetStartFrame;
	/**
	 * Net-play frame counter. -1 means net play is set up but not started, and onFrameUpdate feeds
	 * no keys while it is negative; startNetPlay sets it to 0.
	 */
	public int m_nNetFrame = -1;
	/**
	 * Local input words not yet sent, indexed by m_nNetFrame - m_nNetStartFrame, so index 0 is
	 * always the first unsent frame.
	 */
	public int[] m_nNetKeys = new int[12];
	private int m_nFrameCount = 0;

	/**
	 * Either the CPU-drawn FbaView or the GL FbaGLSurface, chosen in onCreate by render mode; all
	 * pause, reset and load calls go through it.
	 */
	public IEmuControl fbaView = null;
	/**
	 * Selects the net path in onFrameUpdate. It is set as soon as a net start mode or connection
	 * attempt begins, before any socket exists, and cleared again when a listen fails or
	 * onDisconnect runs.
	 */
	public boolean isConnected = false; // 判断是否开始网络对战

	private NetPlayService netPlayService;

	/**
	 * Number of frames per key block: each NetInput sent or received carries one key word per
	 * frame of a block, and block boundaries fall where m_nNetFrame % FRAME_STEP == 0.
	 */
	public static final int FRAME_STEP = 4;
	public static final int SAVE_SETTING = 103;

	private static final int DIALOG_QUIT_GAME = 1;
	private static final int DIALOG_REPLACE_GAME = 2;
	private static final int DIALOG_WIFI_CONNECT = 3;
	private static final int DIALOG_RAM_TEST = 4;

	/**
	 * MESSAGE_SYNC_CLIENT is the what-code that startAutoSyncClient schedules and
	 * stopAutoSyncClient removes from netPlayHandler.
	 */
	private static final int MESSAGE_SYNC_CLIENT = 1000;
	private static final int MESSAGE_NEED_EXIT = 1001;
	/**
	 * Default port for both listening and connecting; onPrepareDialog also writes it into an empty
	 * port field.
	 */
	private static final int NETPLAY_TCP_PORT = 5369;

	public static final boolean USE_OLDMENU = false;
	public static final boolean SINGLE_MODE = false;
	public static final boolean m_bNetFile = true;

	private String server_ip;
	/**
	 * Kept as text because the Wi-Fi dialog fills it from a text field; onWifiConnect parses it
	 * and falls back to port 0 if it is not a number.
	 */
	private String server_port = "5369";

	public static final String SHOW_LOADING_PROMPT = "SHOW_LOADING_PROMPT";
	/**
	 * While true, onCreate does not call enterGame and mHandler's message 0 pauses the game
	 * instead of unpausing it; the loading prompt's confirm button clears it.
	 */
	private static boolean showLoadingPrompt = false;

	private String statePath = null;

	/**
	 * Taken from the intent extra "startMode"; onCreate replaces it with START_MODE_RESUME_LAST
	 * when the ROM is the one played last.
	 */
	private int startMode = 0;
	/**
	 * Guard so enterGame starts the loading thread at most once; nothing in this class resets it.
	 */
	private boolean startEnterGame = false;
	/**
	 * Result of emuLoadRom or emuResumeLast, where 0 is success; onDestroy unbinds the service
	 * only when it is 0.
	 */
	int startRet = -1;
	int cheatNumb = 0;

	/**
	 * Loading-screen slideshow state: the image and colour lists are reordered by init, and
	 * currentItem is advanced by ViewPagerTask every three seconds.
	 */
	private int[] imageIds;
	private int[] colorIds;
	private ArrayList<FrameLayout> frames;
	private ArrayList<ImageView> images;
	private ViewPagerAdapter adapter;
	private ViewPager mViewPager;
	private ScheduledExecutorService scheduledExecutorService;
	private int currentItem;
	private int oldPosition = 0;
	private FightDisconnectDialog prgDialog;
	private NetWaitDialog waitDialog;

	/**
	 * One-shot control word. The next single-player onFrameUpdate sends it as player 0's key
	 * state, clears player 0's input word and resets it to 0.
	 */
	private int specialCtrl;

	public static GameOverlay gamePad;
	public static String romName;
	/**
	 * Overlay buttons for opening the settings menu and for leaving the game; setSettingsAlpha
	 * keeps their alpha equal to the pad's.
	 */
	private ImageView settingMenu;
	private ImageView backToPlatform;
	/**
	 * Tab of the settings dialog shown last; onEditBack re-checks it after the custom key editor
	 * closes.
	 */
	private RadioButton lastChoose;
	private MyDialog mdlg;
	private PopupWindow popupWindow;
	private LinearLayout popuplayout;

	/**
	 * autoFireKey holds the local player's input word for the current frame after setTuro has
	 * applied turbo; autoSyncClientInterval is the delay before a scheduled client sync message.
	 */
	private int autoFireKey, autoSyncClientInterval;

	private String[] checkOptions;
	private boolean[] checkStatus;

	int[] menu_image_array;
	String[] menu_name_array;

	AudioManager am;
	private ServiceConnection serviceConnection;
	private AIDLService aidlService;
	BroadcastReceiver receiver;
	AlertDialog menuDialog;
	GridView menuGrid;
	View menuView;
	/**
	 * Centre area of the latest settings dialog; each tab replaces its children, and
	 * initSettingMenu repoints it whenever a new dialog is built.
	 */
	public ViewGroup parmView;
	public RadioButton btnSetScreen;
	private RadioButton btnSetCheat;
	private RadioButton btnSetCheckPoint;
	private RadioButton btnSetJoypad;
	private RadioButton btnSetState;
	private ImageView iv_set_sound;

	/**
	 * Root layout inflated in onCreate; the custom key editor is added to it and it is passed to
	 * the pad for layout.
	 */
	ViewGroup parentView;

	/**
	 * The connection is built here so it exists before enterGame binds to the service from its
	 * worker thread.
	 */
	public EmuActivity() {
		super();
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// On connect the service hears a single-player start for restart mode and a battle
				// start for either net mode. In resume-last mode neither branch matches, so no
				// start is reported.
				aidlService = AIDLService.Stub.asInterface(service);
				try {
					if (startMode == AppConfig.START_MODE_RESTART) // 单机
					{
						aidlService.gameStart(GameID);
					} else if (startMode == AppConfig.START_MODE_NETCLIENT || startMode == AppConfig.START_MODE_NETSERVER) // 网络
					{
						aidlService.gameStartBattle(GameID);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
	}

	/**
	 * Shared by every button of the settings dialog. Each tab fills parmView with its own panel
	 * and records itself in lastChoose; the sound, back and exit buttons leave lastChoose
	 * unchanged.
	 */
	public OnClickListener onMenuItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_set_cheat) {
				// The cheat list opens when either the ROM's own ".ini" or the temporary cheat
				// file exists; otherwise a panel with the no-cheat tip is shown and its list view
				// hidden.
				File romCheatFile = new File(romPath + ".ini");
				File tmpCheatFile = new File(AppConfig.TMP_PATH + "tmpcheat.ini");

				if (romCheatFile.exists() || tmpCheatFile.exists()) {
					CheatManager cheat = CheatManager
							.getDefaultCheatManager(EmuActivity.this);
					cheat.showCheatList(parmView);
				} else {
					View view = LayoutInflater
							.from(EmuActivity.this)
							.inflate(R.layout.emu_menu_layout_cheat, null);
					// FILL_PARENT on both axes makes the panel take the whole centre area after
					// the old children are removed.
					LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
					view.setLayoutParams(params);
					parmView.removeAllViews();
					parmView.addView(view);
					((TextView) view.findViewById(R.id.tv_cheat_tips))
							.setText(R.string.no_cheat_file);
					((ExpandableListView) view.findViewById(R.id.elv_cheat))
							.setVisibility(View.GONE);
				}
				lastChoose = btnSetCheat;
			} else if (id == R.id.btn_choose_checkpoint) {
				// 选择关卡
				SelectStage stage = new SelectStage(EmuActivity.this, fbaView);
				stage.getChechpoint(parmView);
				lastChoose = btnSetCheckPoint;
			} else if (id == R.id.btn_set_screen) {
				// 设置画面
				ScreenModelManager smm = new ScreenModelManager(
						EmuActivity.this, gamePad);
				smm.setScreen(parmView);
				lastChoose = btnSetScreen;
			} else if (id == R.id.btn_set_joypad) {
				// 设置摇杆
				chooseKeySttingModel(parmView);
				lastChoose = btnSetJoypad;
			} else if (id == R.id.btn_set_state) {
				// 管理游戏进度
				StateManager stateSave = new StateManager(EmuActivity.this,
						AppConfig.lastRomPath, EmuActivity.this);
				stateSave.setHandler(fbaView);
				stateSave.showSaveStateDlg(parmView);
				lastChoose = btnSetState;
			} else if (id == R.id.set_sound) {
				// 打开或关闭声音
				setSound();
			} else if (id == R.id.btn_set_back) {
				// Back only closes the dialog; resuming play is left to the focus and resume
				// callbacks.
				mdlg.dismiss();
			} else if (id == R.id.btn_set_exit) {
				// The exit tab resets the game after confirmation rather than leaving the
				// activity.
				reStartDlg();
			}
		}
	};

	/**
	 * Shows the loading slideshow on the UI thread, then loads or resumes the ROM on a worker
	 * thread. Net play is kicked off, the service bound and the game unpaused there, and mHandler
	 * is posted to remove the loading screen.
	 */
	void enterGame() {
		if (startEnterGame) {
			return;
		}

		startEnterGame = true;
		prgDialog = new FightDisconnectDialog(this, R.style.HKDialogLoading);
		prgDialog.setCanceledOnTouchOutside(true);

		// In net mode before frame counting starts the loading screen's back button is hidden.
		if (isConnected && m_nNetFrame == -1) {
			ImageView imgView = (ImageView) findViewById(R.id.iv_loading_back);
			imgView.setVisibility(View.GONE);
		}

		loadGameView(true);
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				// Input words and device IDs are renewed before the core starts reading them.
				// Indices 0 to 3 are written directly, so this needs MAX_PLAYER of at least 4.
				AppConfig.curPlayer = 0;
				AppConfig.mInputData = new int[AppConfig.MAX_PLAYER];
				AppConfig.devicesID = new int[AppConfig.MAX_PLAYER];
				AppConfig.devicesID[3] = AppConfig.devicesID[2] = AppConfig.devicesID[1] = AppConfig.devicesID[0] = -1;
				// The resume path has no failure check; only a fresh ROM load with a nonzero
				// result ends the process through exit().
				if (startMode == AppConfig.START_MODE_RESUME_LAST) {
					startRet = fbaView.emuResumeLast();
				} else {
					startRet = fbaView.emuLoadRom(romPath + ".zip");
					if (startRet != 0) {
						exit();
						return;
					}
					// Message 6 hands socket setup to netPlayHandler, which runs it on the thread
					// that created the handler rather than on this loader thread.
					if (isConnected) {
						// 6: 连接网络对战
						netPlayHandler
								.obtainMessage(6)
								.sendToTarget();
					}
				}

				// Binding happens after the ROM loads, so onServiceConnected reports the start
				// only for a game that is running.
				bindService(new Intent("com.papa.mgsim.aidl.service"),
						serviceConnection, Service.BIND_AUTO_CREATE);

				fbaView.emuSetPause(false);
				// Message 0 moves the loading-screen removal to the UI thread, since this runs on
				// the worker thread.
				mHandler.sendEmptyMessage(0);
			}
		});

		th.start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				// If the first-run prompt is still up, the game is paused through onPause until
				// the user dismisses it; otherwise it is unpaused again.
				if (EmuActivity.getShowLoadingPrompt()) {
					onPause();
				} else {
					if (fbaView != null) {
						fbaView.emuSetPause(false);
					}
				}

				loadGameView(false);
				break;
			}
		}
	};

	/**
	 * Pausing on stop keeps the core from running while the screen is hidden.
	 */
	protected void onStop() {
		Log.i("STOP", "ONSTOP");
		pauseGame();
		super.onStop();
	}

	/**
	 * Only swaps the sound icon to match the given state; it does not change audio.
	 */
	private void setSoundMemu(boolean soundState) {
		if (soundState) {
			iv_set_sound.setImageDrawable(getResources().getDrawable(
					R.drawable.emu_sound_open));
		} else {
			iv_set_sound.setImageDrawable(getResources().getDrawable(
					R.drawable.emu_sound_close));
		}
	}

	/**
	 * 设置是否开启声音
	 */
	private void setSound() {
		// Both branches flip enableAudio. Sound that was on is saved as off and muted with 0;
		// sound that was off is unmuted with 1 and saved as on. The icon then follows the new
		// value.
		if (AppConfig.enableAudio) {
			AppConfig.enableAudio = AppConfig.enableAudio ? false : true;
			setSoundConfig("enableAudio", AppConfig.enableAudio);
			Emulator.setSoundEnable(0);
		} else {
			AppConfig.enableAudio = AppConfig.enableAudio ? false : true;
			Emulator.setSoundEnable(1);
			setSoundConfig("enableAudio", true);
		}
		setSoundMemu(AppConfig.enableAudio);
	}

	/**
	 * 把声音信息保存在config中
	 */
	private void setSoundConfig(String key, boolean value) {
		// Writes to the app's default preferences with a synchronous commit, then has AppConfig
		// reload its values from them.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		Editor ed = sp.edit();
		ed.putBoolean(key, value);
		ed.commit();
		AppConfig.updateConfig(this);
	}

	/**
	 * Opens the custom key editor on top of the game. CUSTOM_KEY stays true while it is open,
	 * which stops startGame from unpausing and showSettingMenu from opening.
	 */
	public void inputSetDiy() {
		TouchMap.CUSTOM_KEY = true;
		if (mdlg != null) {
			mdlg.dismiss();
		}
		InputEditWindow menuWindow = InputEditWindow
				.getDefaultInputEditWindow(EmuActivity.this);
		View view = menuWindow.init();
		parentView.addView(view);
		pauseGame();
	}

	/**
	 * Rebuilds the settings dialog after the custom key editor closes and opens the key-setting
	 * panel with the joypad tab checked.
	 */
	public void onEditBack() {
		initSettingMenu();
		chooseKeySttingModel(parmView);
		lastChoose = btnSetJoypad;
		GameKeySetting keySetting = GameKeySetting.getDefaultGameKeySetting(
				EmuActivity.this, gamePad, EmuActivity.this);
		keySetting.setKeySettingView(parmView);
		lastChoose.setChecked(true);
	}

	/**
	 * Each call inflates a new dialog with the save-state panel as the default tab; the checkpoint
	 * tab is hidden. parmView is pointed at the new dialog, so panels built later draw into it.
	 */
	public void initSettingMenu() {
		// 初始化弹出菜单内容

		View view = getLayoutInflater().inflate(R.layout.emu_menu_layout_main,
				null);
		btnSetCheat = (RadioButton) view.findViewById(R.id.btn_set_cheat);
		btnSetCheckPoint = (RadioButton) view
				.findViewById(R.id.btn_choose_checkpoint);
		btnSetCheckPoint.setVisibility(View.GONE);
		btnSetScreen = (RadioButton) view.findViewById(R.id.btn_set_screen);
		btnSetJoypad = (RadioButton) view.findViewById(R.id.btn_set_joypad);
		btnSetState = (RadioButton) view.findViewById(R.id.btn_set_state);
		View btnSetSound = view.findViewById(R.id.set_sound);
		Button btnBack = (Button) view.findViewById(R.id.btn_set_back);
		Button btnExit = (Button) view.findViewById(R.id.btn_set_exit);
		iv_set_sound = (ImageView) view.findViewById(R.id.iv_set_sound);
		setSoundMemu(AppConfig.enableAudio);

		// 事件处理
		btnSetCheat.setOnClickListener(onMenuItemClickListener);
		btnSetCheckPoint.setOnClickListener(onMenuItemClickListener);
		btnSetScreen.setOnClickListener(onMenuItemClickListener);
		btnSetJoypad.setOnClickListener(onMenuItemClickListener);
		btnSetState.setOnClickListener(onMenuItemClickListener);
		btnSetSound.setOnClickListener(onMenuItemClickListener);
		btnBack.setOnClickListener(onMenuItemClickListener);
		btnExit.setOnClickListener(onMenuItemClickListener);
		lastChoose = btnSetState;

		mdlg = new MyDialog(EmuActivity.this, view, EmuActivity.this);
		parmView = (ViewGroup) view.findViewById(R.id.layout_centre);
		StateManager stateSave = new StateManager(EmuActivity.this,
				AppConfig.lastRomPath, EmuActivity.this);
		stateSave.setHandler(fbaView);
		stateSave.showSaveStateDlg(parmView);
		// Any exception from show is swallowed, so the menu may simply not appear.
		try {
			mdlg.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the given container with three choices: the simple layout opens the default
	 * key-setting panel, DIY opens the full-screen key editor, and handle opens controller
	 * mapping.
	 */
	public void chooseKeySttingModel(ViewGroup view) {
		View cView = LayoutInflater.from(EmuActivity.this).inflate(
				R.layout.emu_key_setting_model_choose, null);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		cView.setLayoutParams(params);
		Button simple = (Button) cView.findViewById(R.id.btn_menu_simple);
		Button diy = (Button) cView.findViewById(R.id.btn_menu_diy);
		Button handle = (Button) cView.findViewById(R.id.btn_menu_handle);

		simple.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GameKeySetting keySetting = GameKeySetting
						.getDefaultGameKeySetting(EmuActivity.this, gamePad,
								EmuActivity.this);
				keySetting.setKeySettingView(parmView);
			}
		});

		diy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进行新的设置
				inputSetDiy();
			}
		});

		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GameKeySetting keySetting = GameKeySetting
						.getDefaultGameKeySetting(EmuActivity.this, gamePad,
								EmuActivity.this);
				// The controller panel gets the settings dialog so it can attach its key listener
				// to it and catch presses while the dialog has focus.
				keySetting.setDialog(mdlg);
				keySetting.showHandlePrompt();
				keySetting.getHandleStyleSettingView(parmView);
				keySetting.attachOnKeyListener(mdlg);
			}
		});

		view.removeAllViews();
		view.addView(cView);
	}

	/**
	 * Confirms a game reset. On yes it closes both dialogs and sends VALUE_RESET to the view, and
	 * also queues it in specialCtrl so the next single-player frame passes it to player 0.
	 */
	private void reStartDlg() {
		View view = LayoutInflater.from(this)
				.inflate(R.layout.emu_dlg_exit, null);
		final Dialog dl = new MyDialog(this, view, null,
				R.style.dialog_error);
		Button exit = (Button) view.findViewById(R.id.bt_exitdlg);
		((TextView) view.findViewById(R.id.tv_doc_exit_dlg))
				.setText(R.string.is_re_star);
		Button back = (Button) view.findViewById(R.id.bt_back_exitdlg);
		exit.setText(getResources().getString(R.string.DlgYes));
		back.setText(getResources().getString(R.string.DlgNo));
		OnClickListener onclick_dlg = new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_back_exitdlg:
					dl.dismiss();
					break;
				case R.id.bt_exitdlg:
					if (mdlg != null) {
						mdlg.dismiss();
					}
					if (dl != null) {
						dl.dismiss();
					}
					// 4096: 重置游戏
					fbaView.emuSpecialCtrl(EmuConfig.VALUE_RESET);
					specialCtrl = EmuConfig.VALUE_RESET;
					break;
				default:
					break;
				}
			}
		};
		exit.setOnClickListener(onclick_dlg);
		back.setOnClickListener(onclick_dlg);
		try {
			dl.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Pauses first so the game waits while the user decides; "back" resumes through startGame and
	 * "exit" ends the process through exit().
	 */
	private void exitDlg() {
		View view = LayoutInflater.from(this)
				.inflate(R.layout.emu_dlg_exit, null);
		final Dialog dl = new MyDialog(this, view, this,
				R.style.dialog_error);
		Button exit = (Button) view.findViewById(R.id.bt_exitdlg);
		Button back = (Button) view.findViewById(R.id.bt_back_exitdlg);
		// 暂停游戏
		pauseGame();
		OnClickListener onclick_dlg = new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_back_exitdlg:
					dl.dismiss();
					// 恢复游戏
					startGame();
					break;
				case R.id.bt_exitdlg:
					dl.dismiss();
					exit();
					break;
				default:
					break;
				}
			}
		};
		exit.setOnClickListener(onclick_dlg);
		back.setOnClickListener(onclick_dlg);
		try {
			dl.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Steps run in order: window flags, config, intent checks, native core init, game view,
		// pad and key bindings, then loading. Later steps read values set by earlier ones.
		super.onCreate(savedInstanceState);
		// 先把Activity添加到一个集合中
		AgentApp.getInstance().addActivity(EmuActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// AppConfig must be read before anything below uses its render mode, language, paths or
		// pad settings.
		AppConfig.initialise(this);

		Intent intent = getIntent();
		if (intent == null) {
			exit();
			return;
		}

		String path = intent.getStringExtra("romPath");
		GameID = intent.getStringExtra("gameID");

		// A missing or empty "romPath" extra ends the process without starting the core.
		if (path == null || path.length() == 0) {
			exit();
		} else {
			romPath = path;

			startMode = intent.getIntExtra("startMode", 0);
			// Every start mode other than restart is treated as net play; only the client mode
			// takes a server IP from the intent.
			if (startMode != AppConfig.START_MODE_RESTART) {
				isConnected = true;
				m_nNetFrame = -1;

				if (startMode == AppConfig.START_MODE_NETCLIENT) {
					server_ip = intent.getStringExtra("serverIP");
				}
			}

			romName = AppConfig.getNameNoExt(romPath);
			// The native core is set up with the ROM name before either view's Initialise runs.
			Emulator.soInit(AppConfig.language, AppConfig.getLibpath(this),
					romName, AppConfig.APP_PATH);
			Emulator.ipsInit(AppConfig.language);

			LayoutInflater inflater = LayoutInflater.from(EmuActivity.this);

			// CPU render mode uses the FbaView layout and any other mode the GL surface layout;
			// both views are stored as fbaView.
			if (AppConfig.renderMode == AppConfig.RENDER_MODE_CPU) {
				try {
					parentView = (ViewGroup) inflater.inflate(
							R.layout.emulator, null);
					setContentView(parentView);
				} catch (Exception e) {
				}

				FbaView view = (FbaView) findViewById(R.id.gameView);
				fbaView = view;
				view.Initialise();
			} else {
				try {
					parentView = (ViewGroup) inflater.inflate(
							R.layout.emulator_mygl, null);
					setContentView(parentView);
				} catch (Exception e) {
				}

				FbaGLSurface view = (FbaGLSurface) findViewById(R.id.gameGLSurface);
				fbaView = view;
				view.Initialise();
			}

			gamePad = (GameOverlay) findViewById(R.id.gamePad);
			// The keyboard must exist before loadKeyBindings, which returns early when it is null,
			// and it is then shared through AppConfig.
			keyboard = new Keyboard(gamePad, null);

			loadKeyBindings(getPreferences(Context.MODE_PRIVATE));
			AppConfig.keyboard = keyboard;

			settingMenu = (ImageView) findViewById(R.id.iv_popo_buttom);
			backToPlatform = (ImageView) findViewById(R.id.iv_popo_game_platform);
			backToPlatform.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDlg();
				}
			});
			// In net play the settings button is hidden so the menu cannot pause or reset one
			// side.
			if (isConnected) {
				settingMenu.setVisibility(View.GONE);
			}

			if (settingMenu != null) {
				settingMenu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						showSettingMenu();
					}
				});
			}

			// The per-game config must load first because auto layout takes its fire button count
			// for the pad.
			GameConfig.loadGameConfig(this,
					AppConfig.getNameNoExt(EmuActivity.romPath));
			if (AppConfig.bAutoLayoutBtn) {
				gamePad.Initialise(getWindowManager().getDefaultDisplay(),
						AppConfig.getNameNoExt(EmuActivity.romPath),
						parentView,
						GameConfig.fireBtnCount);
			} else {
				gamePad.Initialise(getWindowManager().getDefaultDisplay(),
						AppConfig.getNameNoExt(EmuActivity.romPath),
						parentView, 0);
			}
			try {
				gamePad.setActive(AppConfig.enablePad);
			} catch (Exception e) {
			}

			IntentFilter intentFilter = new IntentFilter();
			registerReceiver(receiver, intentFilter);

			am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// This replaces any start mode, net modes included, when the ROM matches the last one
			// played. enterGame then resumes instead of loading, and onServiceConnected makes
			// neither start call.
			if (romPath.equalsIgnoreCase(AppConfig.lastRomPath)) {
				startMode = AppConfig.START_MODE_RESUME_LAST;
			}

			// When the loading prompt is shown, enterGame is not started here.
			loadPromptView();
			if (!getShowLoadingPrompt()) {
				enterGame();
			}

			// Orientations other than the four listed leave AppConfig.landscape as it was.
			if (AppConfig.screenOrientation == AppConfig.ORIENT_LANDSCAPE
					|| AppConfig.screenOrientation == AppConfig.ORIENT_LANDSCAPE_REV) {
				AppConfig.landscape = true;
			} else if (AppConfig.screenOrientation == AppConfig.ORIENT_PORTRAIT
					|| AppConfig.screenOrientation == AppConfig.ORIENT_PORTRAIT_REV) {
				AppConfig.landscape = false;
			}
		}
	}

	/**
	 * Static, so the flag is shared through EmuActivity rather than kept per instance.
	 */
	public static void setShowLoadingPrompt(boolean show) {
		EmuActivity.showLoadingPrompt = show;
	}

	public static boolean getShowLoadingPrompt() {
		return EmuActivity.showLoadingPrompt;
	}

	private void loadPromptView() {
		// The prompt view's visibility is decided from the activity's private preferences under
		// SHOW_LOADING_PROMPT.
		final View loadPromptView = findViewById(R.id.i_game_loading_prompt);
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		sp.edit().putBoolean(SHOW_LOADING_PROMPT, false).commit();
		boolean showPrompt = sp.getBoolean(SHOW_LOADING_PROMPT, true);
		if (!showPrompt) {
			final ViewGroup parentGroup = (ViewGroup) loadPromptView
					.getParent();
			parentGroup.removeView(loadPromptView);
		} else {
			sp.edit().putBoolean(SHOW_LOADING_PROMPT, false).commit();
			setShowLoadingPrompt(true);
			View knowView = loadPromptView
					.findViewById(R.id.iv_loading_pre_prompt_iknow);
			knowView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismissing the prompt removes its view, clears the static flag and calls
					// onResume, which restarts the game because the flag no longer holds it
					// paused.
					final ViewGroup parentGroup = (ViewGroup) loadPromptView
							.getParent();
					parentGroup.removeView(loadPromptView);
					setShowLoadingPrompt(false);

					onResume();
				}
			});
		}
	}

	/**
	 * Mirrors the pad alpha onto the two overlay buttons so they fade with the pad.
	 */
	public void setSettingsAlpha() {
		int alpha = gamePad.getPadAlpha();
		settingMenu.setAlpha(alpha);
		backToPlatform.setAlpha(alpha);
	}

	/**
	 * Does nothing while the custom key editor is open or while a settings dialog is already
	 * showing, so a second dialog is never stacked.
	 */
	private void showSettingMenu() {
		if (!TouchMap.CUSTOM_KEY) {
			if (mdlg == null || !mdlg.isShowing()) {
				this.initSettingMenu();
			}
		}
	}

	/**
	 * Regaining focus resumes the game and relays out the DIY window if it is open; losing focus
	 * pauses. startGame itself does nothing while CUSTOM_KEY is set.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		// pause emulator if we lose focus
		if (hasFocus) {
			startGame();
			InputEditWindow inputEditWindow = InputEditWindow.getDefaultInputEditWindow(this);
			inputEditWindow.reLayoutDiyWindow();
		} else {
			pauseGame();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is swallowed unless the device flag is set, and menu goes to the framework. Any
		// other key, with physical keys enabled, is released for the player mapped to its device;
		// keys from devices with no player are ignored. Every key except menu reports handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && !AppConfig.IsXperiaPlay) {
			// back key is consumed here
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return super.onKeyUp(keyCode, event);
		} else if (AppConfig.enablePhysicalKey) {
			int player = AppConfig.inputDeviceToPlayer(event.getDevice());
			if (player != -1) {
				handleKey(player, keyCode, false);
			}
		}

		return true;
	}

	@Override
	protected void onPause() {
		pauseGame();
		fbaView.emuSetStatus(IEmuControl.ACTIVITY_PAUSE);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Landscape, pad state and view config are refreshed first. Play resumes only when no
		// settings dialog is showing, so returning to an open menu keeps the game paused.
		if (AppConfig.screenOrientation == AppConfig.ORIENT_LANDSCAPE
				|| AppConfig.screenOrientation == AppConfig.ORIENT_LANDSCAPE_REV) {
			AppConfig.landscape = true;
		} else if (AppConfig.screenOrientation == AppConfig.ORIENT_PORTRAIT
				|| AppConfig.screenOrientation == AppConfig.ORIENT_PORTRAIT_REV) {
			AppConfig.landscape = false;
		}
		try {
			gamePad.setActive(AppConfig.enablePad);
		} catch (Exception e) {
		}
		fbaView.emuUpdateConfig();
		fbaView.emuSetStatus(IEmuControl.ACTIVITY_RESUME);

		if (mdlg == null || !mdlg.isShowing()) {
			startGame();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Teardown runs in order: loading dialog, receiver, service binding (only after a
		// successful start), slideshow executor, cheat manager and net connection.
		if (prgDialog != null && prgDialog.isShowing()) {
			prgDialog.cancel();
		}

		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		if (serviceConnection != null && startRet == 0) {
			unbindService(serviceConnection);
		}
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		CheatManager.deleteDefaultCheatManager();
		onDisconnect();
		super.onDestroy();
	}

	/**
	 * Checks all 16 slots of the player's map, so a keycode bound to several slots updates all of
	 * them. A press sets the slot's bits and a release clears them. The ROMS_ORIENT_VERTICAL bit
	 * (4) of romOrient selects the rotated value table. Returns true if any slot matched.
	 */
	private boolean handleOnePlayer(int player, int keyCode, boolean isDown) {
		boolean handled = false;
		for (int i = 0; i < AppConfig.MAX_KEY; i++) {
			if (keyCode == AppConfig.keyMap[player][i]) {
				// With turbo on, each matching slot's auto-fire flag follows the key: set on
				// press, cleared on release.
				if(GameConfig.enableTurbo){
					GameConfig.setKeyAutoFire(i, isDown);
				}
				// 竖版游戏使用旋转后的按键值
				if (isDown) {
					// Example: with a slot value of 0x10, a press turns an input word of 0x01 into
					// 0x11 and a release turns it back into 0x01. Vertical ROMs use the rotated
					// table instead.
					if((GameConfig.romOrient & RomInfo.ROMS_ORIENT_VERTICAL) != 0 ){
						AppConfig.mInputData[player] |= AppConfig.keyMapValueRot[i];
					}
					else{
						AppConfig.mInputData[player] |= AppConfig.keyMapValue[i];
					}
				} else {
					if((GameConfig.romOrient & RomInfo.ROMS_ORIENT_VERTICAL) != 0  ){
						AppConfig.mInputData[player] &= ~AppConfig.keyMapValueRot[i];
					}
					else{
						AppConfig.mInputData[player] &= ~AppConfig.keyMapValue[i];
					}
				}

				handled = true;
			}
		}

		return handled;
	}

	/**
	 * Keycodes of 0 or below are ignored. With oneController on, a key that the device's player
	 * lacks is tried on players 1 upward, stopping at the first match; for example, a key bound
	 * only for player 2 updates player 2 when player 0 has no match.
	 */
	private boolean handleKey(int player, int keyCode, boolean isDown) {
		boolean handled = false;
		if(keyCode > 0) {
			handled = handleOnePlayer(player, keyCode, isDown);
			if(AppConfig.oneController){
				if(!handled){
					for (int i = 1; i < AppConfig.MAX_PLAYER; i++){
						if(handleOnePlayer(i, keyCode, isDown)){
							handled = true;
							break;
						}
					}
				}
			}
		}

		return handled;
	}

	/**
	 * True for the four D-pad direction keys only.
	 */
	boolean ignoreDpadKey(KeyEvent event) 
	{
		int keyCode = event.getKeyCode();
		return (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
	}
	
	/**
	 * Returns from the custom key editor to a new settings dialog showing the key-setting choices
	 * with the joypad tab checked.
	 */
	public void exitDiy() {
		initSettingMenu();
		chooseKeySttingModel(parmView);
		btnSetJoypad.setChecked(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AppConfig.logE("startMode->"+startMode+";  startRet->"+startRet);
	
		boolean handled;
		// Back closes the custom key editor when it is open. Otherwise it opens the exit dialog,
		// unless net play has not started counting frames yet; in every case back counts as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && !AppConfig.IsXperiaPlay()) {
			if (TouchMap.CUSTOM_KEY) {
				InputEditWindow.getDefaultInputEditWindow(this).removeSelf();
				exitDiy();
			} else if (!isConnected || m_nNetFrame != -1) {
				exitDlg();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Looks up "<name>.htm" for the last ROM played, not the current one, and falls back to the
	 * search page in assets.
	 */
	String findGameInfoFile() {
		String name = AppConfig.getNameNoExt(AppConfig.lastRomPath);
		String path = AppConfig.INFO_PATH + name + ".htm";

		File file = new File(path);
		if (file.exists()) {
			path = AppConfig.filePathToURL(path);
		} else {
			path = "file:///android_asset/search.htm";
		}

		return path;
	}

	/**
	 * Maps the list positions to actions: 0 Wi-Fi server, 1 Wi-Fi connect dialog, 2 bluetooth
	 * server after an enable check, 4 disconnect.
	 */
	void showNetplayMenu() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					onWifiServer();
				} else if (which == 1) {
					showDialog(DIALOG_WIFI_CONNECT);
				} else if (which == 2) {
					if (checkBluetoothEnabled(REQUEST_ENABLE_BT_SERVER)) {
						onBluetoothServer();
					}
				} else if (which == 4) {
					onDisconnect();
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String items[] = {
				getResources().getString(R.string.netWifiServer),
				getResources().getString(R.string.netWifiClient),
				getResources().getString(R.string.netBTServer),
				getResources().getString(R.string.netBTClient),
				getResources().getString(R.string.netDisconnect) };

		builder.setTitle(R.string.netplayTitle);
		builder.setItems(items, clickListener);
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(true);
		try {
			dlg.show();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.emulator, menu);
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// Closing the options menu always unpauses the game.
		fbaView.emuSetPause(false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item returns true; unknown items go to the framework.
		if (item.getItemId() == R.id.menu_wifi_server) { // wifi server
			onWifiServer();
		} else if (item.getItemId() == R.id.menu_wifi_client) { // wifi client
			showDialog(DIALOG_WIFI_CONNECT);
		} else if (item.getItemId() == R.id.menu_netplay_connect) {
			showNetplayMenu();
		} else if (item.getItemId() == R.id.menu_netplay_sync) {
			onNetPlaySync();
		} else if (item.getItemId() == R.id.menu_close) {
			exit();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Posts to the main looper so callers on any thread can refresh the pad's visibility.
	 */
	public void updateGamePad() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				gamePad.updateVisible();
			}
		};
		new Handler(getMainLooper()).post(run);
	}

	/**
	 * Dismisses any earlier wait dialog so only one exists, and returns the new one unshown.
	 */
	private Dialog createNetWaitDialog(CharSequence title, CharSequence message) {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
		waitDialog = new NetWaitDialog();
		waitDialog.setTitle(title);
		waitDialog.setMessage(message);

		return waitDialog;
	}

	private void applyNetplaySettings() {
	}

	private void ensureDiscoverable() {
		// Only asks the system for discoverable mode when the device is not already discoverable.
		if (!Wrapper.isBluetoothDiscoverable()) {
			Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
			startActivity(intent);
		}
	}

	/**
	 * Starts a TCP server on the Wi-Fi address. isConnected and the frame counter are set before
	 * listening, and a failed listen clears isConnected again.
	 */
	private void onWifiServer() {

		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
		// Without Wi-Fi info the address becomes 0, which builds 0.0.0.0.
		int ip = info != null ? info.getIpAddress() : 0;
		InetAddress addr = null;
		try {
			// The int address is unpacked low byte first. Example: 0x0100A8C0 gives bytes C0 A8 00
			// 01, which is 192.168.0.1.
			addr = InetAddress.getByAddress(new byte[] { (byte) ip, (byte) (ip >>> 8), (byte) (ip >>> 16), (byte) (ip >>> 24) });
		} catch (UnknownHostException e) {
		}

		int port = NETPLAY_TCP_PORT;
		try {
			isConnected = true;
			m_nNetFrame = -1;
			NetPlayService np = new NetPlayService(netPlayHandler);
			np.tcpListen(addr, port);
			netPlayService = np;
		} catch (IOException e) {
			isConnected = false;
		}
	}

	/**
	 * Connects as a TCP client. Only a dotted IPv4 string is resolved; anything else leaves addr
	 * null. A port that does not parse stays 0, and the connect is made with whatever values
	 * result.
	 */
	private void onWifiConnect() {
		InetAddress addr = null;
		try {
			if (InetAddressUtils.isIPv4Address(server_ip)) {
				addr = InetAddress.getByName(server_ip);
			}
		} catch (UnknownHostException e) {
		}

		int port = 0;
		try {
			port = Integer.parseInt(server_port);
		} catch (NumberFormatException e) {
		}

		isConnected = true;
		m_nNetFrame = -1;
		netPlayService = new NetPlayService(netPlayHandler);
		netPlayService.tcpConnect(addr, port);
	}

	/**
	 * The net flags are only set once listening succeeds. The wait dialog turns any tap into a
	 * discoverable-mode request so the other device can find this one.
	 */
	private void onBluetoothServer() {
		try {
			NetPlayService np = new NetPlayService(netPlayHandler);
			np.bluetoothListen();
			netPlayService = np;
			isConnected = true;
			m_nNetFrame = -1;
		} catch (IOException e) {
			isConnected = false;
			return;
		}

		createNetWaitDialog(getText(R.string.netBTServer), getString(R.string.bluetooth_server_listening));
		waitDialog.setOnClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int button) {
				ensureDiscoverable();
			}
		});
		try {
			waitDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Connects to the given bluetooth address and shows a cancelable wait dialog until
	 * netPlayHandler gets the connected message.
	 */
	private void onBluetoothConnect(String address) {
		try {
			NetPlayService np = new NetPlayService(netPlayHandler);
			np.bluetoothConnect(address);
			netPlayService = np;
			isConnected = true;
			m_nNetFrame = -1;
		} catch (IOException e) {
			isConnected = false;
			return;
		}

		try {
			createNetWaitDialog(getText(R.string.netBTClient), getString(R.string.client_connecting)).show();
		} catch (Exception e) {
		}
	}

	/**
	 * Pauses, then sends a state to the peer. The ROM's ".net" state is loaded if present;
	 * otherwise the current state is saved to the temp file. The game is reset and the file's
	 * bytes sent. Only the temp file is deleted afterwards.
	 */
	private void onNetPlaySync() {
		boolean isNetFile = true;
		File file = new File(romPath + ".net");

		try {
			AppConfig.logD("onNetPlaySync");

			fbaView.emuSetPause(true);

			if (file.exists()) {
				AppConfig.logD("onNetPlaySync net file exits, load net file");
				isNetFile = true;
				Emulator.loadState(romPath + ".net");
			} else {
				AppConfig.logD("onNetPlaySync net file not exits, load temp file");
				isNetFile = false;
				file = getTempStateFile();
				Emulator.saveState(file.getAbsolutePath());
			}

			fbaView.emuSpecialCtrl(EmuConfig.VALUE_RESET);

			netPlayService.sendSavedState(readFile(file));
		} catch (IOException e) {
		}

		if (!isNetFile) {
			file.delete();
		}
	}

	/**
	 * Clears the net flags even when no service exists. With a service, pending sync messages are
	 * removed before the link is closed and dropped.
	 */
	private void onDisconnect() {
		isConnected = false;
		m_nNetFrame = -1;

		if (netPlayService != null) {
			stopAutoSyncClient();
			netPlayService.disconnect();
			isConnected = false;
			netPlayService = null;

			AppConfig.logD("onDisconnect");
		}
	}

	/**
	 * Resets the net counters and schedules one MESSAGE_SYNC_CLIENT after autoSyncClientInterval
	 * milliseconds.
	 */
	private void startAutoSyncClient() {
		AppConfig.logD("startAutoSyncClient");
		startNetPlay();
		netPlayHandler.sendMessageDelayed(netPlayHandler.obtainMessage(MESSAGE_SYNC_CLIENT), autoSyncClientInterval);
	}

	private void stopAutoSyncClient() {
		netPlayHandler.removeMessages(MESSAGE_SYNC_CLIENT);
	}

	/**
	 * Restarts frame counting at 0 with empty key blocks, so the next onFrameUpdate sends its keys
	 * at once.
	 */
	private void startNetPlay() {
		m_nNetStartFrame = 0;
		m_nNetFrame = 0;
		keylocal = new NetInput();
		keyremote = new NetInput();
	}

	/**
	 * Message 6 is handled even before a service exists. All other messages are ignored while
	 * netPlayService is null, so a late event after a disconnect has no effect.
	 */
	private Handler netPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 6) { // 连接网络对战
				try {
					// Sleeps 100 ms on the handler's thread before opening the connection.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The server plays as player 0 and the client as player 1, matching the key order
				// onFrameUpdate uses.
				if (startMode == AppConfig.START_MODE_NETSERVER) {
					AppConfig.curPlayer = 0;
					onWifiServer();
				} else if (startMode == AppConfig.START_MODE_NETCLIENT) {
					AppConfig.curPlayer = 1;
					onWifiConnect();
				}
			} else if (netPlayService != null)
				switch (msg.what) {
				// The peer's state bytes are written to the temp file, loaded, and the game reset
				// and counting restarted. The file is deleted in every case, and the reply is sent
				// even if writing failed.
				case 5: // saved state
					AppConfig.logD("handler MESSAGE_SAVED_STATE");
					File file = getTempStateFile();

					try {
						writeFile(file, (byte[]) msg.obj);
						fbaView.emuSetPause(true);
						Emulator.loadState(file.getAbsolutePath());
						fbaView.emuSpecialCtrl(EmuConfig.VALUE_RESET);
						fbaView.emuSetPause(false);
						startNetPlay();
					} catch (IOException e) {
					} finally {
						file.delete();
					}

					netPlayService.sendMessageReply();
					break;

				case 7: // sync client
					AppConfig.logD("handler MESSAGE_SYNC_CLIENT");

					// A sync request only marks the session connected and acknowledges it.
					isConnected = true;

					netPlayService.sendMessageReply();
					break;

				case 3:
					netPlayService.sendMessageReply();
					break;

				// Both sides restart frame counting from 0 on connect, then acknowledge and close
				// any wait dialog.
				case 1: // connected
					AppConfig.logD("handler MESSAGE_CONNECTED");
					startNetPlay();

					applyNetplaySettings();
					AppConfig.logD("reset m_nNetFrame");
					netPlayService.sendMessageReply();
					
					if (waitDialog != null) {
						waitDialog.dismiss();
						waitDialog = null;
					}
					break;

				case 2: // disconnected
					AppConfig.logD("handler MESSAGE_DISCONNECTED");

					int error = R.string.connection_closed;
					// arg1 1 retries the client connection and returns without tearing down; 2
					// selects the protocol-incompatible message; any other value reports the
					// connection as closed.
					switch (msg.arg1) {
					case 1:
						onWifiConnect();
						return;
					case 2:
						error = R.string.protocol_incompatible;
						break;
					}
					onDisconnect();
					if (waitDialog != null) {
						waitDialog.dismiss();
						waitDialog = null;
					}
					Toast.makeText(EmuActivity.this, error, Toast.LENGTH_LONG).show();
					break;
				// Resets the game and acknowledges.
				case 4: // reset rom
					AppConfig.logD("handler MESSAGE_RESET_ROM");
					fbaView.emuSpecialCtrl(EmuConfig.VALUE_RESET);
					netPlayService.sendMessageReply();
					break;
				}
		}
	};

	/**
	 * Indeterminate, cancelable wait dialog. With a click listener set, each touch release is
	 * passed on as a BUTTON1 click and consumed; cancelling it tears down the net session.
	 */
	private class NetWaitDialog extends ProgressDialog implements DialogInterface.OnCancelListener {

		private DialogInterface.OnClickListener onClickListener;

		public NetWaitDialog() {
			super(EmuActivity.this);
			setIndeterminate(true);
			setCancelable(true);
			setOnCancelListener(this);
		}

		public void setOnClickListener(DialogInterface.OnClickListener l) {
			onClickListener = l;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			if (onClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
				onClickListener.onClick(this, DialogInterface.BUTTON1);
				return true;
			}

			return super.dispatchTouchEvent(event);
		}

		@Override
		public void onCancel(DialogInterface dialog) {

			// Cancelling drops the service and returns the net state to not connected with frame
			// counting stopped.
			waitDialog = null;
			netPlayService.disconnect();
			netPlayService = null;
			isConnected = false;
			m_nNetFrame = -1;
		}
	}

	/**
	 * Current FRAME_STEP key blocks for this side and the peer; onFrameUpdate reads slot
	 * m_nNetFrame % FRAME_STEP of each.
	 */
	private NetInput keylocal;
	private NetInput keyremote;

	/**
	 * Runs on the main looper: a showing menu dialog is closed and the game unpaused, a hidden one
	 * only pauses the game.
	 */
	void switchMenuDialog() {
		Runnable r = new Runnable() {
			public void run() {
				if (menuDialog != null) {
					if (menuDialog.isShowing()) {
						menuDialog.dismiss();
						fbaView.emuSetPause(false);
					} else {
						fbaView.emuSetPause(true);

					}
				}
			}
		};
		new Handler(getMainLooper()).post(r);
	}

	/**
	 * Packs state2 into the high 16 bits and the low 16 bits of state1. Example: 0x12345 and 0x3
	 * give 0x32345.
	 */
	private static int makeKeyStates(int state1, int state2) {
		return (state2 << 16) | (state1 & 0xffff);
	}

	/**
	 * Turbo phase counter. onFrameUpdate advances it each frame and wraps it to 0 at
	 * AppConfig.turboSpeed.
	 */
	private long turbo=0;	

	public void setTuro()
	{
		// Each check runs only when the button's bit is already set in autoFireKey, so the net
		// effect is to clear it in the second half of the turbo cycle. With both speeds at 8,
		// phases 0 to 3 keep it pressed and 4 to 7 release it. The stored input word is left
		// untouched, so the held state is back the next frame.
		if(AbstractController.turboA && (autoFireKey & 0x40) != 0){
			if(turbo < GameConfig.turboSpeed/2)
				autoFireKey |=  AppConfig.keyMapValue[6];
			else
				autoFireKey &= ~AppConfig.keyMapValue[6];				
		}
		if(AbstractController.turboB && (autoFireKey & 0x80) != 0){
			if(turbo < GameConfig.turboSpeed/2)
				autoFireKey |=  AppConfig.keyMapValue[7];
			else
				autoFireKey &= ~AppConfig.keyMapValue[7];				
		}
		if(AbstractController.turboC && (autoFireKey & 0x100) != 0){
			if(turbo < GameConfig.turboSpeed/2)
				autoFireKey |=  AppConfig.keyMapValue[8];
			else
				autoFireKey &= ~AppConfig.keyMapValue[8];				
		}
		if(AbstractController.turboD && (autoFireKey & 0x200) != 0){
			if(turbo < GameConfig.turboSpeed/2)
				autoFireKey |=  AppConfig.keyMapValue[9];
			else
				autoFireKey &= ~AppConfig.keyMapValue[9];				
		}
		if(AbstractController.turboF1 && (autoFireKey & AppConfig.keyMapValue[12]) != 0){
			if(turbo < GameConfig.turboSpeed/2)
				autoFireKey |=  AppConfig.keyMapValue[12];
			else
				autoFireKey &= ~AppConfig.keyMapValue[12];				
		}				
		if(AbstractController.turboF2 && (autoFireKey & AppConfig.keyMapValue[13]) != 0){
			if(turbo < GameConfig.turboSpeed/2)
				autoFireKey |=  AppConfig.keyMapValue[13];
			else
				autoFireKey &= ~AppConfig.keyMapValue[13];				
		}
		if(AbstractController.turboF3 && (autoFireKey & AppConfig.keyMapValue[14]) != 0){
			if(turbo < GameConfig.turboSpeed/2)
				autoFireKey |=  AppConfig.keyMapValue[14];
			else
				autoFireKey &= ~AppConfig.keyMapValue[14];				
		}
		if(AbstractController.turboF4 && (autoFireKey & AppConfig.keyMapValue[15]) != 0){
			if(turbo < GameConfig.turboSpeed/2)
				autoFireKey |=  AppConfig.keyMapValue[15];
			else
				autoFireKey &= ~AppConfig.keyMapValue[15];				
		}				
	}
	
	/**
	 * Returns 1 when key states were handed to the core this frame and 0 while net play is waiting
	 * to start.
	 */
	public int onFrameUpdate() {
		turbo++;
		if(turbo  >= AppConfig.turboSpeed){
			turbo = 0;
		}
		// The turbo-adjusted copy is kept apart from mInputData, so turbo never erases the held
		// keys.
		autoFireKey = AppConfig.mInputData[AppConfig.curPlayer];
		setTuro();
		
		
		if (!isConnected) { // 运行在单人模式

			// In single-player mode only the local player gets the turbo-adjusted word; the others
			// get their raw words.
			for (int i = 0; i < AppConfig.MAX_PLAYER; i++) {
				if(i==AppConfig.curPlayer)
					Emulator.setKeyState(i, autoFireKey);
				else
					Emulator.setKeyState(i, AppConfig.mInputData[i]);
			}

			// A queued control word replaces player 0's keys for exactly one frame, and player 0's
			// held input is cleared with it.
			if (specialCtrl > 0) {
				Emulator.setKeyState(0, specialCtrl);
				AppConfig.mInputData[0] = 0;
				specialCtrl = 0;
			}
			return 1;
		}
		try {
			if (netPlayService == null) {
				return 0;
			}

			if (! isConnected) {
				return 0;
			}

			// Waits until the connected message has set the counter to 0.
			if (m_nNetFrame < 0) {
				return 0;
			}
			try { // 将输入并入m_nNetKeys

					// With 12 slots, a run of more than 12 unsent frames fails here and is only
					// logged.
					m_nNetKeys[m_nNetFrame - m_nNetStartFrame] = autoFireKey;
				}
			 catch (Exception ex) {
				AppConfig.logE("m_nNetKeys error m_nNetFrame = " + m_nNetFrame
						+ " m_nNetStartFrame = " + m_nNetStartFrame);
			}
			
			if (m_nNetFrame == 0) {// 游戏第一帧一定是同步的
				sendLocalKeys();
			} else {
				// At each FRAME_STEP boundary the block number (m_nNetFrame / FRAME_STEP) is
				// compared with the service's local write index. Then keylocal and keyremote are
				// replaced with the blocks the service hands back.
				if (m_nNetFrame % FRAME_STEP == 0) {
					// Example: at frame 8 with FRAME_STEP 4 this is block 2; keys are sent if the
					// service's local write index is 2 or less. The next local and remote blocks
					// are then taken from the service.
					if(m_nNetFrame / FRAME_STEP - netPlayService.m_nLocalWInputIdx >= 0)
						sendLocalKeys();
					keylocal = netPlayService.getLocalKeys();
					System.currentTimeMillis();
					keyremote = netPlayService.getRemoteKeys();
				} else {
					// Between boundaries keys are sent early only while local writes are not ahead
					// of remote ones and fewer than two local blocks are unread.
					if (netPlayService.m_nLocalWInputIdx <= netPlayService.m_nRemoteWInputIdx
						&& netPlayService.m_nLocalWInputIdx-netPlayService.m_nLocalRInputIdx < 2) 
					{
						sendLocalKeys();
					}
				}
			}
			
			// Both sides use the same slot and the same player order (server's keys as player 0,
			// client's as player 1), so both cores see identical input.
			if (netPlayService.isServer()) {

				makeKeyStates(keylocal.m_nNetKeys[m_nNetFrame
						% FRAME_STEP], keyremote.m_nNetKeys[m_nNetFrame
						% FRAME_STEP]);

				Emulator.setKeyState(0,
						keylocal.m_nNetKeys[m_nNetFrame % FRAME_STEP]);
				Emulator.setKeyState(1,
						keyremote.m_nNetKeys[m_nNetFrame % FRAME_STEP]);
			} else {

				makeKeyStates(keyremote.m_nNetKeys[m_nNetFrame
						% FRAME_STEP], keylocal.m_nNetKeys[m_nNetFrame
						% FRAME_STEP]);

				Emulator.setKeyState(1,
						keylocal.m_nNetKeys[m_nNetFrame % FRAME_STEP]);
				Emulator.setKeyState(0,
						keyremote.m_nNetKeys[m_nNetFrame % FRAME_STEP]);
			}
			// Only advances after keys for this frame were fed; an exception above leaves the
			// frame number unchanged.
			m_nNetFrame++;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 1;
	}

	/**
	 * Packs the unsent run of local keys into one FRAME_STEP block and moves m_nNetStartFrame past
	 * the current frame. m_nForwordFrames is FRAME_STEP minus the number of frames sent.
	 */
	public void sendLocalKeys() {
		NetInput sendKeys = new NetInput();
		sendKeys.m_nStartFrame = m_nNetStartFrame;
		sendKeys.m_nForwordFrames = FRAME_STEP - (m_nNetFrame - m_nNetStartFrame + 1);
		// Example: start 4, frame 5 gives two keys in slots 0 and 1, with slots 2 and 3 repeating
		// slot 1 and 2 forward frames.
		if ((m_nNetFrame - m_nNetStartFrame) < FRAME_STEP) {
			for (int i = 0; i <= m_nNetFrame - m_nNetStartFrame; i++) {
				sendKeys.m_nNetKeys[i] = m_nNetKeys[i];
			}
			for (int i = m_nNetFrame - m_nNetStartFrame + 1; i < FRAME_STEP; i++) {// if local is too fast
				sendKeys.m_nNetKeys[i] = m_nNetKeys[m_nNetFrame
						- m_nNetStartFrame];
			}
		} else {
			// Example: start 0, frame 5 has six pending keys; only the last four, indices 2 to 5,
			// are sent.
			for (int i = 0; i < FRAME_STEP; i++) {
				sendKeys.m_nNetKeys[i] = m_nNetKeys[m_nNetFrame
						- m_nNetStartFrame - FRAME_STEP + 1 + i];
			}
		}

		try {
			netPlayService.sendFrameUpdate(sendKeys);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
			
		m_nNetStartFrame = m_nNetFrame + 1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ENABLE_BT_SERVER:
			if (resultCode == Activity.RESULT_OK) {
				onBluetoothServer();
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_WIFI_CONNECT:
			dialog = createWifiConnectDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_WIFI_CONNECT: {
			TextView v = (TextView) dialog.findViewById(R.id.port);
			if (v.getText().length() == 0) {
				v.setText(Integer.toString(NETPLAY_TCP_PORT));
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * OK copies the typed address and port into the fields and connects at once; cancel does
	 * nothing.
	 */
	private Dialog createWifiConnectDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Dialog d = (Dialog) dialog;
				String ip = ((TextView) d.findViewById(R.id.ip_address)).getText().toString();
				String port = ((TextView) d.findViewById(R.id.port)).getText().toString();
				server_ip = ip;
				server_port = port;
				onWifiConnect();
			}
		};

		return new AlertDialog.Builder(this).setTitle(R.string.wifi_client).setView(getLayoutInflater().inflate(R.layout.wifi_connect, null))
				.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, null).create();
	}

	private void createRamTestDialog() {
	}

	private boolean checkBluetoothEnabled(int request) {
		// When bluetooth is off it asks the user to enable it and returns false; the outcome comes
		// back in onActivityResult under the given request code.
		if (Wrapper.isBluetoothEnabled()) {
			return true;
		} else {
			Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
			startActivityForResult(intent, request);
			return false;
		}
	}

	/**
	 * Sizes the buffer from the file length and fills it with one read call; only an end-of-stream
	 * result of -1 fails. An empty file yields an empty array.
	 */
	private static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		final byte[] buffer = new byte[(int) file.length()];

		try {
			if (in.read(buffer) == -1) {
				throw new IOException();
			}
		} finally {
			in.close();
		}

		return buffer;
	}

	/**
	 * Replaces the file's contents; the stream is closed even when writing fails.
	 */
	public static void writeFile(File file, byte[] buffer) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(buffer);
		} finally {
			out.close();
		}
	}

	/**
	 * Both the sync sender and the saved-state handler use this one cache file and delete it when
	 * done.
	 */
	public File getTempStateFile() {
		return new File(getCacheDir(), "saved_state");
	}

	/**
	 * Disconnects and closes the view, then kills its own process, ending the app rather than just
	 * this screen.
	 */
	public void exit() {
		onDisconnect();
		if (fbaView != null) {
			fbaView.onClose();
		}
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void pauseGame() {
		fbaView.emuSetPause(true);
	}

	@Override
	public void startGame() {
		// Does nothing while the custom key editor is open; otherwise it unpauses, pushes config
		// and clears the pad's pressed state.
		if (!TouchMap.CUSTOM_KEY) {
			fbaView.emuSetPause(false);
			fbaView.emuUpdateConfig();
			gamePad.reset(0);
		}
	}
	

	@Override
	public void dismisDlg() {
		if (mdlg != null && mdlg.isShowing()) {
			mdlg.dismiss();
		}
	}

	/**
	 * Returns 1 to 4 inclusive.
	 */
	public int getRandom() {
		return (int) (Math.random() * 4) + 1;
	}

	/**
	 * Rotates the four avatar and colour entries to start at a random one, then inflates a pager
	 * page per image. Example: a random value of 3 starts at index 2, giving order 2, 3, 0, 1.
	 */
	private void init() {
		imageIds = new int[] { R.drawable.emu_avatar_1, R.drawable.emu_avatar_2, R.drawable.emu_avatar_3, R.drawable.emu_avatar_4 };
		colorIds = new int[] { R.color.game_loading_1, R.color.game_loading_2, R.color.game_loading_3, R.color.game_loading_4 };
		int[] imagesT = new int[imageIds.length];
		int[] colorsT = new int[imageIds.length];
		for (int i = 0; i < imageIds.length; i++) {
			imagesT[i] = imageIds[i];
			colorsT[i] = colorIds[i];
		}
		// 从随机位置开始轮换图片顺序
		int random = getRandom();
		random = random - 1;
		for (int i = 0; i < imagesT.length; i++) {
			imageIds[i] = imagesT[random];
			colorIds[i] = colorsT[random];
			random = random + 1;
			// The wrap at 3 matches the four entries in each list.
			if (random > 3) {
				random = 0;
			}
		}
		images = new ArrayList<ImageView>();
		frames = new ArrayList<FrameLayout>(); // 定义一个ArrayList来存放View
		LayoutInflater inflater = LayoutInflater.from(EmuActivity.this);
		FrameLayout frame;
		ImageView imageView;
		for (int i = 0; i < imageIds.length; i++) {
			frame = (FrameLayout) inflater.inflate(R.layout.emu_loading_pager_item, null);
			imageView = (ImageView) frame.findViewById(R.id.iv_emu_loading_pager_item);
			imageView.setBackgroundResource(imageIds[i]);
			images.add(imageView);
			frames.add(frame);
		}

		mViewPager = (ViewPager) findViewById(R.id.vp_loading);
		adapter = new ViewPagerAdapter();
		mViewPager.setAdapter(adapter);
		// Tracking the selected page keeps the automatic advance going from wherever the user
		// swiped.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				oldPosition = position;
				currentItem = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	/**
	 * Serves the pre-inflated frames. Each page's key object is its frame, so isViewFromObject
	 * compares by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView(frames.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			view.addView(frames.get(position));
			return frames.get(position);
		}

	}
	private void start() {
		// First switch after three seconds, then every three seconds after each run.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每三秒切换一次图片显示
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
	}

	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Runs on the executor thread, so it only advances the index and posts to the handler.
			// Example with four images: 3 wraps to 0.
			currentItem = (currentItem + 1) % imageIds.length;
			handler.obtainMessage().sendToTarget();

		}
	}
	
	/**
	 * Created with the activity, so setCurrentItem runs on the activity's thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mViewPager.setCurrentItem(currentItem);
		}
	};

	/**
	 * true shows the loading screen and starts the slideshow. false stops the slideshow, fades the
	 * screen out and removes it, so later calls find no view and do nothing.
	 */
	public void loadGameView(boolean isShow) {
		// The loading view is removed after its fade, so later calls find null and return.
		final View view = findViewById(R.id.i_game_loading);
		if (view != null) {
			if (isShow) {
				view.setVisibility(View.VISIBLE);
				init();
				start();
			} else {
				// Assumes an earlier show call created the executor through start.
				scheduledExecutorService.shutdown();
				setAnimationFade(view);
			}
			// The loading back button kills the process directly, skipping exit's disconnect and
			// view close.
			ImageView backBtn = (ImageView) view.findViewById(R.id.iv_loading_back);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
		}
	}

	/**
	 * Fades the view out over 500 ms, switches its background to the colour, then fades it back in
	 * over 500 ms. Always returns null.
	 */
	private Animation setAlphaAnimation(final View view, final int colorId) {
		final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(500);
		alphaAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setBackgroundColor(colorId);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				alphaAnimation.setFillAfter(true);
				alphaAnimation.setDuration(500);
				view.startAnimation(alphaAnimation);
			}
		});
		view.startAnimation(alphaAnimation);
		return null;
	}

	/**
	 * Sets the colour first, then fades the view in over 500 ms. Always returns null.
	 */
	private Animation setAlphaShowAnimation(final View view, int colorId) {
		view.setBackgroundColor(colorId);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(500);
		alphaAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		view.startAnimation(alphaAnimation);
		return null;
	}

	/**
	 * A 2 ms fade whose end hides the view and detaches it from its parent; any error there is
	 * swallowed.
	 */
	private Animation setAnimationFade(final View view) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(100, 0);
		alphaAnimation.setDuration(2);
		alphaAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					view.clearAnimation();
					view.setVisibility(View.GONE);
					ViewGroup parent = (ViewGroup) view.getParent();
					parent.removeView(view);
				} catch (Exception e) {
				}

			}
		});
		view.startAnimation(alphaAnimation);
		return alphaAnimation;
	}

	/**
	 * Slides in from 100 times its own width to the right, easing to rest over 2 s.
	 */
	private Animation animationRightIn() {
		TranslateAnimation animationRightIn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 100f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		animationRightIn.setDuration(2000);
		animationRightIn.setFillAfter(true);
		animationRightIn.setInterpolator(new DecelerateInterpolator());
		return animationRightIn;
	}

	/**
	 * Slides out to 100 times its own width to the left over 1 s, speeding up.
	 */
	private Animation animationLeftOut() {
		TranslateAnimation animationLeftOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-100f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		animationLeftOut.setDuration(1000);
		animationLeftOut.setFillAfter(true);
		animationLeftOut.setInterpolator(new AccelerateInterpolator());
		return animationLeftOut;
	}

	/**
	 * Starts as the shared keyboard; onCreate replaces it with a new Keyboard and writes that back
	 * to AppConfig.
	 */
	private Keyboard keyboard = AppConfig.keyboard;

	/**
	 * Load key bindings from a SharedPreferences object.
	 */
	private void loadKeyBindings(SharedPreferences settings) {
		// Reads the handle and virtual-pad flags from this activity's private preferences, then
		// maps each game key to a stored keycode, with customKeyMap[0] supplying defaults and also
		// receiving the loaded values.
		if (keyboard == null) {
			return;
		}
		AppConfig.gameHandleEnable = getBooleanPref("gameHandleEnable");
		AppConfig.gameHandleEnable = true;
		AppConfig.hideVirtualPadEnable = getBooleanPref("virtualPadEnable");
		if (AppConfig.hideVirtualPadEnable) {
			gamePad.setVisibility(View.GONE);
		} else {
			gamePad.setVisibility(View.VISIBLE);
		}

		// Game keys are the value table rotated by two. Example with 16 values: gameKeys[0] is
		// keyMapValue[2] and gameKeys[15] is keyMapValue[1].
		int[] gameKeys = new int[AppConfig.keyMapValue.length];
		for (int i = 0; i < AppConfig.keyMapValue.length; i++) {
			int index = i + 2;
			if (index >= AppConfig.keyMapValue.length) {
				index -= AppConfig.keyMapValue.length;
			}
			gameKeys[i] = AppConfig.keyMapValue[index];
		}
		// get default key bindings
		int[] defaultKeys = AppConfig.customKeyMap[0];
		keyboard.clearKeyMap();
		String keysPref = null;
		String[] gameKeysPref = AppConfig.gameKeysPref;
		// key binding order is the same between custom bindings array and
		// preferences
		for (int i = 0; (i < gameKeysPref.length) && (i < gameKeys.length); i++) {
			// set bindings
			keysPref = gameKeysPref[i];
			int keycode = settings.getInt(keysPref, defaultKeys[i]);
			if (i < gameKeys.length) {
				keyboard.mapKey(gameKeys[i], keycode);
				AppConfig.customKeyMap[0][i] = keycode;
			}
		}
	}

	/**
	 * Uses this activity's private preferences, apart from the default ones that setSoundConfig
	 * writes.
	 */
	public void savePref(String key, boolean value) {
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * A key never stored reads as false.
	 */
	public boolean getBooleanPref(String key) {
		SharedPreferences deviceSettings = getPreferences(Context.MODE_PRIVATE);
		return deviceSettings.getBoolean(key, false);
	}

	/**
	 * Overwrites the local player's whole input word with the keyboard's current state.
	 */
	private void pushKeyStates(KeyEvent event) {
		if (AppConfig.gameHandleEnable) {
			// The keyboard updates its own pressed set from the event, and that whole state
			// replaces the player's word.
			keyboard.onKey(null, event.getKeyCode(), event);
			int state = keyboard.getKeyStates();
			AppConfig.mInputData[AppConfig.curPlayer] = state;
		}
		return;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only events from the first configured device, matched by ID or by device name, take this
		// path; everything else goes to the framework.
		if (AppConfig.gameHandleEnable
				&& (event.getDeviceId() == AppConfig.deviceID[0] 
				|| (event.getDevice() != null && AppConfig.deviceName[0].equals(event.getDevice().getName())))) {
			int defsLen = AppConfig.customKeyMap[0].length;
			// 最后一个键退出, 倒数第二个键打开菜单
			if (AppConfig.customKeyMap[0][defsLen - 1] == event.getKeyCode()
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				exitDlg();
			} else if (AppConfig.customKeyMap[0][defsLen - 2] == event
					.getKeyCode()) {
				showSettingMenu();
			} else {
				// Any other mapped key updates the input word and is consumed; unmapped keys go on
				// to the framework.
				for (int i = 0; i < defsLen - 2; i++) {
					if (AppConfig.customKeyMap[0][i] == event.getKeyCode()) {
						pushKeyStates(event);
						return true;
					}
				}
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
}
