/*
 * Drives EmuActivity under Robolectric with synthetic key events tagged with one of two input
 * devices, and checks what the core received through EmulatorStandIn.lastKeys. The first test
 * registers PAD as player 1's controller and checks that only its keys count and that two mapped
 * buttons open the game menu and the exit dialog. The second remaps a key in the handle settings
 * dialog and checks the stored preferences, then switches off both the controller and the virtual
 * pad. Key state reaches the core only on later frames, so checks poll with a timeout instead of
 * reading it at once.
 */
package com.calrarex.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrarex.adapter.GameKeySetting;
import com.calrarex.arc.experimental.R;
import com.calrarex.arcapp.AppConfig;
import com.calrarex.stubs.EmulatorStandIn;
import com.calrarex.stubs.Host;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The physical controller and its mapping screen. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
	/**
	 * Distinct ids let events from OTHER be told apart from those of the registered PAD.
	 */
	static final InputDevice PAD = new InputDevice.Builder().setId(7).setName("Pad").build();
	static final InputDevice OTHER = new InputDevice.Builder().setId(8).setName("Other").build();

	/**
	 * Makes a ROM called "sample" in the app's files directory and starts the activity on it with
	 * game id "7" and mode 0.
	 */
	EmuActivity start() throws Exception {
		return Host.start(Host.makeRom(RuntimeEnvironment.getApplication().getFilesDir(), "sample"), "7", 0, null).get();
	}

	static KeyEvent key(InputDevice device, int action, int code) {
		// The constructor records the device id, and the shadow is also given the InputDevice
		// itself so that getDevice() returns it under Robolectric.
		KeyEvent event = new KeyEvent(0, 0, action, code, 0, 0, device.getId(), 0);
		shadowOf(event).setDevice(device);
		return event;
	}

	/**
	 * Polls for up to 10 seconds until port 0's last keys equal keys exactly, and fails the test
	 * otherwise; because equality is exact, any extra bit, such as one from an ignored device,
	 * also fails.
	 */
	static void waitKeys(final int keys) {
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EmulatorStandIn.lastKeys[0] == keys;
			}
		}, 10000));
	}

	static void runFrames(int n) {
		// Returns once the frame count passes the current one plus n, e.g. at frame 40 with n 5
		// once it reaches 46; the waitFor result is not checked, so a timeout just returns.
		final int until = Host.frames() + n;
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.frames() > until;
			}
		}, 10000);
	}

	/**
	 * Opens the in-game menu from the floating button, then its joypad tab and handle section;
	 * every click acts on the same dialog, which is returned.
	 */
	static Dialog openHandleSettings(EmuActivity activity) {
		activity.findViewById(R.id.iv_popo_buttom).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.btn_set_joypad).performClick();
		menu.findViewById(R.id.btn_menu_handle).performClick();
		return menu;
	}

	@Test
	public void registeredControllerDrivesPlayerOneAndOpensMenuAndExit() throws Exception {
		EmuActivity activity = start();
		// Registers PAD for player index 0, then binds entries 16 and 17 of that player's custom
		// key map to MODE and THUMBL, which the presses below show open the menu and the exit
		// dialog.
		AppConfig.saveInputDevice(activity, PAD, 0);
		AppConfig.customKeyMap[0][16] = KeyEvent.KEYCODE_BUTTON_MODE;
		AppConfig.customKeyMap[0][17] = KeyEvent.KEYCODE_BUTTON_THUMBL;
		// B from another controller is not player 1's; A from the registered one is
		activity.dispatchKeyEvent(key(OTHER, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
		activity.dispatchKeyEvent(key(PAD, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		// Waiting for exactly 0x80 shows that the registered pad's A arrived and that OTHER's B
		// added no bit.
		waitKeys(0x80);
		activity.dispatchKeyEvent(key(PAD, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		waitKeys(0);

		activity.dispatchKeyEvent(key(PAD, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_MODE));
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		assertNotNull(menu.findViewById(R.id.btn_set_joypad));
		// Dismissed so that the latest dialog after the next press is the one THUMBL opens.
		menu.dismiss();
		activity.dispatchKeyEvent(key(PAD, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_THUMBL));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bt_exitdlg));
	}

	@Test
	public void chosenRowTakesTheNextKeyAndTheCheckboxesAndHelpWork() throws Exception {
		EmuActivity activity = start();
		Dialog menu = openHandleSettings(activity);
		// the help prompt shows on the first visit and again from the help button
		menu.findViewById(R.id.emu_handle_prompt_iknow).performClick();
		assertNull(menu.findViewById(R.id.emu_handle_prompt_iknow));
		menu.findViewById(R.id.game_key_settings_help).performClick();
		menu.findViewById(R.id.emu_handle_prompt_iknow).performClick();

		ListView list = (ListView) menu.findViewById(R.id.game_key_settings_map_list);
		assertEquals(18, list.getCount());
		// row 4 is button A (bit 0x40): choose it, press Q on the controller
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		// The key goes to the dialog, not the activity, since the chosen row takes its next key
		// there; down and up are both sent, as in a real press.
		menu.dispatchKeyEvent(key(PAD, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
		menu.dispatchKeyEvent(key(PAD, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Q));
		TextView row = (TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.tv_handle_item_map_key);
		// The row shows the key's constant name without its prefix, here "Q".
		assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_Q).replace("KEYCODE_", ""), row.getText().toString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Player 0's map is stored under "keymap:0" as key codes joined by "#"; Q's code sits at
		// AppConfig.INDEX_X, and the device that sent it is stored by name.
		assertEquals(String.valueOf(KeyEvent.KEYCODE_Q), prefs.getString("keymap:0", "").split("#")[AppConfig.INDEX_X]);
		assertEquals("Pad", prefs.getString("device name:0", null));
		menu.dismiss();
		// With the dialog gone, the same Q from PAD reaches the core as bit 0x40, and its release
		// clears it.
		activity.dispatchKeyEvent(key(PAD, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
		waitKeys(0x40);
		activity.dispatchKeyEvent(key(PAD, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Q));
		waitKeys(0);

		menu = openHandleSettings(activity);
		assertNull(menu.findViewById(R.id.emu_handle_prompt_iknow));
		// redrawn without a parent, the settings go to the container in use
		GameKeySetting.getDefaultGameKeySetting(activity, EmuActivity.gamePad, activity).getHandleStyleSettingView(null);
		assertNotNull(menu.findViewById(R.id.game_key_settings_map_list));
		// One click hides the virtual pad and the other switches the controller off; as asserted,
		// the pad view becomes GONE while virtualPadEnable stays true, and gameHandleEnable
		// becomes false.
		menu.findViewById(R.id.game_key_settings_hide_virtual).performClick();
		menu.findViewById(R.id.game_key_settings_handle_enable).performClick();
		menu.dismiss();
		assertEquals(View.GONE, activity.findViewById(R.id.gamePad).getVisibility());
		assertTrue(activity.getBooleanPref("virtualPadEnable"));
		assertFalse(activity.getBooleanPref("gameHandleEnable"));
		// neither the hidden pad nor the switched-off controller gives keys
		android.graphics.Point b = VirtualPadTest.b(VirtualPadTest.map());
		activity.parentView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, b.x, b.y, 0));
		activity.dispatchKeyEvent(key(PAD, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
		// Five frames give any key time to arrive before port 0 is checked for 0.
		runFrames(5);
		assertEquals(0, EmulatorStandIn.lastKeys[0]);
	}
}
