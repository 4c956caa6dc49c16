// Stand-in for the calrovia band SDK's PedometerTargetState: the kind of the band's goal.
package com.calrovia.ble.bean.constant;

public enum PedometerTargetState {
	STEP
}
