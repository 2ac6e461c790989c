/*
 * Picks the icon tray mode constant at class load and forwards icon tray lookups to
 * SePackageManager or SdlPackageManager, checking hasSemInt() on each call.
 */
package com.samsung.android.game.libwrapper;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.samsung.android.game.libsdl.SdlPackageManager;
import com.samsung.android.game.libse.SePackageManager;
import unnamed.SamsungDevice;

public class PackageManagerWrapper {

    /**
     * Replaced by the static block; on the Se path it becomes 1.
     */
    public static int ICON_TRAY_SQUICLE_MODE = -1;

    static {
        if (SamsungDevice.hasSemInt()) {
            ICON_TRAY_SQUICLE_MODE = SePackageManager.ICON_TRAY_SQUICLE_MODE;
        } else {
            ICON_TRAY_SQUICLE_MODE =    SdlPackageManager.ICON_TRAY_SQUICLE_MODE;
        }
    }

    /**
     * The uri argument is passed on as the package name; on the Se path the result can be a null
     * Drawable.
     */
    public static Drawable getApplicationIconForIconTray(PackageManager pm, String uri, int mode) throws PackageManager.NameNotFoundException {
        return SamsungDevice.hasSemInt()
                ? SePackageManager.getApplicationIconForIconTray(pm, uri, mode)
                : SdlPackageManager.getApplicationIconForIconTray(pm, uri, mode);
    }
}
