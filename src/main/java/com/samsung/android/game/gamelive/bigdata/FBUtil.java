/*
 * Sends Firebase Analytics events and user properties through static methods that share one
 * `mFirebaseAnalytics` instance. `initialize` must run first. Until it does, or whenever
 * `DeviceUtil` reports a debug build, every sending method returns without doing anything.
 * `sendLaunchEvent` compares the app's current version code with the one saved through
 * `PreferenceHelper`. It sends either a first-open or an update event through `sendLog`, tags the
 * user with the build type through `setUserProperty`, and then saves the current version code and
 * name for the next launch.
 */
package com.samsung.android.game.gamelive.bigdata;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.PreferenceHelper;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.VersionUtil;

public class FBUtil {

    /**
     * Tag passed to every `SLog` call in this class.
     */
    private static final String TAG = "GameLive-FBUtil";

    /**
     * Stays null until `initialize` runs. `isFirebaseAvailable` treats null as off, so any event
     * or property sent before initialization is dropped without an error.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;

    /**
     * Preference keys under which `sendLaunchEvent` saves the last seen version. The stored code
     * decides whether a first-open event, an update event or no event is sent.
     */
    public static final String SHARED_PREF_FB_CURRENT_APP_VERSION_CODE = "SHARED_PREF_FB_CURRENT_APP_VERSION_CODE";
    public static final String SHARED_PREF_FB_CURRENT_APP_VERSION_NAME = "SHARED_PREF_FB_CURRENT_APP_VERSION_NAME";

    /**
     * Event names and parameter keys handed to `logEvent`. The string value is what reaches the
     * reports, not the constant name, so editing a value starts a separate event or parameter.
     */
    public static final String Event_live_stream_success = "live_streams_success";
    public static final String Event_live_stream_fail = "live_streams_fail";
    public static final String Event_live_stream_fail_perm_denied = "live_streams_fail_permission_denied";
    public static final String Event_app_launch = "app_launch";
    public static final String Event_app_first_open = "app_first_open";
    public static final String Event_app_update = "app_update";
    public static final String FB_PARAM_VERSION_NAME = "version_name";
    public static final String FB_PARAM_VERSION_CODE = "version_code";
    public static final String FB_PARAM_STREAM_LAUNCH_ORIGIN = "launch_origin";
    public static final String FB_PARAM_STREAM_SERVER = "stream_server";
    public static final String FB_PARAM_STREAM_STREAMING_COUNT_CATEGORY = "streaming_count_category";
    public static final String FB_PARAM_STREAM_STOP_REASON = "stream_stop_reason";
    public static final String FB_PARAM_STREAM_ORIENTATION_INITAL = "orientation_initial";
    public static final String FB_PARAM_STREAM_ORIENTATION_CHANGED = "orientation_changed";
    public static final String FB_PARAM_STREAM_PKG_NAME = "package_name";
    public static final String FB_PARAM_STREAM_IS_STREAM_SUCCESS = "stream_success";
    public static final String FB_PARAM_STREAM_DURATION = "duration";
    public static final String FB_PARAM_STREAM_SAVE_TO_PHONE = "save_to_phone";
    public static final String FB_PARAM_STREAM_AUDIO_OPTION = "audio_option";

    public static final String FABRIC_CUSTOM_KEY_STREAM_SERVER = "stream_server";
    private static final String FABRIC_CUSTOM_KEY_RECORDER_STATUS = "recorder_status";
    private static final String FABRIC_CUSTOM_KEY_LIVEEVENT_STATUS = "live_event_status";

    public static final String UserProp_build_type = "build_type";

    public static void initialize(Context context) {

        // Later calls keep the first instance, so only the Context from the first call is used.
        if(mFirebaseAnalytics == null) {

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

            // The field is assigned just above, so `isFirebaseAvailable` here reduces to the
            // debug-build check: a debug build turns off both analytics and crash collection.
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(isFirebaseAvailable());
            FirebaseCrash.setCrashCollectionEnabled(isFirebaseAvailable());
        }

    }

    public static void initializeCrashlytics(Context context){
    }

    public static void sendLog(String logId, Bundle bundle) {

        // Besides skipping debug builds, this keeps `logEvent` from being called on a null
        // instance before `initialize`.
        if(!isFirebaseAvailable())
            return;

        // Only the event name is checked; the bundle is passed on as given, including when it is
        // null.
        if(logId==null){
            SLog.e(TAG, "logId is null : "+logId);
            return;
        }

        SLog.d(TAG, "sendLog "+ logId +", bundle="+bundle);

        mFirebaseAnalytics.logEvent(logId, bundle);
    }

    public static void setCustomCrashlyticsData(String key, String data){
    }

    public static void setCustomCrashlyticsData(String key, int data){
    }

    public static void setCrashlyticsLiveEventStatus(LvbServiceController.EventState status){
    }

    public static void setCrashlyticsRecordingStatus(LvbServiceController.RecordingState status){
    }

    public static void sendLaunchEvent(Context context) {

        if(!isFirebaseAvailable())
            return;

        int currentVersionCode = VersionUtil.getVersionCode(context);
        String currentVersionName = VersionUtil.getVersionName(context);

        // Worked cases: stored 0 gives a first-open event; stored 17 with current 18 gives an
        // update event; stored 18 with current 18 sends and writes nothing.
        int previousVersionCode = PreferenceHelper.getInt(context, SHARED_PREF_FB_CURRENT_APP_VERSION_CODE);

        // A stored code of 0 is read as "never launched". Saving the current code here means the
        // next launch with the same version takes neither branch.
        if(previousVersionCode == 0)
        {
            Bundle bundle = new Bundle();
            bundle.putString(FBUtil.FB_PARAM_VERSION_NAME, currentVersionName);
            bundle.putInt(FBUtil.FB_PARAM_VERSION_CODE, currentVersionCode);

            FBUtil.sendLog(FBUtil.Event_app_first_open, bundle);
            setUserProperty(FBUtil.UserProp_build_type, Build.TYPE);

            PreferenceHelper.putInt(context, SHARED_PREF_FB_CURRENT_APP_VERSION_CODE, currentVersionCode);
            PreferenceHelper.putString(context, SHARED_PREF_FB_CURRENT_APP_VERSION_NAME, currentVersionName);
        }else if(currentVersionCode != previousVersionCode)
        {
            // This branch runs for any code that differs, so a downgrade (current below stored)
            // also sends `app_update`. Only the activation step further down requires the code to
            // have risen.
            Bundle bundle = new Bundle();
            bundle.putString(FBUtil.FB_PARAM_VERSION_NAME, currentVersionName);
            bundle.putInt(FBUtil.FB_PARAM_VERSION_CODE, currentVersionCode);

            FBUtil.sendLog(FBUtil.Event_app_update, bundle);
            setUserProperty(FBUtil.UserProp_build_type, Build.TYPE);

            // Saving before the settings checks means the early return below still leaves the new
            // version recorded.
            PreferenceHelper.putInt(context, SHARED_PREF_FB_CURRENT_APP_VERSION_CODE, currentVersionCode);
            PreferenceHelper.putString(context, SHARED_PREF_FB_CURRENT_APP_VERSION_NAME, currentVersionName);

            SettingsManager settingsManager = SettingsManager.getInstance(context);

            // Upgrading to this specific version marks YouTube live as activated for users with a selected account
            if (currentVersionCode > previousVersionCode
                    && currentVersionCode == 10600018) {

                // Returning here only skips the activation flag, since the event, user property
                // and preferences are already done.
                if (settingsManager == null)
                    return;

                if (settingsManager.getAccount(Constants.STREAM_SERVER.YOUTUBE) != null)
                    settingsManager.setYoutubeLiveActivationCompleted(true);
            }

        }

    }

    public static void setUserProperty(String group, String property) {

        if(!isFirebaseAvailable())
            return;

        // The check only writes a log line; execution goes on to `setUserProperty` with the same
        // values.
        if(group==null || property==null) {
            SLog.e(TAG, "group : " + group + " / property : " + property);
        }

        mFirebaseAnalytics.setUserProperty(group,property);
        SLog.d(TAG, "UserProperty is changed - group : " + group + " / property : " + property);

    }

    private static boolean isFirebaseAvailable() {
        // True only after `initialize` has set the instance and only on a non-debug build.
        return mFirebaseAnalytics != null && !DeviceUtil.isDebugBuild();
    }
}
