package com.calrovia.ble.weight.protocol;

/**
 * 
 * 协议传输数据相关的流程.
 */
public enum ProtocolWorkflow {

	/**
	 * Idle step with no command bytes attached.
	 */
	OPERATING_FREE,
	
	OPERATING_CONNECT_DEVICE,
	OPERATING_READ_DEVICE_INFO, // READ 	广播编号
	OPERATING_RECEIVE_PASSWORD, // RECEIVE	接收随机码加密	时间轴式对称加密

	// 准备数据 注册回调接口

	OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS, // 设置接收数据，以服务UUID为主
	OPERATING_SET_NOTIFY_FOR_DESCRIPTOR, // Notify需要注册回应通知
	OPERATING_WRITE_BROADCAST_ID, 	//WRITE	广播编号		随机码加密	时间轴式对称加密
	OPERATING_RECEIVE_RANDOM_NUMBER,	//RECEIVE	随机码	需要发送随机码回复,第一步的I	随机码发送前需要先进行加密操作

	/**
	 * Answer to the random number received in the step above.
	 */
	OPERATING_WRITE_XOR_RESULTS,
	OPERATING_WRITE_BIND_USER_NUMBER,
	OPERATING_WRITE_UNBIND_USER_NUMBER,
	OPERATING_WRITE_USER_INFO,
	OPERATING_WRITE_ALARM_CLOCK,
	
	OPERATING_WRITE_UTC_TIME,	//WRITE	UTC时间
	OPERATING_WRITE_DISCONNECT,
	
	
	/**
	 * The pairing and upload result steps come after the write steps for a session.
	 */
	OPERATING_PAIRED_RESULTS_PROCESS,
	OPERATING_UPLOADED_RESULTS_PROCESS,

	// ============A4 ================
	OPERATING_SET_INDICATE_FOR_CHARACTERISTICS,
	OPERATING_WRITE_AUTH_RESPONSE,	//	WRITE	回应收到的随机码
	OPERATING_WRITE_INIT_RESPONSE, //   	WRITE	回应收到的广播编号
	OPERATING_WAITING_TO_RECEIVE_DATA, // 准备接收读取的测量数据，0XC9/CA命令字
	/**
	 * Each constant names the command byte it writes; the 0xC9 and 0xCA records received
	 * afterwards are parsed by CmdPedometerC9 and CmdPedometerCA.
	 */
	OPERATING_WRITE_C7_COMMAND_TO_DEVICE, //   	WRITE	发送命令(目前只需发送一次读取用户信息命令)
	OPERATING_WRITE_C4_COMMAND_TO_DEVICE,
	OPERATING_WRITE_C9_COMMAND_TO_DEVICE,
	OPERATING_WRITE_CA_COMMAND_TO_DEVICE,
	OPERATING_WRITE_CB_COMMAND_TO_DEVICE,
	OPERATING_WRITE_CE_COMMAND_TO_DEVICE,
	OPERATING_WRITE_CC_COMMAND_TO_DEVICE,
	OPERATING_WRITE_C3_COMMAND_TO_DEVICE,
	
	OPERATING_WRITE_VIBRATION_VOICE,//x震动和声音的mode
	
	OPERATING_WRITE_CURRENT_STATE_FOR_PEDOMETER_A2,
	
	OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE,		//厨房秤通知
	
	OPERATING_WRITE_START_MEASURE_COMMAND_TO_DEVICE,	//	WRITE	发送命令(测量.)
	
	
	// A4/A6 计步测量结果返回处理
	OPERATING_WRITE_USER_MESSAGE_TO_PEDOMETER,		//WRITE	发送日期(日期年月日时分秒)/公英制设置/睡眠时间设置/同步用户ID/设置步数范围
	/**
	 * Per its note, only valid after a successful login.
	 */
	OPERATING_WRITE_CURRENT_STATE_TO_PEDOMETER,		//WRITE	发送读取当前状态的命令(必须是成功登录后)
	OPERATING_WRITE_TARGET_STATE_TO_PEDOMETER,		//WRITE	设置目标数据
	OPERATING_WRITE_UNIT_CONVERSION_TO_PEDOMETER,		//WRITE	公英制 转换单位
	/**
	 * Writes the broadcast ID during sync; it is separate from OPERATING_WRITE_BROADCAST_ID, which
	 * is used in pairing.
	 */
	OPERATING_WRITE_BROADCAST_ID_ON_SYNC,		

}
