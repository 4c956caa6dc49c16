/*
 * Holds one weight goal per email and maps it to and from GoalWeightInfo. insertGoalWeight saves a
 * goal by inserting or, when the email already has a row, overwriting it; selectGoalWeight reads
 * it back by column position; updateNewId moves a goal to a different email. The positions read in
 * selectGoalWeight depend on the column order in CREATE, so the two must change together.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.component.Logger;
import com.renlelio.android.setting.user.GoalWeightInfo;

public class TBGoal {

    public TBGoal(SQLiteDatabase db) {
        mDatabase = db;
    }

    public static final String TABLE = "TB_GOAL";

    public static final String EMAIL = "EMAIL";
    public static final String ENABLE = "ENABLE";
    public static final String START_WEIGHT = "START_WEIGHT";
    public static final String START_DATE = "START_DATE";
    public static final String GOAL_WEIGHT = "GOAL_WEIGHT";
    public static final String WEEK_WAY = "WEEK_WAY";
    public static final String WEEK_WEIGHT = "WEEK_WEIGHT";
    public static final String GOAL_DATE = "GOAL_DATE";
    public static final String SET_DATE = "SET_DATE";
    public static final String UPD_DATE = "UPD_DATE";

    private SQLiteDatabase mDatabase;


    /**
     * START_DATE, SET_DATE and UPD_DATE fall back to the current timestamp only when an insert
     * leaves them out; an explicit null stores NULL instead.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + EMAIL + "          TEXT       NOT NULL, "
            + ENABLE + "         INTEGER    NOT NULL, "
            + START_WEIGHT + "   FLOAT      NOT NULL, "
            + START_DATE + "     DATETIME   DEFAULT CURRENT_TIMESTAMP, "
            + GOAL_WEIGHT + "    FLOAT      NOT NULL, "
            + WEEK_WAY + "       INTEGER    NULL, "
            + WEEK_WEIGHT + "    FLOAT      NULL, "
            + GOAL_DATE + "      DATETIME   NULL, "
            + SET_DATE + "       DATETIME   DEFAULT CURRENT_TIMESTAMP, "
            + UPD_DATE + "       DATETIME   DEFAULT CURRENT_TIMESTAMP, "

            + "CONSTRAINT " + TABLE + "_PK"
            + " PRIMARY KEY(" + EMAIL + "));";

    /**
     * Upserts on EMAIL: a primary key conflict makes insertOrThrow throw, and the same values are
     * then written with an update. UPD_DATE is never put, so it gets CURRENT_TIMESTAMP on the
     * first insert and keeps that value on later overwrites. Returns the row id after an insert or
     * the updated row count after an update.
     */
    public long insertGoalWeight(GoalWeightInfo goalInfo) {
        Logger.test(this, goalInfo.toString());
        long result;
        ContentValues values = new ContentValues();
        values.put(EMAIL, goalInfo.getEmail());
        values.put(ENABLE, goalInfo.getEnable());
        values.put(START_WEIGHT, goalInfo.getStartWeight());
        values.put(START_DATE, goalInfo.getStartDate());
        values.put(GOAL_WEIGHT, goalInfo.getGoalWeight());
        values.put(WEEK_WAY, goalInfo.getWeekWay());
        values.put(WEEK_WEIGHT, goalInfo.getWeekWeight());
        values.put(GOAL_DATE, goalInfo.getGoalDate());
        values.put(SET_DATE, goalInfo.getSetDate());

        try{
            result = mDatabase.insertOrThrow(TABLE, null, values);
        }catch(SQLException e){
            result = mDatabase.update(TABLE, values, EMAIL + " = ?", new String[]{goalInfo.getEmail()});
        }

        return result;
    }

    /**
     * Selects all columns in table order and copies indexes 0 to 8 into the result; UPD_DATE at
     * index 9 is not read. Never returns null: with no row for email the caller gets a fresh
     * GoalWeightInfo on which no setter was called.
     */
    public GoalWeightInfo selectGoalWeight(String email) {
        GoalWeightInfo goal = new GoalWeightInfo();

        Cursor cursor = mDatabase.query(TABLE, null, EMAIL + " = ?", new String[]{email}, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            goal.setEmail(cursor.getString(0));
            goal.setEnable(cursor.getInt(1));
            goal.setStartWeight(cursor.getFloat(2));
            goal.setStartDate(cursor.getString(3));
            goal.setGoalWeight(cursor.getFloat(4));
            goal.setWeekWay(cursor.getInt(5));
            goal.setWeekWeight(cursor.getFloat(6));
            goal.setGoalDate(cursor.getString(7));
            goal.setSetDate(cursor.getString(8));
        }
        cursor.close();
        return goal;
    }

    /**
     * EMAIL is the primary key, so if newEmail already has a row the update fails with a
     * constraint exception; otherwise it returns the number of rows renamed, 0 or 1.
     */
    public long updateNewId(String oldEmail, String newEmail) {
        ContentValues values = new ContentValues();
        values.put(EMAIL, newEmail);
        return mDatabase.update(TABLE, values, EMAIL + " = ?", new String[]{oldEmail});
    }

}
