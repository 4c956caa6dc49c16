// Stand-in for the calrovia scale SDK's WeightData_A3: one reading of a body composition scale (weight
// in kg, ratios in %, bone in kg, basal metabolism in kcal, visceral fat level in tenths), date
// "yyyy-MM-dd HH:mm:ss", userId the scale's user number.
package com.calrovia.ble.weight.bean;

public class WeightData_A3 {
	private final String mBroadcastId;
	private final String mDeviceSn;
	private final int mUserId;
	private final String mDate;
	private final double mWeight;
	private final float mBodyFatRatio;
	private final float mMuscleMassRatio;
	private final float mBodyWaterRatio;
	private final float mBoneDensity;
	private final float mBasalMetabolism;
	private final int mVisceralFatLevel;

	public WeightData_A3(String broadcastId, String deviceSn, int userId, String date, double weight, float bodyFatRatio,
			float muscleMassRatio, float bodyWaterRatio, float boneDensity, float basalMetabolism, int visceralFatLevel) {
		mBroadcastId = broadcastId;
		mDeviceSn = deviceSn;
		mUserId = userId;
		mDate = date;
		mWeight = weight;
		mBodyFatRatio = bodyFatRatio;
		mMuscleMassRatio = muscleMassRatio;
		mBodyWaterRatio = bodyWaterRatio;
		mBoneDensity = boneDensity;
		mBasalMetabolism = basalMetabolism;
		mVisceralFatLevel = visceralFatLevel;
	}

	public String getBroadcastId() { return mBroadcastId; }
	public String getDeviceSn() { return mDeviceSn; }
	public int getUserId() { return mUserId; }
	public String getDate() { return mDate; }
	public double getWeight() { return mWeight; }
	public float getBodyFatRatio() { return mBodyFatRatio; }
	public float getMuscleMassRatio() { return mMuscleMassRatio; }
	public float getBodyWaterRatio() { return mBodyWaterRatio; }
	public float getBoneDensity() { return mBoneDensity; }
	public float getBasalMetabolism() { return mBasalMetabolism; }
	public int getVisceralFatLevel() { return mVisceralFatLevel; }

	@Override
	public String toString() {
		return "WeightData_A3{" + mBroadcastId + " #" + mUserId + " " + mDate + ", weight=" + mWeight + ", fat=" + mBodyFatRatio
				+ ", muscle=" + mMuscleMassRatio + ", water=" + mBodyWaterRatio + ", bone=" + mBoneDensity
				+ ", bmr=" + mBasalMetabolism + ", visceral=" + mVisceralFatLevel + "}";
	}
}
