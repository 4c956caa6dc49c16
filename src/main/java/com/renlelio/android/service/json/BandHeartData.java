/*
 * Holds one heart-rate sample from a band: the owner's email and user number, the two server keys,
 * the band version, the delete flag and the update date. It has no logic beyond accessors and a
 * toString that lists every field.
 */
package com.renlelio.android.service.json;

public class BandHeartData {
	
	private int        syncKey; //서버 INSERT후 서버에서 생성되는 값.
	private long      dataKey; //서버 INSERT후 서버에서 생성되는 값.
	private String  email;
	private int        userNo;
	/** 1 : 심박, 2: 스트레스, 3: 혈압, 4: 혈당 */
	private int        dataType;
	/** 수집 일자/시간  char(14)   YYYYmmddHHMMSS*/
	private String  collectTime;
	//심박수 bpm  0 ~ 255
	private int     heartrate;
	//데이터 처리 버전 
	private int      bandVersion;
    /**
     * The delete flag is kept as an int, and the accessors pass any value through unchecked.
     */
    private int delYn;
	private String  updDate;

	
	
	
	/**
	 * Returns the server-generated key as a long, while syncKey, its counterpart, is only an int.
	 */
	public long getDataKey() {
		return dataKey;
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
	public int getHeartrate() {
		return heartrate;
	}
	public void setHeartrate(int heartrate) {
		this.heartrate = heartrate;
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

	
	public void setDataKey(long dataKey) {
		this.dataKey = dataKey;
	}
	public int getBandVersion() {
		return bandVersion;
	}
	public void setBandVersion(int bandVersion) {
		this.bandVersion = bandVersion;
	}
	/**
	 * Prints every field, starting with dataKey even though syncKey is declared first, so the
	 * output lines up with the sleep and step records.
	 */
	@Override
	public String toString() {
		return "BandHeartData [dataKey=" + dataKey + ", syncKey=" + syncKey +  ", email=" + email
				+ ", userNo=" + userNo + ", dataType=" + dataType + ", collectTime=" + collectTime
				+ ", heartrate=" + heartrate + ", bandVersion=" + bandVersion + ", delYn="
				+ delYn + ", updDate=" + updDate + "]";
	}

	
	
	
}
