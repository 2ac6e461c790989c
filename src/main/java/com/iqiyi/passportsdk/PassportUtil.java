package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.basecore.utils.StringUtils;

/**
 * The current user's ids, and the passport's hosts, each read from its setting
 * (gamelive.url.iqiyipassport, .iqiyiiface, .iqiyiaccount).
 */
public class PassportUtil {

    private static int sLoginType = -1;

    public static String passportHost() {
        return System.getProperty("gamelive.url.iqiyipassport", "https://passport.iqiyi.com/");
    }

    public static String ifaceHost() {
        return System.getProperty("gamelive.url.iqiyiiface", "http://iface.iqiyi.com/");
    }

    public static String accountHost() {
        return System.getProperty("gamelive.url.iqiyiaccount", "https://account.example/");
    }

    /** The signed-in user's authcookie, "" when there is none. */
    public static String getAuthcookie() {
        UserInfo.LoginResponse response = Passport.getCurrentUser().getLoginResponse();
        return response == null ? "" : StringUtils.maskNull(response.cookie_qencry);
    }

    public static String getUserId() {
        UserInfo.LoginResponse response = Passport.getCurrentUser().getLoginResponse();
        return response == null ? "" : StringUtils.maskNull(response.getUserId());
    }

    /** The third-party login type in use; -1 for none. */
    public static void setLoginType(int loginType) {
        sLoginType = loginType;
    }

    /** Page that verifies this device for the sign-in that answered with a new-device token. */
    public static String getNewDeviceH5Url() {
        return passportHost() + "pages/secure/newdevice.action?token="
                + StringUtils.encoding(LoginFlow.get().getNewdevice_token());
    }

    /** Page that binds a phone number to the signed-in account. */
    public static String getBindPhoneH5Url() {
        return passportHost() + "pages/secure/bindphone.action?authcookie=" + StringUtils.encoding(getAuthcookie());
    }
}
