package com.samsung.android.game.libse;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class SePackageManager {

    public static int ICON_TRAY_SQUICLE_MODE = 1;

    /**
     * NameNotFoundException reaches the caller; a NullPointerException from the lookup is printed,
     * and null is returned.
     */
    public static Drawable getApplicationIconForIconTray(PackageManager pm, String package_name, int mode)
            throws PackageManager.NameNotFoundException {
        Drawable drawable = null;
        try {
            drawable = pm.semGetApplicationIconForIconTray(package_name, mode);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return drawable;
    }
}
