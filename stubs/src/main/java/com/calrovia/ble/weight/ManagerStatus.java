// Stand-in for the calrovia scale SDK's manager status: the protocol interfaces only name the type.
package com.calrovia.ble.weight;

public enum ManagerStatus {
}
