/*
 * Shows an emulator core's video on an OpenGL ES 1 surface and runs its frame loop. When the
 * surface appears, surfaceCreated starts a draw thread (this Runnable). If AppConfig.multiThread
 * is set, it also starts a game thread that steps the core through nexFrame while the draw thread
 * only draws. Otherwise the draw thread steps and draws in nexFrameAndDraw. UI-thread calls don't
 * touch GL or the running core directly: they set shared fields (cmdToExecute with statePath,
 * viewChanged, emuPause, actStatus) that the loop threads act on during their next pass. Clearing
 * isLive ends both loops, and surfaceDestroyed or onClose then join the threads.
 */
package com.calrarex.arc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES11;
import android.opengl.GLU;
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class FbaGLSurface extends SurfaceView implements IEmuControl,  SurfaceHolder.Callback, Runnable
{
	private static final String TAG = "FbaView";
	/**
	 * Destination box in view pixels, rebuilt by UpdateGameDstRect on size and config changes.
	 */
	private Rect gameDstRect;
	
	private Thread gameThread;
	private Thread drawThread; 
		
	/**
	 * Loop condition of both threads; volatile so that a write made on the UI thread is seen by
	 * the threads.
	 */
	private volatile boolean isLive;
	
	int screenW;
	int screenH;
	/**
	 * Game video size as reported by the core (with the 384x224 adjustment), used for aspect math
	 * and screenshot bitmaps; 320x240 until a ROM is loaded or resumed.
	 */
	private int gameW = 320, gameH = 240;
	private boolean emuPause = true;
	private boolean romLoaded = false;
	/**
	 * While true, emuSetPause ignores requests, so a pause chosen by the user survives lifecycle
	 * pause and resume calls.
	 */
	private boolean pausePlay = false;
	
	FrameControl frameCtrl = new FrameControl();
	private long turbo = 0;
	private int configChanged = 0;
	
	/** 0: no operation,1: load state,2: save state,3: take screen shot */
	volatile int cmdToExecute = 0;
	/** 2: game running */
	private int actStatus = 0;
	
	int specialCtrl = 0;
	
	//egl related:
	EGL10 egl;
	EGLDisplay display;
	EGLSurface surface;
	EGLContext glc;
	GL10 myGL;
	
	private ByteBuffer GLPixels;
	private Bitmap GLBits;//save game screen shot
	/**
	 * GameSaveState and GameLoadState assign this before the volatile cmdToExecute write, so a
	 * loop thread that reads the command also sees the path.
	 */
	String statePath;
	
	/**
	 * The constructors cast the context, so the view must be hosted by an EmuActivity or
	 * construction throws ClassCastException.
	 */
	EmuActivity fbaAct;
	
	/**
	 * Unlike the one-argument constructor, this one does not call Initialise, so the holder
	 * callback and core init happen only if Initialise is called afterwards.
	 */
	public FbaGLSurface(Context context, AttributeSet attrs)
	{	
		super(context, attrs);
		fbaAct = ((EmuActivity)context);
	}
	public FbaGLSurface(Context context)
	{	
		super(context);
		fbaAct = ((EmuActivity)context);
		Initialise();
	}
	
	/**
	 * Must run on the draw thread: eglMakeCurrent binds the context to the calling thread, and
	 * every later GL call and eglSwapBuffers in the loops relies on that binding. It asks for an
	 * RGB 5/6/5 config with no depth buffer and takes the first match.
	 */
	private void InitEGL()
	{
	  egl = (EGL10) EGLContext.getEGL();
	  display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	
	  int[] version = new int[2];
	  egl.eglInitialize(display, version);
	
	  int[] configSpec =
	  {
	    EGL10.EGL_RED_SIZE, 5,
	    EGL10.EGL_GREEN_SIZE, 6,
	    EGL10.EGL_BLUE_SIZE, 5,
	    EGL10.EGL_DEPTH_SIZE, 0,
	    EGL10.EGL_NONE
	  };
	
	  EGLConfig[] configs = new EGLConfig[1];
	  int[] numConfig = new int[1];
	  egl.eglChooseConfig(display, configSpec, configs, 1, numConfig);
	  EGLConfig config = configs[0];
	
	  glc = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,  null);
	  surface = egl.eglCreateWindowSurface(display, config, getHolder(), null);
	  egl.eglMakeCurrent(display, surface, surface, glc);
	  myGL=(GL10)glc.getGL();
	  
	  // The error is only logged; nothing is retried, and the loop goes on with whatever state EGL
	  // is in.
	  int err = egl.eglGetError();
	  if(err != EGL10.EGL_SUCCESS)
	  	AppConfig.logD("egl error:" + err);
	}
	
	/**
	 * Unbinds the context before destroying the surface and context, then terminates the display;
	 * run calls it on the same thread that called InitEGL.
	 */
	private void ExitEGL()
	{
	  egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
	  egl.eglDestroySurface(display, surface);
	  egl.eglDestroyContext(display, glc);
	  egl.eglTerminate(display);
	}
	
	/**
	 * Integer math, centred on the screen. Example, landscape 1280x720: ORIGIN gives 960x540 at
	 * (160,90); RATIO4TO3 gives 960x720 at (160,0). Every other screenMode value falls into the
	 * last branch, which keeps the game's aspect: a 320x240 game gives w = 320*720/240 = 960. In
	 * portrait 720x1280 that branch gives h = 240*720/320 = 540 at y = 370. If the box is larger
	 * than the screen, x or y becomes negative.
	 */
	private void UpdateGameDstRect(){
		int x, y, w, h;
		//re-calc rectangles: 
		if(AppConfig.landscape){
			//screen size: (screenW>screenH)
			if(AppConfig.screenMode == AppConfig.SCREEN_MODE_FULL){
				gameDstRect = new Rect(0, 0, screenW, screenH);
			}else if(AppConfig.screenMode == AppConfig.SCREEN_MODE_ORIGIN){
				w = screenW * 3 / 4;
				h = screenH * 3 / 4;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			}else if(AppConfig.screenMode == AppConfig.SCREEN_MODE_RATIO3TO4){
				h = screenH;
				w = h * 3 / 4;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			}else if(AppConfig.screenMode == AppConfig.SCREEN_MODE_RATIO4TO3){
				h = screenH;
				w = h * 4 / 3;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			}else{//original aspect ratio
				h = screenH;
				w = gameW * h / gameH;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			}
	
		}else{//portrait
			if(AppConfig.screenMode == AppConfig.SCREEN_MODE_FULL){	
				gameDstRect = new Rect(0, 0, screenW, screenH);
			}else if(AppConfig.screenMode == AppConfig.SCREEN_MODE_ORIGIN){
				w = screenW * 3 / 4;
				h = screenH * 3 / 4;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			}else if(AppConfig.screenMode == AppConfig.SCREEN_MODE_RATIO3TO4){
				w = screenW;
				h = w * 4 / 3;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x,y, x + w, y + h);
			}else if(AppConfig.screenMode == AppConfig.SCREEN_MODE_RATIO4TO3){
				w = screenW;
				h = w * 3 / 4;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x,y, x + w, y + h);
			}else{//original aspect ratio
				w = screenW;
				h = gameH * w / gameW;
				x = (screenW - w) / 2;
				y = (screenH - h) / 2;
				gameDstRect = new Rect(x, y, x + w, y + h);
			}
		}
	}
	
	@Override 
	public void Initialise()
	{
		// Registers surfaceCreated, surfaceChanged and surfaceDestroyed, which start and stop the
		// loop threads.
		getHolder().addCallback(this); 
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);

		// Decides whether surfaceCreated starts a separate game thread.
		if(AppConfig.cpuCores > 1) AppConfig.multiThread = true;
		else AppConfig.multiThread = false;
        
		// Focus is requested so that key input reaches this view.
		setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
		
        emuInit();
		turbo = 0;
		configChanged = 0;
		
		AppConfig.logD("surface Initialise");
	}
	
	/**
	 * The pending view update is applied before the running check, so layout changes take effect
	 * even while paused or before a ROM loads. It runs here because updateView needs the GL
	 * context current on the draw thread.
	 */
	private void emuDraw(GL10 gl, boolean sync)
	{
		if(viewChanged)
		{
			updateView(gl);
			if(AppConfig.enablePad)
				fbaAct.updateGamePad();
			viewChanged = false;
		}
		// In these states nothing is cleared or drawn; the caller still swaps buffers.
		if(!romLoaded || actStatus != ACTIVITY_RESUME || emuPause)
			return;
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		Emulator.drawGL();
	}
	/**
	 * Ignored until a ROM is loaded and while the user pause lock (pausePlay) is set; the on*
	 * handlers clear that lock first when they need the pause to apply.
	 */
	public  void emuSetPause(boolean _pause)
	{
		if(!romLoaded) return;
		if(pausePlay) return;
		emuPause = _pause;
		AppConfig.logD("emuSetPause:" + _pause);
	}
	
	public  boolean emuGetPause()
	{
		return emuPause;
	}

	public  boolean emuRomLoaded()
	{
		return romLoaded;
	}
	
	/**
	 * Tries <name>_0.png up to <name>_31.png, where <name> is getNameNoExtWithPath(lastRomPath),
	 * and returns the first path with no file. For example, if _0 and _1 exist, _2 is returned. If
	 * all 32 exist, it returns null and no screenshot is saved.
	 */
	String getScreenShotPath(){
		String fname = AppConfig.getNameNoExtWithPath(AppConfig.lastRomPath);
		String picPath = null;
		int i;
		for(i = 0; i < 32; i++){
			picPath = fname + "_" + i + ".png";
			File f = new File(picPath);
			if(f.exists() == false) break;
		}
		if(i >= 32) picPath = null; //too much screenshots
		else{
			AppConfig.logD("picpath:" + picPath);
		}
		return picPath;
	}
    
	/**
	 * Set on the UI thread and consumed by emuDraw on the draw thread, which calls updateView and
	 * then clears it.
	 */
	private boolean viewChanged = false;

    /**
     * Sound is applied only when a ROM is loaded. The destination box is recomputed at once, and
     * the GL projection waits for the draw thread.
     */
    public void emuUpdateConfig()
    {
    	if(romLoaded)
    	{
    		if(AppConfig.enableAudio) Emulator.setSoundEnable(1);
    		else Emulator.setSoundEnable(0);
    	}
    	UpdateGameDstRect();
    	configChanged = 4;
    	viewChanged = true;
    }
    
    /**
     * Selects the core's threaded mode to match multiThread and the GL quality setting. It leaves
     * the emulator live but paused until a ROM is loaded and resumed.
     */
    public int emuInit()
    {
        int ret;
        if(AppConfig.multiThread)
        	ret = Emulator.init(1);
        else
        	ret = Emulator.init(0);
        
        if(AppConfig.renderQuality)
        	Emulator.setGLQuality(1);
        else
        	Emulator.setGLQuality(0);
        
        isLive = true;
    	emuPause = true;
        AppConfig.logD("emu_init():" + ret);
        return ret;
    }

	/**
	 * Reattaches to a ROM the core already holds, without loading anything. Unlike emuLoadRom it
	 * does not set viewChanged or sound, so the projection is rebuilt on the next surfaceChanged
	 * or config update.
	 */
	public int emuResumeLast()
	{
		gameW = Emulator.getVideoWidth();
		gameH = Emulator.getVideoHeight();
		// A 384x224 video is treated as 384x288 and a 224x384 one as 288x384; all other sizes are
		// used as reported.
		if(gameW == 384 && gameH == 224) gameH = 288;
		else if(gameH == 384 && gameW == 224) gameW = 288;
		AppConfig.logD("video size:" + gameW + " " + gameH);
		romLoaded = true;
		isLive = true;
		AppConfig.logD("emuResumeLast");
		return 0;
	}
   
    /**
     * Any loaded ROM is unloaded first, which also clears lastRomPath; the argument was already
     * evaluated, so onRestart can pass lastRomPath itself. On a nonzero result the view stays
     * unloaded with an empty lastRomPath.
     */
    public int emuLoadRom(String rompath)
    {
    	emuUnload();
        int ret = Emulator.loadRom(rompath);
        if(ret == 0)
        {
        	if(AppConfig.enableAudio) Emulator.setSoundEnable(1);
        	else  Emulator.setSoundEnable(0);  
    		gameW = Emulator.getVideoWidth();
    		gameH = Emulator.getVideoHeight();
    		if(gameW == 384 && gameH == 224) gameH = 288;
    		else if(gameH == 384 && gameW == 224) gameW = 288;
        	isLive = true;
    		AppConfig.lastRomPath = rompath;
    		GameConfig.romOrient = Emulator.getRomInfo("", 0);
        	viewChanged = true;
        	AppConfig.logD("emuLoadrom:" + rompath + ret);
        	romLoaded = true;
        	
        }
    	return ret;
    }
    
    /**
     * Calls the core at once on the calling thread, unlike GameLoadState, which defers to the loop
     * thread between frames.
     */
    public int emuLoadState(String path)
    {
    	int ret = Emulator.loadState(path);
    	AppConfig.logD("emu_loadstate:" + ret);
    	return ret;
    }
 
    public int emuSaveState(String path)
    {
    	int ret = Emulator.saveState(path);
    	AppConfig.logD("emu_savestate:" + ret);
    	return ret;
    }
 
    /**
     * Pauses before unloading, and clears lastRomPath even when no ROM was loaded.
     */
    public int emuUnload()
    {
    	int ret = 0;
    	if(romLoaded)
    	{
    		romLoaded = false;
        	emuPause = true;
        	ret = Emulator.unloadRom();
        	AppConfig.logD("emu_unload" + ret);
    	}
    	AppConfig.lastRomPath = "";
    	return ret;
    }
    
    public int emuExit()
    {
    	isLive = false;
    	emuPause = true;
        int ret =Emulator.deinit();
        AppConfig.logD("emu_exit()" + ret);
        return ret;
    }
    
    /**
     * Only raises the command; the draw thread writes the file after its next pass.
     */
    public void emuScreenShot()
    {
    	cmdToExecute = CMD_SCREENSHOT;
    }
    
	/////////////////////utility functions////////////////////////////

	public static int saveBitmapToFile(Bitmap bmp, String path, int w, int h)
	{
		File f = new File(path);
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		}

		Bitmap tmp = bmp;
		if (w > 0 && h > 0)
			tmp = Bitmap.createScaledBitmap(bmp, w, h, true);
		tmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);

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
	/*******************************/
	void nexFrame()
	{
		if (!romLoaded || actStatus != ACTIVITY_RESUME || emuPause)
			{
			try
			{
				Thread.sleep(20);
				synchronized(signal)
	            {
	            	signal.notify();
	            }
			}
			catch ( InterruptedException e )
			{
				e.printStackTrace();
			}
			return;//disabled till onResume
	    }

		// State commands run here, between core frames, on the thread that drives the core. The
		// screenshot command is left for the draw thread. A save also writes a 160x90 PNG
		// thumbnail at statePath + ".png", made from a gameW x gameH RGB_565 capture.
		if (cmdToExecute == CMD_LOADSTATE) {
			Emulator.loadState(statePath);
			cmdToExecute = 0;
		} else if (cmdToExecute == CMD_SAVESTATE) {
			Emulator.saveState(statePath);
			//save screenshot:
			Bitmap bmpGame = Bitmap.createBitmap(gameW, gameH, Bitmap.Config.RGB_565);
			Emulator.drawBmp(bmpGame);
			saveBitmapToFile(bmpGame, statePath + ".png", 160, 90);
			bmpGame.recycle();
			cmdToExecute = 0;
		}

		// The activity gates each frame; the core advances only when it returns 1.
		if(fbaAct.onFrameUpdate() != 1)
			return;
		
		Emulator.coreLoop(1); 
	}
	
	/**
	 * Single-thread step. While the core can't run, it still draws (so view changes show) and
	 * swaps every 20 ms. When running, it presents a new frame only when coreLoop returns 1, so no
	 * swap happens on passes without new output.
	 */
	void nexFrameAndDraw(GL10 gl)
	{
		if (!romLoaded || actStatus != ACTIVITY_RESUME || emuPause)
		{
			emuDraw(gl, false);//whether a view change or not
			egl.eglSwapBuffers(display, surface);
			try
			{
				Thread.sleep(20);
			}
			catch ( InterruptedException e )
			{
				e.printStackTrace();
			}
			return;//disabled till onResume
	    }

		if (cmdToExecute == CMD_LOADSTATE) {
			Emulator.loadState(statePath);
			cmdToExecute = 0;
		} else if (cmdToExecute == CMD_SAVESTATE) {
			Emulator.saveState(statePath);
			//save screenshot:
			Bitmap bmpGame = Bitmap.createBitmap(gameW, gameH, Bitmap.Config.RGB_565);
			Emulator.drawBmp(bmpGame);
			saveBitmapToFile(bmpGame, statePath + ".png", 160, 90);
			bmpGame.recycle();
			cmdToExecute = 0;
		}

		if(fbaAct.onFrameUpdate() != 1)
			return;

		if(Emulator.coreLoop(1) == 1)
		{
			emuDraw(gl, false);//whether a view change or not
			egl.eglSwapBuffers(display, surface);		
		}

	}
	
    public void surfaceDestroyed(SurfaceHolder holder) 
    { 
        // Clearing isLive stops the draw loop and the game loop once their current pass ends. Both
        // are joined, so neither uses the surface after this returns.
        isLive = false;
    	try
		{
    		if(drawThread != null)
		    drawThread.join();
    		if(gameThread != null)
		    gameThread.join();
		}
		catch (InterruptedException e) 
		{		
			e.printStackTrace();
		}
        AppConfig.logD("surfaceDestroyed()...");
	}  
      
    
    /**
     * Only records the size and marks the projection for rebuild; the destination box is
     * recomputed in onSizeChanged.
     */
    public void surfaceChanged (SurfaceHolder holder, int format, int w, int h)
    {
    	screenW = w; screenH = h;

        viewChanged = true;
    }
    
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)  
    {
    	screenW = w; screenH = h;
    		
    	//recalc rectangles:
		if(screenW > screenH){//landscape
			// landscape follows the view's shape only under ORIENT_AUTO; a fixed orientation keeps
			// the configured value.
			if(AppConfig.screenOrientation == AppConfig.ORIENT_AUTO)
				AppConfig.landscape = true;
			UpdateGameDstRect();
		}else{//portrait
			if(AppConfig.screenOrientation == AppConfig.ORIENT_AUTO)
				AppConfig.landscape = false;
			UpdateGameDstRect();
		}
		
		super.onSizeChanged(w, h, oldw, oldh); 
    }
    
    //////////IEMUCONTROL//////////////////////////////////
    //pausePlay from user, emuPause locked by pausePlay
    public  boolean onPausePlay()
    {
    	AppConfig.logD("onPausePlay");
    	emuPause = !emuPause;
    	pausePlay = emuPause;
    	return emuPause;
    }
    
    public  void onLoadState()
    {
    	AppConfig.logD("onLoadState");
    	// The lock is cleared first; otherwise emuSetPause(true) would be ignored after a user
    	// pause.
    	pausePlay = false;
    	emuSetPause(true);
    }
    
    public  void onSaveState()
    {
    	AppConfig.logD("onSaveState");
    	pausePlay = false;
    	emuSetPause(true);
    }
    
    /**
     * Both threads are joined before emuUnload and emuExit, so no loop calls the core after it is
     * unloaded or deinitialised. pausePlay is cleared so the pause takes effect, and the activity
     * is finished last.
     */
    public  void onClose()
    {
    	AppConfig.logD("onClose");
    	synchronized(signal)
        {
        	signal.notifyAll();
        }
    	pausePlay = false;
    	emuSetPause(true);
    	isLive = false;
    	try
		{
    		if(drawThread != null)
		    drawThread.join();
    		if(gameThread != null)
		    gameThread.join();
    		gameThread = null;
    		drawThread = null;
		}
		catch (InterruptedException e) 
		{		
			e.printStackTrace();
		}
    	emuUnload();
        emuExit();
    	Activity act = (Activity)getContext();
    	act.finish();
    }
    
    /**
     * Loads again from lastRomPath while paused. emuSetPause(false) resumes only if the load
     * succeeded, because it returns early when romLoaded is false.
     */
    public  void onRestart()
    {
    	AppConfig.logD("onRestart");
    	pausePlay = false;
    	emuSetPause(true);
    	emuLoadRom(AppConfig.lastRomPath);
    	emuSetPause(false);
    }
    
    /**
     * Returns true as soon as the command is queued; the core's save result is not reported.
     */
    public  boolean GameSaveState(String _statePath)
    {
    	AppConfig.logD("GameSaveState:" + _statePath);
    	pausePlay = false;
    	statePath = _statePath;
    	cmdToExecute = CMD_SAVESTATE;
    	return true;
    }
    
    public  boolean GameLoadState(String _statePath)
    {
    	AppConfig.logD("GameLoadState:" + _statePath);
    	pausePlay = false;
    	statePath = _statePath;
    	cmdToExecute = CMD_LOADSTATE;
    	return true;
    }

    ///////////////////RENDER///////////////////////////////
	boolean checkGLError(GL10 gl, String func)
	{
		// Reports the error flag glGetError returns, logged with the caller's tag.
		int gl_error = gl.glGetError();
		if (gl_error != GL10.GL_NO_ERROR)
		{
			AppConfig.logD("glerror:" + gl_error + " at " + func);
			return true;
		}
		return false;
	}
 	
	/**
	 * Sets flat 2D state: no dither, depth test or blending, and texturing on. The first
	 * projection maps x and y from -0.5 to 0.5 onto the whole viewport; updateView replaces it per
	 * screen mode.
	 */
	private void initGL(GL10 gl)
	{
		AppConfig.logD(gl.glGetString(GL10.GL_VENDOR));
		AppConfig.logD(gl.glGetString(GL10.GL_VERSION));
		AppConfig.logD(gl.glGetString(GL10.GL_EXTENSIONS));
		
		gl.glDisable(GL10.GL_DITHER); // 禁止抖动
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		checkGLError(gl, "1");
		// 背景颜色
		gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);//setColor(0x00000000)
		gl.glShadeModel(GL10.GL_FLAT);
		checkGLError(gl, "12");
		gl.glDisable(GL10.GL_DEPTH_TEST);//关闭深度测试
		gl.glEnable(GL10.GL_TEXTURE_2D); // 开启2D贴图

		checkGLError(gl, "13");
		gl.glDisable(GL10.GL_BLEND);// 禁止混合
		checkGLError(gl, "2");
		gl.glMatrixMode(GL10.GL_PROJECTION); //矩阵模式设置为投影
        gl.glLoadIdentity();//初始化矩阵为单位矩阵
	    GLU.gluOrtho2D(gl, -0.5f, 0.5f, -0.5f, 0.5f);//设置视图矩阵为平行视图,可实现平行投影

        gl.glMatrixMode(GL10.GL_MODELVIEW); //矩阵模式设置为模型视图
        gl.glLoadIdentity();       
        
        checkGLError(gl, "3");
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
	
    /**
     * Draw-thread body. EGL is set up and torn down here because the context belongs to this
     * thread. In multithread mode it only draws and swaps, sleeping 16 ms a pass, and the core is
     * stepped by the game thread.
     */
    public void run()
    {
    	InitEGL(); 
    	initGL(myGL);
        if(AppConfig.multiThread)
        	Emulator.init(1);
        else
        	Emulator.init(0);

		AppConfig.logD("drawThread start");
    	while(isLive)
    	{
    		if(AppConfig.multiThread)
    		{
		    	emuDraw(myGL, true);//whether a view change or not
		    	egl.eglSwapBuffers(display, surface);
		    	try{Thread.sleep(16);}catch ( InterruptedException e ){e.printStackTrace();}
    		}else{
    			nexFrameAndDraw(myGL);
    		}
	    	if(cmdToExecute == CMD_SCREENSHOT)//take screen shot
	    	{
	    		// Cleared before the file is written, so a state command given meanwhile is kept.
	    		cmdToExecute = 0;
	    		String path = getScreenShotPath();
	    		if(path != null)
	    		{
		    		// Full game resolution and unscaled, unlike the 160x90 state thumbnail.
		    		Bitmap bmpGame = Bitmap.createBitmap(gameW, gameH, Bitmap.Config.RGB_565);
			    	Emulator.drawBmp(bmpGame);
			    	saveBitmapToFile(bmpGame, path, 0, 0);
			    	bmpGame.recycle();
	    		}
	    	}
    	}
		AppConfig.logD("drawThread end");
    	ExitEGL();
    }
    
	/**
	 * The viewport always covers the whole surface, and the projection sets where the game quad
	 * lands. Example, FIT landscape with a 320x240 game on 1280x720: 320*720 < 240*1280, so the x
	 * range is ±240*0.5*1280/(320*720) = ±0.667. The 1.333-unit span over 1280 px makes the quad
	 * 960x720, centred.
	 */
	public void updateView(GL10 gl)
	{
		float tmp;
		myGL.glViewport(0, 0, screenW, screenH);
		gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);//setColor(0x00000000)
		gl.glMatrixMode(GL10.GL_PROJECTION); //矩阵模式设置为投影
	    gl.glLoadIdentity();//初始化矩阵为单位矩阵 
	    
	    if(AppConfig.screenMode == AppConfig.SCREEN_MODE_FIT){//保持游戏宽高比
			if(AppConfig.landscape == true){
				if(gameW * screenH > gameH * screenW)
				{
					tmp = gameW * 0.5f * screenH / (gameH * screenW);
					GLU.gluOrtho2D(gl, -0.5f, 0.5f, -tmp, tmp);
				}
				else
				{
					tmp = gameH * 0.5f * screenW / (gameW * screenH);
					GLU.gluOrtho2D(gl, -tmp, tmp, -0.5f, 0.5f);
				}
	    	}
	    	else{
				// Portrait always fits the width, e.g. 320x240 on 720x1280 gives y ±1.185, so the
				// quad is 720x540.
				tmp = gameW * 0.5f * screenH / (gameH * screenW);
	    		GLU.gluOrtho2D(gl, -0.5f, 0.5f, -tmp, tmp);
	    	}

	    }else if(AppConfig.screenMode == AppConfig.SCREEN_MODE_FULL){//全屏
			GLU.gluOrtho2D(gl, -0.5f, 0.5f, -0.5f, 0.5f);
	    }else if(AppConfig.screenMode == AppConfig.SCREEN_MODE_FRAME){
			// Each branch keeps the game's aspect and scales the quad to 0.75 of the screen width
			// or height. The upper bound of 0.5 pins the quad's top to the screen top.
			float ratio = 0.75f;
			if(gameW * screenH > gameH * screenW)
			{
				float ytop = (0.5f - (gameW * screenH * 1.0f) / (screenW * ratio * gameH));
				GLU.gluOrtho2D(gl, -(1.0f/(2.0f*ratio)), (1.0f/(2.0f*ratio)), ytop, 0.5f);
			}
			else
			{
				float xleft = (gameH * screenW * 0.5f) / (screenH * ratio * gameW);
				GLU.gluOrtho2D(gl, -xleft, xleft, (0.5f - 1.0f / ratio), 0.5f);
			}
	    }else if(AppConfig.screenMode == AppConfig.SCREEN_MODE_ORIGIN){//one screen pixel per game pixel
			// For a 320x240 game on 1280x720 the ranges are x ±2 and y ±1.5.
			tmp = screenH*0.5f/gameH;
			GLU.gluOrtho2D(gl, -0.5f * screenW / gameW, 0.5f * screenW / gameW, -tmp, tmp);
	    }else if(AppConfig.screenMode == AppConfig.SCREEN_MODE_RATIO4TO3){
	    	if(AppConfig.landscape){
	    		// A visible x range of 3W/(4H) leaves a 4:3 box, 4H/3 pixels wide. This matches
	    		// screenMode 3 in UpdateGameDstRect.
	    		GLU.gluOrtho2D(gl, -1.5f * screenW/(4 * screenH), 1.5f * screenW/(4 * screenH), -0.5f, 0.5f);
	    	}else{
	    		// The y range spans 4H/(3W), so the quad is W wide and 3W/4 tall, a centred 4:3
	    		// box.
	    		GLU.gluOrtho2D(gl, -0.5f, 0.5f, -2.0f * screenH/(3 * screenW), 2.0f * screenH/(3 * screenW));
	    	}
	    }else if(AppConfig.screenMode == AppConfig.SCREEN_MODE_RATIO3TO4){
	    	if(AppConfig.landscape){
	    		// A visible x range of 4W/(3H) leaves a 3:4 box, 3H/4 pixels wide. This matches
	    		// screenMode 4 in UpdateGameDstRect.
	    		GLU.gluOrtho2D(gl, -2.0f * screenW/(3 * screenH), 2.0f * screenW/(3 * screenH), -0.5f, 0.5f);
	    	}else{
	    		// The y range spans 3H/(4W), so the quad is W wide and 4W/3 tall.
	    		GLU.gluOrtho2D(gl, -0.5f, 0.5f, -1.5f * screenH/(4 * screenW), 1.5f * screenH/(4 * screenW));
	    	}
	    }	
		gl.glMatrixMode(GL10.GL_MODELVIEW); //矩阵模式设置为模型视图
		gl.glLoadIdentity();   
	}
   
    /**
     * Monitor that idle nexFrame passes and onClose notify.
     */
    final Object signal = new Object();
    
	@Override 
	public void surfaceCreated(SurfaceHolder holder) 
	{
		if(romLoaded) isLive = true;
				
		// A new thread pair is started for each surface; surfaceDestroyed joins the pair started
		// here. If isLive is false, both loops end at once.
		if(AppConfig.multiThread)
		{
			 gameThread = new Thread()
						  {
							  public void run()
							  {
								  AppConfig.logD("gameThread start");
								  while(isLive)
						    	  {
									nexFrame();
						    	  }
								  AppConfig.logD("gameThread end");
							  }
							};
							gameThread.start();
		}
	
		drawThread = new Thread(this);
    	drawThread.start();
        
		AppConfig.logD("surfaceCreated()...");
	} 

	void takeScreenShot(GL10 gl)
	{		  
		GLPixels = ByteBuffer.allocateDirect(screenW*screenH*4).order(ByteOrder.nativeOrder());	
		GLBits = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888 ); 
		GLES11.glReadPixels(0, 0, GLBits.getWidth(), GLBits.getHeight(), GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, GLPixels);
		GLBits.copyPixelsFromBuffer(GLPixels);
	}
	
	/**
	 * Every loop pass checks the stored status. Only a resume is forwarded to the core; any other
	 * status just stops the loops from stepping it.
	 */
	public void emuSetStatus(int status){
		
		actStatus = status;
		if(status == ACTIVITY_RESUME){
			Emulator.setControl(Emulator.CONTROL_TYPE_STATUS, Emulator.CONTROL_CMD_RESUME);
		}
	}
	
	public void emuSpecialCtrl(int code){
		specialCtrl = code;
	}
}
