/*
 * Profile message with op update_profile. It holds the same personal fields as Join except
 * password and deviceKey, and adds updDate. Each field has a getter and a setter, so the same
 * class serves for sending a changed profile and for reading the one nested in LoginResp.
 */
package com.renlelio.android.service.json;

/**
 * A user's profile as the server holds it: sent on profile change, returned on login.
 */
public class Profile extends Message {
	String email;
	String name;
	/**
	 * sex, athlete and the three birth parts are ints. Any of them that was never set reads 0,
	 * which cannot be told apart from a real 0.
	 */
	int sex;
	int birthYear;
	int birthMonth;
	int birthDay;
	float height;
	int athlete;
	/**
	 * updDate is a string kept as given; nothing here parses it as a date.
	 */
	String updDate;

	public Profile() {
		super("update_profile");
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(int birthYear) {
		this.birthYear = birthYear;
	}

	public int getBirthMonth() {
		return birthMonth;
	}

	public void setBirthMonth(int birthMonth) {
		this.birthMonth = birthMonth;
	}

	public int getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(int birthDay) {
		this.birthDay = birthDay;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public int getAthlete() {
		return athlete;
	}

	public void setAthlete(int athlete) {
		this.athlete = athlete;
	}

	public String getUpdDate() {
		return updDate;
	}

	public void setUpdDate(String updDate) {
		this.updDate = updDate;
	}

	/**
	 * Prints every profile field together with op and the result fields.
	 */
	@Override
	public String toString() {
		return "Profile [email=" + email + ", name=" + name + ", sex=" + sex
				+ ", birthYear=" + birthYear + ", birthMonth=" + birthMonth
				+ ", birthDay=" + birthDay + ", height=" + height + ", athlete=" + athlete
				+ ", updDate=" + updDate + ", op=" + op + ", resultCode=" + resultCode
				+ ", resultMsg=" + resultMsg + "]";
	}
}
