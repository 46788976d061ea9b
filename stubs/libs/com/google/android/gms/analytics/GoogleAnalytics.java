/*
 * STAND-IN for Google Analytics v4 (com.google.android.gms.analytics.GoogleAnalytics), whose
 * library no registry here serves. Not the vendor's code: it only hands out trackers that keep
 * and log the hits they are given and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /**
     * The context is ignored here, and one shared instance is handed out; the library uses the
     * context to set itself up.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The configuration resource (an xml with ga_trackingId etc.) is not read: nothing is sent.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
