/*
 * Records sleep segments, each with a status, start time, end time and duration, grouped by an
 * integer session key, and returns them as raw cursors. The table has no primary key, so every
 * insert adds a row, and inserting the same segment twice stores it twice. The caller owns each
 * returned cursor and must close it.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TBSleepStatus {

    public static final String TABLE = "TB_SLEEP_STATUS";
    public static final String DATA_KEY = "DATA_KEY";
    public static final String DURATION = "DURATION";
    public static final String END_TIME = "END_TIME";
    public static final String START_TIME = "START_TIME";
    public static final String STATUS = "STATUS";

    /**
     * DATA_KEY is the only required column, and it is not unique, so one session key groups many
     * segments.
     */
    public static final String CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                    DATA_KEY        + "        INTEGER    NOT NULL,"    +
                    DURATION        + "        INTEGER    DEFAULT 0, "  +
                    END_TIME        + "        INTEGER    DEFAULT 0, "  +
                    START_TIME      + "      INTEGER    DEFAULT 0, "  +
                    STATUS          + "          INTEGER    DEFAULT 0); " +
            "";

    private SQLiteDatabase mDatabase;

    public TBSleepStatus(SQLiteDatabase db) {
        mDatabase = db;
    }

    /**
     * 알고리즘으로 계산된 측정 데이터를 DB에 Insert.
     *
     * @param dataKey
     * @param status
     * @param startTime
     * @param endTime
     * @param duration
     */
    public void insertSleepStatusData(int dataKey, int status, int startTime, int endTime, int duration) {
        ContentValues values = new ContentValues();
        values.put(TBSleepStatus.DATA_KEY   , dataKey);
        values.put(TBSleepStatus.STATUS     , status);
        values.put(TBSleepStatus.START_TIME , startTime);
        values.put(TBSleepStatus.END_TIME   , endTime);
        values.put(TBSleepStatus.DURATION   , duration);

        mDatabase.insert(TBSleepStatus.TABLE, null, values);
    }

    /**
     * 해당 세션 key의 수면 리스트를 구한다.
     *
     * @param dataKey
     * @return
     */
    public Cursor selectSleepStatusList(int dataKey) {
        // dataKey is an int and is written straight into the SQL text. The segments of the session
        // come back ordered by START_TIME.
        String sql =
                "SELECT " +
                        DATA_KEY + ", " +
                        DURATION + ", " +
                        START_TIME + ", " +
                        END_TIME + ", " +
                        STATUS +
                        " FROM " + TABLE +
                        " WHERE " +
                        DATA_KEY + " = " + dataKey +
                        " ORDER BY " +
                        START_TIME + " ASC";

        Cursor cursor = mDatabase.rawQuery(sql, null);
        return cursor;
    }

    /**
     * 모든 수면 데이터를 구한다.
     *
     * @return
     */
    public Cursor selectSleepStatusAllData() {
        // This returns every column of every row, in no guaranteed order.
        Cursor cursor = mDatabase.query(TABLE, null, null, new String[] {}, null, null, null, null);
        return cursor;
    }
}
