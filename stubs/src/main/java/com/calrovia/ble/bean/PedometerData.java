// Stand-in for the calrovia band SDK's PedometerData: one activity record (daily total or one hour)
// of a DAILY_/PER_HOUR_MEASUREMENT_DATA packet; utc in seconds, distance in metres.
package com.calrovia.ble.bean;

/**
 * Fixed activity record: the constructor sets all eight values and each has a getter;
 * StandInBand.sendActivity sends an array of these as one packet.
 */
public class PedometerData {
	private final long mUtc;
	private final int mWalkSteps;
	private final double mCalories;
	private final int mDistance;
	private final double mExamount;
	private final int mExerciseTime;
	private final int mIntensityLevel;
	private final int mSleepStatus;

	public PedometerData(long utc, int walkSteps, double calories, int distance, double examount, int exerciseTime,
			int intensityLevel, int sleepStatus) {
		mUtc = utc;
		mWalkSteps = walkSteps;
		mCalories = calories;
		mDistance = distance;
		mExamount = examount;
		mExerciseTime = exerciseTime;
		mIntensityLevel = intensityLevel;
		mSleepStatus = sleepStatus;
	}

	public long getUtc() { return mUtc; }
	public int getWalkSteps() { return mWalkSteps; }
	public double getCalories() { return mCalories; }
	public int getDistance() { return mDistance; }
	public double getExamount() { return mExamount; }
	public int getExerciseTime() { return mExerciseTime; }
	public int getIntensityLevel() { return mIntensityLevel; }
	public int getSleepStatus() { return mSleepStatus; }

	@Override
	public String toString() {
		return "PedometerData{utc=" + mUtc + ", steps=" + mWalkSteps + ", calories=" + mCalories + ", distance=" + mDistance
				+ ", examount=" + mExamount + ", exerciseTime=" + mExerciseTime + ", intensity=" + mIntensityLevel
				+ ", sleepStatus=" + mSleepStatus + "}";
	}
}
