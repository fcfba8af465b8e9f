// Stand-in for Google Analytics: hands out trackers that log their hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A tracker configured by an xml resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker("config:" + configResId);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
