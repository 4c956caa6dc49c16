/*
 * Builds per-user daily and hourly summaries of step and heart-rate rows from TB_BAND_DATA and
 * writes them into four summary tables, all through the database handle passed to the constructor.
 * selectAllUser must run first, because it fills the shared emailList that all four make methods
 * walk; before it runs they loop over nothing. For each email, a make method asks for the earliest
 * and latest matching day, runs a GROUP BY query over that range and copies each result row into
 * ContentValues. It then hands the list to an insert method, which inserts each row or, when the
 * insert throws, updates the row with the same email and time key.
 */
package com.renlelio.android.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Satistics {

  private final static String TAG = "SATISTICS";

  private SQLiteDatabase mDatabase;
  /**
   * Only selectAllUser adds entries, and nothing in this class clears the list, so entries
   * accumulate across repeated selectAllUser calls.
   */
  private List<String> emailList = new ArrayList<String>();

    public Satistics(SQLiteDatabase mDatabase) {
        this.mDatabase = mDatabase;
    }

    /**
     * Reads every EMAIL in TB_USER and keeps all of them except the literal "guest", so that
     * account never gets summaries.
     */
    public void selectAllUser(){
        Cursor c = selectAllUserEmail();


        while(c.moveToNext()){
            String email = c.getString(c.getColumnIndex("EMAIL"));
            if(!email.equals("guest")){
                emailList.add(email);
            }
        }

        Log.e("SATISTICS","통계 emailList = "+emailList);
        c.close();
    }

    /**
     * Per user, builds one row per calendar day from step data whose DATA_TYPE is '1' or '0'.
     */
    public void makeSatisticsStepDayData(){

        for(String email : emailList){

            String minData = selectMinCollectDate(email, 1);
            String maxDate = selectMaxCollectDate(email, 1);
            Log.e("SATISTICS","통계 step_day_data minData = "+minData+" maxDate = "+maxDate+" email = "+email);

            // The MIN and MAX queries return "" when the user has no matching rows, so an empty
            // bound means there is nothing to summarize and the user is skipped.
            if(minData.equals("") | maxDate.equals("")) continue;

            Cursor stepDayData = selectDayStepSatistics(email, minData, maxDate);

            List<ContentValues> list = new ArrayList<ContentValues>();

            while(stepDayData.moveToNext()){
                ContentValues values = new ContentValues();

                // Each value is the largest STEP, CALORIES or DISTANCE recorded that day; a day
                // where every value is NULL yields 0.
                values.put("STEP", stepDayData.getInt(stepDayData.getColumnIndex("STEP")));
                values.put("EMAIL", email);
                values.put("COLLECT_TIME_DAY", stepDayData.getString(stepDayData.getColumnIndex("COLLECT_TIME_DAY")));
                values.put("CALORIES", stepDayData.getFloat(stepDayData.getColumnIndex("CALORIES")));
                values.put("DISTANCE", stepDayData.getFloat(stepDayData.getColumnIndex("DISTANCE")));

                list.add(values);
            }
            Log.e("SATISTICS","통계 만들때 테스트 stepDayData = "+list);
            stepDayData.close();

            // The insert is skipped when the range produced no day rows.
            if(list.size() > 0){
                insertDayStepSatistics(email, list);
            }


        }
    }
    /**
     * Per user, builds one row per hour (key format four-digit year, month, day, hour) from the
     * same step data, optionally turning raw values into increases over a running baseline.
     */
    public void makeSatisticsStepHrData(){

        for(String email : emailList){

            String minData = selectMinCollectDate(email, 1);
            String maxDate = selectMaxCollectDate(email, 1);
            Log.e("SATISTICS","통계 step_hr_data minData = "+minData+" maxDate = "+maxDate+" email = "+email);

            if(minData.equals("") | maxDate.equals("")) continue;
            Cursor stepHrData = selectHrStepSatistics(email, minData, maxDate);

            List<ContentValues> list = new ArrayList<ContentValues>();
            // These are the running baselines for the delta branch; they are declared inside the
            // loop, so each user starts from zero.
            int beforeStep = 0;
            float beforeCalories = 0;
            float beforeDistance = 0;

            while(stepHrData.moveToNext()){
                String daily = stepHrData.getString(stepHrData.getColumnIndex("DAILY"));
                int step = stepHrData.getInt(stepHrData.getColumnIndex("STEP"));
                float calories = stepHrData.getFloat(stepHrData.getColumnIndex("CALORIES"));
                float distance = stepHrData.getFloat(stepHrData.getColumnIndex("DISTANCE"));

                // Rows whose DAILY equals this literal are stored as increases over the baseline.
                // Example: with beforeStep 100 and a raw step of 250, step becomes 150 and
                // beforeStep becomes 250.
                if(daily.equals("19000101")){
                    int tempStep = step - beforeStep;
                    if(tempStep>0){
                        step = tempStep;
                        beforeStep = beforeStep+step;

                    }else{
                        step = 0;
                    }

                    float tempCalories = calories - beforeCalories;

                    // Example: with beforeCalories 10.0 and raw calories 12.5, the stored calories
                    // are 2.5 and the baseline moves to the raw 12.5.
                    if(tempCalories>0){
                        beforeCalories = calories;
                        calories = tempCalories;
                    }else{
                        calories = 0;
                    }

                    float tempDistance = distance - beforeDistance;
                    if(tempDistance>0){
                        beforeDistance = distance;
                        distance = tempDistance;
                    }else{
                        distance = 0;
                    }

                }else{
                    // Any other row resets all three baselines to its raw values and is stored
                    // unchanged, so later delta rows are measured from it.
                    beforeStep = step;
                    beforeCalories = calories;
                    beforeDistance = distance;
                }


                ContentValues values = new ContentValues();
                values.put("STEP", step);
                values.put("CALORIES", calories);
                values.put("DISTANCE", distance);
                values.put("EMAIL", email);
                values.put("COLLECT_TIME_HR", stepHrData.getString(stepHrData.getColumnIndex("COLLECT_TIME_HR")));

                list.add(values);
            }
            Log.e("SATISTICS","통계 만들때 테스트 step_hr_data = "+list);
            stepHrData.close();

            if(list.size() > 0)
                insertHrStepSatistics(email, list);

        }
    }

    public Cursor selectAllUserEmail(){
        return mDatabase.rawQuery("SELECT EMAIL FROM TB_USER", null);
    }

    /**
     * Per user, builds daily heart-rate rows. The date bounds count DATA_TYPE '3' or '0', but the
     * day query reads only '3', so a range can come back with no rows.
     */
    public void makeSatisticsHeartDayData(){

        for(String email : emailList){
            Log.e("SATISTICS","통계 heartday email = "+email);
            String minData = selectMinCollectDate(email, 3);
            String maxDate = selectMaxCollectDate(email, 3);
            Log.e("SATISTICS","통계 heartday minDate = "+minData+" maxDate = "+maxDate);
            if(minData.equals("") | maxDate.equals("")) continue;
            Cursor heartDayData = selectDayHeartSatistics(email, minData, maxDate);

            List<ContentValues> list = new ArrayList<ContentValues>();

            while(heartDayData.moveToNext()){
                ContentValues values = new ContentValues();

                values.put("MAX_HEART_RATE", heartDayData.getInt(heartDayData.getColumnIndex("MAX_HEART_RATE")));
                values.put("MIN_HEART_RATE", heartDayData.getInt(heartDayData.getColumnIndex("MIN_HEART_RATE")));
                values.put("AVG_HEART_RATE", heartDayData.getInt(heartDayData.getColumnIndex("AVG_HEART_RATE")));
                values.put("EMAIL", email);
                values.put("COLLECT_TIME_DAY", heartDayData.getString(heartDayData.getColumnIndex("COLLECT_TIME_DAY")));

                list.add(values);
            }
            Log.e("SATISTICS","통계 만들때 테스트 heart_day_data = "+list);
            heartDayData.close();

            // This is called even for an empty list; the insert loop then does nothing.
            insertDayHeartSatistics(email, list);

        }
    }
    /**
     * Per user, builds hourly max, min and average heart-rate rows from DATA_TYPE '3' data.
     */
    public void makeSatisticsHeartHrData(){

        for(String email : emailList){
            Log.e("SATISTICS","통계 heart hr email = "+email);
            String minData = selectMinCollectDate(email, 3);
            String maxDate = selectMaxCollectDate(email, 3);
            Log.e("SATISTICS","통계 heart hr minDate = "+minData+" maxDate = "+maxDate);
            if(minData.equals("") | maxDate.equals("")) continue;
            Cursor heartHrData = selectHrHeartSatistics(email, minData, maxDate);

            List<ContentValues> list = new ArrayList<ContentValues>();

            while(heartHrData.moveToNext()){
                ContentValues values = new ContentValues();

                values.put("MAX_HEART_RATE", heartHrData.getInt(heartHrData.getColumnIndex("MAX_HEART_RATE")));
                values.put("MIN_HEART_RATE", heartHrData.getInt(heartHrData.getColumnIndex("MIN_HEART_RATE")));
                values.put("AVG_HEART_RATE", heartHrData.getInt(heartHrData.getColumnIndex("AVG_HEART_RATE")));
                values.put("EMAIL", email);
                values.put("COLLECT_TIME_HR", heartHrData.getString(heartHrData.getColumnIndex("COLLECT_TIME_HR")));

                list.add(values);
            }
            Log.e("SATISTICS","통계 만들때 테스트 heart_hr_data = "+list);
            heartHrData.close();

            insertHrHeartSatistics(email, list);

        }
    }

    /**
     * An aggregate without GROUP BY always returns exactly one row, whose value is NULL when
     * nothing matches, and the null check below turns that into "". The result is a 'YYYY-MM-DD'
     * day string. dataType is spliced into the SQL as a quoted literal, rows with DATA_TYPE '0'
     * count for every type, and rows with a nonzero DEL_YN are ignored.
     */
    public String selectMinCollectDate(String email, int dataType) {
        String minDailyCollectDate = "";

        Cursor cursor = mDatabase.rawQuery("SELECT MIN(STRFTIME('%Y-%m-%d', COLLECT_DATE)) AS MIN_COLLECT_DATE FROM TB_BAND_DATA WHERE EMAIL = ? AND (" + "DATA_TYPE = '" + dataType +"' OR DATA_TYPE = '0') AND DEL_YN = 0", new String[]{email});
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            minDailyCollectDate = cursor.getString(cursor.getColumnIndex("MIN_COLLECT_DATE"));
        }

        cursor.close();

        if(minDailyCollectDate == null) minDailyCollectDate = "";

        return minDailyCollectDate;
    }

    /**
     * This mirrors selectMinCollectDate with MAX, returning the latest matching day as
     * 'YYYY-MM-DD', or "" when nothing matches.
     */
    public String selectMaxCollectDate(String email, int dataType) {
        String maxDailyCollectDate = "";

        Cursor cursor = mDatabase.rawQuery("SELECT MAX(STRFTIME('%Y-%m-%d', COLLECT_DATE)) AS MAX_COLLECT_DATE " + "FROM TB_BAND_DATA WHERE EMAIL = ? AND (" + "DATA_TYPE = '" + dataType +"' OR DATA_TYPE = '0') AND DEL_YN = 0", new String[]{email});
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            maxDailyCollectDate = cursor.getString(cursor.getColumnIndex("MAX_COLLECT_DATE"));
        }
        cursor.close();

        if(maxDailyCollectDate == null) maxDailyCollectDate = "";

        return maxDailyCollectDate;
    }
    /**
     * Groups the step rows by hour key and takes the per-hour MAX of each measure. Both day bounds
     * are inclusive and are compared on the 'YYYY-MM-DD' form of COLLECT_DATE.
     */
    public Cursor selectHrStepSatistics(String email, String startDate, String endDate){

        String query = "SELECT IFNULL(MAX(STEP), 0) AS STEP, IFNULL(MAX(CALORIES), 0) AS CALORIES, IFNULL(MAX(DISTANCE), 0) AS DISTANCE, STRFTIME('%H', COLLECT_DATE) AS DAILY, STRFTIME('%Y%m%d%H', COLLECT_DATE) AS COLLECT_TIME_HR, STRFTIME('%Y-%m-%d', COLLECT_DATE) AS DAILY  FROM TB_BAND_DATA" +
                " WHERE EMAIL = ? " +
                "AND " +
                "STRFTIME('%Y-%m-%d', COLLECT_DATE) >= ? " +
                "AND " +
                "STRFTIME('%Y-%m-%d', COLLECT_DATE) <= ? " +
                "AND " +
                "(DATA_TYPE = '1' OR DATA_TYPE = '0') AND DEL_YN = 0 " +
                "GROUP BY STRFTIME('%Y%m%d%H', COLLECT_DATE);";

        Cursor stepHrData = mDatabase.rawQuery(query, new String[]{email, startDate, endDate});

        return stepHrData;
    }

    /**
     * Same filter as the hourly query, but grouped by day, so each returned row carries the day's
     * largest step, calorie and distance values.
     */
    public Cursor selectDayStepSatistics(String email, String startDate, String endDate){

        String query = "SELECT IFNULL(MAX(STEP), 0) AS STEP, IFNULL(MAX(CALORIES), 0) AS CALORIES, IFNULL(MAX(DISTANCE), 0) AS DISTANCE, STRFTIME('%Y-%m-%d', COLLECT_DATE) AS COLLECT_TIME_DAY  FROM TB_BAND_DATA " +
                "WHERE EMAIL = ? " +
                "AND " +
                "STRFTIME('%Y-%m-%d', COLLECT_DATE) >= ? " +
                "AND " +
                "STRFTIME('%Y-%m-%d', COLLECT_DATE) <= ? " +
                " AND (DATA_TYPE = '1' OR DATA_TYPE = '0') AND DEL_YN = 0 " +
                " GROUP BY STRFTIME('%Y-%m-%d', COLLECT_DATE);";

        Cursor stepDayData = mDatabase.rawQuery(query, new String[]{email, startDate, endDate});

        return stepDayData;
    }

    /**
     * This query compares raw COLLECT_DATE to the day bounds padded with 00:00:00 and 23:59:59 to
     * cover both whole days, instead of formatting it first. Unlike the daily query, it applies no
     * upper limit on HEART_RATE.
     */
    public Cursor selectHrHeartSatistics(String email, String startDate, String endDate){

        String query = " SELECT IFNULL(MAX(HEART_RATE), 0) AS MAX_HEART_RATE, IFNULL(MIN(HEART_RATE), 0) AS MIN_HEART_RATE, IFNULL(AVG(HEART_RATE), 0) AS AVG_HEART_RATE, STRFTIME('%H', COLLECT_DATE) AS DAILY, STRFTIME('%Y%m%d%H', COLLECT_DATE) AS COLLECT_TIME_HR FROM TB_BAND_DATA " +
                "WHERE EMAIL = ? " +
                "AND COLLECT_DATE >= ? " +
                "AND COLLECT_DATE <= ? " +
                "AND DATA_TYPE = '3' AND DEL_YN = 0 " +
                "GROUP BY STRFTIME('%Y%m%d%H', COLLECT_DATE);";

        Cursor heartHrData = mDatabase.rawQuery(query, new String[]{email, startDate + " 00:00:00", endDate + " 23:59:59"});

        return heartHrData;
    }

    /**
     * HEART_RATE values of 300 or more are excluded before MAX, MIN and AVG, so they never affect
     * the daily figures. The average is later read with getInt, not as a float.
     */
    public Cursor selectDayHeartSatistics(String email, String startDate, String endDate){

        String query = " SELECT IFNULL(MAX(HEART_RATE), 0) AS MAX_HEART_RATE, IFNULL(MIN(HEART_RATE), 0) AS MIN_HEART_RATE, IFNULL(AVG(HEART_RATE), 0) AS AVG_HEART_RATE,  STRFTIME('%H', COLLECT_DATE) AS DAILY, STRFTIME('%Y-%m-%d', COLLECT_DATE) AS COLLECT_TIME_DAY FROM TB_BAND_DATA " +
                "WHERE EMAIL = ? " +
                "AND " +
                "STRFTIME('%Y-%m-%d', COLLECT_DATE) >= ? " +
                "AND " +
                "STRFTIME('%Y-%m-%d', COLLECT_DATE) <= ? " +
                "AND DATA_TYPE = '3' AND DEL_YN = 0 AND HEART_RATE < 300 " +
                "GROUP BY STRFTIME('%Y-%m-%d', COLLECT_DATE);";

        Cursor heartDayData = mDatabase.rawQuery(query, new String[]{email, startDate, endDate});

        return heartDayData;
    }

    /**
     * The try-insert-then-update pattern also serves reruns: a row that fails to insert replaces
     * the stored row with the same EMAIL and COLLECT_TIME_DAY.
     */
    public void insertDayStepSatistics(String email, List<ContentValues> list){
        for(ContentValues values : list){
            try{
                mDatabase.insertOrThrow("TB_BAND_STEP_DAY", null, values);
            }catch(Exception e){
                // Any exception from the insert leads here. If no existing row matches the key,
                // the update changes nothing and that summary row is not written.
                mDatabase.update("TB_BAND_STEP_DAY",
                        values,
                        "EMAIL = ? AND COLLECT_TIME_DAY = ?",
                        new String[]{values.getAsString("EMAIL"), values.getAsString("COLLECT_TIME_DAY")});
            }
        }
    }

    /**
     * This is the same insert-or-update as the daily step table, keyed on EMAIL and
     * COLLECT_TIME_HR.
     */
    public void insertHrStepSatistics(String email, List<ContentValues> list){
        for(ContentValues values : list){
            try{
                mDatabase.insertOrThrow("TB_BAND_STEP_HR", null, values);
            }catch(Exception e){
                mDatabase.update("TB_BAND_STEP_HR",
                        values,
                        "EMAIL = ? AND COLLECT_TIME_HR = ?",
                        new String[]{values.getAsString("EMAIL"), values.getAsString("COLLECT_TIME_HR")});
            }
        }
    }

    public void insertDayHeartSatistics(String email, List<ContentValues> list){
        for(ContentValues values : list){
            try{
                mDatabase.insertOrThrow("TB_BAND_HEART_DAY", null, values);
            }catch(Exception e){
                mDatabase.update("TB_BAND_HEART_DAY",
                        values,
                        "EMAIL = ? AND COLLECT_TIME_DAY = ?",
                        new String[]{values.getAsString("EMAIL"), values.getAsString("COLLECT_TIME_DAY")});
            }
        }
    }

    public void insertHrHeartSatistics(String email, List<ContentValues> list){
        for(ContentValues values : list){
            try{
                mDatabase.insertOrThrow("TB_BAND_HEART_HR", null, values);
            }catch(Exception e){
                mDatabase.update("TB_BAND_HEART_HR",
                        values,
                        "EMAIL = ? AND COLLECT_TIME_HR = ?",
                        new String[]{values.getAsString("EMAIL"), values.getAsString("COLLECT_TIME_HR")});
            }
        }
    }
}
