package com.ixnonor.crafts;

import android.app.Application;

import learn.japanese.language.speak.R;

import m6.d_2;
import m6.k_2;

public class AnalyticsApplication extends Application {

    private k_2 tracker;

    /**
     * The tracker is created once on first use. The method is synchronized so that concurrent
     * first calls share one instance.
     */
    synchronized public k_2 getTracker() {
        if (tracker == null) {
            d_2 analytics = d_2.k(this);
            tracker = analytics.m(R.xml.global_tracker1);
        }
        return tracker;
    }
}
