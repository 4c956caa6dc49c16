// Stand-in for the 1.x chart library's BarLineChartBase: the x/y grid, axis labels, y range, zoom,
// drag and tap-to-select shared by the line and bar charts (plain drawing, no renderer).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.XLabels;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    protected final RectF mContent = new RectF();
    private boolean mDrawXLabels = true, mDrawYLabels = true, mDrawBorder = true, mDrawHorizontalGrid = true,
            mDrawVerticalGrid = true, mDrawGridBackground = true, mStartAtZero = true, mDragEnabled = true,
            mScaleEnabled = true, mPinchZoom, mDoubleTapToZoomEnabled = true, mHighlightIndicatorEnabled = true,
            mFixedYRange;
    private int mGridColor = Color.rgb(227, 227, 227), mBorderColor = Color.BLACK;
    private float mGridWidth = 1f, mDragOffsetX, mFixedYMin, mFixedYMax;
    /** x zoom (1 = every x slot in view) and the first x slot in view. */
    private float mScaleX = 1f, mStartX;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setData(T data) {
        super.setData(data);
        clampStart();
    }

    protected float yMin() {
        if (mFixedYRange) return mFixedYMin;
        return mStartAtZero ? Math.min(0f, mData.getYMin()) : mData.getYMin();
    }

    protected float yMax() {
        if (mFixedYRange) return mFixedYMax;
        float max = mData.getYMax();
        return max > yMin() ? max : yMin() + 1f;
    }

    protected float slotWidth() {
        return mContent.width() * mScaleX / Math.max(1, mData.getXValCount());
    }

    /** Pixel x of the middle of slot xIndex. */
    protected float xPx(float xIndex) {
        return mContent.left + (xIndex + 0.5f - mStartX) * slotWidth();
    }

    protected float yPx(float value) {
        return mContent.bottom - (value - yMin()) / (yMax() - yMin()) * mContent.height();
    }

    private float visibleSlots() {
        return mData == null ? 1 : Math.max(1, mData.getXValCount()) / mScaleX;
    }

    private void clampStart() {
        float max = mData == null ? 0 : Math.max(1, mData.getXValCount()) - visibleSlots();
        mStartX = Math.max(0, Math.min(mStartX, max));
    }

    /** Draws the data sets inside mContent (clipped). */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void drawChart(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        setTextStyle(mYLabels);
        float labelWidth = mPaint.measureText(mYLabels.getFormattedLabel(yMax())) + 8 * density;
        float textHeight = mPaint.getTextSize() + 6 * density;
        boolean top = mXLabels.getPosition() == XLabels.XLabelPosition.TOP;
        mContent.set(mDrawYLabels ? labelWidth : 4 * density, (mDrawXLabels && top ? textHeight : 0) + 8 * density,
                getWidth() - 8 * density, getHeight() - (mDrawXLabels && !top ? textHeight : 4 * density));
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        // y labels and horizontal grid
        int count = Math.max(2, mYLabels.getLabelCount());
        mPaint.setStrokeWidth(mGridWidth / 10f * density);
        for (int i = 0; i < count; i++) {
            float v = yMin() + (yMax() - yMin()) * i / (count - 1);
            if (mDrawHorizontalGrid) {
                mPaint.setColor(mGridColor);
                canvas.drawLine(mContent.left, yPx(v), mContent.right, yPx(v), mPaint);
            }
            if (mDrawYLabels) {
                setTextStyle(mYLabels);
                mPaint.setTextAlign(Paint.Align.RIGHT);
                String label = mYLabels.getFormattedLabel(v) + (mYLabels.isDrawUnitsInYLabelEnabled() ? mUnit : "");
                canvas.drawText(label, mContent.left - 4 * density, yPx(v) + mPaint.getTextSize() / 3, mPaint);
            }
        }
        // x labels (every step-th, so they don't overlap) and vertical grid
        List<String> xVals = mData.getXVals();
        setTextStyle(mXLabels);
        mPaint.setTextAlign(Paint.Align.CENTER);
        float widest = 1;
        for (String x : xVals) widest = Math.max(widest, mPaint.measureText(x));
        int step = Math.max(1, (int) Math.ceil(widest * 1.2f / slotWidth()));
        int first = (int) mStartX, last = Math.min(xVals.size() - 1, (int) Math.ceil(mStartX + visibleSlots()));
        for (int i = first; i <= last; i++) {
            float x = xPx(i);
            if (mDrawVerticalGrid) {
                mPaint.setColor(mGridColor);
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            if (mDrawXLabels && i % step == 0) {
                setTextStyle(mXLabels);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(xVals.get(i), x, top ? mContent.top - 4 * density : mContent.bottom + mPaint.getTextSize() + 2 * density, mPaint);
            }
        }
        canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas);
        if (mHighlightEnabled && mHighlightIndicatorEnabled && mHighlights != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.rgb(255, 187, 115));
            for (Highlight h : mHighlights) canvas.drawLine(xPx(h.getXIndex()), mContent.top, xPx(h.getXIndex()), mContent.bottom, mPaint);
        }
        canvas.restore();
        if (mDrawBorder) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(density);
            mPaint.setColor(mBorderColor);
            canvas.drawRect(mContent, mPaint);
        }
    }

    /** Draws each value's text above its point when y values are drawn. */
    protected void drawValues(Canvas canvas) {
        if (!mDrawYValues) return;
        setTextStyle(mYLabels);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) canvas.drawText(formatValue(e.getVal()), xPx(e.getXIndex()), yPx(e.getVal()) - 6, mPaint);
        }
    }

    /** The x slot under the touch, and of the data sets with a value there the one whose value is nearest in y. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mContent.isEmpty() || !mContent.contains(x, y)) return null;
        int xIndex = (int) Math.floor(mStartX + (x - mContent.left) / slotWidth());
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSets().size(); i++) {
            Entry e = mData.getDataSets().get(i).getEntryForXIndex(xIndex);
            if (e != null && Math.abs(yPx(e.getVal()) - y) < bestDistance) {
                bestDistance = Math.abs(yPx(e.getVal()) - y);
                best = new Highlight(xIndex, i);
            }
        }
        return best;
    }

    @Override
    protected void onDrag(float dx) {
        if (!mDragEnabled || mData == null || mContent.isEmpty()) return;
        mStartX += dx / slotWidth();
        clampStart();
        invalidate();
    }

    /** Multiplies the x zoom by scaleX (never below all slots in view); the y axis does not zoom here. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // The point x, y is ignored too: the zoom keeps the first slot in view where it was (then
        // clamps), while the library zooms about that point.
        mScaleX = Math.max(1f, mScaleX * scaleX);
        clampStart();
        invalidate();
    }

    /** Scrolls so that slot xIndex is in the middle of the view. */
    public void centerViewPort(int xIndex, float val) {
        // val is ignored, so only the x position moves, while the library also centers the view on
        // the y value val.
        mStartX = xIndex + 0.5f - visibleSlots() / 2;
        clampStart();
        invalidate();
    }

    public void setYRange(float minY, float maxY, boolean invalidate) {
        mFixedYRange = true;
        mFixedYMin = minY;
        mFixedYMax = maxY;
        if (invalidate) invalidate();
    }

    public void resetYRange(boolean invalidate) {
        mFixedYRange = false;
        if (invalidate) invalidate();
    }

    public void setStartAtZero(boolean enabled) {
        mStartAtZero = enabled;
    }

    public void setDrawXLabels(boolean enabled) {
        mDrawXLabels = enabled;
    }

    public void setDrawYLabels(boolean enabled) {
        mDrawYLabels = enabled;
    }

    public void setDrawBorder(boolean enabled) {
        mDrawBorder = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        mDrawHorizontalGrid = enabled;
    }

    public void setDrawVerticalGrid(boolean enabled) {
        mDrawVerticalGrid = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    /** Tenths of a dp. */
    public void setGridWidth(float width) {
        mGridWidth = width;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
        mHighlightIndicatorEnabled = enabled;
    }

    /** Kept; this stand-in does not pinch-zoom. */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /** Kept; this stand-in does not pinch-zoom. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /** Kept; a double tap never zooms here. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /** Kept; the view scrolls no further than its first and last slot. */
    public void setDragOffsetX(float offset) {
        mDragOffsetX = offset;
    }
}
