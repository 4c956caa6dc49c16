// Stand-in for the calrovia band SDK's PacketProfile: the kind of a measurement packet from the band.
package com.calrovia.ble.bean.constant;

public enum PacketProfile {
	DAILY_MEASUREMENT_DATA, PER_HOUR_MEASUREMENT_DATA, HEART_RATE_DATA, SLEEP_DATA, SPORTS_STATUS_DATA, RUNNING_HEART_RATE_DATA, RUNNING_CALORIE_DATA
}
