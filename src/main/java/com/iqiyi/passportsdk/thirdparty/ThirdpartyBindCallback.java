/*
 * Three notifications for a bind operation: before it starts, on success and on failure.
 */
package com.iqiyi.passportsdk.thirdparty;

public interface ThirdpartyBindCallback {
    void onBefore();
    void onSuccess();
    void onFailed();
}
