// Stand-in for Google Analytics: a tracker that logs each hit under the tag "Tracker".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", trackingId + " " + new TreeMap<String, String>(hit));
    }
}
