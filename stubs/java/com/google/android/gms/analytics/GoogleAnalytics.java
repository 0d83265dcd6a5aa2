package com.google.android.gms.analytics;

import android.content.Context;

/*
 * Stand-in for Google Analytics (not the real SDK, whose implementation is not served): a tracker
 * that logs each hit it is sent.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Ignores configResId; the SDK reads its tracker XML.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
