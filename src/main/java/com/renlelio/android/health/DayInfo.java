/*
 * Holds one calendar grid cell: the day number as text and whether it belongs to the shown month.
 */
package com.renlelio.android.health;

public class DayInfo {
	
	private String mDay; // 일자
	private boolean mInMonth; // 포함된 달인지아닌지
	
	public String getDay() {
		return mDay;
	}
	public void setDay(String day) {
		mDay = day;
	}
	public boolean isInMonth() {
		return mInMonth;
	}
	public void setInMonth(boolean isInMonth) {
		mInMonth = isInMonth;
	}
}
