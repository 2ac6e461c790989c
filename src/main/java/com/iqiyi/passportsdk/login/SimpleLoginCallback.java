/*
 * Gives empty bodies to five LoginCallback methods, so a subclass must implement only onFailed and
 * onSuccess and ignores the other outcomes unless it overrides them.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * 登录过程的简单回调 实现的方法都是空实现
 */

public abstract class SimpleLoginCallback implements LoginCallback {

	@Override
	public void onNewDeviceH5() {
    }

	@Override
	public void onNewDevice() {
    }

	@Override
	public void onInsecure(UserInfo.LoginResponse response) {
    }

	@Override
	public void onNeedVcode(UserInfo.LoginResponse response) {
    }

	@Override
	public void onNetworkError() {
    }

}
