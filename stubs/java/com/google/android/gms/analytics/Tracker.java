package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/*
 * Stand-in for Google Analytics (not the real SDK, whose implementation is not served): a tracker
 * that logs each hit it is sent.
 */
public class Tracker {
    public void send(Map<String, String> hit) {
        // Logs; the SDK dispatches hits.
        Log.i("Analytics", "hit " + hit);
    }
}
