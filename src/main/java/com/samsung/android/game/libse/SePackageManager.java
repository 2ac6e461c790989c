package com.samsung.android.game.libse;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import unnamed.SeReflect;

public class SePackageManager {

    public static int ICON_TRAY_SQUICLE_MODE = 1;

    /**
     * Called by reflection, so null where the method is absent or the lookup fails (an unknown
     * package included); a NullPointerException from the lookup is printed, and null is returned.
     */
    public static Drawable getApplicationIconForIconTray(PackageManager pm, String package_name, int mode)
            throws PackageManager.NameNotFoundException {
        Drawable drawable = null;
        try {
            drawable = (Drawable) SeReflect.invoke(PackageManager.class, pm, "semGetApplicationIconForIconTray",
                    new Class[]{String.class, int.class}, package_name, mode);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return drawable;
    }
}
