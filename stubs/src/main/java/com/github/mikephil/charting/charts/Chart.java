// Stand-in for the 1.x chart library's Chart view. Not a renderer: it keeps the data, settings and
// listeners it is given, draws plain shapes (subclasses), and turns a tap or a highlight call into
// onValueSelected(entry, dataSetIndex) / onNothingSelected() on its selection listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.LabelBase;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected Highlight[] mHighlights;
    protected final XLabels mXLabels = new XLabels();
    protected final YLabels mYLabels = new YLabels();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected ValueFormatter mValueFormatter;
    protected String mUnit = "";
    protected boolean mDrawYValues = true, mHighlightEnabled = true, mDrawUnitsInChart;
    private boolean mTouchEnabled = true, mDrawLegend = true;
    /**
     * mDescription starts empty in this stub, so onDraw draws no description until setDescription
     * is called; the library's chart starts with a placeholder description and draws it by
     * default.
     */
    private String mDescription = "", mNoDataText = "No chart data available.", mNoDataTextDescription;
    private OnChartValueSelectedListener mSelectionListener;
    private OnChartGestureListener mGestureListener;
    private final GestureDetector mGestureDetector;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new Gestures());
    }

    /** null clears the chart. */
    public void setData(T data) {
        mData = data;
        mHighlights = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        setData(null);
    }

    /** Selects the value at xIndex of data set dataSetIndex and tells the listener, as a tap does. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        highlightValues(new Highlight[]{new Highlight(xIndex, dataSetIndex)});
    }

    /** null or no matching entry clears the selection (onNothingSelected). */
    public void highlightValues(Highlight[] highs) {
        // Unlike the library, this stub calls the selection listener here, so highlightValue and
        // highlightValues report to it just as a tap does; the library's highlightValues only
        // marks the given values and redraws, and leaves the listener uncalled.
        Entry e = highs == null || highs.length == 0 ? null : getEntry(highs[0]);
        mHighlights = e == null ? null : highs;
        if (mSelectionListener != null) {
            if (e == null) mSelectionListener.onNothingSelected();
            else mSelectionListener.onValueSelected(e, highs[0].getDataSetIndex());
        }
        invalidate();
    }

    protected Entry getEntry(Highlight h) {
        if (mData == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= mData.getDataSets().size()) return null;
        return mData.getDataSets().get(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
    }

    /** The value under a touch point, or null; charts that can't be picked from answer null. */
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        return null;
    }

    /** A drag by dx pixels; charts that don't scroll ignore it. */
    protected void onDrag(float dx) {
    }

    protected abstract void drawChart(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        mPaint.setTextAlign(Paint.Align.CENTER);
        if (mData == null || mData.getYValCount() == 0) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            if (mNoDataTextDescription != null) canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f + mPaint.getTextSize() * 1.5f, mPaint);
            return;
        }
        drawChart(canvas);
        if (mDescription.length() > 0) {
            setTextStyle(mYLabels);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - 4, getHeight() - 4, mPaint);
        }
    }

    protected void setTextStyle(LabelBase labels) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(labels.getTextColor());
        mPaint.setTypeface(labels.getTypeface());
        mPaint.setTextSize(labels.getTextSize() * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Text for a value drawn in the chart, with the unit when units are drawn. */
    protected String formatValue(float value) {
        String text = mValueFormatter != null ? mValueFormatter.getFormattedValue(value) : new DecimalFormat("###,##0.0").format(value);
        return mDrawUnitsInChart ? text + mUnit : text;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) return false;
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mGestureListener != null) mGestureListener.onChartSingleTapped(e);
            Highlight h = getHighlightByTouchPoint(e.getX(), e.getY());
            highlightValues(h == null ? null : new Highlight[]{h});
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mGestureListener != null) mGestureListener.onChartDoubleTapped(e);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mGestureListener != null) mGestureListener.onChartLongPressed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mGestureListener != null) mGestureListener.onChartFling(e1, e2, velocityX, velocityY);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            onDrag(distanceX);
            return true;
        }
    }

    public XLabels getXLabels() {
        return mXLabels;
    }

    public YLabels getYLabels() {
        return mYLabels;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    public void setDrawUnitsInChart(boolean enabled) {
        mDrawUnitsInChart = enabled;
    }

    public void setDrawYValues(boolean enabled) {
        mDrawYValues = enabled;
    }

    /** Whether the selected value is marked; selection still reaches the listener. */
    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Kept; this stand-in draws no legend. */
    public void setDrawLegend(boolean enabled) {
        mDrawLegend = enabled;
    }
}
