/*
 * Holds one device record as private fields, each with a getter and setter except email, which has
 * only a setter. Besides the identity fields, it keeps what the device reports about itself:
 * manufacturer, model, and firmware, hardware and software versions. It also keeps a password, a
 * user slot, a pairing state and statusCount. toString prints only a subset of the fields.
 */
package com.renlelio.android.setting.device;

/**
 * A device record of TB_DEVICE (not the band's firmware packet, bandjar.DeviceInfo). deviceType
 * is "02" scale, "10" rope, "20" band, "30" Ziva band, "40" QN scale; broadcastId is the
 * Bluetooth address.
 */
public class DeviceInfo {

	private String email;
	private String deviceName;
	/**
	 * broadcastId and macAddress are separate fields and nothing here keeps them equal, so code
	 * that matches a device must read the one it wrote to.
	 */
	private String broadcastId;
	/**
	 * Compared as text, so a leading zero matters: "02" and "2" are different types.
	 */
	private String deviceType;
	/**
	 * Kept as a plain string; toString leaves it out.
	 */
	private String password;
	private String deviceId;
	private String deviceSn;
	private String manufactureName;
	private String modelNumber;
	private String firmwareVersion;
	private String hardwareVersion;
	private String softwareVersion;
	/**
	 * userNumber is an int while maxUserQuantity is a string, so comparing them needs a parse
	 * first.
	 */
	private int userNumber;
	private String maxUserQuantity;
	/**
	 * protocolType is kept as a string, and this class does no check on its value.
	 */
	private String protocolType;
	/**
	 * pairStatus reads 0 when never set.
	 */
	private int pairStatus;
	private String comment;
	/**
	 * useDate is a string kept as given; this class does no date check on it.
	 */
	private String useDate;
	private String macAddress;
	/** How often a rope scan has seen this device since the list was shown. */
	private int statusCount;

	/**
	 * There is no getter for email, so within this class the value set here shows up only in
	 * toString.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getBroadcastId() {
		return broadcastId;
	}

	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public String getManufactureName() {
		return manufactureName;
	}

	public void setManufactureName(String manufactureName) {
		this.manufactureName = manufactureName;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public int getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(int userNumber) {
		this.userNumber = userNumber;
	}

	public String getMaxUserQuantity() {
		return maxUserQuantity;
	}

	public void setMaxUserQuantity(String maxUserQuantity) {
		this.maxUserQuantity = maxUserQuantity;
	}

	public String getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
	}

	public int getPairStatus() {
		return pairStatus;
	}

	public void setPairStatus(int pairStatus) {
		this.pairStatus = pairStatus;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUseDate() {
		return useDate;
	}

	public void setUseDate(String useDate) {
		this.useDate = useDate;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public int getStatusCount() {
		return statusCount;
	}

	public void setStatusCount(int statusCount) {
		this.statusCount = statusCount;
	}

	/**
	 * Prints twelve of the twenty fields. It leaves out the password, the manufacturer, the three
	 * version strings, maxUserQuantity, comment and statusCount.
	 */
	@Override
	public String toString() {
		return "DeviceInfo [email=" + email + ", deviceName=" + deviceName + ", broadcastId=" + broadcastId
				+ ", deviceType=" + deviceType + ", deviceId=" + deviceId + ", deviceSn=" + deviceSn
				+ ", modelNumber=" + modelNumber + ", userNumber=" + userNumber + ", protocolType=" + protocolType
				+ ", pairStatus=" + pairStatus + ", macAddress=" + macAddress + ", useDate=" + useDate + "]";
	}
}
