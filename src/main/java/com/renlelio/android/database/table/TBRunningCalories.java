/*
 * Stores calorie samples from a pedometer reading in TB_RUNNING_CALORIES, one row per sample,
 * keyed by user, broadcast id and millisecond timestamp. insertRunningCaloriesData spreads the
 * samples across time and writes them, and selectMeasure reads them back in time order.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrovia.ble.bean.PedometerRunningCalorieData;
import com.renlelio.android.component.CommonUtils;

import java.util.List;

public class TBRunningCalories {

    public static final String EMAIL = "EMAIL";
    public static final String BROADCAST_ID = "BROADCAST_ID";
    public static final String UTC = "UTC";
    public static final String CALORIES = "CALORIES";
    public static final String MEASURE_TIME = "MEASURE_TIME";
    public static final String DEL_YN = "DEL_YN";

    public static final String TABLE = "TB_RUNNING_CALORIES";

    /**
     * The primary key allows one calorie value per user, device broadcast id and timestamp, so
     * writing the same sample again replaces it through the update fallback.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (" + EMAIL + "                 TEXT       NOT NULL"
            + ", " + BROADCAST_ID + "          TEXT       NOT NULL"
            + ", " + UTC + "                   LONG       NOT NULL"
            + ", " + CALORIES + "              REAL               "
            + ", " + MEASURE_TIME + "          DATETIME   DEFAULT (datetime('now', 'localtime'))"
            + ", " + DEL_YN + "                INTEGER    DEFAULT 0"
            + ", CONSTRAINT " + TABLE + "_PK PRIMARY KEY" + "(" + EMAIL + ", " + BROADCAST_ID + ", " + UTC + ")"
            + ");";

    private SQLiteDatabase mDatabase;

    public TBRunningCalories(SQLiteDatabase database) {
        this.mDatabase = database;
    }

    public void insertRunningCaloriesData(PedometerRunningCalorieData data, String userId, String broadcastId) {

        List<Float> calories = (List<Float>) data.getCalories();

        // getUtc is in seconds, and multiplying by 1000 turns it into milliseconds for storage.
        long utc = data.getUtc() * 1000L;
        long nextUtc;
        String lastMeasureTime;

        lastMeasureTime = CommonUtils.convertDateTimeStr(utc);
        lastMeasureTime = TBRunningStatus.lastMeasureTime;

        for(int i=0; i<calories.size(); i++){
            long deltaTime = data.getDeltaUtc() * i;
            // Sample i is placed at the base time plus i delta steps. For example, utc 100, delta
            // 60 and i = 2 store (100 + 120) * 1000 = 220000.
            nextUtc = (data.getUtc() + deltaTime) * 1000L;

            ContentValues contentValues = new ContentValues();
            contentValues.put(TBRunningCalories.EMAIL, userId);
            contentValues.put(TBRunningCalories.BROADCAST_ID, broadcastId);
            contentValues.put(TBRunningCalories.CALORIES, calories.get(i));
            contentValues.put(TBRunningCalories.UTC, nextUtc);
            // Every sample in this batch gets the shared static TBRunningStatus.lastMeasureTime,
            // which links the batch to one measurement session for selectMeasure.
            contentValues.put(TBRunningCalories.MEASURE_TIME, lastMeasureTime);

            try {
                mDatabase.insertOrThrow(TABLE, null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
                // When a row with the same key exists, the insert throws and the row is
                // overwritten with the new calorie value and measure time instead.
                mDatabase.update(TABLE, contentValues, EMAIL + " = ? AND " + BROADCAST_ID + " = ? AND " + UTC + " = ?", new String[]{userId, broadcastId, String.valueOf(nextUtc)});
            }

        }

    }

    //운동
    public Cursor selectMeasure(String userId, String measureTime) {
        // Returns an open cursor for one session's samples in ascending time order, and the caller
        // must close it.
        String sql = "SELECT " + UTC + ", " + CALORIES
                + " FROM " + TABLE
                + " WHERE EMAIL=? AND MEASURE_TIME=?"
                + " ORDER BY UTC ASC";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{userId, measureTime});

        return cursor;
    }
}
