/*
 * Reads this app's own version name and code from PackageManager, with fallbacks, and checks the
 * platform API level. Each reader has its own fallback. getVersionName catches any exception,
 * including one from a null context, and returns "0.00.00". getVersionCode returns 0 for a null
 * context or a missing package. getVersionNameSafe returns "0" in the same cases.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class VersionUtil {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            AppLog.debug("GameLive-VersionUtil", "getNowVersion Exception " + e);
            return "0.00.00";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            if (context == null) {
                return 0;
            }
            // The null check sits inside the try, but it returns before any PackageManager call.
            // Only NameNotFoundException is caught here.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.debug("GameLive-VersionUtil", "getNowVersion Exception " + e);
            return 0;
        }
    }

    public static String getVersionNameSafe(Context context) {
        String version = "0";
        if (context == null) {
            return version;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.debug("GameLive-VersionUtil", "getNowVersion Exception " + e);
            return version;
        }
    }

    public static boolean isAndroidNougatOrLater() {
        // N is API level 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
