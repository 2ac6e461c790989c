/*
 * Builds the phone-registration request. getNameValue gathers the form fields into a TreeMap so
 * they reach CommonParams.AppendForPost in key order. getUrl returns the fixed endpoint, and parse
 * hands back the response JSON unchanged for the caller to inspect.
 */
package com.iqiyi.passportsdk.iface;

import android.support.v4.util.Pair;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpTask;
import com.iqiyi.passportsdk.internal.Encrypt;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.velreren.basecore.utils.StringUtils;

/** 
 * 手机注册
 */
public class IfaceCellphoneRegisterNewTask extends HttpTask<JSONObject> {

	/** 手机注册接口 */
	private static final String url = PassportUtil.passportHost() + "apis/reglogin/mobile_cellphone_reg.action";

	/**
	 * params must hold at least three Strings, in the order phone number, password and auth code.
	 * Fewer items throw ArrayIndexOutOfBoundsException, and a non-String throws
	 * ClassCastException.
	 */
	public List<? extends NameValuePair> getNameValue(Object... params) {
		List<NameValuePair> mNameValueList = new ArrayList<NameValuePair>();

		TreeMap<String, String> tm = new TreeMap<String, String>();

		tm.put("cellphoneNumber", (String) params[0]);
		// Only the password goes through Encrypt.encrypt. The auth code and IMEI go through
		// StringUtils.encoding.
		tm.put("password", Encrypt.encrypt((String) params[1]));
		tm.put("authCode", StringUtils.encoding((String) params[2]));
		tm.put("serviceId", "1");
		tm.put("imei", StringUtils.encoding(Passport.getter().getIMEI()));
		tm.put("mac", Passport.getter().getMacAddress());
		tm.put("dfp", Passport.getter().getDfp());
		tm.put("envinfo", Passport.getter().getEnvinfo());
		// The pair's first element is sent as lat and its second as lon.
		Pair<String, String> gpsList = Passport.getter().getGPSInfo();
		tm.put("lat", gpsList.first);
		tm.put("lon", gpsList.second);

		CommonParams.AppendForPost(tm, mNameValueList);

		return mNameValueList;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public JSONObject parse(JSONObject jsonObject) {
		return jsonObject;
	}
}
