/*
 * Builds log tags by prefixing a class's simple name with "LVB-".
 */
package com.sec.lvb.media;

public final class MediaUtils {
    private MediaUtils() {
    }

    public static String getLogTag(Class<?> clazz) {
        return "LVB-" + clazz.getSimpleName();
    }
}
