package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.bandjar.CallReminderSetting;
import com.renlelio.android.bandjar.HeartRateSetting;
import com.renlelio.android.component.Logger;

/**
 * Band settings, one row per broadcast id per SETTING_TYPE (0 goal, 1 call reminder, 2 heart
 * rate). Columns that belong to other types stay NULL.
 */
public class TBBandSetting {
    public static final String TABLE                    = "TB_BAND_SETTING";                            //테이블명
    public static final String BROADCAST_ID             = "BROADCAST_ID";                               //브로드 캐스트 아이디
    public static final String SETTING_TYPE             = "SETTING_TYPE";                               //(0:목표 설정, 1:콜 리마인드 설정, 2:heart rate 설정)
    public static final String WEEK_TARGET_TYPE         = "WEEK_TARGET_TYPE";                           //주간 목표 타입 (1:걸음 수, 2:칼로리, 3:거리)
    public static final String WEEK_TARGET_VALUE        = "WEEK_TARGET_VALUE";                          //주간 목표 값
    public static final String ENABLE                   = "ENABLE";                                     //활성화 여부
    public static final String REMINDER_REMOVE          = "REMINDER_REMOVE";                            //리마인더 제거 기능 사용 여부
    public static final String VIBE_INTENSITY           = "VIBE_INTENSITY";                             //진동 강도
    public static final String VIBE_TYPE                = "VIBE_TYPE";                                  //진동 타입
    public static final String VIBE_TIME                = "VIBE_TIME";                                  //진동 횟수
    public static final String VIBE_DELAY               = "VIBE_DELAY";                                 //진동 시간 간격
    public static final String HEART_RATE               = "HEART_RATE";                                 //심박수 설정
    public static final String HEART_RATE_START_HOUR    = "HEART_RATE_START_HOUR";                      //심박수 시작 시간(시)
    public static final String HEART_RATE_START_MINUTE  = "HEART_RATE_START_MINUTE";                    //심박수 시작 시간(분)
    public static final String HEART_RATE_END_HOUR      = "HEART_RATE_END_HOUR";                        //심박수 종료 시간(시)
    public static final String HEART_RATE_END_MINUTE    = "HEART_RATE_END_MINUTE";                      //심박수 종료 시간(분)
    public static final String EXCEPT_HEART_RATE        = "EXCEPT_HEART_RATE";                          //예외 심박수 설정
    public static final String HEART_BURNING_TARGET     = "HEART_BURNING_TARGET";                       //heart 운동시 burning 정보 저장용
    public static final String UPD_DATE                 = "UPD_DATE";                                   //데이터 입력 날짜

    public static final int GOAL_SETTING = 0;                                                           //[GOAL SETTING]
    /**
     * GOAL_STEP, GOAL_CALORIES and GOAL_DISTANCE are WEEK_TARGET_TYPE values, not SETTING_TYPE
     * values. That is why GOAL_STEP and CALL_REMINDER_SETTING can both be 1 without clashing.
     */
    public static final int GOAL_STEP = 1;                                                              //[GOAL] step target
    public static final int GOAL_CALORIES = 2;                                                          //[GOAL] calories target
    public static final int GOAL_DISTANCE = 3;                                                          //[GOAL] distance target
    public static final int CALL_REMINDER_SETTING = 1;                                                  //[VIBE] setting vibe
    public static final int HEART_RATE_SETTING = 2;                                                     //[HEART] setting


    /**
     * The key is BROADCAST_ID plus SETTING_TYPE, so each broadcast id holds at most one goal, one
     * reminder and one heart-rate row.
     */
    public static final String CREATE ="CREATE TABLE IF NOT EXISTS " + TABLE
            + " ("    + BROADCAST_ID               + "            TEXT    NOT NULL, "      //broadcast id
            + SETTING_TYPE                         + "            INTEGER NOT NULL, "      //(0:목표 설정, 1:콜 리마인드 설정, 2:heart rate 설정)
            + WEEK_TARGET_TYPE                     + "        INTEGER, "               //주간 목표 타입 (1:걸음 수, 2:칼로리, 3:거리)
            + WEEK_TARGET_VALUE                    + "       INTEGER, "               //주간 목표 값
            + ENABLE                               + "                  INTEGER, "               //활성화 여부
            + REMINDER_REMOVE                      + "         INTEGER, "               //리마인더 제거 기능 사용 여부
            + VIBE_INTENSITY                       + "          INTEGER, "               //진동 강도
            + VIBE_TYPE                            + "               INTEGER, "               //진동 타입
            + VIBE_TIME                            + "               INTEGER, "               //진동 횟수
            + VIBE_DELAY                           + "              INTEGER, "               //진동 시간 간격
            + HEART_RATE                           + "              INTEGER, "               //심박수 설정
            + HEART_RATE_START_HOUR                + "   INTEGER, "               //심박수 시작 시간(시)
            + HEART_RATE_START_MINUTE              + " INTEGER, "               //심박수 시작 시간(분)
            + HEART_RATE_END_HOUR                  + "     INTEGER, "               //심박수 종료 시간(시)
            + HEART_RATE_END_MINUTE                + "   INTEGER, "               //심박수 종료 시간(분)
            + EXCEPT_HEART_RATE                    + "       INTEGER, "               //예외 심박수 설정
            + HEART_BURNING_TARGET                 + "    INTEGER, "               //heart 운동시 burning 정보 저장용
            + UPD_DATE                             + "                DATETIME DEFAULT (datetime('now', 'localtime')),"
            + "CONSTRAINT " + TABLE + "_PK PRIMARY KEY("
            + BROADCAST_ID + ", "
            + SETTING_TYPE + "));";


    private SQLiteDatabase mDatabase;

    public TBBandSetting(SQLiteDatabase sqLiteDatabase) {
        this.mDatabase = sqLiteDatabase;
    }

    /**
     * 목표 설정 (GOAL_SETTING)
     * @param broadcastId
     * @param weekTargetType : 주간 목표 타입 (1:걸음 수, 2:칼로리, 3:거리)
     * @param weekTargetValue : 주간 목표 값
     * @param enable  : 주간 목표 입력 활성화 체크 여부(0:체크 안됨, 1:체크 됨)
     */
    public void insertBandTargetSetting(String broadcastId, int enable, int weekTargetType, int weekTargetValue) {
        ContentValues cv = new ContentValues();
        cv.put(BROADCAST_ID, broadcastId);
        cv.put(ENABLE, enable);
        cv.put(SETTING_TYPE, GOAL_SETTING);
        cv.put(WEEK_TARGET_TYPE, weekTargetType);
        cv.put(WEEK_TARGET_VALUE, weekTargetValue);

        // Upsert: the insert fails on the primary key when a goal row exists, and the update then
        // replaces it. Saving a goal of a different target type therefore overwrites the previous
        // goal instead of adding a second one.
        try {
            mDatabase.insertOrThrow(TABLE, null, cv);
        }catch (Exception e) {
            Logger.test("밴드세팅 insert error", e.getMessage());
            mDatabase.update(TABLE, cv, BROADCAST_ID + " = ? AND " + SETTING_TYPE + " = ?", new String[]{broadcastId, String.valueOf(GOAL_SETTING)});
        }
    }

    /**
     * 목표 설정 삭제 (주간목표 전체 삭제)
     * TB_BAND_SETTING.BROADCAST_ID,
     * TB_BAND_SETTING.SETTING_TYPE = 0(목표 설정)
     * @param broadcastId
     * @return
     */
    public long deleteBandSetting(String broadcastId) {
        // Removes only the goal row; reminder and heart-rate rows for the same id remain.
        return mDatabase.delete(TABLE, BROADCAST_ID + " = ? AND " + SETTING_TYPE + " = ?", new String[]{broadcastId, String.valueOf(GOAL_SETTING)});
    }

    /**
     * HEART BURNING TARGET 삭제
     * TB_BAND_SETTING.BROADCAST_ID,
     * TB_BAND_SETTING.SETTING_TYPE = 2(heart rate 설정) 행의 HEART_BURNING_TARGET 을 NULL 로
     * @param broadcastId
     * @return
     */
    public long deleteHeartBurningSetting(String broadcastId) {
        ContentValues cv = new ContentValues();
        cv.putNull(HEART_BURNING_TARGET);
        return mDatabase.update(TABLE, cv, BROADCAST_ID + " = ? AND " + SETTING_TYPE + " = ?", new String[]{broadcastId, String.valueOf(HEART_RATE_SETTING)});
    }

    /**
     * 목표 설정 체크
     * TB_BAND_SETTING.BROADCAST_ID,
     * TB_BAND_SETTING.SETTING_TYPE = 0(목표 설정)
     * @param broadcastId
     * @param settingType
     * @return
     */
    public Cursor selectBandSetting(String broadcastId, int settingType) {
        Cursor c = mDatabase.query(TABLE
                , new String[]{BROADCAST_ID, ENABLE, WEEK_TARGET_TYPE, WEEK_TARGET_VALUE}
                , BROADCAST_ID + " = ? AND " + SETTING_TYPE + " = ?"
                , new String[]{broadcastId, String.valueOf(settingType)}, null, null, null);
        // The cursor is returned already on its first row when one exists; with no match it stays
        // before the first row. The caller checks the count and closes it.
        if(c.getCount() > 0) {
            c.moveToFirst();
        }

        return c;
    }


    /**
     * TB_BAND_SETTING 에 목표 설정된 값중에 사용자가 원하는 타입 값을 가져옴
     * TB_BAND_SETTING.ENABLE = 1(체크된 데이터)
     * TB_BAND_SETTING.SETTING_TYPE = 0(목표 설정)
     * (ex - 칼로리 : WEEK_TARGET_TYPE = 2)
     * @param broadcastId
     * @param weekTargetType
     * @return
     */
    public int selectWeekTargetValue(String broadcastId, int weekTargetType) {
        // Returns 0 when there is no enabled goal of the requested type. A disabled goal or a goal
        // of another type also reads as 0.
        int weekTargetValue = 0;
        Cursor c = mDatabase.query(TABLE
        , new String[]{BROADCAST_ID, ENABLE, WEEK_TARGET_TYPE, WEEK_TARGET_VALUE}
        , BROADCAST_ID + " = ? AND " + SETTING_TYPE + " = ? AND " + WEEK_TARGET_TYPE + " = ? AND " + ENABLE + " = ?"
        , new String[]{broadcastId, String.valueOf(GOAL_SETTING), String.valueOf(weekTargetType), "1"}, null, null, null);
        if(c.getCount() > 0) {
            c.moveToFirst();
            weekTargetValue = c.getInt(c.getColumnIndex(WEEK_TARGET_VALUE));
        }
        c.close();

        return weekTargetValue;
    }

    /**
     * 진동(리마인드 설정)
     * @param broadcastId
     * @param setting
     * @param enable : 리마인드 입력 활성화 체크 여부(0:체크 안됨, 1:체크 됨)
     */
    public void insertBandReminderSetting(String broadcastId, CallReminderSetting setting, int enable) {
        ContentValues cv = new ContentValues();
        cv.put(BROADCAST_ID, broadcastId);
        cv.put(ENABLE, enable);
        cv.put(SETTING_TYPE, CALL_REMINDER_SETTING);
        cv.put(VIBE_INTENSITY, setting.getVibration());
        cv.put(VIBE_TYPE, setting.getVibrationType());
        cv.put(VIBE_TIME, setting.getVibrationTime());
        cv.put(VIBE_DELAY, setting.getVibrationDelay());

        // Same insert-then-update pattern as the goal setting, keyed on CALL_REMINDER_SETTING.
        try {
            Logger.test("밴드세팅", "콜리마인더 cv = " + cv.toString());
            mDatabase.insertOrThrow(TABLE, null, cv);
        }catch (Exception e) {
            Logger.test("밴드세팅 insert error", e.getMessage());
            mDatabase.update(TABLE, cv, BROADCAST_ID + " = ? AND " + SETTING_TYPE + " = ?", new String[]{broadcastId, String.valueOf(CALL_REMINDER_SETTING)});
        }
    }

    /**
     * 리마인드 설정 select(진동 체크)
     * @param broadcastId
     * @param settingType
     * @return
     */
    public Cursor selectBandReminderSetting(String broadcastId, int settingType) {
        // Same cursor contract as selectBandSetting, returning the reminder columns.
        Cursor c = mDatabase.query(TABLE
                , new String[]{BROADCAST_ID, ENABLE, VIBE_INTENSITY, VIBE_TYPE, VIBE_TIME, VIBE_DELAY}
                , BROADCAST_ID + " = ? AND " + SETTING_TYPE + " = ?"
                , new String[]{broadcastId, String.valueOf(settingType)}, null, null, null);
        if(c.getCount() > 0) {
            c.moveToFirst();
        }

        return c;
    }

    /**
     * HEART RATE 설정
     * @param broadcastId
     * @param setting
     * @param heartRate : 심박수 설정 값
     * @param enable
     * @param heartBurningTarget : heart 운동시 burning 정보 저장용
     */
    public void insertBandHeartSetting(String broadcastId, HeartRateSetting setting, int heartRate, int enable, int heartBurningTarget) {
        ContentValues cv = new ContentValues();
        cv.put(BROADCAST_ID, broadcastId);
        cv.put(HEART_RATE, heartRate);
        cv.put(EXCEPT_HEART_RATE, 0);        //예외 심박수는 0 고정
        cv.put(SETTING_TYPE, HEART_RATE_SETTING);
        // Hour and minute come from the time's text form: characters 0-1 are the hour and 3-4 the
        // minute, so "07:30" gives "07" and "30". INTEGER column affinity stores them as 7 and 30.
        // A string shorter than five characters throws here, before the try block.
        cv.put(HEART_RATE_START_HOUR, setting.getStartHRStopTime().toString().substring(0, 2));
        cv.put(HEART_RATE_START_MINUTE, setting.getStartHRStopTime().toString().substring(3, 5));
        cv.put(HEART_RATE_END_HOUR, setting.getEndHRStopTime().toString().substring(0, 2));
        cv.put(HEART_RATE_END_MINUTE, setting.getEndHRStopTime().toString().substring(3, 5));
        cv.put(HEART_BURNING_TARGET, heartBurningTarget);


        try {
            // On conflict the update rewrites every column in cv, including HEART_BURNING_TARGET.
            mDatabase.insertOrThrow(TABLE, null, cv);
        }catch (Exception e) {
            Logger.test("밴드세팅 insert error", e.getMessage());
            mDatabase.update(TABLE, cv, BROADCAST_ID + " = ? AND " + SETTING_TYPE + " = ?", new String[]{broadcastId, String.valueOf(HEART_RATE_SETTING)});
        }
    }

    /**
     * Same cursor contract as selectBandSetting, returning the heart-rate columns.
     */
    public Cursor selectBandHeartSetting(String broadcastId, int settingType) {
        Cursor c = mDatabase.query(TABLE
                , new String[]{HEART_RATE, EXCEPT_HEART_RATE, HEART_RATE_START_HOUR, HEART_RATE_START_MINUTE, HEART_RATE_END_HOUR, HEART_RATE_END_MINUTE, HEART_BURNING_TARGET}
                , BROADCAST_ID + " = ? AND " + SETTING_TYPE + " = ?"
                , new String[]{broadcastId, String.valueOf(settingType)}, null, null, null);
        if(c.getCount() > 0) {
            c.moveToFirst();
        }

        return c;
    }

    /**
     * heart 운동시 burning 정보 저장
     * SETTING_TYPE 을 넣지 않으므로 insert 실패 시 HEART_RATE_SETTING 행을 update
     * @param broadcastId
     * @param heartBurningTarget
     */
    public void insertheartBurningTarget(String broadcastId, int heartBurningTarget) {
        ContentValues cv = new ContentValues();
        cv.put(BROADCAST_ID, broadcastId);
        cv.put(HEART_BURNING_TARGET, heartBurningTarget);

        try {
            // SETTING_TYPE is declared NOT NULL and is not put here, so this insert always throws.
            // The effective write is the update below, which touches only an existing
            // HEART_RATE_SETTING row and matches nothing if there is none.
            mDatabase.insertOrThrow(TABLE, null, cv);
        }catch (Exception e) {
            Logger.test("밴드세팅 insert error", e.getMessage());
            mDatabase.update(TABLE, cv, BROADCAST_ID + " = ? AND " + SETTING_TYPE + " = ?", new String[]{broadcastId, String.valueOf(HEART_RATE_SETTING)});
        }
    }


    public String existBandSetting(String broadCastId) {
        return null;
    }


}
