/*
 * Reads device identifiers from the telephony, Wi-Fi and settings services, and hashes or
 * hex-encodes strings. Each reader wraps its platform call in a catch-all and passes the result
 * through maskNull. A missing service, a refused permission and a null value therefore all come
 * back as "". getQiyiId and getDeviceId combine these readers.
 */
package org.velreren.basecore.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device identifiers. Each gives "" where the platform refuses it (no permission, no hardware).
 */
public class Utility {

    public static String getQiyiId(Context context) {
        // The three values are joined without separators, so the hash covers their plain
        // concatenation and is 32 hex characters even when every reader gives "".
        return md5(getIMEI(context) + getAndroidId(context) + getMacAddress(context));
    }

    public static String getDeviceId(Context context) {
        String imei = getIMEI(context);
        // The Android ID is used only when the IMEI is empty; when both are empty the result is
        // "".
        return StringUtils.isEmpty(imei) ? getAndroidId(context) : imei;
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return StringUtils.maskNull(manager.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return StringUtils.maskNull(manager.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOpenUDID(Context context) {
        return getAndroidId(context);
    }

    public static String getAndroidId(Context context) {
        try {
            return StringUtils.maskNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The UTF-8 bytes of str as lower-case hex, e.g. "0" gives "30".
     */
    public static String getHexString(String str) {
        return toHex(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(String str) {
        try {
            // The 16-byte digest becomes 32 hex characters.
            return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x keeps a leading zero, so byte 0x0a gives "0a" rather than "a". A negative byte
            // is printed as its unsigned value, so -1 gives "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
