package com.iqiyi.sdk.android.livechat;

import android.util.Log;

/**
 * Debug log of the chat client's traffic.
 */
public class Debug {

    public static void messageLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
