/*
 * Hosts the live-stream settings screens in one activity by swapping fragments in a single content
 * container. onCreate adds one root fragment chosen from intent extras, and showFragment replaces
 * it with later screens, each pushed on the back stack under its fragment tag; getActiveFragment
 * and onBackPressed use that stack to walk back to the root and then finish. Activity results are
 * forwarded to the fragment instances kept in fields. checkAndRequestPermissions starts a
 * permission cycle whose style comes from a request type kept in SettingsManager, and
 * onRequestPermissionsResult updates that type for the next call. The permission list and any open
 * dialog's type are saved and restored when the activity is recreated.
 */
package com.samsung.android.game.gamelive.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.WindowManager;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.PermissionUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.UiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AboutGameLiveFragment;
import unnamed.AnalyticsEvents;
import unnamed.FacebookChannelFragment;
import unnamed.FacebookSettingFragment;
import unnamed.IqiyiSettingsFragment;
import unnamed.LiveStreamSettingsFragment;
import unnamed.OpenSourceLicenseFragment;
import unnamed.PrivacySettingsFragment;
import unnamed.SnsAccountFragment;
import unnamed.TermsAndConditionsFragment;
import unnamed.TwitchSettingsFragment;
import unnamed.TwitterSettingsFragment;
import unnamed.YoutubeSettingsFragment;

public class GameLiveSettingsActivity extends Activity {
    /**
     * Prefix put in front of every log message from this activity.
     */
    private static String logTag = "GameLiveSettingsActivity: ";

    private AlertDialog alertDialog;
    /**
     * True once the root fragment has been added; it is saved under the "deeplink" key so a
     * recreated activity does not add a second root on top of the one the fragment manager
     * restores.
     */
    private boolean fragmentShown = false;
    /**
     * Read from the launching intent; when true, leaving the activity skips the pre-stream panel
     * call in onBackPressed.
     */
    private boolean openedFromGameTools = false;
    /**
     * These fragment fields hold the latest instance created for each screen so onActivityResult
     * can forward results to it; showFragment overwrites most of them with a fresh instance each
     * time that screen opens.
     */
    private SnsAccountFragment gameSnsFragment = null;
    private FacebookSettingFragment facebookAccountFragment = null;
    private FacebookChannelFragment facebookChannelFragment = null;
    private TwitterSettingsFragment twitterAccountFragment = null;
    private LiveStreamSettingsFragment liveStreamSettingsFragment = null;
    private AboutGameLiveFragment aboutGameLiveFragment = null;
    private YoutubeSettingsFragment youtubeAccountFragment = null;

    /**
     * Shared SettingsManager instance that stores which permission request style to use next
     * (system prompt, rationale dialog or app settings dialog).
     */
    private SettingsManager permissionManager;
    /**
     * Copy of the permissions asked for by the last checkAndRequestPermissions call; the request,
     * the result check and both dialogs all read this same array.
     */
    private String[] runtimePermissions;

    protected String pendingTag = null;

    /**
     * Type of the dialog currently shown, or null; used to skip showing the same dialog twice and
     * to save it across recreation.
     */
    private Constants.ALERT_DIALOGS activeAlertDialog = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Counts only entries pushed by showFragment, because the root fragment added in onCreate is
     * not on the back stack; zero therefore means the root screen is showing.
     */
    public int getBackStackCount() {
        return getFragmentManager().getBackStackEntryCount();
    }

    /**
     * Runs on every return to the foreground, including after the user comes back from the app
     * settings page, so the analytics event is logged each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //GAME LIVE Settings Opened
        AnalyticsEvents.logEvent("501");
    }

    /**
     * Returns the fragment on top of the back stack, or null when only the root screen is showing.
     */
    public Fragment getActiveFragment() {
        if (getBackStackCount() == 0) {
            return null;
        }

        AppLog.debug(logTag, "onCreate - getBackStackEntryCount:" + getBackStackCount());
        // The top entry's name is the tag passed to addToBackStack in showFragment, which is the
        // same tag the fragment was added with, so the name can be used directly as the lookup
        // key.
        String tag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
        AppLog.debug(logTag,"getActiveFragment:tag:" + tag);

        return getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * A dialog still showing when the activity is destroyed would leak its window, so it is
     * dismissed before the superclass tears down.
     */
    @Override
    protected void onDestroy() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * The action bar up arrow is routed to onBackPressed, so it pops one sub-screen at a time
     * instead of leaving the activity at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * With one or more back-stack entries this pops the top screen; on the root screen it closes
     * the activity. For example, root then showFragment("FRAGMENT_YOUTUBE_ACCOUNT") gives one
     * entry, so the first back press returns to the root and the second finishes.
     */
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getActiveFragment();

        if (currentFragment != null) {
            switch (currentFragment.getTag()) {
                default:
                    break;
            }
            getFragmentManager().popBackStack();
        } else {
            // Unless the activity was opened with the game-tools extra, the pre-stream panel
            // helper is called before finishing.
            if (!openedFromGameTools) {
                GameLiveUtil.showPreStreamPanelIfGame(this);
            }
            finish();
        }
    }

    /**
     * Builds the screen and adds exactly one root fragment, chosen from intent extras in a fixed
     * order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the saved flag is restored so the add branches below are skipped.
        if (savedInstanceState != null) {
            AppLog.debug(logTag, "onCreate - savedInstanceState != null");
            fragmentShown = savedInstanceState.getBoolean("deeplink");
        }

        permissionManager = SettingsManager.getInstance(getApplicationContext());

        Intent intent = getIntent();
        openedFromGameTools = intent.getBooleanExtra("pref_setting_open_from_gametools", false);

        setContentView(R.layout.activity_game_live_settings);
        setTitle(getString(R.string.DREAM_GLS_HEADER_GAME_LIVE) + " " + getString(R.string.DREAM_GLS_OPT_SETTINGS_ABB));
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (getFragmentManager() == null) {
            return;
        }
        // Extras are tested in order: about, then account A, then account B, otherwise the live
        // stream settings screen; the first true extra wins, so an intent carrying both
        // FRAGMENT_FACEBOOK_ACCOUNT and FRAGMENT_TWITTER_ACCOUNT opens only the first.
        if (intent.getBooleanExtra("FRAGMENT_ABOUT_GAME_LIVE", false)) {
            if (!fragmentShown) {
                if (aboutGameLiveFragment == null) {
                    aboutGameLiveFragment = new AboutGameLiveFragment();
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Added with add and no back-stack entry, so this fragment is the root and a back
                // press from it finishes the activity.
                transaction.add(R.id.main_content, aboutGameLiveFragment, "FRAGMENT_ABOUT_GAME_LIVE");
                // commitAllowingStateLoss commits even if state has already been saved, at the
                // cost that such a transaction can be lost if the activity is then restored.
                transaction.commitAllowingStateLoss();
                fragmentShown = true;
            }
        } else if (intent.getBooleanExtra("FRAGMENT_FACEBOOK_ACCOUNT", false)) {
            if (!fragmentShown) {
                if (facebookAccountFragment == null) {
                    facebookAccountFragment = new FacebookSettingFragment();
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.main_content, facebookAccountFragment, "FRAGMENT_FACEBOOK_ACCOUNT");
                transaction.commitAllowingStateLoss();
                fragmentShown = true;
            }
        } else if (intent.getBooleanExtra("FRAGMENT_TWITTER_ACCOUNT", false)) {
            if (!fragmentShown) {
                if (twitterAccountFragment == null) {
                    twitterAccountFragment = new TwitterSettingsFragment();
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.main_content, twitterAccountFragment, "FRAGMENT_TWITTER_ACCOUNT");
                transaction.commitAllowingStateLoss();
                fragmentShown = true;
            }
        } else {
            if (!fragmentShown) {
                if (liveStreamSettingsFragment == null) {
                    liveStreamSettingsFragment = new LiveStreamSettingsFragment();
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.main_content, liveStreamSettingsFragment, "FRAGMENT_LIVE_STREAM_SETTINGS");
                transaction.commitAllowingStateLoss();
                // Only the default root branch sets the task label shown in the recents screen.
                setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.DREAM_GLS_BUTTON_GAME_LIVE_15)));
                fragmentShown = true;
            }
        }
    }

    /**
     * Saves the root-added flag, the current permission list, and the active dialog's type by enum
     * name.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("deeplink", fragmentShown);
            outState.putStringArray("SAVED_STATE_RUNTIME_PERMISSIONS", runtimePermissions);
        }
        // The dialog type is stored only while a dialog is actually on screen, so a dismissed
        // dialog is not brought back after recreation.
        if (outState != null && alertDialog != null && alertDialog.isShowing() && activeAlertDialog != null) {
            outState.putString("SAVED_STATE_ACTIVE_ALERT_DIALOG", activeAlertDialog.name());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the permission list first, because a restored dialog builds its permission view
     * from runtimePermissions.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppLog.debug(logTag, "onRestoreInstanceState");
        runtimePermissions = savedInstanceState.getStringArray("SAVED_STATE_RUNTIME_PERMISSIONS");
        if (savedInstanceState.containsKey("SAVED_STATE_ACTIVE_ALERT_DIALOG")) {
            // activeAlertDialog starts null in the new instance, so showAlertDialog does not
            // return early and rebuilds the saved dialog.
            showAlertDialog(Constants.ALERT_DIALOGS.valueOf(savedInstanceState.getString("SAVED_STATE_ACTIVE_ALERT_DIALOG")));
        }
    }

    /**
     * Replaces the content container with the screen named by tag and records the change on the
     * back stack under that same tag, so a back press restores the previous screen.
     */
    public void showFragment(String tag) {
        Fragment fragment;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        switch (tag) {
            case "FRAGMENT_ABOUT_GAME_LIVE":
                aboutGameLiveFragment = new AboutGameLiveFragment();
                transaction.replace(R.id.main_content, aboutGameLiveFragment, tag);
                break;
            // Both "TOOLS" screens receive an isTools=true argument; their fragment instances are
            // not kept in fields.
            case "FRAGMENT_TERMS_AND_CONDITIONS_TOOLS":
                fragment = new TermsAndConditionsFragment();
                Bundle bundleTC = new Bundle();
                bundleTC.putBoolean("isTools", true);
                fragment.setArguments(bundleTC);
                transaction.replace(R.id.main_content, fragment, tag);
                break;
            case "FRAGMENT_OPEN_SOURCE_LICENSE_TOOLS":
                fragment = new OpenSourceLicenseFragment();
                Bundle bundleOSL = new Bundle();
                bundleOSL.putBoolean("isTools", true);
                fragment.setArguments(bundleOSL);
                transaction.replace(R.id.main_content, fragment, tag);
                break;
            case "FRAGMENT_LIVE_STREAM_SETTINGS":
                // The live stream settings fragment is reused when one already exists, unlike the
                // account screens, which get a new instance each time.
                if (liveStreamSettingsFragment == null) {
                    liveStreamSettingsFragment = new LiveStreamSettingsFragment();
                }
                transaction.replace(R.id.main_content, liveStreamSettingsFragment, tag);
                break;
            case "FRAGMENT_IQIYI_ACCOUNT":
                IqiyiSettingsFragment iqiyiAccountFragment = new IqiyiSettingsFragment();
                transaction.replace(R.id.main_content, iqiyiAccountFragment, tag);
                break;
            case "FRAGMENT_YOUTUBE_ACCOUNT":
                youtubeAccountFragment = new YoutubeSettingsFragment();
                transaction.replace(R.id.main_content, youtubeAccountFragment, tag);
                break;
            case "FRAGMENT_TWITCH_ACCOUNT":
                TwitchSettingsFragment twitchAccountFragment = new TwitchSettingsFragment();
                transaction.replace(R.id.main_content, twitchAccountFragment, tag);
                break;
            case "FRAGMENT_FACEBOOK_ACCOUNT":
                facebookAccountFragment = new FacebookSettingFragment();
                transaction.replace(R.id.main_content, facebookAccountFragment, tag);
                break;
            case "FRAGMENT_FACEBOOK_CHANNEL_ACCOUNT":
                facebookChannelFragment = new FacebookChannelFragment();
                transaction.replace(R.id.main_content, facebookChannelFragment, tag);
                break;
            case "FRAGMENT_TWITTER_ACCOUNT":
                twitterAccountFragment = new TwitterSettingsFragment();
                transaction.replace(R.id.main_content, twitterAccountFragment, tag);
                break;
            case "FRAGMENT_GAME_SNS":
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                gameSnsFragment = SnsAccountFragment.newInstance();
                transaction.replace(R.id.main_content, gameSnsFragment, tag);
                break;
            // The three privacy screens use one fragment class and differ only by the stream
            // server passed under "key_access_method".
            case "FRAGMENT_IQIYI_PRIVACY":
                PrivacySettingsFragment iqiyiPrivacyFragment = new PrivacySettingsFragment();
                Bundle iqiyiPrivacyFragmentBundle = new Bundle();
                iqiyiPrivacyFragmentBundle.putSerializable("key_access_method", Constants.STREAM_SERVER.IQIYI);
                iqiyiPrivacyFragment.setArguments(iqiyiPrivacyFragmentBundle);
                transaction.replace(R.id.main_content, iqiyiPrivacyFragment, tag);
                break;
            case "FRAGMENT_FACEBOOK_PRIVACY":
                PrivacySettingsFragment privacySettingsFragment = new PrivacySettingsFragment();
                Bundle fbPrivacyFragmentBundle = new Bundle();
                fbPrivacyFragmentBundle.putSerializable("key_access_method", Constants.STREAM_SERVER.FACEBOOK);
                privacySettingsFragment.setArguments(fbPrivacyFragmentBundle);
                transaction.replace(R.id.main_content, privacySettingsFragment, tag);
                break;
            case "FRAGMENT_YOUTUBE_PRIVACY":
                PrivacySettingsFragment youtubePrivacyFragment = new PrivacySettingsFragment();
                Bundle youtubePrivacyFragmentBundle = new Bundle();
                youtubePrivacyFragmentBundle.putSerializable("key_access_method", Constants.STREAM_SERVER.YOUTUBE);
                youtubePrivacyFragment.setArguments(youtubePrivacyFragmentBundle);
                transaction.replace(R.id.main_content, youtubePrivacyFragment, tag);
                break;
            case "FRAGMENT_TWITCH_PRIVACY":
                PrivacySettingsFragment twitchPrivacyFragment = new PrivacySettingsFragment();
                Bundle twitchPrivacyFragmentBundle = new Bundle();
                twitchPrivacyFragmentBundle.putSerializable("key_access_method", Constants.STREAM_SERVER.TWITCH);
                twitchPrivacyFragment.setArguments(twitchPrivacyFragmentBundle);
                transaction.replace(R.id.main_content, twitchPrivacyFragment, tag);
                break;
            default:
                break;
        }
        // The entry name must match the fragment tag for getActiveFragment's lookup.
        transaction.addToBackStack(tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Forwards every result to each stored fragment that is non-null, whatever the request code,
     * so each receiver gets results meant for others too; instances not kept in fields, such as
     * the Twitch and iQIYI account screens, receive nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug(logTag, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);

        if(gameSnsFragment != null){
            gameSnsFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (facebookAccountFragment != null) {
            facebookAccountFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (facebookChannelFragment != null) {
            facebookChannelFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (twitterAccountFragment != null) {
            twitterAccountFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (liveStreamSettingsFragment != null) {
            liveStreamSettingsFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (youtubeAccountFragment != null) {
            youtubeAccountFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles answers to the request made with code 102 in requestRuntimePermissions; any other
     * code is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.debug(logTag, "onRequestPermissionsResult ,requestCode=" + requestCode + ", permissions=" + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));

        boolean hasPermission;

        switch (requestCode) {
            case 102:
                // Success is judged by re-checking the whole runtimePermissions list, not by the
                // grant array, so the denied-list work runs only while some permission is still
                // missing.
                hasPermission = PermissionUtil.hasAllPermissions(getApplicationContext(), getPackageName(), runtimePermissions);

                if (!hasPermission) {
                    AppLog.info(logTag, "Some permissions not granted");
                    List<String> deniedPermissions = new ArrayList<>();

                    // Collects each permission whose matching grant result is denied. For example,
                    // permissions [A, B] with results [granted, denied] gives [B].
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (grantResult == PackageManager.PERMISSION_DENIED) {
                            deniedPermissions.add(permission);
                        }
                    }

                    // If nothing is denied, the stored request type is left unchanged.
                    if (!deniedPermissions.isEmpty()) {
                        //Check user denied permission
                        handleDeniedPermissions(deniedPermissions);
                    }
                }
                break;
            default:
                AppLog.error(logTag, "Invalid request!!!");
        }
    }

    /**
     * Returns true only when all given permissions are already granted; otherwise it starts the
     * next step of the request cycle and returns false, and the outcome arrives later through
     * onRequestPermissionsResult or a dialog button.
     */
    public boolean checkAndRequestPermissions(String[] runtimePermissions) {
        boolean hasAllPermissions = false;

        // The array is cloned, so later changes by the caller do not alter the list used by the
        // pending request and dialogs.
        this.runtimePermissions = runtimePermissions.clone();
        hasAllPermissions = PermissionUtil.hasAllPermissions(getApplicationContext(), getApplicationContext().getPackageName(), this.runtimePermissions);

        // The stored request type picks the step: the system prompt, a dialog pointing to the app
        // settings page, or a rationale dialog whose OK button requests again.
        if (!hasAllPermissions) {
            switch (permissionManager.getPermissionRequestType()) {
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
                    AppLog.error(logTag, "checkAndRequestRunTimePermissions invalid case");
            }
        }

        return hasAllPermissions;
    }

    /**
     * Requests the current runtimePermissions with code 102, which onRequestPermissionsResult
     * expects.
     */
    private void requestRuntimePermissions() {
        AppLog.info(logTag, "requestPermissions GET_ACCOUNTS");
        ActivityCompat.requestPermissions(this, runtimePermissions, 102);
    }

    //Handle denied permissions
    private void handleDeniedPermissions(List<String> deniedPermissions) {
        // Decides the request style for the next checkAndRequestPermissions call from the
        // permissions just denied.
        boolean shouldGoToApplicationSettings_AccessLocation = false;

        //1.Check for never ask again
        for (String deniedPermission : deniedPermissions) {
            // For a permission that was just denied, shouldShowRequestPermissionRationale
            // returning false means the system will not prompt for it again, so one such
            // permission is enough to switch to the app settings route.
            if (!shouldShowRequestPermissionRationale(deniedPermission)) {
                shouldGoToApplicationSettings_AccessLocation = true;
                break; //no point in checking other permissions, because once found out at least one permission user denied to see anymore prompt (Never ask again is checked)
            }
        }

        // Example: B denied with its rationale flag false gives GOTO_APP_SETTINGS, so the next
        // check shows the settings dialog; with the flag true it gives SHOW_RATIONALE.
        if (shouldGoToApplicationSettings_AccessLocation) {
            permissionManager.setPermissionRequestType(SettingsManager.PermissionRequestType.GOTO_APP_SETTINGS);
        } else {
            permissionManager.setPermissionRequestType(SettingsManager.PermissionRequestType.SHOW_RATIONALE);
        }
    }

    /**
     * Shows a dialog of the given type, replacing any other dialog on screen, and records its type
     * in activeAlertDialog.
     */
    private void showAlertDialog(Constants.ALERT_DIALOGS type) {
        // Asking for the type already on screen does nothing, so repeated checks do not stack
        // identical dialogs.
        if (activeAlertDialog != null) {
            if (activeAlertDialog == type) {
                return;
            }
        }

        // Any earlier dialog is dismissed before alertDialog is pointed at the new one.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        AppLog.debug(logTag, "showAlertDialog type=" + type);
        AlertDialog.Builder builder = new AlertDialog.Builder(GameLiveSettingsActivity.this, R.style.gamelive_dialog);
        // The cancel button is shared by both dialog types and clears the recorded type.
        builder.setNegativeButton(getString(R.string.DREAM_GLS_BUTTON_CANCEL_10),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        AppLog.debug(logTag, "AlertDialog cancelled");
                        dialog.cancel();
                        activeAlertDialog = null;
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        AppLog.debug(logTag, "AlertDialog dimissed");
                        // The dialogs are cancelable, so Back or a touch outside ends here too and
                        // must also clear the type, unless a newer dialog has replaced this one.
                        if (dialogInterface == alertDialog) {
                            activeAlertDialog = null;
                        }
                    }
                });

        switch (type) {
            case RATIONALE_REQUEST:
                // Both dialog types show the same runtimePermissions list under different
                // messages.
                builder.setView(PermissionUtil.createPermissionRationaleView(
                        getString(R.string.DREAM_GLS_POP_YOU_NEED_TO_ALLOW_THESE_PERMISSIONS_TO_USE_GAME_LIVE), GameLiveSettingsActivity.this, runtimePermissions));
                builder.setCancelable(true)
                        .setPositiveButton(getString(R.string.DREAM_GLS_BUTTON_OK_10),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        // OK on the rationale dialog asks the system again with
                                        // the same permission list.
                                        requestRuntimePermissions();
                                        dialog.cancel();
                                        activeAlertDialog = null;
                                    }
                                });
                break;
            case SETTINGS_APPINFO:
                builder.setView(PermissionUtil.createPermissionRationaleView(
                        getString(R.string.DREAM_GLS_POP_ALLOW_THE_FOLLOWING_PERMISSIONS_IN_SETTINGS_C), GameLiveSettingsActivity.this, runtimePermissions));
                builder.setCancelable(true)
                        .setPositiveButton(getString(R.string.DREAM_GLS_BUTTON_OK_10),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        //Goto settings
                                        Intent i = new Intent();
                                        // Opens the system details page for this app's own
                                        // package, where the user can grant the permissions by
                                        // hand.
                                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        i.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(i);
                                        dialog.cancel();
                                        activeAlertDialog = null;
                                    }
                                });
                break;
            default:
                AppLog.error(logTag, "Invalid info!!!");
                break;
        }
        //Create and show dialog
        alertDialog = builder.create();
        // The type is recorded before show so a save that happens while the dialog is up can store
        // it.
        activeAlertDialog = type;
        // Window attributes can only be changed once the dialog has been created, so the
        // background and width are applied to the built dialog.
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.drawable_rounded_dialog);
        alertDialog.show();

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        // The width is fixed at 280 dp converted to pixels for this display, whatever the screen
        // size.
        lp.width = UiUtil.dpToPx(this, 280.0);
        alertDialog.getWindow().setAttributes(lp);
    }
}
