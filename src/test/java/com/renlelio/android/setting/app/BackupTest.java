/*
 * Checks backup and restore through the BACKUP detail page. Readings are inserted straight into
 * the database, backup is switched on with its button, the rows are deleted, and restore is
 * tapped. TB_DATA is then read back as a string of date and weight pairs. The second case does the
 * same as a shop manager, whose member row and the member's reading must both return. The restore
 * helper polls until the success alert shows, because the alert is not there right after the
 * click.
 */
package com.renlelio.android.setting.app;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Switching backup on writes the user's measurements to the backup file; restoring it brings them back to TB_DATA. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Uses the logged-in test user's email.
     */
    private static long weigh(RenleLio app, String date, double weight) {
        return weigh(app, ScreensTestLogin.EMAIL, date, weight);
    }

    /**
     * Builds one measurement row with a fixed fat ratio and comment and inserts it with height
     * 1.75. The returned value is cast to int by the tests and used as the row id to delete.
     */
    private static long weigh(RenleLio app, String email, String date, double weight) {
        ContentValues cv = new ContentValues();
        cv.put("EMAIL", email);
        cv.put("MEASURE_DATE", date);
        cv.put("WEIGHT", weight);
        cv.put("FAT_RATIO", 20.5);
        cv.put("COMMENT", "아침");
        return DBHelper.useData(app).insertMeasureWeight(cv, email, 1.75f);
    }

    private static String weights(RenleLio app) {
        return weights(app, ScreensTestLogin.EMAIL);
    }

    /**
     * Joins each row that selectAllData gives for the email as "date weight;" in cursor order. No
     * rows gives "". The weight is read as a double, so 72.5 prints as 72.5 and a whole 72 would
     * print as 72.0.
     */
    private static String weights(RenleLio app, String email) {
        Cursor c = DBHelper.useData(app).selectAllData(email);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            s.append(c.getString(c.getColumnIndex("MEASURE_DATE"))).append(' ').append(c.getDouble(c.getColumnIndex("WEIGHT"))).append(';');
        }
        c.close();
        return s.toString();
    }

    /** Restores from the settings screen and waits for its "restored" alert. */
    private static void restore(RenleLio app, DetailSettingActivity settings) throws InterruptedException {
        settings.findViewById(R.id.llRestore).performClick();
        // shown starts as null, so the loop runs at least once.
        String restored = app.getString(R.string.msg_drive_restore), shown = null;
        // Runs at most 250 rounds of 20 ms, about five seconds, and stops as soon as the latest
        // alert carries the restored message.
        for (int i = 0; i < 250 && !restored.equals(shown); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns the dialog's CharSequence message into a String so equals
            // compares text; with no dialog yet, shown stays null.
            shown = alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
        }
        // When time runs out, this fails and shows the last message seen.
        assertEquals(restored, shown);
    }

    @Test
    public void backupIsRestoredIntoTbData() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        long first = weigh(app, "2024-03-01 08:00:00", 72.5);
        long second = weigh(app, "2024-03-02 08:00:00", 71.8);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The SETTING_KEY extra "BACKUP" selects the detail page that holds btnBackup and
        // llRestore.
        Intent backup = new Intent(app, DetailSettingActivity.class).putExtra("SETTING_KEY", "BACKUP");
        DetailSettingActivity settings = Robolectric.buildActivity(DetailSettingActivity.class, backup).setup().get();

        settings.findViewById(R.id.btnBackup).performClick();
        // One tap on the button sets the backup flag in the app's setting info.
        assertEquals(true, app.getSettingInfo().isBackup());
        // Deleting both readings by their ids empties the user's history, so anything read later
        // must come from the restore.
        DBHelper.useData(app).deleteData((int) first);
        DBHelper.useData(app).deleteData((int) second);
        assertEquals("", weights(app));

        restore(app, settings);
        // Both readings come back with their original dates and weights.
        assertEquals("2024-03-01 08:00:00 72.5;2024-03-02 08:00:00 71.8;", weights(app));
    }

    @Test
    public void shopMemberAndTheirReadingAreRestored() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.SHOP_MANAGER);
        // a member as the member screen's join stores them, weighed once
        String email = "member@example.com#";
        UserInfo member = new UserInfo();
        member.setName("Member");
        member.setSex("FEMALE");
        member.setHeight(1.62f);
        member.setBirthday(new int[]{1985, 6, 2});
        member.setUserType(UserType.SHOP_MEMBER);
        DBHelper.useUser(app).insertUser(email, "pw", member);
        long reading = weigh(app, email, "2024-03-01 08:00:00", 58.2);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent backup = new Intent(app, DetailSettingActivity.class).putExtra("SETTING_KEY", "BACKUP");
        DetailSettingActivity settings = Robolectric.buildActivity(DetailSettingActivity.class, backup).setup().get();

        settings.findViewById(R.id.btnBackup).performClick();
        // the member is removed from the member list, their reading from the history
        DBHelper.useUser(app).deleteUser(email);
        DBHelper.useData(app).deleteData((int) reading);

        restore(app, settings);
        // The reading is read under the member's email, not the manager's.
        assertEquals("2024-03-01 08:00:00 58.2;", weights(app, email));
        Cursor members = DBHelper.useUser(app).selectShopMember();
        // Exactly one shop member exists after the restore: the one deleted before it.
        assertEquals(1, members.getCount());
        members.close();
    }
}
