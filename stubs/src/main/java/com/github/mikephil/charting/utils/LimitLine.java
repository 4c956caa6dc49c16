// Stand-in for the 1.x chart library's LimitLine: a horizontal line drawn at one y value across a line chart.
package com.github.mikephil.charting.utils;

import android.graphics.Color;
import android.graphics.DashPathEffect;

/**
 * The y value is fixed at construction; enableDashedLine builds a dash pattern of line and space
 * lengths, and the label sits right by default.
 */
public class LimitLine {
    public enum LimitLabelPosition {
        LEFT, RIGHT
    }

    private final float mLimit;
    private float mLineWidth = 2f;
    private int mLineColor = Color.RED;
    private DashPathEffect mDashPathEffect;
    private boolean mDrawValue = true;
    private LimitLabelPosition mLabelPosition = LimitLabelPosition.RIGHT;

    public LimitLine(float limit) {
        mLimit = limit;
    }

    public float getLimit() {
        return mLimit;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public DashPathEffect getDashPathEffect() {
        return mDashPathEffect;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public boolean isDrawValueEnabled() {
        return mDrawValue;
    }

    public void setDrawValue(boolean enabled) {
        mDrawValue = enabled;
    }

    public LimitLabelPosition getLabelPosition() {
        return mLabelPosition;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        mLabelPosition = position;
    }
}
