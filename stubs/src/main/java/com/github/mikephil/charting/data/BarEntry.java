// Stand-in for the 1.x chart library's BarEntry: the value of one bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex, Object data) {
        super(val, xIndex, data);
    }
}
