// Stand-in for the 1.x chart library's YLabels: how many y labels a chart draws and how it formats them.
package com.github.mikephil.charting.utils;

public class YLabels extends LabelBase {
    private ValueFormatter mFormatter = new LargeValueFormatter();
    private int mLabelCount = 6;
    private boolean mDrawUnitsInYLabel;

    public void setFormatter(ValueFormatter formatter) {
        mFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        return mFormatter.getFormattedValue(value);
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    public boolean isDrawUnitsInYLabelEnabled() {
        return mDrawUnitsInYLabel;
    }

    public void setDrawUnitsInYLabel(boolean enabled) {
        mDrawUnitsInYLabel = enabled;
    }
}
