/*
 * Band step data for a sync exchange, with the op chosen by the caller at construction rather than
 * fixed in the class. It holds phase, email, syncKey, updDate and a list of BandStepData that
 * starts as an empty ArrayList.
 */
package com.renlelio.android.service.json;

import java.util.ArrayList;
import java.util.List;

public class SyncBandStepData extends Message {
	int phase;
	String email;
	int syncKey;
	String updDate;
	List<BandStepData> stepDataList = new ArrayList<>();

	public SyncBandStepData(String op) {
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
	 * Hands out the list itself, not a copy, so callers can fill it in place.
	 */
	public List<BandStepData> getStepDataList() {
		return stepDataList;
	}

	public void setStepDataList(List<BandStepData> stepDataList) {
		this.stepDataList = stepDataList;
	}

	/**
	 * Prints every step entry along with op and the result fields.
	 */
	@Override
	public String toString() {
		return "SyncBandStepData [phase=" + phase + ", email=" + email + ", syncKey=" + syncKey
				+ ", updDate=" + updDate + ", stepDataList=" + stepDataList + ", op=" + op
				+ ", resultCode=" + resultCode + ", resultMsg=" + resultMsg + "]";
	}
}
