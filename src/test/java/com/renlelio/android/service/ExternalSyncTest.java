/*
 * Checks the Google Fit export of band data. The main screen's HealthDataExternalSync thread sends
 * the day's step total from midnight and the latest heart reading. Then
 * HealthDataExternalSyncService sends only the change since the last send. After each send,
 * TB_EXTERNAL_APP_HISTORY holds the times of the last step and heart rate sent, and the next round
 * starts from those times. Sessions are read from Fitness.INSERTED_SESSIONS, which is static, so
 * it is cleared before use and after each read.
 */
package com.renlelio.android.service;

import android.database.Cursor;

import com.calrovia.ble.bean.PedometerData;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.renlelio.android.MainActivity;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.bandjar.HeartRateInfo;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The band's steps and heart rates go to Google Fit: the main screen's HealthDataExternalSync sends today's
 * total and the last ten minutes of heart rates, then HealthDataExternalSyncService sends only what came
 * after, as TB_EXTERNAL_APP_HISTORY keeps how far they got.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalSyncTest {

    private static void bandSends(RenleLio app, long utc, int steps, int heartRate) {
        // One pedometer record stands for the band's running total. Its distance is steps / 20.0
        // and the third count is steps * 3 / 4, so 1200 steps give 60.0 and 900.
        DBHelper.useBandData(app).insertZivaActivityList(0, new ArrayList<>(Collections.singletonList(
                new PedometerData(utc, steps, steps / 20.0, steps * 3 / 4, 0, 0, 0, 0))), ScreensTestLogin.EMAIL);
        HeartRateInfo heart = new HeartRateInfo();
        heart.setHeartRate(heartRate);
        // The reading time is in seconds, and convertDateTimeStr takes milliseconds.
        heart.setUtc(CommonUtils.convertDateTimeStr(utc * 1000));
        DBHelper.useBandData(app).insertHeartRateList(2, new ArrayList<>(Collections.singletonList(heart)), ScreensTestLogin.EMAIL);
    }

    /** The sessions Google Fit got, once there are two: the steps' walk and the heart rate's. */
    private static SessionInsertRequest[] walkAndHeart() throws Exception {
        ServerRule.await(() -> Fitness.INSERTED_SESSIONS.size() == 2);
        SessionInsertRequest[] sessions = Fitness.INSERTED_SESSIONS.toArray(new SessionInsertRequest[0]);
        // The walk session holds more than one data set, so a one-set session first means the
        // heart session came first and the pair is swapped.
        if (sessions[0].getDataSets().size() == 1) {
            sessions = new SessionInsertRequest[]{sessions[1], sessions[0]};
        }
        // Clearing the list makes the next call wait for a new pair and not count the old one.
        Fitness.INSERTED_SESSIONS.clear();
        return sessions;
    }

    private static int steps(SessionInsertRequest walk) {
        // The walk's step counts are in its second data set, and the check on the type guards that
        // index.
        DataSet set = walk.getDataSets().get(1);
        assertEquals(DataType.TYPE_STEP_COUNT_DELTA, set.getDataType());
        return set.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
    }

    private static float bpm(SessionInsertRequest heart) {
        return heart.getDataSets().get(0).getDataPoints().get(0).getValue(Field.FIELD_BPM).asFloat();
    }

    private static String history(RenleLio app) {
        Cursor c = DBHelper.useExternalAppHistory(app).selectExternalAppHistory(ScreensTestLogin.EMAIL);
        c.moveToFirst();
        // Returns the times of the last step and last heart rate sent, joined as "step|heart".
        String kept = c.getString(c.getColumnIndex("FIT_STEP_TIME")) + "|" + c.getString(c.getColumnIndex("FIT_HEART_TIME"));
        c.close();
        return kept;
    }

    @Test
    public void newStepsAndHeartRatesGoToGoogleFitOnce() throws Exception {
        // The session list is static and lives across tests, so it is emptied before this test
        // counts on it.
        Fitness.INSERTED_SESSIONS.clear();
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        // Google Fit switched on in the detail settings
        DBHelper.useSetting(app).updateSetting("GOOGLE_FIT", 1, ScreensTestLogin.EMAIL);
        app.setLoginData(app.getUserInfo());
        long now = System.currentTimeMillis() / 1000;
        // The first reading is two minutes old, and the service round later adds one at now.
        bandSends(app, now - 120, 1200, 72);

        // a fresh process: the main screen starts its own sync thread
        java.lang.reflect.Field thread = HealthDataExternalSync.class.getDeclaredField("mInstance");
        thread.setAccessible(true);
        // Clearing the static mInstance makes MainActivity create a new HealthDataExternalSync, as
        // in a new process.
        thread.set(null, null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            sendsBoth(app, now);
        } finally {
            // Destroying the activity in the finally block ends the sync thread even when an
            // assertion fails.
            main.destroy();   // ends the sync thread
        }
    }

    private static void sendsBoth(RenleLio app, long now) throws Exception {
        SessionInsertRequest[] first = walkAndHeart();
        assertEquals(1200, steps(first[0]));
        String dayStart = CommonUtils.convertDateTimeStr((now - 120) * 1000).split(" ")[0] + " 00:00:00";
        // The first send covers the whole day, so the walk starts at 00:00:00 of the reading's
        // date.
        assertEquals(CommonUtils.convertTimeMillis(dayStart), first[0].getSession().getStartTime(TimeUnit.MILLISECONDS));
        assertEquals(72f, bpm(first[1]), 0.001f);
        // Both kept times become the time of the two-minute-old reading.
        assertEquals(CommonUtils.convertDateTimeStr((now - 120) * 1000) + "|" + CommonUtils.convertDateTimeStr((now - 120) * 1000), history(app));

        // two minutes later the service's round sends the 300 steps walked since, and the new heart rate
        bandSends(app, now, 1500, 80);
        // Creating the service runs one round, which sends what came after the kept times.
        Robolectric.buildService(HealthDataExternalSyncService.class).create();
        SessionInsertRequest[] next = walkAndHeart();
        // The band's total went from 1200 to 1500, so only the 300-step difference is sent.
        assertEquals(300, steps(next[0]));
        // The new walk starts at the previously kept step time, 120 s before now.
        assertEquals((now - 120) * 1000, next[0].getSession().getStartTime(TimeUnit.MILLISECONDS));
        assertEquals(80f, bpm(next[1]), 0.001f);
        assertEquals(CommonUtils.convertDateTimeStr(now * 1000) + "|" + CommonUtils.convertDateTimeStr(now * 1000), history(app));
    }
}
