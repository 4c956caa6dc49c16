// Stand-in for the calrovia scale SDK's WeightUserInfo: the profile the app writes to a scale user.
package com.calrovia.ble.weight.bean;

public class WeightUserInfo {
	private int mAge;
	private int mAthleteActivityLevel;
	private float mHeight;
	private SexType mSex;
	private boolean mAthlete;
	private int mProductUserNumber;
	private UnitType mUnit;
	private float mGoalWeight;
	private float mWaistline;
	private String mDeviceId;

	public void setAge(int age) { mAge = age; }
	public void setAthleteActivityLevel(int level) { mAthleteActivityLevel = level; }
	public void setHeight(float height) { mHeight = height; }
	public void setSex(SexType sex) { mSex = sex; }
	public void setAthlete(boolean athlete) { mAthlete = athlete; }
	public void setProductUserNumber(int number) { mProductUserNumber = number; }
	public void setUnit(UnitType unit) { mUnit = unit; }
	public void setGoalWeight(float goalWeight) { mGoalWeight = goalWeight; }
	public void setWaistline(float waistline) { mWaistline = waistline; }
	public void setDeviceId(String deviceId) { mDeviceId = deviceId; }

	@Override
	public String toString() {
		return "WeightUserInfo{device=" + mDeviceId + " #" + mProductUserNumber + ", age=" + mAge + ", height=" + mHeight
				+ ", sex=" + mSex + ", athlete=" + mAthlete + "/" + mAthleteActivityLevel + ", unit=" + mUnit
				+ ", goal=" + mGoalWeight + ", waist=" + mWaistline + "}";
	}
}
