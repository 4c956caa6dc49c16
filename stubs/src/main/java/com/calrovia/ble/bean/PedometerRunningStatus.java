// Stand-in for the calrovia band SDK's PedometerRunningStatus: the summary of a run (steps, heart
// rate, calories, pitch in steps a minute, speed in km/h); the payload of SPORTS_STATUS_DATA.
package com.calrovia.ble.bean;

import java.util.List;

/**
 * Fixed run summary built by StandInBand.sendRun, which passes the summed calories as maxCalories;
 * for example, 120 steps over 60 seconds give an average pitch of 120*60/60 = 120.
 */
public class PedometerRunningStatus {
	private final List<RunningState> mStateList;
	private final int mTotalSteps;
	private final int mAvgHeartRate;
	private final int mMaxHeartRate;
	private final float mMaxCalories;
	private final int mMaxPitch;
	private final int mAvgPitch;
	private final float mAvgSpeed;

	public PedometerRunningStatus(List<RunningState> stateList, int totalSteps, int avgHeartRate, int maxHeartRate,
			float maxCalories, int maxPitch, int avgPitch, float avgSpeed) {
		mStateList = stateList;
		mTotalSteps = totalSteps;
		mAvgHeartRate = avgHeartRate;
		mMaxHeartRate = maxHeartRate;
		mMaxCalories = maxCalories;
		mMaxPitch = maxPitch;
		mAvgPitch = avgPitch;
		mAvgSpeed = avgSpeed;
	}

	public List<RunningState> getStateList() { return mStateList; }
	public int getTotalSteps() { return mTotalSteps; }
	public int getAvgHeartRate() { return mAvgHeartRate; }
	public int getMaxHeartRate() { return mMaxHeartRate; }
	public float getMaxCalories() { return mMaxCalories; }
	public int getMaxPitch() { return mMaxPitch; }
	public int getAvgPitch() { return mAvgPitch; }
	public float getAvgSpeed() { return mAvgSpeed; }

	@Override
	public String toString() {
		return "PedometerRunningStatus{" + mStateList + ", steps=" + mTotalSteps + ", heart=" + mAvgHeartRate + "/" + mMaxHeartRate
				+ ", calories=" + mMaxCalories + ", pitch=" + mAvgPitch + "/" + mMaxPitch + ", speed=" + mAvgSpeed + "}";
	}
}
