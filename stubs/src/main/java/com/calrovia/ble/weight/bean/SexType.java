// Stand-in for the calrovia scale SDK's sex constants (the app stores their names and calls valueOf).
package com.calrovia.ble.weight.bean;

public enum SexType {
	MALE, FEMALE
}
