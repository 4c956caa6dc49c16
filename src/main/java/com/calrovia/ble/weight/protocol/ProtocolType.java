package com.calrovia.ble.weight.protocol;

public enum ProtocolType {

	/**
	 * Used when no known protocol matches.
	 */
	UNKNOWN,
	A2, // A2协议
	A3, // A3协议
	GENERIC_FAT, // 人体成分
	GLUCOSE_METER_PROTOCOL, // 血糖仪协议
	A4, // 计步器协议
	KITCHEN_PROTOCOL, // 厨房秤协议
	BLOOD_PRESSURE_COMMAND_START_PROTOCOL, // 血压加发送命令开始
	WECHAT, // 微信手环协议
	/**
	 * Has its own upload mode, WORKING_DATA_UPLOADING_FOR_A3_1.
	 */
	A3_1
}
