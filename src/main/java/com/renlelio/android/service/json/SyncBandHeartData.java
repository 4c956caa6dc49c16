/*
 * Sync message for band heart data. Its op is passed to the constructor instead of being fixed, so
 * the caller picks it for each use. Besides phase, email, syncKey and updDate, it carries
 * BandHeartData entries in a list that starts empty.
 */
package com.renlelio.android.service.json;

import java.util.ArrayList;
import java.util.List;

public class SyncBandHeartData extends Message {
	int phase;
	String email;
	int syncKey;
	String updDate;
	List<BandHeartData> heartDataList = new ArrayList<>();

	public SyncBandHeartData(String op) {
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

	/**
	 * Returns the live list, not a copy, so entries added through it change this message.
	 */
	public List<BandHeartData> getHeartDataList() {
		return heartDataList;
	}

	public void setHeartDataList(List<BandHeartData> heartDataList) {
		this.heartDataList = heartDataList;
	}

	/**
	 * Prints the whole list through each entry's toString, so the output grows with the number of
	 * entries.
	 */
	@Override
	public String toString() {
		return "SyncBandHeartData [phase=" + phase + ", email=" + email + ", syncKey=" + syncKey
				+ ", updDate=" + updDate + ", heartDataList=" + heartDataList + ", op=" + op
				+ ", resultCode=" + resultCode + ", resultMsg=" + resultMsg + "]";
	}
}
