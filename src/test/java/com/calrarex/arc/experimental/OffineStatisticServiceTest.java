package com.calrarex.arc.experimental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.os.PowerManager;

import com.calrarex.stubs.StatServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OffineStatisticServiceTest {
	/**
	 * Controller of the service under test; pass() sends its further start commands through it.
	 */
	private ServiceController<OffineStatisticService> service;
	/**
	 * The service's current loop thread; pass() replaces it, so it is read from this field each
	 * time rather than kept in a local.
	 */
	private Thread thread;

	// One startApp a day while in front with the screen on; posted, deleted on "ok" only.
	@Test
	public void queuesStartAppDailyAndDeletesItOnlyOnOk() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo front = am.getRunningAppProcesses().get(0);
		StatServerStandIn server = new StatServerStandIn();
		// A numeric meta-data value, as the platform stores it: an Integer.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData.putInt("qd_code", 7);
		// Each phase below checks the queue only after a whole pass, never while one is running.
		try {
			// Screen off for the first pass, which queues nothing.
			shadowOf(pm).setIsInteractive(false);
			service = Robolectric.buildService(OffineStatisticService.class).create().startCommand(0, 1);
			thread = service.get().thread;
			waitSleeping();
			assertEquals(0, rows().size());
			shadowOf(pm).setIsInteractive(true);
			// Screen on but the process is cached: still no row.
			front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
			pass();
			assertEquals(0, rows().size());
			// Screen on and in the foreground: exactly one startApp row is queued.
			front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			pass();
			List<StatisticTable> rows = rows();
			assertEquals(1, rows.size());
			assertEquals("startApp", rows.get(0).getType());

			// A "fail" answer: the row is posted once but stays queued.
			server.status = "fail";
			pass();
			assertEquals(1, server.events.size());
			assertEquals(1, rows().size());
			// With the server stopped the post cannot go through: the row stays and the visit time
			// is still -1.
			server.stop();
			pass();
			assertEquals(1, rows().size());
			assertEquals(-1, new SharePersistent(context).getVisitTime());

			server = new StatServerStandIn();
			pass();
			pass();
			assertEquals(0, rows().size());
			assertEquals(1, server.events.size());
			Map<String, Object> event = server.events.get(0);
			assertEquals("startApp", event.get("event"));
			// The event's time is the queued row's time string.
			assertEquals(rows.get(0).getTime(), event.get("time").toString());
			// The "ad" field carries the qd_code meta-data set above, as the Integer 7.
			assertEquals(7, event.get("ad"));
			// After a successful post the stored visit time is the row's time.
			assertEquals(Long.parseLong(rows.get(0).getTime()), new SharePersistent(context).getVisitTime());
		} finally {
			server.stop();
		}
	}

	// The system stops the service: its upload thread ends with it.
	@Test
	public void destroyEndsTheUploadThread() throws Exception {
		shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		service = Robolectric.buildService(OffineStatisticService.class).create().startCommand(0, 1);
		thread = service.get().thread;
		waitSleeping();
		service.destroy();
		// Bounded join, so a thread that never ends fails the assertion instead of hanging the
		// run.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	// Every upload pass reads the queue through findAll: the cursor it reads is closed.
	@Test
	public void findAllClosesItsCursor() {
		// One-element array, so the anonymous subclass can hand back the cursor it returned.
		final Cursor[] read = new Cursor[1];
		new StatDBHelper(RuntimeEnvironment.getApplication()) {
			public Cursor select() {
				// Captures the cursor that findAll reads from.
				return read[0] = super.select();
			}
		}.findAll();
		assertTrue(read[0].isClosed());
	}

	private List<StatisticTable> rows() {
		return new StatDBHelper(RuntimeEnvironment.getApplication()).findAll();
	}

	// Cuts the service's 30 s sleep short: an interrupt ends its thread, and the next start command makes a
	// new one, whose first pass runs at once. Waits for that pass to end.
	private void pass() throws Exception {
		thread.interrupt();
		thread.join();
		// The restarted service holds a new thread; the old one has already ended.
		thread = service.startCommand(0, 1).get().thread;
		waitSleeping();
	}

	/**
	 * Polls up to 2000 times at 5 ms, about 10 s. TIMED_WAITING alone is not enough, because a
	 * timed wait or join also shows that state, so the stack must contain a Thread.sleep frame.
	 */
	private void waitSleeping() throws Exception {
		for (int i = 0; i < 2000; i++) {
			if (thread.getState() == Thread.State.TIMED_WAITING) {
				for (StackTraceElement e : thread.getStackTrace()) {
					if (e.getClassName().equals(Thread.class.getName()) && e.getMethodName().startsWith("sleep")) {
						return;
					}
				}
			}
			Thread.sleep(5);
		}
		throw new AssertionError("the service's loop did not come back to its sleep");
	}
}
