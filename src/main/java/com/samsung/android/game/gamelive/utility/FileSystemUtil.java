/*
 * Resolves where recordings, screenshots, captures and GIFs are written, deletes them, and reports
 * free space. Paths combine a base directory, a "Game Live" folder and a file name built from an
 * app label or package plus a timestamp, and folders are created when first needed.
 * deleteLocalFiles goes through getScreenshotFile, so it targets the same name that method
 * produces for a package and start time. The free-space helpers read StatFs.
 */
package com.samsung.android.game.gamelive.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.VideoInfo;

@SuppressLint("NewApi")
public final class FileSystemUtil {
    private static final String TAG = "GameLive-FileSystemUtil";

    /**
     * When the context gives no external cache, this falls back to the usual per-app cache path
     * under shared external storage. The mkdirs result is not checked, so the returned directory
     * may still be missing.
     */
    public static File getExternalCacheDirectory(final Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            final String cacheDirectory = "/Android/data/" + context.getPackageName() + "/cache/";
            cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDirectory);
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return cacheDir;
    }

    /**
     * Returns true when anything exists at the path, whether a file or a directory.
     */
    public static boolean fileExists(String path) {
        File file = new File(path);
        if (file == null || !file.exists()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the external cache when storage is mounted and it exists, and the internal cache
     * otherwise, under a "Game Live" folder. The file is "<pkgName>_<startTime>.png". Returns null
     * only when neither cache applies.
     */
    public static File getScreenshotFile(
            Context appContext,
            String pkgName,
            String startTime
    ) {
        File screenshotFile = null;
        File cacheDir = appContext.getCacheDir();
        File externalCacheDir = appContext.getExternalCacheDir();
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && externalCacheDir != null) {
            path = externalCacheDir.getAbsolutePath() + File.separator
                    + "Game Live";
        } else if (cacheDir != null) {
            path = cacheDir.getAbsolutePath() + File.separator + "Game Live";
        }
        if (path != null) {
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // For example, pkgName "a.b" with startTime "123" gives "a.b_123.png" inside the Game
            // Live folder.
            screenshotFile = new File(path, pkgName + "_" + startTime + ".png");
        }
        return screenshotFile;
    }

    /**
     * Returns DCIM/Game Live/<foreground app label>_<yyyyMMddHHmm>.mp4, or null when the folder
     * cannot be made. mkdir creates only the last level, so DCIM must already exist.
     */
    public static String getVideoOutputPath(Context context) {
        String Path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath();
        File retDir = new File(Path + File.separator + "Game Live");

        if (!retDir.exists() && !retDir.mkdir()) {
            return null;
        }
        StringBuilder pathBuilder = new StringBuilder();
        String appName = PackageUtil.getApplicationName(context, ServiceManager.getInstance(context).getForegroundPackage());
        // The timestamp has minute precision, so two recordings of the same app within one minute
        // get the same path.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        String currentDateandTime = sdf.format(new Date());
        pathBuilder.append(retDir.getAbsoluteFile()).append(File.separator).append("");
        pathBuilder.append(appName).append("_").append(currentDateandTime).append(".mp4");
        return pathBuilder.toString();
    }

    /**
     * Shares the DCIM/Game Live folder with getVideoOutputPath and returns the same null when
     * mkdir fails.
     */
    public static String getCaptureDirectoryPath(final Context context) {
        final String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath();
        final File retDir = new File(path + File.separator + "Game Live");

        if (!retDir.exists() && !retDir.mkdir()) {
            return null;
        }
        return retDir.getAbsolutePath();
    }

    /**
     * Index 0 sits under Constants.g and index 1 under Constants.f. Both share one name with
     * second precision, and if the label lookup fails the name starts with "null_".
     */
    public static String[] getGifFilePaths(android.content.Context ctx, String pkgName) {
        String currentGifFilePath[] = new String[2];

        PackageManager pm = ctx.getPackageManager();
        String appName = null;

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    pkgName, PackageManager.GET_META_DATA);
            appName = pm.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException ex) {
            AppLog.debug(TAG, "getCurrentGifFilePath throws NameNotFoundException" + ex);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentDateandTime = sdf.format(new Date());
        File retFileWeb = new File(Constants.f);
        if (!retFileWeb.exists()) {
            retFileWeb.mkdir();
        }

        File retFile = new File(Constants.g);
        if (!retFile.exists()) {
            retFile.mkdir();
        } else {
            AppLog.debug(TAG, " GIf path exists " + Constants.g);
        }

        // The name is appended straight to the constant, so each constant must end with a
        // separator to form a path inside its folder.
        currentGifFilePath[0] = Constants.g + appName + "_" + currentDateandTime + ".gif";
        currentGifFilePath[1] = Constants.f + appName + "_" + currentDateandTime + ".gif";
        return currentGifFilePath;

    }

    /**
     * Integer division truncates, so 1,572,864 free bytes report as 1 MB.
     */
    public static long getAvailableMegabytes(final String path) {
        return getAvailableBytes(path) / (1024 * 1024);
    }

    public static long getAvailableBytes(String path) {
        return availableBytesOf(new StatFs(path));
    }

    /**
     * Free space is the count of blocks available to the app multiplied by the block size.
     */
    public static long availableBytesOf(final StatFs statFs) {
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    /**
     * Does nothing if either argument is null. Otherwise it deletes the recorded video, if a path
     * is set, and the derived screenshot. Deriving the screenshot path also creates the Game Live
     * cache folder.
     */
    public static void deleteLocalFiles(Context context, VideoInfo streamItem) {
        if (context != null && streamItem != null) {
            if (streamItem.getLocalVideoPath() != null) {
                File file = new File(streamItem.getLocalVideoPath());
                if (file.exists()) {
                    boolean deleted = file.delete();
                    AppLog.info(TAG, "local video delete success = " + deleted);
                } else {
                    AppLog.info(TAG, "local video does not exist");
                }
            }

            File screenShotFile = getScreenshotFile(context, streamItem.getPackageName(), streamItem.getStartTime());
            if (screenShotFile != null && screenShotFile.exists()) {
                boolean deleted = screenShotFile.delete();
                AppLog.info(TAG, "screenshot delete success = " + deleted);
            } else {
                AppLog.info(TAG, "screenshot does not exist");
            }
        }
    }

    /**
     * Joins the prefix, the locale's string form (such as "en_US"), the device model and a
     * timestamp to the millisecond, separated by underscores.
     */
    public static String buildFileName(String prefix) {
        String fileName = prefix + "_" +
                Locale.getDefault() + "_" +
                DeviceUtil.getModelName() + "_" +
                new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss-SSS").format(new Date());

        return fileName;
    }
}
