/*
 * Shows a user's stored history of steps, distance, calories, sleep and heart rate as a bar chart
 * over one day, one month, one year or a chosen span of up to 90 days, with a separate sleep-stage
 * chart for a single day. Type buttons set mTypeColumn, and period tabs set mDateState and the
 * matching selected-date string. Each change re-clicks the selected tab, which starts a
 * LoadHistory task on the serial executor. That task turns the shared date fields into a query
 * window, reads the band tables through DBHelper for the current user's email, and builds chart
 * entries off the main thread. Its onPostExecute then sets the chart and decides which views show.
 * Sharing captures the whole fragment view as a JPEG and hands it to a messaging app or an email
 * chooser after a storage permission check.
 */
package com.renlelio.android.history;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.renlelio.android.R;
import com.renlelio.android.band.SleepChart;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.CustomToast;
import com.renlelio.android.component.KakaoLink;
import com.renlelio.android.component.Logger;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.app.SettingInfo;
import com.renlelio.android.setting.user.GoalWeightInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment also implements OnChartValueSelectedListener itself, but initChart registers
 * mChartValueSelectedListener on the chart, so the two empty overrides at the end of the class are
 * not the ones that show the detail panel.
 */
public class BandChartFragment extends BasicFragment implements OnChartValueSelectedListener {

    /**
     * Argument key holding one of the int codes below. newInstance writes it, onCreateView reads
     * it, and initMeasureType rewrites it whenever the type changes.
     */
    public static final String MEASURE_TYPE = "measure_type";
    private static final String MAJOR_ITEM_TYPE = "MAJOR_ITEM";
    private static final String TAG = "BandChartFragment";
    /**
     * Measure type codes. initMeasureType maps STEP through HEARTRATE to a column name in
     * mTypeColumn. BAND, and the raw values 0 and 1, fall through without changing mTypeColumn.
     */
    public static final int BAND = 12;
    public static final int STEP = 13;
    public static final int DISTANCE = 14;
    public static final int CALORIES = 15;
    public static final int SLEEP = 16;
    public static final int HEARTRATE = 17;
    private TextView mBtnPeriod;
    private TextView mBtnToDay;
    private TextView mBtnMonth;
    private TextView mBtnYear;
    private TextView mBtnStep;
    private TextView mBtnDistance;
    private TextView mBtnCalories;
    private TextView mBtnSleep;
    private TextView mBtnHeartRate;
    private TextView mTvStateDate;
    private ImageButton mBtnCalLeft;
    private ImageButton mBtnCalRight;
    private RelativeLayout mBtnShare;
    private RelativeLayout mRlShare;
    private RelativeLayout mRlBandSelectPeriod;
    /**
     * Period state read by the loader and the date handlers. The handled values are "today",
     * "month", "year" and "period". The starting "week" is replaced before the first load, because
     * onCreateView selects the day tab and initMeasureType then re-clicks it.
     */
    private String mDateState = "week";
    private Button mBtnPeriodStartDate;
    private Button mBtnPeriodEndDate;
    private Button mBtnSearch;
    private TextView mTvMiddleText;
    private String mCsvStartDate;
    private String mCsvEndDate;
    private DateDialog mDateDialog;
    /**
     * Hour-of-day labels for the sleep chart axis, rebuilt by LoadHistory for each single-day
     * sleep load. They have 4, 5 or 6 entries, depending on how the hour range divides.
     */
    private String[] mSleepIntervalTime;

    private BarChart mChart;
    /**
     * The four period tabs in display order. At most one is selected, and re-clicking the selected
     * one is how type changes and arrow steps trigger a reload.
     */
    private ArrayList<TextView> mPeriodBtnList;
    private Spinner mSpType;
    private SleepChart mSleepChart;

    private GoalWeightInfo mGoalWeightInfo;
    private SettingInfo mSettingInfo;

    private LinearLayout mLlDetail;
    private TextView mTvDate;
    private TextView mTvType;
    private TextView mTvValueInt;
    private TextView mTvValueReal;
    private TextView mTvValueUnit;
    private TextView mTvHeartMax;
    private TextView mTvHeartMin;
    private TextView mTvMaxDescription;
    private TextView mTvMinDescription;
    private TextView mTvAwakeTime;
    private TextView mTvGetupTime;
    private TextView mTvEmpty;
    private String mAwakeTime;
    private String mGetupTime;
    private TextView mTvMaxCount;
    private TextView mTvMinCount;
    private LinearLayout mLlSleepGetupTime;
    private LinearLayout mLlSleepDayLegend;

    private LinearLayout mLlAdditional;
    private TextView mTvAddName;
    private TextView mTvAddValue;
    private TextView mTvAverageRopeCount;
    private LinearLayout mLlRopeKcal;
    private TextView mTvRopeOtherKcal;
    private LinearLayout mLlRopeOtherUnit;

    private ArrayList<EtcInfo> mInfoList;
    private TextView mTvOtherUnit;
    private LinearLayout mLlOtherUnit;
    private LinearLayout mLlChartHeader;
    private LinearLayout mLlBandMaxMinOther;
    private LinearLayout mLlMemoList;
    private ScrollView mSvMemoList;

    /**
     * Database column name for the active measure: "STEP", "DISTANCE", "CALORIES", "SLEEP_TIME" or
     * "HEART_RATE". LoadHistory and the value-selected handler branch on this string, so it must
     * be set before any tab click starts a load.
     */
    private String mTypeColumn;
    private LinearLayout mLlChartLegend;

    /**
     * Records which period button opened the shared date picker, so that mPeriodDatesetListener
     * writes the start bound or the end bound.
     */
    private boolean isStartPeriod;

    private int mColorId = R.color.chart;
    private ProgressBar mProgress;
    private View mRootView;

    /**
     * Stores the measure type in a fresh arguments Bundle. initMeasureType later writes into
     * getArguments() without a null check, so the fragment must be created through this factory.
     */
    public static BandChartFragment newInstance(int measureType){
        BandChartFragment fragment = new BandChartFragment();

        Bundle args = new Bundle();
        args.putInt(MEASURE_TYPE, measureType);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The order of setup matters here. Views and listeners are bound first, then the day tab is
     * marked selected and the chart is configured. Then selectDayDate is read from the intent, and
     * only after that does initMeasureType re-click the selected tab. The click handler reads
     * selectDayDate, so reading the extra after initMeasureType would load with an empty date.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        
        mGoalWeightInfo = getSEApplication().getGoalWeightInfo();
        mSettingInfo = getSEApplication().getSettingInfo();

        View view = inflater.inflate(R.layout.fragment_band_chart, container, false);
        mRootView = view;
        mSleepChart = (SleepChart) view.findViewById(R.id.bandSleepChart);
        // Hex colours for the two sleep stages drawn by SleepChart.
        mSleepChart.setDeepColor("#4ec9b4");
        mSleepChart.setLightColor("#d3d5d7");

        mProgress = (ProgressBar) view.findViewById(R.id.bandProgressBar);

        mChart = (BarChart) view.findViewById(R.id.bandChart);

        mLlDetail = (LinearLayout) view.findViewById(R.id.llBandDetail);
        mLlAdditional = (LinearLayout) view.findViewById(R.id.llBandAdditional);
        mLlOtherUnit = (LinearLayout) view.findViewById(R.id.llBandOtherUnit);
        mLlChartHeader = (LinearLayout) view.findViewById(R.id.llBandChartHeader);
        mLlMemoList = (LinearLayout) view.findViewById(R.id.llBandMemoList);
        mSvMemoList = (ScrollView) view.findViewById(R.id.svBandMemoList);
        mLlChartLegend = (LinearLayout) view.findViewById(R.id.llBandChartLegend);

        mBtnShare = (RelativeLayout) view.findViewById(R.id.btnBandShare);
        mRlShare = (RelativeLayout) view.findViewById(R.id.rlBandShare);

        mLlBandMaxMinOther = (LinearLayout) view.findViewById(R.id.llBandMaxMinOther);

        mTvDate = (TextView) view.findViewById(R.id.textBandDate);
        mTvType = (TextView) view.findViewById(R.id.textBandType);
        mTvValueInt = (TextView) view.findViewById(R.id.textBandValueInt);
        mTvValueReal = (TextView) view.findViewById(R.id.textBandValueReal);
        mTvValueUnit = (TextView) view.findViewById(R.id.textBandValueUnit);
        mTvAddName = (TextView) view.findViewById(R.id.textBandAddName);
        mTvAddValue = (TextView) view.findViewById(R.id.textBandAddValue);
        mTvOtherUnit = (TextView) view.findViewById(R.id.textBandOtherUnit);

        mTvHeartMax = (TextView) view.findViewById(R.id.textHeartMax);
        mTvHeartMin = (TextView) view.findViewById(R.id.textHeartMin);
        mTvMaxDescription = (TextView) view.findViewById(R.id.textMaxDescription);
        mTvMinDescription = (TextView) view.findViewById(R.id.textMinDescription);
        mTvMaxCount = (TextView) view.findViewById(R.id.textMaxCount);
        mTvMinCount = (TextView) view.findViewById(R.id.textMinCount);

        // 기간 별 text view
        mBtnToDay = (TextView) view.findViewById(R.id.btnBandToDay);
        mBtnMonth = (TextView) view.findViewById(R.id.btnBandMonth);
        mBtnYear = (TextView) view.findViewById(R.id.btnBandYear);
        mBtnPeriod = (TextView) view.findViewById(R.id.btnBandPeriod);
        mBtnToDay.setOnClickListener(mPeriodClickListener);
        mBtnMonth.setOnClickListener(mPeriodClickListener);
        mBtnYear.setOnClickListener(mPeriodClickListener);
        mBtnPeriod.setOnClickListener(mPeriodClickListener);
        mBtnPeriodStartDate = (Button)view.findViewById(R.id.btnPeriodBandStartDate);
        mBtnPeriodEndDate = (Button) view.findViewById(R.id.btnPeriodBandEndDate);
        mTvMiddleText = (TextView) view.findViewById(R.id.textBandMiddleText);
        mBtnSearch = (Button) view.findViewById(R.id.btnBandSearch);

        // Insertion order matches the on-screen tabs. The loops that re-click the selected tab
        // walk this list.
        mPeriodBtnList = new ArrayList<TextView>();
        mPeriodBtnList.add(mBtnToDay);
        mPeriodBtnList.add(mBtnMonth);
        mPeriodBtnList.add(mBtnYear);
        mPeriodBtnList.add(mBtnPeriod);

        mBtnStep = (TextView)view.findViewById(R.id.btnStep);
        mBtnDistance = (TextView)view.findViewById(R.id.btnDistance);
        mBtnCalories = (TextView)view.findViewById(R.id.btnCalories);
        mBtnSleep = (TextView)view.findViewById(R.id.btnSleep);
        mBtnHeartRate = (TextView)view.findViewById(R.id.btnHeartRate);

        // All five type buttons share one listener. It switches on the view id, so any new type
        // button needs a case there as well.
        mBtnStep.setOnClickListener(mChartSelectListener);
        mBtnDistance.setOnClickListener(mChartSelectListener);
        mBtnCalories.setOnClickListener(mChartSelectListener);
        mBtnSleep.setOnClickListener(mChartSelectListener);
        mBtnHeartRate.setOnClickListener(mChartSelectListener);

        mBtnCalLeft = (ImageButton)view.findViewById(R.id.btnBandCalLeft);
        mBtnCalRight = (ImageButton)view.findViewById(R.id.btnBandCalRight);

        // The previous and next arrows use the same listener as the type buttons. They shift the
        // selected date instead of the type, and then reach the same reload loop.
        mBtnCalLeft.setOnClickListener(mChartSelectListener);
        mBtnCalRight.setOnClickListener(mChartSelectListener);

        mTvStateDate = (TextView)view.findViewById(R.id.txtBandStateDate);

        mTvAwakeTime = (TextView)view.findViewById(R.id.textAwakeTimeValue);
        mTvGetupTime = (TextView)view.findViewById(R.id.textGetupTimeValue);
        mTvEmpty = (TextView)view.findViewById(R.id.textEmpty);

        mLlSleepGetupTime = (LinearLayout) view.findViewById(R.id.llSleepGetupTime);
        mLlSleepDayLegend = (LinearLayout) view.findViewById(R.id.llSleepDayLegend);
        mRlBandSelectPeriod = (RelativeLayout)view.findViewById(R.id.rlBandSelectPeriod);

        // The bar chart is the default view. The sleep chart and legend stay hidden until a
        // single-day sleep load shows the sleep chart.
        mLlChartLegend.setVisibility(View.GONE);
        mSleepChart.setVisibility(View.INVISIBLE);

        mKakaoLink = KakaoLink.getLink(getActivity());
        // Sharing is routed through the storage permission check, so shareImage runs at once only
        // when permission is already held. Otherwise it runs from onRequestPermissionsResult.
        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
            }
        });
        // Marking the day tab selected before initMeasureType makes that method's re-click loop
        // start the first load in day mode.
        mBtnToDay.setSelected(true);

        initChart();

        // 날짜 선택 text
        mTvStateDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // Below Lollipop a plain date picker opens for every period. Its listener only
                // acts when mDateState is "today".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if (mDateState.equals("today")) {
                        DatePickerDialog mDatepicker = new DatePickerDialog(getActivity(), mDatesetListener, year, month, day);
                        mDatepicker.setTitle(R.string.select_day);
                        mDatepicker.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

                        // The upper limit of one second before now keeps future days out of the
                        // picker while today stays selectable.
                        mDatepicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                        mDatepicker.show();
                    } else if (mDateState.equals("year")) {
                        // The year picker layout comes from CommonUtils. Its NumberPicker is read
                        // by id digit_num when the user confirms.
                        final RelativeLayout layout = CommonUtils.getViewForOneDigit(getActivity(), new int[]{1, 5, year, 0});
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.select_year));
                        builder.setView(layout);
                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NumberPicker yearPicker = (NumberPicker) layout.findViewById(R.id.digit_num);
                                mTvStateDate.setText(String.valueOf(yearPicker.getValue()) + getString(R.string.year));
                                // A year choice is stored as January 1 of that year in
                                // "yyyy-MM-dd" form. LoadHistory rebuilds the full year window
                                // from it.
                                selectYearDate = yearPicker.getValue() + "-" + "01" + "-" + "01";
                                mBtnYear.performClick();
                            }
                        };
                        builder.setPositiveButton(R.string.ok, dialogListener);
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
                    } else if (mDateState.equals("period")) {
                        // In period mode this picker also reports to mDatesetListener. The range
                        // itself is set through the start and end buttons and the search button.
                        DatePickerDialog mDatepicker = new DatePickerDialog(getActivity(), R.style.style_date_picker_dialog, mDatesetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        mDatepicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                        mDatepicker.show();
                    } else if (mDateState.equals("month")) {

                        // The year and month pickers are kept in fields so that
                        // mYearChangeListener can reach the month picker when the year changes.
                        final RelativeLayout viewForYearMonthDigit = CommonUtils.getViewForYearMonthDigit(getActivity(), new int[]{1, 5, 0, 0});
                        final NumberPicker num1 = (NumberPicker) viewForYearMonthDigit.findViewById(R.id.digit_year);
                        final NumberPicker num2 = (NumberPicker) viewForYearMonthDigit.findViewById(R.id.digit_month);

                        numberYear = num1;
                        numberMonth = num2;
                        // The listener goes on the year picker only. Turning the year to the
                        // current one caps the month picker at the current month.
                        numberYear.setOnValueChangedListener(mYearChangeListener);

                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setView(viewForYearMonthDigit);
                        builder.setTitle(R.string.select_month);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                numberYear = num1;
                                numberMonth = num2;
                                {
                                    // The month is padded to two digits for the label, so 3 is
                                    // shown as "03".
                                    mTvStateDate.setText(String.valueOf(num1.getValue()) + getString(R.string.year) + " " + (String.valueOf(num2.getValue()).length() == 1 ? "0".concat(String.valueOf(num2.getValue())) : String.valueOf(num2.getValue())) + getString(R.string.month));
                                }
                                String month = (String.valueOf(num2.getValue()).length() == 1 ? "0".concat(String.valueOf(num2.getValue())) : String.valueOf(num2.getValue()));
                                // The month choice is stored as the first day of that month, for
                                // example "yyyy-03-01" for March. The loader and the arrow
                                // handlers parse this value with " 00:00:00" appended.
                                selectMonthDate = num1.getValue() + "-" + month + "-" + "01";
                                mBtnMonth.performClick();
                            }
                        };
                        builder.setPositiveButton(R.string.ok, listener);
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
                    }
                } else {
                    DatePickerDialog datePickerDialog;
                    datePickerDialog = new DatePickerDialog(getActivity(), mDatesetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            }
        });

        // Sets isStartPeriod before showing the picker, so the shared listener writes the start
        // bound. The dialog cannot be cancelled, so the user has to choose a date.
        mBtnPeriodStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartPeriod = true;

                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatepicker = new DatePickerDialog(getActivity(), mPeriodDatesetListener, year, month, day);
                // The limit is the current moment, so the range cannot end in the future.
                mDatepicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                mDatepicker.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                mDatepicker.setCancelable(false);
                mDatepicker.show();

            }
        });

        // Same as the start button but clears isStartPeriod, so the chosen date becomes the end
        // bound.
        mBtnPeriodEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartPeriod = false;

                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatepicker = new DatePickerDialog(getActivity(), mPeriodDatesetListener, year, month, day);
                mDatepicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                mDatepicker.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                mDatepicker.setCancelable(false);
                mDatepicker.show();
            }
        });

        // Accepts a range only when the day count is between 1 and 90. A start equal to or after
        // the end gives 0 or less and is rejected. Only an accepted range re-clicks the period
        // tab, which reloads from selectPeriodStartDate and selectPeriodEndDate.
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = CommonUtils.betweenDay(selectPeriodStartDate, selectPeriodEndDate);
                if (day <= 0) {   // 시작일이 종료일보다 커서 에러인 경우
                    customToast.show(getString(R.string.select_start_date_eariler_date), Toast.LENGTH_SHORT, "warning");
                } else if (day > 90) {  // 시작일 종료일 차이가 3개월이 넘으면 에러
                    customToast.show(getString(R.string.maximum_value_is_limit_three_month), Toast.LENGTH_SHORT, "warning");
                } else {
                    mBtnPeriod.performClick();
                }
            }
        });

        // The day to open on comes from the host activity's "mDate" extra. If it is null or empty,
        // the day tab falls back to today's date string.
        selectDayDate = getActivity().getIntent().getExtras().getString("mDate");

        // Applying the stored type sets mTypeColumn, and then, through the re-click loop, runs the
        // first LoadHistory.
        Bundle args = getArguments();
        int measureType = args.getInt(MEASURE_TYPE);
        initMeasureType(measureType);

        return view;
    }

    /**
     * Request code 100 ties this request to the case handled in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if(!CommonUtils.needRequestPermission(getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
            shareImage();
        } else {
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
        }
    }

    /**
     * Saves the fragment's root view as a JPEG and opens the share dialog with its path. The
     * drawing cache is destroyed in finally, so the next capture redraws the current screen. On an
     * IOException a failure toast is shown and no dialog opens.
     */
    private void shareImage() {
        mRootView.buildDrawingCache();
        Bitmap bitmap = mRootView.getDrawingCache();

        FileOutputStream fos = null;
        try {
            String dateTimeStr = CommonUtils.convertDateTimeStr(System.currentTimeMillis());

            // The file name carries the timestamp down to milliseconds, so repeated shares write
            // separate files instead of overwriting one.
            String dir = "//mnt/sdcard/sefiles/image/result_" + CommonUtils.convertDateTimeToPattern(dateTimeStr, "yyyyMMddHHmmssSSS") + ".jpg";

            File folder = new File(dir).getParentFile();

            // The parent folder is created on first use. Without it, opening the FileOutputStream
            // would fail.
            if (!folder.exists()) folder.mkdirs();

            fos = new FileOutputStream(dir);

            // Quality 100 is the maximum JPEG quality. The stream is closed in finally whether or
            // not compression succeeds.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            showShareDialog(dir);

        } catch (IOException e) {
            e.printStackTrace();
            toast(getString(R.string.msg_fail_data));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mRootView.destroyDrawingCache();
        }
    }


    /**
     * When all permissions are granted the capture goes ahead. On any denial a dialog offers to
     * ask again with the same request code, and cancel does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode) {
            case 100:
                if (CommonUtils.isAllGranted(grantResults)) {
                    shareImage();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage(getString(R.string.permission_continue));

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
                        }
                    };

                    builder.setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name "BandChart" through the base fragment on every resume.
        super.hitScreen("BandChart");
    }

    /**
     * Switches the measure type. It writes the type back into the arguments, tells the host
     * activity, resets all five type buttons to their unselected drawable and highlights the
     * chosen one. It then reloads by re-clicking the selected period tab. The host must be a
     * HistoryActivity, because setTypeToActivity casts to it.
     */
    public void initMeasureType(int type){

        Bundle args = getArguments();
        args.putInt(MEASURE_TYPE, type);

        mBtnStep.setBackgroundResource(R.drawable.step_bt02);
        mBtnDistance.setBackgroundResource(R.drawable.distance_bt02);
        mBtnCalories.setBackgroundResource(R.drawable.band_kcal_bt02);
        mBtnSleep.setBackgroundResource(R.drawable.sleep_bt02);
        mBtnHeartRate.setBackgroundResource(R.drawable.heart_bt02);

        log(TAG,"initMeasureType : "  + type);

        setTypeToActivity(type);
        switch(type){
            case 0:
            case 1:
            case BAND:
                break;
            case STEP:
                mTypeColumn = "STEP";
                mBtnStep.setBackgroundResource(R.drawable.step_bt01);
                break;
            case DISTANCE:
                mTypeColumn = "DISTANCE";
                mBtnDistance.setBackgroundResource(R.drawable.distance_bt01);
                break;
            case CALORIES:
                mTypeColumn = "CALORIES";
                mBtnCalories.setBackgroundResource(R.drawable.band_kcal_bt01);
                break;
            case SLEEP:
                mTypeColumn = "SLEEP_TIME";
                mBtnSleep.setBackgroundResource(R.drawable.sleep_bt01);
                break;
            case HEARTRATE:
                mBtnHeartRate.setBackgroundResource(R.drawable.heart_bt01);
                mTypeColumn = "HEART_RATE";
                break;
        }
        // Reload step: the selected period tab's click handler starts a new LoadHistory with the
        // updated mTypeColumn.
        for (TextView bt : mPeriodBtnList) {
            if (bt.isSelected()) {
                bt.performClick();
            }
        }

    }

    private void setBtnDrawable(int id){
        for (TextView tv : mPeriodBtnList){
            tv.setBackgroundResource(id);
        }
    }

    /**
     * Casts the host activity, so this fragment only works inside HistoryActivity.
     */
    private void setTypeToActivity(int type){
        ((HistoryActivity)getActivity()).setType(type);
    }

    private void hideDetail(){
        mLlDetail.setVisibility(View.GONE);
    }

    /**
     * Swaps between single-date navigation (date label with arrows) and range entry (start, end
     * and search). Period mode hides the arrows, so the arrow handlers never see mDateState
     * "period".
     */
    private void showPeriod(boolean isShow){

        if(isShow){

            mTvStateDate.setVisibility(View.GONE);
            mBtnCalLeft.setVisibility(View.GONE);
            mBtnCalRight.setVisibility(View.GONE);
            mBtnPeriodStartDate.setVisibility(View.VISIBLE);
            mBtnPeriodEndDate.setVisibility(View.VISIBLE);
            mTvMiddleText.setVisibility(View.VISIBLE);
            mBtnSearch.setVisibility(View.VISIBLE);

        }else{
            mTvStateDate.setVisibility(View.VISIBLE);
            mBtnCalLeft.setVisibility(View.VISIBLE);
            mBtnCalRight.setVisibility(View.VISIBLE);
            mBtnPeriodStartDate.setVisibility(View.GONE);
            mBtnPeriodEndDate.setVisibility(View.GONE);
            mTvMiddleText.setVisibility(View.GONE);
            mBtnSearch.setVisibility(View.GONE);

        }
    }

    /**
     * Writes the chosen date as "yyyy-MM-dd" to the start or end button and field, depending on
     * isStartPeriod. It does not reload; the search button validates and reloads. The DatePicker
     * month is zero-based, so January arrives as 0 and becomes "01".
     */
    DatePickerDialog.OnDateSetListener mPeriodDatesetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            int month = monthOfYear + 1;

           if(isStartPeriod) {

               String selectMonth = String.valueOf(month).length() == 1 ? "0".concat(String.valueOf(month)) : String.valueOf(month);
               String selectedDay = String.valueOf(dayOfMonth).length() == 1 ? "0".concat(String.valueOf(dayOfMonth)) : String.valueOf(dayOfMonth);

               mBtnPeriodStartDate.setText(year + "-" + selectMonth + "-" + selectedDay);
               selectPeriodStartDate = year + "-" + selectMonth + "-" + selectedDay;
           }
            else{

               String selectMonth = String.valueOf(month).length() == 1 ? "0".concat(String.valueOf(month)) : String.valueOf(month);
               String selectedDay = String.valueOf(dayOfMonth).length() == 1 ? "0".concat(String.valueOf(dayOfMonth)) : String.valueOf(dayOfMonth);

               mBtnPeriodEndDate.setText(year + "-" + selectMonth  + "-" + selectedDay);
               selectPeriodEndDate = year + "-" + selectMonth + "-" + selectedDay;
           }
        }
    };

    /**
     * Handles a single-day pick. The label shows unpadded numbers, while selectDayDate is stored
     * padded, for example month 3 and day 7 become "-03-07". Re-clicking the day tab then loads
     * that day.
     */
    DatePickerDialog.OnDateSetListener mDatesetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            int month = monthOfYear + 1;

            if (mDateState.equals("today")) {
                    mTvStateDate.setText(year + getString(R.string.year) + month + getString(R.string.month) + dayOfMonth + getString(R.string.day));
                    String selectMonth = String.valueOf(month);
                    selectMonth = (selectMonth.length() < 2) ? "0".concat(selectMonth) : selectMonth;
                    String selectedDay = String.valueOf(dayOfMonth);
                    selectedDay = (selectedDay.length() < 2) ? "0".concat(selectedDay) : selectedDay;
                    selectDayDate = year + "-" + selectMonth + "-" + selectedDay;
                    mBtnToDay.performClick();
            }
        }
    };

    /**
     * Caps the month picker when the year changes. In the current year the maximum is the current
     * month (Calendar.MONTH is zero-based, so index 4 gives 5). Any other year allows 12.
     */
    NumberPicker.OnValueChangeListener mYearChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if(oldVal!=newVal) {
                Calendar cal = Calendar.getInstance();
                int currentMonth = cal.get(Calendar.MONTH);
                int currentYear =  cal.get(Calendar.YEAR);
                if(currentYear == numberYear.getValue()) {
                    numberMonth.setMaxValue(currentMonth + 1);
                }else{
                    numberMonth.setMaxValue(Calendar.DECEMBER + 1);
                }
            }
        }
    };

    private NumberPicker numberYear;
    private NumberPicker numberMonth;
    private NumberPicker numberDay;

    NumberPicker.OnValueChangeListener mNumberChangeListener = new NumberPicker.OnValueChangeListener(){

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if(oldVal!= newVal) {
                String dateStr = numberYear.getValue() + "-" + (String.valueOf(numberMonth.getValue()).length() == 1 ? "0" + numberMonth.getValue() : numberMonth.getValue()) + "-" + "01";
                Calendar calendar = Calendar.getInstance();
                int thisMonth = calendar.get(Calendar.MONTH);
                int thisYear = calendar.get(Calendar.YEAR);
                if(thisYear == numberYear.getValue()){
                    numberMonth.setMaxValue(thisMonth+1);
                    if((thisMonth+1) == numberMonth.getValue()){
                        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                        numberDay.setMaxValue(calendar.get(Calendar.WEEK_OF_MONTH));
                    }
                    else{
                        numberMonth.setMaxValue(12);
                        calendar.setTimeInMillis(CommonUtils.convertTimeMillis(dateStr + " " + "23:59:59"));
                        calendar.set(numberYear.getValue(), numberMonth.getValue() - 1, calendar.getActualMaximum(Calendar.DATE));
                        numberDay.setMinValue(1);
                        numberDay.setMaxValue(calendar.get(Calendar.WEEK_OF_MONTH));
                    }
                }
                else {
                    numberMonth.setMaxValue(12);
                    calendar.setTimeInMillis(CommonUtils.convertTimeMillis(dateStr + " " + "23:59:59"));
                    calendar.set(numberYear.getValue(), numberMonth.getValue() - 1, calendar.getActualMaximum(Calendar.DATE));
                    numberDay.setMinValue(1);
                    numberDay.setMaxValue(calendar.get(Calendar.WEEK_OF_MONTH));
                }
            }
        }
    };


    private View.OnClickListener dateOkayListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String date = mDateDialog.getDate();

            String[] splitDate = date.split("-");
            if(Integer.parseInt(splitDate[1]) < 10) {
                splitDate[1] = "0"+ splitDate[1];
            }
            if(Integer.parseInt(splitDate[2]) < 10) {
                splitDate[2] = "0"+ splitDate[2];
            }

            date = splitDate[0]+"-"+splitDate[1]+"-"+splitDate[2];

            new LoadHistory().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{mDateState, date});
            if(mDateState.equals("today")){
                mTvStateDate.setText(splitDate[1]+getString(R.string.month)+splitDate[2]+getString(R.string.day));
            }
            mDateDialog.dismiss();
        }
    };

    private View.OnClickListener dateCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mDateDialog.dismiss();
        }
    };

    /**
     * Central period switch and reload. It hides the detail panel, deselects and greys every tab,
     * selects the clicked one and hides the range row. Each case then fills its select*Date field
     * if empty, updates the label and starts LoadHistory. Loads go through the serial executor, so
     * overlapping clicks finish in click order and the last one's chart is drawn last.
     */
    private View.OnClickListener mPeriodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            hideDetail();

            for (TextView bt : mPeriodBtnList) {
                bt.setSelected(false);
                bt.setTextColor(Color.parseColor("#626262"));
            }


            mChart.setVisibility(View.VISIBLE);
            mSleepChart.setVisibility(View.INVISIBLE);
            Calendar cal = Calendar.getInstance();
            ((TextView) v).setSelected(true);

            mRlBandSelectPeriod.setVisibility(View.GONE);
            switch (v.getId()) {
                case R.id.btnBandToDay:
                    // The selected tab is shown in the same blue used for the bars.
                    mBtnToDay.setTextColor(Color.parseColor("#3695e8"));

                    mDateState = "today";

                    if(stateDate != "today") {
                        stateDate = "today";
                    }

                    showPeriod(false);

                    String selectedDay = "";
                    // Reuses the day already chosen. Otherwise it formats the current time, so the
                    // day tab always has a "yyyy-MM-dd" value to split below.
                    if(selectDayDate != null && selectDayDate.length() > 0) {
                        selectedDay = selectDayDate;

                    }else{
                        selectedDay = CommonUtils.convertDateStr(cal.getTimeInMillis());
                    }
                    selectDayDate = selectedDay;
                    String[] countMonth = selectedDay.split("-");
                    // Splitting "yyyy-MM-dd" on "-" gives year, month and day for the label. A
                    // string without two dashes would fail at index 2.
                    mTvStateDate.setText(countMonth[0]+getString(R.string.year) +" "+ countMonth[1] + getString(R.string.month)+" "+countMonth[2]+getString(R.string.day));

                    // Only the day load passes the date as params[1]. The other periods read their
                    // select*Date field inside the task.
                    new LoadHistory().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{mDateState,selectDayDate});
                    break;
                case R.id.btnBandMonth:
                    mBtnMonth.setTextColor(Color.parseColor("#3695e8"));

                    mDateState = "month";
                    if(stateDate != "month") {
                        stateDate = "month";
                    }

                    String dayToMonth;
                    // With no stored month, the month is taken from the selected day and
                    // normalised to its first day. The loader and arrow handlers expect day 01
                    // here.
                    if(selectMonthDate != null && selectMonthDate.length() > 0){
                        dayToMonth = selectMonthDate;
                        String[] splitList = selectMonthDate.split("-");
                        mTvStateDate.setText(splitList[0]+getString(R.string.year) +" "+ splitList[1] + getString(R.string.month));
                    }else{
                        dayToMonth = selectDayDate;
                        String[] splitList = selectDayDate.split("-");
                        selectMonthDate = splitList[0]+ "-" + splitList[1] + "-" + "01";
                        mTvStateDate.setText(splitList[0]+getString(R.string.year) +" "+ splitList[1] + getString(R.string.month));
                    }

                    showPeriod(false);
                    new LoadHistory().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{mDateState});
                    break;
                case R.id.btnBandYear:
                    mBtnYear.setTextColor(Color.parseColor("#3695e8"));

                    mDateState = "year";
                    if(stateDate != "year") {
                        stateDate = "year";
                    }

                    String monthToYear;
                    // With no stored year, the whole selected day is kept. The year loader and the
                    // arrows reset month and day to January 1 anyway.
                    if (selectYearDate != null && selectYearDate.length() > 0) {
                        monthToYear = selectYearDate;
                        String[] months = monthToYear.split("-");
                        mTvStateDate.setText(months[0] + getString(R.string.year));

                    } else {
                        monthToYear = selectDayDate;
                        String[] splitList = selectDayDate.split("-");
                        selectYearDate = monthToYear;
                        mTvStateDate.setText(splitList[0] + getString(R.string.year));
                    }

                    showPeriod(false);

                        new LoadHistory().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{mDateState});
                    break;
                case R.id.btnBandPeriod:
                    mBtnPeriod.setTextColor(Color.parseColor("#3695e8"));

                    mDateState = "period";

                    Calendar calendar = Calendar.getInstance();
                    // A range that was already set is kept. Otherwise the range ends on the
                    // selected day and starts seven days earlier, so an end on day 10 gives a
                    // start on day 3.
                    if(selectPeriodEndDate != null && selectPeriodEndDate.length() > 0){
                    }else {
                        selectPeriodEndDate = selectDayDate;
                        calendar.setTimeInMillis(CommonUtils.convertTimeMillis(selectPeriodEndDate + " 23:59:59"));
                        calendar.add(Calendar.DATE, -7);
                        selectPeriodStartDate = CommonUtils.convertDateStr(calendar.getTimeInMillis());
                    }
                    // The range row becomes visible here, after the hide at the top of the
                    // handler, so only the period tab shows it.
                    mRlBandSelectPeriod.setVisibility(View.VISIBLE);
                    showPeriod(true);

                    mBtnPeriodStartDate.setText(selectPeriodStartDate);
                    mBtnPeriodEndDate.setText(selectPeriodEndDate);
                    new LoadHistory().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{mDateState});
                    break;
            }
        }
    };

    String startDate = "";
    String endDate = "";

    /**
     * Selected date per period, each as "yyyy-MM-dd". They live on the fragment so switching tabs
     * keeps each period's last position.
     */
    String selectDayDate = "";
    String selectWeekDate = "";
    String selectMonthDate = "";
    String selectYearDate = "";
    String selectPeriodStartDate = "";
    String selectPeriodEndDate = "";

    private static String stateDate = "";
    private static int changeDate;
    private static int changeDay;
    private static int changeWeek;
    private static int changeMonth;
    private static int changeYear;
    private static int changeValue;

    /**
     * Sleep-stage cells for SleepChart. LoadHistory replaces this array with one cell per unit of
     * status duration.
     */
    private int[] mChartData = new int[90];
    /**
     * Times of the first and last sleep record, passed to SleepChart with graphStart and graphEnd,
     * which are the hour-aligned and widened axis bounds.
     */
    private long dataStart;
    private long dataEnd;
    private long graphStart;
    private long graphEnd;

    /**
     * Handles both type buttons and date arrows. Type buttons first reset all type drawables, then
     * set mTypeColumn and the detail title. Arrows move the selected date for the current period
     * and return early at the latest allowed day, month or year. Every path that reaches the end
     * reloads by re-clicking the selected tab.
     */
    private View.OnClickListener mChartSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btnStep:
                case R.id.btnDistance:
                case R.id.btnCalories:
                case R.id.btnSleep:
                case R.id.btnHeartRate:
                    mBtnStep.setBackgroundResource(R.drawable.step_bt02);
                    mBtnDistance.setBackgroundResource(R.drawable.distance_bt02);
                    mBtnCalories.setBackgroundResource(R.drawable.band_kcal_bt02);
                    mBtnSleep.setBackgroundResource(R.drawable.sleep_bt02);
                    mBtnHeartRate.setBackgroundResource(R.drawable.heart_bt02);
                    break;
            }
            switch(v.getId()){
                case R.id.btnStep:
                    mChart.setVisibility(View.VISIBLE);
                    mSleepChart.setVisibility(View.INVISIBLE);
                    mTypeColumn = "STEP";
                    mLlChartLegend.setVisibility(View.GONE);
                    mBtnStep.setBackgroundResource(R.drawable.step_bt01);
                    mTvType.setText(R.string.step);
                    break;
                case R.id.btnDistance:
                    mChart.setVisibility(View.VISIBLE);
                    mSleepChart.setVisibility(View.INVISIBLE);
                    mTypeColumn = "DISTANCE";
                    mLlChartLegend.setVisibility(View.GONE);
                    mBtnDistance.setBackgroundResource(R.drawable.distance_bt01);
                    mTvType.setText(R.string.distance);
                    break;
                case R.id.btnCalories:
                    mChart.setVisibility(View.VISIBLE);
                    mSleepChart.setVisibility(View.INVISIBLE);
                    mTypeColumn = "CALORIES";
                    mLlChartLegend.setVisibility(View.GONE);
                    mBtnCalories.setBackgroundResource(R.drawable.band_kcal_bt01);
                    mTvType.setText(R.string.calories);
                    break;
                // The sleep case leaves chart visibility alone. The loader decides between the bar
                // chart and the sleep chart once it knows the period.
                case R.id.btnSleep:

                    mTypeColumn = "SLEEP_TIME";
                    mLlChartLegend.setVisibility(View.GONE);
                    mBtnSleep.setBackgroundResource(R.drawable.sleep_bt01);
                    mTvType.setText(R.string.sleep);
                    break;
                case R.id.btnHeartRate:
                    mChart.setVisibility(View.VISIBLE);
                    mSleepChart.setVisibility(View.INVISIBLE);
                    mTypeColumn = "HEART_RATE";
                    mLlChartLegend.setVisibility(View.GONE);
                    mBtnHeartRate.setBackgroundResource(R.drawable.heart_bt01);
                    mTvType.setText(R.string.heart_rate);
                    break;

                case R.id.btnBandCalLeft:

                    changeDate = changeDate - changeValue;
                    // Steps back one calendar day, parsing the stored day at midnight. Calendar
                    // handles month and year rollover, so the first of a month steps to the last
                    // day of the previous month.
                    if(mDateState.equals("today")){
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(CommonUtils.convertTimeMillis(selectDayDate + " 00:00:00"));
                        calendar.add(Calendar.DATE, -1);
                        String selectDate = CommonUtils.convertDateStr(calendar.getTimeInMillis());
                        selectDayDate = selectDate;
                    }
                    else if(mDateState.equals("month")){
                        Calendar calendar = Calendar.getInstance();
                        // Steps back one month and pins the day to 1, so selectMonthDate stays a
                        // first-of-month string.
                        calendar.setTimeInMillis(CommonUtils.convertTimeMillis(selectMonthDate + " 00:00:00"));
                        calendar.add(Calendar.MONTH, -1);
                        calendar.set(Calendar.DATE, 1);
                        String selectDate = CommonUtils.convertDateStr(calendar.getTimeInMillis());
                        selectMonthDate = selectDate;
                    }
                    else if(mDateState.equals("year")){
                        Calendar calendar = Calendar.getInstance();
                        // Resets to January 1 before stepping back a year, so selectYearDate
                        // becomes a January 1 date even when it held a full day.
                        calendar.setTimeInMillis(CommonUtils.convertTimeMillis(selectYearDate + " 00:00:00"));
                        calendar.set(Calendar.MONTH, 0);
                        calendar.set(Calendar.DATE, 1);
                        calendar.add(Calendar.YEAR, -1);
                        String selectDate = CommonUtils.convertDateStr(calendar.getTimeInMillis());
                        selectYearDate = selectDate;
                    }
                    break;

                case R.id.btnBandCalRight:

                    changeDate = changeDate + changeValue;
                    if(mDateState.equals("today")) {
                        // Forward stepping stops at today. The early return also skips the reload
                        // loop.
                        if(selectDayDate.equals(CommonUtils.getToday())){
                            customToast.show(getString(R.string.no_more_the_next_day), Toast.LENGTH_SHORT, "warning");
                            return;
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(CommonUtils.convertTimeMillis(selectDayDate + " 00:00:00"));
                        calendar.add(Calendar.DATE, 1);
                        String selectDate = CommonUtils.convertDateStr(calendar.getTimeInMillis());
                        selectDayDate = selectDate;
                    }
                    else if(mDateState.equals("month")){
                        Calendar calendar = Calendar.getInstance();
                        String[] selectNumber = selectMonthDate.split("-");
                        calendar.setTimeInMillis(CommonUtils.convertTimeMillis(selectMonthDate + " 00:00:00"));
                        Calendar now = Calendar.getInstance();
                        // Blocks moving past the current month by comparing both month and year
                        // with now, so the same month in an earlier year is still allowed.
                        if(now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)){
                            customToast.show(getString(R.string.no_more_the_next_month), Toast.LENGTH_SHORT, "warning");
                            return;
                        }
                        calendar.add(Calendar.MONTH, +1);
                        calendar.set(Calendar.DATE, 1);
                        String selectDate = CommonUtils.convertDateStr(calendar.getTimeInMillis());
                        selectMonthDate = selectDate;
                    }
                    else if(mDateState.equals("year")){
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(CommonUtils.convertTimeMillis(selectYearDate + " 00:00:00"));
                        Calendar now = Calendar.getInstance();
                        // Blocks moving past the current year.
                        if(calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)){
                            customToast.show(getString(R.string.no_more_the_next_year), Toast.LENGTH_SHORT, "warning");
                            return;
                        }
                        calendar.set(Calendar.MONTH, 0);
                        calendar.set(Calendar.DATE, 1);
                        calendar.add(Calendar.YEAR, +1);
                        String selectDate = CommonUtils.convertDateStr(calendar.getTimeInMillis());
                        selectYearDate = selectDate;
                    }
                    break;
            }

            // Reload with the new type or date through the selected tab's handler.
            for(TextView bt : mPeriodBtnList){
                if(bt.isSelected()){
                    bt.performClick();
                }
            }
        }
    };

    /**
     * Fills the detail panel for a tapped bar. Sleep bars carry a SleepEntryData payload and the
     * others an EntryData, chosen by mTypeColumn. The extra min/max row is shown only for sleep
     * and heart rate. A null entry leaves the panel hidden.
     */
    private OnChartValueSelectedListener mChartValueSelectedListener = new OnChartValueSelectedListener() {

        @Override
        public void onValueSelected(Entry e, int dataSetIndex) {

            hideDetail();
            mLlBandMaxMinOther.setVisibility(View.GONE);

            if (e != null){

                log(TAG, "index:" + e.getXIndex() + " value:" + e.getVal() + " data:" + e.getData());

                if(mTypeColumn.equals("SLEEP_TIME")){

                    SleepEntryData data = (SleepEntryData) e.getData();
                    // Total sleep is deep plus light time. Awake time is stored but not counted.
                    int sleepTime = data.getDeepSleepTime() + data.getLightSleepTime();

                    mTvDate.setText(data.getDate());
                    // 평균
                    if(mDateState.equals("year")){
                        mTvType.setText(getString(R.string.average));
                    }else{
                        mTvType.setText(getString(R.string.sleep_time));
                    }

                    // Shows the total as hours and padded minutes. For example, 425 gives 425/60 =
                    // 7 and 425%60 = 5, shown as "7:05".
                    mTvValueInt.setText((sleepTime/60) + ":" + (String.valueOf(sleepTime % 60).length() == 1 ? "0" : "") +  (sleepTime % 60));
                    mTvValueUnit.setText("");

                    mLlBandMaxMinOther.setVisibility(View.VISIBLE);

                    mTvMaxDescription.setText(getString(R.string.deep_sleep));
                    mTvMinDescription.setText("|  " + getString(R.string.light_sleep));

                    // The max and min slots are reused for deep and light sleep, formatted the
                    // same way as the total.
                    mTvHeartMax.setText((data.getDeepSleepTime()/60) + ":" + (String.valueOf(data.getDeepSleepTime() % 60).length() == 1 ? "0" : "") +  (data.getDeepSleepTime() % 60) );
                    mTvHeartMin.setText((data.getLightSleepTime()/60) + ":" + (String.valueOf(data.getLightSleepTime() % 60).length() == 1 ? "0" : "") + (data.getLightSleepTime() % 60) );

                    mTvMaxCount.setText("");
                    mTvMinCount.setText("");

                } else{

                    // The payload's own column type picks the units, and the formatting is the
                    // same whichever tab is active.
                    EntryData data = (EntryData) e.getData();


                    if(data.getColumnType().equals("STEP")){
                        // 평균
                        if(mDateState.equals("year")){
                            mTvType.setText(getString(R.string.average));
                        }else{
                            mTvType.setText(getString(R.string.step));
                        }
                        // Bar values are floats, and the cast drops any fraction before display.
                        mTvValueInt.setText(String.valueOf((int)e.getVal()));
                        mTvValueUnit.setText(getString(R.string.one_step));

                        mTvDate.setText(data.getDate());
                    }else if(data.getColumnType().equals("DISTANCE")){

                        mTvType.setText(getString(R.string.distance));
                        mTvValueInt.setText(String.valueOf((int)e.getVal()));
                        mTvValueUnit.setText("m");

                        mTvDate.setText(data.getDate());

                    }else if(data.getColumnType().equals("CALORIES")){

                        mTvType.setText(getString(R.string.calories));
                        mTvValueInt.setText(String.valueOf((int)e.getVal()));
                        mTvValueUnit.setText("Kcal");

                        mTvDate.setText(data.getDate());
                    }else if(data.getColumnType().equals("HEART_RATE")){

                        // Heart rate shows the bar's value as the average, plus the hour's or
                        // day's minimum and maximum from the payload.
                        mLlBandMaxMinOther.setVisibility(View.VISIBLE);

                        mTvType.setText(getString(R.string.average));
                        mTvValueInt.setText(String.valueOf((int)e.getVal()));
                        mTvValueUnit.setText(getString(R.string.count));

                        mTvDate.setText(data.getDate());

                        mTvHeartMax.setText(data.getMaxHeart() + "");
                        mTvHeartMin.setText(data.getMinHeart() + "");

                        mTvMaxDescription.setText(getString(R.string.max));
                        mTvMinDescription.setText("| " + getString(R.string.min));

                        mTvMaxCount.setText(getString(R.string.count));
                        mTvMinCount.setText(getString(R.string.count));
                    }
                }

                // The panel is shown only after a non-null entry has filled it.
                mLlDetail.setVisibility(View.VISIBLE);
            }


        } // onValueSelected()

        @Override
        public void onNothingSelected() {
            log(TAG, "onNothingSelected");
            hideDetail();
        }
    };

    /**
     * Configures the bar chart once per view. Several setters are called twice, and the later call
     * wins: the y axis starts at zero, bar values are not drawn, the vertical grid is off and
     * pinch zoom is off. Dragging stays enabled and scaling is disabled, so the bar chart is
     * panned rather than zoomed by touch. The gesture listener only logs.
     */
    private void initChart(){

        mChart.setNoDataText("");

        mChart.setOnChartValueSelectedListener(mChartValueSelectedListener);

        mChart.setDrawXLabels(true);
        mChart.setDrawYLabels(true);
        mChart.setTranslationX(20);
        mChart.setDrawUnitsInChart(false);
        mChart.setStartAtZero(false);
        mChart.setDrawYValues(true);

        mChart.setDrawBorder(false);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("");

        mChart.setHighlightEnabled(false);

        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(true);
        mChart.setDoubleTapToZoomEnabled(false);

        mChart.setDrawLegend(false);

        mChart.setDrawGridBackground(false);

        mChart.setOnChartGestureListener(new OnChartGestureListener() {

            @Override
            public void onChartLongPressed(MotionEvent me) {
                Log.e(TAG, "onChartLongPressed");
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
                Log.e(TAG, "onChartDoubleTapped");

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
                Log.e(TAG, "onChartSingleTapped");

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                Log.e(TAG, "onChartFling");

            }
        });

        mChart.setStartAtZero(true);
        mChart.setDrawHorizontalGrid(true);
        mChart.setDrawVerticalGrid(true);
        mChart.setGridColor(Color.rgb(211,211,211));
        mChart.setGridWidth(5f);

        mChart.setDragOffsetX(30);

        mChart.setHighlightIndicatorEnabled(true);

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.setDrawYValues(false);
        mChart.setDrawValuesForWholeStack(false);
        mChart.setDrawGridBackground(false);
        mChart.setDrawVerticalGrid(false);


        // disable dragging and scaling

        mChart.setPinchZoom(false);
        mChart.setStartAtZero(true);

        XLabels xl = mChart.getXLabels();
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        xl.setAvoidFirstLastClipping(true);
        xl.setCenterXLabelText(true);

        YLabels yl = mChart.getYLabels();
        // Y-axis labels show one decimal when the fractional part exceeds 0.1, and the default
        // large-value format otherwise. For example, 7.46 becomes (74.6 + 0.5) = 75.1, which
        // truncates to 75 and shows as 7.5. Sleep bars are hours as floats, so they can produce
        // such values.
        yl.setFormatter(new LargeValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                if((value - (int) value) > 0.1){
                    return ((int)((value*10+0.5))/10f) + "";
                }else{
                    return super.getFormattedValue(value);
                }
            }
        });
    }

    private int[] getColors() {
        int[] colors = new int[3];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ColorTemplate.PASTEL_COLORS[i];
        }
        return colors;
    }

    /**
     * Left empty. Chart taps go to mChartValueSelectedListener instead.
     */
    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex) {
    }

    /**
     * Payload attached to each non-sleep bar. date is the text shown in the detail panel, either
     * an hour label, a day or a month label. The minimum and maximum heart values are filled only
     * for heart rate and are 0 otherwise. otherValue is passed as 0f by every constructor call in
     * this class.
     */
    private class EntryData{
        private String columnType;
        private float otherValue;
        private String date;
        private int minHeart;
        private int maxHeart;

        public EntryData(String columnType, float otherValue, int minHeart, int maxHeart, String date) {
            this.columnType = columnType;
            this.otherValue = otherValue;
            this.date = date;
            this.minHeart = minHeart;
            this.maxHeart = maxHeart;
        }

        public String getColumnType() {
            return columnType;
        }

        public void setColumnType(String columnType) {
            this.columnType = columnType;
        }

        public float getOtherValue() {
            return otherValue;
        }

        public void setOtherValue(float otherValue) {
            this.otherValue = otherValue;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getMinHeart() {
            return minHeart;
        }

        public void setMinHeart(int minHeart) {
            this.minHeart = minHeart;
        }

        public int getMaxHeart() {
            return maxHeart;
        }

        public void setMaxHeart(int maxHeart) {
            this.maxHeart = maxHeart;
        }

        @Override
        public String toString() {
            return "EntryData{" +
                    "columnType='" + columnType + '\'' +
                    ", otherValue=" + otherValue +
                    ", minHeart=" + minHeart +
                    ", maxHeart=" + maxHeart +
                    ", date='" + date + '\'' +
                    '}';
        }
    }

    /**
     * Payload for sleep bars in the month, year and period views. It holds one row's deep, light
     * and awake sleep amounts and its DAILY key, which the detail panel shows as the date.
     */
    private class SleepEntryData{
        private String columnType;
        private int deepSleepTime;
        private  int lightSleepTime;
        private int awakeSleepTime;
        private String date;

        public SleepEntryData(String columnType, String date, int deepSleepTime, int lightSleepTime, int awakeSleepTime) {
            this.columnType = columnType;
            this.date = date;
            this.deepSleepTime = deepSleepTime;
            this.lightSleepTime = lightSleepTime;
            this.awakeSleepTime = awakeSleepTime;
        }

        public String getColumnType() {
            return columnType;
        }

        public void setColumnType(String columnType) {
            this.columnType = columnType;
        }

        public int getDeepSleepTime() {
            return deepSleepTime;
        }

        public void setDeepSleepTime(int deepSleepTime) {
            this.deepSleepTime = deepSleepTime;
        }

        public int getLightSleepTime() {
            return lightSleepTime;
        }

        public void setLightSleepTime(int lightSleepTime) {
            this.lightSleepTime = lightSleepTime;
        }

        public int getAwakeSleepTime() {
            return awakeSleepTime;
        }

        public void setAwakeSleepTime(int awakeSleepTime) {
            this.awakeSleepTime = awakeSleepTime;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        @Override
        public String toString() {
            return "SleepEntryData{" +
                    "columnType='" + columnType + '\'' +
                    ", deepSleepTime=" + deepSleepTime +
                    ", lightSleepTime=" + lightSleepTime +
                    ", awakeSleepTime=" + awakeSleepTime +
                    ", date='" + date + '\'' +
                    '}';
        }
    }

    /**
     * Builds the bar data for one load. params[0] is the period state, and params[1] is the day,
     * given only for "today". The background step computes startDate and endDate into shared
     * fields, runs the matching query, and files rows into maps keyed by the DAILY column. It then
     * walks every slot in order, so slots with no row get no bar but keep their x position. A
     * single-day sleep load draws the sleep chart directly and leaves the bar data empty.
     */
    class LoadHistory extends AsyncTask<String, Integer, BarData> {

        boolean isEmpty = false;

        @Override
        protected void onPreExecute() {
            // The progress dialog belongs to the host activity's singleton. It is dismissed in the
            // delayed runnable at the end of onPostExecute.
            HistoryActivity.getInstance().mProgress.show();
            mTvAwakeTime.setText("");
            mTvGetupTime.setText("");
            mLlSleepGetupTime.setVisibility(View.INVISIBLE);
            mLlSleepDayLegend.setVisibility(View.INVISIBLE);
            super.onPreExecute();
        }

        @Override
        protected BarData doInBackground(final String... params) {

            // The window end defaults to now. For today it therefore ends at the current hour, and
            // a past day moves it to 23:59:59 below.
            Calendar cal = Calendar.getInstance();
            long dayEndMillis = cal.getTimeInMillis();

            // Views may only be touched on the main thread, so visibility changes inside
            // doInBackground are posted through runOnUiThread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mChart.setVisibility(View.VISIBLE);
                }
            });

            // Every query below is filtered by this email, so each user sees only their own rows.
            String email = getSEApplication().getUserInfo().getEmail();

            if (params[0].equals("today")) {
                // When a day string is given, the window is the 24 hours ending at the current
                // hour for today, or at the end of the given day otherwise. With an empty day
                // string, the day is shifted by changeDate, and the bounds carry only an hour,
                // " 00" and " 24".
                if(!params[1].equals("")){
                    if(!params[1].equals(CommonUtils.getToday())){
                        cal.setTimeInMillis(CommonUtils.convertTimeMillis(params[1] + " 23:59:59"));
                        dayEndMillis = cal.getTimeInMillis();
                    }
                    // At 14:20 today the window ends at "D 14:59:59". Going back 24 hours gives
                    // the start "D-1 14:00:00". For a past day the end is "D 23:59:59" and the
                    // start "D-1 23:00:00".
                    endDate = CommonUtils.convertDateStr(cal.getTimeInMillis()) + " " + CommonUtils.zeroConcats(cal.get(Calendar.HOUR_OF_DAY)) + ":" + "59:59";
                    cal.add(Calendar.HOUR_OF_DAY, -24);
                    startDate = CommonUtils.convertDateStr(cal.getTimeInMillis()) + " " + CommonUtils.zeroConcats(cal.get(Calendar.HOUR_OF_DAY)) + ":" + "00:00";
                }
                else{
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + changeDate);
                    startDate = CommonUtils.convertDateStr(cal.getTimeInMillis()) + " 00";
                    endDate = CommonUtils.convertDateStr(cal.getTimeInMillis()) + " 24";
                }
            } else if (params[0].equals("year")) {
                // The year window runs from January 1 to December 31 of the selected year, with
                // whole-day times added.
                Calendar calendar = Calendar.getInstance();
                // Only the year of selectYearDate matters here, because month and day are
                // overwritten.
                calendar.setTimeInMillis(CommonUtils.convertTimeMillis(selectYearDate + " 00:00:00"));
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DATE, 1);
                startDate = CommonUtils.convertDateStr(calendar.getTimeInMillis()) + " 00:00:00";
                calendar.set(Calendar.MONTH, 11);
                calendar.set(Calendar.DATE, 31);

                endDate = CommonUtils.convertDateStr(calendar.getTimeInMillis()) + " 23:59:59";
            } else if (params[0].equals("month")) {
                Calendar calendar = Calendar.getInstance();
                // The month window is the first through the last day of the selected month, as
                // dates without times. The sleep query adds the times itself.
                calendar.setTimeInMillis(CommonUtils.convertTimeMillis(selectMonthDate + " 00:00:00"));
                startDate = calendar.get(Calendar.YEAR) + "-" + CommonUtils.zeroConcats(calendar.get(Calendar.MONTH) + 1) + "-" + CommonUtils.zeroConcats(calendar.get(Calendar.DATE));
                // getActualMaximum gives the month's real length, so a non-leap February ends on
                // day 28.
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                endDate = calendar.get(Calendar.YEAR) + "-" + CommonUtils.zeroConcats(calendar.get(Calendar.MONTH) + 1) + "-" + CommonUtils.zeroConcats(calendar.get(Calendar.DATE));
            } else if (params[0].equals("period")) {

                // Period bounds cover whole days, from midnight on the start date to the last
                // second of the end date.
                startDate = selectPeriodStartDate + " 00:00:00";
                endDate = selectPeriodEndDate + " 23:59:59";
            }

            // xVals holds one label per slot, and yVals holds entries only for slots that have
            // data. Entry indices refer to positions in xVals.
            ArrayList<String> xVals = new ArrayList<>();
            ArrayList<BarEntry> yVals = new ArrayList<>();
            ArrayList<BarDataSet> dataSets = new ArrayList<>();

            Cursor cursor = null;

            Log.e(TAG, "test mTypecolumn = " + mTypeColumn + " params[0] = " + params[0]);

            if (params[0].equals("today")) {

                if(mTypeColumn.equals("SLEEP_TIME")){


                    // The first 11 characters of endDate are the date and the space ("yyyy-MM-dd
                    // "). So the sleep query covers the whole calendar day of endDate, which in
                    // this branch is the chosen date.
                    startDate = endDate.substring(0,11) + "00:00:00";
                    endDate = endDate.substring(0,11) + "23:59:59";

                    // Only the first returned row is used, so a day with several sleep records
                    // shows the first one the query returns.
                    cursor = DBHelper.useBandData(getContext()).selectSleepDay(startDate, endDate, getSEApplication().getUserInfo().getEmail());

                    if(cursor.getCount() > 0){

                        Calendar calendar = Calendar.getInstance();
                        final List<Map<String,Object>> sleepData = new ArrayList<>();

                        cursor.moveToFirst();
                        // DATA_KEY links this sleep record to its rows in the sleep status table.
                        String dataKey = cursor.getInt(cursor.getColumnIndex("DATA_KEY")) + "";
                        String sleepTime = cursor.getString(cursor.getColumnIndex("SLEEP_TIME"));
                        String getupTime = cursor.getString(cursor.getColumnIndex("GETUP_TIME"));

                        // The record's SLEEP_TIME and GETUP_TIME strings become H:MM labels with
                        // the minute padded, so 23 and 5 give "23:05".
                        calendar.setTimeInMillis(CommonUtils.convertTimeMillis(sleepTime));
                        int sleepMinute = calendar.get(Calendar.MINUTE);
                        mAwakeTime = calendar.get(Calendar.HOUR_OF_DAY) + ":" + (sleepMinute < 10 ? "0" : "") + sleepMinute;


                        calendar.setTimeInMillis(CommonUtils.convertTimeMillis(getupTime));
                        int getupMinute = calendar.get(Calendar.MINUTE);
                        mGetupTime = calendar.get(Calendar.HOUR_OF_DAY)+ ":" + (getupMinute < 10 ? "0" : "") + getupMinute;

                        int totalDuration = 0;

                        // Each status row becomes a map of duration, status and formatted start
                        // and end times, kept in the order the query returns them.
                        Cursor statusCursor = DBHelper.useSleepStatus(getContext()).selectSleepStatusList(Integer.parseInt(dataKey));
                        if (statusCursor.getCount() > 0) {
                            while (statusCursor.moveToNext()) {
                                Map<String, Object> mapData = new HashMap<>();

                                int duration = statusCursor.getInt(statusCursor.getColumnIndex("DURATION"));
                                int status = statusCursor.getInt(statusCursor.getColumnIndex("STATUS"));
                                long endTime = statusCursor.getLong(statusCursor.getColumnIndex("END_TIME"));
                                long startTime = statusCursor.getLong(statusCursor.getColumnIndex("START_TIME"));

                                // The sum of all durations sets the size of mChartData below.
                                totalDuration += duration;

                                mapData.put("duration", duration);
                                mapData.put("status", status);
                                // START_TIME and END_TIME are stored in seconds, so they are
                                // multiplied by 1000 to get milliseconds.
                                calendar.setTimeInMillis(startTime * 1000);
                                mapData.put("startTime", CommonUtils.convertDateTimeStr(startTime * 1000));
                                mapData.put("endTime", CommonUtils.convertDateTimeStr(endTime * 1000));
                                sleepData.add(mapData);

                            }
                        }

                        statusCursor.close();

                        // With status rows, the first row's start and last row's end bound the
                        // data. Without any, the record's own sleep and get-up times are used.
                        String firstTime = sleepData.isEmpty() ? sleepTime : sleepData.get(0).get("startTime").toString();
                        String lastTime = sleepData.isEmpty() ? getupTime : sleepData.get(sleepData.size()-1).get("endTime").toString();

                        long dataStartTime = CommonUtils.convertTimeMillis(firstTime);
                        long dataEndTime = CommonUtils.convertTimeMillis(lastTime);

                        Calendar calendar1 = Calendar.getInstance();

                        mSleepIntervalTime = new String[8];

                        // Integer division drops everything below the hour, so the start snaps
                        // down to the hour.
                        long start = (dataStartTime/(60*60*1000))*(60*60*1000);
                        graphStart = start;
                        calendar1.setTimeInMillis(start);

                        // Rounds the end up to the next hour. Subtracting one second first keeps
                        // an exact hour unchanged: 06:00:00 stays 06:00, while 06:10 becomes
                        // 07:00.
                        long end = ((dataEndTime+(60*60*1000)-1000)/(60*60*1000))*(60*60*1000);
                        graphEnd = end;
                        calendar1.setTimeInMillis(end);

                        // widen the range hour by hour until it splits evenly into 3, 4 or 5 parts
                        int interval = (int)((end-start)/(60*60*1000));
                        // The side with the smaller margin is widened. Of any three consecutive
                        // hour counts one is divisible by 3, so the loop runs at most twice. For
                        // 23:00 to 06:00 (7 hours) it widens once to 8 and stops, because 8 % 4 ==
                        // 0.
                        while(interval%3 > 0 && interval%4 > 0 && interval%5 > 0){
                            if((dataStartTime - start) < (end - dataEndTime)){
                                start -= (60*60*1000);
                            }else{
                                end += (60*60*1000);
                            }
                            interval = (int)((end-start)/(60*60*1000));
                        }
                        graphStart = start;
                        graphEnd = end;
                        int sleepSize = 4;
                        int term = 0;
                        // The split prefers 5 parts, then 4, then 3, and there is one more label
                        // than parts. Eight hours gives 4 parts of 2 hours and 5 labels, such as
                        // 22, 0, 2, 4, 6. A zero-hour range gives a step of 0, so every label
                        // repeats the start hour.
                        if(interval % 5 == 0){
                            term = interval/5;
                            sleepSize = 6;
                        }
                        else if(interval % 4 == 0){
                            term = interval/4;
                            sleepSize = 5;
                        }
                        else{
                            term = interval/3;
                        }
                        mSleepIntervalTime = new String[sleepSize];

                        calendar1.setTimeInMillis(graphStart);
                        // Labels hold the hour of day only. The first is the graph start, and each
                        // next one is term hours later.
                        mSleepIntervalTime[0] = "" + calendar1.get(Calendar.HOUR_OF_DAY);
                        for(int i=1; i<sleepSize; i++){
                            start += (term * 60 * 60 * 1000);
                            calendar1.setTimeInMillis(start);
                            String label = CommonUtils.convertDateTimeStr(start);
                            mSleepIntervalTime[i] = "" + calendar1.get(Calendar.HOUR_OF_DAY);
                        }

                        dataStart = dataStartTime;
                        dataEnd = dataEndTime;

                        // One cell per duration unit, in status-row order. Each cell holds the
                        // row's status minus one, so the stage codes become zero-based.
                        mChartData = new int[totalDuration];

                        int i = 0;
                        for(Map<String, Object> data : sleepData){
                            int duration = (int)data.get("duration");
                            int state = (int)data.get("status");

                            for(int j=0; j<duration; j++){
                                mChartData[i++] = state-1;
                            }
                        }

                        // On the main thread the sleep chart replaces the bar chart and its legend
                        // and time rows appear. When no status rows were found, the labels and
                        // data are not applied.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSleepChart.setVisibility(View.VISIBLE);
                                mChart.setVisibility(View.INVISIBLE);
                                mLlSleepGetupTime.setVisibility(View.VISIBLE);
                                mLlSleepDayLegend.setVisibility(View.VISIBLE);
                                if(mSleepChart == null || mAwakeTime == null || sleepData.size() <= 0){
                                    return;
                                }else{
                                    mTvAwakeTime.setText(mAwakeTime);
                                    mTvGetupTime.setText(mGetupTime);
                                    mSleepChart.setData(mChartData, mSleepIntervalTime, dataStart, dataEnd, graphStart, graphEnd);
                                    mTvEmpty.setVisibility(View.INVISIBLE);
                                }
                            }
                        });

                    }
                    else {

                        // With no sleep record for the day, both charts and the time rows are
                        // hidden. The sleep chart is reset to a one-element array and the
                        // empty-state text is shown.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSleepChart.setVisibility(View.INVISIBLE);
                                mLlSleepGetupTime.setVisibility(View.INVISIBLE);
                                mLlSleepDayLegend.setVisibility(View.INVISIBLE);
                                mChart.setVisibility(View.INVISIBLE);
                                mSleepChart.setData(new int[]{4});
                                mTvAwakeTime.setText("");
                                mTvGetupTime.setText("");
                                mTvEmpty.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else if(mTypeColumn.equals("HEART_RATE")){
                    // For a single day, heart rate and the other hourly measures use different
                    // queries. Both return a DAILY key per hour.
                    cursor = DBHelper.useBandData(getActivity()).selectTodayHeartHistory(mTypeColumn, startDate, endDate, email);

                } else {
                    cursor = DBHelper.useBandData(getActivity()).selectStepHour(mTypeColumn, startDate, endDate, email);
                }
            } else if (params[0].equals("month")) {

                if(mTypeColumn.equals("HEART_RATE")){
                    cursor = DBHelper.useBandData(getActivity()).selectMonthHeartHistory(mTypeColumn, startDate, endDate, email);


                } else if(mTypeColumn.equals("SLEEP_TIME")){
                    // The month window holds bare dates, so the sleep query gets whole-day times
                    // appended here. The other month queries receive the bare dates.
                    cursor = DBHelper.useBandData(getActivity()).selectSleepHistory(startDate + " 00:00:00", endDate + " 23:59:59", email);
                } else {
                    cursor = DBHelper.useBandData(getActivity()).selectMonthStepHistory(mTypeColumn, startDate, endDate, email);
                }
            } else if (params[0].equals("year")) {
                if (mTypeColumn.equals("HEART_RATE")) {
                    cursor = DBHelper.useBandData(getActivity()).selectYearHeartHistory(mTypeColumn, startDate, endDate, email);

                } else if(mTypeColumn.equals("SLEEP_TIME")){

                    cursor = DBHelper.useBandData(getActivity()).selectSleepYearHistory(startDate, endDate, email);
                } else {
                    cursor = DBHelper.useBandData(getActivity()).selectYearStepHistory(mTypeColumn, startDate, endDate, email);
                }
            } else if (params[0].equals("period")) {

                if (mTypeColumn.equals("HEART_RATE")) {
                    cursor = DBHelper.useBandData(getActivity()).selectPeriodHeartHistory(mTypeColumn, startDate, endDate, email);

                } else if (mTypeColumn.equals("SLEEP_TIME")) {

                    cursor = DBHelper.useBandData(getActivity()).selectSleepHistory(startDate, endDate, email);

                } else {
                    cursor = DBHelper.useBandData(getActivity()).selectPeriodStepHistory(mTypeColumn, startDate, endDate, email);
                }
            }


            Map<String, Integer> todayMap = new HashMap<String, Integer>();
            Map<String, Integer> yearMap = new HashMap<String, Integer>();
            Map<String, Integer> periodMap = new HashMap<String, Integer>();
            Map<String, Integer> monthMap = new HashMap<String, Integer>();
            Map<String, HashMap<String, Integer>> todayHearRateMap = new HashMap<String, HashMap<String, Integer>>();
            Map<String, HashMap<String, Integer>> monthHearRateMap = new HashMap<String, HashMap<String, Integer>>();
            Map<String, HashMap<String, Integer>> yearHearRateMap = new HashMap<String, HashMap<String, Integer>>();
            Map<String, HashMap<String, Integer>> periodHearRateMap = new HashMap<String, HashMap<String, Integer>>();
            Map<String, SleepEntryData> sleepMap = new HashMap<>();

            // Maps are keyed by the DAILY column, matching the keys built in the slot loops below:
            // "yyyy-MM-dd HH" for a day, "yyyy-MM-dd" for month and period, and "yyyy-MM" for
            // year. A repeated key keeps the last row read.
            if (cursor != null) {
                // moveToNext from the initial position visits each row once. The count check stops
                // the loop at once for an empty result.
                while (cursor.getCount() > 0 && cursor.moveToNext()) {
                    if (params[0].equals("today")) {
                        String collectDate = cursor.getString(cursor.getColumnIndex("DAILY"));
                        if (mTypeColumn.equals("HEART_RATE")) {

                            HashMap<String, Integer> heartMap = new HashMap<>();

                            heartMap.put("MIN_HEART",cursor.getInt(cursor.getColumnIndex("MIN_HEART")));
                            heartMap.put("MAX_HEART",cursor.getInt(cursor.getColumnIndex("MAX_HEART")));
                            heartMap.put("VAL",cursor.getInt(cursor.getColumnIndex("VAL")));

                            todayHearRateMap.put(collectDate, heartMap);

                            Logger.test(TAG, "heartrate data map for one bar = " + heartMap + " collectDate = " + collectDate);
                        } else {
                            // Hourly values here are stored running totals. The slot loop turns
                            // them into per-hour amounts.
                            todayMap.put(collectDate, cursor.getInt(cursor.getColumnIndex("VAL")));

                            Logger.test(TAG,"step data collectdate = " + collectDate + " HR = "+ cursor.getString(cursor.getColumnIndex("HR")) +" val = " + cursor.getInt(cursor.getColumnIndex("VAL")));
                        }
                    } else if (params[0].equals("month")) {

                        if (mTypeColumn.equals("HEART_RATE")) {

                            HashMap<String, Integer> heartMap = new HashMap<>();

                            heartMap.put("MIN_HEART", cursor.getInt(cursor.getColumnIndex("MIN_HEART")));
                            heartMap.put("MAX_HEART", cursor.getInt(cursor.getColumnIndex("MAX_HEART")));
                            heartMap.put("VAL", cursor.getInt(cursor.getColumnIndex("VAL")));

                            monthHearRateMap.put(cursor.getString(cursor.getColumnIndex("DAILY")), heartMap);

                        } else if(mTypeColumn.equals("SLEEP_TIME")){

                            // Month, year and period sleep rows carry deep, light and awake
                            // amounts per DAILY key. They are stored whole so the detail panel can
                            // show each part.
                            sleepMap.put(cursor.getString(cursor.getColumnIndex("DAILY")),
                                    new SleepEntryData(mTypeColumn,
                                            cursor.getString(cursor.getColumnIndex("DAILY")),
                                            cursor.getInt(cursor.getColumnIndex("DEEP_SLEEP_TIME")),
                                            cursor.getInt(cursor.getColumnIndex("LIGHT_SLEEP_TIME")),
                                            cursor.getInt(cursor.getColumnIndex("AWAKE_SLEEP_TIME"))));

                        } else {

                            monthMap.put(cursor.getString(cursor.getColumnIndex("DAILY")), cursor.getInt(cursor.getColumnIndex("VAL")));
                        }
                    } else if (params[0].equals("year")) {

                        String collectDate = cursor.getString(cursor.getColumnIndex("DAILY"));
                        if (mTypeColumn.equals("HEART_RATE")) {

                            HashMap<String, Integer> heartMap = new HashMap<>();

                            heartMap.put("MIN_HEART", cursor.getInt(cursor.getColumnIndex("MIN_HEART")));
                            heartMap.put("MAX_HEART", cursor.getInt(cursor.getColumnIndex("MAX_HEART")));
                            heartMap.put("VAL", cursor.getInt(cursor.getColumnIndex("VAL")));

                            yearHearRateMap.put(collectDate, heartMap);

                        } else if(mTypeColumn.equals("SLEEP_TIME")){

                            sleepMap.put(collectDate,
                                    new SleepEntryData(mTypeColumn,
                                            cursor.getString(cursor.getColumnIndex("DAILY")),
                                            cursor.getInt(cursor.getColumnIndex("DEEP_SLEEP_TIME")),
                                            cursor.getInt(cursor.getColumnIndex("LIGHT_SLEEP_TIME")),
                                            cursor.getInt(cursor.getColumnIndex("AWAKE_SLEEP_TIME"))));

                        } else {
                            yearMap.put(collectDate, cursor.getInt(cursor.getColumnIndex("VAL")));
                        }
                    } else if (params[0].equals("period")) {
                        String collectDate = cursor.getString(cursor.getColumnIndex("DAILY"));
                        if (mTypeColumn.equals("HEART_RATE")) {

                            HashMap<String, Integer> heartMap = new HashMap<>();

                            heartMap.put("MIN_HEART", cursor.getInt(cursor.getColumnIndex("MIN_HEART")));
                            heartMap.put("MAX_HEART", cursor.getInt(cursor.getColumnIndex("MAX_HEART")));
                            heartMap.put("VAL", cursor.getInt(cursor.getColumnIndex("VAL")));

                            periodHearRateMap.put(cursor.getString(cursor.getColumnIndex("DAILY")), heartMap);

                        } else if(mTypeColumn.equals("SLEEP_TIME")){

                            sleepMap.put(collectDate,
                                    new SleepEntryData(mTypeColumn,
                                            cursor.getString(cursor.getColumnIndex("DAILY")),
                                            cursor.getInt(cursor.getColumnIndex("DEEP_SLEEP_TIME")),
                                            cursor.getInt(cursor.getColumnIndex("LIGHT_SLEEP_TIME")),
                                            cursor.getInt(cursor.getColumnIndex("AWAKE_SLEEP_TIME"))));

                        } else {

                            periodMap.put(cursor.getString(cursor.getColumnIndex("DAILY")), cursor.getInt(cursor.getColumnIndex("VAL")));
                        }
                    }
                }
            }

            // Slot loops run below. Each period walks its full range in order, adding a label for
            // every slot and an entry only where the map has data.
            if (params[0].equals("today")) {

                if(mTypeColumn.equals("HEART_RATE")){

                    // The calendar starts 24 hours before the window end and moves one hour
                    // forward before each read.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dayEndMillis);
                    calendar.add(Calendar.HOUR_OF_DAY,-24);

                    Log.e(TAG, "mTodayHeartMap = " + todayHearRateMap);

                    // The 24 heart-rate slots are the 24 hours ending at the window end; for today
                    // that is 23 hours ago through the current hour. Each
                    // bar is that hour's stored VAL together with its min and max, not a
                    // difference.
                    for (int i = 0; i < 24; i++) {
                        calendar.add(Calendar.HOUR_OF_DAY, 1);

                        xVals.add(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + getString(R.string.chart_hour));

                        String tokHour = CommonUtils.zeroConcats(calendar.get(Calendar.HOUR_OF_DAY));

                        String dayStr = calendar.get(Calendar.YEAR)+"-"+CommonUtils.zeroConcats(calendar.get(Calendar.MONTH)+1)+"-"+CommonUtils.zeroConcats(calendar.get(Calendar.DAY_OF_MONTH))+" "+tokHour;
                        Logger.test("dayStr = "+dayStr);
                        if(todayHearRateMap.containsKey(dayStr)){
                            int val = todayHearRateMap.get(dayStr).get("VAL");
                            // An hour without a row gets a label but no bar. The detail date is
                            // the two-digit hour with the hour suffix.
                            yVals.add(new BarEntry(val, i, new EntryData(mTypeColumn, 0f, todayHearRateMap.get(dayStr).get("MIN_HEART"), todayHearRateMap.get(dayStr).get("MAX_HEART"), tokHour + getString(R.string.chart_hour))));
                        } // if

                    } // for

                } else if(!mTypeColumn.equals("SLEEP_TIME")){

                    Log.e(TAG, "통계 걸음 mTodayMap = " + todayMap);

                    // Last running total seen, used as the baseline for the next hour with data.
                    int prevStep = 0;

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dayEndMillis);
                    // The calendar starts 24 hours before the window end and moves forward before
                    // each read. For today the 23 slots run from 23 hours ago to one hour ago, at
                    // indices 0 to 22, and index 23 is kept for the current hour, which is added
                    // below. A past day gets all 24 hours from this loop.
                    calendar.add(Calendar.HOUR_OF_DAY, -24);

                    // stored values accumulate over the day, so each bar shows the increase over the previous hour
                    for (int i = 0; i < (selectDayDate.equals(CommonUtils.getToday()) ? 23 : 24); i++) {
                        calendar.add(Calendar.HOUR_OF_DAY, 1);

                        xVals.add(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + getString(R.string.chart_hour) );

                        String tokHour = CommonUtils.zeroConcats(calendar.get(Calendar.HOUR_OF_DAY));
                        String dayStr = calendar.get(Calendar.YEAR)+"-"+CommonUtils.zeroConcats(calendar.get(Calendar.MONTH)+1)+"-"+CommonUtils.zeroConcats(calendar.get(Calendar.DAY_OF_MONTH))+" "+tokHour;

                        // Resets the baseline at midnight, so the first hour of a day is measured
                        // from zero and not from the previous day's total.
                        if(tokHour.equals("00")) {
                            prevStep = 0;
                        }

                        if(todayMap.containsKey(dayStr)) {
                            int val = todayMap.get(dayStr);
                            // A value of 1200 after a baseline of 900 gives a bar of 300. A value
                            // below the baseline gives 0 instead of a negative bar. Hours with no
                            // row keep the old baseline, so the next bar covers the gap.
                            yVals.add(new BarEntry(val > prevStep ? val - prevStep : 0f, i, new EntryData(mTypeColumn, 0f, 0, 0, tokHour + getString(R.string.chart_hour))));
                            prevStep = val;
                        }
                    } // for

                    // For today the current hour is not in the loop. Its bar comes from the day's
                    // maximum raw value of the active column, such as "MAX_STEP", minus the last
                    // baseline. It is placed at index 23 only when it exceeds that baseline.
                    if (selectDayDate.equals(CommonUtils.getToday())) {

                        Cursor maxCursor = DBHelper.useBandData(getContext()).selectMaxStepDay(selectDayDate, email);
                        maxCursor.moveToFirst();
                        if (maxCursor.getCount() > 0) {
                            int maxRaw = maxCursor.getInt(maxCursor.getColumnIndex("MAX_" + mTypeColumn));
                            if (maxRaw - prevStep > 0) {

                                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                                // Just after midnight the whole maximum counts, because there is
                                // no earlier hour today.
                                if (hour == 0) {
                                    prevStep = 0;
                                }

                                xVals.add(String.valueOf(hour) + getString(R.string.chart_hour));

                                yVals.add(new BarEntry(maxRaw > prevStep ? maxRaw - prevStep : 0f, 23, new EntryData(mTypeColumn, 0f, 0, 0, hour + getString(R.string.chart_hour))));
                            }

                        }

                        // The day-maximum cursor is closed here, separately from the main cursor
                        // closed at the end.
                        if (maxCursor != null) {
                            maxCursor.close();
                        }
                    }
                }

            } else if (params[0].equals("month")) {

                Calendar cal1 = Calendar.getInstance();
                cal1.setTimeInMillis(CommonUtils.convertTimeMillis(endDate+" 23:59:59"));
                // The loop runs from 0 to the day count inclusive. Each slot's string from
                // CommonUtils.onePlusDay serves as both the x label and the map key.
                int month = CommonUtils.betweenDay(startDate, endDate);

                String tempDate = startDate;
                for(int i=0; i<=month; i++){
                    tempDate = CommonUtils.onePlusDay(tempDate, i);
                    xVals.add(tempDate);
                    if(mTypeColumn.equals("HEART_RATE")){
                        if(monthHearRateMap.containsKey(tempDate)){
                            yVals.add(new BarEntry(monthHearRateMap.get(tempDate).get("VAL"), i, new EntryData(mTypeColumn, 0f, monthHearRateMap.get(tempDate).get("MIN_HEART"), monthHearRateMap.get(tempDate).get("MAX_HEART"), tempDate)));
                        }
                    }else if(mTypeColumn.equals("SLEEP_TIME")){

                        if(sleepMap.containsKey(tempDate)){

                            SleepEntryData data = sleepMap.get(tempDate);
                            int sleepTime = data.getDeepSleepTime() + data.getLightSleepTime();
                            // Sleep bars are hours as floats, deep plus light. For example, 450
                            // minutes gives 7.5.
                            yVals.add(new BarEntry(sleepTime/60f, i, data));
                        }

                    } else {
                        if (monthMap.containsKey(tempDate)) {
                            yVals.add(new BarEntry(monthMap.get(tempDate), i, new EntryData(mTypeColumn, 0f, 0, 0, tempDate)));
                        }
                    }
                }
            } else if (params[0].equals("year")) {

                Calendar calendar = Calendar.getInstance();
                // startDate is January 1 of the selected year, with time. Going back one month
                // sets up the add-then-read loop below.
                calendar.setTimeInMillis(CommonUtils.convertTimeMillis(startDate));
                calendar.add(Calendar.MONTH, -1);
                int mCount = calendar.get(Calendar.MONTH)+1;

                // Starting one month before January of the selected year and adding a month
                // before each read gives January to December of that year, oldest first.
                for (int i = 0; i < 12; i++) {

                    calendar.add(Calendar.MONTH, 1);

                    xVals.add(CommonUtils.zeroConcats(calendar.get(Calendar.MONTH)+1) + getString(R.string.month));
                    String temp = CommonUtils.zeroConcats(calendar.get(Calendar.MONTH)+1);
                    // Year keys are "yyyy-MM", for example "yyyy-03" for March, matching the DAILY
                    // values of the year queries.
                    String date = calendar.get(Calendar.YEAR)+"-" + temp;

                    mCount++;
                    if(mCount==13){
                        mCount=1;
                    }

                    if(mTypeColumn.equals("HEART_RATE")){

                        if(yearHearRateMap.containsKey(date)){
                            // The detail text for a month bar is the two-digit month with the
                            // month suffix, not the full key.
                            yVals.add(new BarEntry(yearHearRateMap.get(date).get("VAL"), i, new EntryData(mTypeColumn, 0f, yearHearRateMap.get(date).get("MIN_HEART"), yearHearRateMap.get(date).get("MAX_HEART"), temp+ getString(R.string.month))));
                        }
                    } else if(mTypeColumn.equals("SLEEP_TIME")){

                        if(sleepMap.containsKey(String.valueOf(date))){

                            SleepEntryData data = sleepMap.get(String.valueOf(date));
                            int sleepTime = data.getDeepSleepTime() + data.getLightSleepTime();
                            yVals.add(new BarEntry(sleepTime/60f, i, data));
                        }

                    } else {
                        if (yearMap.containsKey(date)) {
                            yVals.add(new BarEntry(yearMap.get(date), i, new EntryData(mTypeColumn, 0f, 0, 0,temp+ getString(R.string.month))));
                        }
                    }
                }
            } else if (params[0].equals("period")) {

                Calendar cal1 = Calendar.getInstance();
                cal1.setTimeInMillis(CommonUtils.convertTimeMillis(selectPeriodStartDate+" 00:00:00"));
                cal1.set(Calendar.MONTH, 0);
                cal1.set(Calendar.DATE, 1);

                startDate = CommonUtils.convertDateStr(cal1.getTimeInMillis()) + " 00:00:00";

                // Uses the same inclusive day walk as the month view, from the range start through
                // the range end.
                int month = CommonUtils.betweenDay(selectPeriodStartDate, selectPeriodEndDate);
                String tempDate = selectPeriodStartDate;
                for(int i=0; i<=month; i++){
                    tempDate = CommonUtils.onePlusDay(tempDate, i);
                    xVals.add(tempDate);
                    if(mTypeColumn.equals("HEART_RATE")){
                        if(periodHearRateMap.containsKey(tempDate)){
                            yVals.add(new BarEntry(periodHearRateMap.get(tempDate).get("VAL"), i, new EntryData(mTypeColumn, 0f, periodHearRateMap.get(tempDate).get("MIN_HEART"), periodHearRateMap.get(tempDate).get("MAX_HEART"), tempDate)));
                        }
                    } else if(mTypeColumn.equals("SLEEP_TIME")){

                        if(sleepMap.containsKey(tempDate)){

                            SleepEntryData data = sleepMap.get(tempDate);
                            int sleepTime = data.getDeepSleepTime() + data.getLightSleepTime();
                            yVals.add(new BarEntry(sleepTime/60f, i, data));
                        }

                    } else {
                        if (periodMap.containsKey(tempDate)) {
                            yVals.add(new BarEntry(periodMap.get(tempDate), i, new EntryData(mTypeColumn, 0f, 0, 0,tempDate)));
                        }
                    }
                }
            }

            // All bars go into one data set with 50 percent spacing and the tab highlight colour.
            // An empty yVals still yields a BarData carrying the labels.
            BarDataSet set1 = new BarDataSet(yVals, "band");

            set1.setBarSpacePercent(50f);

            set1.setColor(Color.parseColor("#3695e8"));
            dataSets.add(set1);

            BarData data = new BarData(xVals, dataSets);

            // Records emptiness on the task. onPostExecute checks the chart's own value count
            // instead.
            if(data.getYValCount() == 0){
                isEmpty = true;
            }else{
                isEmpty = false;
            }

            // The main cursor is closed only after all rows have been read into the maps.
            if(cursor!=null){
                cursor.close();
            }

            return data;
        }

        /**
         * Applies the result on the main thread. An empty non-sleep result, or an empty sleep
         * result outside day mode, hides both charts and shows the empty label. A day sleep load
         * keeps the views its background step already set. Otherwise the bar chart is shown,
         * zoomed for the period and given a y range for the type.
         */
        @Override
        protected void onPostExecute(BarData barData) {
            super.onPostExecute(barData);

            mChart.setData(barData);

            // With no data the y axis is fixed at 0 to 20 before the chart is hidden.
            if (mChart.getData().getYValCount() == 0 && !mTypeColumn.equals("SLEEP_TIME"))
            {
                Logger.test("수면아닌데 데이터없음");
                // 초기화
                mChart.setYRange(0, 20, true);
                mChart.setVisibility(View.INVISIBLE);
                mSleepChart.setData(new int[]{4});
                mSleepChart.setVisibility(View.INVISIBLE);
                mLlSleepGetupTime.setVisibility(View.INVISIBLE);
                mTvEmpty.setVisibility(View.VISIBLE);
            }else{
                if((mChart.getData().getYValCount() == 0) && mTypeColumn.equals("SLEEP_TIME") && !mDateState.equals("today")){
                    Logger.test("일차트아닌데 수면인데 데이터없음");
                    mChart.setVisibility(View.INVISIBLE);
                    mSleepChart.setData(new int[]{4});
                    mSleepChart.setVisibility(View.INVISIBLE);
                    mLlSleepGetupTime.setVisibility(View.INVISIBLE);
                    mTvEmpty.setVisibility(View.VISIBLE);
                }
                // In day mode with sleep, the runnable posted from doInBackground already chose
                // which views show, so nothing is changed here.
                if((mTypeColumn.equals("SLEEP_TIME") && mDateState.equals("today"))){

                }
                else if(mChart.getData().getYValCount() > 0){
                    Logger.test("수면 일차트 아니고 데이터 개수 있음");
                    mTvEmpty.setVisibility(View.INVISIBLE);
                    mChart.setVisibility(View.VISIBLE);
                }
                // The first zoom call uses zero factors. Day views are then zoomed by 3 and month
                // views by 5 on the x axis, so their many bars are dragged through. Year and
                // period get only the first call.
                mChart.zoom(0, 0, 0, 0);
                if(mDateState.equals("today")){
                    mChart.zoom(3, 0, 0, 0);
                }
                else if(mDateState.equals("month")){
                    mChart.zoom(5, 0, 0, 0);
                }
                // The heart-rate y range tops out at 220 minus the user's age clamped to 20..60.
                // For example, age 35 gives 185, age 15 counts as 20 and gives 200, and age 70
                // counts as 60 and gives 160.
                if(mTypeColumn.equals("HEART_RATE")){
                    int userAge = getSEApplication().getUserInfo().getAge();
                    if(userAge < 20){
                        userAge = 20;
                    }
                    else if(userAge > 60){
                        userAge = 60;
                    }
                    int fuckineum = 220 - userAge;
                    mChart.setYRange(0, fuckineum, true);
                }else{
                    // The other measures let the chart fit the y range to the data.
                    mChart.resetYRange(true);
                }
            }

            mChart.invalidate();
            // Centring at 100 happens at once. After 200 ms the view is centred on the last x
            // index so the newest bars are in view. Sleep skips the second step.
            mChart.centerViewPort(100, 0);

            final int maxIndex = barData.getXValCount();
            mProgress.setVisibility(View.GONE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is dismissed in every case, including sleep, before the
                    // early return.
                    HistoryActivity.getInstance().mProgress.dismiss();
                    if(mTypeColumn.equals("SLEEP_TIME")){
                        return;
                    }
                    mChart.centerViewPort(maxIndex, 0);
                }
            }, 200);

        } //!// onPostExecute()
    }

    private KakaoLink mKakaoLink;

    /**
     * Offers two targets for the saved image: row 0 is the messaging app and row 1 is email. Any
     * tap dismisses the dialog after its action starts.
     */
    private void showShareDialog(final String captureDir){

        ArrayList<Map<String, Object>> listArray = new ArrayList<>();
        Map<String, Object> listMap = new HashMap<>();

        listMap.put("icon", R.drawable.ico_kakao);
        listMap.put("text", getString(R.string.kakaotalk));
        listArray.add(listMap);

        Map<String, Object> emailMap = new HashMap<>();

        emailMap.put("icon", R.drawable.ico_mail);
        emailMap.put("text", getString(R.string.email));
        listArray.add(emailMap);

        LayoutInflater shareInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = (LinearLayout)shareInflater.inflate(R.layout.dialog_share, null);

        final ListView listView = (ListView)linearLayout.findViewById(R.id.listShareApp);
        final ShareAppAdapter adapter = new ShareAppAdapter(getActivity(), listArray);

        listView.setAdapter(adapter);

        AlertDialog.Builder shareDialog = new AlertDialog.Builder(getActivity());

        shareDialog.setTitle(getString(R.string.msg_select_app));
        shareDialog.setView(linearLayout);
        shareDialog.create();

        final DialogInterface dialogInterface = shareDialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {

                    // getPackageInfo throws when the package is not installed. The catch turns
                    // that into a toast instead of starting an intent with no receiver.
                    PackageManager packageManager = getActivity().getPackageManager();
                    try {
                        // 카카오톡이 설치되어 있는지 확인
                        packageManager.getPackageInfo("com.kakao.talk", PackageManager.GET_META_DATA);
                        sendKakao(captureDir);
                    } catch (Exception e) {
                        toast(getString(R.string.msg_kakaotalk_not_install));
                    }

                }
                else if(position == 1){

                    // Takes the text of the selected period tab. With one tab selected, this is
                    // that tab's label.
                    String selectTab = "";
                    for (TextView btn : mPeriodBtnList) {
                        if (btn.isSelected()) {
                            selectTab = btn.getText().toString();
                        }
                    }
                    new SendEmail().execute(captureDir, selectTab);
                }
                dialogInterface.dismiss();
            }
        });

    }

    /**
     * Sends the JPEG to the one app named by package. The read-URI grant lets that app open the
     * file behind the URI from shareUri.
     */
    void sendKakao(String captureDir){

        Uri uri = shareUri(captureDir);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage("com.kakao.talk");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Shares the captured image by email. The constructor creates the csv folder, and onPreExecute
     * shows the host's progress dialog. onPostExecute either opens a chooser or shows a failure
     * dialog, and it dismisses the progress dialog on both paths.
     */
    class SendEmail extends AsyncTask<String, Integer, Boolean>{

        String csvDir = null;
        String captureDir = null;

        public SendEmail() {
            super();
            String date = CommonUtils.convertDateTimeStr(System.currentTimeMillis());

            // The csv path uses the same millisecond timestamp pattern as the image file.
            csvDir = "//mnt/sdcard/sefiles/csv/result_" + CommonUtils.convertDateTimeToPattern(date, "yyyyMMddHHmmssSSS") + ".csv";
            File folder = new File(csvDir).getParentFile();

            if (!folder.exists())
                folder.mkdirs();
        }

        @Override
        protected void onPreExecute() {
            ((HistoryActivity) getActivity()).mProgress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the image path from showShareDialog, which onPostExecute turns into the
            // attachment URI.
            captureDir = params[0];

            try{
                return true;
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean x) {
            super.onPostExecute(x);
            if(x){
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(shareUri(captureDir));

                // ACTION_SEND_MULTIPLE with a list of URIs and type message/rfc822 narrows the
                // chooser to apps that handle email-style sends with attachments.
                Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                sendIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.msg_select_app)));
            }else{
                // On a false result the user sees a one-button notice, and no share takes place.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.notifications));
                builder.setMessage(getString(R.string.msg_fail_data));

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };

                builder.setPositiveButton(getString(R.string.confirm), listener).create().show();
            }
            ((HistoryActivity) getActivity()).mProgress.dismiss();
        }
    }

    private class EtcInfo{
        private String date;
        private String typeColumn;
        private float value;

        public EtcInfo(float value, String date, String typeColumn) {
            setDate(date);
            setValue(value);
            setTypeColumn(typeColumn);
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getTypeColumn() {
            return typeColumn;
        }

        public void setTypeColumn(String typeColumn) {
            this.typeColumn = typeColumn;
        }
    }
}
