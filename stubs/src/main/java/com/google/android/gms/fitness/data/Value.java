// Stand-in for Google Fit's Value: one field of a data point, held as an int or a float.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int mFormat;
    private float mValue;

    Value(int format) {
        mFormat = format;
    }

    public void setFloat(float value) {
        if (mFormat != Field.FORMAT_FLOAT) throw new IllegalStateException("not a float field");
        mValue = value;
    }

    public void setInt(int value) {
        if (mFormat != Field.FORMAT_INT32) throw new IllegalStateException("not an int field");
        mValue = value;
    }

    public float asFloat() {
        return mValue;
    }

    public int asInt() {
        return (int) mValue;
    }
}
