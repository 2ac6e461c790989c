package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * 登录响应的各种情况的回调
 */
public interface LoginCallback {

	/** 网络错误时回调 */
	public void onNetworkError();

	/** 登录失败 */
	public void onFailed(UserInfo.LoginResponse response);

	/** 需要输入验证码 */
	public void onNeedVcode(UserInfo.LoginResponse response);

	/** 新设备登录，需要安全认证 */
	public void onNewDevice();

	/** 新设备登录，需要通过H5页面安全认证 */
	public void onNewDeviceH5();

	/** 安全认证失败或者失效 */
	public void onInsecure(UserInfo.LoginResponse response);

	/** 登录成功 */
	public void onSuccess(UserInfo.LoginResponse response);

}
