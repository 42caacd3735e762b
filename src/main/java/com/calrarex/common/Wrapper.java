/*
 * Static Bluetooth checks that return false on a device with no adapter, where getDefaultAdapter
 * gives null.
 */
package com.calrarex.common;

import android.bluetooth.BluetoothAdapter;

public class Wrapper
{
	public static boolean isBluetoothEnabled()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public static boolean isBluetoothDiscoverable()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A mode that is connectable but not discoverable returns false.
		return adapter != null && adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
	}
}
