// Stand-in for the 1.x chart library's ChartData: the x labels and the data sets a chart shows.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Keeps the lists it is given and walks every entry on each y call; with no entries getYMin and
 * getYMax give 0.
 */
public abstract class ChartData<D extends DataSet<? extends Entry>> {
    private final List<String> mXVals;
    private final List<D> mDataSets;

    public ChartData(List<String> xVals, List<D> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<D> getDataSets() {
        return mDataSets;
    }

    public boolean removeDataSet(D dataSet) {
        return mDataSets.remove(dataSet);
    }

    /** Number of entries over all data sets. */
    public int getYValCount() {
        int count = 0;
        for (D set : mDataSets) count += set.getEntryCount();
        return count;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (D set : mDataSets) for (Entry e : set.getYVals()) min = Math.min(min, e.getVal());
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (D set : mDataSets) for (Entry e : set.getYVals()) max = Math.max(max, e.getVal());
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}
