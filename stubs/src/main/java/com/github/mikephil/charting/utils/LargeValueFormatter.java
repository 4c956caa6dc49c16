// Stand-in for the 1.x chart library's LargeValueFormatter: shortens large values with a suffix (1500 -> "1.5k").
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class LargeValueFormatter implements ValueFormatter {
    private static final String[] SUFFIX = {"", "k", "m", "b", "t"};

    @Override
    public String getFormattedValue(float value) {
        double v = value;
        int i = 0;
        while (Math.abs(v) >= 1000 && i < SUFFIX.length - 1) {
            v /= 1000;
            i++;
        }
        return new DecimalFormat("##0.#").format(v) + SUFFIX[i];
    }
}
