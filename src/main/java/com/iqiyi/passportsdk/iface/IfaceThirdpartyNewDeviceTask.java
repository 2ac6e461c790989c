/*
 * Completes a new-device login for a third-party account by sending a phone number and authCode to
 * mobile_thirdparty_token_login.action. The new-device token held by LoginFlow is added when
 * verification is pending. On A00000, parse stores a LoginResponse in LoginFlow, and it returns
 * the reply code.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpTask;
import com.iqiyi.passportsdk.internal.Util;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONObject;
import org.velreren.basecore.utils.StringUtils;

public class IfaceThirdpartyNewDeviceTask  extends HttpTask<String> {
	/**
	 * Static, so passportHost() is read once when the class is initialized and every later URL
	 * uses that host.
	 */
	private static final String url = PassportUtil.passportHost() + "apis/phone/mobile_thirdparty_token_login.action";
	public String getUrl(String phone, String code) {
		// requestType 18, serviceId 1 and new_device_login 1 are fixed values. The phone and
		// authCode are appended unencoded, and the device model is encoded.
		StringBuilder result = new StringBuilder(url).append("?")
				.append("requestType=").append(18).append("&")
				.append("cellphoneNumber=").append(phone).append("&")
				.append("authCode=").append(code).append("&")
				.append("serviceId=").append(1).append("&")
				.append("device_name=").append(StringUtils.encoding(Util.getMobileModel())).append("&")
				.append("new_device_login=").append(1);
		// The token parameter is added only while LoginFlow reports that device verification is
		// needed, and it is URL-encoded.
		if (LoginFlow.get().isNeedVerifyDevice()){
			result.append("&").append("token=");
			result.append(StringUtils.encoding(LoginFlow.get().getNewdevice_token()));
		}
		return CommonParams.AppendForGet(result.toString());
	}
	@Override
	public String parse(JSONObject jsonObject) {
		String code = null;
		if (jsonObject == null) {
			return null;
		}
		JSONObject resObj = jsonObject;
		UserInfo.LoginResponse mLoginResponse = new UserInfo.LoginResponse();
		code = readString(resObj, "code");
		JSONObject dataObj = readObj(resObj, "data");
		// In this reply the authcookie is at data.cookie_qencry.value, the phone is under phoneno
		// and the guid block is named guidResult. With any other code the new LoginResponse is
		// dropped and LoginFlow is not changed.
		if ("A00000".equals(code)) {
			JSONObject cookieObj = readObj(dataObj,"cookie_qencry");
			JSONObject userObj = readObj(dataObj,"userinfo");
            JSONObject guidResult =readObj(dataObj,"guidResult");
			mLoginResponse.setUserId(readString(userObj,"uid"));
			mLoginResponse.cookie_qencry = readString(cookieObj,"value");
			mLoginResponse.uname = readString(userObj,"nickname");
			mLoginResponse.phone = readString(userObj, "phoneno");
			if(guidResult !=null){
				mLoginResponse.privilege_content = readString(guidResult, "privilege_content");
				mLoginResponse.choose_content = readString(guidResult, "choose_content");
				mLoginResponse.accept_notice = readString(guidResult, "accept_notice");
				mLoginResponse.bind_type = readString(guidResult, "bind_type");
			}
			LoginFlow.get().setThirdLoginResponse(mLoginResponse);

		}
		return code;
	}
}
