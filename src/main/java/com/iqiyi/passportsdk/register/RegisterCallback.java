/*
 * Result hooks for registration: a success string, a failure code, or a network error.
 */
package com.iqiyi.passportsdk.register;

/**
 *  注册回调接口
 */
public interface RegisterCallback {
    void onSuccess(String m);

    void onFailed(String code);

    void onNetworkError();
}
