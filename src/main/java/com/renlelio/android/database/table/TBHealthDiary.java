/*
 * Stores one health diary entry per date (sleep hours and minutes, water amount and unit, exercise
 * level, owning email) and runs aggregate queries over it and over TB_MEAL_EXAM. Each select
 * method returns an open cursor that the caller must read and close. The aggregate ones return a
 * single row of sums and a count, either over the newest N rows for an email or over rows after a
 * given date. updateHealthDiary and updateNewId rewrite the EMAIL column so entries follow a
 * user's account.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class TBHealthDiary {
    public TBHealthDiary(SQLiteDatabase db) {
        mDatabase = db;
    }

    public static final String TABLE = "TB_HEALTH_DIARY";

    public static final String HEALTH_DATE = "HEALTH_DATE";
    public static final String SLEEP_HOUR = "SLEEP_HOUR";
    public static final String SLEEP_MINUTE = "SLEEP_MINUTE";
    public static final String WATER_EAT = "WATER_EAT";
    public static final String WATER_UNIT = "WATER_UNIT";
    public static final String EXERCISE_LEVEL = "EXERCISE_LEVEL";
    public static final String EMAIL = "EMAIL";

    private SQLiteDatabase mDatabase;

    /**
     * The primary key is HEALTH_DATE alone, so one date holds a single row whatever its EMAIL.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + HEALTH_DATE + " DATETIME   NOT NULL, "
            + SLEEP_HOUR + "            INTEGER    DEFAULT 0, "
            + SLEEP_MINUTE + "          INTEGER    DEFAULT 0, "
            + WATER_EAT + "             INTEGER    DEFAULT 0, "
            + WATER_UNIT + "            INTEGER    DEFAULT 0, "
            + EXERCISE_LEVEL + "        INTEGER    DEFAULT 0, "
            + EMAIL + "                 TEXT       NULL, "

            + "CONSTRAINT " + TABLE + "_PK"
            + " PRIMARY KEY(" + HEALTH_DATE + "));";

    /**
     * values must hold HEALTH_DATE and EMAIL, since the conflict path calls toString on both. An
     * insert for an existing date throws and falls back to an update matching date and email; if
     * the stored row for that date has another email or a NULL one, nothing changes and 0 is
     * returned. Otherwise the result is the new row id or the updated row count.
     */
    public long insertHealthDiary(ContentValues values) {

        long result;
        try {
            result = mDatabase.insertOrThrow(TABLE, null, values);
        } catch (SQLException e) {
            result = mDatabase.update(TABLE, values, HEALTH_DATE + " = ? AND " + EMAIL + " = ?", new String[]{values.get(HEALTH_DATE).toString(), values.get(EMAIL).toString()});
        }

        return result;
    }

    /**
     * Returns the six value columns for one date and email, with no row when none match.
     */
    public Cursor selectHealthDiary(String diaryDate, String email) {

        String sql =
                "SELECT " + HEALTH_DATE + ", " + SLEEP_HOUR + ", " + SLEEP_MINUTE + ", " + WATER_EAT + ", "
                        + WATER_UNIT + ", " + EXERCISE_LEVEL + " FROM " + TABLE + " WHERE " + HEALTH_DATE + " = ? AND " + EMAIL + " =?";

        return mDatabase.rawQuery(sql, new String[]{diaryDate, email});
    }

    /**
     * The inner query keeps the recentDate newest rows for email by HEALTH_DATE; the outer one
     * sums their exercise levels and counts them. For example, recentDate 7 with only five rows at
     * levels 1, 2, 0, 3, 1 gives SUM 7 and COUNT 5. With no rows SUM is NULL and COUNT 0, and a
     * negative recentDate removes the limit in SQLite.
     */
    public Cursor selectExercise(int recentDate, String email) {

        String sql =
                "SELECT SUM(" + EXERCISE_LEVEL + "), COUNT(" + HEALTH_DATE + ") FROM (SELECT " + EXERCISE_LEVEL + ", " + HEALTH_DATE + " FROM " + TABLE + " WHERE " +
                        EMAIL + " = ? ORDER BY " + HEALTH_DATE + " DESC LIMIT " + recentDate + ")";

        return mDatabase.rawQuery(sql, new String[]{String.valueOf(email)});
    }

    /**
     * Covers rows strictly after firstDate, so firstDate should be written in the same format as
     * the stored dates for the comparison to order correctly.
     */
    public Cursor selectExercise(String firstDate, String email) {

        String sql =
                "SELECT SUM(" + EXERCISE_LEVEL + "), COUNT(" + HEALTH_DATE + ") FROM " + TABLE + " WHERE " +
                        EMAIL + " = ? AND " + HEALTH_DATE + " > ?" + " ORDER BY " + HEALTH_DATE + " DESC";

        return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(firstDate)});
    }

    /**
     * Hours and minutes are summed separately and not normalised: nights of 7h45 and 6h45 give 13,
     * 90 and COUNT 2, which the caller must fold into 870 minutes, that is 14h30.
     */
    public Cursor selectSleep(int recentDate, String email) {

        String sql =
                "SELECT SUM(" + SLEEP_HOUR + "), SUM(" + SLEEP_MINUTE + ")," +
                        " COUNT(" + HEALTH_DATE + ") FROM (SELECT " + SLEEP_HOUR + ", " + SLEEP_MINUTE + ", " + HEALTH_DATE + " FROM " + TABLE + " WHERE " +
                        EMAIL + " = ? ORDER BY " + HEALTH_DATE + " DESC LIMIT " + recentDate + ")";

        return mDatabase.rawQuery(sql, new String[]{String.valueOf(email)});
    }

    /**
     * Same sleep sums, taken over rows strictly after firstDate instead of the newest N.
     */
    public Cursor selectSleep(String firstDate, String email) {

        String sql =
                "SELECT SUM(" + SLEEP_HOUR + "), SUM(" + SLEEP_MINUTE + ")," +
                        " COUNT(" + HEALTH_DATE + ") FROM " + TABLE + " WHERE " +
                        EMAIL + " = ? AND " + HEALTH_DATE + " > ?" + " ORDER BY " + HEALTH_DATE + " DESC";

        return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(firstDate)});
    }

    /**
     * Reads TB_MEAL_EXAM rather than this table, summing five nutrient columns over the recentDate
     * newest rows for email by MEAL_EXAM_DATE. COUNT counts rows, so several rows sharing one date
     * each add one.
     */
    public Cursor selectNutrient(int recentDate, String email) {

        String sql =
                "SELECT SUM(CARBOHYDRATE), SUM(SUGAR), SUM(PROTEIN), SUM(VEGETABLES), " +
                        "SUM(FAT), COUNT(MEAL_EXAM_DATE) FROM (SELECT CARBOHYDRATE, SUGAR, PROTEIN, VEGETABLES, FAT, MEAL_EXAM_DATE FROM TB_MEAL_EXAM WHERE " + EMAIL + " = ? " +
                        "ORDER BY MEAL_EXAM_DATE DESC LIMIT " + recentDate + ")";

        return mDatabase.rawQuery(sql, new String[]{String.valueOf(email)});
    }

    /**
     * Same nutrient sums over TB_MEAL_EXAM rows dated strictly after firstDate.
     */
    public Cursor selectNutrient(String firstDate, String email) {

        String sql =
                "SELECT SUM(CARBOHYDRATE), SUM(SUGAR), SUM(PROTEIN), SUM(VEGETABLES), " +
                        "SUM(FAT), COUNT(MEAL_EXAM_DATE) FROM TB_MEAL_EXAM WHERE " + EMAIL + " = ? " +
                        "AND MEAL_EXAM_DATE > ?" +
                        " ORDER BY MEAL_EXAM_DATE DESC";

        return mDatabase.rawQuery(sql, new String[]{String.valueOf(email), String.valueOf(firstDate)});
    }

    /**
     * Each update passes a null where clause, which matches every row, so all rows of
     * TB_HEALTH_DIARY, TB_SNACK, TB_MEAL and TB_MEAL_EXAM get this email whatever email they held
     * before.
     */
    public void updateHealthDiary(String email) {

        ContentValues valuesTBHealthDaily = new ContentValues();
        valuesTBHealthDaily.put(EMAIL, email);
        mDatabase.update(TABLE, valuesTBHealthDaily, null, new String[]{});

        ContentValues valuesTBSnack = new ContentValues();
        valuesTBSnack.put(EMAIL, email);
        mDatabase.update("TB_SNACK", valuesTBSnack, null, new String[]{});

        ContentValues valuesTBMeal = new ContentValues();
        valuesTBMeal.put(EMAIL, email);
        mDatabase.update("TB_MEAL", valuesTBMeal, null, new String[]{});

        ContentValues valuesTBMealExam = new ContentValues();
        valuesTBMealExam.put(EMAIL, email);
        mDatabase.update("TB_MEAL_EXAM", valuesTBMealExam, null, new String[]{});

    }

    /**
     * Renames only rows of this table whose EMAIL equals oldEmail and returns how many changed;
     * the other three tables touched by updateHealthDiary are left as they are.
     */
    public long updateNewId(String oldEmail, String newEmail) {
        ContentValues values = new ContentValues();
        values.put(EMAIL, newEmail);
        return mDatabase.update(TABLE, values, EMAIL + " = ?", new String[]{oldEmail});
    }

}
