/*
 * Stand-in for the Facebook SDK's Profile (sign-in SDK, not rebuilt): the signed-in user's public
 * profile; setting the current one tells the started ProfileTrackers.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current profile and its trackers.
 */
public final class Profile {
    private static Profile sCurrent;
    private static final List<ProfileTracker> sTrackers = new ArrayList<ProfileTracker>();

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static synchronized Profile getCurrentProfile() {
        return sCurrent;
    }

    /**
     * Calls each tracker directly on this thread, even for an unchanged profile; the Facebook SDK
     * broadcasts only a change.
     */
    public static void setCurrentProfile(Profile profile) {
        Profile old;
        List<ProfileTracker> trackers;
        synchronized (Profile.class) {
            old = sCurrent;
            sCurrent = profile;
            trackers = new ArrayList<ProfileTracker>(sTrackers);
        }
        for (ProfileTracker tracker : trackers) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    static synchronized void track(ProfileTracker tracker, boolean on) {
        sTrackers.remove(tracker);
        if (on) {
            sTrackers.add(tracker);
        }
    }
}
