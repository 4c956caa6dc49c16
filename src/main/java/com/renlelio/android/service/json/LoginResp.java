/*
 * Login reply with op login_resp. It adds a nested Profile, which stays null when the reply
 * carries none.
 */
package com.renlelio.android.service.json;

public class LoginResp extends Message {
	Profile profile;

	public LoginResp() {
		super("login_resp");
	}

	public Profile getProfile() {
		return profile;
	}

	@Override
	public String toString() {
		return "LoginResp [profile=" + profile + ", op=" + op + ", resultCode=" + resultCode
				+ ", resultMsg=" + resultMsg + "]";
	}
}
