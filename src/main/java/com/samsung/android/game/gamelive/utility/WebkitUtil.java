/*
 * Removes every cookie from the process-wide WebView CookieManager; the null callback means the
 * caller isn't told when removal finishes.
 */
package com.samsung.android.game.gamelive.utility;

import android.webkit.CookieManager;

public class WebkitUtil {
    public static void clearCookies() {
        AppLog.debug("GameLive-WebkitUtil", "clearing cookies");
        CookieManager.getInstance().removeAllCookies(null);
    }
}
