/*
 * Sign-up message with op join. Every field here is write-only and is filled one at a time through
 * setters.
 */
package com.renlelio.android.service.json;

/**
 * Sign-up request; password is the HMAC of CommonUtils.getHmacSha256, sex 0 male, 1 female.
 */
public class Join extends Message {
	String email;
	String name;
	String password;
	int sex;
	/**
	 * The birth date is three separate ints rather than one date string, for example birthYear
	 * 1990, birthMonth 5 and birthDay 12.
	 */
	int birthYear;
	int birthMonth;
	int birthDay;
	float height;
	/**
	 * athlete is an int kept as a number and reads 0 unless set.
	 */
	int athlete;
	String deviceKey;

	public Join() {
		super("join");
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setBirthYear(int birthYear) {
		this.birthYear = birthYear;
	}

	public void setBirthMonth(int birthMonth) {
		this.birthMonth = birthMonth;
	}

	public void setBirthDay(int birthDay) {
		this.birthDay = birthDay;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setAthlete(int athlete) {
		this.athlete = athlete;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	/**
	 * Leaves out the password, so a printed Join shows only the profile fields, deviceKey, op and
	 * the result fields.
	 */
	@Override
	public String toString() {
		return "Join [email=" + email + ", name=" + name + ", sex=" + sex
				+ ", birthYear=" + birthYear + ", birthMonth=" + birthMonth
				+ ", birthDay=" + birthDay + ", height=" + height + ", athlete=" + athlete
				+ ", deviceKey=" + deviceKey + ", op=" + op + ", resultCode=" + resultCode
				+ ", resultMsg=" + resultMsg + "]";
	}
}
