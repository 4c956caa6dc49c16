// Stand-in for the kitnew QN scale SDK's QNBleDevice: a scale as a scan reports it.
package com.kitnew.ble;

public class QNBleDevice {
	private final String mMac;
	private final String mDeviceName;
	private final String mModel;
	private final int mRssi;
	private final byte[] mRecord;

	public QNBleDevice(String mac, String deviceName, String model, int rssi, byte[] record) {
		mMac = mac;
		mDeviceName = deviceName;
		mModel = model;
		mRssi = rssi;
		mRecord = record;
	}

	public String getMac() { return mMac; }
	public String getDeviceName() { return mDeviceName; }
	public String getModel() { return mModel; }
	public int getRssi() { return mRssi; }
	public byte[] getRecord() { return mRecord; }

	/** 1 while the scale is connected to this app, else 0: without a licence it never is. */
	public int getDeviceState() {
		return 0;
	}

	@Override
	public String toString() {
		return "QNBleDevice{" + mMac + ", " + mDeviceName + ", " + mModel + ", rssi=" + mRssi + "}";
	}
}
