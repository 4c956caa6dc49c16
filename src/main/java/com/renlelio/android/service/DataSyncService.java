/*
 * Runs a multi-step exchange that brings the local scale and jump-rope records for one email in
 * line with the sync server. start launches a background task that calls sendAsyncData and then
 * polls mIsProcessing every 100 ms. Each step sends an encrypted JSON request through ajax, and
 * its callback decodes the reply, checks the result code and phase number, writes any rows in one
 * transaction, then calls the next step. The chain runs sendAsyncData, sendUpdDate, then either
 * checkLossData or sendModifiedData followed by checkLossData, and each branch ends in finish.
 * finish stores the outcome and clears mIsProcessing, which releases the polling loop so the
 * caller's callback receives the result.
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
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.BasicObject;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.ServerHost;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.json.DataSyncCallback;
import com.renlelio.android.service.json.ScaleData;
import com.renlelio.android.service.json.SyncScaleData;

import java.util.List;
import java.util.Map;

/**
 * 데이터 동기화를 수행하는 서비스
 * mIsProcessing을 통해 동기화가 진행 중일 때는 새 동기화를 시작하지 않음
 *
 * 동기화 과정
 * 1. 클라이언트에서 동기화 되지 않은 데이터를 보냄 / Phase 1
 * 2. 서버가 보내준 sync_key로 로컬 데이터를 업데이트 / Phase 2
 * 3. 클라이언트의 마지막 수정 시간을 서버로 보냄 / Phase 3
 * 4. 서버에서 추가/수정된 데이터를 받아 INSERT or UPDATE / Phase 4
 * 5. 서버가 요청하면 수정된 데이터를 전송 / Phase 5 -> 6
 * 6. Phase 7 응답을 받으면 데이터 손실 여부 확인
 * 7. 클라이언트 데이터 개수가 서버보다 적으면 가지고 있는 모든 sync_key를 보내고 누락된 데이터를 받음 / Phase 8 -> 9
 */
public class DataSyncService extends BasicObject {
    private final String TAG = "DataSyncService";

    /**
     * Phases 1, 3, 6 and 8 are only set on outgoing requests, while phases 2, 4, 5, 7 and 9 are
     * only matched against replies; a reply carrying a phase the current step does not expect ends
     * the sync as a failure.
     */
    private final int PHASE_1 = 1; // 동기화 되지 않은 데이터 전송
    private final int PHASE_2 = 2; // 서버에서 받은 동기화 키 업데이트
    private final int PHASE_3 = 3; // 업데이트 된 데이터 요청
    private final int PHASE_4 = 4; // 서버에서 새로 추가된 데이터 INSERT or UPDATE
    private final int PHASE_5 = 5; // 수정된 데이터 보내기
    private final int PHASE_6 = 6; // 수정된 데이터 전송
    private final int PHASE_7 = 7; // 데이터 손실 여부 확인 단계로 진행
    private final int PHASE_8 = 8; // 데이터가 손실되었을 때 클라이언트의 동기화 키 목록 전송
    private final int PHASE_9 = 9; // Phase 8에 대한 응답으로 받은 누락 데이터

    /**
     * Shared by every step to serialize requests and to parse the decrypted replies.
     */
    private Gson mGson = new Gson();
    private JsonParser mJsonParser = new JsonParser();

    /**
     * Account whose rows are synced; set by start and read by each step, with removeSharp applied
     * before it is written into a request.
     */
    private String mEmail = "";

    /**
     * Rebuilt from the context on each start; ajax sends every request through it.
     */
    private AQuery mAQuery;

    /**
     * Set in onPreExecute and cleared by finish from a response callback, while doInBackground
     * polls it from a worker thread; volatile makes the clear visible to that loop. While it is
     * true, start refuses to launch another sync.
     */
    private volatile boolean mIsProcessing;

    /**
     * Outcome of the most recent finish call, read in onPostExecute once the polling loop ends.
     */
    private boolean mIsSuccess;

    private Context mContext;

    /**
     * Optional screen refreshed after a successful sync; it stays set across syncs until replaced.
     */
    private BasicActivity mCallbackActivity;

    /**
     * One shared instance keeps a single mIsProcessing flag for all callers; getInstance is
     * synchronized so two threads cannot each create an instance.
     */
    private static DataSyncService sInstance;
    public synchronized static DataSyncService getInstance() {
        if(sInstance == null) {
            sInstance = new DataSyncService();
        }

        return sInstance;
    }

    public void setCallbackActivity(BasicActivity activity) {
        mCallbackActivity = activity;
    }

    private void logTest(String msg) {
        Log.w("Test", msg);
    }

    /**
     * Returns false without doing anything if a sync is already running, otherwise true once the
     * background task is queued; the sync result itself arrives later through dataSyncCallback.
     */
    public boolean start(final Context context, final String email, final DataSyncCallback dataSyncCallback) {
        logTest("싱크 시작");
        Logger.test("mIsProcessing = "+mIsProcessing);
        if(mIsProcessing) return false;
        // Every later step reads these fields, so they are set before the task starts.
        mContext = context;
        mAQuery = new AQuery(context);
        mEmail = email;

        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Set here, before doInBackground runs, so a start call arriving after this point
                // is refused.
                mIsProcessing = true;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Only reads the local rows and sends the first request; the rest of the chain
                // runs in the AQuery response callbacks, so this call returns before the sync is
                // done.
                sendAsyncData();

                // Holds the worker thread until some callback calls finish, checking every 100 ms;
                // an interrupt is printed and the loop keeps waiting.
                while(mIsProcessing){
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
                // Runs after the loop ends and reports the value left by the last finish call.
                dataSyncCallback.onResult(mIsSuccess);
                // The screen is asked to refresh its scale_rope view only when the sync succeeded.
                if(mCallbackActivity != null && mIsSuccess) {
                    mCallbackActivity.updateUI("scale_rope");
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return true;
    }

    /**
     * 아직 동기화 되지 않은 데이터를 서버로 전송하고 동기화 키를 받음
     * 1. DB로 부터 동기화 되지 않은 데이터 조회
     * 2. 서버로 전송 (Phase 1)
     * 3. 서버로부터 동기화 결과 수신 결과(동기화 증명 번호, 즉 SyncKey) (Phase 2)
     * 4. 동기화 키 업데이트
     */
    private void sendAsyncData() {
        logTest("sendAsyncData, email=" + mEmail);
        // Rows for this email that the database helper returns as not yet synced; when there are
        // none, the method skips straight to phase 3.
        Cursor cursor = DBHelper.useData(mContext).selectAsyncDataList(mEmail);
        logTest("AsyncData size "+cursor.getCount());
        if(cursor.getCount() > 0) {
            SyncScaleData syncScaleData = new SyncScaleData();
            // Every unsynced row is copied field by field into a ScaleData, including DATA_KEY,
            // which comes back in the phase 2 reply to identify which local row each new sync key
            // belongs to.
            syncScaleData.setPhase(PHASE_1);
            syncScaleData.setEmail(CommonUtils.removeSharp(mEmail));

            List<ScaleData> dataList = Lists.newArrayList();
            while (cursor.moveToNext()) {
                ScaleData data = new ScaleData();
                data.setEmail(CommonUtils.removeSharp(cursor.getString(cursor.getColumnIndex("EMAIL"))));
                data.setDataKey(cursor.getInt(cursor.getColumnIndex("DATA_KEY")));
                data.setWeight(cursor.getFloat(cursor.getColumnIndex("WEIGHT")));
                data.setFat(cursor.getFloat(cursor.getColumnIndex("FAT_RATIO")));
                data.setMuscle(cursor.getFloat(cursor.getColumnIndex("MUSCLE_RATIO")));
                data.setWater(cursor.getFloat(cursor.getColumnIndex("WATER_RATIO")));
                data.setBone(cursor.getFloat(cursor.getColumnIndex("BONE_DENSITY")));
                data.setBmi(cursor.getFloat(cursor.getColumnIndex("BMI")));
                data.setBmr(cursor.getFloat(cursor.getColumnIndex("BMR")));
                data.setVisceralFat(cursor.getFloat(cursor.getColumnIndex("ABDOMINAL_OBESITY")));
                data.setSubcutaneousFat(cursor.getFloat(cursor.getColumnIndex("SUBCUTANEOUS_FAT")));
                data.setSkeletalMuscle(cursor.getFloat(cursor.getColumnIndex("SKELETAL_MUSCLE")));
                data.setProtein(cursor.getFloat(cursor.getColumnIndex("PROTEIN")));
                data.setBodyAge(cursor.getFloat(cursor.getColumnIndex("BODY_AGE")));
                data.setFatFreeWeight(cursor.getFloat(cursor.getColumnIndex("FAT_FREE_WEIGHT")));
                data.setBodyShape(cursor.getFloat(cursor.getColumnIndex("BODY_SHAPE")));
                data.setRopeTime(cursor.getDouble(cursor.getColumnIndex("ROPE_TIME")));
                data.setRopeCnt(cursor.getInt(cursor.getColumnIndex("ROPE_CNT")));
                data.setKcal(cursor.getInt(cursor.getColumnIndex("KCAL")));
                data.setDataType(cursor.getInt(cursor.getColumnIndex("DATA_TYPE")));
                data.setSyncKey(cursor.getInt(cursor.getColumnIndex("SYNC_KEY")));
                data.setDelYn(cursor.getInt(cursor.getColumnIndex("DEL_YN")));
                data.setUpdDate(cursor.getString(cursor.getColumnIndex("UPD_DATE")));
                data.setMeasureTime(cursor.getString(cursor.getColumnIndex("MEASURE_DATE")));
                data.setComment(cursor.getString(cursor.getColumnIndex("COMMENT")));
                dataList.add(data);
            }
            cursor.close();

            syncScaleData.setDataList(dataList);
            syncScaleData.setCount(dataList.size());

            ajax(mGson.toJson(syncScaleData, SyncScaleData.class), new AjaxCallback<String>() {
                {
                    // Each request waits at most 5000 ms; any status other than 200, including a
                    // network error, ends the sync as a failure.
                    setTimeout(5000);
                }

                @Override
                public void callback(String url, String responseString, AjaxStatus status) {
                    super.callback(url, responseString, status);

                    if(status.getCode() != 200) {
                        finish(false);
                        return;
                    }

                    SyncScaleData syncScaleData = new SyncScaleData();
                    Logger.test("object = "+responseString);
                    try {
                        // Replies come back encrypted the same way requests go out; a decode or
                        // parse error ends the sync as a failure, and an empty reply parses to
                        // null, which the next check catches.
                        syncScaleData = mGson.fromJson(HttpClient.getAes256().aesDecode(responseString), SyncScaleData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish(false);
                        return;
                    }
                    if(syncScaleData == null) {
                        finish(false);
                        return;
                    }
                    logTest("sync_resp " + syncScaleData.toString());

                    // A non-zero result code means the server refused this step; its code and
                    // message are logged before failing.
                    if(syncScaleData.getResultCode() != 0) { // 실패 응답
                        log(TAG, "(" + syncScaleData.getResultCode() + ") " + syncScaleData.getResultMsg());
                        finish(false);
                    } else {
                        // Only a phase 2 reply is accepted here; it carries the sync keys assigned
                        // to the rows just sent.
                        if(syncScaleData.getPhase() == PHASE_2) {

                            List<ScaleData> dataList = syncScaleData.getDataList();

                            SQLiteDatabase db = DBHelper.getWritableDatabase(mContext);
                            // All key updates commit together: if any update throws, the
                            // transaction ends without being marked successful, so none of them
                            // are kept and the sync fails.
                            try{
                                db.beginTransaction();
                                for (ScaleData data : dataList) {
                                    DBHelper.useData(mContext).updateSyncKey(db, data.getDataKey(), data.getSyncKey());
                                }

                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                e.printStackTrace();
                                db.endTransaction();
                                finish(false);
                                return;
                            }

                            db.endTransaction();

                            // Phase 3 starts only after the keys are committed.
                            sendUpdDate();
                        } else {
                            log(TAG, "phase1에 대한 잘못된 응답 또는 실패 " + syncScaleData.getResultCode());
                            finish(false);
                        }

                    }
                }
            });
        } else {
            // No unsynced rows, so the cursor is closed and phase 3 follows with no phase 1
            // request.
            cursor.close();
            sendUpdDate();
        }
    }

    /**
     * Phase 3/4
     * 서버에 클라이언트의 마지막 데이터 추가/수정을 보내고 클라이언트보다 서버에서 추가/수정된 데이터를 받는다
     */
    private void sendUpdDate() {
        logTest("sendUpdDate");
        // Latest update time stored locally for this email, sent to the server as the client's
        // reference point.
        String updDate = DBHelper.useData(mContext).selectLastUpdDate(mEmail);

        // When the helper returns null, a fixed early timestamp is sent instead, placing the
        // reference point before any real update time.
        if(updDate == null) updDate = "1900-01-01 00:00:00";

        SyncScaleData syncScaleData = new SyncScaleData();
        syncScaleData.setPhase(PHASE_3);
        syncScaleData.setEmail(CommonUtils.removeSharp(mEmail));
        syncScaleData.setUpdDate(updDate);

        ajax(mGson.toJson(syncScaleData, SyncScaleData.class), new AjaxCallback<String>() {
            {
                setTimeout(5000);
            }

            @Override
            public void callback(String url, String responseString, AjaxStatus status) {
                super.callback(url, responseString, status);

                if(status.getCode() != 200) {
                    finish(false);
                    return;
                }

                SyncScaleData syncScaleData = new SyncScaleData();
                try {
                    syncScaleData = mGson.fromJson(HttpClient.getAes256().aesDecode(responseString), SyncScaleData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish(false);
                    return;
                }
                if(syncScaleData == null) {
                    finish(false);
                    return;
                }
                logTest(syncScaleData.toString());
                if(syncScaleData.getResultCode() != 0) { // 실패 응답
                    log(TAG, "(" + syncScaleData.getResultCode() + ") " + syncScaleData.getResultMsg());
                    finish(false);
                } else {
                    // The server picks the next step: phase 4 carries rows to store here, phase 7
                    // goes straight to the loss check, and phase 5 asks for local changes made
                    // after its own time; any other phase fails.
                    switch (syncScaleData.getPhase()) {
                        case PHASE_4:
                            List<ScaleData> dataList = syncScaleData.getDataList();
                            SQLiteDatabase db = DBHelper.getWritableDatabase(mContext);
                            logTest("데이터 인서트 or 업데이트 수행 " + dataList.size());
                            try {
                                db.beginTransaction();
                                for (ScaleData data : dataList) {
                                    // Each server row is inserted or updated inside one
                                    // transaction, so a single failing row keeps all of them from
                                    // being committed.
                                    DBHelper.useData(mContext).insertOrUpdateFromServer(db, data);
                                }

                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                e.printStackTrace();
                                db.endTransaction();
                                finish(false);
                                return;
                            }

                            db.endTransaction();

                            // The reply's count is the server's row count for this account,
                            // compared next against the local count.
                            checkLossData(syncScaleData.getCount());
                            break;
                        case PHASE_7:
                            checkLossData(syncScaleData.getCount());
                            break;
                        case PHASE_5:
                            // The reply's updDate is the point after which local edits are
                            // collected and sent.
                            sendModifiedData(syncScaleData.getUpdDate());
                            break;
                        default:
                            finish(false);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 클라이언트 데이터가 손실되었는지 확인
     * @param countFromServer 서버에서 가지고있는 데이터 개수
     */
    private void checkLossData(int countFromServer) {
        logTest("checkLossData");
        // For example, if the server reports 120 rows and the client holds 118, 118 < 120 so phase
        // 8 is sent; at 120 or more the sync ends as a success with no further request.
        int countFromClient = DBHelper.useData(mContext).selectCount(mEmail);

        if(countFromClient < countFromServer) {
            SyncScaleData syncScaleData = new SyncScaleData();
            syncScaleData.setPhase(PHASE_8);
            syncScaleData.setEmail(CommonUtils.removeSharp(mEmail));

            List<ScaleData> dataList = Lists.newArrayList();
            // Only sync keys are sent, one per ScaleData, listing every row the client holds so
            // the missing ones can be returned in phase 9.
            Cursor cursor = DBHelper.useData(mContext).selectAllSyncKey(mEmail);
            while(cursor.moveToNext()) {
                ScaleData data = new ScaleData();
                data.setSyncKey(cursor.getInt(cursor.getColumnIndex("SYNC_KEY")));
                dataList.add(data);
            }
            cursor.close();

            syncScaleData.setDataList(dataList);

            ajax(mGson.toJson(syncScaleData, SyncScaleData.class), new AjaxCallback<String>() {
                {
                    setTimeout(5000);
                }

                @Override
                public void callback(String url, String responseString, AjaxStatus status) {
                    super.callback(url, responseString, status);

                    if(status.getCode() != 200) {
                        finish(false);
                        return;
                    }

                    SyncScaleData syncScaleData = new SyncScaleData();
                    try {
                        syncScaleData = mGson.fromJson(HttpClient.getAes256().aesDecode(responseString), SyncScaleData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish(false);
                        return;
                    }
                    if(syncScaleData == null) {
                        finish(false);
                        return;
                    }
                    logTest(syncScaleData.toString());
                    if (syncScaleData.getResultCode() != 0) {
                        log(TAG, "(" + syncScaleData.getResultCode() + ") " + syncScaleData.getResultMsg());
                        finish(false);
                    } else {
                        // Rows in a phase 9 reply are stored the same way as phase 4 rows, and
                        // committing them completes the sync.
                        if (syncScaleData.getPhase() == PHASE_9) {

                            List<ScaleData> dataList = syncScaleData.getDataList();
                            SQLiteDatabase db = DBHelper.getWritableDatabase(mContext);
                            logTest("데이터 인서트 or 업데이트 수행 " + dataList.size());
                            try {
                                db.beginTransaction();
                                for (ScaleData data : dataList) {
                                    DBHelper.useData(mContext).insertOrUpdateFromServer(db, data);
                                }

                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                e.printStackTrace();
                                db.endTransaction();
                                finish(false);
                                return;
                            }

                            db.endTransaction();

                            // This is the only success exit after a phase 8 request; the local
                            // count is not compared again.
                            finish(true);
                        } else {
                            log(TAG, "phase8에 대한 잘못된 응답 또는 실패 " + syncScaleData.getResultCode());
                            finish(false);
                        }
                    }
                }
            });
        } else {
            finish(true);
        }
    }

    /**
     * 수정된 데이터를 서버로 전송
     * @param updDate 서버에서 받은 기준 시간, 이후에 수정된 데이터를 조회함
     */
    private void sendModifiedData(String updDate) {
        // Rows for this email the helper finds changed after the server's time; if there are none,
        // the sync ends as a success without the loss check.
        Cursor cursor = DBHelper.useData(mContext).selectUpdatedData(mEmail, updDate);
        if(cursor.getCount() > 0) {
            SyncScaleData syncScaleData = new SyncScaleData();
            // Builds the same full records as phase 1, but under phase 6.
            syncScaleData.setPhase(PHASE_6);
            syncScaleData.setEmail(CommonUtils.removeSharp(mEmail));

            List<ScaleData> dataList = Lists.newArrayList();
            while (cursor.moveToNext()) {
                ScaleData data = new ScaleData();
                data.setEmail(CommonUtils.removeSharp(cursor.getString(cursor.getColumnIndex("EMAIL"))));
                data.setDataKey(cursor.getInt(cursor.getColumnIndex("DATA_KEY")));
                data.setWeight(cursor.getFloat(cursor.getColumnIndex("WEIGHT")));
                data.setFat(cursor.getFloat(cursor.getColumnIndex("FAT_RATIO")));
                data.setMuscle(cursor.getFloat(cursor.getColumnIndex("MUSCLE_RATIO")));
                data.setWater(cursor.getFloat(cursor.getColumnIndex("WATER_RATIO")));
                data.setBone(cursor.getFloat(cursor.getColumnIndex("BONE_DENSITY")));
                data.setBmi(cursor.getFloat(cursor.getColumnIndex("BMI")));
                data.setBmr(cursor.getFloat(cursor.getColumnIndex("BMR")));
                data.setVisceralFat(cursor.getFloat(cursor.getColumnIndex("ABDOMINAL_OBESITY")));
                data.setSubcutaneousFat(cursor.getFloat(cursor.getColumnIndex("SUBCUTANEOUS_FAT")));
                data.setSkeletalMuscle(cursor.getFloat(cursor.getColumnIndex("SKELETAL_MUSCLE")));
                data.setProtein(cursor.getFloat(cursor.getColumnIndex("PROTEIN")));
                data.setFatFreeWeight(cursor.getFloat(cursor.getColumnIndex("FAT_FREE_WEIGHT")));
                data.setBodyAge(cursor.getFloat(cursor.getColumnIndex("BODY_AGE")));
                data.setBodyShape(cursor.getFloat(cursor.getColumnIndex("BODY_SHAPE")));
                data.setRopeTime(cursor.getDouble(cursor.getColumnIndex("ROPE_TIME")));
                data.setRopeCnt(cursor.getInt(cursor.getColumnIndex("ROPE_CNT")));
                data.setKcal(cursor.getInt(cursor.getColumnIndex("KCAL")));
                data.setDataType(cursor.getInt(cursor.getColumnIndex("DATA_TYPE")));
                data.setSyncKey(cursor.getInt(cursor.getColumnIndex("SYNC_KEY")));
                data.setDelYn(cursor.getInt(cursor.getColumnIndex("DEL_YN")));
                data.setUpdDate(cursor.getString(cursor.getColumnIndex("UPD_DATE")));
                data.setMeasureTime(cursor.getString(cursor.getColumnIndex("MEASURE_DATE")));
                data.setComment(cursor.getString(cursor.getColumnIndex("COMMENT")));
                dataList.add(data);
            }
            cursor.close();

            syncScaleData.setDataList(dataList);

            logTest("수정된 데이터 전송" + dataList.size());

            ajax(mGson.toJson(syncScaleData, SyncScaleData.class), new AjaxCallback<String>() {
                {
                    setTimeout(5000);
                }

                @Override
                public void callback(String url, String responseString, AjaxStatus status) {
                    super.callback(url, responseString, status);

                    if(status.getCode() != 200) {
                        finish(false);
                        return;
                    }

                    SyncScaleData syncScaleData = new SyncScaleData();
                    try {
                        syncScaleData = mGson.fromJson(HttpClient.getAes256().aesDecode(responseString), SyncScaleData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish(false);
                        return;
                    }
                    if(syncScaleData == null) {
                        finish(false);
                        return;
                    }
                    logTest(syncScaleData.toString());
                    if (syncScaleData.getResultCode() != 0) {
                        log(TAG, "(" + syncScaleData.getResultCode() + ") " + syncScaleData.getResultMsg());
                        finish(false);
                    } else {
                        // The server must answer phase 6 with phase 7, whose count feeds the same
                        // loss check used after phase 4.
                        if (syncScaleData.getPhase() == PHASE_7) {

                            checkLossData(syncScaleData.getCount());
                        } else {
                            log(TAG, "phase6에 대한 잘못된 응답.");
                            finish(false);
                        }
                    }
                }
            });
        } else {
            cursor.close();
            finish(true);
        }
    }

    /**
     * Ends the sync. The result is stored before the flag is cleared because the polling loop may
     * exit as soon as the flag drops, after which onPostExecute reads mIsSuccess; the volatile
     * write also makes that earlier store visible to the worker thread.
     */
    private void finish(boolean isSuccess) {
        logTest("finish "+isSuccess);
        mIsSuccess = isSuccess;
        mIsProcessing = false;
    }

    /**
     * json을 암호화하여 동기화 서버로 전송
     * @param json 전송할 json string
     * @param callback 전송 후 응답을 처리할 callback
     */
    private void ajax(String json, AjaxCallback callback) {
        try {
            Logger.test("qn 동기화 암호화 전 = "+json);
            json = HttpClient.getAes256().aesEncode(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> params = ImmutableMap.of(
                "json", json
        );
        Logger.test("qn 동기화 암호화 후 = "+params);
        // AQuery calls the callback once the reply or an error arrives, and each callback decides
        // whether to continue the chain or call finish.
        mAQuery.ajax(ServerHost.url("https://sync-server.example/android_sync.do"), params, String.class, callback);
    }

}
