/*
 * Leaves window layout parameters unchanged; setLayoutFlag ignores both arguments.
 */
package unnamed;

import android.view.WindowManager;

public class WindowLayoutUtil {
    public static void setLayoutFlag(WindowManager.LayoutParams layoutParam, int reason) {
        // do nothing
    }
}
