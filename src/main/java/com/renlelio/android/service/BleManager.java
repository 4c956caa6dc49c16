/*
 * Keeps one shared wrapper around a BLE device manager, which reads weight-scale measurements and
 * turns them into stored records. init must run first to supply the context. bind then attaches an
 * activity, whose application object supplies the user, goal-weight and setting data.
 * startDataReceiveAndSendProfile reads the user's stored devices and pushes one user profile per
 * device to the manager. It then restarts the receive service and re-registers every device. Each
 * weight reading of type A3 is stored in the local database, marks the device as used, and can go
 * to Google Fit on a background task. It refreshes the UI and starts a server sync when online,
 * while other reading types are only logged.
 */
package com.renlelio.android.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.calrovia.ble.weight.LsBleManager;
import com.calrovia.ble.weight.ReceiveDataCallback;
import com.calrovia.ble.weight.bean.BloodPressureData;
import com.calrovia.ble.weight.bean.HeightData;
import com.calrovia.ble.weight.bean.LsDeviceInfo;
import com.calrovia.ble.weight.bean.PedometerAlarmClock;
import com.calrovia.ble.weight.bean.PedometerData;
import com.calrovia.ble.weight.bean.SexType;
import com.calrovia.ble.weight.bean.WeightData_A2;
import com.calrovia.ble.weight.bean.WeightData_A3;
import com.calrovia.ble.weight.bean.WeightUserInfo;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.history.MeasureInfo;
import com.renlelio.android.service.json.DataSyncCallback;
import com.renlelio.android.setting.app.SettingInfo;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.GoalWeightInfo;
import com.renlelio.android.setting.user.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BleManager {

    private static final String TAG = "ChironBleManager";
    /**
     * Shared instance, created lazily on the first call to get().
     */
    private static BleManager sBleManager;
    /**
     * Stays null until init runs; setProductUserInfo and the A3 callback use it for database
     * access, so init must come before startDataReceiveAndSendProfile.
     */
    private Context mContext = null;
    private LsBleManager mLsBleManager;
    /**
     * Set by bind and cleared by unbind; setProductUserInfo dereferences it directly, so bind must
     * be called before startDataReceiveAndSendProfile.
     */
    private BasicActivity mActivity;

    private BleManager() {
        // init replaces this instance with a fresh one, so nothing configured on the constructor's
        // instance survives init.
        mLsBleManager = LsBleManager.newInstance();
    }

    public static BleManager get() {

        if (sBleManager == null)
            sBleManager = new BleManager();

        return sBleManager;
    }

    /**
     * Device Manager 반환
     *
     * @return LsBleManager
     */
    public LsBleManager getManager() {
        return mLsBleManager;
    }

    /**
     * Device Manager 초기화 및 만보계 알람 설정
     *
     * @param context 애플리케이션 Context
     */
    public void init(Context context) {
        log(TAG, "BLE MANAGER INIT!");
        mContext = context;
        // A new manager instance on every init; the earlier instance and its settings are dropped.
        mLsBleManager = LsBleManager.newInstance();
        mLsBleManager.initialize(context);

        // Alarm slot 1 is switched on with day value 8 at 15:05, and it is set again on every
        // init.
        PedometerAlarmClock pc = new PedometerAlarmClock();
        pc.setSwitch1(1);
        pc.setDay1(8);
        pc.setHour1(15);
        pc.setMinute1(5);
        mLsBleManager.setPedometerAlarmClock(pc);
    }


    /**
     * Activity 연결
     */
    public void bind(BasicActivity activity) {
        mActivity = activity;
    }

    public void unbind() {
        mActivity = null;
    }

    /**
     * 측정자 정보 설정 후 데이터 수신 서비스 시작
     */
    public void startDataReceiveAndSendProfile() {
        List infos = null;

        // Profiles and the device list are built first, because startDataReceive adds the devices
        // only after the receive service has restarted.
        infos = setProductUserInfo();
        startDataReceive(infos);
    }

    /**
     * 측정 기기 삭제
     */
    public void deleteMeasure(String mac) {
        mLsBleManager.deleteMeasureDevice(mac);
    }

    /**
     * 측정자 정보 설정
     */
    private List setProductUserInfo() {

        // These reads need a bound activity and throw NullPointerException if bind was never
        // called.
        UserInfo userInfo = mActivity.getSEApplication().getUserInfo();
        GoalWeightInfo goalWeightInfo = mActivity.getSEApplication().getGoalWeightInfo();
        SettingInfo settingInfo = mActivity.getSEApplication().getSettingInfo();
        // Only devices stored under the current user's email are sent; an empty list sends no
        // profile and registers no device.
        ArrayList<DeviceInfo> data = DBHelper.useDevice(mContext).selectDeviceList(userInfo.getEmail());

        List sends = new ArrayList();
        Iterator it = data.iterator();
        while (it.hasNext()) {

            // Builds two objects per device: a WeightUserInfo profile, sent right away at the end
            // of the loop, and an LsDeviceInfo, collected for startDataReceive.
            DeviceInfo deviceInfo = (DeviceInfo)it.next();
            WeightUserInfo pc = new WeightUserInfo();
            pc.setAge(userInfo.getAge());
            pc.setAthleteActivityLevel(userInfo.getAthlete());
            pc.setHeight(CommonUtils.convertHeightForDevice(userInfo.getHeight()));
            // Enum valueOf needs the stored sex string to match a constant name exactly, otherwise
            // it throws IllegalArgumentException.
            pc.setSex(SexType.valueOf(userInfo.getSex()));
            // The same athlete value is also passed as the activity level; for example, 0 gives
            // false and 2 gives true.
            pc.setAthlete(userInfo.getAthlete() > 0); // 0보다 크면 운동선수로 설정
            pc.setProductUserNumber(deviceInfo.getUserNumber()); // 기기에 등록된 사용자 번호
            pc.setUnit(CommonUtils.stringToUnitType(mContext, settingInfo.getWeightUnit()));

            // When the goal is disabled, the profile keeps whatever goal weight WeightUserInfo
            // starts with.
            if(goalWeightInfo.isEnable())
                pc.setGoalWeight(goalWeightInfo.getGoalWeight());

            pc.setDeviceId(deviceInfo.getDeviceId());
            log(TAG, "setProductUserInfo <==============");
            log(TAG, pc.toString());
            LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();

            lsDeviceInfo.setBroadcastID(deviceInfo.getBroadcastId());
            lsDeviceInfo.setDeviceId(deviceInfo.getDeviceId());
            lsDeviceInfo.setDeviceSn(deviceInfo.getDeviceSn());
            lsDeviceInfo.setFirmwareVersion(deviceInfo.getFirmwareVersion());
            lsDeviceInfo.setHardwareVersion(deviceInfo.getHardwareVersion());
            lsDeviceInfo.setManufactureName(deviceInfo.getManufactureName());
            lsDeviceInfo.setModelNumber(deviceInfo.getModelNumber());
            lsDeviceInfo.setPassword(deviceInfo.getPassword());
            lsDeviceInfo.setDeviceName(deviceInfo.getDeviceName());
            lsDeviceInfo.setDeviceType(deviceInfo.getDeviceType());
            lsDeviceInfo.setSoftwareVersion(deviceInfo.getSoftwareVersion());
            lsDeviceInfo.setProtocolType(deviceInfo.getProtocolType());
            // Uses the same user number as the profile at setProductUserNumber, which ties this
            // device entry to that profile.
            lsDeviceInfo.setDeviceUserNumber(deviceInfo.getUserNumber());
            sends.add(lsDeviceInfo);
            // Sent once per device, so N stored devices give N profile calls.
            mLsBleManager.setProductUserInfo(pc);
        }
        log(TAG, "프로필 셋 완료");


        return sends;
    }


    private void startDataReceive(List sends) {

        // Any running receive service is stopped first, so each call restarts it with this new
        // callback.
        mLsBleManager.stopDataReceiveService(); // 여기서 서비스를 멈춤

        log(TAG, "start receive");
        mLsBleManager.startDataReceiveService(new ReceiveDataCallback() {

            @Override
            public void onReceiveWeightDta_A2(WeightData_A2 data) {
                log("RECEIVE!", "WeightDta_A2");

                Log.e(TAG, "RECEIVE WeightData_A2" + data);
            }

            @Override
            public void onReceiveWeightData_A3(WeightData_A3 data) {

                Logger.send_test(MainActivity.getInstance(), "bleManager onReceiveWeightData_A3 " + data.toString() + " mActivity = " + mActivity);
                // With no bound activity the reading is dropped: it is not stored, synced or
                // forwarded.
                if(mActivity == null) return;
                log("onReceiveWeightData_A3 수신 데이터", data.toString());
                Logger.send(mActivity, "BleManager onReceiveWeightData_A3" + data);

                if(mActivity != null) {
                    BasicActivity.customToast.show(mActivity.getString(R.string.msg_new_data_receive), 1, "check");
                }

                // Stores the reading with the user's email and height; the returned row index is
                // only logged.
                long idx = DBHelper.useData(mContext).insertMeasureWeight(data, mActivity.getSEApplication().getUserInfo().getEmail(), mActivity.getSEApplication().getUserInfo().getHeight());

                Logger.send_test(MainActivity.getInstance(), "bleManager is insert = " + idx);

                // The last-use date is keyed by email, the reading's device serial and its user id
                // as a string.
                DBHelper.useDevice(mContext).updateUseDate(mActivity.getSEApplication().getUserInfo().getEmail(), data.getDeviceSn(), String.valueOf(data.getUserId()));
                // Pairs the reading with the current user profile; Google Fit receives this
                // object.
                MeasureInfo bi = new MeasureInfo(data, mActivity.getSEApplication().getUserInfo());


                //구글연동설정 체크
                if(mActivity.getSEApplication().getSettingInfo().isGoogleFit()) {
                    Float.parseFloat(String.format(Locale.US, "%.1f", data.getWeight()));
                    // The scale data must be set before insertFitnessSession builds the request,
                    // because the request is created here on the callback's thread and the task
                    // only sends it.
                    MainActivity.getInstance().getGoogleFit().setScaleData(bi);
                    // Runs on the thread pool because the task blocks for up to a minute waiting
                    // for the result.
                    new InsertAndVerifySessionTask(MainActivity.getInstance().getGoogleFit().insertFitnessSession()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }


                mActivity.getSEApplication().getSettingInfo().isDataCollect();
                if(mActivity != null)
                    mActivity.updateUI("scale");

                // 동기화
                if(mActivity.getSEApplication().getSettingInfo().isOnline()) {
                    DataSyncService.getInstance().start(mActivity, mActivity.getSEApplication().getUserInfo().getOriginEmail(), new DataSyncCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            Log.e(TAG, "체중 데이터 수신 동기화 isSuccess = " + isSuccess);
                        }
                    });
                }
            }

            @Override
            public void onReceiveBloodPressureData(BloodPressureData data) {
                log("RECEIVE!", "BloodPressureData");
            }

            @Override
            public void onReceiveUserInfo(WeightUserInfo data) {
                log("RECEIVE!", "UserInfo <===============");
                if(data != null)
                    log("RECEIVE!", data.toString());
            }

            @Override
            public void onReceivePedometerData(PedometerData data) {
                log("RECEIVE!", "PedometerData");
            }

            @Override
            public void onReceiveHeightData(HeightData data) {
                log("RECEIVE!", "HeightData");
            }
        });
        // Devices are registered after the service starts, in the order setProductUserInfo built
        // them.
        for (int i = 0; i < sends.size(); i++) {
            log(TAG, "MeasureDevice " + sends.get(i));
            mLsBleManager.addMeasureDevice((LsDeviceInfo) sends.get(i));
        }
    }

    /**
     * Has an empty body, so every log call in this class produces no output; only the direct Log
     * calls write anything.
     */
    public void log(String tag, String msg) {
    }



    /**
     * Sends a session insert request that was built earlier and logs whether Google Fit accepted
     * it.
     */
    public class InsertAndVerifySessionTask extends AsyncTask<Void, Void, Void> {
        private SessionInsertRequest mInsertRequest;

        InsertAndVerifySessionTask(SessionInsertRequest insertRequest) {
            mInsertRequest = insertRequest;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The insert request was built by the caller, before a later reading could change it.
            SessionInsertRequest request = mInsertRequest;

            // Then, invoke the Sessions API to insert the session and await the result,
            // which is possible here because of the AsyncTask. Always include a
            // timeout when calling await().
            Log.i(TAG, "Inserting the session in the History API");
            // Blocks this background thread for at most one minute; if the time runs out, await
            // returns a status that is not a success, which takes the failure branch below.
            com.google.android.gms.common.api.Status insertStatus =
                    Fitness.SessionsApi.insertSession(MainActivity.getInstance().getGoogleFit().getmClient(), request)
                            .await(1, TimeUnit.MINUTES);

            // Check to see if the insert succeeded.
            if (!insertStatus.isSuccess()) {
                Log.i(TAG, "There was a problem inserting the session: " +
                        insertStatus.getStatusMessage());
                return null;
            }

            Log.i(TAG, "Session insert was successful!");
            return null;
        }
    }

}
