/*
 * Reply to a version check, tagged with op appversion_check_resp. It adds an app version string
 * and an enable flag, and both can be read only through getters.
 */
package com.renlelio.android.service.json;

public class AppversionCheckResp extends Message {
	String appVersion;
	boolean enable;

	public AppversionCheckResp() {
		super("appversion_check_resp");
	}

	public String getAppVersion() {
		return appVersion;
	}

	public boolean isEnable() {
		return enable;
	}

	@Override
	public String toString() {
		return "AppversionCheckResp [appVersion=" + appVersion + ", enable=" + enable + ", op=" + op
				+ ", resultCode=" + resultCode + ", resultMsg=" + resultMsg + "]";
	}
}
