/*
 * Stand-in for the Facebook SDK's ProfileTracker (sign-in SDK, not rebuilt): told of each change
 * of the current Profile while it is tracking.
 */
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        Profile.track(this, true);
    }

    public void stopTracking() {
        Profile.track(this, false);
    }
}
