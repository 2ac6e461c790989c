/*
 * Parses a raw JSON string from a third-party SNS login reply and returns its code. On A00000 it
 * collects uid, nickname and phone from userinfo, the cookie from cookie_qencry.value and the
 * optional guidResult fields, then stores the result on LoginFlow. On P00801 it saves the device
 * token instead. It returns null for null or Integer input, and "" if the JSON cannot be parsed.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.StringUtils;

public class SNSLoginTask {

	public SNSLoginTask() {
	}

	/**
	 * A non-String, non-Integer obj throws a ClassCastException, which is not caught here.
	 */
	public String paras(Object obj) {
		String rtnCode = "";
		try {
			if(obj == null || obj instanceof Integer) {
				return null;
			}else {
				UserInfo.LoginResponse mLoginResponse = new UserInfo.LoginResponse();
				JSONObject json = new JSONObject((String) obj);
				rtnCode = readString(json, "code");
				// data is read before branching because both the success path and the P00801 path
				// need it.
				JSONObject jsonData = readObj(json, "data");
				if ("A00000".equals(rtnCode)) {
					// cookie_qencry is a nested object here, not a plain string, so its value
					// field holds the cookie.
					JSONObject jsonCookie = readObj(jsonData, "cookie_qencry");
					JSONObject jsonUserinfo = readObj(jsonData, "userinfo");
					JSONObject jsonGuidResult = readObj(jsonData, "guidResult");

					// If data or userinfo is missing, these fields come back as "" rather than
					// throwing.
					mLoginResponse.setUserId(readString(jsonUserinfo, "uid"));
					mLoginResponse.cookie_qencry = readString(jsonCookie, "value");
					mLoginResponse.uname = readString(jsonUserinfo, "nickname");
					mLoginResponse.phone = readString(jsonUserinfo, "phoneno");

					// guidResult is optional; without it, the four guide fields keep their
					// LoginResponse defaults.
					if (jsonGuidResult != null) {
						mLoginResponse.privilege_content = readString(jsonGuidResult, "privilege_content");
						mLoginResponse.choose_content = readString(jsonGuidResult, "choose_content");
						mLoginResponse.accept_notice = readString(jsonGuidResult, "accept_notice");
						mLoginResponse.bind_type = readString(jsonGuidResult, "bind_type");
					}

					LoginFlow.get().setThirdLoginResponse(mLoginResponse);
				}else if ("P00801".equals(rtnCode)) {
					if (jsonData != null) {
						// The empty default stores "" when data has no token key.
						LoginFlow.get().setNewdevice_token(readString(jsonData, "token", ""), true);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rtnCode;
	}

	protected JSONObject readObj(JSONObject jObj, String name) {
		JSONObject object = null;
		try {
			object = jObj.optJSONObject(name);
		} catch (Exception e) {
		}
		return object;
	}

	protected String readString(JSONObject jObj, String key) {
		return this.readString(jObj, key, "");
	}

	protected String readString(JSONObject jObj, String key, String _defaultValue) {
		String rtnStr = _defaultValue;
		if (jObj != null && !StringUtils.isEmpty(key)) {
			try {
				if (jObj.has(key)) {
					rtnStr = jObj.optString(key, _defaultValue);
					rtnStr = StringUtils.maskNull(rtnStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtnStr;
	}
}
