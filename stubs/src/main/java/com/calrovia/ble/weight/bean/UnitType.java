// Stand-in for the calrovia scale SDK's weight units (the app's settings know kg and lb).
package com.calrovia.ble.weight.bean;

public enum UnitType {
	UNIT_KG, UNIT_LB
}
