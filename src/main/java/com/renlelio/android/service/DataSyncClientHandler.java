/*
 * Runs one account's sync session over a Netty channel. When the channel opens, a background
 * thread sends the first message. After that, every reply read in channelRead0 is written to the
 * local SQLite database and answered with the next message, chosen by the reply's op and phase. A
 * run with syncType 0 syncs the scale stream alone. A run with syncType 1 chains the heart, step
 * and sleep streams, handing over to the next stream when the current one has nothing left to
 * send. The parameterless senders and finish write through the ctx field that channelActive
 * stores, so nothing can be sent before that call, and every run ends in finish, which reports to
 * the callback.
 */
package com.renlelio.android.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlelio.android.MainActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.json.BandHeartData;
import com.renlelio.android.service.json.BandSleepData;
import com.renlelio.android.service.json.BandStepData;
import com.renlelio.android.service.json.DataSyncCallback;
import com.renlelio.android.service.json.ScaleData;
import com.renlelio.android.service.json.SleepStatusData;
import com.renlelio.android.service.json.SyncBandHeartData;
import com.renlelio.android.service.json.SyncBandSleepData;
import com.renlelio.android.service.json.SyncBandStepData;
import com.renlelio.android.service.json.SyncScaleData;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Client side of a phased JSON sync over a Netty channel. Every outgoing message is one JSON
 * object with "/s" appended. Every incoming message must be one JSON object whose "op" names the
 * stream: "sync_scale_v1", "sync_band_heart", "sync_band_step" or "sync_band_sleep". The "phase"
 * number in each reply decides the next message, and a run ends through finish.
 */
public class DataSyncClientHandler extends SimpleChannelInboundHandler<String> {
    private static final String tag = "dataSyncClientHandler";
    /**
     * Set in channelActive and replaceable through setCtx. finish and every sender without a
     * context parameter write through this field, so they only work once the channel has become
     * active.
     */
    private ChannelHandlerContext ctx;
    /**
     * Used for the package version lookup and for every DBHelper call, so each database access in
     * this handler goes through the context given at construction.
     */
    private Context mContext;
    /**
     * finish passes the run's result to this callback. A later setDataSyncCallback replaces it for
     * every finish call that follows.
     */
    private DataSyncCallback dataSyncCallback;

    private boolean isActive;
    /**
     * Account key as stored locally. Database queries receive it unchanged, while outgoing
     * messages carry it through removeSharp, which drops at most one trailing '#'.
     */
    private String email;
    /**
     * One Gson instance both maps every incoming reply into its stream class and serializes every
     * outgoing message before the "/s" suffix is appended.
     */
    private Gson mGson = new Gson();
    /**
     * Used only to read the "op" field; the full message is then mapped a second time into the
     * class that matches that op.
     */
    private JsonParser parser = new JsonParser();
    /**
     * App versionCode, filled in by channelActive; it stays 0 if the lookup throws. Every scale
     * message carries it, as do the heart phase 1 resend after heart phase 3 and heart phase 4.
     * Other band messages leave it unset.
     */
    private int version;
    /**
     * 0 selects the scale sync and 1 the band sync. For any other value channelActive sends no
     * first message and no finish call is made.
     */
    private int syncType = 0;
    /**
     * Only stores its arguments. Nothing is sent until Netty calls channelActive on this handler.
     */
    public DataSyncClientHandler(Context context, String email, int syncType, DataSyncCallback dataSyncCallback) {
        this.mContext = context;
        this.email = email;
        this.syncType = syncType;
        this.dataSyncCallback = dataSyncCallback;
    }

    /**
     * Stores the context before starting the sender thread, because sendAsyncData and
     * sendLastetHeartSyncKey write through the ctx field and would find it unset otherwise.
     */
    @Override
    public void channelActive(final ChannelHandlerContext ctx) throws Exception {
        isActive = true;
        this.ctx = ctx;
        try {
            // If the package lookup throws, the stack trace is printed and version keeps its
            // previous value, which is 0 on a new handler.
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first message is built on a separate thread, which keeps its cursor reads off the
        // event loop. Netty hands a writeAndFlush from a non-event-loop thread over to the
        // channel's event loop, so the write itself still runs there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(syncType == 0) {
                    Log.e(tag, "TCP SCALE_SYNC");
                    // A scale run opens with phase 1 when unsynced local rows exist, and with
                    // phase 3 when there are none.
                    sendAsyncData();
                }
                else if(syncType == 1) {
                    Log.e(tag, "TCP BAND_SYNC");
                    // A band run opens with heart phase 1 carrying the newest local heart sync
                    // key. Step and sleep follow only after the server answers heart with phase 2.
                    sendLastetHeartSyncKey();
                }
            }
        }).start();
    }

    /**
     * Ends a run. The channel is closed and the process flag cleared only when DataSyncClient
     * allows closing, but the callback is invoked and the band UI refreshed in both cases. It uses
     * the ctx field, so it relies on channelActive having run.
     */
    public void finish(boolean isSuccess) {
        Logger.test("끝! " + isSuccess);
        isActive = false;
        // When closing is disabled, the channel stays open and the client's process flag is left
        // as it is.
        if(DataSyncClient.getInstance().isCloseEnable()) {
            ctx.close();
            ctx.disconnect();
            DataSyncClient.getInstance().setProcess(false);
        }
        // The callback runs synchronously, before the UI refresh and before control returns to the
        // calling branch. Any database state that the branch writes after calling finish is
        // therefore not yet visible to the callback.
        dataSyncCallback.onResult(isSuccess);
        // MainActivity may have no live instance, in which case only the callback learns the
        // result.
        if(MainActivity.getInstance() != null) {
            MainActivity.getInstance().updateBandUI();
        }
    }

    /**
     * Netty calls this when the connection drops, including after finish closes it. It clears the
     * process flag unconditionally but does not invoke the callback itself.
     */
    @Override
    public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
        Log.e("DataSyncClientHandler", "channelInactive tcp Disconnect" );
        isActive = false;
        ctx.close();
        ctx.disconnect();
        DataSyncClient.getInstance().setProcess(false);
    }
    /**
     * Also receives exceptions thrown out of channelRead0, such as a reply that is not a JSON
     * object, a reply without "op", or a failing call in a band branch. The channel is closed here
     * whatever isCloseEnable says, and finish(false) then reports the failure to the callback.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        ctx.close();
        ctx.disconnect();
        Log.e(tag, "tcp exception 감지 " + cause.getMessage());
        DataSyncClient.getInstance().setProcess(false);
        finish(false);
    }

    /**
     * Parses each framed reply once as a JSON tree to read "op", then maps the whole message into
     * that stream's class and switches on its phase. Each handled phase stores what the server
     * sent and then either sends the next message or calls finish. A message whose op matches none
     * of the four branches, or a band phase without a case, gets no reply and does not call
     * finish.
     */
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, String message) throws Exception {
        //여기서 DB 처리 시작
        Log.e("DataSyncClientHandler", "tcp receive message = " + message);
        // Input that is not a JSON object throws here, which ends the run through exceptionCaught.
        JsonObject jsonObject = parser.parse(message).getAsJsonObject();
        // Gson returns null for a missing "op"; the equals calls below then throw, which also ends
        // the run in exceptionCaught.
        String getOperation  = mGson.fromJson(jsonObject.get("op"), String.class);
        Log.e(tag, "tcp 수신 operation = " + getOperation);
        // One writable handle serves every branch of this message. Each batch of writes below is
        // wrapped in its own transaction.
        SQLiteDatabase db = DBHelper.getWritableDatabase(mContext);

        // Unlike the band branches, everything in the scale branch runs inside one try. A mapping
        // error or a failing call here ends the run with finish(false) from the catch below, and
        // does not reach exceptionCaught.
        if(getOperation.equals("sync_scale_v1")) {
            SyncScaleData syncScaleData = new SyncScaleData();
            try {
                // The placeholder object is replaced; the reply itself supplies the phase, result
                // code, data list, count and update date used by the cases below.
                syncScaleData = mGson.fromJson(message, SyncScaleData.class);


                Log.e(tag, "TCP 수신 syncResp = " + syncScaleData);
                // 에러코드 있으면 여기서 종료
                if(syncScaleData.getResultCode() != 0) {
                    // A nonzero result code ends the run before the phase is even read, so a
                    // failed reply never touches the database.
                    Log.e("DataSyncClientHandler",  "(" + syncScaleData.getResultCode() + ") " + syncScaleData.getResultMsg());
                    finish(false);
                    return;
                }

                Log.e(tag, "tcp receive phase = " + syncScaleData.getPhase());
                switch (syncScaleData.getPhase()) {
                    // A reply with phase 1 is treated as a failed run, with no database work.
                    case 1: {
                        Log.e(tag, "tcp 1로 와서 false로 감");
                        finish(false);
                        break;
                    }

                    case 2: { // 데이터 인서트 or 키 업데이트 수행
                        // Each entry's data key selects a local row, and that row's sync key is
                        // set to the entry's sync key.
                        List<ScaleData> dataList = syncScaleData.getDataList();

                        try {
                            // setTransactionSuccessful is only reached after every update
                            // succeeds. If any update throws, the catch ends the transaction
                            // without it, so SQLite rolls back every key already written for this
                            // message.
                            db.beginTransaction();
                            for (ScaleData data : dataList) {
                                DBHelper.useData(mContext).updateSyncKey(db, data.getDataKey(), data.getSyncKey());
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                            db.endTransaction();
                            finish(false);
                            // break leaves the switch, so sendUpdDate is skipped after a failure;
                            // the run has already been reported as failed.
                            break;
                        }
                        db.endTransaction();
                        // Once the keys are committed, the run moves on to phase 3, which sends
                        // the newest local update date.
                        sendUpdDate();
                        break;
                    }
                    case 4: { // 데이터 인서트 or 업데이트 수행
                        List<ScaleData> dataList = syncScaleData.getDataList();

                        try {
                            db.beginTransaction();
                            for (ScaleData data : dataList) {
                                // Each server row is inserted or updated locally. A failure rolls
                                // back the whole batch, as in phase 2.
                                DBHelper.useData(mContext).insertOrUpdateFromServer(db, data);
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                            db.endTransaction();
                            Log.e(tag, "tcp 4에서 exception나서 false로 감");
                            finish(false);
                            break;
                        }
                        db.endTransaction();
                        // The server's row count decides whether a loss check with phase 8 is
                        // needed or the run ends successfully.
                        checkLossData(syncScaleData.getCount());
                        break;
                    }
                    case 5: { // 이전 upmodDate 넘겨줌
                        String updDate = syncScaleData.getUpdDate();
                        // Rows changed locally after the server's date go out as phase 6. If there
                        // are none, the run ends with finish(true).
                        sendModifiedData(updDate);
                        break;
                    }
                    case 7: {
                        // Only the count is read from a phase 7 reply; any list it carries is not
                        // stored.
                        checkLossData(syncScaleData.getCount());
                        break;
                    }
                    case 9: { // 데이터 인서트 or 업데이트 수행
                        List<ScaleData> dataList = syncScaleData.getDataList();
                        // A reply without a list throws at size(), and the outer catch turns that
                        // into finish(false).
                        Log.e(tag, "데이터 인서트 or 업데이트 수행 " + dataList.size());
                        try {
                            db.beginTransaction();
                            for (ScaleData data : dataList) {
                                DBHelper.useData(mContext).insertOrUpdateFromServer(db, data);
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                            db.endTransaction();
                            Log.e(tag, "tcp 9에서 exception  false");
                            finish(false);
                            break;
                        }
                        db.endTransaction();
                        // Phase 9 is the last scale step: a committed batch ends the run
                        // successfully.
                        finish(true);
                        break;
                    }
                    default: {
                        // Any phase not listed above, for example 3, 6 or 8, fails the run.
                        Log.e(tag, "tcp default false");
                        finish(false);
                        break;
                    }
                }
            } catch (Exception e) {
                // Catches mapping errors and every exception from the database and sender calls in
                // this branch, and ends the run with finish(false).
                Log.e(tag, "tcp json parse error = "+ e.getMessage());
                e.printStackTrace();
                Log.e(tag, "tcp json parse error라서 false로 감");
                finish(false);
            }
        }
        /**
         * #######################
         *          Heart
         */
        else if(getOperation.equals("sync_band_heart")) {
            //여기에 heart operation
            SyncBandHeartData syncBandHeartData = new SyncBandHeartData("sync_band_heart");
            // Replaces the placeholder with the mapped reply, so the phase, list and update date
            // below all come from the server.
            syncBandHeartData = mGson.fromJson(message, SyncBandHeartData.class);
            Log.e(tag, "sync_band_heart 수신 phase = " + syncBandHeartData.getPhase());
            // resetTime starts from DBHelper's shared fromDate and is lowered to the earliest
            // collect time among the heart records written below. For example, a fromDate of 5000
            // and records converting to 7000 and 3000 give 3000. The value is stored back after
            // the switch, even for phases that write nothing.
            long resetTime = DBHelper.getInstance(mContext).fromDate;
            switch (syncBandHeartData.getPhase()) {
                case 2: { //데이터 인서트 or 업데이트 수행
                    Log.e(tag, "tcp phase 2 데이터 인서트 수행 heart size ="+syncBandHeartData.getHeartDataList().size());
                    // Heart phase 2 may arrive with an empty list. The transaction is then
                    // skipped, but the hand-over to step phase 1 still happens. A missing list
                    // throws at size() into exceptionCaught.
                    if(syncBandHeartData.getHeartDataList().size() > 0) {
                        db.beginTransaction();
                        for (BandHeartData heart : syncBandHeartData.getHeartDataList()) {
                            // convertTimeMillis turns the record's collect time string into a
                            // long, so it can be compared with fromDate.
                            resetTime = Math.min(resetTime, CommonUtils.convertTimeMillis(heart.getCollectTime()));
                            DBHelper.useBandData(mContext).insertOrUpdateHeartFromServer(db, heart);
                        }
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }

                    //여기서 step의 키를 보내준다.
                    sendLastetStepSyncKey(ctx);
                    break;
                }
                case 3: { //이전 askey 넘겨줌
                    Log.e(tag, "tcp phase 3 데이터 인서트 수행 heart size ="+syncBandHeartData.getHeartDataList().size());
                    // Phase 3 stores the batch and then repeats heart phase 1 with the newest
                    // local heart sync key. The exchange repeats for as long as the server keeps
                    // answering heart with phase 3.
                    db.beginTransaction();
                    Log.e(tag, "tcp phase 3 데이터 인서트 수행 heartList = " + syncBandHeartData.getHeartDataList());
                    for (BandHeartData heart : syncBandHeartData.getHeartDataList()) {
                        resetTime = Math.min(resetTime, CommonUtils.convertTimeMillis(heart.getCollectTime()));
                        DBHelper.useBandData(mContext).insertOrUpdateHeartFromServer(db, heart);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    // A fresh object is built, so the received list is not echoed back; only the
                    // phase, email, version and sync key are set.
                    syncBandHeartData = new SyncBandHeartData("sync_band_heart");
                    syncBandHeartData.setPhase(1);
                    syncBandHeartData.setEmail(removeSharp(email));
                    syncBandHeartData.setVersion(version);
                    // The long from selectLatestSyncKey is narrowed to int. The type argument 3 is
                    // the same value this handler sets as the data type on heart rows.
                    syncBandHeartData.setSyncKey((int)DBHelper.useBandData(mContext).selectLatestSyncKey(email, 3));
                    ctx.writeAndFlush(mGson.toJson(syncBandHeartData, SyncBandHeartData.class).concat("/s"));
                    Log.e(tag, "tcp phase 3 -> 1로 ACK 전송 = " + syncBandHeartData.toString());
                    break;
                }
                case 5: { // 동기화된 heart 데이터가 전송된다. 넘어온 SyncKey로 업데이트 해준다.
                    Log.e(tag, "tcp phase 5 update synckey 수행 step size =" + syncBandHeartData.getHeartDataList().size());
                    db.beginTransaction();
                    for(BandHeartData heart : syncBandHeartData.getHeartDataList()){
                        // Only the sync key of each referenced local row changes. Collect times
                        // are not read, so resetTime is unchanged in this phase.
                        DBHelper.useBandData(mContext).updateSyncKey(db, (int) heart.getDataKey(), heart.getSyncKey());
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    // With the keys stored, the upload chain restarts at heart: unsent heart rows
                    // go out as phase 4, or the call falls through to step, then sleep, then the
                    // heart update date.
                    sendHeartAsyncData(ctx);
                    break;
                }
                case 7: { // 받은 데이터 반영 후 step 최근 updDate 전송
                    db.beginTransaction();
                    for (BandHeartData heart : syncBandHeartData.getHeartDataList()) {
                        resetTime = Math.min(resetTime, CommonUtils.convertTimeMillis(heart.getCollectTime()));
                        DBHelper.useBandData(mContext).insertOrUpdateHeartFromServer(db, heart);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();

                    // Step phase 6 follows, carrying the newest local step update date or its
                    // fallback.
                    sendStepUpdDate();
                    break;
                }
                case 8: { // 나 이외의 밴드에 값이 있다. 그러므로 업데이트 요청해준다. 업데이트 된 데이터를 받고 업데이트 처리한다.
                    db.beginTransaction();
                    for (BandHeartData heart : syncBandHeartData.getHeartDataList()) {
                        resetTime = Math.min(resetTime, CommonUtils.convertTimeMillis(heart.getCollectTime()));
                        DBHelper.useBandData(mContext).insertOrUpdateHeartFromServer(db, heart);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();

                    // The newest local heart date goes back as heart phase 6 without the 1900
                    // fallback that sendHeartUpdDate applies. A null date is therefore left out of
                    // the JSON, because Gson omits null fields by default.
                    String serverStepUpdDate = DBHelper.useBandData(mContext).selectLastUpdDate(email, 3);
                    SyncBandHeartData syncBandData6 = new SyncBandHeartData("sync_band_heart");
                    syncBandData6.setEmail(removeSharp(email));
                    syncBandData6.setPhase(6);
                    syncBandData6.setUpdDate(serverStepUpdDate);
                    ctx.writeAndFlush(mGson.toJson(syncBandData6, SyncBandHeartData.class).concat("/s"));

                    break;
                }

                case 9: { // 업데이트 할 데이터가 있는지 확인. 업데이트 된 데이터 리스트를 보내준다. 없으면 step 최근 updDate 전송
                    String serverUpdDate = syncBandHeartData.getUpdDate();
                    // An absent or empty server date sends nothing and does not call finish.
                    if (serverUpdDate != null && serverUpdDate.length() > 0) {
                        Log.e(tag, "tcp heart serverUpdDate length > 0 serverUpdDate = " + serverUpdDate);
                        // Local rows updated after the server's date are sent as phase 10 without
                        // their sync keys, whereas phase 11 below includes them. The query
                        // receives the unstripped email.
                        Cursor heartC = DBHelper.useBandData(mContext).selectAfterUpdDate(email, serverUpdDate);
                        SyncBandHeartData syncBandDataN = new SyncBandHeartData("sync_band_heart");
                        List<BandHeartData> heartList = new ArrayList<>();
                        Log.e(tag, "tcp heartC.getCount() = " + heartC.getCount());
                        if (heartC.getCount() > 0) {
                            while (heartC.moveToNext()) {
                                BandHeartData heart = new BandHeartData();
                                heart.setDataKey(heartC.getInt(heartC.getColumnIndex("DATA_KEY")));
                                heart.setEmail(removeSharp(email));
                                // User number is sent as 0 and data type as 3 for every heart row
                                // built here, matching the type used in the heart key and date
                                // lookups.
                                heart.setUserNo(0);
                                heart.setDataType(3);
                                heart.setCollectTime(heartC.getString(heartC.getColumnIndex("COLLECT_DATE")));
                                heart.setHeartrate(heartC.getInt(heartC.getColumnIndex("HEART_RATE")));
                                heart.setDelYn(heartC.getInt(heartC.getColumnIndex("DEL_YN")));
                                heart.setUpdDate(heartC.getString(heartC.getColumnIndex("UPD_DATE")));
                                heartList.add(heart);
                            }
                            syncBandDataN.setHeartDataList(heartList);
                            syncBandDataN.setEmail(removeSharp(email));
                            syncBandDataN.setPhase(10);
                            Log.e(tag, "tcp syncBandHeartData phase 10 전송 = " + syncBandDataN);
                            ctx.writeAndFlush(mGson.toJson(syncBandDataN, SyncBandHeartData.class).concat("/s"));
                        }
                        else{
                            // With nothing newer locally, the heart stream is done, and the step
                            // update date goes out as step phase 6.
                            sendStepUpdDate();
                        }
                        // The cursor is closed on both branches, after the write or the hand-over
                        // to step has returned.
                        heartC.close();
                    } else {
                        Log.e(tag, "tcp serverStepUpdDate length == 0");
                    }

                    break;
                }
                // Same as phase 9, with two differences: each row also carries its SYNC_KEY, and
                // an absent date still hands over to step instead of stopping.
                case 11: {
                    Log.e(tag, "tcp sync_band_heart phase 11 받음");
                    String serverUpdDate = syncBandHeartData.getUpdDate();
                    if (serverUpdDate != null && serverUpdDate.length() > 0) {
                        Log.e(tag, "tcp serverUpdDate11 = " + serverUpdDate);
                        Cursor heartC = DBHelper.useBandData(mContext).selectAfterUpdDate(email, serverUpdDate);
                        SyncBandHeartData syncBandDataHeart = new SyncBandHeartData("sync_band_heart");
                        List<BandHeartData> heartList = new ArrayList<>();
                        Log.e(tag, "tcp 11 heartC.getCount() = " + heartC.getCount());
                        if (heartC.getCount() > 0) {
                            while (heartC.moveToNext()) {
                                BandHeartData heart = new BandHeartData();
                                heart.setDataKey(heartC.getInt(heartC.getColumnIndex("DATA_KEY")));
                                heart.setSyncKey(heartC.getInt(heartC.getColumnIndex("SYNC_KEY")));
                                heart.setEmail(removeSharp(email));
                                heart.setUserNo(0);
                                heart.setDataType(3);
                                heart.setCollectTime(heartC.getString(heartC.getColumnIndex("COLLECT_DATE")));
                                heart.setHeartrate(heartC.getInt(heartC.getColumnIndex("HEART_RATE")));
                                heart.setDelYn(heartC.getInt(heartC.getColumnIndex("DEL_YN")));
                                heart.setUpdDate(heartC.getString(heartC.getColumnIndex("UPD_DATE")));
                                heartList.add(heart);
                            }
                            syncBandDataHeart.setHeartDataList(heartList);
                            syncBandDataHeart.setEmail(removeSharp(email));
                            syncBandDataHeart.setPhase(10);
                            ctx.writeAndFlush(mGson.toJson(syncBandDataHeart, SyncBandHeartData.class).concat("/s"));
                        }
                        else{
                            Log.e(tag, "tcp heart 10 보낼게 없기때문에 step 최근 updDate 전송");
                            sendStepUpdDate();
                        }
                        heartC.close();
                    }
                    else{
                        Log.e(tag, "tcp 11 phase serverHeartUpdDate null");
                        sendStepUpdDate();
                    }
                    break;
                }
            }
            // Stored whether or not any record was written. Because of the Math.min above, this
            // branch never raises fromDate.
            DBHelper.getInstance(mContext).fromDate = resetTime;
        }
        /**
         *          Band Step
         * #######################
         */
        else if(getOperation.equals("sync_band_step")) {
            //여기에 step operation
            SyncBandStepData syncBandStepData = new SyncBandStepData("sync_band_step");
            syncBandStepData = mGson.fromJson(message, SyncBandStepData.class);
            Log.e(tag, "sync_band_step 수신 phase = " + syncBandStepData.getPhase());
            // fromDate is lowered the same way as in the heart branch, using step collect times.
            long resetTime = DBHelper.getInstance(mContext).fromDate;
            switch (syncBandStepData.getPhase()) {
                case 2: { //데이터 인서트 or 업데이트 수행
                    // Unlike heart phase 2, the transaction runs even for an empty list. A missing
                    // list throws here into exceptionCaught.
                    Log.e(tag, "tcp phase 2 데이터 인서트 수행 step size ="+syncBandStepData.getStepDataList().size());
                    Log.e(tag, "tcp phase 2 데이터 인서트 step = " + syncBandStepData.getStepDataList());
                    db.beginTransaction();
                    for (BandStepData step : syncBandStepData.getStepDataList()) {
                        resetTime = Math.min(resetTime, CommonUtils.convertTimeMillis(step.getCollectTime()));
                        DBHelper.useBandData(mContext).insertOrUpdateStepFromServer(db, step);
                    }
                    db.setTransactionSuccessful();
                    // Once the step batch is committed, the third phase 1 exchange starts, sending
                    // the newest local sleep sync key.
                    db.endTransaction();
                    //여기서 그러면 sleep의 synckey를 보낸다.
                    sendLastetSleepSyncKey();
                    break;
                }
                case 3: { //이전 askey 넘겨줌
                    Log.e(tag, "tcp phase 3 데이터 인서트 수행 step size ="+syncBandStepData.getStepDataList().size());
                    db.beginTransaction();
                    for (BandStepData step : syncBandStepData.getStepDataList()) {
                        resetTime = Math.min(resetTime, CommonUtils.convertTimeMillis(step.getCollectTime()));
                        DBHelper.useBandData(mContext).insertOrUpdateStepFromServer(db, step);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    syncBandStepData = new SyncBandStepData("sync_band_step");
                    syncBandStepData.setPhase(1);
                    syncBandStepData.setEmail(removeSharp(email));
                    // Step uses selectLatestStepSyncKey rather than the typed selectLatestSyncKey
                    // used for heart and sleep. This resend carries no version.
                    syncBandStepData.setSyncKey((int)DBHelper.useBandData(mContext).selectLatestStepSyncKey(email));
                    ctx.writeAndFlush(mGson.toJson(syncBandStepData, SyncBandStepData.class).concat("/s"));
                    Log.e(tag, "tcp phase 3 -> 1로 ACK 전송 = " + syncBandStepData.toString());
                    break;
                }
                case 5: { // 동기화된 step 데이터가 전송된다. 넘어온 SyncKey로 업데이트 해준다.
                    SyncBandStepData syncBandData5 = new SyncBandStepData("sync_band_heart");
                    // The message is mapped a second time into a separate object, whose list holds
                    // the same entries as syncBandStepData.
                    syncBandData5 = mGson.fromJson(message, SyncBandStepData.class);
                    Log.e(tag, "phase 5 데이터 인서트 or update step size ="+syncBandData5.getStepDataList().size());
                    db.beginTransaction();
                    for (BandStepData step : syncBandData5.getStepDataList()) {
                        DBHelper.useBandData(mContext).updateSyncKey(db, (int) step.getDataKey(), step.getSyncKey());
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();

                    // Continues the upload chain at step, so a step phase 5 never resends heart
                    // rows: step phase 4, else sleep phase 4, else heart phase 6.
                    sendStepAsyncData(ctx);
                    break;
                }
                case 6: { // 최근 step 업데이트 날짜를 보내줌
                    SyncBandStepData syncBandData6 = new SyncBandStepData("sync_band_step");
                    syncBandData6.setEmail(removeSharp(email));
                    syncBandData6.setPhase(6);
                    // Sent exactly as read, with no fallback for a missing date, unlike
                    // sendStepUpdDate.
                    String updDate = DBHelper.useBandData(mContext).selectLastStepUpdDate(email);
                    syncBandData6.setUpdDate(updDate);
                    ctx.writeAndFlush(mGson.toJson(syncBandData6, SyncBandStepData.class).concat("/s"));
                    break;
                }
                case 7: { // 받은 데이터 반영 후 sleep 최근 updDate 전송
                    db.beginTransaction();
                    for (BandStepData step : syncBandStepData.getStepDataList()) {
                        resetTime = Math.min(resetTime, CommonUtils.convertTimeMillis(step.getCollectTime()));
                        DBHelper.useBandData(mContext).insertOrUpdateStepFromServer(db, step);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();

                    // Sleep phase 6 follows, with the newest local sleep date or the 00:00:00
                    // fallback.
                    sendSleepUpdDate();
                    break;
                }
                case 8: { // 나 이외의 밴드에 값이 있다. 그러므로 업데이트 요청해준다. 업데이트 된 데이터를 받고 업데이트 처리한다.
                    db.beginTransaction();
                    for (BandStepData step : syncBandStepData.getStepDataList()) {
                        resetTime = Math.min(resetTime, CommonUtils.convertTimeMillis(step.getCollectTime()));
                        // This phase calls insertStepFromServer, while every other step phase
                        // calls insertOrUpdateStepFromServer.
                        DBHelper.useBandData(mContext).insertStepFromServer(db, step);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();

                    //updDate를 디비에서 가져와서 그 후 업데이트를 한다.
                    //updDate가 없으면 기본값 1900-01-01 01:00:00을 넣어준다. 그러면 전체 데이터 업데이트가 된다.
                    String serverStepUpdDate = DBHelper.useBandData(mContext).selectLastStepUpdDate(email);
                    // An empty string counts as missing too, because the check is length < 1.
                    if(serverStepUpdDate == null || serverStepUpdDate.length() < 1) {
                        serverStepUpdDate = "1900-01-01 01:00:00";
                    }
                    SyncBandStepData syncBandData6 = new SyncBandStepData("sync_band_step");

                    syncBandData6.setEmail(removeSharp(email));
                    syncBandData6.setPhase(6);
                    syncBandData6.setUpdDate(serverStepUpdDate);
                    ctx.writeAndFlush(mGson.toJson(syncBandData6, SyncBandStepData.class).concat("/s"));

                    break;
                }

                // Phases 9 and 11 share one body for step, and every row carries its SYNC_KEY. An
                // absent or empty server date sends nothing and does not call finish.
                case 9:
                case 11: {
                    String serverStepUpdDate = syncBandStepData.getUpdDate();
                    if (serverStepUpdDate != null && serverStepUpdDate.length() > 0) {
                        Cursor stepC = DBHelper.useBandData(mContext).selectAfterStepUpdDate(email, serverStepUpdDate);
                        SyncBandStepData syncBandData11 = new SyncBandStepData("sync_band_step");
                        List<BandStepData> stepList = new ArrayList<>();
                        Log.e(tag, "tcp phase 11 step serverStepUpdDate = " + serverStepUpdDate);
                        Log.e(tag, "tcp stepC.getCount() = " + stepC.getCount());
                        if (stepC.getCount() > 0) {
                            while (stepC.moveToNext()) {
                                BandStepData step = new BandStepData();
                                step.setDataKey(stepC.getInt(stepC.getColumnIndex("DATA_KEY")));
                                step.setSyncKey(stepC.getInt(stepC.getColumnIndex("SYNC_KEY")));
                                step.setEmail(removeSharp(email));
                                step.setUserNo(0);
                                // The data type is read from each row, unlike heart and sleep,
                                // which fix it at 3 and 2.
                                step.setDataType(stepC.getInt(stepC.getColumnIndex("DATA_TYPE")));
                                step.setCollectTime(stepC.getString(stepC.getColumnIndex("COLLECT_DATE")));
                                step.setStep(stepC.getInt(stepC.getColumnIndex("STEP")));
                                step.setCalorie(stepC.getFloat(stepC.getColumnIndex("CALORIES")));
                                step.setDistance(stepC.getFloat(stepC.getColumnIndex("DISTANCE")));
                                step.setExAmount(stepC.getInt(stepC.getColumnIndex("EX_AMOUNT")));
                                step.setExTime(stepC.getInt(stepC.getColumnIndex("EX_TIME")));
                                step.setExLevel(stepC.getInt(stepC.getColumnIndex("EX_LEVEL")));
                                step.setDelYn(stepC.getInt(stepC.getColumnIndex("DEL_YN")));
                                step.setUpdDate(stepC.getString(stepC.getColumnIndex("UPD_DATE")));
                                stepList.add(step);
                            }
                            syncBandData11.setStepDataList(stepList);
                            syncBandData11.setEmail(removeSharp(email));
                            syncBandData11.setPhase(10);
                            Log.e(tag, "tcp phase 10 syncBandStepData 전송 = " + syncBandData11);
                            ctx.writeAndFlush(mGson.toJson(syncBandData11, SyncBandStepData.class).concat("/s"));
                        }
                        else{
                            // No newer step rows: the step stream is done, and sleep phase 6 goes
                            // out next.
                            sendSleepUpdDate();
                        }

                        // Closed only inside the non-empty date branch, because the cursor is only
                        // opened there.
                        stepC.close();
                    }
                    break;
                }
            }
            // Stored back as in the heart branch, so step records can only lower fromDate.
            DBHelper.getInstance(mContext).fromDate = resetTime;
        }
        /**
         *       Band Sleep
         * #######################
         */
        else if(getOperation.equals("sync_band_sleep")) {
            SyncBandSleepData syncBandSleepData = new SyncBandSleepData("sync_band_sleep");
            syncBandSleepData = mGson.fromJson(message, SyncBandSleepData.class);
            Log.e(tag, "tcp sync_band_sleep 수신 phase = " + syncBandSleepData.getPhase());
            // fromDate is lowered by sleep collect times, as in the heart and step branches.
            long resetTime = DBHelper.getInstance(mContext).fromDate;
            switch (syncBandSleepData.getPhase()) {
                case 2: { //데이터 인서트 or 업데이트 수행
                    Log.e(tag, "tcp phase 2 데이터 인서트 수행 sleep size ="+syncBandSleepData.getSleepDataList().size());
                    Log.e(tag, "tcp phase 2 데이터 insert or 업데이트 수행 sleep = " + syncBandSleepData.getSleepDataList());
                    db.beginTransaction();
                    for (BandSleepData sleep : syncBandSleepData.getSleepDataList()) {
                        resetTime = Math.min(resetTime, CommonUtils.convertTimeMillis(sleep.getCollectTime()));
                        DBHelper.useBandData(mContext).insertOrUpdateSleepFromServer(db, sleep);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    // Sleep is the last of the three phase 1 exchanges. Its phase 2 starts the
                    // upload chain at heart, which then walks through step and sleep.
                    sendHeartAsyncData(ctx);
                    break;
                }
                case 3: { //이전 askey 넘겨줌
                    Log.e(tag, "tcp phase 3 데이터 인서트 수행 sleep size ="+syncBandSleepData.getSleepDataList().size());
                    db.beginTransaction();
                    for (BandSleepData sleep : syncBandSleepData.getSleepDataList()) {
                        resetTime = Math.min(resetTime, CommonUtils.convertTimeMillis(sleep.getCollectTime()));
                        DBHelper.useBandData(mContext).insertOrUpdateSleepFromServer(db, sleep);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    syncBandSleepData = new SyncBandSleepData("sync_band_sleep");
                    syncBandSleepData.setPhase(1);
                    syncBandSleepData.setEmail(removeSharp(email));
                    // The type argument 2 is the same value this handler sets as the data type on
                    // sleep rows.
                    syncBandSleepData.setSyncKey((int)DBHelper.useBandData(mContext).selectLatestSyncKey(email, 2));
                    ctx.writeAndFlush(mGson.toJson(syncBandSleepData, SyncBandSleepData.class).concat("/s"));
                    Log.e(tag, "tcp phase 3 -> 1로 ACK 전송 = " + syncBandSleepData.toString());
                    break;
                }
                case 5: { // 동기화된 sleep 데이터가 전송된다. 넘어온 SyncKey로 업데이트 해준다.
                    SyncBandSleepData syncBandData5 = new SyncBandSleepData("sync_band_sleep");
                    // Mapped again into its own object, as in step phase 5; the sync keys are read
                    // from this copy.
                    syncBandData5 = mGson.fromJson(message, SyncBandSleepData.class);
                    Log.e(tag, "tcp phase 5 데이터 인서트 or update sleep size ="+syncBandData5.getSleepDataList().size());
                    db.beginTransaction();
                    for (BandSleepData sleep : syncBandData5.getSleepDataList()) {
                        DBHelper.useBandData(mContext).updateSyncKey(db, (int) sleep.getDataKey(), sleep.getSyncKey());
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();

                    // With the sleep keys stored, the run moves from uploads to update dates,
                    // starting with heart phase 6.
                    sendHeartUpdDate();
                    break;
                }
                case 7: { // 업데이트 날짜 보내줄 필요없고, 그냥 종료
                    db.beginTransaction();
                    for (BandSleepData sleep : syncBandSleepData.getSleepDataList()) {
                        resetTime = Math.min(resetTime, CommonUtils.convertTimeMillis(sleep.getCollectTime()));
                        DBHelper.useBandData(mContext).insertOrUpdateSleepFromServer(db, sleep);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();

                    // finish runs before fromDate is stored after the switch, so the callback
                    // still sees the previous fromDate.
                    finish(true);
                    break;
                }
                case 8: { // 나 이외의 밴드에 값이 있다. 그러므로 업데이트 요청해준다. 업데이트 된 데이터를 받고 업데이트 처리한다.
                    db.beginTransaction();
                    for (BandSleepData sleep : syncBandSleepData.getSleepDataList()) {
                        resetTime = Math.min(resetTime, CommonUtils.convertTimeMillis(sleep.getCollectTime()));
                        DBHelper.useBandData(mContext).insertOrUpdateSleepFromServer(db, sleep);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();

                    //updDate를 디비에서 가져와서 그 후 업데이트를 한다.
                    String serverHeartUpdDate = DBHelper.useBandData(mContext).selectLastUpdDate(email, 2);
                    // The date comes from selectLastUpdDate with type 2, the same lookup
                    // sendSleepUpdDate uses, but without its 1900 fallback.
                    SyncBandSleepData syncBandData6 = new SyncBandSleepData("sync_band_sleep");
                    syncBandData6.setEmail(removeSharp(email));
                    syncBandData6.setPhase(6);
                    syncBandData6.setUpdDate(serverHeartUpdDate);
                    Log.e(tag, "tcp sleep phase 6 전송 = " + syncBandData6);
                    ctx.writeAndFlush(mGson.toJson(syncBandData6, SyncBandSleepData.class).concat("/s"));

                    break;
                }
                case 9:
                case 11: {
                    // Unlike heart and step, the server date goes to selectAfterSleepUpdDate
                    // without a null or empty check. An empty result ends the whole band run with
                    // finish(true).
                    String serverUpdDate = syncBandSleepData.getUpdDate();
                    Cursor sleepC = DBHelper.useBandData(mContext).selectAfterSleepUpdDate(email, serverUpdDate);
                    List<BandSleepData> sleepList = new ArrayList<>();
                    SyncBandSleepData syncBandDataSleep = new SyncBandSleepData("sync_band_sleep");
                    if (sleepC.getCount() > 0) {
                        while (sleepC.moveToNext()) {
                            BandSleepData sleep = new BandSleepData();
                            sleep.setDataKey(sleepC.getInt(sleepC.getColumnIndex("DATA_KEY")));
                            sleep.setSyncKey(sleepC.getInt(sleepC.getColumnIndex("SYNC_KEY")));
                            sleep.setEmail(removeSharp(email));
                            sleep.setUserNo(0);
                            sleep.setDataType(2);
                            sleep.setCollectTime(sleepC.getString(sleepC.getColumnIndex("COLLECT_DATE")));
                            sleep.setSleepStat(sleepC.getInt(sleepC.getColumnIndex("SLEEP_STAT")));
                            sleep.setDeepSleepTime(sleepC.getInt(sleepC.getColumnIndex("DEEP_SLEEP_TIME")));
                            sleep.setLightSleepTime(sleepC.getInt(sleepC.getColumnIndex("LIGHT_SLEEP_TIME")));
                            sleep.setAwakeSleepTime(sleepC.getInt(sleepC.getColumnIndex("AWAKE_SLEEP_TIME")));
                            sleep.setAwakeCount(sleepC.getInt(sleepC.getColumnIndex("AWAKE_COUNT")));
                            sleep.setSleepTime(sleepC.getString(sleepC.getColumnIndex("SLEEP_TIME")));
                            sleep.setDelYn(sleepC.getInt(sleepC.getColumnIndex("DEL_YN")));
                            sleep.setUpdDate(sleepC.getString(sleepC.getColumnIndex("UPD_DATE")));

                            // Each sleep row gets its status segments from a second query keyed by
                            // the row's data key. A row without segments is sent with no segment
                            // list.
                            Cursor sleepStatusC = DBHelper.useSleepStatus(mContext).selectSleepStatusList((int) sleep.getDataKey());
                            if (sleepStatusC.getCount() > 0) {
                                List<SleepStatusData> sleepStatusList = new ArrayList<>();
                                while (sleepStatusC.moveToNext()) {
                                    SleepStatusData sleepStatusData = new SleepStatusData();
                                    sleepStatusData.setDuration(sleepStatusC.getInt(sleepStatusC.getColumnIndex("DURATION")));
                                    // START_TIME and END_TIME are stored as text. Each is parsed
                                    // as a long and multiplied by 1000 before formatting, so a
                                    // stored "90" reaches convertDateTimeStr as 90000. A
                                    // non-numeric value throws into exceptionCaught.
                                    sleepStatusData.setStartTime(CommonUtils.convertDateTimeStr(Long.parseLong(sleepStatusC.getString(sleepStatusC.getColumnIndex("START_TIME"))) * 1000));
                                    sleepStatusData.setEndTime(CommonUtils.convertDateTimeStr(Long.parseLong(sleepStatusC.getString(sleepStatusC.getColumnIndex("END_TIME"))) * 1000));
                                    sleepStatusData.setStatus(sleepStatusC.getInt(sleepStatusC.getColumnIndex("STATUS")));
                                    sleepStatusList.add(sleepStatusData);
                                }
                                sleep.setSleepDataList(sleepStatusList);
                            }
                            if (sleepStatusC != null) {
                                sleepStatusC.close();
                            }
                            sleepList.add(sleep);
                        }
                        // The outer cursor is closed before the write, because all rows have
                        // already been copied into sleepList.
                        sleepC.close();
                        syncBandDataSleep.setSleepDataList(sleepList);
                        syncBandDataSleep.setEmail(removeSharp(email));
                        syncBandDataSleep.setPhase(10);
                        Log.e(tag, "tcp phase10 syncBandSleepData 전송 = " + syncBandDataSleep);
                        ctx.writeAndFlush(mGson.toJson(syncBandDataSleep, SyncBandSleepData.class).concat("/s"));
                    }
                    else {
                        sleepC.close();
                        finish(true);
                    }
                    break;
                }
            }
            // Stored back after the switch, as in the other band branches.
            DBHelper.getInstance(mContext).fromDate = resetTime;
        }
    }

    /**
     * Opens a band run with heart phase 1 and the newest local heart sync key, narrowed from long
     * to int. It is called from channelActive's thread and, unlike the resend after heart phase 3,
     * sets no version.
     */
    public void sendLastetHeartSyncKey() {
        long syncKey = DBHelper.useBandData(mContext).selectLatestSyncKey(email, 3);
        Log.e("dataSyncClientHandler", "tcp phase 1 heart last syncKey = " + syncKey);
        SyncBandHeartData syncBandHeartData = new SyncBandHeartData("sync_band_heart");
        syncBandHeartData.setPhase(1);
        syncBandHeartData.setEmail(removeSharp(email));
        syncBandHeartData.setSyncKey((int)syncKey);
        ctx.writeAndFlush(mGson.toJson(syncBandHeartData, SyncBandHeartData.class).concat("/s"));
        // writeAndFlush only queues the write, so the logged state describes the channel at
        // queueing time, not after delivery.
        Log.e("dataSyncClientHandler", "tcp channel 상태 = " + ctx.channel().isOpen() + " " + ctx.channel().isWritable() + " " + ctx.channel().isActive() );

        Log.e(tag, "tcp last heart synckey 전송 = " + syncKey);
    }

    /**
     * Second phase 1 exchange, triggered by heart phase 2. It writes through the context passed in
     * from channelRead0, not through the field.
     */
    private void sendLastetStepSyncKey(ChannelHandlerContext ctx) {
        int syncKey = (int)DBHelper.useBandData(mContext).selectLatestStepSyncKey(email);
        SyncBandStepData syncBandStepData = new SyncBandStepData("sync_band_step");
        syncBandStepData.setPhase(1);
        syncBandStepData.setEmail(removeSharp(email));
        syncBandStepData.setSyncKey(syncKey);
        ctx.writeAndFlush(mGson.toJson(syncBandStepData, SyncBandStepData.class).concat("/s"));
        Log.e(tag, "tcp last step synckey 전송 = " + syncKey);
    }

    /**
     * Third phase 1 exchange, triggered by step phase 2; it writes through the ctx field.
     */
    private void sendLastetSleepSyncKey() {
        long syncKey = DBHelper.useBandData(mContext).selectLatestSyncKey(email, 2);
        SyncBandSleepData syncBandSleepData = new SyncBandSleepData("sync_band_sleep");
        syncBandSleepData.setPhase(1);
        syncBandSleepData.setEmail(removeSharp(email));
        syncBandSleepData.setSyncKey((int)syncKey);
        ctx.writeAndFlush(mGson.toJson(syncBandSleepData, SyncBandSleepData.class).concat("/s"));
        Log.e(tag, "tcp last sleep synckey 전송 = " + syncKey);
    }

    //여기서 동기화 안된 데이터 존재하는지 확인 후 전송 수행
    private void sendHeartAsyncData(ChannelHandlerContext ctx) {
        // First link of the upload chain: unsent heart rows go out together as one heart phase 4.
        // With none, the call falls through to sendStepAsyncData. An exception raised in this
        // method's own body ends the run with finish(false).
        try {
            Cursor heartC = DBHelper.useBandData(mContext).selectAsyncBandHeartDataList(email);
            Log.e(tag, "tcp AsyncBandData heart size " + heartC.getCount());
            List<BandHeartData> heartList = new ArrayList<>();
            SyncBandHeartData syncBandDataHeart = new SyncBandHeartData("sync_band_heart");
            // The version is set whether or not rows exist, but only the phase 4 path writes this
            // object.
            syncBandDataHeart.setVersion(version);

            if (heartC.getCount() > 0) {
                while (heartC.moveToNext()) {
                    BandHeartData heart = new BandHeartData();
                    heart.setDataKey(heartC.getInt(heartC.getColumnIndex("DATA_KEY")));
                    heart.setEmail(removeSharp(email));
                    heart.setUserNo(0);
                    heart.setDataType(3);
                    heart.setCollectTime(heartC.getString(heartC.getColumnIndex("COLLECT_DATE")));
                    heart.setHeartrate(heartC.getInt(heartC.getColumnIndex("HEART_RATE")));
                    heart.setDelYn(heartC.getInt(heartC.getColumnIndex("DEL_YN")));
                    heart.setUpdDate(heartC.getString(heartC.getColumnIndex("UPD_DATE")));
                    // BAND_VERSION is sent per row only in phase 4 uploads; the phase 10 replies
                    // built in channelRead0 leave it out.
                    heart.setBandVersion(heartC.getInt(heartC.getColumnIndex("BAND_VERSION")));
                    heartList.add(heart);
                }
                syncBandDataHeart.setHeartDataList(heartList);
                syncBandDataHeart.setPhase(4);
                syncBandDataHeart.setEmail(removeSharp(email));
                Log.e(tag, "tcp phase 4 asyncBandHeartData 전송 = " + syncBandDataHeart);
                ctx.writeAndFlush(mGson.toJson(syncBandDataHeart).concat("/s"));
            }
            else {
                //여기서 바로 step을 4 phase로 보내야한다.
                sendStepAsyncData(ctx);
            }
            // Closed after the fall-through call returns, so this cursor stays open while step and
            // sleep are queried.
            heartC.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "tcp phase 3 heart send error = " + e.getMessage());
            finish(false);
        }
    }
    /**
     * Second link of the upload chain: unsent step rows go out as step phase 4, otherwise the
     * chain moves on to sleep. It is also entered directly from step phase 5.
     */
    public void sendStepAsyncData(ChannelHandlerContext ctx) {
        try {
            Cursor stepC = DBHelper.useBandData(mContext).selectAsyncBandStepDataList(email);
            Log.e(tag, "tcp AsyncBandData step size " + stepC.getCount());
            List<BandStepData> stepList = new ArrayList<>();
            SyncBandStepData syncBandDataStep = new SyncBandStepData("sync_band_step");
            if (stepC.getCount() > 0) {
                while (stepC.moveToNext()) {
                    BandStepData step = new BandStepData();
                    step.setDataKey(stepC.getInt(stepC.getColumnIndex("DATA_KEY")));
                    step.setEmail(removeSharp(email));
                    step.setUserNo(0);
                    // As in step phases 9 and 11, the data type comes from the row rather than a
                    // fixed value.
                    step.setDataType(stepC.getInt(stepC.getColumnIndex("DATA_TYPE")));
                    step.setCollectTime(stepC.getString(stepC.getColumnIndex("COLLECT_DATE")));
                    step.setStep(stepC.getInt(stepC.getColumnIndex("STEP")));
                    step.setCalorie(stepC.getFloat(stepC.getColumnIndex("CALORIES")));
                    step.setDistance(stepC.getFloat(stepC.getColumnIndex("DISTANCE")));
                    step.setExAmount(stepC.getInt(stepC.getColumnIndex("EX_AMOUNT")));
                    step.setExTime(stepC.getInt(stepC.getColumnIndex("EX_TIME")));
                    step.setExLevel(stepC.getInt(stepC.getColumnIndex("EX_LEVEL")));
                    step.setDelYn(stepC.getInt(stepC.getColumnIndex("DEL_YN")));
                    step.setUpdDate(stepC.getString(stepC.getColumnIndex("UPD_DATE")));
                    step.setBandVersion(stepC.getInt(stepC.getColumnIndex("BAND_VERSION")));
                    stepList.add(step);
                }
                syncBandDataStep.setStepDataList(stepList);
                syncBandDataStep.setPhase(4);
                syncBandDataStep.setEmail(removeSharp(email));
                Log.e(tag, "tcp phase 4 syncBandStepData 전송 = " + syncBandDataStep);
                ctx.writeAndFlush(mGson.toJson(syncBandDataStep).concat("/s"));
            } else {
                // No unsent step rows: sleep is tried next, and its own try handles its failures.
                sendSleepAsyncData(ctx);
            }
            stepC.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "tcp phase 3 step send error = " + e.getMessage());
            finish(false);
        }
    }
    /**
     * Last link of the upload chain: unsent sleep rows, each with its status segments, go out as
     * sleep phase 4. When none remain, the run moves on to heart phase 6.
     */
    public void sendSleepAsyncData(ChannelHandlerContext ctx) {
        try {
            Cursor sleepC = DBHelper.useBandData(mContext).selectAsyncBandSleepDataList(email);
            Log.e(tag, "tcp AsyncBandData sleep size " + sleepC.getCount());
            List<BandSleepData> sleepList = new ArrayList<>();
            SyncBandSleepData syncBandDataSleep = new SyncBandSleepData("sync_band_sleep");
            if (sleepC.getCount() > 0) {
                while (sleepC.moveToNext()) {
                    BandSleepData sleep = new BandSleepData();
                    sleep.setDataKey(sleepC.getInt(sleepC.getColumnIndex("DATA_KEY")));
                    sleep.setEmail(removeSharp(email));
                    sleep.setUserNo(0);
                    sleep.setDataType(2);
                    sleep.setCollectTime(sleepC.getString(sleepC.getColumnIndex("COLLECT_DATE")));
                    sleep.setSleepStat(sleepC.getInt(sleepC.getColumnIndex("SLEEP_STAT")));
                    sleep.setDeepSleepTime(sleepC.getInt(sleepC.getColumnIndex("DEEP_SLEEP_TIME")));
                    sleep.setLightSleepTime(sleepC.getInt(sleepC.getColumnIndex("LIGHT_SLEEP_TIME")));
                    sleep.setAwakeSleepTime(sleepC.getInt(sleepC.getColumnIndex("AWAKE_SLEEP_TIME")));
                    sleep.setAwakeCount(sleepC.getInt(sleepC.getColumnIndex("AWAKE_COUNT")));
                    sleep.setSleepTime(sleepC.getString(sleepC.getColumnIndex("SLEEP_TIME")));
                    sleep.setDelYn(sleepC.getInt(sleepC.getColumnIndex("DEL_YN")));
                    sleep.setUpdDate(sleepC.getString(sleepC.getColumnIndex("UPD_DATE")));
                    sleep.setBandVersion(sleepC.getInt(sleepC.getColumnIndex("BAND_VERSION")));

                    // The per-row segment query and the ×1000 time conversion below match sleep
                    // phases 9 and 11.
                    Cursor sleepStatusC = DBHelper.useSleepStatus(mContext).selectSleepStatusList((int)sleep.getDataKey());
                    if(sleepStatusC.getCount() > 0) {
                        List<SleepStatusData> sleepStatusList =  new ArrayList<>();
                        while(sleepStatusC.moveToNext()) {
                            SleepStatusData sleepStatusData = new SleepStatusData();
                            sleepStatusData.setDuration(sleepStatusC.getInt(sleepStatusC.getColumnIndex("DURATION")));
                            // A START_TIME or END_TIME that does not parse as a long is caught
                            // below and fails the run.
                            sleepStatusData.setStartTime(CommonUtils.convertDateTimeStr(Long.parseLong(sleepStatusC.getString(sleepStatusC.getColumnIndex("START_TIME"))) * 1000));
                            sleepStatusData.setEndTime(CommonUtils.convertDateTimeStr(Long.parseLong(sleepStatusC.getString(sleepStatusC.getColumnIndex("END_TIME"))) * 1000));
                            sleepStatusData.setStatus(sleepStatusC.getInt(sleepStatusC.getColumnIndex("STATUS")));
                            sleepStatusList.add(sleepStatusData);
                        }
                        sleep.setSleepDataList(sleepStatusList);
                    }
                    if(sleepStatusC != null) { sleepStatusC.close(); }
                    //전체 데이터 만들기
                    sleepList.add(sleep);
                }
                sleepC.close();
                // All rows, including their segment lists, are gathered before the single phase 4
                // write.
                syncBandDataSleep.setSleepDataList(sleepList);
                syncBandDataSleep.setPhase(4);
                syncBandDataSleep.setEmail(removeSharp(email));
                Log.e(tag, "tcp sleep phase 4 전송 = " + syncBandDataSleep);
                ctx.writeAndFlush(mGson.toJson(syncBandDataSleep).concat("/s"));
            } else {
                //보낼 sleep 데이터가 없으면 heart 업데이트 날짜를 보내준다.
                sendHeartUpdDate();
            }
            sleepC.close();
        }catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "tcp phase 3 sleep send error = " + e.getMessage());
            // Any failure while reading or writing sleep rows ends the run with finish(false).
            finish(false);
        }
    }

    private void sendAfterSleepUpdDate() {}

    private void sendStepDayAsyncData() {}

    /**
     * Sends heart phase 6 with the newest local heart update date, falling back to 1900-01-01
     * 00:00:00 when the date is null or empty. It is reached after sleep phase 5 or when the sleep
     * upload finds nothing to send.
     */
    private void sendHeartUpdDate() {

        String serverHeartUpdDate = DBHelper.useBandData(mContext).selectLastUpdDate(email, 3);
        if(serverHeartUpdDate == null || serverHeartUpdDate.length() < 1) {
            serverHeartUpdDate = "1900-01-01 00:00:00";
        }
        SyncBandHeartData syncBandData6 = new SyncBandHeartData("sync_band_heart");
        syncBandData6.setEmail(removeSharp(email));
        syncBandData6.setPhase(6);
        syncBandData6.setUpdDate(serverHeartUpdDate);
        // Written through the ctx field, so this also works when it is reached from a sender that
        // was given a context.
        ctx.writeAndFlush(mGson.toJson(syncBandData6, SyncBandHeartData.class).concat("/s"));
        Log.e(tag, "tcp 최근 heartUpdDate 전송 updDate = " + serverHeartUpdDate + " phase 6 " + syncBandData6);

    }

    /**
     * Sends step phase 6. Its fallback is 1900-01-01 01:00:00, one hour later than the heart and
     * sleep fallbacks. It is reached from heart phases 7, 9 and 11 when heart has nothing left.
     */
    private void sendStepUpdDate() {
        Log.e(tag, "tcp sendStepUpdDate()");
        String serverStepUpdDate = DBHelper.useBandData(mContext).selectLastStepUpdDate(email);
        if(serverStepUpdDate == null || serverStepUpdDate.length() < 1) {
            serverStepUpdDate = "1900-01-01 01:00:00";
        }
        SyncBandStepData syncBandData6 = new SyncBandStepData("sync_band_step");
        syncBandData6.setEmail(removeSharp(email));
        syncBandData6.setPhase(6);
        syncBandData6.setUpdDate(serverStepUpdDate);
        ctx.writeAndFlush(mGson.toJson(syncBandData6, SyncBandStepData.class).concat("/s"));
        Log.e(tag, "tcp 최근 stepUpdDate 전송 updDate = " + serverStepUpdDate + " phase 6");

    }
    /**
     * Sends sleep phase 6 with the type-2 date, or the 00:00:00 fallback when that date is null or
     * empty. It is reached after step phase 7 or when step phase 9 or 11 finds nothing newer.
     */
    private void sendSleepUpdDate() {
        String serverSleepUpdDate = DBHelper.useBandData(mContext).selectLastUpdDate(email, 2);
        if(serverSleepUpdDate == null || serverSleepUpdDate.length() < 1) {
            serverSleepUpdDate = "1900-01-01 00:00:00";
        }
        SyncBandSleepData syncBandData6 = new SyncBandSleepData("sync_band_sleep");
        syncBandData6.setEmail(removeSharp(email));
        syncBandData6.setPhase(6);
        syncBandData6.setUpdDate(serverSleepUpdDate);
        ctx.writeAndFlush(mGson.toJson(syncBandData6, SyncBandSleepData.class).concat("/s"));
        Log.e(tag, "tcp 최근 sleepUpdDate 전송 updDate = " + serverSleepUpdDate + " phase 6 " + syncBandData6);
    }

    /**
     * Answers scale phase 5. Rows updated after the server's date go out as phase 6 together with
     * their current SYNC_KEY, or the run ends with finish(true) when there are none. It is called
     * inside the scale try, so an exception here becomes finish(false).
     */
    public void sendModifiedData(String updDate) {
        Log.e(tag, "tcp sendModifiedData updDate = " + updDate);
        Cursor c = DBHelper.useData(mContext).selectUpdatedData(email, updDate);

        if(c.getCount() > 0) {
            List<ScaleData> dataList;
            SyncScaleData syncScaleData = new SyncScaleData();
            syncScaleData.setPhase(6);
            // Scale messages strip the '#' through CommonUtils.removeSharp, while the band
            // messages use this class's own removeSharp.
            syncScaleData.setEmail(CommonUtils.removeSharp(email));
            syncScaleData.setVersion(version);

            dataList = Lists.newArrayList();
            while(c.moveToNext()) {
                ScaleData data = new ScaleData();
                // Each row's own EMAIL column is stripped as well, rather than copying the
                // handler's email.
                data.setEmail(CommonUtils.removeSharp(c.getString(c.getColumnIndex("EMAIL"))));
                data.setDataKey(c.getInt(c.getColumnIndex("DATA_KEY")));
                data.setWeight(c.getFloat(c.getColumnIndex("WEIGHT")));
                data.setFat(c.getFloat(c.getColumnIndex("FAT_RATIO")));
                data.setMuscle(c.getFloat(c.getColumnIndex("MUSCLE_RATIO")));
                data.setWater(c.getFloat(c.getColumnIndex("WATER_RATIO")));
                data.setBone(c.getFloat(c.getColumnIndex("BONE_DENSITY")));
                data.setBmi(c.getFloat(c.getColumnIndex("BMI")));
                data.setBmr(c.getFloat(c.getColumnIndex("BMR")));
                data.setVisceralFat(c.getFloat(c.getColumnIndex("ABDOMINAL_OBESITY")));
                data.setSubcutaneousFat(c.getFloat(c.getColumnIndex("SUBCUTANEOUS_FAT")));
                data.setSkeletalMuscle(c.getFloat(c.getColumnIndex("SKELETAL_MUSCLE")));
                data.setProtein(c.getFloat(c.getColumnIndex("PROTEIN")));
                data.setBodyAge(c.getFloat(c.getColumnIndex("BODY_AGE")));
                data.setRopeTime(c.getDouble(c.getColumnIndex("ROPE_TIME")));
                data.setRopeCnt(c.getInt(c.getColumnIndex("ROPE_CNT")));
                data.setKcal(c.getInt(c.getColumnIndex("KCAL")));
                data.setDataType(c.getInt(c.getColumnIndex("DATA_TYPE")));
                data.setSyncKey(c.getInt(c.getColumnIndex("SYNC_KEY")));
                data.setDelYn(c.getInt(c.getColumnIndex("DEL_YN")));
                data.setUpdDate(c.getString(c.getColumnIndex("UPD_DATE")));
                data.setMeasureTime(c.getString(c.getColumnIndex("MEASURE_DATE")));
                data.setComment(c.getString(c.getColumnIndex("COMMENT")));

                dataList.add(data);
            }
            // Closed before the write on this branch and in the else branch, so the cursor is
            // released on both paths.
            c.close();
            syncScaleData.setDataList(dataList);
            ctx.writeAndFlush(mGson.toJson(syncScaleData, SyncScaleData.class).concat("/s"));
        } else {
            c.close();
            finish(true);
        }
    }

    /**
     * Opens a scale run: unsynced rows go out as phase 1 with the app version. When there are
     * none, the run goes straight to phase 3 through sendUpdDate. It runs on the thread started by
     * channelActive.
     */
    public void sendAsyncData() {
        Log.e(tag, "tcp sendAsyncData()");
        Cursor c = DBHelper.useData(mContext).selectAsyncDataList(email);

        if(c.getCount() > 0) {
            List<ScaleData> dataList;
            SyncScaleData syncScaleData = new SyncScaleData();
            // A server reply of phase 1 to this message fails the run; success continues through
            // phase 2.
            syncScaleData.setPhase(1);
            syncScaleData.setEmail(CommonUtils.removeSharp(email));
            syncScaleData.setVersion(version);

            dataList = Lists.newArrayList();
            while(c.moveToNext()) {
                ScaleData data = new ScaleData();
                data.setEmail(CommonUtils.removeSharp(c.getString(c.getColumnIndex("EMAIL"))));
                data.setDataKey(c.getInt(c.getColumnIndex("DATA_KEY")));
                data.setWeight(c.getFloat(c.getColumnIndex("WEIGHT")));
                data.setFat(c.getFloat(c.getColumnIndex("FAT_RATIO")));
                data.setMuscle(c.getFloat(c.getColumnIndex("MUSCLE_RATIO")));
                data.setWater(c.getFloat(c.getColumnIndex("WATER_RATIO")));
                data.setBone(c.getFloat(c.getColumnIndex("BONE_DENSITY")));
                data.setBmi(c.getFloat(c.getColumnIndex("BMI")));
                data.setBmr(c.getFloat(c.getColumnIndex("BMR")));
                data.setVisceralFat(c.getFloat(c.getColumnIndex("ABDOMINAL_OBESITY")));
                data.setSubcutaneousFat(c.getFloat(c.getColumnIndex("SUBCUTANEOUS_FAT")));
                data.setSkeletalMuscle(c.getFloat(c.getColumnIndex("SKELETAL_MUSCLE")));
                data.setProtein(c.getFloat(c.getColumnIndex("PROTEIN")));
                data.setBodyAge(c.getFloat(c.getColumnIndex("BODY_AGE")));
                data.setRopeTime(c.getDouble(c.getColumnIndex("ROPE_TIME")));
                data.setRopeCnt(c.getInt(c.getColumnIndex("ROPE_CNT")));
                data.setKcal(c.getInt(c.getColumnIndex("KCAL")));
                data.setDataType(c.getInt(c.getColumnIndex("DATA_TYPE")));
                data.setSyncKey(c.getInt(c.getColumnIndex("SYNC_KEY")));
                data.setDelYn(c.getInt(c.getColumnIndex("DEL_YN")));
                data.setUpdDate(c.getString(c.getColumnIndex("UPD_DATE")));
                data.setMeasureTime(c.getString(c.getColumnIndex("MEASURE_DATE")));
                data.setComment(c.getString(c.getColumnIndex("COMMENT")));

                dataList.add(data);
            }

            Logger.test("dataList = " + dataList);

            c.close();
            syncScaleData.setDataList(dataList);
            ctx.writeAndFlush(mGson.toJson(syncScaleData, SyncScaleData.class).concat("/s"));
        } else {
            // An empty cursor is closed before the fall-through to phase 3.
            c.close();
            sendUpdDate();
        }
    }

    /**
     * Scale phase 3: the newest local update date. Only null is replaced by the 1900 default.
     * Errors here are logged and end the run with finish(false).
     */
    public void sendUpdDate() {
        try {
            Log.e(tag, "tcp sendUpdDate()");
            String updDate = DBHelper.useData(mContext).selectLastUpdDate(email);
            Log.e(tag, "tcp sendUpdDate()2");
            if(updDate == null) {
                updDate = "1900-01-01 00:00:00";
            }
            SyncScaleData syncScaleData = new SyncScaleData();
            syncScaleData.setPhase(3);
            syncScaleData.setEmail(CommonUtils.removeSharp(email));
            syncScaleData.setUpdDate(updDate);
            // The version also travels with phase 3, so it reaches the server even when no phase 1
            // was sent.
            syncScaleData.setVersion(version);
            Log.e("DataSyncClientHandler", "scale 3 send = " + syncScaleData.toString());
            ctx.writeAndFlush(mGson.toJson(syncScaleData, SyncScaleData.class).concat("/s"));
        } catch (Exception e) {
            e.printStackTrace();
            // finish runs before the error is logged, so the callback has already been invoked by
            // the time the message appears.
            finish(false);
            Log.e("DataSyncClientHandler", e.getMessage());
        }
    }

    /**
     * Compares the local row count with the server's count. With fewer local rows, phase 8 sends
     * every local sync key; otherwise the run ends successfully. For example, server 42 and app 40
     * sends 40 keys in phase 8, while server 40 with app 40 or 41 calls finish(true).
     */
    public void checkLossData(int serverCount) {
        // 8. 유실 데이터 검사
        Log.e(tag, "tcp checkLossData serverCount = " + serverCount);
        int appCount = DBHelper.useData(mContext).selectCount(email);
        Log.e(tag, "tcp checkLossData appCount = " + appCount);

        if(appCount < serverCount) {
            SyncScaleData syncScaleData = new SyncScaleData();
            syncScaleData.setPhase(8);
            syncScaleData.setEmail(removeSharp(email));
            syncScaleData.setVersion(version);

            List<ScaleData> dataList = Lists.newArrayList();
            Cursor c = DBHelper.useData(mContext).selectAllSyncKey(email);

            // Each entry carries only its sync key; every other ScaleData field stays at its
            // default.
            while (c.moveToNext()) {
                ScaleData data = new ScaleData();
                data.setSyncKey(c.getInt(c.getColumnIndex("SYNC_KEY")));

                dataList.add(data);
            }
            c.close();
            syncScaleData.setDataList(dataList);
            Logger.test("phase 8 syncScaleData = " + syncScaleData.toString());
            ctx.writeAndFlush(mGson.toJson(syncScaleData, SyncScaleData.class).concat("/s"));
            Logger.test("tcp checkLossData phase 8 전송 = " + syncScaleData.toString());
        } else {
            finish(true);
        }
    }

    /**
     * Drops one trailing '#': "a#" becomes "a", "a##" becomes "a#", and a string without one is
     * returned unchanged. A null email throws here, which stops any band message that is being
     * built.
     */
    public String removeSharp(String email) {
        if(email.endsWith("#")) {
            return email.substring(0, email.length() - 1);
        }
        return email;
    }

    public ChannelHandlerContext getCtx() {
        return ctx;
    }

    /**
     * Replaces the context that finish and the parameterless senders write through; channelActive
     * overwrites it when the channel opens.
     */
    public void setCtx(ChannelHandlerContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Takes effect for the next finish call, which invokes whichever callback is set at that
     * moment.
     */
    public void setDataSyncCallback(DataSyncCallback dataSyncCallback) {
        this.dataSyncCallback = dataSyncCallback;
    }
}
