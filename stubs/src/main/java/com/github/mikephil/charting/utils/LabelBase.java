// Stand-in for the 1.x chart library's LabelBase: text style of a chart's axis labels.
package com.github.mikephil.charting.utils;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class LabelBase {
    private float mTextSize = 10f;
    private Typeface mTypeface;
    private int mTextColor = Color.BLACK;

    /** In sp. */
    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}
