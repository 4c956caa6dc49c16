/*
 * Keeps one summary row per email and calendar day with the maximum, minimum and average heart
 * rate drawn from TB_BAND_DATA. insertOrUpdateHeartDay(email) finds the latest day already
 * summarized. The two-argument form then recomputes every day from that day onward.
 * insertDayHeartSatistics writes each result as an insert, or as an update when the (EMAIL,
 * COLLECT_TIME_DAY) key already exists. Days are removed only logically, by setting DEL_YN.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.component.Logger;

import java.util.ArrayList;
import java.util.List;

public class TBBandHeartDay {

    public static final String TABLE = "TB_BAND_HEART_DAY";

    public static final String EMAIL = "EMAIL";
    public static final String COLLECT_TIME_DAY = "COLLECT_TIME_DAY";
    public static final String AVG_HEART_RATE = "AVG_HEART_RATE";
    public static final String MIN_HEART_RATE = "MIN_HEART_RATE";
    public static final String MAX_HEART_RATE = "MAX_HEART_RATE";
    public static final String DEL_YN = "DEL_YN";
    public static final String INS_DATE = "INS_DATE";

    /**
     * EMAIL and COLLECT_TIME_DAY form a composite key, so each day appears once per user; a clash
     * on that key sends insertDayHeartSatistics to its update path. INS_DATE defaults to the local
     * time of insertion.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " +
            TABLE + " ("
            + EMAIL + "                    TEXT      NOT NULL, "
            + COLLECT_TIME_DAY + "         TEXT      NOT NULL, "
            + AVG_HEART_RATE + "         INTEGER   DEFAULT 0, "
            + MIN_HEART_RATE + "         INTEGER   DEFAULT 0, "
            + MAX_HEART_RATE + "         INTEGER   DEFAULT 0, "
            + DEL_YN + "                   INTEGER   DEFAULT 0, "
            + INS_DATE + "                 DATETIME  DEFAULT (datetime('now', 'localtime')), "
            + "CONSTRAINT " + TABLE + "_PK PRIMARY KEY(" + EMAIL + ", " + COLLECT_TIME_DAY + ")" + ");";


    private SQLiteDatabase mDatabase;

    public TBBandHeartDay(SQLiteDatabase database) {
        this.mDatabase = database;
    }

    /**
     * Soft-deletes a day by setting DEL_YN to 1. collectTime must be in YYYY-MM-DD form to equal
     * the STRFTIME output. Returns the number of rows changed, 0 when nothing matched.
     */
    public long deleteHeartDayData(String email, String collectTime) {
        ContentValues values = new ContentValues();
        values.put(DEL_YN, 1);

        long l = mDatabase.update(TABLE, values, "STRFTIME('%Y-%m-%d', " + COLLECT_TIME_DAY + ") = ?"
                + " AND " + EMAIL + " = ?", new String[]{collectTime, email});

        return l;
    }

    /**
     * The start is the latest summarized day itself, not the day after, so that day is recomputed
     * and picks up readings that arrived after it was first summarized. MAX yields NULL when the
     * user has no rows yet, and lastDay carries that NULL on.
     */
    public void insertOrUpdateHeartDay(String email) {

        try {
            String lastDay = "";

            String sql1 = "SELECT MAX(STRFTIME('%Y-%m-%d', " + COLLECT_TIME_DAY + ")) AS MAX_COLLECT_TIME_DAY"
                    + " FROM " + TABLE
                    + " WHERE " + EMAIL + " = ?;";

            Cursor c = mDatabase.rawQuery(sql1, new String[]{String.valueOf(email)});
            if (c.getCount() > 0) {
                c.moveToFirst();
                lastDay = c.getString(c.getColumnIndex("MAX_COLLECT_TIME_DAY"));
            }
            c.close();

            insertOrUpdateHeartDay(email, lastDay);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.test(TABLE, "heart day 통계 삽입 error = " + e.getMessage());
        }
    }

    /**
     * A null or empty lastDay falls back to a fixed early start date, so every stored heart
     * reading for the user gets summarized.
     */
    public void insertOrUpdateHeartDay(String email, String lastDay) {
        try {
            Cursor c = selectDayHeartPeriodSatistics(email, (lastDay == null || lastDay.length() < 1 ? "1900-01-01" : lastDay));

            if (c.getCount() > 0) {

                List<ContentValues> cvList = new ArrayList<>();

                // The cursor starts before its first row, so moveToNext alone visits every row,
                // including the first.
                while (c.moveToNext()) {
                    ContentValues cvData = new ContentValues();
                    cvData.put(MAX_HEART_RATE, c.getInt(c.getColumnIndex("MAX_HEART_RATE")));
                    cvData.put(MIN_HEART_RATE, c.getInt(c.getColumnIndex("MIN_HEART_RATE")));
                    // AVG is a real number read with getInt, which drops the fraction: readings
                    // 70, 71 and 72 store 71, while 70 and 71 store 70 (70.5 truncated).
                    cvData.put(AVG_HEART_RATE, c.getInt(c.getColumnIndex("AVG_HEART_RATE")));
                    cvData.put(EMAIL, email);
                    cvData.put(COLLECT_TIME_DAY, c.getString(c.getColumnIndex(COLLECT_TIME_DAY)));
                    cvList.add(cvData);
                }

                if (cvList.size() > 0) {
                    insertDayHeartSatistics(cvList);
                }
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.test(TABLE, "heart day 통계 삽입 error = " + e.getMessage());
        }
    }

    /**
     * Returns one row per calendar day of heart readings (DATA_TYPE '3') from TB_BAND_DATA that
     * are not deleted, starting at collectTimeDay. The >= comparison works on "YYYY-MM-DD" text
     * because that form sorts like the dates. The caller closes the cursor.
     */
    public Cursor selectDayHeartPeriodSatistics(String email, String collectTimeDay) {

        String sql = "SELECT IFNULL(MAX(HEART_RATE), 0) AS MAX_HEART_RATE, "
                + "IFNULL(MIN(HEART_RATE), 0) AS MIN_HEART_RATE, "
                + " IFNULL(AVG(HEART_RATE), 0) AS AVG_HEART_RATE, "
                + "STRFTIME('%Y-%m-%d', COLLECT_DATE) AS COLLECT_TIME_DAY"
                + " FROM TB_BAND_DATA "
                + " WHERE EMAIL = ?"
                + " AND DATA_TYPE = '3'"
                + " AND DEL_YN = 0"
                + " AND STRFTIME('%Y-%m-%d', COLLECT_DATE) >= ?"
                + " GROUP BY STRFTIME('%Y-%m-%d', COLLECT_DATE)";

        Cursor c = mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(collectTimeDay)});

        return c;
    }

    /**
     * Upserts each row: insertOrThrow fails on a key clash, and the catch overwrites that day's
     * values instead. Any other insert failure also lands in the update, which changes nothing
     * when the row is absent.
     */
    public void insertDayHeartSatistics(List<ContentValues> list) {
        for (ContentValues values : list) {
            try {
                mDatabase.insertOrThrow(TABLE, null, values);
            } catch (Exception e) {
                mDatabase.update(TABLE, values,
                        EMAIL + " = ? AND " + COLLECT_TIME_DAY + " = ?",
                        new String[]{values.getAsString(EMAIL), values.getAsString(COLLECT_TIME_DAY)});
            }
        }
    }

    /**
     * Returns the stored day keys for one fixed email, without DEL_YN filtering; the caller closes
     * the cursor.
     */
    public Cursor test_selectAllHeartDay(){
        return mDatabase.rawQuery("SELECT COLLECT_TIME_DAY FROM " + TABLE + " WHERE EMAIL = 'tester@mail.example#';", null);
    }
}
