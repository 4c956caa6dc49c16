/*
 * Stores each heart-rate sample of a running session as its own row, keyed by account email,
 * broadcast id and sample time in milliseconds, and reads one session's samples back.
 * insertRunningHeartData spreads the samples of one packet across time from a start UTC and a
 * fixed delta. It tags every row with the measure time that
 * TBRunningStatus.insertRunningStatusData last published in its static field, so the status row of
 * a session has to be written before its heart rates. selectMeasure finds the samples again by
 * that same measure time.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrovia.ble.bean.PedometerHeartRateData;
import com.renlelio.android.component.CommonUtils;

import java.util.ArrayList;

public class TBRunningHeartrate {

    public static final String TABLE = "TB_RUNNING_HEARTRATE";

    public static final String EMAIL = "EMAIL";
    public static final String BROADCAST_ID = "BROADCAST_ID";
    public static final String UTC = "UTC";
    public static final String HEARTRATE = "HEARTRATE";
    public static final String MEASURE_TIME = "MEASURE_TIME";
    public static final String DEL_YN = "DEL_YN";

    /**
     * The composite primary key of email, broadcast id and UTC allows one row per sample per
     * account and device. Writing the same sample again hits this key, and the insert method turns
     * that into an update.
     */
    public static final String CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                    EMAIL           + "                 TEXT       NOT NULL, " +
                    BROADCAST_ID    + "          TEXT       NOT NULL, " +
                    UTC             + "                   LONG       NOT NULL, " +
                    HEARTRATE       + "             INTEGER            , " +
                    MEASURE_TIME    + "          DATETIME   DEFAULT (datetime('now', 'localtime')), " +
                    DEL_YN          + "                INTEGER    DEFAULT 0, " +
                    "CONSTRAINT " + TABLE + "_PK PRIMARY KEY(" + EMAIL + ", " + BROADCAST_ID + ", " + UTC +")" +
                    ");";

    private SQLiteDatabase mDatabase;

    public TBRunningHeartrate(SQLiteDatabase db) {
        mDatabase = db;
    }

    /**
     * 알고리즘으로 계산된 측정 데이터를 DB에 Insert.
     *
     * @param heartrateData
     * @param email
     */
    public void insertRunningHeartData(PedometerHeartRateData heartrateData, String email, String broadcastId) {
        ArrayList<Integer> heartrates = new ArrayList<>();
        heartrates.addAll(heartrateData.getHeartRates());

        long fistUtc = heartrateData.getUtc();
        CommonUtils.convertDateTimeStr(fistUtc * 1000);
        // This value is null until insertRunningStatusData has run at least once in the process,
        // and after that it holds the most recently inserted session's time, whichever session
        // that was.
        String measureTime = TBRunningStatus.lastMeasureTime;

        for (int i = 0; i < heartrates.size(); i++) {
            // Sample i sits i deltas after the first one, and the sum is scaled by 1000 into
            // milliseconds. For example, a first UTC of 1,700,000,000, a delta of 5 and i = 2 give
            // (1,700,000,000 + 10) × 1000 = 1,700,000,010,000.
            long utcTime = (fistUtc + (heartrateData.getDeltaUtc() * i)) * 1000;
            ContentValues values = new ContentValues();
            values.put(TBRunningHeartrate.EMAIL         , email);
            values.put(TBRunningHeartrate.BROADCAST_ID  , broadcastId);
            values.put(TBRunningHeartrate.HEARTRATE     , heartrates.get(i));
            values.put(TBRunningHeartrate.UTC           , utcTime);
            values.put(TBRunningHeartrate.MEASURE_TIME  , measureTime);

            // Any exception from the insert, a duplicate key among them, falls back to updating
            // the row with the same email, broadcast id and UTC, so the latest heart rate and
            // measure time overwrite the stored ones.
            try {
                mDatabase.insertOrThrow(TBRunningHeartrate.TABLE, null, values);
            } catch(Exception e) {
                e.printStackTrace();
                mDatabase.update(TBRunningHeartrate.TABLE, values
                        , TBRunningHeartrate.EMAIL + " = ? AND " +
                                TBRunningHeartrate.BROADCAST_ID + " = ? AND " +
                                TBRunningHeartrate.UTC + " = ?"
                        , new String[]{email, broadcastId, String.valueOf(utcTime)});
            }
        }
    }

    /**
     * MEASURE_TIME is matched exactly, not by date range, so measureDay must equal the string
     * written at insert. Rows come back in ascending time order, and the caller owns the returned
     * cursor and must close it.
     */
    public Cursor selectMeasure(String email, String measureDay) {
        String sql = "SELECT " +
                            UTC + ", " +
                            HEARTRATE +
                        " FROM " + TABLE +
                        " WHERE " +
                            EMAIL + "=?" + " AND " +
                            MEASURE_TIME + "=?" +
                        " ORDER BY " +
                            UTC + " ASC";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{email, measureDay});
        return cursor;
    }

}
