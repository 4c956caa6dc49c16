/*
 * Receives each scanned device whose name passes SeBleManager's prefix filter, on a worker thread.
 */
package com.renlelio.android.bandjar;

import android.bluetooth.BluetoothDevice;

public interface SearchCallback {

	void onSearchResults(BluetoothDevice device);
	
}
