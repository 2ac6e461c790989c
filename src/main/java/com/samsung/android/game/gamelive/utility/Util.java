/*
 * A set of stateless static helpers that the rest of the app calls for small, self-contained jobs.
 * They check device Google accounts against the stream account saved in SettingsManager, and start
 * or stop the streaming services through intents and a local broadcast. They also read display
 * size and orientation, format elapsed time, durations and large counts as short strings, and
 * handle taps on stream thumbnails. The class keeps no state of its own: anything persistent lives
 * in the SettingsManager, GameManagerUtil and FloatingViewManager singletons it reaches through
 * the passed Context.
 */
package com.samsung.android.game.gamelive.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdeno.gamecastlib.logger.SLog;

import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.GameLiveIntentService;
import com.samsung.android.game.gamelive.GameLiveService;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.activity.MainTransparentActivity;
import com.samsung.android.game.gamelive.constant.Constants;

import java.io.File;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class Util {

    private static final String TAG = "GameLive-Util";

    /**
     * Returns true when the saved YouTube account string contains the name of at least one device
     * account of type com.google, as a substring rather than an exact match. Otherwise it clears
     * the saved account to null, so a removed account stops being offered. With no Google accounts
     * on the device, or no saved account, the result is false and the saved value is reset.
     */
    public static boolean validateYoutubeAccounts(Context context) {

        SettingsManager mSharedPref =
                SettingsManager.getInstance(context);

        Boolean isPresent = false;
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("com.google");

        for(Account account:accounts) {
            String accName = mSharedPref.getAccount(Constants.STREAM_SERVER.YOUTUBE);

            if ((accName != null &&accName.contains(account.name) )) {
                //make it true
                isPresent = true;
            }
        }

        if(!isPresent) mSharedPref.setAccount(Constants.STREAM_SERVER.YOUTUBE,
                null);

        return isPresent;
    }

    /**
     * Unlike validateYoutubeAccounts, this needs an exact name match and leaves the settings
     * untouched. It stops at the first match, and a null accName is always false.
     */
    public static boolean isYoutubeAccountPresent(Context context, String accName) {

        Boolean isPresent = false;
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("com.google");

        for(Account account:accounts) {
            if(accName != null && accName.equals(account.name) ) {
                //make it true
                isPresent = true;
                break;
            }
        }
        return isPresent;
    }

    /**
     * Clears every cookie in the app's WebView cookie store. A null callback means the removal
     * runs asynchronously and the caller is not told when it finishes.
     */
    public static void clearCookies() {
        SLog.d(TAG, "clearing cookies");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
    }

    /**
     * Asks GameLiveIntentService to begin streaming. The explicit class plus setPackage keep the
     * intent inside this app. pkgName is only added when non-null, so the receiver can tell
     * "absent" from a value, while launchOriginPkg is always put, even if null.
     */
    public static void startGameLiveService(Context context, String pkgName, String launchOriginPkg) {

        SLog.e(TAG, "startGameLiveService");
        Intent streamCntrlIntent = new Intent(context, GameLiveIntentService.class);
        streamCntrlIntent.setAction("com.samsung.android.game.gamelive.GAMELIVE_INTENTSERVICE");
        if(pkgName != null) {
            streamCntrlIntent.putExtra("pkgName", pkgName);
        }
        streamCntrlIntent.putExtra("launchOriginPkg", launchOriginPkg);
        streamCntrlIntent.putExtra("start_stream", true);
        streamCntrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        streamCntrlIntent.setPackage(context.getPackageName());
        context.startService(streamCntrlIntent);
    }

    /**
     * Sends the same action to the same service as startGameLiveService, with start_stream false
     * to ask for a stop instead of a start.
     */
    public static void stopGameLiveService(Context context) {

        SLog.e(TAG, "stopGameLiveService");
        Intent streamCntrlIntent = new Intent(context, GameLiveIntentService.class);
        streamCntrlIntent.setAction("com.samsung.android.game.gamelive.GAMELIVE_INTENTSERVICE");
        streamCntrlIntent.putExtra("start_stream", false);
        context.startService(streamCntrlIntent);
    }
    /**
     * Uses LocalBroadcastManager, so only receivers registered in this process see FORCE_STOP_GLS.
     * The optional reason travels as the enum constant's name() string. With a null context
     * nothing is sent.
     */
    public static void forceStopGameLiveService(Context context, ServiceManager.StopCode code) {

        SLog.e(TAG, "forceStopGameLiveService");
        Intent forceStopIntent = new Intent("com.samsung.android.game.gamelive.FORCE_STOP_GLS");
        if(code != null){
            forceStopIntent.putExtra("stop_reason", code.name());
        }

        if(null != context) {
            LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(context);
            if(broadcastMgr != null){
                broadcastMgr.sendBroadcast(forceStopIntent);
            }
        }
    }

    /**
     * Starts GameLiveService with both the suicide_thread_start and suicide_thread_force_start
     * flags set to true.
     */
    public static void startSuicideThread(Context context){

        SLog.d(TAG, "startSuicideThread");
        Intent helperIntent = new Intent(context, GameLiveService.class);
        helperIntent.putExtra("suicide_thread_start", true);
        helperIntent.putExtra("suicide_thread_force_start", true);
        helperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(helperIntent);
    }

    /**
     * Reads the system "show_button_background" setting. A missing setting defaults to 1, which
     * means enabled; any stored value other than exactly 1 means disabled.
     */
    public static boolean isButtonHighlightEnable(Context context) {

        int enable_state = 1;
        boolean fRet = false;

        enable_state = Settings.System.getInt(context.getContentResolver(),
                "show_button_background", 1);

        if(enable_state == 1) {
            fRet = true;
        }

        return fRet;
    }

    /**
     * True when any of the mobile, Wi-Fi or WiMAX networks reports connected. The two branches
     * give the same result; they differ only in skipping a null mobile entry. A null context or a
     * missing ConnectivityManager gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean fRet = false;
        if(context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo activeWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo active4G = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

                if (activeNetwork != null) {
                    if (activeNetwork.isConnected() || (activeWifi != null && activeWifi.isConnected()) ||
                            (active4G != null && active4G.isConnected())) {
                        fRet = true;
                    }
                } else if ((activeWifi != null && activeWifi.isConnected()) || (active4G != null && active4G.isConnected())) {
                    fRet = true;
                }
            }
        }
        return fRet;
    }

    /**
     * Display.getSize gives the area available to apps on the default display, which can be
     * smaller than the panel once system decorations are excluded. Use getDisplayRealSize for the
     * full panel.
     */
    public static Point getDisplaySize(Context context) {
        Point disp_size = new Point();

        final DisplayManager displayMgr = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        displayMgr.getDisplay(Display.DEFAULT_DISPLAY).getSize(disp_size);
        return disp_size;
    }

    /**
     * A null display falls back to the default display, so callers can pass whatever display they
     * have.
     */
    public static Point getDisplaySize(Context context, Display display) {

        Point disp_size;
        if(display == null){
            disp_size = getDisplaySize(context);
        }
        else {
            disp_size = new Point();
            display.getSize(disp_size);
        }
        return disp_size;
    }

    /**
     * getRealSize reports the full physical resolution of the default display, including areas
     * that getSize leaves out.
     */
    public static Point getDisplayRealSize(Context context) {
        Point disp_size = new Point();

        final DisplayManager displayMgr = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        displayMgr.getDisplay(Display.DEFAULT_DISPLAY).getRealSize(disp_size);
        return disp_size;
    }

    /**
     * When the orientation has not changed, the same Point instance is returned, not a copy.
     * Otherwise x is scaled by width/height and y by height/width of the current display. Example:
     * on a 1080x1920 display, (540, 960) becomes x = round(540*1080/1920) = round(303.75) = 304
     * and y = round(960*1920/1080) = round(1706.67) = 1707. Each product is computed in int before
     * the float cast.
     */
    public static Point getCorrectedCoordinates(Context context, Point old_coordinates, Constants.ORIENTATION old_orient, Constants.ORIENTATION new_orient) {

        Point new_coordinates;
        if(old_orient == new_orient) {
            new_coordinates = old_coordinates;
            return new_coordinates;
        }
        else {
            new_coordinates = new Point();
            Point disp_size = Util.getDisplaySize(context);
            new_coordinates.x = Math.round(((float) (old_coordinates.x * disp_size.x) / disp_size.y));
            new_coordinates.y = Math.round(((float) (old_coordinates.y * disp_size.y) / disp_size.x));
            return new_coordinates;
        }
    }

    /**
     * Returns the app's user-visible label. If the package is not installed, or no PackageManager
     * is available, it returns the placeholder "Game", so callers never get null.
     */
    public static String getApplicationNameFromPackage(Context ctx, String pkgName){

        String appName = null;
        PackageManager pm = ctx.getPackageManager();

        if(pm != null){
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName,PackageManager.GET_META_DATA);
                appName = pm.getApplicationLabel(applicationInfo).toString();
            } catch (PackageManager.NameNotFoundException e) {
                SLog.d(TAG, "pkgName =" + pkgName);
                e.printStackTrace();
            }
        }

        if(appName == null){
            appName = "Game";
        }
        return appName;
    }

    /**
     * Only NameNotFoundException is treated as "not installed"; any other exception propagates to
     * the caller.
     */
    public static boolean isPackageInstalled(Context context,String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }
    /**
     * Hiding uses GONE, so the view also gives up its layout space. setVisibility is only called
     * when the state actually changes, which avoids an extra layout pass. A null view is logged
     * and ignored.
     */
    public static void setVisible(View vibleView, boolean visible) {

        if(vibleView == null){
            Log.v(TAG, "setVibleView null");
            return;
        }

        int visibility;
        if(visible) visibility = View.VISIBLE;
        else visibility = View.GONE;

        if(vibleView.getVisibility() != visibility) vibleView.setVisibility(visibility);
    }

    /**
     * Character.isLetter follows Unicode, so letters from any script count, not just A–Z.
     */
    public static boolean isLetters(char c) {
        return Character.isLetter(c);
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example:
     * density 2.0 and dip 10.3 give 20.6 + 0.5 = 21.1, which becomes 21.
     */
    public static int dp2Pixels(float density,float dip){
        return (int)(dip * density + 0.5f);
    }

    /**
     * Shows a floating panel only when a package name is known and it is either a detected game or
     * listed in the ignore-kill list. If no EULA has been agreed (id -1), the welcome disclaimer
     * is shown instead of the pre-stream panel, and the suicide thread is not started. The launch
     * count is incremented in both cases, so it counts attempts to show either view.
     */
    public static void checkAndShowPreStreamPanel(Context mCxt){

        boolean isForegroundGame = GameManagerUtil.getInstance(mCxt).isEnabled();
        String foregroundApp = GameManagerUtil.getInstance(mCxt).getModeName();

        SLog.d(TAG, "checkAndShowPreStreamPanel isForegroundGame="+
                isForegroundGame+", foregroundApp="+foregroundApp);
        if( (isForegroundGame || canIgnoreKillIntent(foregroundApp))
                    && foregroundApp != null){

            /* On first launch, if EULA is not agreed, dont show prestream panel.*/
            SettingsManager mSharedPref = SettingsManager.getInstance(mCxt);
            long agreedEulaId = mSharedPref.getEulaIdAgreed();
            if(agreedEulaId == -1L){
                FloatingViewManager
                        .getInstance(mCxt)
                        .addView(Constants.VIEW_ID.DISCLAIMER_WELCOME);
            }
            else{
                FloatingViewManager
                        .getInstance(mCxt)
                        .addView(Constants.VIEW_ID.PRESTREAM_PANEL);
                startSuicideThread(mCxt);
            }
            SettingsManager.getInstance(mCxt).incrementPreStreamPanelLaunchCount();
        }
        else{
            SLog.d(TAG, "checkAndShowPreStreamPanel not game, return.");
            return;
        }
    }
    /**
     * Date time formatter: returns the localized time elapsed since startTime.
     */
    static public String getFormattedTime(Context context, String startTime){

        String formattedTime;

        if(startTime == null || startTime.length() == 0) {
            formattedTime ="Invalid Time";
        }
        else{

            DateTime currentDateTime = new DateTime(DateTimeZone.UTC);
            DateTime oldTime = new DateTime(startTime);
            Period datePeriod = new Period(oldTime , currentDateTime, PeriodType.yearMonthDayTime());
            StringBuilder stringBuilder = new StringBuilder();
            int val;
            if((val = datePeriod.getYears()) > 0){
                stringBuilder.append(context.getString(R.string.DREAM_GLS_NPBODY_PD_YEARS_AGO, datePeriod.getYears()));
            }
            else if((val = datePeriod.getMonths()) > 0){
                stringBuilder.append(context.getString(R.string.DREAM_GLS_NPBODY_PD_MONTHS_AGO, datePeriod.getMonths()));
            }
            else if(( val = datePeriod.getDays()) > 0){
                stringBuilder.append(context.getString(R.string.DREAM_GLS_NPBODY_PD_DAYS_AGO, datePeriod.getDays()));
            }
            else if((val = datePeriod.getHours()) > 0){
                stringBuilder.append(context.getString(R.string.DREAM_GLS_NPBODY_PD_HOURS_AGO, datePeriod.getHours()));
            }
            else if((val = datePeriod.getMinutes()) > 0){
                stringBuilder.append(context.getString(R.string.DREAM_GLS_NPBODY_PD_MINS_AGO, datePeriod.getMinutes()));
            }
            else{
                stringBuilder.append(context.getString(R.string.DREAM_GLS_NPBODY_PD_SECS_AGO, datePeriod.getSeconds()));
            }

            formattedTime = stringBuilder.toString();
        }
        return formattedTime;
    }

    private String getFormatedTime_fixMe(Context context, String startTime){

        String formattedTime;

        if(startTime == null || startTime.length() == 0) {
            formattedTime ="Invaild Time";
        }
        else{

            DateTime currentDateTime = new DateTime(DateTimeZone.UTC);
            DateTime oldTime = new DateTime(startTime);
            Period datePeriod = new Period(oldTime , currentDateTime, PeriodType.yearMonthDayTime());
            StringBuilder stringBuilder = new StringBuilder();
            int val;

            if((val = datePeriod.getYears()) > 0){
                stringBuilder.append(datePeriod.getYears()).append(" ").append(val == 1 ? "year" : "years");
            }
            else if((val = datePeriod.getMonths()) > 0){
                stringBuilder.append(datePeriod.getMonths()).append(" ").append(val == 1 ? "month" : "months");
            }
            else if(( val = datePeriod.getDays()) > 0){
                stringBuilder.append(datePeriod.getDays()).append(" ").append(val == 1 ? "day" : "days");
            }
            else if((val = datePeriod.getHours()) > 0){
                stringBuilder.append(datePeriod.getHours()).append(" ").append(val == 1 ? "hour" : "hours");
            }
            else if((val = datePeriod.getMinutes()) > 0){
                stringBuilder.append(datePeriod.getMinutes()).append(" ").append(val == 1 ? "minute" : "minutes");
            }
            else{
                stringBuilder.append(datePeriod.getSeconds()).append(" ").append("seconds");
            }
            stringBuilder.append(" ").append("ago");

            formattedTime = stringBuilder.toString();

        }
        return formattedTime;
    }

    /**
     * Splits a second count into hours, minutes and seconds. Minutes and seconds are always
     * zero-padded to two digits. On Android N and later, hours are always shown and padded below
     * 10; on earlier versions they are omitted when zero. Example: 3725 gives 1 h, 2 min, 5 s,
     * which is "01:02:05" on N+ and "1:02:05" earlier. 59 gives "00:00:59" on N+ and "00:59"
     * earlier.
     */
    public static String convertTimeToString (long seconds) {

        String ret = "";
        int sec = 0, min = 0, hour = 0;

        hour = (int)(seconds / (60 * 60));
        min = (int)((seconds % (60 * 60)) / 60);
        sec = (int)((seconds % (60 * 60)) % 60);

        if(isN_OS()){
            if (hour/10 == 0) ret += "0";
            ret += Integer.toString(hour) + ":";
        }
        else {
            if (hour != 0) ret += Integer.toString(hour) + ":";
        }

        if (min/10 == 0) ret += "0";
        ret += Integer.toString(min) + ":";

        if (sec/10 == 0) ret += "0";
        ret += Integer.toString(sec);

        return ret;
    }

    /**
     * Exact, case-sensitive membership test against the constant package list.
     */
    public static boolean canIgnoreKillIntent(String foregroundApp) {
        return  Arrays.asList(Constants.IGNORE_KILL_INTENT_FOR_PACKAGES).contains(foregroundApp);
    }

    /**
     * Reads four view tags that must already be set on the thumbnail. TAG_IS_URL_ALIVE must hold
     * an Integer, and TAG_STREAM_SERVER must hold the exact name of a STREAM_SERVER constant,
     * because valueOf throws for any other string. A saved local video is preferred and opened
     * with a video/mp4 viewer. If the file is absent, the stream URL is opened instead.
     */
    public static void actionOnThumbnailClick(final Context context, ImageView thumbnail) {

        SLog.i(TAG, "openUrl actionOnThumbnailClick");
        if(thumbnail == null)
            return;

        String localFilePath = (String)thumbnail.getTag(R.id.TAG_STREAM_LOCAL_VIDEO);
        String streamUrl = (String)thumbnail.getTag(R.id.TAG_STREAM_URL);
        int isUrlAlive = (Integer)thumbnail.getTag(R.id.TAG_IS_URL_ALIVE);
        Constants.STREAM_SERVER stream_server = Constants.STREAM_SERVER.valueOf((String)thumbnail.getTag(R.id.TAG_STREAM_SERVER));

        final Intent intent = new Intent();
        try {
            // A null local path makes the File constructor throw NullPointerException. The catch
            // below turns that into the same fallback to openUrl that a missing file takes.
            File file = new File(localFilePath);
            if (file.exists()) {
                SLog.i(TAG,"openUrl file exists");

                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse(localFilePath), "video/mp4");
                // Checking resolveActivity first avoids the ActivityNotFoundException that
                // startActivity would throw when no app can play the file. In that case the user
                // sees a toast instead.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    //show a toast to inform that file could not be opened
                    showToast(context,context.getString(R.string.MIDS_GLS_VIDEO_OPEN_FAIL));
                    return;
                }

            } else {
                SLog.i(TAG, "openUrl file doesnt exists");
                openUrl(context,streamUrl,stream_server,isUrlAlive);
            }
        }
        catch (NullPointerException e) {
            SLog.i(TAG, "openUrl NullPointerException");
            openUrl(context,streamUrl,stream_server,isUrlAlive);
        }
    }

    /**
     * Only a flag value of exactly 1 opens the URL in a viewer app; any other value shows a "link
     * not available or deleted" toast. NEW_TASK is needed because the context may not be an
     * Activity.
     */
    private static void openUrl(Context context, String streamUrl, Constants.STREAM_SERVER stream_server, int isUrlAlive) {

        if(isUrlAlive == 1) {
            SLog.i(TAG, "opening url");
            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(streamUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        else{
            SLog.i(TAG, "openUrl not alive. Streamed link not available or deleted");
            showToast(context, context.getString(R.string.MIDS_GLS_STREAM_LINK_NA_DELETED));
        }
    }

    public static String extractYouTubeIdFromUrl(String streamUrl) {
        String streamId = null;
        if (streamUrl != null && streamUrl.contains("youtu.be")) {
            String[] splitted = streamUrl.split("/");
            streamId = splitted[splitted.length - 1];
        }
        return streamId;
    }

    /**
     * True only when the default display reports exactly STATE_OFF. Other states, such as doze,
     * count as on.
     */
    public static boolean isSreenOff(Context context){

        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        for (Display display : dm.getDisplays()) {
            if (display.getDisplayId() == Display.DEFAULT_DISPLAY
                    && display.getState() == Display.STATE_OFF) {

                return true;
            }
        }

        return false;
    }

    /**
     * NEW_TASK together with CLEAR_TASK makes the activity start in a fresh task, with any
     * existing task for it cleared first. A null context returns null rather than an intent.
     */
    public static Intent getIntentForMainTransAct(Context context){
        if(context == null){
            return null;
        }
        Intent mainTransAct = new Intent(context, MainTransparentActivity.class);
        mainTransAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainTransAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainTransAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return mainTransAct;
    }

    /**
     * A Toast needs a Looper thread. Calls from other threads are posted to the main looper, so
     * this can be called from any thread. Calls already on the main thread show the toast at once.
     */
    public static void showToast(final Context context, final String text) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The shortcut is built on a new background thread. Only the application context is passed in,
     * so the thread does not keep a caller's Activity reachable.
     */
    public static void createShortCutOnLauncher(final Context context) {
        new Thread(new Runnable() {
            public void run() {
                createShortCut(context.getApplicationContext());
            }
        }).start();
    }

    /**
     * Uses the legacy launcher INSTALL_SHORTCUT broadcast, which opens this app's launch activity.
     * The "duplicate" false extra asks launchers that honour it not to add a second icon with the
     * same name.
     */
    private static void createShortCut(Context context) {

        PackageManager pm = context.getPackageManager();
        Intent mainIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        mainIntent.setAction(Intent.ACTION_MAIN);

        Intent intentShortcut = new Intent();
        intentShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
        intentShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getResources().getString(R.string.DREAM_GLS_HEADER_GAME_LIVE));

        intentShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
                .fromContext(
                        context.getApplicationContext(),
                        R.drawable.app_launcher));

        intentShortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        intentShortcut.putExtra("duplicate", false);
        context.sendBroadcast(intentShortcut);
    }

    public static String getDefaultStreamTitle(Context context, String foregroundGameName) {

        String title = null;

        if(context != null && foregroundGameName != null){

            SettingsManager mSharedPref = SettingsManager.getInstance(context);
            String selectedAcc = mSharedPref.getAccount(
                    mSharedPref.getStreamServer());

            /*Strip everything from '@' on and display only username */
            if (selectedAcc != null) {
                try{
                    if (selectedAcc.contains("@")) {
                        String userNameReduced = selectedAcc.substring(0, selectedAcc.indexOf("@"));
                        if(!userNameReduced.isEmpty()){
                            selectedAcc = userNameReduced;
                        }
                    }
                }catch (IndexOutOfBoundsException e){
                    SLog.e(TAG, "getDefaultStreamTitle IndexOutOfBoundsException " + e);
                }
            }

            title = context.getString(R.string.DREAM_GLS_NPBODY_PSS_LIVE_STREAM,
                    (selectedAcc != null ? selectedAcc : "Galaxy"));
        }
        return title;
    }

    /**
     * Inserts the game name into the localized description template. Unlike the title helpers, it
     * has no null check on context.
     */
    public static String getDefaultStreamDescription(Context context, String foregroundGameName) {

        return context.getString(R.string.DREAM_GLS_NPBODY_TUNE_IN_AND_WATCH_ME_PLAY_PS,
                foregroundGameName);
    }

    /**
     * Same pattern as getDefaultStreamDescription, using the share-message template.
     */
    public static String getDefaultStreamShareMsg(Context context, String foregroundGameName) {

        return context.getString(R.string.DREAM_GLS_NPBODY_WATCH_ME_PLAY_PS,
                foregroundGameName);
    }
    /**
     * Same template as getDefaultStreamTitle, but always with "Galaxy" and without reading
     * settings. It returns null under the same null inputs.
     */
    public static String getNullAccountDefaultStreamTitle(Context context, String foregroundGameName) {

        String title = null;
        if(context != null && foregroundGameName != null){
            title = context.getString(R.string.DREAM_GLS_NPBODY_PSS_LIVE_STREAM,"Galaxy");
        }
        return title;
    }

    /**
     * Divides by 1000 until under 1000, truncating rather than rounding, and picks a suffix by the
     * number of divisions. Example: 1234567 becomes 1234 and then 1, giving "1M"; 1999 gives "1k".
     * At four or more divisions (10^12 and up), the value is capped to "999B+". Negative inputs
     * keep their sign, so -1500 gives "-1k".
     */
    public static String shortenStats(long stat) {

        String[] statsSuffixes = { "", "k", "M", "B", "B+"};
        int statIndex = 0;
        while (stat / 1000 != 0) {
            stat /= 1000;
            statIndex++;
        }

        if (statIndex >= statsSuffixes.length - 1) {
            stat = 999;
            statIndex = statsSuffixes.length - 1;
        }

        return Long.toString(stat) + statsSuffixes[statIndex];
    }

    /**
     * Display id 0 is the default display. Width below height means portrait, so a square size
     * counts as landscape. If no DisplayManager is available, portrait is assumed.
     */
    public static Constants.ORIENTATION getCurrentDeviceOrientation(Context context) {

        Constants.ORIENTATION orient;
        DisplayManager displayMgr = (DisplayManager) context.getSystemService(
                Context.DISPLAY_SERVICE);

        if(displayMgr == null) {
            orient = Constants.ORIENTATION.PORTRAIT;
        }
        else {
            Point point = new Point();
            Display cur_display = displayMgr.getDisplay(0);
            cur_display.getSize(point);
            orient = (point.x < point.y) ? Constants.ORIENTATION.PORTRAIT : Constants.ORIENTATION.LANDSCAPE;
        }
        return orient;
    }

    /**
     * True on API level 24 (N) and above.
     */
    public static boolean isN_OS() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return true;
        }
        return false;
    }

    /**
     * True on API level 23 (M) and below, not only on M.
     */
    public static boolean isM_OS() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    /**
     * getActiveNotifications lists only this app's posted notifications. The match is on id alone,
     * so a notification with the same id but any tag also counts.
     */
    public static boolean isNotificationAlive(Context context, int id){

        boolean isNotificationAlive = false;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();

        for (StatusBarNotification mStatusBarNotification : activeNotifications) {
            if(mStatusBarNotification.getId() == id){

                isNotificationAlive = true;
                break;
            }
        }
        return isNotificationAlive;
    }
}
