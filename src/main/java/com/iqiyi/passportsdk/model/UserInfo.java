/*
 * Holds one user: account name, sign-in status, the LoginResponse with its optional Vip, bound SNS
 * accounts, last icon, area code, a daily download count and an auth string. LoginManager builds a
 * new instance for each sign-in or sign-out and passes it to Passport.setCurrentUser. Parceling is
 * a Gson round trip of the whole object, with the nested LoginResponse, Vip and bind map included.
 */
package com.iqiyi.passportsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.Map;

/**
 * The current passport user: account, sign-in state and the server's login response. It crosses
 * processes (IUserTrackerCb) as its JSON form.
 */
public class UserInfo implements Parcelable {

    /** Stored by ordinal (user_tbl.is_login): append new states only. */
    public enum USER_STATUS {
        LOGOUT,
        LOGIN
    }

    /** Third-party accounts bound to this user, by SNS type. */
    public Map<String, SNSBindInfo> mBindMap;

    private String userAccount;
    /**
     * Null while signed out; PassportUtil then gives "" for the authcookie and user id, and
     * Passport.isLogin is false.
     */
    private LoginResponse loginResponse;
    private int currentDayDownloadCount;
    /**
     * A new UserInfo starts signed out, which is how LoginManager.logout builds its user.
     */
    private USER_STATUS userStatus = USER_STATUS.LOGOUT;
    private String lastIcon;
    private String areaCode;
    private String auth;

    public static class LoginResponse {
        /**
         * Private, unlike its siblings, and reached through getUserId and setUserId; Gson still
         * reads and writes it by field.
         */
        private String userId;
        public String uname;
        public String cookie_qencry;
        public String icon;
        public String phone;
        public String email;
        public String activated;
        public String msg;
        /**
         * "A00000" marks success in loginByPassword; other values pick the vcode, new-device or
         * failure path.
         */
        public String code;
        /**
         * Saved in LoginFlow when the answer's code asks for new-device verification.
         */
        public String newdevice_token;
        public String privilege_content;
        public String choose_content;
        public String accept_notice;
        public String bind_type;
        public String accountType;
        public String edu;
        public String birthday;
        public String self_intro;
        public String gender;
        public String province;
        public String city;
        public String real_name;
        public String work;
        public String loginState;
        public boolean newDeviceBindPhone;
        public int isNeedCode;
        /**
         * A value of 1 sends loginByPassword to onInsecure before the code is checked.
         */
        public int insecure_account;
        public Vip vip;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    public static class Vip {
        public String level;
        public String status;
        public String pay_type;
        public String name;
        public String v_type;
        public String type;
        public String deadline;
        public String surplus;
        public String channel;
        public String autoRenew;
        public String code;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    public int getCurrentDayDownloadCount() {
        return currentDayDownloadCount;
    }

    public void setCurrentDayDownloadCount(int currentDayDownloadCount) {
        this.currentDayDownloadCount = currentDayDownloadCount;
    }

    public USER_STATUS getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(USER_STATUS userStatus) {
        this.userStatus = userStatus;
    }

    public String getLastIcon() {
        return lastIcon;
    }

    public void setLastIcon(String lastIcon) {
        this.lastIcon = lastIcon;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /** The authcookie the user was last seen with. */
    public void setAuth(String auth) {
        this.auth = auth;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            // Gson builds the object through the implicit no-arg constructor, so a field absent
            // from the JSON keeps its default, such as LOGOUT for userStatus. USER_STATUS crosses
            // by name, not by ordinal.
            return new Gson().fromJson(source.readString(), UserInfo.class);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every non-transient field, private ones included, so only this class's CREATOR
        // can read the result back.
        dest.writeString(new Gson().toJson(this));
    }
}
