/*
 * Holds a heart-rate on/off flag and start and end stop times kept as plain strings, with no
 * parsing or checks; the flag starts false and both times null.
 */
package com.renlelio.android.bandjar;

public class HeartRateSetting {

	private boolean heartRateSwitch;

	private String startHRStopTime;

	private String endHRStopTime;

	public boolean getHeartRateSwitch() {
		return heartRateSwitch;
	}

	public void setHeartRateSwitch(boolean on) {
		heartRateSwitch = on;
	}

	public String getStartHRStopTime() {
		return startHRStopTime;
	}

	public void setStartHRStopTime(String value) {
		startHRStopTime = value;
	}

	public String getEndHRStopTime() {
		return endHRStopTime;
	}

	public void setEndHRStopTime(String value) {
		endHRStopTime = value;
	}

	/**
	 * The start time is printed under the label "stringTime".
	 */
	@Override
	public String toString() {
		return "HeartrateSetting{" +
				"heartRateSwitch=" + heartRateSwitch +
				", stringTime='" + startHRStopTime + '\'' +
				", endHRStopTime='" + endHRStopTime + '\'' +
				'}';
	}
}
