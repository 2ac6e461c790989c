/*
 * Static accessors read and write app settings in two ways: PreferenceHelper handles the profile
 * image, profile size, toolkit handle, message count and autosave, and direct SharedPreferences
 * calls handle sharing and posting state. Each direct accessor opens its named preference file in
 * private mode on every call. The share picker list lives in its own file as one JSON string
 * array, written and read with Gson. saveTwitterLogin writes the token pair, user name and
 * logged-in flag in one commit. isTwitterLoggedIn and hasTwitterAccount later read those values
 * back.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.samsung.android.game.gamelive.utility.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import twitter4j.auth.AccessToken;

@Deprecated()
public class AppPrefs {
    private static int counter = 0;

    public static String getProfileImage(Context context) {
        // Returns null when no image path has been stored, so callers must handle null.
        return PreferenceHelper.getStringOrDefault(context, "pref_setting_profile_image_live", null);
    }

    public static void setProfileImageEnabled(Context context, boolean enabled) {
        PreferenceHelper.putBoolean(context, "pref_setting_profile_image_enable_live", enabled);
    }

    public static boolean isProfileImageEnabled(Context context) {
        // Reads the same key that setProfileImageEnabled writes.
        return PreferenceHelper.getBoolean(context, "pref_setting_profile_image_enable_live");
    }

    public static void setProfileImage(Context context, String imagePath) {
        PreferenceHelper.putString(context, "pref_setting_profile_image_live", imagePath);
    }

    public static int getProfileSize(Context context) {
        // Falls back to 100 until a size has been stored.
        return PreferenceHelper.getIntOrDefault(context, "pref_setting_profile_size_live", 100);
    }

    public static void setProfileSize(Context context, int value) {
        PreferenceHelper.putInt(context, "pref_setting_profile_size_live", value);
    }

    public static double getToolkitHandlePosition(Context context, String key) {
        // The key is the prefix plus the caller's key, so each key keeps its own position; "A"
        // gives "SKEY_TOOLKIT_HANDLE_POSITIONA". The value is read as a float with default 1.0 and
        // widened to double on return. The setter writes through putDouble under the same key.
        return PreferenceHelper.getFloatOrDefault(context, "SKEY_TOOLKIT_HANDLE_POSITION" + key, 1.0f);
    }

    public static void setToolkitHandlePosition(Context context, String key, double position) {
        PreferenceHelper.putDouble(context, "SKEY_TOOLKIT_HANDLE_POSITION" + key, position);
    }

    public static int getToolkitHandleSide(Context context, String key) {
        // Uses the same prefix-plus-key scheme as the position, and returns side 2 when nothing is
        // stored.
        return PreferenceHelper.getIntOrDefault(context, "SKEY_TOOLKIT_HANDLE_SIDE" + key, 2);
    }

    public static void setToolkitHandleSide(Context context, String key, int side) {
        PreferenceHelper.putInt(context, "SKEY_TOOLKIT_HANDLE_SIDE" + key, side);
    }

    public static void setMessageCount(Context context, int count) {
        PreferenceHelper.putInt(context, "key_message_count", count);
    }

    public static int getMessageCount(Context context) {
        return PreferenceHelper.getInt(context, "key_message_count");
    }

    public static int getTwitchAccessMethod(Context context) {
        // Reads the named file directly instead of going through PreferenceHelper, and returns 0
        // when the key was never written.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("key_twitch_access_method", 0);
    }

    public static int getIqiyiAccessMethod(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("key_iqiyi_access_method", 0);
    }

    public static int getSharePickerCount(Context context) {
        // Parses the whole stored JSON list on every call just to get its size.
        return getSharePickerList(context).size();
    }

    public static void setAutosave(Context context, boolean enable) {
        PreferenceHelper.putBoolean(context, "gamelive_autosave", enable);
    }

    public static boolean isAutosave(Context context) {
        return PreferenceHelper.getBoolean(context, "gamelive_autosave");
    }

    /**
     * Returns a new mutable list on each call, or an empty one when the key is absent.
     */
    public static ArrayList getSharePickerList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref_share_picker_list_key", Context.MODE_PRIVATE);
        List arrayList = new ArrayList();
        if (sharedPreferences != null && sharedPreferences.contains("pref_share_picker_list_key")) {
            // Arrays.asList gives a fixed-size view of the parsed array. Copying it into a new
            // ArrayList below lets callers add and remove entries.
            arrayList = Arrays.asList(new Gson().fromJson(sharedPreferences.getString("pref_share_picker_list_key", null), String[].class));
        }
        return new ArrayList(arrayList);
    }

    public static boolean saveSharePickerList(Context context, ArrayList<String> arrayList) {
        SharedPreferences.Editor edit = context.getSharedPreferences("pref_share_picker_list_key", Context.MODE_PRIVATE).edit();
        // Gson writes the list as a JSON array such as ["a","b"], which getSharePickerList reads
        // back as String[].
        edit.putString("pref_share_picker_list_key", new Gson().toJson(arrayList));
        // commit writes synchronously. Its result is not checked, so the method returns true
        // whatever happens.
        edit.commit();
        return true;
    }

    public static String getTwitterUsername(Context context) {
        // Defaults to an empty string, which hasTwitterAccount treats as no account.
        return context.getSharedPreferences("com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE).getString("pref_twitter_username", "");
    }

    public static boolean isTwitterPostOn(Context context) {
        return context.getSharedPreferences("com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE).getBoolean("pref_twitter_post_is_on", false);
    }

    public static void setTwitterPostOn(Context context, boolean post) {
        SharedPreferences.Editor edit = context.getSharedPreferences("com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE).edit();
        edit.putBoolean("pref_twitter_post_is_on", post);
        edit.commit();
    }

    /**
     * True once a Twitter user name is stored.
     */
    public static boolean hasTwitterAccount(Context context) {
        return !getTwitterUsername(context).isEmpty();
    }

    public static boolean isTwitterLoggedIn(Context context) {
        // The key spelling "isTwitterLogedIN" is shared with setTwitterLoggedIn and
        // saveTwitterLogin, and all three must keep it identical.
        return context.getSharedPreferences("com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE).getBoolean("isTwitterLogedIN", false);
    }

    public static void setTwitterLoggedIn(Context context, boolean login) {
        SharedPreferences.Editor edit = context.getSharedPreferences("com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE).edit();
        edit.putBoolean("isTwitterLogedIN", login);
        edit.commit();
    }

    /**
     * str is stored as the user name. All four values go through one editor, so a single commit
     * saves them together.
     */
    public static void saveTwitterLogin(Context context, AccessToken accessToken, String str) {
        SharedPreferences.Editor edit = context.getSharedPreferences("com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE).edit();
        edit.putString("oauth_token", accessToken.getToken());
        edit.putString("oauth_token_secret", accessToken.getTokenSecret());
        edit.putString("pref_twitter_username", str);
        // Sets the flag here so that isTwitterLoggedIn returns true right after a login is saved.
        edit.putBoolean("isTwitterLogedIN", true);
        edit.commit();
    }

    public static void setMmsPostOn(Context context, boolean post) {
        // Defaults to false on read when this has never been called.
        SharedPreferences.Editor edit = context.getSharedPreferences("com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE).edit();
        edit.putBoolean("pref_mms_post_is_on", post);
        edit.commit();
    }

    public static boolean isMmsPostOn(Context context) {
        return context.getSharedPreferences("com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE).getBoolean("pref_mms_post_is_on", false);
    }
}
