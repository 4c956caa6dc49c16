/*
 * Stores one summary row per meal in TB_MEAL_EXAM, keyed by date and meal type, holding satiety,
 * meal time, nutrient scores and whether the meal was eaten. insertMealExam writes a row, or
 * replaces it when the key is taken, and the select methods return raw cursors or build Meal
 * objects. selectMealExamTotalList joins each summary with its food names from TB_MEAL through
 * selectMealMenuList. deleteMealExam and selectHealthFromCalander also reach into TB_MEAL and
 * TB_HEALTH_DIARY, so all of those tables must exist in the same database.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.service.json.Meal;
import com.renlelio.android.service.json.MealMenu;

import java.util.ArrayList;

public class TBMealExam {

    public static final String MEAL_EXAM_DATE = "MEAL_EXAM_DATE";
    public static final String MEAL_EXAM_TYPE = "MEAL_EXAM_TYPE";
    public static final String SATIETY = "SATIETY";
    public static final String MEAL_TIME = "MEAL_EXAM_TIME";
    public static final String CARBOHYDRATE = "CARBOHYDRATE";
    public static final String SUGAR = "SUGAR";
    public static final String PROTEIN = "PROTEIN";
    public static final String VEGETABLES = "VEGETABLES";
    public static final String FAT = "FAT";
    public static final String EAT_YN = "EAT_YN";
    public static final String EMAIL = "EMAIL";

    public static final String TABLE = "TB_MEAL_EXAM";

    /**
     * The composite primary key allows only one row per date and meal type. EMAIL is not part of
     * the key, so a second user's entry for the same meal collides with the first.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (" + MEAL_EXAM_DATE + "           DATETIME  NOT NULL "
            + ", " + MEAL_EXAM_TYPE + "           INTEGER   DEFAULT 0 NOT NULL"
            + ",  " + SATIETY + "                  INTEGER    DEFAULT 0"
            + ", " + MEAL_TIME + "                DATETIME            "
            + ", " + CARBOHYDRATE + "             INTEGER    DEFAULT 0"
            + ", " + SUGAR + "                    INTEGER    DEFAULT 0"
            + ", " + PROTEIN + "                  INTEGER    DEFAULT 0"
            + ", " + VEGETABLES + "               INTEGER    DEFAULT 0"
            + ", " + FAT + "                      INTEGER    DEFAULT 0"
            + ", " + EAT_YN + "                   INTEGER    DEFAULT 0"
            + ", " + EMAIL + "                    TEXT       NULL"
            + ", CONSTRAINT " + TABLE + "_PK PRIMARY KEY" + "(" + MEAL_EXAM_DATE + ", " + MEAL_EXAM_TYPE + ")"
            + ");";

    private SQLiteDatabase mDatabase;

    public TBMealExam(SQLiteDatabase database) {
        this.mDatabase = database;
    }

    // 식사정보 저장
    public long insertMealExam(ContentValues contentValues) {
        long rowId = 0;
        try {
            // The return value is the new row id when the insert works, or the number of rows
            // changed when it falls back to an update. contentValues must hold MEAL_EXAM_DATE and
            // MEAL_EXAM_TYPE, because the fallback reads both to find the row.
            rowId = mDatabase.insertOrThrow(TABLE, null, contentValues);

        } catch (SQLException e) {
            e.printStackTrace();
            rowId = mDatabase.update(TABLE, contentValues, MEAL_EXAM_DATE + " = ? AND " + MEAL_EXAM_TYPE + " = ?", new String[]{contentValues.get(MEAL_EXAM_DATE).toString(), contentValues.get(MEAL_EXAM_TYPE).toString()});
        }
        return rowId;
    }

    // 해당 날짜에 건강일지 또는 식사 기록이 있는지 확인한다.
    public boolean selectHealthFromCalander(String mDate) {
        // A date counts as recorded if it has at least one TB_HEALTH_DIARY row or at least one
        // meal summary row. Either one is enough to return true.
        String sql = "SELECT HEALTH_DATE"
                + ", SLEEP_HOUR, SLEEP_MINUTE"
                + ", WATER_EAT, WATER_UNIT"
                + ", EXERCISE_LEVEL"
                + " FROM TB_HEALTH_DIARY"
                + " WHERE HEALTH_DATE"
                + " = ?";

        Cursor cursor = mDatabase.rawQuery(sql, new String[]{mDate});
        int count = cursor.getCount();
        boolean chk;
        if (count > 0) chk = true;
        else chk = false;

        Cursor examCursor = mDatabase.query(TABLE, null, MEAL_EXAM_DATE + " = ?", new String[]{mDate}, null, null, null);
        count = examCursor.getCount();
        if (count > 0) chk = true;

        cursor.close();
        examCursor.close();
        return chk;
    }

    // 영양분석결과를 추출한다.
    public Cursor selectNutrient(int period) {
        // Sums the nutrient columns over the "period" most recent rows by date, not over days.
        // Each day can have several rows, one per meal type. The last column is how many rows were
        // actually summed, so with fewer rows than "period" it is smaller than "period".
        String sql = "SELECT"
                + " SUM(" + CARBOHYDRATE + ")"
                + ", SUM(" + SUGAR + ")"
                + ", SUM(" + PROTEIN + ")"
                + ", SUM(" + VEGETABLES + ")"
                + ", SUM(" + FAT + ")"
                + ", COUNT(" + MEAL_EXAM_DATE + ")"
                + " FROM (SELECT * FROM " + TABLE
                + " ORDER BY " + MEAL_EXAM_DATE + " DESC"
                + " LIMIT " + period + ")";

        // The single aggregate row comes back in an open cursor, which the caller must close and
        // read by column position.
        Cursor cursor = mDatabase.rawQuery(sql, null);

        return cursor;
    }

    public Cursor selectMealExam(String currentDate, int type) {
        // Returns an open cursor with at most one row, because date and type form the primary key.
        Cursor cursor = mDatabase.query(TABLE, null, MEAL_EXAM_DATE + " = ? AND " + MEAL_EXAM_TYPE + " = ?", new String[]{currentDate, String.valueOf(type)}, null, null, null);
        return cursor;
    }

    /**
     * The arguments come in the order type then date, the reverse of selectMealExam.
     */
    public void deleteMealExam(int type, String currentDate) {
        mDatabase.delete(TABLE, MEAL_EXAM_DATE + " = ? AND " + MEAL_EXAM_TYPE + " = ?", new String[]{currentDate, String.valueOf(type)});
        // Also deletes that meal's food rows in TB_MEAL for every email, so the summary and its
        // menu items go away together.
        mDatabase.delete(TBMeal.TABLE, TBMeal.MEAL_DATE + " = ? AND " + TBMeal.MEAL_TYPE + " = ?", new String[]{currentDate, String.valueOf(type)});

    }

    public ArrayList<Meal> selectMealExamTotalList(String currentDate) {
        String sql = "SELECT " + MEAL_EXAM_DATE
                + ", " + MEAL_EXAM_TYPE
                + ", " + SATIETY
                + ", " + MEAL_TIME
                + ", " + CARBOHYDRATE
                + ", " + SUGAR
                + ", " + PROTEIN
                + ", " + VEGETABLES
                + ", " + FAT
                + ", " + EAT_YN
                + " FROM " + TABLE
                + " WHERE " + MEAL_EXAM_DATE + " = ?";

        Cursor cursor = mDatabase.rawQuery(sql, new String[]{currentDate});

        // When the date has no rows, the method returns null rather than an empty list, so callers
        // must check for null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            ArrayList<Meal> mealExamRegList = new ArrayList<Meal>();

            do {
                Meal mealExamReg = new Meal();

                mealExamReg.setType(cursor.getInt(cursor.getColumnIndex(MEAL_EXAM_TYPE)));
                mealExamReg.setMealTime(cursor.getString(cursor.getColumnIndex(MEAL_TIME)));
                mealExamReg.setSatiety(cursor.getInt(cursor.getColumnIndex(SATIETY)));
                mealExamReg.setCarbohydrate(cursor.getInt(cursor.getColumnIndex(CARBOHYDRATE)));
                mealExamReg.setSugar(cursor.getInt(cursor.getColumnIndex(SUGAR)));
                mealExamReg.setProtein(cursor.getInt(cursor.getColumnIndex(PROTEIN)));
                mealExamReg.setVegetables(cursor.getInt(cursor.getColumnIndex(VEGETABLES)));

                mealExamReg.setMealFat(cursor.getInt(cursor.getColumnIndex(FAT)));
                // Inverts the stored flag: EAT_YN 1 becomes skipMeal 0, and any other value,
                // including the default 0, becomes skipMeal 1.
                mealExamReg.setSkipMeal(cursor.getInt(cursor.getColumnIndex(EAT_YN)) == 1 ? 0 : 1);

                // Runs one extra TB_MEAL query per summary row, and the menu list may be null when
                // that meal has no food rows.
                mealExamReg.setMealMenuList(selectMealMenuList(currentDate, cursor.getInt(cursor.getColumnIndex(MEAL_EXAM_TYPE))));


                mealExamRegList.add(mealExamReg);
            }
            while (cursor.moveToNext());
            cursor.close();
            return mealExamRegList;
        }
        cursor.close();
        return null;
    }

    public ArrayList<MealMenu> selectMealMenuList(String currentDate, int type) {
        String sql = "SELECT " + TBMeal.MEAL_MENU
                + ", " + TBMeal.MEAL_TYPE
                + " FROM " + TBMeal.TABLE
                + " WHERE " + TBMeal.MEAL_DATE + " = ? AND " + TBMeal.MEAL_TYPE + " = ?";

        Cursor cursor = mDatabase.rawQuery(sql, new String[]{currentDate, String.valueOf(type)});

        // Matches on date and type only, with no email filter, and returns null instead of an
        // empty list when nothing matches.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            ArrayList<MealMenu> mealMenuList = new ArrayList<MealMenu>();

            do {
                MealMenu mealMenu = new MealMenu();

                mealMenu.setMealMenu(cursor.getString(cursor.getColumnIndex(TBMeal.MEAL_MENU)));
                mealMenu.setMealType(cursor.getInt(cursor.getColumnIndex(TBMeal.MEAL_TYPE)));

                mealMenuList.add(mealMenu);
            }
            while (cursor.moveToNext());

            cursor.close();
            return mealMenuList;
        }
        cursor.close();
        return null;
    }

    // 신규 아이디생성시 사용 : 데이터 롤 새로운 아이디로 업데이트 한다.
    public long updateNewId(String oldEmail, String newEmail) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EMAIL, newEmail);
        // Returns the number of rows re-assigned to newEmail.
        long rowId = mDatabase.update(TABLE, contentValues, EMAIL + " = ?", new String[]{oldEmail});
        return rowId;
    }


}
