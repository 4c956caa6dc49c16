// Stand-in for Google Analytics' Tracker: keeps the screen name and logs each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String mId;
    private String mScreenName;

    Tracker(String id) {
        mId = id;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", mId + " screen=" + mScreenName + " hit=" + hit);
    }
}
