/*
 * Drives the on-screen pad with multi-pointer MotionEvents on the activity's root view and reads
 * the keys the core received on each port, then covers turbo, layout and skin choice, the DIY
 * editor and its saved files, the stick's capture range, angle-to-direction mapping and ConfigFile
 * round trips. Button and stick positions come from the live TouchMap, read by reflection from
 * EmuActivity.gamePad, so the tests follow whatever layout is loaded. start() keeps the activity
 * in a field that the touch and click helpers use.
 */
package com.calrarex.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Point;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calrarex.adapter.GameKeySetting;
import com.calrarex.arc.experimental.R;
import com.calrarex.arcapp.AppConfig;
import com.calrarex.newinput.AbstractController;
import com.calrarex.newinput.ConfigFile;
import com.calrarex.newinput.GameOverlay;
import com.calrarex.newinput.Image;
import com.calrarex.newinput.TouchController;
import com.calrarex.newinput.map.TouchMap;
import com.calrarex.stubs.EmulatorStandIn;
import com.calrarex.stubs.Host;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The virtual pad, turbo, pad layouts and the DIY editor; then the pad's rules. */
@RunWith(RobolectricTestRunner.class)
public class VirtualPadTest {
	/**
	 * Port bits the core gets: UP 0x01, RIGHT 0x08 and fire button B 0x80, so a stick held
	 * up-right with B pressed reads 0x89.
	 */
	static final int RIGHT = 0x08, UP = 0x01, B = 0x80;
	/**
	 * ACTION_POINTER_DOWN (5) with pointer index 1 in the index bits: 5 | 1 << 8 gives 0x105, the
	 * action for a second finger going down.
	 */
	static final int POINTER_2_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	EmuActivity activity;

	@After
	public void turboOff() {
		// turboB is static, so it is cleared after each test to keep a turbo set in one test from
		// reaching the next.
		AbstractController.turboB = false;
	}

	EmuActivity start(String rom) throws Exception {
		return activity = Host.start(Host.makeRom(RuntimeEnvironment.getApplication().getFilesDir(), rom), "7", 0, null).get();
	}

	static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static TouchMap map() throws Exception {
		// Reads the private touch map of the activity's pad by reflection, so positions follow the
		// layout actually loaded.
		return (TouchMap) field(EmuActivity.gamePad, GameOverlay.class, "mTouchMap");
	}

	static Point stick(TouchMap map) {
		// Negates the displacement reported for a touch at (0, 0), which the tests use as the
		// stick's centre.
		Point d = map.getAnalogDisplacement(0, 0);
		return new Point(-d.x, -d.y);
	}

	/** Slot 7's centre: fire button B. */
	static Point b(TouchMap map) {
		return new Point((int) map.buttonImages[7].cx, (int) map.buttonImages[7].cy);
	}

	/** Sends one event with a pointer at each (x, y) to the activity's root view. */
	void touch(int action, int... xy) {
		// Pairs in xy become pointers with ids 0, 1 and so on: touch(ACTION_DOWN, 10, 20, 30, 40)
		// sends two pointers, at (10, 20) and (30, 40), from the touchscreen source.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		activity.parentView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	static boolean keysBecome(final int keys) {
		// Returns false on timeout instead of failing, so callers assert it.
		return Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EmulatorStandIn.lastKeys[0] == keys;
			}
		}, 5000);
	}

	Dialog joypadMenu() {
		activity.findViewById(R.id.iv_popo_buttom).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.btn_set_joypad).performClick();
		return menu;
	}

	void openDiy() {
		joypadMenu().findViewById(R.id.btn_menu_diy).performClick();
	}

	void click(int id) {
		activity.parentView.findViewById(id).performClick();
	}

	static void clickIn(Dialog dialog, int... ids) {
		for (int id : ids) {
			dialog.findViewById(id).performClick();
		}
	}

	/** Drags from p by (dx, dy) in steps of 10 pixels. */
	void drag(Point p, int dx, int dy) {
		// Goes down at p, moves halfway and then the whole way, and lifts at the end: a dx of -20
		// passes -10 and then -20.
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		for (int i = 1; i <= 2; i++) {
			touch(MotionEvent.ACTION_MOVE, p.x + dx * i / 2, p.y + dy * i / 2);
		}
		touch(MotionEvent.ACTION_UP, p.x + dx, p.y + dy);
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	public void touchesOnStickAndButtonsSetTheBitsTheCoreGetsAndReleaseClearsThem() throws Exception {
		start("pad");
		TouchMap map = map();
		Point s = stick(map), b = b(map);
		// coin, here its left half, lies clear of the exit and menu icons
		Point coin = new Point((int) map.buttonImages[5].cx / 2, (int) map.buttonImages[5].cy);
		touch(MotionEvent.ACTION_DOWN, coin.x, coin.y);
		assertTrue(keysBecome(0x10));
		touch(MotionEvent.ACTION_UP, coin.x, coin.y);
		// A finger 20 pixels right of the stick centre gives RIGHT; the same finger moved up plus
		// a second one on B give UP, RIGHT and B together.
		touch(MotionEvent.ACTION_DOWN, s.x + 20, s.y);
		assertTrue(keysBecome(RIGHT));
		touch(POINTER_2_DOWN, s.x + 20, s.y - 20, b.x, b.y);
		assertTrue(keysBecome(UP | RIGHT | B));
		// While pressed, B's image state is 1, and it is 0 after release.
		assertEquals(1, map.buttonImages[7].state);
		// ACTION_POINTER_UP with no index bits lifts pointer 0, the stick finger, so only B
		// remains.
		touch(MotionEvent.ACTION_POINTER_UP, s.x + 20, s.y - 20, b.x, b.y);
		assertTrue(keysBecome(B));
		touch(MotionEvent.ACTION_UP, b.x, b.y);
		assertTrue(keysBecome(0));
		assertEquals(0, map.buttonImages[7].state);

		// the player button: a tap moves the pad to player 2 (port 1)
		Point p = new Point((int) map.buttonImages[17].cx, (int) map.buttonImages[17].cy);
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		// curPlayer 1 means the pad now feeds port 1.
		assertEquals(1, AppConfig.curPlayer);
		// the menu takes the focus and gives it back, which reloads the pad: it stays on player 2
		activity.onWindowFocusChanged(false);
		activity.onWindowFocusChanged(true);
		// Button 17's state 1 after the reload shows the pad is still on player 2, and B then
		// reaches port 1 while port 0 stays empty.
		assertEquals(1, map().buttonImages[17].state);
		touch(MotionEvent.ACTION_DOWN, b.x, b.y);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EmulatorStandIn.lastKeys[1] == B && EmulatorStandIn.lastKeys[0] == 0;
			}
		}, 5000));
	}

	@Test
	public void turboSwitchedOnInTheDialogPulsesAHeldButton() throws Exception {
		start("turbo");
		// Opens the editor, ticks turbo for B in its dialog and saves, then backs out of the
		// editor and the settings.
		openDiy();
		click(R.id.btn_set_trubo);
		clickIn(ShadowDialog.getLatestDialog(), R.id.cb_turbo_b, R.id.btn_diy_save);
		click(R.id.btn_diy_back);
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_set_back);
		Point b = b(map());
		touch(MotionEvent.ACTION_DOWN, b.x, b.y);
		// Held B then alternates without any new touch: the core sees B, then nothing, then B
		// again.
		assertTrue(keysBecome(B));
		assertTrue(keysBecome(0));
		assertTrue(keysBecome(B));
		touch(MotionEvent.ACTION_UP, b.x, b.y);
	}

	@Test
	public void layoutsForTheKeyCountAreListedAndAppliedAndSkinAndStickTypeChosen() throws Exception {
		start("layouts");
		Dialog menu = joypadMenu();
		// The simple tab lists the layouts for this pad's key count, two here; choosing row 1
		// applies it at once, which moves slot 6 to index 2.
		clickIn(menu, R.id.btn_menu_simple);
		ListView list = (ListView) menu.findViewById(R.id.lv_scene);
		ListAdapter layouts = list.getAdapter();
		assertEquals(2, layouts.getCount());
		layouts.getView(1, null, list).findViewById(R.id.cb_key_style).performClick();
		assertEquals(2, map().buttonImages[6].index);
		assertEquals("pad_setting_4_2.ini", layouts.getItem(1));

		// the knob of the ANALOG type has an image for each direction
		clickIn(menu, R.id.btn_key_style, R.id.cb_setting_analogstyle);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_analog).getVisibility());
		clickIn(menu, R.id.cb_turbo_analog);
		assertTrue(((Image) field(map(), TouchMap.class, "analogForeImage")).image[8].getWidth() > 0);
		clickIn(menu, R.id.cb_turbo_analogr, R.id.cb_setting_keystyle);
		assertNull(((Image) field(map(), TouchMap.class, "analogForeImage")).image[8]);
		list = (ListView) menu.findViewById(R.id.lv_keystyle);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 of the three skins is chosen; the next activity then loads its images from
		// "skin_2" and sizes B from them.
		list.getAdapter().getView(2, null, list).findViewById(R.id.cb_set_style).performClick();
		start("layouts");
		assertEquals("skin_2", field(map(), TouchMap.class, "imageFolder"));
		assertTrue(map().buttonImages[7].width > 0);
		// the skin list of the new activity is built with that activity, also when redrawn without a parent
		menu = joypadMenu();
		clickIn(menu, R.id.btn_menu_simple, R.id.btn_key_style);
		// The redraw with no parent must still build rows with the current activity as their
		// context.
		GameKeySetting.getDefaultGameKeySetting(activity, EmuActivity.gamePad, activity).setKeyStyle(null);
		list = (ListView) menu.findViewById(R.id.lv_keystyle);
		assertEquals(activity, list.getAdapter().getView(0, null, list).getContext());
	}

	@Test
	public void aDpadLayoutWithoutStickTakesPressesAndEditsAndTheLastSkinStyleLoads() throws Exception {
		start("style");
		// with no layout file, the stored style picks the fallback; the last style is the default skin
		AppConfig.setVpadStyle(activity, 3);
		activity.onWindowFocusChanged(false);
		activity.onWindowFocusChanged(true);
		assertNotNull(map().buttonImages[7]);
		AppConfig.setVpadStyle(activity, 0);
		// The same four-key layout, with a dpad and no stick, goes to both the layout file and the
		// DIY file, so whichever the next start reads holds it.
		for (String name : new String[] {TouchMap.FILE_NAME_DIR, TouchMap.FILE_NAME_DIY}) {
			FileWriter out = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), name));
			out.write("[INFO]\nkeysCount=4\n[BUTTON_DPAD]\nvisible=true\n[BUTTON_X]\nindex=0\n[BUTTON_A]\nindex=1\nvisible=true\n");
			out.close();
		}
		start("dpad");
		TouchMap map = map();
		Point b = b(map);
		touch(MotionEvent.ACTION_DOWN, b.x, b.y);
		assertTrue(keysBecome(B));
		touch(MotionEvent.ACTION_UP, b.x, b.y);
		assertTrue(keysBecome(0));
		// in the editor the alpha shows without a stick, and dragging a button leaves the dpad in place
		openDiy();
		click(R.id.btn_diy_alaph);
		// Slot 1's position, which the drag of B below must leave unchanged.
		Point dpad = new Point(map.buttonImages[1].x, map.buttonImages[1].y);
		drag(b, -20, -20);
		assertEquals(dpad, new Point(map.buttonImages[1].x, map.buttonImages[1].y));
	}

	@Test
	public void diyEditorMovesScalesFadesCombinesResetsAndSavesForTheNextStart() throws Exception {
		start("diy");
		openDiy();
		TouchMap map = map();
		Point home = b(map);
		// In the editor a drag moves B by the same offset, 20 pixels left here.
		drag(home, -20, -20);
		assertEquals(home.x - 20, b(map).x);
		click(R.id.btn_diy_scale);
		// One plus step takes B's scale to 1.1, and one minus step on alpha leaves 130.
		click(R.id.btn_diy_plus);
		assertEquals(1.1f, map.buttonImages[7].scale, 0.001f);
		click(R.id.btn_diy_alaph);
		click(R.id.btn_diy_minus);
		assertEquals(130, map.buttonImages[7].getAlpha());

		click(R.id.btn_set_combination_key);
		// In slot 2, the combination of A and B stores 0x40 | 0x80, which is 0xC0, in
		// keyMapValue[13] and makes that button visible.
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_diy_2, R.id.cb_diy_a, R.id.cb_diy_b, R.id.btn_diy_save);
		assertEquals(0x40 | 0x80, AppConfig.keyMapValue[13]);
		assertTrue(EmuActivity.gamePad.getFireButtonVisible(13));
		// reopened, the dialog is on slot 1 again, and saving it leaves slot 2 alone
		click(R.id.btn_set_combination_key);
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_diy_save);
		assertEquals(0x40 | 0x80, AppConfig.keyMapValue[13]);

		// Confirming the reset puts B back home and clears the combination, and leaving the editor
		// clears CUSTOM_KEY.
		click(R.id.btn_add_reset_key);
		clickIn(ShadowDialog.getLatestDialog(), R.id.bt_exitdlg);
		assertEquals(home, b(map));
		assertEquals(0, AppConfig.keyMapValue[13]);
		click(R.id.btn_diy_back);
		assertFalse(TouchMap.CUSTOM_KEY);

		openDiy();
		// After a move, saving writes the DIY layout both under CONFIG_PATH and in the files
		// directory, and the next start places B 20 pixels higher.
		drag(b(map), 0, -20);
		click(R.id.btn_add_save_key);
		assertFalse(TouchMap.CUSTOM_KEY);
		assertTrue(new File(AppConfig.CONFIG_PATH + "diy/pad_setting.ini").exists());
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "diy_new_pad_setting.ini").exists());
		start("diy");
		assertEquals(new Point(home.x, home.y - 20), b(map()));
	}

	@Test
	public void stickCaptureRangeShrinksWhileHeldAndWidensOnRelease() throws Exception {
		start("range");
		TouchMap map = map();
		// With an analogMaximum of 100 the padding becomes 25 and the edge 175: while the stick is
		// held a touch at 175 is rejected, and once released it is accepted; a distance below the
		// dead zone is rejected.
		int max = map.analogMaximum;
		map.analogPadding = max / 4;
		float edge = max * 1.75f;
		Point s = stick(map);
		touch(MotionEvent.ACTION_DOWN, s.x, s.y - max / 4);
		assertTrue(TouchController.isMove);
		assertFalse(map.isInCaptureRange(edge));
		touch(MotionEvent.ACTION_UP, s.x, s.y - max / 4);
		assertFalse(TouchController.isMove);
		assertTrue(map.isInCaptureRange(edge));
		assertFalse(map.isInCaptureRange(map.analogDeadzone - 1));
	}

	@Test
	public void angToDpadSectorsFollowTheScreenDirections() {
		// Each pair is an angle and the code angToDpad returns for it; the 8-way code changes
		// between 22 and 23 and between 201 and 202, and the 4-way code at 45 and at 135.
		int[][] eight = {{0, 2}, {22, 2}, {23, 19}, {90, 0}, {135, 18}, {157, 3}, {201, 3}, {202, 21}, {270, 1}, {300, 20}, {337, 2}};
		for (int[] c : eight) {
			assertEquals("8 ways at " + c[0], c[1], TouchMap.angToDpad(c[0], 8));
		}
		int[][] four = {{44, 2}, {45, 0}, {134, 0}, {135, 3}, {225, 1}, {315, 2}};
		for (int[] c : four) {
			assertEquals("4 ways at " + c[0], c[1], TouchMap.angToDpad(c[0], 4));
		}
		// With 2 ways the split is at 180, and a NaN angle gives -1.
		assertEquals(0, TouchMap.angToDpad(179, 2));
		assertEquals(1, TouchMap.angToDpad(180, 2));
		assertEquals(-1, TouchMap.angToDpad(Float.NaN, 8));
		// screen offsets: y grows downward
		assertEquals(0, TouchMap.angToDpad(TouchMap.caculateAng(5, 0), 8));
		assertEquals(3, TouchMap.angToDpad(TouchMap.caculateAng(0, -5), 8));
		assertEquals(20, TouchMap.angToDpad(TouchMap.caculateAng(-5, 5), 8));
	}

	@Test
	public void iniRoundTripKeepsSectionsInOrderAndSectionlessKeysFirst() throws Exception {
		// The file starts with a key outside any section, pads a pair with spaces and has a line
		// without "=".
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "t.ini");
		FileWriter out = new FileWriter(file);
		out.write("top=1\n[INFO]\n keysCount = 6 \nnot a pair\n[BUTTON_A]\nx=5\n");
		out.close();
		ConfigFile ini = new ConfigFile(file.getPath());
		ini.put("BUTTON_B", "y", "7");
		ini.put("[<sectionless!>]", "end", "2");
		ini.save();
		ini = new ConfigFile(file.getPath());
		// Keys outside any section are kept under "[<sectionless!>]", first in order, followed by
		// the sections as read and then as added.
		assertEquals(Arrays.asList("[<sectionless!>]", "INFO", "BUTTON_A", "BUTTON_B"), new ArrayList<String>(ini.keySet()));
		// Spaces around keys and values are trimmed and the line without "=" is dropped, leaving
		// INFO with one entry; an unknown section gives null.
		assertEquals("6", ini.get("INFO", "keysCount"));
		assertEquals("2", ini.get("[<sectionless!>]").get("end"));
		assertEquals("7", ini.get("BUTTON_B", "y"));
		assertEquals(1, ini.get("INFO").size());
		assertNull(ini.get("NONE"));
	}
}
