// Stand-in device for the kitnew QN scale SDK stand-in: plays a QN body composition scale for a run or
// a test. While it is switched on, QNBleApi's scans find it and connectDevice links it; measure() hands
// a reading to the linked app, or keeps it for the next connection when none is linked.
package com.kitnew.ble;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInQNScale {
	private static final Map<String, StandInQNScale> sSwitchedOn = new LinkedHashMap<>();

	private final QNBleDevice mDevice;
	private final List<Reading> mStored = new ArrayList<>();

	/** One reading as the scale takes it. */
	static class Reading {
		final Date time = new Date();
		float weight, fatRatio, waterRatio, muscleRatio, bone, bmr;
	}

	public StandInQNScale(String mac, String name, String model) {
		mDevice = new QNBleDevice(mac, name, model, -60, new byte[0]);
	}

	static synchronized List<StandInQNScale> switchedOn() {
		return new ArrayList<>(sSwitchedOn.values());
	}

	static synchronized StandInQNScale find(String mac) {
		return sSwitchedOn.get(mac);
	}

	public void switchOn() {
		synchronized (StandInQNScale.class) {
			sSwitchedOn.put(mDevice.getMac(), this);
		}
		QNBleApi api = QNApiManager.sApi;
		if (api != null)
			api.found(this);
	}

	/** Switches off; a linked app sees onDisconnected. */
	public void switchOff() {
		QNBleApi api = QNApiManager.sApi;
		if (api != null)
			api.disconnectDevice(mDevice.getMac());
		synchronized (StandInQNScale.class) {
			sSwitchedOn.remove(mDevice.getMac());
		}
	}

	/**
	 * A reading taken now: weight in kg, ratios in %, bone in kg, BMR in kcal. True when a linked app
	 * took it; else the scale keeps it.
	 */
	public boolean measure(float weight, float fatRatio, float waterRatio, float muscleRatio, float bone, float bmr) {
		Reading reading = new Reading();
		reading.weight = weight;
		reading.fatRatio = fatRatio;
		reading.waterRatio = waterRatio;
		reading.muscleRatio = muscleRatio;
		reading.bone = bone;
		reading.bmr = bmr;
		QNBleApi api = QNApiManager.sApi;
		if (api != null && api.deliver(this, reading))
			return true;
		synchronized (this) {
			mStored.add(reading);
		}
		return false;
	}

	QNBleDevice device() {
		return mDevice;
	}

	synchronized List<Reading> takeStored() {
		List<Reading> stored = new ArrayList<>(mStored);
		mStored.clear();
		return stored;
	}
}
