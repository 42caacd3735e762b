/*
 * A SurfaceView that runs an emulator core and shows its video. It loads and unloads ROMs through
 * Emulator, copies each frame into an RGB_565 bitmap, and scales that bitmap into a destination
 * rectangle chosen from AppConfig's screen mode and orientation. When multiThread is set,
 * surfaceCreated starts a game thread that loops nexFrame to advance the core, and a draw thread
 * that loops emuDraw; otherwise the draw thread alone calls nexFrameAndDraw. UI calls post
 * load-state, save-state and screenshot requests through the volatile cmdToExecute, and the loop
 * threads carry them out between frames. isLive controls how long the loops run; romLoaded,
 * emuPause and actStatus decide whether frames advance.
 */
package com.calrarex.arc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calrarex.arcapp.AppConfig;
import com.calrarex.arcapp.GameConfig;
import com.calrarex.common.FrameControl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FbaView extends SurfaceView implements
        SurfaceHolder.Callback, IEmuControl, Runnable{	
	private static final String TAG="FbaView";
	SurfaceHolder surfaceHolder=null;
	private Bitmap bmpGame;
	private Rect gameDstRect;
	private Paint gamePaint;

	/**
	 * Video size of the loaded game. It keeps these defaults until a ROM is loaded, so the
	 * divisions by gameW and gameH in UpdateGameDstRect never see zero.
	 */
	private int gameW=320,gameH=240;
	private boolean emuPause=true;
	private boolean romLoaded=false;
	/**
	 * True while the user has paused through onPausePlay; it blocks emuSetPause so automatic pause
	 * and resume calls cannot undo that choice.
	 */
	private boolean pausePlay=false;
	FrameControl frameCtrl=new FrameControl();
	EmuActivity fbaAct;
	private volatile boolean isLive;
	private long turbo=0;
	int screenW,screenH;
	private Thread drawThread,gameThread;
    /**
     * Set when a ROM loads so the draw thread recomputes the rectangle and refreshes the gamepad
     * before its next frame.
     */
    private boolean viewChanged;
    /**
     * Number of upcoming draws that first clear the whole surface to black.
     */
    private int configChanged=0;
    
	public FbaView(Context context) {
		super(context);
		fbaAct=(EmuActivity)context;
		Initialise();
	}
	
	/**
	 * Unlike the one-argument constructor, this one does not call Initialise, so holder, paint and
	 * emulator setup wait for an explicit call.
	 */
	public FbaView(Context context, AttributeSet attribs) {
		super(context, attribs);
		fbaAct=(EmuActivity)context;
	}
	
	/**
	 * Picks the screen area the game bitmap is stretched into, centred in the view, from screenW
	 * and screenH.
	 */
	private void UpdateGameDstRect()
	{
		if(AppConfig.landscape)
		{   
			if(AppConfig.screenMode==AppConfig.SCREEN_MODE_FULL){
				gameDstRect=new Rect(0,0,screenW,screenH);
			}else if(AppConfig.screenMode==AppConfig.SCREEN_MODE_ORIGIN){
				int h=gameH;
				int w=gameW;
				int x=(screenW-w)/2;
				int y=(screenH-h)/2;
				gameDstRect=new Rect(x,y,x+w,y+h);
			}else if(AppConfig.screenMode==AppConfig.SCREEN_MODE_RATIO3TO4){
				int h=screenH;
				int w=screenH*3/4;
				int x=(screenW-w)/2;
				int y=(screenH-h)/2;
				gameDstRect=new Rect(x,y,x+w,y+h);
			}else if(AppConfig.screenMode==AppConfig.SCREEN_MODE_RATIO4TO3){
				int h=screenH;
				int w=screenH*4/3;
				int x=(screenW-w)/2;
				int y=(screenH-h)/2;
				gameDstRect=new Rect(x,y,x+w,y+h);
			}else{
				// Fit mode keeps the game's aspect ratio and fills whichever screen side runs out
				// first. Example: a 320x240 game on 1920x1080 gives 320*1080=345600, which is not
				// above 240*1920=460800, so h=1080, w=1440, x=240, y=0.
				int h,w;
				if(gameW*screenH>gameH*screenW){
					w=screenW;
					h=gameH*w/gameW;
				}else{
					h=screenH;
					w=gameW*h/gameH;
				}
				int x=(screenW-w)/2;
				int y=(screenH-h)/2;
				gameDstRect=new Rect(x,y,x+w,y+h);//横屏游戏填充
			}
		}
		else{
			if(AppConfig.screenMode==AppConfig.SCREEN_MODE_FULL){
				gameDstRect=new Rect(0,0,screenW,screenH);
			}else if(AppConfig.screenMode==AppConfig.SCREEN_MODE_ORIGIN){
				int h=gameH;
				int w=gameW;
				int x=(screenW-w)/2;
				int y=(screenH-h)/2;
				gameDstRect=new Rect(x,y,x+w,y+h);//游戏原始尺寸
			}else if(AppConfig.screenMode==AppConfig.SCREEN_MODE_RATIO3TO4){
				// In portrait the ratio modes are based on the width. Example: screenW=1080 gives
				// a 1080x1440 area here, centred vertically.
				int w=screenW;
				int h=w*4/3;
				int x=(screenW-w)/2;
				int y=(screenH-h)/2;
				gameDstRect=new Rect(x,y,x+w,y+h);
			}else if(AppConfig.screenMode==AppConfig.SCREEN_MODE_RATIO4TO3){
				int w=screenW;
				int h=w*3/4;
				int x=(screenW-w)/2;
				int y=(screenH-h)/2;
				gameDstRect=new Rect(x,y,x+w,y+h);
			}else{
				// Portrait fit scales by width only, so a tall game can get h above screenH and a
				// negative y.
				int w=screenW;
				int h=gameH*w/gameW;
				int x=(screenW-w)/2;
				int y=(screenH-h)/2;
				gameDstRect=new Rect(x,y,x+w,y+h);//竖屏游戏填充
			}
		}
	}
	
	public void Initialise()
	{
		surfaceHolder=getHolder();
		// The RGB_565 surface format matches the RGB_565 game bitmap.
		surfaceHolder.setFormat(PixelFormat.RGB_565);
		surfaceHolder.addCallback(this);
		// Multi-threaded mode, with a separate game thread, is used only on devices reporting more
		// than one core.
		if(AppConfig.cpuCores>1){
			AppConfig.multiThread=true;
		}
		else{
			AppConfig.multiThread=false;
		}
		setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        
        gamePaint=new Paint();
		// Filtering smooths the bitmap when it is scaled into gameDstRect.
		if(AppConfig.renderQuality)
			gamePaint.setFilterBitmap(true);
		else
		    gamePaint.setFilterBitmap(false);
		
		emuInit();
		turbo = 0;
		configChanged=0;
	}

	private void emuDraw(boolean sync)
	{
		if(!romLoaded) {
			return ;
		}
		// lockCanvas gives null while the surface is not ready, and the frame is then skipped.
		Canvas canvas = surfaceHolder.lockCanvas();
		if(canvas==null){
			return;
		}
		// The rectangle and gamepad are updated here, on the draw thread, just before the canvas
		// is used.
		if(viewChanged){
			UpdateGameDstRect();
			if(AppConfig.enablePad)
				fbaAct.updateGamePad();
			viewChanged=false;
		}
		// emuUpdateConfig sets this to 4, so the next four frames clear the surface and paint over
		// areas outside a changed rectangle.
		if(configChanged>0){
			canvas.drawColor(0xff000000);
			configChanged--;
		}
		// Only a running, resumed game pulls a fresh frame from the core with drawBmp. Otherwise
		// the last bitmap is redrawn over black.
		if(actStatus==ACTIVITY_RESUME&&!emuPause){
			Emulator.drawBmp(bmpGame);
		    canvas.drawBitmap(bmpGame,null,gameDstRect,gamePaint);
		}else{
			canvas.drawColor(0xff000000);
		    canvas.drawBitmap(bmpGame,null,gameDstRect,gamePaint);	
		}
		surfaceHolder.unlockCanvasAndPost(canvas);
	}
	
	public void emuSetPause(boolean emuPause)
	{
		// Ignored with no ROM loaded, or while the user's own pause from onPausePlay is in force.
		if(romLoaded && !pausePlay){
			this.emuPause = emuPause;
			AppConfig.logD("emuSetPause:"+emuPause);
		}
	}
	
	public boolean emuGetPause()
	{
		return emuPause;
	}
	
	public boolean emuRomLoaded()
	{
		return romLoaded;
	}

	/**
	 * Returns the first free name among base_0.png to base_31.png, or null when all 32 exist.
	 * Example: with base_0.png and base_1.png on disk it returns base_2.png.
	 */
	String getScreenShotPath()
	{
		String name=AppConfig.getNameNoExtWithPath(AppConfig.lastRomPath);
		String picpath = null;
		int i=0;
		for(i=0;i<32;i++){
		    picpath=name+"_"+i+".png";
		    File file=new File(picpath);
		    if(!file.exists()){
				break;
		    }
		}
		if(i>=32){
			return null;
		}			
		AppConfig.logD("picpath:"+picpath);
		return picpath;
	}
	
	public void emuUpdateConfig()
	{
		// Sound can only be switched on the core while a ROM is loaded; the rectangle and the
		// clearing counter are updated either way.
		if(romLoaded){
		    if(AppConfig.enableAudio){
			    Emulator.setSoundEnable(1);
		    }
			else{
				Emulator.setSoundEnable(0);
			}
		}	
		UpdateGameDstRect();
		configChanged=4;
	}
	
	public int emuInit()
	{
		// The core is told 1 for multi-threaded mode and 0 otherwise. It starts paused with isLive
		// set so loops can run once the surface exists.
		int ret=-1;
		if(AppConfig.multiThread){
			ret=Emulator.init(1);
		}
		else{
		    ret=Emulator.init(0);
		}
		isLive=true;
		emuPause=true;
		AppConfig.logD("emu_init():"+ret);
		return ret;
	}

	/**
	 * Reads the video size from a game the core already holds, without loading anything. An
	 * existing bitmap is reused as it is.
	 */
	public int emuResumeLast()
	{
		gameW=Emulator.getVideoWidth();
		gameH=Emulator.getVideoHeight();
		AppConfig.logD("video size:"+gameW+" "+gameH);
		if(bmpGame==null)
			bmpGame=Bitmap.createBitmap(gameW,gameH,Bitmap.Config.RGB_565);
		bmpGame.eraseColor(0xff000000);
		romLoaded=true;
		isLive=true;
		AppConfig.logD("emuResumeLast");
		return 0;
	}
	
	public int emuLoadRom(String rompath)
	{
		// Unloading first also clears lastRomPath, so after a failed load (nonzero ret) no ROM is
		// loaded and the path stays empty.
		emuUnload();
		int ret=Emulator.loadRom(rompath);
		if(ret==0){  			
			if(AppConfig.enableAudio){
				Emulator.setSoundEnable(1);
			}
			else
				Emulator.setSoundEnable(0);
			
			gameW=Emulator.getVideoWidth();
			gameH=Emulator.getVideoHeight();
			AppConfig.logD("video size:"+gameW+" "+gameH);
			// The bitmap is reallocated only when the new game's video size differs.
			if(bmpGame==null||bmpGame.getWidth()!=gameW||bmpGame.getHeight()!=gameH)
				bmpGame=Bitmap.createBitmap(gameW,gameH,Bitmap.Config.RGB_565);
			bmpGame.eraseColor(0xff000000);
			romLoaded=true;	
			isLive=true;
			AppConfig.lastRomPath=rompath;
			GameConfig.romOrient=Emulator.getRomInfo("",0);
			// emuPause stays true from emuUnload, so callers resume afterwards, as onRestart does.
			viewChanged=true;
		   
			AppConfig.logD("emuLoadrom:"+rompath+ret);
		}
		return ret;
	}
	
	/**
	 * Runs on the caller's thread at once, unlike GameLoadState, which queues the request for the
	 * loop thread.
	 */
	public int emuLoadState(String path)
	{
		int ret=0;
		ret=Emulator.loadState(path);
		AppConfig.logD("emu_loadstate:"+ret);
		return ret;
	}
	
	public int emuSaveState(String path)
	{
		int ret=0;
		ret=Emulator.saveState(path);
		AppConfig.logD("emu_savestate:"+ret);
		return ret;
	}
	
	public int emuUnload()
	{
		int ret=0;
		if(romLoaded){
			romLoaded=false;
			emuPause=true;
			ret=Emulator.unloadRom();	
			AppConfig.logD("emu_unload"+ret);
		}		
		// Cleared even when no ROM was loaded.
		AppConfig.lastRomPath="";
		return ret;
	}
	
	public int emuExit()
	{
		isLive=false;
		emuPause=true;
		int ret=Emulator.deinit();
		AppConfig.logD("emu_exit()"+ret);
		return ret;
	}
	
	public void emuScreenShot()
	{
		// Only posts the request; run() writes the file after its next frame.
		cmdToExecute=CMD_SCREENSHOT;
	}
	
	/**
	 * Writes bmp as PNG, scaled with filtering when newW and newH are both positive. Returns -1 if
	 * the file cannot be created, opened or closed, and 0 otherwise. PNG ignores the quality value
	 * of 100.
	 */
	public  int saveBitmapToFile(Bitmap bmp, String filePath ,int newW,int newH)
	{
	    File f = new File(filePath); 
	    try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} 
	    FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return -1;
		}
		Bitmap dstBmp=null;
		if(newW>0 && newH>0)
		    dstBmp=Bitmap.createScaledBitmap(bmp,newW,newH, true);
		else dstBmp=bmp;
		dstBmp.compress(Bitmap.CompressFormat.PNG, 100, fOut); 
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	@Override
	public void run() {
		// In multi-threaded mode this thread only draws, because the game thread advances frames;
		// in single-threaded mode it does both.
		while(isLive){
			if(AppConfig.multiThread){
				emuDraw(true);
			}else nexFrameAndDraw();	
			if(cmdToExecute== CMD_SCREENSHOT){
				// Cleared before the file is written, so a state command given meanwhile is kept.
				cmdToExecute=0;
				String sshottPath=getScreenShotPath();
				if(sshottPath!=null)
		     	    saveBitmapToFile(bmpGame,sshottPath,0,0);
			}
		}
		return;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {		
	}
	
	/**
	 * Holds a pending CMD_ value from IEmuControl, or 0 for none. It is volatile because UI calls
	 * write it and the loop threads read it.
	 */
	volatile int cmdToExecute=0;

	String statePath;
	private int actStatus=0;
	
	/**
	 * Game-thread step. Queued state commands run before the frame advances, so they take effect
	 * between frames. While paused, commands stay queued.
	 */
	void nexFrame()
	{
		if(romLoaded && actStatus==ACTIVITY_RESUME && !emuPause){
			if(cmdToExecute==CMD_LOADSTATE){  //load game
				Emulator.loadState(statePath);
				cmdToExecute=0;
			}else if(cmdToExecute==CMD_SAVESTATE){ //save game
				Emulator.saveState(statePath);
				getScreenShotPath();
				saveBitmapToFile(bmpGame,statePath+".png",0,0);
				cmdToExecute=0;
			}
            // The core advances one frame only when the activity's onFrameUpdate returns 1.
            if(fbaAct.onFrameUpdate()==1)
                Emulator.coreLoop(1);
		}
		else{
			// While idle it sleeps 20 ms and wakes one thread waiting on signal.
			try {
				Thread.sleep(20);
				synchronized (signal) {  
					signal.notify();	
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	int specialCtrl=0;

	/**
	 * Single-threaded step. The surface is redrawn only when coreLoop reports 1.
	 */
	void nexFrameAndDraw()
	{
		if(romLoaded && actStatus==ACTIVITY_RESUME && !emuPause){
			if(cmdToExecute==CMD_LOADSTATE){  //LOAD
				Emulator.loadState(statePath);
				cmdToExecute=0;
			}else if(cmdToExecute==CMD_SAVESTATE){ //save
				Emulator.saveState(statePath);
				saveBitmapToFile(bmpGame,statePath+".png",0,0);
				cmdToExecute=0;
			}
            if(fbaAct.onFrameUpdate()==1){
			    if(Emulator.coreLoop(1)==1)
                    emuDraw(false);
		    }
		}else{
			// Paused or not resumed, it still redraws about every 20 ms so the surface shows the
			// last frame.
			emuDraw(false);
			try {
				Thread.sleep(20);			
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
    final Object signal=new Object(); 
    
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// Without a ROM, isLive keeps the value emuInit or emuExit left.
		if(romLoaded)
		    isLive=true;
		if(AppConfig.multiThread){
			gameThread=new Thread(){    		
		    public void run(){
		    while(isLive){				
		    	nexFrame();			
		    }
		   }
		 };
		 gameThread.start();
		}
		drawThread=new Thread(this);
		drawThread.start();
		AppConfig.logD("surfaceCreated()...");
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// This stops both loops and joins them, so surfaceCreated starts no second pair.
		isLive=false;
		try{
			if(drawThread!=null)
			    drawThread.join();
			if(gameThread!=null){
			    gameThread.join();
			}
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		AppConfig.logD("surfaceDestroyed()...");
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		// These sizes feed UpdateGameDstRect; a view wider than tall, such as 1920x1080, counts as
		// landscape.
		screenW=w;
		screenH=h;
		// The landscape flag follows the view shape only when the configured orientation is
		// automatic.
		if(screenW>screenH){
			if(AppConfig.screenOrientation==AppConfig.ORIENT_AUTO)
				AppConfig.landscape=true;
			UpdateGameDstRect();
		}else{
			if(AppConfig.screenOrientation==AppConfig.ORIENT_AUTO)
				AppConfig.landscape=false;
			UpdateGameDstRect();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	
	@Override
	public boolean onPausePlay()
	{
		AppConfig.logD("onPausePlay");
		// Toggles the pause without checking romLoaded and records the result in pausePlay. It
		// returns true when now paused.
		emuPause = !emuPause;
		pausePlay=emuPause;
	    return emuPause;
	}

	@Override
	public void onLoadState()
	{
		AppConfig.logD("onLoadState");
		// Clears the user pause and pauses, so the emuSetPause call takes effect. The state file
		// itself is handled through GameLoadState.
		pausePlay=false;
		emuSetPause(true);
	}

	@Override
	public void onSaveState()
	{
		AppConfig.logD("onSaveState");
		pausePlay=false;
		emuSetPause(true);
	}

	@Override
	public void onClose()
	{
		AppConfig.logD("onClose");
		// Any thread waiting on signal is woken before the loops are stopped.
		synchronized (signal) {  //如果要退出,需要确保游戏线程先运行完毕
			signal.notifyAll();
		}
		pausePlay=false;
		emuSetPause(true);
	
		// Both loop threads are joined before the core is unloaded and deinitialised, so no loop
		// calls into it afterwards.
		isLive=false;

		try{
			if(drawThread!=null)
			    drawThread.join();
			if(gameThread!=null){
			    gameThread.join();
			}
			gameThread=null;
			drawThread=null;
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		emuUnload();
		emuExit();
		
		Activity act=(Activity)this.getContext();
		act.finish();	
	}

	@Override
	public void onRestart()
	{
		AppConfig.logD("onRestart");
		pausePlay=false;
		emuSetPause(true);
		// The path is passed before emuLoadRom clears lastRomPath; if loading fails, romLoaded is
		// false and the following unpause is ignored.
		emuLoadRom(AppConfig.lastRomPath);
		emuSetPause(false);
	}

	@Override
	public boolean GameSaveState(String path)
	{
		AppConfig.logD("GameSaveState:"+path);
		pausePlay=false;
		statePath=path;
		// Returns true once the request is queued, not when it is done; the loop saves the state
		// and a statePath.png thumbnail on its next unpaused frame.
		cmdToExecute=CMD_SAVESTATE;
		return true;
	}

	@Override
	public boolean GameLoadState(String path)
	{
		AppConfig.logD("GameLoadState:"+path);
		pausePlay=false;
		statePath=path;
		cmdToExecute=CMD_LOADSTATE;
		return true;
	}

	public void emuSetStatus(int code)
	{
		actStatus=code;
		// Only a resume is forwarded to the core; any other code is just stored in actStatus,
		// which gates frame advancing.
		if(code==ACTIVITY_RESUME)
			Emulator.setControl(Emulator.CONTROL_TYPE_STATUS, Emulator.CONTROL_CMD_RESUME);
	}
	
	public void emuSpecialCtrl(int code)
	{
		specialCtrl=code;
	}
}
