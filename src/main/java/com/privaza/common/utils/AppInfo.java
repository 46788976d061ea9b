package com.privaza.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class AppInfo {

    /**
     * The installed version name, or "" when the package lookup fails.
     */
    public static final String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }
}
