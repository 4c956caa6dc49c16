/*
 * Opens each detail page from the main screen's settings menu and checks where each change is
 * kept: TB_SETTING, preferences, the app's setting info, or the selected state shown when the page
 * is opened again. The band test stores a type "20" band, binds a Band20Link, and checks the
 * packets written when goal, reminder and heart settings are saved. It then reads the saved heart
 * and reminder rows from the band setting tables. Each open builds a new DetailSettingActivity
 * from the intent the main screen started, so a reopened page shows stored state.
 */
package com.renlelio.android.setting.app;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.Band20Link;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail settings, opened from the settings screen: each is kept, and the band's reach the band "20". */
@RunWith(RobolectricTestRunner.class)
public class DetailSettingTest {
    /**
     * Shared by the device row, the ADDRESS preference and the link, so all three refer to one
     * band.
     */
    private static final String MAC = "C4:7C:8D:00:00:21";

    /**
     * Builds the main screen and taps its settings menu, then waits so the settings items exist
     * before they are tapped.
     */
    private static MainActivity settingsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llMenuSetting).performClick();
        ScreensTestLogin.idle(200);
        return main;
    }

    private static DetailSettingActivity open(MainActivity main, int item) throws Exception {
        main.findViewById(item).performClick();
        // Each call builds a new activity from the intent that the tapped item started.
        DetailSettingActivity detail = Robolectric.buildActivity(DetailSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ScreensTestLogin.idle(200);
        return detail;
    }

    /** Taps the text that opens a number picker, picks value and answers OK. */
    private static void pick(DetailSettingActivity detail, int text, int value) throws Exception {
        detail.findViewById(text).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dialog).getView().findViewById(R.id.digit_num)).setValue(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreensTestLogin.idle(200);
    }

    private static String setting(RenleLio app, String column) {
        // The column name goes into the SQL text and the email is bound as a parameter. The user's
        // row must exist, because with no row moveToFirst is false and getString throws.
        Cursor c = DBHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT " + column + " FROM TB_SETTING WHERE EMAIL = ?", new String[]{ScreensTestLogin.EMAIL});
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    @Test
    public void appSettingsAreKept() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        MainActivity main = settingsScreen();

        DetailSettingActivity units = open(main, R.id.llUnit);
        ((Spinner) units.findViewById(R.id.spinWeightUnit)).setSelection(1);
        ((Spinner) units.findViewById(R.id.spinHeightUnit)).setSelection(1);
        ScreensTestLogin.idle(200);
        // Both units are written to the user's TB_SETTING row.
        assertEquals("lb ft", setting(app, "WEIGHT_UNIT") + " " + setting(app, "HEIGHT_UNIT"));
        // The weight unit is also updated in the in-memory setting info.
        assertEquals("lb", app.getSettingInfo().getWeightUnit());

        // One tap switches Google Fit on, stored as "1".
        open(main, R.id.llExternalAppConnect).findViewById(R.id.btnGoogleFit).performClick();
        assertEquals("1", setting(app, "GOOGLE_FIT"));
        assertTrue(app.getSettingInfo().isGoogleFit());
        // push starts on; switched off
        open(main, R.id.llNotice).findViewById(R.id.btnPushAgree).performClick();
        assertEquals("0", setting(app, "PUSH"));
        // The push switch is mirrored in the SETTING_PUSH preference.
        assertEquals(false, Preferences.getBoolean(app, "SETTING_PUSH"));
        open(main, R.id.llBlueToothDelay).findViewById(R.id.btnBlueToothDelay).performClick();
        assertTrue(Preferences.getBoolean(app, "BLUETOOTH_DELAY"));
        open(main, R.id.llBugReport).findViewById(R.id.btnBugReport).performClick();
        assertTrue(Preferences.getBoolean(app, "SETTING_REPORT"));
        // A fresh page shows the stored report setting as selected.
        assertTrue(open(main, R.id.llBugReport).findViewById(R.id.btnBugReport).isSelected());
    }

    @Test
    public void dashboardItemsShowAsSwitched() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        MainActivity main = settingsScreen();
        DetailSettingActivity menu = open(main, R.id.llDashboardMenu);
        // Each of the four dashboard items is tapped once.
        for (int item : new int[]{R.id.btnDBWeight, R.id.btnDBProtein, R.id.btnDBFatFreeWeight, R.id.btnDBBodyShape})
            menu.findViewById(item).performClick();
        assertTrue(Preferences.getBoolean(app, "DASHBOARD_BODY_SHAPE"));

        // On the reopened page all four tapped items show selected, and btnDBFat, which was never
        // tapped, does not.
        menu = open(main, R.id.llDashboardMenu);
        for (int item : new int[]{R.id.btnDBWeight, R.id.btnDBProtein, R.id.btnDBFatFreeWeight, R.id.btnDBBodyShape})
            assertTrue(menu.findViewById(item).isSelected());
        assertEquals(false, menu.findViewById(R.id.btnDBFat).isSelected());
    }

    @Test
    public void bandSettingsReachBand20() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        DeviceInfo band = new DeviceInfo();
        band.setDeviceName("Band");
        band.setDeviceType("20");
        band.setDeviceId(MAC);
        band.setBroadcastId(MAC);
        DBHelper.useDevice(app).insertDevice(ScreensTestLogin.EMAIL, band);
        Preferences.setValue(app, "ADDRESS", MAC);
        Band20Link link = new Band20Link(MAC);
        link.connect();
        // The wait runs between connect and bind.
        ScreensTestLogin.idle(200);
        link.bind(app);
        try {
            MainActivity main = settingsScreen();
            // Cleared after the main screen is built, so the first recorded packet comes from the
            // goal save.
            link.written.clear();

            DetailSettingActivity goal = open(main, R.id.llBandGoalSetting);
            // The goal is switched on before the picker value is chosen.
            goal.findViewById(R.id.btnBandGoalSetting).performClick();
            pick(goal, R.id.textBandGoal, 81);  // 1000 + 80 x 100 steps
            goal.findViewById(R.id.btnBandGoalSettingSave).performClick();
            ScreensTestLogin.idle(200);
            // Saving closes the goal page.
            assertTrue(goal.isFinishing());
            // 0x68: weight 65 kg (no measurement), height 1.75 m, target type 1, 9000 steps
            assertTrue(link.hex().toString(), link.hex().get(0).startsWith("80 00 13 01 68 00 fe 00 19 64 3f e0 00 00 01 00 00 23 28 "));
            // The reopened page shows the saved goal as "9000 step".
            assertEquals("9000 step", ((android.widget.TextView) open(main, R.id.llBandGoalSetting).findViewById(R.id.textBandGoal)).getText().toString());

            DetailSettingActivity reminder = open(main, R.id.llReminder);
            reminder.findViewById(R.id.btnReminder).performClick();
            ((Spinner) reminder.findViewById(R.id.spinVibeType)).setSelection(2);
            ((Spinner) reminder.findViewById(R.id.spinViewIntensity)).setSelection(3);
            // The wait lets the spinner selections take effect before save is pressed.
            ScreensTestLogin.idle(200);
            reminder.findViewById(R.id.btnBandReminderSave).performClick();
            ScreensTestLogin.idle(200);
            // 0x6A: reminder 1 on, no delay, type 2, time 0, intensity 3 as 2 and 3
            assertTrue(link.hex().toString(), link.hex().get(link.hex().size() - 1).startsWith("80 00 0c 01 6a 01 01 00 02 00 02 03 "));

            DetailSettingActivity heart = open(main, R.id.llHeartRateSetting);
            heart.findViewById(R.id.btnHearteRate).performClick();
            // Picker value 3 is saved as a burning target of 30, as the final database check
            // shows.
            pick(heart, R.id.textBurningHeartGoal, 3);
            heart.findViewById(R.id.btnBandHeartSave).performClick();
            ScreensTestLogin.idle(200);
            // 0x6D: measuring on, no pause (00:00 to 00:00)
            assertTrue(link.hex().toString(), link.hex().get(link.hex().size() - 1).startsWith("80 00 0a 01 6d 01 00 00 00 00 "));
        } finally {
            // The service is destroyed before the band setting tables are read, so those values
            // come from the database.
            link.service.destroy();
        }
        // The heart row is read with the MAC and 2, and the reminder row with the MAC and 1.
        Cursor c = DBHelper.useBandSetting(app).selectBandHeartSetting(MAC, 2);
        assertEquals(30, c.getInt(c.getColumnIndex("HEART_BURNING_TARGET")));
        c.close();
        c = DBHelper.useBandSetting(app).selectBandReminderSetting(MAC, 1);
        assertEquals(2, c.getInt(c.getColumnIndex("VIBE_TYPE")));
        c.close();
    }
}
