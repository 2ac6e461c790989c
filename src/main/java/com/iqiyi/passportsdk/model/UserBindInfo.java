package com.iqiyi.passportsdk.model;

/**
 * What the passport says about the phone bound to the current account.
 */
public class UserBindInfo {
    public String mCode;
    public String mMsg;
    public String privilege_content;
    public String choose_content;
    public String accept_notice;
    public String bind_type;
}
