// Stand-in for the calrovia band SDK's PedometerNightMode: the night hours, "HH:mm" to "HH:mm".
package com.calrovia.ble.bean;

public class PedometerNightMode {
	private final String mStartTime;
	private final String mEndTime;

	public PedometerNightMode(String startTime, String endTime) {
		mStartTime = startTime;
		mEndTime = endTime;
	}

	@Override
	public String toString() {
		return "PedometerNightMode{" + mStartTime + "-" + mEndTime + "}";
	}
}
