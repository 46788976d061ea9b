/*
 * Extends the Firebase instance-ID service only to log its creation and destruction under the
 * "BelriniaLogs" tag; it handles no token events itself.
 */
package com.belrinia.buyer.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseTokenService extends FirebaseInstanceIdService {

    String logPrefix = "FIREBASE_TOKEN_SERVICE : ";

    public FirebaseTokenService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("BelriniaLogs", logPrefix+"Created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("BelriniaLogs", logPrefix+"Destroyed");
    }
}
