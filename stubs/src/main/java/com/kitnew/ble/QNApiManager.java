// Stand-in for the kitnew QN scale SDK's QNApiManager: hands out the one QNBleApi.
package com.kitnew.ble;

import android.content.Context;

public class QNApiManager {
	static QNBleApi sApi;

	public static synchronized QNBleApi getApi(Context context) {
		if (sApi == null)
			sApi = new QNBleApi();
		return sApi;
	}
}
