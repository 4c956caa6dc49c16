/*
 * One snack entry holding menu and time strings, with setters only and no Message fields.
 */
package com.renlelio.android.service.json;

public class Snack {
	String menu;
	String time;

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "Snack [menu=" + menu + ", time=" + time + "]";
	}
}
