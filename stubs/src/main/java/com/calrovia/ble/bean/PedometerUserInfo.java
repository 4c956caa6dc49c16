// Stand-in for the calrovia band SDK's PedometerUserInfo: the profile the app writes to the band.
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PedometerTargetState;
import com.calrovia.ble.bean.constant.SexType;

/**
 * Holds the user profile through setters only, with no getters, so toString is the only readout of
 * what was set.
 */
public class PedometerUserInfo {
	private float mWeight;
	private float mHeight;
	private int mAge;
	private SexType mUserGender;
	private PedometerTargetState mTargetState;
	private int mWeekTargetSteps;
	private int mProductUserNumber;
	private int mAthleteActivityLevel;
	private int mWeekStart;

	public void setWeight(float weight) { mWeight = weight; }
	public void setHeight(float height) { mHeight = height; }
	public void setAge(int age) { mAge = age; }
	public void setUserGender(SexType userGender) { mUserGender = userGender; }
	public void setTargetState(PedometerTargetState targetState) { mTargetState = targetState; }
	public void setWeekTargetSteps(int weekTargetSteps) { mWeekTargetSteps = weekTargetSteps; }
	public void setProductUserNumber(int productUserNumber) { mProductUserNumber = productUserNumber; }
	public void setAthleteActivityLevel(int athleteActivityLevel) { mAthleteActivityLevel = athleteActivityLevel; }
	public void setWeekStart(int weekStart) { mWeekStart = weekStart; }

	@Override
	public String toString() {
		return "PedometerUserInfo{weight=" + mWeight + ", height=" + mHeight + ", age=" + mAge + ", sex=" + mUserGender
				+ ", target=" + mTargetState + " " + mWeekTargetSteps + ", user=" + mProductUserNumber
				+ ", athlete=" + mAthleteActivityLevel + ", weekStart=" + mWeekStart + "}";
	}
}
