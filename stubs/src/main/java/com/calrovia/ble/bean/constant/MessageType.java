// Stand-in for the calrovia band SDK's MessageType: the app messages the band can show.
package com.calrovia.ble.bean.constant;

public enum MessageType {
	SMS, KAKAO, LINE, GMAIL, FACEBOOK, TWITTER, SE_WELLNESS
}
