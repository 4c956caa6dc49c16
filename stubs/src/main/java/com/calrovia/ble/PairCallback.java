// Stand-in for the calrovia band SDK's PairCallback: the result of pairing, 0 = paired.
package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;

public abstract class PairCallback {
	public void onPairResults(LsDeviceInfo deviceInfo, int status) {
	}
}
