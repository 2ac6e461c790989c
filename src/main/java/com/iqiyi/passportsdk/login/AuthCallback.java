package com.iqiyi.passportsdk.login;

public interface AuthCallback {

    //密码已修改
    public static final String CODE_PWDCHANGE = "A00005";

    /**
     * 认证失败
     *
     * @param errMsg 错误描述
     */
    void onAuthFail(String errMsg);

}
