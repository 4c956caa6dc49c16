// Stand-in for the calrovia scale SDK's DeviceUserInfo: one user slot of a scale ("" when free).
package com.calrovia.ble.weight.bean;

public class DeviceUserInfo {
	private final String mDeviceId;
	private final int mUserNumber;
	private final String mUserName;

	public DeviceUserInfo(String deviceId, int userNumber, String userName) {
		mDeviceId = deviceId;
		mUserNumber = userNumber;
		mUserName = userName;
	}

	public String getDeviceId() { return mDeviceId; }
	public int getUserNumber() { return mUserNumber; }
	public String getUserName() { return mUserName; }

	@Override
	public String toString() {
		return "DeviceUserInfo{" + mDeviceId + " #" + mUserNumber + " " + mUserName + "}";
	}
}
