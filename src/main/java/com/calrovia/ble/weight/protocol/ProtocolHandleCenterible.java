package com.calrovia.ble.weight.protocol;

import android.content.Context;

import com.calrovia.ble.weight.bean.LsDeviceInfo;
import com.calrovia.ble.weight.connector.BleConnectors;

import java.util.Queue;

/**
 * Pairing and reading are driven by the ProtocolMessage queues passed in, and results go back
 * through the OnProtocolHandleListener given to initWithCallback.
 */
public interface ProtocolHandleCenterible {

	
	/**
	 * 设置上下文
	 * @param context
	 */
	public void setContext(Context context);

	/**
	 * 初始化连接器与协议处理回调函数
	 * 
	 * @param connectors
	 *            BLE连接器
	 * @param protocolHandleListener
	 *            回调函数
	 */
	public void initWithCallback(BleConnectors connectors, OnProtocolHandleListener protocolHandleListener);

	/**
	 * 与设备端进行配对
	 * 
	 * @param deviceInfo
	 *            终端的广播信息
	 * @param macAddress
	 *            设备的地址
	 * @param pairedCommands
	 *            需要处理的数据流
	 */
	public void pairingWithDevice(LsDeviceInfo deviceInfo, String macAddress,Queue<ProtocolMessage> pairedCommands);

	/**
	 * 当前需要从设备端读取测量结果数据
	 * 
	 * @param deviceInfo
	 *            终端的信息
	 * @param macAddress
	 *            设备的地址
	 * @param cmdQueue 需要处理的数据流
	 */
	public void readingMeasureedData(LsDeviceInfo deviceInfo, String macAddress, Queue<ProtocolMessage> cmdQueue);

	/**
	 * 当前中断时，需要调用的处理命令队列
	 */
	public void interruptCurrentTask();

	
	/**
	 * Binding needs both a user code and a MAC address; the boolean result is the only success
	 * signal here.
	 */
	boolean bindingDeviceUser(int userCode,String macAddress);
	
	/**
	 * Unbinding takes only the user code, with no MAC address.
	 */
	boolean unBindingDeviceUser(int userCode);
	
	
	
	/**
	 * Takes no arguments, so it works on whatever device the current task holds.
	 */
	void startingMeasured();
	
	
	

}
