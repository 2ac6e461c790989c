/*
 * Static helpers that read and write the default shared preferences for a given context.
 * setPreference picks the typed editor call from the value's runtime type and commits it
 * synchronously. The long getters turn a null context into the caller's default.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * <p>
 * Utility class to get/set on the shared preference
 * </p>
 *
 */
public class SharedPrefUtil {
    /**
     * The long is boxed to Long, so setPreference stores it with putLong.
     */
    public static void setLongPreference(Context context, String flag, long time) {
        setPreference(context, flag, time);
    }

    public static long getLongPreference(Context context, String flag, long defValue) {
        long time = defValue;

        // A null context fails inside the lookup; the exception is logged and defValue is
        // returned.
        try {
            time = PreferenceManager.getDefaultSharedPreferences(context).getLong(flag, defValue);
        } catch (NullPointerException e) {
            AppLog.error("GameLive-SharedPrefUtil", "getSharedPreferenceLong " + e);
        }

        return time;
    }

    public static long getLongPreference(Context context, String flag) {
        return getLongPreference(context, flag, 0);
    }

    /**
     * Does nothing when context is null. Any other value type, including null, throws
     * IllegalArgumentException before anything is written.
     */
    public static void setPreference(Context context, String flag, final Object obj) {
        if (context != null) {
            final Context ctx = context;
            SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = sPrefs.edit();
            if (obj instanceof Integer) {
                editor.putInt(flag, (Integer) obj);
            } else if (obj instanceof String) {
                editor.putString(flag, (String) obj);
            } else if (obj instanceof Boolean) {
                editor.putBoolean(flag, (Boolean) obj);
            } else if (obj instanceof Float) {
                editor.putFloat(flag, (Float) obj);
            } else if (obj instanceof Long) {
                editor.putLong(flag, (Long) obj);
            } else {
                throw new IllegalArgumentException("Not supported data type");
            }

            // commit returns only after the write to disk.
            editor.commit();
        }
    }

}
