/*
 * Password change request with op password_change, carrying the email, the current password and
 * the new one, all set through setters.
 */
package com.renlelio.android.service.json;

public class UpdatePassword extends Message {
	String email;
	String password;
	String newPassword;

	public UpdatePassword() {
		super("password_change");
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	/**
	 * Leaves both passwords out and prints only email, op and the result fields.
	 */
	@Override
	public String toString() {
		return "UpdatePassword [email=" + email + ", op=" + op + ", resultCode=" + resultCode
				+ ", resultMsg=" + resultMsg + "]";
	}
}
