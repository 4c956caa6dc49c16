/*
 * Stores advice messages received for each user email in SQLite and reads them back. Messages
 * arrive as Advice objects through insertLastAfterAdvice. It inserts each one under its advice
 * number and falls back to an update when that key already exists, so loading the same messages
 * again refreshes them instead of adding duplicates. The read flag READ_YN is set only by
 * updateAdviceReadYN. CONFIRM_YN is copied from the incoming Advice and can be changed later with
 * updateAdviceConfirmYN. The count, list and last-number queries give per-email or table-wide
 * views of the same rows.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.component.Logger;
import com.renlelio.android.service.json.Advice;

import java.util.ArrayList;
import java.util.List;

public class TBAdviceMsg {

    public static final String TABLE = "TB_ADVICE_MSG";

    public static final String ADVICE_KEY = "ADVICE_KEY";
    public static final String EMAIL = "EMAIL";
    public static final String SUBJECT = "SUBJECT";
    public static final String CONTENT = "CONTENT";
    public static final String IMAGE = "IMAGE";
    public static final String URL = "URL";
    public static final String RCV_DATE = "RCV_DATE";
    public static final String READ_YN = "READ_YN";
    public static final String CONFIRM_YN = "CONFIRM_YN";

    /**
     * READ_YN and CONFIRM_YN default to 0, so a newly inserted row counts as unread. ADVICE_KEY is
     * AUTOINCREMENT, but the only insert here always supplies the key, so it equals the advice
     * number carried by the Advice.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " +
            TABLE + " ("
            + ADVICE_KEY + "          INTEGER    PRIMARY KEY AUTOINCREMENT, "
            + EMAIL + "               TEXT       NULL, "
            + SUBJECT + "             TEXT       NOT NULL, "
            + CONTENT + "             TEXT       NOT NULL, "
            + IMAGE + "               TEXT       NULL, "
            + URL + "                 TEXT       NULL, "
            + READ_YN + " INTEGER"  + ""
            + "     DEFAULT 0, "
            + CONFIRM_YN + "          INTEGER    DEFAULT 0, "
            + RCV_DATE + "            DATETIME   NOT NULL "
            + " );";

    /**
     * Open database handed in by the caller; nothing in this class opens or closes it.
     */
    private SQLiteDatabase mDatabase;

    public TBAdviceMsg(SQLiteDatabase database) {
        this.mDatabase = database;
    }

    /**
     * Upserts each message and tags it with email. READ_YN is never written here, so a new row
     * starts at 0 and an existing row keeps its read flag. Every other listed column is
     * overwritten on the update path.
     */
    public void insertLastAfterAdvice(List<Advice> list, String email){
        for (Advice advice : list) {
            ContentValues values = new ContentValues();

            values.put(ADVICE_KEY, advice.getAdviceNo());
            values.put(EMAIL, email);
            values.put(SUBJECT, advice.getSubject());
            values.put(CONTENT, advice.getContent());
            values.put(IMAGE, advice.getImage());
            values.put(URL, advice.getUrl());
            values.put(RCV_DATE, advice.getDate());
            values.put(CONFIRM_YN, advice.getConfirmYn()); // 클라이언트에서 읽음 처리된건지 확인용

            // insertOrThrow raises SQLException on a primary key clash, e.g. advice 17 already
            // stored; the catch then updates row 17 with the new values instead.
            try {
                mDatabase.insertOrThrow(TABLE, null, values);
            } catch (SQLException e) {
                mDatabase.update(TABLE, values,
                        ADVICE_KEY + " = ?",
                        new String[] { String.valueOf(advice.getAdviceNo()) });
            }
        }
    }



    /**
     * Counts unread messages (READ_YN = 0) for email. COUNT always yields one row, so when nothing
     * matches the first branch still runs and returns 0.
     */
    public int selectConfirmNoAdvice(String email) {
        String sql = "SELECT COUNT(" + ADVICE_KEY + ") FROM " + TABLE
                + " WHERE " + READ_YN + " = " + "0 AND " + EMAIL + " = ?";
        String[] args = {email};

        Cursor c = mDatabase.rawQuery(sql, args);
        int cnt = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            // The result column is named after the expression text, which is why the lookup uses
            // the literal COUNT(ADVICE_KEY).
            cnt = c.getInt(c.getColumnIndex("COUNT(ADVICE_KEY)"));
            c.close();
        } else {
            c.close();
        }
        return cnt;
    }


    /**
     * Builds every message for email, newest key first. It returns an empty list, never null, when
     * there are none. EMAIL is selected but not copied into the Advice.
     */
    public ArrayList<Advice> selectAdviceList(String email) {
        ArrayList<Advice> listAdvice = new ArrayList<>();

        String sql = "SELECT " + ADVICE_KEY + ", " + EMAIL + ", "
                + SUBJECT + ", "
                + CONTENT + ", "
                + IMAGE + ", "
                + URL + ", "
                + CONFIRM_YN + ", "
                + READ_YN + ", "
                + RCV_DATE
                + " FROM " + TABLE
                + " WHERE EMAIL = ? ORDER BY " + ADVICE_KEY + " DESC";

        Cursor c = mDatabase.rawQuery(sql, new String[]{email});
        if (c.getCount() > 0) {
            c.moveToFirst();

            do {
                Advice advice = new Advice();
                advice.setAdviceNo(c.getInt(c.getColumnIndex(ADVICE_KEY)));
                advice.setSubject(c.getString(c.getColumnIndex(SUBJECT)));
                advice.setContent(c.getString(c.getColumnIndex(CONTENT)));
                advice.setImage(c.getString(c.getColumnIndex(IMAGE)));
                advice.setUrl(c.getString(c.getColumnIndex(URL)));
                advice.setReadYN(c.getInt(c.getColumnIndex(READ_YN)));
                advice.setConfirmYn(c.getInt(c.getColumnIndex(CONFIRM_YN)));
                advice.setDate(c.getString(c.getColumnIndex(RCV_DATE)));

                listAdvice.add(advice);
            } while (c.moveToNext());
        }

        c.close();
        return listAdvice;
    }

    /**
     * Returns CONFIRM_YN for the row that matches both the key and the email, or 0 when no such
     * row exists.
     */
    public int selectAdviceConfirmYN(int adviceNo, String email) {
        String sql = "SELECT " + CONFIRM_YN
                + " FROM " + TABLE
                + " WHERE " + ADVICE_KEY + " = ?"
                + " AND EMAIL = ?"
                ;
        String[] args = { String.valueOf(adviceNo) ,email};

        Cursor c = mDatabase.rawQuery(sql, args);
        int confirmYN = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            confirmYN = c.getInt(c.getColumnIndex(CONFIRM_YN));
        }

        c.close();
        return confirmYN;
    }

    /**
     * Marks one message read by key alone, without the email filter the queries use.
     */
    public void updateAdviceReadYN(int adviceNum) {
        ContentValues values = new ContentValues();
        values.put(READ_YN, 1);
        mDatabase.update(TABLE, values,
                ADVICE_KEY + " = ? ",
                new String[]{String.valueOf(adviceNum)});

    }

    public void updateAdviceConfirmYN(int adviceNum, int confirm) {
        ContentValues values = new ContentValues();
        values.put(CONFIRM_YN, confirm);
        mDatabase.update(TABLE, values,
                ADVICE_KEY + " = ? ",
                new String[]{String.valueOf(adviceNum)});
    }

    /**
     * Highest key across all emails. MAX returns a single row even on an empty table, so the count
     * check always passes and the empty case reaches getInt with a NULL value.
     */
    public int selectLastAdviceNum() {
        String sql = "SELECT MAX(" + ADVICE_KEY + ") FROM "+TABLE + " ";
        Cursor c = mDatabase.rawQuery(sql, null);
        if (c.getCount() >= 1) {
            c.moveToFirst();
            Logger.test("ADVICE last num", c.getInt(0) + "");
            int lastNum = c.getInt(0);
            c.close();
            return lastNum;
        } else {
            Logger.test("", "ADVICE last num get fail");
            c.close();
            return 0;
        }
    }

    /**
     * Same lookup limited to one email, giving the newest message number stored for that user.
     */
    public int selectLastAdviceNum(String email) {
        String sql = "SELECT MAX(" + ADVICE_KEY + ") FROM "+TABLE + " WHERE "
                + EMAIL + " = ?";
        Cursor c = mDatabase.rawQuery(sql, new String[]{String.valueOf(email)});
        if (c.getCount() >= 1) {
            c.moveToFirst();
            Logger.test("ADVICE last num", c.getInt(0) + "");
            int lastNum = c.getInt(0);
            c.close();
            return lastNum;
        } else {
            Logger.test("", "ADVICE last num get fail");
            c.close();
            return 0;
        }
    }

    /**
     * Removes a message by key, whatever its email.
     */
    public void deleteAdvice(int adviceNum){
        mDatabase.delete(TABLE,
                ADVICE_KEY + " = ? ",
                new String[]{String.valueOf(adviceNum)});
    }

}
