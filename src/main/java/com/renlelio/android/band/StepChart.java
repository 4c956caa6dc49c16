/*
 * Draws a bar chart of the values given to setData, with alternating bar colors. Values are scaled
 * so the largest reaches the top of the area below a 30dp band, and hour labels 03:00 to 21:00 run
 * across that band.
 */
package com.renlelio.android.band;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class StepChart extends View {

    private float[] data;
    private float max;

    private Paint chartPaint;
    private Paint chartEvenPaint;
    private Paint textPaint;
    private float offset;

    private Context context;
    private int width;

    public StepChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public StepChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    private void initComponent(Context context, AttributeSet attrs) {
        this.context = context;

        chartPaint = new Paint();
        chartPaint.setAntiAlias(true);
        chartPaint.setColor(Color.parseColor("#4e5d81"));
        chartEvenPaint = new Paint();
        chartEvenPaint.setAntiAlias(true);
        chartEvenPaint.setColor(Color.parseColor("#a2a2a2"));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#9199b0"));
        textPaint.setTextSize(dpToPx(10));
    }

    /**
     * Finds the maximum used for scaling and keeps the array by reference; postInvalidate lets
     * callers outside the UI thread request a redraw.
     */
    public void setData(float[] data) {
        max = 0;
        for(int i = 0 ; i < data.length ; i++) {
            max = data[i] > max? data[i] : max;
        }
        this.data = data;

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(data != null) {
            float height = getHeight() - dpToPx(30);
            float mhi = height / max;
            int width = getWidth();
            for(int i = 0 ; i < data.length ; i++) {
                // The width is cut into 24 slots, and each bar fills the middle four sixths of its
                // slot using integer arithmetic: at 1440 px bar 0 spans 10 to 50 and bar 1 spans
                // 70 to 110.
                canvas.drawRect(width * (i * 6 + 1) / 24 / 6, getHeight() - (data[i] * mhi), width * (i * 6 + 5) / 24 / 6, getHeight(), i % 2 == 0 ? chartPaint: chartEvenPaint);
            }

            // Seven labels sit at each eighth of the width, i.e. every 3 hours on the 24-slot
            // axis, shifted left by 13dp and drawn on a 15dp baseline.
            for(int i = 1 ; i < 8 ; i++) {
                int time = i * 3;
                canvas.drawText((time > 9? time+"" : ("0" + time)) + ":00", width * i / 8 - dpToPx(13), dpToPx(15), textPaint);
            }
        }

        super.onDraw(canvas);
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

}
