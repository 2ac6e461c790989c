/*
 * Sends an unbind request for one SNS account type, using the current auth cookie and device
 * identifiers in the query string. On A00000 it drops that type from the current user's mBindMap,
 * which SNSBindTask fills.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpTask;

import org.json.JSONObject;

public class SNSUnBindTask extends HttpTask<String> {

	private int mSNStype;

	public SNSUnBindTask(int sns_type) {
		mSNStype = sns_type;
	}

	public String getUrl() {
		// udid and openudid both carry the OpenUDID, and uniqid carries the MAC address.
		String url = new StringBuffer(PassportUtil.passportHost() + "apis/sns/unbind.php?isapp=1").append("&")
				.append("authcookie").append("=").append(PassportUtil.getAuthcookie()).append("&")
				.append("source").append("=").append(mSNStype).append("&")
				.append("udid").append("=").append(Passport.getter().getOpenUDID()).append("&")
				.append("openudid").append("=").append(Passport.getter().getOpenUDID()).append("&")
				.append("uniqid").append("=").append(Passport.getter().getMacAddress())
				.toString();
		return CommonParams.AppendForGet(url);
	}

	@Override
	public String parse(JSONObject json) {
		String rtnCode = readString(json, "code");
		// It removes the same string key SNSBindTask stored; unbinding type 2 drops "2". Other
		// codes leave the map unchanged.
		if (rtnCode.equals("A00000") && Passport.getCurrentUser().mBindMap != null) {
			Passport.getCurrentUser().mBindMap.remove("" + mSNStype);
		}
		return rtnCode;
	}

}
