/*
 * Runs ZivaBandService under Robolectric against StandInBand devices whose address is saved under
 * the "ADDRESS" preference, and checks what reaches the band and the database. Each test logs in,
 * switches a band on and creates the service. It waits until the band has received its settings or
 * reports a link. It then destroys the service and switches bands off in finally, so no connection
 * outlives the test. column joins a query's first column with commas, so whole result sets compare
 * as one string.
 */
package com.renlelio.android.service;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.calrovia.ble.StandInBand;
import com.calrovia.ble.bean.PedometerData;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBBandData;
import com.renlelio.android.setting.app.ZivaSettingActivity;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ZivaBandService connects to the saved Ziva band, writes the user's settings to it (and the Ziva options screen's), and stores its activity and heart packets. */
@RunWith(RobolectricTestRunner.class)
public class ZivaBandServiceTest {
    private static final String MAC = "C4:7C:8D:00:00:30";

    /**
     * Reads only the first column of each row. Rows 72 and 80 give "72,80", and an empty result
     * gives "".
     */
    private static String column(RenleLio app, String sql, String... args) {
        Cursor c = DBHelper.getInstance(app).getReadableDatabase().rawQuery(sql, args);
        StringBuilder sb = new StringBuilder();
        // A comma goes only before the second and later values.
        while (c.moveToNext())
            sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
        c.close();
        return sb.toString();
    }

    @Test
    public void activityAndHeartPacketsAreStored() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        // The service below is created without an intent, so this saved address is what points it
        // at the band.
        Preferences.setValue(app, "ADDRESS", MAC);
        StandInBand band = new StandInBand(MAC, "SE_HR2");
        band.switchOn();
        ServiceController<ZivaBandService> service = Robolectric.buildService(ZivaBandService.class).create();
        try {
            // initialize pairs from a background task, and the connection is reported on the main thread
            ScreensTestLogin.waitForPageSequence(band, 3000);
            // Both settings being present shows the service paired and wrote the user's profile
            // and page order to the band.
            assertNotNull(band.getSetting("userInfo"));
            assertNotNull(band.getSetting("pageSequence"));
            // One fixed timestamp is shared by the activity packet and the heart rates.
            long utc = 1700000000L;
            // The query below expects 8123 to be stored as STEP and 5400 as DISTANCE.
            band.sendActivity(false, new PedometerData(utc, 8123, 321.5, 5400, 12.5, 75, 2, 0));
            // readings below 10 are dropped
            band.sendHeartRates(utc, 60, 72, 5, 80);
            // Idling runs the main-thread work that stores the packets before the service is
            // destroyed.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            service.destroy();
            band.switchOff();
        }
        // One activity row is expected, rendered as step count and integer distance joined by a
        // comma.
        assertEquals("8123,5400", column(app, "SELECT STEP || ',' || CAST(DISTANCE AS INTEGER) FROM TB_BAND_DATA WHERE EMAIL = ? AND DATA_TYPE = 0",
                ScreensTestLogin.EMAIL));
        // Ordered by COLLECT_DATE, only 72 and 80 remain; the value 5 is absent.
        assertEquals("72,80", column(app, "SELECT HEART_RATE FROM TB_BAND_DATA WHERE EMAIL = ? AND DATA_TYPE = ? ORDER BY COLLECT_DATE",
                ScreensTestLogin.EMAIL, String.valueOf(TBBandData.TYPE_HEARTRATE)));
    }

    @Test
    public void startForAnotherMembersBandMovesTheRunningServiceToIt() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        Preferences.setValue(app, "ADDRESS", MAC);
        StandInBand first = new StandInBand(MAC, "SE_HR2");
        StandInBand next = new StandInBand("C4:7C:8D:00:00:31", "SE_HR2");
        first.switchOn();
        ServiceController<ZivaBandService> service = Robolectric.buildService(ZivaBandService.class).create();
        try {
            ScreensTestLogin.waitForPageSequence(first, 3000);
            // the next member's main screen starts the still running service for their band
            next.switchOn();
            // A second start command with start id 2 hands the new address to the service that is
            // already running, as another start would.
            service.withIntent(new Intent().putExtra(ZivaBandService.EXTRA_ADDRESS, next.getMacAddress())).startCommand(0, 2);
            // the first band goes away, and the service reconnects 3 s later
            first.switchOff();
            // The longer 5000 wait covers the 3 s reconnect delay plus pairing with the new band.
            ScreensTestLogin.waitForPageSequence(next, 5000);
            assertNotNull(next.getSetting("pageSequence"));
        } finally {
            service.destroy();
            first.switchOff();
            next.switchOff();
        }
    }

    /**
     * Polls up to tenMs times, 10 ms apart, idling the main looper each round so the service's
     * posted callbacks can run. A value of 300 waits about 3 s. Returns the final state, so false
     * means the wait ran out.
     */
    private static boolean linksWithin(StandInBand band, int tenMs) throws InterruptedException {
        for (int i = 0; i < tenMs && !band.isConnected(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return band.isConnected();
    }

    @Test
    public void droppedLinkIsRetriedAndTheRestartAlarmBringsTheServiceBackToTheBand() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        Preferences.setValue(app, "ADDRESS", MAC);
        StandInBand band = new StandInBand(MAC, "SE_HR2");
        band.switchOn();
        ServiceController<ZivaBandService> service = Robolectric.buildService(ZivaBandService.class).create();
        try {
            assertTrue(linksWithin(band, 300));
            // the band goes out of reach and comes back: BandReconnector searches for it again 3 s later
            band.switchOff();
            band.switchOn();
            // 600 rounds give about 6 s, leaving room for the 3 s search delay and the link
            // itself.
            assertTrue(linksWithin(band, 600));

            // the service keeps a restart alarm; when the system has killed it, the alarm starts it again
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            // The alarm is captured while the service is alive. After the service is destroyed, it
            // is fired by hand, as the system would after killing it.
            ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
            service.destroy();
            band.switchOff();
            band.switchOn();
            restart.operation.send();
            // Idling lets the broadcast from the fired alarm reach RestartService, which starts
            // the service.
            shadowOf(Looper.getMainLooper()).idle();
            Intent again = shadowOf(app).getNextStartedService();
            assertEquals(MAC, again.getStringExtra(ZivaBandService.EXTRA_ADDRESS));
            // A new controller is built from the restart intent, then created and started as the
            // system would start it.
            service = Robolectric.buildService(ZivaBandService.class, again).create().startCommand(0, 1);
            assertTrue(linksWithin(band, 300));
            // getAddress shows the restarted service took its address from the restart intent.
            assertEquals(MAC, service.get().getAddress());
        } finally {
            // service was reassigned above, so this destroys the latest controller; on the success
            // path the first one was already destroyed.
            service.destroy();
            band.switchOff();
        }
    }

    @Test
    public void firstSedentaryWindowIsSavedAndSentToTheBand() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        // the band as ScanBandActivity stored it
        DeviceInfo ziva = new DeviceInfo();
        ziva.setDeviceName("SE_HR2");
        ziva.setDeviceType("30");
        ziva.setDeviceId(MAC);
        ziva.setBroadcastId(MAC);
        ziva.setMacAddress(MAC);
        DBHelper.useDevice(app).insertDevice(ScreensTestLogin.EMAIL, ziva);
        Preferences.setValue(app, "ADDRESS", MAC);
        StandInBand band = new StandInBand(MAC, "SE_HR2");
        band.switchOn();
        ServiceController<ZivaBandService> service = Robolectric.buildService(ZivaBandService.class).create();
        try {
            assertTrue(linksWithin(band, 300));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The settings menu swaps a screen into the main activity; idling lets that finish
            // before its sedentary row is clicked.
            main.findViewById(R.id.llMenuSetting).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.llSedentarySetting).performClick();
            // Robolectric only records the started intent, so the settings activity is built from
            // it by hand.
            ZivaSettingActivity screen = Robolectric.buildActivity(ZivaSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            // the window shown is moved to end at 17:30 in the end time's dialog
            screen.findViewById(R.id.textSedentaryEndTime).performClick();
            TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateTime(17, 30);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            screen.findViewById(R.id.btnBandSettingSave).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The band received a window whose start stayed at 09:00 and whose end moved to 17:30.
            assertTrue(band.getSetting("sedentary").toString().contains("09:00-17:30"));
            // The same window is saved in TB_ZIVA_BAND_SETTING under this band's broadcast id.
            assertEquals("09:00-17:30", column(app, "SELECT START_TIME || '-' || END_TIME FROM TB_ZIVA_BAND_SETTING WHERE BROADCAST_ID = ? AND SETTING_TYPE = 6", MAC));
        } finally {
            service.destroy();
            band.switchOff();
        }
    }
}
