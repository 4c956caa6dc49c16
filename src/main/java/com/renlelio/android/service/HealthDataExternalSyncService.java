/*
 * Periodically copies band step and heart-rate rows from the local database into Google Fit
 * sessions. A Timer ticks every three minutes on its own thread, resolves the user's email into a
 * shared field and posts insertExternalAppInsert to the main thread. That method reads the user's
 * settings and sync history row and calls the step sync and then the heart sync. Those walk the
 * band rows after the last synced data key, start one AsyncTask per session that inserts it and
 * waits for the result, and write the newest key and time back to the history table. The isProcess
 * flag is set when a run starts and cleared in finish, and a tick that finds it set does nothing.
 */
package com.renlelio.android.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.renlelio.android.MainActivity;
import com.renlelio.android.RenleLio;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.app.SettingInfo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class HealthDataExternalSyncService extends Service {

    private final String TAG = "ExternalSyncService";
    /**
     * Written by the timer thread before each post and read on the main thread by every sync
     * method and by the heart task's error report; it keeps its last value between runs.
     */
    private String email = "";
    /**
     * True from the start of insertExternalAppInsert until finish; it is set only when the posted
     * runnable starts, so it guards runs already executing on the main thread.
     */
    private boolean isProcess = false;

    /**
     * Handed to bound clients, whose ServiceBinder gives them this service instance directly.
     */
    private final IBinder mBinder = new ServiceBinder();
    Handler mHandler;
    private Timer timer;

    private String NOTIFICATION_CHANNEL_ID = "HealthDataExternalSyncService";
    private String channelName = "HealthDataExternalSyncServiceChannel";

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        // The handler is bound to the main looper, so each sync run executes on the UI thread
        // while the Timer thread only resolves the email and posts.
        mHandler = new Handler(Looper.getMainLooper());
        timer = new Timer();
        // The first run comes after 1,000 ms, then every 1000 * 60 * 3 = 180,000 ms (three
        // minutes); Timer.schedule is fixed-delay, so each tick is timed from when the previous
        // one actually ran.
        timer.schedule(new SyncTask(), 1000, (1000 * 60 * 3));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onLowMemory() {
        // Only logs; nothing is released here.
        Logger.test(TAG, "# Service - onLowMemory()");
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            // Stops the timer thread; without this, ticks would keep posting sync runs after the
            // service is destroyed.
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the Timer's background thread. An exception while resolving the email is printed and
     * that tick is skipped, leaving the next tick to try again.
     */
    class SyncTask extends TimerTask {
        public void run() {
            if (!isProcess) {
                try {
                    Log.d(TAG, "외부앱 동기화 모듈 실행");
                    // Uses the signed-in user's email, falling back to the saved preference's
                    // TB_USER email, so either source matches the same rows.
                    if (((RenleLio) getApplication()).getUserInfo() != null) {
                        email = ((RenleLio) getApplication()).getUserInfo().getEmail();
                        Log.d(TAG, "RenleLio.getUserInfo() != null " + email);
                    } else {
                        email = DBHelper.useUser(HealthDataExternalSyncService.this).selectSavedEmail(HealthDataExternalSyncService.this);

                        Log.d(TAG, "RenleLio.getUserInfo() == null " + email);
                    }

                    // The database and Google Fit work is handed to the main thread through
                    // mHandler rather than run on the timer thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            insertExternalAppInsert();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class ServiceBinder extends Binder {
        public HealthDataExternalSyncService getService() {
            return (HealthDataExternalSyncService.this);
        }
    }

    /**
     * Reads the settings for the current email, makes sure a history row exists, then syncs steps
     * and heart rates from that row's FIT_* columns. Nothing is synced when no settings are found,
     * but finish is still reached.
     */
    public void insertExternalAppInsert() {
        isProcess = true;

        SettingInfo settingInfo = DBHelper.useSetting(this).selectSetting(email);
        Log.d(TAG, "settingInfo: " + settingInfo);

        if (settingInfo != null) {

            Cursor cursor = null;
            cursor = DBHelper.useExternalAppHistory(this).selectExternalAppHistory(email);
            // An empty history means this email has never been synced before.
            if (cursor.getCount() > 0) {
                //기존 데이터와 비교 후 있으면 그 Data Key 다음값부터조회
                cursor.moveToFirst();
            } else {
                //기존 데이터가 없으면 가장 최근 데이터만 조회
                insertFirstData(email);

                // The first cursor is closed and the query repeated so that the row just inserted
                // by insertFirstData is read; the step and heart methods treat a stored key of 0
                // as a first sync.
                cursor.close();
                cursor = DBHelper.useExternalAppHistory(this).selectExternalAppHistory(email);
                cursor.moveToFirst();
            }

            if (settingInfo.isGoogleFit()) {
                // Google Fit is used only while MainActivity is alive and holds a client;
                // otherwise this run sends nothing and the history row is left unchanged.
                if (MainActivity.getInstance() != null && MainActivity.getInstance().getGoogleFit() != null && MainActivity.getInstance().getGoogleFit().getmClient() != null) {
                    try {
                        // Steps are sent before heart rates; an exception in the step sync skips
                        // the heart sync for this run.
                        insertGoogleFitStepData(cursor.getString(cursor.getColumnIndex("FIT_STEP_TIME"))
                                , cursor.getInt(cursor.getColumnIndex("FIT_STEP_KEY")));

                        insertGoogleFitHeartData(cursor.getString(cursor.getColumnIndex("FIT_HEART_TIME")),
                                cursor.getInt(cursor.getColumnIndex("FIT_HEART_KEY")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "GoogleFit error = " + e.getMessage());
                    }
                }
            }

            cursor.close();
        }

        // Always passes true, even when settings were missing or Google Fit was skipped.
        finish(true);
    }

    public void finish(boolean result) {
        this.isProcess = false;
        Log.d(TAG, "외부앱 동기화 종료 = " + result);
    }

    public void insertFirstData(String email) {
        DBHelper.useExternalAppHistory(this).insertFirstData(email);
    }

    /**
     * With key 0, sends today's totals as one session starting at midnight. Otherwise it uses the
     * row with googleStepKey as a baseline and sends one session per later row: either the
     * increase since the previous row, or that day's totals when a new day begins.
     */
    private void insertGoogleFitStepData(String googleStepTime, int googleStepKey) {
        if (googleStepKey == 0) {
            // First sync: only today's row is sent, and earlier days are not back-filled.
            Cursor cursor = DBHelper.useBandData(this).selectStepDay(CommonUtils.getToday(), email);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                int step = cursor.getInt(cursor.getColumnIndex("STEP"));
                float calories = cursor.getFloat(cursor.getColumnIndex("CALORIES"));
                float distance = cursor.getFloat(cursor.getColumnIndex("DISTANCE"));
                String lastDate = cursor.getString(cursor.getColumnIndex("COLLECT_DATE"));
                // The start is midnight of the row's day, so a COLLECT_DATE at 14:30:00 gives a
                // session from 00:00:00 to 14:30:00 of that day.
                long lastStartMillisecond = CommonUtils.convertTimeMillis(lastDate.split(" ")[0] + " 00:00:00");
                long lastEndMillisecond = CommonUtils.convertTimeMillis(lastDate);
                int stepKey = cursor.getInt(cursor.getColumnIndex("DATA_KEY"));

                // execute boxes these values to Long, Long, Integer, Float and Float, the exact
                // types InsertAndVerifySessionTask casts to; changing a type here leads to a
                // ClassCastException that the task catches and reports.
                new InsertAndVerifySessionTask().execute(lastStartMillisecond, lastEndMillisecond, step, calories, distance);
                // The history is updated right after the task is started, so the result of the
                // Google Fit insert does not affect which key the next run resumes from.
                DBHelper.useExternalAppHistory(this).updateExternalAppHistory("FIT_STEP", email, lastDate, stepKey);
            }
            cursor.close();
        } else {
            // Baseline row: the last reading already sent, against which the increase of the first
            // later row is measured.
            Cursor cursor = DBHelper.useBandData(this).selectStepData(googleStepKey);
            cursor.moveToFirst();

            int compStep = cursor.getInt(cursor.getColumnIndex("STEP"));
            float compCalories = cursor.getFloat(cursor.getColumnIndex("CALORIES"));
            float compDistance = cursor.getFloat(cursor.getColumnIndex("DISTANCE"));
            String compDate = cursor.getString(cursor.getColumnIndex("COLLECT_DATE"));

            // Date part of the last synced time; band rows are read from that day through today.
            String stepDate = googleStepTime.split(" ")[0];

            Cursor syncCursor = DBHelper.useBandData(this).selectExternalSyncData(stepDate, CommonUtils.getToday(), email);

            int currStep;
            long currEndMillisecond;
            String currDate;
            float currCalories;
            float currDistance;
            String currDaily;
            int currStepKey;

            long currStartMillisecond;
            String currStartDate;
            String currDayDate;
            long currDayMillisecond;

            while (syncCursor.moveToNext()) {
                currStep = syncCursor.getInt(syncCursor.getColumnIndex("STEP"));
                currCalories = syncCursor.getFloat(syncCursor.getColumnIndex("CALORIES"));
                currDistance = syncCursor.getFloat(syncCursor.getColumnIndex("DISTANCE"));
                currDate = syncCursor.getString(syncCursor.getColumnIndex("COLLECT_DATE"));
                currDaily = syncCursor.getString(syncCursor.getColumnIndex("DAILY"));

                currEndMillisecond = CommonUtils.convertTimeMillis(currDate);
                currStepKey = syncCursor.getInt(syncCursor.getColumnIndex("DATA_KEY"));

                // On the baseline's day, the row with googleStepKey itself is skipped because it
                // was already sent, and every other row sends its increase. For example, a
                // baseline of 1,000 steps at 10:00 and a row of 1,500 at 10:30 give a 500-step
                // session from 10:00 to 10:30.
                if (stepDate.equals(currDaily)) {
                    if (googleStepKey != currStepKey) {
                        currStartMillisecond = CommonUtils.convertTimeMillis(compDate);
                        new InsertAndVerifySessionTask().execute(currStartMillisecond, currEndMillisecond, currStep - compStep, currCalories - compCalories, currDistance - compDistance);
                        // Each row that is sent becomes the new baseline, so the next increase is
                        // measured from it.
                        compDate = currDate;
                        compStep = currStep;
                        compCalories = currCalories;
                        compDistance = currDistance;
                    }
                } else {
                    // Both times are cut to midnight so the comparison counts calendar days rather
                    // than the hours between readings.
                    currStartDate = compDate.split(" ")[0] + " 00:00:00";
                    currDayDate = currDate.split(" ")[0] + " 00:00:00";

                    currStartMillisecond = CommonUtils.convertTimeMillis(currStartDate);
                    currDayMillisecond = CommonUtils.convertTimeMillis(currDayDate);

                    // Example: a row one day after compDate's day gives 86,400,000 ms, so diffDays
                    // is 1. A later row on that same day gives 0, because compDate has moved to
                    // that day, and it is sent as the increase over the previous row.
                    long diffMillisecond = currDayMillisecond - currStartMillisecond;
                    long diffDays = diffMillisecond / (24 * 60 * 60 * 1000);
                    if (diffDays > 0) {
                        // A new day started: send that day's totals from midnight
                        new InsertAndVerifySessionTask().execute(currDayMillisecond, currEndMillisecond, currStep, currCalories, currDistance);
                        compDate = currDate;
                        compStep = currStep;
                        compCalories = currCalories;
                        compDistance = currDistance;
                    } else {
                        currStartMillisecond = CommonUtils.convertTimeMillis(compDate);
                        new InsertAndVerifySessionTask().execute(currStartMillisecond, currEndMillisecond, currStep - compStep, currCalories - compCalories, currDistance - compDistance);
                        compDate = currDate;
                        compStep = currStep;
                        compCalories = currCalories;
                        compDistance = currDistance;
                    }
                }

                // Only the final row's date and key are recorded; if no rows come back, the
                // history is left unchanged.
                if (syncCursor.isLast()) {
                    DBHelper.useExternalAppHistory(this).updateExternalAppHistory("FIT_STEP", email, currDate, currStepKey);
                }
            }

            syncCursor.close();
            cursor.close();
        }
    }

    /**
     * Sends heart-rate readings to Google Fit, one session per row. With key 0, only readings from
     * the last 600 * 1000 ms (ten minutes) are sent; otherwise it sends every reading after the
     * stored data key. The last row's date and key are saved as the FIT_HEART history.
     */
    public void insertGoogleFitHeartData(String heartTime, int heartKey) {
        if (heartKey == 0) {
            // The current time minus 600,000 ms, formatted by CommonUtils, is the lower bound for
            // a first sync.
            Cursor cursor = DBHelper.useBandData(this).selectHeartDataAfter(CommonUtils.convertDateTimeStr(System.currentTimeMillis() - (600 * 1000)), email);
            int heart;
            String heartDate;
            long heartMillisecond;
            int heartDataKey;

            while (cursor.moveToNext()) {
                heart = cursor.getInt(cursor.getColumnIndex("HEART_RATE"));
                heartDate = cursor.getString(cursor.getColumnIndex("COLLECT_DATE"));
                heartMillisecond = CommonUtils.convertTimeMillis(heartDate);
                // The history is written on reaching the last row, before that row's task is
                // started.
                if (cursor.isLast()) {
                    heartDataKey = cursor.getInt(cursor.getColumnIndex("DATA_KEY"));
                    DBHelper.useExternalAppHistory(this).updateExternalAppHistory("FIT_HEART", email, heartDate, heartDataKey);
                }

                // Boxed to Long and Integer, matching the casts in
                // InsertHeartAndVerifySessionTask.
                new InsertHeartAndVerifySessionTask().execute(heartMillisecond, heart);
            }

            cursor.close();
        } else {
            // Same loop as the first-sync branch, but it reads only the rows after the stored key.
            Cursor cursor = DBHelper.useBandData(this).selectHeartDataAfterDataKey(heartKey, email);
            int heart;
            String heartDate;
            long heartMillisecond;
            int heartDataKey;

            while (cursor.moveToNext()) {
                heart = cursor.getInt(cursor.getColumnIndex("HEART_RATE"));
                heartDate = cursor.getString(cursor.getColumnIndex("COLLECT_DATE"));
                heartMillisecond = CommonUtils.convertTimeMillis(heartDate);
                if (cursor.isLast()) {
                    heartDataKey = cursor.getInt(cursor.getColumnIndex("DATA_KEY"));
                    DBHelper.useExternalAppHistory(this).updateExternalAppHistory("FIT_HEART", email, heartDate, heartDataKey);
                }

                new InsertHeartAndVerifySessionTask().execute(heartMillisecond, heart);
            }

            cursor.close();
        }
    }

    /**
     * Builds a heart-rate session through the app's Google Fit helper and inserts it. params must
     * be a Long time in ms and an Integer rate. Exceptions are printed and also sent through
     * Logger.send together with the email.
     */
    public class InsertHeartAndVerifySessionTask extends AsyncTask<Object, Void, Void> {

        protected Void doInBackground(Object... params) {

            Log.e("googleFit heartTask", "heartTestk");
            try {
                // Returns without sending when MainActivity or its Google Fit helper is gone by
                // the time the task runs.
                if (MainActivity.getInstance() != null && MainActivity.getInstance().getGoogleFit() != null) {
                    //Build session
                    SessionInsertRequest insertRequest = MainActivity.getInstance().getGoogleFit().insertHeart((Long) params[0], (Integer) params[1]);
                    //Insert session.
                    PendingResult<com.google.android.gms.common.api.Status> pendingResult = Fitness.SessionsApi.insertSession(MainActivity.getInstance().getGoogleFit().getmClient(), insertRequest);

                    // Wait for the request to complete.
                    com.google.android.gms.common.api.Status insertStatus = pendingResult.await(1, TimeUnit.MINUTES);

                    // A failed status, including a timeout after one minute, is only logged;
                    // nothing is retried.
                    if (!insertStatus.isSuccess()) {
                        Log.i("InsertTask", "googleFit Heart There was a problem inserting the session: " + insertStatus.getStatusMessage());
                        return null;
                    }
                    Log.i("InsertTask", "googleFit Heart Session insert was successful!");
                }

            } catch (Exception e) {
                e.printStackTrace();

                Logger.send(HealthDataExternalSyncService.this, email + " googleFit heartinsert Error = " + e.getMessage());
            }

            return null;
        }
    }

    /**
     * Inserts a step session into Google Fit.
     */
    public class InsertAndVerifySessionTask extends AsyncTask<Object, Void, Void> {

        /**
         * params are start ms, end ms, step count, calories and distance, boxed as Long, Long,
         * Integer, Float and Float. The await blocks for up to one minute, which is why it runs
         * here off the main thread.
         */
        protected Void doInBackground(Object... params) {

            try {
                if (MainActivity.getInstance() != null && MainActivity.getInstance().getGoogleFit() != null) {
                    //Build session
                    SessionInsertRequest insertRequest = MainActivity.getInstance().getGoogleFit().insertStep((Long) params[0], (Long) params[1], (Integer) params[2], (Float) params[3], (Float) params[4]);
                    //Insert session.
                    PendingResult<com.google.android.gms.common.api.Status> pendingResult = Fitness.SessionsApi.insertSession(MainActivity.getInstance().getGoogleFit().getmClient(), insertRequest);

                    // Wait for the request to complete.
                    com.google.android.gms.common.api.Status insertStatus = pendingResult.await(1, TimeUnit.MINUTES);

                    // A failed status only ends the task, and the sync history has already been
                    // advanced by then.
                    if (!insertStatus.isSuccess()) {
                        Log.i("InsertTask", "googleFit Step There was a problem inserting the session: " + insertStatus.getStatusMessage());
                        return null;
                    }
                    Log.i("InsertTask", "googleFit StepSession insert was successful!");
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.send(HealthDataExternalSyncService.this, "googleFit insert step error = " + e.getMessage());
            }

            return null;
        }

    }


}
