/*
 * Maps the device's active network to one of four small integer kinds, telling no connection,
 * Wi-Fi, mobile data and anything else apart.
 */
package com.iqiyi.sdk.android.livechat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    private static final int NET_NONE = 0;
    private static final int NET_WIFI = 1;
    private static final int NET_MOBILE = 2;
    private static final int NET_OTHER = 3;

    /**
     * The active network's kind: NET_NONE, NET_WIFI, NET_MOBILE or NET_OTHER (e.g. ethernet).
     */
    public static int getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network and a network that exists but is not
        // connected all count as no connection.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NET_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NET_MOBILE;
            default:
                return NET_OTHER;
        }
    }
}
