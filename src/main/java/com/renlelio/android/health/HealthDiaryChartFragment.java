/*
 * Shows a three-axis radar chart of sleep, nutrient and exercise scores computed from health-diary
 * records for the last one, three or six months. A tab click sets mMonthType and calls setValue,
 * which styles the tabs, turns the period into a start-date string and passes it to setChartData.
 * That method runs three aggregate queries, writes the three score fields and calls setData, which
 * builds a fresh chart from those fields and swaps it into mRlRadarChart. The score fields are the
 * state shared between the query step and the drawing step.
 */
package com.renlelio.android.health;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.database.DBHelper;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.time.FastDateFormat;

public class HealthDiaryChartFragment extends BasicFragment {
    private TextView mTvOneMonth;
    private TextView mTvThreeMonth;
    private TextView mTvSixMonth;
    private RelativeLayout mRlRadarChart;

    /**
     * Index of the selected tab, one of ONE_MONTH, THREE_MONTH or SIX_MONTH; it starts at the
     * one-month tab.
     */
    private int mMonthType = 0;

    private final int ONE_MONTH = 0;
    private final int THREE_MONTH = 1;
    private final int SIX_MONTH = 2;
    /**
     * Daily sleep target in minutes (420 = 7 hours); an average of exactly this much gives a sleep
     * score of 99.
     */
    private final int STANDARD_SLEEP_TIME = 420;

    private RadarChart mChart;

    /**
     * Written by setChartData and read by setData; a query that returns no row leaves the matching
     * score at the value from the previous period.
     */
    private float mSleepScore = 0;
    private float mNutrientScore = 0;
    private float mExerciseScore = 0;

    public static HealthDiaryChartFragment newInstance() {
        return new HealthDiaryChartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_diary_chart, container, false);
        initHealthChartView(view);
        return view;
    }


    /**
     * Creates a brand-new chart on every call, so setData always starts from an empty RadarChart.
     * Rotation, clicks, highlighting, legend and value labels are switched off, so the chart is a
     * static picture with five y-label steps.
     */
    public void initRadarChart() {
        mChart = new RadarChart(getActivity());
        mChart.setDescription("");
        mChart.setUnit(" ");
        mChart.setWebLineWidth(1.5f);
        mChart.setWebLineWidthInner(0.75f);

        mChart.setDrawingCacheEnabled(false);
        mChart.setClickable(false);
        mChart.setDrawUnitsInChart(false);
        mChart.setRotationEnabled(false);
        mChart.setDrawYValues(false);
        mChart.setHighlightEnabled(false);
        mChart.setWebAlpha(100);
        mChart.setDrawLegend(false);

        XLabels xl = mChart.getXLabels();
        xl.setTextSize(14f);
        xl.setTypeface(Typeface.DEFAULT_BOLD);
        xl.setTextColor(Color.parseColor("#41251C"));

        YLabels yLabels = mChart.getYLabels();
        yLabels.setLabelCount(5);
        yLabels.setTextSize(9f);
        yLabels.setDrawUnitsInYLabel(true);
    }

    class SetValueTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            setValue();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Binds the three tabs and the chart container, then wires each tab to record its period and
     * recompute the scores.
     */
    public void initHealthChartView(View view) {

        mTvOneMonth = (TextView) view.findViewById(R.id.tvOneMonth);
        mTvThreeMonth = (TextView) view.findViewById(R.id.tvThreeMonth);
        mTvSixMonth = (TextView) view.findViewById(R.id.tvSixMonth);

        mRlRadarChart = (RelativeLayout) view.findViewById(R.id.rlRadarChart);


        mTvOneMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMonthType = ONE_MONTH;
                setValue();
            }
        });

        mTvThreeMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMonthType = THREE_MONTH;
                setValue();
            }
        });

        mTvSixMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMonthType = SIX_MONTH;
                setValue();
            }
        });

        // Fires the one-month listener at once, so the first tab is styled as selected and the
        // chart is drawn as soon as the view is built.
        mTvOneMonth.performClick();
    }

    /**
     * Each case highlights its own tab, dims the other two, and moves the calendar back from now
     * by its month count. An mMonthType outside the three constants changes no tab and leaves the
     * date at today.
     */
    public void setValue() {

        Calendar cal = Calendar.getInstance();
        String strCalendar = "";

        switch (mMonthType) {
            case ONE_MONTH:
                mTvOneMonth.setBackgroundResource(R.drawable.diary_chart_tab_on);
                mTvOneMonth.setTextColor(Color.parseColor("#41251C"));
                mTvThreeMonth.setTextColor(Color.parseColor("#FFFFFF"));
                mTvThreeMonth.setBackgroundResource(R.drawable.diary_chart_tab_off);
                mTvSixMonth.setTextColor(Color.parseColor("#FFFFFF"));
                mTvSixMonth.setBackgroundResource(R.drawable.diary_chart_tab_off);
                // Calendar.add clamps the day when the earlier month is shorter, so the last day
                // of a long month maps to the last day of a shorter one.
                cal.add(cal.MONTH, -1);
                break;

            case THREE_MONTH:
                mTvOneMonth.setTextColor(Color.parseColor("#FFFFFF"));
                mTvOneMonth.setBackgroundResource(R.drawable.diary_chart_tab_off);
                mTvThreeMonth.setTextColor(Color.parseColor("#41251C"));
                mTvThreeMonth.setBackgroundResource(R.drawable.diary_chart_tab_on);
                mTvSixMonth.setTextColor(Color.parseColor("#FFFFFF"));
                mTvSixMonth.setBackgroundResource(R.drawable.diary_chart_tab_off);
                cal.add(cal.MONTH, -3);
                break;

            case SIX_MONTH:
                mTvOneMonth.setTextColor(Color.parseColor("#FFFFFF"));
                mTvOneMonth.setBackgroundResource(R.drawable.diary_chart_tab_off);
                mTvThreeMonth.setTextColor(Color.parseColor("#FFFFFF"));
                mTvThreeMonth.setBackgroundResource(R.drawable.diary_chart_tab_off);
                mTvSixMonth.setTextColor(Color.parseColor("#41251C"));
                mTvSixMonth.setBackgroundResource(R.drawable.diary_chart_tab_on);
                cal.add(cal.MONTH, -6);
                break;
        }

        // The period's start becomes a four-digit-year, two-digit-month, two-digit-day string, the
        // form the three queries receive.
        strCalendar = FastDateFormat.getInstance("yyyy-MM-dd").format(cal);
        setChartData(strCalendar);
    }

    /**
     * Rebuilds the chart from the current score fields. Entry x indexes 0, 1 and 2 line up with
     * the sleep, nutrient and exercise labels in xVals, so both lists must keep the same order.
     */
    public void setData() {
        initRadarChart();

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        ArrayList<Entry> yVals2 = new ArrayList<Entry>();

        yVals1.add(new Entry(mSleepScore, 0));
        yVals1.add(new Entry(mNutrientScore, 1));
        yVals1.add(new Entry(mExerciseScore, 2));

        // Second data set holding a single 99 on the sleep axis, drawn in a transparent colour.
        // The chart's value range covers every data set, so this keeps the scale at least 99 high
        // even when all real scores are small.
        yVals2.add(new Entry(99, 0));


        ArrayList<String> xVals = new ArrayList<String>();

        xVals.add(getString(R.string.sleep));
        xVals.add(getString(R.string.nutrient));
        xVals.add(getString(R.string.exercise));

        RadarDataSet set1 = new RadarDataSet(yVals1, "Set 1");
        set1.setColor(ColorTemplate.VORDIPLOM_COLORS[4]);
        set1.setDrawFilled(true);
        set1.setLineWidth(2f);

        RadarDataSet set2 = new RadarDataSet(yVals2, "Set 2");
        set2.setColor(Color.TRANSPARENT);


        ArrayList<RadarDataSet> sets = new ArrayList<RadarDataSet>();
        sets.add(set1);
        sets.add(set2);

        RadarData data = new RadarData(xVals, sets);

        mChart.setData(data);

        // The chart from any earlier call is removed before the new one is added, so the container
        // holds only one chart.
        mRlRadarChart.removeAllViews();
        mRlRadarChart.addView(mChart);
    }


    /**
     * Reads one aggregate row for each of sleep, exercise and nutrient, filtered by the signed-in
     * user's email and the given date, and turns each row into a score. Only the first row of each
     * cursor is read. Each cursor is closed before the next query replaces it, and setData redraws
     * once all three scores are updated.
     */
    public void setChartData(String date) {

        String userEmail = getSEApplication().getUserInfo().getEmail();

        int sleepHour = 0;
        int sleepMinute = 0;
        int minute = 0;
        int sleepDay = 0;

        int exerciseLevelSum = 0;
        int exerciseCount = 0;

        int carbohydrate = 0;
        int sugar = 0;
        int protein = 0;
        int vegetables = 0;
        int fat = 0;
        int mealDayCount = 0;

        float nutrientScore = 0;
        float nutrientCalsTmp = 0;


        Cursor cursor = DBHelper.useHealthDiary(getActivity()).selectSleep(date, userEmail);

        int cursorCnt = cursor.getCount();

        if (cursorCnt > 0) {
            cursor.moveToFirst();

            sleepHour = cursor.getInt(cursor
                    .getColumnIndex("SUM(SLEEP_HOUR)"));
            sleepMinute = cursor.getInt(cursor
                    .getColumnIndex("SUM(SLEEP_MINUTE)"));
            sleepDay = cursor.getInt(cursor
                    .getColumnIndex("COUNT(HEALTH_DATE)"));

            // Total sleep in minutes; e.g. summed hours 14 and summed minutes 30 give 870. When
            // sleepDay is 0, the block below is skipped, so the old mSleepScore stays and no
            // division by zero happens.
            minute = (sleepHour * 60) + sleepMinute;

            // Each minute of average sleep below the standard costs one point
            if (sleepDay != 0) {
                // The expression is integer arithmetic, so the daily average is truncated first.
                // With 870 minutes over 2 days the average is 435, giving 420 − 435 = −15.
                mSleepScore = STANDARD_SLEEP_TIME - (minute / sleepDay);

                // The deficit d maps as follows: d < 0 gives 99, d > 100 gives 0, and anything
                // else gives 99 − d. For example, an average of 435 gives 99, an average of 390
                // gives 99 − 30 = 69, and an average of 310 gives d = 110, so the score is 0.
                if (mSleepScore < 0)
                    mSleepScore = 99;
                else if (mSleepScore > 100)
                    mSleepScore = 0;
                else
                    mSleepScore = 99 - mSleepScore;
            }

        } else {
            Log.e("sleep", "sleep score empty");
        }

        cursor.close();
        cursor = DBHelper.useHealthDiary(getActivity()).selectExercise(date, userEmail);

        cursorCnt = cursor.getCount();

        if (cursorCnt > 0) {
            cursor.moveToFirst();

            exerciseCount = cursor.getInt(cursor
                    .getColumnIndex("COUNT(HEALTH_DATE)"));

            exerciseLevelSum = cursor.getInt(cursor
                    .getColumnIndex("SUM(EXERCISE_LEVEL)"));

            // Mean level per entry scaled by 100, in integer arithmetic; e.g. a level sum of 2
            // over 4 entries gives 200 / 4 = 50. A zero sum skips the division and scores 0.
            if (exerciseLevelSum != 0)
                mExerciseScore = (exerciseLevelSum * 100) / exerciseCount;
            else
                mExerciseScore = 0;


            // One is taken off every result, so 50 becomes 49 and a zero sum ends at −1.
            mExerciseScore = mExerciseScore - 1;

        } else {
            Log.e("exercise", "exercise score empty");
        }
        cursor.close();
        cursor = DBHelper.useHealthDiary(getActivity()).selectNutrient(date, userEmail);

        cursorCnt = cursor.getCount();

        if (cursorCnt > 0) {
            cursor.moveToFirst();

            carbohydrate = cursor.getInt(cursor.getColumnIndex("SUM(CARBOHYDRATE)"));
            sugar = cursor.getInt(cursor.getColumnIndex("SUM(SUGAR)"));
            protein = cursor.getInt(cursor.getColumnIndex("SUM(PROTEIN)"));
            vegetables = cursor.getInt(cursor.getColumnIndex("SUM(VEGETABLES)"));
            fat = cursor.getInt(cursor.getColumnIndex("SUM(FAT)"));
            mealDayCount = cursor.getInt(cursor.getColumnIndex("COUNT(MEAL_EXAM_DATE)"));

            // Each nutrient with a non-zero sum adds its sum × 20 / mealDayCount, truncated; e.g.
            // a carbohydrate sum of 6 over 3 meal days adds 40. The five terms are added together,
            // so the total can rise well above 100.
            if (carbohydrate != 0)
                nutrientScore += (carbohydrate * 20) / mealDayCount;

            if (sugar != 0)
                nutrientScore += (sugar * 20) / mealDayCount;

            if (vegetables != 0)
                nutrientScore += (vegetables * 20) / mealDayCount;

            if (protein != 0)
                nutrientScore += (protein * 20) / mealDayCount;

            if (fat != 0)
                nutrientScore += (fat * 20) / mealDayCount;

            nutrientCalsTmp = nutrientScore;
            // As with exercise, one is taken off the total, so 40 becomes 39 and an all-zero row
            // gives −1.
            nutrientScore = nutrientCalsTmp - 1;

            mNutrientScore = nutrientScore;
        } else {
            Log.e("nutrient", "nutrient score empty");
        }

        cursor.close();

        setData();
    }
}
