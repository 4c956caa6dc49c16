// Stand-in for Play services' Api: the name of an API a client is built with.
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
