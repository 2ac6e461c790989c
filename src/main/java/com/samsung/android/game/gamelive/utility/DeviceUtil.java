/*
 * Static device queries: the build model, name and type, a sales code read reflectively from
 * system properties, whether a software navigation bar is configured, and whether an AudioRecord
 * can be opened for a given source. Region handling stores a check time and a China flag in
 * SettingsManager preferences at most once per 12 hours. isDeviceInChina returns false, so
 * getEnabledStreamServers picks the global server list. UiUtil.getNavigationBarHeight relies on
 * isKnownDevice to decide whether to report a height at all.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;

import com.samsung.android.game.gamelive.constant.Constants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public final class DeviceUtil {

    /**
     * Get device model name
     *
     * @return device model string
     */
    public static String getModelName() {
        return Build.MODEL;
    }

    /**
     * Get device region code
     *
     * @return device sales code
     */
    public static String getSalesCode() {
        // This default survives only if the lookup itself throws a NullPointerException. A failed
        // reflective lookup returns null, which skips normalisation and reaches the caller as
        // null.
        String salesCode = "NONE";
        try {
            salesCode = getSystemProperty("ro.csc.sales_code", "NONE");
            if (salesCode != null) {
                // Normalises spacing and case, so a stored value " abc " comes back as "ABC".
                salesCode = salesCode.trim().toUpperCase();
            }
        } catch (NullPointerException e) {
            AppLog.error("GameLive-DeviceUtil", "getDeviceSellerCode" + e);
        }
        return salesCode;
    }

    /**
     * Calls the platform's android.os.SystemProperties.get(prop, def) through reflection. def is
     * handed to that call, but any reflective failure is logged and yields null rather than def.
     */
    private static String getSystemProperty(String prop, String def) {
        String val = null;
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
            // get is static, so invoke ignores its receiver argument; the class object only fills
            // that slot.
            val = (String) getMethod.invoke(systemPropertiesClass, prop, def);
        } catch (ClassNotFoundException e) {
            AppLog.error("GameLive-DeviceUtil", "getSystemProperties throws ClassNotFoundException" + e);
        } catch (NoSuchMethodException e) {
            AppLog.error("GameLive-DeviceUtil", "getSystemProperties throws NoSuchMethodException" + e);
        } catch (InvocationTargetException e) {
            AppLog.error("GameLive-DeviceUtil", "getSystemProperties throws InvocationTargetException" + e);
        } catch (IllegalAccessException e) {
            AppLog.error("GameLive-DeviceUtil", "getSystemProperties throws InvocationTargetException" + e);
        }
        AppLog.info("GameLive-DeviceUtil", "@hiddenapi getSystemProperties, prop=" + prop + ", val=" + val);
        return val;
    }

    public static boolean isSpecialDevice() {
        String device = Build.DEVICE;

        // Substring match against Build.DEVICE, so any device name containing one of these markers
        // counts.
        return device.contains("dream") ||
                device.contains("SC-03J") ||
                device.contains("SC-02J") ||
                device.contains("SCV36") ||
                device.contains("SCV35");
    }

    public static boolean isGreatDevice() {
        String device = Build.DEVICE;

        return device.contains("great");
    }

    public static boolean isKnownDevice() {
        // UiUtil.getNavigationBarHeight uses this as one of its two gates.
        return (isSpecialDevice()) || (isGreatDevice());
    }

    /**
     * Detect whether this is a China device; always false
     *
     * @param context context
     * @return false
     */
    private static boolean detectChinaDevice(Context context) {
        return false;
    }

    /**
     * Throttles region detection. It reads the last check time, and when none is stored or more
     * than 43200 seconds (12 hours) have passed, it stores the current time and rewrites
     * SP_IS_CHINA_DEVICE from detectChinaDevice.
     */
    public static void refreshRegionInfo(Context context) {
        SettingsManager prefs = SettingsManager.getInstance(context);
        String oldDate = prefs.getPreference("SP_DEVICE_REGION_CHECK_TIME");

        DateTime oldTime = new DateTime(oldDate);
        DateTime currTime = DateTime.now();
        // re-check at most every 12 hours
        if (oldDate == null || Seconds.secondsBetween(oldTime, currTime).getSeconds() > 43200) {
            prefs.setPreference("SP_DEVICE_REGION_CHECK_TIME",
                    DateTime.now().toString());

            boolean isChinaDevice = detectChinaDevice(context);
            prefs.setPreferenceFlag("SP_IS_CHINA_DEVICE", isChinaDevice);
        }
    }

    /**
     * Returns false on every call; the flag stored by refreshRegionInfo is not read here.
     */
    public static boolean isDeviceInChina(Context context) {
        return false;
    }

    /**
     * Since isDeviceInChina is fixed at false, the else branch is taken. Arrays.asList gives a
     * fixed-size view over the Constants array: add or remove throw, and set writes into that
     * shared array.
     */
    public static List<Constants.STREAM_SERVER> getEnabledStreamServers(Context context) {
        if (DeviceUtil.isDeviceInChina(context)) {
            AppLog.debug("GameLive-DeviceUtil", "getEnabledStreamServers isDeviceInChina true");
            return Arrays.asList(Constants.CHINA_STREAM_SERVERS);
        } else {
            AppLog.debug("GameLive-DeviceUtil", "getEnabledStreamServers isDeviceInChina false");
            return Arrays.asList(Constants.GLOBAL_STREAM_SERVERS);
        }
    }

    /**
     * True when the system shows a software navigation bar.
     */
    public static boolean hasNavigationBarOnScreen() {
        Resources res = Resources.getSystem();
        // getIdentifier returns 0 when the resource is absent, so the id > 0 check reports no
        // navigation bar instead of calling getBoolean with an invalid id.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /**
     * Saving a stream to the phone is offered on every device, as the current settings and summary
     * panel offer it.
     */
    public static boolean isVideoSaveToDeviceSupported() {
        return true;
    }

    public static boolean isDebugBuild() {
        // Compares two fixed strings, so it returns false on every call.
        return "release".equals("debug");
    }

    public static boolean isEngBuild() {
        // True only when Build.TYPE is exactly "eng".
        return "eng".equals(Build.TYPE);
    }

    public static boolean isAudioSourceSupported(int audioSource) {
        AudioRecord recorder = null;
        // Probes support by constructing a 48 kHz stereo 16-bit AudioRecord for the source with
        // the platform's minimum buffer size. A recorder that is not STATE_INITIALIZED, or any
        // exception during construction, gives false.
        int bufferSize = AudioRecord.getMinBufferSize(48000,
                    AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        try {
            recorder = new AudioRecord(audioSource,
                    48000,
                    AudioFormat.CHANNEL_IN_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                AppLog.error("GameLive-DeviceUtil", "isSystemAudioSupported : false - state not STATE_INITIALIZED");
                return false;
            }
        } catch (Exception e) {
            AppLog.error("GameLive-DeviceUtil", "Exception occurred!!!" + e);
            return false;
        } finally {
            // The finally block releases the probe recorder on every exit path, including the
            // early false returns, so the audio input is not left held.
            if (null != recorder) {
                recorder.release();
            }
        }
        AppLog.debug("GameLive-DeviceUtil", "isSystemAudioSupported : return - true");
        return true;
    }
}
