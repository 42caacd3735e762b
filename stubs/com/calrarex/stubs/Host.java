/*
 * The host's part, which the platform app and the device do on a phone: Robolectric stands in for
 * them. Host starts EmuActivity as the platform app does, hands in the platform service stand-in for
 * its bind intent and creates the game view's surface, which Robolectric never does.
 */
package com.calrarex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calrarex.arc.EmuActivity;
import com.calrarex.arc.Emulator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class Host {
	public static PlatformServiceStandIn platform;

	/** Writes dir/name.zip and returns its path without ".zip", as the platform app passes it. */
	public static String makeRom(File dir, String name) throws Exception {
		dir.mkdirs();
		File rom = new File(dir, name);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(rom.getPath() + ".zip"));
		zip.putNextEntry(new ZipEntry(name + ".bin"));
		zip.write(name.getBytes("UTF-8"));
		zip.close();
		return rom.getPath();
	}

	public static ActivityController<EmuActivity> start(String romPath, String gameID, int startMode, String serverIP) {
		EmulatorStandIn.reset();
		platform = new PlatformServiceStandIn();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.papa.mgsim.aidl.service"), new ComponentName("com.papa.mgsim", "AIDLService"), platform);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmuActivity.class)
				.putExtra("romPath", romPath).putExtra("gameID", gameID)
				.putExtra("startMode", startMode).putExtra("serverIP", serverIP);
		ActivityController<EmuActivity> controller = Robolectric.buildActivity(EmuActivity.class, intent).create();
		final EmuActivity activity = controller.get();
		if (activity.isFinishing()) { // as Android does, an activity that finishes in onCreate is not started
			return controller;
		}
		controller.start().postCreate(null).resume().visible();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing() || activity.findViewById(com.calrarex.arc.experimental.R.id.i_game_loading) == null;
			}
		}, 10000);
		if (!activity.isFinishing()) {
			SurfaceView view = (SurfaceView) activity.fbaView;
			SurfaceHolder holder = view.getHolder();
			for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
			}
		}
		return controller;
	}

	/** Runs the main looper, its clock moving on, until cond holds or the time is up. */
	public static boolean waitFor(Callable<Boolean> cond, long millis) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (!cond.call()) {
				if (System.currentTimeMillis() > end) {
					return false;
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(5);
			}
			return true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The core's machine as Emulator.saveState writes it. */
	public static byte[] machine() throws Exception {
		File file = File.createTempFile("machine", null);
		Emulator.saveState(file.getPath());
		byte[] state = Files.readAllBytes(file.toPath());
		file.delete();
		return state;
	}

	public static int frames() {
		return EmulatorStandIn.frames;
	}
}
