/*
 * Shows one day's heart-rate summary for the signed-in user: the latest reading, the day's minimum
 * and maximum, minutes at or above the fat-burning threshold against a stored target, a per-minute
 * chart, and a five-zone distribution. The date arrives through the newInstance arguments or later
 * through update. onCreateView binds the views and shows whatever values are cached.
 * onActivityCreated then calls update, which reads the database and refreshes every view that
 * exists. The age-based maximum rate from calcMaxHR drives the chart scale, the zone label and the
 * zone boundaries.
 */
package com.renlelio.android.band;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.Logger;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.history.HistoryActivity;

public class HeartRateFragment extends BasicFragment implements IBandItem {

    private final String TAG = "HeartRateFragment";
    private HeartRateChart mHeartRateChart;
    private HeartRateBar mHeartRateBar;
    private RelativeLayout mRlStepInfo;
    private TextView mTextHR;
    private TextView mTextMinHR;
    private TextView mTextZone;
    private TextView mTextTime;
    private TextView mTextMaxHR;
    private LinearLayout mIvQuestion;
    private TargetGaugeView mHeartGaugeView;
    private String mDate;
    /**
     * 220 minus the age clamped to 20–60, so between 160 and 200 once calcMaxHR has run.
     */
    private float mAgeMaxHR;
    private int mHR;
    private int mMinHR;
    private int mMaxHR;
    private String mTime = "--:--";
    private String mZone = "--";
    private Cursor dayCursor;
    private int[] mChartData = new int[48];
    /**
     * Percentage of the day's samples in each of the five zones, lowest zone first.
     */
    private int[] mBarData = new int[5];
    /**
     * Both are in minutes: targetBurning comes from the band settings, and update counts
     * todayBurning.
     */
    private int targetBurning;
    private int todayBurning;

    public static HeartRateFragment newInstance(String date) {
        HeartRateFragment heartRateFragment = new HeartRateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_DATE", date);
        heartRateFragment.setArguments(bundle);

        return heartRateFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        super.hitScreen("BandHeartRate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heartrate2, container, false);
        // A date set by an earlier update call is kept rather than replaced by the argument.
        if (mDate == null)
            mDate = getArguments().getString("EXTRA_DATE");

        calcMaxHR();

        mHeartRateChart = (HeartRateChart) view.findViewById(R.id.heartRateChart);
        mHeartRateBar = (HeartRateBar) view.findViewById(R.id.heartRateBar);
        mRlStepInfo = (RelativeLayout) view.findViewById(R.id.rlStepInfo);
        mHeartGaugeView = (TargetGaugeView) view.findViewById(R.id.heartFragmentGauge);
        mTextMinHR = (TextView) view.findViewById(R.id.textMinHR);
        mTextMaxHR = (TextView) view.findViewById(R.id.textMaxHR);
        mIvQuestion = (LinearLayout) view.findViewById(R.id.ivQuestion);

        if (mDate != null) // HeartRateChart 날짜 데이터 전달
            mHeartRateChart.setData(mDate, (int) mAgeMaxHR, getSEApplication().getUserInfo().getEmail());


        // Before update runs, these show the initial zeros as "0", not the "--" that update writes
        // through conv.
        mHeartRateBar.setData(mBarData);
        mTextMinHR.setText(mMinHR + "");
        mTextMaxHR.setText(mMaxHR + "");
        mHeartGaugeView.setValue(todayBurning,targetBurning,mHR);

        if (mHR > 0)
            mZone = calcZone(mHR);

        // Three areas open the same history screen for this date, each passing measure type 17.
        mRlStepInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(HistoryActivity.class, "measure_type", 17, mDate);
            }
        });

        mHeartGaugeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(HistoryActivity.class, "measure_type", 17, mDate);
            }
        });

        mHeartRateChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(HistoryActivity.class, "measure_type", 17, mDate);
            }
        });

        mIvQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(HeartPhotoDialog.class);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until here so getActivity is non-null; update returns early without an
        // activity.
        update(mDate);
    }

    /**
     * For example, age 35 gives 185, and age 15 is raised to 20, giving 200.
     */
    private void calcMaxHR() {
        int age = getSEApplication().getUserInfo().getAge();
        if(age < 20) {
            age = 20;
        }else if(age > 60) {
            age = 60;
        }
        mAgeMaxHR = 220 - age;
    }

    /**
     * mDate is set before the activity check, so a call on a detached fragment still takes effect
     * when the view is created later.
     */
    @Override
    public void update(String date) {
        mDate = date;
        if (getActivity() == null) return;
        calcMaxHR();

        // Burning minutes are only recounted when a band of either kind is registered for the
        // email; otherwise todayBurning and targetBurning keep their previous values.
        String deviceName = DBHelper.useDevice(getActivity()).existBand(getSEApplication().getUserInfo().getEmail());
        if(deviceName == null) {
            deviceName = DBHelper.useDevice(getActivity()).existZivaBand(getSEApplication().getUserInfo().getEmail());
        }

        if(deviceName != null) {
            Cursor settingCursor = DBHelper.useBandSetting(getActivity()).selectBandHeartSetting(deviceName, 2);
            if(settingCursor.getCount() > 0)
                targetBurning = settingCursor.getInt(settingCursor.getColumnIndex("HEART_BURNING_TARGET"));
            else
                targetBurning = 0;
            settingCursor.close();

            int age = getSEApplication().getUserInfo().getAge();
            if(age < 20) age = 20;
            if(age > 60) age = 60;
            int maxHeart = 220 - age;
            // For example, age 35 gives a maximum of 185 and a threshold of 101 beats.
            int startBurn = (int)(maxHeart * 0.55);

            // Starting at -1 makes a first sample at 00:00 count one minute; any later first
            // sample hits the five-minute cap.
            int beforeCollectMinute = -1;
            todayBurning = 0;
            Cursor cursor = DBHelper.useBandData(getContext()).selectTodayHeartHistory(date, getSEApplication().getUserInfo().getEmail());
            while(cursor.moveToNext()){
                int heartRate = cursor.getInt(cursor.getColumnIndex("HEART_RATE"));
                if(heartRate<10)
                    continue;
                // Only the first two colon-separated parts are used, as hours and minutes.
                String[] collectDate = cursor.getString(cursor.getColumnIndex("COLLECT_DATE")).split(":");
                int collectMinute = (Integer.parseInt(collectDate[0]) * 60) + Integer.parseInt(collectDate[1]);
                // Example: samples at 08:00, 08:01 and 08:10, all at or above the threshold, add
                // 5, 1 and 5, giving 11 minutes. A second row in the same minute gives 0 and adds
                // nothing.
                int restTime = collectMinute - beforeCollectMinute;
                if(restTime>0){
                    if(restTime>5)      //분당 심박수를 저장하므로 연속성을 줄 수 있게 사이의 이동 시간 체크
                        restTime=5;
                    if(heartRate >= startBurn)
                        todayBurning += restTime;
                }
                beforeCollectMinute = collectMinute;
            }
            cursor.close();
        }

        Cursor cursor = DBHelper.useBandData(getContext()).selectRecentHeartRateDay(date, getSEApplication().getUserInfo().getEmail());
        log(TAG, "심박 update " + date + " -> " + cursor.getCount());
        // The first row is taken as the latest reading. With no rows, the rate is 0 and the time
        // shows the placeholder.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            mHR = cursor.getInt(cursor.getColumnIndex("HEART_RATE"));
            mTime = cursor.getString(cursor.getColumnIndex("COLLECT_DATE"));
        } else {
            mHR = 0;
            mTime = "--:--";
        }
        cursor.close();

        Cursor c = DBHelper.useBandData(getContext()).selectRecentMinMaxHeartRateDay(date, getSEApplication().getUserInfo().getEmail());
        c.moveToFirst();
        if (c.getCount() > 0) {
            cursor.moveToFirst();
            mMinHR = c.getInt(c.getColumnIndex("MIN_HEART_RATE"));
            mMaxHR = c.getInt(c.getColumnIndex("MAX_HEART_RATE"));
        } else {
            mMinHR = 0;
            mMaxHR = 0;
        }

        // mHeartGaugeView is only set in onCreateView, so the texts and gauge are refreshed only
        // once the view exists; conv shows zero as "--".
        if (mHeartGaugeView != null) {
            mZone = calcZone(mHR);
            mTextMinHR.setText(conv(mMinHR));
            mTextMaxHR.setText(conv(mMaxHR));
            mHeartGaugeView.setValue(todayBurning,targetBurning,mHR);

        }
        c.close();

        if (mHeartRateChart != null) {
            Logger.test(TAG, "mHeartRateChart != null");
            mHeartRateChart.setData(mDate, (int) mAgeMaxHR, getSEApplication().getUserInfo().getEmail());
        }

        // Each zone's count is divided by the count of all samples from 1 upward.
        int[] zones = getZones();
        float sum = (float) DBHelper.useBandData(getContext()).selectHRCountRange(date, 1, Integer.MAX_VALUE, getSEApplication().getUserInfo().getEmail());
        int rs = 0;
        // Each percentage is rounded on its own, so the five need not add up to 100; three equal
        // zones give 33 + 33 + 33 = 99.
        for (int z = 0; z < zones.length - 1; z++) {
            rs = DBHelper.useBandData(getContext()).selectHRCountRange(date, zones[z], zones[z + 1], getSEApplication().getUserInfo().getEmail());
            mBarData[z] = Math.round(((float) rs / sum) * 100f);
        }

        if (mHeartRateBar != null)
            mHeartRateBar.setData(mBarData);
    }

    /**
     * Returns six ascending boundaries that form five bands: 1, then 45, 55, 65 and 85 percent of
     * mAgeMaxHR, then MAX_VALUE. The 45 percent mark is raised to at least 80. For example, 185
     * gives 1, 83, 101, 120, 157, and for 160 the 45 percent mark of 72 becomes 80.
     */
    private int[] getZones() {
        int z1 = (int) (mAgeMaxHR * 85 / 100);
        int z2 = (int) (mAgeMaxHR * 65 / 100);
        int z3 = (int) (mAgeMaxHR * 55 / 100);
        int z4 = (int) (mAgeMaxHR * 45 / 100);
        int z5 = 1;
        z4 = z4 < 80 ? 80 : z4;
        return new int[]{z5, z4, z3, z2, z1, Integer.MAX_VALUE};
    }

    /**
     * Uses the same 85/65/55/45 percent cut-offs as the chart colors, on a truncated percentage.
     * The final check maps every rate of 80 or below to stability and overrides all earlier
     * branches, including "--" for a rate of 0.
     */
    private String calcZone(int heartRate) {
        int heart = (int) (((float) heartRate / (float) mAgeMaxHR) * 100f);
        String zone = "";
        if (heart >= 85) {
            zone = getContext().getString(R.string.anaerobic_threshold);
        } else if (heart >= 65) {
            zone = getContext().getString(R.string.target_heartrate);
        } else if (heart >= 55) {
            zone = getContext().getString(R.string.fat_burning);
        } else if (heart >= 45) {
            zone = getContext().getString(R.string.recovery);
        } else if(heart==0){
            zone = "--";
        } else {
            zone = getContext().getString(R.string.stability);
        }

        if (heartRate <= 80)
            zone = getString(R.string.stability);

        return zone;
    }

    /**
     * Zero and negative values show as "--".
     */
    private String conv(int rs) {
        return rs > 0 ? rs + "" : "--";
    }
}
