/*
 * Sends an SMS verification-code request. getNameValue builds the form in key order and adds a
 * device token when LoginFlow reports that the device must be verified. getUrl returns the
 * endpoint, and parse returns the JSON unchanged.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpTask;
import com.iqiyi.passportsdk.internal.Encrypt;
import com.iqiyi.passportsdk.login.LoginFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 获取短信验证码
 *
 * 需要验证设备时，额外带上token参数
 */
public class IfaceGetVerifyCodeTaskNew extends HttpTask<JSONObject> {


	/**
	 * Takes typed arguments instead of the varargs used by the other tasks. The phone number is
	 * encrypted, while area_code, vcode and QC005 are sent as given.
	 */
	public List<? extends NameValuePair> getNameValue(int requestType, String phoneNumber, String area_code, String vcode, String QC005) {
		List<NameValuePair> mNameValueList = new ArrayList<NameValuePair>();

		TreeMap<String, String> tm = new TreeMap<String, String>();
		tm.put("requestType", "" + requestType);
		tm.put("cellphoneNumber", Encrypt.encrypt(phoneNumber));
		tm.put("area_code", area_code);
		tm.put("vcode", vcode);
		tm.put("QC005", QC005);
		tm.put("lang_code", Passport.getter().getLang());
		// The authcookie is read from PassportUtil when the form is built, so it reflects the
		// login state at that moment.
		tm.put("authcookie", PassportUtil.getAuthcookie());
		tm.put("serviceId", "1");
		// When no verification is needed, the token key is left out entirely rather than sent
		// empty.
		if (LoginFlow.get().isNeedVerifyDevice()) {
			tm.put("token", LoginFlow.get().getNewdevice_token());
		}
		CommonParams.AppendForPost(tm, mNameValueList);
		return mNameValueList;
	}

	public String getUrl() {
		return PassportUtil.passportHost() + "apis/phone/secure_send_cellphone_authcode.action";
	}

	@Override
	public JSONObject parse(JSONObject jsonObject) {
		return jsonObject;
	}
}
