// Stand-in for the 1.x chart library's selection callback: a chart calls it when a value is selected (tap or highlight) or the selection is cleared.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
