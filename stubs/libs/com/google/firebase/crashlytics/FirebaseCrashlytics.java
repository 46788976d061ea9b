/*
 * STAND-IN for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics), which
 * no registry here serves. Not the vendor's code: recorded exceptions are only logged.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * The library would keep this as a non-fatal report to upload; here it is only logged.
     */
    public void recordException(Throwable throwable) {
        Log.w("CrashlyticsStandIn", "recorded exception (not sent)", throwable);
    }
}
