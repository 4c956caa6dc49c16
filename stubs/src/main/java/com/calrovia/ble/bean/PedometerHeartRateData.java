// Stand-in for the calrovia band SDK's PedometerHeartRateData: heart rates sampled every deltaUtc
// seconds from utc (seconds); the payload of HEART_RATE_DATA and RUNNING_HEART_RATE_DATA.
package com.calrovia.ble.bean;

import java.util.List;

public class PedometerHeartRateData {
	private final long mUtc;
	private final int mDeltaUtc;
	private final List<Integer> mHeartRates;

	public PedometerHeartRateData(long utc, int deltaUtc, List<Integer> heartRates) {
		mUtc = utc;
		mDeltaUtc = deltaUtc;
		mHeartRates = heartRates;
	}

	public long getUtc() { return mUtc; }
	public int getDeltaUtc() { return mDeltaUtc; }
	public List<Integer> getHeartRates() { return mHeartRates; }

	@Override
	public String toString() {
		return "PedometerHeartRateData{utc=" + mUtc + ", delta=" + mDeltaUtc + ", rates=" + mHeartRates + "}";
	}
}
