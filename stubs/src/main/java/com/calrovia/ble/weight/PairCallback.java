// Stand-in for the calrovia scale SDK's PairCallback: the scale's user slots to choose from, then the
// paired scale (status 0) or a failure (any other status).
package com.calrovia.ble.weight;

import com.calrovia.ble.weight.bean.DeviceUserInfo;
import com.calrovia.ble.weight.bean.LsDeviceInfo;

import java.util.List;

public interface PairCallback {
	void onDiscoverUserInfo(List<DeviceUserInfo> userList);

	void onPairResults(LsDeviceInfo deviceInfo, int status);
}
