// Stand-in for the calrovia band SDK's VibrationMode: the band's vibration patterns.
package com.calrovia.ble.bean.constant;

public enum VibrationMode {
	CONTINUOUS_VIBRATION, INTERMITTENT_VIBRATION1, INTERMITTENT_VIBRATION2, INTERMITTENT_VIBRATION3, INTERMITTENT_VIBRATION4
}
