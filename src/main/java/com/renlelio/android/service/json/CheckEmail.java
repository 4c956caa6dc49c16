/*
 * Request with op check_email that adds a single email field to Message; toString prints it with
 * op and the result fields.
 */
package com.renlelio.android.service.json;

public class CheckEmail extends Message {
	String email;

	public CheckEmail() {
		super("check_email");
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		return "CheckEmail [email=" + email + ", op=" + op + ", resultCode=" + resultCode
				+ ", resultMsg=" + resultMsg + "]";
	}
}
