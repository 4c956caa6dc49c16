/*
 * Stores meal entries, each with a date, menu, time and photo, tagged by account email, with an
 * autoincrement SNACK_KEY as the only key. insertSnackList writes a batch for one account.
 * deleteSnack and selectSnackList work on one date of one account. selectSnackMenuList turns the
 * entries of a date into Snack objects with time and menu only. updateNewId moves every entry of
 * an account to a new email.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.health.SnackInfo;
import com.renlelio.android.service.json.Snack;

import java.util.ArrayList;

public class TBSnack {

    public static final String TABLE = "TB_SNACK";

    public static final String SNACK_KEY = "SNACK_KEY";
    public static final String SNACK_DATE = "SNACK_DATE";
    public static final String SNACK_MENU = "SNACK_MENU";
    public static final String SNACK_TIME = "SNACK_TIME";
    public static final String SNACK_PHOTO = "SNACK_PHOTO";
    public static final String EMAIL = "EMAIL";

    /**
     * SNACK_KEY is generated by the database and is the only unique column, so several entries can
     * share the same date and email. EMAIL may be null.
     */
    public static final String CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                    SNACK_KEY       + "             INTEGER    PRIMARY KEY AUTOINCREMENT, "   +
                    SNACK_DATE      + "            DATETIME   NOT NULL, "    +
                    SNACK_MENU      + "            TEXT               , "   +
                    SNACK_TIME      + "            DATETIME           , "   +
                    EMAIL           + "                 TEXT       NULL, "        +
                    SNACK_PHOTO     + "           TEXT               "     +
                    ");";

    private SQLiteDatabase mDatabase;

    public TBSnack(SQLiteDatabase db) {
        mDatabase = db;
    }

    /**
     * 식단 데이터를 DB에 Insert.
     *
     * @param snackList
     */
    public void insertSnackList(ArrayList<SnackInfo> snackList, String email) {
        // Each item gets a new SNACK_KEY, so an insert normally adds a row even when the date and
        // email already exist. Only an SQLException from the insert falls back to the update, and
        // that update rewrites every row of that date and email with this item's values.
        if (snackList.size() > 0) {
            for (SnackInfo snack : snackList) {
                ContentValues values = new ContentValues();
                values.put(TBSnack.SNACK_DATE   , snack.getCurrentDate());
                values.put(TBSnack.SNACK_MENU   , snack.getSnackMenu());
                values.put(TBSnack.SNACK_PHOTO  , snack.getSnackPhoto());
                values.put(TBSnack.SNACK_TIME   , snack.getSnackTime());
                values.put(TBSnack.EMAIL        , email);

                try {
                    mDatabase.insertOrThrow(TBSnack.TABLE, null, values);
                } catch (SQLException e) {
                    mDatabase.update(TBSnack.TABLE, values, TBSnack.SNACK_DATE + " = ? AND " + TBSnack.EMAIL + " = ?", new String[]{values.get(TBSnack.SNACK_DATE).toString(), email});
                }
            }
        }
    }

    /**
     * 해당 날짜의 식단 데이타를 삭제.
     *
     * @param date
     */
    public void deleteSnack(String date, String email) {
        // All entries of the given date for the account are removed, however many there are. The
        // row count returned by delete is not used.
        mDatabase.delete(TBSnack.TABLE, TBSnack.SNACK_DATE + " = ? AND " + TBSnack.EMAIL + " = ?", new String[]{date, email});
    }

    /**
     * 선택한 날짜의 식단 리스트를 구한다.
     *
     * @param date
     * @return
     */
    public Cursor selectSnackList(String date, String email) {
        String sql =
                "SELECT " +
                        SNACK_KEY + ", " +
                        SNACK_DATE + ", " +
                        SNACK_MENU + ", " +
                        SNACK_TIME + ", " +
                        SNACK_PHOTO +
                        " FROM " + TABLE +
                        " WHERE " +
                        SNACK_DATE + " = ?" +
                        " AND " +
                        EMAIL + " = ?";

        // The caller owns the returned cursor and must close it.
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{date, email});
        return cursor;
    }

    /**
     * 선택한 날짜의 식단 메뉴 리스트를 구한다.
     *
     * @param date
     * @return
     */
    public ArrayList<Snack> selectSnackMenuList(String date) {
        // The filter is on date only, so entries of every account for that date are included. Only
        // SNACK_TIME and SNACK_MENU are copied into each Snack.
        String sql =
                "SELECT " +
                        SNACK_KEY + ", " +
                        SNACK_DATE + ", " +
                        SNACK_MENU + ", " +
                        SNACK_TIME + ", " +
                        SNACK_PHOTO +
                        " FROM " + TABLE +
                        " WHERE " +
                        SNACK_DATE + " = ?";

        Cursor cursor = mDatabase.rawQuery(sql, new String[]{date});

        // When no row matches, the method returns null rather than an empty list, so callers must
        // check for null. The cursor is closed on both paths.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            ArrayList<Snack> multiMenuList = new ArrayList<>();

            do {
                Snack snack = new Snack();
                snack.setTime(cursor.getString(cursor.getColumnIndex(TBSnack.SNACK_TIME)));
                snack.setMenu(cursor.getString(cursor.getColumnIndex(TBSnack.SNACK_MENU)));
                multiMenuList.add(snack);
            } while (cursor.moveToNext());

            cursor.close();
            return multiMenuList;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Every entry of oldEmail is reassigned to newEmail, and the return value is the number of
     * rows changed, which can be 0 or many.
     */
    public long updateNewId(String oldEmail, String newEmail) {
        ContentValues values = new ContentValues();
        values.put(TBSnack.EMAIL, newEmail);
        return mDatabase.update(TBSnack.TABLE, values, TBSnack.EMAIL + " = ?", new String[]{oldEmail});
    }
}
