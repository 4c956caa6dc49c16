// Stand-in for the 1.x chart library's LineRadarDataSet: the line width and fill shared by line and radar sets.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Holds the line width, fill colour, fill alpha and fill switch; each setter stores its value
 * unchanged.
 */
public abstract class LineRadarDataSet<T extends Entry> extends DataSet<T> {
    private float mLineWidth = 1f;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    private boolean mDrawFilled;

    public LineRadarDataSet(List<T> yVals, String label) {
        super(yVals, label);
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }
}
