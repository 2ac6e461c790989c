/*
 * Saves the Twitch channel details that the last create read, so a later create can read them back
 * from preferences. These are the broadcast id, display name, stream key, ingestion URL and watch
 * URL. They go in the private file named by TwitchServiceManager's reserved key. Each save clears
 * the file first, and a missing broadcast id means nothing is saved.
 */
package com.sec.lvb.internal.impl.twitch;

import android.content.Context;
import android.content.SharedPreferences;

import com.sec.lvb.internal.impl.EventDataBase;

/**
 * The signed-in user's Twitch channel as the last create read it, kept in preferences so that
 * later creates need not read it again.
 */
public class TwitchEventData extends EventDataBase {

    /**
     * These two fields have setters but no getters, so they are read back only through the
     * preference methods.
     */
    private String mDisplayName;
    private String mStreamKey;

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setStreamKey(String streamKey) {
        mStreamKey = streamKey;
    }

    public void saveItselfToPreference(Context context) {
        // Clearing first means no key from an older save lingers. apply() returns before the disk
        // write completes.
        prefs(context).edit().clear()
                .putString("KEY_BROADCASTID", mBroadcastId)
                .putString("KEY_DISPLAY_NAME", mDisplayName)
                .putString("KEY_STREAM_KEY", mStreamKey)
                .putString("KEY_INGESTION_ADDRESS", mIngestionUrl)
                .putString("KEY_WATCH_URL", mWatchUrl)
                .apply();
    }

    /**
     * The saved channel, or null when none is saved.
     */
    public static TwitchEventData getEventDataFromPreference(Context context) {
        SharedPreferences prefs = prefs(context);
        // Example: after clearLastEventDataFromPreference, or after a save with a null id, which
        // removes the key, this returns null.
        if (prefs.getString("KEY_BROADCASTID", "").length() == 0) {
            return null;
        }
        TwitchEventData data = new TwitchEventData();
        data.mBroadcastId = prefs.getString("KEY_BROADCASTID", "");
        data.mDisplayName = prefs.getString("KEY_DISPLAY_NAME", "");
        data.mStreamKey = prefs.getString("KEY_STREAM_KEY", "");
        data.mIngestionUrl = prefs.getString("KEY_INGESTION_ADDRESS", "");
        data.mWatchUrl = prefs.getString("KEY_WATCH_URL", "");
        return data;
    }

    public static void clearLastEventDataFromPreference(Context context) {
        // Afterwards getEventDataFromPreference returns null until the next save.
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(TwitchServiceManager.KEY_RESERVED_PREFERENCE, Context.MODE_PRIVATE);
    }
}
