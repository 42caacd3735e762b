/*
 * Paces an emulation loop to a target frame rate and decides which frames to skip drawing. Call
 * init once, then call frameSkipControl once per frame, which updates the skip decision and, when
 * limiting, busy-waits in FrameCapVsync until the frame period has elapsed. TicksLeft reads the
 * timing left by that wait to raise or lower the automatic skip count. Times are in microseconds.
 */
package com.calrarex.common;

public class FrameControl 
{
	private int configMode;  //-1:auto frame skip,0:no frame skip,n>0:frame skip num
	private int configFPS;   //frame rate
	
	private int frameCnt = 0;
	
	private long lastTime = 0;
	
	private boolean bSkipNextFrame = false;
	
	private long dwFrameRateTicks = 15;
	private int frameSkip = 0;
	private int frameSkipNum = 0;
	private final int iMaxSkip = 4;
	
	
	private final boolean showFPS = true;
	private final int defaultFPS = 60;

	private boolean limitFPS=true;
	
	final  String TAG = "framectr";
	
	
	public void init()
	{
		configMode = 0;  
		configFPS = 60;
		
		// The period is in microseconds: 1000/1000 is 1, so 60 fps gives 1000000/60 = 16666.
		dwFrameRateTicks = 1000/1000*1000*1000/configFPS;
		
		// This switches to automatic skipping, replacing the configMode of 0 set above.
		setControlMode(-1);
		setFrameRate(60);
		
		if(showFPS)
		{
			lastTime = System.nanoTime() / 1000000L;
		}
		
		reset();
	}
	
	// 0 or less: no fixed frame skip
	// n > 0: frame skip fixed number
	// -1:auto frame skip
	public void setControlMode(int frmMode)
	{
		configMode = frmMode;
		
		if(configMode<=0)
		{
			frameSkipNum=0;
		}
		else
		{
			frameSkipNum = frmMode;
		}
		//auto frame skip 
		if(frmMode<0)
		{
			setFrameRate(60);
		}
		else 
		{
			setFrameRate(60);
		}
	}

	public void setFrameRate(int frameRate)
	{
		if(frameRate>0)
		{
			configFPS = frameRate;
			dwFrameRateTicks = (1000/1000)*1000*1000/configFPS;
			limitFPS = true;
		}
		else
		{
			// A rate of zero or less turns limiting off, so frameSkipControl never waits, and the
			// 5000 µs period is left unused.
			configFPS = 200;
			dwFrameRateTicks = (1000/1000)*1000*1000/configFPS;
			limitFPS = false;
		}
	}
	
	
 	public void reset()
	{
		startTimeForAvgCal = System.nanoTime() / 1000L;
		lastLeftTicks = 0;
		TicksWaited   = 0;
		TicksCompensate=0;
	}
	
	long startTimeForAvgCal ;
	long endTimeForAvgCal ;
	
	boolean Waiting = true ;

	long lastLeftTicks = 0L;
	long TicksWaited   = 0L;
	
	long TicksCompensate =0;
	
	final long MAX_LOAD_TICKS = 60*1000;// do not wait  over 60ms
	
/**
 * A frame that ran past its period carries the excess into lastLeftTicks, which shortens the next
 * period. For example, with a period of 16666 µs, a 20000 µs frame leaves 3334 µs, so the next
 * frame expects only 13332 µs.
 */
void FrameCapVsync(){
	
	
	Waiting = true;
	long ticks_since_last_update,ticks_expected;
	endTimeForAvgCal = System.nanoTime() / 1000L;
	
	ticks_since_last_update = endTimeForAvgCal - startTimeForAvgCal;
	ticks_expected = dwFrameRateTicks - lastLeftTicks;
	if(ticks_since_last_update>=ticks_expected){
		startTimeForAvgCal = endTimeForAvgCal;
		lastLeftTicks = ticks_since_last_update - ticks_expected;
		// The carry is capped at 60 ms, so one long stall cannot make later frames run without any
		// waiting.
		if(lastLeftTicks > MAX_LOAD_TICKS){
			lastLeftTicks = MAX_LOAD_TICKS;
		}
	}
	else
	{

		TicksWaited+=(ticks_expected - ticks_since_last_update);
		// busy-wait until the frame time has elapsed
		while(Waiting){
			endTimeForAvgCal = System.nanoTime() / 1000L;
			ticks_since_last_update = endTimeForAvgCal - startTimeForAvgCal;
			if(ticks_since_last_update>=ticks_expected){
				Waiting = false;
				startTimeForAvgCal = endTimeForAvgCal;
				lastLeftTicks = ticks_since_last_update - ticks_expected;
			}
		}
	}
}
	
	
/**
 * Returns 1 if the pacer had to wait since the last call, meaning there was spare time. It returns
 * -1 if the current overrun is larger than half of the overrun from the previous call, and 0
 * otherwise. It always returns -1 when limiting is off.
 */
public int TicksLeft(){
	if(!limitFPS){
		return -1;
	}
	int ret = 0;
		if(TicksWaited>0L){
			ret = 1;
		}
		else if(lastLeftTicks - TicksCompensate>0)
		{
			ret=-1;
		}
	
	
	TicksWaited=0;
	// Half of this overrun becomes the threshold for the next call, which damps swings in the skip
	// count.
	TicksCompensate = lastLeftTicks/2;
	return ret;
}
	
public void updateFPS()
{
	if(showFPS)
	{
		frameCnt++;
		if(frameCnt>=30)
		{
			long curTime = System.nanoTime() / 1000000L;
			float realFrameRate = 30*1000.0f/(curTime-lastTime);
			lastTime = curTime;
			frameCnt = 0;
		}
	}
}


	/**
	 * Must be called once per frame before skipThisFrame is read. With a skip count of n, frames
	 * are counted 1 to n+1 and only the last one is drawn; for example, with n = 2, two of every
	 * three frames are skipped. In auto mode, n is adjusted only on drawn frames, by one step
	 * within 0 to 4.
	 */
	public void frameSkipControl() 
	{
		frameSkip++;	
		if(configMode==-1) 
		{
			if(frameSkip>frameSkipNum)
			{
				frameSkip = 0;
				bSkipNextFrame = false;
				
				int leftticks= TicksLeft();
				//------------------------auto fix frame skip 
				if(leftticks>0)
				{
					frameSkipNum--;
					if(frameSkipNum<0)
					{
						frameSkipNum = 0;
					}
				}
				else if(leftticks<0)
				{
					frameSkipNum++;
					if(frameSkipNum>iMaxSkip)
					{
						frameSkipNum = iMaxSkip;
					}
				}
			}
			else 
			{
				bSkipNextFrame = true;
			}
		}
		else if(configMode==0)
		{
			bSkipNextFrame = false;
		}
		//------------------------fixed frame skip
		else 
		{
			if(frameSkip>frameSkipNum)
			{
				frameSkip = 0;
				bSkipNextFrame = false;
			}
			else 
			{
				bSkipNextFrame = true;
			}
		}
		if(limitFPS) 
		FrameCapVsync();
	}
	
	
	public boolean skipThisFrame() 
	{
		return bSkipNextFrame;
	}

}
