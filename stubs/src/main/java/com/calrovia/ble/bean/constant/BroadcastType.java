// Stand-in for the calrovia band SDK's BroadcastType: the broadcast filter of a search.
package com.calrovia.ble.bean.constant;

public enum BroadcastType {
	ALL
}
