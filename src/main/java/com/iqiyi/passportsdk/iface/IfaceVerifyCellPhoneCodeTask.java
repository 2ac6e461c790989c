/*
 * Builds the GET request that checks an SMS auth code for a phone number, and hands the server's
 * JSON reply back unchanged. The caller passes the code, the number and the request type in that
 * order. A device token is added only when the shared LoginFlow asks for device verification.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpTask;
import com.iqiyi.passportsdk.login.LoginFlow;

import org.json.JSONObject;
import org.velreren.basecore.utils.StringUtils;

public class IfaceVerifyCellPhoneCodeTask extends HttpTask<JSONObject> {

	private final static String url = PassportUtil.passportHost() + "apis/phone/verify_mobile_authcode.action";

	/**
	 * args needs at least three elements, or an ArrayIndexOutOfBoundsException is thrown, and
	 * args[0] must be a String, or a ClassCastException is thrown; args[0] alone is encoded.
	 */
	public String getUrl(Object... args) {

		StringBuilder builder = new StringBuilder(url);
		builder.append("?").append("authCode").append("=").append(StringUtils.encoding((String) args[0]));
		builder.append("&").append("cellphoneNumber").append("=").append(args[1]);
		builder.append("&").append("requestType").append("=").append(args[2]);
		builder.append("&").append("authcookie").append("=").append("");
		builder.append("&").append("serviceId").append("=").append("1");

		// The token read here can come from a P00801 reply, which the login tasks in this package
		// store on LoginFlow.
		if (LoginFlow.get().isNeedVerifyDevice()) {
			builder.append("&").append("token").append("=").append(StringUtils.encoding(LoginFlow.get().getNewdevice_token()));
		}

		return CommonParams.AppendForGet(builder.toString());
	}

	@Override
	public JSONObject parse(JSONObject json) {
		return json;
	}

}
