/*
 * Callback contract for pedometer-side events: measured sport data arrives as a string with its
 * service UUID and device address, alongside connection-state changes and device info reports.
 */
package com.calrovia.ble.weight.protocol.a4;

import com.calrovia.ble.weight.DeviceConnectState;
import com.calrovia.ble.weight.bean.LsDeviceInfo;

import java.util.UUID;

/**
 * 该泛型接口定义计步器数据传回接口
 *
 */
public interface OnBlePeripheralListener {

	/***
	 * 
	 * @param deviceInfo
	 * @param sportdata
	 * @param serviceUUID
	 * @param macAddress
	 */
	public void onReceiveedMeasuredDataFromDeviceA4(LsDeviceInfo deviceInfo,String sportdata, UUID serviceUUID,
			String macAddress);
	
	public void onDeviceConnectStateChange(DeviceConnectState connectState, String macAddress);
	
	public void onReceivedDeviceInfo(LsDeviceInfo deviceInfo);

}
