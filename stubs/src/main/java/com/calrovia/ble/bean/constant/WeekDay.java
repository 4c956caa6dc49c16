// Stand-in for the calrovia band SDK's WeekDay: the days of an alarm or reminder.
package com.calrovia.ble.bean.constant;

public enum WeekDay {
	SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
}
