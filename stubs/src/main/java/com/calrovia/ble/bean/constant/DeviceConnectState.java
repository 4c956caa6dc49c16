// Stand-in for the calrovia band SDK's DeviceConnectState: the link state it reports to ReceiveDataCallback.
package com.calrovia.ble.bean.constant;

public enum DeviceConnectState {
	DISCONNECTED, CONNECTING, CONNECTED_SUCCESS, CONNECTED_FAILED, DISCONNECT_REQUEST, UNKNOWN
}
