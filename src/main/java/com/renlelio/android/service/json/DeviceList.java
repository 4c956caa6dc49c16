/*
 * Message with op device_list that wraps a list of Device entries. The list starts as an empty
 * ArrayList. getDeviceList hands out that same list, so callers can add to it, while setDeviceList
 * replaces it outright.
 */
package com.renlelio.android.service.json;

import java.util.ArrayList;
import java.util.List;

public class DeviceList extends Message {
	List<Device> deviceList = new ArrayList<>();

	public DeviceList() {
		super("device_list");
	}

	public List<Device> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(List<Device> deviceList) {
		this.deviceList = deviceList;
	}

	@Override
	public String toString() {
		return "DeviceList [deviceList=" + deviceList + ", op=" + op + ", resultCode=" + resultCode
				+ ", resultMsg=" + resultMsg + "]";
	}
}
