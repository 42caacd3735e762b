/*
 * Holds one on-screen overlay image with up to ten per-state bitmaps decoded from assets or files,
 * and keeps its position, scale and drawing bounds in step. Every position method recomputes the
 * top-left x,y and the center cx,cy, then rewrites drawRect and pushes it to each non-null
 * drawable, so draw paints within the latest bounds. The two-argument fitCenter depends on
 * x_ini/y_ini and p_x/p_y left by the four-argument fitCenter, and fitCenterA(int,int) depends on
 * the offset set by its four-argument form. The file-loading constructor also updates the shared
 * SCALE_DENSITY.
 */
package com.calrarex.newinput;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.calrarex.arcapp.AppConfig;
import com.calrarex.newinput.map.TouchMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Image {
	
	public static final int STATE_NORMAL =0;		// 正常状态
	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static final int STATE_3 = 3;
	public static final int STATE_4 = 4;
	public static final int STATE_5 = 5;
	public static final int STATE_6 = 6;
	public static final int STATE_7 = 7;
	public static final int STATE_8 = 8;
	public static final int STATE_9 = 9;
	public static final int STATE_NUMBER = 10;
	
	/**
	 * Shared by all instances and overwritten by each file-loading constructor as screen dpi
	 * divided by 320; for example, 480 dpi gives 1.5.
	 */
	public static float SCALE_DENSITY = 1;

	public boolean canEdit = true;
	
	/**
	 * Slot 0 is the base image; other slots are indexed by state, and draw falls back to slot 0
	 * when a state slot has no drawable.
	 */
	public final Bitmap[] image = new Bitmap[STATE_NUMBER];
	public final BitmapDrawable[] drawable = new BitmapDrawable[STATE_NUMBER];
	
	public int mAlpha = 255;
	
	public String fileName = "";
	public float scale = 1;
	//左上角坐标
	public int x = 0;
	public int y = 0;
	
	/**初始的x_ini,y_ini*/
	public int x_ini =0;
	public int y_ini =0;
	
	/**上次 fitCenter(int, int) 传入的坐标*/
	public int p_x = 0;
	public int p_y = 0;
	
	//宽
	public final int width;
	//高
	final public int height;
	
	/**
	 * Half sizes are truncated, so a width of 101 gives 50; multiplied by scale they give the
	 * offset between the top-left corner and the center.
	 */
	final public int hWidth;
	final public int hHeight;
	public String pngName = "";

	
	//中心坐标
	public float cx = 0;
	public float cy = 0;
	
	public Rect drawRect = null;
	public int state = 0;
	public int btnIndex = -1;
	public boolean visible = false;
	public int index = -1;
	
	/**
	 * 复制图片
	 * @param sourceImage
	 */
	public Image(Resources res, Image sourceImage) {
		// A null source yields a zero-size image with no bitmap, so draw paints nothing.
		if (sourceImage == null) {
			image[0] = null;
			drawable[0] = null;
			width = 0;
			height = 0;
			hWidth = 0;
			hHeight = 0;
		} else {
			// Only slot 0 is carried over, and the same Bitmap object is shared with the source;
			// position, state images and alpha start fresh.
			image[0] = sourceImage.image[0];
			drawable[0] = new BitmapDrawable(res, image[0]);
			width = sourceImage.width;
			height = sourceImage.height;
			hWidth = sourceImage.hWidth;
			hHeight = sourceImage.hHeight;
			scale = sourceImage.scale;
		}
		drawRect = new Rect();
		state = STATE_NORMAL;
	}
	
	/**
	 * 从 assets 或文件加载图片，按屏幕密度缩放（基准 320dpi）
	 * @param fromAssets true 从 assets 读取，false 从文件路径读取
	 */
	public Image(Resources res, String fileName, boolean fromAssets) {
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inDensity 320 the decoder rescales to the device density, so a 100 px asset becomes
		// 150 px on a 480 dpi screen.
		opts.inTargetDensity = res.getDisplayMetrics().densityDpi;
		opts.inDensity = 320;
		SCALE_DENSITY = (float)opts.inTargetDensity/320;
		
		if(fromAssets) {
			AssetManager am = res.getAssets();
			
			try {
				// If opening or decoding fails, the exception is printed and image[0] stays null,
				// which gives a width and height of 0.
				InputStream is = am.open(fileName);
				image[0] = BitmapFactory.decodeStream(is, null, opts);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			image[0] = BitmapFactory.decodeFile(fileName, opts);
		}
		// A drawable is made even when image[0] is null.
		drawable[0] = new BitmapDrawable(res, image[0]);
		
		if (image[0] == null) {
			width = 0;
			height = 0;
		} else {
			width = image[0].getWidth();
			height = image[0].getHeight();
		}
		hWidth = (int) (width / 2f);
		hHeight = (int) (height / 2f);
		drawRect = new Rect();
		state = STATE_NORMAL;
	}
	
	/**
	 * 读取输入流到字节数组
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception{
		// Reads in 1024-byte chunks until read returns -1, then closes both streams; exceptions
		// from read propagate to the caller.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while( (len=inStream.read(buffer)) != -1){
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
	
	/**
	 * 设置某个状态(0-9)的图片
	 * @param stateIndex
	 * @param fileName 
	 * @param fromAssets
	 */
	public void setStateImage(int stateIndex, Resources res, String fileName, boolean fromAssets) {
		// State images are decoded without density options, so unlike slot 0 they are not rescaled
		// to the screen density.
		if (stateIndex  < STATE_NUMBER) {
			if (fromAssets) {
					AssetManager am = res.getAssets();
					try {
						InputStream is = am.open(fileName);
						image[stateIndex] = BitmapFactory.decodeStream(is);
						is.close();
					} catch (IOException e) {
						AppConfig.logD("debug", "img:"+fileName);
						e.printStackTrace();
					}

			} else {
				image[stateIndex] = BitmapFactory.decodeFile(fileName);
			}
			// If decoding fails, no drawable is made, so draw falls back to state 0.
			drawable[stateIndex] = image[stateIndex] == null ? null : new BitmapDrawable(res, image[stateIndex]);
		}
	}
	
	/**
	 * 缩放
	 * @param scale
	 */
	public void setScale(float scale) {
		this.scale = scale;
		
		// Keeps the top-left corner fixed and recomputes the center and bounds for the new scale.
		setPos(x, y);
	}
	
	public void setPos(int x, int y) {
		this.x = x;
		this.y = y;
		
		// With x=10, hWidth=50 and scale 2, cx becomes 110 and the rectangle spans x 10 to 210.
		cx = x + hWidth * scale;
		cy = y + hHeight * scale;
		
		if (drawRect != null) {
			drawRect.set(x, y, x + (int)(width * scale), y + (int)(height * scale));
		}
		
		for (int i = 0; i < STATE_NUMBER; i ++) {
			if (drawable[i] == null) {
				continue;
			}
			drawable[i].setBounds(drawRect);
		}
	}
	
	@Override
	public String toString() {
		return "Image [ cx=" + cx + ", cy=" + cy + "]";
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	/**
	 * 动态移动可以缩放后的图片
	 * @param cx
	 * @param cy
	 * @param maxWidth
	 * @param maxHeight
	 */
	public void fitCenter(int cx, int cy, int maxWidth, int maxHeight) {
		// Clamps the center so the scaled image stays inside 0..maxWidth and 0..maxHeight; with
		// hWidth 50, scale 1 and maxWidth 800, cx 780 becomes 750 and x becomes 700.
		this.cx = cx;
		this.cy = cy;
		
		if (this.cx < hWidth * scale) {
			this.cx = hWidth * scale;
		}
		if (this.cy < hHeight * scale) {
			this.cy = hHeight * scale;
		}
		
		if (this.cx + hWidth * scale > maxWidth) {
			this.cx = maxWidth - hWidth * scale;
		}
		if (this.cy + hHeight * scale > maxHeight) {
			this.cy = maxHeight - hHeight * scale;
		}
		
		x = (int)(this.cx - hWidth * scale);
		y = (int)(this.cy - hHeight * scale);
		
		// Stores the offset from the point last passed to the two-argument fitCenter to this
		// center, so later drags keep that grip.
		x_ini = (int)(this.cx-p_x);
		y_ini = (int)(this.cy-p_y);
		
		if (drawRect != null) {
			drawRect.set(x, y, x + (int)(width * scale), y + (int)(height * scale));		
			for (int i = 0; i < STATE_NUMBER; i ++) {
				if (drawable[i] == null) {
					continue;
				}
				drawable[i].setBounds(drawRect);
			}
		}
	}
	
	/**
	 * 动态移动
	 * @param cx
	 * @param cy
	 */
	public void fitCenter(int cx, int cy) { 
		p_x = cx;
		p_y = cy;
		// The center follows the touch point plus the stored offset, and only the left and top
		// edges are clamped here.
		this.cx = x_ini+cx;
		this.cy = y_ini+cy;
		
		if (this.cx < hWidth * scale) {
			this.cx = hWidth * scale;
		}
		if (this.cy < hHeight * scale) {
			this.cy = hHeight * scale;
		}
		
		x = (int)(this.cx - hWidth * scale);
		y = (int)(this.cy - hHeight * scale);
		
		if (drawRect != null) {
			drawRect.set(x, y, x + (int)(width * scale), y + (int)(height * scale));		
			for (int i = 0; i < STATE_NUMBER; i ++) {
				if (drawable[i] == null) {
					continue;
				}
				drawable[i].setBounds(drawRect);
			}
		}
	}
	
	/**
	 * 按 x_ini,y_ini 偏移移动，不做边界限制
	 * @param cx
	 * @param cy
	 */
	public void fitCenterA(int cx, int cy) {
		this.cx = cx;
		this.cy = cy;
		
		// Here x_ini acts as the offset from the given point to the top-left corner, not to the
		// center, and cx,cy keep the raw point rather than the real center.
		x = (int)(this.cx + x_ini);
		y = (int)(this.cy + y_ini);
		
		if (drawRect != null) {
			drawRect.set(x, y, x + (int)(width * scale), y + (int)(height * scale));		
			for (int i = 0; i < STATE_NUMBER; i ++) {
				if (drawable[i] == null) {
					continue;
				}
				drawable[i].setBounds(drawRect);
			}
		}
	}
	
	public void fitCenterA(int cx, int cy, int maxWidth, int maxHeight){
		this.cx = cx;
		this.cy = cy;
		
		if (this.cx < hWidth * scale) {
			this.cx = hWidth * scale;
		}
		if (this.cy < hHeight * scale) {
			this.cy = hHeight * scale;
		}
		
		if (this.cx + hWidth * scale > maxWidth) {
			this.cx = maxWidth - hWidth * scale;
		}
		if (this.cy + hHeight * scale > maxHeight) {
			this.cy = maxHeight - hHeight * scale;
		}
		
		x = (int)(this.cx - hWidth * scale);
		y = (int)(this.cy - hHeight * scale);
		
		// Records the top-left corner relative to TouchMap.Analog_x/Analog_y, which
		// fitCenterA(int,int) later adds back to a new point.
		x_ini = x-TouchMap.Analog_x;
		y_ini = y-TouchMap.Analog_y;
		
		if (drawRect != null) {
			drawRect.set(x, y, x + (int)(width * scale), y + (int)(height * scale));		
			for (int i = 0; i < STATE_NUMBER; i ++) {
				if (drawable[i] == null) {
					continue;
				}
				drawable[i].setBounds(drawRect);
			}
		}
	}
	
	/**
	 * Clamps the center inside the box whose top-left is (x,y) and whose size is maxWidth by
	 * maxHeight; the parameters hide the fields, so the fields are written through this.
	 */
	public void fitCenter(int cx, int cy, int x, int y, int maxWidth, int maxHeight) {
		this.cx = cx;
		this.cy = cy;
		
		if (this.cx < x + hWidth * scale) {
			this.cx = x + hWidth * scale;
		}
		if (this.cy < y + hHeight * scale) {
			this.cy = y + hHeight * scale;
		}
		
		if (this.cx + hWidth * scale > x + maxWidth) {
			this.cx = x + maxWidth - hWidth * scale;
		}
		if (this.cy + hHeight * scale > y + maxHeight) {
			this.cy = y + maxHeight - hHeight * scale;
		}
		
		this.x = (int)(this.cx - hWidth * scale);
		this.y = (int)(this.cy - hHeight * scale);
		
		if (drawRect != null) {
			drawRect.set(this.x, this.y, this.x + (int)(width * scale), this.y + (int)(height * scale));		
			for (int i = 0; i < STATE_NUMBER; i ++) {
				if (drawable[i] == null) {
					continue;
				}
				drawable[i].setBounds(drawRect);
			}
		}
	}
	
	public void draw(Canvas canvas) {
		// visible starts false, so nothing is drawn until a caller sets it.
		if (visible == false) {
			return;
		}
		try {
			// Any exception, including one from a state outside 0 to 9, is caught and that frame
			// draws nothing.
			if (drawable[state] != null) {
				drawable[state].draw(canvas);
			} else if (drawable[0] != null) {
				drawable[0].draw(canvas);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * 透明设置
	 * @param alpha
	 */
	public void setAlpha(int alpha) {
		// Alpha is applied only to drawables that exist now; drawables made later by setStateImage
		// do not receive it.
		mAlpha = alpha;
		for (int i = 0; i < STATE_NUMBER; i ++) {
			if (drawable[i] == null) {
				continue;
			}
			drawable[i].setAlpha(alpha);
		}
	}
	public int getAlpha() {
		return mAlpha;
	}
}
