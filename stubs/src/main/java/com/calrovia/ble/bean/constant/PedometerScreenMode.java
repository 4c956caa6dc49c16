// Stand-in for the calrovia band SDK's PedometerScreenMode: the band's screen orientation.
package com.calrovia.ble.bean.constant;

public enum PedometerScreenMode {
	HORIZONTAL, VERTICAL
}
