/*
 * Builds the POST body for a login to mobile_login.action that carries an account, an encrypted
 * password, a verification code and device details, and turns the server's JSON reply into a
 * UserInfo.LoginResponse. getNameValue gathers the parameters and getUrl supplies the endpoint.
 * parse hands back the raw JSON text, and parseObj reads that text again to fill the response
 * object. Call setVerifyNewDevice before parseObj so that it looks for user data one level deeper.
 */
package com.iqiyi.passportsdk.iface;

import android.support.v4.util.Pair;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpTask;
import com.iqiyi.passportsdk.internal.Encrypt;
import com.iqiyi.passportsdk.internal.Util;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.velreren.basecore.utils.StringUtils;

public class IfaceLoginVcodeTask  extends HttpTask<String> {
	/**
	 * Reply codes offered to callers; parseObj itself compares the reply code only against A00000.
	 */
	public static final String NEED_ENTER_VCODE = "P00107";
	public static final String NEWDEVICE_NEED_VERIFY_PHONE = "P00801";
	public static final String NEWDEVICE_NEED_VERIFY_H5 = "P00803";
	/**
	 * Set only through setVerifyNewDevice and read only in parseObj; while false, the user fields
	 * are read directly from data.
	 */
	private boolean isVerifyNewDevice = false;

	/**
	 * Arguments are positional: params[0] is sent as email, params[1] is the plain password
	 * (encrypted here), params[2] is the vcode (URL-encoded) and params[3] is the QC005 value.
	 * Fewer than four arguments throws ArrayIndexOutOfBoundsException, and a non-String argument
	 * throws ClassCastException.
	 */
	public List<? extends NameValuePair> getNameValue(Object... params) {

		List<NameValuePair> mNameValueList = new ArrayList<NameValuePair>();
		// TreeMap keeps keys in natural order, so AppendForPost receives the parameters sorted
		// alphabetically, whatever order they are put in.
		TreeMap<String, String> sortedParams = new TreeMap<String, String>();
		sortedParams.put("email", (String) params[0]);
		sortedParams.put("passwd", Encrypt.encrypt((String) params[1]));
		sortedParams.put("vcode", StringUtils.encoding((String) params[2]));
		sortedParams.put("QC005", (String) params[3]);
		sortedParams.put("device_name", StringUtils.encoding(Util.getMobileModel()));
		sortedParams.put("mac", Passport.getter().getMacAddress());
		sortedParams.put("imei", StringUtils.encoding(Passport.getter().getIMEI()));
		sortedParams.put("app_version", Util.getVersionName(Passport.getApplicationContext()));
		sortedParams.put("dfp", Passport.getter().getDfp());
		sortedParams.put("envinfo", Passport.getter().getEnvinfo());
		// The pair is used without a null check, so getGPSInfo returning null would throw
		// NullPointerException here; lat is taken from first and lon from second.
		Pair<String, String> gpsInfo = Passport.getter().getGPSInfo();
        sortedParams.put("lat", gpsInfo.first);
        sortedParams.put("lon", gpsInfo.second);
		CommonParams.AppendForPost(sortedParams, mNameValueList);
		return mNameValueList;
	}
	public void setVerifyNewDevice(boolean verifyNewDevice) {
		isVerifyNewDevice = verifyNewDevice;
	}
	public String getUrl() {
		return PassportUtil.passportHost() + "apis/reglogin/mobile_login.action";
	}

	/**
	 * Returns null when the text is not valid JSON or any read throws. When data is absent it
	 * returns a response with only code and msg set.
	 */
	public UserInfo.LoginResponse parseObj(String result) {
		try {
			JSONObject resObj = new JSONObject(result);
			UserInfo.LoginResponse mLoginResponse = new UserInfo.LoginResponse();
			String code = readString(resObj, "code");
			JSONObject dataObj = readObj(resObj, "data");
			mLoginResponse.msg = readString(resObj, "msg", "");
			mLoginResponse.code = code;
			if (dataObj != null) {
				mLoginResponse.newdevice_token = readString(dataObj, "token", "");
				mLoginResponse.newDeviceBindPhone = readBoolean(dataObj, "guide_to_bind_phone", false);
				mLoginResponse.isNeedCode = readInt(dataObj, "needcode", 0);
				// An insecure_account value of 1 ends parsing early, even when the code is A00000:
				// only the flag and the authcookie are added to the fields already read.
				Integer insecure_account = readInt(dataObj, "insecure_account");
				if (insecure_account == 1) {
					mLoginResponse.insecure_account = 1;
					mLoginResponse.cookie_qencry = readString(dataObj, "authcookie");
					return mLoginResponse;
				} else if (!"A00000".equals(code)) {
					return mLoginResponse;
				}

				// When new-device verification is on, user data sits under data.login_userinfo. If
				// that object is missing, the whole result is null rather than a partial response.
				if (isVerifyNewDevice) {
					dataObj = readObj(dataObj, "login_userinfo");
					if (dataObj == null) {
						return null;
					}
				}
				JSONObject qiyi_vip_info = readObj(dataObj, "qiyi_vip_info");
				JSONObject userinfo = readObj(dataObj, "userinfo");
				JSONObject vip_guid = readObj(dataObj, "guid");
				mLoginResponse.cookie_qencry = readString(dataObj, "authcookie");
				mLoginResponse.setUserId(readString(userinfo, "uid"));
				mLoginResponse.uname = readString(userinfo, "nickname");
				if (vip_guid != null) {
					mLoginResponse.privilege_content = readString(vip_guid, "privilege_content");
					mLoginResponse.choose_content = readString(vip_guid, "choose_content");
					mLoginResponse.accept_notice = readString(vip_guid, "accept_notice");
					mLoginResponse.bind_type = readString(vip_guid, "bind_type");
				}
				mLoginResponse.phone = readString(userinfo, "phone");
				mLoginResponse.icon = readString(userinfo, "icon");
				mLoginResponse.accountType = readString(userinfo,
						"accountType");

				// email is assigned only when the key exists, so otherwise the field keeps its
				// default.
				if (userinfo != null && userinfo.has("email")) {
					mLoginResponse.email = readString(userinfo, "email");
				}
				mLoginResponse.edu = readString(userinfo, "edu");
				mLoginResponse.birthday = readString(userinfo, "birthday");
				mLoginResponse.self_intro = readString(userinfo, "self_intro");
				mLoginResponse.gender = readString(userinfo, "gender");
				mLoginResponse.province = readString(userinfo, "province");
				mLoginResponse.city = readString(userinfo, "city");
				mLoginResponse.real_name = readString(userinfo, "real_name");
				mLoginResponse.work = readString(userinfo, "work");
				mLoginResponse.activated = readString(userinfo, "activated");
				// A Vip object is always attached on the success path and carries the top-level
				// code, even when qiyi_vip_info is absent.
				UserInfo.Vip mVip = new UserInfo.Vip();
				mVip.code = code;
				if (qiyi_vip_info != null) {
					mVip.level = readString(qiyi_vip_info, "level");
					mVip.status = readString(qiyi_vip_info, "status");
					mVip.pay_type = readString(qiyi_vip_info, "pay_type");
					mVip.name = readString(qiyi_vip_info, "name", "");
					mVip.v_type = readString(qiyi_vip_info, "vipType");
					mVip.type = readString(qiyi_vip_info, "type");
					JSONObject deadlineObj = readObj(qiyi_vip_info, "deadline");
					if (deadlineObj != null) {
						mVip.deadline = readString(deadlineObj, "date", "");
					}
					mVip.surplus = readString(qiyi_vip_info, "surplus", "");
					mVip.channel = readString(qiyi_vip_info, "channel", "");
					mVip.autoRenew = readString(qiyi_vip_info, "autoRenew", "");
				}
				mLoginResponse.vip = mVip;
			}
			return mLoginResponse;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	@Override
	public String parse(JSONObject jsonObject) {
		return jsonObject.toString();
	}
}
