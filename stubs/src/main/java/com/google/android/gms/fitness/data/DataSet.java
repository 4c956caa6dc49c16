// Stand-in for Google Fit's DataSet: the points one data source wrote.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
    private final DataSource mDataSource;
    private final List<DataPoint> mDataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource) {
        mDataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource);
    }

    public DataPoint createDataPoint() {
        return new DataPoint(mDataSource.getDataType());
    }

    /**
     * The point is not checked; Google Fit's add() rejects a point whose data source differs from
     * this set's.
     */
    public void add(DataPoint point) {
        mDataPoints.add(point);
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public DataType getDataType() {
        return mDataSource.getDataType();
    }

    public List<DataPoint> getDataPoints() {
        return mDataPoints;
    }
}
