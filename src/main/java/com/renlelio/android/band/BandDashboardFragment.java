/*
 * Drives a dashboard screen for a wearable band. For one selected day it shows steps, distance,
 * heart-rate figures, burning minutes, sleep totals, battery level, last sync time, notices and
 * the unread advice count, all read per user email through DBHelper. The day is an offset from
 * today held in changeDate; dateChange turns it into the todayDate string and calls
 * updateDashboardData, which queries the stores and posts the values to the views on the UI
 * thread. On resume, parseSleep first runs the band's raw sleep string through LSSleepAnalyze and
 * stores the sessions it finds; then the data is refreshed, notices are requested, and the
 * connection state is read from the band service that the DEVICE_TYPE preference selects. That
 * state drives the Bluetooth icon through updateBandConnectState, where state 1 starts a Handler
 * loop that blinks the icon until the state changes.
 */
package com.renlelio.android.band;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeVersion;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.IWithNotice;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.dashboard.AdviceListActivity;
import com.renlelio.android.dashboard.NoticeListActivity;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.runningmode.RunningModeMainFragment;
import com.renlelio.android.service.BandService;
import com.renlelio.android.service.HttpClient;
import com.renlelio.android.service.ZivaBandService;
import com.renlelio.android.service.json.Notice;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.pay.PayWebActivity;
import com.renlelio.android.setting.user.UserType;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Passes itself as the IWithNotice target of requestLatestNoticeThreeList in onResume;
 * updateNoticeView renders a notice list together with a status, where 0 means the list is usable.
 */
public class BandDashboardFragment extends BasicFragment implements IWithNotice {

    private static final String TAG = "BandDashboardFragment";

    /**
     * The step gauge shows steps against the goal read from the band settings; the heart gauge
     * shows burning minutes against their target together with one heart-rate figure.
     */
    private TargetGaugeView stepGaugeView, heartGaugeView;
    private LinearLayout mBandActivityLayout;
    private LinearLayout mHeartrateLayout;
    private LinearLayout mSleepLayout;

    private LinearLayout bandArrowLeft;
    private LinearLayout bandArrowRight;
    private TextView titleDateTxt;
    /**
     * Selected day as an offset in days from today: 0 is today and negative values are past days.
     * The right arrow refuses to move beyond today, and onResume can overwrite the offset with the
     * one BandItemActivity reports.
     */
    private int changeDate;
    private LinearLayout mLlBandAdviceNum;
    private RelativeLayout mRlBandDashboardBannerTok;
    private ImageView mBtnBandExtension;
    private ImageView mBtnBandCounsel;
    private TextView mTvDeepSleepTime;
    private TextView mTvStableHeartRate;
    private TextView mTvSleepTime;
    // for battery voltage icon
    private ImageView mIvBatteryStick1, mIvBatteryStick2, mIvBatteryStick3, mIvBatteryStick4, mIvBatteryStick5, mIvBatteryStick6, mIvBatteryStick7;
    private TextView mTvBandStatus;
    private ImageView ivBandStatus;
    private TextView mTvBandNotice;
    private TextView mTvBandAdviceNum;
    private TextView mTvBandDashboardProgressWeek;
    private TextView mTvMaxHeartTitle;
    private FrameLayout mBtnRunningMode;
    private RunningModeMainFragment mRunningModeFragment;
    // 동기화 시간
    private TextView mTvLastSyncDate, mTvHeartRight;

    private TextView mTvHeartRate;
    private TextView mTvDistance;
    private TextView mTvStep;

    private BandItemActivity bandItemActivity;
    /**
     * Creates the fragment with an empty argument bundle; this class reads no arguments, so all
     * its state comes from the database, preferences and MainActivity.
     */
    public static BandDashboardFragment newInstance() {
        BandDashboardFragment fragment = new BandDashboardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {

        Logger.test(TAG, "bandDashboardFragment onresume 시작");
        // When BandItemActivity has left its static instance behind, the dashboard adopts the day
        // that activity was showing, then clears the reference so the sync happens once; clearing
        // it also stops updateBandConnectState from forwarding states to that activity.
        if (BandItemActivity.instance != null) {
            changeDate = BandItemActivity.instance.getDate();
            dateChange(changeDate);
            BandItemActivity.instance = null;
        }
        if (MainActivity.getInstance().getSEApplication() != null) {
            MainActivity.getInstance().getSEApplication().setPriorityMenu(R.id.llMenuDashboard);
        }
        super.onResume();
        super.hitScreen("BandDashboard");

        this.getActivity().invalidateOptionsMenu();

        // macAddress is set only by updateDashboardData, so on the first resume it comes from the
        // refresh that onCreateView triggered through dateChange. Without a known band, parseSleep
        // receives null and returns without parsing.
        if (macAddress != null) {
            DeviceInfo deviceInfo = DBHelper.useDevice(getContext()).existBandCheck(getSEApplication().getUserInfo().getEmail());
            if (deviceInfo != null) {
                parseSleep(deviceInfo.getDeviceType());
            } else {
                parseSleep(null);
            }
        } else {
            parseSleep(null);
        }

        // Runs after parseSleep so the figures include any sessions it just stored; parseSleep
        // also refreshes on its own whenever it stores something.
        updateDashboardData();
        (new HttpClient(MainActivity.getInstance())).requestLatestNoticeThreeList(this);

        // Chooses the band service by the DEVICE_TYPE preference: "20" reads BandService.getState
        // directly, while "30" converts ZivaBandService's BLE state into the same integer codes
        // with DeviceConnStateToInt. Any other value leaves the icon untouched.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String deviceType = Preferences.getString(getContext(), "DEVICE_TYPE");


                if (deviceType.equals("20")) {
                    BandService bandService = MainActivity.getInstance().getBandService();
                    if (bandService != null) {

                        Logger.test(TAG, "BandState: " + bandService.getState());
                        updateBandConnectState(bandService.getState());
                    }

                } else if (deviceType.equals("30")) {
                    ZivaBandService zivaBandService = MainActivity.getInstance().getZivaBandService();

                    if (zivaBandService != null) {

                        Logger.test(TAG, "ZivaBandState : " + zivaBandService.getBleState());
                        updateBandConnectState(ZivaBandService.DeviceConnStateToInt(zivaBandService.getBleState()));
                    }
                }
            }
        });


        updateAdviceNum();
        Logger.test(TAG, "bandDashboardFragment onresume End");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_band_dashboard, container, false);

        Logger.test(TAG, "bandDashboardFragment oncreate start");

        changeDate = 0;
        stepGaugeView = (TargetGaugeView) rootView.findViewById(R.id.stepTargetGauge);
        heartGaugeView = (TargetGaugeView) rootView.findViewById(R.id.heartTargetGauge);
        // Starts the heart gauge empty; the step gauge is first filled by the refresh that
        // dateChange triggers below.
        heartGaugeView.setValue(0, 0);

        mBandActivityLayout = (LinearLayout) rootView.findViewById(R.id.bandActivityLayout);

        mHeartrateLayout = (LinearLayout) rootView.findViewById(R.id.heartrateLayout);
        mSleepLayout = (LinearLayout) rootView.findViewById(R.id.sleepLayout);
        mBandActivityLayout.setOnClickListener(detailLayoutListener);
        mHeartrateLayout.setOnClickListener(detailLayoutListener);
        mSleepLayout.setOnClickListener(detailLayoutListener);

        titleDateTxt = (TextView) rootView.findViewById(R.id.titleDateTxt);
        bandArrowLeft = (LinearLayout) rootView.findViewById(R.id.bandArrowLeft);
        bandArrowRight = (LinearLayout) rootView.findViewById(R.id.bandArrowRight);
        mTvBandNotice = (TextView) rootView.findViewById(R.id.textBandNotice);
        mTvBandAdviceNum = (TextView) rootView.findViewById(R.id.textBandAdviceNum);
        mLlBandAdviceNum = (LinearLayout) rootView.findViewById(R.id.llBandAdviceNum);

        mRlBandDashboardBannerTok = (RelativeLayout) rootView.findViewById(R.id.rlBandDashboardBannerTok);
        mTvBandDashboardProgressWeek = (TextView) rootView.findViewById(R.id.tvBandDashboardProgressWeek);
        mBtnBandCounsel = (ImageView) rootView.findViewById(R.id.btnBandCounsel);
        mBtnBandExtension = (ImageView) rootView.findViewById(R.id.btnBandExtension);
        mTvStableHeartRate = (TextView) rootView.findViewById(R.id.txtStableHeartRate);
        mTvSleepTime = (TextView) rootView.findViewById(R.id.txtSleepTime);
        mTvDeepSleepTime = (TextView) rootView.findViewById(R.id.txtDeepSleepTime);
        mIvBatteryStick1 = (ImageView) rootView.findViewById(R.id.ivBatteryStick1);
        mIvBatteryStick2 = (ImageView) rootView.findViewById(R.id.ivBatteryStick2);
        mIvBatteryStick3 = (ImageView) rootView.findViewById(R.id.ivBatteryStick3);
        mIvBatteryStick4 = (ImageView) rootView.findViewById(R.id.ivBatteryStick4);
        mIvBatteryStick5 = (ImageView) rootView.findViewById(R.id.ivBatteryStick5);
        mIvBatteryStick6 = (ImageView) rootView.findViewById(R.id.ivBatteryStick6);
        mIvBatteryStick7 = (ImageView) rootView.findViewById(R.id.ivBatteryStick7);
        mTvBandStatus = (TextView) rootView.findViewById(R.id.textBandStatus);
        ivBandStatus = (ImageView) rootView.findViewById(R.id.ivBandStatus);
        mBtnRunningMode = (FrameLayout) rootView.findViewById(R.id.btnRunningMode);

        // The list is a field that outlives the view, so it is cleared before refilling; a
        // recreated view would otherwise append a second set. The order fixes stick indices 0 to
        // 6, which updateBatteryVoltage shows or hides by the battery value.
        batteryStickList.clear();
        batteryStickList.add(mIvBatteryStick1);
        batteryStickList.add(mIvBatteryStick2);
        batteryStickList.add(mIvBatteryStick3);
        batteryStickList.add(mIvBatteryStick4);
        batteryStickList.add(mIvBatteryStick5);
        batteryStickList.add(mIvBatteryStick6);
        batteryStickList.add(mIvBatteryStick7);

        mTvLastSyncDate = (TextView) rootView.findViewById(R.id.txtLastSyncDate);
        mTvHeartRight = (TextView) rootView.findViewById(R.id.textHeartRight);

        bandArrowLeft.setOnClickListener(detailLayoutListener);
        bandArrowRight.setOnClickListener(detailLayoutListener);


        mTvDistance = (TextView) rootView.findViewById(R.id.distanceTxt);
        // Must stay after every findViewById that updateDashboardData uses, including mTvDistance
        // just above, because dateChange refreshes the figures immediately and posts them to those
        // views.
        dateChange(changeDate);

        mTvBandNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(NoticeListActivity.class, "category", String.valueOf(0));
            }
        });

        mLlBandAdviceNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AdviceListActivity.class, "", null);
            }
        });

        mRlBandDashboardBannerTok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase page opens only for signed-in online users: the guest email, and
                // any user type other than ONLINE, get an alert instead.
                if (getSEApplication().getUserInfo().getEmail().equals("guest")) {
                    alert(getString(R.string.app_name), getString(R.string.login_required));
                } else if (getSEApplication().getUserInfo().getUserType() != UserType.ONLINE) {
                    alert(getString(R.string.app_name), getString(R.string.online_user_required));
                } else {
                    startActivity(PayWebActivity.class);
                }
            }
        });

        mBtnBandCounsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:0000-0000")));
            }
        });

        mBtnRunningMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Running mode needs a Ziva band registered to this user; existZivaBand returns
                // null when there is none. The new fragment replaces whatever is in the main
                // container, so this dashboard is swapped out rather than overlaid.
                String device = DBHelper.useDevice(getContext()).existZivaBand(MainActivity.getInstance().getSEApplication().getUserInfo().getEmail());
                if (device == null) {
                    customToast.show(getContext().getString(R.string.msg_running_mode_ziva), 0, "warning");
                } else {
                    mRunningModeFragment = RunningModeMainFragment.newInstance();
                    MainActivity.getInstance().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, mRunningModeFragment).commit();
                }
            }
        });

        ivBandStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts band communication. Both services are stopped and state 0 is pushed
                // through MainActivity. A background thread then waits one second before calling
                // checkBandService, so the restart check always runs after the stops.
                MainActivity.getInstance().stopBandService(true);
                MainActivity.getInstance().stopZivaBandService(true);
                MainActivity.getInstance().onStateChange(0);
                customToast.show(getContext().getString(R.string.msg_restart_band_service), 0, "warning");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity.getInstance().checkBandService();
                    }
                }).start();
            }
        });

        updateAdviceNum();
        Logger.test(TAG, "bandDashboard oncreate 끝");

        return rootView;
    }

    boolean tested = false;
    /**
     * True while a blink loop is scheduled on timer; updateBandConnectState posts the first
     * message only when this is false, so repeated state-1 reports do not start parallel loops.
     */
    boolean isFlickering = false;
    /**
     * Last connection code passed to updateBandConnectState; the blink loop checks it on every
     * tick, and the detail screens receive it as EXTRA_STATUS.
     */
    int bandStatus = 0;
    /**
     * Blink loop: each message with arg1 1 re-checks bandStatus, shows the on icon when arg2 is 0
     * and the off icon when it is 1, and schedules the next message 500 ms later with arg2
     * flipped, so one on/off cycle takes one second. Any other status, or a detached fragment,
     * ends the loop and clears isFlickering so that a later state 1 can start it again.
     */
    Handler timer = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                if (bandStatus == 1) {
                    Message m = new Message();
                    m.arg1 = 1;
                    final boolean on = 0 == msg.arg2;

                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        isFlickering = false;
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ivBandStatus.setImageResource(on ? R.drawable.bluetooth_on : R.drawable.bluetooth_off);
                        }
                    });

                    m.arg2 = (msg.arg2 + 1) % 2;
                    timer.sendMessageDelayed(m, 500L);
                } else {
                    isFlickering = false;
                }
            }
        }
    };

    /**
     * Shared by the two date arrows and the three detail areas. The arrows move changeDate by one
     * day and reload. The detail areas open BandItemActivity with the shown date, a type code (0
     * heart rate, 1 activity, 2 sleep), the connection status, and the day offset under the key
     * CHAGE_DATE.
     */
    View.OnClickListener detailLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.bandArrowLeft:
                    changeDate -= 1;
                    dateChange(changeDate);
                    break;
                case R.id.bandArrowRight:
                    // todayDate holds the shown day; when it already equals today the step forward
                    // is refused, which keeps changeDate at 0 or below.
                    if (todayDate.equals(CommonUtils.getToday())) {
                        customToast.show(getString(R.string.no_more_the_next_day), 0, "warning");
                    } else {
                        changeDate += 1;
                        dateChange(changeDate);
                    }
                    break;
                case R.id.heartrateLayout:
                    intent = new Intent(getContext(), BandItemActivity.class);
                    intent.putExtra("EXTRA_DATE", todayDate);
                    intent.putExtra("EXTRA_TYPE", 0);
                    intent.putExtra("EXTRA_STATUS", bandStatus);
                    intent.putExtra("CHAGE_DATE", changeDate);
                    startActivity(intent);
                    break;
                case R.id.bandActivityLayout:
                    intent = new Intent(getContext(), BandItemActivity.class);
                    intent.putExtra("EXTRA_DATE", todayDate);
                    intent.putExtra("EXTRA_TYPE", 1);
                    intent.putExtra("EXTRA_STATUS", bandStatus);
                    intent.putExtra("CHAGE_DATE", changeDate);
                    startActivity(intent);
                    break;
                case R.id.sleepLayout:
                    intent = new Intent(getContext(), BandItemActivity.class);
                    intent.putExtra("EXTRA_DATE", todayDate);
                    intent.putExtra("EXTRA_TYPE", 2);
                    intent.putExtra("EXTRA_STATUS", bandStatus);
                    intent.putExtra("CHAGE_DATE", changeDate);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Turns the band's raw sleep string into stored sleep sessions. The string holds two
     * characters per sample, and sample k is taken at getUtc() + k * utcOffset seconds. The method
     * waits until the data reaches 07:00 local time today, optionally reports the raw data, then
     * analyses it in windows of up to seven days. The unconsumed tail after the last wake-up time
     * is written back with updateSleep, and the sessions found are inserted under a band code
     * chosen by deviceType.
     */
    private void parseSleep(final String deviceType) {

        Calendar calendar = Calendar.getInstance();
        // Returns before 07:00 local time; the coverage check further down compares against 07:00
        // of the same day.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 7) {

        } else {
            return;
        }

        String userId = getSEApplication().getUserInfo().getEmail();
        // A null deviceType, passed when no band is registered, ends the method here, after the
        // hour check.
        if (deviceType == null) {
            return;
        }

        SleepInfo sleepInfo = DBHelper.useDevice(getActivity()).selectSleep(userId);

        String sleepData = sleepInfo.getSleepString();
        String bandType = sleepInfo.getBandType();

        Logger.test(TAG, "sleepInfo = " + sleepInfo);
        Logger.test("bandType = " + bandType);

        // utcOffset is the spacing between samples in seconds. A stored 0 falls back to 300, which
        // also keeps the divisions below from dividing by zero.
        int utcOffset = sleepInfo.getUtcOffset();
        if (utcOffset == 0) {
            utcOffset = 300;
        }


        int tz = TimeZone.getDefault().getRawOffset();
        // Computes base, 07:00 local time today in epoch seconds. tz is the raw zone offset in
        // milliseconds; today is the start of the local day on the clock shifted by tz;
        // subtracting tz/1000 converts back. Example with tz of 9 hours: local midnight is today -
        // 32400 in real epoch seconds, and base = today + 25200 - 32400 is 22:00 UTC of the
        // previous day.
        long today = (Calendar.getInstance().getTimeInMillis() + tz) / 1000 / 86400 * 86400;
        long base = (25200 + today) - tz / 1000;

        Logger.test("sleep", (sleepInfo.getUtc() + (sleepData.length() * utcOffset) / 2) + " / " + base);
        // The data ends at getUtc() plus (length * utcOffset) / 2 seconds, because there are two
        // characters per sample. If that end is still before base, the night counts as incomplete
        // and nothing is parsed. Example: 200 characters at 300 s cover 200 * 300 / 2 = 30000 s.
        if (sleepInfo.getUtc() + (sleepData.length() * utcOffset) / 2 < base) {
            Logger.test("sleep", "현재시간은 7시 넘었어도 데이터는 덜 참");
            return;
        }
        Logger.test("parseSleep", "sleepString = " + sleepData);

        // With SETTING_REPORT on, the raw string goes to Logger.send on the first run (no stored
        // send time) and afterwards only when it differs from the last string sent. A null stored
        // string blocks later sends; the analysis loop below resets the stored string to empty
        // after each session.
        if (Preferences.getBoolean(getActivity(), "SETTING_REPORT")) {
            CommonUtils.convertTimeMillis(Preferences.getString(getActivity(), "SETTING_REPORT_TIME"));
            String lastSendData = Preferences.getString(getActivity(), "SLEEP_SEND_DATA");
            long lastSendTime = Preferences.getLong(getActivity(), "SLEEP_SEND_LAST_TIME", 0L);

            long now = Calendar.getInstance().getTimeInMillis();

            if (sleepData != null && sleepData.length() > 0) {
                if (lastSendTime == 0) {
                    Logger.send((BasicActivity) getActivity(), sleepInfo.getUtc() + "/" + sleepData);
                    Preferences.setValue(getActivity(), "SLEEP_SEND_LAST_TIME", now);
                    Preferences.setValue(getActivity(), "SLEEP_SEND_DATA", sleepData);
                } else if (!(lastSendData == null || sleepData.equals(lastSendData))) {
                    Logger.send((BasicActivity) getActivity(), sleepInfo.getUtc() + "/" + sleepData);
                    Preferences.setValue(getActivity(), "SLEEP_SEND_LAST_TIME", now);
                    Preferences.setValue(getActivity(), "SLEEP_SEND_DATA", sleepData);
                }
            }
        }

        // Analysis needs more than 50 characters (25 samples); shorter strings stay stored for a
        // later call.
        if (sleepData.length() > 50 && sleepData != null) {
            List<SleepInfo> datas = new ArrayList<>();
            long i = 0;
            int val = 0;
            int utc = sleepInfo.getUtc();
            // Candidate zone offsets in hours for the analyser, tried in order: the device's raw
            // offset, then one, two and three hours below and above it, each reduced % 24. Example
            // for a +9 h zone: 9, 8, 10, 7, 11, 6, 12. The first candidate that yields any result
            // is used for that window.
            int[] timeOffset = new int[7];
            int offset = (int) (tz/1000/3600);
            timeOffset[0] = offset % 24;
            timeOffset[1] = (23 + offset) % 24;
            timeOffset[2] = (25 + offset) % 24;
            timeOffset[3] = (22 + offset) % 24;
            timeOffset[4] = (26 + offset) % 24;
            timeOffset[5] = (21 + offset) % 24;
            timeOffset[6] = (27 + offset) % 24;

            Logger.test(TAG, "sleepData :" + utc + " / " + utcOffset + " / " +sleepData);
            // val is the index of the first unprocessed sample, so its characters start at val *
            // 2; the loop continues while more than 50 characters remain from that point.
            while (val * 2 + 50 < sleepData.length()) {
                // The window length is samples per day (86400 / utcOffset) times seven days times
                // two characters. At 300 s this is 288 * 7 * 2 = 4032 characters; a shorter
                // remainder is taken whole.
                int time = utc + (val * utcOffset);
                // at most seven days of samples per analysis pass
                int len = 86400 / utcOffset * 7 * 2;
                String data;
                if (sleepData.length() > (val * 2 + len)) {
                    data = sleepData.substring(val * 2, val * 2 + len);
                } else {
                    data = sleepData.substring(val * 2);
                }

                Logger.test(TAG, "sleep: " + time + "[" + new Date(time * 1000L) + "] / " + data);
                // Each window is reported with its start time while SETTING_REPORT is on.
                if (Preferences.getBoolean(getActivity(), "SETTING_REPORT")) {
                    Logger.send((BasicActivity) getActivity(), time + "/" + data);
                }

                ArrayList<LSSleepAnalyzeResult> results = null;
                // The analyser version follows the stored band type: "30" selects V3, anything
                // else V1. The analyser receives the window, its start time, the sample spacing
                // and the candidate offset in seconds. An empty result moves on to the next
                // candidate, and the break after a non-empty one ends the search.
                for(int i2 = 0; i2 < timeOffset.length; i2++) {
                    results = LSSleepAnalyze.dataAnalysis(data, time, utcOffset
                            , timeOffset[i2] * 3600
                            , (bandType.equals("30") ? LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V3 : LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V1));
                    if (results.size() <= 0) {
                        continue;
                    }
                    Logger.test(TAG, "sleep result = " + results);
                    for (LSSleepAnalyzeResult result : results) {
                        Logger.test(TAG, "sleep: " + CommonUtils.convertDateTimeStr(result.sleepTimeUTC * 1000L) + " ~ " + CommonUtils.convertDateTimeStr(result.getupTimeUTC * 1000L));
                        // Each session stores the window's start time and spacing, plus the
                        // analyser's sleep and wake times, stage durations, awake count and
                        // per-sample status list; the upsent number starts at 0.
                        SleepInfo sleepInfo1 = new SleepInfo();
                        sleepInfo1.setUtc(time);
                        sleepInfo1.setUtcOffset(utcOffset);
                        sleepInfo1.setUpsentNumber(0);
                        sleepInfo1.setSleepTimeUtc(result.sleepTimeUTC);
                        sleepInfo1.setGetupTimeUtc(result.getupTimeUTC);
                        sleepInfo1.setDeepSleepTime(result.deepSleepTime);
                        sleepInfo1.setLightSleepTime(result.lightSleepTime);
                        sleepInfo1.setAwakeSleepTime(result.awakeSleepTime);
                        sleepInfo1.setAwakeCount(result.awakeCount);
                        sleepInfo1.setStatusDataList(result.sleepStatus);
                        datas.add(sleepInfo1);
                        Logger.test("timezone = " + i2 + "legacy sleep parsing result = " + sleepInfo1);

                        // i holds the wake-up time of the latest result processed. It decides
                        // where the next window starts and how much of the string is kept
                        // afterwards.
                        i = result.getupTimeUTC;
                        if (Preferences.getBoolean(getActivity(), "SETTING_REPORT")) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(time).append("/").append(data).append(", ");
                            sb.append(CommonUtils.convertDateTimeStr(sleepInfo1.getSleepTimeUtc()*1000L))
                                    .append('~')
                                    .append(CommonUtils.convertDateTimeStr(sleepInfo1.getGetupTimeUtc()*1000L));
                            Logger.send((BasicActivity) getActivity(), sb.toString());
                        }
                        // An empty stored send string differs from any new data, so the next raw
                        // string passes the report check above.
                        Preferences.setValue(getActivity(), "SLEEP_SEND_DATA", "");
                    }
                    break;
                }
                // After a hit, the loop resumes at the sample of the last wake-up time, (i - utc)
                // / utcOffset. With no hit, it jumps to the next day boundary, where days are
                // counted with a 32400 s shift: the remaining seconds, 86400 - (time + 32400) %
                // 86400, are rounded up to whole samples. Example with utcOffset 300 and 600 s
                // left: (600 + 299) / 300 = 2 samples.
                if (results != null && results.size() > 0) {
                    val = (int) (i - utc) / utcOffset;
                } else {
                    // skip ahead to the next day boundary
                    val += (int) ((long) (time + (86400 - (time + 32400) % 86400)) + utcOffset - 1L - time) / utcOffset;
                }
            }
            // Runs only when at least one session was found. The string is cut to start at the
            // wake-up sample and saved together with i, so the next parse continues from there.
            // Sessions are inserted with band code 1 for device type "20" or 2 for "30"; other
            // types insert nothing. The dashboard then refreshes.
            if (i > 0) {
                String left = sleepData.substring((int) (i - utc) / utcOffset * 2);
                DBHelper.useDevice(getContext()).updateSleep(userId, i, left);
                Logger.test(TAG, "sleep remained: " + i + " / " + left);
                if (deviceType.equals("20")) {
                    DBHelper.useBandData(getContext()).insertSleepData(1, datas, getSEApplication().getUserInfo().getEmail());
                } else if (deviceType.equals("30")) {
                    DBHelper.useBandData(getContext()).insertSleepData(2, datas, getSEApplication().getUserInfo().getEmail());
                }
                updateDashboardData();
            }
            // Records a use date for the band every time analysis ran, whether or not sessions
            // were found.
            DBHelper.useDevice(getContext()).updateUseDate(getSEApplication().getUserInfo().getEmail());
        }
    }

    /**
     * Stores the code for the blink loop and the detail screens, and forwards it to an open
     * BandItemActivity. It then sets the icon: 0 shows off, 2 shows on, and 1 starts the blink
     * loop unless one is already running. Other codes only update bandStatus. Icon changes are
     * posted with runOnUiThread.
     */
    public void updateBandConnectState(int state) {
        this.bandStatus = state;
        if (BandItemActivity.instance != null) {
            BandItemActivity.instance.updateBandConnectState(state);
        }
        switch (state) {
            case 0:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivBandStatus.setImageResource(R.drawable.bluetooth_off);
                    }
                });
                return;
            case 1:
                if (isFlickering == false)
                {
                    isFlickering = true;
                    Message m = new Message();
                    m.arg1 = 1;
                    m.arg2 = 0;
                    timer.sendMessage(m);
                }
                return;
            case 2:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivBandStatus.setImageResource(R.drawable.bluetooth_on);
                    }
                });
                return;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Tells MainActivity which action bar layout to show for this section; the cast requires
        // the host to be MainActivity.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(R.layout.actionbar_band);
    }

    /**
     * Shows a status text in the band status label; unlike the int overload, it leaves bandStatus
     * and the icon unchanged.
     */
    public void updateBandConnectState(final String connectStatus) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvBandStatus.setText(connectStatus);
            }
        });
    }

    /**
     * Broadcast id of the user's registered band, filled by updateDashboardData. Nothing here
     * clears it, so it keeps the last id found. While it is null, the goal, burning minutes and
     * sleep parsing are all skipped.
     */
    private String macAddress = null;

    /**
     * Recomputes every figure for todayDate from the database on the calling thread, then posts
     * one Runnable that writes them to the views; battery and sync time are posted separately.
     * Steps, distance, heart rate, stable heart rate and burning minutes are reset first, so a day
     * without rows shows zeros rather than the previous day's values.
     */
    public void updateDashboardData() {

        DeviceInfo deviceInfo = DBHelper.useDevice(getActivity()).existBandCheck(getSEApplication().getUserInfo().getEmail());
        if (deviceInfo != null)
            macAddress = deviceInfo.getBroadcastId();

        todayStep = 0;
        todayDistance = 0;
        todayHeartRate = 0;
        todayStableHeartRate = 0;
        todayBurning = 0;

        Cursor cursor = DBHelper.useBandData(getContext()).selectStepDay(todayDate, getSEApplication().getUserInfo().getEmail());
        if (macAddress != null) {
            // The step goal and burning target come from the band's settings and are reloaded only
            // when a band is known.
            goalStep = DBHelper.useBandSetting(getActivity()).selectWeekTargetValue(macAddress, 1);
        }
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            todayStep = cursor.getInt(cursor.getColumnIndex("STEP"));
            todayDistance = cursor.getFloat(cursor.getColumnIndex("DISTANCE"));
        } else {
            todayStep = 0;
            todayDistance = 0;
        }
        if (macAddress != null) {
            Cursor heartSettingCursor = DBHelper.useBandSetting(getActivity()).selectBandHeartSetting(macAddress, 2);
            if (heartSettingCursor.getCount() > 0) {
                targetBurning = heartSettingCursor.getInt(heartSettingCursor.getColumnIndex("HEART_BURNING_TARGET"));
            } else {
                targetBurning = 0;
            }
            heartSettingCursor.close();

            // The burning threshold is 55 % of (220 minus age), with age clamped to 20..60.
            // Example: age 45 gives (220 - 45) * 0.55 = 96.25, truncated to 96.
            int age = getSEApplication().getUserInfo().getAge();
            if (age < 20)
                age = 20;
            else if (age > 60)
                age = 60;
            int burningRate = (int) ((220 - age) * 0.55);

            // Burning minutes: each history row with a rate of 10 or more is placed at its HH:mm
            // minute of the day. The gap since the previous such row, capped at 5, is added when
            // the rate reaches the threshold. The first row compares against -1, so it counts as
            // up to 5 minutes. Example: rows at 10:00 and 10:02, both above the threshold, add 5 +
            // 2 = 7.
            Cursor historyCursor = DBHelper.useBandData(getContext()).selectTodayHeartHistory(todayDate, getSEApplication().getUserInfo().getEmail());
            int lastTime = -1;
            while (historyCursor.moveToNext()) {
                int rate = historyCursor.getInt(historyCursor.getColumnIndex("HEART_RATE"));
                if(rate < 10) continue;
                String[] str = historyCursor.getString(historyCursor.getColumnIndex("COLLECT_DATE")).split(":");
                int collectTime = Integer.parseInt(str[0]) * 60;
                collectTime += Integer.parseInt(str[1]);
                int diffTime = collectTime - lastTime;
                if (diffTime > 0) {
                    if(diffTime > 5) diffTime = 5;
                    if(rate >= burningRate) todayBurning += diffTime;
                }
                lastTime = collectTime;
            }
            historyCursor.close();
        }

        Cursor maxCursor = DBHelper.useBandData(getContext()).selectMaxHeartRateDay(todayDate, getSEApplication().getUserInfo().getEmail());
        // For today, the gauge shows the most recent rate and the side label shows the day's
        // maximum. For a past day, the gauge shows the maximum and the side label shows the
        // minimum from selectRecentMinMaxHeartRateDay.
        if(todayDate.equals(CommonUtils.getToday())) {
            Cursor c = DBHelper.useBandData(getContext()).selectRecentHeartRateDay(todayDate, getSEApplication().getUserInfo().getEmail());
            if (c.getCount() > 0) {
                c.moveToFirst();
                todayHeartRate = c.getInt(c.getColumnIndex("HEART_RATE"));
            }
            if (maxCursor.getCount() > 0) {
                maxCursor.moveToFirst();
                todayMaxHeartRate = maxCursor.getInt(maxCursor.getColumnIndex("MAX_HEART"));
            }
            c.close();
            maxCursor.close();
        } else {
            if (maxCursor.getCount() > 0) {
                maxCursor.moveToFirst();
                todayHeartRate = maxCursor.getInt(maxCursor.getColumnIndex("MAX_HEART"));
            }
            Cursor c = DBHelper.useBandData(getContext()).selectRecentMinMaxHeartRateDay(todayDate, getSEApplication().getUserInfo().getEmail());
            if (c.getCount() > 0) {
                c.moveToFirst();
                todayStableHeartRate = c.getInt(c.getColumnIndex("MIN_HEART_RATE"));
            }
            c.close();
            maxCursor.close();
        }

        Cursor sleepCursor = DBHelper.useBandData(getActivity()).selectSleepDayDashboard(todayDate, getSEApplication().getUserInfo().getEmail());

        // Total sleep counts deep plus light minutes and leaves awake time out; both totals are
        // formatted H:MM with a zero-padded minute. Example: deep 95 and light 330 give a total of
        // 425, shown as "7:05", and deep shown as "1:35". Without a row, both show --:--.
        if (sleepCursor.getCount() > 0) {
            sleepCursor.moveToFirst();
            int awake = sleepCursor.getInt(sleepCursor.getColumnIndex("AWAKE_SLEEP_TIME"));
            int deep = sleepCursor.getInt(sleepCursor.getColumnIndex("DEEP_SLEEP_TIME"));
            int light = sleepCursor.getInt(sleepCursor.getColumnIndex("LIGHT_SLEEP_TIME"));
            int total = deep + light;
            totalSleep = (total / 60) + ":" + (String.valueOf(total%60).length() == 1 ? "0" : "") + (total%60);
            deepSleep = (deep / 60) + ":" + (String.valueOf(deep%60).length() == 1 ? "0" : "") + (deep%60);

            Logger.test(TAG, "totalSleep: " + awake + ", " + deep + ", " + light);
            Logger.test(TAG, "totalSleep: " + total + " -> " + totalSleep);
        } else {
            totalSleep = "--:--";
            deepSleep = "--:--";
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    stepGaugeView.setValue(todayStep, goalStep > 0 ? goalStep : 0);
                    // Negative stored distances are shown as positive. The value is divided by
                    // 1000 and formatted with two decimals, for example 1534 becomes "1.53", while
                    // exactly 0 shows "0".
                    if (todayDistance < 0) {
                        todayDistance = todayDistance * -1;
                    }
                    String distanceString = new DecimalFormat("0.00").format(todayDistance / 1000);
                    mTvDistance.setText(todayDistance == 0 ? "0" : distanceString);
                    mTvStableHeartRate.setText(String.valueOf(todayStableHeartRate));
                    // mTvStableHeartRate is first set to the stable value and then overwritten in
                    // both branches, with the maximum for today or the minimum for a past day.
                    if(todayDate.equals(CommonUtils.getToday())) {
                        heartGaugeView.setText(getAttachedActivity().getString(R.string.heart_rate));
                        mTvStableHeartRate.setText(todayMaxHeartRate + "");
                        mTvHeartRight.setText(getString(R.string.max_heartrate));
                    } else {
                        heartGaugeView.setText(getActivity().getString(R.string.max_heartrate));
                        mTvHeartRight.setText(getString(R.string.min_heartrate));
                        mTvStableHeartRate.setText(String.valueOf(todayStableHeartRate));
                    }
                    // The heart gauge gets burning minutes, their target (0 when not positive) and
                    // the heart-rate figure chosen above.
                    heartGaugeView.setValue(todayBurning, targetBurning > 0 ? targetBurning : 0, todayHeartRate);
                    mTvSleepTime.setText(totalSleep);
                    mTvDeepSleepTime.setText(deepSleep);

                }
            });
        } else {
            Logger.test(TAG, "getActivity() is null");
        }
        // 배터리값 확인

        int val = DBHelper.useBandData(getActivity()).selectRecentBatteryVoltage(getSEApplication().getUserInfo().getEmail());

        // A negative value from selectRecentBatteryVoltage leaves the sticks as they are;
        // likewise, a null or empty sync time below leaves its label unchanged.
        if (val >= 0) {
            updateBatteryVoltage(val);
        }

        String syDate = DBHelper.useBandData(getActivity()).selectRecentSynchronizedTime(getSEApplication().getUserInfo().getEmail());
        if (syDate != null && syDate.length() > 0) updateSyncronizedTime(syDate);

        cursor.close();
        sleepCursor.close();

    }

    // Task for change band voltage icon
    private void updateBatteryVoltage(final int val) {
        // val is the number of sticks to show, counted from the first in batteryStickList. All
        // seven are made visible, then indices val to 6 are hidden. Example: 3 shows sticks 1 to 3
        // and hides 4 to 7; 0 hides all; 7 or more shows all.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // all visible
                for (int i = 0; i < 7; i++) {
                    batteryStickList.get(i).setVisibility(View.VISIBLE);
                }
                // hide the sticks above the value
                for (int j = val; j < 7; j++) {
                    batteryStickList.get(j).setVisibility(View.GONE);
                }
            }
        });
    }

    // Task for Synchronized time
    private void updateSyncronizedTime(final String syDate) {
        // Shows the sync time string exactly as selectRecentSynchronizedTime returned it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvLastSyncDate.setText(syDate);
            }
        });
    }

    /**
     * Starts with both buttons hidden, and changes the banner only when both setting values are
     * present and the progress week is not "0". YjYeobu "0" shows the counsel button alone, with a
     * 20 px right margin; "1" shows both the counsel and extension buttons. Both cases set the
     * same banner background and a text with the current week out of 12.
     */
    public void updateProgressWeekViews() {
        mBtnBandExtension.setVisibility(View.GONE);
        mBtnBandCounsel.setVisibility(View.GONE);
        if (getSEApplication().getSettingInfo().getYjYeobu() != null && getSEApplication().getSettingInfo().getProgressWeek() != null) {
            if (getSEApplication().getSettingInfo().getYjYeobu().equals(String.valueOf(0)) &&
                    !getSEApplication().getSettingInfo().getProgressWeek().equals(String.valueOf(0))) {
                mRlBandDashboardBannerTok.setBackgroundResource(R.drawable.main_banner_tok_yj_false);
                mBtnBandCounsel.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(mBtnBandCounsel.getLayoutParams());
                layoutParams.setMargins(0, 0, 20, 0);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(layoutParams);
                mBtnBandCounsel.setLayoutParams(linearLayoutParams);
                mTvBandDashboardProgressWeek.setText("12주중 " + getSEApplication().getSettingInfo().getProgressWeek() + "주차입니다.");
            } else if (getSEApplication().getSettingInfo().getYjYeobu().equals(String.valueOf(1)) &&
                    !getSEApplication().getSettingInfo().getProgressWeek().equals(String.valueOf(0))) {
                mBtnBandCounsel.setVisibility(View.VISIBLE);
                mBtnBandExtension.setVisibility(View.VISIBLE);
                mRlBandDashboardBannerTok.setBackgroundResource(R.drawable.main_banner_tok_yj_false);
                mTvBandDashboardProgressWeek.setText("12주중 " + getSEApplication().getSettingInfo().getProgressWeek() + "주차입니다.");
            }
        }
    }

    /**
     * Per-day values written by updateDashboardData and read by the Runnable it posts to the UI
     * thread.
     */
    private int targetBurning;
    private int goalStep;
    private int todayBurning;
    private float todayDistance;
    private int todayHeartRate;
    private int todayStableHeartRate;
    private int todayMaxHeartRate;
    private int todayStep;
    /**
     * The day dateChange last set, as yyyy-MM-dd, not necessarily today; comparing it with
     * CommonUtils.getToday() tells today from past days throughout the class.
     */
    private String todayDate = "";
    private String totalSleep = "--:--";
    private String deepSleep = "--:--";

    /**
     * The seven battery stick views in the order bound in onCreateView; updateBatteryVoltage
     * indexes them 0 to 6.
     */
    private List<ImageView> batteryStickList = new ArrayList<>();

    @Override
    public void updateNoticeView(List<Notice> noticeList, int status) {
        String noticeString = "";
        String divideString = "                    ";

        if(status == 0) {
            if(noticeList.size() > 0) {
                for (int i = 0; i < noticeList.size(); i++) {
                    Notice notice = noticeList.get(i);
                    if (i == 0 || noticeList.size() == 1)
                        noticeString = noticeString.concat(notice.getSubject());
                    else {
                        noticeString = noticeString.concat(divideString + notice.getSubject());
                    }
                }
            } else {
                noticeString = getString(R.string.cant_receive_latest_notice_data);
            }
            mTvBandNotice.setText(noticeString);
            mTvBandNotice.setSelected(true);
        } else {
            mTvBandNotice.setText(getString(R.string.cant_receive_latest_notice_data));
        }
    }

    @Override
    public void updateAdviceNum() {
        // Unread advice count for the user: counts above 99 show "99+", and any count above 0
        // switches the badge to the highlighted background.
        int adviceNum = DBHelper.useAdviceMsg(getActivity()).selectConfirmNoAdvice(getSEApplication().getUserInfo().getEmail());
        if (adviceNum > 99) {
            mTvBandAdviceNum.setText("99+");
        } else {
            mTvBandAdviceNum.setText(String.valueOf(adviceNum));
        }

        if (adviceNum > 0) {
            mLlBandAdviceNum.setBackgroundResource(R.drawable.bg_memo_on);
        } else {
            mLlBandAdviceNum.setBackgroundResource(R.drawable.bg_memo);
        }
    }


    /**
     * Sets todayDate to today plus i days (for example, -2 is two days ago), builds the title from
     * the year, month and day parts of that string with localized unit strings, and refreshes all
     * figures. It returns the same yyyy-MM-dd string, which the callers here ignore.
     */
    private String dateChange(int i) {
        Calendar todayDate = new GregorianCalendar(Locale.KOREA);
        todayDate.setTime(new Date()); // 현재 날자를 입력한다.
        todayDate.add(Calendar.DATE, i); // 선택한 포지션 값 만큼 날자에 더해준다.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        this.todayDate = sdf.format(todayDate.getTime());
        String[] day = this.todayDate.split("-");
        titleDateTxt.setText(day[0] + getString(R.string.year) + day[1] + getString(R.string.month) + day[2] + getString(R.string.day));
        updateDashboardData();
        return sdf.format(todayDate.getTime());
    }

    /**
     * These lifecycle overrides only defer to BasicFragment; the blink loop ends by its own check
     * once getActivity() returns null.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public BandItemActivity getBandItemActivity() {
        return bandItemActivity;
    }

    public void setBandItemActivity(BandItemActivity bandItemActivity) {
        this.bandItemActivity = bandItemActivity;
    }

    public void test_updateItems() {}
}
