// Stand-in device for the kitnew QN scale SDK stand-in: plays a QN body composition scale for a run or
// a test. The SDK stand-in has no licence, so it never finds or links the scale: a reading the scale
// takes stays on the scale.
package com.kitnew.ble;

import java.util.ArrayList;
import java.util.List;

public class StandInQNScale {
	private final QNBleDevice mDevice;
	private boolean mOn;
	private final List<float[]> mStored = new ArrayList<>();

	public StandInQNScale(String mac, String name, String model) {
		mDevice = new QNBleDevice(mac, name, model, -60, new byte[0]);
	}

	public synchronized void switchOn() {
		mOn = true;
	}

	public synchronized void switchOff() {
		mOn = false;
	}

	/**
	 * A reading taken now while the scale is on: weight in kg, ratios in %, bone in kg, BMR in kcal.
	 * True when a linked app took it; no app is ever linked, so the scale keeps it.
	 */
	public synchronized boolean measure(float weight, float fatRatio, float waterRatio, float muscleRatio, float bone, float bmr) {
		if (mOn)
			mStored.add(new float[]{weight, fatRatio, waterRatio, muscleRatio, bone, bmr});
		return false;
	}
}
