package com.renlelio.android.service.json;

/**
 * Base of every JSON message of the server. op names the request; a response carries resultCode
 * (0 is success) and resultMsg. Subclasses add their fields, which Gson writes under the field
 * names.
 */
public class Message {
	protected String op;
	protected String app;
	protected int version;
	protected int os;
	protected int resultCode;
	protected String resultMsg;

	public Message() {
	}

	public Message(String op) {
		this.op = op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getOs() {
		return os;
	}

	public void setOs(int os) {
		this.os = os;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	@Override
	public String toString() {
		return "Message [op=" + op + ", app=" + app + ", version=" + version + ", resultCode=" + resultCode
				+ ", resultMsg=" + resultMsg + "]";
	}
}
