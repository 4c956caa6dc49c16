// Stand-in for Google Analytics (Play services): hands out Trackers that log their hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleAnalytics();
        return sInstance;
    }

    /** configResId names the tracker's XML configuration; the stand-in keeps it as the tracker's id. */
    public Tracker newTracker(int configResId) {
        return new Tracker(String.valueOf(configResId));
    }
}
