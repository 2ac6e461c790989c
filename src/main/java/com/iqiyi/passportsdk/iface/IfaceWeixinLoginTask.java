/*
 * Posts a WeChat authorization code to the passport callback and returns the reply's code, with
 * results stored on the shared LoginFlow. On A00000 it builds a LoginResponse, including any VIP
 * details, and stores it as the third-party login result. On P00801 it saves the returned token,
 * which IfaceVerifyCellPhoneCodeTask sends later when device verification is needed. Any other
 * code is returned without touching shared state.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpTask;
import com.iqiyi.passportsdk.internal.Util;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class IfaceWeixinLoginTask extends HttpTask<String> {

	public String getUrl() {
		return PassportUtil.passportHost() + "apis/thirdparty/weixin_callback.action";
	}

	/**
	 * The parameters go into a TreeMap first, so they reach CommonParams.AppendForPost sorted by
	 * key; type 29 and isapp 1 are fixed values.
	 */
	public List<? extends NameValuePair> getNameValue(String code) {
		List<NameValuePair> mNameValueList = new ArrayList();

		TreeMap<String, String> map = new TreeMap();
		map.put("type", "29");
		map.put("isapp", "1");
		map.put("code", code);
		map.put("app_version", "android_" + Util.getVersionName(Passport.getApplicationContext()));
		map.put("dfp", Passport.getter().getDfp());
		map.put("envinfo", Passport.getter().getEnvinfo());
		CommonParams.AppendForPost(map, mNameValueList);

		return mNameValueList;
	}

	@Override
	public String parse(JSONObject json) {
		// Stays null for a null reply, so callers can tell no response apart from an error code.
		String rtnCode = null;
		if (json != null) {
			JSONObject dataObj = readObj(json, "data");
			rtnCode = readString(json, "code");
			if ("A00000".equals(rtnCode)) {
				UserInfo.LoginResponse mLoginResponse = new UserInfo.LoginResponse();
				mLoginResponse.setUserId(readString(dataObj, "uid"));
				mLoginResponse.uname = readString(dataObj, "uname");
				mLoginResponse.cookie_qencry = readString(dataObj, "cookie_qencry");
				mLoginResponse.loginState = readString(dataObj, "login_state");
				mLoginResponse.icon = readString(dataObj, "icon");
				mLoginResponse.accountType = readString(dataObj, "accountType");

				// email is assigned only when the key exists; otherwise the field keeps whatever
				// LoginResponse starts with.
				if (dataObj != null && dataObj.has("email")) {
					mLoginResponse.email = readString(dataObj, "email");
				}

				// An empty Vip is still attached when qiyi_vip_info is missing. vip stays unset
				// only if this block throws, and that exception is printed so the login result is
				// still stored.
				UserInfo.Vip mVip = new UserInfo.Vip();
				try {
					JSONObject vipInfoObj = readObj(dataObj, "qiyi_vip_info");
					if (vipInfoObj != null) {
						mVip.level = readString(vipInfoObj, "level");
						mVip.status = readString(vipInfoObj, "status");
						mVip.pay_type = readString(vipInfoObj, "pay_type");
						mVip.name = readString(vipInfoObj, "name", "");
						mVip.v_type = readString(vipInfoObj, "v_type");
						mVip.type = readString(vipInfoObj, "type");
						mVip.deadline = readString(vipInfoObj, "deadline", "");
						mVip.surplus = readString(vipInfoObj, "surplus", "");
						mVip.channel = readString(vipInfoObj, "channel", "");
						mVip.autoRenew = readString(vipInfoObj, "autoRenew", "");
					}
					mLoginResponse.vip = mVip;
				} catch (Exception e) {
					e.printStackTrace();
				}
				LoginFlow.get().setThirdLoginResponse(mLoginResponse);
			}else if ("P00801".equals(rtnCode)) {
				// The token is saved only when a data object came back; the rest of the P00801
				// reply is ignored.
				if (dataObj != null) {
					LoginFlow.get().setNewdevice_token(readString(dataObj, "token", ""), true);
				}
			}
		}

		return rtnCode;
	}

}
