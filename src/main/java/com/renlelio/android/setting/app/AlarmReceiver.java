/*
 * Runs when a scheduled alarm broadcast arrives. It loads the alarm named by the "ALARM_KEY" extra
 * from the database and compares its weekday string with today. If the day matches, or no weekdays
 * are set, it sends a one-shot PendingIntent that opens AlarmWakeupActivity with the alarm
 * attached. Failures are only logged.
 */
package com.renlelio.android.setting.app;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renlelio.android.database.DBHelper;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    private int mAlarmKey;
    private String mDayOfTheWeek = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to 0 when the extra is missing; that key is looked up like any other.
        mAlarmKey = intent.getIntExtra("ALARM_KEY", 0);
        Calendar currentTime = Calendar.getInstance();

        // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so weekday - 1 gives 0–6. On
        // a Wednesday, 4 becomes "3", which matches a stored "135".
        int weekday = currentTime.get(Calendar.DAY_OF_WEEK);

        try {
            // If no alarm exists for the key and this returns null, the calls below throw and the
            // catch only logs.
            Alarm alarm = DBHelper.useAlarm(context).selectAlarm(mAlarmKey);

            Intent mAlarmIntent = new Intent(context, AlarmWakeupActivity.class);

            // A non-empty string restricts the alarm to the listed days. A null or empty string
            // falls to the branch that launches every day.
            if(alarm.getDayOfTheWeek() != null && alarm.getDayOfTheWeek().length() >= 1) {
                if(alarm.getDayOfTheWeek().contains(String.valueOf(weekday - 1))) {
                    mAlarmIntent.putExtra("ALARM", alarm);
                    // Request code 0 with FLAG_ONE_SHOT; the intent is sent right away to start
                    // the wake-up screen from the receiver.
                    PendingIntent wakeupIntent = PendingIntent.getActivity(context, 0, mAlarmIntent, PendingIntent.FLAG_ONE_SHOT);
                    wakeupIntent.send();
                }
                else {
                    Log.e("ALARM", "today is not contained from alarm day of the week.");
                }
            }
            else {
                if(alarm.getDayOfTheWeek() == null || alarm.getDayOfTheWeek().equals("")) {
                    mAlarmIntent.putExtra("ALARM", alarm);
                    PendingIntent wakeupIntent = PendingIntent.getActivity(context, 0, mAlarmIntent, PendingIntent.FLAG_ONE_SHOT);
                    wakeupIntent.send();
                }
                else {
                    Log.e("ALARM", "today is not contained from alarm day of the week.");
                }
            }
        } catch (Exception e) {
            Log.e("ALARM", e.getMessage());
        }
    }
}
