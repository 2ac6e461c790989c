/*
 * Stand-in for the analytics tracker SDK's start checks (the Samsung Analytics SDK, bundled under
 * renamed classes): the tracker starts for an application with a configuration.
 */
package unnamed;

import android.app.Application;

public class SdkGuard {

    public static boolean canInitialize(Application application, ClientConfig config) {
        return application != null && config != null;
    }

    public static boolean isAllowed() {
        return true;
    }
}
