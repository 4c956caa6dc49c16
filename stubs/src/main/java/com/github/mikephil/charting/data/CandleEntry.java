// Stand-in for the 1.x chart library's CandleEntry: an entry whose value is its high.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    public CandleEntry(int xIndex, float high) {
        super(high, xIndex);
    }

    public float getHigh() {
        return getVal();
    }
}
