// Stand-in for the calrovia scale SDK's broadcast filter of a search.
package com.calrovia.ble.weight.commom;

public enum BroadcastType {
	ALL
}
