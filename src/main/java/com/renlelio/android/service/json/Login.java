/*
 * Login request with op login, carrying email, password and deviceKey.
 */
package com.renlelio.android.service.json;

/**
 * Login request; os and version are set through Message.
 */
public class Login extends Message {
	String email;
	String password;
	String deviceKey;

	public Login() {
		super("login");
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	/**
	 * The password is left out, so printing a Login shows only email, deviceKey, op and the result
	 * fields.
	 */
	@Override
	public String toString() {
		return "Login [email=" + email + ", deviceKey=" + deviceKey + ", op=" + op
				+ ", resultCode=" + resultCode + ", resultMsg=" + resultMsg + "]";
	}
}
