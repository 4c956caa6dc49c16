// Stand-in for the calrovia band SDK's PedometerRunningCalorieData: calories burnt in each deltaUtc
// seconds of a run from utc (seconds); the payload of RUNNING_CALORIE_DATA.
package com.calrovia.ble.bean;

import java.util.List;

public class PedometerRunningCalorieData {
	private final long mUtc;
	private final int mDeltaUtc;
	private final List<Float> mCalories;

	public PedometerRunningCalorieData(long utc, int deltaUtc, List<Float> calories) {
		mUtc = utc;
		mDeltaUtc = deltaUtc;
		mCalories = calories;
	}

	public long getUtc() { return mUtc; }
	public int getDeltaUtc() { return mDeltaUtc; }
	public List<Float> getCalories() { return mCalories; }

	@Override
	public String toString() {
		return "PedometerRunningCalorieData{utc=" + mUtc + ", delta=" + mDeltaUtc + ", calories=" + mCalories + "}";
	}
}
