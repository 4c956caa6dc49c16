// Stand-in for the kitnew QN scale SDK's QNBleScanCallback: one scale found by a scan.
package com.kitnew.ble;

public interface QNBleScanCallback extends QNResultCallback {
	void onScan(QNBleDevice device);
}
