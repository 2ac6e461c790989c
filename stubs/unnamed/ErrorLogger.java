/*
 * Stand-in for the analytics tracker SDK's error log (the Samsung Analytics SDK, bundled under
 * renamed classes): writes what it is given to the log.
 */
package unnamed;

import android.util.Log;

public class ErrorLogger {

    public static void error(Class clazz, Throwable e) {
        Log.e("Tracker", clazz.getSimpleName() + ": " + e);
    }

    public static void debug(String msg) {
        Log.d("Tracker", msg);
    }
}
