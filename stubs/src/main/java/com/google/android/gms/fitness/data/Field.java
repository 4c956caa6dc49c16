// Stand-in for Google Fit's Field: one named value of a data type, integer or float.
package com.google.android.gms.fitness.data;

/**
 * Each constant fixes a field's name and format, and Value.setFloat or setInt throws when the
 * format differs.
 */
public final class Field {
    public static final int FORMAT_INT32 = 1;
    public static final int FORMAT_FLOAT = 2;

    public static final Field FIELD_WEIGHT = new Field("weight", FORMAT_FLOAT);
    public static final Field FIELD_PERCENTAGE = new Field("percentage", FORMAT_FLOAT);
    public static final Field FIELD_CALORIES = new Field("calories", FORMAT_FLOAT);
    public static final Field FIELD_STEPS = new Field("steps", FORMAT_INT32);
    public static final Field FIELD_DISTANCE = new Field("distance", FORMAT_FLOAT);
    public static final Field FIELD_BPM = new Field("bpm", FORMAT_FLOAT);

    private final String mName;
    private final int mFormat;

    private Field(String name, int format) {
        mName = name;
        mFormat = format;
    }

    public String getName() {
        return mName;
    }

    public int getFormat() {
        return mFormat;
    }
}
