// Stand-in for the 1.x chart library's LineData: line data sets plus the limit lines drawn across them.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.LimitLine;

import java.util.ArrayList;
import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }
}
