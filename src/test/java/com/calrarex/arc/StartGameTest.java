/*
 * Checks EmuActivity's start-up: a real ROM is handed to the core as its path plus ".zip", the
 * loading view is gone, and input on port 2 reaches the core, while an empty path makes the
 * activity finish.
 */
package com.calrarex.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrarex.arc.experimental.R;
import com.calrarex.stubs.EmulatorStandIn;
import com.calrarex.stubs.Host;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {
	@Test
	public void romLoadsAndFramesRunWithTheFourPortsInput() throws Exception {
		String rom = Host.makeRom(RuntimeEnvironment.getApplication().getFilesDir(), "sample");
		final EmuActivity activity = Host.start(rom, "7", 0, null).get();
		assertFalse(activity.isFinishing());
		assertNull(activity.findViewById(R.id.i_game_loading));
		assertEquals(rom + ".zip", EmulatorStandIn.rom);
		// Port 2 holds 0x40 while more than 10 frames run, after which the core's last keys for
		// that port must show it.
		com.calrarex.arcapp.AppConfig.mInputData[2] = 0x40;
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.frames() > 10;
			}
		}, 10000));
		assertEquals(0x40, EmulatorStandIn.lastKeys[2]);
	}

	/**
	 * A new String is a different object from the literal, so only a check by content treats it as
	 * empty.
	 */
	@Test
	public void emptyRomPathEndsTheActivity() {
		// an extra from another app arrives as a new String
		assertTrue(Host.start(new String(""), "7", 0, null).get().isFinishing());
	}
}
