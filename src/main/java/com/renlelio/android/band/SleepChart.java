/*
 * Custom view that draws a sleep timeline: each entry of an int array is one minute of light, deep
 * or awake sleep, placed on a time axis and topped by evenly spaced time labels. Callers supply
 * data through a setData overload, which stores the arrays and requests a redraw with
 * postInvalidate; onDraw then reads those fields. Nothing is drawn unless a non-empty label array
 * has been set.
 */
package com.renlelio.android.band;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SleepChart extends View {

    /**
     * dpToPx reads this field, so initComponent must assign it before any size conversion.
     */
    private Context context;
    private Paint awakePaint;
    private Paint lightPaint;
    private Paint deepPaint;
    private Paint emptyPaint;

    private int[] data;
    private Paint textPaint;

    private String[] sleepIntervalTime;

    /**
     * Epoch-millisecond bounds: dataStart is the time of the first entry, and start and end bound
     * the horizontal axis; only the six-argument setData assigns them.
     */
    private long dataStart = 0;
    private long dataEnd = 0;
    private long start = 0;
    private long end = 0;

    public SleepChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public SleepChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    /**
     * Both constructors end here and build every paint; the deep and awake colours start out the
     * same until a setter changes one.
     */
    private void initComponent(Context context, AttributeSet attrs) {
        this.context = context;

        lightPaint = new Paint();
        lightPaint.setAntiAlias(true);
        lightPaint.setColor(Color.parseColor("#576383"));

        deepPaint = new Paint();
        deepPaint.setAntiAlias(true);
        deepPaint.setColor(Color.parseColor("#00dad7"));

        awakePaint = new Paint();
        awakePaint.setAntiAlias(true);
        awakePaint.setColor(Color.parseColor("#00dad7"));

        emptyPaint = new Paint();
        emptyPaint.setAntiAlias(true);
        emptyPaint.setColor(Color.parseColor("#FFFFFF"));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#9199b0"));
        // This calls dpToPx, which needs context, so the context assignment must stay at the top
        // of the method.
        textPaint.setTextSize(dpToPx(10));
    }

    /**
     * The colour string goes through Color.parseColor, which throws IllegalArgumentException on an
     * unknown format.
     */
    public void setDeepColor(String color) {
        deepPaint.setColor(Color.parseColor(color));
    }

    public void setLightColor(String color) {
        lightPaint.setColor(Color.parseColor(color));
    }

    public void setAwakeColor(String color) {
        awakePaint.setColor(Color.parseColor(color));
    }

    /**
     * postInvalidate may be called from any thread; it schedules onDraw on the UI thread.
     */
    public void setData(int[] data, String[] sleepIntervalTime) {
        this.data = data;
        this.sleepIntervalTime = sleepIntervalTime;
        postInvalidate();
    }

    public void setData(int[] data) {
        this.data = data;
        postInvalidate();
    }

    public void initialize() {
        postInvalidate();
    }

    public void setData(int [] data, String[] sleepIntervalTime, long dataStart, long dataEnd, long start, long end) {
        this.data = data;
        this.sleepIntervalTime = sleepIntervalTime;
        this.dataStart = dataStart;
        this.dataEnd = dataEnd;
        this.start = start;
        this.end = end;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (sleepIntervalTime != null && sleepIntervalTime.length > 0) {

            int margin = dpToPx(15);
            int totalHeight = getHeight();
            int totalWidth = getWidth() - margin * 2;

            double min = (double)start;
            double max = (double) end;

            // For example, an eight-hour axis gives a range of 28,800,000 ms.
            double range = max - min;

            // each data entry covers one minute starting at dataStart
            for(int i = 0; i < data.length; i++) {
                double y = 0;
                Paint paint = null;
                // Value 1 is light, 2 is deep, and anything else, including 0, counts as awake; a
                // smaller y gives a taller bar that reaches down to the bottom edge.
                switch (data[i]) {
                    case 1: // light
                        y = totalHeight * 0.5;
                        paint = lightPaint;
                        break;
                    case 2: // deep
                        y = totalHeight * 0.2;
                        paint = deepPaint;
                        break;
                    default: // awake
                        y = totalHeight * 0.8;
                        paint = awakePaint;
                        break;
                }

                // Awake minutes leave a gap instead of a bar.
                if (paint != awakePaint) {
                    // Time maps linearly into the padded width: with start equal to dataStart, an
                    // 8-hour range, 300 px of width and a 15 px margin, entry 60 starts at
                    // 3,600,000 / 28,800,000 × 300 + 15 = 52.5 px and ends one minute later.
                    canvas.drawRect(
                            (float) (((double)(dataStart + (60000L * i)) - min) / range * (double)totalWidth + (double)margin),
                            (float) y,
                            (float) (((double)(dataStart + (60000L * (i + 1))) - min) / range * (double)totalWidth + (double)margin),
                            totalHeight,
                            paint);
                }
            }

            int w = getWidth() / (sleepIntervalTime.length - 1) ;
            // Labels are spread across the width minus 30 dp, so n labels give n-1 equal gaps; 330
            // px at density 1 with five labels gives a 75 px step.
            int intervalStep = (getWidth()-dpToPx(30)) / (sleepIntervalTime.length - 1) ;
            for (int i=0; i < sleepIntervalTime.length; i++) {
                String d = sleepIntervalTime[i];
                int x = i * intervalStep;
                // The text baseline sits at 13 dp with a 13 dp inset, and under each label a 1 dp
                // wide, 2 dp tall tick sits 15 dp in.
                canvas.drawText(d, x + dpToPx(13), dpToPx(13), textPaint);
                canvas.drawRect(x + dpToPx(15), dpToPx(20), x + dpToPx(16), dpToPx(22), textPaint);
            }
        }

        if (data != null) {


            int wSize = getWidth() / 12;

            int e = getWidth() / 8;

        }

        super.onDraw(canvas);
    }

    private Paint getPaint(int value) {
        switch (value) {
            case 0 :
                return awakePaint;
            case 1 :
                return lightPaint;
            case 2 :
                return deepPaint;
            case 4 :
                return emptyPaint;
            default :
                return deepPaint;
        }
    }

    /**
     * Converts dp to pixels for the current display density and truncates toward zero.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
