/*
 * Carries band sleep data for a sync exchange. The constructor takes the op, so the same class
 * serves any op string it is given. It adds phase, email, syncKey, updDate and a BandSleepData
 * list that stays empty until it is filled or replaced.
 */
package com.renlelio.android.service.json;

import java.util.ArrayList;
import java.util.List;

public class SyncBandSleepData extends Message {
	int phase;
	String email;
	int syncKey;
	String updDate;
	List<BandSleepData> sleepDataList = new ArrayList<>();

	public SyncBandSleepData(String op) {
		super(op);
	}

	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSyncKey(int syncKey) {
		this.syncKey = syncKey;
	}

	public String getUpdDate() {
		return updDate;
	}

	public void setUpdDate(String updDate) {
		this.updDate = updDate;
	}

	public List<BandSleepData> getSleepDataList() {
		return sleepDataList;
	}

	/**
	 * Replaces the list object itself. A list obtained earlier from getSleepDataList no longer
	 * belongs to this message.
	 */
	public void setSleepDataList(List<BandSleepData> sleepDataList) {
		this.sleepDataList = sleepDataList;
	}

	/**
	 * Includes every BandSleepData entry, so the length of the output follows the list.
	 */
	@Override
	public String toString() {
		return "SyncBandSleepData [phase=" + phase + ", email=" + email + ", syncKey=" + syncKey
				+ ", updDate=" + updDate + ", sleepDataList=" + sleepDataList + ", op=" + op
				+ ", resultCode=" + resultCode + ", resultMsg=" + resultMsg + "]";
	}
}
