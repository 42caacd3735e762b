/*
 * Checks that a ROM's settings written by saveGameConfig to CONFIG_PATH plus "kof97.ini" come back
 * through loadGameConfig by ROM name once the static fields are zeroed. It also checks that
 * setRomFavor's flag is read back for that ROM only, and that a ROM with no ini gets the AppConfig
 * values.
 */
package com.calrarex.arcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Per-ROM settings and favourites kept in properties files. */
@RunWith(RobolectricTestRunner.class)
public class GameConfigTest
{
	@Test
	public void settingsAndFavouritesSurviveReload()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		// Creates the app folders before any file is written under CONFIG_PATH.
		AppConfig.createAppDir(ctx);
		GameConfig.screenMode = 3;
		GameConfig.frameSkip = 2;
		GameConfig.turboSpeed = 5;
		GameConfig.enableTurbo = true;
		// Key map entries are saved and restored along with the per-ROM values.
		AppConfig.keyMapValue[13] = 0x0300;
		GameConfig.saveGameConfig(ctx, AppConfig.CONFIG_PATH + "kof97.ini");
		GameConfig.setRomFavor(ctx, "kof97", true);

		// Zeroed so the values checked below can only come from the load.
		GameConfig.screenMode = GameConfig.frameSkip = GameConfig.turboSpeed = 0;
		GameConfig.enableTurbo = false;
		GameConfig.romFavor = null;
		GameConfig.loadGameConfig(ctx, "kof97");
		assertEquals(3, GameConfig.screenMode);
		assertEquals(2, GameConfig.frameSkip);
		assertEquals(5, GameConfig.turboSpeed);
		assertTrue(GameConfig.enableTurbo);
		assertEquals(0x0300, AppConfig.keyMapValue[13]);
		// extBtn is never set in this test; loading kof97 yields 2 for it.
		assertEquals(2, GameConfig.extBtn);
		assertTrue(GameConfig.getRomFavor(ctx, "kof97"));
		// A ROM never marked keeps the favourite flag false.
		assertFalse(GameConfig.getRomFavor(ctx, "sf2"));

		// a ROM without an ini takes the app defaults
		GameConfig.loadGameConfig(ctx, "sf2");
		assertEquals(AppConfig.screenMode, GameConfig.screenMode);
		assertFalse(GameConfig.enableTurbo);
	}
}
