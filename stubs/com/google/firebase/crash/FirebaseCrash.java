/*
 * Stand-in for Firebase Crash Reporting (Google's hosted crash reports; the registry serves no
 * Firebase): no report server here, so it only keeps the collection switch.
 */
package com.google.firebase.crash;

public class FirebaseCrash {

    private static boolean enabled;

    public static void setCrashCollectionEnabled(boolean enabled) {
        FirebaseCrash.enabled = enabled;
    }
}
