/*
 * Asks is_login_confirmed.action, with a token and qyid, whether the login for that token is
 * confirmed. parse maps the reply to an authcookie or a status word for the caller.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpTask;

import org.json.JSONObject;

public class IfacePhoneConfirmLoginTask   extends HttpTask<String> {
	public String getUrl(String token) {
		StringBuffer requestUrl = new StringBuffer(PassportUtil.passportHost() + "apis/qrcode/opt/is_login_confirmed.action?")
				.append("token")
			    .append("=")
			    .append(token)
				.append("&")
			    .append("qyid")
			    .append("=")
			    .append(Passport.getter().getQiyiId())
				.append("&");
		return CommonParams.AppendForGet(requestUrl.toString());
	}
	@Override
	public String parse(JSONObject jsonObject) {
		// A00000 with data gives data.authcookie, P00501 gives "fail" and A00097 gives "retry".
		// A00000 without data, any other code, or an exception gives null, so null does not tell
		// those cases apart.
		String returnStr = null;
		try {
			String code = readString(jsonObject, "code");
			JSONObject dataObj = null;
			if (!code.equals("A00000")){
				if (code.equals("P00501")) {
					returnStr = "fail";
				}else if(code.equals("A00097")){
					returnStr = "retry";
				}
			}else{
				dataObj = readObj(jsonObject, "data");
				if (dataObj == null) {
					returnStr = null;
				} else {
					returnStr = readString(dataObj,"authcookie");
				}
			}
		} catch (Exception e) {
		}
		return returnStr;
	}
}
