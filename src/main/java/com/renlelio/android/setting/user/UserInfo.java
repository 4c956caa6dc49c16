package com.renlelio.android.setting.user;

import com.renlelio.android.component.CommonUtils;

import java.util.Arrays;

/**
 * The logged-in user's profile. email is the TB_USER key, which may end in the "#" that marks an
 * online account; getOriginEmail gives it without. height is in metres, sex "MALE" or "FEMALE",
 * birthday {year, month, day}.
 */
public class UserInfo implements Cloneable {

	private String email;
	private String password;
	private String name;
	private String sex;
	private int age;
	private int[] birthday;
	private float height;
	private int athlete;
	private UserType userType;
	private String loginDate;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOriginEmail() {
		return CommonUtils.removeSharp(email);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int[] getBirthday() {
		return birthday;
	}

	public void setBirthday(int[] birthday) {
		this.birthday = birthday;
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

	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	public String getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(String loginDate) {
		this.loginDate = loginDate;
	}

	/** A copy whose birthday array is its own, so editing one does not change the other. */
	@Override
	public Object clone() {
		try {
			UserInfo copy = (UserInfo) super.clone();
			copy.birthday = birthday == null ? null : birthday.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** Equal when every profile field matches; the login date is not compared. */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof UserInfo)) return false;
		UserInfo u = (UserInfo) o;
		return age == u.age && athlete == u.athlete && Float.compare(height, u.height) == 0
				&& equal(email, u.email) && equal(password, u.password) && equal(name, u.name)
				&& equal(sex, u.sex) && userType == u.userType && Arrays.equals(birthday, u.birthday);
	}

	@Override
	public int hashCode() {
		return email == null ? 0 : email.hashCode();
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return "UserInfo [email=" + email + ", userType=" + userType + ", name=" + name + ", sex=" + sex
				+ ", age=" + age + ", birthday=" + Arrays.toString(birthday) + ", height=" + height
				+ ", athlete=" + athlete + ", loginDate=" + loginDate + "]";
	}
}
