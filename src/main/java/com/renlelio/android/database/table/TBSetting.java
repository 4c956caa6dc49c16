/*
 * Holds one row of app preferences per account email, with column defaults for units, flags and
 * push. selectSetting maps that row onto a SettingInfo and returns an unfilled SettingInfo when
 * the account has no row. updateSetting writes a single column, inserting the account's row on
 * first use and updating it afterwards. updateNewId moves the row to a different email.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.setting.app.SettingInfo;

public class TBSetting {

    public static final String TABLE = "TB_SETTING";

    public static final String EMAIL = "EMAIL";
    public static final String BACKUP = "BACKUP";
    public static final String WEIGHT_UNIT = "WEIGHT_UNIT";
    public static final String HEIGHT_UNIT = "HEIGHT_UNIT";
    public static final String SHEALTH = "SHEALTH";
    public static final String SERVER = "SERVER";
    public static final String PUSH = "PUSH";
    public static final String GOOGLE_FIT = "GOOGLE_FIT";

    public static final String CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                    EMAIL           + "                 TEXT       NOT NULL, "    +
                    BACKUP          + "                INTEGER    DEFAULT 0, "   +
                    WEIGHT_UNIT     + "           TEXT       DEFAULT 'kg', "   +
                    HEIGHT_UNIT     + "           TEXT       DEFAULT 'm', "   +
                    SHEALTH         + "               INTEGER    DEFAULT 0, "   +
                    SERVER          + "                INTEGER    DEFAULT 0, "   +
                    PUSH            + "                  INTEGER    DEFAULT 1, " +
                    GOOGLE_FIT      + "            INTEGER    DEFAULT 0" +
                    ", CONSTRAINT " + TABLE + "_PK PRIMARY KEY(" + EMAIL + ")" +
                    ");";

    private SQLiteDatabase mDatabase;

    public TBSetting(SQLiteDatabase db) {
        mDatabase = db;
    }

    /**
     * 설정 값 조회
     *
     * @param email
     * @return
     */
    public SettingInfo selectSetting(String email) {
        SettingInfo settingInfo = new SettingInfo();

        Cursor cursor = mDatabase.query(TABLE, null, EMAIL + " = ?", new String[] {email}, null, null, null);

        // The first four fields are read by position. This relies on a query with null columns
        // returning all columns in CREATE order, where EMAIL, BACKUP, WEIGHT_UNIT and HEIGHT_UNIT
        // come first. The flag columns are looked up by name, and any stored integer above 0
        // counts as true.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            settingInfo.setEmail(cursor.getString(0));
            settingInfo.setBackup((cursor.getInt(1) > 0));
            settingInfo.setWeightUnit(cursor.getString(2));
            settingInfo.setHeightUnit(cursor.getString(3));
            settingInfo.setDataCollect(cursor.getInt(cursor.getColumnIndex(SERVER)) > 0);
            settingInfo.setPush(cursor.getInt(cursor.getColumnIndex(PUSH)) > 0);
            settingInfo.setGoogleFit(cursor.getInt(cursor.getColumnIndex(GOOGLE_FIT)) > 0);
        }

        cursor.close();
        return settingInfo;
    }

    /**
     * 설정 값 업데이트
     *
     * @param email
     * @return
     */
    public long updateSetting(String key, Object value, String email) {
        // The key must be a column name. A value that is neither a String nor an Integer is
        // skipped, so only EMAIL is written. For example, updateSetting(PUSH, 0, email) with no
        // row yet inserts a row with PUSH 0 and the defaults for all other columns, and a later
        // call hits the primary key and updates only PUSH.
        ContentValues values = new ContentValues();
        values.put(EMAIL, email);
        if (value instanceof String) {
            values.put(key, (String)value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer)value);
        }

        try {
            return mDatabase.insertOrThrow(TABLE, null, values);
        } catch (SQLException e) {
            // The result is the new row id when the insert succeeds, or the number of rows updated
            // when it falls back to update, so callers get different kinds of numbers from the two
            // paths.
            return mDatabase.update(TABLE, values, EMAIL + " = ?", new String[] {email});
        }
    }

    /**
     * Every row whose email is oldId is re-keyed to newId. The primary key allows at most one such
     * row, so the return value is 0 or 1.
     */
    public long updateNewId(String oldId, String newId) {
        ContentValues values = new ContentValues();
        values.put(TBSetting.EMAIL, newId);
        return mDatabase.update(TBSetting.TABLE, values, TBSetting.EMAIL + " = ?", new String[]{oldId});
    }

}
