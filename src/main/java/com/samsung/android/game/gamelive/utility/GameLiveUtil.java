/*
 * Static helpers used across the app. They start and stop the streaming services by intent or
 * local broadcast, and measure screen geometry and orientation. They also show the pre-stream
 * panel or start a stream, keep a list of ignored package names, and open a recorded stream from a
 * thumbnail's view tags while logging analytics. Other helpers derive account display names from
 * SettingsManager and show toasts on the main thread. The ignore list is the only mutable static
 * state; every method that touches it locks on defaultIgnorePackages and lazily refills it from
 * the defaults.
 */
package com.samsung.android.game.gamelive.utility;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.GameLiveIntentService;
import com.samsung.android.game.gamelive.GameLiveService;
import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.activity.MainTransparentActivity;
import com.samsung.android.game.gamelive.constant.Constants.ORIENTATION;
import com.samsung.android.game.gamelive.constant.Constants.STREAM_SERVER;
import com.samsung.android.game.gamelive.constant.Constants.VIEW_ID;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsEvents;
import unnamed.ChannelManager;
import unnamed.AnalyticsTracker;

public class GameLiveUtil {
    /**
     * Holds the values the ignore list is seeded from, and also serves as the lock object for
     * ignoreList.
     */
    private static final String[] defaultIgnorePackages = {"com.samsung.android.game.gamelive", "com.google.android.gms", "android"};
    /**
     * Null until the first call to initIgnoreList. Read or write it only while holding the lock on
     * defaultIgnorePackages.
     */
    private static List<String> ignoreList;

    public static void startGameLiveService(Context context, String packageName, String launchOriginPkg) {
        AppLog.info("GameLive-Util", "startGameLiveService");
        // The pkgName extra is omitted entirely when packageName is null. The start_stream extra
        // is always true, and setPackage restricts delivery to this app.
        Intent i = new Intent(context, GameLiveIntentService.class);
        i.setAction("com.samsung.android.game.gamelive.GAMELIVE_INTENTSERVICE");
        if (packageName != null) {
            i.putExtra("pkgName", packageName);
        }
        i.putExtra("launchOriginPkg", launchOriginPkg);
        i.putExtra("start_stream", true);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage(context.getPackageName());
        context.startService(i);
    }

    public static void forceStopGameLiveService(Context context, ServiceManager.StopCode stopCode) {
        AppLog.info("GameLive-Util", "forceStopGameLiveService");
        // Sent as a local broadcast, so only receivers registered with this app's
        // LocalBroadcastManager get it. stop_reason holds the enum constant's name and is absent
        // when stopCode is null; a null context makes the call a no-op.
        Intent forceStopIntent = new Intent("com.samsung.android.game.gamelive.FORCE_STOP_GLS");
        if (stopCode != null) {
            forceStopIntent.putExtra("stop_reason", stopCode.name());
        }
        if (context != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            if (broadcastManager != null) {
                broadcastManager.sendBroadcast(forceStopIntent);
            }
        }
    }

    public static void startSuicideThread(Context myContext) {
        AppLog.debug("GameLive-Util", "startSuicideThread");
        // Both suicide-thread flags are set to true. showPreStreamPanelIfGame calls this right
        // after adding the pre-stream panel.
        Intent intent = new Intent(myContext, GameLiveService.class);
        intent.putExtra("suicide_thread_start", true);
        intent.putExtra("suicide_thread_force_start", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startService(intent);
    }

    public static Point getScreenSize(Context myContext) {
        Point screenSize = new Point();
        // Always measures display id 0, the default display, no matter which display the caller is
        // shown on.
        DisplayManager mDm = (DisplayManager) myContext.getSystemService("display");
        mDm.getDisplay(0).getSize(screenSize);
        return screenSize;
    }

    public static Point getDisplaySize(Context context, Display display) {
        Point displaySize;
        // A null display falls back to the default display's size from getScreenSize.
        if (display == null) {
            displaySize = getScreenSize(context);
        } else {
            displaySize = new Point();
            display.getSize(displaySize);
        }
        return displaySize;
    }

    public static Point convertPointForOrientation(Context context, Point point, ORIENTATION orientFrom, ORIENTATION orientTo) {
        Point translatedPoint = point;
        // Only inequality of the two orientations matters, not their direction. When they are
        // equal, the same Point object is returned, so a caller that mutates the result also
        // changes its argument.
        if (orientFrom != orientTo) {
            translatedPoint = new Point();
            Point screenSize = getScreenSize(context);
            // x is scaled by width/height and y by height/width of the current default display. On
            // a 1080x2340 screen, (540, 1170) gives x = round(583200/2340) = 249 and y =
            // round(2737800/1080) = 2535. The product is computed in int before the float cast.
            translatedPoint.x = Math.round((float) (point.x * screenSize.x) / screenSize.y);
            translatedPoint.y = Math.round((float) (point.y * screenSize.y) / screenSize.x);
        }
        return translatedPoint;
    }

    public static void setViewVisible(View view, boolean visible) {
        if (view == null) {
            Log.v("GameLive-Util", "setVibleView null");
            return;
        }
        // 0 and 8 are View.VISIBLE and View.GONE. setVisibility is called only when the state
        // actually changes.
        int visibility = visible ? 0 : 8;
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void showPreStreamPanelIfGame(Context context) {
        boolean isForegroundGame = GameManagerUtil.getInstance(context).isEnabled();
        String foregroundApp = GameManagerUtil.getInstance(context).getModeName();
        AppLog.debug("GameLive-Util", "checkAndShowPreStreamPanel isForegroundGame=" + isForegroundGame + ", foregroundApp=" + foregroundApp);
        // Proceeds for a detected game or an ignored package. A null mode name is still rejected
        // below, even when isEnabled reported a game.
        if (isForegroundGame || isIgnoredPackage(foregroundApp)) {
            if (foregroundApp == null) {
                AppLog.debug("GameLive-Util", "checkAndShowPreStreamPanel not game, return.");
                return;
            }
            // A value of -1 shows the disclaimer welcome view instead of the panel and skips the
            // suicide thread. The launch count is incremented in both branches.
            if (SettingsManager.getInstance(context).getEulaIdAgreed() == -1) {
                FloatingViewManager.getInstance(context).addView(VIEW_ID.DISCLAIMER_WELCOME);
            } else {
                FloatingViewManager.getInstance(context).addView(VIEW_ID.PRESTREAM_PANEL);
                startSuicideThread(context);
            }
            SettingsManager.getInstance(context).incrementPreStreamPanelLaunchCount();
            return;
        }
        AppLog.debug("GameLive-Util", "checkAndShowPreStreamPanel not game, return.");
    }

    public static void startStreamingNow(final Context context) {
        final ServiceManager serviceManager = ServiceManager.getInstance(context);
        final ChannelManager channelManager = ChannelManager.getInstance(context);
        final SettingsManager settingsManager = SettingsManager.getInstance(context);
        final LvbServiceController lvbController = LvbServiceController.getInstance(context);
        // The satellite view is added on the calling thread. Recorder and stream startup run on a
        // new worker thread, and startStream is tried only when startRecorder returns false. The
        // analytics event is logged at once, without waiting for the worker.
        FloatingViewManager.getInstance(context).addView(VIEW_ID.STREAM_SATELLITE);
        new Thread(new Runnable() {
            public void run() {
                settingsManager.incrementStreamingClickCount();
                AppLog.debug("GameLive-Util", "startStreamButton click lvb accounts = " + lvbController.getAccounts() + ", server=" + channelManager.getSelectedChannel());
                if (!serviceManager.startRecorder()) {
                    serviceManager.startStream(channelManager.getSelectedChannel());
                }
            }
        }).start();
        AnalyticsEvents.logEventWithValues("201", AnalyticsEvents.EVENT_START_STREAM, "001");
    }

    public static String md5Hex(String source) {
        try {
            // Produces lowercase hex. Each byte is masked with 255 to get an unsigned value and
            // left-padded to two digits: byte -16 gives 240, or "f0", and byte 5 gives "05". A
            // successful digest is 32 characters; the catch returns an empty string. getBytes uses
            // the platform default charset.
            MessageDigest aMessageDigest = MessageDigest.getInstance("MD5");
            aMessageDigest.update(source.getBytes());
            StringBuilder hexStringBuilder = new StringBuilder();
            byte[] byteData = aMessageDigest.digest();
            for (byte aByte : byteData) {
                String hex = Integer.toHexString(aByte & 255);
                while (hex.length() < 2) {
                    hex = '0' + hex;
                }
                hexStringBuilder.append(hex);
            }
            return hexStringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            AppLog.debug("GameLive-Util", "md5 NoSuchAlgorithmException" + e);
            return "";
        }
    }

    public static boolean isIgnoredPackage(String packageName) {
        boolean contains;
        synchronized (defaultIgnorePackages) {
            initIgnoreList();
            contains = ignoreList.contains(packageName);
        }
        return contains;
    }

    public static void addIgnoredPackage(String packageName) {
        synchronized (defaultIgnorePackages) {
            initIgnoreList();
            // Duplicates aren't checked, so adding a name twice stores it twice.
            // removeIgnoredPackage removes only the first occurrence per call.
            ignoreList.add(packageName);
        }
    }

    public static void removeIgnoredPackage(String packageName) {
        synchronized (defaultIgnorePackages) {
            initIgnoreList();
            if (ignoreList.contains(packageName)) {
                ignoreList.remove(packageName);
            }
        }
    }

    // Rebuilds the list from the defaults when it is missing or empty
    private static void initIgnoreList() {
        synchronized (defaultIgnorePackages) {
            // Because an empty list is reseeded, removing every entry brings back the three
            // defaults on the next access. The nested synchronized on the same lock is reentrant.
            if (ignoreList == null || ignoreList.isEmpty()) {
                ignoreList = new ArrayList();
                ignoreList.addAll(Arrays.asList(defaultIgnorePackages));
                AppLog.info("GameLive-Util", "initIgnoreList sIgnoreIntentPackageList=" + ignoreList);
            }
        }
    }

    public static List<String> getIgnoreList() {
        List<String> arrayList;
        synchronized (defaultIgnorePackages) {
            initIgnoreList();
            // Returns a copy made under the lock, so callers can iterate or modify it without
            // affecting the shared list.
            arrayList = new ArrayList(ignoreList);
        }
        return arrayList;
    }

    public static void openStreamFromThumbnail(Context context, ImageView imageView) {
        AppLog.info("GameLive-Util", "openUrl actionOnThumbnailClick");
        if (imageView != null) {
            String localFilePath = (String) imageView.getTag(R.id.TAG_STREAM_LOCAL_VIDEO);
            String opendstreamurl = (String) imageView.getTag(R.id.TAG_STREAM_URL);
            // The view must carry all four tags. The alive and server tags are read before the try
            // block, where a missing one throws instead of reaching the URL fallback.
            int is_url_alive = ((Integer) imageView.getTag(R.id.TAG_IS_URL_ALIVE)).intValue();
            STREAM_SERVER streamServer = STREAM_SERVER.valueOf((String) imageView.getTag(R.id.TAG_STREAM_SERVER));
            Intent localFileIntent = new Intent();
            try {
                // new File(null) throws NullPointerException when there is no local path tag. The
                // catch below then falls back to opening the stream URL.
                if (new File(localFilePath).exists()) {
                    boolean isResults = false;
                    AppLog.info("GameLive-Util", "openUrl file exists");
                    localFileIntent.setAction("android.intent.action.VIEW");
                    localFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    localFileIntent.setDataAndType(Uri.parse(localFilePath), "video/mp4");
                    // Launches only when some activity resolves the mp4 VIEW intent. Otherwise the
                    // failure is logged and a toast is shown.
                    if (localFileIntent.resolveActivity(context.getPackageManager()) != null) {
                        isResults = true;
                    }
                    if (isResults) {
                        logStreamOpened(context, streamServer, true, false);
                        context.startActivity(localFileIntent);
                    } else {
                        logStreamOpened(context, streamServer, false, false);
                        showToast(context, context.getString(R.string.MIDS_GLS_VIDEO_OPEN_FAIL));
                    }
                } else {
                    AppLog.info("GameLive-Util", "openUrl file doesnt exists");
                    openStreamUrl(context, opendstreamurl, streamServer, is_url_alive);
                }
            } catch (NullPointerException e) {
                AppLog.info("GameLive-Util", "openUrl NullPointerException");
                if (context != null) {
                    openStreamUrl(context, opendstreamurl, streamServer, is_url_alive);
                }
            }
        }
    }

    private static void openStreamUrl(Context context, String opendstreamurl, STREAM_SERVER streamServer, int is_url_alive) {
        // 1 is the only value that opens the URL. Any other value logs a failed open and shows the
        // link-unavailable toast.
        if (is_url_alive == 1) {
            AppLog.info("GameLive-Util", "opening url");
            logStreamOpened(context, streamServer, false, true);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(opendstreamurl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context != null) {
                context.startActivity(intent);
                return;
            }
            return;
        }
        AppLog.info("GameLive-Util", "openUrl not alive. Streamed link not available or deleted");
        logStreamOpened(context, streamServer, false, false);
        if (context != null) {
            showToast(context, context.getString(R.string.DREAM_GLS_TPOP_STREAM_LINK_UNAVAILABLE_OR_DELETED));
        }
    }

    private static void logStreamOpened(Context context, STREAM_SERVER streamServer, boolean isLocalVideoOpened, boolean isUrlOpened) {
        Bundle params = new Bundle();
        // The event name ends with the server name in snake case. The params record the device
        // orientation ordinal and whether the local video or the URL was opened.
        params.putInt("orientation", getDeviceOrientation(context).ordinal());
        params.putInt("is_localvideo_opened", isLocalVideoOpened ? 1 : 0);
        params.putInt("is_url_opened", isUrlOpened ? 1 : 0);
        AnalyticsTracker.logEvent("mystreams_item_click_" + CountFormat.toSnakeCase(streamServer.name()), params);
    }

    public static String extractYoutubeVideoId(String url) {
        if (url == null || !url.contains("youtu.be")) {
            return null;
        }
        String[] urlParts = url.split("/");
        return urlParts[urlParts.length - 1];
    }

    public static boolean isDefaultDisplayOff(Context context) {
        for (Display display : ((DisplayManager) context.getSystemService("display")).getDisplays()) {
            // State 1 is Display.STATE_OFF, so this is true only while display 0 reports off.
            if (display.getDisplayId() == 0 && display.getState() == 1) {
                return true;
            }
        }
        return false;
    }

    public static Intent createMainActivityIntent(Context context) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, MainTransparentActivity.class);
        // The combined flags start MainTransparentActivity as a fresh task, clearing any existing
        // task. A null context returns null instead.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, 0);
    }

    public static void showToast(final Context context, final String message, final int duration) {
        // Off the main thread, the toast is posted to the main looper and this method returns
        // before it shows. The two-argument overload passes 0, which is Toast.LENGTH_SHORT.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast makeText = Toast.makeText(context, message, duration);
                    if (makeText != null) {
                        makeText.show();
                    }
                }
            });
            return;
        }
        Toast makeText = Toast.makeText(context, message, duration);
        if (makeText != null) {
            makeText.show();
        }
    }

    public static ORIENTATION getScreenOrientation(Context context) {
        DisplayManager mDm = (DisplayManager) context.getSystemService("display");
        if (mDm == null) {
            return ORIENTATION.PORTRAIT;
        }
        Point size = new Point();
        mDm.getDisplay(0).getSize(size);
        // Portrait only when width is strictly less than height, so a square display counts as
        // landscape. A missing DisplayManager gives portrait.
        if (size.x < size.y) {
            return ORIENTATION.PORTRAIT;
        }
        return ORIENTATION.LANDSCAPE;
    }

    public static ORIENTATION getDeviceOrientation(Context context) {
        if (context == null) {
            return ORIENTATION.PORTRAIT;
        }
        // Configuration orientation 1 is ORIENTATION_PORTRAIT. Any other value, including
        // undefined, maps to landscape, and a null context gives portrait.
        return context.getResources().getConfiguration().orientation == 1 ? ORIENTATION.PORTRAIT : ORIENTATION.LANDSCAPE;
    }

    public static boolean hasActiveNotification(Context context, int notificationId) {
        StatusBarNotification[] notifications = ((NotificationManager) context.getSystemService("notification")).getActiveNotifications();
        // Matches on notification id only, ignoring tag and package.
        for (StatusBarNotification notification : notifications) {
            if (notification.getId() == notificationId) {
                return true;
            }
        }
        return false;
    }

    public static String getProfileSizeLabel(int position) {
        // The buckets are: up to 16 gives "-3x", 17–33 "-2x", 34–50 "-x", 51–67 "x", 68–83 "2x"
        // and above 83 "3x". For example, 60 gives "x" and 75 gives "2x". The nested ternary never
        // reaches its null branch, because it is entered only above 67.
        if (position <= 16) {
            return "-3x";
        }
        if (position > 16 && position <= 33) {
            return "-2x";
        }
        if (position > 33 && position <= 50) {
            return "-x";
        }
        if (position <= 50 || position > 67) {
            return (position <= 67 || position > 83) ? position > 83 ? "3x" : null : "2x";
        }
        return "x";
    }

    private static String getSelectedChannelId(Context context, STREAM_SERVER server) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String channelId = settingsManager.getAccount(server);
        String channelName = settingsManager.getStreamChannel(server);
        // A stored channel name takes precedence over the account id. The result is null only when
        // both are null.
        return channelName == null ? channelId : channelName;
    }

    public static String getSelectedStreamingAccountName(Context context, STREAM_SERVER server) {
        String accountName = null;
        JSONObject accountMap = SettingsManager.getInstance(context).getStreamChannelMap(server);
        String channelId = getSelectedChannelId(context, server);
        AppLog.debug("GameLive-Util", "getSelectedStreamingChannelName server=" + server + ", channelId=" + channelId);
        if (channelId == null) {
            AppLog.debug("GameLive-Util", "getSelectedStreamingChannelName return null");
        } else {
            if (accountMap != null) {
                try {
                    // getString throws JSONException when the id isn't a key. The catch leaves
                    // accountName null, so the id-parsing fallback below applies.
                    accountName = accountMap.getString(channelId);
                } catch (JSONException e) {
                    AppLog.debug("GameLive-Util", "getLiveStreamingAccountName " + e);
                }
            }
            if (accountName == null) {
                if (server == STREAM_SERVER.FACEBOOK) {
                    // For Facebook, the text after the first '-' is used; "123-Page" gives "Page",
                    // and an id without '-' is kept whole because indexOf returns -1. For YouTube,
                    // the text before the first '-' is used, or else the text before '@', so
                    // "chan@host" gives "chan". Other servers use the id unchanged.
                    accountName = channelId.substring(channelId.indexOf("-") + 1);
                } else if (server == STREAM_SERVER.YOUTUBE && channelId.contains("-")) {
                    accountName = channelId.substring(0, channelId.indexOf("-"));
                } else if (server == STREAM_SERVER.YOUTUBE && channelId.contains("@")) {
                    accountName = channelId.substring(0, channelId.indexOf("@"));
                } else {
                    accountName = channelId;
                }
            }
            AppLog.debug("GameLive-Util", "getSelectedStreamingChannelName return accountName=" + accountName);
        }
        return accountName;
    }

    public static boolean hasSelectedChannel(Context context, STREAM_SERVER server) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String account = settingsManager.getAccount(server);
        String channelName = getSelectedChannelId(context, server);
        boolean result = true;
        // Facebook requires a stored account. Other servers require a channel name or account,
        // since getSelectedChannelId falls back to the account.
        if (server == STREAM_SERVER.FACEBOOK) {
            if (account == null) {
                result = false;
            }
        } else if (channelName == null) {
            result = false;
        }
        return result;
    }

    public static void shareStream(Context context, String shareValue, String shareBody) {
        AppLog.debug("GameLive-Util", "startIntentShare, myStreamData=" + shareValue + ", description=" + shareBody);
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.SUBJECT", shareValue);
        shareIntent.putExtra("android.intent.extra.TEXT", shareBody);
        // The chooser is created with a null title and started from the given context, so that
        // context must be able to launch activities.
        context.startActivity(Intent.createChooser(shareIntent, null));
    }
}
