// Stand-in for the calrovia band SDK's DefaultCallConfig: the caller name the band shows for an
// unknown number.
package com.calrovia.ble.bean;

public class DefaultCallConfig {
	private final String mUnknownCaller;

	public DefaultCallConfig(String unknownCaller) {
		mUnknownCaller = unknownCaller;
	}

	@Override
	public String toString() {
		return "DefaultCallConfig{" + mUnknownCaller + "}";
	}
}
