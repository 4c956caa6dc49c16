/*
 * Maintains an hourly heart-rate summary table for each user, built from the raw band readings in
 * TB_BAND_DATA. The one-argument insertOrUpdateHeartHr looks up the latest hour already stored for
 * the email and passes it to the two-argument form. That form groups the raw readings from that
 * hour onward by hour and hands one ContentValues per hour to insertHrHeartSatistics, which
 * upserts them. Rows are keyed by email plus a ten-digit yyyyMMddHH hour string, and
 * deleteHeartHrData zeroes a day's rows instead of removing them. All methods share the database
 * handle given to the constructor.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;

import java.util.ArrayList;
import java.util.List;

public class TBBandHeartHr {

    public static final String TABLE                    = "TB_BAND_HEART_HR";                       //테이블명
    public static final String EMAIL                    = "EMAIL";                                  //사용자 이메일
    public static final String COLLECT_TIME_HR          = "COLLECT_TIME_HR";                        //통계 측정 날짜 년월일시간
    public static final String AVG_HEART_RATE           = "AVG_HEART_RATE";                         //평균 심박수
    public static final String MIN_HEART_RATE           = "MIN_HEART_RATE";                         //최소 심박수
    public static final String MAX_HEART_RATE           = "MAX_HEART_RATE";                         //최대 심박수
    public static final String DEL_YN                   = "DEL_YN";                                 //삭제 여부
    public static final String INS_DATE                 = "INS_DATE";                               //데이터 입력 날짜

    /**
     * The composite primary key on EMAIL and COLLECT_TIME_HR makes insertOrThrow fail for an hour
     * that is already stored, and insertHrHeartSatistics relies on that failure to switch to an
     * update.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (" + EMAIL                    + "                    TEXT      NOT NULL, "
            + COLLECT_TIME_HR          + "          TEXT      NOT NULL, "
            + AVG_HEART_RATE           + "           INTEGER   DEFAULT 0, "
            + MIN_HEART_RATE           + "           INTEGER   DEFAULT 0, "
            + MAX_HEART_RATE           + "           INTEGER   DEFAULT 0, "
            + DEL_YN                   + "                   INTEGER   DEFAULT 0, "
            + INS_DATE                 + "                 DATETIME  DEFAULT (datetime('now', 'localtime')), "
            + "CONSTRAINT " + TABLE + "_PK PRIMARY KEY(" + EMAIL + ", " + COLLECT_TIME_HR + "));";

    private SQLiteDatabase mDatabase;

    public TBBandHeartHr(SQLiteDatabase mDatabase) {
        this.mDatabase = mDatabase;
    }

    /**
     * 선택한 날의 heart 데이터 초기화
     * @param email
     * @param curdate
     * @return
     */
    public long deleteHeartHrData(String email, String curdate) {

        // The day's rows stay in the table; their rate columns are reset to 0 and DEL_YN is set to
        // 1.
        ContentValues values = new ContentValues();
        values.put(AVG_HEART_RATE    , 0);
        values.put(MIN_HEART_RATE    , 0);
        values.put(MAX_HEART_RATE    , 0);
        values.put(DEL_YN            , 1);

        // The WHERE clause rebuilds 'yyyy-MM-dd HH:00:00' from the ten-digit hour key, and
        // STRFTIME then cuts it to 'yyyy-MM-dd', so curdate must use that dashed date form. The
        // update covers every hour of that day for the email.
        return mDatabase.update(TABLE, values, "STRFTIME('%Y-%m-%d', (SUBSTR(" + COLLECT_TIME_HR +",0,5) || '-' || SUBSTR(" + COLLECT_TIME_HR +",5,2) || '-' || SUBSTR(" + COLLECT_TIME_HR +",7,2) || ' ' || SUBSTR(" + COLLECT_TIME_HR +",9,2) || ':00:00')) = ? AND " + EMAIL + " = ?", new String[]{curdate, email});
    }

    /**
     * 마지막 통계 시간 이후의 heart 데이터를 계산해서 TB_BAND_HEART_HR table 에 저장
     * @param email
     */
    public void insertOrUpdateHeartHr(String email) {
        Cursor c = null;
        String periodStartDate = "";
        try {
            // MAX with no GROUP BY always returns one row, so on an empty table the count is 1 and
            // periodStartDate becomes null. The two-argument method then replaces that null with
            // its default start hour.
            c = mDatabase.rawQuery("SELECT MAX(COLLECT_TIME_HR) AS MAX_COLLECT_TIME_HR FROM " + TABLE + " WHERE " + EMAIL + " = ?;", new String[]{String.valueOf(email)});
            if(c.getCount() > 0) {
                c.moveToFirst();
                periodStartDate = c.getString(c.getColumnIndex("MAX_COLLECT_TIME_HR"));
            }
            c.close();

            Logger.test(TABLE, "heart 통계 시간 넣을시 maxDate = " + periodStartDate + " email = " + email);
            // The query in the next method uses >=, so the latest stored hour is computed again.
            // Readings added to that hour since the last run are written through the update path.
            insertOrUpdateHeartHr(email, periodStartDate);

        } catch(Exception e) {
            e.printStackTrace();
            Logger.test(TABLE, "heart 통계 데이터 시간 삽입 error = " + e.getMessage());
        }
    }

    /**
     * 해당 날짜(년월일시 10자리) 이후에 데이터 계산해서 insert or update
     * @param email
     * @param strHeartDate
     */
    public void insertOrUpdateHeartHr(String email, String strHeartDate) {
        Cursor hrHeartC = null;
        try{
            // A null start falls back to an early hour key, so all of the user's readings are
            // aggregated.
            if(strHeartDate == null)    strHeartDate = "1900010101";

            Logger.test(TABLE, "heart 통계 시간 넣을시 계산 maxDate = " + CommonUtils.hrToDate(strHeartDate));
            hrHeartC = selectHrHeartPeriodSatistics(email, CommonUtils.hrToDate(strHeartDate));

            Logger.test(TABLE, "heart 통계 시간 넣을시 hrStepC.getCount() = " + hrHeartC.getCount());
            if( hrHeartC.getCount() > 0 ) {
                List<ContentValues> list = new ArrayList<ContentValues>();

                // Each cursor row is one hour group, which becomes one ContentValues for that
                // email and hour.
                while(hrHeartC.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put(MAX_HEART_RATE    , hrHeartC.getInt(hrHeartC.getColumnIndex("MAX_HEART_RATE")));
                    cv.put(MIN_HEART_RATE    , hrHeartC.getInt(hrHeartC.getColumnIndex("MIN_HEART_RATE")));
                    // AVG returns a real number and getInt truncates it. For example, readings of
                    // 70 and 75 average 72.5, which is stored as 72.
                    cv.put(AVG_HEART_RATE    , hrHeartC.getInt(hrHeartC.getColumnIndex("AVG_HEART_RATE")));
                    cv.put(EMAIL     , email);
                    cv.put(COLLECT_TIME_HR    , hrHeartC.getString(hrHeartC.getColumnIndex("COLLECT_TIME_HR")));
                    list.add(cv);

                    Logger.test(TABLE, "heart 통계 시간 넣을시 mf cv = " + cv);
                }
                if(list.size() > 0) {
                    Logger.test(TABLE, "heart 통계 시간 넣을시 list = " + list);
                    insertHrHeartSatistics(list);
                }
                Logger.test(TABLE, "heart 통계 시간 넣을시 mf list = " + list);
            }
        }catch (Exception e) {
            e.printStackTrace();
            Logger.test(TABLE, "heart 통계 데이터 시간 삽입 error = " + e.getMessage());
        } finally {
            // The cursor is closed here whether the aggregation succeeds or throws.
            if(hrHeartC != null)
                hrHeartC.close();
        }
    }

    /**
     * 해당 시간 이후에 heart 데이터 계산
     * MAX_HEART_RATE, MIN_HEART_RATE, AVG_HEART_RATE
     * 년월일시간10자리. 원본 데이터 날짜를 변환해서
     * @param email
     * @param strHeartDate
     * @return
     */
    public Cursor selectHrHeartPeriodSatistics(String email, String strHeartDate) {
        // Only non-deleted DATA_TYPE '3' readings for the email at or after the start are
        // aggregated. The GROUP BY and the output column format the same hour differently, so each
        // group yields exactly one yyyyMMddHH key. IFNULL turns a null aggregate into 0.
        return mDatabase.rawQuery("SELECT IFNULL(MAX(HEART_RATE), 0) AS MAX_HEART_RATE, " +
                                            "IFNULL(MIN(HEART_RATE), 0) AS MIN_HEART_RATE, " +
                                            " IFNULL(AVG(HEART_RATE), 0) AS AVG_HEART_RATE, " +
                                            "STRFTIME('%Y%m%d%H', COLLECT_DATE) AS COLLECT_TIME_HR " +
                                            "FROM TB_BAND_DATA " +
                                            " WHERE EMAIL = ? " +
                                            "AND DATA_TYPE = '3' " +
                                            "AND COLLECT_DATE >= ? " +
                                            "AND DEL_YN = 0 " +
                                            "GROUP BY STRFTIME('%Y-%m-%d %H', COLLECT_DATE)",
                new String[]{String.valueOf(email), String.valueOf(strHeartDate)});
    }

    /**
     * heart 계산한 데이터 insert or update
     * @param list
     */
    public void insertHrHeartSatistics(List<ContentValues> list){
        // Each row is first inserted. If the insert throws, for example on a key conflict for an
        // existing hour, the same values overwrite the row matching that email and hour. An
        // exception from the update itself is not caught here.
        for(ContentValues cv : list) {
            try {
                mDatabase.insertOrThrow(TABLE, null, cv);
            }catch (Exception e) {
                mDatabase.update(TABLE, cv, EMAIL + " = ? AND " + TBBandHeartHr.COLLECT_TIME_HR + " = ?", new String[]{cv.getAsString(EMAIL), cv.getAsString(COLLECT_TIME_HR)});
            }
        }
    }
}
