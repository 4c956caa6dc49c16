/*
 * Keeps one row per email holding, for each of the SHEALTH_ and FIT_ column groups and each of
 * heart, step and sleep data, a time and an integer key. A caller creates the table with CREATE,
 * seeds a user's row once with insertFirstData, reads every pair back with
 * selectExternalAppHistory, and moves a FIT pair forward with updateExternalAppHistory. Updates
 * only change an existing row, so the seeding insert must happen first for that email. All methods
 * share the database handle passed to the constructor.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.component.Logger;

public class TBExternalAppHistory {

    public TBExternalAppHistory(SQLiteDatabase db) {
        mDatabase = db;
    }

    public static final String TABLE = "TB_EXTERNAL_APP_HISTORY";

    public static final String EMAIL = "EMAIL";
    public static final String SHEALTH_HEART_TIME = "SHEALTH_HEART_TIME";
    public static final String SHEALTH_HEART_KEY = "SHEALTH_HEART_KEY";
    public static final String SHEALTH_STEP_TIME = "SHEALTH_STEP_TIME";
    public static final String SHEALTH_STEP_KEY = "SHEALTH_STEP_KEY";
    public static final String SHEALTH_SLEEP_TIME = "SHEALTH_SLEEP_TIME";
    public static final String SHEALTH_SLEEP_KEY = "SHEALTH_SLEEP_KEY";
    public static final String FIT_HEART_TIME = "FIT_HEART_TIME";
    public static final String FIT_HEART_KEY = "FIT_HEART_KEY";
    public static final String FIT_STEP_TIME = "FIT_STEP_TIME";
    public static final String FIT_STEP_KEY = "FIT_STEP_KEY";
    public static final String FIT_SLEEP_TIME = "FIT_SLEEP_TIME";
    public static final String FIT_SLEEP_KEY = "FIT_SLEEP_KEY";

    public static final String TYPE_FIT_HEART = "FIT_HEART";
    public static final String TYPE_FIT_STEP = "FIT_STEP";
    public static final String TYPE_FIT_SLEEP = "FIT_SLEEP";

    private SQLiteDatabase mDatabase;

    /**
     * EMAIL is the primary key, so the table holds at most one row per email; time columns are
     * NULL and key columns 0 when an insert leaves them out.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + EMAIL + "                     TEXT           NOT NULL , "
            + SHEALTH_HEART_TIME + "        DATETIME       NULL     , "
            + SHEALTH_HEART_KEY + "         INTEGER        DEFAULT 0, "
            + SHEALTH_STEP_TIME + "         DATETIME       NULL     , "
            + SHEALTH_STEP_KEY + "          INTEGER        DEFAULT 0, "
            + SHEALTH_SLEEP_TIME + "        DATETIME       NULL     , "
            + SHEALTH_SLEEP_KEY + "         INTEGER        DEFAULT 0, "
            + FIT_HEART_TIME + "            DATETIME       NULL     , "
            + FIT_HEART_KEY + "             INTEGER        DEFAULT 0, "
            + FIT_STEP_TIME + "             DATETIME       NULL     , "
            + FIT_STEP_KEY + "              INTEGER        DEFAULT 0, "
            + FIT_SLEEP_TIME + "            DATETIME       NULL     , "
            + FIT_SLEEP_KEY + "             INTEGER        DEFAULT 0, "

            + "CONSTRAINT " + TABLE + "_PK"
            + " PRIMARY KEY(" + EMAIL + "));";

    /**
     * Seeds every time column with one second past the Unix epoch and every key with 0, so any
     * later time stored in the same "yyyy-MM-dd HH:mm:ss" form compares greater.
     * SQLiteDatabase.insert reports a conflict by returning -1 rather than throwing, so calling
     * this again for an email that already has a row leaves that row unchanged; other failures are
     * only logged.
     */
    public void insertFirstData(String email) {
        ContentValues values = new ContentValues();
        values.put(EMAIL, email);

        values.put(SHEALTH_HEART_TIME, "1970-01-01 00:00:01");
        values.put(SHEALTH_HEART_KEY, 0);
        values.put(SHEALTH_STEP_TIME, "1970-01-01 00:00:01");
        values.put(SHEALTH_STEP_KEY, 0);
        values.put(SHEALTH_SLEEP_TIME, "1970-01-01 00:00:01");
        values.put(SHEALTH_SLEEP_KEY, 0);

        values.put(FIT_HEART_TIME, "1970-01-01 00:00:01");
        values.put(FIT_HEART_KEY, 0);
        values.put(FIT_STEP_TIME, "1970-01-01 00:00:01");
        values.put(FIT_STEP_KEY, 0);
        values.put(FIT_SLEEP_TIME, "1970-01-01 00:00:01");
        values.put(FIT_SLEEP_KEY, 0);

        try {
            mDatabase.insert(TABLE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.test("TBExternalAppHistory", "insertFirstData error = " + e.getMessage());
        }
    }

    /**
     * Returns an open cursor with the twelve columns in the order written, indexes 0 to 11, time
     * before key for each pair, and no row when the email was never seeded; the caller must close
     * it. String.valueOf turns a null email into the text "null".
     */
    public Cursor selectExternalAppHistory(String email) {
        String sql = "SELECT " + SHEALTH_HEART_TIME + ", " + SHEALTH_HEART_KEY + ", "
                + SHEALTH_STEP_TIME + ", " + SHEALTH_STEP_KEY + ", "
                + SHEALTH_SLEEP_TIME + ", " + SHEALTH_SLEEP_KEY + ", "
                + FIT_HEART_TIME + ", " + FIT_HEART_KEY + ", "
                + FIT_STEP_TIME + ", " + FIT_STEP_KEY + ", "
                + FIT_SLEEP_TIME + ", " + FIT_SLEEP_KEY
                + " FROM " + TABLE + " WHERE " + EMAIL + " = ?;";
        return mDatabase.rawQuery(sql, new String[]{String.valueOf(email)});
    }

    /**
     * Writes the time and key of the FIT heart or FIT step pair in the row for email and leaves
     * every other column as it was; when no row exists for email nothing is written. A null type
     * throws NullPointerException from the switch before the try, while errors inside the try are
     * only logged and never reach the caller.
     */
    public void updateExternalAppHistory(String type, String email, String time, int key) {

        ContentValues values = new ContentValues();

        switch (type){
            case TYPE_FIT_HEART:

                values.put(FIT_HEART_TIME, time);
                values.put(FIT_HEART_KEY, key);

                break;

            case TYPE_FIT_STEP:

                values.put(FIT_STEP_TIME, time);
                values.put(FIT_STEP_KEY, key);

                break;
        }

        try{
            mDatabase.update(TABLE, values, EMAIL + " = ?", new String[]{email});
        } catch(Exception e) {
            e.printStackTrace();
            Logger.test("TBExternalAppHistory", "HealthDataExternalSync 업데이트 error = " + e.getMessage());
        }

    }
}
