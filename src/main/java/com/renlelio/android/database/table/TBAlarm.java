/*
 * Keeps alarm definitions in SQLite and turns rows into Alarm objects. A row holds a time, a day
 * string, a ring setting, an on/off flag and an ALARM_TYPE. Enabled rows of types 0 and 1 are the
 * ones selectBootAlarmList reloads. Type 2 rows are counted and listed with their vibration
 * settings by the band queries. insertFirstAlarm seeds five defaults and reads each new key back
 * with selectLatestAlarmKey to hand it to CommonUtils.insertFirstAlarm, which relies on each
 * insert receiving the largest key. Updates and deletes all match on ALARM_KEY.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.setting.app.Alarm;
import com.renlelio.android.setting.app.AlarmViewActivity;

import java.util.ArrayList;

public class TBAlarm {

    public static final String TABLE = "TB_ALARM";

    public static final String ALARM_KEY = "ALARM_KEY";
    public static final String ALARM_TIME = "ALARM_TIME";
    public static final String MEMO = "MEMO";
    public static final String DAY_OF_THE_WEEK = "DAY_OF_THE_WEEK";
    public static final String ALARM_VIBE_TIME = "ALARM_VIBE_TIME";
    public static final String ALARM_VIBE_TYPE = "ALARM_VIBE_TYPE";
    public static final String ALARM_VIBE_INTENSITY = "ALARM_VIBE_INTENSITY";
    public static final String ALARM_RING = "ALARM_RING";
    public static final String ALARM_TYPE = "ALARM_TYPE";
    public static final String ALARM_YN = "ALARM_YN";


    /**
     * Besides the generated key, ALARM_TIME is the only required value. The type, on/off flag and
     * the three vibration columns default to 0.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " +
            TABLE + " ("
            + ALARM_KEY + "            INTEGER    PRIMARY KEY AUTOINCREMENT, "
            + ALARM_TIME + "           DATETIME   NOT NULL, "
            + MEMO + "                 TEXT, "
            + DAY_OF_THE_WEEK + "      TEXT, "
            + ALARM_RING + "           TEXT, "
            + ALARM_TYPE + "           INTEGER    DEFAULT 0, "
            + ALARM_YN + "             INTEGER    DEFAULT 0, "
            + ALARM_VIBE_INTENSITY + " INTEGER DEFAULT 0,"
            + ALARM_VIBE_TYPE + "      INTEGER DEFAULT 0,"
            + ALARM_VIBE_TIME + "      INTEGER DEFAULT 0" + ""
            + ");";


    private SQLiteDatabase mDatabase;

    public TBAlarm(SQLiteDatabase database) {
        this.mDatabase = database;
    }

    /**
     * Inserts values built by the caller. A failed insert, e.g. one without the NOT NULL
     * ALARM_TIME, is only logged, so the caller gets no signal.
     */
    public void insertAlarm(ContentValues values) {
        try {
            mDatabase.insertOrThrow(TABLE, null, values);
        } catch (Exception e) {
            Logger.test("Alarm insert error", e.getMessage());
        }
    }

    /**
     * Turns one alarm on or off. Writing ALARM_KEY into the values sets it to the same number it
     * is matched on, so the key is unchanged.
     */
    public void updateAlarmYN(int alarmKey, int alarmYN) {

        // 컬럼 값 지정
        ContentValues values = new ContentValues();
        values.put(ALARM_KEY, alarmKey);
        values.put(ALARM_YN, alarmYN);

        mDatabase.update(TABLE, values, ALARM_KEY + " = ?", new String[]{String.valueOf(alarmKey)});

    }

    /**
     * The values must carry ALARM_KEY, which selects the row and is rewritten to itself. Without
     * it, the argument becomes the text "null" and no row matches.
     */
    public void updateAlarm(ContentValues values) {
        mDatabase.update(TABLE, values, ALARM_KEY + " = ?", new String[]{String.valueOf(values.get(ALARM_KEY))});
    }

    public void deleteAlarm(int alarmKey) {
        mDatabase.delete(TABLE, ALARM_KEY + " = ?", new String[]{String.valueOf(alarmKey)});
    }

    /**
     * Loads one alarm, or returns null when the key is unknown. The vibration columns are not
     * selected, so those fields of the returned Alarm are left unset here.
     */
    public Alarm selectAlarm(int alarmKey) {
        String sql = "SELECT " + ALARM_KEY + ", " + ALARM_TIME + ", "
                + MEMO + ", "
                + DAY_OF_THE_WEEK + ", "
                + ALARM_RING + ", "
                + ALARM_TYPE + ", "
                + ALARM_YN
                + " FROM " + TABLE
                + " WHERE " + ALARM_KEY + " = " + alarmKey;

        Cursor c2 = mDatabase.rawQuery(sql, null);
        if (c2.getCount() > 0) {
            c2.moveToFirst();
            Alarm alarm = new Alarm();
            alarm.setAlarmKey(alarmKey);
            alarm.setAlarmYN(c2.getInt(c2.getColumnIndex(ALARM_YN)));
            alarm.setDayOfTheWeek(c2.getString(c2.getColumnIndex(DAY_OF_THE_WEEK)));
            alarm.setAlarmType(c2.getInt(c2.getColumnIndex(ALARM_TYPE)));
            alarm.setAlarmRing(c2.getString(c2.getColumnIndex(ALARM_RING)));
            alarm.setAlarmTime(c2.getString(c2.getColumnIndex(ALARM_TIME)));
            alarm.setMemo(c2.getString(c2.getColumnIndex(MEMO)));
            c2.close();
            return alarm;
        }
        c2.close();
        return null;
    }

    /**
     * Returns every alarm sorted by the hour and minute of ALARM_TIME, so the 08:00 default comes
     * before 13:00. An empty table gives an empty list.
     */
    public ArrayList<Alarm> selectAlarmList() {
        String sql = "SELECT " + ALARM_KEY + ", " + ALARM_TIME + ", "
                + MEMO + ", "
                + DAY_OF_THE_WEEK + ", "
                + ALARM_TYPE + ", "
                + ALARM_RING + ", "
                + ALARM_YN + ", "
                + ALARM_VIBE_INTENSITY + ", "
                + ALARM_VIBE_TIME + ", "
                + ALARM_VIBE_TYPE + ", "
                + "STRFTIME('%H:%M', " + ALARM_TIME + ") AS ALARMTIME"
                + " FROM " + TABLE
                + " ORDER BY ALARMTIME ASC";

        Cursor c2 = mDatabase.rawQuery(sql, null);
        ArrayList<Alarm> alarms = new ArrayList<>();
        if (c2.getCount() > 0) {
            c2.moveToFirst();

            do {
                Alarm alarm = new Alarm();
                alarm.setAlarmKey(c2.getInt(c2.getColumnIndex(ALARM_KEY)));
                alarm.setAlarmTime(c2.getString(c2.getColumnIndex(ALARM_TIME)));
                alarm.setMemo(c2.getString(c2.getColumnIndex(MEMO)));
                alarm.setDayOfTheWeek(c2.getString(c2.getColumnIndex(DAY_OF_THE_WEEK)));
                alarm.setAlarmType(c2.getInt(c2.getColumnIndex(ALARM_TYPE)));
                alarm.setAlarmRing(c2.getString(c2.getColumnIndex(ALARM_RING)));
                alarm.setAlarmYN(c2.getInt(c2.getColumnIndex(ALARM_YN)));
                alarm.setAlarmVibeIntensity(c2.getInt(c2.getColumnIndex(ALARM_VIBE_INTENSITY)));
                alarm.setAlarmVibeTime(c2.getInt(c2.getColumnIndex(ALARM_VIBE_TIME)));
                alarm.setAlarmVibeType(c2.getInt(c2.getColumnIndex(ALARM_VIBE_TYPE)));

                alarms.add(alarm);
            } while (c2.moveToNext());
            c2.close();
            return alarms;
        } else {
            c2.close();
            return alarms;
        }
    }

    /**
     * Returns the highest ALARM_KEY, and 0 when the cursor has no rows. insertFirstAlarm uses it
     * to learn the key of the row it just inserted.
     */
    public int selectLatestAlarmKey() {
        int latestKey = 0;
        String sql = "SELECT MAX(" + ALARM_KEY + ") FROM "+TABLE + " ";
        Cursor c = mDatabase.rawQuery(sql, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            // SQLite names the unaliased result after its expression, hence the lookup by the
            // literal text MAX(ALARM_KEY).
            latestKey = c.getInt(c.getColumnIndex("MAX(" + ALARM_KEY + ")"));
        }
        c.close();
        return latestKey;
    }

    /**
     * Returns only enabled alarms of type 0 or 1, so band alarms (type 2) and switched-off rows
     * are left out. ALARM_TYPE serves only as a filter and is not copied into the Alarm objects.
     */
    public ArrayList<Alarm> selectBootAlarmList() {
        String sql = "SELECT " + ALARM_KEY + ", " + ALARM_TIME + ", "
                + MEMO + ", "
                + DAY_OF_THE_WEEK + ", "
                + ALARM_RING + ", "
                + ALARM_YN
                + " FROM " + TABLE
                + " WHERE " + ALARM_YN + " = 1 AND (" + ALARM_TYPE + " = 0 OR " + ALARM_TYPE + " = 1)";

        Cursor c2 = mDatabase.rawQuery(sql, null);
        ArrayList<Alarm> alarms = new ArrayList<>();
        if (c2.getCount() > 0) {
            c2.moveToFirst();

            do {
                Alarm alarm = new Alarm();
                alarm.setAlarmTime(c2.getString(c2.getColumnIndex(ALARM_TIME)));
                alarm.setDayOfTheWeek(c2.getString(c2.getColumnIndex(DAY_OF_THE_WEEK)));
                alarm.setAlarmRing(c2.getString(c2.getColumnIndex(ALARM_RING)));
                alarm.setMemo(c2.getString(c2.getColumnIndex(MEMO)));
                alarm.setAlarmYN(c2.getInt(c2.getColumnIndex(ALARM_YN)));
                alarm.setAlarmKey(c2.getInt(c2.getColumnIndex(ALARM_KEY)));
                alarms.add(alarm);

            } while (c2.moveToNext());
        }
        c2.close();
        return alarms;
    }

    /**
     * Seeds five alarms, each enabled, silent and set with all seven day codes 0 to 6. Type 0
     * alarms are at 08:00, 13:00 and 19:00, and type 1 alarms at 10:00 and 15:00.
     */
    public void insertFirstAlarm(Context context) {

        ContentValues values = new ContentValues();

        values.put(ALARM_TIME, "08:00");
        values.put(MEMO, "");
        values.put(DAY_OF_THE_WEEK, "0123456");
        values.put(ALARM_RING, AlarmViewActivity.MUTE);
        values.put(ALARM_TYPE, 0);
        values.put(ALARM_YN, 1);

        // Each insert is followed by selectLatestAlarmKey. Under AUTOINCREMENT the new row holds
        // MAX(ALARM_KEY), so the hour and minute passed with that key (8 and 0 here) belong to the
        // same row.
        mDatabase.insert(TABLE, null, values);

        CommonUtils.insertFirstAlarm(context, selectLatestAlarmKey(), 8, 0);
// 점심 식사
        values = new ContentValues();
        values.put(ALARM_TIME, "13:00");
        values.put(MEMO, "");
        values.put(DAY_OF_THE_WEEK, "0123456");
        values.put(ALARM_RING, AlarmViewActivity.MUTE);
        values.put(ALARM_TYPE, 0);
        values.put(ALARM_YN, 1);

        mDatabase.insert(TABLE, null, values);

        CommonUtils.insertFirstAlarm(context, selectLatestAlarmKey(), 13, 0);

// 저녁 식사
        values = new ContentValues();
        values.put(ALARM_TIME, "19:00");
        values.put(MEMO, "");
        values.put(DAY_OF_THE_WEEK, "0123456");
        values.put(ALARM_RING, AlarmViewActivity.MUTE);
        values.put(ALARM_TYPE, 0);
        values.put(ALARM_YN, 1);

        mDatabase.insert(TABLE, null, values);

        CommonUtils.insertFirstAlarm(context, selectLatestAlarmKey(), 19, 0);

        // The remaining two defaults repeat the pattern with ALARM_TYPE 1.
        values = new ContentValues();
        values.put(ALARM_TIME, "10:00");
        values.put(MEMO, "");
        values.put(DAY_OF_THE_WEEK, "0123456");
        values.put(ALARM_RING, AlarmViewActivity.MUTE);
        values.put(ALARM_TYPE, 1);
        values.put(ALARM_YN, 1);

        mDatabase.insert(TABLE, null, values);

        CommonUtils.insertFirstAlarm(context, selectLatestAlarmKey(), 10, 0);

        values = new ContentValues();
        values.put(ALARM_TIME, "15:00");
        values.put(MEMO, "");
        values.put(DAY_OF_THE_WEEK, "0123456");
        values.put(ALARM_RING, AlarmViewActivity.MUTE);
        values.put(ALARM_TYPE, 1);
        values.put(ALARM_YN, 1);

        mDatabase.insert(TABLE, null, values);

        CommonUtils.insertFirstAlarm(context, selectLatestAlarmKey(), 15, 0);

    }


    /**
     * Counts band alarms (type 2), whether on or off. COUNT(*) always yields one row, so the
     * result is 0 when none exist.
     */
    public int getBandAlarmCnt() {
        int count = 0;
        String sql = "SELECT COUNT(*) FROM "+TABLE + " WHERE " + ALARM_TYPE + " = 2";
        Cursor c = mDatabase.rawQuery(sql, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            count = c.getInt(c.getColumnIndex("COUNT(*)"));
        }
        c.close();
        return count;
    }

    /**
     * Returns an open cursor of enabled band alarms, already positioned on the first row when one
     * exists; the caller reads and closes it. There is no ORDER BY, so rows come in whatever order
     * SQLite returns them.
     */
    public Cursor getAllBandAlarmList() {
        String sql = "SELECT " + ALARM_TIME + ", " + ALARM_YN + ", "
                + DAY_OF_THE_WEEK + ", "
                + ALARM_VIBE_INTENSITY + ", "
                + ALARM_VIBE_TYPE + ", "
                + ALARM_VIBE_TIME
                + " FROM " + TABLE
                + " WHERE " + ALARM_TYPE + " = 2 AND " + ALARM_YN + " = 1";
        Cursor c = mDatabase.rawQuery(sql, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
        }
        return c;
    }
}
