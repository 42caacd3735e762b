/*
 * Stands in for the native emulator core behind com.calrarex.arc.Emulator: a Robolectric shadow,
 * registered in src/test/resources/robolectric.properties, that emulates one simple machine.
 * Each player has a marker: the directions on its port (up 0x1, down 0x2, left 0x4, right 0x8)
 * move it, each frame a button is held counts up its hits (drawn as the marker's size), and
 * 0x1000 on port 0 resets the machine. A state file is a magic number and the markers. Cheats come
 * from "<rom>.ini" or tmp/tmpcheat.ini under the app folder, one a line: "name" (on/off) or
 * "name|option|option|...", where the first option is the cheat's off state.
 * Robolectric does not call a registered shadow's @Resetter: Host.start calls reset().
 */
package com.calrarex.stubs;

import android.graphics.Bitmap;
import android.os.Looper;

import com.calrarex.arc.Emulator;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Emulator.class)
public class EmulatorStandIn {
	static final int WIDTH = 320, HEIGHT = 224, PLAYERS = 4, MAGIC = 0x53544154;
	static final int[] COLOURS = {0xffe04040, 0xff40e040, 0xff4080ff, 0xffe0e040};

	public static volatile int frames;
	/** The frame the machine holds at, its loop running on: the launcher's -Dframes. */
	public static volatile int limit;
	public static int[] lastKeys;
	public static volatile long inputHash;
	public static int resets;
	public static int sound;
	public static String rom;
	/** The option each cheat is set to, 0 being off. */
	public static int[] cheatOn;

	static String appPath;
	static String[][] cheatText;
	static int status;
	static int[] keys;
	static int[] x = new int[PLAYERS], y = new int[PLAYERS], hits = new int[PLAYERS];
	static int generation;
	static final ThreadLocal<Integer> born = new ThreadLocal<Integer>();

	static {
		reset();
	}

	@Resetter
	public static synchronized void reset() {
		frames = 0;
		limit = Integer.MAX_VALUE;
		lastKeys = new int[4];
		keys = new int[4];
		inputHash = 0;
		resets = 0;
		sound = -1;
		rom = null;
		cheatText = null;
		status = 0;
		generation++;
		restart();
	}

	/** A game loop left running by an earlier start ends at its next call. */
	static void own() {
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
			return;
		if (born.get() == null)
			born.set(generation);
		if (born.get() != generation)
			throw new ThreadDeath();
	}

	static void restart() {
		for (int p = 0; p < PLAYERS; p++) {
			x[p] = 24 + p * 80;
			y[p] = HEIGHT / 2;
			hits[p] = 0;
		}
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void soInit(int language, String libPath, String romName, String path) {
		appPath = path;
	}

	@Implementation
	protected static synchronized int loadRom(String path) {
		try {
			new ZipFile(path).close();
		} catch (IOException e) {
			return -1;
		}
		rom = path;
		cheatText = null;
		restart();
		return 0;
	}

	@Implementation
	protected static synchronized int unloadRom() {
		rom = null;
		return 0;
	}

	@Implementation
	protected static synchronized void setKeyState(int port, int state) {
		own();
		keys[port] = state;
	}

	@Implementation
	protected static int coreLoop(int count) {
		own();
		int ready = step();
		try {
			Thread.sleep(16);
		} catch (InterruptedException e) {
		}
		return ready;
	}

	static synchronized int step() {
		if (rom == null || frames >= limit)
			return 0;
		frames++;
		lastKeys = keys.clone();
		for (int p = 0; p < 4; p++)
			inputHash = inputHash * 31 + keys[p];
		if ((keys[0] & 0x1000) != 0) {
			resets++;
			restart();
			return 1;
		}
		for (int p = 0; p < PLAYERS; p++) {
			int k = keys[p];
			y[p] = Math.max(0, Math.min(HEIGHT - 8, y[p] + ((k & 2) - (k & 1) * 2)));
			x[p] = Math.max(0, Math.min(WIDTH - 8, x[p] + ((k & 8) / 4 - (k & 4) / 2)));
			if ((k & 0xff0) != 0)
				hits[p]++;
		}
		return 1;
	}

	@Implementation
	protected static synchronized void drawBmp(Bitmap bmp) {
		own();
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, 0xff101830);
		for (int p = 0; p < PLAYERS; p++) {
			int size = 8 + hits[p] / 8 % 8;
			for (int j = y[p]; j < Math.min(h, y[p] + size); j++)
				for (int i = x[p]; i < Math.min(w, x[p] + size); i++)
					pixels[j * w + i] = COLOURS[p];
		}
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	@Implementation
	protected static void drawGL() {
		own();
	}

	@Implementation
	protected static int getVideoWidth() {
		return WIDTH;
	}

	@Implementation
	protected static int getVideoHeight() {
		return HEIGHT;
	}

	@Implementation
	protected static void setSoundEnable(int enable) {
		sound = enable;
	}

	@Implementation
	protected static void setControl(int type, int cmd) {
		status = cmd;
	}

	@Implementation
	protected static synchronized int saveState(String path) {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
			out.writeInt(MAGIC);
			for (int p = 0; p < PLAYERS; p++) {
				out.writeInt(x[p]);
				out.writeInt(y[p]);
				out.writeInt(hits[p]);
			}
			out.close();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected static synchronized int loadState(String path) {
		int[] state = new int[PLAYERS * 3];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(path));
			try {
				if (in.readInt() != MAGIC)
					return -1;
				for (int i = 0; i < state.length; i++)
					state[i] = in.readInt();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return -1;
		}
		for (int p = 0; p < PLAYERS; p++) {
			x[p] = state[p * 3];
			y[p] = state[p * 3 + 1];
			hits[p] = state[p * 3 + 2];
		}
		return 0;
	}

	/** Index 2 is the cheat count and 4 the player count. */
	@Implementation
	protected static int getRomInfo(String romName, int index) {
		if (index == 2)
			return cheats().length;
		return index == 4 ? PLAYERS : 0;
	}

	@Implementation
	protected static String getRomText(String romName, int type, int index) {
		return cheats()[index][0];
	}

	@Implementation
	protected static int getCheatOptionCount(int cheat) {
		return cheats()[cheat].length - 1;
	}

	@Implementation
	protected static String getCheatOptionName(int cheat, int option) {
		return cheats()[cheat][option + 1];
	}

	@Implementation
	protected static int cheatEnable(int cheat, int value) {
		if (value >= getCheatOptionCount(cheat))
			return -1;
		cheatOn[cheat] = value;
		return 0;
	}

	static synchronized String[][] cheats() {
		if (cheatText != null)
			return cheatText;
		List<String[]> list = new ArrayList<String[]>();
		File file = new File(rom.replaceFirst("\\.zip$", "") + ".ini");
		if (!file.exists())
			file = new File(appPath + "tmp/tmpcheat.ini");
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.trim().length() == 0)
					continue;
				String[] fields = line.split("\\|");
				list.add(fields.length > 1 ? fields : new String[] {line, "off", "on"});
			}
			in.close();
		} catch (IOException e) {
		}
		cheatText = list.toArray(new String[0][]);
		cheatOn = new int[cheatText.length];
		return cheatText;
	}
}
