// Stand-in for the calrovia scale SDK's connection state: the protocol interfaces only name the type.
package com.calrovia.ble.weight;

public enum DeviceConnectState {
}
