/*
 * Stores a login flag for each package and email pair, one row per pair. updateExternalSession
 * with three arguments inserts or overwrites one pair, the two-argument overload sets the flag on
 * every package row for an email, and selectExternalSession reads one flag back, giving 0 when the
 * pair has no row.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class TBExternalSession {

    public static final String TABLE = "TB_EXTERNAL_SESSION";

    public static final String PACKAGE = "PACKAGE";
    public static final String EMAIL = "EMAIL";
    public static final String LOGIN = "LOGIN";

    public TBExternalSession(SQLiteDatabase db) {
        mDatabase = db;
    }

    private SQLiteDatabase mDatabase;

    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + PACKAGE + "        TEXT       NOT NULL, "
            + EMAIL + "          TEXT       NOT NULL, "
            + LOGIN + "          INTEGER    DEFAULT 0, "

            + "CONSTRAINT " + TABLE + "_PK"
            + " PRIMARY KEY(" + PACKAGE + ", " + EMAIL + "));";

    /**
     * Tries an insert first; the composite primary key makes insertOrThrow throw on an existing
     * pair, and the update then overwrites it. The result is the new row id after an insert but
     * the count of updated rows, 1, after an update.
     */
    public long updateExternalSession(String pack, String email, int login) {
        long result;
        ContentValues values = new ContentValues();
        values.put(PACKAGE, pack);
        values.put(EMAIL, email);
        values.put(LOGIN, login);

        try {
            result = mDatabase.insertOrThrow(TABLE, null, values);
        } catch (SQLException e) {
            result = mDatabase.update(TABLE, values, PACKAGE + " = ? AND " + EMAIL + " = ?", new String[]{pack, email});
        }
        return result;
    }

    /**
     * Matches on EMAIL alone, so every package's row for that email gets the same LOGIN value;
     * returns the count of changed rows, 0 when none exist.
     */
    public long updateExternalSession(String email, int login) {
        ContentValues values = new ContentValues();
        values.put(LOGIN, login);
        return mDatabase.update(TABLE, values, EMAIL + " = ?", new String[]{email});
    }

    public int selectExternalSession(String pack, String email) {

        int result = 0;
        Cursor cursor = mDatabase.query(TABLE, new String[] { LOGIN },
                PACKAGE + " = ? AND " + EMAIL + " = ?", new String[] { pack, email }, null, null, null);
        if(cursor.getCount() < 1) {
            // 로그인 하지 않은 경우 0 리턴
        } else {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        cursor.close();

        return result;
    }

}
