/*
 * Stores and reads string values in private preferences files named on each call; set writes with
 * apply, so a get right after it already sees the new value in memory.
 */
package org.velreren.basecore.utils;

import android.content.Context;

/**
 * String values in a named preferences file.
 */
public class SharedPreferencesFactory {

    public static void set(Context context, String key, String value, String fileName) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defaultValue, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
