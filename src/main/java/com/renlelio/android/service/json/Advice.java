/*
 * Holds one advice entry as plain fields, each with a getter and setter. Implementing Serializable
 * lets a whole entry travel in an Intent extra or Bundle. It does not extend Message, so it has no
 * op or result fields.
 */
package com.renlelio.android.service.json;

import java.io.Serializable;

public class Advice implements Serializable {
	int adviceNo;
	String subject;
	String date;
	String content;
	String image;
	String url;
	/**
	 * readYN and confirmYn are ints, not booleans, and read 0 when never set.
	 */
	int readYN;
	int confirmYn;

	public int getAdviceNo() {
		return adviceNo;
	}

	public void setAdviceNo(int adviceNo) {
		this.adviceNo = adviceNo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getReadYN() {
		return readYN;
	}

	public void setReadYN(int readYN) {
		this.readYN = readYN;
	}

	public int getConfirmYn() {
		return confirmYn;
	}

	public void setConfirmYn(int confirmYn) {
		this.confirmYn = confirmYn;
	}

	/**
	 * Prints every field, including the full content text.
	 */
	@Override
	public String toString() {
		return "Advice [adviceNo=" + adviceNo + ", subject=" + subject + ", date=" + date
				+ ", content=" + content + ", image=" + image + ", url=" + url
				+ ", readYN=" + readYN + ", confirmYn=" + confirmYn + "]";
	}
}
