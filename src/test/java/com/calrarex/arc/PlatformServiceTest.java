/*
 * Starts the activity twice on one ROM, first with mode 0 and game id g0, then with mode 1 and g1,
 * and checks that the platform service recorded exactly one call naming the kind of start and the
 * id.
 */
package com.calrarex.arc;

import static org.junit.Assert.assertEquals;

import com.calrarex.stubs.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlatformServiceTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	// The bound platform service hears gameStart (single play) or gameStartBattle (netplay) with the game id.
	@Test
	public void reportsTheStartToThePlatformService() throws Exception {
		String rom = Host.makeRom(dir.getRoot(), "game");
		String[] expected = { "gameStart:g0", "gameStartBattle:g1" };
		for (int mode = 0; mode < 2; mode++) {
			ActivityController<EmuActivity> controller = Host.start(rom, "g" + mode, mode, null);
			final List<String> calls = Host.platform.calls;
			// The wait ends at the first call, and the equality below fails if the list holds any
			// other call.
			Host.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !calls.isEmpty();
				}
			}, 5000);
			assertEquals(Arrays.asList(expected[mode]), calls);
			// The activity is torn down before the next mode starts.
			controller.pause().stop().destroy();
		}
	}
}
