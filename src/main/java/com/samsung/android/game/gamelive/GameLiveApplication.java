/*
 * Application subclass that starts two analytics helpers at launch and keeps process-wide state: a
 * map of named feature flags and the MediaProjectionData last handed to it. The flags live only in
 * memory, so they reset when the process restarts, and a flag that was never set reads as false.
 */
package com.samsung.android.game.gamelive;

import android.app.Application;

import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionData;

import java.util.HashMap;

import unnamed.AnalyticsEvents;
import unnamed.AnalyticsTracker;

public class GameLiveApplication extends Application {
    private MediaProjectionData mediaProjectionData = null;
    private HashMap<String, Boolean> featureFlags;

    @Override
    public void onCreate() {
        super.onCreate();
        featureFlags = new HashMap<>();
        AnalyticsEvents.init(this);
        AnalyticsTracker.init(this);
        /*
           Default value all flags are false (disabled)
        */
    }

    public void setFeatureFlag(String flag, boolean enable) {
        featureFlags.put(flag, enable);
    }

    public boolean getFeatureFlag(String flag) {
        return featureFlags.getOrDefault(flag, Boolean.FALSE);
    }

    public void setMediaProjectionData(MediaProjectionData mediaProjectionData) {
        this.mediaProjectionData = mediaProjectionData;
    }

    public MediaProjectionData getMediaProjectionData() {
        // Returns null until setMediaProjectionData has been called; the value can also be cleared
        // by passing null.
        return mediaProjectionData;
    }
}
