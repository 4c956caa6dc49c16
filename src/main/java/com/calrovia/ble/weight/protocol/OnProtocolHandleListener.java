package com.calrovia.ble.weight.protocol;

import com.calrovia.ble.weight.DeviceConnectState;
import com.calrovia.ble.weight.ManagerStatus;
import com.calrovia.ble.weight.bean.DeviceUserInfo;
import com.calrovia.ble.weight.bean.LsDeviceInfo;
import com.calrovia.ble.weight.bean.WeightUserInfo;

import java.util.List;
import java.util.UUID;

/**
 * 该接口定义回调规范，调用者需实现该接口,
 * 该接口主要用于接收处理数据与上层服务数据交互
 * .
 */
public interface OnProtocolHandleListener {

	/**
	 * 当绑定和解绑时得到的返回值
	 * @param deviceInfo 设备信息
	 * @param status 配对结果
	 */
	void onPairedResult(LsDeviceInfo deviceInfo, PairedResultsStatus status);

	/**
	 * 成功从设备得到测量的数据
	 * 
	 * @param deviceInfo
	 *            设备信息
	 * @param data
	 *            测量数据
	 * @param serviceUUID
	 *            服务UUID
	 */
	void onReceivedMeasuredData(LsDeviceInfo deviceInfo, byte[] data, UUID serviceUUID);

	/**
	 * 从设备获取到当前产品用户信息
	 * 
	 * @param userInfo
	 */
	void onReceivedProductUserInfo(WeightUserInfo userInfo);

	/**
	 * 成功写入用户信息
	 * 
	 * @param infotype
	 *            用户信息类型
	 */
	void onSuccessOfWriteUserInfo(String broadcastID, String macAddress, String userName, ProductUserInfoType infotype);

	/***
	 * 传输测量结果的结果
	 * 
	 * @param status
	 *            上传结果
	 * @param protocolType
	 *            协议类型
	 */
	void onCompleteOfDataReceive(UploadResultsStatus status, ProtocolType protocolType);

	/**
	 * 通知编码提示信息
	 * 
	 * @param msg
	 *            提示编码信息
	 */
	void onConnectMsg(String msg);

	/**
	 * 管理器当前工作状态通知接口
	 * 
	 * @param state
	 *            蓝牙管理器连接的状态
	 */
	void onManagerWorkStatusChange(ManagerStatus state);

	/**
	 * 当前的连接设备发生的改变
	 * 
	 * @param state
	 *            蓝牙管理器当前连接的设备状态
	 * @param macAddress
	 *            设备的地址
	 */
	void onGattConnectStateChange(DeviceConnectState state, String macAddress);

	/**
	 * 可以源设备发现到LS设备
	 * 
	 * @param deviceInfo
	 *            LS设备信息
	 */
	void onDiscoveredDeviceInfo(LsDeviceInfo deviceInfo);

	/**
	 * A2，A3设备当前暂停连接设置时候的回调
	 * 
	 * @param deviceInfo
	 *            LS设备信息
	 */
	void onDisableConnectDevice(LsDeviceInfo deviceInfo);

	/**
	 * 获取A3当前使用的id
	 * 
	 * @param userList
	 *            A3的id列表
	 */
	void onDiscoveredUserList(List<DeviceUserInfo> userList);
	
	
	/**
	 * Gives the connection state together with the full device info, whereas
	 * onGattConnectStateChange gives only a MAC address.
	 */
	void onWaitingForCommandToStartMeasure(DeviceConnectState state,LsDeviceInfo deviceInfo);

	/**
	 * 配对和解绑的结果返回值
	 * 
	 */
	enum PairedResultsStatus {
		/**
		 * There is no separate unbind value, so callers tell binding from unbinding by which
		 * request they made.
		 */
		PAIR_SUCCESSFULLY, PAIR_FAILED,
	}

	/***
	 * 上传结果码
	 * 
	 */
	enum UploadResultsStatus {
		/**
		 * Delivered through onCompleteOfDataReceive together with the ProtocolType that produced
		 * the data.
		 */
		UPLOAD_SUCCESSFULLY, UPLOAD_FAILED,
	}

	/***
	 * 用户信息更改类型
	 * 
	 */
	enum ProductUserInfoType {
		/**
		 * Tells onSuccessOfWriteUserInfo which kind of write succeeded; weight and pedometer
		 * settings share this one callback.
		 */
		WEIGHT_USER_INFO, PEDOMETER_USER_INFO, PEDOMETER_ALARM_CLOCK, VIBRATION_VOICE
	}
}
