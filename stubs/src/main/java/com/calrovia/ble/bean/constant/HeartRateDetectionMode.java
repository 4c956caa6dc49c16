// Stand-in for the calrovia band SDK's HeartRateDetectionMode: the band's heart rate measuring switch.
package com.calrovia.ble.bean.constant;

public enum HeartRateDetectionMode {
	OPEN, CLOSE
}
