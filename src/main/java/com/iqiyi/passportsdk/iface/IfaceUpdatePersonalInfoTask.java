/*
 * Sends profile fields with the current authcookie to update_info.action as a GET query and turns
 * the reply into "success" or a message string. getUrl encodes each field and passes the query
 * through CommonParams.AppendForGet, and parse picks the text from the reply code.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpTask;

import org.json.JSONObject;
import org.velreren.basecore.utils.StringUtils;

public class IfaceUpdatePersonalInfoTask extends HttpTask<String>{

	/**
	 * All fourteen fields are always included, in this fixed order, each passed through
	 * StringUtils.encoding. The authcookie is placed first and is not encoded.
	 */
	public String getUrl(String nickname,String real_name,String gender,String birthday,
			String icon,String province,String city, String work,String income,String edu,
			String industry,String self_intro,String idcard,String email) {
		StringBuffer requestUrl = new StringBuffer(PassportUtil.passportHost() + "apis/user/update_info.action?")
				.append("authcookie")
			    .append("=")
			    .append(PassportUtil.getAuthcookie())
				.append("&")
			    .append("nickname")
			    .append("=")
			    .append(StringUtils.encoding(nickname))
			    .append("&")
			    .append("real_name")
			    .append("=")
			    .append(StringUtils.encoding(real_name))
			    .append("&")
			    .append("gender")
			    .append("=")
				.append(StringUtils.encoding(gender))
				.append("&")
			    .append("birthday")
			    .append("=")
				.append(StringUtils.encoding(birthday))
				.append("&")
			    .append("icon")
			    .append("=")
				.append(StringUtils.encoding(icon))
				.append("&")
			    .append("province")
			    .append("=")
				.append(StringUtils.encoding(province))
				.append("&")
			    .append("city")
			    .append("=")
				.append(StringUtils.encoding(city))
				.append("&")
			    .append("work")
			    .append("=")
				.append(StringUtils.encoding(work))
				.append("&")
			    .append("income")
			    .append("=")
				.append(StringUtils.encoding(income))
				.append("&")
			    .append("edu")
			    .append("=")
				.append(StringUtils.encoding(edu))
				.append("&")
			    .append("industry")
			    .append("=")
				.append(StringUtils.encoding(industry))
				.append("&")
			    .append("self_intro")
			    .append("=")
				.append(StringUtils.encoding(self_intro))
				.append("&")
			    .append("idcard")
			    .append("=")
				.append(StringUtils.encoding(idcard))
				.append("&")
			    .append("email")
			    .append("=")
				.append(StringUtils.encoding(email));
		return CommonParams.AppendForGet(requestUrl.toString());
	}

	@Override
	public String parse(JSONObject jsonObject) {
		String code = readString(jsonObject, "code");
		// The default text reads as a server error. A00000 gives "success", and A00006 gives a
		// fixed message saying the nickname or self-introduction is invalid. Any other code gives
		// the server's msg when present, otherwise the default.
		String returnStr = "服务器异常";
		if (code.equals("A00000")){
			returnStr = "success";
		}else if(code.equals("A00006")){
			returnStr = "输入的昵称或个性签名不合法";
		}else if(jsonObject.has("msg")){
			returnStr = readString(jsonObject, "msg");
		}
		return returnStr;
	}

}
