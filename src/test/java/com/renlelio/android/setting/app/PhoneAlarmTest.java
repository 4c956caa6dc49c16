/*
 * Checks phone reminders end to end. A reminder saved in the editor is scheduled in AlarmManager
 * to repeat daily from its next occurrence. Firing it opens the wake-up screen with the time in
 * 12-hour form and the memo. A boot broadcast re-arms the stored reminders and starts the band and
 * external sync services. The helpers work out the expected trigger time, map scheduled alarms by
 * the ALARM_KEY in each PendingIntent's saved intent, and fire one alarm by key.
 */
package com.renlelio.android.setting.app;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.service.BandService;
import com.renlelio.android.service.HealthDataExternalSyncService;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Phone reminders: saved from the settings' alarm list, armed daily in AlarmManager, shown when they fire, re-armed on boot. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAlarmTest {

    /**
     * Returns today's hour:minute with zero seconds and milliseconds, moved one day ahead when
     * that time has passed. For example, at 13:00 next(12, 30) is tomorrow 12:30, and at 11:00 it
     * is today. Because the check is strictly less than now, a time equal to now stays today.
     */
    private static long next(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() < System.currentTimeMillis()) c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }

    /** Trigger time of each armed alarm, by its ALARM_KEY. */
    private static Map<Integer, Long> armed(AlarmManager am) {
        Map<Integer, Long> armed = new TreeMap<>();
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Every scheduled alarm must repeat once a day, or the helper fails.
            assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
            // A missing key maps to -1, and a duplicate key keeps the later alarm's time; the
            // TreeMap lets two snapshots be compared by content.
            armed.put(shadowOf(a.operation).getSavedIntent().getIntExtra("ALARM_KEY", -1), a.triggerAtTime);
        }
        return armed;
    }

    /** The alarm list, opened from the main screen's settings. */
    private static AlarmListActivity alarmList(MainActivity main) {
        main.findViewById(R.id.llMenuSetting).performClick();
        // Idling shows the settings page before its alarm item is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llAlarm).performClick();
        return Robolectric.buildActivity(AlarmListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Fires the armed alarm with this ALARM_KEY and opens the wake-up screen it starts. */
    private static AlarmWakeupActivity wakeUp(RenleLio app, int key) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("ALARM_KEY", -1) == key) shadowOf(am).fireAlarm(a);
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(AlarmWakeupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void savedReminderIsArmedAndWakesTheUser() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        AlarmListActivity list = alarmList(Robolectric.buildActivity(MainActivity.class).setup().get());
        // no band: the phone reminder editor opens directly
        list.findViewById(R.id.btnAlarmAdd).performClick();
        // Without a band, the editor's intent is in the list's own started queue.
        AlarmViewActivity editor = Robolectric.buildActivity(AlarmViewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TimePicker picker = editor.findViewById(R.id.alarmTimePicker);
        picker.setCurrentHour(12);
        picker.setCurrentMinute(30);
        ((TextView) editor.findViewById(R.id.etAlarmMemo)).setText("Lunch");
        editor.findViewById(R.id.llAlarmSave).performClick();

        // The new reminder's key is read as the latest key in the alarm table.
        int key = DBHelper.useAlarm(app).selectLatestAlarmKey();
        // Long.valueOf boxes the expected time to match the map's Long values; a key that was not
        // armed gives null and fails.
        assertEquals(Long.valueOf(next(12, 30)), armed((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).get(key));

        AlarmWakeupActivity screen = wakeUp(app, key);
        // half past noon reads 12:30 PM, as the alarm list shows it
        assertEquals("12:30", ((TextView) screen.findViewById(R.id.txtWakeupTime)).getText().toString());
        assertEquals(app.getString(R.string.pm), ((TextView) screen.findViewById(R.id.txtWakeupAmpm)).getText().toString());
        assertEquals("Lunch", ((TextView) screen.findViewById(R.id.txtWakeupMemo)).getText().toString());
    }

    @Test
    public void halfPastMidnightReadsTwelveThirtyAm() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        AlarmListActivity list = alarmList(Robolectric.buildActivity(MainActivity.class).setup().get());
        list.findViewById(R.id.btnAlarmAdd).performClick();
        // Started for result, so the editor's result can be passed back to the list.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        AlarmViewActivity editor = Robolectric.buildActivity(AlarmViewActivity.class, asked.intent).setup().get();
        TimePicker picker = editor.findViewById(R.id.alarmTimePicker);
        picker.setCurrentHour(0);
        picker.setCurrentMinute(30);
        editor.findViewById(R.id.llAlarmSave).performClick();
        // the editor hands its OK back to the list, which reloads
        shadowOf(list).receiveResult(asked.intent, shadowOf(editor).getResultCode(), null);

        // the list runs by time, so the new reminder is the first row
        ListView rows = list.findViewById(R.id.alarmList);
        // populateItems lays out the rows, so getChildAt(0) returns a view.
        shadowOf(rows).populateItems();
        View row = rows.getChildAt(0);
        assertEquals("12:30", ((TextView) row.findViewById(R.id.txtAlarmTime)).getText().toString());
        // 0:30 shows as 12:30 with the AM label.
        assertEquals(app.getString(R.string.am), ((TextView) row.findViewById(R.id.txtAmpm)).getText().toString());

        AlarmWakeupActivity screen = wakeUp(app, DBHelper.useAlarm(app).selectLatestAlarmKey());
        assertEquals("12:30", ((TextView) screen.findViewById(R.id.txtWakeupTime)).getText().toString());
        assertEquals(app.getString(R.string.am), ((TextView) screen.findViewById(R.id.txtWakeupAmpm)).getText().toString());
    }

    @Test
    public void bootReArmsRemindersAndStartsTheGuestsBandAndSync() throws Exception {
        // Logs in as a guest, and the band is stored under the guest's email from the user info.
        RenleLio app = ScreensTestLogin.guest();
        // the band as ScanBandActivity stores it for the user
        DeviceInfo band = new DeviceInfo();
        band.setDeviceName("Band");
        band.setDeviceType("20");
        band.setDeviceId("C4:7C:8D:00:00:40");
        band.setBroadcastId("C4:7C:8D:00:00:40");
        DBHelper.useDevice(app).insertDevice(app.getUserInfo().getEmail(), band);
        // the first main screen seeds five reminders
        Robolectric.buildActivity(MainActivity.class).setup();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // This snapshot keeps the seeded keys and their trigger times, to compare after the boot.
        Map<Integer, Long> seeded = armed(am);
        assertEquals(5, seeded.size());

        // a reboot clears AlarmManager and the running services
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) am.cancel(a.operation);
        while (shadowOf(app).getNextStartedService() != null) ;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The boot re-arms the same keys at the same trigger times.
        assertEquals(seeded, armed(am));
        // Reminder key 1 is armed for the next 08:00.
        assertEquals(next(8, 0), (long) armed(am).get(1));
        Intent service = shadowOf(app).getNextStartedService();
        // BandService is started first, with the stored band's address as its extra; the sync
        // service follows.
        assertEquals(BandService.class.getName(), service.getComponent().getClassName());
        assertEquals("C4:7C:8D:00:00:40", service.getStringExtra(BandService.EXTRA_ADDRESS));
        assertEquals(HealthDataExternalSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
