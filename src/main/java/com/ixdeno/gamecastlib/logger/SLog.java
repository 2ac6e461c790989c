package com.ixdeno.gamecastlib.logger;

import android.os.Build;
import android.util.Log;

import unnamed.SamsungDevice;

/**
 * Logging utility that filters output by log level.
 */
public final class SLog {
    private static final int RELEASE = 0; // No logs at all
    private static final int ERROR = 1; // Error only
    private static final int WARNING = 2; // Error, Warning outputs
    private static final int INFO = 3; // Error, Warning, Information outputs
    private static final int DEBUG = 4; // Error, Warning, Information and Debug outputs

    /**
     * Levels are ordered, so a higher value enables every lower level. Eng builds raise this to
     * DEBUG.
     */
    private static int condition = INFO;   // Default build type non-debug

    static {
        if ("eng".equals(Build.TYPE))   // Except for eng type
            condition = DEBUG;
    }

    private SLog() {
    }

    public static boolean isDebugMode() {
        return condition == DEBUG;
    }

    public static void d(String tag, String msg) {
        // Debug output also appears whenever isSamsungDevice() returns false, whatever the level.
        if (condition >= DEBUG || !SamsungDevice.isSamsungDevice()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (condition >= INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, Throwable throwable) {
        // Full stack trace only in debug mode. Otherwise only the throwable's toString is logged,
        // still subject to the warning level check.
        if (isDebugMode()) {
            Log.w(tag, throwable);
        } else {
            w(tag, throwable.toString());
        }
    }

    public static void w(String tag, String msg) {
        if (condition >= WARNING)
            Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (condition >= ERROR)
            Log.e(tag, msg);
    }
}
