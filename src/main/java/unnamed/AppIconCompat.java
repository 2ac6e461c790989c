/*
 * Supplies the application icon drawable for a tray, plus a flag value for callers. The flag is
 * fixed once at class load. The icon source is chosen again on every call: the reflective SEM call
 * when Build.VERSION has a SEM_INT field, otherwise AppIconLoader.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppIconCompat {

    public  static int iconTrayFlag;

    static {
        if (SamsungDevice.hasSemInt()) {
            iconTrayFlag =  SeAppIconProvider.iconTrayFlag;
        } else {
            iconTrayFlag =  1;
        }
    }

    public static Drawable getAppIconForTray(PackageManager packageManager, String packageName, int flags) throws PackageManager.NameNotFoundException {
        // The SEM path never throws NameNotFoundException, because SeReflect.invoke catches every
        // failure and returns null.
        return SamsungDevice.hasSemInt() ?  SeAppIconProvider.getAppIconForTray(packageManager, packageName, flags) :
             AppIconLoader.loadAppIcon(packageManager, packageName, flags);
    }
}
