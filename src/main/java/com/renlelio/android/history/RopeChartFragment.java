/*
 * Shows the user's jump-rope history as a line chart for one day by hour, one month by day, one
 * year by month or a custom span of days, with a detail bubble for a tapped point and a way to
 * share the screen as an image. Arrows, pickers and the Search button store their choice in the
 * select*Date fields and then click a period button. That button's listener sets mDateState and
 * starts LoadHistory on the serial executor. LoadHistory turns the state and fields into a
 * start/end range, queries DBHelper, bins the rows into fixed x slots and returns LineData. Its
 * onPostExecute also publishes the per-slot EtcInfo list that the value-selected listener reads by
 * x index. Sharing first checks storage permission, then saves the root view as a JPEG and offers
 * a messaging app or an email chooser.
 */
package com.renlelio.android.history;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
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

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.KakaoLink;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.app.SettingInfo;
import com.renlelio.android.setting.user.GoalWeightInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Chart 관련 프라그먼트 Chart는 mpandroid 라이브러리 사용
 */
public class RopeChartFragment extends BasicFragment {

    private static final String TAG = "ChartFragment";

    /**
     * Argument key under which newInstance stores the measure type; initMeasureType writes the
     * same key back, so the arguments hold the type last shown.
     */
    public static final String MEASURE_TYPE = "measure_type";
    /**
     * Measure type for jump rope and the only case in initMeasureType's switch; any other type
     * leaves mTypeColumn, the colour and the type label unchanged.
     */
    public static final int JUMP_ROPE = 18;

    /**
     * Static, so these values are shared by every instance of the fragment and outlive a recreated
     * view. changeDate is a day offset that LoadHistory's today branch applies only when no date
     * string is passed, and it is reset to 0 when the view switches into month or year.
     */
    private static int changeDate, changeYear, changeMonth, changeDay, changeWeek, changeValue;

    /**
     * Last period state seen by mPeriodClickListener, also static; moving into month or year from
     * another state zeroes changeDate.
     */
    private static String stateDate = "";
    /**
     * Marker value for mTypeColumn that makes LoadHistory build three series (weight, fat and
     * muscle) instead of one; the selection listener also checks it to label the tapped series.
     */
    private static final String MAJOR_ITEM_TYPE = "MAJOR_ITEM";
    /**
     * Query selector: "1" for jump rope (set by initMeasureType), MAJOR_ITEM_TYPE for the combined
     * body view, otherwise a column name that is passed to DBHelper and compared with names such
     * as WEIGHT or FAT_RATIO.
     */
    private String mTypeColumn;

    private View mRootView;

    private ImageButton mBtnCalLeft, mBtnCalRight;
    private TextView mTvStateDate;

    /**
     * Read by LoadHistory when it colours the single data set, so it must be set before a load
     * starts.
     */
    private int mColorId = R.color.chart;//색상 ID, measureType에 따라 색이 달라짐

    private LineChart mChart;
    private KakaoLink mKakaoLink; //카카오톡 공유

    private LinearLayout mLlDetail;//그래프에서 특정 점에 대한 상세 정보
    private LinearLayout mLlChartHeader;
    private LinearLayout mLlOtherUnit; // % 대신에 kg 단위 사용
    private LinearLayout mLlMemoList; // 메모 리스트
    private LinearLayout mLlRopeChartLegend; // 체중, 체지방, 근육 선택 부분

    private LinearLayout mLlRopeKcal;
    private LinearLayout mLlRopeOtherUnit;

    private TextView mTvType, mTvDate, mTvValueUnit, mTvOtherUnit, mTvRopeOtherKcal, mTvAverageRopeCount, mTvValueInt, mTvValueReal;//그래프 특정 점에 대한 상세 정보 텍스트

    private TextView mBtnToDay, mBtnMonth, mBtnYear, mBtnPeriod;//오늘, 월간, 년간, 기간
    private Button mBtnPeriodStartDate, mBtnPeriodEndDate;//기간 선택

    private TextView mBtnRope;

    private RelativeLayout mBtnShare;//공유 버튼

    private ProgressBar mProgress;
    private TextView mTvEmpty;
    private RelativeLayout mRlShare;
    private ScrollView mSvMemoList;
    /**
     * Holds the four period buttons; one is selected at a time, and reloads and the email share
     * both find it by its selected flag.
     */
    private ArrayList<TextView> mPeriodBtnList;//기간 버튼 목록

    private GoalWeightInfo mGoalWeightInfo;//목표 체중
    /**
     * Per-x-slot detail for the chart on screen, replaced only in LoadHistory.onPostExecute
     * together with the chart data; the selection listener reads it at the entry's x index.
     */
    private ArrayList<EtcInfo> mInfoList;
    private SettingInfo mSettingInfo;

    /**
     * Range of the most recent load, copied from startDate and endDate in
     * LoadHistory.doInBackground.
     */
    private String mCsvStartDate, mCsvEndDate;

    private Spinner mSpType;//타입, 그래프 종류
    private TextView mTvMiddleText;//시작일 ~ 종료일 사이의 '~' 표시
    private Button mBtnSearch;//검색 버튼

    private RelativeLayout mRlRopeSelectPeriod;

    /**
     * Pickers from the year/month dialog, kept as fields so mYearChangeListener can change the
     * month limit when the year changes; numberDay is only read by mNumberChangeListener.
     */
    NumberPicker numberYear, numberMonth, numberDay;

    /**
     * Query bounds written by LoadHistory on its background thread; today, year and period append
     * a time, while month uses bare dates.
     */
    String startDate = "";
    String endDate = "";
    /**
     * Selected dates as "yyyy-MM-dd" strings. The day field holds the chosen day, and the month
     * field holds the first of the month. The year field holds January 1 once an arrow or the
     * picker has set it. The period fields hold both ends. An empty value means nothing has been
     * chosen yet, and mPeriodClickListener then fills it from a default.
     */
    String selectDayDate = "";
    String selectWeekDate = "";
    String selectMonthDate = "";
    String selectYearDate = "";
    String selectPeriodStartDate = "";
    String selectPeriodEndDate = "";

    /**
     * Becomes "today", "month", "year" or "period" when a period button is clicked; the initial
     * "week" matches no branch, and the first click from onCreateView replaces it.
     */
    private String mDateState = "week";

    /**
     * Tells mPeriodDatesetListener whether the picked date is the start (true) or the end (false)
     * of the custom period; each date button sets it before opening its dialog.
     */
    private boolean isStartPeriod;

    /**
     * Only the measure type is passed; initMeasureType later calls getArguments(), so the fragment
     * must be created here or otherwise have arguments set.
     */
    public static RopeChartFragment newInstance(int measureType) {
        RopeChartFragment frag = new RopeChartFragment();
        Bundle args = new Bundle();
        args.putInt(MEASURE_TYPE, measureType);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Finds the views and wires the listeners, then selects Today before initMeasureType, so that
     * the loop there clicks Today and queues the first load. initChart runs after the load is
     * queued, which is still soon enough: onPostExecute runs on the main thread only after this
     * method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Goal weight and settings are read once here; LoadHistory and the selection listener use
        // these references for every later load.
        mGoalWeightInfo = getSEApplication().getGoalWeightInfo();
        mSettingInfo = getSEApplication().getSettingInfo();
        View view = inflater.inflate(R.layout.fragment_rope_chart, container, false);
        mRootView = view;

        mTvEmpty = (TextView) view.findViewById(R.id.textEmpty);
        mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        mChart = (LineChart) view.findViewById(R.id.ropeChart);
        mLlDetail = (LinearLayout) view.findViewById(R.id.llRopeDetail);
        mLlOtherUnit = (LinearLayout) view.findViewById(R.id.llOtherUnit);
        mLlChartHeader = (LinearLayout) view.findViewById(R.id.llChartHeader);
        mLlMemoList = (LinearLayout) view.findViewById(R.id.llMemoList);
        mLlRopeChartLegend = (LinearLayout) view.findViewById(R.id.llRopeChartLegend);
        mSvMemoList = (ScrollView) view.findViewById(R.id.svRopeMemoList);
        mBtnShare = (RelativeLayout) view.findViewById(R.id.btnRopeShare);
        mRlShare = (RelativeLayout) view.findViewById(R.id.rlRopeShare);

        mLlRopeKcal = (LinearLayout) view.findViewById(R.id.llRopeKcal);
        mLlRopeOtherUnit = (LinearLayout) view.findViewById(R.id.llRopeOtherUnit);

        mTvDate = (TextView) view.findViewById(R.id.textRopeDate);
        mTvType = (TextView) view.findViewById(R.id.textRopeType);
        mTvValueInt = (TextView) view.findViewById(R.id.textRopeValueInt);
        mTvValueReal = (TextView) view.findViewById(R.id.textRopeValueReal);
        mTvValueUnit = (TextView) view.findViewById(R.id.textRopeValueUnit);
        mTvOtherUnit = (TextView) view.findViewById(R.id.textOtherUnit);

        mTvRopeOtherKcal = (TextView) view.findViewById(R.id.textRopeOtherKcal);
        mTvAverageRopeCount = (TextView) view.findViewById(R.id.textAverageRopeCount);

        mBtnToDay = (TextView) view.findViewById(R.id.btnRopeToDay);
        mBtnMonth = (TextView) view.findViewById(R.id.btnRopeMonth);
        mBtnYear = (TextView) view.findViewById(R.id.btnRopeYear);
        mBtnPeriod = (TextView) view.findViewById(R.id.btnRopePeriod);

        mBtnToDay.setOnClickListener(mPeriodClickListener);
        mBtnMonth.setOnClickListener(mPeriodClickListener);
        mBtnYear.setOnClickListener(mPeriodClickListener);
        mBtnPeriod.setOnClickListener(mPeriodClickListener);

        mBtnPeriodStartDate = (Button) view.findViewById(R.id.btnPeriodRopeStartDate);
        mBtnPeriodEndDate = (Button) view.findViewById(R.id.btnPeriodRopeEndDate);
        mTvMiddleText = (TextView) view.findViewById(R.id.textRopeMiddleText);
        mBtnSearch = (Button) view.findViewById(R.id.btnRopeSearch);

        // Every button added here is deselected and recoloured by mPeriodClickListener, and its
        // selected flag drives reloads and the email share label.
        mPeriodBtnList = new ArrayList<>();

        mPeriodBtnList.add(mBtnToDay);
        mPeriodBtnList.add(mBtnMonth);
        mPeriodBtnList.add(mBtnYear);
        mPeriodBtnList.add(mBtnPeriod);

        mBtnRope = (TextView) view.findViewById(R.id.btnRope);

        mBtnCalLeft = (ImageButton) view.findViewById(R.id.btnRopeCalLeft);
        mBtnCalRight = (ImageButton) view.findViewById(R.id.btnRopeCalRight);
        // Both arrows share one listener, which tells them apart by view id.
        mBtnCalLeft.setOnClickListener(mChartSelectListener);
        mBtnCalRight.setOnClickListener(mChartSelectListener);

        mTvStateDate = (TextView) view.findViewById(R.id.txtRopeStateDate);

        mRlRopeSelectPeriod = (RelativeLayout) view.findViewById(R.id.rlRopeSelectPeriod);

        // The detail bubble stays hidden until a point is tapped; each period click hides it again
        // because the data behind it changes.
        mLlDetail.setVisibility(View.GONE);
        mLlRopeChartLegend.setVisibility(View.GONE);

        mKakaoLink = KakaoLink.getLink(getActivity());

        // Sharing always goes through the permission check; shareImage runs directly only when no
        // request is needed.
        mBtnShare.setOnClickListener(new View.OnClickListener() {//공유 버튼

            @Override
            public void onClick(View arg0) {
                requestStoragePermission();
            }

        });

        // Must come before initMeasureType, because its loop clicks only selected buttons and this
        // one starts the first load.
        mBtnToDay.setSelected(true);

        initMeasureType(JUMP_ROPE);

        initChart();

        // Opens a chooser that matches mDateState; each confirm path stores the choice in a
        // select*Date field and clicks the matching period button to reload.
        mTvStateDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                Calendar c = Calendar.getInstance();
                final int year = c.get(Calendar.YEAR);
                final int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // From Lollipop on, the dialog depends on the state; on older versions a plain
                // date picker opens with no max date, and mDatesetListener uses its result only in
                // the today state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mDateState.equals("today")) {
                        DatePickerDialog dialog = new DatePickerDialog(getActivity(), mDatesetListener, year, month, day);
                        // Limits picks to today or earlier, so the day view never asks for a
                        // future day; blocking descendant focus keeps the picker's child text
                        // fields from taking focus.
                        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                        dialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                        dialog.show();
                    } else if (mDateState.equals("year")) {
                        // Single-number picker built by CommonUtils from the values shown; on OK
                        // its value is read from R.id.digit_num.
                        final RelativeLayout layout = CommonUtils.getViewForOneDigit(getActivity(), new int[]{1, 5, year, 0});
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.select_year));
                        builder.setView(layout);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        NumberPicker numberYear = (NumberPicker) layout.findViewById(R.id.digit_num);
                                        mTvStateDate.setText(String.valueOf(numberYear.getValue()) + getString(R.string.year));
                                        // Stores the picked year as January 1 of that year, which
                                        // LoadHistory's year branch expands to the whole year
                                        // before the Year button reloads.
                                        selectYearDate = numberYear.getValue() + "-01-01";
                                        mBtnYear.performClick();
                                    }
                                }
                        ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }
                        ).create().show();
                    } else if (mDateState.equals("period")) {
                        DatePickerDialog dialog = new DatePickerDialog(getActivity(), mDatesetListener, year, month, day);
                        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                        dialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                        dialog.show();
                    } else if (mDateState.equals("month")) {
                        // Year/month picker that starts at the current year and month; the year
                        // picker's listener lowers the month maximum for the current year, so a
                        // future month cannot be chosen.
                        final RelativeLayout layout = CommonUtils.getViewForYearMonthDigit(getActivity(), new int[]{1, 5, year, month});
                        final NumberPicker numberYear = (NumberPicker) layout.findViewById(R.id.digit_year);
                        final NumberPicker numberMonth = (NumberPicker) layout.findViewById(R.id.digit_month);
                        RopeChartFragment.this.numberYear = numberYear;
                        RopeChartFragment.this.numberMonth = numberMonth;
                        RopeChartFragment.this.numberYear.setOnValueChangedListener(mYearChangeListener);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setView(layout);
                        builder.setTitle(R.string.select_month);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        RopeChartFragment.this.numberYear = numberYear;
                                        RopeChartFragment.this.numberMonth = numberMonth;
                                        // The label pads a one-digit month with a zero (month 3
                                        // shows as "03"), and the same padding builds
                                        // selectMonthDate as "yyyy-03-01" so LoadHistory can parse
                                        // it with " 00:00:00" appended.
                                        mTvStateDate.setText(String.valueOf(numberYear.getValue()) + getString(R.string.year) + " " + (String.valueOf(numberMonth.getValue()).length() == 1 ? "0".concat(String.valueOf(numberMonth.getValue())) : String.valueOf(numberMonth.getValue())) + getString(R.string.month));
                                        String selectSetMonth = (String.valueOf(RopeChartFragment.this.numberMonth.getValue()).length() == 1 ? "0".concat(String.valueOf(RopeChartFragment.this.numberMonth.getValue())) : String.valueOf(RopeChartFragment.this.numberMonth.getValue()));
                                        RopeChartFragment.this.selectMonthDate = RopeChartFragment.this.numberYear.getValue() + "-" + selectSetMonth + "-01";
                                        mBtnMonth.performClick();
                                    }
                                }
                        ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }
                        ).create().show();
                    }
                } else {
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(), mDatesetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            }
        });

        //기간 선택 시작
        mBtnPeriodStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Set before the dialog opens, so the shared period listener knows which end it is
                // filling.
                isStartPeriod = true;

                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Starts at today and cannot go past it; the pick is only stored, and nothing
                // loads until Search is pressed.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), mPeriodDatesetListener, year, month, day);
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                dialog.show();
            }
        });

        //기간 선택 완료
        mBtnPeriodEndDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same dialog as the start button, but with the flag cleared so the pick becomes
                // the end of the period.
                isStartPeriod = false;

                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(getActivity(), mPeriodDatesetListener, year, month, day);
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                dialog.show();
            }
        });

        //검색
        mBtnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Validates the stored period before loading. CommonUtils.betweenDay must be
                // positive, meaning the start is earlier than the end. It must also be at most 90,
                // so a span of more than about three months gets a warning and no reload.
                int between = CommonUtils.betweenDay(selectPeriodStartDate, selectPeriodEndDate);

                if (between <= 0) {
                    customToast.show(getString(R.string.select_start_date_eariler_date), Toast.LENGTH_SHORT, "warning");
                    return;
                } else if (between > 90) {
                    customToast.show(getString(R.string.maximum_value_is_limit_three_month), Toast.LENGTH_SHORT, "warning");
                    return;
                }

                // Clicking Period reloads with the stored dates, because its listener fills
                // defaults only while selectPeriodEndDate is empty.
                mBtnPeriod.performClick();
            }
        });

        return view;
    }

    /**
     * Request code 100 must match the case in onRequestPermissionsResult, which shares once both
     * storage permissions are granted.
     */
    private void requestStoragePermission() {
        if (CommonUtils.needRequestPermission(getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {

            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
        } else {
            shareImage();
        }
    }

    /**
     * Saves the whole fragment view, not only the chart, as a JPEG and then offers the share
     * dialog with that path. The inner finally closes the stream however the write ends. The outer
     * finally frees the drawing cache even if saving throws.
     */
    private void shareImage() {
        try {
            // buildDrawingCache must run before getDrawingCache so the bitmap reflects the current
            // screen, including a visible detail bubble.
            mRootView.buildDrawingCache();
            Bitmap captureView = mRootView.getDrawingCache();
            FileOutputStream fos = null;
            try {
                String captureDir = null;

                // The name carries a timestamp down to milliseconds (pattern yyyyMMddHHmmssSSS),
                // so each capture gets its own file in the image folder.
                captureDir = "//mnt/sdcard/sefiles/image/result_" + CommonUtils.convertDateTimeToPattern(CommonUtils.convertDateTimeStr(System.currentTimeMillis()), "yyyyMMddHHmmssSSS") + ".jpg";

                File image = new File(captureDir);

                // Creates the folder on first use; without it the FileOutputStream below throws
                // and the failure toast appears.
                File directory = image.getParentFile();
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                fos = new FileOutputStream(captureDir);

                // Writes at the highest JPEG quality, then opens the share dialog; the stream is
                // closed in the finally below.
                captureView.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                showShareDialog(captureDir);
            } catch (IOException e) {
                e.printStackTrace();
                toast(getString(R.string.msg_fail_data));
            } finally {
                if (fos != null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        } finally {
            mRootView.destroyDrawingCache();
        }
    }

    /**
     * Handles only request code 100; if any permission is refused, a dialog explains and its OK
     * button asks again, while Cancel drops the share.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100:
                if (CommonUtils.isAllGranted(grantResults)) {
                    shareImage();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage(getString(R.string.permission_continue));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.create().show();
                }
                break;
        }
    }

    /**
     * Reports the screen name "RopeChart" through BasicFragment.hitScreen each time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        super.hitScreen("RopeChart");
    } // end of onResume

    /**
     * 그래프에서 어떤 타입에 대해서 표시하는지
     *
     * @param type 측정 타입
     */
    public void initMeasureType(int type) {

        // Writes the type back into the arguments; this throws if the fragment was built without
        // arguments, which newInstance prevents.
        getArguments().putInt(MEASURE_TYPE, type);
        log(TAG, "initMeasureType : " + type);

        // Casts the host to HistoryActivity, so the fragment only works inside that activity.
        setTypeToActivity(type);

        switch (type) {

            // For jump rope the column key becomes "1", which LoadHistory and the selection
            // listener compare with String.valueOf(1) to take the rope paths and show a count
            // instead of a weight.
            case JUMP_ROPE:
                mLlDetail.setBackgroundResource(R.drawable.bubble_jumprope_bg);
                mTypeColumn = String.valueOf(1);
                mColorId = R.color.jump_rope;
                mTvType.setText(R.string.rope);
                break;
        }

        // Re-clicks the selected period button so the chart reloads for the new type; on the first
        // call onCreateView has selected Today, so this starts the initial load.
        for (TextView t : mPeriodBtnList) {
            if (t.isSelected()) {
                t.performClick();
            }
        }
    }

    /**
     * Applies one background resource to all four period buttons.
     */
    private void setBtnDrawable(int id) {
        for (TextView t : mPeriodBtnList) {
            t.setBackgroundResource(id);
        }
    }

    private void setTypeToActivity(int type) {
        ((HistoryActivity) getActivity()).setType(type);
    }

    /**
     * Called when the chart reports that nothing is selected.
     */
    private void hideDetail() {
        mLlDetail.setVisibility(View.GONE);
    }

    /**
     * 기간 설정 표시
     *
     * @param isShow 표시 유무
     */
    private void showPeriod(boolean isShow) {
        // Switches the header between the single-date view (label and arrows) and the
        // custom-period view (start and end buttons, separator and Search); each call shows one
        // group and hides the other.
        if (isShow) {
            mTvStateDate.setVisibility(View.GONE);
            mBtnCalLeft.setVisibility(View.GONE);
            mBtnCalRight.setVisibility(View.GONE);
            mBtnPeriodStartDate.setVisibility(View.VISIBLE);
            mBtnPeriodEndDate.setVisibility(View.VISIBLE);
            mTvMiddleText.setVisibility(View.VISIBLE);
            mBtnSearch.setVisibility(View.VISIBLE);
        } else {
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
     * Sets display options once; data arrives later through setData in LoadHistory.onPostExecute.
     * Touch and highlighting are enabled because the value-selected listener drives the detail
     * bubble.
     */
    private void initChart() {

        mChart.setNoDataText("");
        mChart.setOnChartValueSelectedListener(mChartValueSelectedListener);

        mChart.setDrawXLabels(true);
        mChart.setDrawYLabels(true);

        mChart.setTranslationX(20);

        mChart.setDrawUnitsInChart(false);

        mChart.setStartAtZero(false); // make the y-axis not start at 0

        mChart.setDrawYValues(true);

        mChart.setDrawBorder(false);

        mChart.setDescription(""); // no description text
        mChart.setNoDataTextDescription(""); // if no data is present

        mChart.setHighlightEnabled(true); // enable / disable highlight

        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        mChart.setDoubleTapToZoomEnabled(false);

        mChart.setDrawLegend(false);

        mChart.setDrawGridBackground(false);
        mChart.setDrawHorizontalGrid(true);
        mChart.setDrawVerticalGrid(true);

        mChart.setGridColor(Color.rgb(211, 211, 211));
        mChart.setGridWidth(10);

        mChart.setDragOffsetX(30);

        mChart.setHighlightIndicatorEnabled(true);

        // Point labels are truncated to whole numbers, so 12.9 is drawn as "12"; the detail bubble
        // shows the value to one decimal instead.
        mChart.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return Integer.toString((int) value);
            }
        });

        mChart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);
        // Y-axis labels use the library's large-value formatter, which shortens big numbers with a
        // magnitude suffix.
        mChart.getYLabels().setFormatter(new LargeValueFormatter());

    }

    /**
     * 공유 팝업 표시
     *
     * @param captureDir 저장된 그래프 이미지 경로
     */
    private void showShareDialog(final String captureDir) {
        // Order matters: the click handler below treats position 0 as the messaging app and
        // position 1 as email.
        ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

        Map<String, Object> item = new HashMap<String, Object>();
        item.put("icon", R.drawable.ico_kakao);
        item.put("text", getString(R.string.kakaotalk));
        items.add(item);

        Map<String, Object> item2 = new HashMap<String, Object>();
        item2.put("icon", R.drawable.ico_mail);
        item2.put("text", getString(R.string.email));
        items.add(item2);

        // Inflated with no parent because the view is handed to the dialog builder.
        LinearLayout innerView = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_share, null);
        ListView list = (ListView) innerView.findViewById(R.id.listShareApp);

        ShareAppAdapter adapter = new ShareAppAdapter(getActivity(), items);
        list.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.msg_select_app));
        builder.setView(innerView);
        builder.create();

        // show() creates and displays the dialog; the returned handle is kept so the item click
        // can dismiss it.
        final DialogInterface dialog = builder.show();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getPackageInfo throws when the package is absent, so reaching sendKakao means
                // the app is installed; any exception in the try, including one from starting the
                // activity, shows the not-installed toast.
                if (position == 0) {
                    PackageManager pm = getActivity().getPackageManager();
                    try {
                        pm.getPackageInfo("com.kakao.talk", PackageManager.GET_META_DATA);

                        sendKakao(captureDir);

                    } catch (Exception ex) {
                        toast(getString(R.string.msg_kakaotalk_not_install));
                    }

                } else if (position == 1) {

                    // Uses the text of the selected period button as the share type, or an empty
                    // string if none is selected; SendEmail reads only its first parameter.
                    String type = "";

                    for (TextView tv : mPeriodBtnList) {
                        if (tv.isSelected()) {

                            type = tv.getText().toString();
                        }
                    }

                    new SendEmail().execute(captureDir, type);
                }

                // Dismissed after either choice; other positions simply close the dialog.
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the saved JPEG to a single app by setting its package, with read access on the URI
     * granted to the receiver; startActivity throws ActivityNotFoundException if nothing in that
     * package handles the intent.
     */
    void sendKakao(String captureDir) {
        Uri uri = shareUri(captureDir);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage("com.kakao.talk");
        startActivity(intent);

    }

    /**
     * 특정 점에 대한 데이터 리스트
     */
    private class EtcInfo {

        /**
         * One record per chart x slot in the rope view, or per row in the combined view, kept in
         * mInfoList so a tapped point can show its date and weight. Empty rope slots get a zero
         * record that carries only the date label.
         */
        private float value;
        private float bmi;
        private String date;
        private float weight;

        private String typeColumn;

        public EtcInfo(float value, float bmi, String date, float weight, String typeColumn) {
            setBmi(bmi);
            setDate(date);
            setValue(value);
            setWeight(weight);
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

        public float getBmi() {
            return bmi;
        }

        public void setBmi(float bmi) {
            this.bmi = bmi;
        }

        public float getWeight() {
            return weight;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }

        public String getTypeColumn() {
            return typeColumn;
        }

        public void setTypeColumn(String typeColumn) {
            this.typeColumn = typeColumn;
        }

        @Override
        public String toString() {
            return "EtcInfo{" +
                    "bmi=" + bmi +
                    ", date='" + date + '\'' +
                    ", value=" + value +
                    ", weight=" + weight +
                    ", typeColumn='" + typeColumn + '\'' +
                    '}';
        }
    }

    /**
     * Attached to each chart Entry as its data object and cast back in onValueSelected. In the
     * rope path, otherValue holds the summed rope time in seconds, kcal the summed calories and
     * averageCount the jumps per minute. In the combined path, otherValue holds the row's weight
     * and the other two are 0.
     */
    private class EntryData {

        private String columnType;
        private float otherValue;
        private int kcal;
        private int averageCount;

        public EntryData(String columnType, float otherValue, int kcal, int averageCount) {
            this.columnType = columnType;
            this.otherValue = otherValue;
            this.kcal = kcal;
            this.averageCount = averageCount;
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

        public int getKcal() {
            return kcal;
        }

        public void setKcal(int kcal) {
            this.kcal = kcal;
        }

        public int getAverageCount() {
            return averageCount;
        }

        public void setAverageCount(int averageCount) {
            this.averageCount = averageCount;
        }

        @Override
        public String toString() {
            return "EntryData{" +
                    "columnType='" + columnType + '\'' +
                    ", otherValue=" + otherValue +
                    ", kcal=" + kcal +
                    ", averageCount=" + averageCount +
                    '}';
        }
    }

    /**
     * Runs one chart load. doInBackground derives a date range from params[0] and the select*Date
     * fields, queries DBHelper, bins the rows into fixed x slots and builds LineData, and
     * onPostExecute installs it. Every caller starts it on SERIAL_EXECUTOR, so loads run one at a
     * time in click order and the last one started is the last one shown.
     */
    class LoadHistory extends AsyncTask<String, Integer, LineData> {

        /**
         * Set in doInBackground when no series received a point; onPostExecute reads it to show
         * the empty text.
         */
        boolean isEmpty = false;
        // Built in the background and handed to the fragment together with the chart data.
        private ArrayList<EtcInfo> mInfoList;

        /**
         * Shows the activity's progress dialog through HistoryActivity.getInstance();
         * onPostExecute dismisses it after a short delay.
         */
        @Override
        protected void onPreExecute() {
            HistoryActivity.getInstance().mProgress.show();
            super.onPreExecute();
        }

        /**
         * params[0] is the state, and for "today" params[1] is the day as "yyyy-MM-dd"; the other
         * states read their select*Date field directly. This background thread writes the shared
         * startDate, endDate and CSV fields.
         */
        @Override
        protected LineData doInBackground(final String... params) {
            Calendar calendar = Calendar.getInstance();

            // Each query filters rows by the signed-in user's email.
            String email = getSEApplication().getUserInfo().getEmail();

            if (params[0].equals("today")) {
                if (!params[1].equals("")) {
                    // For a past day the clock moves to that day's 23:59:59; for today it stays at
                    // the current time, so the window ends at the current hour.
                    if (!params[1].equals(CommonUtils.convertDateStr(calendar.getTimeInMillis()))) {
                        calendar.setTimeInMillis(CommonUtils.convertTimeMillis(params[1] + " 23:59:59"));
                    }
                    //오늘 날짜
                    endDate = CommonUtils.convertDateStr(calendar.getTimeInMillis()) + " " + CommonUtils.zeroConcats(calendar.get(Calendar.HOUR_OF_DAY)) + ":59:59";
                    // Steps back 24 hours to find the start hour. At 14:20 today the range runs
                    // from yesterday 14:00:00 to today 14:59:59. For a past day it runs from the
                    // previous day 23:00:00 to that day 23:59:59.
                    calendar.add(Calendar.HOUR_OF_DAY, -24);
                    startDate = CommonUtils.convertDateStr(calendar.getTimeInMillis()) + " " + CommonUtils.zeroConcats(calendar.get(Calendar.HOUR_OF_DAY)) + ":00:00";
                } else {
                    // With no date string, the day is today shifted by changeDate days, and the
                    // bounds use bare hours " 00" and " 24".
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + changeDate);

                    startDate = CommonUtils.convertDateStr(calendar.getTimeInMillis()) + " 00";
                    endDate = CommonUtils.convertDateStr(calendar.getTimeInMillis()) + " 24";
                }
            } else if (params[0].equals("month")) {
                Calendar setDate = Calendar.getInstance();

                // selectMonthDate is already the first of the month, in "yyyy-MM-01" form, and is
                // used as the start without a time.
                startDate = selectMonthDate;

                setDate.setTimeInMillis(CommonUtils.convertTimeMillis(selectMonthDate + " 00:00:00"));

                // Moves to the last day of that month, so a 30-day month ends on "-30" and
                // February follows leap years; endDate carries no time.
                setDate.set(Calendar.DAY_OF_MONTH, setDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = setDate.get(Calendar.YEAR) + "-" + CommonUtils.zeroConcats(setDate.get(Calendar.MONTH) + 1) + "-" + CommonUtils.zeroConcats(setDate.get(Calendar.DAY_OF_MONTH));
            } else if (params[0].equals("year")) {
                Calendar setDate = Calendar.getInstance();

                // selectYearDate may be any day of the year; month and day are reset so the range
                // runs from January 1 00:00:00 to December 31 23:59:59.
                setDate.setTimeInMillis(CommonUtils.convertTimeMillis(selectYearDate + " 00:00:00"));
                setDate.set(Calendar.MONTH, 0);
                setDate.set(Calendar.DAY_OF_MONTH, 1);
                startDate = CommonUtils.convertDateStr(setDate.getTimeInMillis()) + " 00:00:00";

                setDate.set(Calendar.MONTH, 11);
                setDate.set(Calendar.DAY_OF_MONTH, 31);
                endDate = CommonUtils.convertDateStr(setDate.getTimeInMillis()) + " 23:59:59";
            } else if (params[0].equals("period")) {
                // Period bounds cover whole days, from the start day's first second to the end
                // day's last second.
                startDate = selectPeriodStartDate + " 00:00:00";
                endDate = selectPeriodEndDate + " 23:59:59";
            }

            mCsvStartDate = startDate;
            mCsvEndDate = endDate;

            Log.e(TAG, params[0] + " startDate : " + startDate + " endDate : " + endDate);

            calendar.clear();
            ArrayList<String> xValues = new ArrayList<String>();

            ArrayList<Entry> yValues = new ArrayList<Entry>();

            ArrayList<Entry> yValues1 = new ArrayList<Entry>();
            ArrayList<Entry> yValues2 = new ArrayList<Entry>();
            ArrayList<Entry> yValues3 = new ArrayList<Entry>();

            // A new list on every run, handed to the fragment only in onPostExecute, so a tap
            // during loading still reads the previous list that matches the chart on screen.
            mInfoList = new ArrayList<EtcInfo>();
            Cursor c = null;

            float[] dataArr = new float[12];
            float[] dataArr2 = new float[12];

            for (int i = 0; i < dataArr.length; i++) {
                dataArr[i] = 1;
                dataArr2[i] = 1;
            }

            // Combined body view: three queries give one line each for weight, fat and muscle, and
            // the x labels come from the weight rows only.
            if (mTypeColumn.equals(MAJOR_ITEM_TYPE)) {
                Cursor c1 = DBHelper.useData(getActivity()).selectHistory("WEIGHT", startDate, endDate, email);
                int index = 0;
                // The index counts every row, but only positive values become entries, so a zero
                // leaves a gap without shifting later points.
                while (c1.moveToNext()) {
                    float curValue = c1.getFloat(c1.getColumnIndex("VAL"));

                    xValues.add(c1.getString(c1.getColumnIndex("DAILY")));

                    mInfoList.add(new EtcInfo(c1.getFloat(c1.getColumnIndex("VAL")), c1.getFloat(c1.getColumnIndex("BMI")), c1.getString(c1.getColumnIndex("DAILY")), c1.getFloat(c1.getColumnIndex("WEIGHT")), "WEIGHT"));

                    if (curValue > 0) {
                        yValues1.add(new Entry(curValue, index, new EntryData("WEIGHT", c1.getFloat(c1.getColumnIndex("WEIGHT")), 0, 0)));
                    }
                    index++;
                }

                Cursor c2_ = DBHelper.useData(getActivity()).selectHistory("FAT_RATIO", startDate, endDate, email);
                index = 0;
                while (c2_.moveToNext()) {
                    // Fat is stored as a percentage but drawn as a mass, using
                    // CommonUtils.percentToKg with the row's weight and converting to pounds when
                    // the unit setting is "lb".
                    float fatKg = CommonUtils.percentToKg(c2_.getFloat(c2_.getColumnIndex("VAL")), c2_.getFloat(c2_.getColumnIndex("WEIGHT")));
                    if (mSettingInfo.getWeightUnit().equals("lb")) {
                        fatKg = CommonUtils.kgToLb(fatKg);
                    }
                    mInfoList.add(new EtcInfo(c2_.getFloat(c2_.getColumnIndex("VAL")), c2_.getFloat(c2_.getColumnIndex("BMI")), c2_.getString(c2_.getColumnIndex("DAILY")), c2_.getFloat(c2_.getColumnIndex("WEIGHT")), "FAT_RATIO"));

                    if (fatKg > 0) {
                        yValues2.add(new Entry(fatKg, index, new EntryData("FAT_RATIO", c2_.getFloat(c2_.getColumnIndex("WEIGHT")), 0, 0)));
                    }
                    index++;
                }

                Cursor c3 = DBHelper.useData(getActivity()).selectHistory("MUSCLE_RATIO", startDate, endDate, email);
                index = 0;
                while (c3.moveToNext()) {

                    float muscleValue = 0f;
                    // Muscle is drawn in the user's unit, converted with kgToLb when the setting
                    // is "lb"; the EtcInfo keeps the raw stored value.
                    if (mSettingInfo.getWeightUnit().equals("lb")) {
                        muscleValue = CommonUtils.kgToLb(c3.getFloat(c3.getColumnIndex("VAL")));
                    } else {
                        muscleValue = c3.getFloat(c3.getColumnIndex("VAL"));
                    }
                    mInfoList.add(new EtcInfo(c3.getFloat(c3.getColumnIndex("VAL")), c3.getFloat(c3.getColumnIndex("BMI")), c3.getString(c3.getColumnIndex("DAILY")), c3.getFloat(c3.getColumnIndex("WEIGHT")), "MUSCLE_RATIO"));

                    if (muscleValue > 0) {
                        yValues3.add(new Entry(muscleValue, index, new EntryData("MUSCLE_RATIO", c3.getFloat(c3.getColumnIndex("WEIGHT")), 0, 0)));
                    }
                    index++;
                }

                LineDataSet set1 = new LineDataSet(yValues1, "DataSet 1");

                set1.setColor(getResources().getColor(R.color.weight));
                set1.setCircleColor(getResources().getColor(R.color.weight));
                set1.setLineWidth(2f);
                set1.setCircleSize(5f);
                set1.setFillAlpha(65);
                set1.setFillColor(getResources().getColor(R.color.weight));
                set1.setDrawFilled(false);
                set1.setHighLightColor(Color.rgb(0, 255, 153));

                LineDataSet set2 = new LineDataSet(yValues2, "DataSet 2");
                set2.setColor(getResources().getColor(R.color.fat));
                set2.setCircleColor(getResources().getColor(R.color.fat));
                set2.setLineWidth(2f);
                set2.setCircleSize(5f);
                set2.setFillAlpha(65);
                set2.setFillColor(getResources().getColor(R.color.fat));
                set2.setDrawFilled(false);
                set2.setHighLightColor(Color.rgb(0, 255, 153));

                LineDataSet set3 = new LineDataSet(yValues3, "DataSet 3");
                set3.setColor(getResources().getColor(R.color.muscle));
                set3.setCircleColor(getResources().getColor(R.color.muscle));
                set3.setLineWidth(2f);
                set3.setCircleSize(5f);
                set3.setFillAlpha(65);
                set3.setFillColor(getResources().getColor(R.color.muscle));
                set3.setDrawFilled(false);
                set3.setHighLightColor(Color.rgb(0, 255, 153));

                ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
                dataSets.add(set1);
                dataSets.add(set2);
                dataSets.add(set3);

                c2_.close();
                c3.close();
                c1.close();
                // Counts points across all three series, so the chart shows if any one of them has
                // data; the cursors were closed above once every loop had read its rows.
                isEmpty = yValues1.size() + yValues2.size() + yValues3.size() == 0 ? true : false;

                return new LineData(xValues, dataSets);
            } else {
                // Rope path: the state picks a DBHelper method whose rows are already grouped for
                // that state's slots.
                if (mTypeColumn.equals(String.valueOf(1))) {
                    // This cursor is closed at once without reading rows; the state-specific query
                    // below supplies the data.
                    DBHelper.useData(getActivity()).selectRopeHistory("ROPE_CNT", startDate, endDate, email).close();

                    if (params[0].equals("year")) {
                        c = DBHelper.useData(getActivity()).selectRopeYearHistory("ROPE_CNT", startDate, endDate, email);
                    } else if (params[0].equals("today")) {
                        c = DBHelper.useData(getActivity()).selectRopeToDayHistory("ROPE_CNT", startDate, endDate, email);
                    } else if (params[0].equals("month")) {
                        c = DBHelper.useData(getActivity()).selectRopeMonthHistory("ROPE_CNT", startDate, endDate, email);
                    } else if (params[0].equals("period")) {
                        c = DBHelper.useData(getActivity()).selectRopePeriodHistory("ROPE_CNT", startDate, endDate, email);
                    } else {
                        c = DBHelper.useData(getActivity()).selectHistory(mTypeColumn, startDate, endDate, email);
                    }

                } else {
                    if (params[0].equals("year")) {
                        c = DBHelper.useData(getActivity()).selectYearHistory(mTypeColumn, startDate, endDate, email);
                    } else if (params[0].equals("today")) {
                        c = DBHelper.useData(getActivity()).selectToDayHistory(mTypeColumn, startDate, endDate, email);
                    } else if (params[0].equals("month")) {
                        c = DBHelper.useData(getActivity()).selectMonthHistory(mTypeColumn, startDate, endDate, email);
                    } else if (params[0].equals("period")) {
                        c = DBHelper.useData(getActivity()).selectPeriodHistory(mTypeColumn, startDate, endDate, email);
                    } else {
                        c = DBHelper.useData(getActivity()).selectHistory(mTypeColumn, startDate, endDate, email);
                    }
                }

                // One map per state, keyed by the row's DAILY text, so the slot loops can find a
                // slot's row by building the same key; a later row with the same key replaces the
                // earlier one.
                Map<String, Map<String, Object>> mapData = new HashMap<String, Map<String, Object>>();//일
                Map<String, Map<String, Object>> mapData4 = new HashMap<String, Map<String, Object>>();//년
                Map<String, Map<String, Object>> mapData6 = new HashMap<String, Map<String, Object>>();//기간
                Map<String, Map<String, Object>> mapData7 = new HashMap<String, Map<String, Object>>();//달

                while (c.moveToNext()) {

                    float value = 0f;
                    // Pound conversion applies to every column except FAT_RATIO, WATER_RATIO and
                    // the rope column, because those values are percentages or counts and have no
                    // mass unit.
                    if (mSettingInfo.getWeightUnit().equals("lb") && !(mTypeColumn.equals("FAT_RATIO") || mTypeColumn.equals("WATER_RATIO") || mTypeColumn.equals(String.valueOf(1)))) {
                        value = CommonUtils.kgToLb(c.getFloat(c.getColumnIndex("VAL")));
                    } else {
                        value = c.getFloat(c.getColumnIndex("VAL"));
                    }

                    // A row reaches a slot only when this text equals the key built in the slot
                    // loops: "yyyy-MM-dd HH" for today, "yyyy-MM" for year, and keys from
                    // CommonUtils.onePlusDay for month and period.
                    String date = c.getString(c.getColumnIndex("DAILY"));
                    String dayArr[] = null;

                    if (params[0].equals("today")) {
                        dayArr = date.split(" ");

                        Map<String, Object> mapCnt = new HashMap<String, Object>();
                        try {

                            // SUM_ROPE_TIME is in seconds; the detail view later splits it into
                            // hours, minutes and seconds.
                            int timeValue = c.getInt(c.getColumnIndex("SUM_ROPE_TIME"));
                            int countValue = c.getInt(c.getColumnIndex("SUM_ROPE_CNT"));

                            mapCnt.put("SUM_ROPE_TIME", timeValue);
                            mapCnt.put("SUM_ROPE_CNT", countValue);

                            // Jumps per minute are the count divided by the seconds, times 60,
                            // truncated, so 300 jumps in 150 seconds gives 120. A time of 0 makes
                            // the float division infinite for a positive count or NaN for zero,
                            // and the int cast turns those into Integer.MAX_VALUE or 0.
                            int ropeCount = (int) ((float) countValue / timeValue * 60);

                            mapCnt.put("AVERAGE_CNT", ropeCount);

                            mapCnt.put("SUM_KCAL", c.getInt(c.getColumnIndex("SUM_KCAL")));
                            mapCnt.put("VAL", value);
                            mapCnt.put("BMI", c.getFloat(c.getColumnIndex("BMI")));
                            mapCnt.put("DAILY", date);
                            mapCnt.put("WEIGHT", c.getFloat(c.getColumnIndex("WEIGHT")));

                        } catch (Exception ce) {
                            ce.printStackTrace();
                        }

                        // The map is stored under the date whether or not every column read in the
                        // try succeeded.
                        mapData.put(date, mapCnt);
                    } else if (params[0].equals("month")) {
                        // Splits the date on '-' so the stored DAILY keeps only its second part.
                        dayArr = date.split("-");

                        Map<String, Object> mapCnt = new HashMap<String, Object>();

                        try {
                            int timeValue = c.getInt(c.getColumnIndex("SUM_ROPE_TIME"));
                            int countValue = c.getInt(c.getColumnIndex("SUM_ROPE_CNT"));

                            mapCnt.put("SUM_ROPE_TIME", timeValue);
                            mapCnt.put("SUM_ROPE_CNT", countValue);
                            int ropeCount = (int) ((float) countValue / timeValue * 60);
                            mapCnt.put("AVERAGE_CNT", ropeCount);
                            mapCnt.put("SUM_KCAL", c.getInt(c.getColumnIndex("SUM_KCAL")));
                            mapCnt.put("VAL", value);
                            mapCnt.put("BMI", c.getFloat(c.getColumnIndex("BMI")));
                            mapCnt.put("DAILY", dayArr[1]);
                            mapCnt.put("WEIGHT", c.getFloat(c.getColumnIndex("WEIGHT")));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        mapData7.put(date, mapCnt);
                    } else if (params[0].equals("year")) {
                        Map<String, Object> mapCnt = new HashMap<String, Object>();
                        dayArr = date.split("-");

                        try {
                            int timeValue = c.getInt(c.getColumnIndex("SUM_ROPE_TIME"));
                            int countValue = c.getInt(c.getColumnIndex("SUM_ROPE_CNT"));

                            mapCnt.put("SUM_ROPE_TIME", timeValue);
                            mapCnt.put("SUM_ROPE_CNT", countValue);
                            int ropeCount = (int) ((float) countValue / timeValue * 60);
                            mapCnt.put("AVERAGE_CNT", ropeCount);
                            mapCnt.put("SUM_KCAL", c.getInt(c.getColumnIndex("SUM_KCAL")));
                            mapCnt.put("VAL", value);
                            mapCnt.put("BMI", c.getFloat(c.getColumnIndex("BMI")));
                            // For a "yyyy-MM" key the second part is the month number, which the
                            // year slot shows with the month suffix.
                            mapCnt.put("DAILY", dayArr[1]);
                            mapCnt.put("WEIGHT", c.getFloat(c.getColumnIndex("WEIGHT")));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        mapData4.put(date, mapCnt);

                    } else if (params[0].equals("period")) {
                        Map<String, Object> mapCnt = new HashMap<String, Object>();

                        try {
                            int timeValue = c.getInt(c.getColumnIndex("SUM_ROPE_TIME"));
                            int countValue = c.getInt(c.getColumnIndex("SUM_ROPE_CNT"));

                            mapCnt.put("SUM_ROPE_TIME", timeValue);
                            mapCnt.put("SUM_ROPE_CNT", countValue);
                            int ropeCount = (int) ((float) countValue / timeValue * 60);
                            mapCnt.put("AVERAGE_CNT", ropeCount);
                            mapCnt.put("SUM_KCAL", c.getInt(c.getColumnIndex("SUM_KCAL")));
                            mapCnt.put("VAL", value);
                            mapCnt.put("BMI", c.getFloat(c.getColumnIndex("BMI")));
                            mapCnt.put("DAILY", date);
                            mapCnt.put("WEIGHT", c.getFloat(c.getColumnIndex("WEIGHT")));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Period rows keep the full date text both as the key and as DAILY.
                        mapData6.put(date, mapCnt);

                    }
                }

                // Builds exactly 24 hourly slots ending at endDate's hour; the loop index i is the
                // x index of any entry in that slot.
                if (params[0].equals("today")) {
                    Calendar setDate = Calendar.getInstance();
                    setDate.setTimeInMillis(CommonUtils.convertTimeMillis(endDate));
                    setDate.add(Calendar.HOUR_OF_DAY, -24);

                    for (int i = 0; i < 24; i++) {

                        // The hour is advanced before it is used, so the 24 slots begin at the
                        // hour after "24 hours before endDate" and end at the hour of endDate. At
                        // 14:20 today, for example, the first label is 15 (yesterday) and the last
                        // is 14 (today).
                        setDate.add(Calendar.HOUR_OF_DAY, 1);

                        xValues.add(String.valueOf(setDate.get(Calendar.HOUR_OF_DAY)) + getString(R.string.chart_hour));
                        String hour = CommonUtils.zeroConcats(setDate.get(Calendar.HOUR_OF_DAY));
                        // Key for this hour in "yyyy-MM-dd HH" form, with month, day and hour
                        // padded by CommonUtils.zeroConcats so it can match the DAILY text of
                        // today's rows.
                        String date = setDate.get(Calendar.YEAR) + "-" + CommonUtils.zeroConcats(setDate.get(Calendar.MONTH) + 1) + "-" + CommonUtils.zeroConcats(setDate.get(Calendar.DAY_OF_MONTH)) + " " + hour;

                        // Hours with a row get a detail record and an entry at x index i; empty
                        // hours get only a zero record labelled with the hour, so mInfoList keeps
                        // one record per hour in x order.
                        if (mapData.containsKey(date)) {
                            mInfoList.add(new EtcInfo((Float) mapData.get(date).get("VAL"), (Float) mapData.get(date).get("BMI"), mapData.get(date).get("DAILY") + getString(R.string.chart_hour), (Float) mapData.get(date).get("WEIGHT"), mTypeColumn));

                            yValues.add(new Entry((Float) mapData.get(date).get("VAL"), i, new EntryData(mTypeColumn, (Integer) mapData.get(date).get("SUM_ROPE_TIME"), (Integer) mapData.get(date).get("SUM_KCAL"), (Integer) mapData.get(date).get("AVERAGE_CNT"))));
                        } else {
                            mInfoList.add(new EtcInfo(0f, 0f, hour + getString(R.string.chart_hour), 0f, mTypeColumn));
                        }
                    }
                } else if (params[0].equals("month")) {
                    // Month slots run day by day over CommonUtils.betweenDay(startDate, endDate) +
                    // 1 positions.
                    Calendar setDate = Calendar.getInstance();
                    setDate.setTimeInMillis(CommonUtils.convertTimeMillis(endDate + " 23:59:59"));
                    int betweenDay = CommonUtils.betweenDay(startDate, endDate);
                    String xValue = startDate;
                    for (int i = 0; i <= betweenDay; i++) { // 일마다 ui 처리하기 위함
                        // Each label comes from CommonUtils.onePlusDay applied to the previous
                        // label and the loop index, and the same text is both the x label and the
                        // lookup key.
                        xValue = CommonUtils.onePlusDay(xValue, i);
                        xValues.add(xValue);
                        if (mapData7.containsKey(xValue)) {

                            try {
                                mInfoList.add(new EtcInfo((Float) mapData7.get(xValue).get("VAL"), (Float) mapData7.get(xValue).get("BMI"), xValue, (Float) mapData7.get(xValue).get("WEIGHT"), mTypeColumn));

                                yValues.add(new Entry((Float) mapData7.get(xValue).get("VAL"), i, new EntryData(mTypeColumn, (Integer) mapData7.get(xValue).get("SUM_ROPE_TIME"), (Integer) mapData7.get(xValue).get("SUM_KCAL"), (Integer) mapData7.get(xValue).get("AVERAGE_CNT"))));
                            } catch (Exception e) {
                                // If the stored row cannot be turned into a record and entry, the
                                // slot falls back to a zero record.
                                mInfoList.add(new EtcInfo(0f, 0f, xValue, 0f, mTypeColumn));
                                e.printStackTrace();
                            }

                        } else {
                            mInfoList.add(new EtcInfo(0f, 0f, xValue, 0f, mTypeColumn));
                        }
                    }
                } else if (params[0].equals("year")) {
                    Calendar setDate = Calendar.getInstance();
                    setDate.setTimeInMillis(CommonUtils.convertTimeMillis(startDate));
                    setDate.add(Calendar.MONTH, -1);

                    int currentMonth = (setDate.get(Calendar.MONTH) + 1);

                    for (int i = 0; i < 12; i++) {

                        // Advancing before labelling means the month before startDate is skipped
                        // and December of the selected year is the last slot.
                        setDate.add(Calendar.MONTH, 1);
                        xValues.add(CommonUtils.zeroConcats(setDate.get(Calendar.MONTH) + 1) + getString(R.string.month));

                        // Year slots are keyed "yyyy-MM". Starting from the month before startDate
                        // and adding a month before each label makes the 12 slots run from January
                        // to December of the selected year.
                        String date = CommonUtils.zeroConcats(setDate.get(Calendar.MONTH) + 1);
                        String currentDate = setDate.get(Calendar.YEAR) + "-" + date;
                        currentMonth++;
                        if (currentMonth == 13) {
                            currentMonth = 1;
                        }

                        // A year slot with a row takes the row's month part plus the month suffix
                        // as its detail date; an empty slot uses the padded month, such as "03",
                        // plus the suffix.
                        if (mapData4.containsKey(currentDate)) {
                            mInfoList.add(new EtcInfo((Float) mapData4.get(currentDate).get("VAL"), (Float) mapData4.get(currentDate).get("BMI"), mapData4.get(currentDate).get("DAILY") + getString(R.string.month), (Float) mapData4.get(currentDate).get("WEIGHT"), mTypeColumn));

                            yValues.add(new Entry((Float) mapData4.get(currentDate).get("VAL"), i, new EntryData(mTypeColumn, (Integer) mapData4.get(currentDate).get("SUM_ROPE_TIME"), (Integer) mapData4.get(currentDate).get("SUM_KCAL"), (Integer) mapData4.get(currentDate).get("AVERAGE_CNT"))));
                        } else {
                            mInfoList.add(new EtcInfo(0f, 0f, date + getString(R.string.month), 0f, mTypeColumn));
                        }
                    }
                } else if (params[0].equals("period")) {
                    // Custom-period slots run over betweenDay(start, end) + 1 days beginning at
                    // selectPeriodStartDate.
                    Calendar setDate = Calendar.getInstance();
                    setDate.setTimeInMillis(CommonUtils.convertTimeMillis(selectPeriodStartDate + " 00:00:00"));
                    setDate.set(Calendar.MONTH, 0);
                    setDate.set(Calendar.DAY_OF_MONTH, 1);
                    // Rewrites startDate to January 1 of the start's year after the query and CSV
                    // fields have already taken their values, so only later readers of startDate
                    // see this value.
                    startDate = CommonUtils.convertDateStr(setDate.getTimeInMillis()) + " 00:00:00";
                    // The span is measured between the stored period dates, not the timed
                    // startDate and endDate.
                    int betweenDay = CommonUtils.betweenDay(selectPeriodStartDate, selectPeriodEndDate);
                    String xValue = selectPeriodStartDate;
                    for (int i = 0; i <= betweenDay; i++) {
                        xValue = CommonUtils.onePlusDay(xValue, i);
                        xValues.add(xValue);
                        if (mapData6.containsKey(xValue)) {
                            try {
                                mInfoList.add(new EtcInfo((Float) mapData6.get(xValue).get("VAL"), (Float) mapData6.get(xValue).get("BMI"), (String) mapData6.get(xValue).get("DAILY"), (Float) mapData6.get(xValue).get("WEIGHT"), mTypeColumn));

                                yValues.add(new Entry((Float) mapData6.get(xValue).get("VAL"), i, new EntryData(mTypeColumn, (Integer) mapData6.get(xValue).get("SUM_ROPE_TIME"), (Integer) mapData6.get(xValue).get("SUM_KCAL"), (Integer) mapData6.get(xValue).get("AVERAGE_CNT"))));
                            } catch (Exception e) {
                                mInfoList.add(new EtcInfo(0f, 0f, xValue, 0f, mTypeColumn));
                                e.printStackTrace();
                            }
                        } else {
                            mInfoList.add(new EtcInfo(0f, 0f, xValue, 0f, mTypeColumn));
                        }
                    }
                }

                // Empty slots never create entries, so this is true only when no slot had a row.
                isEmpty = yValues.size() == 0 ? true : false;

                // A single filled line in the colour that initMeasureType chose through mColorId.
                LineDataSet set1 = new LineDataSet(yValues, "DataSet 1");
                set1.setColor(getResources().getColor(mColorId));
                set1.setCircleColor(getResources().getColor(mColorId));
                set1.setLineWidth(2f);
                set1.setCircleSize(5f);
                set1.setFillAlpha(65);
                set1.setFillColor(getResources().getColor(mColorId));
                set1.setDrawFilled(true);
                set1.setHighLightColor(Color.rgb(0, 255, 153));

                ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
                dataSets.add(set1);

                // create a data object with the datasets
                LineData data = new LineData(xValues, dataSets);

                // The goal line is added only for a WEIGHT column with the goal enabled, so the
                // rope chart never gets it.
                if (mTypeColumn.equals("WEIGHT") && mGoalWeightInfo.isEnable()) {
                    float goalLine = mGoalWeightInfo.getGoalWeight();
                    LimitLine limitLine = new LimitLine(goalLine); // 목표 체중 기준선

                    limitLine.setLineWidth(2f);
                    limitLine.setLineColor(Color.rgb(255, 56, 215));
                    limitLine.enableDashedLine(6f, 8f, 0);
                    limitLine.setDrawValue(false);

                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT);

                    data.addLimitLine(limitLine);

                }
                // Closed only after every row has been copied into the maps.
                c.close();

                return data;
            }
        }

        @Override
        protected void onPostExecute(LineData result) {
            super.onPostExecute(result);

            // Swaps in the detail list on the main thread together with setData, so a tap looks up
            // the list built with the data on screen.
            RopeChartFragment.this.mInfoList = mInfoList;
            mChart.setData(result);

            // With no data, the chart is hidden behind the empty text and given a fixed 0 to 20 y
            // range; otherwise the y range is reset to fit the data.
            if (isEmpty) {
                mChart.setYRange(0f, 20f, true);
                mChart.setVisibility(View.INVISIBLE);
                mTvEmpty.setVisibility(View.VISIBLE);
            } else {
                mChart.setVisibility(View.VISIBLE);
                mTvEmpty.setVisibility(View.INVISIBLE);
                mChart.resetYRange(true);
            }

            mChart.invalidate();
            mChart.centerViewPort(100, 0f);

            // Progress is dismissed after 200 ms through a Handler created here on the main
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HistoryActivity.getInstance().mProgress.dismiss();
                }
            }, 200);

        }
    }

    /**
     * The central reload path, reached from the period buttons and from every control that changes
     * a date. It clears all selections and colours and marks the clicked button. It fills any
     * missing date from a default, updates the header and starts LoadHistory for that state.
     */
    private View.OnClickListener mPeriodClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            mLlDetail.setVisibility(View.GONE);

            // Resets every button to the unselected text colour; the matching case below gives the
            // clicked one the highlight colour.
            for (TextView tv : mPeriodBtnList) {
                tv.setSelected(false);
                tv.setTextColor(Color.parseColor("#626262"));
            }

            Calendar c = Calendar.getInstance();
            v.setSelected(true);
            // Hides the period picker row; only the Period case shows it again.
            mRlRopeSelectPeriod.setVisibility(View.GONE);

            switch (v.getId()) {
                case R.id.btnRopeToDay:
                    mBtnToDay.setTextColor(Color.parseColor("#3695e8"));

                    mDateState = "today";
                    if (stateDate != "today") {
                        stateDate = "today";
                    }

                    showPeriod(false);

                    if (selectDayDate == null || selectDayDate.length() == 0) {
                        if (getSEApplication().getUserInfo().getEmail() == null) {
                            String emailTemp = Preferences.getString(getActivity(), "EMAIL");
                            if (!emailTemp.contains("#")) {
                                emailTemp = emailTemp + "#";
                            }

                        }

                    }

                    // 오늘 날짜로 표시
                    String date = (selectDayDate == null || selectDayDate.length() == 0) ? CommonUtils.convertDateStr(c.getTimeInMillis()) : selectDayDate;

                    // The day defaults to today the first time; afterwards the stored day is kept,
                    // so returning to Today shows the last chosen day.
                    selectDayDate = date;

                    // Expects "yyyy-MM-dd"; the three parts become the year, month and day label.
                    String[] dateSplit = date.split("-");
                    mTvStateDate.setText(dateSplit[0] + getString(R.string.year) + " " + dateSplit[1] + getString(R.string.month) + " " + dateSplit[2] + getString(R.string.day));

                    // Passes the day explicitly, because LoadHistory's today branch reads
                    // params[1] instead of a field.
                    new LoadHistory().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "today", selectDayDate);
                    break;
                case R.id.btnRopeMonth:
                    mBtnMonth.setTextColor(Color.parseColor("#3695e8"));

                    mDateState = "month";

                    // Entering month from another state resets the day offset.
                    if (stateDate != "month") {
                        changeDate = 0;
                        stateDate = "month";
                    }

                    String monthSplit[] = null;
                    // On the first visit the month comes from the selected day, so a day in March
                    // gives "yyyy-03-01"; later visits keep the stored month, so arrow and picker
                    // results persist.
                    if (selectMonthDate != null && selectMonthDate.length() > 0) {
                        String beforeMonth = selectMonthDate;
                        monthSplit = selectMonthDate.split("-");
                        mTvStateDate.setText(monthSplit[0] + getString(R.string.year) + " " + monthSplit[1] + getString(R.string.month));
                    } else {
                        String beforeMonth = selectDayDate;
                        monthSplit = selectDayDate.split("-");
                        selectMonthDate = monthSplit[0] + "-" + monthSplit[1] + "-01";
                        mTvStateDate.setText(monthSplit[0] + getString(R.string.year) + " " + monthSplit[1] + getString(R.string.month));
                    }

                    showPeriod(false);
                    new LoadHistory().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "month");
                    break;
                case R.id.btnRopeYear:
                    mBtnYear.setTextColor(Color.parseColor("#3695e8"));

                    mDateState = "year";
                    if (stateDate != "year") {
                        changeDate = 0;
                        stateDate = "year";
                    }

                    String split[] = null;
                    // The year defaults to the full selected-day string; only its first part is
                    // shown, and LoadHistory resets month and day anyway.
                    if (selectYearDate != null && selectYearDate.length() > 0) {
                        split = selectYearDate.split("-");
                    } else {
                        split = selectDayDate.split("-");
                        selectYearDate = selectDayDate;
                    }

                    mTvStateDate.setText(split[0] + getString(R.string.year));

                    showPeriod(false);
                    new LoadHistory().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "year");
                    break;
                case R.id.btnRopePeriod:
                    mBtnPeriod.setTextColor(Color.parseColor("#3695e8"));

                    mDateState = "period";

                    c = Calendar.getInstance();

                    // The first use defaults to the week ending on the selected day: the end is
                    // that day and the start is 7 days earlier.
                    if (selectPeriodEndDate == null || selectPeriodEndDate.length() <= 0) {
                        selectPeriodEndDate = selectDayDate;

                        c.setTimeInMillis(CommonUtils.convertTimeMillis(selectPeriodEndDate + " 23:59:59"));
                        c.add(Calendar.DATE, -7);
                        selectPeriodStartDate = CommonUtils.convertDateStr(c.getTimeInMillis());
                    }

                    // Shows the start/end row and switches the header to period mode, then loads
                    // the stored range at once.
                    mRlRopeSelectPeriod.setVisibility(View.VISIBLE);
                    showPeriod(true);

                    mBtnPeriodStartDate.setText(selectPeriodStartDate);
                    mBtnPeriodEndDate.setText(selectPeriodEndDate);

                    new LoadHistory().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "period");
                    break;

            }
        }
    };

    /**
     * Moves the selected day, month or year one step back or forward, then reloads by clicking the
     * selected period button. Forward steps stop at the current day, month or year with a warning
     * and return before any reload.
     */
    private View.OnClickListener mChartSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBtnRope.setBackgroundResource(R.drawable.rope_bt01);

            switch (v.getId()) {
                case R.id.btnRopeCalLeft:
                    changeDate -= changeValue;
                    if (mDateState.equals("today")) {
                        // Steps back one day from the selected day's midnight.
                        Calendar setDate = Calendar.getInstance();
                        setDate.setTimeInMillis(CommonUtils.convertTimeMillis(selectDayDate + " 00:00:00"));
                        setDate.add(Calendar.DATE, -1);
                        selectDayDate = CommonUtils.convertDateStr(setDate.getTimeInMillis());
                    } else if (mDateState.equals("month")) {
                        // Goes to the first of the previous month, so "yyyy-03-01" becomes
                        // "yyyy-02-01", and January moves into the previous year.
                        Calendar setDate = Calendar.getInstance();
                        setDate.setTimeInMillis(CommonUtils.convertTimeMillis(selectMonthDate + " 00:00:00"));
                        setDate.add(Calendar.MONTH, -1);
                        setDate.set(Calendar.DAY_OF_MONTH, 1);
                        selectMonthDate = CommonUtils.convertDateStr(setDate.getTimeInMillis());
                    } else if (mDateState.equals("year")) {
                        // Normalises to January 1 before stepping back a year, which also turns
                        // the full-day default from the Year button into a year start.
                        Calendar setDate = Calendar.getInstance();
                        setDate.setTimeInMillis(CommonUtils.convertTimeMillis(selectYearDate + " 00:00:00"));
                        setDate.set(Calendar.MONTH, 0);
                        setDate.set(Calendar.DAY_OF_MONTH, 1);
                        setDate.add(Calendar.YEAR, -1);
                        selectYearDate = CommonUtils.convertDateStr(setDate.getTimeInMillis());
                    }

                    break;
                case R.id.btnRopeCalRight:
                    changeDate += changeValue;
                    if (mDateState.equals("today")) {
                        Calendar setDate = Calendar.getInstance();
                        setDate.setTimeInMillis(CommonUtils.convertTimeMillis(selectDayDate + " 00:00:00"));

                        setDate.add(Calendar.DATE, 1);

                        // Checked against today before the move, so the right arrow stops on today
                        // itself.
                        if (selectDayDate.equals(CommonUtils.getToday())) {
                            customToast.show(getString(R.string.no_more_the_next_day), Toast.LENGTH_SHORT, "warning");
                            return;
                        }

                        selectDayDate = CommonUtils.convertDateStr(setDate.getTimeInMillis());
                    } else if (mDateState.equals("month")) {
                        Calendar setDate = Calendar.getInstance();
                        setDate.setTimeInMillis(CommonUtils.convertTimeMillis(selectMonthDate + " 00:00:00"));

                        // Compares both month and year with now, so the current month is the last
                        // one reachable.
                        Calendar currentDate = Calendar.getInstance();
                        if (currentDate.get(Calendar.MONTH) == setDate.get(Calendar.MONTH) && currentDate.get(Calendar.YEAR) == setDate.get(Calendar.YEAR)) {
                            customToast.show(getString(R.string.no_more_the_next_month), Toast.LENGTH_SHORT, "warning");
                            return;
                        }

                        setDate.add(Calendar.MONTH, 1);
                        setDate.set(Calendar.DAY_OF_MONTH, 1);
                        selectMonthDate = CommonUtils.convertDateStr(setDate.getTimeInMillis());
                    } else if (mDateState.equals("year")) {
                        Calendar setDate = Calendar.getInstance();
                        setDate.setTimeInMillis(CommonUtils.convertTimeMillis(selectYearDate + " 00:00:00"));

                        Calendar currentDate = Calendar.getInstance();
                        // Compares only the year, so the current year is the last one reachable.
                        if (setDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
                            customToast.show(getString(R.string.no_more_the_next_year), Toast.LENGTH_SHORT, "warning");
                            return;
                        }

                        setDate.set(Calendar.MONTH, 0);
                        setDate.set(Calendar.DAY_OF_MONTH, 1);
                        setDate.add(Calendar.YEAR, 1);
                        selectYearDate = CommonUtils.convertDateStr(setDate.getTimeInMillis());
                    }

                    break;

            }

            // Reloads through the selected button's click, which reads the updated select*Date
            // field.
            for (TextView t : mPeriodBtnList) {
                if (t.isSelected()) {
                    t.performClick();
                }
            }

        }
    };

    /**
     * Handles a tap on a point. It loads the memos for that slot's date, then fills the detail
     * bubble from the slot's EtcInfo and the entry's EntryData. It relies on mInfoList holding a
     * record at the entry's x index, which the slot loops provide by adding a record for every
     * slot.
     */
    private OnChartValueSelectedListener mChartValueSelectedListener = new OnChartValueSelectedListener() {

        @Override
        public void onValueSelected(Entry entry, int dataSetIndex) {

            log(TAG, "index:" + entry.getXIndex() + " value:" + entry.getVal() + " date:" + mInfoList.get(entry.getXIndex()).getDate() + " test:" + entry.getData());

            mLlMemoList.removeAllViews();

            // Memos are looked up by the slot's date text, which for today slots is the DAILY
            // value plus the hour suffix.
            ArrayList<String> list = DBHelper.useData(getActivity()).selectRopeCommentList(mInfoList.get(entry.getXIndex()).getDate(), getSEApplication().getUserInfo().getEmail());

            // More than three memos fix the scroll view's height so the list scrolls; three or
            // fewer let it wrap its content.
            if (list.size() > 3) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) CommonUtils.getPixelToDp(getActivity(), 59 * 30));
                mSvMemoList.setLayoutParams(lp);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mSvMemoList.setLayoutParams(lp);
            }

            for (String memo : list) {
                TextView tv = new TextView(getActivity());

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 10);
                tv.setLayoutParams(lp);
                tv.setTextSize(12);
                tv.setTextColor(Color.parseColor("#838383"));
                tv.setBackgroundResource(R.drawable.memo_bg);

                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setText(memo);
                mLlMemoList.addView(tv);
            }

            EtcInfo etcInfo = mInfoList.get(entry.getXIndex());
            // Every entry built by LoadHistory carries an EntryData, so this cast holds for all
            // chart points.
            EntryData entryData = (EntryData) entry.getData();
            final String columnType = entryData.getColumnType();

            // Only the combined view relabels the type for each series; the rope view keeps the
            // label set in initMeasureType.
            if (mTypeColumn.equals(MAJOR_ITEM_TYPE)) {
                if (columnType.equals("WEIGHT")) {
                    mTvType.setText(getString(R.string.weight));
                } else if (columnType.equals("FAT_RATIO")) {
                    mTvType.setText(getString(R.string.fat));
                } else if (columnType.equals("MUSCLE_RATIO")) {
                    mTvType.setText(getString(R.string.muscle));
                }
            }

            mLlDetail.setVisibility(View.VISIBLE);
            mLlRopeKcal.setVisibility(View.GONE);
            mLlRopeOtherUnit.setVisibility(View.GONE);

            mTvDate.setText(etcInfo.getDate());

            // Rounds to one decimal with Locale.US so the dot separator parses back, then splits
            // the integer and fraction parts; 72.46 becomes "72.5" and is shown as its two parts.
            String[] split = CommonUtils.splitValue(Float.parseFloat(String.format(Locale.US, "%.1f", entry.getVal())));

            mTvValueInt.setText(split[0]);
            mTvValueReal.setText(split[1]);

            mLlDetail.setVisibility(View.VISIBLE);

            // The unit depends on the column: percent for ratios, level for abdominal obesity, a
            // count for rope with the fraction part blanked, and otherwise the user's weight unit.
            if (columnType.equals("FAT_RATIO") || columnType.equals("WATER_RATIO")) {
                mTvValueUnit.setText("%");
            } else if (columnType.equals("ABDOMINAL_OBESITY")) {
                mTvValueUnit.setText("Lv");
            } else if (columnType.equals(String.valueOf(1))) {
                mTvValueUnit.setText(getString(R.string.count));
                mTvValueReal.setText("");
            } else {
                mTvValueUnit.setText(mSettingInfo.getWeightUnit());
            }

            // Fat has two displays. The combined view plots mass and shows the percentage beside
            // it. A fat-only column plots the percentage and shows the mass in the user's unit.
            if (columnType.equals("FAT_RATIO")) {
                if (mTypeColumn.equals(MAJOR_ITEM_TYPE)) {
                    mLlOtherUnit.setVisibility(View.VISIBLE);
                    if (mSettingInfo.getWeightUnit().equals("lb")) {
                        mTvValueUnit.setText("lb");
                    } else {
                        mTvValueUnit.setText("kg");
                    }
                    float fatPercent = CommonUtils.kgToPercent(entry.getVal(), entryData.getOtherValue());
                    mTvOtherUnit.setText(" (" + String.format("%.1f", fatPercent) + "%)");
                } else {
                    mLlOtherUnit.setVisibility(View.VISIBLE);
                    float fatKg = CommonUtils.percentToKg(entry.getVal(), etcInfo.getWeight());

                    Log.e(TAG, "entry getVal : " + entry.getVal() + " etcInfo.weight : " + etcInfo.getWeight());
                    if (mSettingInfo.getWeightUnit().equals("lb")) {
                        float lb = CommonUtils.kgToLb(fatKg);
                        mTvOtherUnit.setText(" (" + String.format("%.1f", lb) + "lb)");
                    } else {
                        mTvOtherUnit.setText(" (" + String.format("%.1f", fatKg) + "kg)");
                    }
                }
            } else if (columnType.equals("MUSCLE_RATIO")) {
                mLlOtherUnit.setVisibility(View.VISIBLE);

                float muscleKg = 0f;

                // In pounds, the value is turned back into kilograms before
                // CommonUtils.kgToPercent compares it with the row's weight.
                if (mSettingInfo.getWeightUnit().equals("lb")) {
                    muscleKg = CommonUtils.kgToPercent(CommonUtils.lbToKg(entry.getVal()), entryData.getOtherValue());
                } else {
                    muscleKg = CommonUtils.kgToPercent(entry.getVal(), entryData.getOtherValue());
                }

                mTvOtherUnit.setText(" (" + String.format("%.1f", muscleKg) + "%)");

            } else if (columnType.equals("BMR")) {
                mLlOtherUnit.setVisibility(View.VISIBLE);
                mTvValueUnit.setText("");
                mTvOtherUnit.setText("Kcal");
            } else if (columnType.equals(String.valueOf(1))) {
                // The rope detail shows the duration, calories and jumps per minute, and makes the
                // two rope-only rows visible.
                mLlOtherUnit.setVisibility(View.VISIBLE);

                // 줄넘기 시간(초)을 시:분:초로 표시
                int ropeTime = (int) entryData.getOtherValue();

                // Splits the seconds into hours, minutes and seconds, so 3725 gives 1, 2 and 5
                // before each part passes through the two-digit helper.
                int hour = ropeTime / 3600;
                int minute = (ropeTime % 3600) / 60;
                int second = ropeTime % 3600 % 60;

                mTvOtherUnit.setText(" (" + CommonUtils.appendNumZeroFitTwoSize(hour) + ":" + CommonUtils.appendNumZeroFitTwoSize(minute) + ":" + CommonUtils.appendNumZeroFitTwoSize(second) + ")");
                mLlRopeKcal.setVisibility(View.VISIBLE);
                mLlRopeOtherUnit.setVisibility(View.VISIBLE);

                mTvRopeOtherKcal.setText("" + entryData.getKcal());
                mTvAverageRopeCount.setText(" " + entryData.getAverageCount());
            } else {
                mLlOtherUnit.setVisibility(View.GONE);
            }

        }

        // Clearing the selection hides the bubble.
        @Override
        public void onNothingSelected() {
            log(TAG, "onNothingSelected");
            hideDetail();
        }
    };

    /**
     * Keeps the month picker from offering future months: for the current year the maximum becomes
     * the current month (Calendar months are zero-based, hence +1), otherwise 12.
     */
    NumberPicker.OnValueChangeListener mYearChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (oldVal != newVal) {

                Calendar c = Calendar.getInstance();
                int nowMonth = c.get(Calendar.MONTH);
                int nowYear = c.get(Calendar.YEAR);

                if (nowYear == numberYear.getValue()) {
                    numberMonth.setMaxValue(nowMonth + 1);
                } else {
                    numberMonth.setMaxValue(12);
                }
            }
        }
    };

    /**
     * Recomputes the month and day-picker limits when a picker value changes. In the current year,
     * months stop at the current one. The day picker's maximum becomes the week of the month of
     * today, or of the chosen month's last day, which is the number of weeks that month spans.
     */
    NumberPicker.OnValueChangeListener mNumberChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            if (oldVal != newVal) {
                String date = "";

                // The month is padded to two digits so the string parses once " 23:59:59" is
                // appended.
                date = numberYear.getValue() + "-" + (String.valueOf(numberMonth.getValue()).length() == 1 ? ("0" + numberMonth.getValue()) : numberMonth.getValue()) + "-" + "01";

                Calendar c = Calendar.getInstance();

                int nowYear = c.get(Calendar.YEAR);
                int nowMonth = c.get(Calendar.MONTH);

                if (nowYear == numberYear.getValue()) {

                    nowMonth++;

                    numberMonth.setMaxValue(nowMonth);

                    if (nowMonth == numberMonth.getValue()) {

                        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));

                        numberDay.setMaxValue(c.get(Calendar.WEEK_OF_MONTH));
                    } else {
                        numberMonth.setMaxValue(12);

                        c.setTimeInMillis(CommonUtils.convertTimeMillis(date + " 23:59:59"));
                        // set(year, month - 1, actual maximum) moves to the last day of the chosen
                        // month; its WEEK_OF_MONTH is the count of week rows the month covers.
                        c.set(numberYear.getValue(), numberMonth.getValue() - 1, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                        numberDay.setMinValue(1);
                        numberDay.setMaxValue(c.get(Calendar.WEEK_OF_MONTH));
                    }
                } else {
                    numberMonth.setMaxValue(12);
                    c.setTimeInMillis(CommonUtils.convertTimeMillis(date + " 23:59:59"));
                    c.set(numberYear.getValue(), numberMonth.getValue() - 1, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                    numberDay.setMinValue(1);
                    numberDay.setMaxValue(c.get(Calendar.WEEK_OF_MONTH));
                }
            }
        }

    };

    /**
     * Shared by the date-label dialogs; it acts only in the today state, storing the padded day
     * and reloading through the Today button.
     */
    DatePickerDialog.OnDateSetListener mDatesetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // DatePicker months are zero-based, so 0 means January.
            int month = monthOfYear + 1;

            if (mDateState.equals("today")) {
                mTvStateDate.setText(year + getString(R.string.year) + " " + month + getString(R.string.month) + " " + dayOfMonth + getString(R.string.day));

                String setMonth = String.valueOf(month);
                String setDay = String.valueOf(dayOfMonth);

                if (setMonth.length() < 2) {
                    setMonth = "0".concat(setMonth);
                }

                if (setDay.length() < 2) {
                    setDay = "0".concat(setDay);
                }

                // Zero-padded to "yyyy-MM-dd", so monthOfYear 2 and day 7 give "yyyy-03-07", the
                // form that LoadHistory and the arrows parse.
                selectDayDate = year + "-" + setMonth + "-" + setDay;
                mBtnToDay.performClick();
            }
        }
    };

    /**
     * Fills either end of the custom period depending on isStartPeriod, updating both the button
     * text and the stored date; it never reloads, leaving validation and loading to Search.
     */
    DatePickerDialog.OnDateSetListener mPeriodDatesetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            int month = monthOfYear + 1;

            if (isStartPeriod) {
                String setMonth = "";
                String setDay = "";

                if (String.valueOf(month).length() == 1) {
                    setMonth = "0".concat(String.valueOf(month));
                } else {
                    setMonth = String.valueOf(month);
                }

                if (String.valueOf(dayOfMonth).length() == 1) {
                    setDay = "0".concat(String.valueOf(dayOfMonth));
                } else {
                    setDay = String.valueOf(dayOfMonth);
                }

                mBtnPeriodStartDate.setText(year + "-" + setMonth + "-" + setDay);
                // Stored in the same padded "yyyy-MM-dd" form that CommonUtils.betweenDay and
                // LoadHistory parse.
                selectPeriodStartDate = year + "-" + setMonth + "-" + setDay;
            } else {
                String setMonth = "";
                String setDay = "";

                if (String.valueOf(month).length() == 1) {
                    setMonth = "0".concat(String.valueOf(month));
                } else {
                    setMonth = String.valueOf(month);
                }

                if (String.valueOf(dayOfMonth).length() == 1) {
                    setDay = "0".concat(String.valueOf(dayOfMonth));
                } else {
                    setDay = String.valueOf(dayOfMonth);
                }

                mBtnPeriodEndDate.setText(year + "-" + setMonth + "-" + setDay);
                selectPeriodEndDate = year + "-" + setMonth + "-" + setDay;
            }

        }

    };

    /**
     * 날짜 선택 대화 상자에서 확인을 눌렀을 때 실행 될 이벤트
     */
    private View.OnClickListener dateOkayListener = new View.OnClickListener() {

        // Pads one-digit month and day parts, so "5" becomes "05", then loads the current state
        // for that day and closes the dialog; only the today state also updates the label, showing
        // month and day.
        public void onClick(View v) {
            String day = mDateDialog.getDate();
            String[] date = day.split("-");

            if (Integer.parseInt(date[1]) < 10) {
                date[1] = "0" + date[1];
            }
            if (Integer.parseInt(date[2]) < 10) {
                date[2] = "0" + date[2];
            }

            day = date[0] + "-" + date[1] + "-" + date[2];

            // The state and the padded day go straight to LoadHistory, which uses the day only in
            // its today branch.
            new LoadHistory().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mDateState, day);

            if (mDateState.equals("today")) {
                mTvStateDate.setText(date[1] + getString(R.string.month) + " " + date[2] + getString(R.string.day));
            }

            mDateDialog.dismiss();
        }
    };

    private DateDialog mDateDialog;

    /**
     * 데이터를 선택하지 않고 대화 상자를 종료 할 때 실행 될 이벤트
     */
    private View.OnClickListener dateCancelListener = new View.OnClickListener() {

        // Closes the date dialog without loading anything.
        @Override
        public void onClick(View v) {
            mDateDialog.dismiss();
        }
    };

    /**
     * Hands the captured image to an email chooser. The constructor prepares a CSV path,
     * doInBackground records the image path, and onPostExecute builds the intent and closes the
     * progress dialog.
     */
    class SendEmail extends AsyncTask<String, Integer, Boolean> {

        String csvDir = null;
        String captureDir = null;

        /**
         * Runs on the thread that creates the task, here the main thread from the share dialog,
         * and creates the CSV folder if it is missing.
         */
        public SendEmail() {
            csvDir = "//mnt/sdcard/sefiles/csv/result_" + CommonUtils.convertDateTimeToPattern(CommonUtils.convertDateTimeStr(System.currentTimeMillis()), "yyyyMMddHHmmssSSS") + ".csv";
            File directory = new File(csvDir).getParentFile();
            if (!directory.exists()) {
                directory.mkdirs();
            }
        }

        @Override
        protected void onPreExecute() {
            ((HistoryActivity) getActivity()).mProgress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the image path saved by shareImage; the try always returns true here.
            captureDir = params[0];

            try {
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            // Uses ACTION_SEND_MULTIPLE with a one-item URI list, and the rfc822 type makes the
            // chooser offer mail apps.
            if (result == true) {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                uris.add(shareUri(captureDir));

                final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                intent.setType("message/rfc822");

                startActivity(Intent.createChooser(intent, getString(R.string.msg_select_app)));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.notifications));
                builder.setMessage(getString(R.string.msg_fail_data));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                        .create()
                        .show();
            }
            ((HistoryActivity) getActivity()).mProgress.dismiss();
        }
    }

} // end of class
