// Stand-in for the kitnew QN scale SDK's QNUser: the person on the scale (height in cm, gender 1 male).
package com.kitnew.ble;

import java.util.Date;

public class QNUser {
	private final String mId;
	private final int mHeight;
	private final int mGender;
	private final Date mBirthday;

	public QNUser(String id, int height, int gender, Date birthday) {
		mId = id;
		mHeight = height;
		mGender = gender;
		mBirthday = birthday;
	}

	public String getId() { return mId; }
	public int getHeight() { return mHeight; }
	public int getGender() { return mGender; }
	public Date getBirthday() { return mBirthday; }
}
