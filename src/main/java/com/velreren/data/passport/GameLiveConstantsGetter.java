/*
 * Supplies the passport SDK with this client's fixed identity values: agent type 172, a platform
 * code built from fixed segments, Chinese language with "cn" app region, an RSA public key and a
 * secret key. Device identifiers come from utility classes called with Passport's application
 * context on every call, with nothing cached here. The qdsc, dfp and envinfo getters return empty
 * strings, and GPS info is a pair of empty strings.
 */
package com.velreren.data.passport;

import android.support.v4.util.Pair;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.ConstantsGetter;
import com.iqiyi.passportsdk.model.RSAKey;

import org.velreren.basecore.utils.DeviceUtils;
import org.velreren.basecore.utils.Utility;

public class GameLiveConstantsGetter implements ConstantsGetter {
    public static final String MODULUS_IQIYI = "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";
    private static final String CLIENT_TYPE_ANDROID = "02";
    /**
     * Same value as CLIENT_TYPE_ANDROID, so "02" appears twice at the start of the platform code.
     */
    private static final String SYSTEM_ANDROID = CLIENT_TYPE_ANDROID;
    private static final String CLIENT_GAME_LIVE = "323";
    private static final String BRAND_IQIYI = "101";
    private static final String LICENCE_IQIYI_PPS = "00";
    private static final String AREA_CHINA = "00";

    private static final String LANGUAGE_CHINESE = "zh_CN";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    //172 直播
    public static final String AGENT_TYPE_GAME_LIVE = "172";

    public static final String GPS_SEPERATE = ",";

    //经纬度的惯例无效值。
    public static final double GPS_INVALID_VALUE = 4.9E-324D;

    @Override
    public String getAgentType() {
        return AGENT_TYPE_GAME_LIVE;
    }

    @Override
    public String getPlatformCode() {
        StringBuilder stringBuilder = new StringBuilder();
        // The segments join as "02"+"02"+"323"+"101"+"00"+"00"+"000000", giving the 20-character
        // code "02023231010000000000".
        stringBuilder.append(CLIENT_TYPE_ANDROID).append(SYSTEM_ANDROID).append(CLIENT_GAME_LIVE)
                .append(BRAND_IQIYI).append(LICENCE_IQIYI_PPS).append(AREA_CHINA).append("000000");
        return stringBuilder.toString();

    }

    @Override
    public String getQiyiId() {
        return Utility.getQiyiId(Passport.getApplicationContext());
    }

    @Override
    public String getLang() {
        return LANGUAGE_CHINESE;
    }

    @Override
    public String getApp_lm() {
        return "cn";
    }

    @Override
    public RSAKey getRSAKey() {
        // Builds a new RSAKey on each call, pairing the decimal modulus above with the public
        // exponent 65537.
        RSAKey rsaKey = new RSAKey();
        rsaKey.modulus = MODULUS_IQIYI;
        rsaKey.exponent = "65537";
        return rsaKey;
    }

    @Override
    public String getDid() {
        return Utility.getDeviceId(Passport.getApplicationContext());
    }

    @Override
    public String getKey() {
        return SECRET_KEY;
    }

    @Override
    public String getNewDeviceId() {
        return DeviceUtils.getOriginIds(Passport.getApplicationContext());
    }

    @Override
    public String getIMEI() {
        return Utility.getIMEI(Passport.getApplicationContext());
    }

    @Override
    public String getMacAddress() {
        return Utility.getMacAddress(Passport.getApplicationContext());
    }

    @Override
    public String getOpenUDID() {
        return Utility.getOpenUDID(Passport.getApplicationContext());
    }

    @Override
    public String getQdsc(String ott) {
        return "";
    }

    @Override
    public String getDfp() {
        return "";
    }

    @Override
    public String getEnvinfo() {
        return "";
    }

    @Override
    public String getQyidv2() {
        return DeviceUtils.getQyIdV2(Passport.getApplicationContext());
    }

    @Override
    public Pair<String, String> getGPSInfo() {
        String latitude = "";
        String longitude = "";

        // Latitude comes first and longitude second in the pair.
        return Pair.create(latitude, longitude);
    }
}
