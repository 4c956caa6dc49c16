/*
 * Message for band data sync that bundles a phase number, an email and an update date with three
 * lists of step, heart and sleep records. Each list starts empty, so callers can add to it
 * directly. The setters may replace a list, even with null.
 */
package com.renlelio.android.service.json;

import com.google.common.collect.Lists;

import java.util.List;

public class SyncBandData extends Message {

	int phase;
	String email;
	String updDate;

	/**
	 * Guava's Lists.newArrayList gives a mutable ArrayList, and the getters return it live, not a
	 * copy.
	 */
	List<BandStepData> stepDataList = Lists.newArrayList();
	List<BandHeartData> heartDataList = Lists.newArrayList();
	List<BandSleepData> sleepDataList = Lists.newArrayList();

	public SyncBandData() {
		super("sync_band_data");
	} 

	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUpdDate() {
		return updDate;
	}

	public void setUpdDate(String updDate) {
		this.updDate = updDate;
	}

	public List<BandStepData> getStepDataList() {
		return stepDataList;
	}

	public void setStepDataList(List<BandStepData> stepDataList) {
		this.stepDataList = stepDataList;
	}

	public List<BandHeartData> getHeartDataList() {
		return heartDataList;
	}

	public void setHeartDataList(List<BandHeartData> heartDataList) {
		this.heartDataList = heartDataList;
	}

	public List<BandSleepData> getSleepDataList() {
		return sleepDataList;
	}

	public void setSleepDataList(List<BandSleepData> sleepDataList) {
		this.sleepDataList = sleepDataList;
	}

	// Only the first 10 entries of each list are printed
	@Override
	public String toString() {
		// Math.min keeps subList in range for short lists: a list of 3 entries prints all 3, a
		// list of 25 prints the first 10, and a null list prints null.
		return "SyncBandData [phase=" + phase + ", email=" + email
				+ ", updDate=" + updDate + ", stepDataList="
				+ (stepDataList != null ? stepDataList.subList(0, Math.min(stepDataList.size(), 10)) : null)
				+ ", heartDataList="
				+ (heartDataList != null ? heartDataList.subList(0, Math.min(heartDataList.size(), 10)) : null)
				+ ", sleepDataList="
				+ (sleepDataList != null ? sleepDataList.subList(0, Math.min(sleepDataList.size(), 10)) : null)
				+ "]";
	}


}
