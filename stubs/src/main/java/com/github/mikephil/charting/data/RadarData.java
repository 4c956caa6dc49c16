// Stand-in for the 1.x chart library's RadarData: the polygons of a radar chart, one corner per x label.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarData extends ChartData<RadarDataSet> {
    public RadarData(List<String> xVals, List<RadarDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
