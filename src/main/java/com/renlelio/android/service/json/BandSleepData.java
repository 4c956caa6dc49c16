/*
 * Holds one sleep record from a band: the sleep state code, the day's deep, light and awake
 * minutes, the awake count and the accumulated sleep time. It also has the same owner, key and
 * delete-flag fields as the heart and step records. It carries a nested list of SleepStatusData
 * entries, which toString prints in full.
 */
package com.renlelio.android.service.json;

import com.google.common.collect.Lists;

import java.util.List;

public class BandSleepData {
	
	private long      dataKey; //서버 INSERT후 서버에서 생성되는 값.
	private int        syncKey; //서버 INSERT후 서버에서 생성되는 값.
	private String  email;
	private int        userNo;
	/** 1 : 심박, 2: 스트레스, 3: 혈압, 4: 혈당 */
	private int        dataType;
	/** 수집 일자/시간  char(14)   YYYYmmddHHMMSS*/
	private String  collectTime;
	/** 수면 상태  char(1)   1:렘수면, 2:얕은수면, 3: 깊은수면, 4: 뒤척임, 5: 실제 수면 */
	private int     sleepStat;
	/** 금일 총 실제 깊은 수면시간(분)  0000 - 9999*/
	private int        deepSleepTime;
	/** 금일 총 실제 얕은 수면시간(분)  0000 - 9999*/
	private int        lightSleepTime;
	/** 금일 총 실제 각성 수면시간(분)  0000 - 9999*/
	private int        awakeSleepTime;
	/** 금일 각성상태 횟수  0 - 255*/
	private int        awakeCount;
	/** 누적 수면시간 (분)       0000 - 9999 */
	private String     sleepTime;
    private int        bandVersion;
    private int delYn;
	private String  updDate;
	/**
	 * Starts as an empty Guava ArrayList, so callers can add entries without a null check;
	 * setSleepDataList can still replace it with null, and toString then prints null.
	 */
	private List<SleepStatusData> sleepDataList = Lists.newArrayList();
	

	public int getSleepStat() {
		return sleepStat;
	}
	public void setSleepStat(int sleepStat) {
		this.sleepStat = sleepStat;
	}
	public int getAwakeCount() {
		return awakeCount;
	}
	public void setAwakeCount(int awakeCount) {
		this.awakeCount = awakeCount;
	}
	/**
	 * Returns the live list, not a copy, so entries added through it change this record.
	 */
	public List<SleepStatusData> getSleepDataList() {
		return sleepDataList;
	}
	public void setSleepDataList(List<SleepStatusData> sleepDataList) {
		this.sleepDataList = sleepDataList;
	}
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
	 * The minute totals are plain ints, and nothing here enforces the 0 to 9999 range, so the
	 * setters accept negative or larger values.
	 */
	public int getDeepSleepTime() {
		return deepSleepTime;
	}
	public void setDeepSleepTime(int deepSleepTime) {
		this.deepSleepTime = deepSleepTime;
	}
	public int getLightSleepTime() {
		return lightSleepTime;
	}
	public void setLightSleepTime(int lightSleepTime) {
		this.lightSleepTime = lightSleepTime;
	}
	public int getAwakeSleepTime() {
		return awakeSleepTime;
	}
	public void setAwakeSleepTime(int awakeSleepTime) {
		this.awakeSleepTime = awakeSleepTime;
	}
	/**
	 * Accumulated sleep time is held as a String, unlike the int minute totals, so a value such as
	 * "0420" keeps its leading zero.
	 */
	public String getSleepTime() {
		return sleepTime;
	}
	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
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
	 * Unlike SyncBandData, which cuts its lists short, this prints every SleepStatusData entry, so
	 * a long list yields a long log line.
	 */
	@Override
	public String toString() {
		return "BandSleepData [dataKey=" + dataKey + ", syncKey=" + syncKey +  ", email=" + email
				+ ", userNo=" + userNo + ", dataType=" + dataType + ", collectTime=" + collectTime
				+ ", sleepStat=" + sleepStat + ", deepSleepTime=" + deepSleepTime
				+ ", lightSleepTime=" + lightSleepTime + ", awakeSleepTime=" + awakeSleepTime
				+ ", awakeCount=" + awakeCount + ", sleepTime=" + sleepTime + ", bandVersion="
				+ bandVersion + ", delYn=" + delYn + ", updDate=" + updDate + ", sleepDataList="
				+ sleepDataList + "]";
	}
	
	
}
