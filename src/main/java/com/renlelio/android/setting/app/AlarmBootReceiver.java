/*
 * Restores alarms and band services after boot. On ACTION_BOOT_COMPLETED it loads the boot alarm
 * list from the database and re-registers each alarm with AlarmManager as a daily repeating
 * broadcast to AlarmReceiver. The first trigger comes from setTriggerTime. Then, for any broadcast
 * it receives, it looks up a band stored under the saved email. When one exists, it starts the
 * band service matching the device type and the external health sync service.
 */
package com.renlelio.android.setting.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BandService;
import com.renlelio.android.service.HealthDataExternalSyncService;
import com.renlelio.android.service.ZivaBandService;
import com.renlelio.android.setting.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmBootReceiver extends BroadcastReceiver {

    String TAG = "AlarmBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG, "alarm boot complete!");



        // Any exception while rescheduling, such as a short alarmTime or a non-numeric hour, is
        // caught here. That stops scheduling of the remaining alarms, but the service-start code
        // below still runs.
        try {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                ArrayList<Alarm> mBootAlarmList = new ArrayList<>();

                AlarmManager mBootAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                mBootAlarmList = DBHelper.useAlarm(context).selectBootAlarmList();

                if (mBootAlarmList.size() > 0) {
                    for (Alarm alarm : mBootAlarmList) {
                        // Expects "HH:MM". For "07:30", hour is "07" and min is "30", which parse
                        // to 7 and 30. A shorter string throws and ends the loop through the
                        // catch.
                        String hour = alarm.getAlarmTime().substring(0,2);
                        String min = alarm.getAlarmTime().substring(3,5);

                        Intent mBootIntent = new Intent(context, AlarmReceiver.class);
                        mBootIntent.putExtra("ALARM_KEY", alarm.getAlarmKey());
                        // The alarm key serves as the request code and FLAG_UPDATE_CURRENT is set,
                        // so registering the same alarm again replaces the existing
                        // PendingIntent's extras instead of creating a second one.
                        PendingIntent mBootPendingIntent = PendingIntent.getBroadcast(context, alarm.getAlarmKey(),
                                                                                      mBootIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // RTC_WAKEUP uses wall-clock time and wakes the device. After the first
                        // trigger it repeats every 24 hours.
                        mBootAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, setTriggerTime(Integer.parseInt(hour), Integer.parseInt(min)), AlarmManager.INTERVAL_DAY, mBootPendingIntent);
                    }
                }
            }
        }
        catch(Exception e) {
            Log.e("ALARM_BOOT", "Boot alarm add error");
        }

        // This part sits outside the action check, so it runs for every broadcast this receiver
        // gets.
        Log.e(TAG, "ACTION_BOOT_COMPLETED");
        // The lookup key is the TB_USER email of the stored email, under which the band was paired;
        // before any login there is none.
        String email = DBHelper.useUser(context).selectSavedEmail(context);
        DeviceInfo watchInfo = email == null ? null : DBHelper.useDevice(context).existBandCheck(email);

        if(watchInfo != null) {
            // Device type "20" starts BandService and "30" starts ZivaBandService. Any other type
            // starts no band service, but the health sync service below still starts.
            if(watchInfo.getDeviceType().equals("20")) {
                Logger.test(TAG, "macAddress = " + watchInfo.getBroadcastId() + " email = " + Preferences.getString(context, "EMAIL") + "#");
                Intent bootServiceIntent = new Intent(context, BandService.class);
                // The service gets the address from the "ADDRESS" preference; the stored record's
                // broadcast id is only logged.
                bootServiceIntent.putExtra("EXTRA_ADDRESS", Preferences.getString(context, "ADDRESS"));

                // From Android O, a service started from the background must use
                // startForegroundService, and it must then call startForeground soon after it
                // starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(bootServiceIntent);
                }
                else {
                    context.startService(bootServiceIntent);
                }
            }
            else if(watchInfo.getDeviceType().equals("30")) {  //Ziva
                Logger.test(TAG, "Ziva macAddress = " + watchInfo.getBroadcastId() + " email = " + Preferences.getString(context, "EMAIL") + "#");
                Intent bootServiceIntent = new Intent(context, ZivaBandService.class);
                bootServiceIntent.putExtra("EXTRA_ADDRESS", Preferences.getString(context, "ADDRESS"));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(bootServiceIntent);
                }
                else {
                    context.startService(bootServiceIntent);
                }
            }

            // This runs whenever a band record exists, whatever its device type.
            Intent healthIntent = new Intent(context, HealthDataExternalSyncService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(healthIntent);
            }
            else {
                context.startService(healthIntent);
            }
        }
    }

    /**
     * Builds today's date at hour:min:00.000 in the default time zone. If that moment has already
     * passed, it moves one day ahead. For example, at 08:00 a 07:30 alarm gives tomorrow 07:30,
     * while a 09:00 alarm gives today 09:00.
     */
    private long setTriggerTime(int hour, int min) {
        long mCurrent = System.currentTimeMillis();
        long mSetTime;

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, min);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        mSetTime = mCalendar.getTimeInMillis();

        if(mCurrent > mSetTime) {
            // 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int before being added to the
            // long.
            mSetTime += 1000 * 60 * 60 * 24;
        }

        return mSetTime;
    }
}
