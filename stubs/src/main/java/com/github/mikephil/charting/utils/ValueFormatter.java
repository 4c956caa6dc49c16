// Stand-in for the 1.x chart library's ValueFormatter: turns a value into the text a chart draws.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
