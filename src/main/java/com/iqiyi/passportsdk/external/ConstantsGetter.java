package com.iqiyi.passportsdk.external;

import android.support.v4.util.Pair;

import com.iqiyi.passportsdk.model.RSAKey;

/**
 * The client's identity and device values that passport requests carry, supplied by the app.
 */
public interface ConstantsGetter {

    String getAgentType();

    String getPlatformCode();

    String getQiyiId();

    String getLang();

    String getApp_lm();

    RSAKey getRSAKey();

    String getDid();

    String getKey();

    String getNewDeviceId();

    String getIMEI();

    String getMacAddress();

    String getOpenUDID();

    /** Signature of a request's sorted parameter string. */
    String getQdsc(String ott);

    String getDfp();

    String getEnvinfo();

    String getQyidv2();

    /** Latitude and longitude. */
    Pair<String, String> getGPSInfo();
}
