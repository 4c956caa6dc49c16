// Stand-in for Google Fit's DataPoint: a time (or interval) and one value per field of its data type.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType mDataType;
    private final Value[] mValues;
    private long mStartNanos;
    private long mEndNanos;

    DataPoint(DataType dataType) {
        mDataType = dataType;
        List<Field> fields = dataType.getFields();
        mValues = new Value[fields.size()];
        for (int i = 0; i < mValues.length; i++) mValues[i] = new Value(fields.get(i).getFormat());
    }

    public DataPoint setTimestamp(long time, TimeUnit unit) {
        mStartNanos = mEndNanos = unit.toNanos(time);
        return this;
    }

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        mStartNanos = unit.toNanos(start);
        mEndNanos = unit.toNanos(end);
        return this;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(mStartNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(mEndNanos, TimeUnit.NANOSECONDS);
    }

    /** The value of a field of this point's data type; any other field is refused. */
    public Value getValue(Field field) {
        int i = mDataType.getFields().indexOf(field);
        if (i < 0) throw new IllegalArgumentException(field.getName() + " is not a field of " + mDataType.getName());
        return mValues[i];
    }

    /** Sets the float fields in the data type's field order. */
    public DataPoint setFloatValues(float... values) {
        for (int i = 0; i < values.length; i++) mValues[i].setFloat(values[i]);
        return this;
    }

    public DataType getDataType() {
        return mDataType;
    }
}
