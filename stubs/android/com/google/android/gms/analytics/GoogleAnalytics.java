package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (play-services-analytics is served by no registry here): hands out
 * Trackers that log their hits and upload nothing.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /** The tracker configured by the given XML resource (the configuration is not read). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
