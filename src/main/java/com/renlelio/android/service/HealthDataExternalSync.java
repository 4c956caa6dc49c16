/*
 * Pushes band step and heart-rate records stored in the local database to Google Fit as sessions,
 * on a background thread that repeats every three minutes. Each pass reads a history row for the
 * email, which holds the last pushed time and data key for steps and for heart rate, and creates
 * that row on first use. It then walks the band tables forward from those keys, starts one
 * AsyncTask per session insert, and writes the newest collect date and key back into the history.
 * The Google Fit client comes from the MainActivity singleton, and the pushes run only when
 * settings enable Google Fit and that client exists. Each pass ends by reporting true to the
 * callback.
 */
package com.renlelio.android.service;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.renlelio.android.MainActivity;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.json.DataSyncCallback;

import java.util.concurrent.TimeUnit;

//외부 헬스 어플 연동용
public class HealthDataExternalSync extends Thread{
    private final String TAG = "HealthDataExternalSync";

    private BasicActivity mActivity;
    private boolean mIsSuccess = false;
    /**
     * Shared by getInstance and endSync, so at most one sync thread is handed out through
     * getInstance at a time.
     */
    private static HealthDataExternalSync mInstance;
    /**
     * Set true at the start of insertExternalAppInsert and back to false in finish.
     */
    private boolean isProcess = false;
    private String email = "";
    private DataSyncCallback dataSyncCallback = null;

    /**
     * Once an instance exists, later calls return it and ignore their arguments, until endSync
     * clears it.
     */
    public static HealthDataExternalSync getInstance(BasicActivity activity, String email, DataSyncCallback dataSyncCallback) {
        if(mInstance == null)
            mInstance = new HealthDataExternalSync(activity, email, dataSyncCallback);

        return mInstance;
    }

    /**
     * Public, so callers can also build an instance outside the singleton held in mInstance.
     */
    public HealthDataExternalSync(BasicActivity activity,String email, DataSyncCallback dataSyncCallback) {
        mActivity = activity;
        this.email = email;
        this.dataSyncCallback = dataSyncCallback;
    }

    @Override
    public void run() {
        // The loop ends when the thread is interrupted, or when MainActivity is gone or reports the
        // external sync as ended. Other exceptions are caught and the loop goes on.
        while(!isInterrupted() && MainActivity.getInstance() != null && !MainActivity.getInstance().isExternalAppSyncEnd()){
            try{
                if(!isInterrupted()){
                    // The first pass runs as soon as the thread starts, and each later pass runs
                    // after a 180000 ms (three minute) sleep.
                    insertExternalAppInsert();
                    Thread.sleep(180000);
                    Log.e(TAG, "외부앱 동기화 모듈 실행 " + mActivity + " " + email);
                }
            }catch(InterruptedException e){
                // Throwing InterruptedException clears the interrupt flag, so without this break
                // isInterrupted() would be false again and the loop would continue.
                break;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * mInstance is cleared first so the next getInstance builds a new thread, because a Java
     * Thread cannot be started twice; interrupt then wakes the sleep in run.
     */
    public void endSync(){
        mInstance = null;
        interrupt();
    }

    public void insertExternalAppInsert() {
        isProcess = true;

        //insert 해야되는 데이터키와 몇번째인지
        Cursor cursor = DBHelper.useExternalAppHistory(mActivity).selectExternalAppHistory(email);
        // An empty cursor means the email has no history row yet, so one is inserted and the query
        // is run again.
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
        }else{
            cursor.close();
            insertFirstData(email);
            cursor = DBHelper.useExternalAppHistory(mActivity).selectExternalAppHistory(email);
            cursor.moveToFirst();
        }

        // If any of these checks fails, nothing is pushed, yet the pass still reaches
        // finish(true).
        if (mActivity.getSEApplication().getSettingInfo() != null && mActivity.getSEApplication().getSettingInfo().isGoogleFit() && MainActivity.getInstance() != null && MainActivity.getInstance().getGoogleFit() != null && MainActivity.getInstance().getGoogleFit().getmClient() != null) {
            try{
                // Steps go before heart rate, and both share one try, so an exception while
                // pushing steps also skips the heart push for this pass.
                insertGoogleFitStepData(cursor.getString(cursor.getColumnIndex("FIT_STEP_TIME")), cursor.getInt(cursor.getColumnIndex("FIT_STEP_KEY")));
                insertGoogleFitHeartData(cursor.getString(cursor.getColumnIndex("FIT_HEART_TIME")), cursor.getInt(cursor.getColumnIndex("FIT_HEART_KEY")));
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG, "GoogleFit error = " + e.getMessage());
            }
        }

        finish(true);
        cursor.close();
    }

    /**
     * A key of 0 means no step record has been pushed yet, so only today's total is sent, as one
     * session from midnight to its collect date. For example, a record collected on day D at
     * 14:30:00 becomes a session from D 00:00:00 to D 14:30:00.
     */
    private void insertGoogleFitStepData(String value, int key) {
        if (key == 0) {
            Cursor cursor = DBHelper.useBandData(mActivity).selectStepDay(CommonUtils.getToday(), email);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int step = cursor.getInt(cursor.getColumnIndex("STEP"));
                float calories = cursor.getFloat(cursor.getColumnIndex("CALORIES"));
                float distance = cursor.getFloat(cursor.getColumnIndex("DISTANCE"));
                String collectDate = cursor.getString(cursor.getColumnIndex("COLLECT_DATE"));
                long startTime = CommonUtils.convertTimeMillis(collectDate.split(" ")[0] + " 00:00:00");
                long endTime = CommonUtils.convertTimeMillis(collectDate);

                int dataKey = cursor.getInt(cursor.getColumnIndex("DATA_KEY"));
                // The arguments must keep the order and boxed types (long, long, int, float,
                // float) that InsertAndVerifySessionTask casts them back to.
                new InsertAndVerifySessionTask().execute(startTime, endTime, step, calories, distance);
                // The history moves forward right away, without waiting for the asynchronous
                // insert to finish.
                DBHelper.useExternalAppHistory(mActivity).updateExternalAppHistory("FIT_STEP", email, collectDate, dataKey);
            }
            cursor.close();
        } else {
            // Otherwise key is the DATA_KEY of the last pushed step record, and this row supplies
            // the baseline totals that later records are measured against.
            Cursor cursor = DBHelper.useBandData(mActivity).selectStepData(key);
            cursor.moveToFirst();
            int step = cursor.getInt(cursor.getColumnIndex("STEP"));
            float calories = cursor.getFloat(cursor.getColumnIndex("CALORIES"));
            float distance = cursor.getFloat(cursor.getColumnIndex("DISTANCE"));
            String collectDate = cursor.getString(cursor.getColumnIndex("COLLECT_DATE"));

            // The date part of the stored time, the text before the space, limits the query to
            // records from that day up to today.
            String stepDay = value.split(" ")[0];
            Cursor externalSyncCursor = DBHelper.useBandData(mActivity).selectExternalSyncData(stepDay, CommonUtils.getToday(), email);
            while (externalSyncCursor.moveToNext()) {
                String nextDaily = "";
                int nextStep = externalSyncCursor.getInt(externalSyncCursor.getColumnIndex("STEP"));
                float nextCalories = externalSyncCursor.getFloat(externalSyncCursor.getColumnIndex("CALORIES"));
                float nextDistance = externalSyncCursor.getFloat(externalSyncCursor.getColumnIndex("DISTANCE"));
                String nextCollectDate = externalSyncCursor.getString(externalSyncCursor.getColumnIndex("COLLECT_DATE"));
                nextDaily = externalSyncCursor.getString(externalSyncCursor.getColumnIndex("DAILY"));
                long nextEndTime = CommonUtils.convertTimeMillis(nextCollectDate);
                int dataKey = externalSyncCursor.getInt(externalSyncCursor.getColumnIndex("DATA_KEY"));

                // On the same day, the difference from the baseline is pushed. For example, a
                // baseline of 1200 steps at 10:00 and a next row of 1500 at 10:30 give a 10:00 to
                // 10:30 session with 300 steps, and 1500 at 10:30 becomes the new baseline. The
                // key check skips the baseline row itself.
                if (stepDay.equals(nextDaily)) {
                    if (key != dataKey) {
                        long nextStartTime = CommonUtils.convertTimeMillis(collectDate);
                        new InsertAndVerifySessionTask().execute(nextStartTime, nextEndTime, nextStep - step, nextCalories - calories, nextDistance - distance);
                        collectDate = nextCollectDate;
                        step = nextStep;
                        calories = nextCalories;
                        distance = nextDistance;
                    }
                } else {
                    long nextDay = 0;
                    long stepDayTime = 0;
                    String nextDayString = "";
                    String stepDayString = collectDate.split(" ")[0] + " 00:00:00";
                    nextDayString = nextCollectDate.split(" ")[0] + " 00:00:00";
                    stepDayTime = CommonUtils.convertTimeMillis(stepDayString);
                    nextDay = CommonUtils.convertTimeMillis(nextDayString);
                    // Subtracting the two midnights and dividing by 86,400,000 ms gives whole
                    // days. A row on the following day gives 1, so its full totals are pushed from
                    // its own midnight and become the new baseline. A row with the same or an
                    // earlier date gives 0 or less and is skipped.
                    if ((nextDay - stepDayTime) / (1000 * 60 * 60 * 24) > 0) {
                        new InsertAndVerifySessionTask().execute(nextDay, nextEndTime, nextStep, nextCalories, nextDistance);
                        stepDay = nextDaily;
                        collectDate = nextCollectDate;
                        step = nextStep;
                        calories = nextCalories;
                        distance = nextDistance;
                    }
                }
                // The history is updated only at the last row, so an empty result leaves it
                // unchanged.
                if (externalSyncCursor.isLast()) {
                    DBHelper.useExternalAppHistory(mActivity).updateExternalAppHistory("FIT_STEP", email, nextCollectDate, dataKey);
                }
            }
            externalSyncCursor.close();
            cursor.close();
        }
    }

    /**
     * With a key of 0, only readings from the last ten minutes (600,000 ms) are pushed. Otherwise,
     * readings after the stored data key are pushed. Each reading becomes its own session.
     */
    public void insertGoogleFitHeartData(String value, int key) {
        if (key == 0) {
            long time = System.currentTimeMillis();
            time -= (1000 * 60 * 10);
            String afterTime = CommonUtils.convertDateTimeStr(time);

            Cursor cursor = DBHelper.useBandData(mActivity).selectHeartDataAfter(afterTime, email);
            while (cursor.moveToNext()) {
                int heartRate = cursor.getInt(cursor.getColumnIndex("HEART_RATE"));
                String collectDate = cursor.getString(cursor.getColumnIndex("COLLECT_DATE"));
                long timeMillis = CommonUtils.convertTimeMillis(collectDate);
                // The last reading's date and key are saved as the new heart starting point before
                // its insert task is started.
                if (cursor.isLast()) {
                    int dataKey = cursor.getInt(cursor.getColumnIndex("DATA_KEY"));
                    DBHelper.useExternalAppHistory(mActivity).updateExternalAppHistory("FIT_HEART", email, collectDate, dataKey);
                }
                new InsertHeartAndVerifySessionTask().execute(timeMillis, heartRate);
            }
            cursor.close();
        } else {
            Cursor cursor = DBHelper.useBandData(mActivity).selectHeartDataAfterDataKey(key, email);
            while (cursor.moveToNext()) {
                int heartRate = cursor.getInt(cursor.getColumnIndex("HEART_RATE"));
                String collectDate = cursor.getString(cursor.getColumnIndex("COLLECT_DATE"));
                long timeMillis = CommonUtils.convertTimeMillis(collectDate);
                if (cursor.isLast()) {
                    int dataKey = cursor.getInt(cursor.getColumnIndex("DATA_KEY"));
                    DBHelper.useExternalAppHistory(mActivity).updateExternalAppHistory("FIT_HEART", email, collectDate, dataKey);
                }
                new InsertHeartAndVerifySessionTask().execute(timeMillis, heartRate);
            }
            cursor.close();
        }
    }

    /**
     * Builds the step session through the app's GoogleFit wrapper, then blocks its background
     * thread for up to one minute waiting for the insert. A failed status is only logged.
     * Exceptions, including a ClassCastException from wrongly typed parameters, are reported
     * through Logger.send.
     */
    public class InsertAndVerifySessionTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            try {
                if(MainActivity.getInstance() != null && MainActivity.getInstance().getGoogleFit() != null){
                    SessionInsertRequest request = MainActivity.getInstance().getGoogleFit().insertStep((long) params[0], (long) params[1], (int) params[2], (float) params[3], (float) params[4]);
                    com.google.android.gms.common.api.Status insertStatus =
                            Fitness.SessionsApi.insertSession(MainActivity.getInstance().getGoogleFit().getmClient(), request)
                                    .await(1, TimeUnit.MINUTES);

                    if (!insertStatus.isSuccess()) {
                        Log.i("InsertTask", "googleFit Step There was a problem inserting the session: " + insertStatus.getStatusMessage());
                        return null;
                    }

                    Log.i("InsertTask", "googleFit StepSession insert was successful!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.send(mActivity, "googleFit insert step error = " + e.getMessage());
            }

            return null;
        }
    }

    public class InsertHeartAndVerifySessionTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            Log.e("googleFit heartTask", "heartTestk");
            try {
                // There is no null check here, so if MainActivity or its GoogleFit object is null,
                // the exception lands in the catch and is reported through Logger.send.
                SessionInsertRequest request = MainActivity.getInstance().getGoogleFit().insertHeart((long) params[0], (int) params[1]);
                com.google.android.gms.common.api.Status insertStatus =
                        Fitness.SessionsApi.insertSession(MainActivity.getInstance().getGoogleFit().getmClient(), request)
                                .await(1, TimeUnit.MINUTES);

                if (!insertStatus.isSuccess()) {
                    Log.i("InsertTask", "googleFit Heart There was a problem inserting the session: " + insertStatus.getStatusMessage());
                    return null;
                }

                Log.i("InsertTask", "googleFit Heart Session insert was successful!");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.send(mActivity, email + " googleFit heartinsert Error = " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * The callback is called directly, so a null callback from the constructor makes this throw.
     * When called from run, the callback runs on the sync thread.
     */
    public void finish(boolean isSuccess) {
        mIsSuccess = isSuccess;
        isProcess = false;
        dataSyncCallback.onResult(mIsSuccess);
    }

    //사용자 최초 데이터 insert
    public void insertFirstData(String email){
        DBHelper.useExternalAppHistory(mActivity).insertFirstData(email);
    }
}
