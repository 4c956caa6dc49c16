/*
 * Keeps a Bluetooth LE link between the phone and a wrist band through the LsBleManager library,
 * storing what the band sends and pushing saved or default band settings to it. onCreate loads the
 * band address from the "ADDRESS" preference, resets the restart alarms, starts foreground mode
 * and calls initialize. The background step of initialize resolves the user email, registers a
 * hand-built device record, starts the data receiver and pairing, and then the periodic sync timer
 * is started. Connection changes and measurement packets arrive in mDataCallback: a successful
 * connection sends user info and each setting group, failures and disconnects schedule a delayed
 * reconnect, and packets are written to the database keyed by email and address. Clients bind
 * through ServiceBinder and register a BandCallback for state codes and data notices.
 * finalizeService tears the link down and sets mIsStopping so startReconnector stops scheduling
 * reconnects.
 */
package com.renlelio.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.PairCallback;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.AppMessage;
import com.calrovia.ble.bean.DefaultCallConfig;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerCallReminderInfo;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerNightMode;
import com.calrovia.ble.bean.PedometerRunningCalorieData;
import com.calrovia.ble.bean.PedometerRunningStatus;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.HeartRateDetectionMode;
import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.calrovia.ble.bean.constant.PedometerScreenMode;
import com.calrovia.ble.bean.constant.PedometerTargetState;
import com.calrovia.ble.bean.constant.PedometerWearingStyles;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.band.BandReconnector;
import com.renlelio.android.band.SleepInfo;
import com.renlelio.android.bandjar.HeartRateInfo;
import com.renlelio.android.component.BTCentralManager;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.runningmode.RunningModeMainFragment;
import com.renlelio.android.setting.user.UserType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 자이바 서비스
 */
//자이바밴드와의 BLE연결은 Application단위가 아닌 service단위로 연결을 한다
//액티비티에서는 서비스와의 바인딩을 통해 발생되는 이벤트를 처리한다
public class ZivaBandService extends Service
{
    private static final String TAG = "ZivaBandService";
    /**
     * Intent extra read by onStartCommand; when its value differs from mAddress it replaces the
     * address used by later LsBleManager calls and settings lookups.
     */
    public static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
    /**
     * Intent extra read by onStartCommand into isNewDevice; a start intent without it leaves the
     * flag false.
     */
    public static final String EXTRA_NEW_DEVICE = "EXTRA_NEW_DEVICE";

    /**
     * Listener of the bound client, set through setBandCallback and cleared in onUnbind and
     * finalizeService; every use checks it for null first, because events keep arriving while no
     * client is bound.
     */
    private BandCallback mZivaBandCallback;
    private ZivaBandService mZivaService;

    /**
     * MAC address of the band, loaded from the "ADDRESS" preference in onCreate or taken from
     * EXTRA_ADDRESS, and written back to that preference by initialize. It is the key for every
     * settings query and every LsBleManager call.
     */
    private String mAddress;
    /**
     * One binder for the service's lifetime, returned by every onBind so each bound client reaches
     * this same instance.
     */
    private final IBinder mBinder = new ServiceBinder();

    /**
     * Application context assigned in onCreate; the logging and database calls that use it need
     * onCreate to have run first.
     */
    private Context          mContext        = null;
    /**
     * Last connection state seen, set by onDeviceConnectStateChange and forced to DISCONNECTED
     * when Bluetooth turns off. startReconnector acts only while it is DISCONNECTED.
     */
    private DeviceConnectState mBleState       = DeviceConnectState.DISCONNECTED;         //현재 블루투스 상태
    private BroadcastType             mBroadcastType;
    /**
     * Filled with a fresh single-entry list each time getDeviceTypes is called.
     */
    private List<DeviceType>          mScanDeviceType;

    /**
     * Chooses what onUnbind does with the restart alarms: false schedules the one-shot
     * manual-close alarm, true cancels both alarms. finalizeService sets it to true.
     */
    private boolean          isManualClose     = false;

    /**
     * True from finalizeService until the next CONNECTED_SUCCESS; while true, startReconnector
     * schedules nothing.
     */
    private boolean          mIsStopping;
    /**
     * Handed by value to each SyncTask when it is built, so the task gets the flag as it stood at
     * that moment.
     */
    private boolean          isSyncThreadEnd = false;
    /**
     * Overwritten by each onStartCommand from EXTRA_NEW_DEVICE.
     */
    private boolean          isNewDevice = false;

    /**
     * Email of the TB_USER row that keys every insert and statistics call here. It stays null
     * until the background step of initialize assigns it, which emailForLog allows for.
     */
    private String email;

    /** The email as log lines show it: without "#", or "[empty email]" before one is known. */
    private String emailForLog()
    {
        return email == null ? "[empty email]" : email.replaceAll("#", "");
    }

    /**
     * Name sent in the hand-built device record; read from the "EXTRA_DEVICE_NAME" preference in
     * initialize.
     */
    private String deviceName = "";
    private SyncTask syncTask;
    /**
     * Timer that runs SyncTask periodically; finalizeService and onDestroy cancel it and set it
     * back to null.
     */
    private Timer syncTimer = null;

    /**
     * Weekly step target sent in the user info when the band has no stored step setting row.
     */
    private int defaultStepGoal = 10000;

    /**
     * The channel id equals TAG; the channel is created only on Android O and above, in onCreate.
     */
    private String NOTIFICATION_CHANNEL_ID = TAG;
    private String channelName = "ZivaBand";

    public String getAddress()
    {
        return mAddress;
    }

    public DeviceConnectState getBleState()
    {
        return mBleState;
    }

    /**
     * Calling this with true before the client unbinds makes onUnbind cancel both restart alarms
     * instead of scheduling a new one.
     */
    public void setManualClose(boolean manualClose)
    {
        isManualClose = manualClose;
    }

    /**
     * The callback receives onStateChanged with the codes from DeviceConnStateToInt, and
     * onDataReceived after activity or heart rate rows are stored.
     */
    public void setBandCallback(BandCallback zivaBandCallback)
    {
        mZivaBandCallback = zivaBandCallback;
    }

    /**
     * BLE 초기화 및 pair 요청은 AsyncTask에서 실행한다.
     */
    private void initialize()
    {
        // The manager setup below runs on the calling thread before the background task starts, so
        // pairing in doInBackground works against a manager that is already initialized and has
        // its message service registered.
        Logger.test("Ziva Service initialize address: " + mAddress);
        Logger.send(mContext, "Ziva Service initialize address: " + mAddress);

        LsBleManager.getInstance().initialize(getApplicationContext());
        LsBleManager.getInstance().registerMessageService();
        // Passes "알수없는전화" (unknown call) as the default call configuration.
        LsBleManager.getInstance().setCustomConfig(new DefaultCallConfig("알수없는전화"));

        // The only value doInBackground returns is "success", so onPostExecute starts sync
        // whenever the background step finishes without an uncaught exception.
        AsyncTask<Void, Void, String> initTask = new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                Logger.test(ZivaBandService.this, "initialize start");
                Logger.send(mContext,emailForLog()+" initialize address: " + mAddress);

                // Ends any scan still running, such as one started by reconnect, before the
                // address is resolved and the device is set up.
                LsBleManager.getInstance().stopSearch();

                // The application's user info is preferred. The saved "EMAIL" preference is used
                // only when no user info is loaded. Either way it is the TB_USER email, which keys
                // the band's rows in TB_BAND_DATA and TB_DEVICE as the band screens read them.
                if(((RenleLio) getApplication()).getUserInfo() != null)
                {
                    email = ((RenleLio) getApplication()).getUserInfo().getEmail();
                }
                else
                {
                    email = DBHelper.useUser(ZivaBandService.this).selectSavedEmail(ZivaBandService.this);
                }

                deviceName = Preferences.getString(mContext, "EXTRA_DEVICE_NAME");

                // With a null or empty address no device is registered and no pairing is
                // attempted, but the receiver is still registered and sync still starts.
                if (mAddress != null && mAddress.length() > 0)
                {
                    //BLE Scan 결과에 사용되는 serviceUuid 목록
                    List<String> serviceUuidList = new ArrayList<String>();
                    serviceUuidList.add("FEE7");
                    serviceUuidList.add("A500");
                    serviceUuidList.add("FEE7");
                    serviceUuidList.add("A500");

                    // The device record is built by hand instead of taken from a scan, so pairing
                    // can start from the stored address alone; an address such as
                    // AA:BB:CC:11:22:33 becomes the broadcast id AABBCC112233.
                    LsDeviceInfo deviceInfo = new LsDeviceInfo();

                    deviceInfo.setRssi(-71);
                    deviceInfo.setServiceUuid(serviceUuidList);

                    deviceInfo.setRegisterStatus(1);

                    //mac address에서 콜론을 제외한 나머지 Hex 정보를 broadcast id로 사용
                    deviceInfo.setBroadcastID(mAddress.replaceAll(":", ""));

                    deviceInfo.setProtocolType("A5");

                    //mac address 정보
                    deviceInfo.setMacAddress(mAddress);

                    deviceInfo.setSupportDownloadInfoFeature(0);

                    // A null preference falls back to "SE_HR2"; any other stored value is used as
                    // it is.
                    deviceInfo.setDeviceName(deviceName == null ? "SE_HR2" : deviceName);

                    //디바이스의 종류를 나타내는 코드
                    deviceInfo.setDeviceType("04");

                    deviceInfo.setDeviceUserNumber(0);

                    //pair 상태에 대한 정보
                    deviceInfo.setPairStatus(0);

                    deviceInfo.setMaxUserQuantity(0);

                    //pair 및 연결을 위해 블루투스 주변 장치 scan을 명시적으로 멈춘다
                    LsBleManager.getInstance().stopSearch();

                    //기존 측정 데이터 수신 서비스를 멈춘다
                    LsBleManager.getInstance().stopDataReceiveService();

                    //이전 pair 디바이스 설정을 초기화한다
                    LsBleManager.getInstance().setMeasureDevice(null);

                    //ble manager에 새로운 deviceInfo를 저장한다
                    LsBleManager.getInstance().addMeasureDevice(deviceInfo);

                    //callback을 이용하여 측정 데이터 수신 서비스를 실행한다
                    LsBleManager.getInstance().startDataReceiveService(mDataCallback);

                    //저장된 deviceInfo와 pair callback을 이용하여 pair 및 연결 요청을 한다
                    LsBleManager.getInstance().pairingWithDevice(deviceInfo, mPairCallback);
                }

                // The address is stored whenever it is non-null, so the next onCreate reloads it
                // when no start intent has supplied one yet.
                if (mAddress != null)
                {
                    Preferences.setValue(ZivaBandService.this, "ADDRESS", mAddress);
                }

                Logger.test(ZivaBandService.this, "initialize email = " + email + " mAddress = " + mAddress);
                // A registerReceiver failure is only logged, so the method still returns "success"
                // and sync starts without Bluetooth on/off tracking.
                try
                {
                    //블루투스 상태가 변경될때 호출되는 broadcast receiver 등록
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    registerReceiver(mBroadcastReceiver, filter);
                }
                catch (Exception e)
                {
                    Logger.send(ZivaBandService.this,"exception getMessage() = "+e.getMessage());
                    e.printStackTrace();
                }
                return "success";
            }


            // onPostExecute runs on the main thread once the background step has finished, so sync
            // starts only after email has been assigned.
            @Override
            protected void onPostExecute(String isSuccess)
            {
                Logger.test(ZivaBandService.this,"test isSuccess = "+isSuccess);
                Logger.send(ZivaBandService.this,"test isSuccess = "+isSuccess);
                if(isSuccess.equals("success"))
                    startSyncService();
            }
        };

        // From Honeycomb on, a plain execute runs AsyncTasks one at a time on a serial executor;
        // the thread pool keeps this task from waiting behind other tasks of the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            Logger.test("zivaBandService 1");
            Logger.send(mContext,"zivaBandService <= honeycomb");

            initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            Logger.test("zivaBandService 2");
            Logger.send(mContext,"zivaBandService > honeycomb");

            initTask.execute();
        }
    }

    /**
     * 뛰기모드 측정상태 정보 db 저장
     */
    private void  insertRunningStatus(PedometerRunningStatus status)
    {
        // By the time packets arrive, email has been set, because the data receiver is started
        // only after the background step of initialize assigns it.
        Logger.send(mContext, "insertRunningStatus db insert = " + status);

        DBHelper.useRunningStatus(mContext).insertRunningStatusData(status, email,mAddress);
    }

    /**
     * 뛰기모드 심박정보 db 저장
     */
    private void insertRunningHeartData(PedometerHeartRateData data)
    {
        Logger.send(mContext, "insertRunningHeartData db insert = " + data);

        // Rows are keyed by both email and band address, as are the other running-mode inserts.
        DBHelper.useRunningHeartrate(mContext).insertRunningHeartData(data, email,mAddress);
    }

    /**
     * 뛰기모드 칼로리 정보 db 저장
     */
    private void  insertRunningCaloriesData(PedometerRunningCalorieData data)
    {
        Logger.send(mContext, "insertRunningCaloriesData db insert = " + data);

        DBHelper.useRunningCalories(mContext).insertRunningCaloriesData(data, email, mAddress);
    }

    /**
     * 심박수정보 db에 저장
     */
    private void  insertHeartRateData(PedometerHeartRateData data)
    {
        Logger.send(mContext, "insertHeartRateData db insert = " + data);

        // Expands one packet into one row per sample: the packet gives the start time in seconds
        // and the gap between samples.
        List<Integer> heartRateDatas = data.getHeartRates();

        long utc = data.getUtc();
        int deltaUtc = data.getDeltaUtc();

        List<HeartRateInfo> heartRateInfoList = new ArrayList<HeartRateInfo>();

        for (int i = 0; i < heartRateDatas.size(); i++)
        {
            HeartRateInfo heartRateInfo = new HeartRateInfo();
            heartRateInfo.setHeartRate(heartRateDatas.get(i));

            // utc is in seconds and is multiplied by 1000 for the formatter. Example: utc 1000 and
            // deltaUtc 60 with three rates give sample times 1000, 1060 and 1120 seconds.
            String timeStr = CommonUtils.convertDateTimeStr(utc * 1000);
            heartRateInfo.setUtc(timeStr);
            Logger.test(TAG, "insert HeartData in method Info = " + heartRateInfo);

            heartRateInfoList.add(heartRateInfo);

            utc += deltaUtc;
        }

        // An empty rate list stores an empty row list.
        DBHelper.useBandData(mContext).insertHeartRateList(2, heartRateInfoList, email);
    }

    private void insertSleepData(PedometerSleepData data)
    {
        Logger.test(TAG, "parsed PedometerSleepData = " + data);
        Logger.send(mContext, "parsed PedometerSleepData = " + data);

        // The stored sleep record keeps a hex string with two characters per sample, its start utc
        // and the seconds per sample; with no record for this email the packet is dropped.
        SleepInfo sleepInfo = DBHelper.useDevice(mContext).selectSleep(email);
        
        if(sleepInfo != null)
        {
            String sleepData    = sleepInfo.getSleepString();
            List<Byte> sleepList   = data.getSleeps();
    
            byte[] mSleepData = new byte[sleepList.size()];
    
            for (int s = 0; s < sleepList.size(); s++)
            {
                // Each sample byte is copied into a plain array so binaryToHex can turn it into
                // the two-characters-per-sample form of the stored string.
                mSleepData[s] = Byte.valueOf(String.valueOf(sleepList.get(s)));
            }
            String newSleepData = CommonUtils.binaryToHex(mSleepData);
            // With an empty stored string, or a packet starting before the stored start, the packet
            // itself becomes the new block, anchored at the packet's own utc and deltaUtc.
            if(sleepData == null || sleepData.length() <= 0 || (int) data.getUtc() < sleepInfo.getUtc())
            {
                int utc = (int) data.getUtc();
                int deltaUtc = data.getDeltaUtc();
                
                //db에 insert하기
                DBHelper.useDevice(mContext).restartSleep(email, utc, deltaUtc, newSleepData);
            }
            else
            {
                Logger.test(TAG, "sleepData: " + sleepData);
                Logger.test(TAG, "newSleepData: " + newSleepData);
        
                int utcOffset  = sleepInfo.getUtcOffset();       //1부터 8(1,2,4,8)
                int utc        = sleepInfo.getUtc();       //이전 utc
                // newUtc is the time just after the last stored sample. Example: utc 1000,
                // utcOffset 60 and stored "0A0B" (two samples) give 1000 + 2 * 60 = 1120.
                int newUtc     = utc+(sleepData.length()/2*utcOffset); //패킷을 추가하려는 utc
                int infoUtc    = Integer.parseInt(String.valueOf(data.getUtc()));
        
                Logger.test(TAG, "infoUtc/targetUtc = " + infoUtc + " / " + newUtc);
        
                // A later packet leaves a gap that is padded with "00" once per missing slot.
                // Example: newUtc 1120, a packet at 1240 and utcOffset 60 give two pads, "0A0B"
                // becomes "0A0B0000", and then the packet is appended.
                if(newUtc < infoUtc)    //비어 있는 시간을 채워넣기
                {
                    for (int i = 0; i < (infoUtc - newUtc) / utcOffset; i++)
                    {
                        sleepData += "00";
                    }
                }
                else    //새로 추가하려는 데이터와 이전 데이터가 겹치면 이전 데이터를 새로온 데이터로 교체하기
                {
                    // A packet at or before newUtc, but not before utc, cuts the stored string
                    // down to the samples before the packet, which replaces the overlap. Example:
                    // utc 1000, a packet at 1060 and utcOffset 60 keep 2 characters, so "0A0B"
                    // becomes "0A". Integer division drops any part-slot.
                    int subLen = (infoUtc - utc) / utcOffset * 2;
                    sleepData = sleepData.substring(0, subLen);
                }
        
                newSleepData = sleepData + newSleepData;
                //db에 update하기
                DBHelper.useDevice(mContext).updateSleep(email, newSleepData);
            }
    
            Logger.test(TAG, "slsl completeSleepData: " + newSleepData);
        }
    }

    private void makeStepStatistics()
    {
        // While the "STATISTICS" flag reads false, one full statistics build runs and the flag is
        // set; only later packets update the day and hour step tables for this email.
        if(!Preferences.getBoolean(mContext, "STATISTICS"))
        {
            DBHelper.getInstance(mContext).startSatistics();
            Preferences.setValue(mContext, "STATISTICS", true);
            Logger.test(TAG, "tcp 통계 step 진행안함");
        }
        else
        {
            Logger.test(TAG, "tcp 통계 step 진행함");
            DBHelper.useBandStepDay(mContext).insertOrUpdateStepDay(email);      //하루 step통계
            DBHelper.useBandStepHr(mContext).insertOrUpdateStepHr(email);        //시간 step통계
        }
    }

    private void makeHeartrateStatistics()
    {
        // Shares the "STATISTICS" flag with makeStepStatistics, so whichever packet type comes
        // first triggers the one full build and the other then goes straight to incremental
        // updates.
        if(!Preferences.getBoolean(mContext, "STATISTICS"))
        {
            DBHelper.getInstance(mContext).startSatistics();
            Preferences.setValue(mContext, "STATISTICS", true);
            Logger.test(TAG, "tcp 통계 heart 진행안함");
        }
        else
        {
            Logger.test(TAG, "tcp 통계 heart 진행함");
            DBHelper.useBandHeartDay(mContext).insertOrUpdateHeartDay(email);    //하루 heart 통계
            DBHelper.useBandHeartHr(mContext).insertOrUpdateHeartHr(email);      //시간별 heart 통계
        }
    }

    /**
     * Service가 최초 생성되었을때 호출 (OS)
     */
    @Override
    public void onCreate()
    {
        Logger.test(TAG, "Ziva onCreate");

        mContext = getApplicationContext();
        Logger.send(mContext, "ZivaService OnCreate");

        // The address stored by the previous instance is used until onStartCommand supplies an
        // intent extra.
        if (mAddress == null)
        {
            mAddress = Preferences.getString(mContext, "ADDRESS");
        }

        // Both alarms are cancelled and only the repeating one is registered again, so a restart
        // leaves one repeating alarm and no pending manual-close alarm.
        unregisterRestartAlarmManualClose();
        unregisterRestartAlarm();
        registerRestartAlarm();

        // Initialization is started before the service goes to the foreground.
        initialize();

        // Android O and above need a notification channel before startForeground; IMPORTANCE_NONE
        // keeps the channel's notifications from being shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,channelName, NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager service = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            service.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID).setOngoing(true).setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getString(R.string.app_running)).setPriority(NotificationCompat.PRIORITY_MAX)
                            .setCategory(Notification.CATEGORY_SERVICE).build();
            startForeground(3, notification);
        }else {
            //foreground service 적용
            Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentTitle(getString(R.string.app_running)).build();
            // Before O the notification id is the current time in seconds, cast to int.
            startForeground((int) (System.currentTimeMillis()/1000), notification); // 위에서 생성한 Notification 등록
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent)
    {
        Logger.test(TAG, "Ziva onBind");
        Logger.send(mContext, "ZivaService onBind");

        // Each client gets the same binder, whose getService returns this instance.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Logger.test(TAG, "Ziva onUnbind");
        Logger.send(mContext, "ZivaService onUnBind");

        // The unbound client's callback is dropped so no events go to a client that is gone.
        this.mZivaBandCallback = null;

        // Unless finalizeService or setManualClose set the flag first, unbinding schedules a
        // one-shot restart broadcast 10 seconds later; a manual close cancels both alarms instead.
        if(isManualClose == false)
            registerRestartAlarmManualClose();
        else
        {
            unregisterRestartAlarm();
            unregisterRestartAlarmManualClose();
        }

        isSyncThreadEnd =true;

        // The base implementation returns false, so onRebind will not be called for later binds.
        return super.onUnbind(intent);
    }

    /**
     * 메모리가 부족한 상태일 때 호출
     */
    @Override
    public void onLowMemory()
    {
        Logger.test(TAG, "# Service - onLowMemory()");

        // Tears the band link down while the service object itself stays alive.
        finalizeService();
    }

    /**
     * Service 종료 시 호출
     */
    @Override
    public void onDestroy()
    {
        Logger.send(mContext," band2 service destroy");

        Logger.test(TAG, "Ziva onDestroy");
        super.onDestroy();
        // finalizeService also cancels syncTimer and sets it to null.
        finalizeService();

        if(syncTimer != null)
        {
            syncTimer.cancel();
            syncTimer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.test(TAG, "onStartCommand");

        // onCreate, which started initialize, always runs before this; initialize's background
        // step reads mAddress whenever it runs, and later reconnects and settings use the replaced
        // value.
        if (!mAddress.equals(intent.getStringExtra(EXTRA_ADDRESS)))
        {
            mAddress = intent.getStringExtra(EXTRA_ADDRESS);
        }

        Logger.test(TAG, "mAddress = " + mAddress);
        Logger.send(mContext, "onStartCommand mAddress = "+mAddress);

        isNewDevice = intent.getBooleanExtra(EXTRA_NEW_DEVICE, false);

        // The system does not recreate the service by itself after killing it; the repeating alarm
        // from registerRestartAlarm is what brings it back.
        return START_NOT_STICKY;
    }

    /**
     * 동기화 서비스 실행 조건 확인 (online 사용자)
     */
    private void startSyncService()
    {
        Logger.send(mContext,emailForLog()+" band2 startSyncService()");
        // A user counts as online when the application's setting info says so, or, without setting
        // info, when the TB_USER row for email has TYPE equal to UserType.ONLINE; the cursor is
        // closed on every branch.
        if (((RenleLio) getApplication()).getSettingInfo() != null && ((RenleLio) getApplication()).getSettingInfo().isOnline())
        {
            Logger.send(mContext," band2 startSyncService()");

            syncThreadStart();
        }
        else
        {
            Cursor userCursor = DBHelper.useUser(mContext).selectUser(email);
            if(userCursor.getCount()>0)
            {
                userCursor.moveToFirst();
                if(userCursor.getString(userCursor.getColumnIndex("TYPE")).equals(String.valueOf(UserType.ONLINE)))
                {
                    Logger.send(mContext," band2 startSyncService() online");

                    syncThreadStart();
                }
                else
                {
                    Logger.test(TAG,"오프라인 유저이기때문에 서비스에서 sync 시작 안함");

                    Logger.send(mContext," band2 startSyncService() offline");
                }
            }
            else
            {
                Logger.test(TAG,"유저 정보 없음");

                Logger.send(mContext," band2 startSyncService() user info empty");
            }
            userCursor.close();

        }
    }

    /**
     * Each call creates a new Timer, whose SyncTask first runs after 1000 ms and then every 300000
     * ms.
     */
    private void syncThreadStart()
    {
        Logger.test(TAG,"타이머 동기화 5분후 시작");
        syncTask = new SyncTask(isSyncThreadEnd, TAG, mContext, email);
        syncTask = new SyncTask(isSyncThreadEnd, "ZivaBandService", mContext, email);

        syncTimer = new Timer();
        syncTimer.schedule(new SyncTask(isSyncThreadEnd, TAG, mContext,email), 1000, 300000); // 5분 주기
    }

    /**
     * 블루투스 비연결 상태일때 리커넥트 시켜줌
     */
    private void startReconnector()
    {
        Logger.test(TAG, "ziva startReconnector = " + mIsStopping + " state() = " + mBleState);
        Logger.send(mContext, "ziva startReconnector = " + mIsStopping + " state() = " + mBleState);

        // 서비스가 종료 중이면 재접속 시도를 하지 않는다.
        if ((mIsStopping == false) && (mBleState == DeviceConnectState.DISCONNECTED))
        {
            BandReconnector reconnector = new BandReconnector(this);
            reconnector.postDelayed(3000);
        }
    }

    /**
     * Rebuilds the link from a fresh scan instead of the hand-built record used by initialize, so
     * the library gets the band's real advertised details.
     */
    public void reconnect()
    {
        Logger.test(TAG, "try reconnect" + mAddress + " lsBleManager isInit = " + LsBleManager.getInstance().hasInitialized());
        Logger.send(mContext, "try reconnect" + mAddress + " lsBleManager isInit = " + LsBleManager.getInstance().hasInitialized());

        //측정데이터를 수신하는 리시버 서비스를 명시적으로 멈춘다
        LsBleManager.getInstance().stopDataReceiveService();
        Logger.test(TAG, "ziva stopDataReceiveService for reconnect");

        //pair할 디바이스의 macaddress로 기존 pair했던 디바이스를 삭제한다
        LsBleManager.getInstance().deleteMeasureDevice(mAddress);

        //pedometer 타입으로 ble 주변 장치를 scan한다
        Logger.test(TAG, "ziva search device start");
        // Only pedometer devices are scanned for; results with other addresses are ignored and the
        // scan keeps going until the stored address is found.
        LsBleManager.getInstance().searchLsDevice(new SearchCallback()
        {
            @Override
            public void onSearchResults(LsDeviceInfo lsDeviceInfo)
            {
                Logger.test("search ziva info === " + lsDeviceInfo + "----------------------------------------------------------------------");
                // With mAddress null, equals on the scanned address is false, so nothing is
                // paired.
                if(lsDeviceInfo.getMacAddress().equals(mAddress))
                {
                    Logger.test("equals");

                    //pair 및 연결을 위해 블루투스 주변 장치 scan을 명시적으로 멈춘다
                    LsBleManager.getInstance().stopSearch();

                    //ble manager에 새로운 deviceInfo를 저장한다
                    LsBleManager.getInstance().addMeasureDevice(lsDeviceInfo);

                    //callback을 이용하여 측정 데이터 수신 서비스를 실행한다
                    LsBleManager.getInstance().startDataReceiveService(mDataCallback);

                    //저장된 deviceInfo와 pair callback을 이용하여 pair 및 연결 요청을 한다
                    LsBleManager.getInstance().pairingWithDevice(lsDeviceInfo, mPairCallback);
                }
            }
        }, getDeviceTypes(), BroadcastType.ALL);
    }

    /**
     * Service를 종료한다.
     */
    public void finalizeService()
    {
        Logger.test("finalize zivaBandService");
        // Setting the flag here makes a later onUnbind cancel both restart alarms instead of
        // scheduling a new one.
        isManualClose = true;
        Logger.test(TAG,"finalizeService isManualClose = "+isManualClose);

        Logger.send(mContext,"band2 finalizeService " + mAddress + " lsBleManager isInit = " + LsBleManager.getInstance().hasInitialized()+" isManualClose = "+isManualClose);
        // Blocks startReconnector, so disconnects caused by the teardown below don't start a new
        // connection.
        mIsStopping = true;

        mZivaBandCallback = null;

        //측정데이터를 수신하는 서비스를 명시적으로 멈춘다
        BTCentralManager.getInstance().getLsBleManager().stopDataReceiveService();
        //pair했던 디바이스 설정을 초기화 시킨다
        Logger.test("macAddress = " + mAddress);
        // The registered device is cleared and deleted by address so a later initialize or
        // reconnect starts from an empty device list.
        LsBleManager.getInstance().setMeasureDevice(null);
        LsBleManager.getInstance().deleteMeasureDevice(mAddress);

        //메시지 서비스를 종료한다
        LsBleManager.getInstance().unregisterMessageService();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when onLowMemory has already run this method before onDestroy
        // does.
        try
        {
            unregisterReceiver(mBroadcastReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.test(TAG,e.getMessage());
        }

        if(syncTimer != null)
        {
            syncTimer.cancel();
            syncTimer = null;
        }
        isSyncThreadEnd = true;
    }

    public void registerRestartAlarm()
    {
        Log.e(TAG, "registerRestartAlarm " + mAddress);
        Logger.send(mContext, "registerRestartAlarm " + mAddress);

        // The repeating alarm fires a broadcast to RestartService that carries the address.
        Intent intent = new Intent(this, RestartService.class);
        intent.putExtra("address", mAddress);
        intent.setAction("ACTION.RESTART.ZIVA.SERVICE.KILLED");
        // Request code 4 together with this action identifies the repeating restart alarm.
        // unregisterRestartAlarm builds the same class, action and code so that its PendingIntent
        // matches and can be cancelled; the "address" extra plays no part in that match, so the
        // matching PendingIntent that unregister made is updated to carry it.
        PendingIntent sender = PendingIntent.getBroadcast(this, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Elapsed-realtime time keeps counting through sleep and is not moved by wall-clock
        // changes. Example: elapsedRealtime 100000 gives a first alarm at 115000 ms, then every
        // 10000 ms after that.
        long firstTime = SystemClock.elapsedRealtime();
        Log.e(TAG, "firstTime = " + CommonUtils.convertDateTimeStr(firstTime));
        firstTime += 10 * 1000;
        firstTime += 5 * 1000;
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
                10 * 1000, sender);
    }

    public void registerRestartAlarmManualClose()
    {
        Logger.test(TAG, "registerRestartAlarmManualClose " + mAddress);
        Logger.send(mContext, "registerRestartAlarmManualClose " + mAddress);

        // A one-shot alarm with its own action and request code 3, so it never matches or replaces
        // the repeating alarm that uses code 4.
        Intent intent = new Intent(this, RestartService.class);
        intent.putExtra("address", mAddress);
        intent.setAction("ACTION.RESTART.ZIVA.MANUAL.CLOSE");
        PendingIntent sender = PendingIntent.getBroadcast(this, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Uses wall-clock time with RTC_WAKEUP: it fires once, 10 seconds after the unbind.
        long firstTime = System.currentTimeMillis();
        firstTime += 10 * 1000;
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, firstTime, sender);
    }

    public void unregisterRestartAlarm()
    {
        Logger.test(TAG, "unregisterRestartAlarm");
        Logger.send(mContext, "unregisterRestartAlarm");

        // Rebuilds the intent with the same component, action and request code as
        // registerRestartAlarm; extras are not part of PendingIntent matching, so leaving out the
        // address still matches.
        Intent intent = new Intent(this, RestartService.class);
        intent.setAction("ACTION.RESTART.ZIVA.SERVICE.KILLED");
        PendingIntent sender = PendingIntent.getBroadcast(this, 4, intent, 0);

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    public void unregisterRestartAlarmManualClose()
    {
        Logger.test(TAG, "unregisterRestartAlarmManualClose");
        Logger.send(mContext, "unregisterRestartAlarmManualClose");

        Intent intent = new Intent(this, RestartService.class);
        intent.setAction("ACTION.RESTART.ZIVA.MANUAL.CLOSE");
        // Matches registerRestartAlarmManualClose by action and request code 3 so the pending
        // one-shot alarm is cancelled.
        PendingIntent sender = PendingIntent.getBroadcast(this, 3, intent, 0);

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
    /**
     * ziva ble 모듈 변수 설정
     */
    PairCallback mPairCallback = new PairCallback()
    {
        @Override
        public void onPairResults(LsDeviceInfo lsDeviceInfo, int i)
        {
            Logger.test("pair callback ==================================");
            Logger.test("pair callback lsDeviceInfo = " + lsDeviceInfo.toString() + " i = " + i);
            Logger.send(mContext,"pair callback lsDeviceInfo = " + lsDeviceInfo.toString() + " i = " + i);

            super.onPairResults(lsDeviceInfo, i);
        }
    };

    /**
     * Receives every connection change and measurement packet for the band registered in
     * initialize or reconnect.
     */
    ReceiveDataCallback mDataCallback = new ReceiveDataCallback()
    {

        @Override
        public void onCallerServiceStateChange(String s, CallerServiceState callerServiceState)
        {
            Logger.send(mContext,"onCallerServiceStateChange callerServiceState change = " + callerServiceState);

            super.onCallerServiceStateChange(s, callerServiceState);
        }

        /**
         * 블루투스 연결 상태 변경시 처리해야 할 일들
         * - 연결 성공 시 사용자 정보와 밴드 설정을 전송한다.
         * - 연결 실패 또는 해제 시 다시 연결을 시도한다.
         */
        @Override
        public void onDeviceConnectStateChange(DeviceConnectState state, String s)
        {
            Logger.test(TAG, "onDeviceConnectStateChange Connection state change = " + state);
            Logger.send(mContext,"onDeviceConnectStateChange Connection state change = " + state);

            // The state is recorded before any branch, so startReconnector, which checks for
            // DISCONNECTED, sees the new value.
            mBleState = state;

            // -- 연결 성공 시 처리
            if (state.equals(DeviceConnectState.CONNECTED_SUCCESS))
            {
                // A successful connection lifts the stop flag, so later disconnects schedule
                // reconnects again.
                mIsStopping = false;

                PedometerUserInfo pedometerUserInfo = DBHelper.useUser(ZivaBandService.this).selectZivaUserSetting(email);
                // The weight comes from the latest data row for this email; with no row, 65.0 is
                // sent.
                Cursor statisticsCursor = DBHelper.useData(ZivaBandService.this).selectLastDataFromEmail(email);
                if(statisticsCursor.getCount()>0)
                {
                    statisticsCursor.moveToFirst();
                    pedometerUserInfo.setWeight(statisticsCursor.getFloat(statisticsCursor.getColumnIndex("WEIGHT")));
                }
                else
                    pedometerUserInfo.setWeight(65.0f);
                statisticsCursor.close();
                //목표 기준을 걸음으로 설정
                pedometerUserInfo.setTargetState(PedometerTargetState.STEP);

                // The weekly target comes from the band setting row of type 0 for this address,
                // otherwise defaultStepGoal.
                Cursor bandCursor = DBHelper.useBandSetting(ZivaBandService.this).selectBandSetting(mAddress,0);
                if(bandCursor.getCount()>0)
                    pedometerUserInfo.setWeekTargetSteps(bandCursor.getInt(bandCursor.getColumnIndex("WEEK_TARGET_VALUE")));
                else
                    pedometerUserInfo.setWeekTargetSteps(defaultStepGoal);
                bandCursor.close();

                LsBleManager.getInstance().updatePedometerUserInfo(mAddress, pedometerUserInfo, new OnSettingListener()
                {
                    @Override
                    public void onFailure(int errorCode)
                    {
                        Logger.test(TAG,"ziva connect user setting fail = "+errorCode);
                        Logger.send(mContext,"ziva connect user setting fail = "+errorCode);

                        super.onFailure(errorCode);
                    }

                    @Override
                    public void onSuccess(String result)
                    {
                        Logger.test(TAG,"ziva connect user setting success = "+result);
                        Logger.send(mContext,"ziva connect user setting success = "+result);

                        super.onSuccess(result);
                    }
                });

                // User info is requested first, then every setting group is sent; each request
                // reports through its own listener, which only logs.
                setSevedOrDefaultSetting();

                mBleState = DeviceConnectState.CONNECTED_SUCCESS;
            }
            else if (state.equals(DeviceConnectState.CONNECTED_FAILED))
            {
                // -- 연결 실패 시 처리
                startReconnector();
            }
            else if (state.equals(DeviceConnectState.DISCONNECTED))
            {
                // -- 연결 해제 상황
                startReconnector();
            }
            else if (state.equals(DeviceConnectState.CONNECTING))
            {

            }
            else if (state.equals(DeviceConnectState.UNKNOWN))
            {

            }

            // 연결 상태 변경 콜백
            Logger.test(TAG, "zivabandCallback =   " + mZivaBandCallback + " bleState = " + mBleState);
            // CONNECTING and UNKNOWN only update mBleState before this point; every state is then
            // reported to the client as an int code.
            Logger.send(mContext,"zivabandCallback =   " + mZivaBandCallback + " bleState = " + mBleState);
            if (mZivaBandCallback != null)
            {
                // CONNECTED_FAILED and UNKNOWN have no code of their own and reach the client as
                // 0, the same as DISCONNECTED.
                mZivaBandCallback.onStateChanged(DeviceConnStateToInt(mBleState));
            }

            super.onDeviceConnectStateChange(state, s);
        }

        // Sends each setting group in turn: call reminder, heart detection, step goal, sedentary
        // reminder, night mode, screen mode, wearing side, time format, page order, app message
        // filters and alarms. Each comes from the database row for this address and type code when
        // one exists, otherwise from built-in defaults.
        private void setSevedOrDefaultSetting()
        {
            Logger.test(TAG, "setting after connect, connection state = " + LsBleManager.getInstance().checkDeviceConnectState(mAddress));
            Logger.send(mContext,"setting after connect, connection state = " + LsBleManager.getInstance().checkDeviceConnectState(mAddress));

            // logTag is reassigned for each group, so each listener captures its own final copy;
            // the anonymous classes can only use effectively final locals.
            String logTag = "";

            //디바이스 call reminder관련 세팅
            final PedometerCallReminderInfo callReminderInfo = new PedometerCallReminderInfo();
            Cursor alarmCursor = DBHelper.useZivaBandSetting(getApplicationContext()).selectBandReminderSetting(mAddress, 0);
            callReminderInfo.setRemindType(1);
            if(alarmCursor.getCount()>0)
            {
                logTag = "저장된 ";

                int vibrationIntensity = alarmCursor.getInt(alarmCursor.getColumnIndex("VIBRATION_INTENSITY"));

                // The stored delay is sent plus one, so a stored 0 becomes 1, which is also the
                // default.
                callReminderInfo.setVibrationDelay(alarmCursor.getInt(alarmCursor.getColumnIndex("DELAY_TIME"))+1);
                callReminderInfo.setVibrationMode(getVibrationMode(alarmCursor.getInt(alarmCursor.getColumnIndex("VIBRATION_MODE"))));
                // Intensity 1 is half the stored intensity plus one and intensity 2 is the stored
                // value. Example: a stored 8 sends 5 and 8.
                callReminderInfo.setVibrationIntensity1((int) (vibrationIntensity/2)+1);
                callReminderInfo.setVibrationIntensity2(vibrationIntensity);
                callReminderInfo.setVibrationTime(alarmCursor.getInt(alarmCursor.getColumnIndex("VIBRATION_TIME")));
                callReminderInfo.setEnableRemind(alarmCursor.getInt(alarmCursor.getColumnIndex("ENABLE"))==1);
            }
            else
            {
                logTag = "기본값 ";

                callReminderInfo.setVibrationDelay(1);
                callReminderInfo.setVibrationMode(VibrationMode.CONTINUOUS_VIBRATION);
                callReminderInfo.setVibrationIntensity1(5);
                callReminderInfo.setVibrationIntensity2(9);
                callReminderInfo.setVibrationTime(10);
                callReminderInfo.setEnableRemind(true);
            }
            alarmCursor.close();

            Logger.test("insert default call reminder" + " LsBleManager = " + LsBleManager.getInstance() + " macAddress= " + mAddress + " callReminderInfo = " + callReminderInfo);
            Logger.send(mContext,"insert default call reminder" + " LsBleManager = " + LsBleManager.getInstance() + " macAddress= " + mAddress + " callReminderInfo = " + callReminderInfo);

            final String finalLogTag = logTag;
            LsBleManager.getInstance().updatePedometerCallRemind(mAddress, true, callReminderInfo, new OnSettingListener()
            {
                @Override
                public void onFailure(int errorCode)
                {
                    Log.e(TAG, finalLogTag + "callreminder 설정 실패 = " + errorCode);

                    super.onFailure(errorCode);
                }

                @Override
                public void onSuccess(String result)
                {
                    Log.e(TAG, finalLogTag + "callReminder 설정 성공 = " + result);
                    super.onSuccess(result);
                }
            });

            //심박 설정
            HeartRateDetectionMode heartRateDetectionMode = HeartRateDetectionMode.OPEN;
            Cursor heartCursor = DBHelper.useBandSetting(getApplicationContext()).selectBandHeartSetting(mAddress, 2);
            if(heartCursor.getCount()>0)    //저장된 값이 있을 경우
            {
                logTag = "저장된 ";
                // A stored HEART_RATE of 1 turns detection on and any other value turns it off;
                // with no row it stays on.
                heartRateDetectionMode =  heartCursor.getInt(heartCursor.getColumnIndex("HEART_RATE")) == 1?HeartRateDetectionMode.OPEN:HeartRateDetectionMode.CLOSE;
            }
            else
                logTag = "기본값 ";
            heartCursor.close();

            String finalLogTag1 = logTag;
            LsBleManager.getInstance().updatePedometerHeartDetectionMode(mAddress, heartRateDetectionMode, new OnSettingListener()
            {
                @Override
                public void onFailure(int errorCode)
                {
                    Log.e(TAG, finalLogTag1 + "심박 detection 설정 fail = " + errorCode);

                    super.onFailure(errorCode);
                }

                @Override
                public void onSuccess(String result)
                {
                    Log.e(TAG, finalLogTag1 + "심박 detection 설정 success = " + result);
                    super.onSuccess(result);
                }
            });

            //step목표 설정
            int pedometerGoal = 10000;
            // The step goal is sent again on its own, from the same row as the weekly target in
            // the user info, falling back to 10000.
            Cursor settingCursor = DBHelper.useBandSetting(ZivaBandService.this).selectBandSetting(mAddress,0);
            if(settingCursor.getCount()>0)
            {
                pedometerGoal = settingCursor.getInt(settingCursor.getColumnIndex("WEEK_TARGET_VALUE"));
                logTag = "저장된 ";
            }
            else
                logTag = "기본값 ";
            settingCursor.close();

            String finalLogTag2 = logTag;

            LsBleManager.getInstance().updatePedometerStepGoal(mAddress,true, pedometerGoal, new OnSettingListener()
            {
                @Override
                public void onFailure(int errorCode)
                {
                    Log.e(TAG, finalLogTag2 +"목표 설정 fail = " + errorCode);

                    super.onFailure(errorCode);
                }

                @Override
                public void onSuccess(String result)
                {
                    Log.e(TAG, finalLogTag2 +"목표 설정 success = " + result);
                    super.onSuccess(result);
                }
            });

            //오래 앉아있음 알람
            PedometerSedentaryInfo sedentaryInfo = new PedometerSedentaryInfo();
            List<WeekDay> repeat = new ArrayList<>();
            Cursor repeatCursor = DBHelper.useZivaBandSetting(getApplicationContext()).selectSedentarySetting(mAddress, 6);
            if(repeatCursor.getCount()>0)
            {
                logTag = "저장된 ";
                // Days are found by digit containment, 0 for Sunday up to 6 for Saturday. Example:
                // "1,3,5" gives Monday, Wednesday and Friday. A null string leaves the repeat list
                // empty.
                String days= repeatCursor.getString(repeatCursor.getColumnIndex("DAYS"));
                if(days!=null)
                {
                    if(days.contains(String.valueOf(0)))
                        repeat.add(WeekDay.SUNDAY);
                    if(days.contains(String.valueOf(1)))
                        repeat.add(WeekDay.MONDAY);
                    if(days.contains(String.valueOf(2)))
                        repeat.add(WeekDay.TUESDAY);
                    if(days.contains(String.valueOf(3)))
                        repeat.add(WeekDay.WEDNESDAY);
                    if(days.contains(String.valueOf(4)))
                        repeat.add(WeekDay.THURSDAY);
                    if(days.contains(String.valueOf(5)))
                        repeat.add(WeekDay.FRIDAY);
                    if(days.contains(String.valueOf(6)))
                        repeat.add(WeekDay.SATURDAY);
                }


                sedentaryInfo.setEnableSedentaryReminder(repeatCursor.getInt(repeatCursor.getColumnIndex("ENABLE"))==1);
                sedentaryInfo.setReminderStartTime(repeatCursor.getString(repeatCursor.getColumnIndex("START_TIME")));
                sedentaryInfo.setReminderEndTime(repeatCursor.getString(repeatCursor.getColumnIndex("END_TIME")));
                sedentaryInfo.setEnableSedentaryTime(repeatCursor.getInt(repeatCursor.getColumnIndex("ALERT_WAIT_TIME")));
            }
            else
            {
                logTag = "기본값 ";

                // With no saved row, the reminder is on every day from 09:00 to 18:00 with a time
                // value of 60.
                repeat.add(WeekDay.SUNDAY);
                repeat.add(WeekDay.MONDAY);
                repeat.add(WeekDay.TUESDAY);
                repeat.add(WeekDay.WEDNESDAY);
                repeat.add(WeekDay.THURSDAY);
                repeat.add(WeekDay.FRIDAY);
                repeat.add(WeekDay.SATURDAY);

                sedentaryInfo.setEnableSedentaryReminder(true);
                sedentaryInfo.setReminderStartTime("09:00");
                sedentaryInfo.setReminderEndTime("18:00");
                sedentaryInfo.setEnableSedentaryTime(60);
            }
            repeatCursor.close();

            // The vibration fields are fixed for both saved and default settings.
            sedentaryInfo.setRepeatDay(repeat);
            sedentaryInfo.setVibrationDuration(0);//저장된 값에 시간없음
            sedentaryInfo.setVibrationMode(VibrationMode.CONTINUOUS_VIBRATION);
            sedentaryInfo.setVibrationIntensity1(0);
            sedentaryInfo.setVibrationIntensity2(0);

            List<PedometerSedentaryInfo> sedentaryInfoList = new ArrayList<>();
            sedentaryInfoList.add(sedentaryInfo);


            String  finalLogTag3 = logTag;
            LsBleManager.getInstance().updatePedometerSedentary(mAddress, true, sedentaryInfoList, new OnSettingListener()
            {
                @Override
                public void onFailure(int errorCode)
                {
                    Log.e(TAG, finalLogTag3 +"오래앉음 알람 설정 failure = " + errorCode);

                    super.onFailure(errorCode);
                }

                @Override
                public void onSuccess(String result)
                {
                    Log.e(TAG, finalLogTag3 +"오래앉음 알람 설정 success = " + result);
                    super.onSuccess(result);
                }
            });

            //야간모드 설정
            String start = "23:00",end = "07:00";//디폴트 시간
            boolean onOff = false;      //디폴트 스위치
            // Defaults are night mode off from 23:00 to 07:00; a saved row replaces the switch and
            // both times.
            Cursor nightModeCursor = DBHelper.useZivaBandSetting(getApplicationContext()).selectNightModeSetting(mAddress, 4);
            if(nightModeCursor.getCount()>0)
            {
                logTag = "저장된 ";
                onOff   = nightModeCursor.getInt(nightModeCursor.getColumnIndex("ENABLE"))==1;
                start   = nightModeCursor.getString(nightModeCursor.getColumnIndex("START_TIME"));
                end     = nightModeCursor.getString(nightModeCursor.getColumnIndex("END_TIME"));
            }
            else
                logTag = "기본값 ";
            nightModeCursor.close();
            PedometerNightMode nightMode = new PedometerNightMode(start,end);
            String finalLogTag4 = logTag;


            LsBleManager.getInstance().updatePedometerNightMode(mAddress, onOff, nightMode, new OnSettingListener()
            {
                @Override
                public void onSuccess(String result)
                {
                    Logger.test(TAG, finalLogTag4 +"야간 모드 설정 성공 = " + result);
                    super.onSuccess(result);
                }

                @Override
                public void onFailure(int errorCode)
                {
                    Logger.test(TAG, finalLogTag4 +"야간 모드 설정 실패 = " + errorCode);
                    super.onFailure(errorCode);
                }
            });

            //화면 방향 설정
            PedometerScreenMode screenMode = PedometerScreenMode.VERTICAL;
            Cursor screenOrientationCursor = DBHelper.useZivaBandSetting(getApplicationContext()).selectModeSetting(mAddress, 5);
            if(screenOrientationCursor.getCount()>0)
            {
                logTag = "저장된 ";
                // MODE 0 means horizontal and any other value vertical; vertical is the default.
                screenMode = screenOrientationCursor.getInt(screenOrientationCursor.getColumnIndex("MODE"))==0?PedometerScreenMode.HORIZONTAL:PedometerScreenMode.VERTICAL;
            }
            else
                logTag = "기본값 ";
            screenOrientationCursor.close();

            String finalLogTag5 = logTag;
            LsBleManager.getInstance().updatePedometerScreenMode(mAddress, screenMode, new OnSettingListener()
            {
                @Override
                public void onSuccess(String result)
                {
                    Logger.test(TAG, finalLogTag5 +"화면 방향 설정 success = " + result);
                    super.onSuccess(result);
                }

                @Override
                public void onFailure(int errorCode)
                {
                    Logger.test(TAG, finalLogTag5 +"화면 방향 설정 failure = " + errorCode);
                    super.onFailure(errorCode);
                }
            });

            //착용 모드 설정
            PedometerWearingStyles wearingStyles = PedometerWearingStyles.LEFT;
            Cursor wearModeCursor = DBHelper.useZivaBandSetting(getApplicationContext()).selectModeSetting(mAddress, 6);
            if(wearModeCursor.getCount()>0)
            {
                logTag = "저장된 ";
                // MODE 0 means left and any other value right; left is the default.
                wearingStyles = wearModeCursor.getInt(wearModeCursor.getColumnIndex("MODE"))==0?PedometerWearingStyles.LEFT:PedometerWearingStyles.RIGHT;
            }
            else
                logTag = "기본값 ";
            wearModeCursor.close();

            String finalLogTag6 = logTag;
            LsBleManager.getInstance().updatePedometerWearingStyles(mAddress, wearingStyles, new OnSettingListener()
            {
                @Override
                public void onSuccess(String result)
                {
                    Logger.test(TAG, finalLogTag6 +"착용모드 설정 성공 = " + result);
                    super.onSuccess(result);
                }

                @Override
                public void onFailure(int errorCode)
                {
                    Logger.test(TAG, finalLogTag6 +"착용모드 설정 실패 = " + errorCode);
                    super.onFailure(errorCode);
                }
            });

            //시간 모드 설정
            HourSystem hourSystem = HourSystem.HOUR_12;
            Cursor timeModeCursor = DBHelper.useZivaBandSetting(getApplicationContext()).selectModeSetting(mAddress, 9);
            if(timeModeCursor.getCount()>0)
            {
                logTag = "저장된 ";
                // MODE 0 means 12-hour and any other value 24-hour; 12-hour is the default.
                hourSystem =  timeModeCursor.getInt(timeModeCursor.getColumnIndex("MODE"))==0?HourSystem.HOUR_12:HourSystem.HOUR_24;
            }
            else
                logTag = "기본값 ";
            timeModeCursor.close();

            String finalLogTag7 = logTag;
            LsBleManager.getInstance().updateDeviceTimeFormat(mAddress, hourSystem, new OnSettingListener()
            {
                @Override
                public void onFailure(int errorCode)
                {
                    Logger.test(TAG, finalLogTag7 +"default 12시간 모드 설정 failure = " + errorCode);
                    super.onFailure(errorCode);
                }

                @Override
                public void onSuccess(String result)
                {
                    Logger.test(TAG, finalLogTag7 +"default 12시간 모드 설정 success = " + result);
                    super.onSuccess(result);
                }
            });

            //화면 순서 설정 (TIME, STEP, CALORIE, DISTANCE, HEARTRATE, RUNNING)
            List<PedometerPage> pages = new ArrayList<>();
            Cursor screenOrderCursor = DBHelper.useZivaBandSetting(getApplicationContext()).selectDisplayOrderSettingList(mAddress, 7);
            if(screenOrderCursor.getCount()>0)
            {
                logTag = "저장된 ";
                String displayTime = screenOrderCursor.getString(screenOrderCursor.getColumnIndex("DISPLAY_TIME"));                  //저장된 순서값
                String displayEnableSetting = screenOrderCursor.getString(screenOrderCursor.getColumnIndex("DISPLAY_ENABLE_SETTING"));   //저장된 스위치값


                // The two comma lists are paired by index, and the loop stops at the shorter one.
                String[] values = displayTime.split(",");
                String[] enablesValues = displayEnableSetting.split(",");

                for (int i = 0; i < values.length && i < enablesValues.length; i++)
                {
                    // Only pages whose enable value is above 0 are sent, in stored order; names
                    // other than the six handled are skipped. Example: "TIME,STEP,CALORIES" with
                    // "1,0,1" sends TIME then CALORIE.
                    if (Integer.parseInt(enablesValues[i])>0)
                    {
                        if (values[i].equals("STEP"))
                            pages.add(PedometerPage.STEP);
                        else if (values[i].equals("CALORIES"))
                            pages.add(PedometerPage.CALORIE);
                        else if (values[i].equals("DISTANCE"))
                            pages.add(PedometerPage.DISTANCE);
                        else if (values[i].equals("HEARTRATE"))
                            pages.add(PedometerPage.HEARTRATE);
                        else if (values[i].equals("TIME"))
                            pages.add(PedometerPage.TIME);
                        else if(values[i].equals("RUNNING"))
                            pages.add(PedometerPage.RUNNING);
                    }
                }
            }
            else
            {
                // With no saved order, all six pages are sent in this default order.
                logTag = "기본값 ";
                pages.add(PedometerPage.TIME);
                pages.add(PedometerPage.STEP);
                pages.add(PedometerPage.CALORIE);
                pages.add(PedometerPage.DISTANCE);
                pages.add(PedometerPage.HEARTRATE);
                pages.add(PedometerPage.RUNNING);
            }

            screenOrderCursor.close();
            String finalLogTag8 = logTag;
            LsBleManager.getInstance().updatePedometerPageSequence(mAddress, pages, new OnSettingListener()
            {
                @Override
                public void onFailure(int errorCode)
                {
                    Log.e(TAG, finalLogTag8 + "화면 순서 설정 결과 fail = " + errorCode);
                    super.onFailure(errorCode);
                }

                @Override
                public void onSuccess(String result)
                {
                    Log.e(TAG, finalLogTag8 +"화면 순서 설정 결과 success = " + result);
                    super.onSuccess(result);
                }
            });

            //메시지 알림은 앱별로 개별 세팅
            AppMessage sms = new AppMessage(MessageType.SMS);
            AppMessage kakaoTalk = new AppMessage(MessageType.KAKAO);
            AppMessage line = new AppMessage(MessageType.LINE);
            AppMessage googleMail = new AppMessage(MessageType.GMAIL);
            AppMessage facebook = new AppMessage(MessageType.FACEBOOK);
            AppMessage twitter = new AppMessage(MessageType.TWITTER);
            AppMessage renleLio = new AppMessage(MessageType.SE_WELLNESS);

            // MESSAGE_SETTING is a comma list by position: SMS, KAKAO, LINE, GMAIL, FACEBOOK,
            // TWITTER, SE_WELLNESS. It needs at least seven entries, because every index up to 6
            // is read.
            Cursor messageCursor = DBHelper.useZivaBandSetting(getApplicationContext()).selectBandMessageReminderSetting(mAddress, 1);
            if(messageCursor.getCount()>0)
            {
                String message = messageCursor.getString(messageCursor.getColumnIndex("MESSAGE_SETTING"));
                String[] messageArray = message.split(",");
                for (int i = 0; i < 7; i++)
                {
                    switch (i)
                    {
                        case 0:
                            // Boolean.parseBoolean gives true only for "true" in any letter case;
                            // any other entry turns that app's filter off.
                            LsBleManager.getInstance().setAppMessageFilter(mAddress, Boolean.parseBoolean(messageArray[i]), sms);
                            break;
                        case 1:
                            LsBleManager.getInstance().setAppMessageFilter(mAddress, Boolean.parseBoolean(messageArray[i]), kakaoTalk);
                            break;
                        case 2:
                            LsBleManager.getInstance().setAppMessageFilter(mAddress, Boolean.parseBoolean(messageArray[i]), line);
                            break;
                        case 3:
                            LsBleManager.getInstance().setAppMessageFilter(mAddress, Boolean.parseBoolean(messageArray[i]), googleMail);
                            break;
                        case 4:
                            LsBleManager.getInstance().setAppMessageFilter(mAddress, Boolean.parseBoolean(messageArray[i]), facebook);
                            break;
                        case 5:
                            LsBleManager.getInstance().setAppMessageFilter(mAddress, Boolean.parseBoolean(messageArray[i]), twitter);
                            break;
                        case 6:
                            LsBleManager.getInstance().setAppMessageFilter(mAddress, Boolean.parseBoolean(messageArray[i]), renleLio);
                            break;
                    }
                }
                Logger.test(TAG,"저장된 message 설정 = "+message);
            }
            else
            {
                // With no saved row, all seven app message filters are turned off.
                for (int i = 0; i < 7; i++)
                {
                    switch (i)
                    {
                        case 0:
                            LsBleManager.getInstance().setAppMessageFilter(mAddress, false, sms);
                            break;
                        case 1:
                            LsBleManager.getInstance().setAppMessageFilter(mAddress, false, kakaoTalk);
                            break;
                        case 2:
                            LsBleManager.getInstance().setAppMessageFilter(mAddress, false, line);
                            break;
                        case 3:
                            LsBleManager.getInstance().setAppMessageFilter(mAddress, false, googleMail);
                            break;
                        case 4:
                            LsBleManager.getInstance().setAppMessageFilter(mAddress, false, facebook);
                            break;
                        case 5:
                            LsBleManager.getInstance().setAppMessageFilter(mAddress, false, twitter);
                            break;
                        case 6:
                            LsBleManager.getInstance().setAppMessageFilter(mAddress, false, renleLio);
                            break;
                    }
                }
                Logger.test(TAG,"기본값 message 설정");
            }
            messageCursor.close();

            //알람 설정
            zivaAlarmSet();
        }

        @Override
        public void onReceivePedometerMeasureData(Object object, PacketProfile packetProfile, String address)
        {
            // The use date is updated for every packet, whatever its profile, before the packet is
            // dispatched.
            String log = "receive measure data = " + object + " packetProfile = " + packetProfile;
            Logger.test(log);
            Logger.send(mContext,log);

            //디바이스 사용일 갱신
            DBHelper.useDevice(mContext).updateUseDate(email);

            // The cast in each case relies on the library pairing each profile with that object
            // type; profiles not listed here are only logged.
            switch (packetProfile)
            {
                case SPORTS_STATUS_DATA:
                {
                    //뛰기모드 측정상태
                    Logger.send(ZivaBandService.this,"receive running status data = " + object);
                    PedometerRunningStatus runningStatus = (PedometerRunningStatus) object;

                    Logger.test(TAG, "running status parsed data = " + object);

                    insertRunningStatus(runningStatus);

                    // The running screen is refreshed only when its fragment instance exists;
                    // running packets don't notify mZivaBandCallback.
                    if(RunningModeMainFragment.getInstance()!=null)
                        RunningModeMainFragment.getInstance().updateUI();
                }
                break;
                case RUNNING_HEART_RATE_DATA:
                {
                    //뛰기모드 심박정보
                    Logger.send(ZivaBandService.this,"receive running heartrate data = " + object);
                    PedometerHeartRateData runningHeartrate = (PedometerHeartRateData) object;

                    Logger.test(TAG, "running heart parsed data = " + object);

                    insertRunningHeartData(runningHeartrate);

                    if(RunningModeMainFragment.getInstance()!=null)
                        RunningModeMainFragment.getInstance().updateUI();
                }
                break;
                case RUNNING_CALORIE_DATA:
                {
                    //뛰기모드 칼로리정보
                    Logger.send(ZivaBandService.this,"receive running calories data = " + object);

                    PedometerRunningCalorieData runningCalorieData = (PedometerRunningCalorieData) object;

                    Logger.test(TAG, "running claories parsed data = " + object);

                    insertRunningCaloriesData(runningCalorieData);

                    if(RunningModeMainFragment.getInstance()!=null)
                        RunningModeMainFragment.getInstance().updateUI();
                }
                break;
                case PER_HOUR_MEASUREMENT_DATA: //시간별 활동량 프로파일일 경우
                {
                    List hourData = (List) object;

                    Logger.test(TAG, "parsed PedometerHourdata = " + object);

                    // Type 1 marks hourly activity rows and type 0, in the daily case below, marks
                    // daily rows in the same table.
                    DBHelper.useBandData(mContext).insertZivaActivityList(1, hourData, email);

                    if (mZivaBandCallback != null)
                    {
                        mZivaBandCallback.onDataReceived();
                    }

                    makeStepStatistics();
                }
                break;
                case DAILY_MEASUREMENT_DATA:    //활동량 프로파일일 경우
                {
                    List measureData = (List) object;

                    Logger.test(TAG, "parsed Pedometerdata = " + object);

                    DBHelper.useBandData(mContext).insertZivaActivityList(0, measureData, email);

                    if (mZivaBandCallback != null)
                    {
                        mZivaBandCallback.onDataReceived();
                    }

                    makeStepStatistics();
                }
                break;
                case HEART_RATE_DATA:   //심박수 프로파일일 경우
                {
                    PedometerHeartRateData heartRateData = (PedometerHeartRateData) object;

                    Logger.test(TAG, "parsed PedometerHeartRateData = " + object);

                    // Heart packets are expanded into per-sample rows before the client is told
                    // and the heart statistics are updated.
                    insertHeartRateData(heartRateData);

                    if (mZivaBandCallback != null)
                    {
                        mZivaBandCallback.onDataReceived();
                    }

                    makeHeartrateStatistics();
                }
                break;
                case SLEEP_DATA:     //수면 프로파일일 경우
                {
                    PedometerSleepData sleepData = (PedometerSleepData) object;

                    Logger.test(TAG, "parsed PedometerSleepData = " + object);

                    // Sleep data is merged into the stored sleep string; no client is notified.
                    insertSleepData(sleepData);
                }
                break;
            }

            super.onReceivePedometerMeasureData(object, packetProfile, address);
        }
    };

    /**
     * Returned by onBind so a bound client can call setBandCallback, getBleState and the other
     * public methods on this instance.
     */
    public class ServiceBinder extends Binder
    {
        public ZivaBandService getService()
        {
            return ZivaBandService.this;
        }
    }

    /**
     * Registered in initialize for Bluetooth adapter state changes and unregistered in
     * finalizeService.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Logger.test("StateReceiver! Action: " + action);

            Logger.test(TAG,"broadcastReceive state action = "+action);
            Logger.send(context,"블루투스 상태 감지 broadcastReceive state action = "+action);

            try
            {
                // A null action makes the string switch throw, which the catch below logs.
                switch (action)
                {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                        Logger.test(TAG,"ziva broadcast receive state = "+state);
                        Logger.send(context,"ziva broadcast receive state = "+state);

                        // Turning Bluetooth on schedules a reconnect; this needs mBleState to be
                        // DISCONNECTED, which the STATE_OFF branch sets. The intermediate
                        // turning-on and turning-off states are ignored.
                        if (state == BluetoothAdapter.STATE_ON)
                            startReconnector();
                        else if (state == BluetoothAdapter.STATE_OFF)
                        {
                            mBleState = DeviceConnectState.DISCONNECTED;

                            Logger.test("ziva 블루투스 끊어짐");
                            Logger.send(context,"ziva bluetotoh disconnected");

                            if (mZivaBandCallback != null)
                            {
                                mZivaBandCallback.onStateChanged(DeviceConnStateToInt(mBleState));
                            }
                        }
                        break;

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.send(context,emailForLog() + " call error = "+e.getMessage());
                Logger.send(context,emailForLog() + " call error = "+e.getMessage());
            }
        }
    };

    /**
     * The list is what reconnect passes to searchLsDevice, so scans only report pedometer devices.
     */
    private List<DeviceType> getDeviceTypes()
    {
        mScanDeviceType = new ArrayList<DeviceType>();
        mScanDeviceType.add(DeviceType.PEDOMETER);
        return mScanDeviceType;
    }

    /**
     * Gives the codes sent to BandCallback.onStateChanged: DISCONNECTED 0, CONNECTING 1,
     * CONNECTED_SUCCESS 2, DISCONNECT_REQUEST 3, and 0 for any other state.
     */
    public static int DeviceConnStateToInt(DeviceConnectState state)
    {
        int iState = 0;

        if (state.equals(DeviceConnectState.DISCONNECTED) == true)
        {
            iState = 0;
        }
        else if (state.equals(DeviceConnectState.CONNECTING) == true)
        {
            iState = 1;
        }
        else if (state.equals(DeviceConnectState.CONNECTED_SUCCESS) == true)
        {
            iState = 2;
        }
        else if (state.equals(DeviceConnectState.DISCONNECT_REQUEST) == true)
        {
            iState = 3;
        }

        return iState;
    }
    
    /**
     * 알람 설정 가져와서 자이바에 설정
     */
    private void zivaAlarmSet()
    {
        // Every stored band alarm row is read, with no filter by address, and turned into one
        // clock entry per row.
        Cursor alarmCursor = DBHelper.useAlarm(this).getAllBandAlarmList();
        List<PedometerAlarmClock> clockList = new ArrayList<>();
        boolean dataExist = false;
        if(alarmCursor.getCount()>0)
        {
            dataExist = true;
            alarmCursor.moveToFirst();
            do
            {
                PedometerAlarmClock clock = new PedometerAlarmClock();
                
                
                if(alarmCursor.getInt(alarmCursor.getColumnIndex("ALARM_YN"))==1)
                    clock.setEnableSwitch(true);
                else
                    clock.setEnableSwitch(false);
                
                clock.setTime(alarmCursor.getString(alarmCursor.getColumnIndex("ALARM_TIME")));
                clock.setVibrationIntensity1(alarmCursor.getInt(alarmCursor.getColumnIndex("ALARM_VIBE_INTENSITY")));
                // Unlike the call reminder, the stored intensity goes to intensity 1 and intensity
                // 2 is derived from it. Example: a stored 8 sends 8 and 5.
                clock.setVibrationIntensity2((int) (clock.getVibrationIntensity1()/2)+1);
                clock.setVibrationDuration(alarmCursor.getInt(alarmCursor.getColumnIndex("ALARM_VIBE_TIME")));
                clock.setVibrationMode(getVibrationMode(alarmCursor.getInt(alarmCursor.getColumnIndex("ALARM_VIBE_TYPE"))));
                
                List<WeekDay> days = new ArrayList<>();
                // Days use the same digit containment as the sedentary setting, 0 for Sunday up to
                // 6 for Saturday.
                String dayString = alarmCursor.getString(alarmCursor.getColumnIndex("DAY_OF_THE_WEEK"));
                if(dayString.contains("0"))
                    days.add(WeekDay.SUNDAY);
                if(dayString.contains("1"))
                    days.add(WeekDay.MONDAY);
                if(dayString.contains("2"))
                    days.add(WeekDay.TUESDAY);
                if(dayString.contains("3"))
                    days.add(WeekDay.WEDNESDAY);
                if(dayString.contains("4"))
                    days.add(WeekDay.THURSDAY);
                if(dayString.contains("5"))
                    days.add(WeekDay.FRIDAY);
                if(dayString.contains("6"))
                    days.add(WeekDay.SATURDAY);
                clock.setRepeatDay(days);
                
                
                clockList.add(clock);
            }while(alarmCursor.moveToNext());
        }
        alarmCursor.close();
        
        //저장된 알람이 있을 때만 알람 기능을 켠다
        LsBleManager.getInstance().updatePedometerAlarmClock(mAddress, dataExist , clockList, new OnSettingListener()
        {
            @Override
            public void onFailure(int errorCode)
            {
                Logger.test(TAG,"ZIVA 알람 set 실패 = "+errorCode);
    
                super.onFailure(errorCode);
            }
    
            @Override
            public void onSuccess(String result)
            {
                Logger.test(TAG,"ZIVA 알람 set 성공 = "+result);
    
                super.onSuccess(result);
            }
        });
    }
    /**
     * 진동모드 위해 저장된 정수값 변환
     * @param vib   db에 저장된 정수값
     * @return  진동 모드
     */
    private VibrationMode getVibrationMode(int vib)
    {
        // Stored values 0 to 4 map to the five modes; any other value returns null, which is
        // passed on to the library as the mode.
        VibrationMode mode = null;
    
        switch (vib)
        {
            case 0:
                mode = VibrationMode.CONTINUOUS_VIBRATION;
                break;
            case 1:
                mode  = VibrationMode.INTERMITTENT_VIBRATION1;
                break;
            case 2:
                mode  = VibrationMode.INTERMITTENT_VIBRATION2;
                break;
            case 3:
                mode  = VibrationMode.INTERMITTENT_VIBRATION3;
                break;
            case 4:
                mode  = VibrationMode.INTERMITTENT_VIBRATION4;
                break;
                
        }
    
        return mode;
    }

    public boolean ismIsStopping()
    {
        return mIsStopping;
    }

    /**
     * Setting this back to false lets startReconnector schedule reconnects again before a
     * connection has succeeded.
     */
    public void setmIsStopping(boolean mIsStopping)
    {
        this.mIsStopping = mIsStopping;
    }
}
