/*
 * Reads strings from the private "PreferenceHelper" shared-preferences file, falling back to the
 * caller's default.
 */
package com.samsung.android.game.libaosp.gamedetector;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private SharedPreferences preferences;
    public PreferenceHelper(Context context) {
        this.preferences = context.getSharedPreferences("PreferenceHelper", Context.MODE_PRIVATE);
    }
    public String getString(String key, String defaultValue) {
        try {
            // Any exception, such as a non-string value stored under the key, is swallowed, so the
            // default comes back.
            defaultValue = this.preferences.getString(key, defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }
}
