package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * State of the sign-in in progress: the new-device token a login answered with, the third-party
 * login result, and the source tags (s2 to s4) sent with logout, which this app leaves empty.
 */
public class LoginFlow {

    private static final LoginFlow sInstance = new LoginFlow();

    private String newdevice_token;
    private boolean needVerifyDevice;
    private UserInfo.LoginResponse thirdLoginResponse;

    public static LoginFlow get() {
        return sInstance;
    }

    public boolean isNeedVerifyDevice() {
        return needVerifyDevice;
    }

    public String getNewdevice_token() {
        return newdevice_token;
    }

    public void setNewdevice_token(String token, boolean needVerifyDevice) {
        this.newdevice_token = token;
        this.needVerifyDevice = needVerifyDevice;
    }

    public UserInfo.LoginResponse getThirdLoginResponse() {
        return thirdLoginResponse;
    }

    public void setThirdLoginResponse(UserInfo.LoginResponse thirdLoginResponse) {
        this.thirdLoginResponse = thirdLoginResponse;
    }

    public String getS2() {
        return "";
    }

    public String getS3() {
        return "";
    }

    public String getS4() {
        return "";
    }
}
