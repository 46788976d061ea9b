/*
 * STAND-IN for FirebaseInstanceIdService (com.google.firebase.iid.FirebaseInstanceIdService), which
 * none of the firebase-iid versions served here still has. Not the vendor's code: a plain Service
 * base class that binds to nothing.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // No onTokenRefresh hook exists or is ever called here, unlike the library.
        return null;
    }
}
