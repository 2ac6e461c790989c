/*
 * Owns the app's floating overlays: a summary panel, a pre-stream panel, a satellite toolkit, a
 * chat overlay and a terms view, plus dialogs and text notifications keyed by title. Each panel
 * kind has its own field. Every panel except the satellite also stores its root View in viewMap
 * under the VIEW_ID's toString, and dialogs are stored there under their WINDOW_TITLE. addView
 * creates a panel only when its field is null, and removeView hides the panel and clears the
 * field. The map is used to look views up, hide or unhide them, and refuse duplicate dialogs. The
 * instance lives until deleteInstance drops it.
 */
package com.samsung.android.game.gamelive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.game.gamelive.constant.Constants.VIEW_ID;
import com.samsung.android.game.gamelive.toolkit.ToolkitController;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;

import java.util.HashMap;
import java.util.Map;

import unnamed.AnalyticsEvents;
import unnamed.AppPrefs;
import unnamed.ChatOverlay;
import unnamed.NoticeDialogView;
import unnamed.PreStreamPanel;
import unnamed.SummaryPanel;
import unnamed.TextNotificationPanel;
import unnamed.TosView;

public final class FloatingViewManager {
    private static FloatingViewManager instance;
    /**
     * Panel keys and dialog titles share this one map, so a dialog whose title equals a panel key
     * would be treated as that panel.
     */
    private HashMap<String, View> viewMap;
    private Context context;

    private TosView disclaimerView;
    private PreStreamPanel prestreamPanel;
    /**
     * The satellite's view is never put in viewMap. hideAllViews and unhideAllViews reach it only
     * through pause and resume.
     */
    private ToolkitController satelliteView;
    private SummaryPanel summaryPanel;
    private ChatOverlay chatWindow;

    private FloatingViewManager(Context c) {
        AppLog.info("GameLive-FloatingViewManager", "new Instance");
        context = c;
        viewMap = new HashMap<String, View>();
    }

    public static synchronized FloatingViewManager getInstance(Context c) {
        AppLog.info("GameLive-FloatingViewManager", "getInstance");
        if (instance == null) {
            // The first Context is kept; later calls ignore their argument until deleteInstance
            // resets the instance.
            instance = new FloatingViewManager(c);
        }
        return instance;
    }

    public static synchronized void deleteInstance() {
        AppLog.info("GameLive-FloatingViewManager", "deleteInstance");
        // This only drops the reference: overlays still on screen are not removed here.
        instance = null;
    }

    /**
     * True pauses the satellite and false resumes it. Nothing happens until STREAM_SATELLITE has
     * been added.
     */
    public void applySatelliteOption(boolean value, long curtime) {
        if (satelliteView != null) {
            if (value) {
                satelliteView.pauseStreaming();
            } else {
                satelliteView.resumeStreaming();
            }
        }
    }

    /**
     * This has the same effect as applySatelliteOption(false).
     */
    public void refreshSatellite() {
        if (satelliteView != null) {
            satelliteView.resumeStreaming();
        }
    }

    public synchronized void addView(VIEW_ID viewCode) {
        AppLog.info("GameLive-FloatingViewManager", "addView viewCode=" + viewCode.toString());

        switch (viewCode) {
            case STREAM_SUMMARY_PANEL:
                // removeAllViews runs removeView for every VIEW_ID, including this one, so
                // summaryPanel is always null afterwards. A fresh summary panel is therefore
                // created on every call.
                removeAllViews();
                if (summaryPanel == null) {
                    summaryPanel = new SummaryPanel(context);
                    summaryPanel.show2();
                    viewMap.put(viewCode.toString(), summaryPanel.getView());
                }
                AnalyticsEvents.logEvent("701");
                break;

            case PRESTREAM_PANEL:
                if (prestreamPanel == null) {
                    prestreamPanel = new PreStreamPanel(context);
                    prestreamPanel.show();
                    AnalyticsEvents.logEvent("201");
                    viewMap.put(viewCode.toString(), prestreamPanel.getView());
                }
                break;

            case STREAM_SATELLITE:
                if (satelliteView == null) {
                    satelliteView = new ToolkitController(context);
                    if (satelliteView != null) {
                        satelliteView.showHandle(111, true, true);
                    }
                }
                // The event is logged on every call, even when the satellite already existed,
                // whereas the pre-stream and terms events are logged only on creation.
                AnalyticsEvents.logEvent("601");
                break;

            case STREAM_CHAT_WINDOW:
                if (chatWindow == null) {
                    chatWindow = new ChatOverlay(context);
                    chatWindow.show();
                    viewMap.put(viewCode.toString(), chatWindow.getPanelView());
                }
                break;

            case DISCLAIMER_WELCOME:
                if (disclaimerView == null) {
                    disclaimerView = new TosView(context);
                    disclaimerView.showView();
                    AnalyticsEvents.logEvent("401");
                    viewMap.put(viewCode.toString(), disclaimerView.getView());
                }
                break;

            // NO_PROFILE shows nothing; it removes the camera and profile image entries, as
            // removeProfileViews does.
            case NO_PROFILE:
                removeView(VIEW_ID.CAMERA);
                removeView(VIEW_ID.PROFILE_IMAGE);
                break;

            default:
                break;
        }
    }

    public synchronized void removeView(VIEW_ID viewCode) {
        AppLog.info("GameLive-FloatingViewManager", "removeView viewCode=" + viewCode.toString());
        // The map entry is dropped first, for any viewCode, including codes with no panel field
        // below such as CAMERA.
        viewMap.remove(viewCode.toString());

        switch (viewCode) {
            case STREAM_SUMMARY_PANEL:
                if (summaryPanel != null) {
                    summaryPanel.hide();
                    summaryPanel = null;
                }
                break;

            case PRESTREAM_PANEL:
                if (prestreamPanel != null) {
                    prestreamPanel.hide();
                    prestreamPanel = null;
                }
                break;

            case STREAM_SATELLITE:
                if (satelliteView != null) {
                    satelliteView.destroyController(true);
                    satelliteView = null;
                }
                break;

            case STREAM_CHAT_WINDOW:
                if (chatWindow != null) {
                    chatWindow.hide();
                    chatWindow = null;
                }
                break;

            case DISCLAIMER_WELCOME:
                if (disclaimerView != null) {
                    disclaimerView.hideView();
                    disclaimerView = null;
                }
                break;

            default:
                break;
        }
    }

    /**
     * params is used only for the chat window; the summary panel just refreshes itself.
     */
    public synchronized void updateViewLayout(VIEW_ID viewCode, WindowManager.LayoutParams params) {
        switch (viewCode) {
            case STREAM_SUMMARY_PANEL:
                if (summaryPanel != null) {
                    summaryPanel.refreshView();
                }
                break;

            case STREAM_CHAT_WINDOW:
                if (chatWindow != null) {
                    chatWindow.updateLayout(params);
                }
                break;

            default:
                break;
        }
    }

    public void addDialogView(Bundle dialogBundle, NoticeDialogView.DialogListener listener) {
        AppLog.info("GameLive-FloatingViewManager", "addDialogView, +" + dialogBundle.getString("WINDOW_TITLE"));
        String title = dialogBundle.getString("WINDOW_TITLE");

        // If a view with this title is already in the map, the request is ignored, so each title
        // shows at most one dialog.
        if (!viewMap.containsKey(title)) {
            NoticeDialogView dialogView = new NoticeDialogView(context, dialogBundle);
            dialogView.setListener2(listener);
            dialogView.show();

            AppLog.info("GameLive-FloatingViewManager", "added");
            viewMap.put(title, dialogView.getView());
        }
    }

    public void removeDialogView(String title) {
        AppLog.info("GameLive-FloatingViewManager", "removeDialogView " + title);
        removeViewByTitle(title);
    }

    public void showAccountBlockedDialog() {
        Bundle bundleForDialog = new Bundle();
        bundleForDialog.putString("DIALOG_TYPE", NoticeDialogView.NoticeType.ALERT_DIALOG.name());
        bundleForDialog.putString("WINDOW_TITLE", "Account Blocked");
        // The same title string is the map key, the key removed in onCancel, and the
        // nextViewOnFail extra.
        bundleForDialog.putString("TITLE", context.getString(R.string.DREAM_GLS_TPOP_LIVE_STREAM_STOPPED));
        bundleForDialog.putString("CONTENT", context.getString(R.string.MIDS_GLS_ACCOUNT_BLOCKED));
        bundleForDialog.putString("OK_TEXT", context.getString(R.string.MIDS_GLS_CHANGE_ACCOUNT));
        bundleForDialog.putString("CANCEL_TEXT", context.getString(R.string.DREAM_GLS_BUTTON_CANCEL_10));

        // The settings instance is captured now and read when the user confirms.
        final SettingsManager settings = SettingsManager.getInstance(context);

        addDialogView(bundleForDialog, new NoticeDialogView.DialogListener() {
            @Override
            public void onConfirm(View view) {
                AppLog.debug("GameLive-FloatingViewManager", "onClickOK");

                Intent i = GameLiveUtil.createMainActivityIntent(context);

                // Both an intent and a selected stream server are needed. Otherwise a toast is
                // shown and the cancel path runs. On success the dialog stays in place while the
                // account chooser opens, with STREAM_SATELLITE as the next view.
                if (i != null && settings.getStreamServer() != null) {
                    i.setAction("INTENT_ACTION_ACCOUNT_CHOOSER");
                    i.putExtra("channelName", settings.getStreamServer().name());
                    i.putExtra("nextView", VIEW_ID.STREAM_SATELLITE.name());
                    i.putExtra("nextViewOnFail", "Account Blocked");
                    context.startActivity(i);
                } else {
                    AppLog.error("GameLive-FloatingViewManager", "null intent received or selected stream server is null");
                    GameLiveUtil.showToast(context, context.getString(R.string.DREAM_GLS_TPOP_COULDNT_SIGN_IN_TRY_AGAIN));
                    onCancel(view);
                }
            }

            @Override
            public void onCancel(View v) {
                AppLog.debug("GameLive-FloatingViewManager", "onCancel");
                removeDialogView("Account Blocked");
                // After a cancel, the dialog is removed and the pre-stream panel is shown; it is
                // created only if not already present.
                addView(VIEW_ID.PRESTREAM_PANEL);
            }
        });
    }

    public void addTextNotificationView(Bundle dialogBundle, TextNotificationPanel.TextNotificationListener listener) {
        AppLog.info("GameLive-FloatingViewManager", "addTextNotificationView, +" + dialogBundle.getString("WINDOW_TITLE"));
        String title = dialogBundle.getString("WINDOW_TITLE");

        // Notifications use the same duplicate check and the same map as dialogs, so a
        // notification and a dialog cannot share a title.
        if (!viewMap.containsKey(title)) {
            TextNotificationPanel dialogView = new TextNotificationPanel(context, dialogBundle);
            dialogView.setListener(listener);
            dialogView.show();

            AppLog.info("GameLive-FloatingViewManager", "added");
            viewMap.put(title, dialogView.getView());
        }
    }

    private void removeViewByTitle(String title) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Only a view that isShown reports as visible is detached and unmapped. A view that is
        // GONE, or whose parent is hidden, stays in viewMap.
        View viewtoRemove = viewMap.get(title);

        if (viewtoRemove != null && viewtoRemove.isShown()) {
            AppLog.info("GameLive-FloatingViewManager", "removing");
            wm.removeView(viewtoRemove);
            viewMap.remove(title);
        }
    }

    public View getView(String title) {
        return viewMap.get(title);
    }

    public synchronized View getViewById(VIEW_ID viewCode) {
        return viewMap.get(viewCode.toString());
    }

    public void removeAllViews() {
        AppLog.info("GameLive-FloatingViewManager", "removeAllViews");
        // removeView works with the toString key, so the entry stored under name() is cleared here
        // as well.
        for (VIEW_ID id : VIEW_ID.values()) {
            removeView(id);
            if (viewMap.containsKey(id.name())) {
                viewMap.remove(id.name());
            }
        }
        // Iterate over a copy, since removing a dialog also removes it from viewMap
        for (Map.Entry<String, View> entry : new HashMap<>(viewMap).entrySet()) {
            // Dialog views that are not currently shown stay in the map, because removeViewByTitle
            // skips them.
            removeDialogView(entry.getKey());
        }
    }

    public void hideAllViews() {
        AppLog.info("GameLive-FloatingViewManager", "hideAllViews");
        for (VIEW_ID id : VIEW_ID.values()) {
            // Only keys equal to a VIEW_ID name are affected. Dialogs and notifications stored
            // under other titles stay visible.
            if (viewMap.containsKey(id.name())) {
                viewMap.get(id.name()).setVisibility(View.GONE);
            }
        }
        // The satellite has no map entry, so it is paused here instead of being hidden;
        // unhideAllViews resumes it the same way.
        if (satelliteView != null) satelliteView.pauseStreaming();
    }

    public void unhideAllViews() {
        AppLog.info("GameLive-FloatingViewManager", "unHideAllViews");
        for (VIEW_ID id : VIEW_ID.values()) {
            if (viewMap.containsKey(id.name())) {
                viewMap.get(id.name()).setVisibility(View.VISIBLE);
            }
        }
        if (satelliteView != null) satelliteView.resumeStreaming();
    }

    public void removeProfileViews() {
        AppLog.info("GameLive-FloatingViewManager", "removeProfileViews");
        removeView(VIEW_ID.CAMERA);
        removeView(VIEW_ID.PROFILE_IMAGE);
    }

    public String getSelectedChannelName() {
        // This returns AppPrefs' profile image value when the profile image option is enabled, and
        // null otherwise.
        return AppPrefs.isProfileImageEnabled(context) ? AppPrefs.getProfileImage(context) : null;
    }
}
