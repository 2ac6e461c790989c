/*
 * Exchanges a third-party openid and access token for a session through xm_sso.action and stores
 * the outcome in the shared LoginFlow. getUrl encodes both values, prefixes the version with
 * android_, and passes the query through CommonParams.AppendForGet. parse records either a
 * LoginResponse holding only the authcookie or a new-device token, then returns the reply code for
 * the caller to branch on.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpTask;
import com.iqiyi.passportsdk.internal.Util;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONObject;
import org.velreren.basecore.utils.StringUtils;

public class IfaceMi2QiyiAuthcookie extends HttpTask<String> {
	public String getUrl(String openid, String access_token) {
		StringBuffer requestUrl = new StringBuffer(PassportUtil.passportHost() + "apis/thirdparty/xm_sso.action?")
				.append("openid")
			    .append("=")
			    .append(StringUtils.encoding(openid))
				.append("&")
			    .append("access_token")
			    .append("=")
			    .append(StringUtils.encoding(access_token))
				.append("&")
				.append("&app_version=")
				.append("android_").append(Util.getVersionName(Passport.getApplicationContext()));
		return CommonParams.AppendForGet(requestUrl.toString());
	}
	@Override
	public String parse(JSONObject jsonObject) {
		if(jsonObject == null){
			return null;
		}
		String code = readString(jsonObject, "code", null);
		JSONObject dataObj = readObj(jsonObject, "data");
		// On A00000, only cookie_qencry is set and the other LoginResponse fields keep their
		// defaults. P00801 with data stores the token with the flag true. Any other code leaves
		// LoginFlow untouched.
		if ("A00000".equals(code)) {
			String authcookie = readString(dataObj, "authcookie", null);
			UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
			loginResponse.cookie_qencry = authcookie;
			LoginFlow.get().setThirdLoginResponse(loginResponse);
		} else if ("P00801".equals(code) && dataObj != null){
			LoginFlow.get().setNewdevice_token(readString(dataObj, "token", ""), true);
		}
		return code;
	}
}
