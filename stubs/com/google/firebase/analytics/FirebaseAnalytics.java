/*
 * Stand-in for Firebase Analytics (Google's hosted analytics; the registry serves no Firebase):
 * no collection server here, so what it is sent while collection is on is written to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) {
            Log.i("FirebaseAnalytics", "event " + name + " " + params);
        }
    }

    public void setUserProperty(String name, String value) {
        if (enabled) {
            Log.i("FirebaseAnalytics", "user property " + name + "=" + value);
        }
    }
}
