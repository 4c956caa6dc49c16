/*
 * One entry of a device list; it is not itself a Message, so it carries no op or result fields.
 * deviceName and pairedDate have setters but no getters. All five fields appear in toString, and
 * each String stays null until set.
 */
package com.renlelio.android.service.json;

public class Device {
	String email;
	String deviceName;
	String deviceType;
	String deviceId;
	String pairedDate;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPairedDate(String pairedDate) {
		this.pairedDate = pairedDate;
	}

	@Override
	public String toString() {
		return "Device [email=" + email + ", deviceName=" + deviceName
				+ ", deviceType=" + deviceType + ", deviceId=" + deviceId
				+ ", pairedDate=" + pairedDate + "]";
	}
}
