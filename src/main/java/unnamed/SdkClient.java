/*
 * Keeps one process-wide client that forwards data sets to an EventDispatcher, which exists only
 * when SdkGuard permits setup.
 */
package unnamed;

import android.app.Application;

import java.util.Map;

public class SdkClient {
    private static volatile SdkClient instance;
    private EventDispatcher dispatcher = null;

    private SdkClient(Application application, ClientConfig config) {
        // A debug config skips the isAllowed check; otherwise both guards must pass, or the
        // dispatcher stays null.
        boolean flag = SdkGuard.canInitialize(application, config);
        if (flag) {
            if (config.isDebug()) {
                dispatcher = new EventDispatcher(application, config);
            } else {
                if (SdkGuard.isAllowed()) {
                    dispatcher = new EventDispatcher(application, config);
                }
            }

        }
    }

    public static SdkClient getInstance() {
        if (instance == null) {
            DebugLog.log("call after setConfiguration() method");
            // When DebugLog is enabled a missing instance is returned as null instead of being
            // built.
            if (!DebugLog.isEnabled()) {
                return createInstance(null, null);
            }
        }
        return instance;
    }

    public static void initialize(Application application, ClientConfig config) {
        createInstance(application, config);
    }

    private static SdkClient createInstance(Application application, ClientConfig config) {
        // An instance with no dispatcher is rebuilt, letting a later call retry a refused setup;
        // the check repeats under the lock so racing threads build only one.
        if (instance == null || instance.dispatcher == null) {
            synchronized (SdkClient.class) {
                if (instance == null || instance.dispatcher == null) {
                    instance = new SdkClient(application, config);
                }
            }
        }
        return instance;
    }

    public int send(Map<String, String> dataSet) {
        int result;
        try {
            result = dispatcher.dispatch(dataSet, false);
        } catch (NullPointerException e) {
            // A null dispatcher or any other NullPointerException in dispatch is reported as -100.
            ErrorLogger.error(getClass(), e);
            result = -100;
        }
        return result;
    }

}
