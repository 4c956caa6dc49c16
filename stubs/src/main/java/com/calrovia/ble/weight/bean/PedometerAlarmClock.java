// Stand-in for the calrovia scale SDK's PedometerAlarmClock: alarm 1 of an A4 pedometer.
package com.calrovia.ble.weight.bean;

public class PedometerAlarmClock {
	private int mSwitch1;
	private int mDay1;
	private int mHour1;
	private int mMinute1;

	public void setSwitch1(int on) { mSwitch1 = on; }
	public void setDay1(int day) { mDay1 = day; }
	public void setHour1(int hour) { mHour1 = hour; }
	public void setMinute1(int minute) { mMinute1 = minute; }

	@Override
	public String toString() {
		return "PedometerAlarmClock{on=" + mSwitch1 + ", day=" + mDay1 + ", " + mHour1 + ":" + mMinute1 + "}";
	}
}
