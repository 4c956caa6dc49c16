/*
 * Exercises the SQLite helper on a fresh database in each test. The schema test lists table names
 * from sqlite_master. The round-trip test writes a user, a scale and a hand-entered weight through
 * the table helpers that useUser, useDevice and useData hand out, and reads them back. The upgrade
 * test strips columns and marks the file as version 2 before reopening it. getInstance gives the
 * shared helper whose raw database the tests query directly. The same EMAIL key ties the user,
 * device and weight rows together.
 */
package com.renlelio.android.database;

import com.renlelio.android.ScreensTestLogin;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.table.*;
import com.renlelio.android.history.MeasureInfo;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A fresh database gets every table, and a user, a device and a weight come back through the table classes. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    /**
     * The trailing # is part of the stored key; the round-trip test expects getOriginEmail to
     * return the address without it.
     */
    private static final String EMAIL = "kim@example.com#";
    private Context mContext;

    @Before
    public void freshDatabase() throws Exception {
        // each test has its own files, so the singleton must open them anew
        ScreensTestLogin.freshDatabase();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void freshDatabaseHasEveryTable() {
        // 26 tables; the check is for containment only, so extra tables in the schema do not fail
        // it.
        String[] tables = {TBUser.TABLE, TBData.TABLE, TBDevice.TABLE, TBGoal.TABLE, TBDate.TABLE, TBSetting.TABLE,
                TBAdviceMsg.TABLE, TBAlarm.TABLE, TBHealthDiary.TABLE, TBMealExam.TABLE, TBMeal.TABLE, TBSnack.TABLE,
                TBNotice.TABLE, TBBandData.TABLE, TBBandSetting.TABLE, TBSleepStatus.TABLE, TBExternalSession.TABLE,
                TBExternalAppHistory.TABLE, TBBandStepDay.TABLE, TBBandStepHr.TABLE, TBBandHeartDay.TABLE,
                TBBandHeartHr.TABLE, TBZivaBandSetting.TABLE, TBRunningStatus.TABLE, TBRunningCalories.TABLE,
                TBRunningHeartrate.TABLE};
        Cursor c = DBHelper.getInstance(mContext).getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        ArrayList<String> names = new ArrayList<>();
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        // The table name is the failure message, so a failing run names the missing table.
        for (String table : tables) assertTrue(table, names.contains(table));
    }

    @Test
    public void userDeviceAndWeightComeBack() {
        // The user is stored with the HMAC-SHA256 of the password, and loginCheck compares against
        // that value.
        String hash = CommonUtils.getHmacSha256("secret1");
        UserInfo user = new UserInfo();
        user.setUserType(UserType.ONLINE);
        user.setName("Kim");
        user.setSex("FEMALE");
        user.setBirthday(new int[]{1990, 5, 17});
        user.setHeight(1.6f);
        user.setAthlete(1);
        assertTrue(DBHelper.useUser(mContext).insertUser(EMAIL, hash, user) > 0);

        UserInfo in = DBHelper.useUser(mContext).loginCheck(EMAIL, hash);
        assertEquals(EMAIL, in.getEmail());
        assertEquals("kim@example.com", in.getOriginEmail());
        assertEquals("FEMALE", in.getSex());
        assertArrayEquals(new int[]{1990, 5, 17}, in.getBirthday());
        // Age is not set on the user; it is derived on read from the stored birthday and matched
        // here with the same helper.
        assertEquals(CommonUtils.getAge(1990, 5, 17), in.getAge());
        assertEquals(1.6f, in.getHeight(), 1e-6);
        assertEquals(1, in.getAthlete());
        // A failed login gives back a UserInfo with no email rather than null, so a caller has to
        // test getEmail.
        assertNull(DBHelper.useUser(mContext).loginCheck(EMAIL, CommonUtils.getHmacSha256("secret2")).getEmail());
        // The plain password fails too, since the value compared is the hash.
        assertNull(DBHelper.useUser(mContext).loginCheck(EMAIL, "secret1").getEmail());

        DeviceInfo scale = new DeviceInfo();
        scale.setDeviceName("Scale A3");
        scale.setBroadcastId("0CAB1234");
        scale.setDeviceType("02");
        scale.setDeviceId("DEV01");
        scale.setDeviceSn("SN0001");
        scale.setUserNumber(2);
        scale.setMaxUserQuantity("8");
        scale.setProtocolType("A3");
        assertTrue(DBHelper.useDevice(mContext).insertDevice(EMAIL, scale) > 0);
        ArrayList<DeviceInfo> devices = DBHelper.useDevice(mContext).selectDeviceList(EMAIL);
        assertEquals(1, devices.size());
        DeviceInfo back = devices.get(0);
        assertEquals("0CAB1234", back.getBroadcastId());
        assertEquals("02", back.getDeviceType());
        assertEquals("SN0001", back.getDeviceSn());
        assertEquals(2, back.getUserNumber());
        assertEquals("A3", back.getProtocolType());
        // A type filter of "20" finds nothing for this device, whose type is "02".
        assertTrue(DBHelper.useDevice(mContext).selectDeviceList(EMAIL, "20").isEmpty());
        // A scale alone does not count as a band, so the band lookup gives null.
        assertNull(DBHelper.useDevice(mContext).existBandCheck(EMAIL));

        MeasureInfo weight = new MeasureInfo();
        weight.setWeight(70f);
        weight.setFat(25f);
        weight.setMuscle(40f); // percent; the table keeps kg
        weight.setDate("2024-05-01 08:30:00");
        // Height is passed in because BMI is worked out on insert: 70 / (1.6 × 1.6) = 27.34,
        // checked below.
        DBHelper.useData(mContext).insertManualWeight(EMAIL, weight, in.getHeight());
        // History days come back as the date part of the measurement time.
        Cursor days = DBHelper.useData(mContext).selectHistoryDate(EMAIL);
        assertTrue(days.moveToFirst());
        assertEquals("2024-05-01", days.getString(0));
        days.close();
        Cursor row = DBHelper.useData(mContext).selectHistoryMeasure("2024-05-01", EMAIL);
        assertTrue(row.moveToFirst());
        assertEquals(70f, row.getFloat(row.getColumnIndex(TBData.WEIGHT)), 1e-4);
        assertEquals(25f, row.getFloat(row.getColumnIndex(TBData.FAT)), 1e-4);
        // Muscle of 40 percent of 70 kg is stored as 28 kg.
        assertEquals(28f, row.getFloat(row.getColumnIndex(TBData.MUSCLE)), 1e-4);
        assertEquals(TBData.TYPE_YOLANDA, row.getInt(row.getColumnIndex(TBData.DATA_TYPE)));
        row.close();
        Cursor bmi = DBHelper.getInstance(mContext).getReadableDatabase().rawQuery("SELECT BMI FROM TB_DATA", null);
        assertTrue(bmi.moveToFirst());
        assertEquals(27.34f, bmi.getFloat(0), 0.01);
        bmi.close();
    }

    @Test
    public void databaseOfVersionTwoIsUpgradedAndKeepsItsWeights() throws Exception {
        // The weight goes in before the columns are dropped, so the upgrade has a row to keep.
        DBHelper.useData(mContext).insertManualWeight(EMAIL, new MeasureInfo() {{ setWeight(70f); setDate("2024-05-01 08:30:00"); }}, 1.75f);
        // a version 2 database lacks the columns that later versions add without a check
        SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
        for (String column : new String[]{"TB_SETTING SHEALTH", "TB_SETTING SERVER", "TB_SETTING PUSH", "TB_SETTING GOOGLE_FIT",
                "TB_DATA ROPE_TIME", "TB_DATA ROPE_CNT", "TB_DATA DATA_TYPE", "TB_DATA KCAL", "TB_DEVICE SLEEP_TIME",
                "TB_DEVICE SLEEP_OFFSET", "TB_DEVICE SLEEP_DATA", "TB_DEVICE SENDED", "TB_BAND_DATA BAND_VERSION"}) {
            // Each pair becomes one statement, e.g. "TB_DATA KCAL" turns into "ALTER TABLE TB_DATA
            // DROP COLUMN KCAL".
            db.execSQL("ALTER TABLE " + column.replace(" ", " DROP COLUMN "));
        }
        // Marking the file as version 2 and closing it makes the next open find an older schema,
        // so SQLiteOpenHelper runs the helper's upgrade.
        db.setVersion(2);
        DBHelper.getInstance(mContext).close();
        ScreensTestLogin.freshDatabase();

        // The row written before the downgrade must survive the upgrade with its weight intact.
        Cursor row = DBHelper.useData(mContext).selectHistoryMeasure("2024-05-01", EMAIL);
        assertTrue(row.moveToFirst());
        assertEquals(70f, row.getFloat(row.getColumnIndex(TBData.WEIGHT)), 1e-4);
        row.close();
    }
}
