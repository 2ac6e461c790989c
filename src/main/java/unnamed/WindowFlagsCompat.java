/*
 * Window flag values are fixed once at class load, while the way flags are added is chosen on
 * every call. Both follow SEM_INT: SeWindowFlags when it exists, and 1 for both values with
 * WindowLayoutUtil otherwise.
 */
package unnamed;

import android.view.WindowManager;

public class WindowFlagsCompat {

    public  static int fakeFocusFlag;
    public  static int fallbackFlag;

    static {
        // The flag values use the result at class load only, while addExtensionFlags checks again
        // on each call.
        if (SamsungDevice.hasSemInt()) {
            fakeFocusFlag = SeWindowFlags.fakeFocusFlag;
            fallbackFlag = SeWindowFlags.fallbackFlag;
        } else {
            fakeFocusFlag = 1;
            fallbackFlag = 1;
        }
    }

    public static void addExtensionFlags(WindowManager.LayoutParams params, int flags) {
        if (SamsungDevice.hasSemInt()) {
            SeWindowFlags.addExtensionFlags(params, flags);
        } else {
            WindowLayoutUtil.setLayoutFlag(params, flags);
        }
    }
}
