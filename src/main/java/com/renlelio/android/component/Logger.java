/*
 * Static logging helpers over android.util.Log, plus an opt-in log upload. The Object overloads
 * build their tag from the caller's class and a stack frame through getMessageLocation, the String
 * overloads use the tag as given, and the d and test overloads discard their input. The send
 * overloads upload through HttpClient only while the SETTING_REPORT flag is on and checkTime
 * accepts the time stored under SETTING_REPORT_TIME; once that window has passed, they switch the
 * flag off instead. sendForced uploads with no such checks.
 */
package com.renlelio.android.component;

import android.content.Context;
import android.util.Log;

import com.renlelio.android.service.HttpClient;

import java.text.ParseException;
import java.util.Calendar;

import org.apache.commons.lang3.time.FastDateFormat;

public class Logger {

    // default
    public static void d(Object from, String log) {}
    public static void i(Object from, String log) { Log.i(getMessageLocation(from), log); }
    public static void w(Object from, String log) { Log.w(getMessageLocation(from), log); }
    public static void e(Object from, String log) { Log.e(getMessageLocation(from), log); }

    // test
    public static void test(Object from, String log) {}

    // default
    public static void d(String where, String log) {}
    public static void i(String where, String log) { Log.i(where, log); }
    public static void w(String where, String log) { Log.w(where, log); }
    public static void e(String where, String log) { Log.e(where, log); }

    // test
    public static void test(String where, String log) {}

    public static void test(String log) {}

    /**
     * Besides clearing the flag once the window has passed, this overload points the Bluetooth
     * manager's debug log at a file path and turns writing to files on.
     */
    public static void send(BasicActivity context, String log) {
        if (Preferences.getBoolean(context, "SETTING_REPORT")) {
            if (checkTime(Preferences.getString(context, "SETTING_REPORT_TIME"))) {
                Log.e("Logger", "message = " + log);
                // getMessageLocation receives a String here, so the tag is built from String's
                // class name rather than from this text, and the String overload of i is the one
                // chosen.
                Logger.i(getMessageLocation("SEND REPORT"), log);
                HttpClient client = new HttpClient(context);
                client.sendLogReport(log);
            } else {
                Preferences.setValue(context, "SETTING_REPORT", false);
                BTCentralManager.getInstance().getLsBleManager().setBlelogFilePath("Calrovia/report", "tester", "TEST2");
                BTCentralManager.getInstance().getLsBleManager().enableWriteDebugMessageToFiles(true, "calrovia bluetooth"); // open
            }
        }
    }

    public static void send(Context context, String log) {
        if (Preferences.getBoolean(context, "SETTING_REPORT")) {
            if (checkTime(Preferences.getString(context, "SETTING_REPORT_TIME"))) {
                Log.e("Logger", "message = " + log);
                Logger.i(getMessageLocation("SEND REPORT"), log);
                HttpClient client = new HttpClient(context);
                client.sendLogReport(log);
            } else {
                Preferences.setValue(context, "SETTING_REPORT", false);
            }
        }
    }

    public static void send_test(Context context, String log) {
    }

    /**
     * Stores the address under EMAIL in Preferences, then uploads with no flag or time check.
     */
    public static void sendForced(Context context, String log, String email) {
        Preferences.setValue(context, "EMAIL", email);
        sendForced(context, log);
    }

    public static void sendForced(Context context, String log) {
        Log.e("Logger", "message = " + log);
        Logger.i(getMessageLocation("SEND REPORT"), log);
        HttpClient client = new HttpClient(context);
        client.sendLogReport(log);
    }

    /**
     * Returns true while now is earlier than the parsed time plus seven days, which is 604,800,000
     * ms and still fits in int arithmetic. A time stored three days ago gives now minus deadline
     * of about minus four days, so true; a time stored eight days ago gives plus one day, so
     * false. Text that doesn't match yyyy-MM-dd HH:mm:ss returns false.
     */
    public static boolean checkTime(String sendTime) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss").parse(sendTime));

            long time = calendar.getTimeInMillis() + (1000 * 60 * 60 * 24 * 7);

            return ((System.currentTimeMillis() - time) < 0);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String getMessageLocation(Object from) {
        if (from != null) {
            try {
                // index is incremented before the class test, so after a match it points one frame
                // past the first frame of from's class. If nothing matches, it equals the array
                // length and the lookup below throws, which the catch turns into the bare class
                // name.
                int index = 0;
                for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
                    index++;
                    if (ste.getClassName().equals(from.getClass().getName())) {
                        break;
                    }
                }

                String location = Thread.currentThread().getStackTrace()[index].getMethodName();
                return from.getClass().getSimpleName() + "." + location + "()";
            } catch (Exception e) {
                return from.getClass().getSimpleName();
            }
        } else {
            return "Null";
        }
    }
}
