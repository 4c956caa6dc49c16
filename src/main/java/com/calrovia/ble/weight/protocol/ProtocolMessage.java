/*
 * Pairs one workflow step with the raw command bytes for it, so pairing and reading tasks can be
 * passed around as queues of these messages.
 */
package com.calrovia.ble.weight.protocol;

import java.util.Arrays;

/**
 * 用于数据传输
 * 操作流程工作流，配对的字节流和用户信息设置的信息
 */
public class ProtocolMessage {

	/**
	 * 操作流程工作流
	 */
	private ProtocolWorkflow operatingDirective;
	/**
	 * 配对和用户信息设置的信息
	 */
	private byte[] commandData;

	/**
	 * The byte array is stored by reference, not copied, so later changes by the caller show
	 * through in this message.
	 */
	public ProtocolMessage(ProtocolWorkflow operatingDirective, byte[] commandData) {
		this.setOperatingDirective(operatingDirective);
		this.setCommandData(commandData);
	}

	public byte[] getCommandData() {
		return commandData;
	}

	public void setCommandData(byte[] commandData) {
		this.commandData = commandData;
	}

	public ProtocolWorkflow getOperatingDirective() {
		return operatingDirective;
	}

	public void setOperatingDirective(ProtocolWorkflow operatingDirective) {
		this.operatingDirective = operatingDirective;
	}

	@Override
	public String toString() {
		// Arrays.toString prints signed decimals, so a byte 0xC9 appears as -55.
		return "ProtocolMessage [operatingDirective=" + operatingDirective + ", commandData="
				+ Arrays.toString(commandData) + "]";
	}

}
