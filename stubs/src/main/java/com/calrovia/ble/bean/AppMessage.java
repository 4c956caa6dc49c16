// Stand-in for the calrovia band SDK's AppMessage: which app's messages a filter switch is about.
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.MessageType;

public class AppMessage {
	private MessageType mType;

	public AppMessage(MessageType type) {
		mType = type;
	}

	public void setType(MessageType type) {
		mType = type;
	}

	public MessageType getType() {
		return mType;
	}
}
