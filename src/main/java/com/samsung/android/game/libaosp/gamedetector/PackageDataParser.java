/*
 * Turns JSON server responses into PkgData records. Both public entry points read a numeric code
 * and a message, and only code 201001 counts as success; one expects a single package's fields at
 * the top level, the other a "packages" array. Every package object goes through parsePackageJson,
 * which merges the server's category with the record already stored through PackageDatabaseHelper,
 * so each call needs a Context that reaches that store. Failures are logged and surface as null or
 * shortened results instead of exceptions.
 */
package com.samsung.android.game.libaosp.gamedetector;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GameLog;
import unnamed.PackageDatabaseHelper;
import unnamed.PkgData;

public class PackageDataParser {
    public static final String TAG = PackageDataParser.class.getSimpleName();

    /**
     * Returns null for a null response, a non-success code, or any parse failure such as a missing
     * "code" or "message" field.
     */
    public static PkgData parsePackageData(String response, Context context) {
        PkgData result = null;
        GameLog.logInfo(TAG, "parsePkgData()");
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                int code = obj.getInt("code");
                GameLog.logInfo(TAG, "code: " + code);
                String message = obj.getString("message");
                GameLog.logInfo(TAG, "message: " + message);
                // On success the package fields are read from the same top-level object that holds
                // code and message.
                if (code == 201001) {
                    result = parsePackageJson(obj, context);
                } else {
                    String tag = TAG;
                    GameLog.logDebug(tag, "Response status code: " + code + ", message: " + message);
                }
            } catch (Exception e) {
                String tag = TAG;
                GameLog.logInfo(tag, "response: " + response);
                GameLog.logException(TAG, e);
            }
        }
        return result;
    }

    /**
     * A null response or a non-success code gives null, while an exception partway through returns
     * whatever entries were added before it, e.g. a bad second element of three yields a one-item
     * list.
     */
    public static List<PkgData> parsePackageDataList(String response, Context context) {
        List<PkgData> result = null;
        GameLog.logInfo(TAG, "parsePkgDataList()");
        if (response != null) {
            // Created before parsing, so a failure such as a missing "code" field returns an empty
            // list rather than null.
            result = new ArrayList();
            try {
                JSONObject obj = new JSONObject(response);
                int code = obj.getInt("code");
                GameLog.logInfo(TAG, "code: " + code);
                String message = obj.getString("message");
                GameLog.logInfo(TAG, "message: " + message);
                if (code == 201001) {
                    JSONArray packages = obj.getJSONArray("packages");
                    for (int index = 0; index < packages.length(); index++) {
                        // Entries for which the helper returns null are skipped, so the list can
                        // be shorter than the array.
                        PkgData data = parsePackageJson(packages.getJSONObject(index), context);
                        if (data != null) {
                            result.add(data);
                        }
                    }
                } else {
                    String tag = TAG;
                    GameLog.logDebug(tag, "Response status code: " + code + ", message: " + message);
                    // Non-success codes give null, letting callers tell them apart from a parse
                    // failure, which gives an empty or partial list.
                    result = null;
                }
            } catch (Exception e) {
                String tag = TAG;
                GameLog.logInfo(tag, "response: " + response);
                GameLog.logException(TAG, e);
            }
        }
        return result;
    }

    /**
     * Always builds a record when obj is non-null, even with package_name missing, in which case a
     * null name is passed to the database lookup and the record.
     */
    private static PkgData parsePackageJson(JSONObject obj, Context context) {
        PkgData result = null;
        GameLog.logInfo(TAG, "parsePkgDataJsonObj()");
        if (obj != null) {
            String packageName = null;
            try {
                packageName = obj.getString("package_name");
                String tag = TAG;
                GameLog.logInfo(tag, "parsePkgDataJsonObj(), packageName: " + packageName);
            } catch (JSONException e) {
                GameLog.logException(TAG, e);
            }
            // Defaults used when no stored record exists for the package.
            String categoryCode = "undefined";
            int categorizedBy = 0;
            PkgData existingData = PackageDatabaseHelper.getInstance(context).getPackageData(packageName);
            if (existingData != null) {
                categoryCode = existingData.getCategoryCode();
                categorizedBy = existingData.getCategorizedBy();
            }
            // A stored categorizedBy of 2 or below is replaced by the server's category: stored 1
            // becomes the server code with 2, while stored 3 keeps its local category and value.
            if (categorizedBy <= 2) {
                try {
                    categoryCode = obj.getString("category_code");
                    String tag = TAG;
                    GameLog.logInfo(tag, "category_code: " + categoryCode);
                } catch (JSONException e) {
                    GameLog.logException(TAG, e);
                }
                // Set to 2 even when category_code is missing, leaving the stored or "undefined"
                // code in place under that value.
                categorizedBy = 2;
                String tag = TAG;
                GameLog.logInfo(tag, "categorized_by: " + 2);
            }
            // game_genre is optional: when it is absent the error is logged at info level and an
            // empty genre is used.
            String gameGenre = "";
            try {
                gameGenre = obj.getString("game_genre");
                String tag = TAG;
                GameLog.logInfo(tag, "game_genre: " + gameGenre);
            } catch (JSONException e) {
                GameLog.logInfo(TAG, e.getMessage());
            }
            result = new PkgData(packageName, categoryCode, gameGenre, categorizedBy);
        }
        return result;
    }
}
