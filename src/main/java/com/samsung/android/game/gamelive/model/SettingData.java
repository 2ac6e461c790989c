/*
 * Static accessors that read and write single app settings; the only static state is one
 * three-state flag. Profile, toolkit, contact-count and auto-save values go through
 * PreferenceHelper. The per-platform access methods are device-wide ints in Settings.Secure.
 * Twitter, Facebook and MMS flags and credentials sit in one named SharedPreferences file, and the
 * share picker list is a JSON string array in a file of its own. Each getter reads the key its
 * setter writes, so the two spellings must stay identical.
 */
package com.samsung.android.game.gamelive.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.samsung.android.game.gamelive.utility.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import twitter4j.auth.AccessToken;

/**
 * Static accessors for setting values kept in shared preferences and secure settings.
 */
@Deprecated
public class SettingData {

    /**
     * Suffix added to the profile keys, keeping them apart from keys with the same base name.
     */
    private static final String LIVE = "_live";
    private static final String TAG = "GameLive-SettingData";

    private static final int DEFAULT_BITRATE = 0; //Bandwidth Auto Selection Mode : 0

    public static final int CHANNEL_ONE = 0;
    public static final int CHANNEL_TWO = 1;

    /**
     * Audio source codes: microphone only, game audio only, or both together.
     */
    public static final int AUDIO_MIC = 0;
    public static final int AUDIO_GAME_AUDIO = 1;
    public static final int AUDIO_BOTH = 2;

    /**
     * Fixed bitrates in bits per second; for example, 3000000 is 3 Mbps.
     */
    public static final int BITRATE_1MBPS = 1000000;
    public static final int BITRATE_3MBPS = 3000000;
    public static final int BITRATE_5MBPS = 5000000;
    public static final int BITRATE_6MBPS = 6000000;

    /**
     * BITRATE_AUTO equals DEFAULT_BITRATE; the values after it are named by resolution and rise
     * with it.
     */
    public static final int BITRATE_AUTO = 0;
    public static final int BITRATE_AUTO_360P = 1382400;
    public static final int BITRATE_AUTO_480P = 2459520;
    public static final int BITRATE_AUTO_540P = 3110400;
    public static final int BITRATE_AUTO_720P = 5529600;
    public static final int BITRATE_AUTO_1080P = 10000000;

    /**
     * Three states for mInAppSoundAvailable, which starts as UNCHECKED; because it is static, one
     * value is shared by every caller in the process.
     */
    public static final int UNCHECKED = 0;
    public static final int UNAVAILABLE = 1;
    public static final int AVAILABLE = 2;
    private static int mInAppSoundAvailable = UNCHECKED;

    /**
     * Profile Image Related Shared Preference
     */

    public static String getUserProfileImage(Context _context) {
        // null is passed as the default, for when no image has been stored.
        return PreferenceHelper.getStringOrDefault(_context, "pref_setting_profile_image" + LIVE, null);
    }

    public static void setUserProfileImageEnable(Context _context, boolean enable) {
        PreferenceHelper.putBoolean(_context, "pref_setting_profile_image_enable" + LIVE, enable);
    }

    public static boolean getUserProfileImageEnable(Context _context) {
        return PreferenceHelper.getBoolean(_context, "pref_setting_profile_image_enable" + LIVE);
    }

    public static void setUserProfileImage(Context _context, String userProfileImage) {
        PreferenceHelper.putString(_context, "pref_setting_profile_image" + LIVE, userProfileImage);
    }

    public static int getUserProfileSize(Context _context) {
        // 100 is passed as the default, for when no size has been stored.
        return PreferenceHelper.getIntOrDefault(_context, "pref_setting_profile_size" + LIVE, 100);
    }

    public static void setUserProfileSize(Context _context, int userProfileSize) {
        PreferenceHelper.putInt(_context, "pref_setting_profile_size" + LIVE, userProfileSize);
    }

    /**
     * Overlay toolkit related to Shared Preference
     */
    public static float getToolkitHandlePosition(Context _context, String packageName) {
        // The key is the base name followed directly by packageName, so each package keeps its own
        // handle position; 1.0f is the default.
        return PreferenceHelper.getFloatOrDefault(_context, "SKEY_TOOLKIT_HANDLE_POSITION" + packageName, 1.0f);
    }

    public static void setToolkitHandlePosition(Context _context, String packageName, float value) {
        PreferenceHelper.putDouble(_context, "SKEY_TOOLKIT_HANDLE_POSITION" + packageName, value);
    }

    public static int getToolkitHandleSide(Context _context, String packageName) {
        // Handle side is also kept per package, with 2 as the default; the setter below writes the
        // same key.
        return PreferenceHelper.getIntOrDefault(_context, "SKEY_TOOLKIT_HANDLE_SIDE" + packageName, 2);
    }

    public static void setToolkitHandleSide(Context _context, String packageName, int value) {
        PreferenceHelper.putInt(_context, "SKEY_TOOLKIT_HANDLE_SIDE" + packageName, value);
    }

    /** CONTACTS */
    public static void setNumberOfContacts(Context _context, int value) {
        // Stored under key_message_count, the key that getNumberOfContacts reads back.
        PreferenceHelper.putInt(_context, "key_message_count", value);
    }

    public static int getNumberOfContacts(Context _context) {
        return PreferenceHelper.getInt(_context, "key_message_count");
    }

    /**
     * YOUTUBE ACCESS METHOD
     */
    public static void setYoutubeAccessMethod(Context _context, int value) {
        // Settings.Secure holds device-wide values, and writing to it needs the
        // WRITE_SECURE_SETTINGS permission; without that permission the platform throws
        // SecurityException.
        Settings.Secure.putInt(_context.getContentResolver(), "key_youtube_access_method", value);
    }

    public static int getYoutubeAccessMethod(Context _context) {
        // Gives 0 when the key has never been written; the other access-method getters follow the
        // same pattern with their own keys.
        return Settings.Secure.getInt(_context.getContentResolver(), "key_youtube_access_method", 0);
    }

    /**
     * TWITCH ACCESS METHOD
     */
    public static void setTwitchAccessMethod(Context _context, int value) {
        Settings.Secure.putInt(_context.getContentResolver(), "key_twitch_access_method", value);
    }

    public static int getTwitchAccessMethod(Context _context) {
        return Settings.Secure.getInt(_context.getContentResolver(), "key_twitch_access_method", 0);
    }

    /**
     * FACEBOOK ACCESS METHOD
     */
    public static void setFacebookAccessMethod(Context _context, int value) {
        Settings.Secure.putInt(_context.getContentResolver(), "key_facebook_access_method", value);
    }

    public static int getFacebookAccessMethod(Context _context) {
        return Settings.Secure.getInt(_context.getContentResolver(), "key_facebook_access_method", 0);
    }

    /**
     * TWITTER
     */
    public static boolean isTwitterLoggedInAlready(Context _context) {
        // Reads the same named file that setTwitterLoggedIn and setTwitterAuthenticationInfo
        // write, so it must use their key spelling exactly.
        SharedPreferences prefs = _context.getSharedPreferences(
                "com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE);
        return prefs.getBoolean("isTwitterLogedIN", false);
    }

    /**
     * IQIYI ACCESS METHOD
     */
    public static void setIqiyiAccessMethod(Context _context, int value) {
        Settings.Secure.putInt(_context.getContentResolver(), "key_iqiyi_access_method", value);
    }

    public static int getIqiyiAccessMethod(Context _context) {
        return Settings.Secure.getInt(_context.getContentResolver(), "key_iqiyi_access_method", 0);
    }

    /**
     * getTwitterAccountName()
     */
    public static String getTwitterAccountName(Context _context) {
        SharedPreferences prefs = _context.getSharedPreferences(
                "com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE);
        // Gives an empty string, not null, when no account name has been saved.
        return prefs.getString("pref_twitter_username", "");
    }

    /**
     * isTwitterSettingOn()
     */
    public static boolean isTwitterSettingOn(Context _context) {
        SharedPreferences prefs = _context.getSharedPreferences(
                "com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE);
        return prefs.getBoolean("pref_twitter_post_is_on", false);
    }

    /**
     * Facebook
     */
    public static String getFacebookAccountName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE);
        return prefs.getString("pref_facebook_username", "");
    }


    public static boolean isFacebookSettingOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE);
        return prefs.getBoolean("pref_facebook_post_is_on", false);
    }

    public static boolean isFacebookLoggedOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.samsung.android.game.gamelive.preference",
                Context.MODE_PRIVATE);
        // Written by setFacebookLoggedIn, and set to true by setFacebookAuthenticationSettings.
        return prefs.getBoolean("pref_facebook_logged_in", false);
    }

    public static int getShareListSizeForPickerPreference(Context context) {
        // A missing key makes the list null, which gives 0. Each of the three calls reads and
        // parses the stored JSON again.
        return getShareListForPickerPreference(context) != null && !getShareListForPickerPreference(context).isEmpty() ? getShareListForPickerPreference(context).size() : 0;
    }

    public static void setAutoSaveState(Context context, boolean state) {
        PreferenceHelper.putBoolean(context, "gamelive_autosave", state);
    }

    public static boolean getAutoSaveState(Context context) {
        return PreferenceHelper.getBoolean(context, "gamelive_autosave");
    }

    public static ArrayList getShareListForPickerPreference(Context context) {
        ArrayList favorites = null;
        // The file name and the key inside it are the same string.
        SharedPreferences settings = context.getSharedPreferences("pref_share_picker_list_key", Context.MODE_PRIVATE);
        if (settings.contains("pref_share_picker_list_key")) {
            // The value is the JSON array written by setShareListForPickerPreference.
            String jsonFavorites = settings.getString("pref_share_picker_list_key", null);
            Gson gson = new Gson();
            String[] favoriteItems = gson.fromJson(jsonFavorites,
                    String[].class);

            // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList that
            // callers can add to and remove from.
            List favoritesList = Arrays.asList(favoriteItems);
            favorites = new ArrayList(favoritesList);
            return favorites;
        }
        // Reached only when the key is absent, and gives null rather than an empty list.
        return favorites;
    }

    public static boolean setShareListForPickerPreference(Context context, ArrayList<String> array) {
        SharedPreferences settings = context.getSharedPreferences("pref_share_picker_list_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = settings.edit();

        Gson gson = new Gson();
        // The whole list is replaced on every save, and Gson writes it as a JSON array of strings.
        String jsonFavorites = gson.toJson(array);
        editor.putString("pref_share_picker_list_key", jsonFavorites);
        // commit() writes to storage synchronously on the calling thread.
        editor.commit();
        return true;
    }

    /**
     * setTwitterSetting
     */
    public static void setTwitterSetting(Context _context, boolean isOn) {
        // Writes the flag that isTwitterSettingOn reads.
        SharedPreferences.Editor e = _context.getSharedPreferences(
                "com.samsung.android.game.gamelive.preference",
                Context.MODE_PRIVATE).edit();
        e.putBoolean("pref_twitter_post_is_on", isOn);
        e.commit();
    }

    public static void setTwitterLoggedIn(Context _context, boolean value) {
        SharedPreferences.Editor e = _context.getSharedPreferences(
                "com.samsung.android.game.gamelive.preference",
                Context.MODE_PRIVATE).edit();
        e.putBoolean("isTwitterLogedIN", value);
        e.commit();
    }

    public static void setTwitterAuthenticationInfo(Context _context, AccessToken accessToken,
                                                    String accountName) {
        SharedPreferences.Editor e = _context.getSharedPreferences(
                "com.samsung.android.game.gamelive.preference",
                Context.MODE_PRIVATE).edit();

        // Token, token secret, account name and the logged-in flag go through one editor and one
        // commit, so they are stored together.
        e.putString("oauth_token", accessToken.getToken());
        e.putString("oauth_token_secret",
                accessToken.getTokenSecret());
        e.putString("pref_twitter_username", accountName);
        e.putBoolean("isTwitterLogedIN", true);
        e.commit();

    }

    public static void setFacebookSetting(Context _context, boolean isOn) {
        SharedPreferences.Editor e = _context.getSharedPreferences(
                "com.samsung.android.game.gamelive.preference",
                Context.MODE_PRIVATE).edit();
        e.putBoolean("pref_facebook_post_is_on", isOn);
        e.commit();
    }

    /**
     * setFacebookLoggedIn()
     */
    public static void setFacebookLoggedIn(Context _context, boolean state) {
        SharedPreferences.Editor e = _context.getSharedPreferences(
                "com.samsung.android.game.gamelive.preference",
                Context.MODE_PRIVATE).edit();
        e.putBoolean("pref_facebook_logged_in", state);
        e.commit();
    }

    /**
     * setFacebookUserName()
     */
    public static void setFacebookUserName(Context _context, String userName) {
        SharedPreferences.Editor e = _context.getSharedPreferences(
                "com.samsung.android.game.gamelive.preference",
                Context.MODE_PRIVATE).edit();
        e.putString("pref_facebook_username", userName);
        e.commit();
    }

    /**
     * setFacebookAuthenticationSettings()
     */
    public static void setFacebookAuthenticationSettings(
            Context _context, com.facebook.AccessToken access_token) {
        SharedPreferences.Editor editor = _context.getSharedPreferences("com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE).edit();
        //Get data from the access token.
        String token = access_token.getToken();
        String appId = access_token.getApplicationId();
        String userId = access_token.getUserId();
        // Expiry and last refresh are stored as milliseconds, taken from their Date values.
        long expireTime = access_token.getExpires().getTime();
        long refreshTime = access_token.getLastRefresh().getTime();
        // The token source is kept as its toString text.
        String source = access_token.getSource().toString();
        Set<String> permissionsSet = access_token.getPermissions();
        Set<String> declinedPermissionsSet = access_token.getDeclinedPermissions();
        List<String> permissionsList = null;
        List<String> declinedPermissionList = null;

        // Permissions are stored as a JSON array only when there is at least one; otherwise any
        // value stored earlier stays in place, because the key is never removed.
        if (permissionsSet != null && permissionsSet.size() > 0) {
            permissionsList = new ArrayList<>(permissionsSet);
            Gson gson = new Gson();
            String permString = gson.toJson(permissionsList);
            editor.putString("pref_facebook_permissions", permString);
        }

        // Declined permissions follow the same rule under their own key.
        if (declinedPermissionsSet != null && declinedPermissionsSet.size() > 0) {
            declinedPermissionList = new ArrayList<>(declinedPermissionsSet);
            Gson gson = new Gson();
            String permString = gson.toJson(declinedPermissionList);
            editor.putString("pref_facebook_declined_permissions", permString);
        }

        //Three primary variables to be used for facebook accessToken
        editor.putString("pref_facebook_token", token);
        editor.putString("pref_facebook_app_id", appId);
        editor.putString("pref_facebook_user_id", userId);

        //Three auxiliary variables
        editor.putString("pref_facebook_source", source);
        editor.putLong("pref_facebook_expire_time", expireTime);
        editor.putLong("pref_facebook_last_referesh_time", refreshTime);

        //Two boolean flags
        editor.putBoolean("pref_facebook_logged_in", true);
        // Marks the account as logged in and turns posting on, using the keys that
        // isFacebookLoggedOn and isFacebookSettingOn read.
        editor.putBoolean("pref_facebook_post_is_on", true);

        //Save the setting.
        editor.commit();
    }

    /**
     * MMS
     */
    public static void setMMSSetting(Context _context, boolean isOn) {
        SharedPreferences.Editor e = _context.getSharedPreferences(
                "com.samsung.android.game.gamelive.preference",
                Context.MODE_PRIVATE).edit();
        e.putBoolean("pref_mms_post_is_on", isOn);
        e.commit();
    }

    public static boolean isMMSSettingOn(Context _context) {
        SharedPreferences prefs = _context.getSharedPreferences(
                "com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE);
        // Gives false until setMMSSetting has written the flag.
        return prefs.getBoolean("pref_mms_post_is_on", false);
    }

    public static void migrateToSettingsManager(Context context) {
    }
}
