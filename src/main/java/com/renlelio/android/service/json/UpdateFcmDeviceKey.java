/*
 * Message with op update_fcm_device_key; it adds no fields beyond those of Message.
 */
package com.renlelio.android.service.json;

public class UpdateFcmDeviceKey extends Message {
	public UpdateFcmDeviceKey() {
		super("update_fcm_device_key");
	}
}
