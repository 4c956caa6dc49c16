/*
 * One notice of a notice list: a subject, an int category and a date string. Only getters exist,
 * so nothing in this class sets these fields.
 */
package com.renlelio.android.service.json;

public class Notice {
	String subject;
	int category;
	String date;

	public String getSubject() {
		return subject;
	}

	public int getCategory() {
		return category;
	}

	public String getDate() {
		return date;
	}

	@Override
	public String toString() {
		return "Notice [subject=" + subject + ", category=" + category + ", date=" + date + "]";
	}
}
