// Stand-in for the 1.x chart library's RadarDataSet: one polygon of a radar chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet extends LineRadarDataSet<Entry> {
    public RadarDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
