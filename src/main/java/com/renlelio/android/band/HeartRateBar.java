/*
 * Draws a horizontal bar split into five coloured zones whose widths are percentages from setData,
 * labelling each zone of at least 11%. setData stores the array and calls postInvalidate, which
 * schedules onDraw and may be called from any thread.
 */
package com.renlelio.android.band;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.renlelio.android.component.Logger;

public class HeartRateBar extends View {

    /**
     * One paint per zone, drawn left to right.
     */
    private Paint zone1Paint, zone2Paint, zone3Paint, zone4Paint, zone5Paint ;
    private Paint textPaint;
    private Context context;
    private int[] data ;
    private int width ;
    private float adjust, offset;

    public HeartRateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public HeartRateBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    private void initComponent(Context context, AttributeSet attrs) {
        this.context = context;
        zone1Paint = new Paint() ;
        zone1Paint.setAntiAlias(true) ;
        zone1Paint.setColor(Color.parseColor("#a2a2a2"));

        zone2Paint = new Paint() ;
        zone2Paint.setAntiAlias(true) ;
        zone2Paint.setColor(Color.parseColor("#00d2ff"));

        zone3Paint = new Paint() ;
        zone3Paint.setAntiAlias(true) ;
        zone3Paint.setColor(Color.parseColor("#06d685"));

        zone4Paint = new Paint() ;
        zone4Paint.setAntiAlias(true) ;
        zone4Paint.setColor(Color.parseColor("#fec240"));

        zone5Paint = new Paint() ;
        zone5Paint.setAntiAlias(true) ;
        zone5Paint.setColor(Color.parseColor("#b31794"));

        textPaint = new Paint();
        textPaint.setAntiAlias(true) ;
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        // The label size is 14 dp, converted to pixels for this display.
        textPaint.setTextSize(dpToPx(14));
    }

    /**
     * data needs at least five percentage entries. The array is kept by reference, so later
     * changes to it appear on the next redraw.
     */
    public void setData(int[] data) {
        this.data = data ;
        postInvalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until setData is called, nothing is drawn.
        if (data != null) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();

            // Each zone edge is cumulative, and integer division rounds down. For example, with
            // width 300 and data starting 20, 30, zone1X is 60 and zone2X is 60 + 90 = 150.
            // Percentages summing below 100 leave the right end undrawn.
            int zone1X = viewWidth * data[0] / 100;
            int zone2X = zone1X + (viewWidth * data[1] / 100);
            int zone3X = zone2X + (viewWidth * data[2] / 100);
            int zone4X = zone3X + (viewWidth * data[3] / 100);
            int zone5X = zone4X + (viewWidth * data[4] / 100);

            Logger.test("Z", zone1X + ", " + zone2X + ", " + zone3X + ", " + zone4X + ", " + zone5X);

            canvas.drawRect(0, 0, zone1X, viewHeight, zone1Paint);
            canvas.drawRect(zone1X, 0, zone2X, viewHeight, zone2Paint);
            canvas.drawRect(zone2X, 0, zone3X, viewHeight, zone3Paint);
            canvas.drawRect(zone3X, 0, zone4X, viewHeight, zone4Paint);
            canvas.drawRect(zone4X, 0, zone5X, viewHeight, zone5Paint);

            // Labels are drawn only for zones of 11% or more so narrow zones stay clean. Each
            // label starts 10 dp inside its zone, with its baseline set half the text size below
            // the middle of the bar.
            if (data[0] >= 11) {
                canvas.drawText(data[0] + "%", 0 + dpToPx(10), (viewHeight / 2) + (textPaint.getTextSize() / 2), textPaint);
            }
            if (data[1] >= 11) {
                canvas.drawText(data[1] + "%", zone1X + dpToPx(10), (viewHeight / 2) + (textPaint.getTextSize() / 2), textPaint);
            }
            if (data[2] >= 11) {
                canvas.drawText(data[2] + "%", zone2X + dpToPx(10), (viewHeight / 2) + (textPaint.getTextSize() / 2), textPaint);
            }
            if (data[3] >= 11) {
                canvas.drawText(data[3] + "%", zone3X + dpToPx(10), (viewHeight / 2) + (textPaint.getTextSize() / 2), textPaint);
            }
            if (data[4] >= 11) {
                canvas.drawText(data[4] + "%", zone4X + dpToPx(10), (viewHeight / 2) + (textPaint.getTextSize() / 2), textPaint);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Converts density-independent pixels to pixels and truncates the fraction.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
