/*
 * Reads the app's own version code from the package manager to use as a client id.
 */
package com.privaza.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class ClientIdHelper {

    /**
     * The client id sent with every backend call is the installed version code, 0 when the
     * package lookup fails.
     */
    public static final int getClientId(Context context) {
        // Starts at 0 so that this value is returned when getPackageInfo throws, because the catch
        // swallows every exception.
        int version = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (Exception e) {
        }
        return version;
    }
}
