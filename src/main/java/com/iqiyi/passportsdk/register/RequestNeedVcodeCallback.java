/*
 * Result hooks for a request that may first demand a verification code.
 */
package com.iqiyi.passportsdk.register;

/**
 *  获取验证码的回调接口
 */
public interface RequestNeedVcodeCallback {

    void onSuccess();

    void onNeedVcode(String code);

    void onFailed(String code);

    void onNetworkError();

}
