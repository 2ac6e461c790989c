/*
 * Reads two facts from the Android platform: the app's versionName through PackageManager, and the
 * device model from Build.MODEL.
 */
package com.iqiyi.passportsdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Util {

    /** The app's versionName, or "" when the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that can't be found maps to "", as a null versionName does.
            return "";
        }
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }
}
