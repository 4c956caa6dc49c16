// Stand-in for the 1.x chart library's DataSet: a labelled list of entries drawn in one colour.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> mYVals;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getEntryCount() {
        return mYVals.size();
    }

    /** The entry at this x index, or null when the set has none there. */
    public T getEntryForXIndex(int xIndex) {
        for (T e : mYVals) {
            if (e.getXIndex() == xIndex) return e;
        }
        return null;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
