/*
 * Parses a raw JSON string from an SNS bind reply. On code A00000 it records the bound account in
 * the current user's mBindMap, keyed by the SNS type as a string. It returns null for null or
 * Integer input, otherwise the reply code, or "" if the string is not valid JSON.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.model.SNSBindInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.StringUtils;

public class SNSBindTask {

	private int mSNStype;

	public SNSBindTask(int sns_type) {
		mSNStype = sns_type;
	}

	/**
	 * obj must be null, an Integer or a String. Any other type throws a ClassCastException, which
	 * this catch does not handle.
	 */
	public Object paras(Object obj) {
		String rtnCode = "";
		try {
			if (obj == null || obj instanceof Integer) {
				return null;
			} else {
				JSONObject json = new JSONObject((String) obj);
				rtnCode = readString(json, "code");
				if ("A00000".equals(rtnCode)) {
					SNSBindInfo snsBindInfo = new SNSBindInfo();
					JSONObject data = readObj(json, "data");
					snsBindInfo.setAtoken(readString(data, "access_token"));
					snsBindInfo.setSnstype(mSNStype);
                    snsBindInfo.setOuid(readString(data, "ouid"));
                    snsBindInfo.setUname(readString(data, "ouname"));

					// The map is created on the first successful bind, so the put below never hits
					// null.
					if (Passport.getCurrentUser().mBindMap == null) {
						Passport.getCurrentUser().mBindMap = new HashMap<>();
					}
					// Type 2 is stored under "2", the same key SNSUnBindTask removes. Binding the
					// same type again replaces the earlier entry.
					Passport.getCurrentUser().mBindMap.put("" + mSNStype, snsBindInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rtnCode;
	}

	/**
	 * Returns null when jObj is null, because the NullPointerException is swallowed.
	 */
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

	/**
	 * Returns the default when jObj is null, the key is empty or the key is absent.
	 */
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
