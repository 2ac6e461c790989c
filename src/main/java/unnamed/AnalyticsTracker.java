/*
 * Sends app analytics events to Firebase Analytics, using a single static FirebaseAnalytics
 * instance created on the first call to init. Every sending path goes through isEnabled, which is
 * false until init has run and is always false on a debug build. Before init, or on debug builds,
 * events are dropped without error. logVersionEvent compares the app's version code with one kept
 * in preferences, logs a first-open or update event, and then stores the new version. The
 * state-change, settings, start and user-property hooks have empty bodies.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.samsung.android.game.gamelive.utility.PreferenceHelper;
import com.samsung.android.game.gamelive.utility.VersionUtil;

public class AnalyticsTracker {

    private final static String TAG = "GameLive-FBUtil";

    /**
     * Stays null until init runs. A null value here makes isEnabled return false, which turns
     * every logging method into a no-op.
     */
    private static FirebaseAnalytics analytics = null;

    /**
     * Synchronized and guarded by the null check, so the instance is created once even if init is
     * called from several threads or more than once.
     */
    public static synchronized void init(Context context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
            // analytics is assigned on the line above before isEnabled is called. That makes the
            // result here depend only on the debug-build check; if the two steps were swapped,
            // collection would always be switched off.
            analytics.setAnalyticsCollectionEnabled(isEnabled());
            FirebaseCrash.setCrashCollectionEnabled(isEnabled());
        }
    }

    private static boolean isEnabled() {
        return analytics != null && DeviceUtil.isDebugBuild() == false;
    }

    /**
     * A null logId is reported to the app log and not sent. The bundle is passed through
     * unchanged, even when it is null.
     */
    public static void logEvent(final String logId, final Bundle bundle) {
        if (isEnabled()) {
            if (logId == null) {
                AppLog.error(TAG, "logId is null ");
            } else {
                AppLog.debug(TAG, "sendLog " + logId + ", bundle=" + bundle);
                analytics.logEvent(logId, bundle);
            }
        }
    }

    public static void onStateChanged(LvbServiceController.RecordingState state) {
    }

    public static void onSettingsChanged(LvbServiceController.EventState state) {
    }

    public static void onStart(Context context) {
    }

    public static void logVersionEvent(Context context) {
        if (isEnabled()) {
            final int versionCode = VersionUtil.getVersionCode(context);
            final String versionName = VersionUtil.getVersionNameSafe(context);
            // A stored value of 0 is taken to mean no version has been recorded yet, which makes
            // this the first open.
            final int old = PreferenceHelper.getInt(context, "SHARED_PREF_FB_CURRENT_APP_VERSION_CODE");
            if (old == 0) {
                final Bundle bundle = new Bundle();
                bundle.putString("version_name", versionName);
                bundle.putInt("version_code", versionCode);
                logEvent("app_first_open", bundle);
                setUserProperty("build_type", Build.TYPE);
                PreferenceHelper.putInt(context, "SHARED_PREF_FB_CURRENT_APP_VERSION_CODE", versionCode);
                PreferenceHelper.putString(context, "SHARED_PREF_FB_CURRENT_APP_VERSION_NAME", versionName);
            } else {
                // Logs only when the version code has changed: a stored 120 with a current 121
                // logs app_update and stores 121, while a stored 121 with a current 121 logs
                // nothing. The stored version name is written here but is not read in this method.
                if (versionCode != old) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("version_name", versionName);
                    bundle.putInt("version_code", versionCode);
                    logEvent("app_update", bundle);
                    setUserProperty("build_type", Build.TYPE);
                    PreferenceHelper.putInt(context, "SHARED_PREF_FB_CURRENT_APP_VERSION_CODE", versionCode);
                    PreferenceHelper.putString(context, "SHARED_PREF_FB_CURRENT_APP_VERSION_NAME", versionName);
                }
            }
        }
    }

    private static void setUserProperty(final String group, final String property) {
        if (isEnabled()) {
            AppLog.debug(TAG, "group : " + group + " / property : " + property);
            // With a null group the property is not set, but the "changed" debug line below is
            // still written.
            if (group != null) {
                analytics.setUserProperty(group, property);
            }
            AppLog.debug(TAG, "UserProperty is changed - group : " + group + " / property : " + property);
        }
    }

    public static void onUserProperty(final String key, final String value) {
    }

}
