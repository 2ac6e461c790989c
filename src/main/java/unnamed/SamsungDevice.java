/*
 * Device checks: whether Build.VERSION has a public SEM_INT field, and whether the manufacturer
 * string is exactly "samsung".
 */
package unnamed;

import android.os.Build;

public class SamsungDevice {

    private final static String manufacturer = Build.MANUFACTURER;

    public static final boolean hasSemInt() {
        // The reflective lookup runs again on every call; nothing is cached.
        return FieldReflector.getField(Build.VERSION.class, "SEM_INT") != null;
    }

    public static final boolean isSamsungDevice() {
        return manufacturer != null ? manufacturer.equals("samsung") : false;
    }

}
