// Stand-in for the calrovia band SDK's PedometerPage: the band's screen pages.
package com.calrovia.ble.bean.constant;

public enum PedometerPage {
	TIME, STEP, CALORIE, DISTANCE, HEARTRATE, RUNNING
}
