// Stand-in for the kitnew QN scale SDK's QNBleApi. There is no radio: the scales are StandInQNScale
// objects switched on in this process. A scan reports the scales that are on (mode 0: only the first,
// then it stops; mode 1: all, as they come); connectDevice links a scale that is on to the callback
// with the user's height; a reading of a linked scale goes to that callback with BMI worked out from
// the height, and readings taken while it was not linked come as stored data on the next connection.
// initSDK has no licence server to ask, so it answers ERROR_NOT_VERIFIED and, like the app, goes on.
// Callbacks run on the main thread, as the SDK's do.
package com.kitnew.ble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QNBleApi {
	public static final int ERROR_NOT_VERIFIED = 1;
	public static final int ERROR_BLUETOOTH_OFF = 2;
	public static final int ERROR_NOT_FOUND = 3;
	private static final float KG_TO_LB = 2.2046f;

	private final Map<String, QNBleCallback> mLinks = new HashMap<>();
	private final Map<String, Integer> mHeights = new HashMap<>();
	private boolean mSteadyBodyfat;
	private int mWeightUnit;
	private int mScanMode;
	private QNBleScanCallback mScanCallback;
	private String mScanName;
	private String mScanMac;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static boolean isConnected(String mac) {
		QNBleApi api = QNApiManager.sApi;
		if (api == null)
			return false;
		synchronized (api) {
			return api.mLinks.containsKey(mac);
		}
	}

	/** Only readings whose body fat has settled are sent (the stand-in scales send only those). */
	public void setSteadyBodyfat(boolean steady) {
		mSteadyBodyfat = steady;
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

	public synchronized boolean isScanning() {
		return mScanCallback != null;
	}

	public synchronized void stopScan() {
		mScanCallback = null;
	}

	public synchronized void setScanMode(int mode) {
		mScanMode = mode;
	}

	/** Scans for the scales with this name and this MAC; null matches any. */
	public void startLeScan(String name, String mac, final QNBleScanCallback callback) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			post(() -> callback.onCompete(ERROR_BLUETOOTH_OFF));
			return;
		}
		synchronized (this) {
			mScanCallback = callback;
			mScanName = name;
			mScanMac = mac;
		}
		post(() -> callback.onCompete(0));
		for (StandInQNScale scale : StandInQNScale.switchedOn())
			found(scale);
	}

	public void connectDevice(final QNBleDevice device, String userId, int height, int gender, Date birthday,
			final QNBleCallback callback) {
		post(() -> callback.onConnectStart(device));
		StandInQNScale scale = StandInQNScale.find(device.getMac());
		if (scale == null) {
			post(() -> callback.onDisconnected(device, ERROR_NOT_FOUND));
			return;
		}
		synchronized (this) {
			mLinks.put(device.getMac(), callback);
			mHeights.put(device.getMac(), height);
		}
		post(() -> callback.onConnected(device));
		List<QNData> stored = new ArrayList<>();
		for (StandInQNScale.Reading reading : scale.takeStored())
			stored.add(data(device.getMac(), reading));
		if (!stored.isEmpty())
			post(() -> callback.onReceivedStoreData(device, stored));
	}

	public void disconnectDevice(String mac) {
		QNBleCallback callback;
		synchronized (this) {
			callback = mLinks.remove(mac);
		}
		StandInQNScale scale = StandInQNScale.find(mac);
		if (callback != null && scale != null) {
			final QNBleDevice device = scale.device();
			post(() -> callback.onDisconnected(device, 0));
		}
	}

	public void disconnectAll() {
		List<String> macs;
		synchronized (this) {
			macs = new ArrayList<>(mLinks.keySet());
		}
		for (String mac : macs)
			disconnectDevice(mac);
	}

	void found(StandInQNScale scale) {
		final QNBleScanCallback callback;
		final QNBleDevice device = scale.device();
		synchronized (this) {
			callback = mScanCallback;
			if (callback == null || (mScanName != null && !mScanName.equals(device.getDeviceName()))
					|| (mScanMac != null && !mScanMac.equals(device.getMac())))
				return;
			if (mScanMode == 0)
				mScanCallback = null;
		}
		post(() -> callback.onScan(device));
	}

	/** Hands a reading of a linked scale to its app; false when the scale is not linked. */
	boolean deliver(StandInQNScale scale, StandInQNScale.Reading reading) {
		final QNBleCallback callback;
		synchronized (this) {
			callback = mLinks.get(scale.device().getMac());
		}
		if (callback == null)
			return false;
		final QNBleDevice device = scale.device();
		final QNData data = data(device.getMac(), reading);
		post(() -> callback.onReceivedData(device, data));
		return true;
	}

	private synchronized QNData data(String mac, StandInQNScale.Reading reading) {
		float weight = reading.weight;
		float heightM = mHeights.get(mac) / 100f;
		List<QNItemData> items = new ArrayList<>();
		items.add(new QNItemData(2, mWeightUnit == 1 ? weight * KG_TO_LB : weight));
		items.add(new QNItemData(3, heightM > 0 ? weight / (heightM * heightM) : 0));
		items.add(new QNItemData(4, reading.fatRatio));
		items.add(new QNItemData(7, reading.waterRatio));
		items.add(new QNItemData(18, reading.muscleRatio));
		items.add(new QNItemData(10, reading.bone));
		items.add(new QNItemData(12, reading.bmr));
		return new QNData(reading.time, items);
	}
}
