// Stand-in for the 1.x chart library's Utils: number formatting.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class Utils {
    private Utils() {
    }

    /** number with digitCount decimals, and thousands separated by commas when asked: (1234, 0, true) -> "1,234". */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        StringBuilder pattern = new StringBuilder(separateThousands ? "#,##0" : "0");
        if (digitCount > 0) pattern.append('.');
        for (int i = 0; i < digitCount; i++) pattern.append('0');
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }
}
