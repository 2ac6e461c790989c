/*
 * Stores a Facebook AccessToken field by field in one private SharedPreferences file and rebuilds
 * the token from it. saveAccessToken writes every field, or wipes the file when the token is null.
 * getAccessTokenFromPreference reads the fields back with defaults and returns null when no token
 * string is stored. updatePermissions rewrites only the two permission entries, and only if a
 * token string exists. All three methods use the same file name and key constants, and permission
 * sets are kept as Gson JSON arrays of strings.
 */
package com.sec.lvb.internal.impl.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.sec.lvb.internal.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;

/**
 * Saves and retrieves the Facebook AccessToken in SharedPreferences; permission lists are stored as JSON strings.
 */
public final class FacebookAccessTokenUtil {

    private static String TAG = Util.getLogTag(FacebookAccessTokenUtil.class);

    /**
     * This is the name of the preferences file, not a key inside it. Every method opens the file
     * under this name, so the clear() in saveAccessToken removes every key listed below.
     */
    private static final String KEY_FB_ACCESSTOKEN_RESERVED = "KEY_FB_ACCESSTOKEN_RESERVED";
    private static final String KEY_FB_TOKEN = "KEY_FB_TOKEN";
    private static final String KEY_FB_APP_ID = "KEY_FB_APPID";
    private static final String KEY_FB_USER_ID = "KEY_FB_USERID";
    private static final String KEY_FB_PERMISSIONS = "KEY_FB_PERM";
    private static final String KEY_FB_DECLINED_PERMISSIONS = "KEY_FB_DECLINED_PERM";
    /**
     * Both time keys hold milliseconds since the epoch, taken from Date.getTime and turned back
     * into Date objects when read.
     */
    private static final String KEY_FB_EXPIRATION_TIME = "KEY_FB_EXP_TIME";
    private static final String KEY_FB_LAST_REFRESH_TIME = "KEY_FB_LST_REFRESH_TIME";
    /**
     * This holds the enum constant's text from toString. getAccessTokenFromPreference parses it
     * back with valueOf, which accepts only an exact constant name.
     */
    private static final String KEY_FB_SOURCE = "KEY_FB_SRC";

    private FacebookAccessTokenUtil() {
    }

    /**
     * Saves the Access Token in SharedPreferences; a null token clears the stored info.
     */
    public static void saveAccessToken(Context activity, AccessToken token) {
        SharedPreferences prefs = activity.getSharedPreferences(KEY_FB_ACCESSTOKEN_RESERVED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (token == null) {
            Log.d(TAG, "AccessToken is null. Clearing the info");
            // After clear() no token string remains, so a later getAccessTokenFromPreference
            // returns null.
            editor.clear();
            editor.apply();
        } else {
            //Saving the info
            String tokenString = token.getToken();
            String applicationId = token.getApplicationId();
            String userId = token.getUserId();
            long expiration = token.getExpires().getTime();
            long lastRefresh = token.getLastRefresh().getTime();
            String source = token.getSource().toString();
            Set<String> permission = token.getPermissions();
            Set<String> decliendPermissions = token.getDeclinedPermissions();
            // A null set leaves any JSON stored earlier unchanged. An empty set stores null, which
            // SharedPreferences treats as removing the key, so it reads back as a null set. For
            // example, {"email","public_profile"} is stored as ["email","public_profile"], in the
            // set's iteration order.
            if (permission != null) {
                if (!permission.isEmpty()) {
                    List<String> permissionList = new ArrayList<String>(permission);
                    editor.putString(KEY_FB_PERMISSIONS, new Gson().toJson(permissionList));
                } else {
                    editor.putString(KEY_FB_PERMISSIONS, null);
                }
            }
            if (decliendPermissions != null) {
                if (!decliendPermissions.isEmpty()) {
                    List<String> decliendPermissionList = new ArrayList<String>(decliendPermissions);
                    editor.putString(KEY_FB_DECLINED_PERMISSIONS, new Gson().toJson(decliendPermissionList));
                } else {
                    editor.putString(KEY_FB_DECLINED_PERMISSIONS, null);
                }
            }
            editor.putString(KEY_FB_TOKEN, tokenString);
            editor.putString(KEY_FB_APP_ID, applicationId);
            editor.putString(KEY_FB_USER_ID, userId);
            editor.putString(KEY_FB_SOURCE, source);
            editor.putLong(KEY_FB_EXPIRATION_TIME, expiration);
            editor.putLong(KEY_FB_LAST_REFRESH_TIME, lastRefresh);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read in the same process right afterwards already sees these
            // values.
            editor.apply();
        }
    }

    /**
     * Returns the Facebook AccessToken from SharedPreferences, or null if no token is stored.
     */
    public static AccessToken getAccessTokenFromPreference(Context activity) {
        SharedPreferences prefs = activity.getSharedPreferences(KEY_FB_ACCESSTOKEN_RESERVED, Context.MODE_PRIVATE);
        String tokenString = prefs.getString(KEY_FB_TOKEN, null);
        String applicationId = prefs.getString(KEY_FB_APP_ID, null);
        String userId = prefs.getString(KEY_FB_USER_ID, null);
        // A missing time falls back to the moment of reading, so a rebuilt token without a stored
        // expiry expires "now".
        long expiration = prefs.getLong(KEY_FB_EXPIRATION_TIME, System.currentTimeMillis());
        long lastRefresh = prefs.getLong(KEY_FB_LAST_REFRESH_TIME, System.currentTimeMillis());
        Date expirationTime = new Date(expiration);
        Date lastRefreshTime = new Date(lastRefresh);
        String token = prefs.getString(KEY_FB_PERMISSIONS, null);
        String declinedToken = prefs.getString(KEY_FB_DECLINED_PERMISSIONS, null);
        Gson mapper = new Gson();
        // Gson returns null for a null JSON string, so a missing key leaves permissions null.
        String tokens[] = mapper.fromJson(token, String[].class);
        Set<String> permissions = null;
        Set<String> decliendPermissions = null;
        // A stored empty array "[]" also leaves the set null, which matches the save side, where
        // an empty set removes the key.
        if ((tokens != null) && (tokens.length > 0)) {
            List<String> list = Arrays.asList(tokens);
            permissions = new HashSet<String>(list);
        }
        // The tokens array is reused here to parse the declined-permission JSON.
        tokens = mapper.fromJson(declinedToken, String[].class);
        if ((tokens != null) && (tokens.length > 0)) {
            List<String> list = Arrays.asList(tokens);
            decliendPermissions = new HashSet<String>(list);
        }
        // This block and the next only log. The built string keeps a trailing ", " after the last
        // entry.
        if ((permissions != null) && (!permissions.isEmpty())) {
            Iterator iterator = permissions.iterator();
            StringBuilder builder = new StringBuilder();
            while (iterator.hasNext()) {
                builder.append(iterator.next() + ", ");
            }
            Log.v(TAG, "Granted permissions=" + builder);
        } else {
            Log.v(TAG, "Granted permissions=null");
        }
        if ((decliendPermissions != null) && (!decliendPermissions.isEmpty())) {
            Iterator iterator = decliendPermissions.iterator();
            StringBuilder builder = new StringBuilder();
            while (iterator.hasNext()) {
                builder.append(iterator.next() + ", ");
            }
            Log.v(TAG, "declined permissions=" + builder);
        } else {
            Log.v(TAG, "declined permissions=null");
        }
        // The stored source string is read back; a missing or unknown value falls back to WEB_VIEW.
        AccessTokenSource source = AccessTokenSource.WEB_VIEW;
        String sourceString = prefs.getString(KEY_FB_SOURCE, null);
        if (sourceString != null) {
            try {
                source = AccessTokenSource.valueOf(sourceString);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Unknown token source=" + sourceString);
            }
        }
        // The check comes after all parsing, so an empty file is still fully read before returning
        // null. An empty token string counts as no token.
        if ((tokenString == null) || (tokenString.length() == 0)) {
            return null;
        }
        // Either permission set may be null here when nothing, or an empty array, was stored.
        return new AccessToken(tokenString, applicationId, userId, permissions, decliendPermissions, source, expirationTime, lastRefreshTime);
    }

    /**
     * Saves the granted and declined permissions in SharedPreferences, if a token is stored
     */
    public static void updatePermissions(Context activity, Set<String> permissions, Set<String> decliendPermissions) {
        // Only a non-null stored token string is checked, so an empty token string still lets the
        // permissions be updated. Null and empty sets follow the same rules as in saveAccessToken.
        SharedPreferences prefs = activity.getSharedPreferences(KEY_FB_ACCESSTOKEN_RESERVED, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_FB_TOKEN, null);
        if (token != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (permissions != null) {
                if (!permissions.isEmpty()) {
                    List<String> permissionList = new ArrayList<String>(permissions);
                    editor.putString(KEY_FB_PERMISSIONS, new Gson().toJson(permissionList));
                } else {
                    editor.putString(KEY_FB_PERMISSIONS, null);
                }
            }
            if (decliendPermissions != null) {
                if (!decliendPermissions.isEmpty()) {
                    List<String> decliendPermissionList = new ArrayList<String>(decliendPermissions);
                    editor.putString(KEY_FB_DECLINED_PERMISSIONS,
                            new Gson().toJson(decliendPermissionList));
                } else {
                    editor.putString(KEY_FB_DECLINED_PERMISSIONS, null);
                }
            }
            editor.apply();
        } else {
            Log.e(TAG, "Invalid accessToken. Cannot update the permissions");
        }
    }
}
