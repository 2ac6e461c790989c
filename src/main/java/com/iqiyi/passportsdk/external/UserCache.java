package com.iqiyi.passportsdk.external;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Keeps the current user across starts.
 */
public interface UserCache {

    UserInfo load();

    void save(UserInfo user);
}
