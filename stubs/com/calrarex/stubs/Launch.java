/*
 * The start: does the host's part (see Host) for one game and reports what the core did. Run by
 * README's command through JUnitCore, so that Robolectric hosts the app on a landscape phone
 * screen. The core holds at the given frame count, so two lockstep launchers print the same count
 * and input hash. Settings are system properties: rom (path without .zip), gameID, startMode,
 * serverIP, frames, seconds, keys (controller key names held, e.g. BUTTON_A,DPAD_RIGHT) and out
 * (folder for the PNGs).
 */
package com.calrarex.stubs;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.calrarex.arc.EmuActivity;
import com.calrarex.arc.Emulator;
import com.calrarex.arcapp.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Launch {
	@Test
	public void run() throws Exception {
		String rom = System.getProperty("rom", "");
		final int frames = Integer.getInteger("frames", 120);
		ActivityController<EmuActivity> controller = Host.start(rom, System.getProperty("gameID", "1"),
				Integer.getInteger("startMode", 0), System.getProperty("serverIP", ""));
		final EmuActivity activity = controller.get();
		if (activity.isFinishing()) {
			System.out.println("load: failed, the activity ended (rom " + rom + ".zip)");
			return;
		}
		System.out.println("load: ok, " + EmulatorStandIn.rom + " (" + Emulator.getVideoWidth() + "x"
				+ Emulator.getVideoHeight() + "), platform service told " + Host.platform.calls);
		for (String key : System.getProperty("keys", "").split(",")) {
			if (key.length() > 0) {
				activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						KeyEvent.ACTION_DOWN, KeyEvent.keyCodeFromString("KEYCODE_" + key), 0, 0, AppConfig.deviceID[0], 0));
			}
		}
		EmulatorStandIn.limit = frames;
		long end = System.currentTimeMillis() + Integer.getInteger("seconds", 60) * 1000L;
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.frames() >= frames || activity.isFinishing();
			}
		}, end - System.currentTimeMillis());
		// a lockstep peer is at most a few blocks behind: keep the link until it has held too
		final int held = activity.m_nNetFrame;
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !activity.isConnected || activity.m_nNetFrame >= held + 4 * EmuActivity.FRAME_STEP;
			}
		}, end - System.currentTimeMillis());
		System.out.println("frames run: " + Host.frames());
		for (int port = 0; port < 4; port++) {
			System.out.println("port " + port + " keys: 0x" + Integer.toHexString(EmulatorStandIn.lastKeys[port]));
		}
		System.out.println("input hash: " + Long.toHexString(EmulatorStandIn.inputHash));
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		File out = new File(System.getProperty("out", "target/launch"));
		out.mkdirs();
		View window = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
		window.draw(new android.graphics.Canvas(shot));
		save(shot, new File(out, "window.png"));
		Bitmap frame = Bitmap.createBitmap(Emulator.getVideoWidth(), Emulator.getVideoHeight(), Bitmap.Config.RGB_565);
		Emulator.drawBmp(frame);
		save(frame, new File(out, "frame.png"));
		controller.pause().stop().destroy();
	}

	private static void save(Bitmap bitmap, File file) throws Exception {
		FileOutputStream stream = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("wrote " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
