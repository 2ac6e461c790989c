/*
 * Loads an application's icon from the PackageManager by package name.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppIconLoader {
    public static Drawable loadAppIcon(PackageManager pm, String packageName, int fallbackIconId) throws PackageManager.NameNotFoundException {
        Drawable applicationIcon = null;
        try {
            // A NullPointerException is printed and yields null; NameNotFoundException for an
            // unknown package propagates to the caller.
            applicationIcon = pm.getApplicationIcon(packageName);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return applicationIcon;
    }
}
