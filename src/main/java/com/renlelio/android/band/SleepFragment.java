/*
 * Shows one day's sleep summary and a sleep-stage chart for the signed-in user, reading both from
 * the local database. update(date) loads the day's band record and formats total, deep and light
 * sleep plus two clock times into strings. It then uses the record's DATA_KEY to load status rows,
 * which it expands into a per-unit stage array and hour-aligned axis labels for SleepChart. update
 * may run before or after onCreateView: results are cached in fields and pushed to whichever views
 * exist, and onCreateView reapplies the cached text. Tapping the info block or the chart opens
 * HistoryActivity for the current date.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.history.HistoryActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SleepFragment extends BasicFragment implements IBandItem {

    private final String TAG = "SleepFragment";

    /**
     * Day string in the form the database query expects, since update appends " 00:00:00" and "
     * 23:59:59" to it; read from the arguments, then replaced by the host activity's date when
     * that is non-null.
     */
    private String mDate;

    private SleepChart mSleepChart;
    private TextView mTextSleepTime;
    private TextView mTextDeepSleep;
    private TextView mTextLightSleep;
    private TextView mTextAwakeTime;
    private TextView mTextGetupTime;

    /**
     * Formatted texts kept between update and onCreateView, so values computed before the views
     * exist are still shown; each is "--:--" when the day has no record.
     */
    private String mSleepTime, mDeepSleep, mLightSleep, mAwakeTime, mGetupTime;

    /**
     * DATA_KEY of the day's band record, used to fetch its sleep status rows; 0 means no record,
     * and the status query is skipped.
     */
    private int mDataKey = 0;
    /**
     * Stage value per duration unit for the chart; starts as 90 zeros so onCreateView has an array
     * before the first update, then is resized to the summed durations.
     */
    private int[] mChartData = new int[90];
    /**
     * Hour labels for the chart ticks; null when there is no status data.
     */
    private String[] mSleepIntervalTime;
    private RelativeLayout mRlStepInfo;

    /**
     * The date travels in the arguments Bundle so it survives fragment re-creation; onCreateView
     * reads it back under the same key.
     */
    public static SleepFragment newInstance(String date) {
        SleepFragment fragment = new SleepFragment();

        Bundle args = new Bundle();
        args.putString("EXTRA_DATE", date);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Millisecond bounds: dataStart and dataEnd are the first status start and the last status
     * end; graphStart and graphEnd are those rounded out to whole hours and widened until the span
     * splits into 3, 4 or 5 equal steps.
     */
    private long dataStart = 0;
    private long dataEnd = 0;
    private long graphStart = 0;
    private long graphEnd = 0;
    private long start = 0;
    private long end = 0;
    private boolean isComplete;


    @Override
    public void onResume() {
        super.onResume();
        super.hitScreen("BandSleep");

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sleep, container, false);

        mDate = getArguments().getString("EXTRA_DATE");

        mSleepChart = (SleepChart) rootView.findViewById(R.id.sleepChart);
        mTextSleepTime = (TextView) rootView.findViewById(R.id.textSleepTime);
        mTextDeepSleep = (TextView) rootView.findViewById(R.id.textDeepSleep);
        mTextLightSleep = (TextView) rootView.findViewById(R.id.textLightSleep);
        mTextAwakeTime = (TextView) rootView.findViewById(R.id.textAwakeTime);
        mTextGetupTime = (TextView) rootView.findViewById(R.id.textGetupTime);

        mRlStepInfo = (RelativeLayout) rootView.findViewById(R.id.rlStepInfo);
        // Pushes the current data, either the initial zeros or what an earlier update computed, so
        // the chart has content as soon as the view is built.
        mSleepChart.setData(mChartData, mSleepIntervalTime, dataStart, dataEnd, graphStart, graphEnd);
        mRlStepInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(HistoryActivity.class, "measure_type", Integer.valueOf(16), mDate);
            }

        });

        mSleepChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(HistoryActivity.class, "measure_type", Integer.valueOf(16), mDate);
            }
        });

        isComplete = true;
        // Text is applied here only if update already ran; otherwise the next update fills the
        // views.
        if (mSleepTime != null && mSleepTime.length() > 0) {
            mTextSleepTime.setText(mSleepTime);
            mTextDeepSleep.setText(mDeepSleep);
            mTextLightSleep.setText(mLightSleep);
            mTextAwakeTime.setText(mAwakeTime);
            mTextGetupTime.setText(mGetupTime);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.test(" onActivityCreated");
        // A date held by the host activity takes precedence over the one from the arguments.
        if (BandItemActivity.getInstance().getmDate() != null) {
            mDate = BandItemActivity.getInstance().getmDate();
        }
        update(mDate);
    }

    @Override
    public void update(String date) {
        Logger.test("수면 date = " + date + " mDate = " + mDate);
        // mDate is stored before the checks below, so an early return still remembers the
        // requested date.
        mDate = date;

        if (getActivity() == null) {
            return;
        }

        if( getSEApplication() == null ) {
            return;
        }

        // The query spans the whole calendar day for the current user's email; only the first
        // returned row is read.
        Cursor cursor = DBHelper.useBandData(getContext()).selectSleepDay(mDate + " 00:00:00", mDate + " 23:59:59", getSEApplication().getUserInfo().getEmail());
        log(TAG, "수면 update " + mDate + " -> " + cursor.getCount());

        // Reset so that a day without status rows ends with no labels rather than the previous
        // day's.
        mSleepIntervalTime = null;

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            int awakeCount = cursor.getInt(cursor.getColumnIndex("AWAKE_COUNT"));
            int awakeSleepTime = cursor.getInt(cursor.getColumnIndex("AWAKE_SLEEP_TIME"));
            int nDeepSleep = cursor.getInt(cursor.getColumnIndex("DEEP_SLEEP_TIME"));
            int nLightSleep = cursor.getInt(cursor.getColumnIndex("LIGHT_SLEEP_TIME"));

            String sleepTime = cursor.getString(cursor.getColumnIndex("SLEEP_TIME"));
            String getupTime = cursor.getString(cursor.getColumnIndex("GETUP_TIME"));
            mDataKey = cursor.getInt(cursor.getColumnIndex("DATA_KEY"));
            Calendar converted = Calendar.getInstance();

            int sleepTimeM = nDeepSleep + nLightSleep;
            // Minute totals become H:MM with only the minutes zero-padded, e.g. 425 minutes of
            // deep plus light sleep gives 7:05.
            mSleepTime = sleepTimeM / 60 + ":" + (sleepTimeM % 60 < 10 ? "0" : "") + sleepTimeM % 60;
            mDeepSleep = nDeepSleep / 60 + ":" + (nDeepSleep % 60 < 10 ? "0" : "") + nDeepSleep % 60;
            mLightSleep = nLightSleep / 60 + ":" + (nLightSleep % 60 < 10 ? "0" : "") + nLightSleep % 60;

            // SLEEP_TIME and GETUP_TIME are text parsed to millis and then shown as local H:MM;
            // mAwakeTime is filled from SLEEP_TIME.
            converted.setTimeInMillis(CommonUtils.convertTimeMillis(sleepTime));
            mAwakeTime = converted.get(Calendar.HOUR_OF_DAY) + ":" + (converted.get(Calendar.MINUTE) < 10 ? "0" : "") + converted.get(Calendar.MINUTE);
            converted.setTimeInMillis(CommonUtils.convertTimeMillis(getupTime));
            mGetupTime = converted.get(Calendar.HOUR_OF_DAY) + ":" + (converted.get(Calendar.MINUTE) < 10 ? "0" : "") + converted.get(Calendar.MINUTE);
        } else {
            mSleepTime = "--:--";
            mDeepSleep = "--:--";
            mLightSleep = "--:--";
            mAwakeTime = "--:--";
            mGetupTime = "--:--";

            mDataKey = 0;
        }

        // The views are null until onCreateView has run.
        if (mTextSleepTime != null) {
            mTextSleepTime.setText(mSleepTime);
            mTextDeepSleep.setText(mDeepSleep);
            mTextLightSleep.setText(mLightSleep);
            mTextAwakeTime.setText(mAwakeTime);
            mTextGetupTime.setText(mGetupTime);
        }

        cursor.close();

        List<Map<String, Object>> sleepList = new ArrayList<>();
        if (mDataKey != 0) {
            // Status rows are read in cursor order, and the first row's start and the last row's
            // end are taken as the data range.
            cursor = DBHelper.useSleepStatus(getContext()).selectSleepStatusList(mDataKey);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> sleepData = new HashMap<>();

                    int duration = cursor.getInt(cursor.getColumnIndex("DURATION"));
                    int status = cursor.getInt(cursor.getColumnIndex("STATUS"));
                    long endTime = cursor.getLong(cursor.getColumnIndex("END_TIME"));
                    long startTime = cursor.getLong(cursor.getColumnIndex("START_TIME"));

                    sleepData.put("duration", duration);
                    sleepData.put("status", status);

                    Calendar converted = Calendar.getInstance();
                    // START_TIME and END_TIME are in seconds, hence the multiplication by 1000 to
                    // get millis; each is stored as a date-time string.
                    converted.setTimeInMillis(startTime * 1000L);
                    sleepData.put("startTime", CommonUtils.convertDateTimeStr(startTime * 1000L));
                    sleepData.put("endTime", CommonUtils.convertDateTimeStr(endTime * 1000L));

                    sleepList.add(sleepData);
                }
                Logger.test(TAG, "sleepList[" + mDataKey + "] = " + sleepList);

                String startTimeStr = sleepList.get(0).get("startTime").toString();
                String endTimeStr = sleepList.get(sleepList.size() - 1).get("endTime").toString();
                // The stored strings are parsed back to millis to form the data range.
                dataStart = CommonUtils.convertTimeMillis(startTimeStr);
                dataEnd = CommonUtils.convertTimeMillis(endTimeStr);

                Calendar converted = Calendar.getInstance();
                mSleepIntervalTime = new String[8];
                long dataStart2 = dataStart;
                long dataEnd2 = dataEnd;
                // Round the graph range out to whole hours
                graphStart = (dataStart2 / 3600000) * 3600000;
                converted.setTimeInMillis(graphStart);
                // Adding 3599000 before dividing rounds up unless the end is already on the hour:
                // 06:40 becomes 07:00, while 07:00 stays 07:00.
                graphEnd = ((dataEnd2 + 3599000L) / 3600000) * 3600000;
                converted.setTimeInMillis(graphEnd);
                int hourCount = (int) (graphEnd - graphStart) / 3600000;
                // Widen the range until the hour count divides evenly by 3, 4 or 5
                while (hourCount % 3 > 0 && hourCount % 4 > 0 && hourCount % 5 > 0) {
                    // Each step adds an hour on the side with the smaller gap, comparing the gap
                    // before the start with the gap after the end. Data from 23:10 to 05:40 gives
                    // 23:00 to 06:00, which is 7 hours; the start gap is 10 minutes against 20 at
                    // the end, so graphStart moves to 22:00, and 8 hours ends the loop. A 0-hour
                    // span exits at once, since 0 % 3 is 0.
                    if (dataStart2 - graphStart < graphEnd - dataEnd2) {
                        graphStart -= 3600000;
                    } else {
                        graphEnd += 3600000;
                    }
                    hourCount = (int) (graphEnd - graphStart) / 3600000;
                }

                int hourInterval;
                int gradCount;
                // 5 is tried before 4 and 3, so 20 hours gives five 4-hour steps and 12 hours
                // gives four 3-hour steps; gradCount then becomes one more than the step count so
                // both ends get a label.
                if (hourCount % 5 == 0) {
                    hourInterval = hourCount / (gradCount = 5);
                    gradCount++;
                } else if (hourCount % 4 == 0) {
                    hourInterval = hourCount / (gradCount = 4);
                    gradCount++;
                } else {
                    hourInterval = hourCount / (gradCount = 3);
                    gradCount++;
                }

                // Labels are bare hour-of-day numbers, e.g. 22:00 to 06:00 in 2-hour steps yields
                // 22, 0, 2, 4, 6.
                mSleepIntervalTime = new String[gradCount];
                converted.setTimeInMillis(graphStart);
                mSleepIntervalTime[0] = converted.get(Calendar.HOUR_OF_DAY) + "";

                long graphTime = graphStart;
                for (int i = 1; i < gradCount; i++) {
                    graphTime += hourInterval * 3600000;
                    converted.setTimeInMillis(graphTime);
                    String time = CommonUtils.convertDateTimeStr(graphTime);
                    mSleepIntervalTime[i] = converted.get(Calendar.HOUR_OF_DAY) + "";
                }
            } else {
                dataStart = 0;
                dataEnd = 0;
            }
            cursor.close();

        } else {
            dataStart = 0;
            dataEnd = 0;
        }

        // Each status row expands into duration entries of status - 1, e.g. rows (duration 3,
        // status 2) and (duration 2, status 1) give [1, 1, 1, 0, 0]; with no rows the array is
        // empty.
        mChartData = new int[sleepData_toDayTotalCount(sleepList)];
        int index = 0;
        for (Map<String, Object> sleepData : sleepList) {
            int duration = (int) sleepData.get("duration");
            int status = (int) sleepData.get("status");

            for (int i = 0; i < duration; i++) {
                mChartData[index] = status - 1;
                index++;
            }
        }

        // The chart gets the new data only when the view exists; otherwise onCreateView passes in
        // the cached fields.
        if (mSleepChart != null) {
            mSleepChart.setData(mChartData, mSleepIntervalTime, dataStart, dataEnd, graphStart, graphEnd);
        }
    }

    /**
     * Sum of all durations, which sizes mChartData so the expansion loop fills it exactly.
     */
    private int sleepData_toDayTotalCount(List<Map<String, Object>> sleepList) {
        int totalCount = 0;
        for (Map<String, Object> sleepData : sleepList) {
            totalCount += (int) sleepData.get("duration");
        }
        return totalCount;
    }

    /**
     * True only on API 14 and later when the device reports neither a permanent menu key nor a
     * hardware back key; earlier versions always give false.
     */
    public static boolean isScreenSoftKey(Context context) {
        boolean result = false;
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!hasMenuKey && !hasBackKey) {
                result = true;
            }
        }
        return result;
    }

    public String getmDate() {
        return mDate;
    }

    /**
     * Only stores the date; the display changes on the next update call.
     */
    public void setmDate(String mDate) {
        this.mDate = mDate;
    }


}
