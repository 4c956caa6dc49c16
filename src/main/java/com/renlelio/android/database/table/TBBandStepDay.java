/*
 * Keeps per-day step, calorie and distance figures in TB_BAND_STEP_DAY, with one row per account
 * email and day. insertOrUpdateStepDay(email) reads the latest stored day. Its two-argument
 * overload then rebuilds every day from that point out of TB_BAND_DATA through
 * selectDayStepPeriodSatistics and writes the results with insertDayStepSatistics. The other
 * methods soft-delete a day, store rows received from the server, and read rows or keys used for
 * syncing. All of them go through the handle given to the constructor, except
 * insertStepDayFromServer.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.component.Logger;
import com.renlelio.android.service.json.StepDayData;

import java.util.ArrayList;
import java.util.List;

public class TBBandStepDay {
	// TABLE_NAME
	public static final String TABLE = "TB_BAND_STEP_DAY";

	// COLUMN_NAME
	public static final String EMAIL = "EMAIL";
	/**
	 * Day as YYYY-MM-DD text; together with EMAIL it forms the primary key.
	 */
	public static final String COLLECT_TIME_DAY = "COLLECT_TIME_DAY";
	public static final String STEP = "STEP";
	public static final String CALORIES = "CALORIES";
	public static final String DISTANCE = "DISTANCE";
	public static final String UPD_DATE = "UPD_DATE";
	public static final String DEL_YN = "DEL_YN";
	public static final String INS_DATE = "INS_DATE";
	public static final String SYNC_KEY = "SYNC_KEY";
	public static final String DATA_KEY = "DATA_KEY";

	// TABLE_CREATE
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE
			+ " ("
			+ EMAIL + "               TEXT      NOT NULL, "
			+ COLLECT_TIME_DAY + "    TEXT      NOT NULL, "
			+ STEP + "                INTEGER   DEFAULT 0, "
			+ CALORIES + "            REAL      DEFAULT 0, "
			+ DISTANCE + "            REAL      DEFAULT 0, "
			+ DEL_YN + "              INTEGER   DEFAULT 0, "
			+ INS_DATE + "            DATETIME  DEFAULT (datetime('now', 'localtime')), "
			+ UPD_DATE + "            DATETIME  DEFAULT (datetime('now', 'localtime')), "
			+ "CONSTRAINT " + TABLE + "_PK PRIMARY KEY"
			+ "("
			+ EMAIL + ", "
			+ COLLECT_TIME_DAY
			+ ")"
			+ ");";

	private SQLiteDatabase mDatabase;

	public TBBandStepDay(SQLiteDatabase $database) {
		mDatabase = $database;
	}

	/**
	 * Soft-deletes a day: the row stays, but its three values become 0 and DEL_YN becomes 1. The
	 * stored day is compared after STRFTIME('%Y-%m-%d'), so $collect_time_day must use that form,
	 * and the result is the number of rows changed. A later rebuild rewrites the three values but
	 * leaves DEL_YN as it is.
	 */
	public long deleteStepDayData(String $email, String $collect_time_day){
		ContentValues values = new ContentValues();
		values.put(STEP, 0);
		values.put(CALORIES, 0);
		values.put(DISTANCE, 0);
		values.put(DEL_YN, 1);

		return mDatabase.update(TABLE, values, "STRFTIME('%Y-%m-%d', " + COLLECT_TIME_DAY + ") = ? AND " + EMAIL + " = ?", new String[]{$collect_time_day,$email});
	}

	/**
	 * IFNULL turns the MAX over no rows into 0, and the aggregate always returns exactly one row,
	 * so an account without rows yields 0.
	 */
	public long selectLatestSyncKey(String $email) {
		long sync_key = 0;

		String query = "SELECT IFNULL(MAX(" + SYNC_KEY + "), 0) AS " + SYNC_KEY +
				" FROM " + TABLE +
				" WHERE " + EMAIL + " = ?;";

		Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf($email)});

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			sync_key = cursor.getLong(cursor.getColumnIndex(SYNC_KEY));
		}

		cursor.close();
		return sync_key;
	}

	/**
	 * Writes through the given database rather than mDatabase, and appends '#' to the email, so
	 * these rows are keyed apart from rows built from the plain email. A plain insert returns -1
	 * rather than throwing when the key already exists.
	 */
	public long insertStepDayFromServer(SQLiteDatabase $database, StepDayData $item) {
		ContentValues values = new ContentValues();
		values.put(EMAIL, $item.getEmail() + "#");
		values.put(COLLECT_TIME_DAY, $item.getCollectTimeDay());
		values.put(STEP, $item.getStep());
		values.put(CALORIES, $item.getCalories());
		values.put(DISTANCE, $item.getDistance());
		values.put(UPD_DATE, $item.getUpdDate());

		return $database.insert(TABLE, null, values);
	}

	/**
	 * Returns up to 1000 rows whose SYNC_KEY is 0, earliest day first; the caller must close the
	 * cursor.
	 */
	public Cursor selectAsyncStepDayDataList(String $email) {
		String query = "SELECT "
				+ EMAIL + ", "
				+ COLLECT_TIME_DAY + ", "
				+ DATA_KEY + ", "
				+ STEP + ", "
				+ CALORIES + ", "
				+ DISTANCE + ", "
				+ DEL_YN + ", "
				+ UPD_DATE + ", "
				+ DEL_YN + ", "
				+ INS_DATE
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + SYNC_KEY + " = 0"
				+ " ORDER BY " + COLLECT_TIME_DAY + " ASC"
				+ " LIMIT " + 1000;

		return mDatabase.rawQuery(query, new String[]{String.valueOf($email)});
	}

	/**
	 * 기존 Step 걸음mode data에서 s를 통계 데이터를 만드는 단계 이다.
	 *
	 * @param $email
	 */
	public void insertOrUpdateStepDay(String $email) {
		try {
			String max = "";
			String query = "SELECT MAX(STRFTIME('%Y-%m-%d', " + COLLECT_TIME_DAY + ")) AS MAX_COLLECT_TIME_DAY" +
					" FROM " + TABLE +
					" WHERE " + EMAIL + " = ?;";
			Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf($email)});

			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				max = cursor.getString(cursor.getColumnIndex("MAX_COLLECT_TIME_DAY"));
			}

			cursor.close();
			Logger.test("TB_BAND_STEP_DAY", "통계 STEP MAX_COLLECT_TIME_DAY = " + max);
			// The aggregate yields null when the account has no days, and the overload then
			// supplies a default start. Starting at the latest day rather than the next one lets
			// that day be rebuilt with readings added since it was last computed.
			insertOrUpdateStepDay($email, max);
		} catch( Exception e ) {
			e.printStackTrace();
			Logger.test("TB_BAND_STEP_DAY", "step day 통계 넣는중 error = " + e.getMessage());
		}

	}

	public void insertOrUpdateStepDay(String $email, String $max){
		try {
			Cursor cursor = selectDayStepPeriodSatistics($email, $max == null ? "1900-01-01" : $max);
			List<ContentValues> dayList = new ArrayList<ContentValues>();

			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					ContentValues values = new ContentValues();
					values.put(EMAIL, $email);
					values.put(STEP, cursor.getInt(cursor.getColumnIndex(STEP)));
					values.put(CALORIES, cursor.getFloat(cursor.getColumnIndex(CALORIES)));
					values.put(DISTANCE, cursor.getFloat(cursor.getColumnIndex(DISTANCE)));
					values.put(COLLECT_TIME_DAY, cursor.getString(cursor.getColumnIndex(COLLECT_TIME_DAY)));
					dayList.add(values);
				}

				Logger.test("TB_BAND_STEP_DAY", "STEP day 통계 새로 만들 list = " + dayList);
				if (dayList.size() > 0)
					insertDayStepSatistics(dayList);
			}

			cursor.close();
		}catch( Exception e ) {
			e.printStackTrace();
			Logger.test("TB_BAND_STEP_DAY", "step day 통계 넣는중 error = " + e.getMessage());
		}
	}

	/**
	 * For each calendar day, takes the largest STEP, CALORIES and DISTANCE from TB_BAND_DATA
	 * rather than their sum, counting only DATA_TYPE '0' or '1' rows that are not marked deleted.
	 * YYYY-MM-DD text compares in date order, so >= includes $max and every later day.
	 */
	public Cursor selectDayStepPeriodSatistics(String $email, String $max){
		String query = "SELECT IFNULL(MAX(" + STEP + "), 0) AS " + STEP + ", "
				+ "IFNULL(MAX(" + CALORIES + "), 0) AS " + CALORIES + ",  "
				+ "IFNULL(MAX(" + DISTANCE + "), 0) AS " + DISTANCE + ", "
				+ "STRFTIME('%Y-%m-%d', COLLECT_DATE) AS " + COLLECT_TIME_DAY + " "
				+ "FROM TB_BAND_DATA "
				+ " WHERE " + EMAIL + " = ?"
				+ " AND (DATA_TYPE = '1' OR DATA_TYPE = '0')"
				+ " AND STRFTIME('%Y-%m-%d', COLLECT_DATE) >= ?"
				+ " AND DEL_YN = 0"
				+ " GROUP BY STRFTIME('%Y-%m-%d', COLLECT_DATE)";
		return mDatabase.rawQuery(query, new String[]{String.valueOf($email), String.valueOf($max)});
	}

	/**
	 * Upserts each row: insertOrThrow fails when (EMAIL, COLLECT_TIME_DAY) already exists, for
	 * instance for the rebuilt latest day, and the catch then updates that row in place.
	 */
	public void insertDayStepSatistics(List<ContentValues> $list){
		for (ContentValues value : $list) {
			try {
				mDatabase.insertOrThrow(TABLE, null, value);
			} catch (Exception e) {
				mDatabase.update(TABLE, value, "EMAIL = ? AND COLLECT_TIME_DAY = ?", new String[]{value.getAsString("EMAIL"),value.getAsString("COLLECT_TIME_DAY")});
			}
		}
	}


}
