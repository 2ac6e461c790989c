/*
 * Requests the user's profile and membership details for an authcookie. getNameValue builds the
 * form in key order. parse turns the response into its JSON text, and parseData parses that text
 * again into a PersonalInfo while recording the response code for getCode. Each section of the
 * data object is optional, and the matching PersonalInfo field is left null when its section is
 * missing.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.http.HttpTask;
import com.iqiyi.passportsdk.internal.Util;
import com.iqiyi.passportsdk.model.PersonalInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.StringUtils;

/** 
 * 个人信息
 */
public class IfaceGetPersonalInfoTask extends HttpTask<String> {

    /**
     * Written by parseData only after the content parses as JSON. Invalid text leaves the previous
     * value in place.
     */
    private String code;

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return PassportUtil.passportHost() + "apis/user/info.action";
    }

    /**
     * params[0] must be the authcookie as a String; a different type throws ClassCastException.
     */
    public List<? extends NameValuePair> getNameValue(Object... params) {

        List<NameValuePair> mNameValueList = new ArrayList<NameValuePair>();

        TreeMap<String, String> tm = new TreeMap<String, String>();

        tm.put("authcookie", (String) params[0]);
        tm.put("business", "0");
        // The device model and IMEI go through StringUtils.encoding, while mac is sent as returned
        // by the getter.
        tm.put("device_name", StringUtils.encoding(Util.getMobileModel()));
        tm.put("mac", Passport.getter().getMacAddress());
        tm.put("imei", StringUtils.encoding(Passport.getter().getIMEI()));

        CommonParams.AppendForPost(tm, mNameValueList);

        return mNameValueList;
    }

    @Override
    public String parse(JSONObject jsonObject) {
        // parseData takes this text form, so the response is re-parsed there rather than read from
        // this object.
        return jsonObject.toString();
    }

    public PersonalInfo parseData(String content) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON returns null before code is assigned.
            return null;
        }
        code = readString(jsonObject, "code");
        String msg = readString(jsonObject, "msg");
        PersonalInfo personalInfo = null;
        PersonalInfo.UserInfo userInfo = null;
        PersonalInfo.QiyiVipInfo vipInfo = null;
        // Only the success code A00000 builds a PersonalInfo. Any other code returns null, even
        // though code and msg were read.
        if (code.equals("A00000")) {
            JSONObject dataObj = readObj(jsonObject, "data");
            personalInfo = new PersonalInfo();
            // The userinfo section is filled only when its key is present. Inside it, each field
            // whose key is missing becomes "" through readString's default.
            if (dataObj.has("userinfo")) {
                JSONObject userinfoObj = readObj(dataObj, "userinfo");
                userInfo = new PersonalInfo.UserInfo();
                userInfo.birthday = readString(userinfoObj, "birthday");
                userInfo.city = readString(userinfoObj, "city");
                userInfo.email = readString(userinfoObj, "email");
                userInfo.activated = readString(userinfoObj, "activated");
                userInfo.gender = readString(userinfoObj, "gender");
                userInfo.icon = readString(userinfoObj, "icon");
                userInfo.income = readString(userinfoObj, "income");
                userInfo.jointime = readString(userinfoObj, "jointime");
                userInfo.nickname = readString(userinfoObj, "nickname");
                userInfo.real_name = readString(userinfoObj, "real_name");
                userInfo.phone = readString(userinfoObj, "phone");
                userInfo.province = readString(userinfoObj, "province");
                userInfo.regip = readString(userinfoObj, "regip");
                userInfo.uid = readString(userinfoObj, "uid");
                userInfo.accountType = readString(userinfoObj, "accountType");
                userInfo.work = readString(userinfoObj, "work");
                userInfo.industry = readString(userinfoObj, "industry");
                userInfo.edu = readString(userinfoObj, "edu");
                userInfo.self_intro = readString(userinfoObj, "self_intro");
                userInfo.activated = readString(userinfoObj, "activated");
            }
            // The VIP section follows the same pattern. When the key is missing, vipInfo stays
            // null and so does personalInfo.vipInfo.
            if (dataObj.has("qiyi_vip_info")) {
                JSONObject vipObj = readObj(dataObj, "qiyi_vip_info");
                vipInfo = new PersonalInfo.QiyiVipInfo();
                vipInfo.name = readString(vipObj, "name");
                vipInfo.level = readString(vipObj, "level");
                vipInfo.vipType = readString(vipObj, "vipType");
                vipInfo.payType = readString(vipObj, "payType");
                vipInfo.status = readString(vipObj, "status");
                vipInfo.type = readString(vipObj, "type");
                vipInfo.mobile = readString(vipObj, "mobile");
                vipInfo.surplus = readString(vipObj, "surplus");
                // deadline is a nested object, and only its date field is kept. Without the
                // object, vipInfo.deadline is not assigned here.
                JSONObject dateObj = readObj(vipObj, "deadline");
                if (dateObj != null) {
                    vipInfo.deadline = readString(dateObj, "date", "");
                }
                vipInfo.autoRenew = readString(vipObj, "autoRenew");
            }
            // code and msg are copied only on the success path, alongside whichever sections were
            // found.
            personalInfo.code = code;
            personalInfo.msg = msg;
            personalInfo.userInfo = userInfo;
            personalInfo.vipInfo = vipInfo;
        }
        return personalInfo;
    }
}
