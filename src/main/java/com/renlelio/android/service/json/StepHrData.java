/*
 * Record of steps, calories and distance for one email and collectTimeHr, plus syncYn and updDate.
 * Only getters exist, so nothing in this class sets a field. toString prints all seven fields.
 */
package com.renlelio.android.service.json;

public class StepHrData {
	String email;
	String collectTimeHr;
	int step;
	float calories;
	float distance;
	int syncYn;
	String updDate;

	public String getEmail() {
		return email;
	}

	public String getCollectTimeHr() {
		return collectTimeHr;
	}

	public int getStep() {
		return step;
	}

	public float getCalories() {
		return calories;
	}

	public float getDistance() {
		return distance;
	}

	public int getSyncYn() {
		return syncYn;
	}

	public String getUpdDate() {
		return updDate;
	}

	@Override
	public String toString() {
		return "StepHrData [email=" + email + ", collectTimeHr=" + collectTimeHr + ", step=" + step
				+ ", calories=" + calories + ", distance=" + distance + ", syncYn=" + syncYn
				+ ", updDate=" + updDate + "]";
	}
}
