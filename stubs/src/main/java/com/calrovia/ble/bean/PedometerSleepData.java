// Stand-in for the calrovia band SDK's PedometerSleepData: one activity value per deltaUtc seconds
// from utc (seconds), which the sleep analysis reads; the payload of SLEEP_DATA.
package com.calrovia.ble.bean;

import java.util.List;

public class PedometerSleepData {
	private final long mUtc;
	private final int mDeltaUtc;
	private final List<Byte> mSleeps;

	public PedometerSleepData(long utc, int deltaUtc, List<Byte> sleeps) {
		mUtc = utc;
		mDeltaUtc = deltaUtc;
		mSleeps = sleeps;
	}

	public long getUtc() { return mUtc; }
	public int getDeltaUtc() { return mDeltaUtc; }
	public List<Byte> getSleeps() { return mSleeps; }

	@Override
	public String toString() {
		return "PedometerSleepData{utc=" + mUtc + ", delta=" + mDeltaUtc + ", values=" + mSleeps + "}";
	}
}
