/*
 * SEM window-flag values and a reflective call that adds extension flags to layout params.
 */
package unnamed;

import android.view.WindowManager;

public class SeWindowFlags {

    /**
     * Read once at class load; -1 when the field is absent.
     */
    public static final int fakeFocusFlag = SeReflect.getIntField("android.view.WindowManager$LayoutParams", "SEM_EXTENSION_FLAG_FAKE_FOCUS");
    public static final int fallbackFlag;

    static {
        fallbackFlag = 64;
    }

    public static void addExtensionFlags(WindowManager.LayoutParams params, int flag) {
        SeReflect.invoke(WindowManager.LayoutParams.class, params, "semAddExtensionFlags", new Class[]{int.class}, flag);
    }

}
