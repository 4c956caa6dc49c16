// Stand-in for the calrovia scale SDK's SearchCallback: one scale found by a search.
package com.calrovia.ble.weight;

import com.calrovia.ble.weight.bean.LsDeviceInfo;

public interface SearchCallback {
	void onSearchResults(LsDeviceInfo deviceInfo);
}
