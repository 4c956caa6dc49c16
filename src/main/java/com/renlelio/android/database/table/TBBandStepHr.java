/*
 * Keeps per-hour step, calorie and distance figures in TB_BAND_STEP_HR, with one row per email and
 * hour key and SYNC_YN 0 marking rows not yet sent. insertOrUpdateStepHr(email) finds the latest
 * stored hour. Its overload builds hours from that point out of TB_BAND_DATA through
 * selectHrStepPeriodSatistics, and insertHrStepSatistics writes them back as unsent, where
 * selectAsyncStepHrDataList picks them up. Server rows arrive through the two FromServer methods,
 * which insert and fall back to an update on the same key. Synced rows are read back by UPD_DATE.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.service.json.StepHrData;

import java.util.ArrayList;
import java.util.List;

public class TBBandStepHr {
	// TABLE_NAME
	public static final String TABLE = "TB_BAND_STEP_HR";

	// COLUMN_NAME
	public static final String EMAIL = "EMAIL";
	/**
	 * Hour key in the form YYYYMMDDHH, as produced by STRFTIME('%Y%m%d%H'); together with EMAIL it
	 * forms the primary key.
	 */
	public static final String COLLECT_TIME_HR = "COLLECT_TIME_HR";
	public static final String STEP = "STEP";
	public static final String CALORIES = "CALORIES";
	public static final String DISTANCE = "DISTANCE";
	/**
	 * 0 marks rows built locally and not yet sent; insertOrUpdateStepHrFromServer stores its rows
	 * with 1.
	 */
	public static final String SYNC_YN = "SYNC_YN";
	public static final String UPD_DATE = "UPD_DATE";
	public static final String DEL_YN = "DEL_YN";
	public static final String INS_DATE = "INS_DATE";

	// TABLE_CREATE
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE
			+ " ("
			+ EMAIL + "               TEXT      NOT NULL, "
			+ COLLECT_TIME_HR + "     TEXT      NOT NULL, "
			+ STEP + "                INTEGER   DEFAULT 0, "
			+ CALORIES + "            REAL      DEFAULT 0, "
			+ DISTANCE + "            REAL      DEFAULT 0, "
			+ SYNC_YN + "             INTEGER   DEFAULT 0, "
			+ DEL_YN + "              INTEGER   DEFAULT 0, "
			+ INS_DATE + "            DATETIME  DEFAULT (datetime('now', 'localtime')), "
			+ UPD_DATE + "            DATETIME  DEFAULT (datetime('now', 'localtime')), "
			+ "CONSTRAINT " + TABLE + "_PK PRIMARY KEY"
			+ "("
			+ EMAIL + ", "
			+ COLLECT_TIME_HR
			+ ")"
			+ ");";

	private SQLiteDatabase mDatabase;

	public TBBandStepHr(SQLiteDatabase $database) {
		mDatabase = $database;
	}

	/**
	 * Pages through synced rows changed strictly after the given UPD_DATE, oldest change first,
	 * 1000 at a time, plus any rows sharing the last UPD_DATE of the page. Passing the last
	 * UPD_DATE of one page fetches the next.
	 */
	public Cursor selectAfterUpdDate(String $email, String $upd_date) {
		String query = "SELECT EMAIL, COLLECT_TIME_HR, STEP, CALORIES, DISTANCE, SYNC_YN, DEL_YN, INS_DATE, UPD_DATE"
				+ " FROM " + TABLE
				+ " WHERE " + SYNC_YN + " > 0"
				+ " AND " + EMAIL + " = ?"
				+ " AND " + UPD_DATE + " > ?"
				+ " AND " + UPD_DATE + " <= (SELECT MAX(" + UPD_DATE + ") FROM (SELECT " + UPD_DATE
				+ " FROM " + TABLE
				+ " WHERE " + SYNC_YN + " > 0"
				+ " AND " + EMAIL + " = ?"
				+ " AND " + UPD_DATE + " > ?"
				+ " ORDER BY " + UPD_DATE + " ASC"
				+ " LIMIT " + 1000 + "))"
				+ " ORDER BY " + UPD_DATE + " ASC";

		// Arguments bind in placeholder order: email and date for the outer filter, then the same
		// pair for the subquery that finds the UPD_DATE of the 1000th or last row.
		return mDatabase.rawQuery(query, new String[]{String.valueOf($email), String.valueOf($upd_date), String.valueOf($email), String.valueOf($upd_date)});
	}

	/**
	 * Returns the newest UPD_DATE among rows with SYNC_YN 1, or null when there are none, because
	 * this non-aggregate query then returns no rows.
	 */
	public String selectLastStepHrUpdDate(String $email) {
		String upd_date = null;

		String query = "SELECT " + UPD_DATE
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + SYNC_YN + " = 1"
				+ " ORDER BY " + UPD_DATE + " DESC LIMIT 1";

		Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf($email)});

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			upd_date = cursor.getString(cursor.getColumnIndex(UPD_DATE));
		}

		cursor.close();
		return upd_date;
	}

	public long deleteStepHrData(String $email, String $collect_time_hr){
		ContentValues values = new ContentValues();
		values.put(STEP, 0);
		values.put(CALORIES, 0);
		values.put(DISTANCE, 0);
		values.put(DEL_YN, 1);

		// Soft-deletes every stored hour of one day. The expression rebuilds YYYYMMDDHH as
		// 'YYYY-MM-DD HH:00:00'. SUBSTR from 0 with length 5 yields the first four characters,
		// because SQLite counts position 0 as before the first character; then 5,2 gives the
		// month, 7,2 the day and 9,2 the hour. STRFTIME keeps only the date part, so
		// $collect_time_hr must be YYYY-MM-DD.
		return mDatabase.update(TABLE, values, "STRFTIME('%Y-%m-%d', (SUBSTR(" + COLLECT_TIME_HR + ",0,5) || '-' || SUBSTR(" + COLLECT_TIME_HR + ",5,2) || '-' || SUBSTR(" + COLLECT_TIME_HR + ",7,2) || ' ' || SUBSTR(" + COLLECT_TIME_HR + ",9,2) || ':00:00')) = ? AND " + EMAIL + " = ?", new String[]{$collect_time_hr,$email});
	}

	/**
	 * Returns up to 1000 rows with SYNC_YN 0, earliest hour first; the caller must close the
	 * cursor.
	 */
	public Cursor selectAsyncStepHrDataList(String $email) {
		Logger.test("TB_BAND_STEP_HR" , "tcp 걸음 시 가지러 들어간 email = " + $email);
		String query = "SELECT "
				+ COLLECT_TIME_HR + ", "
				+ STEP + ", "
				+ CALORIES + ", "
				+ DISTANCE + ", "
				+ SYNC_YN + ", "
				+ UPD_DATE
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + SYNC_YN + " = 0 "
				+ " ORDER BY " + COLLECT_TIME_HR + " ASC"
				+ " LIMIT " + 1000 + ";";

		return mDatabase.rawQuery(query, new String[]{String.valueOf($email)});
	}

	/**
	 * MAX over synced rows always yields one row, so the result is the latest synced hour key, or
	 * null rather than the empty string when none exists.
	 */
	public String selectLatestSyncStepDayData(String $email) {
		String collect_time_hr = "";

		String query = "SELECT MAX(" + COLLECT_TIME_HR + ") AS MAX_COLLECT_TIME_HR" +
				" FROM " + TABLE +
				" WHERE " + EMAIL + " = ?" +
				" AND " + SYNC_YN + " = 1;";

		Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf($email)});

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			collect_time_hr = cursor.getString(cursor.getColumnIndex("MAX_COLLECT_TIME_HR"));
		}

		cursor.close();
		return collect_time_hr;
	}

	/**
	 * Stores a server row under the plain email with SYNC_YN forced to 1, so
	 * selectAsyncStepHrDataList does not offer it again. Any insert failure, such as an existing
	 * (EMAIL, COLLECT_TIME_HR), falls back to updating that row, and the return value is then the
	 * count of rows updated rather than a row id.
	 */
	public long insertOrUpdateStepHrFromServer(SQLiteDatabase $database, StepHrData $item) {
		ContentValues values = new ContentValues();
		values.put(EMAIL, $item.getEmail());
		values.put(COLLECT_TIME_HR, $item.getCollectTimeHr());
		values.put(STEP, $item.getStep());
		values.put(CALORIES, $item.getCalories());
		values.put(DISTANCE, $item.getDistance());
		values.put(SYNC_YN, 1);
		values.put(UPD_DATE, $item.getUpdDate());

		Logger.test("TB_BAND_STEP_HR" , "tcp 걸음 시 통계 삽입 = " + values.toString());

		try {
			return $database.insertOrThrow(TABLE, null, values);
		} catch ( Exception e ) {
			e.printStackTrace();
			return $database.update(TABLE, values, "COLLECT_TIME_HR = ? AND EMAIL = ?",new String[]{$item.getCollectTimeHr(),$item.getEmail()});
		}
	}

	/**
	 * Unlike the method above, this one appends '#' to the email and keeps the server's SYNC_YN.
	 * The update in the catch finds the row by the '#' email read back from values.
	 */
	public long insertStepHrOrUpdateFromServer(SQLiteDatabase $database, StepHrData $item) {
		ContentValues values = new ContentValues();
		values.put(EMAIL, $item.getEmail() + "#");
		values.put(COLLECT_TIME_HR, $item.getCollectTimeHr());
		values.put(STEP, $item.getStep());
		values.put(CALORIES, $item.getCalories());
		values.put(DISTANCE, $item.getDistance());
		values.put(SYNC_YN, $item.getSyncYn());
		values.put(UPD_DATE, $item.getUpdDate());

		try {
			return $database.insertOrThrow(TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
			return mDatabase.update(TABLE, values, "EMAIL = ? AND COLLECT_TIME_HR = ?",new String[]{values.getAsString("EMAIL"),values.getAsString("COLLECT_TIME_HR")});
		}
	}

	/**
	 * //////////통계 구하는 부분 ////// 아래쪽 부분/////////
	 **/

	/**
	 * 기존 Step 걸음mode data에서 s를 통계 데이터를 만드는 단계 이다.
	 *
	 * @param $email
	 */
	public void insertOrUpdateStepHr(String $email) {
		try {
			String max = "";
			String query = "SELECT MAX(" + COLLECT_TIME_HR + ") AS MAX_COLLECT_TIME_HR" +
					" FROM " + TABLE +
					" WHERE " + EMAIL + " = ?;";

			Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf($email)});

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				max = cursor.getString(cursor.getColumnIndex("MAX_COLLECT_TIME_HR"));
			}

			cursor.close();
			// The latest stored hour key, which is null for an account without rows, becomes the
			// start of the rebuild, so that hour is recomputed along with every later one.
			insertOrUpdateStepHr($email, max);
		} catch( Exception e ) {
			e.printStackTrace();
			Logger.test("TB_BAND_STEP_HR", "step hr 통계 만들때 error = " + e.getMessage());
		}

	}

	public void insertOrUpdateStepHr(String $email, String $max){
		try {
			// max 값이 없으면 기본값 1900010100 으로 조회
			Logger.test("TB_BAND_STEP_HR", "step 통계 시간 넣을시 계산 maxDate = " + CommonUtils.hrToDate($max == null ? "1900010100" : $max) + " email = " + $email);

			// A null start falls back to the hour key 1900010100. The key goes through
			// CommonUtils.hrToDate before it is compared with COLLECT_DATE.
			Cursor cursor = selectHrStepPeriodSatistics($email, CommonUtils.hrToDate($max == null ? "1900010100" : $max));
			List<ContentValues> hrList = new ArrayList<ContentValues>();

			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					ContentValues values = new ContentValues();
					values.put(EMAIL, $email);
					values.put(STEP, cursor.getInt(cursor.getColumnIndex(STEP)));
					values.put(CALORIES, cursor.getFloat(cursor.getColumnIndex(CALORIES)));
					values.put(DISTANCE, cursor.getFloat(cursor.getColumnIndex(DISTANCE)));
					values.put(COLLECT_TIME_HR, cursor.getString(cursor.getColumnIndex(COLLECT_TIME_HR)));
					hrList.add(values);
				}

				Logger.test("TB_BAND_STEP_HR", "STEP hr 통계 새로 만들 list = " + hrList);
				if (hrList.size() > 0)
					insertHrStepSatistics(hrList);
			}

			cursor.close();
		}catch( Exception e ) {
			e.printStackTrace();
			Logger.test("TB_BAND_STEP_HR", "step hr 통계 만들때 error = " + e.getMessage());
		}

	}

	/**
	 * Resets SYNC_YN to 0 on each row, changing the caller's values, so a rebuilt hour that was
	 * already synced is handed out again by selectAsyncStepHrDataList. insertOrThrow fails on an
	 * existing key, and the catch then updates that hour in place.
	 */
	public void insertHrStepSatistics(List<ContentValues> $list){
		for (ContentValues value : $list) {
			value.put(SYNC_YN, 0);
			try {
				mDatabase.insertOrThrow(TABLE, null, value);
			} catch (Exception e) {
				mDatabase.update(TABLE, value, "EMAIL = ? AND COLLECT_TIME_HR = ?",new String[]{value.getAsString("EMAIL"),value.getAsString("COLLECT_TIME_HR")});
			}
		}
	}

	/**
	 * For each hour of COLLECT_DATE, takes the largest STEP, CALORIES and DISTANCE from
	 * TB_BAND_DATA rows of DATA_TYPE '0' or '1', with IFNULL giving 0 for all-null columns. The
	 * hour key comes out as YYYYMMDDHH to match COLLECT_TIME_HR.
	 */
	public Cursor selectHrStepPeriodSatistics(String $email, String $max){
		String query = "SELECT IFNULL(MAX(" + STEP + "), 0) AS " + STEP + ", "
				+ "IFNULL(MAX(" + CALORIES + "), 0) AS " + CALORIES + ",  "
				+ "IFNULL(MAX(" + DISTANCE + "), 0) AS " + DISTANCE + ", "
				+ "STRFTIME('%Y%m%d%H', COLLECT_DATE) AS " + COLLECT_TIME_HR + " "
				+ "FROM TB_BAND_DATA "
				+ " WHERE " + EMAIL + " = ?"
				+ " AND (DATA_TYPE = '1' OR DATA_TYPE = '0')"
				+ " AND COLLECT_DATE >= ?"
				+ " GROUP BY STRFTIME('%Y%m%d%H', COLLECT_DATE)";
		return mDatabase.rawQuery(query, new String[]{String.valueOf($email), String.valueOf($max)});
	}

	public Cursor test_selectHrStepSatistics(String $email, String $start, String $end){
		String query = "SELECT IFNULL(" + STEP + ", 0) AS VAL, " + COLLECT_TIME_HR + " AS DAILY "
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + COLLECT_TIME_HR + " >= STRFTIME('%Y-%m-%d %H', ?)"
				+ " AND " + COLLECT_TIME_HR + " <= STRFTIME('%Y-%m-%d %H', ?)"
				+ " GROUP BY STRFTIME('%Y-%m-%d %H', " + COLLECT_TIME_HR + ");";

		return mDatabase.rawQuery(query, new String[]{String.valueOf($email), String.valueOf($start), String.valueOf($end)});
	}

	public Cursor test_selectHrStepStatisticsAll(){
		String query = "SELECT IFNULL(" + STEP + ", 0) AS VAL, " + COLLECT_TIME_HR + " AS DAILY "
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = 'user@mail.example#'"
				+ " GROUP BY STRFTIME('%Y-%m-%d %H', " + COLLECT_TIME_HR + ");";

		return mDatabase.rawQuery(query, null);
	}

}
