// Stand-in for the calrovia band SDK's SearchCallback: one band found by a search.
package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;

public interface SearchCallback {
	void onSearchResults(LsDeviceInfo deviceInfo);
}
