// Stand-in for the calrovia band SDK's LsDeviceInfo: what a search reports of a band and what the app
// hands back to pair with it.
package com.calrovia.ble.bean;

import java.util.List;

/**
 * Keeps the details of a scanned band as its setters set them; only the MAC address has a getter,
 * so the other fields can be seen only through toString.
 */
public class LsDeviceInfo {
	private int mRssi;
	private List<String> mServiceUuid;
	private int mRegisterStatus;
	private String mBroadcastID;
	private String mProtocolType;
	private String mMacAddress;
	private int mSupportDownloadInfoFeature;
	private String mDeviceName;
	private String mDeviceType;
	private int mDeviceUserNumber;
	private int mPairStatus;
	private int mMaxUserQuantity;

	public void setRssi(int rssi) { mRssi = rssi; }
	public void setServiceUuid(List<String> serviceUuid) { mServiceUuid = serviceUuid; }
	public void setRegisterStatus(int registerStatus) { mRegisterStatus = registerStatus; }
	public void setBroadcastID(String broadcastID) { mBroadcastID = broadcastID; }
	public void setProtocolType(String protocolType) { mProtocolType = protocolType; }
	public String getMacAddress() { return mMacAddress; }
	public void setMacAddress(String macAddress) { mMacAddress = macAddress; }
	public void setSupportDownloadInfoFeature(int support) { mSupportDownloadInfoFeature = support; }
	public void setDeviceName(String deviceName) { mDeviceName = deviceName; }
	public void setDeviceType(String deviceType) { mDeviceType = deviceType; }
	public void setDeviceUserNumber(int deviceUserNumber) { mDeviceUserNumber = deviceUserNumber; }
	public void setPairStatus(int pairStatus) { mPairStatus = pairStatus; }
	public void setMaxUserQuantity(int maxUserQuantity) { mMaxUserQuantity = maxUserQuantity; }

	@Override
	public String toString() {
		return "LsDeviceInfo{mac=" + mMacAddress + ", broadcastID=" + mBroadcastID + ", name=" + mDeviceName
				+ ", type=" + mDeviceType + ", protocol=" + mProtocolType + ", rssi=" + mRssi + ", uuids=" + mServiceUuid
				+ ", register=" + mRegisterStatus + ", pair=" + mPairStatus + ", user=" + mDeviceUserNumber + "/"
				+ mMaxUserQuantity + ", downloadInfo=" + mSupportDownloadInfoFeature + "}";
	}
}
