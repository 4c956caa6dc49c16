/*
 * Shows one body measurement for the signed-in user as a latest-value readout, a history line
 * chart and a range gauge, or, for body shape, an image with a label. The measurement is an int
 * type code passed through newInstance and applied by refresh, which runs initType to reset and
 * style the views, then initChart to set up the chart, then loadMeasureData to query the database.
 * loadMeasureData hands the first cursor row to setLatestInfo, which fills the readout and calls
 * setGageView. setGageView picks threshold bands by sex, age, height or latest weight, names the
 * band with getGaugeTitle and rotates the gauge through setGauge. The fields mPercentValue and
 * mOtherValue are shared between setLatestInfo and the click toggle that setSwitchUnit installs.
 */
package com.renlelio.android.dashboard;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.calrovia.ble.weight.bean.SexType;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.history.GageView;
import com.renlelio.android.history.HistoryActivity;
import com.renlelio.android.setting.app.SettingInfo;
import com.renlelio.android.setting.user.UserInfo;

import java.util.ArrayList;

public class MeasureFragment extends BasicFragment {
	private static final String TAG = "MeasureFragment";
	/**
	 * Key under which the type code travels in the fragment arguments; it is also handed to
	 * startActivity together with the type when the chart is tapped.
	 */
	private static final String MEASURE_TYPE = "measure_type";
	/**
	 * Type codes 0 to 12. Each one selects a database column in loadMeasureData and a view style
	 * in initType, and most of them select a band table in setGageView; a value outside this set
	 * matches no case in those switches.
	 */
	public static final int WEIGHT = 0;
	public static final int FAT = 1;
	public static final int VISCERAL_FAT = 2;
	public static final int SUBCUTANEOUS_FAT = 3;
	public static final int WATER = 4;
	public static final int PROTEIN = 5;
	public static final int MUSCLE = 6;
	public static final int SKELETAL_MUSCLE = 7;
	public static final int BONE = 8;
	public static final int BODY_AGE = 9;
	public static final int BMR = 10;
	public static final int FAT_FREE_WEIGHT = 11;
	public static final int BODY_SHAPE = 12;
	private LineChart mChart;
	private TextView mTvType;
	private LinearLayout mLlValue;
	private TextView mTvValueInt;
	private TextView mTvValueReal;
	private TextView mTvValueUnit;
	private TextView mTvDate;
	private GageView mGageView;
	private LinearLayout mLlGageInfo;
	private TextView mTvGageUnit;
	private TextView mTvGageValue;
	private TextView mTvGageResult;
	private ImageView mIvGageLine;
	private RelativeLayout mRlChart;
	private RelativeLayout mRlGauge;
	private RelativeLayout mRlBodyShape;
	private ImageView mIvBodyShape;
	private TextView mTvBodyShape;

	/**
	 * Current type. refresh sets it even before the views exist, and the tap listener reads it
	 * only when it fires, so a later refresh changes which history a tap opens.
	 */
	private int mMeasureType;
	/**
	 * Latest reading as a percentage (mPercentValue) and as a mass (mOtherValue); setLatestInfo
	 * fills both only for FAT and MUSCLE, and the click toggle from setSwitchUnit swaps the
	 * readout between them.
	 */
	private float mPercentValue;
	private float mOtherValue;
	/**
	 * Fetched in onCreateView before the first refresh; supplies the weight unit string that is
	 * used as both the display label and the conversion target.
	 */
	private SettingInfo mSettingInfo;

	/**
	 * The type goes into the arguments bundle, which the framework keeps when it recreates the
	 * fragment, so onCreateView can always read it back from there.
	 */
	public static MeasureFragment newInstance(int type) {
		MeasureFragment fragment = new MeasureFragment();
		Bundle args = new Bundle();
		args.putInt(MEASURE_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_measure, container, false);
		// Must be assigned before refresh below, because loadMeasureData and setLatestInfo read
		// the weight unit from it.
		mSettingInfo = getSEApplication().getSettingInfo();
		mChart = (LineChart) view.findViewById(R.id.chart1);
		mTvType = (TextView) view.findViewById(R.id.textType);
		mLlValue = (LinearLayout) view.findViewById(R.id.llValue);
		mTvValueInt = (TextView) view.findViewById(R.id.textValueInt);
		mTvValueReal = (TextView) view.findViewById(R.id.textValueReal);
		mTvValueUnit = (TextView) view.findViewById(R.id.textValueUnit);
		mTvDate = (TextView) view.findViewById(R.id.textDate);
		mGageView = (GageView) view.findViewById(R.id.viewGage);
		mLlGageInfo = (LinearLayout) view.findViewById(R.id.llGageInfo);
		mTvGageUnit = (TextView) view.findViewById(R.id.textGageUnit);
		mTvGageValue = (TextView) view.findViewById(R.id.textGageValue);
		mTvGageResult = (TextView) view.findViewById(R.id.textGageResult);
		mIvGageLine = (ImageView) view.findViewById(R.id.imageGageLine);
		mRlChart = (RelativeLayout) view.findViewById(R.id.rlChart);
		mRlGauge = (RelativeLayout) view.findViewById(R.id.rlGauge);
		mRlBodyShape = (RelativeLayout) view.findViewById(R.id.rlBodyShape);
		mIvBodyShape = (ImageView) view.findViewById(R.id.ivBodyShape);
		mTvBodyShape = (TextView) view.findViewById(R.id.tvBodyShape);
		// The first fill happens only here, after every view field is bound.
		refresh(getArguments().getInt(MEASURE_TYPE));
		return view;
	}

	/**
	 * Entry point for both the first fill and later type switches on an existing view.
	 */
	public void refresh(int measureType) {
		mMeasureType = measureType;
		// A null mRlChart means onCreateView has not bound the views yet, so there is nothing to
		// draw. The type is still stored, but onCreateView later refreshes with the type from the
		// arguments.
		if (mRlChart == null) {
			return;
		}
		// The order matters: initType clears the value click listener that loadMeasureData
		// reinstalls for FAT and MUSCLE, and the chart is configured before data is assigned. Any
		// exception is printed and the remaining steps are skipped, so the views keep whatever
		// state they had reached.
		try {
			initType();
			initChart();
			loadMeasureData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the column name and display unit for the current type, fills the readout from the
	 * first row, then builds a single white cubic line data set from all rows.
	 */
	private void loadMeasureData() {
		Cursor cursor = null;
		// The default label is the user's weight unit, which WEIGHT, MUSCLE, BONE and
		// FAT_FREE_WEIGHT keep; the other cases overwrite it with their own label. The same string
		// is passed to convertUnit for every chart point, so the chart values are converted under
		// whatever label the case chose.
		String unit = mSettingInfo.getWeightUnit();
		String userId = getSEApplication().getUserInfo().getEmail();
		switch (mMeasureType) {
			case WEIGHT:
				cursor = DBHelper.useData(getActivity()).selectData("WEIGHT", userId);
				break;
			case FAT:
				cursor = DBHelper.useData(getActivity()).selectData("FAT_RATIO", userId);
				unit = "%";
				// FAT first shows "%" but gets the click toggle, so the readout can flip to the
				// fat mass in the weight unit.
				setSwitchUnit();
				break;
			case VISCERAL_FAT:
				cursor = DBHelper.useData(getActivity()).selectData("ABDOMINAL_OBESITY", userId);
				unit = "Lv";
				break;
			case SUBCUTANEOUS_FAT:
				cursor = DBHelper.useData(getActivity()).selectData("SUBCUTANEOUS_FAT", userId);
				unit = "%";
				break;
			case WATER:
				cursor = DBHelper.useData(getActivity()).selectData("WATER_RATIO", userId);
				unit = "%";
				break;
			case PROTEIN:
				cursor = DBHelper.useData(getActivity()).selectData("PROTEIN", userId);
				unit = "%";
				break;
			case MUSCLE:
				cursor = DBHelper.useData(getActivity()).selectData("MUSCLE_RATIO", userId);
				// MUSCLE keeps the weight unit label and also gets the toggle, so the readout can
				// flip to the percentage.
				setSwitchUnit();
				break;
			case SKELETAL_MUSCLE:
				cursor = DBHelper.useData(getActivity()).selectData("SKELETAL_MUSCLE", userId);
				unit = "%";
				break;
			case BONE:
				cursor = DBHelper.useData(getActivity()).selectData("BONE_DENSITY", userId);
				break;
			case BODY_AGE:
				cursor = DBHelper.useData(getActivity()).selectData("BODY_AGE", userId);
				unit = getString(R.string.age_unit);
				break;
			case BMR:
				cursor = DBHelper.useData(getActivity()).selectData("BMR", userId);
				unit = "kcal";
				break;
			case FAT_FREE_WEIGHT:
				cursor = DBHelper.useData(getActivity()).selectData("FAT_FREE_WEIGHT", userId);
				break;
			case BODY_SHAPE:
				cursor = DBHelper.useData(getActivity()).selectData("BODY_SHAPE", userId);
				unit = "";
				break;
		}
		mTvValueUnit.setText(unit);
		ArrayList<String> listValue = new ArrayList<>();
		ArrayList<Entry> listDate = new ArrayList<>();
		// Starting at the row count minus one gives the first row the highest x index. For
		// example, three rows get x indices 2, 1 and 0. The columns read below are 0 value, 1
		// result, 2 date text, 3 weight and 4 variable, matching the parameters of setLatestInfo.
		int index = cursor.getCount() - 1;
		while (cursor.moveToNext()) {
			// Only the first row feeds the readout and gauge. With an empty cursor the loop never
			// runs, and those views keep what they showed before.
			if(cursor.isFirst()) {
				setLatestInfo(cursor.getFloat(0), cursor.getFloat(1), cursor.getString(2), cursor.getFloat(3), cursor.getInt(4));
			}
			listDate.add(new Entry(CommonUtils.convertUnit(cursor.getFloat(0), unit), index--));
			// Date strings become the chart's x labels in cursor order.
			listValue.add(cursor.getString(2));
		}
		cursor.close();
		LineDataSet set = new LineDataSet(listDate, "DataSet 1");
		set.setColor(Color.WHITE);
		set.setCircleColor(Color.WHITE);
		set.setLineWidth(2f);
		set.setCircleSize(3f);
		set.setFillAlpha(65);
		set.setFillColor(Color.BLUE);
		set.setDrawCubic(true);
		ArrayList<LineDataSet> dataSets = new ArrayList<>();
		dataSets.add(set);
		// Pairs the date label list with the single data set; setData then replaces any data from
		// a previous type.
		LineData data = new LineData(listValue, dataSets);
		mChart.setData(data);
	}

	/**
	 * Installs a click listener on the value block that decides by the unit text currently shown.
	 * When "%" is shown, it converts mOtherValue to the weight unit and shows that; otherwise it
	 * shows mPercentValue. The readout is therefore only correct once setLatestInfo has filled
	 * both fields.
	 */
	private void setSwitchUnit() {
		mLlValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mTvValueUnit.getText().toString().equals("%")) {
					mTvValueUnit.setText(mSettingInfo.getWeightUnit());
					float value = CommonUtils.convertUnit(mOtherValue, mSettingInfo.getWeightUnit());
					// splitValue returns the integer and fractional text parts, which go into two
					// separate views.
					String[] values =  CommonUtils.splitValue(value);
					mTvValueInt.setText(values[0]);
					mTvValueReal.setText(values[1]);
				} else {
					mTvValueUnit.setText("%");
					String[] values =  CommonUtils.splitValue(mPercentValue);
					mTvValueInt.setText(values[0]);
					mTvValueReal.setText(values[1]);
				}
			}
		});
	}

	/**
	 * Fills the readout and date from the newest row and passes the value, result and variable on
	 * to setGageView.
	 */
	private void setLatestInfo(float latestValue, float result, String date, float weight, int variable) {
		// FAT is stored as a percentage, so the mass is derived from the row's weight through
		// percentToKg. MUSCLE is stored as a mass, so the percentage is derived instead. Each
		// later toggle click reads these two fields.
		if (mMeasureType == FAT) {
			mPercentValue = latestValue;
			mOtherValue = CommonUtils.percentToKg(mPercentValue, weight);
		} else if (mMeasureType == MUSCLE) {
			mPercentValue = CommonUtils.kgToPercent(latestValue, weight);
			mOtherValue = latestValue;
		}
		String[] latestValues;
		switch (mMeasureType) {
			case FAT:
			case VISCERAL_FAT:
			case SUBCUTANEOUS_FAT:
			case WATER:
			case PROTEIN:
			case SKELETAL_MUSCLE:
			case BODY_AGE:
			case BMR:
				latestValues =  CommonUtils.splitValue(latestValue);
				break;
			case BODY_SHAPE:
				latestValues = new String[]{"", ""};
				// Truncates the stored value to a shape code. Codes 1 to 9 pick an image; any
				// other code leaves the previous image in place.
				int shapeNo = (int) latestValue;
				switch (shapeNo) {
					case 1:
						mIvBodyShape.setImageResource(R.drawable.bodyshape_1);
						break;
					case 2:
						mIvBodyShape.setImageResource(R.drawable.bodyshape_2);
						break;
					case 3:
						mIvBodyShape.setImageResource(R.drawable.bodyshape_3);
						break;
					case 4:
						mIvBodyShape.setImageResource(R.drawable.bodyshape_4);
						break;
					case 5:
						mIvBodyShape.setImageResource(R.drawable.bodyshape_5);
						break;
					case 6:
						mIvBodyShape.setImageResource(R.drawable.bodyshape_6);
						break;
					case 7:
						mIvBodyShape.setImageResource(R.drawable.bodyshape_7);
						break;
					case 8:
						mIvBodyShape.setImageResource(R.drawable.bodyshape_8);
						break;
					case 9:
						mIvBodyShape.setImageResource(R.drawable.bodyshape_9);
						break;
				}
				// The shape code indexes spin_body_shape directly, with no offset, so it must be
				// within that array's length.
				mTvBodyShape.setText(getResources().getStringArray(R.array.spin_body_shape)[shapeNo]);
				break;
			// WEIGHT, MUSCLE, BONE and FAT_FREE_WEIGHT reach here and are converted to the user's
			// weight unit. The cases above are shown as stored.
			case BONE:
			default:
				float convertedValue = CommonUtils.convertUnit(latestValue, mSettingInfo.getWeightUnit());
				latestValues =  CommonUtils.splitValue(convertedValue);
		}
		mTvValueInt.setText(latestValues[0]);
		mTvValueReal.setText(latestValues[1]);
		mTvDate.setText(date);
		// BMR and BODY_AGE show only the integer part, so the fractional text is cleared after it
		// has been set above.
		if (mMeasureType == BMR) {
			mTvValueReal.setText("");
		}
		if (mMeasureType == BODY_AGE) {
			mTvValueReal.setText("");
		}
		// latestValue drives most gauges, while result is the gauge value for WEIGHT, the one
		// gauge that initType labels "BMI".
		setGageView(mMeasureType, latestValue, result, variable);
	}

	/**
	 * Restores the defaults first (chart and gauge shown, shape panel hidden, no click listener)
	 * because the same views are reused when refresh switches type. Each case then sets the title,
	 * colours, backgrounds and which gauge parts are visible.
	 */
	private void initType() {
		mRlChart.setVisibility(View.VISIBLE);
		mRlGauge.setVisibility(View.VISIBLE);
		mRlBodyShape.setVisibility(View.GONE);
		mLlValue.setOnClickListener(null);
		switch (mMeasureType) {
			case WEIGHT:
				mTvType.setText(getString(R.string.weight));
				mLlValue.setBackgroundResource(R.drawable.bg_mainchart_num);
				mChart.setBackgroundResource(R.drawable.bg_mainchart_weight);
				mTvValueInt.setTextColor(getResources().getColor(R.color.weight));
				mTvValueReal.setTextColor(getResources().getColor(R.color.weight));
				mGageView.setVisibility(View.VISIBLE);
				mGageView.setBackgroundResource(R.drawable.gage_weight);
				mLlGageInfo.setVisibility(View.VISIBLE);
				// Only WEIGHT shows the gauge unit, the numeric value and the line image; every
				// other case that keeps the gauge hides those three.
				mTvGageUnit.setText("BMI");
				mTvGageUnit.setVisibility(View.VISIBLE);
				mTvGageValue.setVisibility(View.VISIBLE);
				mIvGageLine.setVisibility(View.VISIBLE);
				break;
			case FAT:
				mTvType.setText(getString(R.string.fat));
				mLlValue.setBackgroundResource(R.drawable.bg_mainchart_num2);
				mChart.setBackgroundResource(R.drawable.bg_mainchart_bodyfat);
				mTvValueInt.setTextColor(getResources().getColor(R.color.fat));
				mTvValueReal.setTextColor(getResources().getColor(R.color.fat));
				mGageView.setVisibility(View.VISIBLE);
				// A gauge background preset here is replaced by the band-specific drawable when
				// setGageView reaches setGauge for this type.
				mGageView.setBackgroundResource(R.drawable.gage_bodyfat_male_30);
				mLlGageInfo.setVisibility(View.VISIBLE);
				mTvGageUnit.setVisibility(View.INVISIBLE);
				mTvGageValue.setVisibility(View.INVISIBLE);
				mIvGageLine.setVisibility(View.INVISIBLE);
				break;
			case VISCERAL_FAT:
				mTvType.setText(getString(R.string.visceral_fat));
				mLlValue.setBackgroundResource(R.drawable.bg_mainchart_num);
				mChart.setBackgroundResource(R.drawable.bg_mainchart_visceralfatlv);
				mTvValueInt.setTextColor(getResources().getColor(R.color.visceral_fat));
				mTvValueReal.setTextColor(getResources().getColor(R.color.visceral_fat));
				mGageView.setBackgroundResource(R.drawable.gage_visceralfat);
				mGageView.setVisibility(View.VISIBLE);
				mLlGageInfo.setVisibility(View.VISIBLE);
				mTvGageUnit.setVisibility(View.INVISIBLE);
				mTvGageValue.setVisibility(View.INVISIBLE);
				mIvGageLine.setVisibility(View.INVISIBLE);
				break;
			case SUBCUTANEOUS_FAT:
				mTvType.setText(getString(R.string.subcutaneous_fat));
				mLlValue.setBackgroundResource(R.drawable.bg_mainchart_num);
				mChart.setBackgroundResource(R.drawable.bg_mainchart_sub_fat);
				mTvValueInt.setTextColor(getResources().getColor(R.color.sub_fat));
				mTvValueReal.setTextColor(getResources().getColor(R.color.sub_fat));
				mGageView.setVisibility(View.VISIBLE);
				mLlGageInfo.setVisibility(View.VISIBLE);
				mTvGageUnit.setVisibility(View.INVISIBLE);
				mTvGageValue.setVisibility(View.INVISIBLE);
				mIvGageLine.setVisibility(View.INVISIBLE);
				break;
			case WATER:
				mTvType.setText(getString(R.string.water));
				mLlValue.setBackgroundResource(R.drawable.bg_mainchart_num);
				mChart.setBackgroundResource(R.drawable.bg_mainchart_bodywater);
				mTvValueInt.setTextColor(getResources().getColor(R.color.water));
				mTvValueReal.setTextColor(getResources().getColor(R.color.water));
				mGageView.setVisibility(View.VISIBLE);
				mGageView.setBackgroundResource(R.drawable.gage_bodywater_male);
				mLlGageInfo.setVisibility(View.VISIBLE);
				mTvGageUnit.setVisibility(View.INVISIBLE);
				mTvGageValue.setVisibility(View.INVISIBLE);
				mIvGageLine.setVisibility(View.INVISIBLE);
				break;
			case PROTEIN:
				mTvType.setText(getString(R.string.protein));
				mLlValue.setBackgroundResource(R.drawable.bg_mainchart_num);
				mChart.setBackgroundResource(R.drawable.bg_mainchart_protein);
				mTvValueInt.setTextColor(getResources().getColor(R.color.protein));
				mTvValueReal.setTextColor(getResources().getColor(R.color.protein));
				mGageView.setVisibility(View.VISIBLE);
				mLlGageInfo.setVisibility(View.VISIBLE);
				mTvGageUnit.setVisibility(View.INVISIBLE);
				mTvGageValue.setVisibility(View.INVISIBLE);
				mIvGageLine.setVisibility(View.INVISIBLE);
				break;
			case MUSCLE:
				mTvType.setText(getString(R.string.muscle));
				mLlValue.setBackgroundResource(R.drawable.bg_mainchart_num2);
				mChart.setBackgroundResource(R.drawable.bg_mainchart_muscle);
				mTvValueInt.setTextColor(getResources().getColor(R.color.muscle));
				mTvValueReal.setTextColor(getResources().getColor(R.color.muscle));
				mGageView.setVisibility(View.VISIBLE);
				mLlGageInfo.setVisibility(View.VISIBLE);
				mTvGageUnit.setVisibility(View.INVISIBLE);
				mTvGageValue.setVisibility(View.INVISIBLE);
				mIvGageLine.setVisibility(View.INVISIBLE);
				break;
			case SKELETAL_MUSCLE:
				mTvType.setText(getString(R.string.skeletal_muscle));
				mLlValue.setBackgroundResource(R.drawable.bg_mainchart_num);
				mChart.setBackgroundResource(R.drawable.bg_mainchart_skel_muscle);
				mTvValueInt.setTextColor(getResources().getColor(R.color.skel_muscle));
				mTvValueReal.setTextColor(getResources().getColor(R.color.skel_muscle));
				// SKELETAL_MUSCLE, BODY_AGE and FAT_FREE_WEIGHT hide the gauge, and setGageView
				// does no gauge work for them either.
				mGageView.setVisibility(View.INVISIBLE);
				mLlGageInfo.setVisibility(View.INVISIBLE);
				break;
			case BONE:
				mTvType.setText(getString(R.string.bone));
				mLlValue.setBackgroundResource(R.drawable.bg_mainchart_num);
				mChart.setBackgroundResource(R.drawable.bg_mainchart_bone);
				mTvValueInt.setTextColor(getResources().getColor(R.color.bone));
				mTvValueReal.setTextColor(getResources().getColor(R.color.bone));
				mGageView.setVisibility(View.VISIBLE);
				mLlGageInfo.setVisibility(View.VISIBLE);
				mTvGageUnit.setVisibility(View.INVISIBLE);
				mTvGageValue.setVisibility(View.INVISIBLE);
				mIvGageLine.setVisibility(View.INVISIBLE);
				break;
			case BODY_AGE:
				mTvType.setText(getString(R.string.body_age));
				mLlValue.setBackgroundResource(R.drawable.bg_mainchart_num);
				mChart.setBackgroundResource(R.drawable.bg_mainchart_body_age);
				mTvValueInt.setTextColor(getResources().getColor(R.color.body_age));
				mTvValueReal.setTextColor(getResources().getColor(R.color.body_age));
				mGageView.setVisibility(View.INVISIBLE);
				mLlGageInfo.setVisibility(View.INVISIBLE);
				break;
			case BMR:
				mTvType.setText(getString(R.string.bmr));
				mLlValue.setBackgroundResource(R.drawable.bg_mainchart_num);
				mChart.setBackgroundResource(R.drawable.bg_mainchart_bmr);
				mTvValueInt.setTextColor(getResources().getColor(R.color.bmr));
				mTvValueReal.setTextColor(getResources().getColor(R.color.bmr));
				mGageView.setVisibility(View.VISIBLE);
				mLlGageInfo.setVisibility(View.VISIBLE);
				mTvGageUnit.setVisibility(View.INVISIBLE);
				mTvGageValue.setVisibility(View.INVISIBLE);
				mIvGageLine.setVisibility(View.INVISIBLE);
				break;
			case FAT_FREE_WEIGHT:
				mTvType.setText(getString(R.string.fat_free_weight));
				mLlValue.setBackgroundResource(R.drawable.bg_mainchart_num);
				mChart.setBackgroundResource(R.drawable.bg_mainchart_bodyfat);
				mTvValueInt.setTextColor(getResources().getColor(R.color.fat));
				mTvValueReal.setTextColor(getResources().getColor(R.color.fat));
				mGageView.setVisibility(View.INVISIBLE);
				mLlGageInfo.setVisibility(View.INVISIBLE);
				break;
			case BODY_SHAPE:
				mTvType.setText(getString(R.string.body_shape) + "(" + getString(R.string.beta) + ")");
				mLlValue.setBackgroundResource(R.drawable.bg_mainchart_num);
				// BODY_SHAPE hides the chart and gauge containers and shows the shape panel, but
				// loadMeasureData still assigns chart data.
				mRlChart.setVisibility(View.GONE);
				mRlGauge.setVisibility(View.GONE);
				mRlBodyShape.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Configures the chart's appearance and attaches the tap handler; it runs on every refresh, so
	 * the listener is replaced each time.
	 */
	private void initChart() {
		mChart.setDrawXLabels(false);//是否显示x轴标签
		mChart.setDrawYLabels(false);
		mChart.setDrawUnitsInChart(false);//支持显示单位通过setUnit
		mChart.setStartAtZero(false);//是否从零开始
		mChart.setDrawYValues(false);//是否表示y轴的对应值
		mChart.setDrawBorder(false);//是否画边框
		mChart.setDescription("");
		mChart.setHighlightEnabled(false);//是否选中显示
		// Touch stays on so that the single-tap callback below can fire, while dragging and
		// scaling stay off.
		mChart.setTouchEnabled(true);//是否触摸
		mChart.setDragEnabled(false);//是否可以拖动
		mChart.setScaleEnabled(false);//是否可以缩放 x和y轴
		mChart.setPinchZoom(true);//是否捏合缩放 x与y轴
		mChart.setDrawLegend(false);//是否加载图例
		mChart.setDrawGridBackground(false);// 是否画背景表格
		mChart.setDrawVerticalGrid(true);//是否画垂直网格，即与y轴平行线条的显示
		mChart.setDrawHorizontalGrid(true);//是否画水平网格，即与x平行线条的显示
		mChart.setGridColor(0x2dffffff);//网格颜色
		mChart.setGridWidth(1.5f);//网格粗细
		mChart.setDragOffsetX(100);
		mChart.setOnChartGestureListener(new OnChartGestureListener() {
			@Override
			public void onChartSingleTapped(MotionEvent event) {
				// targetType starts as the current type, and each case assigns the same number, so
				// every type, including BODY_SHAPE (12), reaches HistoryActivity unchanged.
				int targetType = mMeasureType;
				switch (mMeasureType) {
					case 0:
						targetType = 0;
						break;
					case 1:
						targetType = 1;
						break;
					case 2:
						targetType = 2;
						break;
					case 3:
						targetType = 3;
						break;
					case 4:
						targetType = 4;
						break;
					case 5:
						targetType = 5;
						break;
					case 6:
						targetType = 6;
						break;
					case 7:
						targetType = 7;
						break;
					case 8:
						targetType = 8;
						break;
					case 9:
						targetType = 9;
						break;
					case 10:
						targetType = 10;
						break;
					case 11:
						targetType = 11;
						break;
				}
				startActivity(HistoryActivity.class, MeasureFragment.MEASURE_TYPE, targetType);
			}

			// Double tap, long press and fling are received and ignored.
			@Override
			public void onChartDoubleTapped(MotionEvent event) {

			}

			@Override
			public void onChartLongPressed(MotionEvent event) {

			}

			@Override
			public void onChartFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

			}
		});
	}

	/**
	 * Chooses band thresholds, labels and a gauge drawable from the type and the user's profile,
	 * then names the band and rotates the gauge. The float_arrayR array holds ascending
	 * thresholds; check marks whether a value equal to a threshold still counts as the lower band.
	 */
	private void setGageView(int type, float chartValue, float gageValue, int variable) {
		UserInfo userInfo = getSEApplication().getUserInfo();
		// 最新体重，用于骨量判定
		Cursor cursor = DBHelper.useData(getActivity()).selectData("WEIGHT", userInfo.getEmail());
		// The query runs for every type, not only BONE. At least one WEIGHT row is needed for the
		// column read below to succeed.
		cursor.moveToNext();

		double weight = cursor.getDouble(cursor.getColumnIndex("WEIGHT"));
		cursor.close();
		String[] str;
		String title = "";
		boolean[] check;
		float[] float_arrayR;
		switch (type) {
			case WEIGHT: // 体重
				float height = getSEApplication().getUserInfo().getHeight();
				// The gauge is set only for a positive height; otherwise the gauge and the numeric
				// text keep their previous state.
				if (height > 0) {
					// The row's variable selects between two band tables. With variable 0, a BMI
					// of 24 is below 25 and gets the third label, overWeight. A BMI of exactly 25
					// has a false flag there, so it moves on to obesity1.
					if (variable == 0) {
						str = new String[]{getString(R.string.underWeight), getString(R.string.normal),
								getString(R.string.overWeight), getString(R.string.obesity1), getString(R.string.obesity2)};
						float_arrayR = new float[]{18.5f, 23, 25, 30};
						check = new boolean[]{false, false, false, false};
						title = getGaugeTitle(float_arrayR, check, str, gageValue);
						setGauge(R.drawable.gage_weight, 16, 32, gageValue, title);
					} else {
						str = new String[]{getString(R.string.low), getString(R.string.normal), getString(R.string.high)};
						float_arrayR = new float[]{18.5f, 25};
						// The true flag at 25 keeps a BMI of exactly 25 in the normal band of this
						// table.
						check = new boolean[]{false, true};
						title = getGaugeTitle(float_arrayR, check, str, gageValue);
						setGauge(R.drawable.gage_weight_yolanda, 16, 32, gageValue, title);
					}
					// One decimal place, so 22.46 shows as "22.5".
					mTvGageValue.setText(String.format("%.1f", gageValue));
				}
				break;
			case FAT: // 体脂肪率
				int age = getSEApplication().getUserInfo().getAge();
				String gender = getSEApplication().getUserInfo().getSex();
				str = new String[]{getString(R.string.low), getString(R.string.normal),
						getString(R.string.high), getString(R.string.veryHigh)};
				if (variable == 0) {
					check = new boolean[]{false, false, false};
					// Age brackets are under 40, 40 to 59, and 60 and over. Sex is compared with
					// String.valueOf(SexType.MALE) here, but with the literal "MALE" in several
					// later cases.
					if (gender.equals(String.valueOf(SexType.MALE))) {
						if (age < 40) {
							float_arrayR = new float[]{8, 20, 25};
							title = getGaugeTitle(float_arrayR, check, str, chartValue);
							setGauge(R.drawable.gage_bodyfat_male_30, 5, 35, chartValue, title);
						} else if (age < 60) {
							float_arrayR = new float[]{11, 22, 28};
							title = getGaugeTitle(float_arrayR, check, str, chartValue);
							setGauge(R.drawable.gage_bodyfat_male_50, 5, 35, chartValue, title);
						} else {
							float_arrayR = new float[]{13, 25, 30};
							title = getGaugeTitle(float_arrayR, check, str, chartValue);
							setGauge(R.drawable.gage_bodyfat_male_60, 5, 35, chartValue, title);
						}
					} else {
						if (age < 40) {
							float_arrayR = new float[]{21, 33, 39};
							title = getGaugeTitle(float_arrayR, check, str, chartValue);
							setGauge(R.drawable.gage_bodyfat_female_30, 15, 45, chartValue, title);
						} else if (age < 60) {
							float_arrayR = new float[]{23, 34, 40};
							title = getGaugeTitle(float_arrayR, check, str, chartValue);
							setGauge(R.drawable.gage_bodyfat_female_50, 15, 45, chartValue, title);
						} else {
							float_arrayR = new float[]{24, 36, 42};
							title = getGaugeTitle(float_arrayR, check, str, chartValue);
							setGauge(R.drawable.gage_bodyfat_female_60, 15, 45, chartValue, title);
						}
					}
				} else {
					// With these flags, a value of exactly 21 or 26 stays in the lower of the two
					// neighbouring bands, while exactly 11 counts as normal.
					check = new boolean[]{false, true, true};
					if (gender.equals(String.valueOf(SexType.MALE))) {
						float_arrayR = new float[]{11, 21, 26};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_fat_m_yolanda, 5, 35, chartValue, title);
					} else {
						float_arrayR = new float[]{21, 31, 36};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_fat_f_yolanda, 15, 45, chartValue, title);
					}
				}
				break;
			case VISCERAL_FAT: // 内脏脂肪
				str = new String[]{getString(R.string.appropriate_level), getString(R.string.slightly_high_level),
						getString(R.string.very_high_level)};
				float_arrayR = new float[]{9, 14};
				// Both flags are true, so 9 is appropriate, 9.5 and 14 are slightly high, and 14.5
				// is very high.
				check = new boolean[]{true, true};
				title = getGaugeTitle(float_arrayR, check, str, chartValue);
				setGauge(R.drawable.gage_visceralfat, 1, 59, chartValue, title);
				break;
			case SUBCUTANEOUS_FAT: // 皮下脂肪率
				str = new String[]{getString(R.string.lean), getString(R.string.standard), getString(R.string.high)};
				check = new boolean[]{false, true};
				if (userInfo.getSex().equals("MALE")) {
					float_arrayR = new float[]{8.6f, 16.7f};
					title = getGaugeTitle(float_arrayR, check, str, chartValue);
					setGauge(R.drawable.gage_subfat_m, 0, 30, chartValue, title);
				} else {
					float_arrayR = new float[]{18.5f, 26.7f};
					title = getGaugeTitle(float_arrayR, check, str, chartValue);
					setGauge(R.drawable.gage_subfat_f, 0, 40, chartValue, title);
				}
				break;
			case WATER: // 体水分率
				str = new String[]{getString(R.string.low), getString(R.string.normal), getString(R.string.high)};
				if (variable == 0) {
					check = new boolean[]{false, false};
					if (getSEApplication().getUserInfo().getSex().equals(String.valueOf(SexType.MALE))) {
						float_arrayR = new float[]{50, 65};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bodywater_male, 20, 80, chartValue, title);
					} else {
						float_arrayR = new float[]{45, 60};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bodywater_female, 20, 80, chartValue, title);
					}
				} else {
					check = new boolean[]{false, true};
					if (getSEApplication().getUserInfo().getSex().equals(String.valueOf(SexType.MALE))) {
						float_arrayR = new float[]{55, 65};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_water_m_yolanda, 40, 80, chartValue, title);
					} else {
						float_arrayR = new float[]{45, 60};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bodywater_female, 20, 80, chartValue, title);
					}
				}
				break;
			case PROTEIN://蛋白质
				check = new boolean[]{false, true};
				str = new String[]{getString(R.string.little), getString(R.string.normal), getString(R.string.high)};
				if (userInfo.getSex().equals("MALE")) {
					float_arrayR = new float[]{16, 18};
					title = getGaugeTitle(float_arrayR, check, str, chartValue);
					setGauge(R.drawable.gage_protein_m, 0, 24, chartValue, title);
				} else {
					float_arrayR = new float[]{14, 16};
					title = getGaugeTitle(float_arrayR, check, str, chartValue);
					setGauge(R.drawable.gage_protein_f, 0, 22, chartValue, title);
				}
				break;
			case MUSCLE: // 肌肉
				check = new boolean[]{false, true};
				str = new String[]{getString(R.string.low), getString(R.string.normal), getString(R.string.high)};
				float _height = userInfo.getHeight();
				if (userInfo.getSex().equals("MALE")) {
					// Heights below 1.6 take the first table, 1.6 through 1.7 inclusive take the
					// middle one, and above 1.7 the last. So exactly 1.7 uses the 44 to 52.4
					// bands.
					if (_height < 1.6f) {
						float_arrayR = new float[]{38.5f, 46.5f};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_muscle_m_u160, 0, 60, chartValue, title);
					} else if (_height <= 1.7f) {
						float_arrayR = new float[]{44, 52.4f};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_muscle_m_u170, 0, 60, chartValue, title);
					} else {
						float_arrayR = new float[]{49.4f, 59.4f};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_muscle_m_o170, 0, 70, chartValue, title);
					}
				} else {
					if (_height < 1.5f) {
						float_arrayR = new float[]{29.1f, 34.7f};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_muscle_f_u150, 0, 50, chartValue, title);
					} else if (_height <= 1.6f) {
						float_arrayR = new float[]{32.9f, 37.5f};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_muscle_f_u160, 0, 50, chartValue, title);
					} else {
						float_arrayR = new float[]{36.5f, 42.5f};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_muscle_f_o160, 0, 55, chartValue, title);
					}
				}
				break;
			// Nothing is set, so the gauge keeps its previous state; BODY_AGE, FAT_FREE_WEIGHT and
			// BODY_SHAPE also match no case in this switch.
			case SKELETAL_MUSCLE: // 骨骼肌率
				break;
			case BONE: // 骨肉密度
				check = new boolean[]{false, true};
				str = new String[]{getString(R.string.low), getString(R.string.standard), getString(R.string.high)};
				if (userInfo.getSex().equals("MALE")) {
					// Uses the weight read at the top. For a male weight of 70 the middle table
					// applies: 2.7 is standard because its flag is false, and 3.1 is still
					// standard because its flag is true.
					if (weight <= 60) {
						float_arrayR = new float[]{2.3f, 2.7f};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bone_m_u60, 2, 4, chartValue, title);
					} else if (weight < 75) {
						float_arrayR = new float[]{2.7f, 3.1f};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bone_m_u75, 2, 4, chartValue, title);
					} else {
						float_arrayR = new float[]{3, 3.4f};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bone_m_o75, 2, 4, chartValue, title);
					}
				} else {
					if (weight <= 45) {
						float_arrayR = new float[]{1.6f, 2};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bone_f_u45, 1, 3, chartValue, title);
					} else if (weight < 60) {
						float_arrayR = new float[]{2, 2.4f};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bone_f_u60, 1, 3, chartValue, title);
					} else {
						float_arrayR = new float[]{2.3f, 2.7f};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bone_f_o60, 1, 3, chartValue, title);
					}
				}
				break;
			case BMR: // 基础代谢
				// One threshold splits two labels. For example, a male aged 35 with 1480 is below
				// 1500 and gets shortfall, while exactly 1500 gets norm.
				check = new boolean[]{false};
				str = new String[]{getString(R.string.shortfall), getString(R.string.norm)};
				if (userInfo.getSex().equals("MALE")) {
					if (userInfo.getAge() < 30) {
						float_arrayR = new float[]{1550};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bmr_m_u30, 1000, 2000, chartValue, title);
					} else if (userInfo.getAge() < 50) {
						float_arrayR = new float[]{1500};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bmr_m_u51, 1000, 2000, chartValue, title);
					} else if (userInfo.getAge() < 70) {
						float_arrayR = new float[]{1350};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bmr_m_u70, 1000, 2000, chartValue, title);
					} else {
						float_arrayR = new float[]{1220};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bmr_m_o70, 1000, 2000, chartValue, title);
					}
				} else {
					if (userInfo.getAge() < 30) {
						float_arrayR = new float[]{1210};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bmr_f_u30, 600, 1800, chartValue, title);
					} else if (userInfo.getAge() < 50) {
						float_arrayR = new float[]{1170};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bmr_f_u51, 600, 1800, chartValue, title);
					} else if (userInfo.getAge() < 70) {
						float_arrayR = new float[]{1110};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bmr_f_u70, 600, 1800, chartValue, title);
					} else {
						float_arrayR = new float[]{1010};
						title = getGaugeTitle(float_arrayR, check, str, chartValue);
						setGauge(R.drawable.gage_bmr_f_o70, 600, 1800, chartValue, title);
					}
				}
				break;
		}
	}

	/**
	 * Scans the thresholds in ascending order and returns the label for the first index where the
	 * value is below ref[i], or equal to it with flag[i] set. A value past every threshold gets
	 * the last label. strTitle needs one entry more than ref, and flag needs at least as many
	 * entries as ref. For example, with ref {50, 65}, no flags set and a value of 65, the result
	 * is the third label.
	 */
	private String getGaugeTitle(float[] ref, boolean[] flag, String[] strTitle, float chartValue) {
		for (int i = 0; i < ref.length; i++) {
			if (chartValue < ref[i] || (chartValue == ref[i] && flag[i])) {
				return strTitle[i];
			}
		}
		return strTitle[strTitle.length - 1];
	}

	/**
	 * Shows the band label in a colour that CommonUtils derives from the label text, then sets the
	 * drawable and a rotation computed by getGageAngle from min, max and the value. invalidate
	 * forces the view to redraw with the new angle.
	 */
	private void setGauge(final int id, final float min, final float max, float chartValue, String title) {
		mTvGageResult.setText(title);
		mTvGageResult.setTextColor(CommonUtils.getTextColor(getActivity(), title));
		mGageView.setVisibility(View.VISIBLE);
		mGageView.setBackgroundResource(id);
		mGageView.setRotate(CommonUtils.getGageAngle(min, max, chartValue));
		mGageView.invalidate();
	}
}
