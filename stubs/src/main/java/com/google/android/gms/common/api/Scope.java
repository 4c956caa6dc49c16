// Stand-in for Play services' Scope: an OAuth scope a client asks for.
package com.google.android.gms.common.api;

public final class Scope {
    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }

    @Override
    public String toString() {
        return mUri;
    }
}
