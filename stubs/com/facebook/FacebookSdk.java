/*
 * Stand-in for the Facebook SDK's FacebookSdk (sign-in SDK, not rebuilt): only the members the
 * project calls, plus the Graph API base URL that GraphRequest sends to.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sApplicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return sApplicationContext != null;
    }

    /** The Graph API base URL: the setting gamelive.url.facebook, else Facebook's own. */
    static String getGraphBaseUrl() {
        return System.getProperty("gamelive.url.facebook", "https://graph.facebook.com").replaceAll("/+$", "");
    }
}
