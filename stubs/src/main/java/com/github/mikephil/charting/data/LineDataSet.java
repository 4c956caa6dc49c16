// Stand-in for the 1.x chart library's LineDataSet: a line series with circles at its points.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet extends LineRadarDataSet<Entry> {
    private int mCircleColor = Color.rgb(140, 234, 255);
    private float mCircleSize = 4f;
    private int mHighLightColor = Color.rgb(255, 187, 115);
    private boolean mDrawCubic;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public boolean isDrawCubicEnabled() {
        return mDrawCubic;
    }

    /** Kept; this stand-in draws straight segments either way. */
    public void setDrawCubic(boolean cubic) {
        mDrawCubic = cubic;
    }
}
