package com.calrovia.ble.weight.protocol;

/**
 * 
 * 协议工作模式.
 */

public enum ProtocolWorkMode {

	/**
	 * Idle state; the pairing and upload modes below return here when they finish.
	 */
	WORKING_FREE,
	/**
	 * The mode names follow ProtocolType; WECHAT has no matching mode.
	 */
	WORKING_DEVICE_PAIRING_FOR_A2, // 设备绑定工作模式， 设备绑定后，立刻回到空闲模式例
	WORKING_DATA_UPLOADING_FOR_A2, // 数据下载工作模式， 完成数据下载后，立刻回到空闲模式
	WORKING_DEVICE_PAIRING_FOR_A3, // 设备绑定和解绑的回调处理，调完后，立刻回到空闲模式 工作模式
	WORKING_DATA_UPLOADING_FOR_A3, // 数据上传工作为空闲模式，数据接收后，立刻回调接口
	WORKING_DATA_UPLOADING_FOR_GENERIC_FAT, // 人体成分
	WORKING_DATA_UPLOADING_FOR_GLUCOSE_METER, //血糖
	WORKING_DEVICE_PAIRING_FOR_A4,	//绑定
	WORKING_DATA_UPLOADING_FOR_KITCHEN_SCALE,	//厨房秤
	WORKING_DATA_UPLOADING_FOR_COMMAND_START,	//血压加
	WORKING_DATA_UPLOADING_FOR_A3_1
	
}
