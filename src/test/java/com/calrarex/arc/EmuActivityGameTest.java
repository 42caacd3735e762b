/*
 * Runs a game through EmuActivity and checks the in-game menu and its neighbours: pausing while
 * dialogs show, save-state slots kept as files beside the ROM, cheats read from a ".ini", the
 * screen mode and sound settings, reset and exit, screenshots, re-creating the surface and a ROM
 * that is no zip. start() builds the ROM in a temporary folder and waits for frames, and end()
 * destroys the surface before tearing down the activity so the view's loop threads have stopped.
 * Loads are checked by comparing Host.machine() snapshots taken before and after.
 */
package com.calrarex.arc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrarex.adapter.CheatManager;
import com.calrarex.adapter.CheatsAdapter;
import com.calrarex.adapter.MyDialog;
import com.calrarex.arc.experimental.R;
import com.calrarex.arcapp.AppConfig;
import com.calrarex.info.CheatInfo;
import com.calrarex.stubs.EmulatorStandIn;
import com.calrarex.stubs.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class EmuActivityGameTest {
	/**
	 * A new folder for each test keeps the save, cheat and screenshot files of one test away from
	 * the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	String rom;
	ActivityController<EmuActivity> controller;
	EmuActivity activity;

	/**
	 * Builds the ROM, starts the activity on it and asserts that three frames run, so each test
	 * begins with the game moving.
	 */
	void start() throws Exception {
		rom = Host.makeRom(tmp.getRoot(), "game");
		controller = Host.start(rom, "7", 0, null);
		activity = controller.get();
		assertTrue(frames(3));
	}

	@After
	public void end() {
		// Runs only if a test started the activity; the surface goes first, and
		// aSurfaceMadeAgainRunsOneSetOfLoops shows that the view's loops have ended once that call
		// returns.
		if (activity != null) {
			((SurfaceHolder.Callback) activity.fbaView).surfaceDestroyed(null);
			controller.pause().stop().destroy();
		}
	}

	static boolean until(Callable<Boolean> cond) {
		return Host.waitFor(cond, 5000);
	}

	static boolean frames(int n) {
		// Compares with >=: at frame 12 with n 3 it is true once the count reaches 15.
		final int target = Host.frames() + n;
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return Host.frames() >= target;
			}
		});
	}

	/** Holds the given keys on port 0 for a few frames. */
	static void hold(int keys) {
		// Five frames with the keys set let the core see them, and two more after clearing let it
		// see the release before the next step.
		AppConfig.mInputData[0] = keys;
		frames(5);
		AppConfig.mInputData[0] = 0;
		frames(2);
	}

	Dialog openMenu() {
		activity.findViewById(R.id.iv_popo_buttom).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	static void loadFirst(Dialog menu) {
		// The row view is built fresh from the adapter and never attached; only its load icon's
		// click handler runs.
		ListView saves = (ListView) menu.findViewById(R.id.lv_save_game);
		saves.getAdapter().getView(0, null, saves).findViewById(R.id.iv_state_load).performClick();
	}

	static void write(String path, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void menuOpensPausedOnSaveStatesAndBackResumes() throws Exception {
		start();
		Dialog menu = openMenu();
		assertTrue(menu.isShowing());
		assertNotNull(menu.findViewById(R.id.iv_addStae));
		// Opening the menu pauses the game and back resumes it; the frames check shows it really
		// runs again.
		assertTrue(activity.fbaView.emuGetPause());
		menu.onBackPressed();
		assertFalse(menu.isShowing());
		assertFalse(activity.fbaView.emuGetPause());
		assertTrue(frames(3));
		// a dialog given its view after construction shows and pauses too
		MyDialog dialog = new MyDialog(activity, activity);
		dialog.setContentView(new View(activity));
		dialog.show();
		assertTrue(dialog.isShowing());
		assertTrue(activity.fbaView.emuGetPause());
	}

	@Test
	public void saveStatesAddOverwriteDeleteLoadAndRefuseAForeignFile() throws Exception {
		start();
		// A slot's state lives at the ROM path plus ".N" and its picture at ".N.png".
		File slot1 = new File(rom + ".1"), slot2 = new File(rom + ".2");
		Dialog menu = openMenu();
		click(menu, R.id.iv_addStae);
		assertTrue(new File(rom + ".1.png").exists());
		menu.dismiss();
		// Moving the machine between the two saves makes slot 2 differ from slot 1.
		hold(8);
		menu = openMenu();
		click(menu, R.id.iv_addStae);
		byte[] moved = Files.readAllBytes(slot2.toPath());
		assertFalse(Arrays.equals(moved, Files.readAllBytes(slot1.toPath())));
		ListView saves = (ListView) menu.findViewById(R.id.lv_save_game);
		// Row 1 is slot 1 here; its dialog's exit button and then the confirmation overwrite it,
		// and since the menu keeps the game paused the new state equals slot 2's.
		saves.performItemClick(null, 1, 0);
		click(ShadowDialog.getLatestDialog(), R.id.bt_exitdlg);
		click(ShadowDialog.getLatestDialog(), R.id.bt_exitdlg);
		assertArrayEquals(moved, Files.readAllBytes(slot1.toPath()));
		// Row 0 is slot 2; the other button of its dialog, then the confirmation, delete it.
		saves.performItemClick(null, 0, 0);
		click(ShadowDialog.getLatestDialog(), R.id.bt_back_exitdlg);
		click(ShadowDialog.getLatestDialog(), R.id.bt_exitdlg);
		assertFalse(slot2.exists());
		menu.dismiss();

		hold(4);
		menu = openMenu();
		// With slot 2 gone, row 0 is slot 1, so loading it closes the menu and brings back the
		// state kept in moved.
		loadFirst(menu);
		assertFalse(menu.isShowing());
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Arrays.equals(moved, Host.machine());
			}
		}));
		// A slot file replaced by text is refused: three frames after loading it, the machine
		// still matches its state from before.
		write(slot1.getPath(), "no state");
		hold(4);
		byte[] here = Host.machine();
		loadFirst(openMenu());
		frames(3);
		assertArrayEquals(here, Host.machine());

		menu = openMenu();
		// Nine more saves on top of slot 1 give ten, slots 1 to 10, after which the add button is
		// hidden.
		for (int i = 0; i < 9; i++)
			click(menu, R.id.iv_addStae);
		assertEquals(View.GONE, menu.findViewById(R.id.iv_addStae).getVisibility());
		menu.dismiss();
		// a slot 0 save becomes the slot after the highest, also with a gap below it
		byte[] last = Files.readAllBytes(new File(rom + ".10").toPath());
		// Slot 5 is removed to leave a gap and a slot 0 file appears; when the menu opens next,
		// slot 10 keeps its bytes and the slot 0 save becomes slot 11.
		new File(rom + ".5").delete();
		write(rom + ".0", "zero");
		openMenu();
		assertArrayEquals(last, Files.readAllBytes(new File(rom + ".10").toPath()));
		assertTrue(new File(rom + ".11").exists());
	}

	@Test
	public void cheatsNeedAFileSwitchOnAndOffAndTheirOptionsExcludeEachOther() throws Exception {
		start();
		Dialog menu = openMenu();
		// With no ".ini" beside the ROM the cheat tab shows its tip and hides the list.
		click(menu, R.id.btn_set_cheat);
		assertEquals(activity.getString(R.string.no_cheat_file),
				((TextView) menu.findViewById(R.id.tv_cheat_tips)).getText().toString());
		assertEquals(View.GONE, menu.findViewById(R.id.elv_cheat).getVisibility());

		// Each line is a cheat: a plain name is an on/off cheat, and a name followed by
		// "|"-separated options is a group of choices, three here.
		write(rom + ".ini", "Infinite lives\nStage|Stage 1|Stage 2|Stage 3\n");
		click(menu, R.id.btn_set_cheat);
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.elv_cheat);
		CheatsAdapter cheats = (CheatsAdapter) list.getExpandableListAdapter();
		assertEquals(2, cheats.getGroupCount());
		assertEquals(3, cheats.getChildrenCount(1));
		View lives = cheats.getGroupView(0, false, null, list).findViewById(R.id.iv_btn_cheat);
		// cheatOn holds the value last set for each cheat, so toggling the plain cheat gives 1 and
		// then 0.
		lives.performClick();
		assertEquals(1, EmulatorStandIn.cheatOn[0]);
		lives.performClick();
		assertEquals(0, EmulatorStandIn.cheatOn[0]);

		cheats.getChildView(1, 1, false, null, list).findViewById(R.id.iv_btn_cheat).performClick();
		// Picking option 2 after option 1 sets the cheat to 2 and clears option 1's enabled flag,
		// so the options of one cheat exclude each other.
		cheats.getChildView(1, 2, false, null, list).findViewById(R.id.iv_btn_cheat).performClick();
		assertEquals(2, EmulatorStandIn.cheatOn[1]);
		List<CheatInfo> options = CheatManager.getDefaultCheatManager(activity).getCheats().get(1).getChild();
		assertFalse(options.get(1).isEnabled());
		assertTrue(options.get(2).isEnabled());
	}

	@Test
	public void screenModeArrowsCycleAndSave() throws Exception {
		start();
		Dialog menu = openMenu();
		click(menu, R.id.btn_set_screen);
		// The left arrow adds one modulo 3 and the right one takes one away: from mode 2, left
		// gives 0 and two rights give 1, which is (2 + 2) % 3.
		int mode = AppConfig.screenMode;
		click(menu, R.id.iv_screen_left);
		assertEquals((mode + 1) % 3, AppConfig.screenMode);
		click(menu, R.id.iv_screen_right);
		click(menu, R.id.iv_screen_right);
		assertEquals((mode + 2) % 3, AppConfig.screenMode);
		// The mode is stored as a string preference under "screenMode".
		assertEquals(String.valueOf(AppConfig.screenMode),
				PreferenceManager.getDefaultSharedPreferences(activity).getString("screenMode", null));
	}

	@Test
	public void soundSwitchesTheCoreAndIsSaved() throws Exception {
		start();
		Dialog menu = openMenu();
		// The first click turns the core's sound off and stores enableAudio false, and the second
		// turns it back on; the test takes sound to be enabled at start.
		click(menu, R.id.set_sound);
		assertEquals(0, EmulatorStandIn.sound);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("enableAudio", true));
		click(menu, R.id.set_sound);
		assertEquals(1, EmulatorStandIn.sound);
	}

	@Test
	public void restartAfterConfirmingResetsTheCore() throws Exception {
		start();
		Dialog menu = openMenu();
		click(menu, R.id.btn_set_exit);
		// The confirmation's back button cancels and keeps the menu open; its exit button closes
		// the menu and resets the core once, which shows up on a later frame.
		click(ShadowDialog.getLatestDialog(), R.id.bt_back_exitdlg);
		assertTrue(menu.isShowing());
		click(menu, R.id.btn_set_exit);
		click(ShadowDialog.getLatestDialog(), R.id.bt_exitdlg);
		assertFalse(menu.isShowing());
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return EmulatorStandIn.resets == 1;
			}
		}));
	}

	@Test
	public void exitDialogBackResumesAndExitClosesTheCore() throws Exception {
		start();
		// The back key opens the exit dialog and pauses the game; that dialog's back button closes
		// it and the game runs again.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(activity.fbaView.emuGetPause());
		click(dialog, R.id.bt_back_exitdlg);
		assertFalse(dialog.isShowing());
		assertTrue(frames(3));
		// Confirming the dialog opened from the platform icon finishes the activity, closes the
		// ROM in the core and, as ShadowProcess records, kills the process.
		activity.findViewById(R.id.iv_popo_game_platform).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.bt_exitdlg);
		assertTrue(activity.isFinishing());
		assertNull(EmulatorStandIn.rom);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void screenShotsAreNumberedPngsOfTheGame() throws Exception {
		start();
		// Screenshots are numbered from 0 as the ROM path plus "_N.png", at the core's video
		// width.
		shot(0);
		shot(1);
		assertEquals(Emulator.getVideoWidth(), BitmapFactory.decodeFile(rom + "_0.png").getWidth());
	}

	void shot(final int n) {
		final FbaGLSurface view = (FbaGLSurface) activity.fbaView;
		// The request is taken up on the view's own loop, so the wait ends once cmdToExecute is
		// back to 0 and the numbered file exists.
		view.emuScreenShot();
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return view.cmdToExecute == 0 && new File(rom + "_" + n + ".png").exists();
			}
		}));
	}

	// The surface is destroyed and made again (app switch, rotation): the view's loops have ended when
	// surfaceDestroyed returns, and one set of them runs the game again.
	@Test
	public void aSurfaceMadeAgainRunsOneSetOfLoops() throws Exception {
		surfaceAgain();
	}

	@Test
	public void aSurfaceMadeAgainRunsOneSetOfLoopsOnTheCpuView() throws Exception {
		// Stored preferences with renderMode false make the activity build the FbaView instead of
		// the GL view, as the assert after the run checks.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("firstRun", false).putInt("version", 1).putBoolean("renderMode", false).commit();
		surfaceAgain();
		assertTrue(activity.fbaView instanceof FbaView);
	}

	/** Starts the game, then destroys and makes again its surface. */
	void surfaceAgain() throws Exception {
		// Threads alive before the start, such as those left by earlier tests, are subtracted so
		// only this start's loops count.
		Set<Thread> before = loops();
		start();
		Set<Thread> first = loops();
		first.removeAll(before);
		assertFalse(first.isEmpty());
		SurfaceHolder.Callback view = (SurfaceHolder.Callback) activity.fbaView;
		view.surfaceDestroyed(null);
		// Every loop of the first surface must have ended once surfaceDestroyed returns.
		for (Thread thread : first)
			assertFalse(thread.isAlive());
		view.surfaceCreated(null);
		assertTrue(frames(3));
		Set<Thread> second = loops();
		second.removeAll(before);
		// The same count after re-creation shows that one set of loops runs, not the old ones plus
		// new ones.
		assertEquals(first.size(), second.size());
	}

	/** The live threads in a game view's loops (its draw loop, and its game loop in multithread mode). */
	static Set<Thread> loops() {
		// A thread counts if any frame on its stack is a run method of FbaView, FbaGLSurface or a
		// class whose name starts with theirs, such as an inner class.
		Set<Thread> loops = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : thread.getValue()) {
				if (e.getClassName().matches("com\\.calrarex\\.arc\\.Fba(View|GLSurface).*") && e.getMethodName().equals("run"))
					loops.add(thread.getKey());
			}
		}
		return loops;
	}

	@Test
	public void aRomThatIsNoZipEndsTheActivity() throws Exception {
		// The file holds text, so it is no zip; the path is given without ".zip" because the core
		// is handed the path plus ".zip", as StartGameTest shows, and here it is never given a
		// ROM.
		write(tmp.getRoot() + "/bad.zip", "no zip");
		controller = Host.start(tmp.getRoot() + "/bad", "7", 0, null);
		activity = controller.get();
		assertTrue(activity.isFinishing());
		assertNull(EmulatorStandIn.rom);
	}
}
