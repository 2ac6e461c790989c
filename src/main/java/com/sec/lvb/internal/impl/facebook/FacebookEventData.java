/*
 * Keeps one Facebook live video in the private preference file named by FacebookServiceManager's
 * reserved key, so a later create can reuse it. saveItselfToPreference clears the file and writes
 * every field, the projection type included. getEventDataFromPreference reads the fields back, and
 * clearLastEventDataFromPreference empties the file. A blank or absent broadcast id counts as
 * nothing saved.
 */
package com.sec.lvb.internal.impl.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.sec.lvb.internal.impl.EventDataBase;

/**
 * The last Facebook live video, kept in preferences so that a later create can reuse it.
 */
public class FacebookEventData extends EventDataBase {

    private String mProjectionType;

    public String getProjectionType() {
        return mProjectionType;
    }

    public void setProjectionType(String projectionType) {
        mProjectionType = projectionType;
    }

    public void saveItselfToPreference(Context context) {
        // Clearing first keeps no key from an earlier save. apply() returns before the disk write,
        // but a read in the same process sees the new values at once. A null field is stored as a
        // removal of its key.
        prefs(context).edit().clear()
                .putString("KEY_BROADCASTID", mBroadcastId)
                .putString("KEY_BROADCAST_TITLE", mBroadcastTitle)
                .putString("KEY_BROADCAST_DESCRIPTION", mBroadcastDescription)
                .putString("KEY_PRIVACY_STATUS", mPrivacyStatus)
                .putString("KEY_INGESTION_ADDRESS", mIngestionUrl)
                .putString("KEY_WATCH_URL", mWatchUrl)
                .putString("KEY_PROJECTION_TYPE", mProjectionType)
                .apply();
    }

    /**
     * The saved live video, or null when none is saved. Missing fields load as "".
     */
    public static FacebookEventData getEventDataFromPreference(Context context) {
        SharedPreferences prefs = prefs(context);
        // A broadcast id stored as "" or absent returns null, so callers must handle null. A save
        // made with a null id also lands here.
        if (prefs.getString("KEY_BROADCASTID", "").length() == 0) {
            return null;
        }
        FacebookEventData data = new FacebookEventData();
        data.mBroadcastId = prefs.getString("KEY_BROADCASTID", "");
        data.mBroadcastTitle = prefs.getString("KEY_BROADCAST_TITLE", "");
        data.mBroadcastDescription = prefs.getString("KEY_BROADCAST_DESCRIPTION", "");
        data.mPrivacyStatus = prefs.getString("KEY_PRIVACY_STATUS", "");
        data.mIngestionUrl = prefs.getString("KEY_INGESTION_ADDRESS", "");
        data.mWatchUrl = prefs.getString("KEY_WATCH_URL", "");
        data.mProjectionType = prefs.getString("KEY_PROJECTION_TYPE", "");
        return data;
    }

    public static void clearLastEventDataFromPreference(Context context) {
        // Clears the whole file, so the next getEventDataFromPreference returns null.
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FacebookServiceManager.KEY_RESERVED_PREFERENCE, Context.MODE_PRIVATE);
    }
}
