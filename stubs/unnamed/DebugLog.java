/*
 * Stand-in for the analytics tracker SDK's debug log (the Samsung Analytics SDK, bundled under
 * renamed classes): a release build, so debug mode is off and messages go to the debug log.
 */
package unnamed;

import android.util.Log;

public class DebugLog {

    public static void log(String msg) {
        Log.d("Tracker", msg);
    }

    public static boolean isEnabled() {
        return false;
    }
}
