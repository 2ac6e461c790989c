/*
 * Sends a token with the current authcookie and qyid to token_login.action, and reports the device
 * name found in the reply. getUrl appends the token unencoded before CommonParams.AppendForGet,
 * and parse maps the reply to one of four results.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpTask;

import org.json.JSONObject;

public class IfaceOPTLoginTask  extends HttpTask<String> {
	public String getUrl(String token) {
		StringBuffer requestUrl = new StringBuffer(PassportUtil.passportHost() + "apis/qrcode/token_login.action?")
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
		// "netpoor" survives only when reading the reply throws, because the empty catch keeps it.
		// A non-A00000 code gives null, A00000 without data gives an empty string, and otherwise
		// the result is data.device_name.
		String returnStr = "netpoor";
		try {
			String code = readString(jsonObject, "code");
			JSONObject dataObj = readObj(jsonObject, "data");
			if (!code.equals("A00000")){
			   returnStr = null;
			}else{
				if (dataObj == null) {
					returnStr = "";
				} else {
					returnStr = readString(dataObj,"device_name");
				}
			}
		} catch (Exception e) {
		}
		return returnStr;
	}
}
