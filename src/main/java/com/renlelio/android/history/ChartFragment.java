/*
 * Shows one user's stored body measurements as a line chart for one chosen measurement column. The
 * chart covers one of four ranges: 24 hourly slots ending at a day, the days of a month, the
 * twelve months of a year, or a picked start-to-end period. onResume rebuilds one header button
 * per column that has stored rows and clicks the stored type. That click sets mTypeColumn and
 * re-clicks the selected range button, whose handler settles the select*Date strings and starts
 * LoadHistory. LoadHistory computes the query window off the main thread, fills one EtcInfo per x
 * slot, and in onPostExecute installs both the chart data and the slot list that the
 * value-selected listener indexes to fill the detail panel. The share button, once storage
 * permissions are granted, captures the view as a JPEG and offers either a direct send or an email
 * that also attaches a CSV export of the same window.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.github.mikephil.charting.utils.XLabels;
import com.opencsv.CSVWriter;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.KakaoLink;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBData;
import com.renlelio.android.setting.app.SettingInfo;
import com.renlelio.android.setting.user.GoalWeightInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The host must be HistoryActivity: the code casts getActivity() to it and also reaches it through
 * HistoryActivity.getInstance() to show and dismiss its mProgress dialog around loads and exports.
 */
public class ChartFragment extends BasicFragment {
	private final static String TAG = "ChartFragment";
	/**
	 * When mTypeColumn holds this marker, LoadHistory builds three series (weight, fat mass,
	 * muscle) instead of one, and the value listener relabels mTvType from the tapped entry's
	 * column.
	 */
	private static final String MAJOR_ITEM_TYPE = "MAJOR_ITEM";
	/**
	 * These type numbers serve three roles at once: spinner positions from
	 * R.array.spin_measure_type, tags on the header buttons, and switch keys in clickChartType.
	 * The order of the spinner array must therefore match them.
	 */
	public static final int WEIGHT = 0;
	public static final int FAT = 1;
	public static final int VISCERAL_FAT = 2;
	public static final int SUB_FAT = 3;
	public static final int WATER = 4;
	public static final int PROTEIN = 5;
	public static final int MUSCLE = 6;
	public static final int SKELMUSCLE = 7;
	public static final int BONE = 8;
	public static final int BODYAGE = 9;
	public static final int BMR = 10;
	public static final int FAT_FREE_WEIGHT = 11;
	public static final int BODY_SHAPE = 12;
	public static final int MAJOR_ITEM = 12;
	public static final int STEP = 13;
	public static final int DISTANCE = 14;
	public static final int CALORIES = 15;
	public static final int SLEEP = 16;
	public static final int HEARTRATE = 17;
	public static final int JUMP_ROPE = 18;

	/**
	 * Each state string is both the value kept in mDateState and the first parameter handed to
	 * LoadHistory, which branches on it with equals.
	 */
	public static final String TODAY_STATE 	= "today";
	public static final String MONTH_STATE 	= "month";
	public static final String YEAR_STATE 	= "year";
	public static final String PERIOD_STATE = "period";

	/**
	 * This argument key holds the current type. clickChartType overwrites it, so onResume
	 * re-selects whichever type was chosen last.
	 */
	public static final String MEASURE_TYPE = "measure_type";
    /**
     * This request code is matched in onRequestPermissionsResult to continue the share flow.
     */
    public static final int REQUEST_PERMISSIONS_STORAGE = 100;

	/**
	 * These static counters are shared by every instance of the fragment. Only changeDate is read:
	 * the month branch resets it to 0, and LoadHistory adds it to today's date when no day string
	 * is passed.
	 */
	private static int changeDate;
	private static int changeWeek;
	private static int changeMonth;
	private static int changeYear;
	private static int changeDay;
	private static int changeValue;

	/**
	 * This static field remembers the last range view across instances. It is compared against the
	 * constants and assigned only from them.
	 */
	private static String stateDate = "";

	private TextView mBtnToDay;
	private TextView mBtnMonth;
	private TextView mBtnYear;
	private TextView mBtnPeriod;
	private ImageButton mBtnCalLeft;
	private ImageButton mBtnCalRight;
	private Button mBtnPeriodStartDate;
	private Button mBtnPeriodEndDate;
	private TextView mTvMiddleText;
	private Button mBtnSearch;
	private TextView mTvEmpty;
	private ProgressBar mProgress;
	private LineChart mChart;
	private LinearLayout mLlDetail;
	private LinearLayout mLlAdditional;
	private LinearLayout mLlMemoList;
	private ScrollView mSvMemoList;

	/**
	 * These are the four range buttons in a fixed order. The click listener keeps exactly one
	 * selected, and re-clicking the selected one is how both type changes and picker confirmations
	 * trigger a reload.
	 */
	private ArrayList<TextView> mPeriodBtnList;

	private TextView mTvDate;
	private TextView mTvType;
	private TextView mTvValueInt;
	private TextView mTvValueReal;
	private TextView mTvValueUnit;
	private TextView mTvAddName;
	private TextView mTvAddValue;
	private TextView mTvOtherUnit;
	private TextView mTvStateDate;

	private TextView mTvRopeOtherKcal;
	private TextView mTvAverageRopeCount;
	private LinearLayout mLlRopeKcal;
	private LinearLayout mLlRopeOtherUnit;

	private LinearLayout mLlOtherUnit;
	private LinearLayout mLlChartHeader;
	private LinearLayout mLlChartLegend;
	private RelativeLayout mBtnShare;
	private RelativeLayout mRlShare;
	private RelativeLayout mRlSelectPeriod;
	private Spinner mSpType;

	/**
	 * This color is used for the single series, its circles and its fill.
	 */
	private int mColorId = R.color.chart;
	/**
	 * The query window of the last load. LoadHistory writes these fields from its background
	 * thread, and their format depends on the view: date only for month, date plus time for year,
	 * period and day.
	 */
	String startDate = "";
	String endDate = "";
	/**
	 * Each select* value is a "yyyy-MM-dd" string kept per view. selectDayDate is seeded with
	 * today on the first day-view click and is the default source for the month, year and period
	 * strings.
	 */
	String selectDayDate = "";
	String selectWeekDate = "";
	String selectMonthDate = "";
	String selectYearDate = "";
	String selectPeriodStartDate = "";
	String selectPeriodEndDate = "";
	/**
	 * The last period range that passed the Search checks. A rejected search restores both buttons
	 * and both select values from these fields.
	 */
	String beforeSelectPeriodStartDate = "";
	String beforeSelectPeriodEndDate = "";
	/**
	 * The initial value matches no state constant, so the date label's picker does nothing on SDK
	 * 21+ until a range button click sets a real state.
	 */
	private String mDateState = "week";

	private DateDialog mDateDialog;
	private LinearLayout mMenuArea;

	/**
	 * Each single-series view has one EtcInfo per x slot, empty slots included, so a chart entry's
	 * x index reads its slot directly. The list is replaced as a whole in
	 * LoadHistory.onPostExecute.
	 */
	private ArrayList<EtcInfo> mInfoList;
	/**
	 * This is the database column of the current type, set by clickChartType. LoadHistory calls
	 * equals on it, so a type button must have been clicked before any load starts.
	 */
	private String mTypeColumn;
	private GoalWeightInfo mGoalWeightInfo;

	/**
	 * Maps type number to header button. The map is rebuilt on every onResume and holds only types
	 * that have stored rows, so lookups can return null; every shown lookup checks for that.
	 */
	public Map<Integer, TextView> mbtnChartTypes;
	private View.OnClickListener clickChartType;

	private KakaoLink mKakaoLink;
	private View mRootView;
	private SettingInfo mSettingInfo;

	/**
	 * A copy of the last load's window, taken before the day slots are built. SendEmail exports
	 * exactly the range the chart was queried with.
	 */
	private String mCsvStartDate;
	private String mCsvEndDate;

	/**
	 * The type goes into the arguments bundle, which the rest of the code reads and rewrites with
	 * getArguments().
	 */
	public static ChartFragment newInstance(int measureType) {
		ChartFragment fragment = new ChartFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(MEASURE_TYPE, measureType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Goal weight and settings are read once per view creation. The weight-unit setting
		// decides the lb conversions in loading and in the detail panel.
		mGoalWeightInfo = getSEApplication().getGoalWeightInfo();
		mSettingInfo = getSEApplication().getSettingInfo();

		View view = inflater.inflate(R.layout.fragment_chart, container, false);
		mRootView = view;
		mTvEmpty = (TextView) view.findViewById(R.id.textEmpty);
		mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
		mChart = (LineChart) view.findViewById(R.id.chart);
		mLlDetail = (LinearLayout) view.findViewById(R.id.llDetail);
		mLlAdditional = (LinearLayout) view.findViewById(R.id.llAdditional);
		mLlOtherUnit = (LinearLayout) view.findViewById(R.id.llOtherUnit);
		mLlChartHeader = (LinearLayout) view.findViewById(R.id.llChartHeader);
		mLlMemoList = (LinearLayout) view.findViewById(R.id.llMemoList);
		mSvMemoList = (ScrollView) view.findViewById(R.id.svMemoList);
		mLlChartLegend = (LinearLayout) view.findViewById(R.id.llChartLegend);

		mBtnShare = (RelativeLayout) view.findViewById(R.id.btnShare);
		mRlShare = (RelativeLayout) view.findViewById(R.id.rlShare);

		mLlRopeKcal 	   = (LinearLayout) view.findViewById(R.id.llRopeKcal);
		mLlRopeOtherUnit   = (LinearLayout) view.findViewById(R.id.llRopeOtherUnit);

		mTvDate 		= (TextView) view.findViewById(R.id.textDate);
		mTvType 		= (TextView) view.findViewById(R.id.textType);
		mTvValueInt 	= (TextView) view.findViewById(R.id.textValueInt);
		mTvValueReal 	= (TextView) view.findViewById(R.id.textValueReal);
		mTvValueUnit 	= (TextView) view.findViewById(R.id.textValueUnit);
		mTvAddName 		= (TextView) view.findViewById(R.id.textAddName);
		mTvAddValue 	= (TextView) view.findViewById(R.id.textAddValue);
		mTvOtherUnit 	= (TextView) view.findViewById(R.id.textOtherUnit);

		mTvRopeOtherKcal 	= (TextView) view.findViewById(R.id.textRopeOtherKcal);
		mTvAverageRopeCount = (TextView) view.findViewById(R.id.textAverageRopeCount);

		mBtnToDay = (TextView) view.findViewById(R.id.btnToDay);
		mBtnMonth = (TextView) view.findViewById(R.id.btnMonth);
		mBtnYear = (TextView) view.findViewById(R.id.btnYear);
		mBtnPeriod = (TextView) view.findViewById(R.id.btnPeriod);

		// All four range buttons share one listener, which dispatches on the view id.
		mBtnToDay.setOnClickListener(mPeriodClickListener);
		mBtnMonth.setOnClickListener(mPeriodClickListener);
		mBtnYear.setOnClickListener(mPeriodClickListener);
		mBtnPeriod.setOnClickListener(mPeriodClickListener);

		mPeriodBtnList = new ArrayList<TextView>();
		mPeriodBtnList.add(mBtnToDay);
		mPeriodBtnList.add(mBtnMonth);
		mPeriodBtnList.add(mBtnYear);
		mPeriodBtnList.add(mBtnPeriod);

		mBtnCalLeft = (ImageButton) view.findViewById(R.id.btnCalLeft);
		mBtnCalRight = (ImageButton) view.findViewById(R.id.btnCalRight);

		mBtnPeriodStartDate = (Button) view.findViewById(R.id.btnPeriodStartDate);
		mBtnPeriodEndDate = (Button) view.findViewById(R.id.btnPeriodEndDate);
		mTvMiddleText = (TextView) view.findViewById(R.id.textMiddleText);
		mBtnSearch = (Button) view.findViewById(R.id.btnSearch);

		// The period range controls start hidden. showPeriod(true) shows them only in the period
		// view.
		mBtnPeriodStartDate.setVisibility(View.GONE);
		mBtnPeriodEndDate.setVisibility(View.GONE);
		mTvMiddleText.setVisibility(View.GONE);
		mBtnSearch.setVisibility(View.GONE);

		mTvStateDate = (TextView) view.findViewById(R.id.txtStateDate);

		mLlChartLegend.setVisibility(View.GONE);

		mRlSelectPeriod = (RelativeLayout) view.findViewById(R.id.rlSelectPeriod);

		mSpType = (Spinner) view.findViewById(R.id.spinType);
		// Spinner positions come from the array resource. The selection is set from the argument,
		// so position and type number must agree.
		ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity(), R.array.spin_measure_type, R.layout.spinner_chart);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpType.setAdapter(adapter);
		mSpType.setSelection(getArguments().getInt(MEASURE_TYPE));
		// A spinner pick is forwarded by clicking the header button with the same number. If that
		// type has no stored data, it has no button and the pick has no effect.
		mSpType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				TextView tvChartType = mbtnChartTypes.get(position);
				if ( tvChartType != null ) {
					mbtnChartTypes.get(position).performClick();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		mKakaoLink = KakaoLink.getLink(getActivity());
		// Sharing always goes through requestStoragePermission. The capture happens only once both
		// storage permissions are held.
		mBtnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                requestStoragePermission();
			}
		});

		// This only marks the day view as selected. The first load comes from onResume: its type
		// click re-clicks every selected range button, which starts with the day button.
		mBtnToDay.setSelected(true);
		initChart();
		// The date label opens a picker that matches the current view. On SDK 21+ the day view
		// gets a date picker, the year view a one-number picker and the month view a
		// year-and-month picker; the period view gets nothing here. Older SDKs get a plain date
		// picker in every view, but its listener only acts in the day view.
		mTvStateDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				DatePickerDialog datePickerDialog;
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);

				if (Build.VERSION.SDK_INT >= 21) {
					if (mDateState.equals(TODAY_STATE)) {
						datePickerDialog = new DatePickerDialog(getActivity(), mDatesetListener, year, month, day);
						datePickerDialog.setTitle(R.string.select_day);
						// The latest selectable moment is one second before now, so future days
						// cannot be picked.
						datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis()-(1000));
						// Blocking focus to the picker's child fields means values change by
						// scrolling rather than by typing into them.
						datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
						datePickerDialog.show();
					}  else if (mDateState.equals(YEAR_STATE)) {
						// The current year is passed in as the third value. On OK, selectYearDate
						// becomes January 1 of the picked year, for example year Y gives
						// "Y-01-01", and the year button is re-clicked to reload.
						final int[] values = {1, 5, year, 0};
						final RelativeLayout layout = CommonUtils.getViewForOneDigit(getActivity(), values);
						AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
						dialog.setTitle(getString(R.string.select_year)).setView(layout).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								NumberPicker numberPicker = (NumberPicker) layout.findViewById(R.id.digit_num);
								mTvStateDate.setText(String.valueOf(numberPicker.getValue()) + getString(R.string.year));
								selectYearDate = numberPicker.getValue() + "-01-01";
								mBtnYear.performClick();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create().show();
					} else if (mDateState.equals(MONTH_STATE)) {
						// Unlike the year dialog, this one also passes the current month. The
						// pickers are stored in numberYear and numberMonth so mYearChangeListener
						// can cap the month whenever the year changes.
						final int[] values = {1, 5, year, month};
						final RelativeLayout layout = CommonUtils.getViewForYearMonthDigit(getActivity(), values);
						final NumberPicker yearNumberPicker = (NumberPicker) layout.findViewById(R.id.digit_year);
						final NumberPicker monNumbePicker = (NumberPicker) layout.findViewById(R.id.digit_month);

						numberYear = yearNumberPicker;
						numberMonth = monNumbePicker;

						numberYear.setOnValueChangedListener(mYearChangeListener);

						AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
						dialog.setView(layout).setTitle(R.string.select_month).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								numberYear = yearNumberPicker;
								numberMonth = monNumbePicker;

								// The month is padded to two digits (3 becomes "03", 11 stays
								// "11"). The label shows year and month, selectMonthDate becomes
								// "year-MM-01", and the month button is re-clicked to load that
								// month.
								mTvStateDate.setText(String.valueOf(yearNumberPicker.getValue()) + getString(R.string.year) + (String
										.valueOf(monNumbePicker.getValue()).length() == 1 ? "0".concat(String.valueOf(monNumbePicker.getValue())) : String.valueOf(monNumbePicker.getValue())) + getString(R.string.month));
								selectMonthDate = yearNumberPicker.getValue() + "-"
										+ (String.valueOf(monNumbePicker.getValue()).length() == 1 ? "0".concat(String.valueOf(monNumbePicker.getValue()))
										: String.valueOf(monNumbePicker.getValue())) + "-" + "01";
								mBtnMonth.performClick();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create().show();
					}
				} else {
					// Below SDK 21 no maximum date is set. The result goes to mDatesetListener,
					// which ignores it unless the day view is active.
					datePickerDialog = new DatePickerDialog(getActivity(), mDatesetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
					datePickerDialog.show();
				}
			}
		});

		mBtnPeriodStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells the shared mPeriodDatesetListener which end of the range the chosen date
				// fills.
				isStartPeriod = true;
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), mPeriodDatesetListener, year, month, day);
				// Both range ends are capped at the current time. Nothing reloads here; the range
				// is applied only through Search.
				datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
				datePickerDialog.show();
			}
		});

		mBtnPeriodEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isStartPeriod = false;
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), mPeriodDatesetListener, year, month, day);
				datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
				datePickerDialog.show();
			}
		});

		// Search rejects the range when CommonUtils.betweenDay gives zero or less, or more than
		// 90. A rejection shows a warning and restores the last accepted range into both the
		// fields and the buttons. An accepted range becomes the new fallback, and the period
		// button is re-clicked to load it.
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean enable = true;
				int between = CommonUtils.betweenDay(selectPeriodStartDate, selectPeriodEndDate);
				if (between <= 0) {
					customToast.show(getString(R.string.select_start_date_eariler_date), Toast.LENGTH_SHORT, "warning");
					// The chained assignment resets the field and then puts the same value on the
					// button.
					mBtnPeriodStartDate.setText(selectPeriodStartDate = beforeSelectPeriodStartDate);
					mBtnPeriodEndDate.setText(selectPeriodEndDate = beforeSelectPeriodEndDate);
					enable = false;
				} else if (between > 90) {
					customToast.show(getString(R.string.maximum_value_is_limit_three_month), Toast.LENGTH_SHORT, "warning");
					mBtnPeriodStartDate.setText(selectPeriodStartDate = beforeSelectPeriodStartDate);
					mBtnPeriodEndDate.setText(selectPeriodEndDate = beforeSelectPeriodEndDate);
					enable = false;
				}

				if (enable) {
					beforeSelectPeriodStartDate = selectPeriodStartDate;
					beforeSelectPeriodEndDate = selectPeriodEndDate;
					mBtnPeriod.performClick();
				}
			}
		});

		mMenuArea = (LinearLayout) view.findViewById(R.id.llMenuArea);
		mbtnChartTypes = new HashMap<Integer, TextView>();
		// Switches the chart to the type tagged on the clicked button. It first restores the old
		// button's unselected drawable (the same set initChartHeader uses), stores the new type in
		// the arguments, clears the chart and tells the activity. It then sets mTypeColumn, the
		// selected drawable and the label. mTypeColumn has to be set before the range button is
		// re-clicked, because that click starts LoadHistory, which reads it.
		clickChartType = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int measureType = getArguments().getInt(MEASURE_TYPE);
				// The previous type is read before the arguments are overwritten below, so its
				// button can be put back to the unselected look.
				TextView beforeMeasureTypeView = mbtnChartTypes.get(measureType);
				if (beforeMeasureTypeView != null) {
					switch (measureType) {
						case WEIGHT:
							beforeMeasureTypeView.setBackgroundResource(R.drawable.weight_bt02);
							break;

						case FAT:
							beforeMeasureTypeView.setBackgroundResource(R.drawable.body_fat_bt02);
							break;

						case VISCERAL_FAT:
							beforeMeasureTypeView.setBackgroundResource(R.drawable.visceral_fat_bt02);
							break;

						case SUB_FAT:
							beforeMeasureTypeView.setBackgroundResource(R.drawable.subcutaneous_fat_bt_01);
							break;

						case WATER:
							beforeMeasureTypeView.setBackgroundResource(R.drawable.body_water_bt02);
							break;

						case PROTEIN:
							beforeMeasureTypeView.setBackgroundResource(R.drawable.protein_bt_01);
							break;

						case MUSCLE:
							beforeMeasureTypeView.setBackgroundResource(R.drawable.muscle_bt02);
							break;

						case SKELMUSCLE:
							beforeMeasureTypeView.setBackgroundResource(R.drawable.skeleta_muscle_bt_01);
							break;

						case BONE:
							beforeMeasureTypeView.setBackgroundResource(R.drawable.bone_bt02);
							break;

						case BODYAGE:
							beforeMeasureTypeView.setBackgroundResource(R.drawable.age_bt_01);
							break;

						case BMR:
							beforeMeasureTypeView.setBackgroundResource(R.drawable.kcal_bt02);
							break;

						case FAT_FREE_WEIGHT:
							beforeMeasureTypeView.setBackgroundResource(R.drawable.fat_free_weight_bt02);
							break;

						case BODY_SHAPE:
							beforeMeasureTypeView.setBackgroundResource(R.drawable.body_shape_bt02);
							break;
					}
				}

				// The tag is the Integer type number that initChartHeader set; this cast unboxes
				// it.
				int intValue = (int) v.getTag();
				getArguments().putInt(MEASURE_TYPE, intValue);
				Log.e(TAG, "initMeasureType : " + intValue);

				// Clearing here means the old series is not shown while the new load runs.
				mChart.clear();
				setTypeToActivity(intValue);
				switch (intValue) {
					case WEIGHT:
						mTypeColumn = "WEIGHT";
						mLlChartLegend.setVisibility(View.GONE);
						v.setBackgroundResource(R.drawable.weight_bt01);
						mTvType.setText(R.string.weight);
						break;

					case FAT:
						mTypeColumn = "FAT_RATIO";
						mLlChartLegend.setVisibility(View.GONE);
						v.setBackgroundResource(R.drawable.body_fat_bt01);
						mTvType.setText(R.string.fat);
						break;

					case VISCERAL_FAT:
						mTypeColumn = "ABDOMINAL_OBESITY";
						mLlChartLegend.setVisibility(View.GONE);
						v.setBackgroundResource(R.drawable.visceral_fat_bt01);
						mTvType.setText(R.string.visceral_fat);
						break;

					case SUB_FAT:
						mTypeColumn = "SUBCUTANEOUS_FAT";
						mLlChartLegend.setVisibility(View.GONE);
						v.setBackgroundResource(R.drawable.subcutaneous_fat_bt_on_01);
						mTvType.setText(R.string.subcutaneous_fat);
						break;

					case WATER:
						mTypeColumn = "WATER_RATIO";
						mLlChartLegend.setVisibility(View.GONE);
						v.setBackgroundResource(R.drawable.body_water_bt01);
						mTvType.setText(R.string.water);
						break;

					case PROTEIN:
						mTypeColumn = "PROTEIN";
						mLlChartLegend.setVisibility(View.GONE);
						v.setBackgroundResource(R.drawable.protein_bt_on_01);
						mTvType.setText(R.string.protein);
						break;

                    case MUSCLE:
                        mTypeColumn = "MUSCLE_RATIO";
                        mLlChartLegend.setVisibility(View.GONE);
                        v.setBackgroundResource(R.drawable.muscle_bt01);
                        mTvType.setText(R.string.muscle);
                        break;

					case SKELMUSCLE:
						mTypeColumn = "SKELETAL_MUSCLE";
						mLlChartLegend.setVisibility(View.GONE);
						v.setBackgroundResource(R.drawable.skeleta_muscle_bt_on_01);
						mTvType.setText(R.string.skeletal_muscle);
						break;

					case BONE:
						mTypeColumn = "BONE_DENSITY";
						mLlChartLegend.setVisibility(View.GONE);
						v.setBackgroundResource(R.drawable.bone_bt01);
						mTvType.setText(R.string.bone);
						break;

					case BODYAGE:
						mTypeColumn = "BODY_AGE";
						mLlChartLegend.setVisibility(View.GONE);
						v.setBackgroundResource(R.drawable.age_bt_on_01);
						mTvType.setText(R.string.body_age);
						break;

					case BMR:
						mTypeColumn = "BMR";
						mLlChartLegend.setVisibility(View.GONE);
						v.setBackgroundResource(R.drawable.kcal_bt01);
						mTvType.setText(R.string.bmr);
						break;

					case FAT_FREE_WEIGHT:
						mTypeColumn = "FAT_FREE_WEIGHT";
						mLlChartLegend.setVisibility(View.GONE);
						v.setBackgroundResource(R.drawable.fat_free_weight_bt01);
						mTvType.setText(getString(R.string.fat_free_weight));
						break;

					case BODY_SHAPE:
						mTypeColumn = "BODY_SHAPE";
						mLlChartLegend.setVisibility(View.GONE);
						v.setBackgroundResource(R.drawable.body_shape_bt01);
						mTvType.setText(getString(R.string.body_shape));
						break;

					// Any other tag leaves mTypeColumn and the label as they were, so the reload
					// below queries the previous column.
					default:
						Log.e("devtag", "그런 것은 우리에겐 있을 수가 없어");
						break;
				}

				// Only the selected button is re-clicked, so its branch runs again with the new
				// column and starts a fresh LoadHistory.
				for (TextView text : mPeriodBtnList) {
					if (text.isSelected()) {
						text.performClick();
					}
				}
			}
		};
		return view;
	}

	/**
	 * Asks for read and write storage together when CommonUtils reports they are needed; otherwise
	 * it shares at once. The answer arrives in onRequestPermissionsResult under
	 * REQUEST_PERMISSIONS_STORAGE.
	 */
	private void requestStoragePermission() {
		boolean needPermission = CommonUtils.needRequestPermission(getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
		if (needPermission) {
			requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
					REQUEST_PERMISSIONS_STORAGE);
		} else {
			shareImage();
		}
	}

	/**
	 * Captures the whole fragment view as a JPEG at quality 100 and opens the share choices. The
	 * file name carries a timestamp down to milliseconds, so repeated shares write separate files.
	 * On IOException the dialog is never shown; a failure toast is shown instead. The drawing
	 * cache is released in finally on every path.
	 */
	private void shareImage() {
		// The cache covers the whole root view, so the image includes the header, chart and any
		// visible detail panel.
		mRootView.buildDrawingCache();
		Bitmap bitmap = mRootView.getDrawingCache();
		FileOutputStream fos = null;
		try {
			String originDateStr = CommonUtils.convertDateTimeStr(System.currentTimeMillis());
			String captureDateStr = CommonUtils.convertDateTimeToPattern(originDateStr, "yyyyMMddHHmmssSSS");
			String captureDir = "//mnt/sdcard/sefiles/image/result_" + captureDateStr + ".jpg";
			File file = new File(captureDir);
			// Creates the folder chain on first use. Otherwise opening the stream would throw and
			// lead to the failure toast.
			File parentFile = file.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			fos = new FileOutputStream(captureDir);
			// The dialog only receives the path. The file is read after the user picks an entry,
			// and by then finally has already closed the stream.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			// 이미지 공유 처리
			showShareDialog(captureDir);

		} catch (IOException e) {
			e.printStackTrace();
			toast(getString(R.string.msg_fail_data));
		} finally {
			if ( null != fos )
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			mRootView.destroyDrawingCache();
		}
	}

    /**
     * If every permission is granted, sharing continues. Otherwise a dialog explains the need: OK
     * asks again, which leads back here, and Cancel ends the flow with no share.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_STORAGE) {
            if (CommonUtils.isAllGranted(grantResults)) {
                shareImage();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(getString(R.string.permission_continue));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_PERMISSIONS_STORAGE);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        }
    }

	/**
	 * Runs on every resume, so the header reflects newly stored measurements. Clicking the stored
	 * type's button reloads the chart through the type and range listeners.
	 */
	@Override
	public void onResume() {
		super.onResume();
		hitScreen("ScaleChart");

		if (!initialized) {
			initialized = true;
		}

        initChartHeader();

		int measureType = getArguments().getInt(MEASURE_TYPE);
		TextView tvChartType = mbtnChartTypes.get(measureType);
		if ( tvChartType != null ) {
			mbtnChartTypes.get(measureType).performClick();
		}
	}

    /**
     * Adds one button per column for which DBHelper's count for this user is above zero. The four
     * arrays are parallel by index, so they must keep the same length and order. A new horizontal
     * row is started before every fourth button; for example, six columns with data give rows of
     * four and two.
     */
    private void initChartHeader() {
        TBData data = DBHelper.useData(getContext());
        String email = getSEApplication().getUserInfo().getEmail();

		// Both are cleared first, so repeated resumes do not stack duplicate buttons or keep stale
		// map entries.
		mMenuArea.removeAllViews();
		mbtnChartTypes.clear();

		float density = getResources().getDisplayMetrics().density;

		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.weight = 1;
		linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout layout = null;

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.weight = 1;

		String[] columns = {"WEIGHT", "FAT_RATIO", "ABDOMINAL_OBESITY", "SUBCUTANEOUS_FAT", "WATER_RATIO",
				"PROTEIN", "MUSCLE_RATIO", "SKELETAL_MUSCLE", "BONE_DENSITY", "BODY_AGE", "BMR", "FAT_FREE_WEIGHT"};
		String[] texts = {"체중", "체지방", "내장지방", "피하지방 ", "체수분", "단백질", "근육량", "골격근", "골량", "신체나이 ", "기초대사량", "제지방"};
		int[] resIds = {R.drawable.weight_bt02, R.drawable.body_fat_bt02, R.drawable.visceral_fat_bt02, R.drawable.subcutaneous_fat_bt_01, R.drawable.body_water_bt02, R.drawable.protein_bt_01, R.drawable.muscle_bt02, R.drawable.skeleta_muscle_bt_01, R.drawable.bone_bt02, R.drawable.age_bt_01, R.drawable.kcal_bt02, R.drawable.fat_free_weight_bt02};
		int[] values = {WEIGHT, FAT, VISCERAL_FAT, SUB_FAT, WATER, PROTEIN, MUSCLE, SKELMUSCLE, BONE, BODYAGE, BMR, FAT_FREE_WEIGHT};
		TextView btnChartType = null;
		int count = 0;
		for (int i = 0; i < columns.length; i++) {
			if (data.selectCountColumn(email, columns[i]) > 0) {
				// count counts only the added buttons, not the loop index, so skipped columns do
				// not leave gaps in the rows.
				if ((count % 4) == 0) {
					layout = new LinearLayout(getContext());
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER_HORIZONTAL);
					layout.setLayoutParams(linearLayoutParams);
					mMenuArea.addView(layout);
				}

				btnChartType = new TextView(getContext());
				btnChartType.setLayoutParams(textParams);
				btnChartType.setBackgroundResource(resIds[i]);
				btnChartType.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				btnChartType.setText(texts[i] + "  ");
				btnChartType.setTextColor(Color.WHITE);
				btnChartType.setTextSize(13.0f);
				// The tag carries the type number that clickChartType reads back. The map entry
				// lets the spinner and onResume click this button by number.
				btnChartType.setTag(values[i]);
				btnChartType.setOnClickListener(clickChartType);
				layout.addView(btnChartType);
				mbtnChartTypes.put(values[i], btnChartType);

				count++;
			}
		}
	}

	private boolean isStartPeriod;
	/**
	 * DatePicker months are zero-based, so one is added before padding; month index 1, day 7 gives
	 * "-02-07". The date fills the start or end according to isStartPeriod and waits for Search;
	 * nothing reloads here.
	 */
	DatePickerDialog.OnDateSetListener mPeriodDatesetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			monthOfYear += 1;
			String monthStr = String.valueOf(monthOfYear).length() == 1 ? "0".concat(String.valueOf(monthOfYear)) : String.valueOf(monthOfYear);
			String dayOfMonthStr = String.valueOf(dayOfMonth).length() == 1 ? "0".concat(String.valueOf(dayOfMonth)) : String.valueOf(dayOfMonth);
			if ( isStartPeriod ) {
				selectPeriodStartDate = year+"-"+monthStr+"-"+dayOfMonthStr;
				mBtnPeriodStartDate.setText(selectPeriodStartDate);
			} else {
				selectPeriodEndDate = year+"-"+monthStr+"-"+dayOfMonthStr;
				mBtnPeriodEndDate.setText(selectPeriodEndDate);
			}
		}
	};

	/**
	 * Acts only in the day view. The label uses unpadded numbers while selectDayDate is padded to
	 * "yyyy-MM-dd" for the queries, and the day button is re-clicked to load the chosen day.
	 */
	DatePickerDialog.OnDateSetListener mDatesetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			monthOfYear = monthOfYear + 1;
			if (mDateState.equals(TODAY_STATE)) {
				mTvStateDate.setText(year + getString(R.string.year) + monthOfYear + getString(R.string.month) + dayOfMonth + getString(R.string.day));
				String monthStr = String.valueOf(monthOfYear);
				monthStr = monthStr.length() < 2 ? "0".concat(monthStr) : monthStr;
				String dayOfMonthStr = String.valueOf(dayOfMonth);
				dayOfMonthStr = dayOfMonthStr.length() < 2 ? "0".concat(dayOfMonthStr) : dayOfMonthStr;
				selectDayDate = year+"-"+monthStr+"-"+dayOfMonthStr;

				mBtnToDay.performClick();
			}
		}
	};

	NumberPicker.OnValueChangeListener mTodayChangeListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (oldVal != newVal) {
				String startDate = numberYear.getValue() + "-" + (String.valueOf(numberMonth.getValue()).length() == 1 ? "0" + numberMonth.getValue() : numberMonth.getValue())
						+ "-01";

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(CommonUtils.convertTimeMillis(startDate + " 00:00:00"));

				int maxMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				int toDaystartYear = cal.get(Calendar.YEAR);
				int toDaystartMonth = cal.get(Calendar.MONTH);

				if (toDaystartYear == numberYear.getValue()) {
					numberMonth.setMaxValue(toDaystartMonth + 1);
				} else {
					numberMonth.setMaxValue(12);
				}
				numberMonth.setMaxValue(maxMonth);
			}
		}
	};

	/**
	 * The pickers of the open month dialog, stored in fields so the value-change listeners
	 * declared beside them can read both.
	 */
	private NumberPicker numberYear;
	private NumberPicker numberMonth;
	private NumberPicker numberDay;
	/**
	 * Keeps the month picker from offering future months: for the current year its maximum is the
	 * current month (Calendar months are zero-based, hence the +1), and for other years it is 12.
	 */
	NumberPicker.OnValueChangeListener mYearChangeListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (oldVal != newVal) {
				Calendar cal = Calendar.getInstance();
				int toDaystartMonth = cal.get(Calendar.MONTH);

				if (cal.get(Calendar.YEAR) == numberYear.getValue()) {
					numberMonth.setMaxValue(toDaystartMonth + 1);
				} else {
					numberMonth.setMaxValue(12);
				}
			}
		}
	};
	NumberPicker.OnValueChangeListener mNumberChangeListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (oldVal != newVal) {
				String startDate = numberYear.getValue() + "-" + (String.valueOf(numberMonth.getValue()).length() == 1 ? "0" + numberMonth.getValue() : numberMonth.getValue())
						+ "-01";

				Calendar cal = Calendar.getInstance();
				int toDaystartYear = cal.get(Calendar.YEAR);
				int toDaystartMonth = cal.get(Calendar.MONTH);
				int toDaystartDate = cal.get(Calendar.DAY_OF_MONTH);

				if (toDaystartYear == numberYear.getValue()) {

					numberMonth.setMaxValue(toDaystartMonth + 1);

					if ((toDaystartMonth + 1) == numberMonth.getValue()) {
						cal.set(Calendar.DATE, toDaystartDate);
						numberDay.setMaxValue(cal.get(Calendar.WEEK_OF_MONTH));
					} else {
						numberMonth.setMaxValue(12);
						cal.setTimeInMillis(CommonUtils.convertTimeMillis(startDate + " 23:59:59"));
						int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
						cal.set(numberYear.getValue(), numberMonth.getValue() - 1, max);
						numberDay.setMinValue(1);
						numberDay.setMaxValue(cal.get(Calendar.WEEK_OF_MONTH));
					}

				} else {
					numberMonth.setMaxValue(12);
					cal.setTimeInMillis(CommonUtils.convertTimeMillis(startDate + " 23:59:59"));
					int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
					cal.set(numberYear.getValue(), numberMonth.getValue() - 1, max);
					numberDay.setMinValue(1);
					numberDay.setMaxValue(cal.get(Calendar.WEEK_OF_MONTH));
				}
			}
		}
	};

	private View.OnClickListener dateCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mDateDialog.dismiss();
		}
	};
	boolean initialized = false;

	/**
	 * Resets all four buttons to unselected grey, selects the clicked one and hides the range row,
	 * which only the period branch shows again. Each branch highlights its button, sets
	 * mDateState, settles its select* date and label, and starts LoadHistory. SERIAL_EXECUTOR runs
	 * loads one at a time in click order, so the last click's result is the one left on the chart.
	 */
	private View.OnClickListener mPeriodClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hiding the detail first keeps a previous slot's values from showing against data
			// that is about to change.
			hideDetail();
			for (TextView text : mPeriodBtnList) {
				text.setSelected(false);
				text.setTextColor(Color.parseColor("#626262"));
			}

			Calendar cal = Calendar.getInstance();
			v.setSelected(true);
			mRlSelectPeriod.setVisibility(View.GONE);

			switch (v.getId()) {
				case R.id.btnToDay:
					mBtnToDay.setTextColor(Color.parseColor("#3695e8"));
					mDateState = TODAY_STATE;
					if (stateDate != TODAY_STATE) {
						stateDate = TODAY_STATE;
					}

					showPeriod(false);
					if (selectDayDate == null || (selectDayDate != null && selectDayDate.length() <= 0)) {
						if (getSEApplication().getUserInfo().getEmail() == null) {
							String email = Preferences.getString(getActivity(), "EMAIL");
							email = email.contains("#") ? email : email + "#";
						}
					}

					// the chart starts from the current day unless a day was already chosen
					selectDayDate = (selectDayDate == null || selectDayDate.length() == 0) ? CommonUtils.convertDateStr(cal.getTimeInMillis()) : selectDayDate;
					// The label is built from the "yyyy-MM-dd" parts, and selectDayDate is passed
					// to LoadHistory as its second parameter, which selects the 24-hour window
					// branch.
					String todayDate[] = selectDayDate.split("-");
					mTvStateDate.setText(todayDate[0] + getString(R.string.year) + " " + todayDate[1] + getString(R.string.month) + " " + todayDate[2] + getString(R.string.day));

					new LoadHistory().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, TODAY_STATE, selectDayDate);
					break;

				case R.id.btnMonth:
					mBtnMonth.setTextColor(Color.parseColor("#3695e8"));
					mDateState = MONTH_STATE;
					// Entering the month view from another view resets the day offset to 0.
					if (stateDate != MONTH_STATE) {
						changeDate = 0;
						stateDate = MONTH_STATE;
					}

					// The first month view takes its year and month from selectDayDate, so it
					// relies on an earlier day-view click having filled that field. Later entries
					// keep the month picked before.
					if (selectMonthDate == null || (selectMonthDate != null && selectMonthDate.length() <= 0)) {
						String[] date = selectDayDate.split("-");
						selectMonthDate = date[0] + "-" + date[1] + "-" + "01";
						mTvStateDate.setText(date[0] + getString(R.string.year) + " " + date[1] + getString(R.string.month));
					} else {
						String date[] = selectMonthDate.split("-");
						mTvStateDate.setText(date[0] + getString(R.string.year) + " " + date[1] + getString(R.string.month));
					}

					showPeriod(false);
					new LoadHistory().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MONTH_STATE);
					break;

				case R.id.btnYear:
					mBtnYear.setTextColor(Color.parseColor("#3695e8"));
					mDateState = YEAR_STATE;
					if (stateDate != YEAR_STATE) {
						stateDate = YEAR_STATE;
					}

					if (selectYearDate == null || (selectYearDate != null && selectYearDate.length() <= 0)) {
						String[] date = selectDayDate.split("-");
						String resultYear = date[0];
						// The full day string is stored; LoadHistory moves it to January 1 itself,
						// so only the year part matters.
						selectYearDate = selectDayDate;
						mTvStateDate.setText(resultYear + getString(R.string.year));
					} else {
						String date[] = selectYearDate.split("-");
						String resultYear = date[0];
						mTvStateDate.setText(resultYear + getString(R.string.year));
					}

					showPeriod(false);
					new LoadHistory().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, YEAR_STATE);
					break;

				case R.id.btnPeriod:
					mBtnPeriod.setTextColor(Color.parseColor("#3695e8"));
					mDateState = PERIOD_STATE;

					cal = Calendar.getInstance();

					mRlSelectPeriod.setVisibility(View.VISIBLE);

					// On the first period view the end is the current day and the start is seven
					// days earlier; for example, day 10 of a month gives day 3. Both are also
					// stored as the accepted range, so a failed Search returns to this default.
					if (selectPeriodEndDate == null || selectPeriodEndDate.length() <= 0) {
						selectPeriodEndDate = beforeSelectPeriodEndDate = selectDayDate;
						cal.setTimeInMillis(CommonUtils.convertTimeMillis(selectPeriodEndDate + " 23:59:59"));
						cal.add(Calendar.DAY_OF_YEAR, -7);
						selectPeriodStartDate = beforeSelectPeriodStartDate = CommonUtils.convertDateStr(cal.getTimeInMillis());
					}

					// Unlike the other branches, this one does not update stateDate; the range row
					// replaces the date label.
					showPeriod(true);

					mBtnPeriodStartDate.setText(selectPeriodStartDate);
					mBtnPeriodEndDate.setText(selectPeriodEndDate);

					new LoadHistory().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, PERIOD_STATE);
					break;
			}
		}
	};

	/**
	 * Gives all four range buttons the same background resource.
	 */
	private void setBtnDrawable(int resId) {
		for (TextView view : mPeriodBtnList) {
			view.setBackgroundResource(resId);
		}
	}

	/**
	 * The cast requires HistoryActivity as host; the activity is told the type number on every
	 * type change.
	 */
	private void setTypeToActivity(int type) {
		((HistoryActivity) getActivity()).setType(type);
	}

	private void hideDetail() {
		mLlDetail.setVisibility(View.GONE);
	}

	/**
	 * Switches between two mutually exclusive control sets: the date label with its arrows, or the
	 * start and end buttons with the middle text and Search.
	 */
	private void showPeriod(boolean isShow) {
		if ( isShow ) {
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
	 * Sets up the chart once per view creation. The Y axis does not start at zero, so the line
	 * fits the data range. Y labels go through LargeValueFormatter. The legend and double-tap zoom
	 * are off. Taps go to mChartValueSelectedListener. The no-data text is empty because mTvEmpty
	 * handles the empty case.
	 */
	private void initChart() {
		mChart.setNoDataText(""); // 값이 없을 때 표시되는 문자열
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
		mChart.setHighlightEnabled(true);
		mChart.setTouchEnabled(true);
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setDoubleTapToZoomEnabled(false);
		mChart.setDrawLegend(false); // 레이블을 보여줄 것인지

		mChart.setDrawGridBackground(false);
		mChart.setDrawHorizontalGrid(true); // 가로지 보여줄건지에 대한 여부
		mChart.setDrawVerticalGrid(true); // 세로지를 보여줄 건지에 대한 여부
		mChart.setGridColor(Color.rgb(211, 211, 211));
		mChart.setGridWidth(10f);
		mChart.setDragOffsetX(30f);
		mChart.setHighlightIndicatorEnabled(true);

		mChart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);
		mChart.getYLabels().setFormatter(new LargeValueFormatter());
	}

	/**
	 * Fills the detail panel for a tapped point. The entry's x index reads the slot from
	 * mInfoList, memos for that slot's date text come from DBHelper, and the value, unit and
	 * second line are chosen by the column stored in the entry's EntryData.
	 */
	private OnChartValueSelectedListener mChartValueSelectedListener = new OnChartValueSelectedListener() {

		@Override
		public void onValueSelected(Entry e, int dataSetIndex) {
			log(TAG, "index:" + e.getXIndex() + " value:" + e.getVal() + " date:" + mInfoList.get(e.getXIndex()).getDate() + " test:" + e.getData());

			mLlMemoList.removeAllViews();
			ArrayList<String> arrMemo = DBHelper.useData(getActivity()).selectCommentList(mInfoList.get(e.getXIndex()).getDate(), getSEApplication().getUserInfo().getEmail());
			// With more than three memos the scroll area gets a fixed height from
			// CommonUtils.getPixelToDp; otherwise it wraps its content.
			if ( arrMemo.size() > 3 ) {
				int height = (int)CommonUtils.getPixelToDp(getActivity(), 1770);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
				mSvMemoList.setLayoutParams(params);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mSvMemoList.setLayoutParams(params);
			}

			TextView textView;
			for (String memo : arrMemo) {
				textView = new TextView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 10);
				textView.setLayoutParams(params);
				textView.setTextSize(12f);
				textView.setTextColor(Color.parseColor("#838383"));
				textView.setBackgroundResource(R.drawable.memo_bg);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setText(memo);

				mLlMemoList.addView(textView);
			}

			EtcInfo etcInfo = mInfoList.get(e.getXIndex());

			// Every Entry built in LoadHistory carries an EntryData, so this cast holds for points
			// on this chart.
			EntryData entryData = (EntryData)(e.getData());
			String typeColumn = entryData.getColumnType();
			if ( mTypeColumn.equals(MAJOR_ITEM_TYPE) ) {
				if ( typeColumn.equals("WEIGHT") ) {
					mTvType.setText(getString(R.string.weight));
				}
				if ( typeColumn.equals("FAT_RATIO") ) {
					mTvType.setText(getString(R.string.fat));
				}
				if (  typeColumn.equals("MUSCLE_RATIO") ) {
					mTvType.setText(getString(R.string.muscle));
				}
			}

			mLlDetail.setVisibility(View.VISIBLE);
			mLlRopeKcal.setVisibility(View.GONE);
			mLlRopeOtherUnit.setVisibility(View.GONE);

			mTvDate.setText(etcInfo.getDate());

			// Rounding with Locale.US makes sure the text uses '.', so Float.parseFloat accepts it
			// on any device locale; 72.46 becomes "72.5" before CommonUtils.splitValue divides it
			// into integer and fraction text.
			String value = String.format(Locale.US, "%.1f", e.getVal());
			String[] values = CommonUtils.splitValue(Float.parseFloat(value));
			mTvValueInt.setText(values[0]);
			mTvValueReal.setText(values[1]);
			mLlDetail.setVisibility(View.VISIBLE);

				// Picks the unit by column: percent for the ratio columns, "Lv" for the abdominal
				// column, a count label with no fraction for the "1" column, a fixed suffix for
				// body age, nothing for body shape, and otherwise the weight unit from settings.
				if (   typeColumn.equals("FAT_RATIO")
					|| typeColumn.equals("WATER_RATIO")
					|| typeColumn.equals("SUBCUTANEOUS_FAT")
					|| typeColumn.equals("SKELETAL_MUSCLE")
					|| typeColumn.equals("PROTEIN") ){
					mTvValueUnit.setText("%");
				} else if ( typeColumn.equals("ABDOMINAL_OBESITY") ) {
					mTvValueUnit.setText("Lv");
				} else if ( typeColumn.equals(String.valueOf(1)) ) {
					mTvValueUnit.setText(getString(R.string.count));
					mTvValueReal.setText("");
				} else if ( typeColumn.equals(String.valueOf("BODY_AGE")) ) {
					mTvValueUnit.setText("세");
				} else if ( typeColumn.equals(String.valueOf("BODY_SHAPE")) ) {
					mTvValueUnit.setText("");
				} else {
					mTvValueUnit.setText(mSettingInfo.getWeightUnit());
				}

			// 체지방량
			if ( typeColumn.equals("FAT_RATIO") && mTypeColumn.equals(MAJOR_ITEM_TYPE) ) {
				mLlOtherUnit.setVisibility(View.VISIBLE);
				if ( mSettingInfo.getWeightUnit().equals("lb") ) {
					mTvValueUnit.setText("lb");
				} else {
					mTvValueUnit.setText("kg");
				}

				float percent = CommonUtils.kgToPercent(e.getVal(), entryData.getOtherValue());
				mTvOtherUnit.setText(" ("+String.format("%.1f", percent)+"%)");
			} else if ( typeColumn.equals("FAT_RATIO") ) {
				mLlOtherUnit.setVisibility(View.VISIBLE);
				float fatKg = CommonUtils.percentToKg(e.getVal(), etcInfo.getWeight());
				Log.e(TAG, "entry getVal : "+e.getVal()+" etcInfo.weight : "+etcInfo.getWeight());
				if ( mSettingInfo.getWeightUnit().equals("lb") ) {
					float fatLb = CommonUtils.kgToLb(fatKg);
					mTvOtherUnit.setText(" ("+String.format("%.1f", fatLb)+"lb)");
				} else {
					mTvOtherUnit.setText(" ("+String.format("%.1f", fatKg)+"kg)");
				}

			// 근육량
			} else if ( typeColumn.equals("MUSCLE_RATIO") ) {
				mLlOtherUnit.setVisibility(View.VISIBLE);
				float muscleKg;
				if ( mSettingInfo.getWeightUnit().equals("lb") ) {
					float muscleLb = CommonUtils.lbToKg(e.getVal());
					muscleKg= CommonUtils.kgToPercent(muscleLb, entryData.getOtherValue());
				} else {
					muscleKg = CommonUtils.kgToPercent(e.getVal(), entryData.getOtherValue());
				}
				mTvOtherUnit.setText(" ("+String.format("%.1f", muscleKg)+"%)");

			} else if ( typeColumn.equals("BMR") ) {
				mLlOtherUnit.setVisibility(View.VISIBLE);
				mTvValueUnit.setText("");
				mTvOtherUnit.setText("kcal");
			} else if ( typeColumn.equals(String.valueOf(1)) ) {
				mLlOtherUnit.setVisibility(View.VISIBLE);
				int totalTime = (int)entryData.getOtherValue();
				int h = totalTime/3600;
				int m = (totalTime-(h*3600))/60;
				int s = (totalTime-(h*3600)-(m*60));

				String time = " ("+CommonUtils.appendNumZeroFitTwoSize(h)+":"+CommonUtils.appendNumZeroFitTwoSize(m)+":"+CommonUtils.appendNumZeroFitTwoSize(s)+")";
				mTvOtherUnit.setText(time);

				mLlRopeKcal.setVisibility(View.VISIBLE);
				mLlRopeOtherUnit.setVisibility(View.VISIBLE);

				mTvRopeOtherKcal.setText(""+entryData.getKcal());
				mTvAverageRopeCount.setText(" "+entryData.getAverageCount());

			} else {
				mLlOtherUnit.setVisibility(View.GONE);
			}

			// The extra line appears only for weight points, showing the slot's BMI to one
			// decimal.
			if ( typeColumn.equals("WEIGHT")) {
				mLlAdditional.setVisibility(View.VISIBLE);
				mTvAddValue.setText(String.format("%.1f", mInfoList.get(e.getXIndex()).getBmi()));
			} else {
				mLlAdditional.setVisibility(View.GONE);
			}

		}

		// Clearing the selection hides the whole detail panel.
		@Override
		public void onNothingSelected() {
			log(TAG, "onNothingSelected");
			mLlDetail.setVisibility(View.GONE);
		}

	};

	/**
	 * The list order decides the action: position 0 sends the image straight to one messaging
	 * package, and position 1 starts the email export. The dialog handle from show() lets either
	 * choice close it.
	 */
	private void showShareDialog(final String captureDir) {
		ArrayList<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		Map<String, Object> item;
		item = new HashMap<String, Object>();
		item.put("icon", R.drawable.ico_kakao);
		item.put("text", getString(R.string.kakaotalk));
		itemList.add(item);

		item = new HashMap<String, Object>();
		item.put("icon", R.drawable.ico_mail);
		item.put("text", getString(R.string.email));
		itemList.add(item);

		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_share, null);
		ListView listShareApp = (ListView) layout.findViewById(R.id.listShareApp);
		listShareApp.setAdapter(new ShareAppAdapter(getActivity(), itemList));

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(getString(R.string.msg_select_app));
		dialog.setView(layout);
		dialog.create();
		final DialogInterface dialogInterface = dialog.show();
		listShareApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// getPackageInfo throws when the package is not installed. The catch turns that
				// into a toast instead of a failed intent.
				if (position == 0) {
					PackageManager pm = getActivity().getPackageManager();
					try {
						// throws when KakaoTalk is not installed
						pm.getPackageInfo("com.kakao.talk", PackageManager.GET_META_DATA);
						sendKakao(captureDir);

					} catch (Exception e) {
						toast(getString(R.string.msg_kakaotalk_not_install));
					}

				} else if (position == 1) {
					// The selected range button's text becomes the title prefix of the CSV.
					String periodStr = "";
					for (TextView text : mPeriodBtnList) {
						if ( text.isSelected() ) {
							periodStr = text.getText().toString();
						}
					}

                    SendEmail sendEmail = new SendEmail();
                    sendEmail.execute(captureDir, periodStr);
				}
				dialogInterface.dismiss();
			}
		});
	}

	/**
	 * The send is bound to a single package with setPackage, so no chooser appears. The read grant
	 * lets that app open the URI made by shareUri.
	 */
	void sendKakao(String captureDir) {
		Uri shareFileUri = shareUri(captureDir);
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/jpeg");
		sendIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendIntent.setPackage("com.kakao.talk");
		startActivity(sendIntent);
	}

	/**
	 * Emails the image together with a CSV export. The constructor runs on the main thread, fixing
	 * a millisecond-stamped CSV path and creating its folder. doInBackground writes the file, and
	 * onPostExecute opens the mail chooser or a failure dialog, then dismisses the host's progress
	 * dialog.
	 */
	class SendEmail extends AsyncTask<String, Integer, Boolean> {
		String csvDir = null;
		String captureDir = null;
		public SendEmail() {
			String originDateStr = CommonUtils.convertDateTimeStr(System.currentTimeMillis());
			String captureDateStr = CommonUtils.convertDateTimeToPattern(originDateStr, "yyyyMMddHHmmssSSS");
			csvDir = "//mnt/sdcard/sefiles/csv/result_" + captureDateStr + ".csv";
			File file = new File(csvDir);
			File parentFile = file.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
		}

		@Override
		protected void onPreExecute() {
			((HistoryActivity)getActivity()).mProgress.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			captureDir = params[0];
			String nowDate = CommonUtils.convertDateStr(System.currentTimeMillis());
			String typeTitle = params[1];
			// The cursor covers the current column and the last load's window (mCsvStartDate and
			// mCsvEndDate). It is opened before try, so finally closes it on every path.
			Cursor cur = DBHelper.useData(getActivity()).selectCSVData(mTypeColumn, mCsvStartDate, mCsvEndDate, getSEApplication().getUserInfo().getEmail());
			try {
				// The file is written in EUC-KR with comma separators and double-quote quoting.
				// The first row is the title and export date, and the second is blank.
				CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(new FileOutputStream(csvDir), "EUC-KR"), ',', '"');
				csvWriter.writeNext(new String[]{typeTitle+" "+getActivity().getString(R.string.data), nowDate});
				csvWriter.writeNext(new String[]{""});

				// The sixteen header names are matched by position to strValues below, so adding a
				// column means changing both in step.
				String strNames[] = {"Measurement Time", "Weight (Kg)", "BMI", "Body Fat (%)", "Visceral Fat (Lv)", "Subcutaneous Fat (%)", "Total Body Water (%)", "Protein (%)",
						"Muscle Mass (%)", "Skeletal Muscle (%)", "Bone Mass (Kg)", "Body Age", "BMR (Kcal)", "Fat Free Weight", "Body Shape", "Comment"};
				csvWriter.writeNext(strNames);
				String strValues[];

				// One row per record; every number is formatted to one decimal, and the date and
				// comment are copied as text.
				while (cur.moveToNext()) {
					strValues = new String[strNames.length];
					strValues[0] = cur.getString(cur.getColumnIndex("MEASURE_DATE"));
					strValues[1] = String.format("%.1f", cur.getFloat(cur.getColumnIndex("WEIGHT")));
					strValues[2] = String.format("%.1f", cur.getFloat(cur.getColumnIndex("BMI")));
					strValues[3] = String.format("%.1f", cur.getFloat(cur.getColumnIndex("FAT_RATIO")));
					strValues[4] = String.format("%.1f", cur.getFloat(cur.getColumnIndex("ABDOMINAL_OBESITY")));
					strValues[5] = String.format("%.1f", cur.getFloat(cur.getColumnIndex("SUBCUTANEOUS_FAT")));
					strValues[6] = String.format("%.1f", cur.getFloat(cur.getColumnIndex("WATER_RATIO")));
					strValues[7] = String.format("%.1f", cur.getFloat(cur.getColumnIndex("PROTEIN")));
					strValues[8] = String.format("%.1f", cur.getFloat(cur.getColumnIndex("MUSCLE_RATIO")));
					strValues[9] = String.format("%.1f", cur.getFloat(cur.getColumnIndex("SKELETAL_MUSCLE")));
					strValues[10] = String.format("%.1f", cur.getFloat(cur.getColumnIndex("BONE_DENSITY")));
					strValues[11] = String.format("%.1f", cur.getFloat(cur.getColumnIndex("BODY_AGE")));
					strValues[12] = String.format("%.1f", cur.getFloat(cur.getColumnIndex("BMR")));
					strValues[13] = String.format("%.1f", cur.getFloat(cur.getColumnIndex("FAT_FREE_WEIGHT")));
					strValues[14] = String.format("%.1f", cur.getFloat(cur.getColumnIndex("BODY_SHAPE")));
					strValues[15] = cur.getString(cur.getColumnIndex("COMMENT"));

					csvWriter.writeNext(strValues);
				}
				// Closing flushes the buffered writer. Only after that does the method report
				// success.
				csvWriter.close();
				return true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cur.close();
			}
			// Every exception path reaches here, so onPostExecute shows the failure dialog and no
			// mail is offered.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				ArrayList<Uri> urisList = new ArrayList<Uri>();
				urisList.add(shareUri(captureDir));
				urisList.add(shareUri(csvDir));

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, urisList);
				// The message/rfc822 type steers the chooser toward mail handlers, which receive
				// the image first and then the CSV.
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
				}).create().show();
			}
			((HistoryActivity)getActivity()).mProgress.dismiss();
		}
	}

	/**
	 * One chart slot: the value after any unit conversion, BMI, the text shown as the slot's date,
	 * the row weight and the column. Slots without data are filled with zeros and a label so
	 * indexes stay aligned.
	 */
	private class EtcInfo {
		private float bmi;
		private String date;
		private float value;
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
			return "EtcInfo{" + "bmi=" + bmi + ", date='" + date + '\'' + ", value=" + value + ", weight=" + weight + ", typeColumn='" + typeColumn + '\'' + '}';
		}
	}

	/**
	 * Loads one view's data. params[0] is the range state; in the day view params[1] is the day
	 * string. The results are a LineData plus a slot list that is handed to the fragment only on
	 * the main thread. The background thread writes the fragment's window fields.
	 */
	class LoadHistory extends AsyncTask<String, Integer, LineData> {
		boolean isEmpty = false;
		// Built in the background and handed to the fragment together with the chart data.
		private ArrayList<EtcInfo> mInfoList;

		@Override
		protected void onPreExecute() {

			// Removing the old highlight keeps the detail of a previous slot from staying tied to
			// new data.
			mChart.highlightValues(null);
			HistoryActivity historyActivity = HistoryActivity.getInstance();
			historyActivity.mProgress.show();
			super.onPreExecute();
		}

		// getting data, make LineDataSet
		@Override
		protected LineData doInBackground(String... params) {
			Calendar cal = Calendar.getInstance();

			String email = getSEApplication().getUserInfo().getEmail();
			// The month view loads the first through the last day of the selected month, as plain
			// dates without a time.
			if (params[0].equals(MONTH_STATE)) {
				cal = Calendar.getInstance();
				cal.setTimeInMillis(CommonUtils.convertTimeMillis(selectMonthDate + " 00:00:00"));

				// The window runs from the first of the month to getActualMaximum, so its length
				// follows the month and leap years.
				startDate = cal.get(Calendar.YEAR) + "-" + CommonUtils.zeroConcats(cal.get(Calendar.MONTH) + 1) + "-" + CommonUtils.zeroConcats(cal.get(Calendar.DATE));

				cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
				endDate = cal.get(Calendar.YEAR) + "-" + CommonUtils.zeroConcats(cal.get(Calendar.MONTH) + 1) + "-" + CommonUtils.zeroConcats(cal.get(Calendar.DATE));

			} else if (params[0].equals(YEAR_STATE)) {
				// The year view runs from January 1 at 00:00:00 to the end of December 31 of the
				// selected year.
				cal = Calendar.getInstance();
				cal.setTimeInMillis(CommonUtils.convertTimeMillis(selectYearDate + " 00:00:00"));
				cal.set(Calendar.MONTH, 0);
				cal.set(Calendar.DATE, 1);

				startDate = CommonUtils.convertDateStr(cal.getTimeInMillis()) + " " + "00" + ":00:00";

				cal.set(Calendar.MONTH, 11);
				cal.set(Calendar.DATE, 31);
				endDate = CommonUtils.convertDateStr(cal.getTimeInMillis()) + " " + "23" + ":59:59";

			} else if (params[0].equals(PERIOD_STATE)) {
				startDate = selectPeriodStartDate+" 00:00:00";
				endDate = selectPeriodEndDate+" 23:59:59";
			} else if ( params[0].equals(TODAY_STATE) ) {
				// The today branch always passes selectDayDate here, so this path is taken. The
				// window runs from the start of the hour 24 hours before the window end to the end
				// of the hour it ends in. For today it ends at the current hour, so at 14:20 it is
				// 14:00 the previous day to 14:59:59 today; for another day it ends at 23:59:59.
				if ( !params[1].equals("") ) {
					if ( !params[1].equals(CommonUtils.convertDateStr(cal.getTimeInMillis())) ) {
						cal.setTimeInMillis(CommonUtils.convertTimeMillis(params[1] + " 23:59:59"));
					}
					endDate = CommonUtils.convertDateStr(cal.getTimeInMillis()) + " " + CommonUtils.zeroConcats(cal.get(Calendar.HOUR_OF_DAY)) + ":" + "59" + ":59";
					cal.add(Calendar.HOUR_OF_DAY, -24);
					startDate = CommonUtils.convertDateStr(cal.getTimeInMillis()) + " " + CommonUtils.zeroConcats(cal.get(Calendar.HOUR_OF_DAY)) + ":" + "00" + ":00";
				} else {
					// With an empty day string, the window is today shifted by changeDate days,
					// marked only by an hour suffix.
					cal.set(Calendar.DATE, cal.get(Calendar.DATE) + changeDate);
					startDate = CommonUtils.convertDateStr(cal.getTimeInMillis()) + " " + "00";
					endDate = CommonUtils.convertDateStr(cal.getTimeInMillis()) + " " + "24";
				}
			}

			// Copied before the period branch below rewrites startDate, so the export keeps the
			// real window.
			mCsvStartDate = startDate;
			mCsvEndDate = endDate;

			Log.e(TAG, params[0]+" startDate : "+startDate+" endDate : "+endDate);

			Cursor cursor = null;
			ArrayList<String> xAxis = new ArrayList<String>();
			ArrayList<Entry> yValues = new ArrayList<Entry>();
			ArrayList<Entry> fatKgEntry = new ArrayList<Entry>();
			ArrayList<Entry> muscleKgEntry = new ArrayList<Entry>();
			ArrayList<Entry> weightEntry = new ArrayList<Entry>();

			mInfoList = new ArrayList<EtcInfo>();
			ArrayList<EtcInfo> fatKgList = new ArrayList<EtcInfo>();
			ArrayList<EtcInfo> muscleKgList = new ArrayList<EtcInfo>();
			// Three-series mode queries weight, fat and muscle separately. Each cursor numbers its
			// rows from 0, the x labels come only from the weight rows, and rows with a value of 0
			// or less get no point but still take an index. mInfoList receives the rows of all
			// three cursors, one after another.
			if ( mTypeColumn.equals(MAJOR_ITEM_TYPE) ) {
				cursor = DBHelper.useData(getActivity()).selectHistory("WEIGHT", startDate, endDate, email);
				int i = 0;
				while (cursor.moveToNext()) {
					float entryWeight = cursor.getFloat(cursor.getColumnIndex("VAL"));
					xAxis.add(cursor.getString(cursor.getColumnIndex("DAILY")));
					mInfoList.add(new EtcInfo(cursor.getFloat(cursor.getColumnIndex("VAL")), cursor.getFloat(cursor.getColumnIndex("BMI")),
							cursor.getString(cursor.getColumnIndex("DAILY")), cursor.getFloat(cursor.getColumnIndex("WEIGHT")), "WEIGHT"));
					if ( entryWeight > 0 ) {
						EntryData entryData = new EntryData("WEIGHT", cursor.getFloat(cursor.getColumnIndex("WEIGHT")), 0, 0);
						weightEntry.add(new Entry(entryWeight, i, entryData));
					}
					i++;
				}
				cursor.close();

				i = 0;
				cursor = DBHelper.useData(getActivity()).selectHistory("FAT_RATIO", startDate, endDate, email);
				while (cursor.moveToNext()) {
					// Fat is stored as a percent and drawn as a mass: CommonUtils.percentToKg
					// applied to the row weight, then lb when the setting asks for it.
					float fatKg = CommonUtils.percentToKg(cursor.getFloat(cursor.getColumnIndex("VAL")), cursor.getFloat(cursor.getColumnIndex("WEIGHT")));
					if ( mSettingInfo.getWeightUnit().equals("lb") ) {
						fatKg = CommonUtils.kgToLb(fatKg);
					}
					mInfoList.add(new EtcInfo(cursor.getFloat(cursor.getColumnIndex("VAL")), cursor.getFloat(cursor.getColumnIndex("BMI")),
							cursor.getString(cursor.getColumnIndex("DAILY")), cursor.getFloat(cursor.getColumnIndex("WEIGHT")), "FAT_RATIO"));

					if ( fatKg > 0 ) {
						EntryData entryData = new EntryData("FAT_RATIO", cursor.getFloat(cursor.getColumnIndex("WEIGHT")), 0, 0);
						fatKgEntry.add(new Entry(fatKg, i, entryData));
					}
					i++;
				}
				cursor.close();

				i = 0;
				cursor = DBHelper.useData(getActivity()).selectHistory("MUSCLE_RATIO", startDate, endDate, email);
				while (cursor.moveToNext()) {
					float muscleKg;
					if ( mSettingInfo.getWeightUnit().equals("lb") ) {
						muscleKg = CommonUtils.kgToLb(cursor.getFloat(cursor.getColumnIndex("VAL")));
					} else {
						muscleKg = cursor.getFloat(cursor.getColumnIndex("VAL"));
					}
					mInfoList.add(new EtcInfo(cursor.getFloat(cursor.getColumnIndex("VAL")), cursor.getFloat(cursor.getColumnIndex("BMI")),
							cursor.getString(cursor.getColumnIndex("DAILY")), cursor.getFloat(cursor.getColumnIndex("WEIGHT")), "MUSCLE_RATIO"));
					if ( muscleKg > 0 ) {
						EntryData entryData = new EntryData("MUSCLE_RATIO", cursor.getFloat(cursor.getColumnIndex("WEIGHT")), 0, 0);
						muscleKgEntry.add(new Entry(muscleKg, i, entryData));
					}
					i++;
				}

				// The three series use their own colors and are not filled, so they stay readable
				// where they overlap.
				LineDataSet set1 = new LineDataSet(weightEntry, "DataSet 1");
				set1.setColor(getResources().getColor(R.color.weight));
				set1.setCircleColor(getResources().getColor(R.color.weight));
				set1.setLineWidth(2f);
				set1.setCircleSize(5f);
				set1.setFillAlpha(65);
				set1.setFillColor(getResources().getColor(R.color.weight));
				set1.setDrawFilled(false);
				set1.setHighLightColor(Color.rgb(0, 255, 153));

				LineDataSet set2 = new LineDataSet(fatKgEntry, "DataSet 2");
				set2.setColor(getResources().getColor(R.color.fat));
				set2.setCircleColor(getResources().getColor(R.color.fat));
				set2.setLineWidth(2f);
				set2.setCircleSize(5f);
				set2.setFillAlpha(65);
				set2.setFillColor(getResources().getColor(R.color.fat));
				set2.setDrawFilled(false);
				set2.setHighLightColor(Color.rgb(0, 255, 153));

				LineDataSet set3 = new LineDataSet(muscleKgEntry, "DataSet 3");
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

				cursor.close();

				// Empty only when none of the three series has a positive point.
				int check = fatKgEntry.size();
				check += weightEntry.size();
				check += muscleKgEntry.size();
				isEmpty = check == 0;
				return new LineData(xAxis, dataSets);
			} else {
				// The "1" column uses the rope query; otherwise each range state has its own query
				// method, and selectHistory is the fallback.
				if ( mTypeColumn.equals(String.valueOf(1)) ) {
					cursor = DBHelper.useData(getActivity()).selectRopeHistory("ROPE_CNT", startDate, endDate, email);
				} else if (params[0].equals(YEAR_STATE)) {
					cursor = DBHelper.useData(getActivity()).selectYearHistory(mTypeColumn, startDate, endDate, email);
				} else if (params[0].equals(TODAY_STATE)) {
					cursor = DBHelper.useData(getActivity()).selectToDayHistory(mTypeColumn, startDate, endDate, email);
				} else if (params[0].equals(MONTH_STATE)) {
					cursor = DBHelper.useData(getActivity()).selectMonthHistory(mTypeColumn, startDate, endDate, email);
				} else if (params[0].equals(PERIOD_STATE)) {
					cursor = DBHelper.useData(getActivity()).selectPeriodHistory(mTypeColumn, startDate, endDate, email);
				} else {
					cursor = DBHelper.useData(getActivity()).selectHistory(mTypeColumn, startDate, endDate, email);
				}
			}

            // fetching data
			float floatNullValueArray[] = new float[12];
			float floatNullValueArrayMonthly[] = new float[12];
			for (int i = 0; i < floatNullValueArray.length; i++) {
				floatNullValueArray[i] = 1.0f;
				floatNullValueArrayMonthly[i] = 1.0f;
			}

			float etcVal;
			String xVal;
			Map<String, EtcInfo> todayData = new HashMap<String, EtcInfo>();
			Map<String, EtcInfo> periodData = new HashMap<String, EtcInfo>();
			Map<String, EtcInfo> yearData = new HashMap<String, EtcInfo>();
			Map<String, EtcInfo> monthData = new HashMap<String, EtcInfo>();
			int i = 0;
			while (cursor.moveToNext()) {
				// Converted to lb only when the setting is lb and the column is a mass; the ratio,
				// level, kcal and age columns are left as stored.
				etcVal = (mSettingInfo != null && mSettingInfo.getWeightUnit().equals("lb")
						&& !mTypeColumn.equals("WATER_RATIO") && !mTypeColumn.equals("FAT_RATIO")
						&& !mTypeColumn.equals("BMR") && !mTypeColumn.equals("ABDOMINAL_OBESITY")
						&& !mTypeColumn.equals("SUBCUTANEOUS_FAT") && !mTypeColumn.equals("PROTEIN")
						&& !mTypeColumn.equals("SKELETAL_MUSCLE") && !mTypeColumn.equals("BODY_AGE"))
						? CommonUtils.kgToLb(cursor.getFloat(cursor.getColumnIndex("VAL"))) : cursor.getFloat(cursor.getColumnIndex("VAL"));
				// Rows are keyed by their DAILY text, and a later row with the same key replaces
				// an earlier one. The slot lookups below build keys as "yyyy-MM-dd HH" for the
				// day, "yyyy-MM-dd" for month and period, and "yyyy-MM" for the year.
				xVal = cursor.getString(cursor.getColumnIndex("DAILY"));
				if (params[0].equals(TODAY_STATE)) {
					xVal.split(" ");
					todayData.put(xVal, new EtcInfo(etcVal, cursor.getFloat(cursor.getColumnIndex("BMI")),
							xVal + getString(R.string.chart_hour), cursor.getFloat(cursor.getColumnIndex("WEIGHT")), mTypeColumn));
				} else if (params[0].equals(MONTH_STATE)) {
					monthData.put(xVal, new EtcInfo(etcVal, cursor.getFloat(cursor.getColumnIndex("BMI")),
							xVal, cursor.getFloat(cursor.getColumnIndex("WEIGHT")), mTypeColumn));
				} else if (params[0].equals(YEAR_STATE)) {
					String[] xArr = xVal.split("-");
					// The year view stores its rows in todayData, and the slot text is the month
					// part of DAILY followed by the month suffix.
					todayData.put(xVal, new EtcInfo(etcVal, cursor.getFloat(cursor.getColumnIndex("BMI")), xArr[1]+getString(R.string.month),
							cursor.getFloat(cursor.getColumnIndex("WEIGHT")), mTypeColumn));
				} else if (params[0].equals(PERIOD_STATE)) {
					periodData.put(xVal, new EtcInfo(etcVal, cursor.getFloat(cursor.getColumnIndex("BMI")),
							xVal, cursor.getFloat(cursor.getColumnIndex("WEIGHT")), mTypeColumn));
				}
			}

			EntryData entryData = null;
			if (params[0].equals(TODAY_STATE)) {
				Calendar calToday = Calendar.getInstance();
				calToday.setTimeInMillis(CommonUtils.convertTimeMillis(endDate));
				// Start 24 hours before endDate and step one hour before each slot, so the 24
				// slots end at the hour of endDate. At 14:xx today the first slot is 15h of the
				// previous day and the last is 14h today.
				calToday.add(Calendar.HOUR_OF_DAY, -24);

				int todayHourTime;
				// Each of the 24 hours gets a label and a slot. A hit adds an Entry at index i; a
				// miss adds only a zero EtcInfo. The line then skips the gap, while mInfoList
				// keeps one element per x index.
				for (i = 0; i < 24; i++) {
					calToday.add(Calendar.HOUR_OF_DAY, 1);
					xAxis.add(String.valueOf(calToday.get(Calendar.HOUR_OF_DAY)) + getString(R.string.chart_hour));

					// 24시간 DB가 존재하면 그 값을 존지하고 그렇지 않으면 0으로 만들어준다.
					todayHourTime = calToday.get(Calendar.HOUR_OF_DAY);
					String timeStr = CommonUtils.zeroConcats(todayHourTime);
					String selectTimeUnit = calToday.get(Calendar.YEAR) + "-" + CommonUtils.zeroConcats(calToday.get(Calendar.MONTH) + 1) + "-"
							+ CommonUtils.zeroConcats(calToday.get(Calendar.DATE)) + " " + timeStr;
					if (todayData.containsKey(selectTimeUnit)) {
						mInfoList.add(todayData.get(selectTimeUnit));
						etcVal = todayData.get(selectTimeUnit).getValue();
						entryData = new EntryData(mTypeColumn, todayData.get(selectTimeUnit).getWeight(), 0, 0);
						yValues.add(new Entry(etcVal, i, entryData));
					} else {
						mInfoList.add(new EtcInfo(0f, 0f, timeStr + getString(R.string.chart_hour), 0f, mTypeColumn));
					}
				}
			} else if (params[0].equals(MONTH_STATE)) {
				Calendar cal2 = Calendar.getInstance();
				cal2.setTimeInMillis(CommonUtils.convertTimeMillis(endDate + " 23:59:59"));

				Log.e(TAG, "차트 계산시 월 startDate = " + startDate + " endDate = " + endDate);

				// Builds between + 1 daily slots starting at startDate, with keys from
				// CommonUtils.onePlusDay. Matching days get points and the rest get zero slots.
				int between = CommonUtils.betweenDay(startDate, endDate);
				String startXVal = startDate;
				for (i = 0; i <= between; i++) {
					startXVal = CommonUtils.onePlusDay(startXVal, i);
					xAxis.add(startXVal);

					if (monthData.containsKey(startXVal)) {
						mInfoList.add(monthData.get(startXVal));
						etcVal = monthData.get(startXVal).getValue();
						entryData = new EntryData(mTypeColumn, monthData.get(startXVal).getWeight(), 0, 0);
						yValues.add(new Entry(etcVal, i, entryData));
					} else {
						mInfoList.add(new EtcInfo(0f, 0f, startXVal, 0f, mTypeColumn));
					}
				}

			} else if (params[0].equals(YEAR_STATE)) {
				Calendar cal3 = Calendar.getInstance();
				cal3.setTimeInMillis(CommonUtils.convertTimeMillis(startDate));
				cal3.add(Calendar.MONTH, -1);
				int odlMonth = cal3.get(Calendar.MONTH) + 1;

				// Twelve monthly slots start one month after the month before startDate, so they
				// run from January to December of the selected year. Keys are year-month and are
				// looked up in todayData, where the year rows were stored.
				for (i = 0; i < 12; i++) {
					cal3.add(Calendar.MONTH, 1);
					xAxis.add(CommonUtils.zeroConcats(cal3.get(Calendar.MONTH) + 1) + getString(R.string.month));

					String timeStr = CommonUtils.zeroConcats(cal3.get(Calendar.MONTH) + 1);
					String month = cal3.get(Calendar.YEAR) + "-" + timeStr;

					odlMonth++;
					if (odlMonth == 13) {
						odlMonth = 1;
					}

					// A month with a stored row gets a point at its index; others get a zero slot
					// labelled with the padded month.
					if (todayData.containsKey(month)) {
						mInfoList.add(todayData.get(month));
						etcVal = todayData.get(month).getValue();
						entryData = new EntryData(mTypeColumn, todayData.get(month).getWeight(), 0, 0);
						yValues.add(new Entry(etcVal, i, entryData));
					} else {
						mInfoList.add(new EtcInfo(0f, 0f, timeStr + getString(R.string.month), 0f, mTypeColumn));
					}
				}
				Log.e(TAG, "월 xList = " + xAxis);

			} else if (params[0].equals(PERIOD_STATE)) {
				Calendar cal3 = Calendar.getInstance();
				// Only the fragment field startDate is rewritten here, to January 1 of the start
				// year; the CSV window was copied earlier and the slots below use
				// selectPeriodStartDate.
				cal3.setTimeInMillis(CommonUtils.convertTimeMillis(selectPeriodStartDate+" 00:00:00"));
				cal3.set(Calendar.MONTH, 0);
				cal3.set(Calendar.DATE, 1);

				startDate = CommonUtils.convertDateStr(cal3.getTimeInMillis()) + " " + "00" + ":00:00";
				int between = CommonUtils.betweenDay(selectPeriodStartDate, selectPeriodEndDate);
				String startXVal = selectPeriodStartDate;
				for (i = 0; i <= between; i++) {
					startXVal = CommonUtils.onePlusDay(startXVal, i);
					xAxis.add(startXVal);

					if (periodData.containsKey(startXVal)) {
						mInfoList.add(periodData.get(startXVal));
						etcVal = periodData.get(startXVal).getValue();
						entryData = new EntryData(mTypeColumn, periodData.get(startXVal).getWeight(), 0, 0);
						yValues.add(new Entry(etcVal, i, entryData));
					} else {
						mInfoList.add(new EtcInfo(0f, 0f, startXVal, 0f, mTypeColumn));
					}
				}
			}

			// In single-series mode the chart counts as empty when no slot matched a stored row.
			isEmpty = yValues.size() == 0;

			LineDataSet set1 = new LineDataSet(yValues, "DataSet 1");
			set1.setColor(getResources().getColor(mColorId));
			set1.setCircleColor(getResources().getColor(mColorId));
			set1.setLineWidth(2f);
			set1.setCircleSize(5f);
			set1.setFillAlpha(65);
			set1.setFillColor(getResources().getColor(mColorId));
			set1.setDrawFilled(true);
			set1.setHighLightColor(Color.rgb(0, 255, 153));

			ArrayList<LineDataSet> dataSets = null;

			dataSets = new ArrayList<LineDataSet>();
			dataSets.add(set1); // add the datasets

			LineData data = new LineData(xAxis, dataSets);

			// A dashed goal line is drawn only on the weight chart and only when a goal is
			// enabled; its value label is hidden.
			if ( mGoalWeightInfo != null && mTypeColumn.equals("WEIGHT") ) {
				if ( mGoalWeightInfo.isEnable() ) {
					float goalWeight = mGoalWeightInfo.getGoalWeight();
					LimitLine limitline = new LimitLine(goalWeight);
					limitline.setLineWidth(2f);
					limitline.setLineColor(Color.rgb(255, 56, 215));
					limitline.enableDashedLine(6f, 8f, 0f);
					limitline.setDrawValue(false);
					limitline.setLabelPosition(LimitLine.LimitLabelPosition.LEFT);
					data.addLimitLine(limitline);
				}
			}

			cursor.close();

			return data;
		}

		@Override
		protected void onPostExecute(LineData result) {
			super.onPostExecute(result);
			// The slot list is swapped in on the main thread together with the data, so the value
			// listener never sees a half-built list.
			ChartFragment.this.mInfoList = mInfoList;
			mChart.setData(result);

			// With no Y values the chart is emptied and the lone dataset is removed from the
			// result.
			if (result.getYValCount() == 0) {
				mChart.setData(null);
				result.removeDataSet(result.getDataSets().get(0));
			}

			// An empty load shows mTvEmpty with the chart hidden and a fixed 0–20 range. Otherwise
			// the range is reset to fit the data.
			if (isEmpty) {
				mChart.setYRange(0.0f, 20.0f, true);
				mTvEmpty.setVisibility(View.VISIBLE);
				mChart.setVisibility(View.INVISIBLE);
			} else {
				mTvEmpty.setVisibility(View.INVISIBLE);
				mChart.setVisibility(View.VISIBLE);
				mChart.resetYRange(true);
			}

			mChart.invalidate();
			mChart.centerViewPort(100, 0);

			// The host's progress dialog is dismissed 200 ms later through a main-thread Handler.
			Handler hd = new Handler();
			hd.postDelayed(new Runnable() {
				@Override
				public void run() {
					HistoryActivity historyActivity = HistoryActivity.getInstance();
					historyActivity.mProgress.dismiss();
				}
			}, 200);
		}
	}

	/**
	 * The payload attached to each chart Entry. columnType tells the value listener which series a
	 * point belongs to. otherValue holds the row weight in every shown construction, and the
	 * listener reads it as seconds for the "1" column. kcal and averageCount are 0 wherever this
	 * fragment builds one.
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
			return "EntryData{" + "columnType='" + columnType + '\'' + ", otherValue=" + otherValue + ", kcal=" + kcal + ", averageCount=" + averageCount + '}';
		}
	}
}
