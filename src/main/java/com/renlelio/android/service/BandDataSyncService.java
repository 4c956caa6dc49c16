/*
 * Uploads locally stored band heart, sleep and step records for one account to the server and
 * merges the server's changes back, as a numbered phase exchange. Phase 1 posts unsynced rows, and
 * a phase 2 reply supplies sync keys that are written back. Phase 3 posts the last local update
 * date, and the reply picks the next step: phase 4 carries server rows to store, phase 5 asks for
 * locally modified rows (sent as phase 6 and answered by 7), and phase 7 ends the run. A
 * background task blocks on a shared volatile flag until finish() clears it, then reports the
 * stored result to the caller's callback.
 */
package com.renlelio.android.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.BasicObject;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.ServerHost;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.json.BandHeartData;
import com.renlelio.android.service.json.BandSleepData;
import com.renlelio.android.service.json.BandStepData;
import com.renlelio.android.service.json.DataSyncCallback;
import com.renlelio.android.service.json.SleepStatusData;
import com.renlelio.android.service.json.SyncBandData;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one run in fields shared by every step, so only one sync should be in flight
 * per instance; start() resets the account, context and query helper each time.
 */
public class BandDataSyncService extends BasicObject {
    private final String TAG = "BandDataSyncService";

    private Gson mGson = new Gson();
    private String mEmail = "";
    private AQuery mAQuery;
    private BasicActivity mCallbackActivity;
    /**
     * Set true before the background work begins and cleared only by finish(); the background
     * thread polls it, and volatile makes the callback thread's write visible there.
     */
    private volatile boolean mIsProcessing;
    /**
     * Written in finish() just before mIsProcessing is cleared, so the polling thread that sees
     * the cleared flag also sees this result.
     */
    private boolean mIsSuccess;
    private Context mContext;
    /**
     * Becomes true once any of the three unsynced-row queries returns a row, choosing between a
     * phase 1 upload and going straight to phase 3.
     */
    private boolean isExist = false;

    public BandDataSyncService() {

    }

    private static BandDataSyncService sInstance;

    /**
     * Creates the shared instance lazily on first call; synchronized so two threads calling at
     * once still get the same object.
     */
    public static synchronized BandDataSyncService getInstance() {
        if(sInstance == null)
            sInstance = new BandDataSyncService();

        return sInstance;
    }

    /**
     * Kicks off a sync and returns true at once; the outcome arrives later through
     * dataSyncCallback.onResult, called from onPostExecute after the phase chain calls finish().
     */
    public boolean start(Context context, String email, final DataSyncCallback dataSyncCallback) {
        // Cleared here because sendAsyncData only ever sets it to true, so a previous run's value
        // would otherwise carry over.
        isExist = false;
        debug("band 싱크 시작");

        mContext = context;
        mAQuery = new AQuery(mContext);

        mEmail = email;

        // Runs on the thread pool executor so this long-blocking task does not hold up other
        // AsyncTasks on the default serial executor.
        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Set in onPreExecute, before doInBackground starts, so the wait loop below cannot
                // see a stale false and return before the requests finish.
                mIsProcessing = true;
            }

            @Override
            protected Void doInBackground(Void... params) {
                debug("band doInBackground");
                sendAsyncData();

                // Keeps the background thread alive until finish() clears the flag, checking every
                // 100 ms; an interrupt is only printed and the loop continues.
                while (mIsProcessing) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Runs after the wait loop ends and passes on whichever result finish() last
                // stored.
                dataSyncCallback.onResult(mIsSuccess);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return true;
    }

    /**
     *  데이터 비동기화된 데이터를 서버로 전송
     */
    private void sendAsyncData() {
        // Phase 1: reads the rows not yet synced for mEmail from the heart, sleep and step
        // queries, converts each row to its JSON type, and posts them together. If there are none,
        // it skips straight to phase 3 through sendUpdDate().
        debug("sendBandAsyncData, email=" + mEmail);
        Cursor band_heart_cursor = DBHelper.useBandData(mContext).selectAsyncBandHeartDataList(mEmail);
        Cursor band_sleep_cursor =  DBHelper.useBandData(mContext).selectAsyncBandSleepDataList(mEmail);
        Cursor band_step_cursor =  DBHelper.useBandData(mContext).selectAsyncBandStepDataList(mEmail);

        debug("AsyncBandData heart size " + band_heart_cursor.getCount());
        debug("AsyncBandData sleep size " + band_sleep_cursor.getCount());
        debug("AsyncBandData step size " + band_step_cursor.getCount());

        SyncBandData syncData = new SyncBandData();
        List<BandHeartData> bandHeartDataList = new ArrayList<BandHeartData>();
        List<BandSleepData> bandSleepDataList = new ArrayList<BandSleepData>();
        List<BandStepData> bandStepDataList = new ArrayList<BandStepData>();

        // Outgoing records carry the email as returned by CommonUtils.removeSharp, while the local
        // queries keep using the raw mEmail.
        String email = CommonUtils.removeSharp(mEmail);
        // A non-empty cursor both marks that data exists and fills the list; an empty one leaves
        // its list empty but still sent.
        if(band_heart_cursor.getCount() > 0) {
            isExist = true;
            while (band_heart_cursor.moveToNext()) {
                BandHeartData bandHeartData = new BandHeartData();
                bandHeartData.setDataKey(band_heart_cursor.getInt(band_heart_cursor.getColumnIndex("DATA_KEY")));
                bandHeartData.setEmail(email);
                // User number is always sent as 0, and heart records are tagged with data type 3,
                // the same code sendModifiedData switches on.
                bandHeartData.setUserNo(0);
                bandHeartData.setDataType(3);
                bandHeartData.setCollectTime(band_heart_cursor.getString(band_heart_cursor.getColumnIndex("COLLECT_DATE")));
                bandHeartData.setHeartrate(band_heart_cursor.getInt(band_heart_cursor.getColumnIndex("HEART_RATE")));
                bandHeartData.setDelYn(band_heart_cursor.getInt(band_heart_cursor.getColumnIndex("DEL_YN")));
                bandHeartData.setUpdDate(band_heart_cursor.getString(band_heart_cursor.getColumnIndex("UPD_DATE")));

                bandHeartDataList.add(bandHeartData);
            }
        }

        Log.e(TAG, "isExist1 = " + isExist);

        if(band_sleep_cursor.getCount() > 0) {
            isExist = true;
            while (band_sleep_cursor.moveToNext()) {
                BandSleepData bandSleepData = new BandSleepData();
                bandSleepData.setDataKey(band_sleep_cursor.getInt(band_sleep_cursor.getColumnIndex("DATA_KEY")));
                bandSleepData.setEmail(email);
                bandSleepData.setUserNo(0);
                // Sleep records are tagged with type 2; step records below take their type from
                // the row's DATA_TYPE column instead.
                bandSleepData.setDataType(2);
                bandSleepData.setCollectTime(band_sleep_cursor.getString(band_sleep_cursor.getColumnIndex("COLLECT_DATE")));
                bandSleepData.setSleepStat(band_sleep_cursor.getInt(band_sleep_cursor.getColumnIndex("SLEEP_STAT")));
                bandSleepData.setDeepSleepTime(band_sleep_cursor.getInt(band_sleep_cursor.getColumnIndex("DEEP_SLEEP_TIME")));
                bandSleepData.setLightSleepTime(band_sleep_cursor.getInt(band_sleep_cursor.getColumnIndex("LIGHT_SLEEP_TIME")));
                bandSleepData.setAwakeSleepTime(band_sleep_cursor.getInt(band_sleep_cursor.getColumnIndex("AWAKE_SLEEP_TIME")));
                bandSleepData.setAwakeCount(band_sleep_cursor.getInt(band_sleep_cursor.getColumnIndex("AWAKE_COUNT")));
                bandSleepData.setSleepTime(band_sleep_cursor.getString(band_sleep_cursor.getColumnIndex("SLEEP_TIME")));
                bandSleepData.setDelYn(band_sleep_cursor.getInt(band_sleep_cursor.getColumnIndex("DEL_YN")));
                bandSleepData.setUpdDate(band_sleep_cursor.getString(band_sleep_cursor.getColumnIndex("UPD_DATE")));

                // Loads the detailed sleep-stage rows belonging to this sleep record by its data
                // key and nests them in the record.
                Cursor sleepStatusCursor = DBHelper.useSleepStatus(mContext).selectSleepStatusList((int) bandSleepData.getDataKey());

                List<SleepStatusData> sleepStatusDataList = new ArrayList<SleepStatusData>();
                if(sleepStatusCursor.getCount() > 0) {

                    while (sleepStatusCursor.moveToNext()) {
                        SleepStatusData sleepStatusData = new SleepStatusData();
                        sleepStatusData.setDuration(sleepStatusCursor.getInt(sleepStatusCursor.getColumnIndex("DURATION")));
                        // START_TIME and END_TIME are stored as text seconds, so they are parsed
                        // and multiplied by 1000 before formatting; for example "1500000000"
                        // becomes 1500000000000 ms. Text that is not a number makes Long.parseLong
                        // throw.
                        sleepStatusData.setStartTime(CommonUtils.convertDateTimeStr(Long.parseLong(sleepStatusCursor.getString(sleepStatusCursor.getColumnIndex("START_TIME"))) * 1000));
                        sleepStatusData.setEndTime(CommonUtils.convertDateTimeStr(Long.parseLong(sleepStatusCursor.getString(sleepStatusCursor.getColumnIndex("END_TIME"))) * 1000));
                        sleepStatusData.setStatus(sleepStatusCursor.getInt(sleepStatusCursor.getColumnIndex("STATUS")));

                        sleepStatusDataList.add(sleepStatusData);
                    }
                    // The stage list is attached only when stages exist, so a sleep record without
                    // stages keeps whatever default list SleepBandData has.
                    bandSleepData.setSleepDataList(sleepStatusDataList);
                }

                // Each stage cursor is closed inside the loop, so one cursor per sleep record is
                // open at most at a time.
                if(sleepStatusCursor != null) {
                    sleepStatusCursor.close();
                }

                bandSleepDataList.add(bandSleepData);

            }
        }

        Log.e(TAG, "isExist2 = " + isExist);

        if(band_step_cursor.getCount() > 0) {
            isExist = true;
            while (band_step_cursor.moveToNext()) {
                BandStepData stepData = new BandStepData();
                stepData.setDataKey(band_step_cursor.getInt(band_step_cursor.getColumnIndex("DATA_KEY")));
                stepData.setEmail(email);
                stepData.setUserNo(0);
                // Step rows keep their own DATA_TYPE value; sendModifiedData treats 0 and 1 as
                // step types.
                stepData.setDataType(band_step_cursor.getInt(band_step_cursor.getColumnIndex("DATA_TYPE")));
                stepData.setCollectTime(band_step_cursor.getString(band_step_cursor.getColumnIndex("COLLECT_DATE")));
                stepData.setStep(band_step_cursor.getInt(band_step_cursor.getColumnIndex("STEP")));
                stepData.setCalorie(band_step_cursor.getFloat(band_step_cursor.getColumnIndex("CALORIES")));
                stepData.setDistance(band_step_cursor.getFloat(band_step_cursor.getColumnIndex("DISTANCE")));
                stepData.setExAmount(band_step_cursor.getInt(band_step_cursor.getColumnIndex("EX_AMOUNT")));
                stepData.setExTime(band_step_cursor.getInt(band_step_cursor.getColumnIndex("EX_TIME")));
                stepData.setExLevel(band_step_cursor.getInt(band_step_cursor.getColumnIndex("EX_LEVEL")));
                stepData.setDelYn(band_step_cursor.getInt(band_step_cursor.getColumnIndex("DEL_YN")));
                stepData.setUpdDate(band_step_cursor.getString(band_step_cursor.getColumnIndex("UPD_DATE")));

                bandStepDataList.add(stepData);
            }
        }

        Log.e(TAG, "isExist3 = " + isExist);

        // All three cursors are fully read into lists before being closed, so the lists stay valid
        // after closing.
        band_heart_cursor.close();
        band_sleep_cursor.close();
        band_step_cursor.close();

        // With no unsynced rows anywhere, phase 1 and 2 are skipped and the exchange continues at
        // phase 3.
        if(isExist) {
            debug("Band 처음 보낸 데이터 heart size = " +bandHeartDataList.size() + " sleep size = " +
                    bandSleepDataList.size() + " step size = " + bandStepDataList.size());

            // The request carries phase 1 plus all three lists, even ones that are empty.
            syncData.setPhase(1);
            syncData.setEmail(CommonUtils.removeSharp(mEmail));
            syncData.setHeartDataList(bandHeartDataList);
            syncData.setSleepDataList(bandSleepDataList);
            syncData.setStepDataList(bandStepDataList);
            debug("Band 처음 보낸 데이터 로그 = " + syncData.toString());

            // The callback runs once the request completes; every failure path inside it ends in
            // finish(false), so the waiting task is always released.
            ajax(
                    mGson.toJson(syncData, SyncBandData.class),
                    new AjaxCallback<String>() {
                        {
                            // The instance initializer sets a 5000 ms timeout on this request
                            // before it is sent.
                            setTimeout(5000);
                        }
                        @Override
                        public void callback(String url, String json, AjaxStatus status) {
                            super.callback(url, json, status);

                            debug("status = " + status.getMessage() + " " + status.getCode());
                            // Any HTTP status other than 200, including a timeout or no
                            // connection, fails the whole sync.
                            if(status.getCode() != 200) {
                                // 네트워크 상태 불량
                                finish(false);
                                return;
                            }

                            SyncBandData syncResp = new SyncBandData();
                            try {
                                // Replies are AES-encrypted JSON; a decrypt or parse failure fails
                                // the sync, and Gson returns null for empty input, which the next
                                // check catches.
                                syncResp = mGson.fromJson(HttpClient.getAes256().aesDecode(json), SyncBandData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                finish(false);
                                return;
                            }
                            if(syncResp == null) {
                                finish(false);
                                return;
                            }

                            debug("sync_resp " + syncResp.toString());

                            debug("sync_resp getResultCode = " + syncResp.getResultCode() + " " + syncResp.getResultMsg());
                            // A result code other than 0 means the server rejected the request,
                            // even though HTTP succeeded.
                            if(syncResp.getResultCode() != 0) {
                                debug("(" + syncResp.getResultCode() + ") " + syncResp.getResultMsg());
                                finish(false);

                                return;
                            }

                            // Only a phase 2 reply is accepted here. It lists the uploaded
                            // records, each with a server sync key to store against its local data
                            // key.
                            if(syncResp.getPhase() == 2) {
                                debug("syncResp phase = 2");
                                List<BandHeartData> bandHeartDataList = syncResp.getHeartDataList();
                                List<BandSleepData> bandSleepDataList = syncResp.getSleepDataList();
                                List<BandStepData> bandStepDataList = syncResp.getStepDataList();

                                for(BandHeartData bandHeartData :bandHeartDataList) {
                                    debug("2로 수신받은 heartData = " + bandHeartData);
                                }

                                for(BandStepData stepData :bandStepDataList) {
                                    debug("2로 수신받은 stepData = " + stepData);
                                }

                                debug("2 syncResp heartDataList size = " + bandHeartDataList.size());
                                debug("2 syncResp sleepDataList size = " + bandSleepDataList.size());
                                debug("2 syncResp stepDataList size = " + bandStepDataList.size());

                                // All sync-key updates share one transaction, so either every row
                                // gets its key or, on an exception, none do.
                                SQLiteDatabase db = DBHelper.getWritableDatabase(mContext);
                                try {
                                    // Heart, sleep and step keys all go through the same
                                    // updateSyncKey call, keyed by the local data key cast to int.
                                    db.beginTransaction();

                                    for (BandHeartData axHeartData : bandHeartDataList) {
                                        DBHelper.useBandData(mContext).updateSyncKey(db, (int)axHeartData.getDataKey(),
                                                axHeartData.getSyncKey());
                                    }

                                    for (BandSleepData sleepData : bandSleepDataList) {
                                        DBHelper.useBandData(mContext).updateSyncKey(db, (int)sleepData.getDataKey(),
                                                sleepData.getSyncKey());
                                    }

                                    for (BandStepData stepData : bandStepDataList) {
                                        DBHelper.useBandData(mContext).updateSyncKey(db, (int)stepData.getDataKey(),
                                                stepData.getSyncKey());
                                    }
                                    // Marks the transaction successful only after every update has
                                    // run; endTransaction then commits.
                                    db.setTransactionSuccessful();
                                } catch (Exception e) {
                                    debug("db error");
                                    e.printStackTrace();
                                    // Ending the transaction without marking it successful rolls
                                    // back the partial updates before reporting failure.
                                    db.endTransaction();
                                    finish(false);
                                    return;
                                }

                                db.endTransaction();
                                // Phase 3 starts only after the sync keys are committed.
                                sendUpdDate();
                            } else {
                                debug("phase1에 대한 잘못된 응답 또는 실패 " + syncResp.getResultCode());
                                finish(false);
                            }
                        }
                    });
        } else {
            // With no unsynced rows there is nothing for phase 1 to send, so the exchange opens at
            // phase 3.
            sendUpdDate();
        }
    }

    /**
     *  데이터 동기화 하는 작업을 거쳤을 경우 그 마지막 동기화 업데이트 날짜를 서버로 전송
     */
    private void sendUpdDate() {
        // Phase 3: sends the newest local update date for the account; the reply's phase decides
        // whether to store server rows, upload local edits, or stop.
        debug("sendUpdDate");

        String updDate = DBHelper.useBandData(mContext).selectLastUpdDate(mEmail);
        // If no date is stored locally, a fixed early date string is sent so the request always
        // carries one.
        if(updDate == null) {
            updDate = "1900-01-01 00:00:00";
        }
        SyncBandData syncData = new SyncBandData();
        // Phase 3 requests carry only the email and update date, with no record lists.
        syncData.setPhase(3);
        syncData.setEmail(CommonUtils.removeSharp(mEmail));
        syncData.setUpdDate(updDate);

        Log.e(TAG, "SyncBandData: " + syncData);

        ajax(
                mGson.toJson(syncData, SyncBandData.class),
                new AjaxCallback<String>() {
                    {
                        setTimeout(5000);
                    }
                    @Override
                    public void callback(String url, String json, AjaxStatus status) {
                        super.callback(url, json, status);

                        // Same failure handling as phase 1: any non-200 status, decrypt error,
                        // null body or non-zero result code ends the sync as failed.
                        if(status.getCode() != 200) {
                            // 네트워크 상태 불량
                            finish(false);
                            return;
                        }

                        SyncBandData postSyncResp = new SyncBandData();
                        try {
                            postSyncResp = mGson.fromJson(HttpClient.getAes256().aesDecode(json), SyncBandData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish(false);
                            return;
                        }
                        if(postSyncResp == null) {
                            finish(false);
                            return;
                        }

                        debug("phase 3 이후 응답 = " + postSyncResp.toString());
                        // The code and message are logged through log() before failing, unlike
                        // phase 1, which only passes them to the no-op debug().
                        if(postSyncResp.getResultCode() != 0) {
                            String error_msg = "";
                            error_msg = "(" + postSyncResp.getResultCode() + ") " + postSyncResp.getResultMsg();
                            log(TAG, error_msg);
                            finish(false);

                            return;
                        }

                        debug("phase3 전송 이후 서버로부터 받은 phase = " + postSyncResp.getPhase());

                        // Every phase value other than 4, 5 or 7 counts as failure.
                        switch(postSyncResp.getPhase()) {
                            // Phase 4 returns server-side records, which are inserted or updated
                            // locally in one transaction and then end the run with success.
                            case 4:
                                List<BandHeartData> bandHeartDataList = postSyncResp.getHeartDataList();
                                List<BandSleepData> bandSleepDataList = postSyncResp.getSleepDataList();
                                List<BandStepData> bandStepDataList = postSyncResp.getStepDataList();

                                SQLiteDatabase db = DBHelper.getWritableDatabase(mContext);

                                debug("데이터 인서트 or 업데이트 수행 heart size =" +bandHeartDataList.size() + " sleep size = " +
                                        bandSleepDataList.size() + " step size = " + bandStepDataList.size());
                                try {
                                    db.beginTransaction();

                                    // Tracks the earliest collect time among the incoming heart
                                    // and step records, starting from the current
                                    // DBHelper.fromDate; sleep records do not move it.
                                    long fromDate = DBHelper.getInstance(mContext).fromDate;
                                    for (BandHeartData axHeartData : bandHeartDataList) {
                                        // Example: if fromDate is 1000 and a heart record's
                                        // collect time converts to 800, fromDate becomes 800; a
                                        // later 900 leaves it at 800.
                                        fromDate = Math.min(fromDate,
                                                CommonUtils.convertTimeMillis(axHeartData.getCollectTime()));
                                        DBHelper.useBandData(mContext).insertOrUpdateHeartFromServer(db, axHeartData);
                                    }

                                    for (BandSleepData axSleepData : bandSleepDataList) {
                                        DBHelper.useBandData(mContext).insertOrUpdateSleepFromServer(db, axSleepData);
                                    }

                                    for (BandStepData axStepData : bandStepDataList) {
                                        fromDate = Math.min(fromDate,
                                                CommonUtils.convertTimeMillis(axStepData.getCollectTime()));
                                        DBHelper.useBandData(mContext).insertOrUpdateStepFromServer(db, axStepData);
                                    }
                                    // The lowered value is stored back inside the transaction, so
                                    // a failure after this line throws away the row changes but
                                    // not this field.
                                    DBHelper.getInstance(mContext).fromDate = fromDate;
                                    db.setTransactionSuccessful();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    db.endTransaction();
                                    finish(false);
                                    return;
                                }
                                Log.e(TAG, "band db 업데이트 or 삽입 완료");
                                // Committing before finish(true) means the recheck in finish()
                                // sees the newly stored rows.
                                db.endTransaction();
                                finish(true);
                                break;
                            // Phase 5 asks the client to upload its changes made since the date
                            // the server returns.
                            case 5:
                                sendModifiedData(postSyncResp.getUpdDate());
                                break;
                            // Phase 7 means there is nothing further to exchange.
                            case 7:
                                finish(true);
                                break;
                            default:
                                finish(false);
                                break;
                        }
                    }
                });
    }

    /**
     *  클라이언트에서 변경된 데이터를 서버로 전송하기
     */
    private  void sendModifiedData(String updDate) {
        // Phases 5 and 6: collects local rows changed since updDate, which now carry sync keys,
        // and posts them as phase 6; only a phase 7 reply counts as success.
        debug("sendModifedData " + updDate);
        String email = CommonUtils.removeSharp(mEmail);
        // One cursor returns changed rows of every kind, sorted into three lists by DATA_TYPE
        // below.
        Cursor c = DBHelper.useBandData(mContext).selectUpdatedData(mEmail, updDate);

        debug("sendModifedData c size = " + c.getCount());

        // With no changed rows, no request is sent and the run finishes as a success.
        if (c.getCount() > 0) {
            SyncBandData syncData = new SyncBandData();
            syncData.setPhase(6);
            syncData.setEmail(email);

            List<BandHeartData> bandHeartDataList = new ArrayList<BandHeartData>();
            List<BandSleepData> bandSleepDataList = new ArrayList<BandSleepData>();
            List<BandStepData> bandStepDataList = new ArrayList<BandStepData>();

            while (c.moveToNext()) {
                // Type 3 becomes a heart record, 2 a sleep record, and 1 or 0 a step record; rows
                // of any other type are skipped.
                switch (c.getInt(c.getColumnIndex("DATA_TYPE"))) {
                    case 3:
                        BandHeartData bandHeartData = new BandHeartData();
                        bandHeartData.setDataKey(c.getInt(c.getColumnIndex("DATA_KEY")));
                        bandHeartData.setSyncKey(c.getInt(c.getColumnIndex("SYNC_KEY")));
                        bandHeartData.setDataType(c.getInt(c.getColumnIndex("DATA_TYPE")));
                        bandHeartData.setEmail(email);
                        bandHeartData.setUserNo(0);
                        // Overwrites the value read from the column just above with 3, which is
                        // the same value in this branch.
                        bandHeartData.setDataType(3);
                        bandHeartData.setCollectTime(c.getString(c.getColumnIndex("COLLECT_DATE")));
                        bandHeartData.setHeartrate(c.getInt(c.getColumnIndex("HEART_RATE")));

                        bandHeartData.setDelYn(c.getInt(c.getColumnIndex("DEL_YN")));
                        bandHeartData.setUpdDate(c.getString(c.getColumnIndex("UPD_DATE")));

                        bandHeartDataList.add(bandHeartData);
                        break;
                    case 2:
                        BandSleepData bandSleepData = new BandSleepData();
                        bandSleepData.setDataKey(c.getInt(c.getColumnIndex("DATA_KEY")));
                        bandSleepData.setSyncKey(c.getInt(c.getColumnIndex("SYNC_KEY")));
                        bandSleepData.setDataType(c.getInt(c.getColumnIndex("DATA_TYPE")));
                        bandSleepData.setEmail(email);
                        bandSleepData.setUserNo(0);
                        bandSleepData.setDataType(2);
                        bandSleepData.setCollectTime(c.getString(c.getColumnIndex("COLLECT_DATE")));
                        bandSleepData.setSleepStat(c.getInt(c.getColumnIndex("SLEEP_STAT")));
                        bandSleepData.setDeepSleepTime(c.getInt(c.getColumnIndex("DEEP_SLEEP_TIME")));
                        bandSleepData.setLightSleepTime(c.getInt(c.getColumnIndex("LIGHT_SLEEP_TIME")));
                        bandSleepData.setAwakeSleepTime(c.getInt(c.getColumnIndex("AWAKE_SLEEP_TIME")));
                        bandSleepData.setAwakeCount(c.getInt(c.getColumnIndex("AWAKE_COUNT")));
                        bandSleepData.setSleepTime(c.getString(c.getColumnIndex("SLEEP_TIME")));
                        bandSleepData.setDelYn(c.getInt(c.getColumnIndex("DEL_YN")));
                        bandSleepData.setUpdDate(c.getString(c.getColumnIndex("UPD_DATE")));

                        // As in phase 1, the sleep-stage rows are nested, but here the list is
                        // attached even when empty.
                        Cursor sleepStatusCursor = DBHelper.useSleepStatus(mContext).selectSleepStatusList((int) bandSleepData.getDataKey());

                        List<SleepStatusData> sleepStatusDataList = new ArrayList<SleepStatusData>();
                        if(sleepStatusCursor.getCount() > 0) {

                            while (sleepStatusCursor.moveToNext()) {
                                SleepStatusData sleepStatusData = new SleepStatusData();
                                sleepStatusData.setDuration(sleepStatusCursor.getInt(sleepStatusCursor.getColumnIndex("DURATION")));
                                sleepStatusData.setStartTime(CommonUtils.convertDateTimeStr(Long.parseLong(sleepStatusCursor.getString(sleepStatusCursor.getColumnIndex("START_TIME"))) * 1000));
                                sleepStatusData.setEndTime(CommonUtils.convertDateTimeStr(Long.parseLong(sleepStatusCursor.getString(sleepStatusCursor.getColumnIndex("END_TIME"))) * 1000));
                                sleepStatusData.setStatus(sleepStatusCursor.getInt(sleepStatusCursor.getColumnIndex("STATUS")));

                                sleepStatusDataList.add(sleepStatusData);
                            }

                        }
                        // Closed right after reading, so the stage cursor does not outlive this
                        // row's branch.
                        sleepStatusCursor.close();
                        bandSleepData.setSleepDataList(sleepStatusDataList);

                        bandSleepDataList.add(bandSleepData);

                        break;
                    // Both step codes share one branch; the original code is kept in the record's
                    // data type.
                    case 1:
                    case 0:
                        BandStepData stepData = new BandStepData();
                        stepData.setDataKey(c.getInt(c.getColumnIndex("DATA_KEY")));
                        stepData.setSyncKey(c.getInt(c.getColumnIndex("SYNC_KEY")));
                        stepData.setEmail(email);
                        stepData.setUserNo(0);
                        stepData.setDataType(c.getInt(c.getColumnIndex("DATA_TYPE")));
                        stepData.setCollectTime(c.getString(c.getColumnIndex("COLLECT_DATE")));
                        stepData.setStep(c.getInt(c.getColumnIndex("STEP")));
                        stepData.setCalorie(c.getFloat(c.getColumnIndex("CALORIES")));
                        stepData.setDistance(c.getFloat(c.getColumnIndex("DISTANCE")));
                        stepData.setExAmount(c.getInt(c.getColumnIndex("EX_AMOUNT")));
                        stepData.setExTime(c.getInt(c.getColumnIndex("EX_TIME")));
                        stepData.setExLevel(c.getInt(c.getColumnIndex("EX_LEVEL")));
                        stepData.setDelYn(c.getInt(c.getColumnIndex("DEL_YN")));
                        stepData.setUpdDate(c.getString(c.getColumnIndex("UPD_DATE")));

                        bandStepDataList.add(stepData);
                        break;
                }
            }

            // The changed-rows cursor is closed once every row has been copied into the lists.
            c.close();
            debug("phase 6 app -> server step size = " + bandStepDataList.size() + " sleep size = " +
                    bandSleepDataList.size() + " heart size = " + bandHeartDataList.size());
            syncData.setStepDataList(bandStepDataList);
            syncData.setSleepDataList(bandSleepDataList);
            syncData.setHeartDataList(bandHeartDataList);


            // Same encrypted post and reply handling as the earlier phases; a non-zero result code
            // is logged and fails the sync.
            ajax(
                    mGson.toJson(syncData, SyncBandData.class),
                    new AjaxCallback<String>() {
                        {
                            setTimeout(5000);
                        }
                        @Override
                        public void callback(String url, String json, AjaxStatus status) {
                            super.callback(url, json, status);

                            if(status.getCode() != 200) {
                                // 네트워크 상태 불량
                                finish(false);
                                return;
                            }

                            SyncBandData syncResp = new SyncBandData();
                            try {
                                syncResp = mGson.fromJson(HttpClient.getAes256().aesDecode(json), SyncBandData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                finish(false);
                                return;
                            }
                            if(syncResp == null) {
                                finish(false);
                                return;
                            }

                            debug(syncResp.toString());
                            if(syncResp.getResultCode() != 0) {
                                String error_msg = "";
                                error_msg = "(" + syncResp.getResultCode() + ") " + syncResp.getResultMsg();

                                log(TAG, error_msg);
                                finish(false);

                                return;
                            }

                            // Only phase 7 confirms that the server accepted the uploaded changes.
                            if(syncResp.getPhase() == 7) {
                                finish(true);
                            } else {
                                log(TAG, "phase6에 대한 잘못된 응답.");

                                finish(false);
                            }
                        }
                    });
        } else {
            // The cursor is closed on this branch too before reporting success.
            c.close();
            finish(true);
        }
    }

    /**
     *  서버 메서드 호출 완료
     */
    private void finish(boolean isSuccess) {
        // A successful pass rechecks for rows still unsynced, such as rows added while requests
        // were in flight, and starts again at phase 1 if any exist. The waiting task is released
        // only when none remain or on the first failure.
        if(isSuccess) {
            Cursor band_heart_cursor = DBHelper.useBandData(mContext).selectAsyncBandHeartDataList(mEmail);
            Cursor band_sleep_cursor =  DBHelper.useBandData(mContext).selectAsyncBandSleepDataList(mEmail);
            Cursor band_step_cursor =  DBHelper.useBandData(mContext).selectAsyncBandStepDataList(mEmail);

            // Restarting calls sendAsyncData without clearing mIsProcessing, so the background
            // task keeps waiting through the next round.
            if(band_heart_cursor.getCount() > 0 || band_sleep_cursor.getCount() > 0 || band_step_cursor.getCount() > 0) {
                sendAsyncData();
            } else {
                debug("finish " + isSuccess);
                mIsSuccess = isSuccess;
                mIsProcessing = false;
            }

            // The cursors are used only for their counts and are closed after the restart call
            // returns, which happens once its request is sent.
            band_heart_cursor.close();
            band_sleep_cursor.close();
            band_step_cursor.close();

        } else {
            // Failure ends the run at once with no retry; the result is stored before the flag is
            // cleared so the polling thread reads it.
            debug("finish " + isSuccess);
            mIsSuccess = isSuccess;
            mIsProcessing = false;
        }
    }

    /**
     * Shared sender for every phase: encrypts the JSON payload and posts it to the band sync
     * endpoint. Encryption failures call finish(false) themselves, so callers need no error path
     * of their own.
     */
    private void ajax(String json, AjaxCallback callback) {
        try {
            debug("json = " + json);

            // Without an AES helper nothing can be encrypted, so the sync fails instead of sending
            // plain text.
            if(HttpClient.getAes256() == null) {
                finish(false);
                return;
            }

            json = HttpClient.getAes256().aesEncode(json);
        } catch (Exception e) {
            e.printStackTrace();
            finish(false);
            return;
        }

        // The encrypted payload goes as a single form parameter named "json"; the reply is
        // delivered as a String to the phase's callback.
        ImmutableMap<String, String> params = ImmutableMap.of("json", json);
        mAQuery.ajax(ServerHost.url("http://api.example/encBandjson.do"), params, String.class, callback);
    }

    // Debug logging is disabled.
    private void debug(String message) {
    }
}
