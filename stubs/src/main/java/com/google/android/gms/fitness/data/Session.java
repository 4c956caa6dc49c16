// Stand-in for Google Fit's Session: a named, timed activity the data sets belong to.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {
    private final String mName;
    private final String mDescription;
    private final String mIdentifier;
    private final String mActivity;
    private final long mStartMillis;
    private final long mEndMillis;

    private Session(Builder b) {
        mName = b.mName;
        mDescription = b.mDescription;
        mIdentifier = b.mIdentifier;
        mActivity = b.mActivity;
        mStartMillis = b.mStartMillis;
        mEndMillis = b.mEndMillis;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getActivity() {
        return mActivity;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(mStartMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(mEndMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private String mName;
        private String mDescription = "";
        private String mIdentifier;
        private String mActivity = "unknown";
        private long mStartMillis;
        private long mEndMillis;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            mIdentifier = identifier;
            return this;
        }

        public Builder setActivity(String activity) {
            mActivity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            mStartMillis = unit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            mEndMillis = unit.toMillis(time);
            return this;
        }

        public Session build() {
            // No checks here; Google Fit's build() throws IllegalStateException without a positive
            // start time or with an end before it.
            return new Session(this);
        }
    }
}
