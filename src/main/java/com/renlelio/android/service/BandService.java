/*
 * Keeps a Bluetooth LE link to one band and moves data both ways. Packets from the band are parsed
 * by PacketParser, acknowledged, and stored in the local database under the user's email.
 * Settings, alarms and call alerts built by PacketMaker go out through a shared queue. onCreate
 * loads the saved address, arms a repeating restart alarm, runs initialize and puts the service in
 * the foreground; initialize connects on a background thread, then on the main thread loads the
 * user setting and may start a five-minute sync timer. A disconnection schedules a delayed
 * reconnect unless finalizeService has set mIsStopping, and a broadcast receiver forwards adapter
 * and call state changes.
 */
package com.renlelio.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.band.BandReconnector;
import com.renlelio.android.band.PacketMaker;
import com.renlelio.android.band.PacketParser;
import com.renlelio.android.band.SleepInfo;
import com.renlelio.android.bandjar.ActivityInfo;
import com.renlelio.android.bandjar.AlarmSetting;
import com.renlelio.android.bandjar.BleBandCallback;
import com.renlelio.android.bandjar.CallReminderSetting;
import com.renlelio.android.bandjar.DeviceInfo;
import com.renlelio.android.bandjar.HeartRateInfo;
import com.renlelio.android.bandjar.HeartRateSetting;
import com.renlelio.android.bandjar.SeBleManager;
import com.renlelio.android.bandjar.SearchCallback;
import com.renlelio.android.bandjar.SleepReceiveInfo;
import com.renlelio.android.bandjar.UserSetting;
import com.renlelio.android.component.BTCentralManager;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBBandData;
import com.renlelio.android.database.table.TBDevice;
import com.renlelio.android.setting.user.UserType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;

/**
 * Bound clients get this same instance through ServiceBinder and call its public methods directly,
 * so the queue and state fields below are shared between those callers and the BLE callbacks.
 */
public class BandService extends Service {

    private final String TAG = "BandService";

    /**
     * Optional extra read by onStartCommand to replace mAddress; the new address is used by later
     * reconnects and restart alarms, not by the connection already opened in initialize.
     */
    public static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
    /**
     * Optional boolean extra read by onStartCommand; a missing extra gives false.
     */
    public static final String EXTRA_NEW_DEVICE = "EXTRA_NEW_DEVICE";

    /**
     * Returned from every onBind, so all bound clients share one binder and reach the same service
     * object.
     */
    private final IBinder mBinder = new ServiceBinder();

    private Context mContext = null;

    /**
     * getService hands out the running instance itself, which lets an activity call
     * setBandCallback, setAlarmClick or finalizeService without going through intents.
     */
    public class ServiceBinder extends Binder {
        public BandService getService() {
            return BandService.this;
        }
    }

    /**
     * Band MAC address: loaded from the "ADDRESS" preference in onCreate, replaced by
     * EXTRA_ADDRESS in onStartCommand, written back to preferences in initialize, and compared
     * with scan results in reconnect.
     */
    private String mAddress;
    /**
     * Last state reported to onStateChanged; getState returns it, the adapter-off branch of the
     * receiver resets it to 0, and reconnect compares it with the literal 2.
     */
    private int mBleState = 0;
    private BandService mBandService;
    private BandCallback mBandCallback;
    private String sleepString = "";
    private int sleepStarting;
    private int sleepUtc;
    private int sleepUtcOffset;
    private int sleepUnsent;
    /**
     * Set by finalizeService and cleared when a connection reaches STATE_CONNECTED; while true,
     * startReconnector does nothing and reconnect skips bandConnect.
     */
    private boolean mIsStopping;
    /**
     * Decides what onUnbind does: false schedules the one-shot restart alarm, true cancels both
     * restart alarms. finalizeService and setManualClose set it.
     */
    private boolean isManualClose = false;
    /**
     * Passed to each SyncTask when syncThreadStart runs; set to true on unbind, destroy, low
     * memory and in finalizeService.
     */
    private boolean isSyncThreadEnd = false;
    private boolean isNewDevice = false;
    /**
     * Created by syncThreadStart; finalizeService cancels it and sets it back to null.
     */
    private Timer syncTimer = null;
    private SyncTask syncTask;

    /**
     * Passed to bandConnect in initialize and in reconnect, so every connection reports write
     * results, state changes and raw packets here.
     */
    BleBandCallback mBleBandCallback = new BleBandCallback() {

        // A failed write takes the next queued packet and sends it straight through
        // BTCentralManager, without the isWriting check that sendMessage makes. A successful write
        // does nothing here; other queued packets are sent by later sendMessage calls.
        @Override
        public void onWriteCharacteristic(boolean isSuccess) {
            if (!isSuccess) {
                // Locks the service monitor, the same one held by the synchronized setMessageQueue
                // and sendMessage, so poll cannot interleave with their offer and poll.
                synchronized (BandService.this) {
                    if (!messageQueue.isEmpty()) {
                        if (!isSuccess) {
                            Map map = messageQueue.poll();
                            BTCentralManager.getInstance().sendBandMessage((byte[]) map.get("data"), (int) map.get("service"));
                        }
                    }
                }
            }
        }

        @Override
        public void onStateChanged(int state) {

            Logger.test(TAG, "Band onStateChanged = " + state);
            // Must be stored before the switch: startReconnector in the disconnected case reads
            // getState and only goes ahead when this field already holds STATE_DISCONNECTED.
            mBleState = state;

            switch (state) {
                case STATE_DISCONNECTED:
                    Logger.test(TAG, "끊어짐 상태로 변경");
                    synchronized (BandService.this) {
                        // Packets queued for the old link are dropped so they are not sent to the
                        // next connection.
                        messageQueue.clear();
                    }
                    startReconnector();
                    break;

                case STATE_CONNECTING:
                    Logger.test(TAG, "연결중 상태로 변경");
                    break;

                case STATE_CONNECTED:
                    Logger.test(TAG, "연결됨 상태로 변경");

                    // Blocks the callback thread for one second before the defaults are queued. If
                    // the sleep is interrupted, the catch skips both setup calls for this
                    // connection.
                    try {
                        Thread.sleep(1000);
                        // Both defaults are queued on every new connection, so the band gets the
                        // call reminder setting and the stored alarms again after each reconnect.
                        setDefaultCallReminder();
                        setDefaultBandAlarm();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.test("bandService Thread.sleep error e.getMessage() = " + e.getMessage());
                    }

                    Logger.send(mContext, emailForLog() + " band connected");

                    // Cleared here so a later drop of this connection schedules a reconnect again.
                    mIsStopping = false;
                    break;
            }

            // The UI listener is told after the internal handling; it is null whenever no client
            // has set one, or after onUnbind or finalizeService cleared it.
            if (mBandCallback == null) {
                Logger.send(getApplicationContext(), "mBandCallback is null!!!");

            } else {
                mBandCallback.onStateChanged(state);
            }
        }

        @Override
        public void onReceiveDeviceData(DeviceInfo data) {
            Logger.test("onReceiveDeviceData data: " + data);
        }

        @Override
        public void onReceiveData(final byte[] data) {

            Logger.test("onReceiveData data: " + CommonUtils.binaryToHex(data));

            byte[] service = Arrays.copyOfRange(data, 0, 2);
            byte command = data[4];
            Log.e(TAG, "command = " + CommonUtils.binaryToHex(new byte[]{command}));

            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.send(mContext, "onReceiveData context=" + mContext);

            switch (command) {

                // Device information is answered with the packets from make0x50, built from the
                // current userSetting, so a setting loaded in onPostExecute reaches the band here
                // even when it arrived while disconnected.
                case 0x50:
                    DeviceInfo deviceInfo = packetParser.parse0x50(data);
                    Logger.test( "0x50 deviceInfo = " + deviceInfo.toString());
                    byte[][] header = packetMaker.make0x50(service, userSetting, deviceInfo);
                    setMessageQueue(header, 1);
                    onReceiveDeviceData(deviceInfo);
                    break;

                // Each data command is acknowledged with makeReceivingResult on service 1 before
                // it is stored. 0x51 is stored as TIME_DAY activity and 0x57 as TIME_HOUR
                // activity. Commands not listed are logged and otherwise ignored.
                case 0x51:
                    List<ActivityInfo> activityInfo = packetParser.parse0x51(data);
                    setMessageQueue(new byte[][]{packetMaker.makeReceivingResult(service, command, true)}, 1);
                    onReceiveActivityData(TIME_DAY, activityInfo);
                    break;

                case 0x57:
                    List<ActivityInfo> bigActivityInfo = packetParser.parse0x57(data);
                    setMessageQueue(new byte[][]{packetMaker.makeReceivingResult(service, command, true)}, 1);
                    onReceiveActivityData(TIME_HOUR, bigActivityInfo);
                    break;

                // Heart rate samples follow the same order: acknowledge first, then store through
                // onReceiveHeartRateData.
                case 0x53:
                    List<HeartRateInfo> heartRateInfo = packetParser.parse0x53(data);
                    setMessageQueue(new byte[][]{packetMaker.makeReceivingResult(service, command, true)}, 1);
                    onReceiveHeartRateData(heartRateInfo);
                    break;

                // Sleep data is acknowledged, then merged with the stored sleep string in
                // onReceiveSleepData.
                case 0x52:
                    SleepReceiveInfo sleepInfo = packetParser.parse0x52(data);
                    setMessageQueue(new byte[][]{packetMaker.makeReceivingResult(service, command, true)}, 1);
                    onReceiveSleepData(sleepInfo);
                    break;
            }
        }

        @Override
        public void onReceiveActivityData(int time, List<ActivityInfo> data) {

            Logger.test("onReceiveActivityData time: " + time + " size: " + data.size() + " data: " + data);
            Logger.test(TAG, "onReceiveActivityData time: " + time + " size: " + data.size() + " data: " + data);
            DBHelper.useDevice(mContext).updateUseDate(email);
            TBBandData tbBandData = DBHelper.useBandData(mContext);
            Logger.send(mContext, "onReceiveActivityData useBandData=" + tbBandData);
            tbBandData.insertActivityList(1, time, data, email);

            // The STATISTICS flag is shared with the heart rate handler. Whichever kind of data
            // arrives first runs the full startSatistics build and sets the flag; later packets
            // only update the day and hour step tables.
            if (!Preferences.getBoolean(mContext, "STATISTICS")) {
                DBHelper.getInstance(mContext).startSatistics();
                Preferences.setValue(mContext, "STATISTICS", true);
                Logger.test(TAG, "tcp 통계 step 진행안함");
            } else {
                Logger.test(TAG, "tcp 통계 step 진행함");
                DBHelper.useBandStepDay(mContext).insertOrUpdateStepDay(email);
                DBHelper.useBandStepHr(mContext).insertOrUpdateStepHr(email);
            }

            if (mBandCallback == null) {
                Logger.send(getApplicationContext(), "mBandCallback is null!!!");

            } else {
                mBandCallback.onDataReceived();
            }
        }

        @Override
        public void onReceiveSleepData(SleepReceiveInfo sleepReceiveInfo) {
            Logger.test("onReceiveSleepData : " + sleepReceiveInfo);

            TBDevice tbDevice = DBHelper.useDevice(mContext);
            Logger.send(mContext, "onReceiveSleepData device=" + tbDevice);
            SleepInfo sI = tbDevice.selectSleep(email);

            // Without a stored sleep row for the email, nothing is written and the packet is
            // dropped.
            if (sI != null) {
                String sleepData = sI.getSleepString();
                // Spaces are removed so that length / 2 counts slots the same way for stored and
                // new data.
                String newSleepData = sleepReceiveInfo.getSleepString().replace(" ", "");

                // An empty stored string, or a packet starting before the stored start, starts a
                // new record at the packet's UTC instead of merging.
                if (sleepData != null && sleepData.length() > 0 && sleepReceiveInfo.getUtc() >= sI.getUtc()) {
                    System.out.println("slsl sleepData: " + sleepData);
                    System.out.println("slsl newSleepData: " + newSleepData);
                    int utcOffset = sI.getUtcOffset();
                    // End time of the stored data. Example: start 1000, slot length 300, stored
                    // length 8 (four slots) gives checkUtc = 1000 + 4 * 300 = 2200.
                    int checkUtc = sI.getUtc() + (sleepData.length() / 2) * utcOffset;
                    int utc = sleepReceiveInfo.getUtc();

                    System.out.println("slsl " + utc + " / " + checkUtc);
                    // 빈 구간은 "00"으로 채우고, 겹치는 구간은 잘라냄
                    if (checkUtc < utc) {
                        // Continuing the example, a packet at utc 2800 adds (2800 - 2200) / 300 =
                        // 2 slots, appending "0000". Integer division drops a partial slot, so a
                        // gap of 450 adds one "00".
                        for (int i = 0; i < (utc - checkUtc) / utcOffset; i++) {
                            sleepData += "00";
                        }
                    } else {
                        // Reached for overlap and for exact adjacency. A packet at 1600 keeps
                        // ((1600 - 1000) / 300) * 2 = 4 characters, two slots, before the new
                        // data. At utc 2200 the result is all 8 characters, so nothing is cut.
                        sleepData = sleepData.substring(0, ((utc - sI.getUtc()) / utcOffset) * 2);
                    }
                    newSleepData = sleepData + newSleepData;
                    // Only the string is rewritten; the stored start and slot length stay, which
                    // keeps later merges aligned with the first packet.
                    DBHelper.useDevice(mContext).updateSleep(email, newSleepData);
                } else {
                    int starting = sleepReceiveInfo.getUtc();
                    // The stored slot length is five times the packet's offset; a packet offset of
                    // 60 is stored as 300, the unit the merge branch divides by.
                    int utcOffset = sleepReceiveInfo.getUtcOffset() * 5;
                    DBHelper.useDevice(mContext).restartSleep(email, starting, utcOffset, newSleepData);
                }
                Logger.test(TAG, "slsl completeSleepData: " + newSleepData);
            }
        }

        @Override
        public void onReceiveHeartRateData(List<HeartRateInfo> data) {
            Logger.test(TAG, "onReceiveHeartRateData size: " + data.size() + " data: " + data);

            TBBandData tbBandData = DBHelper.useBandData(mContext);
            Logger.send(mContext, "onReceiveHeartRateData useBandData=" + tbBandData);
            tbBandData.insertHeartRateList(1, data, email);
            DBHelper.useDevice(mContext).updateUseDate(email);

            Logger.test(TAG, "심박 넣을때 mf email = " + email);
            if (!Preferences.getBoolean(mContext, "STATISTICS")) {
                DBHelper.getInstance(mContext).startSatistics();
                Preferences.setValue(mContext, "STATISTICS", true);
                Logger.test(TAG, "tcp 통계 heart 진행안함");
            } else {
                Logger.test(TAG, "tcp 통계 heart 진행함");
                DBHelper.useBandHeartDay(mContext).insertOrUpdateHeartDay(email);
                DBHelper.useBandHeartHr(mContext).insertOrUpdateHeartHr(email);
            }

            if (mBandCallback == null) {
                Logger.send(getApplicationContext(), "mBandCallback is null!!!");

            } else {
                mBandCallback.onDataReceived();
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

            // Only logs the RSSI reading; nothing else reads it.
            Logger.send(mContext, emailForLog() + " gatt=" + gatt + ", rssi=" + rssi + " status=" + status);
        }
    };

    private PacketParser packetParser = new PacketParser();
    private PacketMaker packetMaker = new PacketMaker();
    /**
     * Placeholder until onPostExecute replaces it with the stored setting. make0x50 reads whatever
     * value is here when device information arrives.
     */
    private UserSetting userSetting = new UserSetting();
    /**
     * Set on the background thread in initialize; packets or calls handled before that see null.
     */
    private String email;

    /** The email as log lines show it: without "#", or "[empty email]" before one is known. */
    private String emailForLog() {
        return email == null ? "[empty email]" : email.replaceAll("#", "");
    }

    /**
     * FIFO of maps holding "data" (the packet bytes) and "service" (an Integer). Every access goes
     * through the service monitor.
     */
    private Queue<Map> messageQueue = new LinkedList<>();
    /**
     * Last call state that was handled. It starts at 0, the platform's CALL_STATE_IDLE, so an idle
     * report before any call is treated as a repeat.
     */
    private int mCallState;
    /**
     * Replaced on every phone-state broadcast and removed in finalizeService, so at most one
     * listener stays registered from here.
     */
    private PhoneStateListener mPhoneStateListener;

    /**
     * Runs in two stages. The background stage resolves the email, saves the address, connects and
     * registers the receiver. onPostExecute then runs on the main thread and uses that email. The
     * post stage depends on the email set before it.
     */
    private void initialize() {

        Logger.test("initialize address: " + mAddress);

        Logger.test(TAG, "initialize");
        Logger.send(mContext, emailForLog()
                + " initialize address: " + mAddress);

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {

                Logger.test(TAG, "initialize start");

                // The band side of BTCentralManager is initialized with this service before
                // bandConnect is called below.
                BTCentralManager.getInstance().bandInitialize(BandService.this);
                // The logged-in user in the application object wins; otherwise the saved email
                // from the user table is used.
                if (((RenleLio) getApplication()).getUserInfo() != null) {
                    // The TB_USER email, which keys the band's rows in TB_BAND_DATA and TB_DEVICE as
                    // the band screens read them.
                    email = ((RenleLio) getApplication()).getUserInfo().getEmail();

                    Logger.test(TAG, "RenleLio.getUserInfo() != null " + email);

                } else {
                    email = DBHelper.useUser(BandService.this).selectSavedEmail(BandService.this);

                    Logger.test(TAG, "RenleLio.getUserInfo() == null " + email);
                }
                Logger.test(TAG, "initialize email = " + email + " mAddress = " + mAddress);

                // A null address is not written, so it never overwrites an address saved in an
                // earlier run.
                if (mAddress != null) {
                    Preferences.setValue(BandService.this, "ADDRESS", mAddress);
                }

                BTCentralManager.getInstance().bandConnect(mAddress, mBleBandCallback);

                Logger.test(TAG, "initialize address: " + mAddress);

                // Register receiver.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                // Registered from the background thread. finalizeService unregisters it inside a
                // try, because unregisterReceiver throws IllegalArgumentException when the
                // receiver was never registered.
                registerReceiver(mBroadcastReceiver, intentFilter);
                Logger.test(TAG, "initialize success");

                return "success";
            }

            @Override
            protected void onPostExecute(String s) {
                Logger.test(TAG, "test isSuccess = " + s);

                if (s.equals("success")) {
                    // Loads the stored setting for the email and turns its switch on before it is
                    // sent.
                    userSetting = DBHelper.useUser(mContext).selectUserSetting(email);
                    userSetting.setUserSettingSwitch(true);

                    Cursor dataCursor = DBHelper.useData(mContext).selectLastDataFromEmail(email);

                    // The newest WEIGHT row for the email is used; with no row the weight becomes
                    // 65.
                    if (dataCursor.getCount() > 0) {
                        dataCursor.moveToFirst();
                        float weight = dataCursor.getFloat(dataCursor.getColumnIndex("WEIGHT"));
                        userSetting.setWeight(weight);

                    } else    // 입력한 몸무게가 없을경우 65로 설정.
                    {
                        userSetting.setWeight(65f);
                    }

                    dataCursor.close();

                    // Sends the setting now if connected; otherwise it is only kept and reaches
                    // the band in the 0x50 reply.
                    setUserInfomation(userSetting);

                    // The sync timer starts when the in-memory setting says online, or, when that
                    // check fails, when the TB_USER row's TYPE equals UserType.ONLINE.
                    if (((RenleLio) getApplication()).getSettingInfo() != null
                            && ((RenleLio) getApplication()).getSettingInfo().isOnline()) {
                        syncThreadStart();

                    } else {
                        Cursor cursor = DBHelper.useUser(mContext).selectUser(email);

                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();

                            final String type =
                                    cursor.getString(cursor.getColumnIndex("TYPE"));

                            if (type.equals(String.valueOf(UserType.ONLINE))) {
                                syncThreadStart();

                            } else {
                                Logger.test(TAG, "오프라인 유저이기때문에 서비스에서 sync 시작 안함");
                            }
                        } else {

                            Logger.test(TAG, "유저 정보 없음");
                        }
                        cursor.close();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces the held setting and, only while connected, queues a make0x68 packet on service 1.
     * When disconnected, the setting waits for the next 0x50 exchange.
     */
    public void setUserInfomation(UserSetting userSetting) {
        this.userSetting = userSetting;
        if (getState() == BleBandCallback.STATE_CONNECTED) {
            setMessageQueue(packetMaker.make0x68(userSetting), 1);
        }
    }

    /**
     * The scheduled SyncTask first runs after 1 s and then every 1000 * 60 * 5 = 300000 ms, five
     * minutes. finalizeService cancels the timer.
     */
    private void syncThreadStart() {
        Logger.test(TAG, "타이머 동기화 5분후 시작");
        syncTask = new SyncTask(isSyncThreadEnd, TAG, mContext, email);
        syncTimer = new Timer();
        syncTimer.schedule(new SyncTask(isSyncThreadEnd, TAG, mContext, email), 1000, 1000 * 60 * 5);
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * Returns the state last reported through the callback, or 0 after the adapter turned off;
     * BTCentralManager is not asked.
     */
    public int getState() {
        return mBleState;
    }

    /**
     * Flags are set before the disconnect, so the STATE_DISCONNECTED callback it causes finds
     * mIsStopping true and does not schedule a reconnect. The UI callback is cleared first, so it
     * is not told about the teardown.
     */
    public void finalizeService() {

        Logger.test("finalizeService");
        Logger.send(mContext, emailForLog() + " finalizeService");

        // Makes the next onUnbind cancel the restart alarms instead of arming the one-shot alarm.
        isManualClose = true;
        Logger.test(TAG, "finalizeService isManualClose = " + isManualClose);
        mIsStopping = true;
        mBandCallback = null;

        try {
            unregisterReceiver(mBroadcastReceiver);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.test(TAG, e.getMessage());
        }

        // Stops call-state callbacks from the listener created by the receiver.
        if (mPhoneStateListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mPhoneStateListener = null;
        }

        // Disconnects only when BTCentralManager does not already report STATE_DISCONNECTED, then
        // closes the band in either case.
        if (BTCentralManager.getInstance().getBandState() != BleBandCallback.STATE_DISCONNECTED) {
            BTCentralManager.getInstance().bandDisconnect();
        }

        BTCentralManager.getInstance().bandClose();

        // Stops the periodic SyncTask runs.
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }
        isSyncThreadEnd = true;
    }

    /**
     * One UI listener at a time; a new one replaces the old, and null removes it.
     */
    public void setBandCallback(BandCallback bandCallback) {
        mBandCallback = bandCallback;

        Logger.send(mContext, emailForLog() + " bandCallback = " + bandCallback);
    }

    /**
     * Acts only when not stopping and the last reported state is STATE_DISCONNECTED. The UI is
     * shown STATE_CONNECTING at once, and a BandReconnector is posted with a 3000 ms delay.
     */
    private void startReconnector() {

        Logger.test(TAG, "startRecoonector = " + mIsStopping + " getState() = " + getState());

        if (mIsStopping == false && getState() == BleBandCallback.STATE_DISCONNECTED) {
            if (mBandCallback == null) {
                Logger.send(getApplicationContext(), "mBandCallback is null!!!");

            } else {
                mBandCallback.onStateChanged(BleBandCallback.STATE_CONNECTING);
            }

            Logger.test("bandservice recoonector 실행");
            Logger.send(mContext, emailForLog() + " state_disconnected");

            new BandReconnector(this).postDelayed(3000);
        }
    }

    /**
     * Starts a scan and handles each result. The scan is stopped once mBleState is 2, and a result
     * whose address equals mAddress triggers a new bandConnect. Other addresses are ignored.
     */
    public void reconnect() {
        Logger.test("reconnect " + mAddress);
        Logger.test(TAG, "band try reconnect " + mAddress);

        BTCentralManager.getInstance().searchBandDevice(new SearchCallback() {
            @Override
            public void onSearchResults(BluetoothDevice device) {
                device.getName();
                String address = device.getAddress();
                Logger.test(TAG, "reconnect onSearchResults + 찾은거 = " + address + " 내거 = " + mAddress);

                // Stops scanning whenever mBleState equals 2, whatever address this result has.
                if (mBleState == 2) {
                    BTCentralManager.getInstance().stopBandSearch();
                }

                // String equality, so the scanned address must match the stored one character for
                // character, including letter case.
                if (address.equals(mAddress)) {

                    Logger.test(TAG, "equals mAddress");

                    if (MainActivity.getInstance() != null) {

                        // With MainActivity present and this service running, the current band
                        // connection is disconnected and closed before a new bandConnect.
                        if (MainActivity.getInstance().isServiceRunning("com.renlelio.android.service.BandService")) {
                            BTCentralManager.getInstance().bandDisconnect();
                            BTCentralManager.getInstance().bandClose();
                        }
                        BTCentralManager.getInstance().stopBandSearch();

                        Logger.test("mIsStopping = " + mIsStopping);
                        // A connect here is refused once finalizeService has set mIsStopping. The
                        // branch below, taken when there is no MainActivity, makes the same check.
                        if (mIsStopping == false) {
                            BTCentralManager.getInstance().bandConnect(mAddress, mBleBandCallback);
                        }

                        Logger.send(mContext, emailForLog() + " reconnect try");
                    } else {
                        BTCentralManager.getInstance().stopBandSearch();
                        if (mIsStopping == false) {
                            BTCentralManager.getInstance().bandConnect(mAddress, mBleBandCallback);
                        }
                    }
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {

        Logger.test(TAG, "onBind");
        Logger.test("onBind");
        Logger.test(TAG, "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        Logger.test(TAG, "onUnbind " + isManualClose);
        Logger.test(TAG, "onUnbind " + isManualClose);
        mBandCallback = null;

        if (isManualClose == false) {
            // When not closed by finalizeService or setManualClose, a one-shot alarm in 10 s
            // starts recovery.
            registerRestartAlarmOne();

        } else {
            Logger.test("unregist alarm");
            // A manual close cancels both the one-shot and the repeating restart alarm.
            unregisterRestartAlarmOne();
            unregisterRestartAlarm();
        }

        isSyncThreadEnd = true;

        return true;
    }

    // 15초 후부터 10초마다 서비스 재시작 알람을 등록함
    public void registerRestartAlarm() {
        Logger.test(TAG, "registerRestartAlarm " + mAddress);
        Intent intent = new Intent(BandService.this, RestartService.class);
        intent.putExtra("address", mAddress);
        intent.setAction("ACTION.RESTART.PersistentService");
        // Request code 0 and the action without ".ONE" keep this PendingIntent apart from the
        // one-shot alarm, which uses code 1.
        PendingIntent sender = PendingIntent.getBroadcast(BandService.this, 0, intent, 0);

        long firstTime = SystemClock.elapsedRealtime();
        Logger.test(TAG, "firstTime = " + CommonUtils.convertDateTimeStr(firstTime));
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // First fire at boot-relative time now + 15000 ms, then every 10000 ms, waking the device.
        // The alarm repeats until unregisterRestartAlarm cancels it.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime + 10 * 1000 + 5 * 1000, 10 * 1000, sender);
        Logger.test(TAG, "registerRestartAlarm 끝");
    }

    /**
     * One alarm on wall-clock time, now + 10 s, with request code 1 and the ".ONE" action, so it
     * can be cancelled without touching the repeating alarm.
     */
    public void registerRestartAlarmOne() {
        Logger.test(TAG, "registerRestartAlarmOne " + mAddress);
        Intent intent = new Intent(BandService.this, RestartService.class);
        intent.putExtra("address", mAddress);
        intent.setAction("ACTION.RESTART.PersistentService.ONE");
        PendingIntent sender = PendingIntent.getBroadcast(BandService.this, 1, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10 * 1000, sender);
    }

    /**
     * Rebuilds the PendingIntent with the same target class, action and request code 0. Intent
     * matching ignores extras, so leaving out the address still finds the repeating alarm.
     */
    public void unregisterRestartAlarm() {
        Log.d("PersistentService", "unregisterRestartAlarm");

        Intent intent = new Intent(BandService.this, RestartService.class);
        intent.setAction("ACTION.RESTART.PersistentService");
        PendingIntent sender = PendingIntent.getBroadcast(BandService.this, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Cancels the one-shot alarm by matching class, the ".ONE" action and request code 1.
     */
    public void unregisterRestartAlarmOne() {
        Log.d("PersistentService", "unregisterRestartAlarm");

        Intent intent = new Intent(BandService.this, RestartService.class);
        intent.setAction("ACTION.RESTART.PersistentService.ONE");
        PendingIntent sender = PendingIntent.getBroadcast(BandService.this, 1, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    @Override
    public void onDestroy() {
        Logger.test("onDestroy " + isManualClose);
        isSyncThreadEnd = true;
        Logger.test(TAG, "onDestroy " + isManualClose);
        finalizeService();
    }

    @Override
    public void onLowMemory() {
        Logger.test(TAG, "# Service - onLowMemory()");
        isSyncThreadEnd = true;
        finalizeService();
    }

    @Override
    public void onCreate() {
        Logger.test(TAG, "# Service - onCreate() starts here");

        mContext = getApplicationContext();

        if (mAddress == null) {
            // Reads the address saved by initialize in an earlier run of the service.
            mAddress = Preferences.getString(mContext, "ADDRESS");
        }

        // Both earlier alarms are cancelled first, so only the repeating alarm armed next stays
        // pending for this instance.
        unregisterRestartAlarmOne();
        unregisterRestartAlarm();
        registerRestartAlarm();

        initialize();

        // On Android O and later the notification needs a channel, created here with
        // IMPORTANCE_NONE and foreground id 2. Older versions use an id taken from the current
        // time in seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            startForeground(2, new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_running))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build());

        } else {

            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentTitle(getString(R.string.app_running))
                    .build();

            startForeground((int) (System.currentTimeMillis() / 1000), notification);
        }
    }

    /**
     * Instance field initializers run at construction, before onCreate, so these are set when
     * onCreate reads them even though they are declared below it.
     */
    private String NOTIFICATION_CHANNEL_ID = "BandService";
    private String channelName = "Band";


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.test("onStartCommand");
        Logger.test(TAG, "onStartCommand");
        Logger.test(TAG, "onStartCommand isManualClose = " + isManualClose + " mAddress = " + mAddress);

        if (intent.getStringExtra(EXTRA_ADDRESS) != null && !mAddress.equals(intent.getStringExtra(EXTRA_ADDRESS))) {
            mAddress = intent.getStringExtra(EXTRA_ADDRESS);
        }
        Logger.test("change mAddress = " + mAddress);

        isNewDevice = intent.getBooleanExtra(EXTRA_NEW_DEVICE, false);

        Log.e(TAG, "mBleState = " + mBleState);

        // The system will not recreate the service after killing it; the RestartService alarms
        // armed in onCreate and onUnbind are the only restart path shown here.
        return START_NOT_STICKY;
    }

    /**
     * Queues fixed call reminder values through make0x6A on every new connection.
     */
    private void setDefaultCallReminder() {

        CallReminderSetting callReminderSetting = new CallReminderSetting();
        callReminderSetting.setReminderSwitch(true);
        callReminderSetting.setVibration(9);
        callReminderSetting.setVibrationDelay(1);
        callReminderSetting.setVibrationTime(20);
        callReminderSetting.setVibrationType(0);

        setCallReminder(callReminderSetting);
    }

    /**
     * Rebuilds the band's alarm list from every stored alarm row and sends it on each connection.
     */
    private void setDefaultBandAlarm() {
        Cursor cursor = DBHelper.useAlarm(getApplicationContext()).getAllBandAlarmList();
        List<AlarmSetting> alarmSettings = new ArrayList<>();

        AlarmSetting alarmSetting;

        // getAllBandAlarmList leaves a non-empty cursor on its first row; with no alarm switched
        // on, three switched-off alarms are sent instead, as ListAlarmAdapter.bandAlarmSet does.
        if (cursor.getCount() > 0) do {
            alarmSetting = new AlarmSetting();
            int alarmSwitch = cursor.getInt(cursor.getColumnIndex("ALARM_YN"));

            if (alarmSwitch == 1) {
                alarmSetting.setAlarmSwitch(true);  // 알람 켜기
            } else {
                alarmSetting.setAlarmSwitch(false); // 알람 끄기
            }

            int vibration = cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_INTENSITY"));
            alarmSetting.setVibration(vibration);

            int vibrateTime = cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_TIME"));
            alarmSetting.setVibrationTime(vibrateTime);

            int vibrationType = cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_TYPE"));
            alarmSetting.setVibrationType(vibrationType);

            String dateofWeek = cursor.getString(cursor.getColumnIndex("DAY_OF_THE_WEEK"));

            // Each digit in DAY_OF_THE_WEEK sets one day, 0 for Sunday through 6 for Saturday. For
            // example "1,3,5" sets Mon, Wed and Fri; days not present keep the AlarmSetting
            // default.
            if (dateofWeek.contains("0")) {
                alarmSetting.setSun(1);
            }
            if (dateofWeek.contains("1")) {
                alarmSetting.setMon(1);
            }
            if (dateofWeek.contains("2")) {
                alarmSetting.setTues(1);
            }
            if (dateofWeek.contains("3")) {
                alarmSetting.setWedns(1);
            }
            if (dateofWeek.contains("4")) {
                alarmSetting.setThurs(1);
            }
            if (dateofWeek.contains("5")) {
                alarmSetting.setFri(1);
            }
            if (dateofWeek.contains("6")) {
                alarmSetting.setSatur(1);
            }

            String time = cursor.getString(cursor.getColumnIndex("ALARM_TIME"));
            alarmSetting.setTime(time);

            alarmSettings.add(alarmSetting);

        } while (cursor.moveToNext());

        // Runs only when the alarm table is empty. It adds three Sunday alarms at "12:00", "12:01"
        // and "12:02" with vibration 9 and vibration time 20.
        for (int i = 0; cursor.getCount() == 0 && i <= 2; i++) {
            alarmSetting = new AlarmSetting();
            alarmSetting.setSun(1);
            alarmSetting.setTime("12:0" + i);
            alarmSetting.setVibration(9);
            alarmSetting.setVibrationTime(20);
            alarmSettings.add(alarmSetting);
        }

        cursor.close();

        // The alarms are sent through the service held by MainActivity, or through this instance
        // when there is no MainActivity. Nothing is sent when the held reference is null.
        if (MainActivity.getInstance() == null) {
            setAlarmClick(alarmSettings);
        } else if (MainActivity.getInstance().getBandService() != null) {
            MainActivity.getInstance().getBandService().setAlarmClick(alarmSettings);
        }

    }


    /**
     * Lets bound clients read whether the next unbind will cancel the restart alarms.
     */
    public boolean isManualClose() {
        return isManualClose;
    }

    /**
     * Lets a bound client choose the onUnbind path before unbinding; true cancels the restart
     * alarms and false arms the one-shot alarm.
     */
    public void setManualClose(boolean manualClose) {
        isManualClose = manualClose;
    }

    public void setAlarmClick(List<AlarmSetting> list) {
        // Alarm lists go out as make0x69 packets on service 1.
        setMessageQueue(packetMaker.make0x69(list), 1);
    }

    public void setHeartRateMeasuring(HeartRateSetting heartRateSetting) {
        // Heart rate measuring settings go out as make0x6D packets on service 1.
        setMessageQueue(packetMaker.make0x6D(heartRateSetting), 1);
    }

    public void setCallReminder(CallReminderSetting callReminderSetting) {
        // Call reminder settings go out as make0x6A packets on service 1.
        setMessageQueue(packetMaker.make0x6A(callReminderSetting), 1);

    }

    /**
     * The only sender here that uses service 2. isRinging is true for an incoming ring and false
     * for off-hook or idle.
     */
    public void notifyCall(String title, boolean isRinging) {
        Logger.send(mContext, "notifyCall " + (isRinging ? "true" : "false"));
        setMessageQueue(packetMaker.callReminder(title, isRinging), 2);
    }

    /**
     * Each packet is wrapped with its service number, queued, and followed by a sendMessage
     * attempt. The first packet may go out at once; later ones stay queued while a write is in
     * progress.
     */
    public synchronized void setMessageQueue(byte[][] msgArray, int service) {
        Logger.send(mContext, "setMessageQueue");

        for (byte[] packet : msgArray) {

            Map map = new HashMap();
            map.put("data", packet);
            map.put("service", service);

            messageQueue.offer(map);

            sendMessage();
        }
    }

    /**
     * Sends at most one packet per call, and only when the queue is not empty and no write is in
     * progress. The packet is polled before sending, so a failed send is logged but not queued
     * again.
     */
    public synchronized void sendMessage() {
        Logger.send(mContext, "sendMessage" +
                "(isNotEmpty=" + (!messageQueue.isEmpty()) + ", isNotWriting=" + !SeBleManager.getInstance().isWriting() + ")");

        if (!messageQueue.isEmpty() && !(BTCentralManager.getInstance().getSeBleManager().isWriting())) {

            Map map = messageQueue.poll();
            int result = BTCentralManager.getInstance().sendBandMessage((byte[]) map.get("data"), (int) map.get("service"));

            String logString = "success";
            // Result 0 and any code not listed keep "success"; codes 1 to 3 only change the log
            // text.
            switch (result) {
                case 1:
                    logString = "service not valid";
                    break;

                case 2:
                    logString = "writableCharacteristic is null";
                    break;

                case 3:
                    logString = "Exception on writeCharacteristic";
                    break;
            }

            SeBleManager seBleManager = BTCentralManager.getInstance().getSeBleManager();
            Logger.send(mContext, "connectState=" + seBleManager.connectState() + ", isEnabled=" + seBleManager.isEnabled() +
                    ", mBleState=" + mBleState + ", sendMessage: " + logString);
        }
    }

    /**
     * Registered in initialize for adapter state and phone state broadcasts, and unregistered in
     * finalizeService.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {

            final String action = intent.getAction();
            Logger.test("StateReceiver! Action: " + action);
            Logger.test(TAG, "broadcastReceive state action = " + action);

            try {

                // A switch on a null action throws NullPointerException, which the catch below
                // logs.
                switch (action) {

                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                        Logger.test(TAG, "broadcastreceive state = " + state);

                        // Adapter on tries a reconnect through the usual guard. Adapter off resets
                        // mBleState to 0 and tells the UI it is disconnected, without scheduling a
                        // reconnect.
                        if (state == (BluetoothAdapter.STATE_ON)) {
                            startReconnector();
                        } else if (state == (BluetoothAdapter.STATE_OFF)) {
                            mBleState = 0;
                            if (mBandCallback == null) {
                                Logger.send(getApplicationContext(), "mBandCallback is null!!!");

                            } else {
                                mBandCallback.onStateChanged(BleBandCallback.STATE_DISCONNECTED);
                            }
                        }
                        break;

                    case TelephonyManager.ACTION_PHONE_STATE_CHANGED:

                        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
                        Logger.test("test1");

                        // A new listener replaces the previous one on every phone-state broadcast,
                        // and listen reports the current state straight away. mCallState filters out repeats,
                        // so only a change in state is handled.
                        if (mPhoneStateListener != null) {
                            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                        }
                        telephonyManager.listen(mPhoneStateListener = new PhoneStateListener() {

                            @Override
                            public void onCallStateChanged(int state, String incomingNumber) {

                                Logger.test("state = " + state + " mCallState = " + mCallState);
                                Logger.test("incomingNumber = " + incomingNumber);

                                Logger.test("밴드 상태 = " + mBleState);

                                // Repeated reports of the same state are ignored, including the
                                // current state sent by each new listener.
                                if (state != mCallState) {

                                    if (email != null) {
                                        try {
                                            Logger.send(context, email.replaceAll("#", "") + " callState Change = " + state);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Logger.test("callState change e.getMessage() = " + e.getMessage());
                                        }
                                    } else {
                                        Logger.send(context, "[empty email] callState Change = " + state);
                                    }

                                    switch (state) {

                                        // Forwards a ring only when the saved email is not
                                        // "guest", a band exists for it, and the band setting row
                                        // for mAddress with type 1 has ENABLE = 1.
                                        case TelephonyManager.CALL_STATE_RINGING:
                                            Logger.test(TAG, "calling CALL_STATE_RINGING: " + incomingNumber);
                                            // The ringing branch reads the email from preferences
                                            // and looks up its TB_USER email. The other branches
                                            // use the email field.
                                            final String prefEmail =
                                                    DBHelper.useUser(context).selectSavedEmail(BandService.this);

                                            Logger.test(TAG, "email = " + prefEmail);
                                            if (prefEmail != null && !prefEmail.equals("guest")) {
                                                TBDevice tbDevice = DBHelper.useDevice(context);
                                                if (tbDevice.existBand(prefEmail) != null) {
                                                    final Cursor settingCursor =
                                                            DBHelper.useBandSetting(context).selectBandSetting(mAddress, 1);
                                                    boolean isOn = false;

                                                    if (settingCursor.getCount() > 0) {
                                                        isOn = settingCursor.getInt(settingCursor.getColumnIndex("ENABLE")) == 1;
                                                    }

                                                    settingCursor.close();
                                                    if (isOn) {
                                                        // look up the contact's display name
                                                        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));
                                                        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
                                                        String displayName = "";

                                                        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

                                                        if (cursor != null) {
                                                            if (cursor.moveToFirst()) {
                                                                displayName = cursor.getString(0);
                                                            }
                                                            cursor.close();
                                                        }

                                                        // A null or empty name falls back to the number.
                                                        // Texts of 15 or more characters are cut to their
                                                        // first 14; a 20-character name sends 14, and a
                                                        // 14-character name is sent whole.
                                                        if (displayName != null && displayName.length() > 0) {
                                                            Logger.test(TAG, "displayName = " + displayName);
                                                            notifyCall(displayName.length() >= 15 ? displayName.substring(0, 14) : displayName, true);

                                                        } else {
                                                            Logger.test(TAG, "phoneNumber = " + incomingNumber);
                                                            notifyCall(incomingNumber.length() >= 15 ? incomingNumber.substring(0, 14) : incomingNumber, true);
                                                        }

                                                        if (prefEmail != null) {
                                                            try {
                                                                SeBleManager seBleManager = BTCentralManager.getInstance().getSeBleManager();
                                                                Logger.send(context, "connectState=" + seBleManager.connectState()
                                                                        + ", isEnabled=" + seBleManager.isEnabled()
                                                                        + ", call ring incomingNumber = " + incomingNumber + " displayName = " + displayName);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                Logger.test("incomingNumber e.getMessage() = " + e.getMessage());
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            break;

                                        // Off-hook sends the number with isRinging false, behind
                                        // the same band and ENABLE checks, but keyed by the email
                                        // field instead of the saved email.
                                        case TelephonyManager.CALL_STATE_OFFHOOK:
                                            Logger.test(TAG, "calling CALL_STATE_OFFHOOK: " + incomingNumber);
                                            if (email != null) {
                                                TBDevice tbDevice = DBHelper.useDevice(context);
                                                if (tbDevice.existBand(email) != null) {
                                                    final Cursor settingCursor =
                                                            DBHelper.useBandSetting(context).selectBandSetting(mAddress, 1);
                                                    boolean isOn = false;

                                                    if (settingCursor.getCount() > 0) {
                                                        isOn = settingCursor.getInt(settingCursor.getColumnIndex("ENABLE")) == 1;
                                                    }

                                                    settingCursor.close();
                                                    if (isOn) {
                                                        notifyCall(incomingNumber.length() >= 15 ? incomingNumber.substring(0, 14) : incomingNumber, false);
                                                    }
                                                }
                                            }
                                            break;

                                        // Idle sends the same non-ringing notice as off-hook,
                                        // under the same checks on the email field.
                                        case TelephonyManager.CALL_STATE_IDLE:
                                            Logger.test(TAG, "calling CALL_STATE_IDLE: " + incomingNumber);

                                            if (email != null) {
                                                TBDevice tbDevice = DBHelper.useDevice(context);
                                                if (tbDevice.existBand(email) != null) {
                                                    final Cursor settingCursor =
                                                            DBHelper.useBandSetting(context).selectBandSetting(mAddress, 1);
                                                    boolean isOn = false;

                                                    if (settingCursor.getCount() > 0) {
                                                        isOn = settingCursor.getInt(settingCursor.getColumnIndex("ENABLE")) == 1;
                                                    }

                                                    settingCursor.close();
                                                    if (isOn) {
                                                        notifyCall(incomingNumber.length() >= 15 ? incomingNumber.substring(0, 14) : incomingNumber, false);
                                                    }
                                                }
                                            }
                                            break;
                                    }
                                    // The handled state is stored so later duplicate reports from
                                    // the replacing listeners are ignored.
                                    mCallState = state;
                                }
                            }

                        }, PhoneStateListener.LISTEN_CALL_STATE);

                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.send(context, emailForLog() + " call error = " + e.getMessage());
            }
        }
    };
}
