// Stand-in for the calrovia band SDK's PedometerWearingStyles: the wrist the band is worn on.
package com.calrovia.ble.bean.constant;

public enum PedometerWearingStyles {
	LEFT, RIGHT
}
