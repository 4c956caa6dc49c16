// Stand-in for the kitnew QN scale SDK's QNBleCallback: the link and the readings of a connected scale.
package com.kitnew.ble;

import java.util.List;

public interface QNBleCallback extends QNResultCallback {
	void onConnectStart(QNBleDevice device);

	void onConnected(QNBleDevice device);

	void onDisconnected(QNBleDevice device, int status);

	void onLowPower();

	void onUnsteadyWeight(QNBleDevice device, float weight);

	void onReceivedData(QNBleDevice device, QNData data);

	void onReceivedStoreData(QNBleDevice device, List<QNData> data);

	void onDeviceModelUpdate(QNBleDevice device);
}
