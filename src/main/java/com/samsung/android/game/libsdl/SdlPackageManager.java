package com.samsung.android.game.libsdl;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class SdlPackageManager {
    public static int ICON_TRAY_SQUICLE_MODE = 1;
    /**
     * A NullPointerException from the lookup gives null; NameNotFoundException still reaches the
     * caller.
     */
    public static Drawable getApplicationIconForIconTray(PackageManager obj, String str, int mode) throws PackageManager.NameNotFoundException {
        Drawable result = null;
        try {
            result = obj.getApplicationIconForIconTray(str, mode);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }
}
