/*
 * Gathers device identity values into a string map when the object is built: a device name (a
 * stored preference when a Context is given, else Build.DEVICE), the model, the release and
 * incremental build versions, the mobile country and network codes split from the network operator
 * string, and the advertising ID. The build values, the country code, the network code and the
 * advertising ID each sit in their own try block, so a failing step is logged and leaves its keys
 * absent while later steps still run. getInfo hands back that same map, while getDeviceName
 * rereads the preference on each call.
 */
package com.samsung.android.game.libaosp.gamedetector;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;

import unnamed.GameLog;

public class DeviceInfoCollector {
    public static final String TAG = DeviceInfoCollector.class.getSimpleName();
    /**
     * Key-to-value map that the shown code fills only in the constructor.
     */
    private HashMap<String, String> info;
    /**
     * Stays null when the constructor got a null Context, in which case the device name comes
     * straight from Build.DEVICE.
     */
    private PreferenceHelper settings;

    public DeviceInfoCollector(Context context) {
        if (context != null) {
            this.settings = new PreferenceHelper(context);
        }
        this.info = new HashMap();
        // One try covers all four build values, so an exception partway through leaves the later
        // keys unset.
        try {
            String deviceName = Build.DEVICE;
            if (this.settings != null) {
                deviceName = this.settings.getString("device_name", Build.DEVICE);
            }
            GameLog.logInfo(TAG, "device_name : " + deviceName);
            this.info.put("device_name", deviceName);
            String tag = TAG;
            GameLog.logInfo(tag, "model_name : " + Build.MODEL);
            this.info.put("model_name", Build.MODEL);
            tag = TAG;
            GameLog.logInfo(tag, "version_r : " + Build.VERSION.RELEASE);
            this.info.put("version_r", Build.VERSION.RELEASE);
            tag = TAG;
            GameLog.logInfo(tag, "version_i : " + Build.VERSION.INCREMENTAL);
            this.info.put("version_i", Build.VERSION.INCREMENTAL);
        } catch (Exception e) {
            GameLog.logException(TAG, e);
        }
        // Without a Context the mcc, mnc and advertising ID keys are all skipped.
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager != null) {
                String networkOperator = telephonyManager.getNetworkOperator();
                GameLog.logInfo(TAG, "networkOperator : " + networkOperator);
                if (networkOperator != null) {
                    try {
                        // The operator string is the MCC followed by the MNC, so "310260" gives
                        // mcc "310" and mnc "260"; an empty string makes substring throw, which is
                        // logged and leaves mcc out.
                        String mcc = networkOperator.substring(0, 3);
                        GameLog.logInfo(TAG, "mcc : " + mcc);
                        this.info.put("mcc", mcc);
                    } catch (Exception e) {
                        GameLog.logException(TAG, e);
                    }
                    // A separate try lets the mnc be attempted on its own; a three-character
                    // string stores an empty mnc, and a shorter one throws here too.
                    try {
                        String mnc = networkOperator.substring(3);
                        GameLog.logInfo(TAG, "mnc : " + mnc);
                        this.info.put("mnc", mnc);
                    } catch (Exception e) {
                        GameLog.logException(TAG, e);
                    }
                }
            }
            try {
                // Any failure to obtain the ID is logged at debug level only, and the key is
                // simply left out of the map.
                String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                String tag = TAG;
                GameLog.logInfo(tag, "google_advertising_id : " + advertisingId);
                this.info.put("google_advertising_id", advertisingId);
            } catch (Exception e) {
                String tag = TAG;
                GameLog.logDebug(tag, "google_advertising_id, " + e.getMessage());
            }
        }
    }

    /**
     * Returns the live map, so changes a caller makes show up in later calls.
     */
    HashMap<String, String> getInfo() {
        return this.info;
    }

    /**
     * Reads the preference afresh, so the result can differ from the device_name captured in the
     * map if the preference changed since construction.
     */
    public String getDeviceName() {
        String deviceName = Build.DEVICE;
        if (this.settings != null) {
            return this.settings.getString("device_name", Build.DEVICE);
        }
        return deviceName;
    }
}
