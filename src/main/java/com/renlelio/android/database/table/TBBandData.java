/*
 * Stores and reads a wearable band's measurements in one SQLite table, TB_BAND_DATA, where the
 * step, sleep and heart-rate records of each email share the same columns and are told apart by
 * DATA_TYPE. Records parsed from the band come in through the insert methods, mostly inside a
 * transaction, and get the default SYNC_KEY 0. The selectAsync* queries hand those rows out for
 * upload, updateSyncKey then gives each one a server key, and the selectAfter* and
 * selectLast*UpdDate queries page through synced rows by UPD_DATE. Rows from the server come in
 * through the *FromServer methods with "#" appended to the email. Most chart and dashboard queries
 * skip soft-deleted rows (DEL_YN 1) and return a Cursor the caller must close. Some read the
 * summary tables TB_BAND_STEP_HR, TB_BAND_HEART_HR, TB_BAND_STEP_DAY and TB_BAND_HEART_DAY
 * instead, and sleep stages go to TB_SLEEP_STATUS under the DATA_KEY of their sleep row.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrovia.ble.bean.PedometerData;
import com.calrovia.lssleepanalyze_ndk.LSSleepStatusData;
import com.renlelio.android.band.SleepInfo;
import com.renlelio.android.bandjar.ActivityInfo;
import com.renlelio.android.bandjar.HeartRateInfo;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.service.json.BandHeartData;
import com.renlelio.android.service.json.BandSleepData;
import com.renlelio.android.service.json.BandStepData;
import com.renlelio.android.service.json.SleepStatusData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * An instance holds no state beyond the database handle. The methods that take their own
 * SQLiteDatabase argument write through that argument and leave mDatabase unused.
 */
public class TBBandData {

    /**
     * Tag passed to Logger.test by several methods; other calls log under their own literal tags.
     */
    private static final String TAG = "TBBandData";

    /**
     * 일간 활동 타입
     */
    public final static int TYPE_ACTIVITY_DAY  = 0;
    /**
     * 시간 활동 타입
     */
    public final static int TYPE_ACTIVITY_HOUR = 1;
    /**
     * 수면
     */
    public final static int TYPE_SLEEP = 2;
    /**
     * 심박수
     */
    public final static int TYPE_HEARTRATE = 3;

    /**
     * Every query and insert uses this handle, except updateSyncKey and the *FromServer methods.
     * The constructor stores it as given and nothing here opens or closes it, so the caller must
     * keep it open while the object is in use.
     */
    private SQLiteDatabase mDatabase;

    /**
     * constructor
     *
     * @param db SQLiteDatabase
     */
    public TBBandData(SQLiteDatabase db) {
        mDatabase = db;
    }


    /**
     * band data table
     */
    public static final String TABLE = "TB_BAND_DATA";

    /**
     * CREATE and the ContentValues and query() calls use these column-name constants. The rawQuery
     * strings below spell the same names literally, so renaming a constant does not rename the
     * column in those queries.
     */
    public static final String DATA_KEY        = "DATA_KEY";
    /**
     * Day filters pass COLLECT_DATE through STRFTIME and range filters compare it as text. The
     * value must therefore be a string that SQLite's date functions read, such as the 'yyyy-MM-dd
     * HH:mm:ss' form used in insertActivityExample1. Any other form makes STRFTIME yield NULL, and
     * the row drops out of every day filter.
     */
    public static final String COLLECT_DATE    = "COLLECT_DATE";
    /**
     * Local rows hold the email as given, while rows from the server hold it with "#" appended
     * ("user" versus "user#"). A query that binds the plain email therefore never sees server
     * rows.
     */
    public static final String EMAIL           = "EMAIL";
    /**
     * Holds one of the TYPE_ constants. Several queries compare it with quoted literals such as
     * '0'. Because the column has INTEGER affinity, SQLite converts the literal to a number first,
     * so '0' and 0 match the same rows.
     */
    public static final String DATA_TYPE       = "DATA_TYPE";
    /**
     * Heart and sleep rows keep the default 0 here, so step sums that don't filter on DATA_TYPE
     * are not raised by them.
     */
    public static final String STEP            = "STEP";
    public static final String CALORIES        = "CALORIES";
    public static final String DISTANCE        = "DISTANCE";
    // 운동량
    public static final String EX_AMOUNT       = "EX_AMOUNT";
    public static final String EX_TIME         = "EX_TIME";
    public static final String EX_LEVEL        = "EX_LEVEL";
    public static final String SLEEP_STAT      = "SLEEP_STAT";
    public static final String SLEEP_LEVEL     = "SLEEP_LEVEL";
    /**
     * In this class only insertHeartRateList and the heart *FromServer methods set this column;
     * other rows keep 0. That is why the heart queries use HEART_RATE > 0 to keep real readings
     * only.
     */
    public static final String HEART_RATE      = "HEART_RATE";
    // 배터리 잔량
    public static final String BATTERY_VOLTAGE = "BATTERY_VOLTAGE";
    // 깼던 횟수
    public static final String AWAKE_COUNT     = "AWAKE_COUNT";
    // 총 각성 수면 시간
    public static final String AWAKE_SLEEP_TIME= "AWAKE_SLEEP_TIME";
    // 총 깊은 수면 시간
    public static final String DEEP_SLEEP_TIME = "DEEP_SLEEP_TIME";
    // 총 얕은 수면 시간
    public static final String LIGHT_SLEEP_TIME= "LIGHT_SLEEP_TIME";
    // 잠든 시간
    public static final String SLEEP_TIME      = "SLEEP_TIME";
    // 깬 시간
    public static final String GETUP_TIME      = "GETUP_TIME";

    /**
     * 동기화 여부
     */
    public static final String SYNC_KEY        = "SYNC_KEY";
    /**
     * 0 marks a live row and 1 a row flagged by deleteBandData. Nothing in this class removes rows
     * from the table; it only flags them.
     */
    public static final String DEL_YN          = "DEL_YN";
    /**
     * The DEFAULT fills in the local insert time, but a column default applies only on insert, so
     * updates such as deleteBandData must set the value themselves. Sync paging compares it as
     * text against the last date the caller saw.
     */
    public static final String UPD_DATE        = "UPD_DATE";

    /**
     * Defaults to 1. The band inserts store the version passed to them, insertZivaActivityList
     * stores 2, and server rows keep the server's value.
     */
    public static final String BAND_VERSION    = "BAND_VERSION";

    /**
     * IF NOT EXISTS makes this a no-op on a device that already has the table, so a column added
     * here does not reach an existing table. With AUTOINCREMENT, SQLite never reuses a DATA_KEY,
     * so the highest key is the row inserted last; the sleep lookups below order by it. When no
     * value is supplied, the datetime defaults give SLEEP_TIME, GETUP_TIME and UPD_DATE the insert
     * moment in local time.
     */
    public static final String CREATE          = "CREATE TABLE IF NOT EXISTS " + TABLE + " " +
            "("
            + DATA_KEY        + "  INTEGER     PRIMARY KEY AUTOINCREMENT, "
            + COLLECT_DATE    + "  DATETIME    NOT NULL, "
            + EMAIL           + " TEXT        NOT NULL, "
            + DATA_TYPE       + " INTEGER     DEFAULT 0, "  // 0- 일간데이터   1- 시간데이터   2- 수면데이터  3-심박수
            + STEP            + " INTEGER     DEFAULT 0, "
            + CALORIES        + "  REAL       DEFAULT 0, "
            + DISTANCE        + " REAL        DEFAULT 0, "
            + EX_AMOUNT       + " INTEGER     DEFAULT 0, "
            + EX_TIME         + " TEXT        NULL,      "
            + EX_LEVEL        + " INTEGER     DEFAULT 0, "
            + SLEEP_STAT      + " INTEGER     DEFAULT 0, "
            + SLEEP_LEVEL     + " INTEGER     DEFAULT 0, "
            + HEART_RATE      + " INTEGER     DEFAULT 0, "
            + BATTERY_VOLTAGE + " INTEGER     DEFAULT 0, "
            + AWAKE_COUNT     + " INTEGER     DEFAULT 0, "
            + AWAKE_SLEEP_TIME+ " INTEGER    DEFAULT 0, "
            + DEEP_SLEEP_TIME + " INTEGER    DEFAULT 0, "
            + LIGHT_SLEEP_TIME+ " INTEGER    DEFAULT 0, "
            + SLEEP_TIME      + " DATETIME    DEFAULT (datetime('now', 'localtime')), "
            + GETUP_TIME      + " DATETIME    DEFAULT (datetime('now', 'localtime')), "
            + SYNC_KEY        + " INTEGER     DEFAULT 0, "
            + DEL_YN          + " INTEGER     DEFAULT 0, "
            + UPD_DATE        + " DATETIME    DEFAULT (datetime('now', 'localtime')), "
            + BAND_VERSION    + " INTEGER     DEFAULT 1"
            + ");";


    /**
     * 테스트용 아이템
     */
    public void insertActivityExample1() {
        // Inserts one fixed daily-activity row outside any transaction. Every column not put here
        // takes its default, so the row has SYNC_KEY 0 and DEL_YN 0 and shows up in
        // selectAsyncBandStepDataList and the step charts like a band record.
        ContentValues cv = new ContentValues();
        cv.put(COLLECT_DATE, "2016-09-28 22:12:38");
        cv.put(EMAIL, "aaa@aaa.com");
        cv.put(DATA_TYPE, TYPE_ACTIVITY_DAY);
        cv.put(STEP, 1751);
        cv.put(CALORIES, 124);
        cv.put(DISTANCE, 2.4);
        mDatabase.insert(TABLE, null, cv);
    }

    /**
     * Returns at most one row, with its DATA_KEY: the latest daily or hourly activity row of the
     * email on that date. The date must be 'yyyy-MM-dd' to equal the STRFTIME output. An empty
     * Cursor means there was no live activity that day.
     */
    public Cursor selectStepDay(String date, String email) {
        return mDatabase.rawQuery("SELECT STEP, CALORIES, DISTANCE, STRFTIME('%Y-%m-%d %H:%M:%S', COLLECT_DATE) AS COLLECT_DATE, DATA_KEY   FROM TB_BAND_DATA WHERE EMAIL = ?                          AND STRFTIME('%Y-%m-%d', COLLECT_DATE)=?                          AND (DATA_TYPE = '0' OR DATA_TYPE ='1')                          AND DEL_YN = 0  ORDER BY COLLECT_DATE DESC LIMIT 1; ", new String[]{email, date});
    }

    /**
     * Returns the same single row as selectStepDay, without DATA_KEY.
     */
    public Cursor selectStepDayBandService(String date, String email) {
        return mDatabase.rawQuery("SELECT STEP, CALORIES, DISTANCE, STRFTIME('%Y-%m-%d %H:%M:%S', COLLECT_DATE) AS COLLECT_DATE   FROM TB_BAND_DATA WHERE EMAIL = ?                          AND STRFTIME('%Y-%m-%d', COLLECT_DATE)=?                          AND (DATA_TYPE = '0' OR DATA_TYPE = '1') AND DEL_YN = 0  ORDER BY COLLECT_DATE DESC LIMIT 1; ", new String[]{email, date});
    }

    /**
     * Returns exactly one row even when nothing matches, because the SELECT has aggregates and no
     * GROUP BY; the IFNULLs then give 0 for each maximum while COLLECT_DATE is NULL. Only daily
     * rows with STEP > 0 count. Each maximum is taken on its own, so MAX_STEP and MAX_CALORIES can
     * come from different rows.
     */
    public Cursor selectMaxStepDay(String date, String email) {
        return mDatabase.rawQuery("SELECT IFNULL(MAX(STEP), 0) AS MAX_STEP,"
                + "       IFNULL(MAX(DISTANCE), 0) AS MAX_DISTANCE,"
                + "       IFNULL(MAX(CALORIES), 0) AS MAX_CALORIES,"
                + "       STRFTIME('%Y-%m-%d %H', COLLECT_DATE) AS COLLECT_DATE"
                + "  FROM TB_BAND_DATA"
                + " WHERE EMAIL = ?"
                + "   AND STRFTIME('%Y-%m-%d', COLLECT_DATE)=?"
                + "   AND DATA_TYPE = '" + TYPE_ACTIVITY_DAY + "'"
                + "   AND DEL_YN = 0 "
                + "   AND STEP > 0 ;", new String[]{email, date});
    }

    /**
     * Picks the sleep row with the highest DATA_KEY, the one inserted last, among rows whose
     * COLLECT_DATE lies in the inclusive range. The range is compared as text, so an end bound
     * given as a bare day string sorts before every timestamp of that day ("D 06:30:00" > "D").
     * Pass a full timestamp to include that day.
     */
    public Cursor selectSleepDay(String startDate, String endDate, String email) {
        return mDatabase.rawQuery("SELECT DATA_KEY, AWAKE_COUNT, AWAKE_SLEEP_TIME, DEEP_SLEEP_TIME, LIGHT_SLEEP_TIME, SLEEP_TIME, GETUP_TIME  FROM TB_BAND_DATA WHERE EMAIL = ?                          AND COLLECT_DATE >=? AND COLLECT_DATE <=?                          AND DEL_YN = 0 AND DATA_TYPE = 2     ORDER BY DATA_KEY DESC, DEEP_SLEEP_TIME DESC LIMIT 1",
                new String[]{email, startDate, endDate});
    }

    /**
     * Returns one row per calendar day, with the three stage times summed over that day's sleep
     * rows. DATA_KEY, AWAKE_COUNT, SLEEP_TIME and GETUP_TIME are not aggregated, so SQLite fills
     * them from one row of the group. Example: two records on one day with deep times 90 and 60
     * give DEEP_SLEEP_TIME 150. Days without sleep rows are missing rather than zero.
     */
    public Cursor selectSleepHistory(String startDate, String endDate, String email) {
        return mDatabase.rawQuery("SELECT DATA_KEY, AWAKE_COUNT, IFNULL(SUM(AWAKE_SLEEP_TIME), 0) AWAKE_SLEEP_TIME, IFNULL(SUM(DEEP_SLEEP_TIME), 0) AS DEEP_SLEEP_TIME, IFNULL(SUM(LIGHT_SLEEP_TIME), 0) AS LIGHT_SLEEP_TIME, SLEEP_TIME, GETUP_TIME, STRFTIME('%Y-%m-%d', COLLECT_DATE) DAILY  FROM TB_BAND_DATA WHERE EMAIL = ?      AND COLLECT_DATE >=? AND COLLECT_DATE <=?                          AND DEL_YN = 0 AND DATA_TYPE = 2 GROUP BY DAILY", new String[]{email, startDate, endDate});
    }

    /**
     * The inner query groups a month's sleep rows, sums each column and counts the rows in CNT.
     * The outer query divides each sum by CNT, giving a per-record average for the month: three
     * records with deep times 120, 90 and 60 give 270 / 3 = 90. The sums are integers, so SQLite
     * divides as integers: 100 + 101 over 2 gives 100, not 100.5. Each month is already one inner
     * row, so the outer GROUP BY only relabels it.
     */
    public Cursor selectSleepYearHistory(String startDate, String endDate, String email) {
        return mDatabase.rawQuery("SELECT IFNULL(SUM(A.AWAKE_COUNT) / A.CNT, 0) AS AWAKE_COUNT, IFNULL(SUM(A.AWAKE_SLEEP_TIME) / A.CNT, 0) AS AWAKE_SLEEP_TIME, IFNULL(SUM(A.DEEP_SLEEP_TIME) / A.CNT, 0) AS DEEP_SLEEP_TIME, IFNULL(SUM(A.LIGHT_SLEEP_TIME) / A.CNT, 0) AS LIGHT_SLEEP_TIME, IFNULL(SUM(A.GETUP_TIME) / A.CNT, 0) AS GETUP_TIME,STRFTIME('%Y-%m', A.COLLECT_DATE) AS DAILY, A.CNT AS CNT  FROM (SELECT IFNULL(SUM(AWAKE_COUNT), 0) AS AWAKE_COUNT, IFNULL(SUM(AWAKE_SLEEP_TIME), 0) AS AWAKE_SLEEP_TIME, IFNULL(SUM(DEEP_SLEEP_TIME), 0) AS DEEP_SLEEP_TIME,IFNULL(SUM(LIGHT_SLEEP_TIME), 0) AS LIGHT_SLEEP_TIME,IFNULL(SUM(GETUP_TIME), 0) AS GETUP_TIME, STRFTIME('%Y-%m', COLLECT_DATE) AS CD, COLLECT_DATE, COUNT() AS CNT"
                + " FROM TB_BAND_DATA WHERE EMAIL=?       AND COLLECT_DATE >=? AND COLLECT_DATE<=?"
                + "   AND DEL_YN = 0 AND DATA_TYPE=" + TYPE_SLEEP + " GROUP BY CD ) A GROUP BY DAILY", new String[]{email, startDate, endDate});
    }

    /**
     * Works like selectSleepDay but matches on the calendar day of COLLECT_DATE. insertSleepData
     * stores the wake-up time as COLLECT_DATE, so a night that ends in the morning is found under
     * the morning's date.
     */
    public Cursor selectSleepDayDashboard(String date, String email) {
        return mDatabase.rawQuery("SELECT DATA_KEY, AWAKE_COUNT, AWAKE_SLEEP_TIME, DEEP_SLEEP_TIME, LIGHT_SLEEP_TIME, SLEEP_TIME, GETUP_TIME FROM TB_BAND_DATA WHERE EMAIL = ? AND STRFTIME('%Y-%m-%d', COLLECT_DATE) =? AND DEL_YN = 0 AND DATA_TYPE = 2     ORDER BY DATA_KEY DESC, DEEP_SLEEP_TIME DESC LIMIT 1",
                new String[]{email, date});
    }

    /**
     * Returns every positive heart reading of that day, newest first, with only HH:MM kept in
     * COLLECT_DATE. There is no LIMIT, so the cursor can hold the whole day.
     */
    public Cursor selectRecentHeartRateDay(String date, String email) {
        return mDatabase.rawQuery("SELECT HEART_RATE, STRFTIME('%H:%M', COLLECT_DATE) AS COLLECT_DATE   FROM TB_BAND_DATA WHERE EMAIL = ?                     AND STRFTIME('%Y-%m-%d', COLLECT_DATE)=?                          AND DATA_TYPE = '" + TYPE_HEARTRATE + "' AND HEART_RATE > 0                          AND DEL_YN = 0 ORDER BY COLLECT_DATE DESC;",
                new String[]{email, date});
    }

    /**
     * Always returns one row. With MAX as the only aggregate, SQLite takes the bare COLLECT_DATE
     * from the row holding the maximum, so it is the time of the peak. With no readings MAX_HEART
     * is NULL, not 0, and the ORDER BY has no effect on a single row.
     */
    public Cursor selectMaxHeartRateDay(String date, String email) {
        return mDatabase.rawQuery("SELECT MAX(HEART_RATE) AS MAX_HEART, STRFTIME('%H:%M', COLLECT_DATE) AS COLLECT_DATE  FROM TB_BAND_DATA WHERE EMAIL = ?                     AND STRFTIME('%Y-%m-%d', COLLECT_DATE)=?                          AND DATA_TYPE = '" + TYPE_HEARTRATE + "' AND HEART_RATE > 0                          AND DEL_YN = 0 ORDER BY COLLECT_DATE DESC;",
                new String[]{email, date});
    }

    /**
     * Returns one row with the day's lowest and highest positive readings. There is no IFNULL, so
     * on a day without readings both are NULL and the caller has to check for NULL before reading
     * them as numbers.
     */
    public Cursor selectRecentMinMaxHeartRateDay(String date, String email) {
        return mDatabase.rawQuery("SELECT MIN(HEART_RATE) AS MIN_HEART_RATE, MAX(HEART_RATE) AS MAX_HEART_RATE, STRFTIME('%Y-%m-%d', COLLECT_DATE) AS COLLECT_DATE FROM TB_BAND_DATA WHERE EMAIL = ?                     AND STRFTIME('%Y-%m-%d', COLLECT_DATE)=?                          AND DATA_TYPE = '" + TYPE_HEARTRATE + "' AND HEART_RATE > 0                                              AND DEL_YN = 0;",
                new String[]{email, date});
    }


    /**
     * 1분 심박수
     * 1분 구간의 심박수 (평균)
     *
     * @param date
     * @return
     */
    public Cursor selectHR1Min(String date, String email) {
        // Groups by the full time of day down to the second, so each row averages only readings
        // that share one exact timestamp. Two readings of 70 and 80 at 10:15:30 give 75, while
        // readings at 10:15:30 and 10:15:45 stay separate rows. There is no ORDER BY, so the row
        // order is whatever SQLite yields.
        return mDatabase.rawQuery("SELECT IFNULL(AVG(HEART_RATE), 0) AS HEART_RATE, STRFTIME('%Y-%m-%d %H:%M:%S', COLLECT_DATE) AS COLLECT_DATE  FROM TB_BAND_DATA WHERE EMAIL = ?                     AND STRFTIME('%Y-%m-%d', COLLECT_DATE)=?                          AND DATA_TYPE = '" + TYPE_HEARTRATE + "' AND HEART_RATE > 0  AND DEL_YN = 0                          GROUP BY STRFTIME('%H:%M:%S', COLLECT_DATE);",
                new String[]{email, date});
    }

    /**
     * Counts that day's heart rows whose value lies in the half-open range [startHeartRate,
     * endHeartRate): with 100 and 120, readings 100 to 119 count and 120 does not. The bounds are
     * spliced in as quoted text, which INTEGER affinity turns back into numbers. COUNT without
     * GROUP BY yields one row, so an empty day gives 0.
     */
    public int selectHRCountRange(String date, int startHeartRate, int endHeartRate, String email) {
        Cursor cursor = mDatabase.rawQuery("SELECT COUNT(HEART_RATE) AS HEART_RATE, STRFTIME('%Y-%m-%d', COLLECT_DATE) AS COLLECT_DATE  FROM TB_BAND_DATA WHERE EMAIL = ?                     AND STRFTIME('%Y-%m-%d', COLLECT_DATE)=?                          AND DATA_TYPE = '" + TYPE_HEARTRATE + "' AND HEART_RATE >= '" + startHeartRate + "' AND HEART_RATE < '" + endHeartRate + "'                          AND DEL_YN = 0;",
                new String[]{email, date});
        // On an empty cursor moveToFirst only returns false, so calling it before the count check
        // changes nothing.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // The HEART_RATE alias holds the count here, not a rate.
            int heartRate = cursor.getInt(cursor.getColumnIndex("HEART_RATE"));
            cursor.close();
            return heartRate;
        } else {
            cursor.close();
            return 0;
        }
    }

    /**
     * A column can't be a bound parameter, so type is spliced into the SQL as a column name and
     * must name a column of the queried table. Rows where that column is 0 or less are dropped
     * before the hourly averaging.
     */
    public Cursor selectToDayBandData(String type, String startDate, String endDate, String email) {
        return mDatabase.rawQuery("SELECT IFNULL(AVG(" + type + ") , 0) AS VAL, STRFTIME('%Y-%m-%d %H', MEASURE_DATE) AS DAILY, IFNULL(AVG(BMI), 0) AS BMI, IFNULL(AVG(WEIGHT), 0) AS WEIGHT FROM TB_BAND_DATA WHERE EMAIL = ? AND " + type + " > 0 AND DEL_YN = 0 AND MEASURE_DATE >= ? AND MEASURE_DATE <= ? GROUP BY DAILY ORDER BY DAILY ASC;", new String[]{email, startDate, endDate});
    }

    /**
     * Returns the newest COLLECT_DATE of the email as stored, or null when the email has no rows.
     * There is no DEL_YN or DATA_TYPE filter, so deleted rows and every record type count.
     */
    public String selectRecentSynchronizedTime(String email) {
        String latestDate = null;
        Cursor cursor = mDatabase.rawQuery("SELECT COLLECT_DATE FROM TB_BAND_DATA WHERE EMAIL = ? ORDER BY COLLECT_DATE DESC LIMIT 1", new String[]{email});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            latestDate = cursor.getString(0);
        }
        cursor.close();
        return latestDate;
    }

    /**
     * Reads the battery value from the newest daily or hourly activity row. Heart and sleep rows
     * are left out; they keep the column's default 0.
     */
    public int selectRecentBatteryVoltage(String email) {
        String query = "SELECT BATTERY_VOLTAGE FROM TB_BAND_DATA "
                + "WHERE EMAIL = ? " + "AND (DATA_TYPE = 0 OR DATA_TYPE = 1) "
                + "ORDER BY COLLECT_DATE DESC LIMIT 1";

        Cursor cursor = mDatabase.rawQuery(query, new String[]{email});
        // -1 stays when the email has no activity row at all, which keeps that case apart from a
        // stored 0.
        int batteryLevel = -1;

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            batteryLevel = cursor.getInt(0);
        }
        cursor.close();
        return batteryLevel;
    }

    /**
     * Sums steps into half-hour buckets. The GROUP BY key adds two numbers: the '%Y%m%d%H0' text,
     * which SQLite converts for the +, and the minutes divided by 30 with integer division (0 for
     * minutes 00 to 29, 1 for 30 to 59). So 14:10 and 14:25 share the key ending in 140, while
     * 14:45 gets 141. COLLECT_DATE in the result is the HH:MM of one row in the bucket, not the
     * bucket's start.
     */
    public Cursor selectStep30Min(String date, String email) {
        return mDatabase.rawQuery("SELECT SUM(STEP) AS "
                        + "STEP, STRFTIME('%H:%M', COLLECT_DATE) AS COLLECT_DATE "
                        + "FROM TB_BAND_DATA "
                        + "WHERE EMAIL = ? "
                        + "AND STRFTIME('%Y-%m-%d', COLLECT_DATE)=? "
                        + "AND DEL_YN = 0 "
                        + "GROUP BY STRFTIME('%Y%m%d%H0', COLLECT_DATE) + STRFTIME('%M', COLLECT_DATE)/30;"
                , new String[]{email, date});
    }

    /**
     * Returns the per-hour maximum of the column named by type over that day's activity rows.
     * DAILY is the two-digit hour and MERGE_DATE the day plus hour. The trailing 0 in the grouping
     * format still leaves one group per hour.
     */
    public Cursor selectStepHour(String type, String date, String email) {
        return mDatabase.rawQuery("SELECT MAX(" + type + ") AS VAL, STRFTIME('%H', COLLECT_DATE) AS DAILY, STRFTIME('%Y-%m-%d %H', COLLECT_DATE) AS MERGE_DATE   FROM TB_BAND_DATA WHERE EMAIL = ?                          AND STRFTIME('%Y-%m-%d', COLLECT_DATE)=?                          AND (DATA_TYPE = '1' OR DATA_TYPE = '0')                          AND DEL_YN = 0 GROUP BY STRFTIME('%Y%m%d%H0', COLLECT_DATE); ",
                new String[]{email, date});
    }

    public Cursor selectStepHour(String type, String startDate, String endDate, String email) {
        // COLLECT_TIME_HR holds 'YYYYMMDDHH'. In SQLite, SUBSTR(x, 0, 5) returns the first 4
        // characters, so HR becomes 'YYYY-MM-DD HH:00:00' and DAILY drops the ':00:00'. The bounds
        // go through STRFTIME('%Y-%m-%d %H:00:00'), so callers may pass full timestamps.
        return mDatabase.rawQuery("SELECT IFNULL(" + type + ", 0) AS VAL, (SUBSTR(COLLECT_TIME_HR,0,5) || '-' || SUBSTR(COLLECT_TIME_HR,5,2) || '-' || SUBSTR(COLLECT_TIME_HR,7,2) || ' ' || SUBSTR(COLLECT_TIME_HR,9,2) || ':00:00') AS HR, (SUBSTR(COLLECT_TIME_HR,0,5) || '-' || SUBSTR(COLLECT_TIME_HR,5,2) || '-' || SUBSTR(COLLECT_TIME_HR,7,2) || ' ' || SUBSTR(COLLECT_TIME_HR,9,2)) AS DAILY  FROM TB_BAND_STEP_HR WHERE EMAIL = ? AND HR >= STRFTIME('%Y-%m-%d %H:00:00', ?) AND HR <= STRFTIME('%Y-%m-%d %H:00:00', ?) AND DEL_YN = 0 GROUP BY COLLECT_TIME_HR;",
                new String[]{email, startDate, endDate});
    }

    /**
     * 오늘의 심박수 history
     *
     * @param date
     * @return
     */
    public Cursor selectTodayHeartHistory(String date, String email) {
        // Returns every row of the day with a positive HEART_RATE, oldest first. There is no
        // DATA_TYPE filter, but only the heart inserts in this class set HEART_RATE. The bind
        // order is date first, then email, to match the placeholders.
        return mDatabase.rawQuery("SELECT STRFTIME('%H:%M', COLLECT_DATE) AS COLLECT_DATE, HEART_RATE "
                        + "FROM TB_BAND_DATA "
                        + "WHERE STRFTIME('%Y-%m-%d', COLLECT_DATE)=? "
                        + "AND HEART_RATE > 0 "
                        + "AND EMAIL = ? "
                        + "AND DEL_YN = 0 ORDER BY COLLECT_DATE ASC"
                , new String[]{date, email});
    }

    /**
     * 오늘의 심박수 history
     *
     * @param date
     * @return
     */
    public Cursor selectTodayHeartHistory(String date, String startDate, String endDate, String email) {
        Logger.test("startDate = " + startDate + " endDate = " + endDate);

        // Reads hourly heart summaries from TB_BAND_HEART_HR. STRFTIME cuts both bounds to
        // 'YYYYMMDDHH', the same fixed-width digit form as COLLECT_TIME_HR, so the text comparison
        // orders by time and both end hours are included: an endDate of 18:45 still admits the 18
        // hour. HR2 and DAILY are built from COLLECT_TIME_HR as in the four-argument
        // selectStepHour.
        return mDatabase.rawQuery("SELECT IFNULL(MAX_HEART_RATE, 0) AS MAX_HEART, IFNULL(MIN_HEART_RATE, 0) AS MIN_HEART, IFNULL(AVG_HEART_RATE, 0) AS VAL, (SUBSTR(COLLECT_TIME_HR,0,5) || '-' || SUBSTR(COLLECT_TIME_HR,5,2) || '-' || SUBSTR(COLLECT_TIME_HR,7,2) || ' ' || SUBSTR(COLLECT_TIME_HR,9,2) || ':00:00') AS HR2, (SUBSTR(COLLECT_TIME_HR,0,5) || '-' || SUBSTR(COLLECT_TIME_HR,5,2) || '-' || SUBSTR(COLLECT_TIME_HR,7,2) || ' ' || SUBSTR(COLLECT_TIME_HR,9,2)) AS DAILY  FROM TB_BAND_HEART_HR WHERE COLLECT_TIME_HR >= STRFTIME('%Y%m%d%H', ?) AND COLLECT_TIME_HR <= STRFTIME('%Y%m%d%H', ?) AND DEL_YN = 0 AND EMAIL = ? GROUP BY COLLECT_TIME_HR;",
                new String[]{startDate, endDate, email});

    }

    /**
     * Returns the per-day average, minimum and maximum of the column named by type over heart
     * rows, skipping rows where that column or HEART_RATE is 0 or less. The bounds compare
     * COLLECT_DATE as text, so an endDate given as a bare day leaves that day out; pass its last
     * moment instead.
     */
    public Cursor selectWeekHeartHistory(String type, String startDate, String endDate, String email) {
        return mDatabase.rawQuery("SELECT IFNULL(AVG(" + type + "), 0) AS VAL,"
                        + " IFNULL(MIN(" + type + "), 0) AS MIN_HEART,"
                        + " IFNULL(MAX(" + type + "), 0) AS MAX_HEART,"
                        + " STRFTIME('%Y-%m-%d', COLLECT_DATE) AS DAILY"
                        + " FROM TB_BAND_DATA WHERE EMAIL = ?"
                        + " AND COLLECT_DATE>=? AND COLLECT_DATE<= ?"
                        + " AND DATA_TYPE = '" + TYPE_HEARTRATE + "'"
                        + " AND HEART_RATE > 0 "
                        + " AND " + type + ">0"
                        + " AND DEL_YN = 0 "
                        + " GROUP BY STRFTIME('%Y-%m-%d', COLLECT_DATE);"
                , new String[]{email, startDate, endDate});
    }

    /**
     * Reads one precomputed row per day from TB_BAND_HEART_DAY. The bounds go through
     * STRFTIME('%Y-%m-%d'), so full timestamps work and both end days are included. The IFNULLs
     * turn missing summary values into 0.
     */
    public Cursor selectMonthHeartHistory(String type, String startDate, String endDate, String email) {
        return mDatabase.rawQuery("SELECT IFNULL(MAX_HEART_RATE, 0) AS MAX_HEART, IFNULL(MIN_HEART_RATE, 0) AS MIN_HEART, IFNULL(AVG_HEART_RATE, 0) AS VAL, COLLECT_TIME_DAY AS DAILY  FROM TB_BAND_HEART_DAY WHERE EMAIL = ?                          AND COLLECT_TIME_DAY >= STRFTIME('%Y-%m-%d', ?) AND COLLECT_TIME_DAY <= STRFTIME('%Y-%m-%d', ?) GROUP BY STRFTIME('%Y-%m-%d', COLLECT_TIME_DAY);", new String[]{email, startDate, endDate});

    }

    /**
     * Averages the daily summaries per month: MAX_HEART, MIN_HEART and VAL are each the mean of
     * that month's daily values, so daily maxima of 150 and 130 give MAX_HEART 140. Months without
     * summary rows are missing.
     */
    public Cursor selectYearHeartHistory(String type, String startDate, String endDate, String email) {
        return mDatabase.rawQuery("SELECT IFNULL(AVG(MAX_HEART_RATE), 0) AS MAX_HEART, IFNULL(AVG(MIN_HEART_RATE), 0) AS MIN_HEART, IFNULL(AVG(AVG_HEART_RATE), 0) AS VAL, STRFTIME('%Y-%m', COLLECT_TIME_DAY) AS DAILY  FROM TB_BAND_HEART_DAY WHERE EMAIL = ? AND COLLECT_TIME_DAY >= STRFTIME('%Y-%m-%d', ?) AND COLLECT_TIME_DAY <= STRFTIME('%Y-%m-%d', ?) GROUP BY STRFTIME('%Y-%m', COLLECT_TIME_DAY);", new String[]{email, startDate, endDate});
    }

    /**
     * Returns the same rows and bounds as selectMonthHeartHistory. DAILY also passes through
     * STRFTIME here, so it comes out as 'YYYY-MM-DD' whatever the stored form.
     */
    public Cursor selectPeriodHeartHistory(String type, String startDate, String endDate, String email) {
        return mDatabase.rawQuery("SELECT IFNULL(MAX_HEART_RATE, 0) AS MAX_HEART, IFNULL(MIN_HEART_RATE, 0) AS MIN_HEART, IFNULL(AVG_HEART_RATE, 0) AS VAL, STRFTIME('%Y-%m-%d', COLLECT_TIME_DAY) AS DAILY  FROM TB_BAND_HEART_DAY WHERE EMAIL = ?                          AND COLLECT_TIME_DAY >= STRFTIME('%Y-%m-%d', ?) AND COLLECT_TIME_DAY <= STRFTIME('%Y-%m-%d', ?) GROUP BY STRFTIME('%Y-%m-%d', COLLECT_TIME_DAY);", new String[]{email, startDate, endDate});
    }

    /**
     * 주간 step history
     *
     * @param type 조회할 컬럼
     * @param startDate
     * @param endDate
     * @param email
     * @return
     */
    public Cursor selectWeekStepHistory(String type, String startDate, String endDate, String email) {
        // For each day, VAL is the largest value of the type column among that day's
        // daily-activity rows. Rows where it is 0 or less are filtered out first, so a day without
        // steps has no row rather than VAL 0. COLLECT_DATE is compared as text, so the bare-day
        // end bound behaves as in selectWeekHeartHistory.
        return mDatabase.rawQuery("SELECT IFNULL(MAX(" + type + ") , 0) AS VAL, STRFTIME('%Y-%m-%d', COLLECT_DATE) AS DAILY FROM TB_BAND_DATA  WHERE EMAIL = ? AND " + type + " > 0 AND DEL_YN = 0 AND COLLECT_DATE >= ? AND COLLECT_DATE <= ?  AND DATA_TYPE = " + TYPE_ACTIVITY_DAY + " GROUP BY DAILY ORDER BY DAILY ASC;", new String[]{email, startDate, endDate});
    }

    /**
     * 구간 step history
     *
     * @param date
     * @return
     */
    public Cursor selectTodayStepHistory(String type, String date, String email) {
        // Returns the per-hour largest value of the type column among one day's daily-activity
        // rows, with DAILY as the hour 'HH'. There is no > 0 filter here, so an hour whose rows
        // all hold 0 still appears, with VAL 0.
        return mDatabase.rawQuery("SELECT IFNULL(MAX(" + type + "), 0) AS VAL, STRFTIME('%H', COLLECT_DATE) AS DAILY FROM TB_BAND_DATA WHERE EMAIL = ?                          AND STRFTIME('%Y-%m-%d', COLLECT_DATE)=?                          AND DATA_TYPE = '" + TYPE_ACTIVITY_DAY + "'                          AND DEL_YN = 0 GROUP BY STRFTIME('%Y%m%d%H0', COLLECT_DATE);", new String[]{email, date});
    }

    /**
     * Reads one daily summary per day from TB_BAND_STEP_DAY. The inclusive bounds are cut to
     * 'yyyy-MM-dd', so timestamps may be passed.
     */
    public Cursor selectMonthStepHistory(String type, String startDate, String endDate, String email) {
        return mDatabase.rawQuery("SELECT IFNULL(" + type + ", 0) AS VAL, COLLECT_TIME_DAY AS DAILY FROM TB_BAND_STEP_DAY WHERE EMAIL = ? AND COLLECT_TIME_DAY >= STRFTIME('%Y-%m-%d', ?) AND COLLECT_TIME_DAY <= STRFTIME('%Y-%m-%d', ?) GROUP BY STRFTIME('%Y-%m-%d', COLLECT_TIME_DAY);", new String[]{email, startDate, endDate});
    }

    /**
     * Returns the monthly mean of the daily summaries. Here the stored day is formatted while the
     * bound parameters are compared raw, so they must be bare 'yyyy-MM-dd' strings. A startDate
     * with a time, "D 00:00:00", sorts after "D" and leaves day D out.
     */
    public Cursor selectYearStepHistory(String type, String startDate, String endDate, String email) {
        return mDatabase.rawQuery("SELECT IFNULL(AVG(" + type + "), 0) AS VAL, STRFTIME('%Y-%m', COLLECT_TIME_DAY) AS DAILY FROM TB_BAND_STEP_DAY WHERE EMAIL = ? AND STRFTIME('%Y-%m-%d', COLLECT_TIME_DAY) >= ? AND STRFTIME('%Y-%m-%d', COLLECT_TIME_DAY) <= ? GROUP BY STRFTIME('%Y-%m', COLLECT_TIME_DAY) ", new String[]{email, startDate, endDate});
    }

    /**
     * Works like selectMonthStepHistory, with DAILY normalised through STRFTIME and the rows
     * ordered by day ascending.
     */
    public Cursor selectPeriodStepHistory(String type, String startDate, String endDate, String email) {
        return mDatabase.rawQuery("SELECT IFNULL(" + type + " , 0) AS VAL, STRFTIME('%Y-%m-%d', COLLECT_TIME_DAY) AS DAILY FROM TB_BAND_STEP_DAY  WHERE EMAIL = ? AND COLLECT_TIME_DAY >= STRFTIME('%Y-%m-%d', ?) AND COLLECT_TIME_DAY <= STRFTIME('%Y-%m-%d', ?) GROUP BY STRFTIME('%Y-%m-%d', COLLECT_TIME_DAY) ORDER BY DAILY ASC;", new String[]{email, startDate, endDate});
    }

    /**
     * Returns the distinct calendar days on which the email has any live row of any type, newest
     * first.
     */
    public Cursor selectBandMeasure(String email) {
        return mDatabase.rawQuery("SELECT DISTINCT STRFTIME('%Y-%m-%d', COLLECT_DATE) AS MDATE FROM TB_BAND_DATA WHERE EMAIL = ? AND DEL_YN = 0 ORDER BY MDATE DESC", new String[]{email});
    }

    /**
     * history에서 쓰이는 그래프 데이터와 리스트 데이터
     *
     * @param date
     * @return
     */
    public Cursor selectHistoryBandMeasure(String date, String email) {
        // Joins two per-day subqueries on the day. A gives the heart maximum, minimum and average;
        // B gives one activity row for the day, with IFNULLs on its step values. Because this is
        // an INNER JOIN, a day with steps but no positive heart reading, or the reverse, returns
        // no row at all. The bind list date, email, email, date follows the order of the
        // placeholders across both subqueries.
        return mDatabase.rawQuery("SELECT A.CD AS MEASURE_DATE, IFNULL(B.STEP, 0) AS STEP, "
                        + "IFNULL(B.CALORIES, 0) AS CALORIES, IFNULL(B.DISTANCE, 0) AS DISTANCE, "
                        + "A.MAX_HEART, A.MIN_HEART, A.AVG_HEART "
                        + "FROM (SELECT MAX(HEART_RATE) AS MAX_HEART, MIN(HEART_RATE) AS MIN_HEART, "
                        + "AVG(HEART_RATE) AS AVG_HEART, STRFTIME('%Y-%m-%d', COLLECT_DATE) AS CD "
                        + "FROM TB_BAND_DATA "
                        + "WHERE STRFTIME('%Y-%m-%d', COLLECT_DATE) = ? "
                        + "AND EMAIL = ? "
                        + "AND HEART_RATE > 0 "
                        + "GROUP BY CD) A "
                        + "INNER JOIN "
                        + "(SELECT IFNULL(STEP, 0) AS STEP, IFNULL(CALORIES, 0) AS CALORIES, "
                        + "IFNULL(DISTANCE, 0) AS DISTANCE, STRFTIME('%Y-%m-%d', COLLECT_DATE) AS CD, COLLECT_DATE "
                        + "FROM TB_BAND_DATA "
                        + "WHERE EMAIL = ? "
                        + "AND STRFTIME('%Y-%m-%d', COLLECT_DATE) = ? "
                        + "AND (DATA_TYPE = '1' OR DATA_TYPE = '0') "
                        + "AND DEL_YN = 0 "
                        + "GROUP BY STRFTIME('%Y-%m-%d', COLLECT_DATE) "
                        + "ORDER BY COLLECT_DATE DESC LIMIT 1) B "
                        + "ON A.CD = B.CD;"
                , new String[]{date, email, email, date});
    }

    /**
     * history에서 쓰이는 그래프 심박수 데이터
     *
     * @param date
     * @return
     */
    public Cursor selectHistoryBandHeartMeasure(String date, String email) {
        // Returns the maximum, minimum and average of the day's positive heart readings. Because
        // of the GROUP BY, an empty day returns no row, unlike the ungrouped aggregates above,
        // which always return one.
        return mDatabase.rawQuery("SELECT MAX(HEART_RATE) AS MAX_HEART, "
                        + "MIN(HEART_RATE) AS MIN_HEART, "
                        + "AVG(HEART_RATE) AS AVG_HEART, "
                        + "STRFTIME('%Y-%m-%d', COLLECT_DATE) AS MEASURE_DATE "
                        + "FROM TB_BAND_DATA "
                        + "WHERE STRFTIME('%Y-%m-%d', COLLECT_DATE) = ? "
                        + "AND EMAIL = ? "
                        + "AND HEART_RATE > 0 "
                        + "GROUP BY MEASURE_DATE"
                , new String[]{date, email});
    }

    /**
     * history에서 쓰이는 그래프 step 데이터
     *
     * @param date
     * @return
     */
    public Cursor selectHistoryBandStepMeasure(String date, String email) {
        // Returns the largest step, calorie and distance values among the day's live activity
        // rows, each taken on its own. The GROUP BY means no row at all when the day has none, so
        // the IFNULLs only act on NULLs inside an existing group.
        return mDatabase.rawQuery("SELECT IFNULL(MAX(STEP), 0) AS STEP, "
                        + "IFNULL(MAX(CALORIES), 0) AS CALORIES, "
                        + "IFNULL(MAX(DISTANCE), 0) AS DISTANCE, STRFTIME('%Y-%m-%d', COLLECT_DATE) AS MEASURE_DATE, COLLECT_DATE "
                        + "FROM TB_BAND_DATA "
                        + "WHERE EMAIL = ?  "
                        + "AND STRFTIME('%Y-%m-%d', COLLECT_DATE) = ? "
                        + "AND (DATA_TYPE = '1' OR DATA_TYPE = '0')  "
                        + "AND DEL_YN = 0  "
                        + "GROUP BY MEASURE_DATE"
                , new String[]{email, date});
    }

    /**
     * 활동 데이터를 DB에 저장
     *
     * @param dataType - 시간: 1, 일: 0
     * @param data
     * @return
     */
    public boolean insertActivityList(int bandVersion, int dataType, List<ActivityInfo> data, String email) {

        // All rows go in under one transaction, so the whole list is committed, or, if an
        // exception is thrown, none of it. SQLiteDatabase.insert reports a rejected row by
        // returning -1 instead of throwing, so such a row is skipped and the rest still commit
        // with a true result. An empty list commits nothing and returns true.
        mDatabase.beginTransaction();

        try {
            for (ActivityInfo info : data) {
                ContentValues cv = new ContentValues();
                // The value from getUtc is stored as returned, without conversion, so the day
                // queries find the row only if that value is in a form SQLite's date functions
                // read. insertZivaActivityList, by contrast, converts seconds first.
                cv.put(COLLECT_DATE, info.getUtc());
                cv.put(EMAIL, email);
                cv.put(DATA_TYPE, dataType);
                cv.put(STEP, info.getStep());
                cv.put(CALORIES, info.getCalories());
                cv.put(DISTANCE, info.getDistance());
                cv.put(EX_AMOUNT, info.getExamount());
                cv.put(EX_TIME, info.getExerciseTime());
                cv.put(EX_LEVEL, info.getExerciseExtensityLevel());
                cv.put(SLEEP_STAT, info.getSleepStatus());
                cv.put(BATTERY_VOLTAGE, info.getBatteryLevel());
                cv.put(BAND_VERSION, bandVersion);
                mDatabase.insert(TABLE, null, cv);

                Logger.test("BandSyncTest", "활동 인서트");
            }
            // Marking the transaction successful before endTransaction is what commits it. On the
            // catch path endTransaction runs without that mark and rolls back every insert of this
            // call.
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            mDatabase.endTransaction();
            return false;
        }

        mDatabase.endTransaction();

        return true;
    }

    /**
     * 심박수 데이터를 DB에 저장
     *
     * @param data
     * @return
     */
    public boolean insertHeartRateList(int bandVersion, List<HeartRateInfo> data, String email) {

        // Follows the same transaction and return rules as insertActivityList, with DATA_TYPE
        // fixed to TYPE_HEARTRATE and no other measurement columns set.
        mDatabase.beginTransaction();

        try {
            for (HeartRateInfo info : data) {

                Logger.test(TAG, "HeartRate insert info = " + info);

                // Readings under 10 are dropped without failing the call: 9 is skipped and 10 is
                // stored. Skipped entries still appear in the log of the whole list below.
                if (info.getHeartRate() >= 10) {
                    ContentValues cv = new ContentValues();
                    cv.put(COLLECT_DATE, info.getUtc());
                    cv.put(EMAIL, email);
                    cv.put(DATA_TYPE, TYPE_HEARTRATE);
                    cv.put(HEART_RATE, info.getHeartRate());
                    cv.put(BAND_VERSION, bandVersion);
                    mDatabase.insert(TABLE, null, cv);

                    Logger.test(TAG, "심박 인서트");
                }

            }

            Logger.test(TAG, "심박 인서트 list = " + data);

            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            mDatabase.endTransaction();
            return false;
        }

        mDatabase.endTransaction();

        return true;
    }


    public void selectkey(String email) {
        Cursor cursor = mDatabase.query(TABLE,
                new String[]{"DATA_KEY"},
                "EMAIL = ? AND DATA_TYPE = ?",
                new String[]{email, Integer.toString(TYPE_SLEEP)},
                null,
                null,
                "DATA_KEY DESC",
                "1"
        );
        cursor.close();

    }

    /**
     * 수면 데이터를 DB에 저장
     */
    public void insertSleepData(int bandVersion, List<SleepInfo> data, String email) {

        // All records share one transaction, and a failure only prints a stack trace, so the
        // caller can't tell whether anything was stored. For each record the sleep row goes in
        // first, then its DATA_KEY is read back, then the stage rows are written to
        // TB_SLEEP_STATUS under that key.
        mDatabase.beginTransaction();

        try {
            for (SleepInfo sleepInfo : data) {
                ContentValues statTag = new ContentValues();
                // Band times are in seconds. They are multiplied by 1000 as longs before
                // convertDateTimeStr and stay in seconds for the stage comparison below.
                long startTime = sleepInfo.getSleepTimeUtc();
                long endTime = sleepInfo.getGetupTimeUtc();

                statTag.put(EMAIL, email);
                // COLLECT_DATE is the wake-up time, the same value as GETUP_TIME, so a sleep
                // record is filed under the day it ended.
                statTag.put(COLLECT_DATE, CommonUtils.convertDateTimeStr(sleepInfo.getGetupTimeUtc() * 1000));
                statTag.put(DATA_TYPE, TYPE_SLEEP);
                statTag.put(SLEEP_TIME, CommonUtils.convertDateTimeStr(startTime * 1000));
                statTag.put(LIGHT_SLEEP_TIME, sleepInfo.getLightSleepTime());
                statTag.put(AWAKE_SLEEP_TIME, sleepInfo.getAwakeSleepTime());
                statTag.put(DEEP_SLEEP_TIME, sleepInfo.getDeepSleepTime());
                statTag.put(AWAKE_COUNT, (int) sleepInfo.getAwakeCount());
                statTag.put(GETUP_TIME, CommonUtils.convertDateTimeStr(endTime * 1000));
                statTag.put(BAND_VERSION, bandVersion);

                Logger.test(TAG, "sleepInfo 삽입 = " + CommonUtils
                        .convertDateTimeStr(sleepInfo.getSleepTimeUtc() * 1000) + " " + CommonUtils
                        .convertDateTimeStr(sleepInfo.getGetupTimeUtc() * 1000));

                mDatabase.insert(TABLE, null, statTag);

                // Reads back the newest sleep DATA_KEY of this email instead of using insert's
                // return value. The open transaction makes the row just inserted visible, and
                // AUTOINCREMENT gives it the highest key, so this lookup returns it.
                Cursor keyCursor = mDatabase.query(TABLE,
                        new String[]{"DATA_KEY"},
                        "EMAIL = ? AND DATA_TYPE = ?",
                        new String[]{email, Integer.toString(TYPE_SLEEP)},
                        null,
                        null,
                        "DATA_KEY DESC",
                        "1"
                );

                int key = 0;
                if (keyCursor.getCount() > 0) {
                    keyCursor.moveToFirst();
                    key = keyCursor.getInt(keyCursor.getColumnIndex("DATA_KEY"));
                }

                keyCursor.close();

                // Only stages lying wholly inside the record's sleep-to-getup span are stored,
                // compared in seconds. For a span of 1000 to 5000, a stage from 1200 to 1800 is
                // kept and one from 900 to 1200 is dropped. START_TIME and END_TIME stay in
                // seconds.
                for (LSSleepStatusData ssd : sleepInfo.getStatusDataList()) {

                    if (ssd.startTime >= startTime && ssd.endTime <= endTime) {
                        ContentValues cv = new ContentValues();

                        cv.put("DATA_KEY", key);
                        cv.put("DURATION", ssd.duration);
                        cv.put("END_TIME", ssd.endTime);
                        cv.put("START_TIME", ssd.startTime);

                        // Maps the stage status to a STATUS code: unknown 0, awake 1, light 2,
                        // deep 3. For a status outside these four no STATUS value is put, and the
                        // row gets whatever the column takes when omitted.
                        switch (ssd.status) {
                            case LSSleepStatusUnknown:
                                cv.put("STATUS", 0);
                                break;
                            case LSSleepStatusAwake:
                                cv.put("STATUS", 1);
                                break;
                            case LSSleepStatusLight:
                                cv.put("STATUS", 2);
                                break;
                            case LSSleepStatusDeep:
                                cv.put("STATUS", 3);
                                break;
                        }

                        mDatabase.insert("TB_SLEEP_STATUS", null, cv);
                    }

                }

            }

            // The commit happens here, after every record. An exception anywhere in the loop jumps
            // to the catch, where endTransaction without the success mark rolls back all records
            // of the call.
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();

        } catch (Exception e) {
            mDatabase.endTransaction();
            e.printStackTrace();
        }

    }

    /**
     * 동기화 안 된 심박수 데이터
     */
    public Cursor selectAsyncBandHeartDataList(String email) {

        // Returns the heart rows that have no server key yet, oldest first, at most 1000 per call.
        // Soft-deleted rows are included and carry their DEL_YN. A row leaves this list once
        // updateSyncKey sets a nonzero SYNC_KEY, so repeated calls work through the backlog.
        return mDatabase.rawQuery("SELECT DATA_KEY"

                + ", COLLECT_DATE"
                + ", EMAIL"
                + ", DATA_TYPE"
                + ", STEP"
                + ", CALORIES"
                + ", DISTANCE"
                + ", EX_AMOUNT"
                + ", EX_TIME"
                + ", EX_LEVEL"
                + ", SLEEP_STAT"
                + ", SLEEP_LEVEL"
                + ", HEART_RATE"
                + ", AWAKE_COUNT"
                + ", AWAKE_SLEEP_TIME"
                + ", DEEP_SLEEP_TIME"
                + ", LIGHT_SLEEP_TIME"
                + ",  SLEEP_TIME"
                + ", GETUP_TIME"
                + ", SYNC_KEY"
                + ", DEL_YN"
                + ", UPD_DATE"
                + " , BAND_VERSION"
                + " FROM TB_BAND_DATA WHERE EMAIL = ? AND SYNC_KEY = 0  AND DATA_TYPE = '" + TYPE_HEARTRATE + "' "
                + "ORDER BY COLLECT_DATE ASC LIMIT 1000;", new String[]{email});

    }

    /**
     * Runs the same upload query for sleep rows; their stage rows in TB_SLEEP_STATUS are not part
     * of it.
     */
    public Cursor selectAsyncBandSleepDataList(String email) {

        return mDatabase.rawQuery("SELECT DATA_KEY"

                + ", COLLECT_DATE"
                + ", EMAIL"
                + ", DATA_TYPE"
                + ", STEP"
                + ", CALORIES"
                + ", DISTANCE"
                + ", EX_AMOUNT"
                + ", EX_TIME"
                + ", EX_LEVEL"
                + ", SLEEP_STAT"
                + ", SLEEP_LEVEL"
                + ", HEART_RATE"
                + ", AWAKE_COUNT"
                + ", AWAKE_SLEEP_TIME"
                + ", DEEP_SLEEP_TIME"
                + ", LIGHT_SLEEP_TIME"
                + ",  SLEEP_TIME"
                + ", GETUP_TIME"
                + ", SYNC_KEY"
                + ", DEL_YN"
                + ", UPD_DATE"
                + ", BAND_VERSION"
                + " FROM TB_BAND_DATA WHERE EMAIL = ? AND SYNC_KEY = 0  AND DATA_TYPE = '" + TYPE_SLEEP + "' "
                + "ORDER BY COLLECT_DATE ASC LIMIT 1000;", new String[]{email});

    }

    public Cursor selectAsyncBandStepDataList(String email) {

        // Runs the same upload query for daily and hourly activity rows together.
        return mDatabase.rawQuery("SELECT DATA_KEY"

                + ", COLLECT_DATE"
                + ", EMAIL"
                + ", DATA_TYPE"
                + ", STEP"
                + ", CALORIES"
                + ", DISTANCE"
                + ", EX_AMOUNT"
                + ", EX_TIME"
                + ", EX_LEVEL"
                + ", SLEEP_STAT"
                + ", SLEEP_LEVEL"
                + ", HEART_RATE"
                + ", AWAKE_COUNT"
                + ", AWAKE_SLEEP_TIME"
                + ", DEEP_SLEEP_TIME"
                + ", LIGHT_SLEEP_TIME"
                + ",  SLEEP_TIME"
                + ", GETUP_TIME"
                + ", SYNC_KEY"
                + ", DEL_YN"
                + ", UPD_DATE"
                + ", BAND_VERSION"
                + " FROM TB_BAND_DATA WHERE EMAIL = ? AND SYNC_KEY = 0  AND (DATA_TYPE = '0' OR DATA_TYPE = '1') "
                + "ORDER BY COLLECT_DATE ASC LIMIT 1000;", new String[]{email});

    }

    /**
     * Returns the newest UPD_DATE among the email's rows of one type, or "" when there are none;
     * the one-argument overload returns null instead. Server rows carry the "#" email, so they
     * never count here.
     */
    public String selectLastUpdDate(String email, int dataType) {
        String date = "";

        Cursor c = mDatabase
                .rawQuery(
                        "SELECT UPD_DATE FROM TB_BAND_DATA WHERE EMAIL = ? AND DATA_TYPE = '" + dataType + "' ORDER BY UPD_DATE DESC LIMIT 1",
                        new String[]{email});
        if (c.getCount() > 0) {
            c.moveToFirst();
            date = c.getString(c.getColumnIndex("UPD_DATE"));
        }
        c.close();
        return date;
    }

    /***
     * 동기화된 이후 데이터
     * @param email
     * @param updDate
     * @return
     */
    public Cursor selectAfterUpdDate(String email, String updDate) {
        // The lower bound is exclusive, so a page of 1000 also takes every row sharing its last
        // UPD_DATE, and paging with that UPD_DATE skips none. Only rows that already have a server
        // SYNC_KEY are returned.
        return mDatabase.rawQuery("SELECT"

                + " HEART_RATE"
                + ", DATA_KEY"
                + ", SYNC_KEY"
                + ", COLLECT_DATE"
                + ", DEL_YN"
                + ", UPD_DATE"
                + ", BAND_VERSION"

                + " FROM TB_BAND_DATA WHERE EMAIL = ? "
                + " AND SYNC_KEY > 0 AND UPD_DATE > ? AND DATA_TYPE = '" + TYPE_HEARTRATE + "' "
                + " AND UPD_DATE <= (SELECT MAX(UPD_DATE) FROM (SELECT UPD_DATE FROM TB_BAND_DATA WHERE EMAIL = ? "
                + " AND SYNC_KEY > 0 AND UPD_DATE > ? AND DATA_TYPE = '" + TYPE_HEARTRATE + "' "
                + "ORDER BY UPD_DATE ASC LIMIT 1000)) "
                + "ORDER BY UPD_DATE ASC", new String[]{email, updDate, email, updDate});
    }


    /**
     * Pages activity rows like selectAfterUpdDate, with daily and hourly types together. Suppose
     * the 1000th row after updDate has UPD_DATE T and four more rows also have T: the outer query
     * returns all 1004, and the next call with T starts after them.
     */
    public Cursor selectAfterStepUpdDate(String email, String updDate) {
        return mDatabase.rawQuery("SELECT"

                        + " DATA_KEY"
                        + ", SYNC_KEY"
                        + ", DATA_TYPE"
                        + ", COLLECT_DATE"
                        + ", STEP"
                        + ", CALORIES"
                        + ", DISTANCE"
                        + ", EX_AMOUNT"
                        + ", EX_TIME"
                        + ", EX_LEVEL"
                        + ", DEL_YN"
                        + ", UPD_DATE"
                        + ", BAND_VERSION"

                        + " FROM TB_BAND_DATA "
                        + "WHERE EMAIL =? AND UPD_DATE > ? "
                        + "AND (DATA_TYPE = '1' OR DATA_TYPE = '0') "
                        + " AND SYNC_KEY > 0 "
                        + " AND UPD_DATE <= (SELECT MAX(UPD_DATE) FROM (SELECT UPD_DATE FROM TB_BAND_DATA "
                        + "WHERE EMAIL =? AND UPD_DATE > ? "
                        + "AND (DATA_TYPE = '1' OR DATA_TYPE = '0') "
                        + " AND SYNC_KEY > 0 "
                        + "ORDER BY UPD_DATE ASC LIMIT 1000)) "
                        + "ORDER BY UPD_DATE ASC"
                , new String[]{email, updDate, email, updDate});
    }

    /**
     * Pages sleep rows the same way and returns every column; stage rows are not included.
     */
    public Cursor selectAfterSleepUpdDate(String email, String updDate) {

        return mDatabase.rawQuery("SELECT DATA_KEY"

                + ", COLLECT_DATE"
                + ", EMAIL"
                + ", DATA_TYPE"
                + ", STEP"
                + ", CALORIES"
                + ", DISTANCE"
                + ", EX_AMOUNT"
                + ", EX_TIME"
                + ", EX_LEVEL"
                + ", SLEEP_STAT"
                + ", SLEEP_LEVEL"
                + ", HEART_RATE"
                + ", AWAKE_COUNT"
                + ", AWAKE_SLEEP_TIME"
                + ", DEEP_SLEEP_TIME"
                + ", LIGHT_SLEEP_TIME"
                + ",  SLEEP_TIME"
                + ", GETUP_TIME"
                + ", SYNC_KEY"
                + ", DEL_YN"
                + ", UPD_DATE"
                + ", BAND_VERSION"
                + " FROM TB_BAND_DATA "
                + "WHERE EMAIL = ? "
                + "AND SYNC_KEY > 0  "
                + "AND DATA_TYPE = '" + TYPE_SLEEP + "' "
                + "AND UPD_DATE > ? "
                + "AND UPD_DATE <= (SELECT MAX(UPD_DATE) FROM (SELECT UPD_DATE FROM TB_BAND_DATA "
                + "WHERE EMAIL = ? "
                + "AND SYNC_KEY > 0  "
                + "AND DATA_TYPE = '" + TYPE_SLEEP + "' "
                + "AND UPD_DATE > ? "
                + "ORDER BY UPD_DATE ASC LIMIT 1000)) "
                + "ORDER BY UPD_DATE ASC;", new String[]{email, updDate, email, updDate});

    }


    /****
     * 걸음수만 체크(일간 데이터(0)와 시간데이터(1))
     * @param email
     * @return
     */

    public String selectLastStepUpdDate(String email) {
        // Holds the newest UPD_DATE of the email's daily and hourly activity rows, or "" when
        // there are none. It checks both activity types together, unlike selectLastUpdDate(email,
        // dataType).
        String date = "";

        Cursor c = mDatabase
                .rawQuery(
                        "SELECT UPD_DATE FROM TB_BAND_DATA WHERE EMAIL = ? AND (DATA_TYPE = '1' OR DATA_TYPE = '0') ORDER BY UPD_DATE DESC LIMIT 1",
                        new String[]{email});
        if (c.getCount() > 0) {
            c.moveToFirst();
            date = c.getString(c.getColumnIndex("UPD_DATE"));
        }

        c.close();
        return date;
    }


    /**
     * syncKey update
     *
     * @param db
     * @param dataKey
     * @param syncKey
     * @return
     */
    public int updateSyncKey(SQLiteDatabase db, int dataKey, int syncKey) {
        // Sets SYNC_KEY through the db argument on the one row with this DATA_KEY. DATA_KEY is the
        // primary key, so the result is 1 when the key exists and 0 otherwise. A positive value
        // moves the row out of the selectAsync* lists and into the SYNC_KEY > 0 queries.
        ContentValues value = new ContentValues();
        value.put(SYNC_KEY, syncKey);
        return db.update(TABLE,
                value,
                DATA_KEY + " = ?",
                new String[]{Integer.toString(dataKey)});
    }

    // 삭제
    public long deleteBandData(String email, String measureDate) {

        ContentValues cv = new ContentValues();
        cv.put(DEL_YN, 1);
        // Column defaults apply only on insert, so UPD_DATE has to be set here by hand; the time
        // comes from the device clock through convertDateTimeStr.
        cv.put(UPD_DATE, CommonUtils.convertDateTimeStr(System.currentTimeMillis()));

        // This is a soft delete. Every row of that day for the email, of any type, gets DEL_YN 1
        // and a new UPD_DATE, so the next sync sends the change. Queries that filter on DEL_YN = 0
        // then skip those rows. Returns the number of rows marked.
        return mDatabase.update(TABLE,
                cv,
                "STRFTIME('%Y-%m-%d', COLLECT_DATE) = ? AND " + EMAIL + " = ?",
                new String[]{measureDate, email});
    }

    /**
     * 최근 UPD_DATE 조회
     */
    public String selectLastUpdDate(String email) {

        // Returns the newest UPD_DATE over all of the email's rows, deleted ones included, or null
        // when there are none. The query allows 100 rows, but only the first, newest one is read.
        Cursor cursor = mDatabase.query(TABLE,
                new String[]{UPD_DATE},
                EMAIL + " = ?",
                new String[]{email},
                null,
                null,
                UPD_DATE + " DESC",
                "100");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String lastDate = cursor.getString(cursor.getColumnIndex(UPD_DATE));
            cursor.close();
            return lastDate;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }


    /**
     * Inserts a server heart row as is, under email + "#", without checking for an existing row.
     * Returns the new DATA_KEY, or -1 if SQLite rejects the row.
     */
    public long insertHeartFromServer(SQLiteDatabase db, BandHeartData bandHeartData) {

        ContentValues cv = new ContentValues();
        cv.put(EMAIL, bandHeartData.getEmail() + "#");
        cv.put(COLLECT_DATE, bandHeartData.getCollectTime());
        cv.put(HEART_RATE, bandHeartData.getHeartrate());
        cv.put(DATA_TYPE, bandHeartData.getDataType());
        cv.put(DEL_YN, bandHeartData.getDelYn());
        cv.put(UPD_DATE, bandHeartData.getUpdDate());
        cv.put(SYNC_KEY, bandHeartData.getSyncKey());
        cv.put(BAND_VERSION, bandHeartData.getBandVersion());
        return db.insert(TABLE, null, cv);

    }

    /**
     * Looks for existing rows by SYNC_KEY alone, with no email or type in the condition. If any is
     * found, every row with that key is overwritten and the update count is returned; otherwise a
     * new row is inserted and its DATA_KEY is returned.
     */
    public long insertOrUpdateHeartFromServer(SQLiteDatabase db, BandHeartData bandHeartData) {

        ContentValues cv = new ContentValues();
        cv.put(EMAIL, bandHeartData.getEmail() + "#");
        cv.put(COLLECT_DATE, bandHeartData.getCollectTime());
        cv.put(HEART_RATE, bandHeartData.getHeartrate());
        cv.put(DATA_TYPE, bandHeartData.getDataType());
        cv.put(DEL_YN, bandHeartData.getDelYn());
        cv.put(UPD_DATE, bandHeartData.getUpdDate());
        cv.put(SYNC_KEY, bandHeartData.getSyncKey());
        cv.put(BAND_VERSION, bandHeartData.getBandVersion());

        Cursor cursor = db.query(TABLE,
                new String[]{DATA_KEY},
                SYNC_KEY + " = ?",
                new String[]{Integer.toString(bandHeartData.getSyncKey())},
                null, null, null);

        if (cursor.getCount() > 0) {
            Logger.test("BandSyncTest", "심박 업데이트2");
            cursor.close();
            return db.update(TABLE, cv, SYNC_KEY + " = ?",
                    new String[]{Integer.toString(bandHeartData.getSyncKey())});
        } else {
            cursor.close();
            Logger.test("BandSyncTest", "심박 삽입2 " + cv);
            cv.put(SYNC_KEY, bandHeartData.getSyncKey());
            return db.insert(TABLE, null, cv);
        }


    }

    /**
     * Inserts the server sleep row, finds its DATA_KEY by SYNC_KEY and stores the stage rows under
     * that key. GETUP_TIME takes the collect time, as on local rows, where COLLECT_DATE is the
     * wake-up time. Nothing here runs in a transaction, and the method returns 1 whenever it
     * finishes, whatever the inserts returned.
     */
    public long insertSleepFromServer(SQLiteDatabase db, BandSleepData bandSleepData) {

        ContentValues cv = new ContentValues();
        cv.put(EMAIL, bandSleepData.getEmail() + "#");
        cv.put(COLLECT_DATE, bandSleepData.getCollectTime());
        cv.put(DATA_TYPE, bandSleepData.getDataType());
        cv.put(SLEEP_STAT, bandSleepData.getSleepStat());
        cv.put(DEEP_SLEEP_TIME, bandSleepData.getDeepSleepTime());
        cv.put(LIGHT_SLEEP_TIME, bandSleepData.getLightSleepTime());
        cv.put(AWAKE_SLEEP_TIME, bandSleepData.getAwakeSleepTime());
        cv.put(AWAKE_COUNT, bandSleepData.getAwakeCount());
        cv.put(SLEEP_TIME, bandSleepData.getSleepTime());
        cv.put(DEL_YN, bandSleepData.getDelYn());
        cv.put(UPD_DATE, bandSleepData.getUpdDate());
        cv.put(GETUP_TIME, bandSleepData.getCollectTime());
        cv.put(BAND_VERSION, bandSleepData.getBandVersion());
        cv.put(SYNC_KEY, bandSleepData.getSyncKey());
        db.insert(TABLE, null, cv);

        // Takes the first row whose SYNC_KEY matches; if none matches, the stages go under
        // DATA_KEY 0.
        Cursor cursor = db.query(TABLE,
                new String[]{DATA_KEY},
                SYNC_KEY + " = ?",
                new String[]{Integer.toString(bandSleepData.getSyncKey())},
                null, null, null);

        int dataKey;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            dataKey = cursor.getInt(cursor.getColumnIndex(DATA_KEY));
        } else {
            dataKey = 0;
        }
        cursor.close();

        for (SleepStatusData data : bandSleepData.getSleepDataList()) {
            ContentValues sleepValue = new ContentValues();
            sleepValue.put("DURATION", data.getDuration());
            // convertTimeMillis yields milliseconds, and integer division by 1000 turns them into
            // the whole seconds that insertSleepData stores, dropping any remainder: 1500 ms
            // becomes 1.
            sleepValue.put("START_TIME", CommonUtils.convertTimeMillis(data.getStartTime()) / 1000);
            sleepValue.put("END_TIME", CommonUtils.convertTimeMillis(data.getEndTime()) / 1000);
            sleepValue.put("STATUS", data.getStatus());
            sleepValue.put("DATA_KEY", dataKey);

            db.insert("TB_SLEEP_STATUS", null, sleepValue);
        }

        return 1;

    }


    /**
     * If a row with this SYNC_KEY exists, it is updated and the method returns the update count at
     * once, so its stage rows are left as they were. Only the insert path goes on to write stages,
     * under the DATA_KEY read back after the insert.
     */
    public long insertOrUpdateSleepFromServer(SQLiteDatabase db, BandSleepData bandSleepData) {

        ContentValues cv = new ContentValues();
        cv.put(EMAIL, bandSleepData.getEmail() + "#");
        cv.put(COLLECT_DATE, bandSleepData.getCollectTime());
        cv.put(DATA_TYPE, bandSleepData.getDataType());
        cv.put(SLEEP_STAT, bandSleepData.getSleepStat());
        cv.put(DEEP_SLEEP_TIME, bandSleepData.getDeepSleepTime());
        cv.put(LIGHT_SLEEP_TIME, bandSleepData.getLightSleepTime());
        cv.put(AWAKE_SLEEP_TIME, bandSleepData.getAwakeSleepTime());
        cv.put(AWAKE_COUNT, bandSleepData.getAwakeCount());
        cv.put(SLEEP_TIME, bandSleepData.getSleepTime());
        cv.put(DEL_YN, bandSleepData.getDelYn());
        cv.put(UPD_DATE, bandSleepData.getUpdDate());
        cv.put(GETUP_TIME, bandSleepData.getCollectTime());
        cv.put(BAND_VERSION, bandSleepData.getBandVersion());

        Cursor cursor = db.query(TABLE,
                new String[]{DATA_KEY},
                SYNC_KEY + " = ?",
                new String[]{Integer.toString(bandSleepData.getSyncKey())},
                null, null, null);

        if (cursor.getCount() > 0) {
            cursor.close();
            return db.update(TABLE, cv, SYNC_KEY + " = ?",
                    new String[]{Integer.toString(bandSleepData.getSyncKey())});
        } else {
            cursor.close();
            cv.put(SYNC_KEY, bandSleepData.getSyncKey());
            // The insert's return value is not used; the DATA_KEY is looked up again by SYNC_KEY
            // below.
            db.insert(TABLE, null, cv);
        }

        Cursor cursor2 = db.query(TABLE,
                new String[]{DATA_KEY},
                SYNC_KEY + " = ?",
                new String[]{Integer.toString(bandSleepData.getSyncKey())},
                null, null, null);

        int dataKey;
        if (cursor2.getCount() > 0) {
            cursor2.moveToFirst();
            dataKey = cursor2.getInt(cursor2.getColumnIndex(DATA_KEY));
        } else {
            dataKey = 0;
        }
        cursor2.close();

        for (SleepStatusData data : bandSleepData.getSleepDataList()) {
            ContentValues sleepValue = new ContentValues();
            sleepValue.put("DURATION", data.getDuration());
            sleepValue.put("START_TIME", CommonUtils.convertTimeMillis(data.getStartTime()) / 1000);
            sleepValue.put("END_TIME", CommonUtils.convertTimeMillis(data.getEndTime()) / 1000);
            sleepValue.put("STATUS", data.getStatus());
            sleepValue.put("DATA_KEY", dataKey);

            db.insert("TB_SLEEP_STATUS", null, sleepValue);
        }

        return 1;

    }


    /**
     * Inserts a server activity row as is, under the "#" email, without a duplicate check. Returns
     * the new DATA_KEY or -1.
     */
    public long insertStepFromServer(SQLiteDatabase db, BandStepData bandStepData) {

        ContentValues cv = new ContentValues();
        cv.put(EMAIL, bandStepData.getEmail() + "#");
        cv.put(DATA_TYPE, bandStepData.getDataType());
        cv.put(COLLECT_DATE, bandStepData.getCollectTime());
        cv.put(STEP, bandStepData.getStep());
        cv.put(CALORIES, bandStepData.getCalorie());
        cv.put(DISTANCE, bandStepData.getDistance());
        cv.put(EX_AMOUNT, bandStepData.getExAmount());
        cv.put(EX_TIME, bandStepData.getExTime());
        cv.put(EX_LEVEL, bandStepData.getExLevel());
        cv.put(DEL_YN, bandStepData.getDelYn());
        cv.put(UPD_DATE, bandStepData.getUpdDate());
        cv.put(SYNC_KEY, bandStepData.getSyncKey());
        cv.put(BAND_VERSION, bandStepData.getBandVersion());

        return db.insert(TABLE, null, cv);

    }


    /**
     * Updates or inserts by SYNC_KEY like insertOrUpdateHeartFromServer, for activity rows.
     * SYNC_KEY is added to the values only on the insert path; the update leaves the matched key
     * unchanged.
     */
    public long insertOrUpdateStepFromServer(SQLiteDatabase db, BandStepData bandStepData) {

        ContentValues cv = new ContentValues();
        cv.put(EMAIL, bandStepData.getEmail() + "#");
        cv.put(DATA_TYPE, bandStepData.getDataType());
        cv.put(COLLECT_DATE, bandStepData.getCollectTime());
        cv.put(STEP, bandStepData.getStep());
        cv.put(CALORIES, bandStepData.getCalorie());
        cv.put(DISTANCE, bandStepData.getDistance());
        cv.put(EX_AMOUNT, bandStepData.getExAmount());
        cv.put(EX_TIME, bandStepData.getExTime());
        cv.put(EX_LEVEL, bandStepData.getExLevel());
        cv.put(DEL_YN, bandStepData.getDelYn());
        cv.put(UPD_DATE, bandStepData.getUpdDate());
        cv.put(BAND_VERSION, bandStepData.getBandVersion());

        Cursor cursor = db.query(TABLE,
                new String[]{DATA_KEY},
                SYNC_KEY + " = ?",
                new String[]{Integer.toString(bandStepData.getSyncKey())},
                null, null, null);

        if (cursor.getCount() > 0) {
            cursor.close();
            Logger.test(TAG, "step 업데이트");
            return db.update(TABLE, cv, SYNC_KEY + " = ?",
                    new String[]{Integer.toString(bandStepData.getSyncKey())});
        } else {
            cursor.close();
            cv.put(SYNC_KEY, bandStepData.getSyncKey());
            return db.insert(TABLE, null, cv);
        }

    }


    /**
     * 업데이트 된 녀석들 가져오기
     *
     * @param email
     * @param updDate
     * @return
     */
    public Cursor selectUpdatedData(String email, String updDate) {
        // Returns all columns of the email's synced rows of every type whose UPD_DATE sorts after
        // updDate as text, with no limit and no order.
        return mDatabase.query(TABLE,
                null,
                EMAIL + " = ? AND SYNC_KEY > 0 AND " + UPD_DATE + " > ?",
                new String[]{email, updDate},
                null,
                null,
                null,
                null);
    }


    /**
     * Returns every row of the email, of all types and including deleted ones, in no set order.
     */
    public Cursor selectAllBandData(String email) {
        return mDatabase.query(TABLE,
                null,
                EMAIL + " = ?",
                new String[]{email},
                null,
                null,
                null,
                null);
    }

    /**
     * Clears every server key of the email, so all its rows count as unsynced again. They return
     * to the selectAsync* lists and drop out of every SYNC_KEY > 0 query, and selectLatestSyncKey
     * then returns 0.
     */
    public void updateSynckey(String email) {

        mDatabase.execSQL("UPDATE TB_BAND_DATA SET SYNC_KEY = 0 WHERE EMAIL = ?;", new Object[]{email});

    }

    /**
     * Returns the email's rows whose UPD_DATE sorts after the fixed cutoff in the condition. A
     * NULL UPD_DATE fails the comparison and is left out.
     */
    public Cursor selectAll(String email) {
        return mDatabase.query("TB_BAND_DATA",
                null,
                EMAIL + " = ? AND UPD_DATE > ?",
                new String[]{email, "2016-01-01 00:00:00"},
                null,
                null,
                null,
                null);
    }

    public Cursor selectSleepStatusAll(String email) {
        return mDatabase.query("TB_SLEEP_STATUS",
                null,
                EMAIL + " = ? AND UPD_DATE > ?",
                new String[]{email, "2016-01-01 00:00:00"},
                null,
                null,
                null,
                null);
    }


    public long selectLatestSyncKey(String email, int dataType) {

        // The aggregate always returns one row, so the else branch is never taken. The result is 0
        // when the email has no positive key of this type; deleted rows count, so their keys are
        // not asked for again.
        Cursor cursor = mDatabase.rawQuery("SELECT IFNULL(MAX(SYNC_KEY), 0) AS SYNC_KEY FROM TB_BAND_DATA WHERE EMAIL = ? AND DATA_TYPE = '" + dataType + "' AND SYNC_KEY > 0;", new String[]{email});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            long syncKey = cursor.getLong(cursor.getColumnIndex(SYNC_KEY));
            cursor.close();
            return syncKey;
        } else {
            cursor.close();
            return 0;
        }

    }


    /**
     * Returns the highest SYNC_KEY among the email's activity rows, or 0 when there is none. No
     * SYNC_KEY > 0 test is needed, because unsynced rows hold 0 and can't raise the maximum. The
     * result is an int, unlike the long from selectLatestSyncKey.
     */
    public int selectLatestStepSyncKey(String email) {

        Cursor cursor = mDatabase.rawQuery("SELECT IFNULL(MAX(SYNC_KEY), 0) AS SYNC_KEY FROM TB_BAND_DATA WHERE EMAIL = ? AND (DATA_TYPE = '1' OR DATA_TYPE = '0');", new String[]{email});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int syncKey = cursor.getInt(cursor.getColumnIndex(SYNC_KEY));
            cursor.close();
            return syncKey;
        } else {
            cursor.close();
            return 0;
        }

    }

    /**
     * Returns the email's synced activity rows, deleted ones included, ordered by UPD_DATE.
     */
    public Cursor test_selectAllStepData(String email) {

        return mDatabase.rawQuery(
                "SELECT DATA_KEY, SYNC_KEY, COLLECT_DATE, CALORIES, DISTANCE, DEL_YN, STEP, DATA_TYPE, UPD_DATE FROM TB_BAND_DATA  WHERE EMAIL = ? AND SYNC_KEY > 0 AND (DATA_TYPE = '1' OR DATA_TYPE = '0') ORDER BY UPD_DATE;"
                , new String[]{email});
    }


    /**
     * Returns at most 100 heart rows whose COLLECT_DATE sorts strictly after date as text, oldest
     * first. Deleted rows are included.
     */
    public Cursor selectHeartDataAfter(String date, String email) {
        return mDatabase.rawQuery("SELECT DATA_KEY, COLLECT_DATE, HEART_RATE  "
                        + "FROM TB_BAND_DATA "
                        + "WHERE DATA_TYPE = '3' "
                        + "AND COLLECT_DATE > ? "
                        + "AND EMAIL = ? ORDER BY COLLECT_DATE ASC LIMIT 100;"
                , new String[]{date, email});
    }

    /**
     * Returns at most 100 heart rows whose DATA_KEY is above dataKey, ordered by collection time
     * rather than by key. dataKey is an int, so splicing it in yields a plain number.
     */
    public Cursor selectHeartDataAfterDataKey(int dataKey, String email) {
        return mDatabase.rawQuery("SELECT DATA_KEY, COLLECT_DATE, HEART_RATE  "
                        + "FROM TB_BAND_DATA "
                        + "WHERE DATA_TYPE = '3' "
                        + "AND DATA_KEY > " + dataKey + " "
                        + "AND EMAIL = ? ORDER BY COLLECT_DATE ASC LIMIT 100;"
                , new String[]{email});
    }

    /**
     * Returns the row with this DATA_KEY, or an empty cursor. There is no type check, so a heart
     * or sleep key returns that row with its default step values.
     */
    public Cursor selectStepData(int dataKey) {
        return mDatabase.rawQuery("SELECT DATA_KEY, COLLECT_DATE, STEP, CALORIES, DISTANCE "
                    + "FROM TB_BAND_DATA "
                    + "WHERE DATA_KEY = " + dataKey
                , null);
    }

    /**
     * Returns one row per day of daily-activity rows between the inclusive day bounds. The bounds
     * are compared with the formatted day, so they should be bare 'yyyy-MM-dd'. With two MAX
     * aggregates, CALORIES, DISTANCE and COLLECT_DATE are bare columns that SQLite takes from one
     * row of the group, not necessarily the row with the most steps.
     */
    public Cursor selectExternalSyncData(String startDate, String endDate, String email) {
        return mDatabase.rawQuery("SELECT IFNULL(MAX(STEP) , 0) AS STEP, CALORIES, DISTANCE, STRFTIME('%Y-%m-%d', COLLECT_DATE) AS DAILY, COLLECT_DATE, MAX(DATA_KEY) AS DATA_KEY  FROM TB_BAND_DATA  WHERE EMAIL = ? AND DEL_YN = 0 AND  STRFTIME('%Y-%m-%d', COLLECT_DATE) >= ? AND  STRFTIME('%Y-%m-%d', COLLECT_DATE) <= ? AND DATA_TYPE = 0 GROUP BY DAILY ORDER BY DAILY ASC;", new String[]{email, startDate, endDate});
    }

    /**
     * 일간 최초 걸음수 날짜
     *
     * @param date
     * @param email
     * @return
     */
    public long selectFistStepDay(String date, String email) {
        // The pattern matches the STRFTIME format in the query. Parsing uses the device's default
        // time zone, so the result is the epoch milliseconds of that local wall-clock time, or 0
        // when the day has no live activity row.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long fistStepMin = 0;

        // Sorting ascending with LIMIT 1 yields the earliest activity row of the day.
        Cursor cursor = mDatabase.rawQuery("SELECT STRFTIME('%Y-%m-%d %H:%M:%S', COLLECT_DATE) AS COLLECT_DATE FROM TB_BAND_DATA WHERE EMAIL = ?                          AND STRFTIME('%Y-%m-%d', COLLECT_DATE)=?                          AND (DATA_TYPE = '0' OR DATA_TYPE = '1')                          AND DEL_YN = 0  ORDER BY COLLECT_DATE LIMIT 1;", new String[]{email, date});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String date1 = cursor.getString(cursor.getColumnIndex("COLLECT_DATE"));

            Date date2 = null;
            try {
                date2 = simpleDateFormat.parse(date1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            fistStepMin = date2.getTime();
        }
        cursor.close();
        return fistStepMin;
    }


    /**
     * @param date  날짜
     * @param email 이메일
     * @return 특정 날짜 이후 데이터 리스트
     */
    public Cursor selectStepDataBefore(String date, String email) {
        Logger.test(TAG, "email =  date = " + date);
        // Returns the daily and hourly activity rows whose COLLECT_DATE sorts strictly after date
        // as text, oldest first, with no limit and with deleted rows included.
        return mDatabase.rawQuery("SELECT DATA_KEY, COLLECT_DATE, STEP, CALORIES, DATA_TYPE, DISTANCE "
                        + "FROM TB_BAND_DATA "
                        + "WHERE (DATA_TYPE = '0' OR DATA_TYPE = '1') "
                        + "AND COLLECT_DATE > ? "
                        + "AND EMAIL = ? ORDER BY COLLECT_DATE ASC;"
                , new String[]{date, email});
    }

    /**
     * Same transaction rule as insertActivityList. Here the band time is in seconds, and 1000L
     * keeps the multiplication in long. Seconds around 1.5 billion times 1000 would not fit in an
     * int. BAND_VERSION is always 2 for these rows. Their records carry no battery level, so
     * BATTERY_VOLTAGE is -1, which selectRecentBatteryVoltage's callers take as no reading.
     */
    public boolean insertZivaActivityList(int dataType, List<PedometerData> data, String email) {

        mDatabase.beginTransaction();

        try {
            for (PedometerData info : data) {
                ContentValues cv = new ContentValues();
                cv.put(COLLECT_DATE, CommonUtils.convertDateTimeStr(info.getUtc() * 1000L));
                cv.put(EMAIL, email);
                cv.put(DATA_TYPE, dataType);
                cv.put(STEP, info.getWalkSteps());
                cv.put(CALORIES, info.getCalories());
                cv.put(DISTANCE, info.getDistance());
                cv.put(EX_AMOUNT, info.getExamount());
                cv.put(EX_TIME, info.getExerciseTime());
                cv.put(EX_LEVEL, info.getIntensityLevel());
                cv.put(SLEEP_STAT, info.getSleepStatus());
                cv.put(BATTERY_VOLTAGE, -1);
                cv.put(BAND_VERSION, 2);
                mDatabase.insert(TABLE, null, cv);

                Logger.test("ZivaBandSyncTest", "활동 인서트 cv = " + cv.toString());
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

            mDatabase.endTransaction();
            return false;
        }

        mDatabase.endTransaction();

        return true;
    }
}
