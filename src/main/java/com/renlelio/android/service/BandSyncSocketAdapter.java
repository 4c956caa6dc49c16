/*
 * Synchronises band heart, step and sleep records between the local SQLite store and a server over
 * a WebSocket whose messages are AES-encrypted JSON. A caller either calls setContext and then
 * run, or calls startSocketSync directly; a background AsyncTask opens the socket and then polls
 * the volatile isProcess flag until finish clears it, after which the callback gets mIsSuccess on
 * the UI thread. In main mode the client pulls server data type by type, heart then step then
 * sleep, inserting each batch. In timer mode it pushes locally unsynced rows in the same order and
 * stores the sync keys the server returns. Each server reply, read in the socket's string
 * callback, decides the next request, and finish resets the shared phase flags, closes the socket
 * and refreshes the main screen.
 */
package com.renlelio.android.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.renlelio.android.MainActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.ServerHost;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.json.AES256Util;
import com.renlelio.android.service.json.BandHeartData;
import com.renlelio.android.service.json.BandSleepData;
import com.renlelio.android.service.json.BandStepData;
import com.renlelio.android.service.json.DataSyncCallback;
import com.renlelio.android.service.json.SleepStatusData;
import com.renlelio.android.service.json.SyncBandHeartData;
import com.renlelio.android.service.json.SyncBandSleepData;
import com.renlelio.android.service.json.SyncBandStepData;

import java.util.ArrayList;
import java.util.List;

public class BandSyncSocketAdapter {

    private static String TAG = "BandSyncSocketAdapter";

    //싱글톤
    private static BandSyncSocketAdapter mInstance;
    /**
     * Lazily creates one shared adapter, and all sync state below lives on this single instance. A
     * second sync started while one runs is refused by the isProcess check in startSocketSync
     * rather than run alongside it.
     */
    public static BandSyncSocketAdapter getInstance() {
        if (mInstance == null) mInstance = new BandSyncSocketAdapter();
        return mInstance;
    }

    /**
     * True from onPreExecute until finish. It is volatile because it is set on the UI thread,
     * cleared from socket or background threads, and polled by the background wait loop.
     */
    private volatile boolean isProcess = false;

    /**
     * Only feeds run(); startSocketSync delivers its result to its own callback parameter, not to
     * this field.
     */
    private DataSyncCallback mDataSyncCallback;
    private Gson mGson;

    /**
     * Shared parser for the decrypted text, used only to read the op field before Gson maps the
     * whole message to its typed class.
     */
    private JsonParser parser = new JsonParser();

    // 소켓
    WebSocket socket;
    // 서버에 보내줄 현재 사용자 이메일
    String email = "";

    // phase 2 응답을 한번만 처리하기 위한 플래그
    private boolean phase1Heart = false;
    private boolean phase1Step = false;
    private boolean phase1Sleep = false;
    /**
     * Result handed to the callback. finish writes it before clearing isProcess, so the waiting
     * task reads the final value.
     */
    private boolean mIsSuccess = false;

    /**
     * Server address stored by setContext and passed through to ServerHost.url when the socket is
     * opened.
     */
    private String mAddress = "";

    /**
     * Mode stored for run(). SYNC_MAIN pulls from the server, and SYNC_TIMER pushes unsynced local
     * rows.
     */
    private int mSyncType = 0;

    public static final int SYNC_MAIN = 0; // 메인 동기화
    public static final int SYNC_TIMER = 1; // 타이머 동기화

    /**
     * Pending row counts per table, filled only in timer mode. A sum of zero skips the connection
     * and ends the sync as a success.
     */
    private int heartAsyncCount = 0;
    private int stepAsyncCount = 0;
    private int sleepAsyncCount = 0;

    /**
     * Encrypts every outgoing JSON string and decrypts every incoming message except the plain
     * Connection Established greeting.
     */
    AES256Util aes256 = null;
    Context mContext = null;


    /**
     * Stores the arguments so run() can start a sync later without them; it does not connect.
     */
    public void setContext(Context context, String address, String email, int syncType, DataSyncCallback callback) {
        this.mContext = context;
        this.mAddress = address;
        this.email = email;
        this.mSyncType = syncType;
        this.mDataSyncCallback = callback;
    }

    /**
     * Replays the values saved by setContext, so setContext has to be called before this.
     */
    public void run() {
        startSocketSync(mContext, mAddress, email, mSyncType, mDataSyncCallback);
    }

    /**
     * @param address      소켓서버주소
     * @param syncType    동기화타입 0: 메인 1: 타이머
     * @param dataSyncCallback 동기화 결과 콜백
     */
    public void startSocketSync(Context context, String address, String email, int syncType, DataSyncCallback dataSyncCallback) {
        Log.e(TAG, "서버 연결 스타트 " + context);
        // Keeps the latest context, because the DB calls made later from socket callbacks read
        // mContext rather than a parameter.
        this.mContext = context;
        mGson = new Gson();

        // The field set by setContext takes priority. The email argument is used only when the
        // field is null, and the saved email from the database only when both are null.
        if (this.email == null) this.email = email;
        if (this.email == null) this.email = DBHelper.useUser(mContext).selectSavedEmail(mContext);
        Log.e(TAG, "서버 연결 email = " + this.email);

        // Reuses the AES helper held by HttpClient when there is one, so socket messages go
        // through the same instance as HTTP calls; otherwise a new one is built from the key
        // string.
        if (HttpClient.getAes256() != null) aes256 = HttpClient.getAes256();
        else {
            try {
                aes256 = new AES256Util("AES_KEY_PLACEHOLDER");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "aes256 생성 실패 error = " + e.getMessage());
                // A failed cipher setup ends the sync as a failure.
                finish(false);
            }
        }

        // Timer mode counts the pending rows of each type now, before the busy check, so the
        // background task can skip the connection when nothing is waiting.
        if (syncType == 1)
        {
            Cursor heartCursor = DBHelper.useBandData(mContext).selectAsyncBandHeartDataList(this.email);
            Cursor stepCursor = DBHelper.useBandData(mContext).selectAsyncBandStepDataList(this.email);
            Cursor sleepCursor = DBHelper.useBandData(mContext).selectAsyncBandSleepDataList(this.email);

            if (heartCursor != null) heartAsyncCount = heartCursor.getCount();
            if (stepCursor != null) stepAsyncCount = stepCursor.getCount();
            if (sleepCursor != null) sleepAsyncCount = sleepCursor.getCount();

            Log.e(TAG, "selectAsyncDataAllList " + heartCursor.getCount() + " " + stepCursor.getCount() + " " + sleepCursor.getCount());

            if (heartCursor != null) heartCursor.close();
            if (stepCursor != null) stepCursor.close();
            if (sleepCursor != null) sleepCursor.close();
        }

        // A sync already in progress wins. This call then returns without starting a task, and its
        // callback is never invoked.
        if (isProcess) {
            Log.e(TAG, "동기화중이므로 지금 실행하지 않음");
            return;
        }

        // From Honeycomb on, AsyncTask.execute runs tasks one at a time on a shared serial
        // executor. The thread pool executor keeps this long-blocking task from holding up other
        // AsyncTasks, and older versions only have execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new AsyncTask<Void, Integer, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Set before doInBackground runs, so no finish triggered by the connection can
                    // come before it. Otherwise a quick finish could be overwritten by true, and
                    // the wait loop would never end.
                    isProcess = true;
                }

                @Override
                protected Void doInBackground(Void... unused) {

                    // The connect call only starts the connection; the rest of the exchange
                    // happens in the socket callbacks while this thread waits below.
                    if (syncType == SYNC_MAIN) {
                        connectWebSocket(address, syncType);
                    } else if (syncType == SYNC_TIMER) {
                        if (heartAsyncCount + stepAsyncCount + sleepAsyncCount > 0)
                            connectWebSocket(address, syncType);
                        else {
                            Log.e(TAG, "동기화안된 데이터가 없기때문에 타이머 동기화 실행 안함");
                            // With nothing to push, finish(true) clears isProcess at once, so the
                            // wait loop exits immediately and the callback reports success.
                            finish(true);
                        }
                    }

                    // Keeps the task alive, checking every 100 ms, until finish clears isProcess.
                    // Nothing else ends this loop, so the task lasts as long as the socket
                    // exchange.
                    while (isProcess) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    super.onPostExecute(unused);
                    // Runs on the UI thread with the value finish stored.
                    dataSyncCallback.onResult(mIsSuccess);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Same task as above for versions before Honeycomb, started with plain execute().
            new AsyncTask<Void, Integer, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    isProcess = true;
                }

                @Override
                protected Void doInBackground(Void... unused) {

                    if (syncType == SYNC_MAIN) {
                        connectWebSocket(address, syncType);
                    } else if (syncType == SYNC_TIMER) {
                        if (heartAsyncCount + stepAsyncCount + sleepAsyncCount > 0)
                            connectWebSocket(address, syncType);
                        else {
                            Log.e(TAG, "동기화안된 데이터가 없기때문에 타이머 동기화 실행 안함");
                            finish(true);
                        }
                    }

                    while (isProcess) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    super.onPostExecute(unused);
                    dataSyncCallback.onResult(mIsSuccess);
                }
            }.execute();
        }
    }


    /**
     * Opens the socket at the host built by ServerHost.url. A connect error, a server-side close,
     * a bad reply and the end of the last data type each end in finish.
     */
    private void connectWebSocket(final String address, final int syncType) {
        AsyncHttpClient.getDefaultInstance().websocket(ServerHost.url(address), null, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(final Exception ex, final WebSocket webSocket) {
                if (ex != null) {
                    ex.printStackTrace();
                    Log.e(TAG, "서버 연결 실패 " + ex.getMessage());
                    // Keeps whatever socket object came back, so finish can close it when it is
                    // not null.
                    socket = webSocket;
                    finish(false);
                    return;
                }

                socket = webSocket;
                Log.e(TAG, "서버 연결 성공 " + socket.getSocket().toString());

                // A close from the server side counts as failure. finish clears this callback
                // before closing the socket itself, so its own close does not call finish again.
                socket.setClosedCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception e) {
                        Log.e(TAG, "server connection closed");
                        finish(false);
                    }
                });

                socket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(final String s) {
                        Log.e(TAG, "서버로 받은 response = " + s);

                        // The server's plain-text greeting starts the exchange; every other
                        // message is treated as an encrypted reply.
                        if (s.toString().equals("Connection Established"))
                        {
                            if (syncType == SYNC_MAIN) {
                                // 1. 마지막 syncKey로 서버에 heart 데이터 요청
                                Log.e(TAG, "메인 첫 동기화 시작");
                                if (email != null && email.length() > 0) {
                                    // Asks for heart data after the newest sync key stored locally
                                    // for data type 3, the same type sendHeartAsyncData stamps on
                                    // heart rows.
                                    long syncKey = DBHelper.useBandData(mContext).selectLatestSyncKey(email, 3);
                                    Log.e(TAG, "phase 1 heart last syncKey = " + syncKey);

                                    SyncBandHeartData reqHeart = new SyncBandHeartData("sync_band_heart");
                                    reqHeart.setPhase(1);
                                    reqHeart.setEmail(removeSharp(email));
                                    // The long key is narrowed to int by a plain cast for the
                                    // request.
                                    reqHeart.setSyncKey((int) (syncKey));
                                    Log.e(TAG, "phase 1 heart data = " + mGson.toJson(reqHeart, SyncBandHeartData.class));

                                    try {
                                        String aesJson = aes256.aesEncode(mGson.toJson(reqHeart, SyncBandHeartData.class));
                                        socket.send(aesJson);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        Log.e(TAG, "sync main phase 1 heart send error = " + e.getMessage());
                                        finish(false);
                                    }
                                } else {
                                    // Without an email there is nothing to ask for, so the sync
                                    // ends as a failure.
                                    finish(false);
                                }
                            } else if (syncType == SYNC_TIMER) {

                                // 타이머로 동기화 요청하는 경우
                                if (email != null && email.length() > 0)
                                {
                                    // Timer mode pushes instead of pulling. sendHeartAsyncData
                                    // falls through to step and then sleep when a type has nothing
                                    // pending.
                                    sendHeartAsyncData();
                                }
                                else
                                {
                                    finish(false);
                                }
                            }
                        }
                        else
                        {
                            // One writable handle serves every branch of this reply, and each
                            // batch is written inside its own transaction.
                            SQLiteDatabase db = DBHelper.getWritableDatabase(mContext);

                            if (syncType == SYNC_MAIN) {
                                try {
                                    // A decrypt or JSON error lands in the catch below and ends
                                    // the sync as a failure.
                                    String aesJson = aes256.aesDecode(s);
                                    Log.e(TAG, "메인 요청 후 받은 응답 = " + aesJson);

                                    JsonObject jsonObject = parser.parse(aesJson).getAsJsonObject();
                                    // The op field names the data type of the reply and picks the
                                    // branch; the whole text is then mapped again to the matching
                                    // Sync class.
                                    String op = mGson.fromJson(jsonObject.get("op"), String.class);

                                    // phase 1 데이터 응답
                                    if (op.equals("sync_band_heart"))
                                    {
                                        SyncBandHeartData heartData = new SyncBandHeartData("sync_band_heart");
                                        heartData = mGson.fromJson(aesJson, SyncBandHeartData.class);
                                        Log.e(TAG, "phase 1 데이터 인서트 수행 heart size =" + heartData.getHeartDataList().size());

                                        // Wrapping the batch in one transaction writes all
                                        // received rows together. If an insert throws, the catch
                                        // ends the transaction without marking it successful, so
                                        // the batch is rolled back.
                                        db.beginTransaction();

                                        // 받은 데이터 저장 처리
                                        long insertMaxTime = DBHelper.getInstance(mContext).fromDate;
                                        for (BandHeartData bandHeartData : heartData.getHeartDataList()) {
                                            insertMaxTime = Math.min(insertMaxTime, CommonUtils.convertTimeMillis(bandHeartData.getCollectTime()));
                                            DBHelper.useBandData(mContext).insertHeartFromServer(db, bandHeartData);
                                        }

                                        // Storing the lowest time back on the DBHelper instance
                                        // carries it across batches, and the step branch starts
                                        // from this value too.
                                        DBHelper.getInstance(mContext).fromDate = insertMaxTime;

                                        db.setTransactionSuccessful();
                                        db.endTransaction();

                                        // Phase 7 means the server has more heart data. Echoing
                                        // phase 7 asks for the next batch, so this branch repeats
                                        // until a phase 2 reply.
                                        if (heartData.getPhase() == 7) {
                                            SyncBandHeartData heart2 = new SyncBandHeartData("sync_band_heart");
                                            heart2.setPhase(7);
                                            heart2.setEmail(removeSharp(email));

                                            String encodeJson = aes256.aesEncode(mGson.toJson(heart2, SyncBandHeartData.class));
                                            socket.send(encodeJson);
                                            Log.e(TAG, "heartData phase7 서버로 전송");
                                        } else if (heartData.getPhase() == 2) {
                                            Log.e(TAG, "phase 1 데이터 인서트 수행 heart2 phase 2로 끝 수신");
                                            // The flag lets only the first phase 2 heart reply
                                            // start the step request; repeats are ignored until
                                            // finish resets it.
                                            if (!phase1Heart) {
                                                phase1Heart = true;

                                                // Step uses its own query for its latest sync key,
                                                // which returns an int directly.
                                                int syncKey = DBHelper.useBandData(mContext).selectLatestStepSyncKey(email);

                                                SyncBandStepData syncBandStepData = new SyncBandStepData("sync_band_step");

                                                syncBandStepData.setPhase(1);
                                                syncBandStepData.setEmail(removeSharp(email));
                                                // 최신 synckey 전송
                                                syncBandStepData.setSyncKey(syncKey);
                                                Log.e(TAG, "phase 1 step latest synckey = " + syncKey);

                                                String reqJson = aes256.aesEncode(mGson.toJson(syncBandStepData, SyncBandStepData.class));
                                                socket.send(reqJson);
                                            }
                                        } else {
                                            Log.e(TAG, "phase1 heart 수신시 phase failure 응답");
                                            finish(false);
                                        }
                                    }

                                    // phase 1번때 step 요청 후 받은 응답
                                    else if (op.equals("sync_band_step")) {
                                        SyncBandStepData stepData = new SyncBandStepData("sync_band_step");
                                        stepData = mGson.fromJson(aesJson, SyncBandStepData.class);
                                        Log.e(TAG, "phase 1 데이터 인서트 수행 step size = " + stepData.getStepDataList().size());

                                        db.beginTransaction();

                                        // 받은 데이터 저장 처리
                                        long insertMaxTimeStep = DBHelper.getInstance(mContext).fromDate;
                                        for (BandStepData bandStepData : stepData.getStepDataList()) {
                                            insertMaxTimeStep = Math.min(insertMaxTimeStep, CommonUtils.convertTimeMillis(bandStepData.getCollectTime()));
                                            DBHelper.useBandData(mContext).insertStepFromServer(db, bandStepData);
                                        }

                                        DBHelper.getInstance(mContext).fromDate = insertMaxTimeStep;

                                        db.setTransactionSuccessful();
                                        db.endTransaction();

                                        // As for heart, phase 7 requests the next step batch, and
                                        // phase 2 moves on to sleep.
                                        if (stepData.getPhase() == 7) {
                                            SyncBandStepData stepData2 = new SyncBandStepData("sync_band_step");
                                            stepData2.setPhase(7);
                                            stepData2.setEmail(removeSharp(email));

                                            String encodeJson = aes256.aesEncode(mGson.toJson(stepData2, SyncBandStepData.class));
                                            socket.send(encodeJson);

                                        } else if (stepData.getPhase() == 2) {
                                            Log.e(TAG, "phase 1 데이터 인서트 수행 step phase 2로 끝 수신");
                                            if (!phase1Step) {
                                                phase1Step = true;

                                                // 요청을 받았으면 최신 Sync키가져와서 요청하기
                                                long syncKey = DBHelper.useBandData(mContext).selectLatestSyncKey(email, 2);
                                                Log.e(TAG, "phase1 sleep last syncKey = " + syncKey);

                                                SyncBandSleepData sleepData = new SyncBandSleepData("sync_band_sleep");
                                                sleepData.setPhase(1);
                                                sleepData.setEmail(removeSharp(email));
                                                sleepData.setSyncKey((int) (syncKey));

                                                String reqJson = aes256.aesEncode(mGson.toJson(sleepData, SyncBandSleepData.class));
                                                socket.send(reqJson);
                                            }
                                        } else {
                                            Log.e(TAG, "phase1 step 수신시 failure 응답받음");
                                            finish(false);
                                        }
                                    }

                                    // phase 1번때 sleep 요청 후 받은 응답
                                    else if (op.equals("sync_band_sleep")) {
                                        SyncBandSleepData sleepData = new SyncBandSleepData("sync_band_sleep");
                                        sleepData = mGson.fromJson(aesJson, SyncBandSleepData.class);
                                        Log.e(TAG, "phase 1 데이터 인서트 수행 sleep size =" + sleepData.getSleepDataList().size());

                                        // 받은 데이터 저장 처리
                                        db.beginTransaction();

                                        // Sleep rows are inserted without touching fromDate.
                                        for (BandSleepData bandSleepData : sleepData.getSleepDataList()) {
                                            DBHelper.useBandData(mContext).insertSleepFromServer(db, bandSleepData);
                                        }

                                        db.setTransactionSuccessful();
                                        db.endTransaction();

                                        // Phase 7 again asks for the next sleep batch.
                                        if (sleepData.getPhase() == 7) {
                                            SyncBandSleepData sleepData2 = new SyncBandSleepData("sync_band_sleep");
                                            sleepData2.setPhase(7);
                                            sleepData2.setEmail(removeSharp(email));

                                            String encodeJson = aes256.aesEncode(mGson.toJson(sleepData2, SyncBandSleepData.class));
                                            socket.send(encodeJson);
                                        } else if (sleepData.getPhase() == 2) {

                                            // Only the first phase 2 sleep reply ends the pull, as
                                            // a success, because sleep is the last type in the
                                            // order heart, step, sleep.
                                            if (!phase1Sleep) {
                                                phase1Sleep = true;
                                                Log.e(TAG, "phase 1 데이터 인서트 수행 sleep phase 2로 끝 수신");

                                                finish(true);
                                            }

                                        } else {
                                            Log.e(TAG, "phase1 sleep 수신 시 failure 응답 받음");
                                            finish(false);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // An exception can leave the transaction open. Ending it here
                                    // without setTransactionSuccessful rolls the batch back and
                                    // frees the database for the next call.
                                    if (db.inTransaction()) db.endTransaction();
                                    Log.e(TAG, "parse 3 - 7 fail error = " + e.getMessage() + " printStackTrace = " + e.getStackTrace());
                                    finish(false);
                                }
                            } else {
                                // Timer replies confirm pushed rows. Each row carries the local
                                // data key and the sync key the server assigned.
                                try {
                                    String aes256String = aes256.aesDecode(s);
                                    Log.e(TAG, "타이머 서버로 받은 response decode = " + aes256String);

                                    JsonObject jsonObject = parser.parse(aes256String).getAsJsonObject();
                                    String op = mGson.fromJson(jsonObject.get("op"), String.class);

                                    // phase 3번때 heart 요청 후 받은 응답
                                    if (op.equals("sync_band_heart"))
                                    {
                                        SyncBandHeartData insertHeartData = new SyncBandHeartData("sync_band_heart");
                                        insertHeartData = mGson.fromJson(aes256String, SyncBandHeartData.class);
                                        Log.e(TAG, "phase 3 데이터 인서트 or 업데이트 수행 heart size =" + insertHeartData.getHeartDataList().size());

                                        // 동기화 데이터 Key 업데이트 처리
                                        db.beginTransaction();

                                        // Writes the server's sync key against each local data
                                        // key, with the data key cast to int for the lookup.
                                        for (BandHeartData bandHeartData : insertHeartData.getHeartDataList())
                                            DBHelper.useBandData(mContext).updateSyncKey(db, (int) bandHeartData.getDataKey(), bandHeartData.getSyncKey());

                                        db.setTransactionSuccessful();
                                        db.endTransaction();

                                        // Phase 7 is answered with a phase 7 message and the
                                        // server replies again; phase 4 means this batch is done.
                                        if (insertHeartData.getPhase() == 7) {
                                            SyncBandHeartData heartData7 = new SyncBandHeartData("sync_band_heart");
                                            heartData7.setPhase(7);
                                            heartData7.setEmail(removeSharp(email));

                                            String encodeJson = aes256.aesEncode(mGson.toJson(heartData7, SyncBandHeartData.class));
                                            socket.send(encodeJson);
                                        } else if (insertHeartData.getPhase() == 4) {
                                            // Runs the heart push again. Once the pending heart
                                            // query comes back empty, it moves on to step.
                                            sendHeartAsyncData();
                                        } else {
                                            // Any other phase is treated as failure.
                                            finish(false);
                                        }
                                    }

                                    // phase 3번때 step 요청 후 받은 응답
                                    else if (op.equals("sync_band_step")) {
                                        SyncBandStepData insertStepData = new SyncBandStepData("sync_band_heart");
                                        insertStepData = mGson.fromJson(aes256String, SyncBandStepData.class);
                                        Log.e(TAG, "phase 3 데이터 인서트 or update step size =" + insertStepData.getStepDataList().size());

                                        // 동기화 데이터 Key 업데이트 처리
                                        db.beginTransaction();

                                        for (BandStepData bandStepData : insertStepData.getStepDataList())
                                            DBHelper.useBandData(mContext).updateSyncKey(db, (int) bandStepData.getDataKey(), bandStepData.getSyncKey());

                                        db.setTransactionSuccessful();
                                        db.endTransaction();

                                        if (insertStepData.getPhase() == 7) {
                                            SyncBandStepData stepData7 = new SyncBandStepData(("sync_band_step"));
                                            stepData7.setPhase(7);
                                            stepData7.setEmail(removeSharp(email));

                                            String encodeJson = aes256.aesEncode(mGson.toJson(stepData7, SyncBandStepData.class));
                                            socket.send(encodeJson);
                                        } else if (insertStepData.getPhase() == 4) {
                                            // Re-queries pending step rows and falls through to
                                            // sleep when none remain.
                                            sendStepAsyncData();
                                        } else {
                                            finish(false);
                                        }
                                    }

                                    // phase 3번때 sleep 요청 후 받은 응답
                                    else if (op.equals("sync_band_sleep"))
                                    {
                                        SyncBandSleepData insertSleepData = new SyncBandSleepData("sync_band_sleep");
                                        insertSleepData = mGson.fromJson(aes256String, SyncBandSleepData.class);
                                        Log.e(TAG, "phase 3 데이터 인서트 or update sleep size =" + insertSleepData.getSleepDataList().size());

                                        // 동기화 데이터 Key 업데이트 처리
                                        db.beginTransaction();

                                        for (BandSleepData bandSleepData : insertSleepData.getSleepDataList())
                                            DBHelper.useBandData(mContext).updateSyncKey(db, (int) bandSleepData.getDataKey(), bandSleepData.getSyncKey());

                                        db.setTransactionSuccessful();
                                        db.endTransaction();

                                        if (insertSleepData.getPhase() == 7) {
                                            SyncBandSleepData sleepData7 = new SyncBandSleepData("sync_band_sleep");
                                            sleepData7.setPhase(7);
                                            sleepData7.setEmail(removeSharp(email));

                                            String encodeJson = aes256.aesEncode(mGson.toJson(sleepData7, SyncBandSleepData.class));
                                            socket.send(encodeJson);
                                        } else if (insertSleepData.getPhase() == 4) {

                                            // Re-queries pending sleep rows; when none remain,
                                            // sendSleepAsyncData ends the sync as a success.
                                            sendSleepAsyncData();
                                        } else {
                                            finish(false);
                                        }
                                    }
                                    else
                                    {
                                        // An op other than the three data types ends a timer sync
                                        // as a failure.
                                        Log.e(TAG, "phase 5에 대한 올바르지않은 op 응답 오류");
                                        finish(false);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (db.inTransaction()) db.endTransaction();
                                    Log.e(TAG, "phase 5 parse exception error = " + e.getMessage());
                                    finish(false);
                                }
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Builds one phase 3 message from every pending heart row and sends it encrypted; with no
     * pending rows it skips straight to step. The server's reply, handled in the string callback,
     * calls this again or moves on.
     */
    private void sendHeartAsyncData()
    {
        Cursor heartCursor = null;
        try
        {
            heartCursor = DBHelper.useBandData(mContext).selectAsyncBandHeartDataList(email);
            Log.e(TAG, "AsyncBandData heart size " + heartCursor.getCount());
            SyncBandHeartData syncHeartData = new SyncBandHeartData("sync_band_heart");

            List<BandHeartData> heartDataList = new ArrayList<>();

            if (heartCursor.getCount() > 0) {

                while (heartCursor.moveToNext()) {
                    BandHeartData bandHeartData = new BandHeartData();

                    // Column values are read by name. The email on each row is the session email
                    // with a trailing # removed, while user number and data type are fixed values.
                    bandHeartData.setDataKey(heartCursor.getInt(heartCursor.getColumnIndex("DATA_KEY")));
                    bandHeartData.setEmail(removeSharp(email));
                    bandHeartData.setUserNo(0);
                    bandHeartData.setDataType(3);
                    bandHeartData.setCollectTime(heartCursor.getString(heartCursor.getColumnIndex("COLLECT_DATE")));
                    bandHeartData.setHeartrate(heartCursor.getInt(heartCursor.getColumnIndex("HEART_RATE")));
                    bandHeartData.setDelYn(heartCursor.getInt(heartCursor.getColumnIndex("DEL_YN")));
                    bandHeartData.setUpdDate(heartCursor.getString(heartCursor.getColumnIndex("UPD_DATE")));


                    heartDataList.add(bandHeartData);
                }

                syncHeartData.setHeartDataList(heartDataList);
                syncHeartData.setPhase(3);
                syncHeartData.setEmail(removeSharp(email));

                // The whole pending list goes out in a single encrypted message.
                socket.send(aes256.aesEncode(mGson.toJson(syncHeartData)));
            } else {
                sendStepAsyncData();
            }

            // The catch also closes the cursor when the query succeeded but a later step threw.
            heartCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (heartCursor != null) heartCursor.close();
            Log.e(TAG, "phase 3 heart send error = " + e.getMessage());
            finish(false);
        }
    }

    /**
     * Same as the heart push for step rows, except the data type comes from each stored row; with
     * nothing pending it moves on to sleep.
     */
    private void sendStepAsyncData() {
        Cursor stepCursor = null;
        try {
            stepCursor = DBHelper.useBandData(mContext).selectAsyncBandStepDataList(email);
            Log.e(TAG, "AsyncBandData step size " + stepCursor.getCount());
            List<BandStepData> stepDataList = new ArrayList<>();

            SyncBandStepData syncStepData = new SyncBandStepData("sync_band_step");

            if (stepCursor.getCount() > 0) {

                while (stepCursor.moveToNext()) {
                    BandStepData bandStepData = new BandStepData();

                    bandStepData.setDataKey(stepCursor.getInt(stepCursor.getColumnIndex("DATA_KEY")));
                    bandStepData.setEmail(removeSharp(email));
                    bandStepData.setUserNo(0);
                    bandStepData.setDataType(stepCursor.getInt(stepCursor.getColumnIndex("DATA_TYPE")));
                    bandStepData.setCollectTime(stepCursor.getString(stepCursor.getColumnIndex("COLLECT_DATE")));
                    bandStepData.setStep(stepCursor.getInt(stepCursor.getColumnIndex("STEP")));
                    bandStepData.setCalorie(stepCursor.getFloat(stepCursor.getColumnIndex("CALORIES")));
                    bandStepData.setDistance(stepCursor.getFloat(stepCursor.getColumnIndex("DISTANCE")));
                    bandStepData.setExAmount(stepCursor.getInt(stepCursor.getColumnIndex("EX_AMOUNT")));
                    bandStepData.setExTime(stepCursor.getInt(stepCursor.getColumnIndex("EX_TIME")));
                    bandStepData.setExLevel(stepCursor.getInt(stepCursor.getColumnIndex("EX_LEVEL")));
                    bandStepData.setDelYn(stepCursor.getInt(stepCursor.getColumnIndex("DEL_YN")));
                    bandStepData.setUpdDate(stepCursor.getString(stepCursor.getColumnIndex("UPD_DATE")));

                    stepDataList.add(bandStepData);
                }

                // Phase 3 marks a push; the reply's phase 7 or 4 decides what comes next.
                syncStepData.setStepDataList(stepDataList);
                syncStepData.setPhase(3);
                syncStepData.setEmail(removeSharp(email));

                socket.send(aes256.aesEncode(mGson.toJson(syncStepData)));
            } else {
                sendSleepAsyncData();
            }

            stepCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (stepCursor != null) stepCursor.close();
            Log.e(TAG, "phase 3 sleep send error = " + e.getMessage());
            finish(false);
        }
    }

    /**
     * Pushes pending sleep rows together with their stored sleep-stage records. Sleep is the last
     * type, so with nothing pending it ends the sync as a success.
     */
    private void sendSleepAsyncData() {

        Cursor sleepCursor = null;
        Cursor sleepStatus = null;
        try {
            // 수면 데이터 처리
            sleepCursor = DBHelper.useBandData(mContext).selectAsyncBandSleepDataList(email);
            Log.e(TAG, "AsyncBandData sleep size " + sleepCursor.getCount());
            List<BandSleepData> sleepDataList = new ArrayList<>();

            SyncBandSleepData syncSleepData = new SyncBandSleepData("sync_band_sleep");

            // 동기화 안된 데이터가 있다면 동기화 수행
            if (sleepCursor.getCount() > 0) {

                while (sleepCursor.moveToNext()) {

                    BandSleepData bandSleepData = new BandSleepData();

                    bandSleepData.setDataKey(sleepCursor.getInt(sleepCursor.getColumnIndex("DATA_KEY")));
                    bandSleepData.setEmail(removeSharp(email));
                    bandSleepData.setUserNo(0);
                    bandSleepData.setDataType(2);
                    bandSleepData.setCollectTime(sleepCursor.getString(sleepCursor.getColumnIndex("COLLECT_DATE")));
                    bandSleepData.setSleepStat(sleepCursor.getInt(sleepCursor.getColumnIndex("SLEEP_STAT")));
                    bandSleepData.setDeepSleepTime(sleepCursor.getInt(sleepCursor.getColumnIndex("DEEP_SLEEP_TIME")));
                    bandSleepData.setLightSleepTime(sleepCursor.getInt(sleepCursor.getColumnIndex("LIGHT_SLEEP_TIME")));
                    bandSleepData.setAwakeSleepTime(sleepCursor.getInt(sleepCursor.getColumnIndex("AWAKE_SLEEP_TIME")));
                    bandSleepData.setAwakeCount(sleepCursor.getInt(sleepCursor.getColumnIndex("AWAKE_COUNT")));
                    bandSleepData.setSleepTime(sleepCursor.getString(sleepCursor.getColumnIndex("SLEEP_TIME")));
                    bandSleepData.setDelYn(sleepCursor.getInt(sleepCursor.getColumnIndex("DEL_YN")));
                    bandSleepData.setUpdDate(sleepCursor.getString(sleepCursor.getColumnIndex("UPD_DATE")));

                    List<SleepStatusData> sleepStatusDataList = new ArrayList<>();
                    // A separate cursor per sleep row loads that row's stage records by data key.
                    sleepStatus = DBHelper.useSleepStatus(mContext).selectSleepStatusList((int) bandSleepData.getDataKey());
                    if (sleepStatus.getCount() > 0) {

                        while (sleepStatus.moveToNext()) {
                            SleepStatusData sleepStatusData = new SleepStatusData();
                            sleepStatusData.setDuration(sleepStatus.getInt(sleepStatus.getColumnIndex("DURATION")));
                            // START_TIME and END_TIME are read as text holding seconds, parsed and
                            // multiplied by 1000 into milliseconds before formatting, so
                            // 1600000000 becomes 1600000000000 ms. A non-numeric value throws and
                            // ends the sync as a failure.
                            sleepStatusData.setStartTime(CommonUtils.convertDateTimeStr(Long.parseLong(sleepStatus.getString(sleepStatus.getColumnIndex("START_TIME"))) * 1000));
                            sleepStatusData.setEndTime(CommonUtils.convertDateTimeStr(Long.parseLong(sleepStatus.getString(sleepStatus.getColumnIndex("END_TIME"))) * 1000));
                            sleepStatusData.setStatus(sleepStatus.getInt(sleepStatus.getColumnIndex("STATUS")));
                            sleepStatusDataList.add(sleepStatusData);
                        }

                        // The stage list is attached only when the row has stage records;
                        // otherwise the field keeps BandSleepData's default.
                        bandSleepData.setSleepDataList(sleepStatusDataList);
                    }

                    // Closing inside the loop keeps only one stage cursor open at a time.
                    if (sleepStatus != null) sleepStatus.close();

                    sleepDataList.add(bandSleepData);
                }

                syncSleepData.setSleepDataList(sleepDataList);
                syncSleepData.setPhase(3);
                syncSleepData.setEmail(removeSharp(email));

                // Sleep rows with their stage lists all go out in one encrypted message.
                socket.send(aes256.aesEncode(mGson.toJson(syncSleepData)));
            } else {
                finish(true);
            }

            sleepCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            // Closes the last stage cursor if an exception came before its in-loop close.
            if (sleepStatus != null) sleepStatus.close();
            if (sleepCursor != null) sleepCursor.close();
            Log.e(TAG, "phase 3 sleep send error = " + e.getMessage());
            finish(false);
        }
    }

    /**
     * Ends each sync path, on success or failure. It can run on the caller's thread, the
     * background task or the socket callback thread.
     */
    private void finish(boolean isSuccess) {
        // The result is written before isProcess is cleared, so the waiting task reads it after
        // the volatile write.
        mIsSuccess = isSuccess;
        // Resetting the phase 1 flags lets the next main sync send its step and sleep requests
        // again.
        phase1Heart = false;
        phase1Step = false;
        phase1Sleep = false;

        if (socket != null) {
            // Removing the closed callback first stops the close below from calling finish a
            // second time.
            socket.setClosedCallback(null);
            socket.close();
        }
        // Clearing this releases the wait loop in doInBackground, which then hands mIsSuccess to
        // the callback.
        isProcess = false;
        Log.e(TAG, "BandSyncSocketAdapter finish(" + isSuccess + ")");

        // Refreshes the band screen only when the main activity exists.
        if (MainActivity.getInstance() != null) MainActivity.getInstance().updateBandUI();
    }

    public int getmSyncType() {
        return mSyncType;
    }

    /**
     * Changes the mode used by the next run() without touching the other stored settings.
     */
    public void setmSyncType(int mSyncType) {
        this.mSyncType = mSyncType;
    }

    public void test_progress()
    {

    }

    public void test_setCacher()
    {

    }

    /**
     * Drops one trailing # from the email before it is sent: 'abc#' becomes 'abc', 'abc##' becomes
     * 'abc#', and a string without # is returned as is. A null argument throws
     * NullPointerException.
     */
    public String removeSharp(String string) {
        if (string.endsWith("#")) {
            string = string.substring(0, string.length()-1);
            return string;

        } else {
            return string;
        }
    }
}
