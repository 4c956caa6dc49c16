/*
 * Draws one day of per-minute heart-rate samples as a bar chart running from midnight to midnight,
 * with hour labels every three hours. setData stores the day, the user's email and a maximum heart
 * rate, then asks for a redraw. onDraw queries the samples again on each draw, so no sample data
 * is kept between frames. Each sample becomes a rectangle: its x range comes from its time of day,
 * its height grows with the beats above 50, and calcPaint picks its color from the sample's
 * percentage of the maximum rate.
 */
package com.renlelio.android.band;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.database.DBHelper;

import java.util.Calendar;

public class HeartRateChart extends View {

    private static final String TAG = "HeartRateChart";

    private Context context;
    private String date;
    private String email;
    private int[] data;
    /**
     * Top of the vertical scale and the denominator for zone percentages; it must exceed 50 for
     * bar heights to come out positive.
     */
    private float maxHeartRate;

    private Paint zone1Paint;
    private Paint zone2Paint;
    private Paint zone3Paint;
    private Paint zone4Paint;
    private Paint zone5Paint;
    private Paint textPaint;



    /**
     * Pixels per second of the day, recomputed in onDraw from the current view width.
     */
    private float width;
    private float offset;

    public HeartRateChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public HeartRateChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    /**
     * Builds one fill paint per heart-rate zone, from zone1 up to zone5, plus the label paint. The
     * text size goes through dpToPx, which reads context, so context must be assigned first.
     */
    private void initComponent(Context context, AttributeSet attrs) {
        this.context = context;
        zone1Paint = new Paint();
        zone1Paint.setAntiAlias(true);
        zone1Paint.setColor(Color.parseColor("#a2a2a2"));
        zone2Paint = new Paint();
        zone2Paint.setAntiAlias(true);
        zone2Paint.setColor(Color.parseColor("#00d2ff"));
        zone3Paint = new Paint();
        zone3Paint.setAntiAlias(true);
        zone3Paint.setColor(Color.parseColor("#06d685"));
        zone4Paint = new Paint();
        zone4Paint.setAntiAlias(true);
        zone4Paint.setColor(Color.parseColor("#fec240"));
        zone5Paint = new Paint();
        zone5Paint.setAntiAlias(true);
        zone5Paint.setColor(Color.parseColor("#b31794"));


        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#9199b0"));
        textPaint.setTextSize(dpToPx(10));
    }

    /**
     * postInvalidate allows a call from outside the UI thread; the samples are read later, in
     * onDraw.
     */
    public void setData(String date, int maxHeartRate, String email) {
        this.date = date;
        this.maxHeartRate = maxHeartRate;
        this.email = email;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Cursor cursor = DBHelper.useBandData(getContext()).selectHR1Min(date, email);

        if (cursor != null && cursor.getCount() > 0) {
            Logger.test(TAG, "HeartRateChart 그림");
            // Midnight of the chart day, converted to epoch seconds below, is the chart's x
            // origin.
            long timeMillis = CommonUtils.convertTimeMillis(date + " 00:00:00");
            long previousSec = 0;

            long timeSec = timeMillis / 1000;
            offset = 0;
            width = getWidth() / 86400f; // 1초당 너비 구하기
            int minute = 0;
            // x position of the current bar, in seconds since midnight
            int start = 0;
            float height = 0;
            // Leaves 20 dp above a bar at the maximum rate. For example, a 240 px view with 20 dp
            // = 40 px and a maximum of 190 gives 200/140 ≈ 1.43 px per beat, so a rate of 120
            // draws about 70 × 1.43 ≈ 100 px tall.
            float ratio = (getHeight()-dpToPx(20)) / (maxHeartRate - 50f);

            while (cursor.moveToNext()) {
                String collectDate = cursor.getString(cursor.getColumnIndex("COLLECT_DATE"));
                int heartRate = cursor.getInt(cursor.getColumnIndex("HEART_RATE"));
                if (heartRate <= 0) // 데이터가 없을 때는 스킵
                    continue;
                long collectTimeMillis = CommonUtils.convertTimeMillis(collectDate);
                long collectSec = collectTimeMillis / 1000;

                // First kept sample: start is its offset from midnight in seconds. Under five
                // minutes, the bar is stretched back to x = 0, with the offset used as its width.
                if (previousSec == 0) {
                    start = (int) (collectSec - timeSec);
                    if(start < 300){
                        minute = start;
                        start = 0;
                    }
                } else {
                    // minute holds seconds here: the gap since the previous sample, which becomes
                    // this bar's width from the previous bar's right edge.
                    minute = (int) (collectSec - previousSec);
                    // After a gap over five minutes, the bar no longer reaches back to the
                    // previous sample. It starts at the collect time moved back to an earlier :x0
                    // or :x5 minute mark, keeping the seconds.
                    if(minute > 300){
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(collectSec*1000);
                        int addMinute = cal.get(Calendar.MINUTE);
                        int remainder = addMinute % 10;

                        // For example, 10:23:40 has remainder 3 and moves to 10:20:40, giving a
                        // 180 s bar. 10:25:00 has remainder 5 and moves to 10:20:00, and 10:30
                        // moves to 10:25, so an exact mark still gets a full 300 s bar.
                        if(remainder < 5) {
                            if(remainder == 0)
                                cal.add(Calendar.MINUTE, -5);
                            else
                                cal.add(Calendar.MINUTE, remainder * -1);
                        }else{
                            switch (remainder){
                                case 9: cal.add(Calendar.MINUTE, -4); break;
                                case 8: cal.add(Calendar.MINUTE, -3); break;
                                case 7: cal.add(Calendar.MINUTE, -2); break;
                                case 6: cal.add(Calendar.MINUTE, -1); break;
                                case 5: cal.add(Calendar.MINUTE, -5); break;
                            }
                        }
                        long roundedSec = cal.getTimeInMillis() / 1000;
                        minute = (int) (collectSec - roundedSec);
                        start = (int) (roundedSec - timeSec);
                    }
                }

                if (heartRate <= 50)
                    height = 0;
                else
                    height = heartRate - 50;

                // Spans x from width*start to width*(start+minute) and rises from the bottom edge.
                canvas.drawRect(width * start, getHeight() - (ratio * height), width * start + (width * minute), getHeight(), calcPaint(heartRate));
                // Moves start to this bar's right edge so the next bar continues from it.
                start += minute;
                previousSec = collectSec;
            }

            int width = getWidth();
            // Seven labels, 03:00 to 21:00, placed at eighths of the full view width (the local
            // int shadows the per-second field). Each is shifted left 13 dp and its baseline sits
            // 15 dp from the top.
            for (int i = 1; i < 8; i++) {
                int hour = i * 3;
                canvas.drawText((hour > 9 ? "" : "0") + hour + ":00", (width * i / 8) - dpToPx(13), dpToPx(15), textPaint);
            }


        } else {
            Logger.test(TAG, "cursor null");
        }
        if (cursor != null)
            cursor.close();
        super.onDraw(canvas);
    }

    /**
     * Converts dp to pixels with the display metrics, truncating the fraction.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    private int sectionMax(float percent) {
        return (int) (maxHeartRate * percent);
    }

    ;

    private boolean isSection(int collectHeart, int percent) {
        float max = maxHeartRate;
        switch (percent) {
            case 45:
                if (collectHeart > (int) (max * 45 / 100)) // 최대 심박수에 45%를 방생한 값 보다 크면
                    return true;
            case 55:
                if (collectHeart > (int) (max * 55 / 100)) // 최대 심박수에 55%를 방생한 값 보다 크면
                    return true;
            case 65:
                if (collectHeart > (int) (max * 65 / 100)) // 최대 심박수에 65%를 방생한 값 보다 크면
                    return true;
            case 85:
                if (collectHeart > (int) (max * 85 / 100)) // 최대 심박수에 85%를 방생한 값 보다 크면
                    return true;
        }
        return false;
    }

    ;

    private void test_printPercentUnit(int percent) {
        float max = maxHeartRate;
        switch (percent) {
            case 45:
                break;
            case 65:
                break;
            case 75:
                break;
            case 85:
                break;
        }
    }

    /**
     * Picks the paint from the truncated percentage of maxHeartRate; for example, 130 of 190 is 68
     * percent, which gives zone4. Any rate of 80 or below falls back to zone1 whatever its
     * percentage, so 80 of 160 (50 percent) is zone1, not zone2.
     */
    private Paint calcPaint(int heartRate) {
        int percent = (int) (((float) heartRate / (float) maxHeartRate) * 100f);
        Paint paint = zone1Paint;

        if (percent >= 85) {
            paint = zone5Paint;
        } else if (percent >= 65) {
            paint = zone4Paint;
        } else if (percent >= 55) {
            paint = zone3Paint;
        } else if (percent >= 45) {
            paint = zone2Paint;
        }

        if (heartRate <= 80)
            paint = zone1Paint;

        return paint;
    }

    ;

}
