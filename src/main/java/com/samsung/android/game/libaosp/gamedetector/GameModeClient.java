/*
 * Queries a remote HTTPS service for per-package data and turns the JSON replies into PkgData
 * objects through PackageDataParser. The constructor picks the base URL, and a stored "base_url"
 * preference overrides the built-in default; every request path is appended to that base. Single
 * and batched lookups both build a query string of escaped package names and go through
 * sendGetRequest, which also sends the device-info map as request headers. Network calls must run
 * off the main thread: on the main thread, or on any failure, a request yields null instead of
 * throwing.
 */
package com.samsung.android.game.libaosp.gamedetector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import unnamed.PkgData;
import unnamed.GameLog;

public class GameModeClient {
    public static final String TAG = GameModeClient.class.getSimpleName();
    private Context context;
    private DeviceInfoCollector deviceInfo;
    /**
     * Default base URL, used only when no "base_url" preference is stored.
     */
    private String baseUrl = "https://api.example/v1";

    public GameModeClient(Context context) {
        this.context = context;
        this.deviceInfo = new DeviceInfoCollector(context);
        this.baseUrl = new PreferenceHelper(this.context).getString("base_url", this.baseUrl);
        GameLog.logInfo(TAG, "mBaseUrl: " + this.baseUrl);
    }

    /**
     * Returns null without any request when targetPkgName is null. Otherwise the parser runs even
     * when the request threw or returned null, so the result then depends on how PackageDataParser
     * treats a null string. A null installer name appears in the query as the text "null", because
     * escapePackageName passes null through and StringBuilder writes it that way.
     */
    PkgData getPackageData(String targetPkgName, String targetInstallerPkgName, long installedTime) {
        PkgData pkgData = null;
        String packageDataJsonStr = null;
        GameLog.logInfo(TAG, "getPkgData(), packageName : " + targetPkgName);
        if (targetPkgName != null) {
            try {
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append("/mode/value/package");
                urlBuilder.append("/?");
                urlBuilder.append("device_name=");
                urlBuilder.append(this.deviceInfo.getDeviceName());
                urlBuilder.append("&");
                urlBuilder.append("package_name=");
                urlBuilder.append(escapePackageName(targetPkgName));
                urlBuilder.append("&");
                urlBuilder.append("installer_package_name=");
                urlBuilder.append(escapePackageName(targetInstallerPkgName));
                urlBuilder.append("&");
                urlBuilder.append("installed_time=");
                urlBuilder.append(installedTime);
                packageDataJsonStr = sendGetRequest(urlBuilder.toString());
                GameLog.logInfo(TAG, "getPkgData(), request: " + urlBuilder.toString() + ", response: " + packageDataJsonStr);
            } catch (Exception e) {
                GameLog.logException(TAG, e);
            }
            pkgData = PackageDataParser.parsePackageData(packageDataJsonStr, this.context);
        }
        return pkgData;
    }

    // Replaces URL-reserved characters with placeholders; names with other disallowed characters become a fixed marker.
    public String escapePackageName(String packageName) {
        String escapedPackageName;
        if (packageName != null) {
            try {
                // Placeholders use only allowed characters, so replacing reserved characters never
                // makes a name fail the check below. For example, "a/b=c" becomes
                // "a_..0.._b_..2.._c".
                escapedPackageName = packageName.replace("/", "_..0.._").replace("&", "_..1.._").replace("=", "_..2.._").replace(",", "_..3.._");
                if (Pattern.compile(".*[^\uac00-\ud7a3a-zA-Z0-9_(),.-].*").matcher(escapedPackageName).matches()) {
                    escapedPackageName = "_..invalid_package_name.._";
                }
            } catch (Exception e) {
                GameLog.logException(TAG, e);
                escapedPackageName = "_..invalid_package_name.._";
            }
        } else {
            escapedPackageName = packageName;
        }
        return escapedPackageName;
    }

    // Requests are sent in batches of at most 100 packages.
    public List<PkgData> getPackageDataList(List<String> targetPkgNameList, List<String> targetInstallerPkgNameList) {
        List<PkgData> newPackageDataResult;
        if (targetPkgNameList != null && !targetPkgNameList.isEmpty()) {
            GameLog.logInfo(TAG, "getPkgDataList(), packageNameList.size() : " + targetPkgNameList.size() + ", packageNameList.toString() : " + targetPkgNameList.toString() + ", installerPackageNameList.toString() : " + targetInstallerPkgNameList.toString());
            newPackageDataResult = new ArrayList<>();
            // Ceiling division: 250 names give (249 / 100) + 1 = 3 batches, and only the last ends
            // at the list size, so the ranges are [0,100), [100,200) and [200,250).
            int batchCount = ((targetPkgNameList.size() - 1) / 100) + 1;
            for (int i = 0; i < batchCount; i++) {
                int start = i * 100;
                int end = i < batchCount - 1 ? start + 100 : targetPkgNameList.size();
                GameLog.logInfo(TAG, "getPkgDataList(), start : " + start + ", end : " + end);
                try {
                    List<String> tempTargetPkgNameList = targetPkgNameList.subList(start, end);
                    List<String> tempTargetInstallerPkgNameList = targetInstallerPkgNameList.subList(start, end);
                    GameLog.logInfo(TAG, "getPkgDataList(), tempTargetPkgNameList.toString() : " + tempTargetPkgNameList.toString() + ", tempTargetInstallerPkgNameList.toString() : " + tempTargetInstallerPkgNameList.toString());
                    StringBuilder urlBuilder = new StringBuilder();
                    urlBuilder.append("/mode/value/packages");
                    urlBuilder.append("/?");
                    urlBuilder.append("device_name=");
                    urlBuilder.append(this.deviceInfo.getDeviceName());
                    urlBuilder.append("&");
                    urlBuilder.append("package_names=");
                    // Names are joined with commas and no trailing comma. Commas inside names were
                    // already turned into placeholders by escapePackageName, so the separator
                    // stays unambiguous.
                    for (int i2 = 0; i2 < tempTargetPkgNameList.size(); i2++) {
                        urlBuilder.append(escapePackageName(tempTargetPkgNameList.get(i2)));
                        if (i2 < tempTargetPkgNameList.size() - 1) {
                            urlBuilder.append(",");
                        }
                    }
                    urlBuilder.append("&");
                    urlBuilder.append("installer_package_names=");
                    for (int i3 = 0; i3 < tempTargetInstallerPkgNameList.size(); i3++) {
                        urlBuilder.append(escapePackageName(tempTargetInstallerPkgNameList.get(i3)));
                        if (i3 < tempTargetInstallerPkgNameList.size() - 1) {
                            urlBuilder.append(",");
                        }
                    }
                    String packageDataJsonStr = sendGetRequest(urlBuilder.toString());
                    GameLog.logInfo(TAG, "getPkgDataList(), request: " + urlBuilder.toString() + ", response: " + packageDataJsonStr);
                    List<PkgData> tempPackageDataResult = PackageDataParser.parsePackageDataList(packageDataJsonStr, this.context);
                    if (tempPackageDataResult != null) {
                        newPackageDataResult.addAll(tempPackageDataResult);
                    }
                } catch (Exception e) {
                    GameLog.logException(TAG, e);
                }
            }
        } else {
            GameLog.logInfo(TAG, "getPkgDataList(), packageNameList is null or empty.");
            newPackageDataResult = null;
        }
        return newPackageDataResult;
    }

    /**
     * Returns the response body with its line breaks removed, or null when called on the main
     * thread or when any step throws.
     */
    private String sendGetRequest(String path) {
        String decodedStr = null;
        BufferedReader bufferedReader = null;
        GameLog.logInfo(TAG, "Sending GET request to URL : " + this.baseUrl + path);
        // Blocking network I/O is refused on the main thread, and the method then returns null
        // without contacting the server.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            int responseCode = -1;
            try {
                HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(this.baseUrl + path).openConnection();
                urlConnection.setRequestMethod("GET");
                // Headers must be set before getResponseCode opens the connection. A null
                // collector or a null map just sends no extra headers.
                if (this.deviceInfo != null && this.deviceInfo.getInfo() != null) {
                    for (Map.Entry<String, String> entry : this.deviceInfo.getInfo().entrySet()) {
                        urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                        GameLog.logInfo(TAG, "Header Key : " + entry.getKey() + ", Value : " + entry.getValue());
                    }
                }
                responseCode = urlConnection.getResponseCode();
                GameLog.logInfo(TAG, "Response Code : " + responseCode);
                // For error statuses such as 404, HttpURLConnection.getInputStream throws
                // IOException, so the warning below logs the status already read and null is
                // returned.
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), Charset.defaultCharset()));
                StringBuilder response = new StringBuilder();
                while (true) {
                    String inputLine = bufferedReader.readLine();
                    if (inputLine == null) {
                        break;
                    }
                    // readLine strips line terminators and they are not re-added, so a multi-line
                    // body arrives as one joined string.
                    response.append(inputLine);
                    GameLog.logInfo(TAG, inputLine);
                }
                decodedStr = response.toString();
                GameLog.logInfo(TAG, "Response, responseCode " + responseCode + ", URL: " + this.baseUrl + path + ", response: " + decodedStr);
            } catch (IOException e) {
                GameLog.logWarning(TAG, "Cannot get correct response, responseCode " + responseCode + ", URL: " + this.baseUrl + path);
                GameLog.logException(TAG, e);
            } catch (Exception e3) {
                GameLog.logException(TAG, e3);
            }
            // Runs after both catch blocks, so the reader is closed on success and on failure
            // whenever it was opened.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e4) {
                    GameLog.logException(TAG, e4);
                }
            }
        } else {
            GameLog.logWarning(TAG, "Failed to send GET request : Unsuitable performing network operations on the UI thread");
        }
        return decodedStr;
    }

    /**
     * True when any one of Wi-Fi, mobile or WiMAX reports connected. Other network types are not
     * checked, and a missing ConnectivityManager gives false.
     */
    public boolean isNetworkConnected() {
        boolean isConnected = false;
        ConnectivityManager connManager = (ConnectivityManager) this.context.getSystemService("connectivity");
        if (connManager == null) {
            GameLog.logDebug(TAG, "Failed to get network info");
        } else {
            // These are the platform's legacy network type constants: 1 Wi-Fi, 0 mobile, 6 WiMAX.
            // getNetworkInfo returns null for a type the device does not support.
            NetworkInfo mWifi = connManager.getNetworkInfo(1);
            NetworkInfo mobile = connManager.getNetworkInfo(0);
            NetworkInfo mWimax = connManager.getNetworkInfo(6);
            if ((mWifi != null && mWifi.isConnected()) || ((mobile != null && mobile.isConnected()) || (mWimax != null && mWimax.isConnected()))) {
                GameLog.logDebug(TAG, "Network is connected");
                isConnected = true;
            } else {
                GameLog.logDebug(TAG, "Network is not connected");
            }
        }
        return isConnected;
    }
}
