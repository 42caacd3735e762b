/*
 * Contract between the emulator activity and its game view: emulator and ROM lifecycle, pause,
 * save states, screenshots and configuration updates. The constants give the status codes for
 * emuSetStatus and the command codes the view queues.
 */
package com.calrarex.arc;

import com.calrarex.arcapp.ILoadSaveState;
import com.calrarex.common.IGameGUIListener;

public interface IEmuControl extends ILoadSaveState,IGameGUIListener
{	
	/**
	 * ACTIVITY_ and CMD_ values share numbers but belong to different settings, status and pending
	 * command.
	 */
	int ACTIVITY_PAUSE=1;
	int ACTIVITY_RESUME=2;
	int CMD_LOADSTATE=1;
	int CMD_SAVESTATE=2;
	int CMD_SCREENSHOT=3;

	//初始化游戏视图
	public void Initialise();	
	//初始化模拟器
	public int emuInit();
	//退出模拟器
	public int emuExit();
	//游戏是否已经暂停
	public boolean emuGetPause();
	//设置游戏暂停
	public void emuSetPause(boolean bPause);
	//继续运行上次游戏
	public int emuResumeLast();
	//加载一个rom
	public int emuLoadRom(String rompath);
	//加载即时存档
	public int emuLoadState(String path);
	//保存即时存档
	public int emuSaveState(String path);
	//卸载一个rom
	public int emuUnload();
	//模拟器截屏
	public void emuScreenShot();
	//游戏rom是否已经加载
	public boolean emuRomLoaded();
	//游戏更改了某些参数后应调用此函数
	public void emuUpdateConfig();
	/**
	 * Takes ACTIVITY_PAUSE or ACTIVITY_RESUME.
	 */
	public void emuSetStatus(int status);
	public void emuSpecialCtrl(int code);

}
