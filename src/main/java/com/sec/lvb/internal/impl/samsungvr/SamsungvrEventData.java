/*
 * Writes the current Samsung VR live event to the private preference file named by
 * SamsungvrServiceManager's reserved key, replacing whatever was saved there before.
 */
package com.sec.lvb.internal.impl.samsungvr;

import android.content.Context;

import com.sec.lvb.internal.impl.EventDataBase;

/**
 * The current Samsung VR live event, saved to preferences whenever it changes.
 */
class SamsungvrEventData extends EventDataBase {

    public void saveItselfToPreference(Context context) {
        // clear() before the puts drops stale keys. A null field is stored as a removal, so it
        // reads back as absent.
        context.getSharedPreferences(SamsungvrServiceManager.KEY_RESERVED_PREFERENCE, Context.MODE_PRIVATE)
                .edit().clear()
                .putString("KEY_BROADCASTID", mBroadcastId)
                .putString("KEY_BROADCAST_TITLE", mBroadcastTitle)
                .putString("KEY_BROADCAST_DESCRIPTION", mBroadcastDescription)
                .putString("KEY_PRIVACY_STATUS", mPrivacyStatus)
                .putString("KEY_INGESTION_ADDRESS", mIngestionUrl)
                .putString("KEY_WATCH_URL", mWatchUrl)
                .apply();
    }
}
