// Stand-in for the calrovia band SDK's ReceiveDataCallback: link state changes and measurement packets
// of the bands (the app overrides these and calls super, so the bodies are empty).
package com.calrovia.ble;

import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;

public abstract class ReceiveDataCallback {
	public void onDeviceConnectStateChange(DeviceConnectState state, String macAddress) {
	}

	public void onCallerServiceStateChange(String macAddress, CallerServiceState state) {
	}

	public void onReceivePedometerMeasureData(Object data, PacketProfile profile, String macAddress) {
	}
}
