/*
 * Typed get and put helpers for shared preferences, plus contact picker result handling. Reads go
 * straight to the default SharedPreferences and fall back to the supplied default on a
 * NullPointerException, while writes are delegated to SharedPrefUtil.setPreference overloads.
 * handleContactPickerResult pulls a string list from an Intent and hands it to saveContactNumbers,
 * which filters it and stores it through AppPrefs.
 */
package com.samsung.android.game.gamelive.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

import unnamed.AppPrefs;

@Deprecated
@SuppressLint("NewApi")
public final class PreferenceHelper {

    /**
     * A value of another type stored under the key makes SharedPreferences throw
     * ClassCastException, which this catch does not cover; the same holds for the other getters.
     */
    public static float getFloatOrDefault(Context context, String key, float defValue) {
        float result = defValue;
        try {
            final SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            result = settings.getFloat(key, defValue);
        } catch (NullPointerException e) {
            AppLog.error("GameLive-CommonUtil",
                    "getSharedPreferenceFloat " + e);
        }
        return result;
    }

    public static void putDouble(Context context, String key, double value) {
        // Narrows to float: 0.1 is stored as 0.1f and reads back through getFloatOrDefault as
        // about 0.10000000149, so digits beyond roughly seven significant ones are lost.
        SharedPrefUtil.setPreference(context, key, (float) value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPrefUtil.setPreference(context, key, value);
    }

    /**
     * Absent keys read as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBooleanOrDefault(context, key, false);
    }

    public static boolean getBooleanOrDefault(Context context, String key,
                                              boolean defValue) {
        boolean result = defValue;
        try {
            final SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            result = settings.getBoolean(key, defValue);
        } catch (NullPointerException e) {
            AppLog.error("GameLive-CommonUtil", "getSharedPreferenceBoolean " + e);
        }
        return result;
    }

    public static void putInt(Context context, String key, int value) {
        SharedPrefUtil.setPreference(context, key, value);
    }

    public static int getInt(Context context, String key) {
        // Absent keys read as 0.
        return getIntOrDefault(context, key, 0);
    }

    public static int getIntOrDefault(Context context, String key, int defValue) {
        int result = defValue;
        try {
            final SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            result = settings.getInt(key, defValue);
        } catch (NullPointerException e) {
            AppLog.error("GameLive-CommonUtil",
                    "getSharedPreferenceInt " + e);
        }
        return result;
    }

    public static void putString(Context context, String key, String value) {
        SharedPrefUtil.setPreference(context, key, value);
    }

    public static String getStringOrDefault(Context context, String key,
                                            String defValue) {
        String result = defValue;
        try {
            final SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            result = settings.getString(key, defValue);
        } catch (NullPointerException e) {
            AppLog.error("GameLive-CommonUtil",
                    "getSharedPreferenceString" + e);
        }
        return result;
    }

    /**
     * Keeps only entries containing a semicolon and drops repeats in first-seen order: [a;1, b,
     * a;1, c;2] becomes [a;1, c;2] with a count of 2. A null list stores nothing, leaving the
     * previous count and list in place. saveOriginal only appears in the log.
     */
    private static void saveContactNumbers(Context context, ArrayList<String> rawData, boolean saveOriginal) {
        ArrayList<String> rawDatas = new ArrayList<String>();

        if (rawData != null) {
            for (String line : rawData) {
                boolean isSemicolon = line.indexOf(';') >= 0;
                if (isSemicolon && !rawDatas.contains(line)) {
                    rawDatas.add(line);
                }
            }

            AppPrefs.setMessageCount(context, rawDatas.size());
            AppPrefs.saveSharePickerList(
                    context, rawDatas);

            Log.v("GameLive-CommonUtil", "[LIVE] doParseContactPickerResult() - "
                    + rawDatas
                    + " numbers is addedsaveOriginal = " + saveOriginal);
        }
    }

    public static void handleContactPickerResult(Context context, Intent intent) {
        // getExtras returns null when the intent carries no extras, and the next call then throws.
        // A missing "result" key yields null, which saveContactNumbers ignores.
        Bundle extras = intent.getExtras();
        ArrayList<String> result = extras
                .getStringArrayList("result");
        saveContactNumbers(context, result, false);
    }
}
