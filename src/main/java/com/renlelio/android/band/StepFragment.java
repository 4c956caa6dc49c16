/*
 * Shows one day's step totals for the signed-in user: a target gauge or a plain info block,
 * distance and calories text, the largest hourly count, and a 24-bar hourly chart. newInstance
 * stores the date in the arguments. onCreateView binds the views, reads the band setting to choose
 * between the gauge layout and the info layout, and fills in whatever values the fields already
 * hold. onActivityCreated then calls update with that date, which reloads the daily and hourly
 * rows from the database and repaints the text, gauge and chart. A tap on the gauge, the info
 * block or the chart opens the history screen for the date last passed to update.
 */
package com.renlelio.android.band;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.history.HistoryActivity;

import java.text.DecimalFormat;
import java.util.Calendar;

public class StepFragment extends BasicFragment implements IBandItem {
    private final String TAG = "StepFragment";

    private StepChart mStepChart;
    private TargetGaugeView mTargetGaugeView;
    private RelativeLayout mRlStepInfo;
    private LinearLayout mLlStep;
    private TextView mTextTopValue;
    private TextView mTextTopLabel;
    private TextView mTextLeftLabel;
    private TextView mTextLeftValue;
    private TextView mTextLeftUnit;
    private TextView mTextRightLabel;
    private TextView mTextRightValue;
    private TextView mTextRightUnit;
    private ImageView mImageLeftIcon;
    private ImageView mImageRightIcon;
    private TextView mTextMaxStep;

    /**
     * Daily totals loaded by update; they reset to zero when the date has no daily row.
     */
    private int mStep;
    private float mCalories;
    /**
     * Distance is divided by 1000 and shown with two decimals, so 1234 becomes 1.23.
     */
    private float mDistance;

    private String mDate;
    /**
     * One slot per hour of the day, indexed 0 to 23 by the hour parsed from each row; update
     * replaces the array instead of clearing it.
     */
    private float[] mChartData = new float[24];

    /**
     * Largest single hourly bar, truncated to int and shown followed by the step unit string.
     */
    private int mMaxStep;

    /**
     * Read from the band setting in onCreateView and passed to the gauge as its target on every
     * update; it keeps its previous value, 0 at first, when no setting row is found.
     */
    private int weekTargetValue;

    /**
     * The date is kept in the arguments under EXTRA_DATE so that onCreateView can read it back,
     * including when the system recreates the fragment.
     */
    public static StepFragment newInstance(String date) {
        StepFragment fragment = new StepFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_DATE", date);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        hitScreen("BandStep");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_step2, container, false);

        // getArguments must hold EXTRA_DATE, so the fragment is expected to be created through
        // newInstance.
        mDate = getArguments().getString("EXTRA_DATE");
        mStepChart = (StepChart) v.findViewById(R.id.stepChart);
        mTargetGaugeView = (TargetGaugeView) v.findViewById(R.id.gaugeStep);
        mRlStepInfo = (RelativeLayout) v.findViewById(R.id.rlStepInfo);
        mTextTopValue = (TextView) v.findViewById(R.id.textTopValue);
        mTextTopLabel = (TextView) v.findViewById(R.id.textTopLabel);
        mTextLeftLabel = (TextView) v.findViewById(R.id.textLeftLabel);
        mTextLeftValue = (TextView) v.findViewById(R.id.textLeftValue);
        mTextLeftUnit = (TextView) v.findViewById(R.id.textLeftUnit);
        mTextRightLabel = (TextView) v.findViewById(R.id.textRightLabel);
        mTextRightValue = (TextView) v.findViewById(R.id.textRightValue);
        mTextRightUnit = (TextView) v.findViewById(R.id.textLeftUnit);
        mImageLeftIcon = (ImageView) v.findViewById(R.id.imageLeftIcon);
        mImageRightIcon = (ImageView) v.findViewById(R.id.imageRightIcon);


        mLlStep = (LinearLayout)v.findViewById(R.id.llStep);
        mTextMaxStep = (TextView)v.findViewById(R.id.textMaxStep);


        // The band is looked up by the user's email; a null result means no band, and the info
        // block is shown instead of the gauge.
        String macAddress  = DBHelper.useDevice(getActivity()).existBand(getSEApplication().getUserInfo().getEmail());
        if(macAddress != null){
            Cursor cursorSetting = DBHelper.useBandSetting(getActivity()).selectBandSetting(macAddress,0);
            try {
            // The setting row supplies ENABLE and the weekly target; only ENABLE equal to 1 shows
            // the gauge, and the target is stored even when the gauge stays hidden.
            if(cursorSetting.getCount()>0) {
                int enable = cursorSetting.getInt(cursorSetting.getColumnIndex("ENABLE"));
                int weekTargetType = cursorSetting.getInt(cursorSetting.getColumnIndex("WEEK_TARGET_TYPE"));
                weekTargetValue = cursorSetting.getInt(cursorSetting.getColumnIndex("WEEK_TARGET_VALUE"));
                if(enable == 1) {
                    // mStep holds whatever update last loaded, 0 on first creation; update sets
                    // the gauge again once the data is read.
                    mTargetGaugeView.setValue(mStep ,weekTargetValue);
                    mLlStep.setVisibility(View.VISIBLE);
                    mRlStepInfo.setVisibility(View.GONE);
                }else{
                    mLlStep.setVisibility(View.GONE);
                    mRlStepInfo.setVisibility(View.VISIBLE);
                }
            }else{
                mLlStep.setVisibility(View.GONE);
                mRlStepInfo.setVisibility(View.VISIBLE);
            }
            } finally {
                // Closing in finally releases the cursor even if a column lookup throws.
                cursorSetting.close();
            }
        }else {
            mLlStep.setVisibility(View.GONE);
            mRlStepInfo.setVisibility(View.VISIBLE);
        }

            // The text is filled from the current fields, so a recreated view shows the last
            // loaded values until update runs from onActivityCreated.
            DecimalFormat dFormat = new DecimalFormat("0.00");
            String meter =  dFormat.format(mDistance/1000);
            mTextTopValue.setText("" + mStep);
            // A zero distance prints 0 rather than 0.00.
            mTextLeftValue.setText(mDistance == 0 ? "0" : "" + meter);
            mTextRightValue.setText("" + mCalories);
            mTextMaxStep.setText(mMaxStep+getActivity().getString(R.string.one_step));


        mStepChart.setData(mChartData);

        // All three listeners read mDate when the tap happens, so a later update call with another
        // date changes the date the history screen opens with.
        mTargetGaugeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(HistoryActivity.class, "measure_type", 13,mDate);
            }
        });

        mRlStepInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(HistoryActivity.class, "measure_type", 13,mDate);
            }
        });

        mStepChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(HistoryActivity.class, "measure_type", 13,mDate);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // update runs here, after the views exist, with the date taken from the arguments.
        update(mDate);
    }

    @Override
    public void update(final String date) {
        // mDate is set before the activity check, so a call made while detached still changes the
        // date used by a later onActivityCreated and by the tap listeners.
        mDate = date;
        if (getActivity() == null) return;
        // With no daily row the totals are reset to zero rather than keeping the previous date's
        // values.
        Cursor cursorStep = DBHelper.useBandData(getContext()).selectStepDay(date,getSEApplication().getUserInfo().getEmail());
        cursorStep.moveToFirst();
        log(TAG, "update " + date + " -> " + cursorStep.getCount());

        if (cursorStep.getCount() > 0) {
            mStep = cursorStep.getInt(cursorStep.getColumnIndex("STEP"));
            mCalories = cursorStep.getFloat(cursorStep.getColumnIndex("CALORIES"));
            mDistance = cursorStep.getFloat(cursorStep.getColumnIndex("DISTANCE"));
            Logger.test("StepFragment", "mStep = " + mStep + " mCalories = " + mCalories + " mDistance = " + mDistance);
        }else {
            mStep = 0;
            mCalories = 0;
            mDistance = 0;
        }
        cursorStep.close();

        // last starts at 0, so the first row's bar is its whole cumulative value; rows of 300 at
        // hour 7 and 900 at hour 8 give bars of 300 and 600.
        int last = 0;
        Cursor cursor = DBHelper.useBandData(getContext()).selectStepHour("STEP", date, getSEApplication().getUserInfo().getEmail());
        mChartData = new float[24];
        mMaxStep=0;
        // Rows hold cumulative step counts; each hour's bar is the difference from the previous row
        while(cursor.moveToNext()) {
            String time = cursor.getString(cursor.getColumnIndex("DAILY"));
            int val = cursor.getInt(cursor.getColumnIndex("VAL"));
            String collect_time = cursor.getString(cursor.getColumnIndex("MERGE_DATE"));
            Logger.test("StepFragment","통계 걸음수 = " + val + " collect_time = " + collect_time + " time = " + time );
            int nowStep = val;
            // The DAILY column is used as the array index, so hours without a row stay 0.
            int h = Integer.parseInt(time);
            mChartData[h] = nowStep - last;
            Logger.test("StepFragment","통계 걸음수 계산 결과 = "+mChartData[h]);
            // The maximum is tracked as the bars are built, so it reflects the differences and not
            // the cumulative values.
            if(mChartData[h]>mMaxStep){
                mMaxStep = (int)mChartData[h];
            }
            last = nowStep;
        }

        cursor.close();

        Logger.test("StepFragment","통계 date = "+date+" this.mStep = "+mStep+" last = "+last+" CommonUtils.getToday() = "+CommonUtils.getToday());

        // For today, steps counted after the last hourly row are put into the current hour. For
        // example, mStep 5000 with last 4200 gives a bar of 800. This is added to any value already
        // stored for that hour.
        if(date.equals(CommonUtils.getToday()) && (mStep - last)>0) {
            Calendar cal = Calendar.getInstance();
            // Uses the device's current local hour, so the extra steps land on the hour in which
            // the screen is being viewed.
            int h = cal.get(Calendar.HOUR_OF_DAY);
            mChartData[h] += mStep - last;
            if(mChartData[h]>mMaxStep){
                mMaxStep = (int)mChartData[h];
            }
        }

        // When the activity's static instance exists, the view changes are posted to its UI
        // thread, so update can be called off that thread; otherwise they run directly on the
        // calling thread.
        if(BandItemActivity.instance!=null) {
            BandItemActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A non-null mTextRightValue shows that onCreateView has bound the views;
                    // before that only the fields change, and onCreateView later fills the views
                    // from them.
                    if (mTextRightValue != null) {

                        mTargetGaugeView.setValue(mStep,weekTargetValue);

                        DecimalFormat dFormat = new DecimalFormat("0.00");
                        String meter =  dFormat.format(mDistance/1000);
                        mTextTopValue.setText("" + mStep);
                        mTextLeftValue.setText(mDistance == 0 ? "0" : "" + meter);
                        mTextRightValue.setText("" + mCalories);
                        mTextMaxStep.setText(mMaxStep+getString(R.string.one_step) );
                    }
                }
            });
        }else{
            if(mTextRightValue != null) {
                mTargetGaugeView.setValue(mStep,weekTargetValue);

                DecimalFormat dFormat = new DecimalFormat("0.00");
                String meter =  dFormat.format(mDistance/1000);

                mTextTopValue.setText("" + mStep);
                mTextLeftValue.setText(mDistance == 0 ? "0" : "" + meter);
                mTextRightValue.setText("" + mCalories);
                mTextMaxStep.setText(mMaxStep+getString(R.string.one_step));
            }
        }

        // onCreateView also passes mChartData to the chart, so a view created after this call
        // still shows the last loaded bars.
        if(mStepChart != null) {

            mStepChart.setData(mChartData);
        }
    }

    /**
     * Returns true when navigation keys appear to be on screen, judged by a missing permanent menu
     * key and a missing hardware back key, on API 14 and up; below that it returns false. For the
     * manufacturer string checked here both keys must be missing, and for any other manufacturer
     * either missing key is enough.
     */
    public boolean test_isSoftkeyYn(Context context) {
        boolean isSoftkeyYn = false;

        if (Build.VERSION.SDK_INT >= 14) {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            if (Build.MANUFACTURER.equalsIgnoreCase("LGE")) {
                if (hasMenuKey == false && hasBackKey == false) {
                    isSoftkeyYn = true;
                }
            } else {
                if (hasMenuKey == false || hasBackKey == false) {
                    isSoftkeyYn = true;
                }
            }
        }

        return isSoftkeyYn;
    }
    /**
     * Stricter form of the check: true only on API 14 and up when both the menu key and the back
     * key are missing, with no manufacturer case.
     */
    public static boolean test_isScreenSoftKey(Context context) {
        boolean isSoftkeyYn = false;
        if (Build.VERSION.SDK_INT >= 14) {
            boolean hasMenukey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if(hasMenukey == false && hasBackKey == false) {
                isSoftkeyYn = true;
            }
        }

        return  isSoftkeyYn;
    }
}
