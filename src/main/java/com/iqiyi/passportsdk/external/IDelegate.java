package com.iqiyi.passportsdk.external;

/**
 * 提供commonSDK与独立sdk的接口
 */
public interface IDelegate {

    //爱奇艺初始化
    void initPassport();
}
