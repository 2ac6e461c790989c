/*
 * Queries how the current account is bound. getUrl builds a GET URL carrying the stored authcookie
 * and passes it through CommonParams.AppendForGet. parse maps the response into a UserBindInfo.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpTask;
import com.iqiyi.passportsdk.model.UserBindInfo;

import org.json.JSONObject;

/** 
 * 获取当前账号的绑定信息
 */
public class IfaceGetPhoneNumberBindInfoTask extends HttpTask<UserBindInfo> {

	public String getUrl() {
		// The trailing "?" makes authcookie the first query parameter; AppendForGet then adds to
		// this string.
		String url = PassportUtil.passportHost() + "apis/user/bind_type.action?";
		StringBuffer sb = new StringBuffer();
		sb.append(url);
		sb.append("authcookie").append("=").append(PassportUtil.getAuthcookie());
		return CommonParams.AppendForGet(sb.toString());
	}

	@Override
	public UserBindInfo parse(JSONObject jsonObject) {
		UserBindInfo mBindInfo;
		// Only a null response yields null. Any other response produces an object, even when the
		// request failed.
		if (jsonObject == null) {
			mBindInfo = null;
		} else {
			mBindInfo = new UserBindInfo();

			JSONObject dataObj = readObj(jsonObject, "data");
			String code = readString(jsonObject, "code");
			String msg = readString(jsonObject, "msg");

			// 最外层code，msg和data
			mBindInfo.mCode = code;
			// code and msg are copied before the success check, so a caller can read the failure
			// code and message.
			mBindInfo.mMsg = msg;
			// The guid fields are set only when the code is A00000 and both data and guid are
			// present. Otherwise they are not assigned here.
			if ("A00000".equals(code)) {
				if (dataObj != null) {
					JSONObject guidObj = readObj(dataObj, "guid");
					if (guidObj != null) {
						String privilege_content = readString(guidObj, "privilege_content");
						String choose_content = readString(guidObj, "choose_content");
						String accept_notice = readString(guidObj, "accept_notice");
						String bind_type = readString(guidObj, "bind_type");
						mBindInfo.privilege_content = privilege_content;
						mBindInfo.choose_content = choose_content;
						mBindInfo.accept_notice = accept_notice;
						mBindInfo.bind_type = bind_type;
					}
				}
			}
		}
		return mBindInfo;
	}

}
