/*
 * Stores per-device band settings in one SQLite table, keyed by a broadcast id and a numeric
 * setting type, so each device has at most one row per setting type. Each setting kind has a
 * select method and an insert method over its own subset of the shared columns. The insert methods
 * act as upserts: they try a plain insert and, when that throws (for example on a duplicate key),
 * update the existing row for the same id and type instead. The select methods return a cursor
 * that is already positioned on the row when one exists.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.bandjar.CallReminderSetting;
import com.renlelio.android.component.Logger;

public class TBZivaBandSetting {

    public final static String TABLE = "TB_ZIVA_BAND_SETTING";

    /**
     * Column names shared by every setting kind; each kind reads and writes only some of them, and
     * the rest keep their defaults or earlier values.
     */
    public final static String BROADCAST_ID = "BROADCAST_ID";
    public final static String SETTING_TYPE = "SETTING_TYPE";
    public final static String GOAL_TYPE = "GOAL_TYPE";
    public final static String GOAL_AMOUNT = "GOAL_AMOUNT";
    public final static String ENABLE = "ENABLE";
    public final static String DELAY_TIME = "DELAY_TIME";
    public final static String VIBRATION_INTENSITY = "VIBRATION_INTENSITY";
    public final static String VIBRATION_MODE = "VIBRATION_MODE";
    public final static String VIBRATION_TIME = "VIBRATION_TIME";
    public final static String START_TIME = "START_TIME";
    public final static String END_TIME = "END_TIME";
    public final static String MODE = "MODE";
    public final static String DISPLAY_ORIENTATION = "DISPLAY_ORIENTATION";
    /**
     * The column this constant names is DISPLAY_TIME, so raw SQL must use that name.
     */
    public final static String DISPLAY_ORDER = "DISPLAY_TIME";
    public final static String DAYS = "DAYS";
    public final static String ALERT_WAIT_TIME = "ALERT_WAIT_TIME";
    public final static String MESSAGE_SETTING = "MESSAGE_SETTING";
    public final static String DISPLAY_ORDER_ENABLE_SETTING = "DISPLAY_ENABLE_SETTING";

    /**
     * The composite primary key allows at most one row per broadcast id and setting type, which
     * the insert-then-update fallbacks rely on. IF NOT EXISTS makes it harmless to run this
     * statement on every open.
     */
    public final static String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
            BROADCAST_ID       + "       TEXT           NOT NULL, " +
            SETTING_TYPE        + "        INTEGER        NOT NULL, " +
            ENABLE              + "              INTEGER        DEFAULT 0, " +
            DELAY_TIME          + "          INTEGER        DEFAULT 0, " +
            VIBRATION_MODE      + "      INTEGER        DEFAULT 0, " +
            VIBRATION_INTENSITY + " INTEGER        DEFAULT 0, " +
            VIBRATION_TIME      + "      INTEGER        DEFAULT 0, " +
            START_TIME          + "          TEXT           NULL, " +
            END_TIME            + "            TEXT           NULL, " +
            DISPLAY_ORDER       + "       INTEGER        NULL, " +
            MODE   + "   INTEGER        DEFAULT 0, " +
            DISPLAY_ORIENTATION + " INTEGER        DEFAULT 0, " +
            ALERT_WAIT_TIME     + "     INTEGER        DEFAULT 0, " +
            GOAL_TYPE           + "           INTEGER        DEFAULT 0, " +
            GOAL_AMOUNT         + "         INTEGER        DEFAULT 0, " +
            DAYS                + "                TEXT           NULL, " +
            MESSAGE_SETTING     + "     TEXT           NULL, " +
            DISPLAY_ORDER_ENABLE_SETTING + " TEXT       NULL, " +
            "CONSTRAINT TB_ZIVA_BAND_SETTING_PK PRIMARY KEY(BROADCAST_ID, SETTING_TYPE));";

    /**
     * Values stored in SETTING_TYPE to tell setting kinds apart; 00 is an octal literal equal to
     * 0.
     */
    public static final int CALL_REMINDER_SETTING = 00;
    public static final int MESSAGE_REMINDER_SETTING = 1;
    public static final int WEARING_TYPE_SETTING = 6;
    public static final int NIGHT_MODE_SETTING = 4;
    public static final int SCREEN_ASPECT_SETTING = 5;
    public static final int SEDENTARY_SETTING = 6;
    public static final int DISPLAY_ORDER_SETTING = 7;
    public static final int DISPLAY_ENABLE_SETTING = 8;
    public static final int TIME_FORMAT_SETTING = 9;


    /**
     * Handle supplied by the caller; this class never opens or closes it.
     */
    private SQLiteDatabase mDatabase;

    public TBZivaBandSetting(SQLiteDatabase database) {
        mDatabase = database;
    }


    /**
     * Removes every setting row for the device across all setting types and returns the number of
     * rows deleted; an id with no rows returns 0.
     */
    public long deleteZivaBandSetting(String zivaId) {
        return mDatabase.delete(TABLE, " BROADCAST_ID = ?", new String[]{zivaId});
    }


    /**
     * Reads the vibration fields and the ENABLE value for one device and setting type. The type is
     * bound as a string, and the INTEGER affinity of SETTING_TYPE converts it so the comparison
     * still matches. The caller owns the returned cursor and must close it.
     */
    public Cursor selectBandReminderSetting(String broadcast_id, int bandSettingType) {
        Cursor cursor = mDatabase.query(TABLE,
                new String[]{BROADCAST_ID, VIBRATION_INTENSITY, VIBRATION_MODE, VIBRATION_TIME, DELAY_TIME, ENABLE},
                "BROADCAST_ID = ? AND SETTING_TYPE = ?",
                new String[]{broadcast_id, String.valueOf(bandSettingType)},
                null, null, null);
        // With a row, the cursor is moved onto it so callers can read columns directly. With no
        // row, it stays before the first position, so callers must check the count first.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public void insertBandReminderSetting(String broadcast_id, CallReminderSetting reminderSetting, int reminderType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BROADCAST_ID, broadcast_id);
        // The reminderType argument is written into ENABLE. The row key always uses
        // CALL_REMINDER_SETTING.
        contentValues.put(ENABLE, reminderType);
        contentValues.put(SETTING_TYPE, CALL_REMINDER_SETTING);
        contentValues.put(VIBRATION_INTENSITY, reminderSetting.getVibration());
        contentValues.put(VIBRATION_MODE, reminderSetting.getVibrationType());
        contentValues.put(VIBRATION_TIME, reminderSetting.getVibrationTime());
        contentValues.put(DELAY_TIME, reminderSetting.getVibrationDelay());

        try {
            // On a first save the row is inserted, and columns not put here take their DEFAULT
            // values (0 or NULL).
            mDatabase.insertOrThrow(TABLE, null, contentValues);
        } catch (Exception e) {
            Logger.test("ziva reminder insert error", e.getMessage());
            // Reached when the insert fails, usually because the key already exists. Only the
            // columns in contentValues are overwritten, and other columns keep their stored
            // values. If no row matches, the update changes nothing and the failure is only
            // logged.
            mDatabase.update(TABLE, contentValues, "BROADCAST_ID = ? AND SETTING_TYPE = ?", new String[]{broadcast_id, String.valueOf(CALL_REMINDER_SETTING)});
        }
    }

    /**
     * Returns a cursor with only MESSAGE_SETTING for the device and type, positioned on the row if
     * present.
     */
    public Cursor selectBandMessageReminderSetting(String broadcast_id, int settingType) {
        Cursor cursor = mDatabase.query(TABLE,
                new String[]{BROADCAST_ID, MESSAGE_SETTING},
                "BROADCAST_ID = ? AND SETTING_TYPE = ?",
                new String[]{broadcast_id, String.valueOf(settingType)},
                null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Saves the message text under MESSAGE_REMINDER_SETTING with the same insert-or-update
     * fallback; the string is stored as given.
     */
    public void insertBandMessageReminderSetting(String broadcast_id, String messageInformation) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BROADCAST_ID, broadcast_id);
        contentValues.put(MESSAGE_SETTING, messageInformation);
        contentValues.put(SETTING_TYPE, MESSAGE_REMINDER_SETTING);

        try {
            mDatabase.insertOrThrow(TABLE, null, contentValues);
        } catch (Exception e) {
            Logger.test("ziva reminder insert error", e.getMessage());
            mDatabase.update(TABLE, contentValues, "BROADCAST_ID = ? AND SETTING_TYPE = ?", new String[]{broadcast_id, String.valueOf(MESSAGE_REMINDER_SETTING)});
        }
    }

    /**
     * Reads the enable flag and the start and end times for one device and setting type.
     */
    public Cursor selectNightModeSetting(String broadcast_id, int settingType) {
        Cursor cursor = mDatabase.query(TABLE,
                new String[]{ENABLE, START_TIME, END_TIME},
                "BROADCAST_ID = ? AND SETTING_TYPE = ?",
                new String[]{broadcast_id, String.valueOf(settingType)},
                null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public void insertNightModeSetting(String broadcast_id, boolean mode, String startTime, String endTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BROADCAST_ID, broadcast_id);
        // The boolean is stored as 1 or 0 in the INTEGER ENABLE column.
        contentValues.put(ENABLE, mode);
        contentValues.put(START_TIME, startTime);
        contentValues.put(END_TIME, endTime);
        contentValues.put(SETTING_TYPE, NIGHT_MODE_SETTING);

        try {
            mDatabase.insertOrThrow(TABLE, null, contentValues);
        } catch (Exception e) {
            Logger.test("ziva heart detect time insert error", e.getMessage());
            mDatabase.update(TABLE, contentValues, "BROADCAST_ID = ? AND SETTING_TYPE = ?", new String[]{broadcast_id, String.valueOf(NIGHT_MODE_SETTING)});
        }
    }

    /**
     * Reads only MODE; the caller picks the setting type, so this serves any single-value setting.
     */
    public Cursor selectModeSetting(String broadcast_id, int settingType) {
        Cursor cursor = mDatabase.query(TABLE,
                new String[]{MODE},
                "BROADCAST_ID = ? AND SETTING_TYPE = ?",
                new String[]{broadcast_id, String.valueOf(settingType)},
                null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Generic single-value save: any setting type can be stored through MODE, and the update
     * fallback targets the same type that was passed in.
     */
    public void insertModeSetting(String broadcast_id, int mode, int settingType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BROADCAST_ID, broadcast_id);
        contentValues.put(MODE, mode);
        contentValues.put(SETTING_TYPE, settingType);

        try {
            mDatabase.insertOrThrow(TABLE, null, contentValues);
        } catch (Exception e) {
            Logger.test("ziva mode setting insert error", e.getMessage());
            mDatabase.update(TABLE, contentValues, "BROADCAST_ID = ? AND SETTING_TYPE = ?", new String[]{broadcast_id, String.valueOf(settingType)});
        }
    }


    /**
     * Also returns the vibration columns, which insertSedentarySetting does not write. On a
     * freshly inserted row they read as the DEFAULT 0; otherwise they keep whatever an earlier
     * write stored for this key.
     */
    public Cursor selectSedentarySetting(String broadcast_id, int settingType) {
        Cursor cursor = mDatabase.query(TABLE,
                new String[]{ENABLE, DAYS, START_TIME, END_TIME, ALERT_WAIT_TIME,
                        VIBRATION_INTENSITY, VIBRATION_MODE, VIBRATION_TIME},
                "BROADCAST_ID = ? AND SETTING_TYPE = ?",
                new String[]{broadcast_id, String.valueOf(settingType)},
                null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Saves schedule fields with the insert-or-update fallback; the caller chooses settingType, so
     * the row key follows that argument.
     */
    public void insertSedentarySetting(String broadcast_id, boolean mode, String days,
                                       String startTime, String endTime, int waitTime,
                                       int settingType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BROADCAST_ID, broadcast_id);
        // Stored as 1 or 0.
        contentValues.put(ENABLE, mode);
        contentValues.put(DAYS, days);
        contentValues.put(START_TIME, startTime);
        contentValues.put(END_TIME, endTime);
        contentValues.put(ALERT_WAIT_TIME, waitTime);
        contentValues.put(SETTING_TYPE, settingType);

        try {
            mDatabase.insertOrThrow(TABLE, null, contentValues);
        } catch (Exception e) {
            Logger.test("ziva sedentary setting insert error", e.getMessage());
            mDatabase.update(TABLE, contentValues, "BROADCAST_ID = ? AND SETTING_TYPE = ?",
                    new String[]{broadcast_id, String.valueOf(settingType)});
        }
    }

    /**
     * Reads both display-order layouts, the integer fields and the two text fields, so either
     * insertDisplayOrderSetting variant can be read back.
     */
    public Cursor selectDisplayOrderSettingList(String broadcastId, int settingType) {
        Cursor cursor = mDatabase.query(TABLE,
                new String[]{MODE, ENABLE, DISPLAY_ORDER, DISPLAY_ORDER_ENABLE_SETTING},
                "BROADCAST_ID = ? AND SETTING_TYPE = ?",
                new String[]{broadcastId, String.valueOf(settingType)},
                null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Integer variant. It writes MODE, ENABLE and the DISPLAY_TIME column, and leaves
     * DISPLAY_ENABLE_SETTING untouched on update or NULL on insert.
     */
    public void insertDisplayOrderSetting(String broadcast_id, int displayTime,
                                          int displayOrder, int displayItemEnable, int settingType) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(BROADCAST_ID, broadcast_id);
        contentValues.put(MODE, displayOrder);
        contentValues.put(ENABLE, displayItemEnable);
        contentValues.put(DISPLAY_ORDER, displayTime);
        contentValues.put(SETTING_TYPE, settingType);

        try {
            mDatabase.insertOrThrow(TABLE, null, contentValues);
        } catch (Exception e) {
            Logger.test("ziva sedentary setting insert error", e.getMessage());
            mDatabase.update(TABLE, contentValues, "BROADCAST_ID = ? AND SETTING_TYPE = ?",
                    new String[]{broadcast_id, String.valueOf(settingType)});
        }
    }

    /**
     * String variant. It writes the order text into the DISPLAY_TIME column and the enable text
     * into DISPLAY_ENABLE_SETTING. Because of SQLite type affinity, a non-numeric string put in
     * the INTEGER column stays as text.
     */
    public void insertDisplayOrderSetting(String broadcast_id, int settingType, String orderSetting, String enableSetting) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(BROADCAST_ID, broadcast_id);
        contentValues.put(SETTING_TYPE, settingType);
        contentValues.put(DISPLAY_ORDER, orderSetting);
        contentValues.put(DISPLAY_ORDER_ENABLE_SETTING, enableSetting);

        try {
            mDatabase.insertOrThrow(TABLE, null, contentValues);
        } catch (Exception e) {
            // A failure here goes to the stack trace rather than Logger, and then falls back to
            // updating the same key.
            e.printStackTrace();
            mDatabase.update(TABLE, contentValues, "BROADCAST_ID = ? AND SETTING_TYPE = ?",
                    new String[]{broadcast_id, String.valueOf(settingType)});
        }
    }
}
