// Stand-in for the kitnew QN scale SDK's QNBleApi. The SDK serves only an app that its licence
// server has verified, and there is no licence here: initSDK answers ERROR_NOT_VERIFIED, a scan
// finds nothing and answers ERROR_NOT_VERIFIED through the scan callback's onCompete, and
// connectDevice links nothing and answers onDisconnected with ERROR_NOT_VERIFIED. So no scale is
// listed or linked and no reading arrives. Callbacks run on the main thread, as the SDK's do.
package com.kitnew.ble;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public class QNBleApi {
	public static final int ERROR_NOT_VERIFIED = 1;

	private int mWeightUnit;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void setSteadyBodyfat(boolean steady) {
	}

	/** 0 kg, 1 lb: the unit of the weight value of a reading. */
	public synchronized void setWeightUnit(int unit) {
		mWeightUnit = unit;
	}

	public synchronized int getWeightUnit() {
		return mWeightUnit;
	}

	public void initSDK(String appId, final QNResultCallback callback) {
		post(() -> callback.onCompete(ERROR_NOT_VERIFIED));
	}

	/** No scan runs without a licence. */
	public boolean isScanning() {
		return false;
	}

	public void stopScan() {
	}

	public void setScanMode(int mode) {
	}

	public void startLeScan(String name, String mac, final QNBleScanCallback callback) {
		post(() -> callback.onCompete(ERROR_NOT_VERIFIED));
	}

	public void connectDevice(final QNBleDevice device, String userId, int height, int gender, Date birthday,
			final QNBleCallback callback) {
		post(() -> callback.onDisconnected(device, ERROR_NOT_VERIFIED));
	}

	/** Nothing is linked without a licence. */
	public void disconnectDevice(String mac) {
	}

	public void disconnectAll() {
	}
}
