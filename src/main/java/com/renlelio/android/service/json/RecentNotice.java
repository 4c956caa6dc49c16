/*
 * Request with op recent_notice, adding only the email whose latest notices are wanted.
 */
package com.renlelio.android.service.json;

public class RecentNotice extends Message {
	String email;

	public RecentNotice() {
		super("recent_notice");
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		return "RecentNotice [email=" + email + ", op=" + op + ", resultCode=" + resultCode
				+ ", resultMsg=" + resultMsg + "]";
	}
}
