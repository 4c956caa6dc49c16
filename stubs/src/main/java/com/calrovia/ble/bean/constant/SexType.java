// Stand-in for the calrovia band SDK's SexType: the user's sex in the band's profile.
package com.calrovia.ble.bean.constant;

public enum SexType {
	MALE, FEMALE
}
