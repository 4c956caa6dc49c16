// Stand-in for the calrovia band SDK's OnSettingListener: the answer of the band to a setting
// (the app overrides both and calls super, so the bodies are empty).
package com.calrovia.ble;

public abstract class OnSettingListener {
	public void onSuccess(String macAddress) {
	}

	public void onFailure(int errorCode) {
	}
}
