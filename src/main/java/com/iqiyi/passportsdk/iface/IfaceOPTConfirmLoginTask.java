/*
 * Sends a token together with the current authcookie and qyid to token_login_confirm.action, and
 * reduces the reply to "success" or null.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpTask;

import org.json.JSONObject;

public class IfaceOPTConfirmLoginTask  extends HttpTask<String> {
	/**
	 * The token is appended without encoding. The query ends with "&" before
	 * CommonParams.AppendForGet adds the shared parameters.
	 */
	public String getUrl(String token) {
		StringBuffer requestUrl = new StringBuffer(PassportUtil.passportHost() + "apis/qrcode/token_login_confirm.action?")
				.append("token")
			    .append("=")
			    .append(token)
				.append("&")
			    .append("authcookie")
			    .append("=")
			    .append(PassportUtil.getAuthcookie())
				.append("&")
			    .append("qyid")
			    .append("=")
			    .append(Passport.getter().getQiyiId())
				.append("&");
		return CommonParams.AppendForGet(requestUrl.toString());
	}
	@Override
	public String parse(JSONObject jsonObject) {
		// Only A00000 produces "success"; any other code produces null.
		String code = readString(jsonObject, "code");
		if (!code.equals("A00000")){
			return null;
		}
		return "success";
	}
}
