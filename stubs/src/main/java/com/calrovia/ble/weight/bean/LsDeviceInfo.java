// Stand-in for the calrovia scale SDK's LsDeviceInfo: what a search reports of a scale, what pairing
// gives back, and what the app hands in as a measure device.
package com.calrovia.ble.weight.bean;

public class LsDeviceInfo {
	private String mBroadcastID;
	private String mDeviceId;
	private String mDeviceSn;
	private String mFirmwareVersion;
	private String mHardwareVersion;
	private String mSoftwareVersion;
	private String mManufactureName;
	private String mModelNumber;
	private String mPassword;
	private String mDeviceName;
	private String mDeviceType;
	private String mProtocolType;
	private int mDeviceUserNumber;
	private int mMaxUserQuantity;
	private int mPairStatus;

	public String getBroadcastID() { return mBroadcastID; }
	public void setBroadcastID(String broadcastID) { mBroadcastID = broadcastID; }
	public String getDeviceId() { return mDeviceId; }
	public void setDeviceId(String deviceId) { mDeviceId = deviceId; }
	public String getDeviceSn() { return mDeviceSn; }
	public void setDeviceSn(String deviceSn) { mDeviceSn = deviceSn; }
	public String getFirmwareVersion() { return mFirmwareVersion; }
	public void setFirmwareVersion(String version) { mFirmwareVersion = version; }
	public String getHardwareVersion() { return mHardwareVersion; }
	public void setHardwareVersion(String version) { mHardwareVersion = version; }
	public String getSoftwareVersion() { return mSoftwareVersion; }
	public void setSoftwareVersion(String version) { mSoftwareVersion = version; }
	public String getManufactureName() { return mManufactureName; }
	public void setManufactureName(String name) { mManufactureName = name; }
	public String getModelNumber() { return mModelNumber; }
	public void setModelNumber(String modelNumber) { mModelNumber = modelNumber; }
	public String getPassword() { return mPassword; }
	public void setPassword(String password) { mPassword = password; }
	public String getDeviceName() { return mDeviceName; }
	public void setDeviceName(String deviceName) { mDeviceName = deviceName; }
	public String getDeviceType() { return mDeviceType; }
	public void setDeviceType(String deviceType) { mDeviceType = deviceType; }
	public String getProtocolType() { return mProtocolType; }
	public void setProtocolType(String protocolType) { mProtocolType = protocolType; }
	public int getDeviceUserNumber() { return mDeviceUserNumber; }
	public void setDeviceUserNumber(int number) { mDeviceUserNumber = number; }
	public int getMaxUserQuantity() { return mMaxUserQuantity; }
	public void setMaxUserQuantity(int quantity) { mMaxUserQuantity = quantity; }
	public int getPairStatus() { return mPairStatus; }
	public void setPairStatus(int pairStatus) { mPairStatus = pairStatus; }

	@Override
	public String toString() {
		return "LsDeviceInfo{broadcastID=" + mBroadcastID + ", name=" + mDeviceName + ", model=" + mModelNumber
				+ ", type=" + mDeviceType + ", protocol=" + mProtocolType + ", id=" + mDeviceId + ", sn=" + mDeviceSn
				+ ", user=" + mDeviceUserNumber + "/" + mMaxUserQuantity + ", pair=" + mPairStatus + "}";
	}
}
