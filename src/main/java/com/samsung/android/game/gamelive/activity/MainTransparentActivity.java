/*
 * Acts as an invisible go-between that turns one incoming intent action into one system screen,
 * dialog or account flow, then finishes once that flow reports back. onCreate dispatches on the
 * action, and most branches launch something for a result. onActivityResult first forwards results
 * to the group chooser dialog or the stream controller, then switches on the request code to
 * update the service, the floating views or the permission state. Package names of screens it
 * opens are added to the shared ignore list before launch and removed on the matching result or in
 * onDestroy. Runtime permission requests follow a stored request type that each denial updates for
 * the next attempt.
 */
package com.samsung.android.game.gamelive.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionData;
import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.GameLiveApplication;
import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.NetworkUtil;
import com.samsung.android.game.gamelive.utility.PermissionUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.TwitterLogin;
import com.samsung.android.game.gamelive.utility.UiUtil;
import com.sec.lvb.manager.ILVBManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPrefs;
import unnamed.FacebookGroupChooserDialog;
import unnamed.LoginDialogFragment;
import unnamed.VideoInfo;

/**
 * Transparent activity of GameLive.
 * It launches any dialog UI required by the service (permissions, account selection, sharing etc.)
 * and finishes on getting a response from it.
 */
public class MainTransparentActivity extends Activity {

    //Package names temporarily added to the ignore list
    private String settingsPackage;
    /**
     * Package that resolves the overlay settings intent; set just before launch so the request
     * code 101 result and onDestroy can remove it from the ignore list again.
     */
    private String overlayPackage;
    /**
     * Package that resolves the screen capture intent, recorded for the same add-then-remove
     * pairing around request code 106.
     */
    private String mediaProjectionPackage;
    /**
     * Every package found by addBrowsersToIgnoreList, kept so each can be removed again; null
     * until the first account chooser flow runs.
     */
    private List<String> browserPackages;

    /**
     * Request codes for intents this activity starts itself.
     */
    private final int shareRequestCode = 9000;
    /**
     * These codes share one switch in onActivityResult with the literal codes 101 to 107, so every
     * code must stay distinct from the others.
     */
    private final int videoRequestCode = 9001;
    private final int gameLaunchRequestCode = 9002;
    /**
     * Added to the ignore list whenever the system permission popup or the app settings screen is
     * opened, and removed on the matching result or in onDestroy.
     */
    private final String packageInstallerPackage = "com.google.android.packageinstaller";
    /**
     * Delay between the launched game's result and starting the service, e.g. the service starts
     * 500 ms after onActivityResult handles gameLaunchRequestCode.
     */
    private final int launchDelayMillis = 500;

    //Flag to track if facebook login was started
    private boolean facebookOpen = false;
    /**
     * Only assigned when the launch intent has an action, and only read for the stream server in
     * the 103 and 104 results.
     */
    private SettingsManager permissionHelper;
    /**
     * At most one permission alert is kept; showAlertDialog dismisses the previous one before
     * building a new one.
     */
    private AlertDialog alertDialog;
    private FacebookGroupChooserDialog groupSelectDialog;
    /**
     * Starts true on each creation; only the finish broadcast clears it, which stops a later share
     * result from adding the stream summary panel.
     */
    private boolean finishOnResult = true;

    //Flag to track if state is already saved
    private boolean stateSaved = false;

    // Localbroadcast receiver
    private BroadcastReceiver finishReceiver;
    /**
     * Holds the stored PermissionRequestType that decides whether the next runtime request shows
     * the system popup, a rationale or a settings prompt.
     */
    private SettingsManager runtimePermissionManager = null;

    /**
     * Type of the alert currently shown, or null when none is; used to skip a repeat request and
     * to recreate the alert after a state save.
     */
    private Constants.ALERT_DIALOGS activeAlertType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Both flags are reset on every creation, including recreation from a saved state.
        stateSaved = false;

        finishOnResult = true;

        // Register Receiver for Local Broadcast to FINISH ACTIVITY
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the finish action is handled; finishOnResult is cleared first so a share
                // result delivered during teardown does not add the summary panel.
                if (intent != null && intent.getAction().equals("com.samsung.android.game.gamelive.FINISH_ACTIVITY")) {
                    AppLog.debug("GameLive-MainTransparentActivity", "BroadcastReceiver onReceive, finish");
                    finishOnResult = false;
                    if(getIntent() != null && getIntent().getAction() != null){
                        String action = getIntent().getAction();
                        switch (action) {
                            case "INTENT_ACTION_ACCOUNT_CHOOSER":
                                    GameLiveUtil.showToast(context, context.getString(R.string.DREAM_GLS_TPOP_LIVE_STREAM_CANCELED));
                                    // Finishes any activity this one started with request code
                                    // 50005 before this activity itself finishes.
                                    finishActivity(50005);
                                break;
                            case "INTENT_FACEBOOK_LOGIN":
                                finishActivity(50005);
                                break;

                            // A share link launch only logs here; the finish below still runs for
                            // it and for every action not listed.
                            case "INTENT_ACTION_SHARE_LINK":
                                AppLog.info("GameLive-MainTransparentActivity", "onReceive: INTENT_ACTION_SHARE_LINK - Exiting Game Live");
                                break;
                        }
                    }
                    finish();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.samsung.android.game.gamelive.FINISH_ACTIVITY");
        // Registered before the action checks, so even the paths that finish at once have a
        // receiver for onDestroy to unregister.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
        runtimePermissionManager = SettingsManager.getInstance(this);

        AppLog.debug("GameLive-MainTransparentActivity", "onCreate, MainTransparentActivity ");
        if(this.getIntent() != null && getIntent().getAction() != null) {

            // Get the Facebook state
            if (savedInstanceState != null) {
                // Restored so a recreated activity does not start a second Facebook login while
                // the first is still open.
                facebookOpen = savedInstanceState.getBoolean("isFacebookOpen", false);
            }

            permissionHelper = SettingsManager.getInstance(getApplicationContext());

            // Bit test on the launch flags; only the history flag changes the flow, the
            // brought-to-front flag is just logged.
            boolean isFlagFromHistory = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
            boolean isFlagBroughtToFront = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;

            AppLog.debug("GameLive-MainTransparentActivity", "onCreate, isRoot()=" + isTaskRoot() + ", action=" + getIntent().getAction() +  ", flags=" + getIntent().getFlags() + ", flags FROM_HISTORY=" + isFlagFromHistory + ", TO_FRONT=" + isFlagBroughtToFront);
            //If the activity was launched from recent list, stop existing service and launch MyStreamsActivity
            if(isFlagFromHistory) {
                GameLiveUtil.forceStopGameLiveService(this, ServiceManager.StopCode.NO_ERROR);
                Intent intent = new Intent(this, MyStreamsActivity.class);
                startActivity(intent);
                this.finish();
                // Returning here skips the action switch, so the action stored in the recents
                // entry is never run again.
                return;
            }

            switch (getIntent().getAction()) {
                // Overlay permission is requested first; runtime permissions are only requested
                // here when overlay is already granted, otherwise they are checked again in the
                // 101 result.
                case "INTENT_ACTION_REQUEST_PERMISSIONS":
                    if(!PermissionUtil.hasOverlayPermission(this)) {
                        requestOverlayPermission();
                    }
                    else if(!PermissionUtil.hasAllPermissions(this, getPackageName(), Constants.RUNTIME_PERMISSIONS)) {
                        checkAndRequestRuntimePermissions(this);
                    }
                    break;
                case Intent.ACTION_MAIN: //App icon launch
                    // An icon launch starts the service with no target game and finishes
                    // immediately without waiting for any result.
                    GameLiveUtil.startGameLiveService(this, null, getPackageName());
                    this.finish();
                    break;
                case "INTENT_ACTION_LAUNCH_GAME": {
                    // The launch intent must carry extras with the target package name under
                    // INTENT_EXTRA_LAUNCH_GAME.
                    String packageName = getIntent().getExtras().getString("INTENT_EXTRA_LAUNCH_GAME");
                    Intent startIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                    // A package with no launchable activity ends the flow here without starting
                    // the service.
                    if (startIntent == null) {
                        this.finish();
                        break;
                    }
                    // The gameLaunchRequestCode result reads the package name from this activity's
                    // own intent, not from the game intent.
                    startIntent.putExtra("INTENT_EXTRA_LAUNCH_GAME", packageName);
                    AppLog.debug("GameLive-MainTransparentActivity", "startActivityForResult, " + packageName );
                    startActivityForResult(startIntent, gameLaunchRequestCode);
                    break;
                }
                case "INTENT_ACTION_VIEW_VIDEO": {
                    Intent intent;
                    //Play the video after stream is finished, be it online or offline
                    if (NetworkUtil.isNetworkAvailable(getApplicationContext()) && !AppPrefs.isAutosave(getApplicationContext())) {
                        //if internet is still connected, we can open the live video
                        String url = LvbServiceController.getInstance(getApplicationContext()).getLiveWatchUrl();
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } else {
                        //Otherwise open the stored copy
                        String url = LvbServiceController.getInstance(getApplicationContext()).getRecordingPath();
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Sets the data and the video/mp4 type together so the local recording
                        // resolves by its MIME type.
                        intent.setDataAndType(Uri.parse(url),"video/mp4");
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The videoRequestCode result stops the service and finishes this activity.
                    startActivityForResult(intent, videoRequestCode);
                    break;
                }

                case "INTENT_TWITTER_LOGIN":
                    // Both calls go through getInstance, and the pending finish is marked before
                    // the login dialog is shown.
                    TwitterLogin.getInstance(this, null, null).markPendingFinish();
                    TwitterLogin.getInstance(this, null, null).showLoginDialog();
                    break;

                case "INTENT_FACEBOOK_LOGIN":
                    if (!facebookOpen) {
                        LvbServiceController lvbServiceController = LvbServiceController.getInstance(getApplicationContext());
                        // The controller is initialized for Facebook, given this activity, and
                        // only then asked to select an account; results come back through
                        // onActivityResult and its forwarding step.
                        lvbServiceController.initialize(Constants.STREAM_SERVER.FACEBOOK);

                        // Need to track the current activity for FB login
                        lvbServiceController.setContext(this);
                        lvbServiceController.selectAccountFromActivity(new Handler(Looper.getMainLooper()),
                                null,
                                this,
                                Constants.VIEW_ID.PRESTREAM_PANEL.name(),
                                null,
                                "SNS");
                        // Cleared again at the end of any activity result.
                        facebookOpen = true;
                    }
                    break;


                case "INTENT_ACTION_FACEBOOK_GROUP_CHOOSER":
                    showGroupSelectDialog();
                    break;

                case "INTENT_ACTION_REQUEST_VIDEO_CAPTURE":
                    requestMediaProjection();
                    break;

                case "INTENT_ACTION_APP_AUTHORIZATION": {
                    // The launch intent must carry this bundle with a parcelable Intent under the
                    // key "intent"; a bundle without that entry yields a null authIntent and takes
                    // the toast path.
                    Bundle extras = getIntent().getBundleExtra("INTENT_EXTRA_APP_AUTHORIZATION");
                    Intent authIntent = (Intent) extras.getParcelable("intent");
                    AppLog.debug("GameLive-MainTransparentActivity", "authIntent=" + authIntent);
                    // Only an intent that resolves to an activity in another package is launched;
                    // otherwise the user sees the invalid account toast and the service is
                    // force-stopped with a null stop code.
                    if (authIntent != null && targetsOtherPackage(authIntent)) {
                        // Clearing all four URI grant flags means launching this intent passes on
                        // no URI permissions held by this app.
                        authIntent.setFlags(authIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        // The result arrives as request code 103, which starts the stream on
                        // success.
                        startActivityForResult(authIntent, 103);
                    } else {
                        GameLiveUtil.showToast(this, getString(R.string.DREAM_GLS_TPOP_INVALID_OR_UNAUTHORIZED_ACCOUNT_SELECT_ANOTHER_ACCOUNT_THEN_TRY_AGAIN));
                        GameLiveUtil.forceStopGameLiveService(this, null);
                    }
                    break;
                }

                case "INTENT_ACTION_ACTIVATE_YOUTUBE_LIVE": {
                    // Defaults to -1 when the extra is missing, and is passed unchanged to the
                    // dialog fragment in its argument bundle.
                    int errorType = getIntent().getIntExtra("YOUTUBE_CREATE_EVENT_ERRORTYPE", -1);
                    String _tag = LoginDialogFragment.class.getSimpleName();
                    Bundle savedData = new Bundle();
                    savedData.putInt("YOUTUBE_CREATE_EVENT_ERRORTYPE", errorType);
                    LoginDialogFragment dialogFragment = LoginDialogFragment.newInstance(481, savedData);
                    dialogFragment.show(getFragmentManager(), _tag);
                    break;
                }

                case "INTENT_ACTION_ACCOUNT_CHOOSER": {
                    // The channelName extra must be the exact name of a STREAM_SERVER constant;
                    // Enum.valueOf throws on a null or unknown name.
                    Constants.STREAM_SERVER channelName = Constants.STREAM_SERVER.valueOf(getIntent().getStringExtra("channelName"));
                    String nextView = getIntent().getStringExtra("nextView");
                    String nextViewOnFail = getIntent().getStringExtra("nextViewOnFail");

                    // All floating views are removed before the account flow starts.
                    FloatingViewManager.getInstance(this).removeAllViews();
                    AppLog.info("GameLive-MainTransparentActivity", "onCreate channelName=" + channelName);
                    LvbServiceController lvbController = LvbServiceController.getInstance(getApplicationContext());
                    lvbController.initialize(channelName);

                    //Browsers may be opened during account selection, so ignore them
                    addBrowsersToIgnoreList();

                    // Need to track the current activity for retrieving Fragment Manager
                    lvbController.setContext(this);
                    // Passes the next view and the fallback view from the intent; the Facebook
                    // branch passes the pre-stream panel and the tag "SNS" instead of "CHANNEL".
                    lvbController.selectAccountFromActivity(new Handler(Looper.getMainLooper()),
                            null,
                            this,
                            nextView,
                            nextViewOnFail,
                            "CHANNEL");
                    break;
                }

                case "INTENT_ACTION_SHARE_LINK": {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The stream info must be non-null here, since its title, description and URL
                    // are read directly.
                    VideoInfo streamInfo = ServiceManager.getInstance(getApplicationContext()).getStreamInfo();
                    //Create a description
                    intent.putExtra(Intent.EXTRA_SUBJECT, streamInfo.getTitle());
                    // Description and URL are joined with one space, e.g. description "Boss fight"
                    // and URL "u" give the text "Boss fight u".
                    intent.putExtra(Intent.EXTRA_TEXT, streamInfo.getDescription() + " " + streamInfo.getUrl());

                    // Wrapped in a chooser with no title; the result returns as shareRequestCode.
                    startActivityForResult(Intent.createChooser(intent, null), shareRequestCode);
                    break;
                }
            }
        } else {
            AppLog.debug("GameLive-MainTransparentActivity", "onCreate, null intent return ");
            // A launch with no intent or no action stops the service and closes at once.
            GameLiveUtil.forceStopGameLiveService(this, ServiceManager.StopCode.NO_ERROR);
            this.finish();
        }
    }

    /**
     * Returns true only when the intent resolves to an activity outside this app, and in that case
     * pins the intent to the resolved component so the later launch goes to exactly that activity;
     * a null resolution or one in this package returns false and leaves the intent as it was.
     */
    private boolean targetsOtherPackage(Intent intent) {
        ComponentName target = intent.resolveActivity(getPackageManager());
        if (target == null || getPackageName().equals(target.getPackageName())) {
            return false;
        }
        intent.setComponent(target);
        return true;
    }

    /**
     * Finds every activity that can view a bare http URL, using MATCH_ALL so all matches are
     * returned, and adds each one's package to the ignore list and to browserPackages.
     */
    private void addBrowsersToIgnoreList() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        List<ResolveInfo> resolveBrowser = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL | PackageManager.GET_RESOLVED_FILTER);
        if(resolveBrowser != null && !resolveBrowser.isEmpty()) {
                AppLog.debug("GameLive-MainTransparentActivity", "addBrowsersToIgnoreList resolveBrowser=" + resolveBrowser);
                // The list is created once and only appended to, so a package with several browser
                // activities is recorded once per activity.
                if(browserPackages == null) {
                    browserPackages = new ArrayList<String>();
                }

                for(ResolveInfo resolveInfo : resolveBrowser) {
                    GameLiveUtil.addIgnoredPackage(resolveInfo.activityInfo.packageName);
                    browserPackages.add(resolveInfo.activityInfo.packageName);
                }

        }
    }

    /**
     * Removes each recorded browser package from the ignore list; the list itself is kept, so
     * onDestroy repeats the removals after an account result.
     */
    private void removeBrowsersFromIgnoreList() {
        if(browserPackages != null && !browserPackages.isEmpty()) {
            for(String packageName : browserPackages) {
                GameLiveUtil.removeIgnoredPackage(packageName);
            }
        }
    }

    /**
     * Shows the group select dialog
     * Finishes the activity when the dialog is dismissed
     */
    private void showGroupSelectDialog() {
        AppLog.debug("GameLive-MainTransparentActivity", "showGroupSelectDialog");
        // A new chooser is only created when none is showing; its dismiss listener shows the
        // pre-stream panel for games and finishes this activity.
        if(groupSelectDialog == null || !groupSelectDialog.isShowing()){
            groupSelectDialog = new FacebookGroupChooserDialog(this, this);
            groupSelectDialog.show();
            groupSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GameLiveUtil.showPreStreamPanelIfGame(getApplicationContext());
                    finish();
                }
            });
        }
    }


    /**
     * Dismisses a showing chooser and always drops the reference so onActivityResult stops
     * forwarding to it.
     */
    private void dismissGroupSelectDialog() {
        if(groupSelectDialog != null && groupSelectDialog.isShowing()) {
            groupSelectDialog.dismiss();
        }
        groupSelectDialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.info("GameLive-MainTransparentActivity", "onResume ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.info("GameLive-MainTransparentActivity", "onPause");
    }

    @Override
    protected void onDestroy() {
        AppLog.debug("GameLive-MainTransparentActivity", "onDestroy ");
        // The installer package is only removed here together with the settings package; its
        // removal after a system popup happens in onRequestPermissionsResult.
        if(settingsPackage != null) {
            GameLiveUtil.removeIgnoredPackage(settingsPackage);
            GameLiveUtil.removeIgnoredPackage(packageInstallerPackage);
        }
        if (overlayPackage != null) {
            GameLiveUtil.removeIgnoredPackage(overlayPackage);
        }
        if(mediaProjectionPackage != null) {
            GameLiveUtil.removeIgnoredPackage(mediaProjectionPackage);
        }

        // Browser packages are removed again even if an account result already removed them.
        removeBrowsersFromIgnoreList();

        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        // A showing alert is dismissed before the window goes away; its dismiss listener clears
        // activeAlertType.
        if(alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();

        // Also dismisses a showing group chooser; its dismiss listener then shows the pre-stream
        // panel and calls finish.
        dismissGroupSelectDialog();

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Usually this method is called before onDestroy
        AppLog.info("GameLive-MainTransparentActivity", "onSaveInstanceState ");
        stateSaved = true;
        if(outState != null) {
            outState.putBoolean("isFacebookOpen", facebookOpen);
            // The alert type is saved only while an alert is showing and its type is known, so
            // onRestoreInstanceState can rebuild it.
            if((alertDialog != null && alertDialog.isShowing()) && activeAlertType != null) {
                outState.putString("SAVED_STATE_ACTIVE_ALERT_DIALOG", activeAlertType.name());
            }
        }

        if(getIntent() != null && getIntent().getAction() != null) {
            switch (getIntent().getAction()) {
                // When the state is saved during a screen capture request, the request is handled
                // as cancelled: the 106 branch removes the capture package from the ignore list,
                // shows the failure toast, shows the pre-stream panel and finishes.
                case "INTENT_ACTION_REQUEST_VIDEO_CAPTURE":
                    AppLog.info("GameLive-MainTransparentActivity", "calling onActivityResult for INTENT_ACTION_REQUEST_VIDEO_CAPTURE");
                    onActivityResult(106, Activity.RESULT_CANCELED, null);
                    break;
                default:
                    break;
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A new instance starts with activeAlertType null, so the duplicate check in
        // showAlertDialog does not block the rebuilt alert.
        if(savedInstanceState.containsKey("SAVED_STATE_ACTIVE_ALERT_DIALOG")) {
            String dialogName = savedInstanceState.getString("SAVED_STATE_ACTIVE_ALERT_DIALOG");
            showAlertDialog(Constants.ALERT_DIALOGS.valueOf(dialogName));
        }
        super.onRestoreInstanceState(savedInstanceState);
        AppLog.info("GameLive-MainTransparentActivity", "onRestoreInstanceState ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.debug("GameLive-MainTransparentActivity", "onRestoreInstanceState");
    }

    /**
     * Shows a toast, opens the overlay settings page for this package, and records and ignores the
     * package that handles it before launching with request code 101.
     */
    private void requestOverlayPermission() {
        AppLog.info("GameLive-MainTransparentActivity", "requestOverlayPermission for " + getPackageName());
        GameLiveUtil.showToast(this, getString(R.string.DREAM_GLS_POP_TO_DRAW_OVER_OTHER_APPS_ADJUST_OVERLAY_SETTINGS_ABB));
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));

        ComponentName resolveIntent = intent.resolveActivity(getPackageManager());
        // Recorded before the launch so the 101 result and onDestroy know which package to remove.
        overlayPackage = resolveIntent.getPackageName();
        AppLog.debug("GameLive-MainTransparentActivity", "requestOverlayPermission resolveIntent " + resolveIntent.toString());
        GameLiveUtil.addIgnoredPackage(overlayPackage);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        AppLog.debug("GameLive-MainTransparentActivity", "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);

        LvbServiceController lvbServiceController = LvbServiceController.getInstance(getApplicationContext());

        //Forward the result to the group dialog or the service controller
        if (groupSelectDialog != null && groupSelectDialog.isShowing()) {
            groupSelectDialog.forwardActivityResult(requestCode, resultCode, data);
        }
        else if (lvbServiceController != null && lvbServiceController.isLvbRequestCode(requestCode)) {
            AppLog.debug("GameLive-MainTransparentActivity", "onActivityResult calling lvbServiceController.onActivityResult");
            lvbServiceController.onActivityResult(requestCode, resultCode, data);
        }


        switch (requestCode) {

            case 101: //Overlay permission
                // Permissions are checked again rather than read from the result code, since the
                // overlay settings screen returns no grant result.
                GameLiveUtil.removeIgnoredPackage(overlayPackage);
                if(!PermissionUtil.hasOverlayPermission(this)) {
                    AppLog.info("GameLive-MainTransparentActivity", "overlay permission not granted");
                    GameLiveUtil.forceStopGameLiveService(this, ServiceManager.StopCode.PERMISSION_NOT_GRANTED);
                    this.finish();
                    break;
                }
                else if(!PermissionUtil.hasAllPermissions(this, getPackageName(), Constants.RUNTIME_PERMISSIONS)) {
                    checkAndRequestRuntimePermissions(this);
                }
                else{
                    AppLog.info("GameLive-MainTransparentActivity", "all permissions granted");
                    SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());
                    // With everything granted, the live stream UI opens using the launch origin
                    // and foreground package stored in SettingsManager.
                    ServiceManager.getInstance(getApplicationContext()).showLiveStreamUi(settingsManager.getLaunchOrigin(), settingsManager.getForegroundPackageName());
                    this.finish();
                }
                break;

            case 106: { //Screen capture
                GameLiveUtil.removeIgnoredPackage(mediaProjectionPackage);
                if (resultCode == RESULT_OK) {
                    AppLog.debug("GameLive-MainTransparentActivity", "onActivityResult REQUEST_CODE_RUNTIME_VIDEO_CAPTURE" + data + resultCode);
                    // capturing is allowed
                    GameLiveApplication gameLiveApplication = (GameLiveApplication) getApplicationContext();
                    // A copy of the result intent and its result code are stored on the
                    // application object; this branch casts the application context and needs data
                    // to be non-null when the result is OK.
                    gameLiveApplication.setMediaProjectionData(new MediaProjectionData((Intent) data.clone(), resultCode));
                    // The pre-stream panel is removed before streaming starts.
                    FloatingViewManager.getInstance(getApplicationContext()).removeView(Constants.VIEW_ID.PRESTREAM_PANEL);
                    GameLiveUtil.startStreamingNow(gameLiveApplication);

                }
                else{
                    //Stream initialization failed, Inform the user
                    GameLiveUtil.showToast(this, getString(R.string.DREAM_GLS_TPOP_COULDNT_START_LIVE_STREAM_TRY_AGAIN_LATER));
                    GameLiveUtil.showPreStreamPanelIfGame(this);
                }
                this.finish();
                break;
            }

            case 103: //App authorization
                // On success the satellite view is added and the stream starts on the server
                // stored in permissionHelper; on any other result the user sees a toast and the
                // pre-stream panel.
                if (resultCode == RESULT_OK) {
                    FloatingViewManager.getInstance(this).addView(Constants.VIEW_ID.STREAM_SATELLITE);
                    //New Channel name is used to start stream
                    ServiceManager.getInstance(MainTransparentActivity.this).startStream(permissionHelper.getStreamServer());
                } else {
                    GameLiveUtil.showToast(this, getString(R.string.DREAM_GLS_TPOP_YOU_MUST_ALLOW_PERMISSIONS_TO_USE_GAME_LIVE_ABB));
                    GameLiveUtil.showPreStreamPanelIfGame(this);
                }
                this.finish();
                break;

            case 104: //YouTube live activation
                AppLog.debug("GameLive-MainTransparentActivity", "onActivityResult REQUEST_CODE_APP_ACTIVATE_YOUTUBE_LIVE");
                // Only result code 201 adds the satellite view and starts the stream; any other
                // code returns to the pre-stream panel for games.
                if (resultCode == 201) {
                    FloatingViewManager.getInstance(this).addView(Constants.VIEW_ID.STREAM_SATELLITE);
                    //New Channel name is used to start stream
                    ServiceManager.getInstance(MainTransparentActivity.this).startStream(permissionHelper.getStreamServer());
                    this.finish();
                } else {
                    GameLiveUtil.showPreStreamPanelIfGame(this);
                    this.finish();
                }
                break;

            case 107: { //App settings
                // Both packages added when the settings screen was opened are removed before
                // permissions are checked again.
                GameLiveUtil.removeIgnoredPackage(settingsPackage);
                GameLiveUtil.removeIgnoredPackage(packageInstallerPackage);

                SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());
                // Both runtime and overlay permissions must be granted to open the stream UI;
                // otherwise the service stops with PERMISSION_NOT_GRANTED.
                if(PermissionUtil.hasAllPermissions(this, getPackageName(), Constants.RUNTIME_PERMISSIONS) && PermissionUtil.hasOverlayPermission(this)) {
                    ServiceManager.getInstance(getApplicationContext()).showLiveStreamUi(settingsManager.getLaunchOrigin(), settingsManager.getForegroundPackageName());
                }
                else {
                    GameLiveUtil.forceStopGameLiveService(getApplicationContext(), ServiceManager.StopCode.PERMISSION_NOT_GRANTED);
                }
                this.finish();
                break;
            }

            case shareRequestCode: //Live stream share intent
                // This activity finishes first, and the summary panel is only added if no finish
                // broadcast arrived earlier.
                finish();
                if(finishOnResult) {
                    FloatingViewManager.getInstance(this).addView(Constants.VIEW_ID.STREAM_SUMMARY_PANEL);
                }
                break;
            case videoRequestCode: // Video preview player
                GameLiveUtil.forceStopGameLiveService(this, ServiceManager.StopCode.NO_ERROR);
                finish();
                break;
            case gameLaunchRequestCode: //Game launch
                finish();

                // The package name is read into a final local so the delayed task does not touch
                // the intent after finish.
                final String gameName = getIntent().getExtras().getString("INTENT_EXTRA_LAUNCH_GAME");

                //Start the service after a short delay so the launched game is already running
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GameLiveUtil.startGameLiveService(getApplicationContext(), gameName, getPackageName());
                    }
                }, launchDelayMillis);
                break;

            case ILVBManager.REQUEST_APP_AUTH_REQUEST: //Add account
                // The browser packages added for account selection are no longer ignored once the
                // add-account flow reports back.
                removeBrowsersFromIgnoreList();
                break;

            default: //Nothing to do here
                break;
        }

        // Any activity result ends a pending Facebook login, so a later onCreate after recreation
        // can start it again.
        if(facebookOpen) {
            facebookOpen = false;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * To check if the runtime permissions are granted. If not, requests them or shows a dialog.
     * @param context
     * @return status of the permissions. True = All permissions granted
     */
    public boolean checkAndRequestRuntimePermissions(Context context) {
        boolean runtimePermissionRequestStatus = false;
        // Gets its result from the actual permission state; when something is missing, the stored
        // request type picks the system popup, the rationale alert or the settings alert, and the
        // method returns false.
        if (!PermissionUtil.hasAllPermissions(context, context.getPackageName(), Constants.RUNTIME_PERMISSIONS)) {
            AppLog.info("GameLive-MainTransparentActivity", "runtime permission not granted, requesting");

            SettingsManager.PermissionRequestType permissionRequestType = runtimePermissionManager.getPermissionRequestType();

            switch(permissionRequestType) {
                case NORMAL_RUNTIME_POPUP:
                    requestRuntimePermissions();
                    break;

                case GOTO_APP_SETTINGS:
                    showAlertDialog(Constants.ALERT_DIALOGS.SETTINGS_APPINFO);
                    break;

                case SHOW_RATIONALE:
                    showAlertDialog(Constants.ALERT_DIALOGS.RATIONALE_REQUEST);
                    break;

                default:
                    AppLog.error("GameLive-MainTransparentActivity", "checkAndRequestRunTimePermissions invalid case");
                    break;
            }
        } else {
            //All permissions are available and asked for, so set type again
            runtimePermissionManager.setPermissionRequestType(SettingsManager.PermissionRequestType.SHOW_RATIONALE);
            runtimePermissionRequestStatus = true;
        }

        return runtimePermissionRequestStatus;
    }

    /**
     * Requests system permissions.
     */
    private void requestRuntimePermissions() {
        AppLog.info("GameLive-MainTransparentActivity", "requestPermissions GET_ACCOUNTS");
        // The installer package is ignored while the system popup is showing and removed again in
        // onRequestPermissionsResult.
        GameLiveUtil.addIgnoredPackage(packageInstallerPackage);
        // The result arrives in onRequestPermissionsResult with request code 102.
        ActivityCompat.requestPermissions(this, Constants.RUNTIME_PERMISSIONS, 102);
    }

    /**
     * Receives callback from system with the result of runtime permissions
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        //Log the result of each permission
        for(int i=0; i<permissions.length; i++) {
            AppLog.debug("GameLive-MainTransparentActivity", "RequestCode : " + requestCode + " permissions : " + permissions[i] + " grantResults : " + grantResults[i]);
        }

        // Removed for every request code before the switch.
        GameLiveUtil.removeIgnoredPackage(packageInstallerPackage);

        switch (requestCode) {
            case 102: {
                // The decision uses the current permission state for all RUNTIME_PERMISSIONS, not
                // only the entries returned in this result.
                if (!PermissionUtil.hasAllPermissions(getApplicationContext(), getPackageName(), Constants.RUNTIME_PERMISSIONS)) {
                    AppLog.info("GameLive-MainTransparentActivity", "Some runtime permissions not granted");

                    //Runtime permissions denied, check if we should ask again or go to settings
                    List<String> deniedPermissionList = new ArrayList<>();

                    // Collects only the entries that this result reports as denied, e.g. two
                    // permissions with results GRANTED and DENIED give a one-item list.
                    for(int i=0; i<permissions.length; i++) {
                        String permission = permissions[i];
                        if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            deniedPermissionList.add(permission);
                        }
                    }

                    if(!deniedPermissionList.isEmpty()) {
                        // Stores the request type for the next attempt; this attempt still ends
                        // below.
                        handlePermissionDenial(deniedPermissionList);
                    }

                    // Any missing permission ends the flow with PERMISSION_NOT_GRANTED even after
                    // the type is updated.
                    GameLiveUtil.forceStopGameLiveService(this, ServiceManager.StopCode.PERMISSION_NOT_GRANTED);
                    this.finish();
                }
                else {
                    // All permissions granted. Launch Main UI and finish current activity
                    AppLog.info("GameLive-MainTransparentActivity", "All runtime permissions granted");
                    SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());
                    ServiceManager.getInstance(getApplicationContext()).showLiveStreamUi(settingsManager.getLaunchOrigin(), settingsManager.getForegroundPackageName());
                    this.finish();
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Requests screen capture permission via media projection
     */
    private void requestMediaProjection() {
        // Builds the screen capture consent intent, records and ignores its handling package, and
        // launches it with request code 106; without a MediaProjectionManager no intent is built.
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent intent = (mediaProjectionManager != null) ? (mediaProjectionManager.createScreenCaptureIntent()) : null;

        if(intent != null) {
            ComponentName resolveIntent = intent.resolveActivity(getPackageManager());
            AppLog.debug("GameLive-MainTransparentActivity", "getMediaProjectionIntent resolve " + resolveIntent.toString());
            mediaProjectionPackage = resolveIntent.getPackageName();
            GameLiveUtil.addIgnoredPackage(mediaProjectionPackage);
            startActivityForResult(intent, 106);
        }
        else{
            // No intent received, show toast and change state
            onActivityResult(106, RESULT_CANCELED, null);
        }
    }

    /**
     * Sets the next request type from the denied list: one permission with no rationale to show is
     * enough to switch to the settings prompt.
     */
    private void handlePermissionDenial(List<String> deniedPermissionsList) {
        boolean showSettingsAppInfo = false;
        //Check if one of the permissions is set to never show again
        for (String permission : deniedPermissionsList) {
            // After the user picks never ask again this returns false, e.g. denied CAMERA with
            // never ask again makes the next attempt show SETTINGS_APPINFO.
            if (!shouldShowRequestPermissionRationale(permission)) {
                // User select one of the never show again now show rationale/settings
                showSettingsAppInfo = true;
                break;
            }
        }

        if (showSettingsAppInfo) {
            //User selected never show again, ask to grant permissions from settings
            runtimePermissionManager.setPermissionRequestType(SettingsManager.PermissionRequestType.GOTO_APP_SETTINGS);
        } else {
            //permission denied but no never show again, show the rationale
            runtimePermissionManager.setPermissionRequestType(SettingsManager.PermissionRequestType.SHOW_RATIONALE);
        }
    }

    private void showAlertDialog(Constants.ALERT_DIALOGS alertType) {

        // Asking for the alert type already recorded as active does nothing, so the same alert is
        // never stacked.
        if(activeAlertType != null && activeAlertType == alertType) {
            return;
        }

        if(alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();

        AppLog.debug("GameLive-MainTransparentActivity", "showAlertDialog type=" + alertType);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.gamelive_dialog);
        // The dialog is not cancelable, so back and outside taps do not cancel it; only the Cancel
        // button's cancel() reaches the cancel listener, which stops the service with
        // PERMISSION_NOT_GRANTED and finishes.
        builder.setNegativeButton(getString(R.string.DREAM_GLS_BUTTON_CANCEL_10), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppLog.debug("GameLive-MainTransparentActivity", "AlertDialog negativebutton click");
                dialog.cancel();
                activeAlertType = null;
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppLog.debug("GameLive-MainTransparentActivity", "AlertDialog dimissed");
                // A newer dialog that replaced this one keeps its type.
                if (dialog == alertDialog) {
                    activeAlertType = null;
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppLog.debug("GameLive-MainTransparentActivity", "AlertDialog cancelled");
                GameLiveUtil.forceStopGameLiveService(getApplicationContext(), ServiceManager.StopCode.PERMISSION_NOT_GRANTED);
                finish();
            }
        }).setCancelable(false);

        switch (alertType) {
            case RATIONALE_REQUEST:
                // Both alert types show the same rationale view listing RUNTIME_PERMISSIONS,
                // differing only in the message and the OK action.
                builder.setView(PermissionUtil.createPermissionRationaleView(
                        getString(R.string.DREAM_GLS_POP_YOU_NEED_TO_ALLOW_THESE_PERMISSIONS_TO_USE_GAME_LIVE),
                        MainTransparentActivity.this, Constants.RUNTIME_PERMISSIONS)).setPositiveButton(getString(R.string.DREAM_GLS_BUTTON_OK_10),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppLog.debug("GameLive-MainTransparentActivity", "AlertDialog PositiveButton");
                                // OK shows the system popup again with request code 102, then
                                // closes the alert without cancelling it.
                                requestRuntimePermissions();
                                dialog.dismiss();
                                activeAlertType = null;
                            }
                        }
                );
                break;

            case SETTINGS_APPINFO:
                builder.setView(PermissionUtil.createPermissionRationaleView(
                        getString(R.string.DREAM_GLS_POP_ALLOW_THE_FOLLOWING_PERMISSIONS_IN_SETTINGS_C),
                        MainTransparentActivity.this, Constants.RUNTIME_PERMISSIONS)).setPositiveButton(getString(R.string.DREAM_GLS_BUTTON_OK_10),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppLog.debug("GameLive-MainTransparentActivity", "AlertDialog PositiveButton");
                                // Builds the app details settings intent for this package and
                                // records the package that handles it before launching.
                                Intent i = new Intent();
                                i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setData(Uri.fromParts("package", MainTransparentActivity.this.getPackageName(), null));
                                ComponentName resolvedIntent = i.resolveActivity(getPackageManager());
                                settingsPackage = resolvedIntent.getPackageName();
                                GameLiveUtil.addIgnoredPackage(settingsPackage);
                                // The installer package is ignored too while the settings screen
                                // is open; the 107 result removes both.
                                GameLiveUtil.addIgnoredPackage(packageInstallerPackage); //To ignore pop up from package packageInstallerPackage
                                AppLog.debug("GameLive-MainTransparentActivity", "dialog SETTINGS_APPINFO intent resolve pkg= " + resolvedIntent);
                                // The result arrives as request code 107, which checks all
                                // permissions again.
                                startActivityForResult(i, 107);
                                dialog.dismiss();
                                activeAlertType = null;
                            }
                        }
                );
                break;

            default:
                // Any other type still builds and shows an alert, with only the Cancel button.
                AppLog.error("GameLive-MainTransparentActivity", "Invalid info!!!");
        }
        alertDialog = builder.create();
        // The type is recorded only after the new dialog exists, so the duplicate check applies
        // from here on.
        activeAlertType = alertType;
        // The rounded background is applied before show so the first frame already uses it.
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.drawable_rounded_dialog);
        alertDialog.show();

        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(alertDialog.getWindow().getAttributes());
        // The width is set to 280 dp after show by copying the window's current attributes and
        // changing only the width.
        params.width = UiUtil.dpToPx(this, 280.0);
        alertDialog.getWindow().setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        // Back runs the default handling first, then stops the service with NO_ERROR and finishes.
        super.onBackPressed();
        AppLog.info("GameLive-MainTransparentActivity", "onBackPressed");

        // If back pressed, stop streaming and exit the app
        GameLiveUtil.forceStopGameLiveService(this, ServiceManager.StopCode.NO_ERROR);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Key events are only logged and passed to the default handling.
        AppLog.info("GameLive-MainTransparentActivity","onKeyDown, keyCode=" + keyCode + ", event=" + event);
        return super.onKeyDown(keyCode, event);
    }
}
