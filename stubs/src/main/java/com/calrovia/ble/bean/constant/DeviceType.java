// Stand-in for the calrovia band SDK's DeviceType: the device kinds a search looks for.
package com.calrovia.ble.bean.constant;

public enum DeviceType {
	PEDOMETER
}
