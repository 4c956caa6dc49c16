// Stand-in for the calrovia scale SDK's device kinds (package name "commom" as the imports spell it).
package com.calrovia.ble.weight.commom;

public enum DeviceType {
	SPHYGMOMANOMETER, FAT_SCALE, WEIGHT_SCALE, HEIGHT_RULER, PEDOMETER
}
