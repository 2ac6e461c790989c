package com.samsung.android.game.libsdl;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import unnamed.SeReflect;

public class SdlPackageManager {
    public static int ICON_TRAY_SQUICLE_MODE = 1;
    /**
     * Called by reflection: null where the method is absent or the lookup fails (an unknown package
     * included), and a NullPointerException from the lookup gives null.
     */
    public static Drawable getApplicationIconForIconTray(PackageManager obj, String str, int mode) throws PackageManager.NameNotFoundException {
        Drawable result = null;
        try {
            result = (Drawable) SeReflect.invoke(PackageManager.class, obj, "getApplicationIconForIconTray",
                    new Class[]{String.class, int.class}, str, mode);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }
}
