/*
 * Keeps one summary row per running session, keyed by email, broadcast id and start time in
 * milliseconds, and answers day-based queries over those rows. insertRunningStatusData builds the
 * row from the first running state of a packet, formats its start time as MEASURE_TIME and
 * publishes that string in the static lastMeasureTime, which TBRunningHeartrate then reads for the
 * heart rates of the same session. selectSummaryRunningData turns the sessions that start within
 * 24 hours of a given millisecond instant into RunningData objects. selectExistDayList lists the
 * calendar days that have sessions. delRunningStatus hides a session by setting DEL_YN to 1, and
 * both selects skip such rows.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrovia.ble.bean.PedometerRunningStatus;
import com.calrovia.ble.bean.RunningState;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.runningmode.RunningData;

import java.util.ArrayList;

public class TBRunningStatus {

    public static final String TABLE = "TB_RUNNING_STATUS";

    public static final String EMAIL = "EMAIL";
    public static final String BROADCAST_ID = "BROADCAST_ID";
    public static final String START_UTC = "START_UTC";
    public static final String END_UTC = "END_UTC";
    public static final String TOTAL_STEP = "TOTAL_STEP";
    public static final String AVG_HEARTRATE = "AVG_HEARTRATE";
    public static final String MAX_HEARTRATE = "MAX_HEARTRATE";
    public static final String MAX_CALORIES = "MAX_CALORIES";
    public static final String MAX_PITCH = "MAX_PITCH";
    public static final String AVG_PITCH = "AVG_PITCH";
    public static final String AVG_SPEED = "AVG_SPEED";
    public static final String MEASURE_TIME = "MEASURE_TIME";
    public static final String DEL_YN = "DEL_YN";

    /**
     * The primary key of email, broadcast id and START_UTC limits each device of an account to one
     * summary per start time. The MEASURE_TIME default only applies when no value is put, and the
     * insert here always puts one.
     */
    public static final String CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                    EMAIL           + "                 TEXT       NOT NULL , "    +
                    BROADCAST_ID    + "          TEXT       NOT NULL , "    +
                    START_UTC       + "             LONG       NOT NULL , "    +
                    END_UTC         + "               LONG                , "    +
                    TOTAL_STEP      + "            TEXT       DEFAULT 0, "    +
                    AVG_HEARTRATE   + "         INTEGER    DEFAULT 0, "    +
                    MAX_HEARTRATE   + "         INTEGER    DEFAULT 0, "    +
                    MAX_CALORIES    + "          REAL       DEFAULT 0, "    +
                    MAX_PITCH       + "             INTEGER    DEFAULT 0, "    +
                    AVG_PITCH       + "             INTEGER    DEFAULT 0, "    +
                    AVG_SPEED       + "             INTEGER    DEFAULT 0, "    +
                    MEASURE_TIME    + "          DATETIME   DEFAULT (datetime('now', 'localtime')), "    +
                    DEL_YN          + "                INTEGER    DEFAULT 0" +
                    ", CONSTRAINT " + TABLE + "_PK PRIMARY KEY(" + EMAIL + ", " + BROADCAST_ID + ", " + START_UTC + ")" +
                    ");";
    /**
     * This static field is shared by every instance in the process and is overwritten by each
     * status insert, including inserts whose row ends up as an update.
     */
    public static String lastMeasureTime;

    private SQLiteDatabase mDatabase;

    public TBRunningStatus(SQLiteDatabase db) {
        mDatabase = db;
    }

    /**
     * 알고리즘으로 계산된 측정 데이터를 DB에 Insert.
     *
     * @param runningStatusData
     * @param email
     * @return
     */
    public boolean insertRunningStatusData(PedometerRunningStatus runningStatusData, String email, String broadcastId) {
        // Only the first state of the list is recorded and any further states are ignored. An
        // empty list makes get(0) throw before anything is written.
        RunningState state = runningStatusData.getStateList().get(0);

        ContentValues values = new ContentValues();
        values.put(TBRunningStatus.EMAIL         , email);
        values.put(TBRunningStatus.BROADCAST_ID  , broadcastId);
        // The device reports times in seconds and the table stores milliseconds. The 1000L literal
        // keeps the multiplication in long arithmetic.
        values.put(TBRunningStatus.START_UTC     , state.getStartUTC() * 1000L);
        values.put(TBRunningStatus.END_UTC       , state.getEndUTC() * 1000L);
        values.put(TBRunningStatus.TOTAL_STEP    , runningStatusData.getTotalSteps());
        values.put(TBRunningStatus.AVG_HEARTRATE , runningStatusData.getAvgHeartRate());
        values.put(TBRunningStatus.MAX_HEARTRATE , runningStatusData.getMaxHeartRate());
        values.put(TBRunningStatus.MAX_CALORIES  , runningStatusData.getMaxCalories());
        values.put(TBRunningStatus.MAX_PITCH     , runningStatusData.getMaxPitch());
        values.put(TBRunningStatus.AVG_PITCH     , runningStatusData.getAvgPitch());
        values.put(TBRunningStatus.AVG_SPEED     , runningStatusData.getAvgSpeed());
        // MEASURE_TIME comes from the same start instant as START_UTC, so heart-rate rows tagged
        // with this string can be matched to this session later.
        String measureTime = CommonUtils.convertDateTimeStr(runningStatusData.getStateList().get(0).getStartUTC() * 1000L);
        values.put(TBRunningStatus.MEASURE_TIME  , measureTime);

        lastMeasureTime = measureTime;

        // The method returns true when a new row was created. It returns false when the insert
        // threw, for example on an existing key, and the row with the same email, broadcast id and
        // start time was updated in place instead.
        try {
            mDatabase.insertOrThrow(TBRunningStatus.TABLE, null, values);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            mDatabase.update(TBRunningStatus.TABLE, values
                    , TBRunningStatus.EMAIL + " = ? AND " +
                            TBRunningStatus.BROADCAST_ID + " = ? AND " +
                            TBRunningStatus.START_UTC + " = ?"
                    , new String[]{email, broadcastId,
                            String.valueOf(runningStatusData.getStateList().get(0).getStartUTC() * 1000L)});
            return false;
        }

    }

    /**
     * 선택한 날짜의 걸음 그래프 데이터 리스트를 구한다.
     *
     * @return
     */
    public ArrayList<RunningData> selectSummaryRunningData(long dayMillis, String email, String broadcastId) {
        // The window is half-open: it starts at dayMillis and ends 86,400,000 ms (24 hours) later.
        // For example, a dayMillis of 1,000 selects rows with a START_UTC from 1,000 to
        // 86,400,999.
        Long startUtc = dayMillis;
        Long endUtc = startUtc + 86400000L;

        ArrayList<RunningData> runningDataList = new ArrayList<>();

        // Rows are filtered by the time window, the email and DEL_YN = 0. The broadcast id is not
        // part of the filter, so the sessions of every device of the account come back, oldest
        // start first.
        String sql =
                "SELECT " +
                        EMAIL + ", " +
                        MEASURE_TIME + ", " +
                        START_UTC + ", " +
                        END_UTC + ", " +
                        TOTAL_STEP + ", " +
                        MAX_CALORIES + ", " +
                        MAX_HEARTRATE + ", " +
                        AVG_HEARTRATE + ", " +
                        MAX_PITCH + ", " +
                        AVG_PITCH +
                        " FROM " + TABLE +
                        " WHERE " +
                        START_UTC + " >= " + startUtc + " AND " +
                        START_UTC + " < " + endUtc + " AND " +
                        EMAIL + " = ?" + " AND " +
                        DEL_YN + " = " + 0 +
                        " ORDER BY " +
                        START_UTC + " ASC";

        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(email)});
        while (cursor.moveToNext()) {
            RunningData data = new RunningData();
            data.setEmail(cursor.getString(cursor.getColumnIndex(TBRunningStatus.EMAIL)));
            data.setMeasureTime(cursor.getString(cursor.getColumnIndex(TBRunningStatus.MEASURE_TIME)));
            data.setTotalSteps(cursor.getInt(cursor.getColumnIndex(TBRunningStatus.TOTAL_STEP)));
            data.setCalories(cursor.getFloat(cursor.getColumnIndex(TBRunningStatus.MAX_CALORIES)));
            data.setMaxHeartrate(cursor.getInt(cursor.getColumnIndex(TBRunningStatus.MAX_HEARTRATE)));
            data.setAvgHeartrate(cursor.getInt(cursor.getColumnIndex(TBRunningStatus.AVG_HEARTRATE)));
            data.setMaxPitch(cursor.getInt(cursor.getColumnIndex(TBRunningStatus.MAX_PITCH)));
            data.setAvgPitch(cursor.getInt(cursor.getColumnIndex(TBRunningStatus.AVG_PITCH)));
            data.setStartUtc(cursor.getLong(cursor.getColumnIndex(TBRunningStatus.START_UTC)));
            data.setEndUtc(cursor.getLong(cursor.getColumnIndex(TBRunningStatus.END_UTC)));

            runningDataList.add(data);
        }
        // The cursor is closed here, so the caller gets plain objects and nothing to release.
        cursor.close();
        return runningDataList;
    }

    public ArrayList<String> selectExistDayList(String email, String broadcastId) {
        ArrayList<String> datas = new ArrayList<>();

        // STRFTIME cuts MEASURE_TIME down to its date, and GROUP BY collapses the sessions into
        // one entry per day that has at least one non-deleted session. With no ORDER BY, the order
        // of the days is left to SQLite.
        String sql =
                "SELECT STRFTIME('%Y-%m-%d', MEASURE_TIME) AS DAILY" +
                        " FROM " + TBRunningStatus.TABLE +
                        " WHERE " +
                        TBRunningStatus.EMAIL + " = ?" + " AND " +
                        TBRunningStatus.DEL_YN + " = " + 0 +
                        " GROUP BY DAILY";

        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(email)});
        while (cursor.moveToNext()) {
            datas.add(cursor.getString(cursor.getColumnIndex("DAILY")));
        }

        cursor.close();

        return datas;
    }

    /**
     * This is a soft delete: the row stays in the table but drops out of both selects. The key
     * columns are written back with the same values they are matched on. The return value is the
     * number of rows changed, which the primary key limits to 0 or 1.
     */
    public long delRunningStatus(String email, String broadcastId, long startTime) {
        ContentValues values = new ContentValues();
        values.put(TBRunningStatus.DEL_YN       , 1);
        values.put(TBRunningStatus.START_UTC    , startTime);
        values.put(TBRunningStatus.EMAIL       , email);
        values.put(TBRunningStatus.BROADCAST_ID, broadcastId);

        return mDatabase.update(TBRunningStatus.TABLE, values
                , TBRunningStatus.START_UTC + " = ? AND " +
                        TBRunningStatus.EMAIL + " = ? AND " +
                        TBRunningStatus.BROADCAST_ID + " = ?"
                , new String[]{String.valueOf(startTime), email, broadcastId});
    }
}
