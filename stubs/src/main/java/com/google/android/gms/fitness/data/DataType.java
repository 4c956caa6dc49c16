// Stand-in for Google Fit's DataType: a named kind of data and the fields each of its points holds.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

/**
 * Each constant pairs a type name with one field; the field list is fixed-size, and DataPoint
 * sizes and indexes its values by it.
 */
public final class DataType {
    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", Field.FIELD_WEIGHT);
    public static final DataType TYPE_BODY_FAT_PERCENTAGE = new DataType("com.google.body.fat.percentage", Field.FIELD_PERCENTAGE);
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", Field.FIELD_CALORIES);
    public static final DataType TYPE_STEP_COUNT_CUMULATIVE = new DataType("com.google.step_count.cumulative", Field.FIELD_STEPS);
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", Field.FIELD_DISTANCE);
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", Field.FIELD_BPM);

    private final String mName;
    private final List<Field> mFields;

    private DataType(String name, Field... fields) {
        mName = name;
        mFields = Arrays.asList(fields);
    }

    public String getName() {
        return mName;
    }

    public List<Field> getFields() {
        return mFields;
    }
}
