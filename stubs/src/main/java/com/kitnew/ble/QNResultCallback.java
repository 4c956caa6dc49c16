// Stand-in for the kitnew QN scale SDK's QNResultCallback: the result code of a call (0 = done).
package com.kitnew.ble;

public interface QNResultCallback {
	void onCompete(int errorCode);
}
