// Stand-in for Play services' GoogleApiClient: there is no Play services here, so connect() succeeds
// at once and calls onConnected on every registered ConnectionCallbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<Api> mApis;
    private final List<Scope> mScopes;
    private final List<ConnectionCallbacks> mCallbacks;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mApis = builder.mApis;
        mScopes = builder.mScopes;
        mCallbacks = builder.mCallbacks;
    }

    public void connect() {
        mConnected = true;
        // onConnected runs here, inside connect() and before it returns; the library connects
        // asynchronously and calls onConnected later.
        for (ConnectionCallbacks c : mCallbacks) c.onConnected(null);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean hasConnectedApi(Api api) {
        return mConnected && mApis.contains(api);
    }

    public static final class Builder {
        private final List<Api> mApis = new ArrayList<>();
        private final List<Scope> mScopes = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /** Kept out: the stand-in's connect() never fails. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            // No check that an API was added; the library's build() throws
            // IllegalArgumentException when addApi() was never called.
            return new GoogleApiClient(this);
        }
    }
}
