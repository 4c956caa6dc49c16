// Stand-in for the 1.x chart library's RadarChart: a plain web (one spoke per x label, label-count
// rings) and one polygon per data set, scaled so the largest value reaches the outer ring.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

public class RadarChart extends Chart<RadarData> {
    private float mWebLineWidth = 2.5f, mWebLineWidthInner = 1.5f;
    private int mWebAlpha = 150;
    private boolean mRotationEnabled = true;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float[] point(int index, float fraction, float cx, float cy, float radius) {
        double angle = Math.toRadians(-90 + 360.0 * index / Math.max(1, mData.getXValCount()));
        return new float[]{cx + (float) (Math.cos(angle) * radius * fraction), cy + (float) (Math.sin(angle) * radius * fraction)};
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        setTextStyle(mXLabels);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - mPaint.getTextSize() * 2;
        int corners = mData.getXValCount(), rings = Math.max(1, mYLabels.getLabelCount() - 1);
        float max = Math.max(mData.getYMax(), 1e-6f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(122, 122, 122));
        mPaint.setAlpha(mWebAlpha);
        mPaint.setStrokeWidth(mWebLineWidth * density);
        for (int i = 0; i < corners; i++) {
            float[] p = point(i, 1, cx, cy, radius);
            canvas.drawLine(cx, cy, p[0], p[1], mPaint);
        }
        mPaint.setStrokeWidth(mWebLineWidthInner * density);
        for (int r = 1; r <= rings; r++) canvas.drawPath(polygon(new float[corners], (float) r / rings, cx, cy, radius), mPaint);
        for (RadarDataSet set : mData.getDataSets()) {
            float[] fractions = new float[corners];
            for (Entry e : set.getYVals()) if (e.getXIndex() < corners) fractions[e.getXIndex()] = e.getVal() / max;
            Path path = polygon(fractions, -1, cx, cy, radius);
            if (set.isDrawFilledEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, mPaint);
            if (mDrawYValues) {
                setTextStyle(mYLabels);
                for (Entry e : set.getYVals()) {
                    float[] p = point(e.getXIndex(), e.getVal() / max, cx, cy, radius);
                    canvas.drawText(formatValue(e.getVal()), p[0], p[1], mPaint);
                }
            }
        }
        setTextStyle(mXLabels);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < corners; i++) {
            float[] p = point(i, 1, cx, cy, radius + mPaint.getTextSize());
            canvas.drawText(mData.getXVals().get(i), p[0], p[1] + mPaint.getTextSize() / 3, mPaint);
        }
    }

    /** The polygon through each corner at its fraction of the radius (or at ring when ring >= 0). */
    private Path polygon(float[] fractions, float ring, float cx, float cy, float radius) {
        Path path = new Path();
        for (int i = 0; i < fractions.length; i++) {
            float[] p = point(i, ring >= 0 ? ring : fractions[i], cx, cy, radius);
            if (i == 0) path.moveTo(p[0], p[1]);
            else path.lineTo(p[0], p[1]);
        }
        path.close();
        return path;
    }

    /** In dp. */
    public void setWebLineWidth(float width) {
        mWebLineWidth = width;
    }

    /** In dp. */
    public void setWebLineWidthInner(float width) {
        mWebLineWidthInner = width;
    }

    public void setWebAlpha(int alpha) {
        mWebAlpha = alpha;
    }

    /** Kept; this stand-in does not rotate. */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }
}
