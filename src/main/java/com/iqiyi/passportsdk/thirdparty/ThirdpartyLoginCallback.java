/*
 * Hooks for a third-party login: beforeLogin when it starts, then one outcome.
 */
package com.iqiyi.passportsdk.thirdparty;

public interface ThirdpartyLoginCallback {
    void beforeLogin();
    void onSuccess();
    void onFailed();
    void onNewDevice();
}
