// Stand-in for the 1.x chart library's ColorTemplate: ready-made colour lists.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {
    public static final int[] PASTEL_COLORS = {0xFFB3E5FC, 0xFFF8BBD0, 0xFFC8E6C9, 0xFFFFF9C4, 0xFFD1C4E9};
    public static final int[] VORDIPLOM_COLORS = {0xFF9CCC65, 0xFFFFEE58, 0xFFFFA726, 0xFF4FC3F7, 0xFFEF5350};

    private ColorTemplate() {
    }
}
