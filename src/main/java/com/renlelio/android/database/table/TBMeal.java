/*
 * Keeps each meal's food items in the SQLite table TB_MEAL, one row per item, with its date, meal
 * type (getCounts reads 0, 1 and 2 as breakfast, lunch and dinner), menu name, photo path and a
 * NEED_TO_SEND flag. The table is built from CREATE, and an instance then wraps an already open
 * database handle that every method uses directly. Rows go in through insertMealList or insertMeal
 * and come back as MealInfo objects, raw cursors or grouped counts. The NEED_TO_SEND flag is found
 * with "=1" filters, cleared on one row by setSent and set on every row by setNotSentAll.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.health.MealInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TBMeal {

    public static final String MEAL_KEY = "MEAL_KEY";
    public static final String MEAL_DATE = "MEAL_DATE";
    public static final String MEAL_TYPE = "MEAL_TYPE";
    public static final String MEAL_MENU = "MEAL_MENU";
    public static final String MEAL_PHOTO = "MEAL_PHOTO";
    public static final String NEED_TO_SEND = "NEED_TO_SEND";
    public static final String EMAIL = "EMAIL";

    public static final String TABLE = "TB_MEAL";

    /**
     * Holds one date's results from getCounts: each int is the row count for that meal type and
     * stays 0 when the date has no row of that type.
     */
    public static class FoodCount {
        public String date;
        public int breakfast;
        public int lunch;
        public int dinner;

        public FoodCount(String date) {
            this.date = date;
        }
    }

    /**
     * Only MEAL_KEY is unique and it autoincrements, so inserts leave it unset and nothing in the
     * schema stops the same date, type and menu from being stored twice.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (" + MEAL_KEY + "                  INTEGER  PRIMARY KEY AUTOINCREMENT"
            + ", " + MEAL_DATE + "                 DATETIME NOT NULL"
            + ", " + MEAL_TYPE + "                 INTEGER  DEFAULT 0"
            + ", " + MEAL_MENU + "                 TEXT              "
            + ", " + EMAIL + "                     TEXT     NULL     "
            + ", " + MEAL_PHOTO + "                TEXT              "
            + ", " + NEED_TO_SEND + "              INTEGER           "
            + "); ";

    private SQLiteDatabase mDatabase;

    public TBMeal(SQLiteDatabase database) {
        this.mDatabase = database;
    }

    // 특정 날짜의 아침, 점심, 저녁 중 선택된 음식 리스트를 가져온다.
    public Cursor selectMealList(int type, String currentDate, String strEmail) {
        // Returns the cursor still open, so the caller must close it. The "EMAIL = ?" test never
        // matches rows whose EMAIL is NULL.
        String sql = "SELECT " + MEAL_KEY + ", " + MEAL_DATE + ", " + MEAL_TYPE + ", " + MEAL_MENU + ", " + MEAL_PHOTO + ", " + NEED_TO_SEND + " FROM " + TABLE
                + " WHERE " + MEAL_DATE + " = ? AND " + MEAL_TYPE + " = ? AND " + EMAIL + " =?";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{currentDate, String.valueOf(type), strEmail});
        return cursor;
    }

    // 특정 날짜의 아침, 점심, 저녁 중 선택된 음식 리스트를 삭제한다.
    public void deleteMealList(String currentDate, int type, String strEmail) {
        // Removes every item of one meal for one user, which lets a caller replace a meal by
        // deleting and then calling insertMealList.
        mDatabase.delete(TABLE, MEAL_DATE + " = ? AND " + MEAL_TYPE + " = ? AND " + EMAIL + " =?", new String[]{currentDate, String.valueOf(type), strEmail});
    }

    // 특정 날짜의 아침, 점심, 저녁 중 선택된 음식 리스트를 입력한다.
    public void insertMealList(ArrayList<MealInfo> mealList, String strEmail) {
        // An empty list writes nothing, and every item gets the same strEmail whatever its own
        // date or type.
        if (mealList.size() > 0) {
            for (MealInfo item : mealList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MEAL_DATE, item.getCurrentDate());
                contentValues.put(MEAL_TYPE, item.getType());
                contentValues.put(MEAL_MENU, item.getMealMenu());
                contentValues.put(MEAL_PHOTO, item.getMealPhoto());
                // The boolean is stored by SQLite as 1 or 0, which is why the read methods test
                // NEED_TO_SEND > 0 or = 1.
                contentValues.put(NEED_TO_SEND, item.isNeedToSend());
                contentValues.put(EMAIL, strEmail);
                try {
                    mDatabase.insertOrThrow(TABLE, null, contentValues);

                } catch (SQLException e) {
                    // If the insert throws, this falls back to updating every row with the same
                    // date and email, overwriting them with this item's type, menu, photo and
                    // flag.
                    mDatabase.update(TABLE, contentValues, MEAL_DATE + " = ? AND " + EMAIL + " = ?", new String[]{contentValues.get(MEAL_DATE).toString(), strEmail});
                }
            }
        }
    }

    // 신규 아이디생성시 사용 : 데이터 롤 새로운 아이디로 업데이트 한다.
    public long updateNewId(String oldEmail, String newEmail) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EMAIL, newEmail);
        // The value returned is the number of rows changed, not a row id, and it is 0 when no row
        // had oldEmail.
        long rowId = mDatabase.update(TABLE, contentValues, EMAIL + " = ?", new String[]{oldEmail});
        return rowId;
    }

    public List<MealInfo> getDateTypeMeals(String email, String strDate, int type) {
        List<MealInfo> infos = new ArrayList<MealInfo>();
        // Filters on email, date and type like selectMealList, but reads every column into
        // MealInfo objects and closes the cursor itself, so an empty result is an empty list
        // rather than null.
        Cursor cur = mDatabase.query(TABLE, null, "EMAIL=? AND MEAL_DATE=? AND MEAL_TYPE=?", new String[]{email, strDate, String.valueOf(type)}, null, null, null);
        while (cur.moveToNext()) {
            MealInfo mi = new MealInfo(cur.getInt(cur.getColumnIndex("MEAL_KEY")), cur.getString(cur.getColumnIndex("MEAL_DATE")), cur.getInt(cur.getColumnIndex("MEAL_TYPE")),
                    cur.getString(cur.getColumnIndex("MEAL_MENU")), cur.getString(cur.getColumnIndex("MEAL_PHOTO")), cur.getInt(cur.getColumnIndex("NEED_TO_SEND")) > 0);
            infos.add(mi);
        }
        cur.close();
        return infos;
    }

    public Map<String, FoodCount> getCounts(int year, int month) {
        Map<String, FoodCount> foodCounts = new HashMap<String, FoodCount>();
        // The date range is half-open, with the first of the month included and the first of the
        // next month excluded, and grouping by date and type gives one row per meal of each day.
        // Rows from every email are counted.
        Cursor cur = mDatabase.rawQuery("SELECT " + MEAL_DATE + ", " + MEAL_TYPE + ", COUNT(*) AS CNT FROM TB_MEAL"
                + " WHERE " + MEAL_DATE + " >=? "
                + "  AND " + MEAL_DATE + " < ?"
                + " GROUP BY " + MEAL_DATE + ", " + MEAL_TYPE
                + ";", new String[]{String.format(Locale.US, "%04d-%02d-01", year, month), String.format(Locale.US, "%04d-%02d-01", year, month + 1)});

        while (cur.moveToNext()) {
            String strDate = cur.getString(cur.getColumnIndex(MEAL_DATE));
            // Each date gets one FoodCount, created the first time that date appears and filled in
            // by the later type rows for the same date.
            FoodCount fc = foodCounts.get(strDate);
            if (fc == null) {
                fc = new FoodCount(strDate);
                foodCounts.put(strDate, fc);
            }
            int cnt = cur.getInt(cur.getColumnIndex("CNT"));
            // Types other than 0, 1 and 2 are skipped, so their counts show up in no field.
            switch (cur.getInt(cur.getColumnIndex(MEAL_TYPE))) {
                case 0:
                    fc.breakfast = cnt;
                    break;
                case 1:
                    fc.lunch = cnt;
                    break;
                case 2:
                    fc.dinner = cnt;
                    break;
            }
        }
        cur.close();
        return foodCounts;
    }

    public Map<String, Integer> getFoodCounts(boolean isNeedToSendOnly) {
        Map<String, Integer> foodCounts = new HashMap<String, Integer>();

        // With the filter, only pending rows are counted. Without it, every row in the table is
        // counted, whatever its email.
        String strNeedToSendFilter = isNeedToSendOnly ? " WHERE " + NEED_TO_SEND + "=1 " : "";
        // Grouping by MEAL_MENU gives one count per distinct food name. For example, three rows
        // named "rice" give the entry rice → 3.
        Cursor cur = mDatabase.rawQuery("SELECT " + MEAL_MENU + ", COUNT(*) AS CNT" + ", " + NEED_TO_SEND + " FROM " + TABLE
                + strNeedToSendFilter
                + " GROUP BY " + MEAL_MENU
                + " ORDER BY " + MEAL_MENU
                + ";", new String[]{});

        while (cur.moveToNext()) {
            String strFoodName = cur.getString(cur.getColumnIndex(MEAL_MENU));
            int cnt = cur.getInt(cur.getColumnIndex("CNT"));
            foodCounts.put(strFoodName, cnt);
        }
        cur.close();
        return foodCounts;
    }

    public List<Integer> getKeysOfNeedToSend() {
        List<Integer> arrKeys = new ArrayList<Integer>();
        // Returns only the keys of pending rows. getNeedToSends returns the same rows as full
        // objects.
        Cursor cur = mDatabase.rawQuery("SELECT " + MEAL_KEY + " FROM " + TABLE + " WHERE " + NEED_TO_SEND + "=1;", new String[]{});
        while (cur.moveToNext()) {
            int key = cur.getInt(cur.getColumnIndex(MEAL_KEY));
            arrKeys.add(key);
        }
        cur.close();
        return arrKeys;
    }

    public List<MealInfo> getNeedToSends() {
        List<MealInfo> infos = new ArrayList<MealInfo>();
        Cursor cur = mDatabase.query(TABLE, null, NEED_TO_SEND + "=1", null, null, null, null);
        while (cur.moveToNext()) {
            MealInfo mi = new MealInfo(cur.getInt(cur.getColumnIndex(MEAL_KEY)), cur.getString(cur.getColumnIndex(MEAL_DATE)), cur.getInt(cur.getColumnIndex(MEAL_TYPE)),
                    cur.getString(cur.getColumnIndex(MEAL_MENU)), cur.getString(cur.getColumnIndex(MEAL_PHOTO)), cur.getInt(cur.getColumnIndex(NEED_TO_SEND)) > 0);
            infos.add(mi);
        }
        cur.close();
        return infos;
    }

    public List<MealInfo> getNeedToSends(String foodName) {
        List<MealInfo> infos = new ArrayList<MealInfo>();
        // Gives the pending rows for one exact menu name, which fit with the names that
        // getFoodCounts returns as map keys.
        Cursor cur = mDatabase.query(TABLE, null, MEAL_MENU + "=? AND " + NEED_TO_SEND + "=1", new String[]{foodName}, null, null, null);
        while (cur.moveToNext()) {
            MealInfo mi = new MealInfo(cur.getInt(cur.getColumnIndex(MEAL_KEY)), cur.getString(cur.getColumnIndex(MEAL_DATE)), cur.getInt(cur.getColumnIndex(MEAL_TYPE)),
                    cur.getString(cur.getColumnIndex(MEAL_MENU)), cur.getString(cur.getColumnIndex(MEAL_PHOTO)), cur.getInt(cur.getColumnIndex(NEED_TO_SEND)) > 0);
            infos.add(mi);
        }
        cur.close();
        return infos;
    }

    public MealInfo getMeal(int no) {
        // MEAL_KEY is the primary key, so at most one row can match. The method returns null when
        // the key does not exist.
        Cursor cur = mDatabase.query(TABLE, null, MEAL_KEY + " = ?", new String[]{"" + no}, null, null, null);
        MealInfo mi = null;
        if (cur.moveToNext()) {
            mi = new MealInfo(cur.getInt(cur.getColumnIndex(MEAL_KEY)), cur.getString(cur.getColumnIndex(MEAL_DATE)), cur.getInt(cur.getColumnIndex(MEAL_TYPE)),
                    cur.getString(cur.getColumnIndex(MEAL_MENU)), cur.getString(cur.getColumnIndex(MEAL_PHOTO)), cur.getInt(cur.getColumnIndex(NEED_TO_SEND)) > 0);

        }
        cur.close();
        return mi;
    }

    public int delete(int key) {
        // Returns the number of rows deleted: 1 if the key existed, otherwise 0.
        int rowCount = mDatabase.delete(TABLE, MEAL_KEY + "=?", new String[]{"" + key});
        return rowCount;
    }

    public int setSent(int key) {
        ContentValues values = new ContentValues();
        // Clears the flag on one row, so getNeedToSends and getKeysOfNeedToSend stop returning it.
        // The return value is 0 if the key is unknown.
        values.put(NEED_TO_SEND, false);
        int rowCount = mDatabase.update(TABLE, values, MEAL_KEY + "=?", new String[]{"" + key});
        return rowCount;
    }

    public int setNotSentAll() {
        ContentValues values = new ContentValues();
        values.put(NEED_TO_SEND, true);
        // A null where clause updates every row in the table for all emails, marking them all
        // pending again.
        int rowCount = mDatabase.update(TABLE, values, null, null);
        return rowCount;
    }

    public int getTotalCounts(){
        // Counts all rows in the table, with no email or flag filter.
        String sql = "SELECT COUNT(*) AS CNT FROM " + TABLE;
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{});
        int cnt = 0;
        if(cursor.moveToNext()){
            cnt = cursor.getInt(0);
        }
        cursor.close();
        return cnt;
    }

    public boolean insertMeal(MealInfo info){
        ContentValues cv = new ContentValues();
        cv.put(MEAL_DATE, info.getCurrentDate());
        cv.put(MEAL_TYPE, info.getType());
        cv.put(MEAL_MENU, info.getMealMenu());
        cv.put(MEAL_PHOTO, info.getMealPhoto());
        cv.put(NEED_TO_SEND, info.isNeedToSend());

        long rowId = mDatabase.insert(TABLE, null, cv);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and autoincrement keys
        // start at 1, so any positive id means the row was stored.
        return rowId > 0;
    }


}
