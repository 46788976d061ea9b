/*
 * STAND-IN for Google Analytics v4's Tracker (com.google.android.gms.analytics.Tracker), whose
 * library no registry here serves. Not the vendor's code: send() merges the tracker's own values
 * into the hit and logs it; nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    static final String TAG = "AnalyticsStandIn";

    private final Map<String, String> values = new HashMap<>();

    Tracker() {
    }

    /**
     * Sets a value (e.g. "&uid", "&cu") that goes with every later hit.
     */
    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    /**
     * The screen name goes with every later hit, under "&cd".
     */
    public synchronized void setScreenName(String screenName) {
        values.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit;
        synchronized (this) {
            hit = new HashMap<>(values);
        }
        if (params != null) {
            hit.putAll(params);
        }
        Log.i(TAG, "hit (not sent) " + hit);
    }
}
