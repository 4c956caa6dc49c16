/*
 * Holds one step and activity record from a band: step count, calories, distance, and exercise
 * amount, time and level. It also carries the owner, the server keys, the band version and the
 * delete flag. It is a plain field holder that SyncBandData collects in its step list.
 */
package com.renlelio.android.service.json;

public class BandStepData {

	private long    dataKey; //서버 INSERT후 서버에서 생성되는 값.
	private int     syncKey; //서버 INSERT후 서버에서 생성되는 값.
	private String  email;
	private int     userNo;
	/** 1 : 심박, 2: 스트레스, 3: 혈압, 4: 혈당 */
	private int     dataType;
	/** 수집 일자/시간  char(14)   YYYYmmddHHMMSS*/
	private String collectTime;
	/** 걸음수   0 - 99999*/
	private int    step;
	/** 칼로리   0.00 - 999.99*/
	private float  calorie;
	/** 이동거리   0.00 - 999.99 */
	private float distance;
	/** 적분 운동량   0 - 9999*/
	private int   exAmount;
	/** 금일 분당 운동시간 0 - 99*/
	private int   exTime;
	/** 운동정도  0 - 99*/
	private int   exLevel;
	/** 데이터 처리 버전 */
	private int   bandVersion;


	/**
	 * The delete flag is an int, passed through unchecked, as in the heart and sleep records.
	 */
	private int    delYn;
	private String updDate;

	public long getDataKey() {
		return dataKey;
	}
	public void setDataKey(long dataKey) {
		this.dataKey = dataKey;
	}
	public int getSyncKey() {
		return syncKey;
	}
	public void setSyncKey(int syncKey) {
		this.syncKey = syncKey;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getUserNo() {
		return userNo;
	}
	public void setUserNo(int userNo) {
		this.userNo = userNo;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public String getCollectTime() {
		return collectTime;
	}
	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}
	/**
	 * The step count is stored as given, and values outside 0 to 99999 are not rejected.
	 */
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	/**
	 * Calories are a float, so a two-decimal value such as 12.34 is held only approximately, and
	 * nothing here rounds it or enforces the 0.00 to 999.99 range.
	 */
	public float getCalorie() {
		return calorie;
	}
	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}
	/**
	 * Distance is a float with the same limits as calorie: no rounding and no range check.
	 */
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public int getExAmount() {
		return exAmount;
	}
	public void setExAmount(int exAmount) {
		this.exAmount = exAmount;
	}
	public int getExTime() {
		return exTime;
	}
	public void setExTime(int exTime) {
		this.exTime = exTime;
	}
	public int getExLevel() {
		return exLevel;
	}
	public void setExLevel(int exLevel) {
		this.exLevel = exLevel;
	}
	public int getDelYn() {
		return delYn;
	}
	public void setDelYn(int delYn) {
		this.delYn = delYn;
	}
	public String getUpdDate() {
		return updDate;
	}
	public void setUpdDate(String updDate) {
		this.updDate = updDate;
	}

	public int getBandVersion() {
		return bandVersion;
	}
	public void setBandVersion(int bandVersion) {
		this.bandVersion = bandVersion;
	}

	/**
	 * Prints floats with Float.toString, so 12.0 appears with one decimal rather than as 12.00.
	 */
	@Override
	public String toString() {
		return "BandStepData [dataKey=" + dataKey + ", syncKey=" + syncKey +  ", email=" + email
				+ ", userNo=" + userNo + ", dataType=" + dataType + ", collectTime=" + collectTime
				+ ", step=" + step + ", calorie=" + calorie + ", distance=" + distance
				+ ", exAmount=" + exAmount + ", exTime=" + exTime + ", exLevel=" + exLevel
				+ ", bandVersion=" + bandVersion + ", delYn=" + delYn + ", updDate=" + updDate + "]";
	}
}
