// Stand-in for the calrovia band SDK's HourSystem: the band's clock format.
package com.calrovia.ble.bean.constant;

public enum HourSystem {
	HOUR_12, HOUR_24
}
