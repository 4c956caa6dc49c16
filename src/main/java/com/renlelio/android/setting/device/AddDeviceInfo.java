package com.renlelio.android.setting.device;

/**
 * A row of the add-device menu; only its device type is used, which DeviceInfo already holds.
 */
public class AddDeviceInfo extends DeviceInfo {
}
