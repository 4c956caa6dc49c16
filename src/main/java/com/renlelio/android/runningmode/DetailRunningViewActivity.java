/*
 * Displays one recorded running session. onCreate reads the session's summary totals, email and
 * measure time from the launching Intent, then initView fills the text views, works out the
 * elapsed time and cadence, and starts two LoadChart tasks. Each task reads per-sample rows from
 * the database on a background thread and hands BarData to its chart on the UI thread. The
 * heart-rate task also counts samples per zone using getZones and resizes the five zone views in
 * proportion. Selecting a bar opens a detail panel filled from the EntryData attached to that bar,
 * and tapping the panel hides it again.
 */
package com.renlelio.android.runningmode;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.renlelio.android.R;
import com.renlelio.android.band.HeartPhotoDialog;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.database.DBHelper;

import java.util.ArrayList;
import java.util.Locale;

public class DetailRunningViewActivity extends BasicActivity implements View.OnClickListener {
    private static final String TAG = "DetailRunningViewActivity";
    
    private TextView mTvHeartDate;
    private TextView mTvHeartValueInt;
    private TextView mTvHeartValueReal;
    private TextView mTvKcalDate;
    private TextView mTvKcalValueInt;
    private TextView mTvKcalValueReal;

    private LinearLayout mLlKcalDetail;
    private LinearLayout mLlHeartDetail;

    private BarChart mChartCalories;
    private BarChart mChartHeartrate;

    
    private ImageButton btnRunningBack;    
    private TextView mTvStep;
    private TextView mTvStepPerMin;
    private TextView mTvExerciseTime;
    private TextView mTvCalories;
    private TextView mTvMaxStepSpeed;
    private TextView mTvAvgStepSpeed;
    private TextView mTvMaxHeartrate;
    private TextView mTvAvgHeartrate;
    private ImageButton mBtnHeartQuestion;
    private LinearLayout mLayoutHrZone;
    
    /**
     * Calorie chart selection shows the detail panel with the chosen value and the time string
     * stored in its EntryData; clearing the selection hides the panel.
     */
    private final OnChartValueSelectedListener mKcalValueSelectedListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, int dataSetIndex) {
        	if (e != null) {
        		mLlKcalDetail.setVisibility(View.VISIBLE);
        		// Rounds to one decimal with Locale.US so the separator is always a dot that
        		// Float.parseFloat accepts whatever the device locale, e.g. 12.345 becomes "12.3"
        		// and then 12.3.
        		float value = Float.parseFloat(String.format(Locale.US, "%.1f", e.getVal()));
        		String [] strSplit = CommonUtils.splitValue(value);
        		mTvKcalValueInt.setText(strSplit[0]);
        		mTvKcalValueReal.setText(strSplit[1]);
        		// The cast holds because every bar built in LoadChart carries an EntryData
        		// payload.
        		EntryData data = (EntryData) e.getData();
        		mTvKcalDate.setText(data.getHhmmss());
            }
        }

        @Override
        public void onNothingSelected() {
        	mLlKcalDetail.setVisibility(View.GONE);
        }
    };
    
	/**
	 * Heart-rate counterpart: shows the value cut to a whole number, e.g. 142.0 as "142", next to
	 * the sample time.
	 */
	private final OnChartValueSelectedListener mHeartValueSelectedListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, int dataSetIndex) {
        	if (e != null) {
        		mLlHeartDetail.setVisibility(View.VISIBLE);
        		EntryData data = (EntryData) e.getData();
        		mTvHeartValueInt.setText("" + (int) e.getVal());
        		mTvHeartDate.setText(data.getHhmmss());
        	}
        }
        
        @Override
        public void onNothingSelected() {
        	mLlHeartDetail.setVisibility(View.GONE);
        }
    };
    /**
     * Identifies the session; LoadChart passes both values to the database queries so only this
     * session's samples are charted.
     */
    String email;
    String measureTime;
    private long startUtc;
    private long endUtc;
    private int totalStep;
    private float calories;
    private int maxHeartrate;
    private int avgHeartrate;
    private int maxStepSpeed;
    private int avgStepSpeed;
    /**
     * Five zone views in fixed order; zoneCounts is sized from this array and getZones returns
     * five bounds, so index i means the same zone in all three.
     */
    private TextView[] mTvHrZones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail_running);
		
		btnRunningBack = (ImageButton)findViewById(R.id.btnRunningBack);
		
		mTvStep = (TextView)findViewById(R.id.textStep);
		mTvStepPerMin= (TextView)findViewById(R.id.textStepPerMin);
		mTvExerciseTime= (TextView)findViewById(R.id.textExerciseTime);
		mTvCalories= (TextView)findViewById(R.id.textCalories);
		mTvMaxStepSpeed= (TextView)findViewById(R.id.textMaxStepSpeed);
		mTvAvgStepSpeed= (TextView)findViewById(R.id.textAvgStepSpeed);
		mTvMaxHeartrate= (TextView)findViewById(R.id.textMaxHeartrate);
		mTvAvgHeartrate= (TextView)findViewById(R.id.textAvgHeartrate);
		mBtnHeartQuestion = (ImageButton)findViewById(R.id.btnHeartQuestion);
		mLayoutHrZone = (LinearLayout) findViewById(R.id.layoutHrZone);
        mLlKcalDetail = (LinearLayout) findViewById(R.id.llKcalDetail);
        mLlHeartDetail = (LinearLayout) findViewById(R.id.llHeartDetail);

        mTvKcalDate = (TextView) findViewById(R.id.textKcalDate);
        mTvKcalValueInt = (TextView) findViewById(R.id.textKcalValueInt);
        mTvKcalValueReal = (TextView) findViewById(R.id.textKcalValueReal);

        mTvHeartDate = (TextView) findViewById(R.id.textHeartDate);
        mTvHeartValueInt = (TextView) findViewById(R.id.textHeartValueInt);
        mTvHeartValueReal = (TextView) findViewById(R.id.textHeartValueReal);

        mTvHrZones = new TextView[5];
        mTvHrZones[0] = (TextView) findViewById(R.id.tvHrZone0);
        mTvHrZones[1] = (TextView) findViewById(R.id.tvHrZone1);
        mTvHrZones[2] = (TextView) findViewById(R.id.tvHrZone2);
        mTvHrZones[3] = (TextView) findViewById(R.id.tvHrZone3);
        mTvHrZones[4] = (TextView) findViewById(R.id.tvHrZone4);

        mChartCalories = (BarChart) findViewById(R.id.chartCalories);
        mChartHeartrate = (BarChart) findViewById(R.id.chartHeartrate);
		
		// Missing extras fall back to 0, so a session without START_UTC and END_UTC gets a zero
		// duration and a cadence of 0.
		Intent intent = getIntent();
		email= intent.getStringExtra("EMAIL");
		measureTime= intent.getStringExtra("MEASURE_TIME");
		startUtc= intent.getLongExtra("START_UTC",0);
		endUtc= intent.getLongExtra("END_UTC",0);
		totalStep= intent.getIntExtra("TOTAL_STEP",0);
		calories= intent.getFloatExtra("MAX_CALORIES",0);
		maxHeartrate= intent.getIntExtra("MAX_HEARTRATE",0);
		avgHeartrate= intent.getIntExtra("AVG_HEARTRATE",0);
		maxStepSpeed= intent.getIntExtra("MAX_PITCH",0);
		avgStepSpeed= intent.getIntExtra("AVG_PITCH",0);

        initView();
	}


	@Override
	public void onClick(View v) {
		// Back leaves through onBackPressed; the question button and both zone layouts open
		// HeartPhotoDialog through the class-based startActivity overload.
		switch (v.getId()) {
			case R.id.btnRunningBack:
				onBackPressed();
				break;
			case R.id.btnHeartQuestion:
			case R.id.layoutHrZone:
			case R.id.layoutHrZoneTitle:
				startActivity(HeartPhotoDialog.class);
				break;
		}
	}
	
	private void initView() {
		btnRunningBack.setOnClickListener(this);
		mBtnHeartQuestion.setOnClickListener(this);
		mTvStep.setText(String.valueOf(totalStep));
		mTvCalories.setText(String.valueOf(calories));
		mTvMaxHeartrate.setText(String.valueOf(maxHeartrate));
		mTvAvgHeartrate.setText(String.valueOf(avgHeartrate));
		mTvMaxStepSpeed.setText(String.valueOf(maxStepSpeed));
		mTvAvgStepSpeed.setText(String.valueOf(avgStepSpeed));
		// The timestamps are in milliseconds and the division drops the remainder to whole
		// seconds; for example 3725 s gives hour 1, min 2, sec 5.
		int totalSec = (int) ((endUtc - startUtc) / 1000);
		int hour = totalSec / 3600;
		int min = (totalSec - (hour*3600)) / 60;
		int sec = (totalSec - ((hour*3600) + (min*60)));
		mTvExerciseTime.setText(CommonUtils.appendNumZeroFitTwoSize(hour)
				+":"+CommonUtils.appendNumZeroFitTwoSize(min)
				+":"+CommonUtils.appendNumZeroFitTwoSize(sec));
		// A run shorter than one second shows 0. Example: 1234 steps in 600 s gives
		// 1234*600/600 = 1234, shown as 123.4.
		double stepPerMin = totalSec == 0 ? 0 : (totalStep*600 / totalSec) / 10.0; // 소수 둘째 자릿수에서 버림
		mTvStepPerMin.setText("" + stepPerMin);

        // email must be non-null here; without the EMAIL extra this line throws.
        Log.i("test", email.replace("#", "") + ", " + measureTime);
        // Tapping an open detail panel dismisses it, the same result as clearing the chart
        // selection.
        mLlKcalDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlKcalDetail.setVisibility(View.GONE);
            }
        });

        mLlHeartDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlHeartDetail.setVisibility(View.GONE);
            }
        });

        // Charts get their listeners and axis formatters before loading starts, so results land on
        // fully configured charts.
        initChart(mChartCalories);
        initChart(mChartHeartrate);

        // Both tasks run in parallel on the shared pool instead of the serial default executor.
        // Each task writes only to its own chart, and only the heart-rate task writes to the zone
        // views.
        new LoadChart(this, mChartCalories).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LoadChart.CALORIES);
        new LoadChart(this, mChartHeartrate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LoadChart.HEARTRATE);
	}

    /**
     * Returns ascending lower bounds for slots 1 to 4 plus an Integer.MAX_VALUE sentinel, so the
     * search in LoadChart places each heart rate in one of slots 0 to 4. Age is first clamped to
     * 20..60. Example: age 30 gives maxHr 190 and bounds 85, 104, 123 and 161. Age 70 is treated
     * as 60, giving maxHr 160, and its 45 percent bound of 72 is raised to 80.
     */
    private int[] getZones() {
        // 최대 심박수(220 - 나이) 기준 각 구간의 하한값
        int age = getSEApplication().getUserInfo().getAge();
        age = age < 20 ? 20 : (age > 60 ? 60 : age);
        int maxHr = 220 - age;

        int zone3 = maxHr * 85 / 100;
        int zone2 = maxHr * 65 / 100;
        int zone1 = maxHr * 55 / 100;
        int zone0 = maxHr * 45 / 100;
        zone0 = zone0 < 80 ? 80 : zone0;
        return new int[] {zone0, zone1, zone2, zone3, Integer.MAX_VALUE};
    }

    /**
     * Attached to each BarEntry so the selection listeners can read back the bar's full time
     * string, while the x axis only keeps the shorter label.
     */
    private class EntryData {
		private int index = 0;
		private float val = 0F;
		private String hhmmss = "";
		public EntryData(int index, float val, String hhmmss) {
			this.index = index;
			this.val = val;
			this.hhmmss = hhmmss;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public float getVal() {
			return val;
		}
		public void setVal(float val) {
			this.val = val;
		}
		public String getHhmmss() {
			return hhmmss;
		}
		public void setHhmmss(String hhmmss) {
			this.hhmmss = hhmmss;
		}

		@Override
		public String toString() {
			return "EntryData{" +
					"index=" + index +
					", val=" + val +
					", hhmmss='" + hhmmss + '\'' +
					'}';
		}
	}

    /**
     * Loads one chart. The type comes in as the single execute argument. doInBackground builds one
     * white bar dataset in cursor order with index-based x positions, and onPostExecute applies it
     * and, for heart rate, redraws the zone bar.
     */
    private class LoadChart extends AsyncTask<Integer, Integer, BarData> {
        static final int HEARTRATE = 0;
        static final int CALORIES = 1;
        DetailRunningViewActivity activity;
        BarChart mChart;

        int type;
        int[] zoneCounts;
		int totalCount;

        LoadChart(DetailRunningViewActivity activity, BarChart chart) {
            this.activity = activity;
            this.mChart = chart;
        }

        @Override
        protected void onPreExecute() {
            // Allocated on the UI thread before doInBackground fills it, with one counter per zone
            // view.
            zoneCounts = new int[activity.mTvHrZones.length];
        }

        @Override
        protected BarData doInBackground(Integer... params) {
            Cursor cursor = null;
            ArrayList<String> xVals = new ArrayList<>();
            ArrayList<BarEntry> yVals = new ArrayList<>();
            ArrayList<BarDataSet> dataSets = new ArrayList<>();

            long utc;
            // type is kept for onPostExecute; any other value queries nothing and yields an empty
            // dataset.
            switch ((type = params[0])) {
                case HEARTRATE:
                    cursor = DBHelper.useRunningHeartrate(activity).selectMeasure(activity.email, activity.measureTime);
                    int[] zones = activity.getZones();

                    int index = 0;
                    // The sample count later becomes the zone layout's weight sum, so each zone's
                    // width is its share of all samples.
                    totalCount = cursor.getCount();
					while (cursor.moveToNext()) {
                        int heartrate = cursor.getInt(cursor.getColumnIndex("HEARTRATE"));
                        utc = cursor.getLong(cursor.getColumnIndex("UTC"));
                        Logger.test(
								"dr heart index = " + index +
								" heartrate" + heartrate +
								" utc = " + utc +
								" 시간 = " + CommonUtils.utcToTime(utc));

						// The x position is the row number, not a time, so bars are evenly spaced
						// whatever the gaps between samples.
						yVals.add(new BarEntry(heartrate, index,
                                new EntryData(index, heartrate, CommonUtils.utcToTime(utc))));

                        new EntryData(index, heartrate, CommonUtils.utcToTime(utc));
                        // index equals the list size here, so this appends the label from
                        // utcToHHmm.
                        xVals.add(index++, CommonUtils.utcToHHmm(utc));

                        int target;
						// The first bound the heart rate falls below picks the slot: with bounds
						// 85, 104, 123 and 161, a rate of 110 stops at target 2, and 170 reaches
						// the sentinel at target 4.
						for (target = 0; target < zones.length; target++) {
							if (heartrate < zones[target]) {
								break;
							}
						}
						zoneCounts[target]++;
					}
                    break;

                case CALORIES:
					cursor = DBHelper.useRunningCalories(activity).selectMeasure(activity.email, activity.measureTime);
					int index1 = 0;
					// Calorie rows never touch zoneCounts or totalCount, so totalCount stays 0 for
					// this task.
					while (cursor.moveToNext()) {
						utc = cursor.getLong(cursor.getColumnIndex("UTC"));
						Logger.test(
								"dr kcal index = " + index1 +
								" calories" + activity.calories +
								" utc = " + utc +
								" 시간 = " + CommonUtils.utcToTime(utc));

						float calories = cursor.getFloat(cursor.getColumnIndex("CALORIES"));
						yVals.add(new BarEntry(calories, index1,
								new EntryData(index1, calories, CommonUtils.utcToTime(utc))));

						new EntryData(index1, calories, CommonUtils.utcToTime(utc));
						xVals.add(index1++, CommonUtils.utcToHHmm(utc));
					}
					break;
			}

            // Safe to close here because every row has already been copied into the lists.
            if (cursor != null) {
                cursor.close();
            }

            // A single unlabeled-looking dataset; the 50 percent bar space leaves gaps between the
            // white bars.
            BarDataSet set1 = new BarDataSet(yVals, "running");
            set1.setBarSpacePercent(50f);
            set1.setColor(Color.WHITE);
            dataSets.add(set1);
            BarData data1 = new BarData(xVals, dataSets);
            return data1;
        }

        @Override
        protected void onPostExecute(BarData data) {
            if (mChart != null) {
                // Zooms so about 30 bars fill the view; for example, 90 samples give an x scale of
                // 3.
                mChart.zoom(data.getXValCount() / 30f, 1, 0, 0);
                mChart.setData(data);
            }

            // Only a heart-rate task with at least one sample updates the zones, which also keeps
            // the percentage division below from dividing by zero.
            if((type != HEARTRATE) || (totalCount == 0)) {
                return;
            }

			// With the weight sum equal to totalCount and each child weighted by its own count,
			// widths are exact shares: 60 of 200 samples gives that view 30 percent of the row.
			activity.mLayoutHrZone.setWeightSum(totalCount);
            for (int i = 0; i < zoneCounts.length; i++) {
                int zoneCount = zoneCounts[i];
                Log.i("test", "zone" + i + ": " + zoneCount + "/" + totalCount);
                TextView view = activity.mTvHrZones[i];
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, zoneCount);
                view.setLayoutParams(params);

                // 압축될 때 10퍼센트 이하로 떨어지면 레이블 감춤.
                if (zoneCount * 10 < totalCount) {
                    view.setText("");
                } else {
                    // The integer percent is truncated, e.g. 59 of 200 shows 29%, so the labels
                    // can add up to less than 100.
                    view.setText(zoneCount * 100 / totalCount + "%");
                }
            }
        }
    }

    /**
     * Shared appearance and touch setup for both charts: dragging is allowed, while pinch and
     * double-tap zoom are off.
     */
    private void initChart(BarChart chart) {
        chart.setNoDataText("");
        chart.setDrawXLabels(true); //X축 라벨 표시
        chart.setDrawYLabels(true); //Y축 라벨 표시
        chart.setDrawYValues(false); // dataset 라벨 표시
        chart.setTranslationX(20);
        chart.setDrawUnitsInChart(false);
        chart.setDescription("");
        chart.setNoDataTextDescription("");
        chart.setHighlightEnabled(false); // 터치시 그래프 하이라이트 표시
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false); // 두손가락 빼기/모으기 줌 인/아웃
        chart.setDoubleTapToZoomEnabled(false); // 두번 터치시 줌 인
        chart.setDrawLegend(false);
        chart.setDrawGridBackground(false);
        chart.setStartAtZero(true);
        chart.setDrawHorizontalGrid(true);
        chart.setDrawVerticalGrid(true);
        chart.setDrawBorder(true);
        chart.setGridColor(0x80ffffff);
        chart.setBorderColor(0x80ffffff); //아무것도안적으면 dataset 색으로 설정..
        chart.setDragOffsetX(30f);
        chart.setHighlightIndicatorEnabled(true);

        //차트배경
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setDrawValuesForWholeStack(false);
        chart.setDrawGridBackground(false);
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setPinchZoom(false);
        chart.setLongClickable(false);
        chart.setStartAtZero(true);

        XLabels xl = chart.getXLabels();
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        xl.setAvoidFirstLastClipping(true);
        xl.setCenterXLabelText(true);
        xl.setTextColor(Color.WHITE);

        YLabels yl = chart.getYLabels();
        // Compared by reference, so only the mChartCalories instance gets the one-decimal
        // formatter and the calorie listener.
        if(chart == mChartCalories) {
        	// Example: 2.47 becomes 24.7 + 0.5 = 25.2, is cast to 25 and divided back to 2.5.
        	yl.setFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // round를 위해 float+0.5 후에 반내림한다.
                    return (((int)((value*10) + 0.5)) / ((double)10)) + "";
                }
            });
            chart.setOnChartValueSelectedListener(mKcalValueSelectedListener);
        } else {
            chart.setOnChartValueSelectedListener(mHeartValueSelectedListener);
            // Heart-rate axis labels are truncated, so 99.9 shows "99".
            yl.setFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return (((int)(value)) + "");
                }
            });
        }
        yl.setTextColor(Color.WHITE);
    }
}
