/*
 * Static helpers for an app update stub. They build query URLs describing this device and app, and
 * hand them to StubRequest for an update check or a download-URL lookup. They also cover
 * downloading the APK through ApkDownload, comparing its certificate signature, and installing it.
 * All state is static and shared: applicationContext is set by init or either checkUpdate and is
 * read by nearly every helper, so one of those calls must come first, and APK_FILE_PREFIX is set
 * only by init. Server replies arrive as StubUpdateResponse objects, which the is* predicates
 * classify by result code. getChinaURL resolves an alternate server address and caches it in
 * SharedPreferences for 24 hours.
 */
package com.samsung.android.game.gamelive.stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.game.gamelive.fragment.SettingAboutGameLive;
import unnamed.StubUpdateResponse;
import com.ixdeno.gamecastlib.logger.SLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static members and static state, so every caller in the process shares one context,
 * one download path and one set of file-name settings.
 */
public class StubUtil {
    public static final String GAMESERVICE_PACKAGENAME = "com.enhance.gameservice";
    public static final String GET_DOWNLOAD_URL_URL = "https://vas.samsungapps.com/stub/stubDownload.as";
    /**
     * Base endpoint for update checks; both checkUpdate overloads append the device parameters to
     * it, and getCNVasURL returns it when no serverURL can be read.
     */
    public static final String UPDATE_CHECK_URL = "https://vas.samsungapps.com/stub/stubUpdateCheck.as";
    /**
     * Fetched by getCNVasURL and getChinaURL, which both look for a serverURL element in the
     * reply.
     */
    public static final String GET_CHINA_URL = "https://cn-ms.samsungapps.com/getCNVasURL.as";

    /**
     * Compared by isChina with the first three characters of the SIM operator code that getMcc
     * returns.
     */
    public static final String MCC_OF_CHINA = "460";

    /**
     * Public Downloads directory that removeDownloadedApks scans for files whose names start with
     * APK_FILE_PREFIX.
     */
    public static File APK_DOWNLOAD_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    /**
     * Assigned only by the packageName overload of checkUpdate, which sets it to the app cache
     * directory; it stays null until that overload runs.
     */
    public static File APK_CACHE_PATH;
    /**
     * Assigned only by init, and removeDownloadedApks matches file names against it, so init must
     * run before that cleanup.
     */
    public static String APK_FILE_PREFIX;
    public static String APK_FILE_SUFFIX;

    /**
     * Request code passed by installApkNormally to startActivityForResult, so the calling Activity
     * can tell the installer result apart from the store result, which uses
     * APK_INSTALL_REQUEST_TO_GALAXYAPPS.
     */
    public static final int APK_INSTALL_REQUEST = 0;
    public static final int APK_INSTALL_REQUEST_TO_PLATFORM = 10;
    public static final int APK_INSTALL_REQUEST_TO_GALAXYAPPS = 11;

    /**
     * Passed to StubRequest.setType to say which kind of request its URL is: an update check here,
     * and a download-URL lookup for TYPE_GET_DOWNLOAD_URL.
     */
    protected static final int TYPE_UPDATE_CHECK = 1;
    protected static final int TYPE_GET_DOWNLOAD_URL = 2;
    public static final boolean USE_GALAXYAPPS_FOR_UPDATE= false;
    /**
     * Shared context that most helpers read. init and both checkUpdate overloads overwrite it, so
     * the last caller's context wins.
     */
    private static Context applicationContext;
    private static String LOG_TAG = "StubUtil: ";
    /**
     * Path that the install callback deletes after an install finishes. It is set only through
     * setApkDownloadFilePath, separately from the path handed to the install methods.
     */
    public static String mDownloadFilePath;
    public static String uus = null;

    private static final String PD_TEST_FILE_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/stubguide.test";

    /**
     * Stores the context and fixes the APK file-name prefix and suffix. Call it before
     * removeDownloadedApks and before any helper that reads applicationContext.
     */
    public static void init(Context ctx) {
        applicationContext = ctx;

        APK_FILE_PREFIX = "com.samsung.android.game.gamelive_";
        APK_FILE_SUFFIX = ".apk";

        SLog.i(LOG_TAG, "APK_FILE_PREFIX:" + APK_FILE_PREFIX);
        SLog.i(LOG_TAG, "APK_FILE_SUFFIX:" + APK_FILE_SUFFIX);
    }

     public static void setApkDownloadFilePath(String downloadFilePath) {
        mDownloadFilePath = downloadFilePath;
    }

    public static String getApkDownloadFilePath() {
         return mDownloadFilePath;
    }

    /**
     * Stores ctx, builds an update-check URL for the fixed app id, and runs a StubRequest that
     * reports to listener. It does not set APK_CACHE_PATH, unlike the packageName overload.
     */
    public static void checkUpdate(StubListener listener, Context ctx, boolean isGameTools) {
        applicationContext = ctx;
        String mPackageName = "";
        Uri.Builder builder;

        // Both branches assign the same id, so isGameTools does not change the request.
        if(isGameTools) {
            mPackageName = "com.samsung.android.game.gamelive";
        } else {
            mPackageName = "com.samsung.android.game.gamelive";
        }

        // Reads this app's own version through applicationContext, which was set just above.
        String versionCode = getVersionCode();

            builder = Uri.parse(
                    UPDATE_CHECK_URL).buildUpon();

        // Each call adds one encoded key=value pair in this order, giving a URL like
        // base?appId=...&versionCode=...&deviceId=...&mcc=...&mnc=...&csc=...&sdkVer=...&pd=0.
        builder.appendQueryParameter("appId", mPackageName)
               .appendQueryParameter("versionCode", versionCode)
                .appendQueryParameter("deviceId", getDeviceId())
                .appendQueryParameter("mcc", getMcc())
                .appendQueryParameter("mnc", getMnc())
                .appendQueryParameter("csc", getCsc())
                .appendQueryParameter("sdkVer", getSdkVer())
                .appendQueryParameter("pd", getPd());

        SLog.e(LOG_TAG, "checkUpdate:" + UPDATE_CHECK_URL + " " + builder.toString());

        StubRequest request = new StubRequest();
        request.setType(TYPE_UPDATE_CHECK);
        request.setUrl(builder.toString());
        request.setListener(listener);
        // Computed from the SIM operator code at call time, so the same request can be flagged
        // differently on another SIM.
        request.setIsChina(isChina());
        request.run();
    }

    /**
     * Same flow as the overload above, but the caller supplies appId and APK_CACHE_PATH is set.
     * versionCode is still this app's own version, not the version of packageName.
     */
    public static void checkUpdate(StubListener listener, Context ctx, String packageName) {
        applicationContext = ctx;
        APK_CACHE_PATH = applicationContext.getCacheDir();
        String versionCode = getVersionCode();
        Uri.Builder builder;
        builder = Uri.parse(
                UPDATE_CHECK_URL).buildUpon();
        builder.appendQueryParameter("appId", packageName)
                .appendQueryParameter("versionCode", versionCode)
                .appendQueryParameter("deviceId", getDeviceId())
                .appendQueryParameter("mcc", getMcc())
                .appendQueryParameter("mnc", getMnc())
                .appendQueryParameter("csc", getCsc())
                .appendQueryParameter("sdkVer", getSdkVer())
                .appendQueryParameter("pd", getPd());
        SLog.e(LOG_TAG, "checkUpdate:" + UPDATE_CHECK_URL + " " + builder.toString());

        StubRequest request = new StubRequest();
        request.setType(TYPE_UPDATE_CHECK);
        request.setUrl(builder.toString());
        request.setListener(listener);
        request.setIsChina(isChina());
        request.run();
    }


    /**
     * Returns the installed versionCode of the fixed package as a string, or "0" when the package
     * manager does not know that package.
     */
    private static String getVersionCodeOfGameTools() {
        PackageManager manager = applicationContext.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(
                    "com.samsung.android.game.gametools", 0);
            SLog.d(LOG_TAG, "GameService versionCode: ( " + info.versionCode + " )");
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return "0";
    }


    /**
     * Makes a plain GET and reads the reply line by line. The trimmed text between <serverURL> and
     * </serverURL> on the last line that has both becomes the result; on a non-200 status or an
     * IOException it returns UPDATE_CHECK_URL.
     */
    private static String getCNVasURL() {
         String vasUrl = UPDATE_CHECK_URL;

         InputStreamReader in = null;
         BufferedReader br = null;

         try {
             URL url = new URL(GET_CHINA_URL);
             HttpURLConnection uc;
             uc = (HttpURLConnection) url.openConnection();

             if (uc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                 in = new InputStreamReader(uc.getInputStream(), "UTF-8");
                 br = new BufferedReader(in);
                 while (true) {
                     String line = br.readLine();
                     if (line == null) {
                         break;
                     }
                     // A line can mention serverURL without the opening tag; split then yields one
                     // element, and reading [1] throws the exception caught below, so that line is
                     // skipped.
                     if (line.contains("serverURL")) {
                         try {
                             // For the line "<serverURL> host </serverURL>", the first split gives
                             // "" and " host </serverURL>", the second gives " host ", and trim
                             // yields "host".
                             String[] result = line.split("<serverURL>")[1].split("</serverURL>");

                             vasUrl = result[0].trim();
                         } catch (ArrayIndexOutOfBoundsException e) {
                             e.printStackTrace();
                         }
                     }
                 }
             }
         } catch (IOException e) {
             e.printStackTrace();
         } finally {
            // Both the reader and its wrapper are closed separately, each in its own try, so a
            // failure closing one does not stop the other close.
            if (in != null) {
                try {
                    in.close();
                 } catch (IOException e) {
                     SLog.e(LOG_TAG, "Faile to close inputStreamread" + e.toString());
                }
            }
            if (br != null) {
                   try {
                      br.close();
                    } catch (IOException e) {
                       SLog.e(LOG_TAG, "Faile to close bufferedReader" + e.toString());
                  }
            }
         }
         return vasUrl;
    }

     /**
      * Builds a download-URL lookup for this app's own package and runs it through StubRequest.
      * getEncImei reads applicationContext without a null check, so init or checkUpdate must have
      * run first.
      */
     public static void getDownloadUrl(Context ctx, StubListener listener) {
         Uri.Builder builder = Uri.parse(
                     GET_DOWNLOAD_URL_URL).buildUpon();

         // Unlike the update check, this query adds the hashed device id as encImei and sends no
         // versionCode.
         builder.appendQueryParameter("appId", getPackageName())
                .appendQueryParameter("deviceId", getDeviceId())
                .appendQueryParameter("mcc", getMcc())
                .appendQueryParameter("mnc", getMnc())
                .appendQueryParameter("csc", getCsc())
                .appendQueryParameter("sdkVer", getSdkVer())
                .appendQueryParameter("encImei", getEncImei())
                .appendQueryParameter("pd", getPd());

         SLog.i(LOG_TAG, "getDownloadUrl:" + GET_DOWNLOAD_URL_URL + " " + builder.toString());

         StubRequest request = new StubRequest();
         request.setType(TYPE_GET_DOWNLOAD_URL);
         request.setUrl(builder.toString());
         request.setIsChina(isChina());
         request.setListener(listener);

         request.run();
     }

    /**
     * Same as the overload above, except that appId comes from the caller.
     */
    public static void getDownloadUrl(Context ctx, StubListener listener, String packageName) {
         Uri.Builder builder = Uri.parse(
                     GET_DOWNLOAD_URL_URL).buildUpon();

         builder.appendQueryParameter("appId", packageName)
                .appendQueryParameter("deviceId", getDeviceId())
                .appendQueryParameter("mcc", getMcc())
                .appendQueryParameter("mnc", getMnc())
                .appendQueryParameter("csc", getCsc())
                .appendQueryParameter("sdkVer", getSdkVer())
                .appendQueryParameter("encImei", getEncImei())
                .appendQueryParameter("pd", getPd());

         SLog.i(LOG_TAG, "getDownloadUrl:" + GET_DOWNLOAD_URL_URL + " " + builder.toString());

         StubRequest request = new StubRequest();
         request.setType(TYPE_GET_DOWNLOAD_URL);
         request.setUrl(builder.toString());
         request.setIsChina(isChina());
         request.setListener(listener);

         request.run();
     }

    /**
     * Passes the URL, the expected signature string and the listener to ApkDownload and starts it;
     * what happens next is up to ApkDownload and the listener.
     */
    public static void downloadAPK(String urlStr, String signatureValue, StubListener listener) {
         SLog.i(LOG_TAG, "downloadAPK");
         ApkDownload request = new ApkDownload();
         request.setUrl(urlStr);
         request.setSignature(signatureValue);
         request.setListener(listener);

         request.run();
     }

     /**
      * Returns "" when no context has been stored yet, so callers receive an empty appId instead
      * of an exception.
      */
     public static String getPackageName() {
         if (applicationContext == null) {
             SLog.e(LOG_TAG, "getPackageName: applicationContext is null!");
             return "";
         }
         return applicationContext.getPackageName();
     }

     /**
      * Looks up this app's own PackageInfo. It returns "" both when no context is stored and when
      * the lookup fails, after logging the error.
      */
     public static String getVersionCode() {
         if (applicationContext == null) {
             SLog.e(LOG_TAG, "getVersionCode: applicationContext is null!");
             return "";
         }
         String versionCode = "";
         try {
             PackageInfo pinfo =
                     applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
             versionCode = String.valueOf(pinfo.versionCode);
         } catch (PackageManager.NameNotFoundException e) {
             log(e);
         }
         return versionCode;
     }

    /**
     * Works like getVersionCode; String.valueOf turns a null versionName into the text "null".
     */
    public static String getVersionName() {
        if (applicationContext == null) {
            SLog.e(LOG_TAG, "getVersionName: applicationContext is null!");
            return "";
        }
        String versionName = "";
        try {
            PackageInfo pinfo =
                applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            versionName = String.valueOf(pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            log(e);
        }
        return versionName;
    }

     /**
      * Removes only the first match of the prefix from the model name; a model with no match is
      * returned unchanged.
      */
     public static String getDeviceId() {
         return android.os.Build.MODEL.replaceFirst("SAMSUNG-", "");
     }

     /**
      * The SIM operator code is MCC digits followed by MNC digits, so "12345" gives "123". A code
      * of three characters or fewer, a missing telephony service or any exception gives "".
      */
     public static String getMcc() {
         if (applicationContext == null) {
             SLog.e(LOG_TAG, "getMcc: applicationContext is null!");
             return "";
         }
         String mcc = "";
         try {
             TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
             if (tm != null) {
                 String simOperator = tm.getSimOperator();
                 if (simOperator != null && simOperator.length() > 3) {
                     return simOperator.substring(0, 3);
                 }
             }
         } catch (Exception e) {
             log(e);
         }
         return mcc;
     }

     /**
      * Returns false whenever getMcc returns "", for example with no SIM or no stored context.
      */
     public static boolean isChina() {
         return MCC_OF_CHINA.equals(getMcc());
     }

     /**
      * Returns everything after the first three characters, so "12345" gives "45", using the same
      * length rule as getMcc.
      */
     public static String getMnc() {
         if (applicationContext == null) {
             SLog.e(LOG_TAG, "getMnc: applicationContext is null!");
             return "";
         }
         String mnc = "";
         try {
             TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
             if (tm != null) {
                 String simOperator = tm.getSimOperator();
                 if (simOperator != null && simOperator.length() > 3) {
                     return simOperator.substring(3);
                 }
             }
         } catch (Exception e) {
             log(e);
         }
         return mnc;
     }

     /**
      * Reads the sales code from a system file: "WIFI" if the file is absent, "FAIL" if reading
      * fails or returns nothing, otherwise a string made from the first three bytes read.
      */
     public static String getCsc() {
         String ret = "FAIL";
         File file = new File("/system/csc/sales_code.dat");
         if (file != null && file.exists()) {
             byte[] buffer = new byte[20];
             InputStream in = null;
             try {
                 in = new FileInputStream(file);
                 if (in.read(buffer) > 0) {
                     // The buffer holds up to 20 bytes, but only the first three form the code.
                     ret = new String(buffer, 0, 3);
                 }
             } catch (Exception e) {
                 SLog.e(LOG_TAG, e.getMessage());
             }
             // The stream is closed after the try, so it is closed whether or not the read threw.
             if (in != null) {
                 try {
                     in.close();
                 } catch (IOException re) {
                     SLog.e(LOG_TAG, re.getMessage());
                 }
             }
         } else {
             ret = "WIFI";
         }
         return ret;
     }

    /**
     * API level of the running platform, such as "30".
     */
    public static String getSdkVer() {
         return String.valueOf(Build.VERSION.SDK_INT);
     }

    /**
     * Hashes the telephony device id, or model plus serial when that id is empty, with MD5 and
     * returns the 16-byte digest in Base64. Returns "" if hashing or encoding throws.
     */
    public static String getEncImei() {
         TelephonyManager tm =(TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
         String deviceId = tm.getDeviceId();
         if (TextUtils.isEmpty(deviceId)) {
             deviceId = Build.MODEL+Build.SERIAL;
         }

         try {
             MessageDigest md = MessageDigest.getInstance("MD5");
             // ISO-8859-1 maps each char to exactly one byte, so deviceId.length() equals the byte
             // count being hashed.
             md.update(deviceId.getBytes("iso-8859-1"), 0, deviceId.length());
             return Base64.encodeToString(md.digest(), 0);
         } catch (Exception ex) {
             log(ex);
         }
         return "";
     }

    public static boolean isQA() {
         return false;
     }

    /**
     * isQA always returns false, so the pd parameter is always "0".
     */
    public static String getPd() {
         return isQA() ? "1" : "0";
     }

    /**
     * Opens the store's product page for this app through its URI scheme. The request code
     * APK_INSTALL_REQUEST_TO_GALAXYAPPS lets the Activity recognize the result.
     */
    public static void callGalaxyApps(Activity ctx) {
         Intent intent = new Intent();
         intent.setData(Uri.parse("samsungapps://ProductDetail/" + getPackageName()));
         intent.putExtra("type","cover");
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                 | Intent.FLAG_ACTIVITY_NEW_TASK);

         ctx.startActivityForResult(intent, APK_INSTALL_REQUEST_TO_GALAXYAPPS);
     }

     /**
      * In an update-check reply, "0" means the server knows no matching app.
      * isDownloadNotAvailable uses the same code for download replies.
      */
     public static boolean isNoMatchingApplication(StubUpdateResponse result) {
         return "0".equals(result.getResultCode());
     }

     public static boolean isUpdateNotNecessary(StubUpdateResponse result) {
         return "1".equals(result.getResultCode());
     }

    /**
     * Also records the answer in the static flag SettingAboutGameLive.isUpdateAvailable, so
     * calling this changes shared state, not just a return value.
     */
    public static boolean isUpdateAvailable(StubUpdateResponse result) {
         SettingAboutGameLive.isUpdateAvailable = "2".equals(result.getResultCode());
         return "2".equals(result.getResultCode());
     }

     public static boolean isDownloadNotAvailable(StubUpdateResponse result) {
         return "0".equals(result.getResultCode());
     }

    /**
     * In a download reply, "1" means a download is offered, the same code that means no update is
     * needed in an update-check reply.
     */
    public static boolean isDownloadAvailable(StubUpdateResponse result) {
         return "1".equals(result.getResultCode());
     }

     /**
      * True for any code other than "0", "1" or "2", including a null code.
      */
     public static boolean isError(StubUpdateResponse result) {
         String resultCode = result.getResultCode();
         return !("0".equals(resultCode) || "1".equals(resultCode) || "2".equals(resultCode)
                 || "0".equals(resultCode) || "1".equals(resultCode));
     }

     public static void log(String str) {
         Log.d(LOG_TAG, str);
     }

     public static void log(Throwable throwable) {
         Log.e(LOG_TAG, "StubGuideSample got exception", throwable);
     }

    /**
     * Uses integer division with 1024-based units. "1572864" gives "1MB", "2048" gives "2KB",
     * "500" gives "500Bytes", and text that does not parse gives "Unknown size".
     */
    public static String formatSize(String size) {
         String unit = "Unknown size";
         long leftSize = -1;
         try {
             leftSize = Long.parseLong(size);
         } catch (NumberFormatException e) {
             return unit;
         }
         if (leftSize >= 1024 * 1024) {
             unit = (leftSize / (1024 * 1024)) + "MB";
         } else if (leftSize >= 1024) {
             unit = (leftSize / 1024) + "KB";
         } else {
             unit = leftSize + "Bytes";
         }
         return unit;
     }

     /**
      * Reads the first signer certificate from the APK archive and compares value with the decimal
      * text of that certificate's signature bytes. Any exception or unreadable archive returns
      * false.
      */
     public static boolean validateApkSignature(String filename, String value) {
         boolean isValid = false;
         try {
             PackageManager pm = applicationContext.getPackageManager();
             PackageInfo pi = pm.getPackageArchiveInfo(filename, PackageManager.GET_SIGNATURES);
             if (pi != null) {
                 CertificateFactory cf = CertificateFactory.getInstance("X.509");
                 // Only signatures[0] is checked; further signers are not compared.
                 byte signature[] = pi.signatures[0].toByteArray();
                 X509Certificate c =
                         (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signature));
                 if (c != null) {
                     StringBuffer sb = new StringBuffer();
                     byte b[] = c.getSignature();
                     // Signed bytes are appended with no separator, so bytes 48, -126, 5 give
                     // "48-1265"; the server value must use the same form.
                     for (byte ret : b) {
                         sb.append(ret);
                     }
                     String realValue = sb.toString();
                     if (value.equals(realValue)) {
                         isValid = true;
                     }
                 }
             }
         } catch (Exception e) {
             log(e);
         }
         return isValid;
     }

    /**
     * Makes the file world-readable with chmod, then installs it through PackageManagement with a
     * callback that reports the outcome, deletes the stored download file and dismisses ad.
     */
    public static void installApkSilently(final String downloadFilePath, final AlertDialog ad) {
         try {
             // Mode 644 lets the installing system process read the file; if exec throws, the
             // error is only printed and installation still proceeds.
             String permission = "chmod 644 " + downloadFilePath;
             Runtime.getRuntime().exec(permission);
        }catch(IOException e) {
             e.printStackTrace();
       }

        // Only onFinished does any work; the other callbacks are intentionally empty.
        PackageInstaller.SessionCallback sessionCallback = new PackageInstaller.SessionCallback() {
            /**
             * 설치가 완료 되었을 때 불리는 콜백
             * @param sessionId 설치 세션 ID
             * @param success 성공 여부
             */
            @Override
            public void onFinished(int sessionId, boolean success) {
                if (success) {
                    int version = 0;
                    try {
                        PackageInfo gameModeInfo = applicationContext.getPackageManager().getPackageInfo("com.samsung.android.game.gamelive", 0);
                        version = gameModeInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(applicationContext, "Install Successful", Toast.LENGTH_LONG).show();;

                } else {
                    Toast.makeText(applicationContext, "Install Failed", Toast.LENGTH_LONG).show();;
                }

                // Deletes the path stored by setApkDownloadFilePath, which can differ from
                // downloadFilePath; nothing is deleted when that field is null.
                if (StubUtil.getApkDownloadFilePath() != null) {
                    File apkFile = new File(StubUtil.getApkDownloadFilePath());
                    boolean deleted = apkFile.delete();
                    if (deleted) {
                        SLog.e(LOG_TAG,"Success Deleted " + StubUtil.getApkDownloadFilePath());
                    }
                }
                // Dismisses the dialog whether the install succeeded or failed.
                ad.dismiss();
            }

            /**
             * 세션 생성 되었을 때 불리는 콜백
             * @param sessionId 설치 세션 ID
             */
            @Override
            public void onCreated(int sessionId) {

            }

            /**
             * 배지 표시 바뀌었을 때 불리는 콜백
             * @param sessionId 설치 세션 ID
             */
            @Override
            public void onBadgingChanged(int sessionId) {

            }

            /**
             * 세션 활성 상태가 바뀌었을 때 불리는 콜백
             * @param sessionId 설치 세션 ID
             * @param active 활성 여부
             */
            @Override
            public void onActiveChanged(int sessionId, boolean active) {

            }

            /**
             * 설치 진행 상황 바뀌었을 때 불리는 콜백
             * @param sessionId 설치 세션 ID
             * @param progress 현재 진행상태
             */
            @Override
            public void onProgressChanged(int sessionId, float progress) {
           }

       };

            // Uses the shared applicationContext, so one must already be stored.
            PackageManagement packagemanagement = new PackageManagement(applicationContext);
            packagemanagement.intstallPackage(downloadFilePath, sessionCallback);
    }

     /**
      * Starts the system installer for the file with the APK MIME type. ctx is cast to Activity,
      * so passing any other Context throws ClassCastException.
      */
     public static void installApkNormally(Context ctx, String downloadFilePath) {
         Intent intent = new Intent(Intent.ACTION_VIEW);
         intent.setDataAndType(Uri.fromFile(new File(downloadFilePath)),
                  "application/vnd.android.package-archive");
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

         ((Activity) ctx).startActivityForResult(intent, APK_INSTALL_REQUEST);
     }

     /**
      * Deletes every file in the Downloads directory whose name starts with APK_FILE_PREFIX and
      * logs each success or failure.
      */
     public static void removeDownloadedApks() {
         File[] files = APK_DOWNLOAD_PATH.listFiles(new FilenameFilter() {

             @Override
             public boolean accept(File dir, String filename) {
                 return filename.startsWith(APK_FILE_PREFIX);
             }
         });
         // listFiles returns null when the directory cannot be read
         if (files == null) {
             return;
         }
         for (File file : files) {
             if (file.delete()) {
                 log("removeDownloadedApks success: " + file.getAbsolutePath());
             } else {
                 log("removeDownloadedApks fail: " + file.getAbsolutePath());
             }
         }
     }

     /**
      * Returns the cached URL if it is non-empty and was saved no more than 86400000 ms (24 x 60 x
      * 60 x 1000) ago. Otherwise it fetches it again, parses the XML reply and caches the result.
      */
     public static String getChinaURL() {
         String vasUrl = "";
         // Preferences file "StubUtil" opened with mode 0 holds both the URL and the time it was
         // saved.
         long cnVasTime = applicationContext.getSharedPreferences("StubUtil", 0).getLong("cnVasTime",0);

         vasUrl = applicationContext.getSharedPreferences("StubUtil", 0).getString("cnVasURL","");

         //24h
         if(!vasUrl.equals("") && (System.currentTimeMillis() - cnVasTime) <= 86400000) {
            log(vasUrl);
            return vasUrl;
         }

         HttpURLConnection connection = null;
         // Cleared so that a failed fetch returns and caches "" instead of the stale URL.
         vasUrl = "";
         InputStreamReader in = null;
         try {
             URL url = new URL(GET_CHINA_URL);
             log(GET_CHINA_URL);
             connection =(HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true);
             Map<String, List<String>> mRequestParam = connection.getRequestProperties();
              for (String k : mRequestParam.keySet()) {
                   log(k + ": " + mRequestParam.get(k).get(0));
              }
              log("\n");

             // Reading the header fields opens the connection. The status line is stored under a
             // null key, which is why that key is logged by itself.
             Map<String, List<String>> mResHeader = connection.getHeaderFields();
            for (String k : mResHeader.keySet()) {
                   if (k == null) {
                     log(mResHeader.get(k).get(0));
                   } else {
                       for (String v : mResHeader.get(k)) {
                           log(k + ": " + v);
                       }
                  }
             }
              log("\n");

            // Any status other than 200 throws below, so the catch logs it and vasUrl stays "".
            if(HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                 in = new InputStreamReader(connection.getInputStream());
               StringBuffer sb = new StringBuffer();
                 BufferedReader reader = new BufferedReader(in);
                 String text;
                 while ((text = reader.readLine()) != null) {
                     log(text);
                     sb.append(text);
                 }
                 in.close();
                 reader.close();
                 log("\n");
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                 XmlPullParser parser = parserFactory.newPullParser();
                 parser.setInput(new StringReader(sb.toString()));
                 int eventType = parser.getEventType();
                 // Every serverURL start tag overwrites vasUrl, so the last one in the document
                 // wins. The tag name is compared without regard to case.
                 while (eventType != XmlPullParser.END_DOCUMENT) {
                     switch (eventType) {
                         case XmlPullParser.START_DOCUMENT:
                             break;
                         case XmlPullParser.START_TAG:
                             String tagName = parser.getName();
                             if (tagName.equalsIgnoreCase("serverURL")) {
                                vasUrl = parser.nextText();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                           break;
                    }
                    eventType = parser.next();
                }
             } else {
                 throw new IOException("status code " + connection.getResponseCode() + " != 200");
             }
       } catch (Exception e) {
           log(e);
        } finally {
            // Runs even after a failure, so "" can be cached. An empty cached URL fails the reuse
            // test above, so the next call fetches again.
            SharedPreferences.Editor sharedEditor =
                            applicationContext.getSharedPreferences("StubUtil", 0).edit();
            sharedEditor.putString("cnVasURL", vasUrl);
            sharedEditor.putLong("cnVasTime", System.currentTimeMillis());
            sharedEditor.apply();
            log(vasUrl);

            if (connection != null) {
                connection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    log(e);
                }
            }
        }
        return vasUrl;
    }

    /**
     * Builds an explicit Intent for the store app's main Activity with the package as GUID plus
     * fixed extras and flags. It only returns the Intent; the caller must start it.
     */
    public static Intent makeDeepLinkIntent(String packageName) {
        Intent totalIntent = new Intent();
        totalIntent.setClassName("com.sec.android.app.samsungapps",
                "com.sec.android.app.samsungapps.Main");
        totalIntent.putExtra("directcall", true);
        totalIntent.putExtra("CallerType", 1);
        totalIntent.putExtra("GUID", packageName);
        totalIntent.putExtra("type","cover");
        totalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        return totalIntent;
    }

}
