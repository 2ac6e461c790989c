/*
 * Turns package names into user-visible application labels through PackageManager and tests
 * whether a package is installed. getApplicationName falls back to a localized string resource,
 * while getApplicationLabelOrUnknown, which getApplicationNames calls once per map key, falls back
 * to the literal "(unknown)".
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.samsung.android.game.gamelive.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageUtil {

    // Get application name.
    public static String getApplicationName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String appName = null;

        // When getPackageManager returns null the lookup is skipped and appName stays null, so the
        // fallback below supplies the result.
        if (pm != null) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                appName = pm.getApplicationLabel(info).toString();
            } catch (PackageManager.NameNotFoundException e) {
                AppLog.debug("GameLive-PackageUtil", "getApplicationNameFromPackage  =" + packageName + "throws NameNotFoundException, " + e);
            }
        }

        // if the package is not found, return the name for uninstalled games.
        if (appName == null) {
            appName = context.getString(R.string.DREAM_GLS_UNINSTALLED_GAMES);
        }

        return appName;
    }

    // Check the whether this application is installed or not.
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether this throws matters: a known package returns normally and yields true,
            // and NameNotFoundException yields false.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getApplicationLabelOrUnknown(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // fall back to the default label
        }
        // This default survives when getApplicationInfo threw, since applicationInfo is then still
        // null.
        String label = "(unknown)"; /* default value */

        if (applicationInfo != null) {
            label = pm.getApplicationLabel(applicationInfo).toString();
        }

        return label;
    }

    /**
     * Only the map's keys are used, each giving one label in HashMap iteration order, and a
     * package that isn't found gives "(unknown)". A null map returns null and an empty map returns
     * an empty list.
     */
    public static List<String> getApplicationNames(Context context, HashMap<String, Long> packagesMap) {
        if (packagesMap == null) {
            return null;
        }

        List<String> appNames = new ArrayList<>();
        for (Map.Entry<String, Long> entry : packagesMap.entrySet()) {
            appNames.add(getApplicationLabelOrUnknown(context, entry.getKey()));
        }

        return appNames;
    }

}
