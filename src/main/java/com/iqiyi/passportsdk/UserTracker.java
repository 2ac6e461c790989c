package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Hears of every change of the current user from its creation until stopTracking.
 */
public abstract class UserTracker {

    public UserTracker() {
        Passport.addTracker(this);
    }

    protected abstract void onCurrentUserChanged(UserInfo userInfo);

    public void stopTracking() {
        Passport.removeTracker(this);
    }
}
