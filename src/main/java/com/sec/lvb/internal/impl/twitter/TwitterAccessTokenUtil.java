/*
 * Persists a Twitter OAuth access token and its secret in a private SharedPreferences file and
 * rebuilds the token from it. saveAccessToken writes both strings, or wipes the file when given
 * null, and getAccessTokenFromPreference reads them back, returning null unless both are present
 * and non-empty, so a cleared file reads back as no token.
 */
package com.sec.lvb.internal.impl.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sec.lvb.internal.Util;

import twitter4j.auth.AccessToken;

public final class TwitterAccessTokenUtil {
    /**
     * Name of the private preference file that holds only the token pair, so clearing its editor
     * removes nothing else.
     */
    private static final String KEY_TWITTER_ACCESSTOKEN_RESERVED = "KEY_TWITTER_ACCESSTOKEN_RESERVED";
    private static final String KEY_TWITTER_TOKEN = "KEY_TWITTER_TOKEN";
    private static final String KEY_TWITTER_TOKEN_SECRET = "KEY_TWITTER_TOKEN_SECRET";
    private static String TAG = Util.getLogTag(TwitterAccessTokenUtil.class);

    /**
     * Private so the class is reached only through its static methods.
     */
    private TwitterAccessTokenUtil() {

    }

    /**
     * Saves the AccessToken in application preference
     *
     * @param context
     * @param accessToken
     *
     */
    static void saveAccessToken(Context context, AccessToken accessToken) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                KEY_TWITTER_ACCESSTOKEN_RESERVED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // A null token clears every entry in the file instead of storing nulls, so the next read
        // returns null; apply() updates memory at once and writes to disk asynchronously.
        if (accessToken == null) {
            editor.clear();
            editor.apply();
        } else {
            editor.putString(KEY_TWITTER_TOKEN, accessToken.getToken());
            editor.putString(KEY_TWITTER_TOKEN_SECRET, accessToken.getTokenSecret());
            editor.apply();
        }
    }

    /**
     * Returns AccessToken from SharedPreference stored in application
     *
     * @param context
     * @return AccessToken if exists.
     */
    static AccessToken getAccessTokenFromPreference(Context context) {
        AccessToken accessToken = null;
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                KEY_TWITTER_ACCESSTOKEN_RESERVED, Context.MODE_PRIVATE);
        String token = mSharedPreferences.getString(KEY_TWITTER_TOKEN, null);
        String tokenSecret = mSharedPreferences.getString(KEY_TWITTER_TOKEN_SECRET, null);
        // Missing and empty values are handled alike: for example, a stored token with an empty
        // secret logs an error and yields null.
        if (token == null || tokenSecret == null || token.length() == 0 || tokenSecret.length() == 0) {
            Log.e(TAG, "Invalid token data");
        } else {
            accessToken = new AccessToken(token, tokenSecret);
        }

        return accessToken;

    }

}
