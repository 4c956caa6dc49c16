/*
 * Holds two timing ints, two count ints and a string as plain accessor-backed fields; nothing is
 * checked or derived, so the ints read 0 and the string null until set.
 */
package com.renlelio.android.bandjar;

public class SleepReceiveInfo {

	private int utc;

	private int utcOffset;

	private int sentNumber;

	private int upsentNumber;

	private String sleepString;
	
	public int getUtc() {
		return utc;
	}

	public void setUtc(int utc) {
		this.utc = utc;
	}

	public int getUtcOffset() {
		return utcOffset;
	}

	public void setUtcOffset(int utcOffset) {
		this.utcOffset = utcOffset;
	}

	public int getUpsentNumber() {
		return upsentNumber;
	}

	public void setUpsentNumber(int upsentNumber) {
		this.upsentNumber = upsentNumber;
	}

	public String getSleepString() {
		return sleepString;
	}

	public void setSleepString(String sleepString) {
		this.sleepString = sleepString;
	}

	public int getSentNumber() {
		return sentNumber;
	}

	public void setSentNumber(int sentNumber) {
		this.sentNumber = sentNumber;
	}

	/**
	 * Lists every field on one line, printing "null" for an unset string.
	 */
	@Override
	public String toString() {
		return "SleepReceiveInfo [utc=" + utc + ", utcOffset=" + utcOffset + ", sentNumber=" + sentNumber + ", upsentNumber=" + upsentNumber + ", sleepString=" + sleepString + "]";
	}

}
