// Stand-in for the 1.x chart library's BarDataSet: a bar series; the space percent is the share of each x slot left empty.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    private float mBarSpace = 0.15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** Fraction 0..1 of each slot left empty. */
    public float getBarSpace() {
        return mBarSpace;
    }

    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }
}
