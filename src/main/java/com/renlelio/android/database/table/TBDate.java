/*
 * Fills TB_DATE with one yyyy-MM-dd row for each day of a requested year, once per year.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.component.Logger;

import java.util.Calendar;

import org.apache.commons.lang3.time.FastDateFormat;

public class TBDate {
	// TABLE_NAME
	public static final String TABLE = "TB_DATE";

	// TABLE_CREATE
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE
			+ " ("
			+ "TEMP_DATE"
			+ " DATETIME PRIMARY KEY"
			+ ");";

	private SQLiteDatabase mDatabase;

	public TBDate(SQLiteDatabase $database) {
		mDatabase = $database;
	}

	/**
	 * Counts rows that start with the year, and any existing row skips the fill. synchronized
	 * keeps two calls on the same instance from both seeing a count of 0.
	 */
	public synchronized void insertDate(int $year) {
		String temp;
		Cursor c = mDatabase.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE TEMP_DATE LIKE '" + $year+"%';", null);
		int count;
		try {
			c.moveToFirst();
			count = c.getInt(0);
		} finally {
			c.close();
		}
		Logger.test($year + "년도 COUNT", ""+count);

		if (count < 1) {
			Calendar today = Calendar.getInstance();
			today.set(Calendar.YEAR, $year);
			today.set(Calendar.MONTH, Calendar.JANUARY);
			today.set(Calendar.DAY_OF_MONTH, 1);

			// 윤년이면 366일
			int days = today.getActualMaximum(Calendar.DAY_OF_YEAR);

			mDatabase.beginTransaction();
			try {
				// Calendar is lenient, so setting the day past the end of a month rolls over; day
				// 32 of January becomes February 1. The transaction commits the 365 or 366 rows
				// only if the loop finishes.
				for(int i=0; i<days; i++){
					temp = FastDateFormat.getInstance("yyyy-MM-dd").format(today.getTimeInMillis());

					ContentValues values = new ContentValues();
					values.put("TEMP_DATE", temp);
					mDatabase.insert(TABLE, null, values);

					today.set(Calendar.DATE, today.get(Calendar.DATE) + 1);
				}
				mDatabase.setTransactionSuccessful();
			} finally {
				mDatabase.endTransaction();
				Logger.test($year + "년도", "Insert Finish");
			}
		}
	}	
}
