/*
 * Keeps the app's settings in one private preference file, named GameLiveSettingsManager, behind a
 * lazily built singleton. Most methods are typed getters and setters over a single key, with enums
 * saved as ordinals or names. A few methods use other stores: the default shared preferences, or a
 * separate preference file holding the Facebook switches. On first construction it reads a stored
 * data version and, when that is below 1, moves legacy account keys to their newer keys before
 * recording version 1. The first getInstance call must pass a non-null context, because the cached
 * instance keeps that context and the preferences it opened.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;

import com.samsung.android.game.gamelive.ContentFeedManager;
import com.samsung.android.game.gamelive.activity.MyStreamsActivity;
import com.samsung.android.game.gamelive.constant.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {

    /**
     * Log tag used by every AppLog call in this class.
     */
    private static final String TAG = "SettingsManager";
    /**
     * Cached by getInstance, so later calls reuse the first context given and ignore their own.
     */
    private static SettingsManager instance = null;
    private SharedPreferences prefs;
    /**
     * Held for work outside this file, such as content feed calls, dp conversion, screen size and
     * the default preferences.
     */
    private Context context;

    /* streaming preferences */
    private final String selectedStreamChannelKey = "SP_SELECTED_STREAM_CHANNEL";

    /* app preferences */
    private final String permissionRequestTypeKey = "SP_PERMISSION_REQUEST_TYPE";
    private final String disclaimerAgreeCountKey = "SP_DISCLAIMER_INFO_AGREE_COUNT";
    private final String startStreamingClickCountKey = "SP_START_STREAMING_CLICK_COUNT";
    private final String prestreamPanelLaunchCountKey = "SP_PRESTREAM_PANEL_LAUNCH_COUNT";
    private final String mystreamsScrollPosKey = "SP_MYSTREAMS_ACTIVITY_SCROLL_POS";
    /**
     * Backs setStopStreamingOnScreenOff.
     */
    private final String handleStreamingStoppedKey = "SP_HANDLE_STREAMING_STOPPED_BY_SCREEN_OFF";
    /**
     * Backs the string update time read and written by the save-database accessors.
     */
    private final String saveDatabaseUpdateTimeKey = "SP_SAVE_DATABASE_UPDATE_TIME";

    /**
     * Backs the My Streams database size, which reads as -1 until it is first set.
     */
    private final String mystreamsDbSizeKey = "SP_MYSTREAMS_DB_SIZE";
    private final String saveTosUpdateTimeKey = "SP_SAVE_TOS_UPDATE_TIME";

    private final String twitchNoticeShowCountKey = "SP_TWITCH_NOTICE_SHOW_COUNT";


    /**
     * Synchronized so that two threads racing on the first call cannot build two instances that
     * each run the migration.
     */
    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    private SettingsManager(Context context) {
        this.context = context;

        final Context ctx = context;
        if (ctx != null) {
            // When the context is null, prefs stays null and the version check below is skipped.
            prefs = ctx.getSharedPreferences("GameLiveSettingsManager", Context.MODE_PRIVATE);
        }

        if (prefs != null) {
            // A fresh install has no version key and reads 0, so the migration also runs there; it
            // finds no legacy keys and only records the version.
            int dataModVersion = prefs.getInt("SP_DATA_MODIFICATION_VERSION", 0);

            // compare data mod version
            if (dataModVersion < 1) {
                // upgrade preserving existing data
                upgradeSettings(dataModVersion);

                // Recorded after the upgrade so the migration runs once; later constructions read
                // 1 and skip it.
                saveDataVersion();
            }
        }
    }

    private void saveDataVersion() {
        // apply writes asynchronously, and later reads in the same process already see the new
        // value.
        prefs.edit().putInt("SP_DATA_MODIFICATION_VERSION", 1).apply();
    }

    /**
     * upgrade SP with data modification from an older data version
     */
    private void upgradeSettings(int oldVer) {
        // The log line reports the target version as a fixed 1.
        AppLog.info(TAG, "upgrade SP , old_version=" + oldVer + ", new_ver=1");

        // A stored version of 0 passes both checks, so both migration steps run in order.
        if (oldVer < 1)
            migrateLegacyAccounts();

        if (oldVer < 2)
            migrateVersion2();
    }

    /**
     * For YouTube and Twitch, copies the legacy selected account to the per-server stream channel
     * key, then removes the legacy key. For YouTube it also moves the legacy channel stored under
     * "server-account" into the JSON channel map, keyed by account: with account a and channel c1
     * the map gains a → c1. Afterwards getAccount returns null for both servers until setAccount
     * writes again.
     */
    private void migrateLegacyAccounts() {
        AppLog.info(TAG, "upgradeFrom0To1");

        // youtube is selected
        String oldAccountSelected = prefs.getString("SP_SELECTED_ACCOUNT" + Constants.STREAM_SERVER.YOUTUBE, null);
        if (oldAccountSelected != null) {
            setStreamChannel(Constants.STREAM_SERVER.YOUTUBE, oldAccountSelected);

            String oldStreamChannelSelected = prefs.getString(Constants.STREAM_SERVER.YOUTUBE + "-"
                    + oldAccountSelected, null);
            if (oldStreamChannelSelected != null) {
                // Merges into any map already stored, so entries for other accounts are kept.
                JSONObject oldJsonObj = getStreamChannelMap(Constants.STREAM_SERVER.YOUTUBE);

                if (oldJsonObj == null) {
                    oldJsonObj = new JSONObject();
                }
                try {
                    oldJsonObj.put(oldAccountSelected, oldStreamChannelSelected);
                } catch (JSONException e) {
                    // A failed put is only logged; the map is still saved below, without the new
                    // entry.
                    AppLog.debug(TAG, "upgradeFrom0To1 " + e);
                }

                setStreamChannelMap(Constants.STREAM_SERVER.YOUTUBE, oldJsonObj);
                // The legacy channel key is removed only after the map holding its value has been
                // saved.
                prefs.edit()
                        .remove(Constants.STREAM_SERVER.YOUTUBE + "-" + oldAccountSelected)
                        .apply();
            }
            prefs.edit()
                    .remove("SP_SELECTED_ACCOUNT" + Constants.STREAM_SERVER.YOUTUBE)
                    .apply();
        }

        // Twitch has no legacy channel entry, so only the selected account is moved.
        oldAccountSelected = prefs.getString("SP_SELECTED_ACCOUNT" + Constants.STREAM_SERVER.TWITCH, null);
        if (oldAccountSelected != null) {
            setStreamChannel(Constants.STREAM_SERVER.TWITCH, oldAccountSelected);
            prefs.edit()
                    .remove("SP_SELECTED_ACCOUNT" + Constants.STREAM_SERVER.TWITCH)
                    .apply();
        }
    }

    /**
     * Logs and changes no data.
     */
    private void migrateVersion2() {
        AppLog.info(TAG, "upgradeFrom1To2");
    }

    public boolean isAudioMuted() {
        final String flag = "SP_AUDIO_MUTE";
        boolean defaultReturn = false;

        return prefs.getBoolean(flag, defaultReturn);
    }

    public void setAudioMuted(boolean isMuted) {
        final String flag = "SP_AUDIO_MUTE";
        prefs.edit().putBoolean(flag, isMuted).apply();
    }

    public void setAudioSource(Constants.AUDIO_SOURCE as) {
        final String flag = "SP_AUDIO_SOURCE";
        // The ordinal is stored, so reordering the enum constants would change what saved values
        // mean.
        prefs.edit().putInt(flag, as.ordinal()).apply();
    }

    public Constants.AUDIO_SOURCE getAudioSource() {
        final String flag = "SP_AUDIO_SOURCE";
        final int index;

        // With no preference file, index 0 selects the first declared constant.
        if (prefs == null || Constants.AUDIO_SOURCE.AUDIO_MIC == null) {
            index = 0;
        } else {
            index = prefs.getInt(flag, Constants.AUDIO_SOURCE.AUDIO_MIC.ordinal());
        }

        // An ordinal outside the enum's range, for example saved before constants were removed,
        // makes the array lookup throw.
        return Constants.AUDIO_SOURCE.values()[index];
    }

    public void setProfileSource(Constants.PROFILE_SOURCE ps) {
        final String flag = "SP_PROFILE_SOURCE";
        prefs.edit().putInt(flag, ps.ordinal()).apply();
    }

    public Constants.PROFILE_SOURCE getProfileSource() {
        final String flag = "SP_PROFILE_SOURCE";
        final int defaultReturn = Constants.PROFILE_SOURCE.NO_PROFILE.ordinal();

        return Constants.PROFILE_SOURCE.values()[prefs.getInt(flag, defaultReturn)];
    }

    public void setMediaQuality(MediaRecorderOptions.Resolution res) {
        final String flag = "SP_MEDIA_QUALITY";
        prefs.edit().putInt(flag, res.ordinal()).apply();
    }

    public MediaRecorderOptions.Resolution getMediaQuality() {
        final String flag = "SP_MEDIA_QUALITY";
        // Defaults to 720p until a quality is saved.
        final int defaultReturn = MediaRecorderOptions.Resolution.RES_720p_1280x720.ordinal();

        return MediaRecorderOptions.Resolution.values()[prefs.getInt(flag, defaultReturn)];
    }

    public void setChatEnabled(boolean isEnabled) {
        final String flag = "SP_ENABLE_CHAT";
        prefs.edit().putBoolean(flag, isEnabled).apply();
    }

    /**
     * Enabling records the current time as the feed upload time; disabling clears the feed tables.
     */
    public void setFirebaseDbEnabled(boolean isEnabled) {
        final String flag = "SP_ENABLE_FIREBASE_DB";
        prefs.edit().putBoolean(flag, isEnabled).apply();

        if (isEnabled) {
            ContentFeedManager.getInstance(context).setUploadTime(System.currentTimeMillis());
        } else {
            ContentFeedManager.getInstance(context).clearTables();
        }
    }


    public boolean isChatEnabled() {
        final String flag = "SP_ENABLE_CHAT";
        // Chat is on until the user turns it off.
        final boolean defaultReturn = true;

        return prefs.getBoolean(flag, defaultReturn);
    }

    public boolean isFirebaseDbEnabled() {
        final String flag = "SP_ENABLE_FIREBASE_DB";
        final boolean defaultReturn = false;

        return prefs.getBoolean(flag, defaultReturn);
    }

    public void setProfileViewSize(float size) {
        final String flag = "SP_PROFILE_VIEW_SIZE";
        prefs.edit().putFloat(flag, size).apply();
    }

    public float getProfileViewSize() {
        final String flag = "SP_PROFILE_VIEW_SIZE";
        // The default is 54 dp converted to whole pixels, widened to float for getFloat.
        final int defaultReturn = UiUtil.dpToPx(context, 54.0);
        return prefs.getFloat(flag, defaultReturn);
    }

    public void setStreamServer(Constants.STREAM_SERVER ss) {
        final String flag = "SP_SELECTED_STREAM_SERVER";
        // Writing null through putString removes the key, so getStreamServer then returns null.
        if (ss != null) {
            prefs.edit().putString(flag, ss.toString()).apply();
        } else {
            prefs.edit().putString(flag, null).apply();
        }
    }

    public Constants.STREAM_SERVER getStreamServer() {
        final String flag = "SP_SELECTED_STREAM_SERVER";

        // valueOf throws when the stored name matches no current constant.
        return prefs.getString(flag, null) != null ? Constants.STREAM_SERVER.valueOf(prefs
                .getString(flag, null)) : null;
    }

    public String getAccount(Constants.STREAM_SERVER streamServer) {
        String flag;
        if (streamServer != null) {
            // This is the same key the legacy migration removes.
            flag = "SP_SELECTED_ACCOUNT" + streamServer.toString();
            return prefs.getString(flag, null);
        } else {
            return null;
        }
    }

    public void setAccount(Constants.STREAM_SERVER streamServer, String account) {
        // Needs a non-null server because toString is called on it.
        String flag = "SP_SELECTED_ACCOUNT" + streamServer.toString();
        prefs.edit().putString(flag, account).apply();
    }

    public void setStreamChannel(Constants.STREAM_SERVER streamServer, String channelId) {
        // String concatenation uses the enum's toString, so this key has the same form as the one
        // the migration writes.
        String flag = "SP_SELECTED_STREAM_CHANNEL_" + streamServer;
        prefs.edit().putString(flag, channelId).apply();
    }

    public String getStreamChannel(Constants.STREAM_SERVER streamServer) {
        String flag = "SP_SELECTED_STREAM_CHANNEL_" + streamServer;
        return prefs.getString(flag, null);
    }

    public void setStreamChannelMap(Constants.STREAM_SERVER streamServer, JSONObject jsonObj) {
        String flag = "SP_STREAM_CHANNEL_MAP_" + streamServer;
        // A null or empty map removes the key instead of storing "{}".
        if (jsonObj != null && jsonObj.length() > 0) {
            prefs.edit().putString(flag, jsonObj.toString()).apply();
        } else {
            prefs.edit().putString(flag, null).apply();
        }
    }

    public JSONObject getStreamChannelMap(Constants.STREAM_SERVER streamServer) {
        JSONObject jsonData = null;
        String flag = "SP_STREAM_CHANNEL_MAP_" + streamServer;
        String jsonStr = prefs.getString(flag, null);

        // A corrupt stored string is logged and gives null, the same result as a missing key.
        if (jsonStr != null) {
            try {
                jsonData = new JSONObject(jsonStr);
            } catch (JSONException e) {
                AppLog.debug(TAG, "getStreamChannelMapJson " + e);
            }
        }

        return jsonData;
    }

    /**
     * Reads a separate preference file through the context passed in, not through prefs.
     */
    public boolean isFacebookPostOn(Context context) {
        SharedPreferences sPrefs = context.getSharedPreferences("com.samsung.android.game.gamelive.preference",
                Context.MODE_PRIVATE);
        return sPrefs.getBoolean("pref_facebook_post_is_on", false);
    }

    /**
     * The sign-in flag that the SNS account page keeps in the same file as the post switch.
     */
    public boolean isFacebookSignedIn(Context context) {
        return context.getSharedPreferences("com.samsung.android.game.gamelive.preference",
                Context.MODE_PRIVATE).getBoolean("pref_facebook_logged_in", false);
    }

    public void setFacebookPostOn(Context context, boolean isOn) {
        SharedPreferences sharedPref = context.getSharedPreferences("com.samsung.android.game.gamelive.preference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("pref_facebook_post_is_on", isOn);
        // commit writes synchronously, unlike the apply calls used for prefs.
        editor.commit();
    }

    public void setIqiyiCookie(String cstmrId) {
        final String flag = "SP_IQIYI_SELECTED_COOKIE";
        prefs.edit().putString(flag, cstmrId).apply();
    }

    public void setIqiyiNonAuthFlag(String cookieFlag) {
        // The non-auth flag lives in the default shared preferences, while the cookie set by
        // setIqiyiCookie lives in prefs.
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.putString("SP_IQIYI_COOKIE_NONAUTH_FLAG", cookieFlag);
        editor.commit();
    }

    public String getIqiyiNonAuthFlag() {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sPrefs.getString("SP_IQIYI_COOKIE_NONAUTH_FLAG", null);
    }

    public String getIqiyiCookie() {
        final String flag = "SP_IQIYI_SELECTED_COOKIE";
        return prefs.getString(flag, null);
    }

    public String getStreamLinkPrivacy(Constants.STREAM_SERVER streamServer) {
        String flag = null;
        if (streamServer == null) {
            return null;
        } else {
            flag = "SP_STREAM_LINK_PRIVACY" + streamServer.toString();
            // Gives "unlisted" for a server with no saved value and null for a null server.
            return prefs.getString(flag, "unlisted");
        }
    }

    public void setStreamLinkPrivacy(Constants.STREAM_SERVER streamServer, String publishPrivacy) {
        String flag = "SP_STREAM_LINK_PRIVACY" + streamServer.toString();
        prefs.edit().putString(flag, publishPrivacy).apply();
    }

    public void setLaunchOrigin(String origin) {
        String flag = "SP_LAUNCH_ORIGIN";
        prefs.edit().putString(flag, origin).apply();
    }

    public String getLaunchOrigin() {
        String flag = "SP_LAUNCH_ORIGIN";
        return prefs.getString(flag, null);
    }

    public void setForegroundPackageName(String foregroundPackageName) {
        String flag = "SP_FOREGROUND_PACKAGE_NAME";
        prefs.edit().putString(flag, foregroundPackageName).apply();
    }

    public String getForegroundPackageName() {
        String flag = "SP_FOREGROUND_PACKAGE_NAME";
        return prefs.getString(flag, null);
    }

    public void setEulaIdAgreed(long id) {
        String flag = "SP_EULA_ID_AGREED";
        prefs.edit().putLong(flag, id).apply();
    }

    public long getEulaIdAgreed() {
        String flag = "SP_EULA_ID_AGREED";
        // -1 means no agreement is saved; with no latest id stored either, agreed (-1) stays below
        // latest (1).
        return prefs.getLong(flag, -1);
    }

    public long getEulaIdLatest() {
        String flag = "SP_EULA_ID_AVAILABLE_LATEST";
        return prefs.getLong(flag, 1L);
    }

    public String getEulaLatestText() {
        String flag = "SP_EULA_LATEST_TEXT";
        return prefs.getString(flag, null);
    }

    public void setLicencePosition(Constants.ORIENTATION ori, Point screenPos) {
        String flagPosX = "SP_LICENCE_POS_X";
        String flagPosY = "SP_LICENCE_POS_Y";
        String flagOri = "SP_LICENCE_ORIENTATION";
        // Three separate apply calls store x, y and the orientation that the position was measured
        // in.
        prefs.edit().putInt(flagPosX, screenPos.x).apply();
        prefs.edit().putInt(flagPosY, screenPos.y).apply();
        prefs.edit().putInt(flagOri, ori.ordinal()).apply();
    }

    /**
     * Returns the saved point converted from its saved orientation to curOri. With no saved point,
     * the screen width and height themselves serve as the coordinates, and the orientation
     * defaults to portrait.
     */
    public Point getLicencePosition(Constants.ORIENTATION curOri) {
        String flagPosX = "SP_LICENCE_POS_X";
        String flagPosY = "SP_LICENCE_POS_Y";
        String flagOri = "SP_LICENCE_ORIENTATION";

        Point pos = new Point();
        Point screen = GameLiveUtil.getScreenSize(context);

        pos.x = prefs.getInt(flagPosX, screen.x);
        pos.y = prefs.getInt(flagPosY, screen.y);

        Constants.ORIENTATION saveOri = Constants.ORIENTATION.values()[prefs.getInt(flagOri,
                Constants.ORIENTATION.PORTRAIT.ordinal())];
        return GameLiveUtil.convertPointForOrientation(context, pos, saveOri, curOri);
    }

    /**
     * Stored by constant name, so renaming a constant breaks reading older saved values.
     */
    public enum PermissionRequestType {
        NORMAL_RUNTIME_POPUP,
        GOTO_APP_SETTINGS,
        SHOW_RATIONALE
    }

    public void setPermissionRequestType(PermissionRequestType prt) {
        prefs.edit().putString(permissionRequestTypeKey, prt.toString()).apply();
    }

    public PermissionRequestType getPermissionRequestType() {
        return PermissionRequestType.valueOf(prefs.getString(permissionRequestTypeKey,
                PermissionRequestType.NORMAL_RUNTIME_POPUP.toString()));
    }

    /**
     * increment count of start streaming clicks
     */
    public void incrementStreamingClickCount() {
        // Stores the current count plus one; the count starts from 0.
        int count = getStreamingClickCount();
        prefs.edit().putInt(startStreamingClickCountKey, count + 1).apply();
    }

    /**
     * Get count of start streaming clicks
     */
    public int getStreamingClickCount() {
        return prefs.getInt(startStreamingClickCountKey, 0);
    }

    /**
     * increment count of all prestream panel launches
     */
    public void incrementPreStreamPanelLaunchCount() {
        int count = getPreStreamPanelLaunchCount() + 1;
        AppLog.debug(TAG, "incrementPreStreamPanelLaunchCount to " + count);
        prefs.edit().putInt(prestreamPanelLaunchCountKey, count).apply();
    }

    /**
     * Get number of times prestream panel has been launched
     */
    public int getPreStreamPanelLaunchCount() {
        // Logs on every read, including reads made by the increment above.
        int count = prefs.getInt(prestreamPanelLaunchCountKey, 0);
        AppLog.debug(TAG, "getPreStreamPanelLaunchCount " + count);
        return count;
    }

    public void setStopStreamingOnScreenOff(boolean isStopStreamingOnScreenOff) {
        prefs.edit().putBoolean(handleStreamingStoppedKey, isStopStreamingOnScreenOff).apply();
    }

    public void setSaveDatabaseUpdateTime(String updateTime) {
        prefs.edit().putString(saveDatabaseUpdateTimeKey, updateTime).apply();
    }

    public String getSaveDatabaseUpdateTime() {
        return prefs.getString(saveDatabaseUpdateTimeKey, null);
    }

    public void setMystreamsDbSize(int dbSize) {
        prefs.edit().putInt(mystreamsDbSizeKey, dbSize).apply();
    }

    public int getMystreamsDbSize() {
        return prefs.getInt(mystreamsDbSizeKey, -1);
    }

    /**
     * increment count of twitch notice shows
     */
    public void incrementTwitchNoticeShowCount() {
        int count = getTwitchNoticeShowCount() + 1;
        prefs.edit().putInt(twitchNoticeShowCountKey, count).apply();
    }

    public void setTwitchNoticeShowCount(int count) {
        prefs.edit().putInt(twitchNoticeShowCountKey, count).apply();
    }

    public int getTwitchNoticeShowCount() {
        return prefs.getInt(twitchNoticeShowCountKey, 0);
    }

    public void saveLiveStreamDurationSecs(long durationSecs) {
        prefs.edit().putLong("SP_LIVE_STREAM_DURATION_SECS", durationSecs).apply();
    }

    /**
     * The running total that getStreamingCountRange puts into buckets.
     */
    public void incrementStreamingCountTotal() {
        String flag = "SP_STREAMING_COUNT_TOTAL";
        int streaming_count = prefs.getInt(flag, 0);
        prefs.edit().putInt(flag, streaming_count + 1).apply();
    }

    /**
     * Maps the total to a text bucket, checking the largest bound first: 0 gives "0", 75 gives
     * "51-100", 2000 gives "1001-2000" and 2001 gives "2000+". With no preference file the count
     * is taken as 0.
     */
    public String getStreamingCountRange() {
        String flag = "SP_STREAMING_COUNT_TOTAL";
        int streaming_count = 0;
        if (prefs != null) {
            streaming_count = prefs.getInt(flag, 0);
        }

        String[] streaming_range = new String[]{
                "0",
                "1-50",
                "51-100",
                "101-500",
                "501-1000",
                "1001-2000",
                "2000+"
        };
        String showNum;

        if (streaming_count > 2000)
            showNum = streaming_range[6];
        else if (streaming_count > 1000)
            showNum = streaming_range[5];
        else if (streaming_count > 500)
            showNum = streaming_range[4];
        else if (streaming_count > 100)
            showNum = streaming_range[3];
        else if (streaming_count > 50)
            showNum = streaming_range[2];
        else if (streaming_count > 0)
            showNum = streaming_range[1];
        else
            showNum = streaming_range[0];

        return showNum;
    }

    /**
     * Generic string access by caller-chosen key, in the same file as the named settings.
     */
    public void setPreference(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getPreference(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Stores a boolean under whatever key is passed in.
     */
    public void setPreferenceFlag(String streamingcameracall, boolean b) {
        prefs.edit().putBoolean(streamingcameracall, b).apply();
    }

    public void setYoutubeLiveActivationCompleted(boolean activationCompleted) {
        String flag = "SP_YOUTUBE_LIVE_ACTIVATION_COMPLETED";
        prefs.edit().putBoolean(flag, activationCompleted).apply();
    }

    public boolean isYoutubeLiveActivationCompleted() {
        String flag = "SP_YOUTUBE_LIVE_ACTIVATION_COMPLETED";
        return prefs.getBoolean(flag, false);
    }

    /* used for only mystream activity */
    public void setMystreamsActiveTabs(int activeTabs) {
        String flag = "SP_MYSTREAMS_ACTIVITY_ACTIVE_TABS";
        prefs.edit().putInt(flag, activeTabs).apply();
    }

    public int getMystreamsActiveTabs() {
        String flag = "SP_MYSTREAMS_ACTIVITY_ACTIVE_TABS";
        // Stores a tab ordinal; the DISCOVER tab is the default.
        return prefs.getInt(flag, MyStreamsActivity.MyStreamsTab.DISCOVER.ordinal());
    }



    /* used for only mystream feed fragment */
    public void setMystreamsSortMode(Constants.SortMode sortMode) {
        String flag = "SP_MYSTREAMS_FRAGMENT_SORT_MODE";
        prefs.edit().putString(flag, sortMode.name()).apply();
    }

    public Constants.SortMode getMystreamsSortMode() {
        String flag = "SP_MYSTREAMS_FRAGMENT_SORT_MODE";
        String sortMode = prefs.getString(flag, null);
        // Null means no sort mode was ever saved.
        return (sortMode != null) ? Constants.SortMode.valueOf(sortMode) : null;
    }

    public void setLvssTimer(Constants.LVSS_TIMER lvss) {
        final String flag = "SP_LVSS_TIMER_SOURCE";
        prefs.edit().putInt(flag, lvss.ordinal()).apply();
    }

    public Constants.LVSS_TIMER getLvssTimer() {
        final String flag = "SP_LVSS_TIMER_SOURCE";
        final int defaultReturn = Constants.LVSS_TIMER.LVSS_THREE_SEC.ordinal();
        // Defaults to the three-second timer.
        return Constants.LVSS_TIMER.values()[prefs.getInt(flag, defaultReturn)];
    }

    public void setLvssQuality(Constants.LVSS_QUALITY lvss) {
        final String flag = "SP_LVSS_QUALITY";
        prefs.edit().putInt(flag, lvss.ordinal()).apply();
    }

    public Constants.LVSS_QUALITY getLvssQuality() {
        final String flag = "SP_LVSS_QUALITY";
        final int defaultReturn = Constants.LVSS_QUALITY.LVSS_QUALITY_HD.ordinal();
        return Constants.LVSS_QUALITY.values()[prefs.getInt(flag, defaultReturn)];
    }

    /**
     * defaultSort must be non-null, since its name is the fallback read from the store.
     */
    public Constants.SortMode getVideoListSortMode(Constants.SortMode defaultSort) {
        String flag = "SP_VIDEOLIST_PLAYER_FRAGMENT_SORT_MODE";
        String sortMode = prefs.getString(flag, defaultSort.name());
        return (sortMode != null) ? Constants.SortMode.valueOf(sortMode) : defaultSort;
    }

    public void setVideoListSortMode(Constants.SortMode sortMode) {
        String flag = "SP_VIDEOLIST_PLAYER_FRAGMENT_SORT_MODE";
        prefs.edit().putString(flag, sortMode.name()).apply();
    }

    public Constants.SortMode getBookmarksSortMode(Constants.SortMode defaultSort) {
        String flag = "SP_BOOKMARKS_MARKED_FRAGMENT_SORT_MODE";
        String sortMode = prefs.getString(flag, defaultSort.name());
        return (sortMode != null) ? Constants.SortMode.valueOf(sortMode) : defaultSort;
    }

    public void setBookmarksSortMode(Constants.SortMode sortMode) {
        String flag = "SP_BOOKMARKS_MARKED_FRAGMENT_SORT_MODE";
        prefs.edit().putString(flag, sortMode.name()).apply();
    }
}
