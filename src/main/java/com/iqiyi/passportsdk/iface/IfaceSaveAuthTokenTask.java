/*
 * Posts a third-party login's account id, name, access token and expiry to save_auth_token.action
 * and records the session result in the shared LoginFlow. getNameValue builds the sorted body and
 * getUrl gives the endpoint. parse fills a LoginResponse on A00000 or keeps a new-device token on
 * P00801, and returns the code either way.
 */
package com.iqiyi.passportsdk.iface;

import android.text.TextUtils;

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

/**
 * 保存第三方登录返回的token给爱奇艺服务器
 * method：POST，请求参数放在body里
 * <p>
 *     返回数据：code 为返回码；data 中含 authcookie、userinfo（uid、uname、phone）及 guid
 * </p>
 */
public class IfaceSaveAuthTokenTask extends HttpTask<String> {

    /**
     * loginType is sent as a decimal string under source, so 3 becomes "3". icon is left out when
     * null or empty, while the other arguments are put even when null. The TreeMap hands the
     * parameters to AppendForPost sorted by key.
     */
    public List<NameValuePair> getNameValue(int loginType, String ouid, String ouname, String atoken, String expire, String icon) {
        List<NameValuePair> mNameValueList = new ArrayList<NameValuePair>();
        TreeMap<String, String> sortedParams = new TreeMap<String, String>();
        sortedParams.put("source", "" + loginType);
        sortedParams.put("ouid", ouid);
        sortedParams.put("atoken", atoken);
        sortedParams.put("ouname", ouname);
        sortedParams.put("expire", expire);
        if(!TextUtils.isEmpty(icon)){
            sortedParams.put("icon", icon);
        }
        sortedParams.put("dfp", Passport.getter().getDfp());
        sortedParams.put("envinfo", Passport.getter().getEnvinfo());
        sortedParams.put("app_version", Util.getVersionName(Passport.getApplicationContext()));
        CommonParams.AppendForPost(sortedParams, mNameValueList);
        return mNameValueList;
    }

    public String getUrl() {
        return PassportUtil.passportHost() + "apis/thirdparty/save_auth_token.action";
    }

    /**
     * The code is returned unchanged. The only side effects are setThirdLoginResponse on A00000,
     * and setNewdevice_token with the flag true on P00801 when data is present.
     */
    @Override
    public String parse(JSONObject resObj) {
        String code = null;

        code = readString(resObj, "code");

        JSONObject dataObj = readObj(resObj, "data");
        if ("A00000".equals(code)) {
            JSONObject userObj = readObj(dataObj, "userinfo");
            JSONObject guidResult = readObj(dataObj, "guid");
            UserInfo.LoginResponse mLoginResponse = new UserInfo.LoginResponse();
            // This reply gives the user name under userinfo.uname, and the guid block is optional.
            mLoginResponse.setUserId(readString(userObj, "uid"));
            mLoginResponse.cookie_qencry = readString(dataObj, "authcookie");
            mLoginResponse.uname = readString(userObj, "uname");
            mLoginResponse.phone = readString(userObj, "phone");
            if (guidResult != null) {
                mLoginResponse.privilege_content = readString(guidResult, "privilege_content");
                mLoginResponse.choose_content = readString(guidResult, "choose_content");
                mLoginResponse.accept_notice = readString(guidResult, "accept_notice");
                mLoginResponse.bind_type = readString(guidResult, "bind_type");
            }
            LoginFlow.get().setThirdLoginResponse(mLoginResponse);
        } else if ("P00801".equals(code) && dataObj != null) {
            LoginFlow.get().setNewdevice_token(readString(dataObj, "token", ""), true);
        }
        return code;
    }

}
