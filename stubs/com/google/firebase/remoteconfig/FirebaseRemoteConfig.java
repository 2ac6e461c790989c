/*
 * Stand-in for Firebase Remote Config (Google's hosted settings; the registry serves no Firebase),
 * on the real Play services Task: there is no settings server here, so a fetch fails and every
 * value reads as unset (false). Defaults given as a resource are noted, not read.
 */
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setDefaults(int resourceId) {
        Log.i("FirebaseRemoteConfig", "defaults resource " + resourceId);
    }

    public Task<Void> fetch() {
        return Tasks.forException(new IOException("no remote config server"));
    }

    /** Nothing was fetched, so nothing is activated. */
    public boolean activateFetched() {
        return false;
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
