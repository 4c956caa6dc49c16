// Stand-in for Google Fit's DataSource: which app wrote a data set, of which type.
package com.google.android.gms.fitness.data;

public final class DataSource {
    public static final int TYPE_RAW = 0;

    private final String mAppPackageName;
    private final DataType mDataType;
    private final String mName;
    private final int mType;

    private DataSource(Builder b) {
        mAppPackageName = b.mAppPackageName;
        mDataType = b.mDataType;
        mName = b.mName;
        mType = b.mType;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public DataType getDataType() {
        return mDataType;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public static final class Builder {
        private String mAppPackageName;
        private DataType mDataType;
        private String mName = "";
        private int mType = -1;

        public Builder setAppPackageName(String packageName) {
            mAppPackageName = packageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public DataSource build() {
            // No checks here; Google Fit's build() throws IllegalStateException when no data type
            // is set or the type is still negative.
            return new DataSource(this);
        }
    }
}
