package com.renlelio.android.bandjar;

/**
 * One heart rate reading of a band, utc being its time as "yyyy-MM-dd HH:mm:ss".
 */
public class HeartRateInfo {

	private int heartRate;
	private String utc;

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public String getUtc() {
		return utc;
	}

	public void setUtc(String utc) {
		this.utc = utc;
	}

	@Override
	public String toString() {
		return "HeartRateInfo [heartRate=" + heartRate + ", utc=" + utc + "]";
	}
}
