/*
 * Stand-in for the analytics tracker SDK's sender (the Samsung Analytics SDK, bundled under
 * renamed classes): no collection server here, so each log it is sent is written to the log.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class EventDispatcher {

    private final String appId;

    public EventDispatcher(Application application, ClientConfig config) {
        appId = config.getAppId();
    }

    /** Returns 0, the tracker's code for a log that was taken. */
    public int dispatch(Map<String, String> log, boolean immediate) {
        Log.i("Tracker", appId + " " + log);
        return 0;
    }
}
