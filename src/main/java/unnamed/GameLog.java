/*
 * Static wrappers around android.util.Log that filter by a private level.
 */
package unnamed;

import android.util.Log;

public final class GameLog {

    /**
     * Fixed at Log.DEBUG (3) with no setter, so debug, warning and error messages all pass,
     * isVerbose is false, and logException logs only e.toString() with no stack trace.
     */
    private static int logLevel = Log.DEBUG;

    public static boolean isVerbose() {
        return logLevel == 4;
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        // Debug messages are written with Log.i, so they appear at info priority.
        if (logLevel >= Log.DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void logException(String tag, Throwable e) {
        if (isVerbose()) {
            Log.w(tag, e);
        } else {
            logWarning(tag, e.toString());
        }
    }

    public static void logWarning(String tag, String msg) {
        if (logLevel >= 2) {
            Log.w(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (logLevel >= 1) {
            Log.e(tag, msg);
        }
    }

}
