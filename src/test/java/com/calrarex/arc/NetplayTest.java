/*
 * Checks EmuActivity's netplay entry points: the Wi-Fi client dialog, the options menu's Wi-Fi
 * server and close items, and the Bluetooth server reached through the enable request. Each test
 * starts a fresh activity on a sample ROM and reads isConnected to see whether a session is up.
 */
package com.calrarex.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.calrarex.arc.experimental.R;
import com.calrarex.stubs.Host;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wi-Fi and Bluetooth netplay from the activity's side; the two-instance lockstep run is the launcher's. */
@RunWith(RobolectricTestRunner.class)
public class NetplayTest
{
	private EmuActivity start() throws Exception
	{
		// Makes a ROM called "sample" and starts the activity on it with game id "7" in mode 0.
		return Host.start(Host.makeRom(RuntimeEnvironment.getApplication().getFilesDir(), "sample"), "7", 0, null).get();
	}

	@Test
	public void wifiClientDialogFillsThePortAndAWrongAddressEndsWithAToast() throws Exception
	{
		final EmuActivity activity = start();
		// the steps of Activity.showDialog on a device (Robolectric's prepares before creating)
		AlertDialog dialog = (AlertDialog) activity.onCreateDialog(3);
		dialog.create();
		activity.onPrepareDialog(3, dialog);
		dialog.show();
		// Preparing the dialog fills the port field with 5369.
		assertEquals("5369", ((TextView) dialog.findViewById(R.id.port)).getText().toString());
		((TextView) dialog.findViewById(R.id.ip_address)).setText("no.such.address");
		// The address cannot be resolved, so the connection ends in the background; within 5
		// seconds a connection_closed toast shows, and the activity stays open and not connected.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call()
			{
				return activity.getString(R.string.connection_closed).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
		assertTrue(!activity.isFinishing() && !activity.isConnected);
	}

	@Test
	public void optionsMenuServesOnWifiAndCloses() throws Exception
	{
		EmuActivity activity = start();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(5, menu.size());
		// Serving on Wi-Fi marks the activity connected at once, and the close item then finishes
		// it and clears the flag.
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_wifi_server));
		assertTrue(activity.isConnected);
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_close));
		assertTrue(activity.isFinishing() && !activity.isConnected);
	}

	@Test
	public void bluetoothServerFromTheMenuListensAfterTheEnableResult() throws Exception
	{
		EmuActivity activity = start();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_netplay_connect));
		// Item 2 of the netplay choice list starts the Bluetooth server, which first asks for
		// Bluetooth to be enabled.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", request.getAction());
		// Feeding RESULT_OK back as the enable result makes the activity show a progress dialog
		// and set isConnected.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		assertTrue(activity.isConnected);
	}
}
