/*
 * Builds the forgot_password request message, with op fixed by the constructor and the email set
 * through setEmail.
 */
package com.renlelio.android.service.json;

public class ForgotPassword extends Message {
	String email;

	public ForgotPassword() {
		super("forgot_password");
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		// Leaves out the inherited app, version and os fields.
		return "ForgotPassword [email=" + email + ", op=" + op + ", resultCode=" + resultCode
				+ ", resultMsg=" + resultMsg + "]";
	}
}
