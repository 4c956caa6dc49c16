/*
 * Walks from the main screen through settings and the alarm list to the band alarm editor, then
 * checks what reaches the paired band. For a type "20" band, a Band20Link binds the running
 * service and records each written packet, and the first packet after the save must be the alarm
 * packet. For a type "30" band, a StandInBand is checked for its alarmClock setting after the
 * alarm is saved, switched off and on, and deleted. Each test stores the band and its address
 * before any screen is built, and destroys the service in finally.
 */
package com.renlelio.android.setting.app;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.calrovia.ble.StandInBand;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.Band20Link;
import com.renlelio.android.service.ZivaBandService;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A band alarm saved from the alarm list goes to the paired band, "20" over GATT or Ziva through the calrovia SDK. */
@RunWith(RobolectricTestRunner.class)
public class BandAlarmTest {

    /**
     * Stores a device of the given type for the logged-in email, with the MAC as both device and
     * broadcast id. It also saves the MAC under the ADDRESS preference and returns the app.
     */
    private static RenleLio loginWithBand(String type, String mac) throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        DeviceInfo band = new DeviceInfo();
        band.setDeviceName("Band");
        band.setDeviceType(type);
        band.setDeviceId(mac);
        band.setBroadcastId(mac);
        DBHelper.useDevice(app).insertDevice(ScreensTestLogin.EMAIL, band);
        Preferences.setValue(app, "ADDRESS", mac);
        return app;
    }

    /** Settings, alarm list, "band alarm" in the picker dialog, 06:45 saved with the default vibration. */
    private static ActivityController<AlarmListActivity> saveBandAlarm(int hour, int minute) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llMenuSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llAlarm).performClick();
        // The list is built from the intent the main screen started, and its controller is
        // returned so callers can pause and resume it.
        ActivityController<AlarmListActivity> list = Robolectric.buildActivity(AlarmListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        list.get().findViewById(R.id.btnAlarmAdd).performClick();
        // With a band stored, the add button shows a choice dialog instead of opening the phone
        // editor; flBandAlarm picks the band alarm.
        ShadowDialog.getLatestDialog().findViewById(R.id.flBandAlarm).performClick();
        // The editor's intent is taken from the main screen's started-for-result queue.
        BandAlarmViewActivity editor = Robolectric.buildActivity(BandAlarmViewActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        TimePicker picker = editor.findViewById(R.id.alarmBandTimePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        editor.findViewById(R.id.llBandAlarmSave).performClick();
        // Idling runs work posted by the save before the caller inspects the band.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void band20GetsTheAlarmPacket() throws Exception {
        String mac = "C4:7C:8D:00:00:21";
        RenleLio app = loginWithBand("20", mac);
        Band20Link band = new Band20Link(mac);
        // The link connects before it binds, for the same MAC the device row and preference hold.
        band.connect();
        // the main screen binds the running service
        band.bind(app);
        try {
            // Packets written while connecting and binding are dropped, so hex().get(0) is the
            // first packet written after the save.
            band.written.clear();
            saveBandAlarm(6, 45);
            // The wait lets the save's packet reach the link before the packets are read.
            ScreensTestLogin.idle(500);
        } finally {
            // Destroying the service in finally ends it even when the save throws.
            band.service.destroy();
        }
        // 0x69 in one alarm: index 0, on, 06:45, every day (0x7f), continuous, 20 s, strength 9
        assertTrue(band.hex().toString(), band.hex().get(0).startsWith("80 00 11 01 69 01 01 01 00 01 06 2d 7f 00 14 09 09 "));
    }

    @Test
    public void zivaGetsTheAlarmsWhenSavedSwitchedAndDeleted() throws Exception {
        String mac = "C4:7C:8D:00:00:31";
        loginWithBand("30", mac);
        StandInBand ziva = new StandInBand(mac, "SE_HR2");
        ziva.switchOn();
        // The service is only created here, not bound or started with a command.
        ServiceController<ZivaBandService> service = Robolectric.buildService(ZivaBandService.class).create();
        try {
            // The alarm is saved only after waitForPageSequence returns for this band, with 3000
            // as its limit.
            ScreensTestLogin.waitForPageSequence(ziva, 3000);
            ActivityController<AlarmListActivity> list = saveBandAlarm(21, 5);
            // Expected value: the enabled flag, then the list of alarms, here one switched-on
            // alarm at 21:05 on all seven days.
            String on = "[true, [PedometerAlarmClock{on=true, time=21:05, days=[SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY], vibration=CONTINUOUS_VIBRATION 20 9/5}]]";
            assertEquals(on, String.valueOf(ziva.getSetting("alarmClock")));

            // back on the list: the band alarm's row, after the five seeded reminders
            list.pause().resume();
            ListView rows = list.get().findViewById(R.id.alarmList);
            View band = rows.getAdapter().getView(5, null, rows);
            band.findViewById(R.id.ivAlarmClock).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // only switched-on alarms go to the band
            assertEquals("[false, []]", String.valueOf(ziva.getSetting("alarmClock")));
            // A second tap switches the alarm back on and sends the same setting again.
            band.findViewById(R.id.ivAlarmClock).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(on, String.valueOf(ziva.getSetting("alarmClock")));

            // a reminder switched off just before does not keep the deleted alarm on the band
            rows.getAdapter().getView(0, null, rows).findViewById(R.id.ivAlarmClock).performClick();
            band.findViewById(R.id.btnAlarmDel).performClick();
            // Delete asks for confirmation, and the positive button confirms it.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[false, []]", String.valueOf(ziva.getSetting("alarmClock")));
        } finally {
            // The service is destroyed before the band is switched off.
            service.destroy();
            ziva.switchOff();
        }
    }
}
