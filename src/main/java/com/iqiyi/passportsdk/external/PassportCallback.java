package com.iqiyi.passportsdk.external;

/**
 * Told when the current user signs in or out.
 */
public interface PassportCallback {

    void onLogin();

    void onLogout();
}
