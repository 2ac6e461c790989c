/*
 * Holds the fields of a user/info answer: its code and message, a profile part and a vip part.
 * loginByAuth copies the profile's uid, nickname, icon, phone, email and activated, and most vip
 * fields, into a LoginResponse.
 */
package com.iqiyi.passportsdk.model;

/**
 * The passport's user/info answer.
 */
public class PersonalInfo {

    public String code;
    public String msg;
    public UserInfo userInfo;
    public QiyiVipInfo vipInfo;

    /**
     * Shares its name with model.UserInfo; within this file, UserInfo means this nested class.
     */
    public static class UserInfo {
        public String birthday;
        public String city;
        public String email;
        public String activated;
        public String gender;
        public String icon;
        public String income;
        public String jointime;
        public String nickname;
        public String real_name;
        public String phone;
        public String province;
        public String regip;
        public String uid;
        public String accountType;
        public String work;
        public String industry;
        public String edu;
        public String self_intro;
    }

    public static class QiyiVipInfo {
        public String name;
        public String level;
        public String vipType;
        public String payType;
        public String status;
        public String type;
        public String mobile;
        public String surplus;
        public String deadline;
        public String autoRenew;
    }
}
