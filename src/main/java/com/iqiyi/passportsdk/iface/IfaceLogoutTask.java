/*
 * Builds a GET URL for the iface logout API from device identifiers, the session authcookie and
 * the s2, s3 and s4 values held by LoginFlow. It also pulls a result code out of the logout reply.
 * getUrl writes the query string by hand without CommonParams, paras reads response.data.code from
 * the raw reply, and parse returns the JSON text unchanged.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.HttpTask;
import com.iqiyi.passportsdk.internal.Util;
import com.iqiyi.passportsdk.login.LoginFlow;

import org.json.JSONObject;
import org.velreren.basecore.utils.StringUtils;

public class IfaceLogoutTask extends HttpTask<String> {
	/**
	 * The authcookie, did, MAC, OpenUDID, qyid and ptid values are appended as given, while the
	 * IMEI, the model and s2 to s4 go through StringUtils.encoding. The IMEI appears twice, under
	 * id and under device_id, and the query ends with s4.
	 */
	public String getUrl(String authcookie) {
		String url = new StringBuffer(PassportUtil.ifaceHost() + "api/")
		.append("logout")
		.append("?")
	    .append("key")
	    .append("=")
	    .append(Passport.getter().getKey())
	    .append("&")
	    .append("version")
	    .append("=")
	    .append(Util.getVersionName(Passport.getApplicationContext()))
	    .append("&")
	    .append("id")
	    .append("=")
	    .append(StringUtils.encoding(Passport.getter().getIMEI()))
	    .append("&")
	    .append("did")
	    .append("=")
	    .append(Passport.getter().getDid())
	    .append("&")
	    .append("device_id")
	    .append("=")
	    .append(StringUtils.encoding(Passport.getter().getIMEI()))
	    .append("&")
	    .append("type=json")
	    .append("&")
	    .append("ua")
	    .append("=")
	    .append(StringUtils.encoding(Util.getMobileModel()))
	    .append("&")
	    .append("uniqid")
	    .append("=")
	    .append(Passport.getter().getMacAddress())
	    .append("&")
	    .append("openudid")
	    .append("=")
	    .append(Passport.getter().getOpenUDID())
	    .append("&")
	    .append("authcookie")
	    .append("=")
	    .append(authcookie)
	    .append("&")
	    .append("qyid")
	    .append("=")
	    .append(Passport.getter().getQiyiId())
	    .append("&")
	    .append("ptid")
	    .append("=")
	    .append(Passport.getter().getPlatformCode())
		.append("&")
	    .append("s2")
	    .append("=")
		.append(StringUtils.encoding(LoginFlow.get().getS2())).append("&").append("s3").append("=").append(StringUtils.encoding(LoginFlow.get().getS3())).append("&").append("s4").append("=").append(StringUtils.encoding(LoginFlow.get().getS4())).toString();
		return url;
	}
	/**
	 * Takes the raw reply. Null or Integer input skips parsing and returns null. Otherwise it
	 * returns the code from response.data, or null when either object is missing. Parse failures
	 * are swallowed, so null also covers malformed text.
	 */
	public Object paras(Object obj) {
		String code = null;
		// A value that is neither null nor an Integer is cast to String. A cast failure lands in
		// the empty catch and also yields null.
		if (obj != null && !(obj instanceof Integer)) {
			try {
				String result = (String) obj;
				JSONObject jsonObject = new JSONObject(result);
				JSONObject response = readObj(jsonObject, "response");
				JSONObject dataObj = readObj(response, "data");
				if (dataObj != null) {
					code = readString(dataObj, "code");
				}
			} catch (Exception e) {
			}
		}
		return code;
	}
	@Override
	public String parse(JSONObject jsonObject) {
		return jsonObject.toString();
	}
}
