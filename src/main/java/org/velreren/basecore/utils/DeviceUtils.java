/*
 * Builds and persists a device identifier. getQyIdV2 first reads a stored value from
 * SharedPreferences. It then tries a file in the app's files directory, which falls back to a
 * hidden folder under public Downloads. Only if all of these are empty does it derive an ID with
 * Utility.md5 from getOriginIds and save it. Each component ID (IMEI, MAC, Android ID) follows the
 * same chain: static cache, preferences, private file, then a platform call. Whatever the platform
 * call returns is written back to preferences and the private file, and missing values become "0".
 */
package org.velreren.basecore.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class DeviceUtils {
    private static final String TAG = "DEVICE_MD5_QYID";
    /**
     * Hidden directory name with a leading dot, used both under the app's files directory and
     * under public Downloads.
     */
    private static final String HIDEDIR = ".ids";
    private static final String MD5QYIDFILE = "md5_qyid.txt";
    private static final String IMEIFILE = "imei.txt";
    private static final String MACFILE = "mac.txt";
    private static final String ANDROIDFILE = "android.txt";
    private static final String LINE = "_";
    /**
     * Placeholder cached, stored and encoded whenever an ID cannot be obtained.
     */
    private static final String DEFAULT_VALUE = "0";

    /**
     * In-memory caches; once set, they short-circuit every later lookup for the rest of the
     * process.
     */
    private static String mIMEI;
    private static String mMacAddr;
    private static String mAndroidId;
    /**
     * MAC values treated as failed lookups: the fixed all-zero-style address and the DEFAULT_VALUE
     * string itself.
     */
    private static final List<String> failMac = new ArrayList<String>();

    static {
        failMac.add("02:00:00:00:00:00");
        failMac.add("0");
    }

    /**
     * A null or empty ID is ignored; otherwise the ID goes to preferences and the private file,
     * but not to the Downloads copy.
     */
    public static void saveQyIdV2(Context context, String md5_qyid) {
        if (!TextUtils.isEmpty(md5_qyid)) {

            Log.i(TAG, "saveQyIdV2:" + md5_qyid);

            savePhoneId(context, "md5_qyid", md5_qyid);
            saveStringToFile(context, md5_qyid, MD5QYIDFILE);
        }
    }

    public static String getQyIdV2(Context context) {

        // Lookup order is preferences, then the private file (with its Downloads fallback), then
        // generation. Generation saves its result, so later calls hit preferences.
        String md5_qyid = getPhoneId(context, "md5_qyid");
        if (TextUtils.isEmpty(md5_qyid)) {
            md5_qyid = getStringFromFile(context, MD5QYIDFILE);
        }

        if (TextUtils.isEmpty(md5_qyid)){
            md5_qyid = generateQyIdBySelf(context);
        }
        // Upper-cased only on return; a stored or freshly generated value keeps its original case
        // on disk.
        md5_qyid = md5_qyid.toUpperCase();
        Log.i(TAG, "getQyIdV2:" + md5_qyid);
        return md5_qyid;
    }

    public static String getOriginIds(Context context) {
        // On API 23 (M) and above, the IMEI is not read at all and "0" takes its place.
        boolean isOsAbove23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        String imei = isOsAbove23 ? DEFAULT_VALUE : getImeiV2(context);
        String mac = getMacAddrV2(context);
        String android_id = getAndroidIdV2(context);

        StringBuilder str = new StringBuilder();
        // Produces hex(imei)_hex(androidId)_hex(mac), with an empty part replaced by "0" before
        // encoding. The Android ID comes before the MAC although it is read after it. On API 23
        // and above, the first part is always Utility.getHexString("0").
        str.append(Utility.getHexString(TextUtils.isEmpty(imei) ? DEFAULT_VALUE : imei)).append(LINE).
                append(Utility.getHexString(TextUtils.isEmpty(android_id) ? DEFAULT_VALUE : android_id)).
                append(LINE).append(Utility.getHexString(TextUtils.isEmpty(mac) ? DEFAULT_VALUE : mac));

        return str.toString();
    }

    /**
     * Saved at once, so later calls return this same ID from preferences even if the component IDs
     * change.
     */
    private static String generateQyIdBySelf(Context context){
        String md5_qyid = Utility.md5(getOriginIds(context));
        saveQyIdV2(context, md5_qyid);
        return md5_qyid;
    }

    /**
     * A non-empty value from preferences or the file is cached in mIMEI, but it is not copied to
     * the other store.
     */
    private static String getImeiV2(Context context) {

        if (!TextUtils.isEmpty(mIMEI)) {
            Log.i(TAG, "getImeiV2 memory:" + mIMEI);
            return mIMEI;
        }

        String imei = getPhoneId(context, "imei");
        if (!TextUtils.isEmpty(imei)) {
            mIMEI = imei;
            Log.i(TAG, "getImeiV2 sp:" + mIMEI);
            return mIMEI;
        }

        imei = getStringFromFile(context, IMEIFILE);
        if (!TextUtils.isEmpty(imei)) {
            mIMEI = imei;
            Log.i(TAG, "getImeiV2 sd:" + mIMEI);
            return mIMEI;
        }

        imei = Utility.getIMEI(context);
        // A failed platform read is stored as "0", so later calls return "0" from memory or
        // preferences without asking the platform again.
        imei = TextUtils.isEmpty(imei) ? DEFAULT_VALUE : imei;
        mIMEI = imei;
        savePhoneId(context, "imei", imei);
        saveStringToFile(context, imei, IMEIFILE);
        Log.i(TAG, "getImeiV2 api:" + mIMEI);

        return mIMEI;
    }


    private static String getMacAddrV2(Context context) {

        if (!TextUtils.isEmpty(mMacAddr)) {
            Log.i(TAG, "getMacAddrV2 memory:" + mMacAddr);
            return mMacAddr;
        }

        String mac = getPhoneId(context, "macaddr");
        if (!TextUtils.isEmpty(mac)) {
            mMacAddr = mac;
            Log.i(TAG, "getMacAddrV2 sp:" + mMacAddr);
            return mMacAddr;
        }

        mac = getStringFromFile(context, MACFILE);
        if (!TextUtils.isEmpty(mac)) {
            mMacAddr = mac;
            Log.i(TAG, "getMacAddrV2 sd:" + mMacAddr);
            return mMacAddr;
        }


        String apiMacAddr = Utility.getMacAddress(context);
        Log.i(TAG, "apiMacAddr first:" + apiMacAddr);
        // A null, empty or placeholder MAC from Utility.getMacAddress triggers a direct scan of
        // the network interfaces.
        if (TextUtils.isEmpty(apiMacAddr) || failMac.contains(apiMacAddr)) {
            apiMacAddr = getMacByConfig();
            Log.i(TAG, "apiMacAddr second:" + apiMacAddr);
        }

        // If the scan also fails, "0" is cached and persisted, so the lookup is not retried on
        // later calls.
        if (TextUtils.isEmpty(apiMacAddr) || failMac.contains(apiMacAddr)) {
            apiMacAddr = DEFAULT_VALUE;
        }

        mMacAddr = apiMacAddr;
        Log.i(TAG, "getMacAddrV2 api:" + mMacAddr);

        savePhoneId(context, "macaddr", mMacAddr);
        saveStringToFile(context, apiMacAddr, MACFILE);
        return mMacAddr;
    }


    private static String getAndroidIdV2(Context context) {

        if (!TextUtils.isEmpty(mAndroidId)) {
            Log.i(TAG, "getAndroidIdV2 memory:" + mAndroidId);
            return mAndroidId;
        }

        String androidid = getPhoneId(context, "android_id");
        if (!TextUtils.isEmpty(androidid)) {
            mAndroidId = androidid;
            Log.i(TAG, "getAndroidIdV2 sp:" + mAndroidId);
            return mAndroidId;
        }

        androidid = getStringFromFile(context, ANDROIDFILE);
        if (!TextUtils.isEmpty(androidid)) {
            mAndroidId = androidid;
            Log.i(TAG, "getAndroidIdV2 sd:" + mAndroidId);
            return mAndroidId;
        }

        androidid = Utility.getAndroidId(context);
        // An empty result becomes "0" and is persisted, in the same way as the IMEI.
        androidid = TextUtils.isEmpty(androidid) ? DEFAULT_VALUE : androidid;
        mAndroidId = androidid;

        savePhoneId(context, "android_id", mAndroidId);
        saveStringToFile(context, mAndroidId, ANDROIDFILE);
        Log.i(TAG, "getAndroidIdV2 api:" + mAndroidId);

        return mAndroidId;
    }

    /**
     * Tries wlan0 first and falls back to eth0. Any exception, including a SocketException from
     * enumerating interfaces, yields "".
     */
    private static String getMacByConfig() {
        try {
            String macAddress = getMacAddrByInterfaceName("wlan0");
            Log.i(TAG, "getMacByConfig:" + macAddress);
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = getMacAddrByInterfaceName("eth0");
                Log.i(TAG, "getMacByConfig2:" + macAddress);
            }
            return macAddress;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the hardware address of the first interface with exactly this name, as upper-case
     * hex pairs joined by colons; bytes {0x0A, 0x1B} give "0A:1B". Returns "" when no such
     * interface exists or it has no address.
     */
    private static String getMacAddrByInterfaceName(String interfaceName) throws SocketException {
        if (TextUtils.isEmpty(interfaceName)) return "";

        for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
            NetworkInterface mNetWorkInterface = interfaces.nextElement();
            String mInterfaceName = mNetWorkInterface.getName();
            if (!TextUtils.isEmpty(mInterfaceName)) {
                if (mInterfaceName.equals(interfaceName)) {
                    byte[] addr = mNetWorkInterface.getHardwareAddress();
                    if (addr != null && addr.length != 0) {
                        StringBuilder buf = new StringBuilder();
                        for (byte b : addr) {
                            buf.append(String.format("%02X:", new Object[]{Byte.valueOf(b)}));
                        }
                        if (buf.length() > 0) {
                            // Removes the trailing colon that the format loop leaves.
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        return buf.toString();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Writes into the hidden folder under public Downloads, creating the folder if needed. Skipped
     * when external storage is not mounted; any exception is printed and swallowed.
     */
    private static void saveStringToFile(String id, String fileName) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File root_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file_dir = new File(root_dir, HIDEDIR);
                if (file_dir != null && !file_dir.exists()) {
                    file_dir.mkdirs();
                }
                File desFile = new File(file_dir, fileName);
                Log.i(TAG, "saveStringToFile:" + desFile.toString());
                FileUtils.string2File(id, desFile.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the Downloads copy. Returns "" when storage is not mounted, the folder or file is
     * absent, or reading throws.
     */
    private static String getStringFromFile(String fileName) {
        String id = "";
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File root_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file_dir = new File(root_dir, HIDEDIR);
                if (file_dir != null && file_dir.exists()) {
                    File desFile = new File(file_dir, fileName);
                    if (desFile != null && desFile.exists()) {
                        id = FileUtils.fileToString(desFile.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Every save call in this class uses this private-storage overload; it creates the hidden
     * folder first and swallows failures.
     */
    private static void saveStringToFile(Context context, String id, String fileName) {
        try {
            File file_dir = new File(context.getFilesDir(), HIDEDIR);
            if (!file_dir.exists()) {
                file_dir.mkdirs();
            }
            FileUtils.string2File(id, new File(file_dir, fileName).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the private copy first; if that file is missing or reading throws, it falls back to
     * the Downloads copy with the same file name.
     */
    private static String getStringFromFile(Context context, String fileName) {
        File desFile = new File(new File(context.getFilesDir(), HIDEDIR), fileName);
        if (desFile.exists()) {
            try {
                return FileUtils.fileToString(desFile.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getStringFromFile(fileName);
    }

    /**
     * Preferences file holding the keys md5_qyid, imei, macaddr and android_id.
     */
    private static final String BASE_CORE_FILE = "base_core_file";

    public static void savePhoneId(Context context, String key, String id) {
        SharedPreferencesFactory.set(context, key, id, BASE_CORE_FILE);
    }

    /**
     * Passes "" as the default value for an absent key.
     */
    public static String getPhoneId(Context context, String key) {
        return SharedPreferencesFactory.get(context, key, "", BASE_CORE_FILE);
    }
}
