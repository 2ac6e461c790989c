/*
 * Fetches a tray-style application icon by invoking semGetApplicationIconForIconTray on
 * PackageManager reflectively.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class SeAppIconProvider {

    public static int iconTrayFlag = 1;

    public static Drawable getAppIconForTray(PackageManager packageManager, String packageName, int flags) throws PackageManager.NameNotFoundException {
        Drawable drawable = null;
        try {
            // Returns null when the method is missing or fails, because SeReflect.invoke catches
            // every exception, including one thrown by the target method.
            drawable = (Drawable) SeReflect.invoke(PackageManager.class, packageManager, "semGetApplicationIconForIconTray", new Class[]{String.class, int.class}, packageName, flags);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        return drawable;
    }
}
