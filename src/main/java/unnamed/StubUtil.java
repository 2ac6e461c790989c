/*
 * Gathers app and device details into an update-check request, sends it through HttpRequest2, and
 * interprets the result code of the response. It also resolves a regional server URL over HTTP
 * with a one-day cache, and builds an intent that opens a store activity for a given item. The
 * state is static and shared: checkUpdate stores the context that getVersionCode, getMcc, getMnc
 * and getCnVasUrl read, so checkUpdate has to run before them. baseUrl lets system properties
 * override each server's base address.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.game.gamelive.utility.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class StubUtil {
    public static final String placeholder = null;
    private static Context appContext;
    private static File cacheDir;
    private static String logTag = "GameLive-StubUtil: ";
    private static final String stubGuidePath = Environment.getExternalStorageDirectory().getPath() + "/stubguide.test";
    public static final File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    /**
     * Base URL (ending in '/') of a store server: the setting gamelive.url.&lt;name&gt; when set, else
     * the given default.
     */
    static String baseUrl(String name, String defaultUrl) {
        // Trailing slashes are stripped and exactly one is added, so "a/b//" and "a/b" both give
        // "a/b/".
        return System.getProperty("gamelive.url." + name, defaultUrl).replaceAll("/+$", "") + "/";
    }

    public static synchronized void setCacheDir(File cacheDir) {
        StubUtil.cacheDir = cacheDir;
    }

    public static synchronized void checkUpdate(StubUpdateListener listener, Context context, String appId) {
        // Stores the context for the static getters below, which otherwise return "" for lack of
        // it.
        appContext = context;
        setCacheDir(appContext.getCacheDir());
        String updateCheckUrl = baseUrl("stubupdate", "https://vas.appstore.example/") + "stub/stubUpdateCheck.as";
        Uri.Builder buildUpon = Uri.parse(updateCheckUrl).buildUpon();
        // Each detail becomes one query parameter; appendQueryParameter encodes the values, and
        // empty strings from failed lookups are still sent.
        buildUpon.appendQueryParameter("appId", appId).appendQueryParameter("versionCode", getVersionCode()).appendQueryParameter("deviceId", getModel()).appendQueryParameter("mcc", getMcc()).appendQueryParameter("mnc", getMnc()).appendQueryParameter("csc", getSalesCode()).appendQueryParameter("sdkVer", getSdkVersion()).appendQueryParameter("pd", getPd());
        AppLog.error(logTag, "checkUpdate:" + updateCheckUrl + " " + buildUpon.toString());

        HttpRequest2 httpRequest = new HttpRequest2();
        httpRequest.setRequestType(1);
        httpRequest.setUrl(buildUpon.toString());
        httpRequest.setListener(listener);
        // The isKorea flag is computed from the current SIM operator at the time of this call.
        httpRequest.setKorea(isKorea());
        httpRequest.execute();
    }

    public static String getVersionCode() {
        if (appContext == null) {
            AppLog.error(logTag, "getVersionCode: applicationContext is null!");
            return "";
        }
        try {
            // Returns this app's own integer versionCode as text.
            return String.valueOf(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            logError(e);
            return "";
        }
    }

    public static String getModel() {
        // Removes the first occurrence of a fixed vendor prefix from the model name.
        return Build.MODEL.replaceFirst("SAMSUNG-", "");
    }

    public static String getMcc() {
        if (appContext == null) {
            AppLog.error(logTag, "getMcc: applicationContext is null!");
            return "";
        }
        String mcc = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService("phone");
            if (telephonyManager == null) {
                return mcc;
            }
            mcc = telephonyManager.getSimOperator();
            // The SIM operator string begins with the three-digit MCC, so "12345" gives "123"; a
            // string of three characters or fewer gives "".
            return (mcc == null || mcc.length() <= 3) ? "" : mcc.substring(0, 3);
        } catch (Exception e) {
            logError(e);
            return mcc;
        }
    }

    public static boolean isKorea() {
        // Compares the MCC with "460"; an unavailable MCC of "" gives false.
        return "460".equals(getMcc());
    }

    public static String getMnc() {
        if (appContext == null) {
            AppLog.error(logTag, "getMnc: applicationContext is null!");
            return "";
        }
        String mnc = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService("phone");
            if (telephonyManager == null) {
                return mnc;
            }
            mnc = telephonyManager.getSimOperator();
            // The MNC is everything after the first three characters, so "12345" gives "45".
            return (mnc == null || mnc.length() <= 3) ? "" : mnc.substring(3);
        } catch (Exception e) {
            logError(e);
            return mnc;
        }
    }

    public static String getSalesCode() {
        File file = new File("/system/csc/sales_code.dat");
        // Three outcomes: "WIFI" when the file is absent, "FAIL" when it cannot be read or reads
        // no bytes, otherwise its first three bytes decoded with the default charset.
        if (!file.exists()) {
            return "WIFI";
        }
        String salesCode = "FAIL";
        FileInputStream fileInputStream = null;

        try {
            byte[] buffer = new byte[20];
            fileInputStream = new FileInputStream(file);
            if (fileInputStream.read(buffer) > 0) {
                salesCode = new String(buffer, 0, 3);
            }
        } catch (FileNotFoundException e) {
            AppLog.error(logTag, e.getMessage());
        } catch (IOException e) {
            AppLog.error(logTag, e.getMessage());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    AppLog.error(logTag, e.getMessage());
                }
            }
        }
        return salesCode;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static boolean isSimulated() {
        return false;
    }

    public static String getPd() {
        // Always "0", since isSimulated returns false.
        return isSimulated() ? "1" : "0";
    }

    /**
     * The isStatus checks compare the result code as a string, so a null code makes all of them
     * false except isStatusOther.
     */
    public static boolean isStatusZero(StubUpdateResponse stubUpdateResponse) {
        return "0".equals(stubUpdateResponse.getResultCode());
    }

    public static boolean isStatusOne(StubUpdateResponse stubUpdateResponse) {
        return "1".equals(stubUpdateResponse.getResultCode());
    }

    public static boolean isStatusTwo(StubUpdateResponse stubUpdateResponse) {
        // Also records on AboutGameLiveFragment whether code "2" came back, every time this is
        // checked.
        AboutGameLiveFragment.setUpdateAvailable("2".equals(stubUpdateResponse.getResultCode()));
        return "2".equals(stubUpdateResponse.getResultCode());
    }

    public static boolean isStatusZeroCheck(StubUpdateResponse stubUpdateResponse) {
        return "0".equals(stubUpdateResponse.getResultCode());
    }

    public static boolean isStatusOneCheck(StubUpdateResponse stubUpdateResponse) {
        return "1".equals(stubUpdateResponse.getResultCode());
    }

    public static boolean isStatusOther(StubUpdateResponse stubUpdateResponse) {
        String status = stubUpdateResponse.getResultCode();
        // True for any code other than "0", "1" and "2", including null.
        return !"0".equals(status) && !"1".equals(status) && !"2".equals(status) && !"0".equals(status) && !"1".equals(status);
    }

    public static void logDebug(String message) {
        Log.d(logTag, message);
    }

    public static void logError(Throwable throwable) {
        Log.e(logTag, "StubGuideSample got exception", throwable);
    }

    public static String getCnVasUrl() {
        HttpURLConnection httpURLConnection = null;
        InputStreamReader inputStreamReader = null;
        // Reads the cached URL and its save time from the "StubUtil" preferences; appContext must
        // already be set by checkUpdate.
        String serverUrl = appContext.getSharedPreferences("StubUtil", Context.MODE_PRIVATE).getString("cnVasURL", "");
        long savedTime = appContext.getSharedPreferences("StubUtil", Context.MODE_PRIVATE).getLong("cnVasTime", 0);
        // cached value is reused for one day
        if (!serverUrl.equals("") && System.currentTimeMillis() - savedTime <= 86400000) {
            logDebug(serverUrl);
            return serverUrl;
        }
        // Reaching here means a cache miss: nothing was saved, the entry is older than 86400000
        // ms, or the saved URL is the empty string that the finally block stores after a failed
        // fetch, so failures are retried on the next call.
        serverUrl = "";
        try {
            URL url = new URL(baseUrl("stubcn", "https://cn-ms.appstore.example/") + "getCNVasURL.as");
            logDebug(url.toString());
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setInstanceFollowRedirects(true);
            // Request properties are logged before connecting; getHeaderFields below opens the
            // connection and fetches the response headers.
            Map<String, List<String>> requestProperties = httpURLConnection.getRequestProperties();
            for (String key : requestProperties.keySet()) {
                logDebug(key + ": " + requestProperties.get(key).get(0));
            }
            logDebug("\n");
            Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
            for (String key : headerFields.keySet()) {
                if (key != null) {
                    Iterator<String> it = headerFields.get(key).iterator();
                    while (it.hasNext()) {
                        logDebug(key + ": " + it.next());
                    }
                }
            }
            logDebug("\n");
            // Any status other than 200 becomes an IOException, handled by the catch below like
            // other failures, leaving the URL empty.
            if (200 != httpURLConnection.getResponseCode()) {
                throw new IOException("status code " + httpURLConnection.getResponseCode() + " != " + 200);
            }
            inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
            StringBuffer stringBuffer = new StringBuffer();
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // Lines are joined without separators, which the XML parser tolerates between tags.
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                logDebug(readLine);
                stringBuffer.append(readLine);
            }
            inputStreamReader.close();
            bufferedReader.close();
            logDebug("\n");
            XmlPullParser newPullParser = XmlPullParserFactory.newInstance().newPullParser();
            newPullParser.setInput(new StringReader(stringBuffer.toString()));
            int eventType = newPullParser.getEventType();
            serverUrl = "";
            // The value 1 is XmlPullParser.END_DOCUMENT; every event is scanned, so if several
            // serverURL tags appear (matched case-insensitively) the last one's text wins.
            while (eventType != 1) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (newPullParser.getName().equalsIgnoreCase("serverURL")) {
                            serverUrl = newPullParser.nextText();
                        }
                        break;
                    default:
                        break;
                }
                eventType = newPullParser.next();
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            // Runs on success and failure alike, so the fetched URL, or "" after an error, is
            // saved with the current time.
            appContext.getSharedPreferences("StubUtil", Context.MODE_PRIVATE).edit().putString("cnVasURL", serverUrl).putLong("cnVasTime", System.currentTimeMillis()).apply();
            logDebug(serverUrl);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    logError(e);
                }
            }
        }
        return serverUrl;
    }

    public static Intent createStoreIntent(String guid) {
        Intent intent = new Intent();
        // Targets one store activity by explicit component name, passing guid along with fixed
        // call extras.
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.putExtra("directcall", true);
        intent.putExtra("CallerType", 1);
        intent.putExtra("GUID", guid);
        intent.putExtra("type", "cover");
        // NEW_TASK allows starting from a non-activity context, CLEAR_TOP reuses an existing
        // instance of the activity, and INCLUDE_STOPPED_PACKAGES lets the intent reach the app
        // even while it is stopped.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return intent;
    }
}
