// Stand-in for Google Fit's SessionInsertRequest: a session and the data sets to store with it.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;

public final class SessionInsertRequest {
    private final Session mSession;
    private final List<DataSet> mDataSets;

    private SessionInsertRequest(Builder b) {
        mSession = b.mSession;
        mDataSets = b.mDataSets;
    }

    public Session getSession() {
        return mSession;
    }

    public List<DataSet> getDataSets() {
        return mDataSets;
    }

    public static final class Builder {
        private Session mSession;
        private final List<DataSet> mDataSets = new ArrayList<>();

        public Builder setSession(Session session) {
            mSession = session;
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            mDataSets.add(dataSet);
            return this;
        }

        public SessionInsertRequest build() {
            // No checks here; Google Fit's build() throws IllegalStateException when no session
            // was set.
            return new SessionInsertRequest(this);
        }
    }
}
