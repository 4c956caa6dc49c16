/*
 * Stores and queries one SQLite table that holds, per email address, scale readings (weight and
 * body composition) and jump-rope sessions, told apart by DATA_TYPE. Insert methods turn device
 * readings, manual entries, restore arrays or server records into ContentValues. Read methods
 * return raw Cursors, either per row or averaged and summed per hour, day or month. Deletion is a
 * soft flag (DEL_YN) that almost every read filters out. Sync works through two columns. SYNC_KEY
 * is 0 until a row gets a server key. Rows received from the server are stored under the address
 * with "#" appended, so the sync queries match both forms while the history queries see only the
 * plain address.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrovia.ble.weight.bean.WeightData_A3;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.history.MeasureInfo;
import com.renlelio.android.service.json.ScaleData;

import java.util.ArrayList;

public class TBData {

	/**
	 * Most instance methods run against this handle. The restore inserts, deleteData(db, email),
	 * updateSyncKey, insertOrUpdateFromServer and updateOfflineDelYn instead use the database
	 * passed to them, so callers can run those inside their own transaction.
	 */
	private SQLiteDatabase mDatabase;

	public TBData(SQLiteDatabase database) {
		mDatabase = database;
	}

	public SQLiteDatabase getmDatabase() {
		return mDatabase;
	}

	public void setmDatabase(SQLiteDatabase mDatabase) {
		this.mDatabase = mDatabase;
	}

	////////////////////////////////////////////////
	// DATA TABLE
	////////////////////////////////////////////////

	public static final String TABLE = "TB_DATA";

	/**
	 * Autoincrement row id. deleteData(int), updateDataComment and updateSyncKey target rows by
	 * it, and the "latest" queries use it as a tie-breaker when two rows share the same
	 * MEASURE_DATE.
	 */
	public static final String DATA_KEY = "DATA_KEY";
	/**
	 * Owner address. Server copies carry a trailing "#", which is why the sync queries bind both
	 * email and email + "#". selectAllData() drops them with NOT LIKE '%#', and the history
	 * queries never match them because they compare the exact address.
	 */
	public static final String EMAIL = "EMAIL";
	public static final String WEIGHT = "WEIGHT";
	public static final String FAT = "FAT_RATIO";
	/**
	 * Despite the column name, both weight insert paths store CommonUtils.percentToKg(ratio,
	 * weight) here rather than the ratio itself. Restore and server rows store the value exactly
	 * as supplied.
	 */
	public static final String MUSCLE = "MUSCLE_RATIO";
	public static final String WATER = "WATER_RATIO";
	public static final String BONE = "BONE_DENSITY";
	public static final String BMI = "BMI";
	public static final String BMR = "BMR";
	public static final String PROTEIN = "PROTEIN";
	/**
	 * wDataToCV divides the device's level by 10 before storing it, so a level of 95 is stored as
	 * 9.5. Manual, restore and server paths store the value unchanged.
	 */
	public static final String VISCERAL_FAT = "ABDOMINAL_OBESITY";
	/**
	 * Range filters compare this column with bound strings, and grouping runs it through STRFTIME.
	 * Values therefore need a form SQLite's date functions parse, such as "YYYY-MM-DD HH:MM:SS",
	 * or they fall out of both grouping and ranges.
	 */
	public static final String MEASURE_DATE = "MEASURE_DATE";
	public static final String BODY_AGE = "BODY_AGE";
	public static final String SUBCUTANEOUS_FAT = "SUBCUTANEOUS_FAT";
	public static final String SKELETAL_MUSCLE = "SKELETAL_MUSCLE";
	public static final String FAT_FREE_WEIGHT = "FAT_FREE_WEIGHT";
	public static final String BODY_SHAPE = "BODY_SHAPE";

	/**
	 * Only rope rows fill these. Weight rows keep the default 0, so queries filtering ROPE_CNT > 0
	 * skip them.
	 */
	public static final String ROPE_TIME = "ROPE_TIME";
	public static final String ROPE_CNT = "ROPE_CNT";

	public static final String KCAL = "KCAL";

	/**
	 * Holds one of the TYPE_* constants. Weight history accepts TYPE_WEIGHT or TYPE_YOLANDA, while
	 * rope history accepts only TYPE_ROPE.
	 */
	public static final String DATA_TYPE = "DATA_TYPE";
	public static final String COMMENT = "COMMENT";

	/**
	 * Defaults to local time on insert. deleteData and updateDataComment overwrite it with the
	 * current time, and server rows take the server's value. selectLastUpdDate and
	 * selectUpdatedData order and filter on it as text.
	 */
	public static final String UPD_DATE = "UPD_DATE";
	/**
	 * 0 means the row has no server key yet, which is what selectAsyncDataList selects. A positive
	 * value is the server key, which insertOrUpdateFromServer uses to decide between update and
	 * insert.
	 */
	public static final String SYNC_KEY = "SYNC_KEY";
	/**
	 * Soft-delete flag, where 1 means deleted. selectLastUpdDate, selectUpdatedData, selectCount
	 * and selectAllSyncKey do not filter on it, so deleted rows still count there.
	 */
	public static final String DEL_YN = "DEL_YN";

	/**
	 * IF NOT EXISTS lets this run at every open without error. The REAL and INTEGER metric columns
	 * default to 0, and the read methods rely on this by filtering "column > 0", so a metric an
	 * insert path never sets reads as not measured.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ DATA_KEY + "         INTEGER     PRIMARY KEY AUTOINCREMENT, "
			+ EMAIL + "            TEXT        NOT NULL, "
			+ WEIGHT + "           REAL        DEFAULT 0, "
			+ FAT + "              REAL        DEFAULT 0, "
			+ MUSCLE + "           REAL        DEFAULT 0, "
			+ WATER + "            REAL        DEFAULT 0, "
			+ BONE + "             REAL        DEFAULT 0, "
			+ BMI + "              REAL        DEFAULT 0, "
			+ COMMENT + "          TEXT        NULL, "
			+ MEASURE_DATE + "     DATETIME    NOT NULL, "
			+ BMR + "              REAL        DEFAULT 0, "
			+ VISCERAL_FAT + "     REAL        DEFAULT 0, "
			+ "MIN_BLOOD_PRESSURE" + "  REAL        DEFAULT 0, "
			+ "MAX_BLOOD_PRESSURE" + "  REAL        DEFAULT 0, "
			+ "BLOOD_SUGAR" + "         REAL        DEFAULT 0, "
			+ "BLOOD_SUGAR_STAT" + "    REAL        DEFAULT 0, "
			+ ROPE_TIME + "        REAL        DEFAULT 0, "
			+ ROPE_CNT + "         INTEGER     DEFAULT 0, "
			+ DATA_TYPE + "        INTEGER     DEFAULT 0, "
			+ KCAL + "             INTEGER     DEFAULT 0, "
			+ "FUTURE_DATA01" + "       REAL        DEFAULT 0, "
			+ "FUTURE_DATA02" + "       REAL        DEFAULT 0, "
			+ "FUTURE_DATA03" + "       REAL        DEFAULT 0, "
			+ "FUTURE_DATA04" + "       REAL        DEFAULT 0, "
			+ "FUTURE_DATA05" + "       REAL        DEFAULT 0, "
			+ "FUTURE_DATA06" + "       REAL        DEFAULT 0, "
			+ "FUTURE_DATA07" + "       REAL        DEFAULT 0, "
			+ "FUTURE_DATA08" + "       REAL        DEFAULT 0, "
			+ "FUTURE_DATA09" + "       REAL        DEFAULT 0, "
			+ "FUTURE_DATA10" + "       REAL        DEFAULT 0, "
			+ BODY_AGE + "         REAL        DEFAULT 0, "
			+ SKELETAL_MUSCLE+ "  REAL        DEFAULT 0, "
			+ SUBCUTANEOUS_FAT + " REAL        DEFAULT 0, "
			+ PROTEIN + "          REAL        DEFAULT 0, "
			+ FAT_FREE_WEIGHT + "  REAL        DEFAULT 0, "
			+ BODY_SHAPE + "       REAL        DEFAULT 0, "
			+ UPD_DATE   + " DATETIME    DEFAULT (datetime('now', 'localtime')), "
			+ SYNC_KEY   + " INTEGER     DEFAULT 0 ,"
			+ DEL_YN     + " INTEGER     DEFAULT 0 "
			+ "); ";

	/**
	 * Values for DATA_TYPE. TYPE_WEIGHT is written by wDataToCV and TYPE_ROPE by
	 * insertMeasureRope. TYPE_YOLANDA is written by insertMeasureWeightYolanda and
	 * insertManualWeight. Server rows take whatever type the server sends.
	 */
	public static final int TYPE_WEIGHT = 0;
	public static final int TYPE_ROPE = 1;
	public static final int TYPE_YOLANDA = 2;

	////////////////////////////////////////////////
	// DATA
	////////////////////////////////////////////////

	public long insertMeasureWeight(WeightData_A3 data, String email, float height) {
		// Returns the new DATA_KEY, or -1 if SQLiteDatabase.insert fails.
		ContentValues cv = wDataToCV(data, email, height);

		return mDatabase.insert(TABLE, null, cv);
	}

	/**
	 * Static so callers can build the values without a table instance, for example to adjust them
	 * before using the ContentValues overload. BMI is computed from the reading's weight and the
	 * supplied height instead of being taken from the device, so height must be in the unit
	 * getBMIValue expects.
	 */
	public static ContentValues wDataToCV(WeightData_A3 data, String email, float height) {
		ContentValues cv = new ContentValues();

		cv.put(EMAIL, email);
		cv.put(WEIGHT, data.getWeight());
		cv.put(FAT, data.getBodyFatRatio());
		cv.put(MUSCLE, CommonUtils.percentToKg(data.getMuscleMassRatio(), (float)data.getWeight()));
		cv.put(WATER, data.getBodyWaterRatio());
		cv.put(BONE, data.getBoneDensity());
		cv.put(BMI, CommonUtils.getBMIValue((float)data.getWeight(), height));
		cv.put(BMR, data.getBasalMetabolism());
		// Integer level is cast to float before dividing, so the decimal is kept: a level of 87
		// becomes 8.7 rather than 8.
		cv.put(VISCERAL_FAT, (float)data.getVisceralFatLevel()/10);
		cv.put(MEASURE_DATE, data.getDate());
		cv.put(DATA_TYPE, TYPE_WEIGHT);

		return cv;
	}

	/**
	 * Inserts cv untouched and ignores email and height. The caller must already have set EMAIL
	 * and MEASURE_DATE, both NOT NULL, or the insert returns -1.
	 */
	public long insertMeasureWeight(ContentValues cv, String email, float height) {
		return mDatabase.insert(TABLE, null, cv);
	}

	/**
	 * Overwrites any DATA_TYPE already in cv, and this changes the caller's ContentValues object
	 * as well.
	 */
	public long insertMeasureWeightYolanda(ContentValues cv) {
		cv.put(DATA_TYPE, TYPE_YOLANDA);
		return mDatabase.insert(TABLE, null, cv);
	}

	/**
	 * The measurement time is taken from the clock at insert, not from the session. Weight and BMI
	 * stay 0, so every weight query filtering WEIGHT > 0 leaves rope rows out.
	 */
	public long insertMeasureRope(double ropeTime, int ropeCnt, int kcal, String comment, String email) {
		ContentValues cv = new ContentValues();
		cv.put(MEASURE_DATE, CommonUtils.convertDateTimeStr(System.currentTimeMillis()));
		cv.put(EMAIL, email);
		cv.put(ROPE_TIME, ropeTime);
		cv.put(ROPE_CNT, ropeCnt);
		cv.put(KCAL, kcal);
		cv.put(DATA_TYPE, TYPE_ROPE);
		cv.put(COMMENT, comment);
		return mDatabase.insert(TABLE, null, cv);
	}

	/**
	 * Uses the same muscle conversion and computed BMI as wDataToCV, but stores visceral fat
	 * without the divide by 10. It is tagged TYPE_YOLANDA so it appears in the weight history
	 * queries.
	 */
	public long insertManualWeight(String email, MeasureInfo mi, float height) {
		ContentValues cv = new ContentValues();

		cv.put(EMAIL, email);
		cv.put(WEIGHT, mi.getWeight());
		cv.put(FAT, mi.getFat());
		cv.put(MUSCLE, CommonUtils.percentToKg(mi.getMuscle(), mi.getWeight()));
		cv.put(WATER, mi.getWater());
		cv.put(BONE, mi.getBone());
		cv.put(BMI, CommonUtils.getBMIValue(mi.getWeight(), height));
		cv.put(BMR, mi.getBmr());
		cv.put(VISCERAL_FAT, mi.getVisceralFat());
		cv.put(SUBCUTANEOUS_FAT, mi.getSubFat());
		cv.put(SKELETAL_MUSCLE, mi.getSkeletalMuscle());
		cv.put(PROTEIN, mi.getProtein());
		cv.put(BODY_AGE, mi.getBodyAge());
		cv.put(FAT_FREE_WEIGHT, mi.getFatFreeWeight());
		cv.put(BODY_SHAPE, mi.getBodyShape());
		cv.put(COMMENT, mi.getComment());
		cv.put(MEASURE_DATE, mi.getDate());
		cv.put(DATA_TYPE, TYPE_YOLANDA);

		return mDatabase.insert(TABLE, null, cv);
	}

	/**
	 * Expects data as date, weight, fat, water, muscle, bone, BMI, comment at indices 0 to 7. A
	 * shorter array throws ArrayIndexOutOfBoundsException. Values are put as strings, and the REAL
	 * columns' numeric affinity converts numeric text. DATA_TYPE is left at default 0, which is
	 * TYPE_WEIGHT.
	 */
	public long insertRestoreWeight_v10(SQLiteDatabase db, String email, String[] data) {
		ContentValues cv = new ContentValues();

		cv.put(EMAIL, email);
		cv.put(WEIGHT, data[1]);
		cv.put(FAT, data[2]);
		cv.put(WATER, data[3]);
		cv.put(MUSCLE, data[4]);
		cv.put(BONE, data[5]);
		cv.put(BMI, data[6]);
		cv.put(COMMENT, data[7]);
		cv.put(MEASURE_DATE, data[0]);

		return db.insert(TABLE, null, cv);
	}

	/**
	 * Same layout as the v10 restore except that BMR and visceral fat sit at indices 7 and 8 and
	 * the comment moves to 9, so the array needs 10 elements.
	 */
	public long insertRestoreWeight_v11(SQLiteDatabase db, String email, String[] data) {
		Logger.test("insert 11", data[1] + data[2]);
		
		ContentValues cv = new ContentValues();

		cv.put(EMAIL, email);
		cv.put(WEIGHT, data[1]);
		cv.put(FAT, data[2]);
		cv.put(WATER, data[3]);
		cv.put(MUSCLE, data[4]);
		cv.put(BONE, data[5]);
		cv.put(BMI, data[6]);
		cv.put(BMR, data[7]);
		cv.put(VISCERAL_FAT, data[8]);
		cv.put(COMMENT, data[9]);
		cv.put(MEASURE_DATE, data[0]);

		return db.insert(TABLE, null, cv);
	}

	/**
	 * Same as insertMeasureWeight(ContentValues, ...): nothing is added, so the caller supplies
	 * every NOT NULL column and the DATA_TYPE.
	 */
	public long insertYorandaScaleData(ContentValues cv) {
		return mDatabase.insert(TABLE, null, cv);
	}

	/**
	 * Soft delete by row id. It returns the count of updated rows, 0 when no row has that key.
	 * Refreshing UPD_DATE lets selectUpdatedData and selectLastUpdDate pick up the change.
	 */
	public long deleteData(int key) {
		ContentValues cv = new ContentValues();
		cv.put(DEL_YN, 1);
		cv.put(UPD_DATE, CommonUtils.convertDateTimeStr(System.currentTimeMillis()));
		Logger.test("cv = " + cv);
		return mDatabase.update(TABLE, cv, DATA_KEY + " = ?", new String[]{String.valueOf(key)});
	}

	// email# 으로 email 이 변화지만 삭제는 이메일로 기준
	public long deleteData(SQLiteDatabase db, String email) {
		// Matches EMAIL exactly, so rows stored under email + "#" keep DEL_YN = 0.
		ContentValues cv = new ContentValues();
		cv.put(DEL_YN, 1);
		cv.put(UPD_DATE, CommonUtils.convertDateTimeStr(System.currentTimeMillis()));
		return db.update(TABLE, cv, EMAIL + " = ?", new String[]{email});
	}

	/**
	 * Returns the updated row count. Only COMMENT and UPD_DATE change, and SYNC_KEY is left as it
	 * is.
	 */
	public long updateDataComment(int key, String comment) {
		ContentValues cv = new ContentValues();
		cv.put(COMMENT, comment);
		cv.put(UPD_DATE, CommonUtils.convertDateTimeStr(System.currentTimeMillis()));

		return mDatabase.update(TABLE, cv, DATA_KEY + " = ?", new String[]{String.valueOf(key)});
	}

	/**
	 * The column name is concatenated into the SQL, so it must be one of the column constants. The
	 * method returns up to five of the newest non-deleted rows where that metric is positive,
	 * ordered by date and then DATA_KEY descending.
	 */
	public Cursor selectData(String column, String email) {

		String[] cloumns = new String[] { column, BMI, MEASURE_DATE, WEIGHT, DATA_TYPE };
		String whereClause = EMAIL + " = ? AND " + column + " > 0 AND DEL_YN = 0";
		String[] selectionArgs = new String[] { email };
		String groupBy = null;
		String having = null;
		String orderBy = MEASURE_DATE + " DESC, " + DATA_KEY + " DESC";
		String limit = "5";

		return mDatabase.query(TABLE, cloumns, whereClause, selectionArgs, groupBy, having, orderBy, limit);

	}

	/**
	 * Spans every user, with server copies excluded by the "#" suffix test. Rows come oldest
	 * first.
	 */
	public Cursor selectAllData() {
		return mDatabase.query(TABLE, null, DEL_YN + " = 0 AND " + EMAIL + " NOT LIKE '%#'", null, null, null, MEASURE_DATE + " ASC", null);
	}

	/**
	 * Matches the address exactly, so server copies under email + "#" are not included.
	 */
	public Cursor selectAllData(String email) {
		return mDatabase.query(TABLE, null, EMAIL + " = ? AND " + DEL_YN + " = 0", new String[] {email}, null, null, MEASURE_DATE + " ASC", null);
	}

	/**
	 * At most one row: the newest positive value of the given column, with its MEASURE_DATE.
	 */
	public Cursor selectLastData(String column, String email) {
		String[] cloumns = new String[] { column, MEASURE_DATE };
		String whereClause = EMAIL + " = ? AND " + column + " > 0 AND DEL_YN = 0";
		String[] selectionArgs = new String[] { email };
		String groupBy = null;
		String having = null;
		String orderBy = MEASURE_DATE + " DESC, " + DATA_KEY + " DESC";
		String limit = "1";

		return mDatabase.query(TABLE, cloumns, whereClause, selectionArgs, groupBy, having, orderBy, limit);
	}

	public Cursor selectLastDataFromEmail(String email) {
		// Same as selectLastData(WEIGHT, email), with the column list fixed.
		return mDatabase.query(TABLE, new String[]{ WEIGHT, MEASURE_DATE }, EMAIL + " = ? AND " + WEIGHT + " > 0 AND " + DEL_YN + " = 0",
				new String[] { email }, null, null, MEASURE_DATE + " DESC, " + DATA_KEY + " DESC", "1");
	}

	/**
	 * The value is aliased VAL. The day string has no alias, so callers read it by index 1. The
	 * method returns the oldest positive reading, or an empty cursor if none exists.
	 */
	public Cursor selectFirstData(String column, String email) {
		String sql = "SELECT "
				+ column + " AS VAL"
				+ ", STRFTIME('%Y-%m-%d', " + MEASURE_DATE + ")"
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + column + " > 0 AND " + DEL_YN + " = 0"
				+ " ORDER BY " + MEASURE_DATE + " ASC LIMIT 1";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email)});
	}

	/**
	 * One "YYYY-MM-DD" row per day that has at least one weight-type reading, newest day first,
	 * under column MDATE.
	 */
	public Cursor selectHistoryDate(String email) {
		String sql = "SELECT DISTINCT "
				+ "STRFTIME('%Y-%m-%d', " + MEASURE_DATE + ") AS MDATE"
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + DEL_YN + " = 0"
				+ " AND (" + DATA_TYPE + " = " + TYPE_WEIGHT + " OR " + DATA_TYPE + " = " + TYPE_YOLANDA + ")"
				+ " ORDER BY MDATE DESC";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email)});
	}

	/**
	 * Like selectHistoryDate but for rope rows, and it also requires ROPE_CNT > 0.
	 */
	public Cursor selectHistoryRopeDate(String email) {
		String sql = "SELECT DISTINCT "
				+ "STRFTIME('%Y-%m-%d', " + MEASURE_DATE + ") AS MDATE"
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + DEL_YN + " = 0"
				+ " AND " + ROPE_CNT + " > 0"
				+ " AND " + DATA_TYPE + " = " + TYPE_ROPE
				+ " ORDER BY MDATE DESC";
		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email)});
	}

	/**
	 * date must be "YYYY-MM-DD" because it is compared with the STRFTIME alias MDATE. Bind order
	 * is email then date, matching the order of the placeholders.
	 */
	public Cursor selectHistoryMeasure(String date, String email) {
		String sql = "SELECT "
				+ DATA_KEY + ", "
				+ WEIGHT + ", "
				+ FAT + ", "
				+ MUSCLE + ", "
				+ WATER + ", "
				+ BONE + ", "
				+ BMR + ", "
				+ VISCERAL_FAT + ", "
				+ COMMENT + ", "
				+ MEASURE_DATE + ", "
				+ DATA_TYPE + ", "
				+ ROPE_TIME + ", "
				+ ROPE_CNT + ", "
				+ KCAL + ", "
				+ BODY_AGE + ", "
				+ SUBCUTANEOUS_FAT + ", "
				+ SKELETAL_MUSCLE+ ", "
				+ PROTEIN + ", "
				+ FAT_FREE_WEIGHT+ ", "
				+ BODY_SHAPE+ ", "
				+ "STRFTIME('%Y-%m-%d', " + MEASURE_DATE + ") AS MDATE"
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND MDATE = ?"
				+ " AND " + DEL_YN + " = 0"
				+ " AND (" + DATA_TYPE + " = " + TYPE_WEIGHT + " OR " + DATA_TYPE + " = " + TYPE_YOLANDA + ")"
				+ " ORDER BY " + MEASURE_DATE + " DESC, " + DATA_KEY + " DESC";
		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(date)});
	}

	/**
	 * Same shape as selectHistoryMeasure but limited to TYPE_ROPE rows and without the newer
	 * body-composition columns.
	 */
	public Cursor selectHistoryRopeMeasure(String date, String email) {
		String sql = "SELECT "
				+ DATA_KEY + ", "
				+ WEIGHT + ", "
				+ FAT + ", "
				+ MUSCLE + ", "
				+ WATER + ", "
				+ BONE + ", "
				+ BMR + ", "
				+ VISCERAL_FAT + ", "
				+ COMMENT + ", "
				+ MEASURE_DATE + ", "
				+ DATA_TYPE + ", "
				+ ROPE_TIME + ", "
				+ ROPE_CNT + ", "
				+ KCAL + ", "
				+ "STRFTIME('%Y-%m-%d', " + MEASURE_DATE + ") AS MDATE"
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND MDATE = ?"
				+ " AND " + DEL_YN + " = 0"
				+ " AND " + DATA_TYPE + " = " + TYPE_ROPE
				+ " ORDER BY " + MEASURE_DATE + " DESC, " + DATA_KEY + " DESC";
		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(date)});
	}

	/**
	 * The outer rows come from TB_DATE between sDate and eDate, so every calendar day in range
	 * appears even without readings; such days get VAL, BMI and WEIGHT of 0 through IFNULL. The
	 * inner subquery averages per day across all of the user's dates, and the join keeps only
	 * those in range. For example, readings of 70.0 and 71.0 on one day give VAL 70.5. Bind order
	 * is sDate, eDate, email.
	 */
	public Cursor selectHistory(String column, String sDate, String eDate, String email) {
		Logger.test("selectHistory", column);

		String sql = "SELECT IFNULL(B.VAL, 0) AS VAL"
				+ ", IFNULL(B.BMI, 0) AS BMI"
				+ ", A.DAILY AS DAILY"
				+ ", IFNULL(B.WEIGHT, 0) AS WEIGHT "
				+ " FROM (SELECT STRFTIME('%Y-%m-%d', TEMP_DATE) AS DAILY"
				+ "         FROM TB_DATE"
				+ "         WHERE TEMP_DATE >= ?"
				+ " AND TEMP_DATE <= ?"
				+ "       ) AS A"
				+ " LEFT OUTER JOIN"
				+ "       (SELECT AVG(" + column + ") AS VAL, STRFTIME('%Y-%m-%d', " + MEASURE_DATE + ") AS MDATE, AVG(" + BMI + ") AS BMI, AVG(" + WEIGHT + ") AS WEIGHT"
				+ "          FROM " + TABLE
				+ "         WHERE " + EMAIL + " = ? AND " + column + " > 0 AND " + DEL_YN + " = 0"
				+ "         GROUP BY MDATE"
				+ "       ) AS B"
				+ "    ON A.DAILY = B.MDATE"
				+ " ORDER BY DAILY ASC;";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(sDate), String.valueOf(eDate), String.valueOf(email)});
	}

	public Cursor selectYearHistory(String column, String sDate, String eDate, String email) {
		Logger.test("selectYearHistory", column);

		// Groups by "YYYY-MM", so each month with data gives one averaged row, and months without
		// data are absent. The bounds are compared as text, so a bare "YYYY-MM-DD" end bound sorts
		// below every timestamp on that day and excludes that day.
		String sql = "SELECT IFNULL(AVG(" + column + ") , 0) AS VAL, STRFTIME('%Y-%m', "+ MEASURE_DATE +") AS DAILY, IFNULL(AVG(" + BMI + "), 0) AS BMI, IFNULL(AVG(" + WEIGHT
				+ "), 0) AS WEIGHT"
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + column + " > 0 AND " + DEL_YN + " = 0"
				+ " AND " + MEASURE_DATE + " >= ?"
				+ " AND " + MEASURE_DATE + " <= ?"
				+ " GROUP BY DAILY"
				+ " ORDER BY DAILY ASC;";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(sDate), String.valueOf(eDate)});
	}

	public Cursor selectMonthHistory(String column, String sDate, String eDate, String email) {
		Logger.test("selectToDayHistory", column);

		String sql = "SELECT IFNULL(AVG(" + column + ") , 0) AS VAL, STRFTIME('%Y-%m-%d', "+ MEASURE_DATE +") AS DAILY, IFNULL(AVG(" + BMI + "), 0) AS BMI, IFNULL(AVG(" + WEIGHT
				+ "), 0) AS WEIGHT"
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + column + " > 0 AND " + DEL_YN + " = 0"
				+ " AND " + MEASURE_DATE + " >= ?"
				+ " AND " + MEASURE_DATE + " <= ?"
				+ " GROUP BY DAILY"
				+ " ORDER BY DAILY ASC;";

		// Appends start and end times to the bare dates, so the whole last day is included, unlike
		// the bounds in selectYearHistory.
		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), sDate + " 00:00:00", eDate + " 23:59:59"});
	}

	public Cursor selectToDayHistory(String column, String sDate, String eDate, String email) {
		Logger.test("selectToDayHistory", column);

		// Groups by "YYYY-MM-DD HH", giving one averaged row per hour that has readings. Bounds
		// are bound unchanged, so callers pass full timestamps.
		String sql = "SELECT IFNULL(AVG(" + column + ") , 0) AS VAL, STRFTIME('%Y-%m-%d %H', "+ MEASURE_DATE +") AS DAILY, IFNULL(AVG(" + BMI + "), 0) AS BMI, IFNULL(AVG(" + WEIGHT
				+ "), 0) AS WEIGHT"
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + column + " > 0 AND " + DEL_YN + " = 0"
				+ " AND " + MEASURE_DATE + " >= ?"
				+ " AND " + MEASURE_DATE + " <= ?"
				+ " GROUP BY DAILY"
				+ " ORDER BY DAILY ASC;";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(sDate), String.valueOf(eDate)});
	}

	public Cursor selectWeekHistory(String column, String sDate, String eDate, String email) {
		Logger.test("selectWeekHistory", column);

		// Per-day averages within the bounds as given. Days without readings produce no row,
		// unlike selectHistory.
		String sql = "SELECT IFNULL(AVG(" + column + ") , 0) AS VAL, STRFTIME('%Y-%m-%d', "+ MEASURE_DATE +") AS DAILY, IFNULL(AVG(" + BMI + "), 0) AS BMI, IFNULL(AVG(" + WEIGHT
				+ "), 0) AS WEIGHT"
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + column + " > 0 AND " + DEL_YN + " = 0"
				+ " AND " + MEASURE_DATE + " >= ?"
				+ " AND " + MEASURE_DATE + " <= ?"
				+ " GROUP BY DAILY"
				+ " ORDER BY DAILY ASC;";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(sDate), String.valueOf(eDate)});
	}

	public Cursor selectPeriodHistory(String column, String sDate, String eDate, String email) {
		Logger.test("selectToDayHistory", column);

		// Same query and bindings as selectWeekHistory.
		String sql = "SELECT IFNULL(AVG(" + column + ") , 0) AS VAL, STRFTIME('%Y-%m-%d', "+ MEASURE_DATE +") AS DAILY, IFNULL(AVG(" + BMI + "), 0) AS BMI, IFNULL(AVG(" + WEIGHT
				+ "), 0) AS WEIGHT"
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + column + " > 0 AND " + DEL_YN + " = 0"
				+ " AND " + MEASURE_DATE + " >= ?"
				+ " AND " + MEASURE_DATE + " <= ?"
				+ " GROUP BY DAILY"
				+ " ORDER BY DAILY ASC;";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(sDate), String.valueOf(eDate)});
	}

	public Cursor selectRopeToDayHistory(String column, String sDate, String eDate, String email) {
		Logger.test("selectRopeToDayHistory", column);

		// VAL and SUM_ROPE_CNT both sum the passed column, while ROPE_TIME and KCAL are summed
		// alongside it, per hour. BMI and WEIGHT are averaged over the same rope rows, which
		// insertMeasureRope leaves at 0, so they come out 0 for such rows.
		String sql = "SELECT IFNULL(SUM(" + column + ") , 0) AS VAL,"
				+"IFNULL(AVG(" + BMI + "), 0) AS BMI, "
				+"STRFTIME('%Y-%m-%d %H', "+ MEASURE_DATE +") AS DAILY, IFNULL(SUM(" + ROPE_TIME+ "), 0) AS " +
				"SUM_ROPE_TIME, IFNULL(SUM(" + column + "), 0) AS SUM_ROPE_CNT, IFNULL(SUM("+KCAL+"), 0) AS " +
				"SUM_KCAL, IFNULL(AVG("+WEIGHT+"), 0) AS WEIGHT "
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + column + " > 0 AND " + DEL_YN + " = 0"
				+ " AND " + MEASURE_DATE + " >= ?"
				+ " AND " + MEASURE_DATE + " <= ?"
				+ " GROUP BY DAILY"
				+ " ORDER BY DAILY ASC;";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(sDate), String.valueOf(eDate)});
	}

	public Cursor selectRopeWeekHistory(String column, String sDate, String eDate, String email) {
		Logger.test("selectRopeToDayHistory", column);

		// Per-day version of the rope sums, with the bounds bound unchanged.
		String sql = "SELECT IFNULL(SUM(" + column + ") , 0) AS VAL,"
				+"IFNULL(AVG(" + BMI + "), 0) AS BMI, "
				+"STRFTIME('%Y-%m-%d', "+ MEASURE_DATE +") AS DAILY, IFNULL(SUM(" + ROPE_TIME+ "), 0) AS " +
				"SUM_ROPE_TIME, IFNULL(SUM(" + column + "), 0) AS SUM_ROPE_CNT, IFNULL(SUM("+KCAL+"), 0) AS " +
				"SUM_KCAL, IFNULL(AVG("+WEIGHT+"), 0) AS WEIGHT"
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + column + " > 0 AND " + DEL_YN + " = 0"
				+ " AND " + MEASURE_DATE + " >= ?"
				+ " AND " + MEASURE_DATE + " <= ?"
				+ " GROUP BY DAILY"
				+ " ORDER BY DAILY ASC;";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(sDate), String.valueOf(eDate)});
	}

	public Cursor selectRopeMonthHistory(String column, String sDate, String eDate, String email) {
		Logger.test("selectRopeToDayHistory", column);

		String sql = "SELECT IFNULL(SUM(" + column + ") , 0) AS VAL,"
				+"IFNULL(AVG(" + BMI + "), 0) AS BMI, "
				+"STRFTIME('%Y-%m-%d', "+ MEASURE_DATE +") AS DAILY, IFNULL(SUM(" + ROPE_TIME+ "), 0) AS " +
				"SUM_ROPE_TIME, IFNULL(SUM(" + column + "), 0) AS SUM_ROPE_CNT, IFNULL(SUM("+KCAL+"), 0) AS " +
				"SUM_KCAL, IFNULL(AVG("+WEIGHT+"), 0) AS WEIGHT "
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + column + " > 0 AND " + DEL_YN + " = 0"
				+ " AND " + MEASURE_DATE + " >= ?"
				+ " AND " + MEASURE_DATE + " <= ?"
				+ " GROUP BY DAILY"
				+ " ORDER BY DAILY ASC;";
		// Appends start and end times so the full end day is included, as in selectMonthHistory.
		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), sDate + " 00:00:00", eDate + " 23:59:59"});
	}

	public Cursor selectRopeYearHistory(String column, String sDate, String eDate, String email) {
		Logger.test("selectYearHistory", column);

		// Groups rope sums per "YYYY-MM" month over the bounds as given.
		String sql = "SELECT IFNULL(SUM(" + column + ") , 0) AS VAL,"
				+"IFNULL(AVG(" + BMI + "), 0) AS BMI, "
				+"STRFTIME('%Y-%m', "+ MEASURE_DATE +") AS DAILY, IFNULL(SUM(" + ROPE_TIME+ "), 0) AS " +
				"SUM_ROPE_TIME, IFNULL(SUM(" + column + "), 0) AS SUM_ROPE_CNT, IFNULL(SUM("+KCAL+"), 0) AS " +
				"SUM_KCAL, IFNULL(AVG("+WEIGHT+"), 0) AS WEIGHT"
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + column + " > 0 AND " + DEL_YN + " = 0"
				+ " AND " + MEASURE_DATE + " >= ?"
				+ " AND " + MEASURE_DATE + " <= ?"
				+ " GROUP BY DAILY"
				+ " ORDER BY DAILY ASC;";
		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(sDate), String.valueOf(eDate)});
	}

	public Cursor selectRopePeriodHistory(String column, String sDate, String eDate, String email) {
		Logger.test("selectRopePeriodHistory", column);

		// Same per-day rope sums as selectRopeWeekHistory.
		String sql = "SELECT IFNULL(SUM(" + column + ") , 0) AS VAL,"
				+"IFNULL(AVG(" + BMI + "), 0) AS BMI, "
				+"STRFTIME('%Y-%m-%d', "+ MEASURE_DATE +") AS DAILY, IFNULL(SUM(" + ROPE_TIME+ "), 0) AS " +
				"SUM_ROPE_TIME, IFNULL(SUM(" + column + "), 0) AS SUM_ROPE_CNT, IFNULL(SUM("+KCAL+"), 0) AS " +
				"SUM_KCAL, IFNULL(AVG("+WEIGHT+"), 0) AS WEIGHT"
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + column + " > 0 AND " + DEL_YN + " = 0"
				+ " AND " + MEASURE_DATE + " >= ?"
				+ " AND " + MEASURE_DATE + " <= ?"
				+ " GROUP BY DAILY"
				+ " ORDER BY DAILY ASC;";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(sDate), String.valueOf(eDate)});
	}

	public Cursor selectRopeHistory(String column, String sDate, String eDate, String email) {
		Logger.test("selectRopeHistory", column);

		// Rope counterpart of selectHistory: TB_DATE supplies every day in range, and days without
		// sessions get 0 sums. For example, two sessions of 100 and 150 jumps on one day give VAL
		// and SUM_ROPE_CNT of 250. Bind order is sDate, eDate, email.
		String sql = "SELECT IFNULL(B.VAL, 0) AS VAL"
				+ ", IFNULL(B.BMI, 0) AS BMI"
				+ ", IFNULL(B.SUM_ROPE_TIME, 0) AS SUM_ROPE_TIME"
				+ ", IFNULL(B.SUM_KCAL, 0) AS SUM_KCAL"
				+ ", IFNULL(B.SUM_ROPE_CNT, 0) AS SUM_ROPE_CNT"
				+ ", A.DAILY AS DAILY"
				+ ", IFNULL(B.WEIGHT, 0) AS WEIGHT "
				+ " FROM (SELECT STRFTIME('%Y-%m-%d', TEMP_DATE) AS DAILY"
				+ "         FROM TB_DATE"
				+ "         WHERE TEMP_DATE >= ?"
				+ " AND TEMP_DATE <= ?"
				+ "       ) AS A"
				+ " LEFT OUTER JOIN"
				+ "       (SELECT SUM(" + column + ") AS VAL, SUM(" + ROPE_TIME + ") AS SUM_ROPE_TIME,"
				+ " SUM(" + KCAL + ") AS SUM_KCAL,"
				+ " SUM(" + column + ") AS SUM_ROPE_CNT,"
				+ " STRFTIME('%Y-%m-%d', " + MEASURE_DATE + ") AS MDATE, AVG(" + BMI + ") AS BMI, AVG("+WEIGHT+") AS WEIGHT"
				+ "          FROM " + TABLE
				+ "         WHERE " + EMAIL + " = ? AND " + column + " > 0 AND " + DEL_YN + " = 0"
				+ "         GROUP BY MDATE"
				+ "       ) AS B"
				+ "    ON A.DAILY = B.MDATE"
				+ " ORDER BY DAILY ASC;";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(sDate), String.valueOf(eDate), String.valueOf(email)});
	}

	public Cursor selectCSVData(String column, String sDate, String eDate, String email) {
		// Extends the end date to its last second so readings later in that day are exported.
		// sDate is bound as given, so a bare date starts at the beginning of that day under text
		// comparison.
		String eDateTime = eDate + " 23:59:59";

		return mDatabase.query(TABLE, null, EMAIL + " = ? AND " + MEASURE_DATE + " >= ? AND " + MEASURE_DATE + " <= ? AND " + DEL_YN + " = 0", new String[]{email, sDate, eDateTime}, null, null, MEASURE_DATE + " ASC", null);
	}

	/**
	 * Earliest positive weight on the given "YYYY-MM-DD" day, or an empty cursor.
	 */
	public Cursor selectFirstWeightDate(String date, String email) {
		String sql = "SELECT " + WEIGHT
				+ ", STRFTIME('%Y-%m-%d', " + MEASURE_DATE + ") AS MDATE"
				+ ", " + MEASURE_DATE
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + WEIGHT + " > 0"
				+ " AND MDATE = ?"
				+ " AND " + DEL_YN + " = 0"
				+ " ORDER BY " + MEASURE_DATE + " LIMIT 1;";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(date)});

	}

	/**
	 * Latest positive weight on any day up to and including the given day, ordered by full
	 * timestamp descending.
	 */
	public Cursor selectLastWeight(String date, String email) {
		String sql = "SELECT " + WEIGHT
				+ ", STRFTIME('%Y-%m-%d', " + MEASURE_DATE + ") AS MDATE"
				+ ", "+ MEASURE_DATE
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + WEIGHT + " > 0"
				+ " AND MDATE <= ?"
				+ " AND " + DEL_YN + " = 0"
				+ " ORDER BY " + MEASURE_DATE + " DESC LIMIT 1;";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(date)});
	}

	public Cursor selectFirstWeight(String date, String email) {
		// Today's date is inlined as a literal, so convertDateStr must produce the same
		// "YYYY-MM-DD" form as MDATE for the upper bound to work. The method returns the earliest
		// weight from date through today.
		String curDate = CommonUtils.convertDateStr(System.currentTimeMillis());

		String sql = "SELECT " + WEIGHT
				+ ", STRFTIME('%Y-%m-%d', " + MEASURE_DATE + ") AS MDATE"
				+ ", " + MEASURE_DATE
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + WEIGHT + " > 0"
				+ " AND MDATE >= ?"
				+ " AND MDATE <= '" + curDate + "'"
				+ " AND " + DEL_YN + " = 0"
				+ " ORDER BY " + MEASURE_DATE + " LIMIT 1;";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(date)});
	}

	public Cursor selectFirstWeightList(String date, String email) {
		// Same filter as selectFirstWeight but returns every matching row, oldest first.
		String curDate = CommonUtils.convertDateStr(System.currentTimeMillis());

		String sql = "SELECT " + WEIGHT
				+ ", STRFTIME('%Y-%m-%d', " + MEASURE_DATE + ") AS MDATE"
				+ ", " + MEASURE_DATE
				+ " FROM " + TABLE
				+ " WHERE " + EMAIL + " = ?"
				+ " AND " + WEIGHT + " > 0"
				+ " AND MDATE >= ?"
				+ " AND MDATE <= '" + curDate + "'"
				+ " AND " + DEL_YN + " = 0"
				+ " ORDER BY " + MEASURE_DATE + ";";

		return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(date)});
	}

	public ArrayList<String> selectCommentList(String date, String email) {
		// LENGTH(COMMENT) >= 1 drops both NULL and empty comments. Bind order is date then email,
		// following the placeholders. The cursor is closed before returning, and the list is empty
		// when nothing matches.
		String sql = "SELECT " + COMMENT
				+ ", STRFTIME('%Y-%m-%d', " + MEASURE_DATE + ") AS MDATE"
				+ " FROM " + TABLE
				+ " WHERE MDATE = ?"
				+ " AND " + EMAIL + " = ?"
				+ " AND LENGTH(" + COMMENT + ") >= 1"
				+ " AND " + DEL_YN + " = 0"
				+ " AND (" + DATA_TYPE + " = " + TYPE_WEIGHT + " OR " + DATA_TYPE + " = " + TYPE_YOLANDA + ")";

		Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(date), String.valueOf(email)});
		ArrayList<String> al = new ArrayList<String>();

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				Logger.test("TBData", cursor.getString(cursor.getColumnIndex("MDATE")));
				al.add(cursor.getString(cursor.getColumnIndex(COMMENT)));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return al;
	}

	public ArrayList<String> selectRopeCommentList(String date, String email) {
		String sql = "SELECT " + COMMENT
				+ ", STRFTIME('%Y-%m-%d', " + MEASURE_DATE + ") AS MDATE"
				+ " FROM " + TABLE
				+ " WHERE MDATE = ?"
				+ " AND " + EMAIL + " = ?"
				+ " AND LENGTH(" + COMMENT + ") >= 1"
				+ " AND " + ROPE_CNT + " > 0"
				+ " AND " + DEL_YN + " = 0"
				+ " AND " + DATA_TYPE + " = '" + TYPE_ROPE + "'";

		Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(date), String.valueOf(email)});
		ArrayList<String> al = new ArrayList<String>();

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				Logger.test("TBData", cursor.getString(cursor.getColumnIndex("MDATE")));
				al.add(cursor.getString(cursor.getColumnIndex(COMMENT)));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return al;
	}

	////////////////////////////////////////////////
	// ASYNC
	////////////////////////////////////////////////

	// 본인 로컬데이터 중 가장 최근 수정일자
	public String selectLastUpdDate(String email) {
		// Looks at both plain and "#" rows, including deleted ones, and takes the greatest
		// UPD_DATE by text ordering. It returns null when the user has no rows at all.
		Cursor cursor = mDatabase.query(
				TABLE,
				new String[]{UPD_DATE},
				EMAIL + " = ? OR " + EMAIL + " = ?",
				new String[]{email, email + "#"},
				null,
				null,
				UPD_DATE + " DESC",
				"1"
		);

		if(cursor.getCount() > 0) {
			cursor.moveToFirst();

			String date = cursor.getString(cursor.getColumnIndex(TBData.UPD_DATE));

			cursor.close();

			return date;
		}

		cursor.close();

		return null;
	}

	// 서버와 동기화 처리 안된 데이터 리스트
	public Cursor selectAsyncDataList(String email) {
		// Rows still waiting for a server key (SYNC_KEY 0) that are not deleted, under either form
		// of the address.
		return mDatabase.query(
				TABLE,
				null,
				"(" + EMAIL + " = ? OR " +
						EMAIL + " = ?) AND " +
						SYNC_KEY + " = 0 AND " +
						DEL_YN + " = 0",
				new String[]{email, email + "#"},
				null,
				null,
				null,
				null
		);
	}

	/**
	 * Stores the server's key on a local row so that it drops out of selectAsyncDataList. Returns
	 * the number of rows changed.
	 */
	public int updateSyncKey(SQLiteDatabase db, int dataKey, int syncKey) {
		ContentValues cv = new ContentValues();

		cv.put(SYNC_KEY, syncKey);

		return db.update(TABLE, cv, DATA_KEY + " = ?", new String[]{Integer.toString(dataKey)});
	}

	// 로컬에 이미 동기화 key 있으면 업데이트, 없으면 추가
	public long insertOrUpdateFromServer(SQLiteDatabase db, ScaleData data) {
		// The lookup by SYNC_KEY ignores EMAIL, so any row holding that key is overwritten. The
		// update branch returns a row count and the insert branch a new row id (or -1), so callers
		// cannot read the result the same way in both cases. SYNC_KEY is put only on insert
		// because the update already matches on it. DEL_YN comes from the server, so server-side
		// deletions become local soft deletes.
		ContentValues cv = new ContentValues();

		// 서버 데이터는 이메일에 # 을 붙여 저장
		cv.put(EMAIL, data.getEmail() + "#");
		cv.put(WEIGHT, data.getWeight());
		cv.put(FAT, data.getFat());
		cv.put(MUSCLE, data.getMuscle());
		cv.put(WATER, data.getWater());
		cv.put(BONE, data.getBone());
		cv.put(BMI, data.getBmi());
		cv.put(BMR, data.getBmr());
		cv.put(VISCERAL_FAT, data.getVisceralFat());
		cv.put(SUBCUTANEOUS_FAT, data.getSubcutaneousFat());
		cv.put(SKELETAL_MUSCLE, data.getSkeletalMuscle());
		cv.put(PROTEIN, data.getProtein());
		cv.put(BODY_AGE, data.getBodyAge());
		cv.put(FAT_FREE_WEIGHT, data.getFatFreeWeight());
		cv.put(BODY_SHAPE, data.getBodyShape());
		cv.put(ROPE_TIME, data.getRopeTime());
		cv.put(ROPE_CNT, data.getRopeCnt());
		cv.put(KCAL, data.getKcal());
		cv.put(DATA_TYPE, data.getDataType());
		cv.put(COMMENT, data.getComment());
		cv.put(DEL_YN, data.getDelYn());

		cv.put(UPD_DATE, data.getUpdDate());
		cv.put(MEASURE_DATE, data.getMeasureTime());

		// 같은 서버키를 가진 데이터가 있으면 업데이트
		String sql = "SELECT " + DATA_KEY + " FROM " + TABLE + " WHERE " + SYNC_KEY + " = " + data.getSyncKey();
		Cursor cursor = db.rawQuery(sql, null);

		if(cursor.getCount() > 0) {
			cursor.close();

			return db.update(TABLE, cv, SYNC_KEY + " = ?", new String[]{Integer.toString(data.getSyncKey())});
		} else {
			cursor.close();

			cv.put(SYNC_KEY, data.getSyncKey());

			return db.insert(TABLE, null, cv);
		}
	}

	public Cursor selectUpdatedData(String email, String date) {
		// Server-keyed rows under either address form whose UPD_DATE sorts after date, deleted
		// ones included. date must share UPD_DATE's text format for the comparison to be
		// meaningful.
		return mDatabase.query(
				TABLE,
				null,
				"(" + EMAIL + " = ? OR " +
						EMAIL + " = ?) AND " +
						SYNC_KEY + " > 0 AND " +
						UPD_DATE + " > ?",
				new String[]{email, email + "#", date},
				null,
				null,
				null,
				null
		);
	}

	// 이메일 데이터가 없으면 0 을 리턴
	public int selectCount(String email) {
		// Counts by taking the cursor's row count. Deleted rows and both address forms are
		// included, and the result is 0 when nothing matches.
		Cursor cursor = mDatabase.rawQuery("SELECT " + DATA_KEY
				+ " FROM " + TABLE
				+ " WHERE ("
				+ EMAIL + " = ? " +
				"OR " + EMAIL + " = ?)", new String[]{String.valueOf(email), email + "#"});
		int count = 0;

		if(cursor.getCount() > 0) {
			cursor.moveToFirst();

			count = cursor.getCount();
		}

		cursor.close();

		return count;
	}

	public int selectCountColumn(String email, String key) {
		// key is concatenated into the SQL, so it must be a column name. The method counts
		// non-deleted rows under either address form where that column is positive.
		Cursor cursor = mDatabase.rawQuery("SELECT " + DATA_KEY
				+ " FROM " + TABLE
				+ " WHERE ("
				+ EMAIL + " = ? " +
				"OR " + EMAIL + " = ?)" +
				" AND " + key + " > 0 AND " + DEL_YN + " = 0", new String[]{String.valueOf(email), email + "#"});
		int count = 0;

		if(cursor.getCount() > 0) {
			cursor.moveToFirst();

			count = cursor.getCount();
		}

		cursor.close();

		return count;
	}



	public Cursor selectAllSyncKey(String email) {
		// Every server key held for the user under either address form, deleted rows included.
		return mDatabase.query(
				TABLE,
				new String[] {SYNC_KEY},
				"(" + EMAIL + " = ? OR " +
						EMAIL + " = ?) AND " +
						SYNC_KEY + " > 0",
				new String[]{email, email + "#"},
				null,
				null,
				null,
				null
		);
	}

	/**
	 * Sets DEL_YN to 1 for exact-address rows. EMAIL is written back unchanged. UPD_DATE is not
	 * refreshed here, unlike deleteData. Returns the number of rows updated.
	 */
	public long updateOfflineDelYn(SQLiteDatabase db, String email) {
		ContentValues cv = new ContentValues();

		cv.put(EMAIL, email);
		cv.put(DEL_YN, 1);

		return db.update(TABLE, cv, EMAIL + " = ?", new String[]{email});
	}
}
