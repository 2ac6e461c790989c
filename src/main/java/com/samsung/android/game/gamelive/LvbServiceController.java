/*
 * Drives one live-broadcast service at a time (YOUTUBE, TWITCH, IQIYI or FACEBOOK) through a
 * service manager, and couples it with local screen recording. Callers initialize with a server,
 * select an account, set a resolution, create the event, prepare and start the recorder, start the
 * event and finally end it. The manager answers through onReceiveEventStatus and
 * onReceiveChatMessages; these update eventState and post listener dispatch to a dedicated
 * callback thread. Three static copy-on-write listener lists are shared across the single instance
 * and dropped by destroyInstance. Recording runs either through ScreenRecorder or through a
 * fallback toggle, chosen once at construction.
 */
package com.samsung.android.game.gamelive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import com.ixdeno.gamecastlib.GameCastError;
import com.ixdeno.gamecastlib.ICallback;
import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionData;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.samsung.android.game.gamelive.utility.FileSystemUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.MediaRecorderOptions;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.LVBManagerFactory;
import com.sec.lvb.manager.model.ChatMessageList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPrefs;
import unnamed.AnalyticsTracker;
import unnamed.ToggleManager;

/**
 * Only one instance exists at a time, obtained through getInstance. It implements the manager
 * listener so that initialize can hand this object to setListener and receive every status,
 * statistics and chat callback.
 */
public final class LvbServiceController implements ILVBManagerListener{

    private static final String TAG = "GameLive-LVBServiceController";

    /**
     * Created lazily under the class lock in getInstance and forgotten by destroyInstance, which
     * lets the next getInstance build a fresh controller.
     */
    private static LvbServiceController instance = null;
    /**
     * Thread whose looper backs callbackHandler. Each construction starts a new one, and
     * destroyInstance quits it.
     */
    private static HandlerThread callbackThread = null;
    /**
     * These three lists are static and volatile so that destroyInstance can swap them to null and
     * other threads see it. Copy-on-write lists let registration run while a dispatch is
     * iterating.
     */
    private static volatile List<StreamStatusListener> streamStatusListeners = null;
    private static volatile List<ChatMessageListener> chatMessageListeners = null;
    private static volatile List<StatisticsListener> statisticsListeners = null;
    /**
     * Passed to receiveLiveChatFeed both when the feed is turned on in initialize and when it is
     * turned off in release.
     */
    private final int chatFeedTimeoutMs = 5000;
    /**
     * Passed to receiveEventStatistics with the same pairing as the chat timeout above.
     */
    private final int statisticsTimeoutMs = 10000;
    /**
     * Null before initialize and after release. createEvent, startEvent, getInfo, onActivityResult
     * and resumeEvent call it without a check, so they need a successful initialize first.
     */
    private ILVBManager lvbManager;
    /**
     * Every listener dispatch is posted here, so listeners run one at a time on the callback
     * thread, in posting order.
     */
    private Handler callbackHandler;
    /**
     * activity and uiHandler are set by selectAccountFromActivity. The select-account handling
     * uses them to finish the chooser, and they are cleared once it is finished.
     */
    private Activity activity;
    private Handler uiHandler;
    /**
     * Picks what finishAccountActivity shows after a sign-in that has no failing pending action.
     */
    private String sourceView;
    /**
     * Moves NONE, CREATING, CREATED, STARTING, STARTED, ENDED, with CREATE_FAIL or START_FAIL on
     * failure. createEvent, startEvent and endEvent set some values, and the status handlers set
     * the rest.
     */
    private EventState eventState;
    private RecordingState recordingState;
    private Context context;
    /**
     * Defaults until setResolution runs; orientation is re-read from the screen on each
     * setResolution call.
     */
    private MediaRecorderOptions.Resolution resolution = MediaRecorderOptions.Resolution.RES_720p_1280x720;
    private Constants.ORIENTATION orientation = Constants.ORIENTATION.LANDSCAPE;
    private boolean recorderPrepared = false;
    /**
     * Server of the current manager. initialize compares against it to skip rebuilding, and most
     * status handlers branch on it.
     */
    private Constants.STREAM_SERVER streamServer;
    /**
     * Null until setResolution. createEvent and buildMetadata read its sizes, so setResolution
     * must come before them.
     */
    private MediaRecorderOptions streamSettings;
    /**
     * Set once in the constructor. startRecorder, stopRecorder, prepareRecorder and the
     * stream-active handling all branch on it.
     */
    private boolean useNativeRecorder;
    /**
     * Filled by prepareRecorder only when autosave is on and no override is asked. release clears
     * it after deleteTempFiles has used it.
     */
    private String recordingPath;
    /**
     * rtmpUploadUrl and liveWatchUrl come from the bundle of a successful create-event status.
     * buildMetadata uses the upload URL as the stream target.
     */
    private String rtmpUploadUrl;
    private String liveWatchUrl;
    /**
     * accountPurpose is compared with "CHANNEL" and "SNS" in saveLoginDetails.
     * pendingAccountAction is compared with "Account Blocked" and a view name when a sign-in
     * fails.
     */
    private String accountPurpose;
    private String pendingAccountAction;
    /**
     * Used when useNativeRecorder is false. It is enabled only once the stream is active, which is
     * what lets startRecorder's fallback branch succeed.
     */
    private ToggleManager fallbackRecorder;
    /**
     * Starts as ERROR and is overwritten by every start-event status; resumeEvent passes it back
     * to the manager.
     */
    private int lastErrorCode;
    /**
     * Filled from an IQIYI select-account bundle and copied into settings when present.
     */
    private String iqiyiCookie = null;

    /**
     * Creates the controller and its callback thread.
     *
     * @param context context
     */
    private LvbServiceController(Context context) {
        // Builds the state shared by every later call and starts the thread that runs all listener
        // dispatch.
        AppLog.info(TAG, "new LVBServiceController()");
        this.context = context;

        this.eventState = EventState.NONE;
        this.recordingState = RecordingState.NONE;
        // Evaluated only here, so the recorder path cannot change for the life of this instance.
        this.useNativeRecorder = ToggleManager.alwaysSupported();
        this.fallbackRecorder = ToggleManager.create();
        // Until a start-event status arrives, resumeEvent reports ERROR.
        this.lastErrorCode = ILVBManager.ERROR;

        synchronized (HandlerThread.class) {
            callbackThread = new HandlerThread("LVB-callback-post");
        }
        // start must come before getLooper, because a HandlerThread that is not running returns a
        // null looper.
        callbackThread.start();

        this.callbackHandler = new Handler(callbackThread.getLooper());

        // After destroyInstance the lists are null, so a new instance starts with empty lists; on
        // the first construction they are created here.
        if (statisticsListeners == null) {
            statisticsListeners = new CopyOnWriteArrayList<StatisticsListener>();
        }
        if (chatMessageListeners == null) {
            chatMessageListeners = new CopyOnWriteArrayList<ChatMessageListener>();
        }
        if (streamStatusListeners == null) {
            streamStatusListeners = new CopyOnWriteArrayList<StreamStatusListener>();
        }
    }

    /**
     * Get the instance of this class (which implements singleton pattern)
     *
     * @param context context
     * @return instance. Singleton instance
     */
    public static LvbServiceController getInstance(Context context) {
        // Only the first call's context is kept; later calls get the existing instance whatever
        // context they pass.
        synchronized (LvbServiceController.class) {
            if (instance == null) {
                instance = new LvbServiceController(context);
            }
        }
        return instance;
    }

    /**
     * Drops the shared listener lists, forgets the instance and quits the callback thread. It does
     * not touch lvbManager or the recorder; release handles the manager.
     */
    public static void destroyInstance() {
        AppLog.info(TAG, "deleteInstance");
        // Each list is cleared before its field is nulled, so code already holding the list object
        // also sees it empty.
        if (streamStatusListeners != null)
            streamStatusListeners.clear();
        if (chatMessageListeners != null)
            chatMessageListeners.clear();
        if (statisticsListeners != null)
            statisticsListeners.clear();

        // Nulling the lists turns register calls into no-ops until the next getInstance creates
        // fresh lists; dispatch that runs later finds no listeners.
        streamStatusListeners = null;
        chatMessageListeners = null;
        statisticsListeners = null;

        synchronized (LvbServiceController.class) {
            LvbServiceController.instance = null;
            if (callbackThread != null) {
                // quit stops the looper without running queued messages, and later posts to
                // callbackHandler fail, so pending or late dispatches from this instance are
                // dropped.
                callbackThread.quit();
                callbackThread = null;
            }
        }
    }

    /**
     * Rebuilds the manager when the server changes. A null server is ignored, and the same server
     * with a live manager is a no-op. Any other call releases first, which also deletes temporary
     * files and clears recordingPath.
     */
    public void initialize(Constants.STREAM_SERVER streamServer) {
        if (streamServer == null) {
            return;
        }

        if (lvbManager != null && this.streamServer == streamServer) {
            AppLog.debug(TAG, "init, already initialized");
            return;
        }

        AppLog.debug(TAG, "init, release lvb");
        // The old manager's feeds are switched off and it is released before a new one is
        // obtained, so two managers never report at once.
        release();

        this.streamServer = streamServer;
        AppLog.info(TAG, "init, tid=" + Thread.currentThread().getId() + ",mStreamServer=" + this.streamServer.toString() +
                ", LVBManager_version=3.1.1");
        // The factory is keyed by the service constant plus an identifier; only the YOUTUBE
        // identifier depends on DeviceUtil.isEngBuild. A server without a case leaves lvbManager
        // null, because release already nulled it.
        switch (this.streamServer) {
            case YOUTUBE: {
                lvbManager = LVBManagerFactory.getServiceManager(ILVBManager.SERVICE_YOUTUBE, context,
                        (DeviceUtil.isEngBuild() ? "YOUR_YOUTUBE_STAGING_CLIENT_ID" : "YOUR_YOUTUBE_CLIENT_ID"));
                break;
            }
            case TWITCH: {
                lvbManager = LVBManagerFactory.getServiceManager(ILVBManager.SERVICE_TWITCH, context,
                        "YOUR_TWITCH_CLIENT_ID");
                break;
            }
            case IQIYI: {
                lvbManager = LVBManagerFactory.getServiceManager(ILVBManager.SERVICE_IQIYI, context, "");
                break;
            }
            case FACEBOOK: {
                lvbManager = LVBManagerFactory.getServiceManager(ILVBManager.SERVICE_FACEBOOK, context,
                        "YOUR_FACEBOOK_APP_ID");
                break;
            }
            default:
                break;
        }

        // The listener is set before the feeds are turned on, so the first statistics and chat
        // callbacks already reach this object. The account queries only feed the log.
        if (lvbManager != null) {
            lvbManager.setListener(this);
            lvbManager.receiveEventStatistics(true, statisticsTimeoutMs);
            lvbManager.receiveLiveChatFeed(true, chatFeedTimeoutMs);
            List<String> arr = lvbManager.getAccounts();
            if (arr != null) {
                AppLog.info(TAG, "init accounts=" + arr.toString());
            }

            AppLog.info(TAG, "selected account = " + lvbManager.getSelectedAccount());
        } else {
            AppLog.info(TAG, "init lvbservice==null");

        }


    }

    /**
     * Only the manager's context changes; the controller's own context stays as given to the
     * constructor.
     */
    public void setContext(Context context) {
        if (lvbManager != null) {
            lvbManager.setContext(context);
        }
    }

    /**
     * Clearing the pending action means a failure from this plain selection cannot trigger the
     * blocked-account or pre-stream handling in finishAccountActivity.
     */
    public void selectAccount(String service) {
        pendingAccountAction = null; // clear;
        if (lvbManager != null) {
            lvbManager.selectAccount(service);
        }
    }

    /**
     * Stores everything the later STATUS_SELECT_ACCOUNT handling needs (activity, UI handler,
     * source view, purpose, pending action) before the manager shows its chooser. Any exception,
     * including one from a null manager, is only logged.
     */
    public void selectAccountFromActivity(Handler handler, String serviceName,
                                          Activity activity, String sourceView,
                                          String pendingAction, String purpose) {
        this.activity = activity;
        this.uiHandler = handler;
        this.sourceView = sourceView;
        this.accountPurpose = purpose;
        this.pendingAccountAction = pendingAction;

        try {
            lvbManager.selectAccount(serviceName, activity);
        } catch (Exception e) {
            AppLog.info(TAG, "Exception at selectAccountFromActivity" + e);
        }
    }

    /**
     * Finishes the chooser on the UI handler without waiting for a select-account status. Unlike
     * finishAccountActivity, it leaves activity and uiHandler set.
     */
    public void finishAccountChooser() {
        if (this.activity == null || this.uiHandler == null)
            return;

        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.info(TAG, "finishAccountChooser finishing");
                setContext(context);
                activity.finish();
            }
        });
    }

    /**
     * Returns null when no manager exists. The manager is queried twice, once for the log line and
     * once for the result.
     */
    public List<String> getAccounts() {

        List<String> list = null;

        if (lvbManager == null) {
            AppLog.debug(TAG, "getAccounts mIlvbManagerService==null");
        } else {
            AppLog.debug(TAG, "getAccounts=" + lvbManager.getAccounts());
            list = lvbManager.getAccounts();
        }
        return list;

    }

    public String getLiveWatchUrl() {
        return liveWatchUrl;
    }

    /**
     * Sets CREATING before the request, and the outcome arrives later as STATUS_CREATE_EVENT. A
     * null or empty title becomes "My Live Event". For example, 1280x720 settings at 60 fps on
     * YOUTUBE send "60fps" and "720p".
     */
    public void createEvent(String title, String description, String privacyStatus, String gameName) {
        eventState = EventState.CREATING;
        AnalyticsTracker.onSettingsChanged(eventState);
        Map<Integer, Object> value = new HashMap<Integer, Object>();
        if (title == null || title.length() < 1) {
            title = "My Live Event";
        }
        value.put(ILVBManager.PARAM_BROADCAST_TITLE, title);
        value.put(ILVBManager.PARAM_BROADCAST_DESCRIPTION, description);
        value.put(ILVBManager.PARAM_PRIVACY, privacyStatus);
        value.put(ILVBManager.PARAM_FRAME_RATE, getFrameRateLabel(streamSettings));
        value.put(ILVBManager.PARAM_CDN_FORMAT, getResolutionLabel(streamSettings));
        value.put(ILVBManager.PARAM_GAME_LABEL, gameName);
        AppLog.info(TAG, "gameName = " + gameName + ", title=" + title + ", description=" + description + ", privacy=" + privacyStatus);
        lvbManager.createBroadcastEvent(value);
    }

    /**
     * Buckets by height only: up to 480 gives "480p", 481 to 720 gives "720p", anything taller
     * gives "1080p". After setResolution swaps for portrait, height is the long side, so 720x1280
     * yields "1080p".
     */
    private String getResolutionLabel(MediaRecorderOptions streamSettings) {
        int height = streamSettings.getVideoHeight();
        String result = "1080p";
        if (height <= 480) {
            result = "480p";
        } else if (height <= 720) {
            result = "720p";
        }
        return result;
    }

    /**
     * Null settings give "30fps". On YOUTUBE, "60fps" needs both a height of at least 720 and a
     * rate of at least 60; other servers check only the rate. For example, 854x480 at 60 gives
     * "30fps" on YOUTUBE and "60fps" on TWITCH.
     */
    private String getFrameRateLabel(MediaRecorderOptions streamSettings) {
        String label = "30fps";
        if (streamServer == Constants.STREAM_SERVER.YOUTUBE) {
            if ((streamSettings != null) &&
                    (streamSettings.getVideoHeight() >= 720) &&
                    (streamSettings.getVideoFrameRate() >= 60)) {
                label = "60fps";
            }

        } else {
            if ((streamSettings != null) && (streamSettings.getVideoFrameRate() >= 60)) {
                label = "60fps";
            }

        }

        return label;
    }

    /**
     * Null is ignored, but an empty string is sent as is, unlike in createEvent. The
     * STATUS_UPDATE_EVENT answer is only logged.
     */
    public void updateTitle(String newTitle) {
        if (newTitle != null) {
            AppLog.info(TAG, "title = " + newTitle);
            lvbManager.updateBroadcastEvent(ILVBManager.PARAM_BROADCAST_TITLE, newTitle);
        }
    }

    /**
     * Same rules as updateTitle, applied to the description parameter.
     */
    public void updateDescription(String newDescription) {
        if (newDescription != null) {
            AppLog.info(TAG, "description = " + newDescription);
            lvbManager.updateBroadcastEvent(ILVBManager.PARAM_BROADCAST_DESCRIPTION, newDescription);
        }
    }

    /**
     * Lets an activity tell whether a result belongs to the manager before routing it to
     * onActivityResult. Returns false without a manager.
     */
    public boolean isLvbRequestCode(int requestCode) {
        if (lvbManager != null) {
            return lvbManager.isLVBManagerRequestCode(requestCode);
        }
        return false;
    }

    /**
     * Forwards straight to the manager, so an initialized manager is required.
     */
    public void getInfo(int category, Map<Integer, Object> values) {
        lvbManager.getInfoAsync(category, values);
    }

    /**
     * Forwards straight to the manager, so an initialized manager is required.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lvbManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets STARTING before the request; handleStartEventStatus later moves it to STARTED or
     * START_FAIL.
     */
    public void startEvent() {
        AppLog.info(TAG, "startEvent startBroadcastEvent");
        eventState = EventState.STARTING;
        AnalyticsTracker.onSettingsChanged(eventState);
        lvbManager.startBroadcastEvent();
    }

    /**
     * Sends the last watch URL and the last start-event status code, which is still ERROR if no
     * start status has arrived.
     */
    public void resumeEvent() {
        lvbManager.resumeBroadcastEvent(liveWatchUrl, lastErrorCode);
    }

    public void markRecorderPrepared(boolean prepared) {
        recorderPrepared = prepared;
    }

    /**
     * Builds fresh options from the resolution, then makes width and height follow the current
     * screen orientation. For example, 1280x720 on a portrait screen becomes 720x1280, and
     * 720x1280 on a landscape screen becomes 1280x720.
     */
    public void setResolution(MediaRecorderOptions.Resolution resolution) {
        this.resolution = resolution;
        orientation = GameLiveUtil.getScreenOrientation(context);
        this.streamSettings = new MediaRecorderOptions(this.resolution);

        // Take care of screen orientation
        if (((orientation == Constants.ORIENTATION.PORTRAIT) && (streamSettings.getVideoWidth() > streamSettings.getVideoHeight())) ||
                ((orientation == Constants.ORIENTATION.LANDSCAPE) && (streamSettings.getVideoWidth() < streamSettings.getVideoHeight()))) {
            //Swap stream resolution.
            int swap = streamSettings.getVideoWidth();
            streamSettings.setVideoWidth(streamSettings.getVideoHeight());
            streamSettings.setVideoHeight(swap);
        }

    }

    /**
     * Sets up the output file and reports whether a recorder is available.
     */
    public boolean prepareRecorder(boolean forceOverride) {

        // With autosave on and no override, a new output path is chosen. Otherwise the previous
        // path stays, and after release that is null, so no file is made.
        if (AppPrefs.isAutosave(context) && !forceOverride) {
            recordingPath = FileSystemUtil.getVideoOutputPath(context);
        }

        if (recordingPath != null) {
            // The empty file is created up front so the path exists for the recorder.
            // deleteTempFiles removes it again if it is still zero bytes, and a creation failure
            // is only logged.
            File file = new File(recordingPath);
            if (!file.exists()) {
                try {
                    AppLog.info(TAG, "file creation result = " + file.createNewFile());
                } catch (IOException e) {
                    AppLog.error(TAG, "couldn't create file " + e);
                }
            }
        }
        AppLog.info(TAG, "prepareRecorder File_path = " + recordingPath + ", mRtmpUploadUrl=" + rtmpUploadUrl);

        /* Option 1: GameCast SDK recorder */
        if (useNativeRecorder) {
            return true;
        }

        /* Option 2: Fallback recorder */
        return fallbackRecorder.isAvailable();
    }

    public String getRecordingPath() {
        return this.recordingPath;
    }

    public boolean startRecorder() {
        // The media projection result lives on the application object; the cast requires the
        // application to be GameLiveApplication.
        MediaProjectionData mMediaProjectionResultData =
                ((GameLiveApplication) context.getApplicationContext())
                        .getMediaProjectionData();

        if (mMediaProjectionResultData != null) {
            AppLog.debug(TAG, "startRecorder" +
                    " , MediaProjectionResult : " + mMediaProjectionResultData.getMediaProjectionIntent() + " :  " + mMediaProjectionResultData.getResultCode());
        }

        if (streamSettings != null) {
            streamSettings.logOptions();
        }

        boolean result = true;

        /* Option 1: GameCast SDK recorder */
        if (useNativeRecorder) {
            // The audio-source ordinal is what applyAudioOption switches on, so the order of that
            // enum decides mic, game sound or both.
            int audioSrcOption = SettingsManager.getInstance(context).getAudioSource().ordinal();
            ScreenRecorder.getInstance(context).startRecord2(recordingPath, audioSrcOption, recorderCallback, buildMetadata(audioSrcOption), lvbManager, mMediaProjectionResultData);
            // The state is set as soon as the start request is made; failures reported later
            // arrive through recorderCallback.
            recordingState = RecordingState.RECORDING_STARTED;
            AnalyticsTracker.onStateChanged(recordingState);
        } else if (fallbackRecorder.isEnabled()) {
            recordingState = RecordingState.RECORDING_STARTED;
            AnalyticsTracker.onStateChanged(recordingState);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Reads streamSettings without a check, so setResolution must have run. mURL is the ingestion
     * URL from event creation, and stays null if no event was created.
     */
    private ICallback.GCMetadata buildMetadata(int audioSource) {
        streamSettings.logOptions();

        ICallback.GCMetadata metadata = new ICallback.GCMetadata();
        metadata.dstFileName = recordingPath;
        metadata.showDeviceInfo = false;
        metadata.waterMark = true;
        metadata.timeLimit = 2398;
        metadata.keyframeInterval = 1;
        metadata.verbose = false;
        metadata.recScreen = true;
        metadata.dutyFreeSpace = 200.0F;
        metadata.forceYVU = false;
        metadata.bitrate = this.streamSettings.getVideoEncodingBitRate();
        metadata.displayFrameRate = this.streamSettings.getVideoFrameRate();
        // Built as width, "x", height, for example "1280x720", using the orientation-corrected
        // sizes from setResolution.
        metadata.screenSize = Integer.toString(this.streamSettings.getVideoWidth()) + "x" + Integer.toString(this.streamSettings.getVideoHeight());
        metadata.mURL = rtmpUploadUrl;
        metadata.isMute = SettingsManager.getInstance(context).isAudioMuted();
        metadata.mPackageName = ServiceManager.getInstance(context).getForegroundPackage();
        applyAudioOption(metadata, audioSource);
        return metadata;
    }

    /**
     * Maps 0 to mic only, 1 to game sound only and 2 to both. Any other value leaves both flags as
     * GCMetadata set them.
     */
    private void applyAudioOption(ICallback.GCMetadata metadata, int audioSource) {
        AppLog.info(TAG, "setRecordingAudioOption audioSource (0-mic, 1-gamesound, 2-both):  " + audioSource + "  & mute =" + metadata.isMute);
        switch (audioSource) {
            case 0: // mic
                metadata.recSystemAudio = false;
                metadata.recMic = true;
                break;
            case 1: // game sound
                metadata.recMic = false;
                metadata.recSystemAudio = true;
                break;
            case 2: // both
                metadata.recMic = true;
                metadata.recSystemAudio = true;
                break;
        }
    }

    /**
     * Mirrors startRecorder and returns false only when neither recorder branch applies. The state
     * becomes RECORDING_STOPPED as soon as the stop is requested.
     */
    public boolean stopRecorder() {
        boolean result = true;

        AppLog.info(TAG, "stopRecorder");

        if (useNativeRecorder) {
            ScreenRecorder.getInstance(context).stopRecord();
            recordingState = RecordingState.RECORDING_STOPPED;
            AnalyticsTracker.onStateChanged(recordingState);
        } else if (fallbackRecorder.isSupported()) {
            recordingState = RecordingState.RECORDING_STOPPED;
            AnalyticsTracker.onStateChanged(recordingState);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Always asks the manager to stop the broadcast. Unless the event had reached STARTED, it also
     * asks for the event to be deleted. A failure state is kept rather than replaced by ENDED, so
     * getEventState still shows why it ended.
     */
    public void endEvent() {
        AppLog.info(TAG, "endEvent stopBroadcastEvent");
        if (lvbManager != null) {
            lvbManager.stopBroadcastEvent();

            if (eventState != EventState.STARTED) {
                lvbManager.deleteBroadcastEvent();
            }

            if (eventState != EventState.CREATE_FAIL && eventState !=EventState.START_FAIL) {
                eventState = EventState.ENDED;
                AnalyticsTracker.onSettingsChanged(eventState);
            }

        }

    }

    /**
     * Switches both feeds off before releasing the manager. With no manager, only the
     * temporary-file cleanup runs. deleteTempFiles runs before recordingPath is cleared because it
     * needs that path.
     */
    public void release() {
        AppLog.info(TAG, "release");
        if (lvbManager != null) {
            AppLog.info(TAG, "releasing");

            lvbManager.receiveEventStatistics(false, statisticsTimeoutMs);
            lvbManager.receiveLiveChatFeed(false, chatFeedTimeoutMs);

            lvbManager.release();
            lvbManager = null;
        }
        deleteTempFiles();
        recordingPath = null;
    }

    /**
     * Always removes the shared temporary file. It removes the recording file only when it is
     * exactly zero bytes, so any recording that received data is kept.
     */
    private void deleteTempFiles() {

        File tempFile = new File(Constants.tempFilePath);
        if (tempFile.exists()) {
            if (tempFile.delete()) {
                AppLog.debug(TAG, " tempFile Delete Successfull");
            }
        }

        if (recordingPath != null) {
            File file = new File(recordingPath);
            if (file.exists()) {
                long fileSize = file.length();
                if (fileSize == 0) {
                    if (file.delete()) {
                        AppLog.debug(TAG, "Empty local File Delete Successfull");
                    }
                }
            }
        }
    }

    @Override
    public void onReceiveChatMessages(final ChatMessageList chatMsgList) {
        // Null or empty chat batches are dropped before anything is posted.
        if (chatMsgList == null || chatMsgList.getCount() < 1)
            return;

        AppLog.info(TAG, "chatMsgList size = " + chatMsgList.getCount());
        // The list is passed on as received, and each listener gets the same object on the
        // callback thread.
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ChatMessageListener> listeners = listenersSnapshot(chatMessageListeners);
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onChatMessages(chatMsgList);
                }
            }
        });
    }

    @Override
    public void onReceiveEventStatus(int category, int errorCode, final Bundle bundle) {
        AppLog.info(TAG, "onReceiveEventStatus: cat=" + category + ", errorCode=" + errorCode);
        AppLog.debug(TAG, "bundle = " + bundle);
        if (bundle != null)
            AppLog.info(TAG, "onReceiveEventStatus errorType= " + bundle.getInt("errortype"));

        switch (category) {
            case ILVBManager.STATUS_CREATE_EVENT: {
                handleCreateEventStatus(errorCode, bundle);
                break;
            }
            case ILVBManager.STATUS_START_EVENT: {
                AppLog.info(TAG, "STATUS_START_EVENT, errorCode = " + errorCode);
                handleStartEventStatus(errorCode, bundle);
                break;
            }
            case ILVBManager.STATUS_END_EVENT: {
                AppLog.info(TAG, " STATUS_END_EVENT ");
                if (bundle != null) {
                    AppLog.info(TAG, "check Uri = " + bundle.getString("liveurl"));
                }
                // Only a successful end changes state; other end results are logged only.
                if (errorCode == ILVBManager.SUCCESS) {
                    eventState = EventState.ENDED;
                    AnalyticsTracker.onSettingsChanged(eventState);

                    AppLog.info(TAG, " endEvent success");
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<StreamStatusListener> listeners = listenersSnapshot(streamStatusListeners);
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onEventEnded();
                            }
                        }
                    });
                }

                break;
            }
            case ILVBManager.STATUS_UPDATE_EVENT: {
                if (errorCode == ILVBManager.SUCCESS) {
                    AppLog.info(TAG, "STATUS_UPDATE_EVENT success");
                } else {
                    AppLog.info(TAG, "STATUS_UPDATE_EVENT fail");
                }
                break;
            }

            case ILVBManager.STATUS_STATISTICS: {
                AppLog.info(TAG, " STATUS_STATISTICS ");
                if (errorCode == ILVBManager.SUCCESS && bundle != null) {

                    // Missing counts become "0", and the values are read here so the posted
                    // runnable uses final copies.
                    final String viewCount = bundle.getString("viewcount") != null ? bundle.getString("viewcount") : "0";
                    final String likeCount = bundle.getString("likecount") != null ? bundle.getString("likecount") : "0";
                    final String dislikeCount = bundle.getString("dislikecount") != null ? bundle.getString("dislikecount") : "0";

                    AppLog.info(TAG, " STATUS_STATISTICS bundle=" + bundle.toString());
                    callbackHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            List<StatisticsListener> listeners = listenersSnapshot(statisticsListeners);
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onStatisticsUpdate(viewCount, likeCount, dislikeCount);
                            }
                        }
                    });

                }
                break;
            }

            case ILVBManager.STATUS_GET_LIFECYCLESTATUS: {
                // Every lifecycle status, whatever its errorCode, reaches listeners as onError,
                // with -1 when there is no bundle.
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final int errorDetail = bundle != null ? bundle.getInt("errortype") : -1;
                        AppLog.info(TAG, "errorDetail = " + errorDetail);

                        List<StreamStatusListener> listeners = listenersSnapshot(streamStatusListeners);
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onError(errorDetail);
                        }

                    }
                });
                break;
            }

            case ILVBManager.STATUS_GET_CHANNEL_NAME: {
                handleGetChannelName(bundle);
                break;
            }
            case ILVBManager.STATUS_SET_NEED_V_CODE: {
                // Passes the verification URL from the bundle to the UI by broadcast and asks the
                // user, through a toast, to enter the code again.
                if (bundle != null) {
                    String vcodeUrl = bundle.getString("vcode");
                    Intent vcodeIntent = new Intent("UPDATE_VCODE");
                    vcodeIntent.putExtra("V_CODE_URL", vcodeUrl);
                    context.sendBroadcast(vcodeIntent);
                    Toast.makeText(context, "Input right vcode again", Toast.LENGTH_LONG).show();
                }
                break;
            }

            case ILVBManager.STATUS_SET_AUTHORITY:{
                // Saves IQIYI as the server, together with the account, cookie and not-authorized
                // flag, and then broadcasts the authorization URL within this app's package.
                if (bundle != null) {
                    String iqiyoAuthWebLink = bundle.getString("authUrl");
                    SettingsManager.getInstance(context).setStreamServer(Constants.STREAM_SERVER.IQIYI);
                    SettingsManager.getInstance(context).setAccount(Constants.STREAM_SERVER.IQIYI, bundle.getString("accountName"));
                    SettingsManager.getInstance(context).setIqiyiCookie(bundle.getString("cookie"));
                    SettingsManager.getInstance(context).setIqiyiNonAuthFlag("NonAuthorized");
                    Intent iqiyiAuthIntent = new Intent("AUTH_IQIYI");
                    iqiyiAuthIntent.putExtra("AUTH_URL", iqiyoAuthWebLink);
                    iqiyiAuthIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(iqiyiAuthIntent);
                    Toast.makeText(context, "Please authrize your account", Toast.LENGTH_LONG).show();
                }
                break;
            }

            case ILVBManager.STATUS_IQIYI_AUTH_ERR:{
                // Removes the pre-stream panel and marks the IQIYI account as not authorized, but
                // only when a bundle came with the status.
                if (bundle != null) {
                    FloatingViewManager.getInstance(context).removeView(Constants.VIEW_ID.PRESTREAM_PANEL);

                    SettingsManager.getInstance(context).setIqiyiNonAuthFlag("NonAuthorized");
                }
                break;
            }


            case ILVBManager.STATUS_SELECT_ACCOUNT:
                AppLog.debug(TAG, "onReceiveEventStatus: cat=" + category + ", errorCode=" + errorCode +
                        ", mStreamServer=" + streamServer);
                handleSelectAccountStatus(errorCode, bundle);
                break;

            default:
                break;
        }
    }

    /**
     * Handles three outcomes. Trace for TWITCH success: lastErrorCode becomes SUCCESS, then the
     * recursive STREAM_ACTIVE call sets it to STREAM_ACTIVE and posts onStreamActive2, and only
     * then STARTED and onEventStarted follow. IQIYI runs the other way round, from STREAM_ACTIVE
     * to SUCCESS. The two server sets do not overlap, so the recursion stops after one level.
     */
    private void handleStartEventStatus(int errorCode, final Bundle bundle) {

        this.lastErrorCode = errorCode;
        if (bundle != null) {
            AppLog.info(TAG, "check live_url=" + bundle.getString("liveurl"));
        }

        if (errorCode == ILVBManager.SUCCESS) {
            AppLog.info(TAG, "Broadcast SUCCESS");

            // Raise the stream-active status right after success for Twitch and Facebook.
            if (streamServer == Constants.STREAM_SERVER.TWITCH ||
                    streamServer == Constants.STREAM_SERVER.FACEBOOK) {
                onReceiveEventStatus(ILVBManager.STATUS_START_EVENT,
                        ILVBManager.STREAM_ACTIVE, null);
            }

            eventState = EventState.STARTED;
            AnalyticsTracker.onSettingsChanged(eventState);
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<StreamStatusListener> listeners = listenersSnapshot(streamStatusListeners);
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onEventStarted();

                    }
                }
            });
        } else if (errorCode == ILVBManager.STREAM_ACTIVE) {
            AppLog.info(TAG, "STREAM_ACTIVE, data is uploading to server");
            // Enabling the fallback toggle is what lets a later startRecorder call succeed on the
            // fallback path.
            if (!useNativeRecorder) {
                fallbackRecorder.setEnabled(true);
            } else {
                // the tracks are in the muxers now: the local copy (Save to phone) starts too
                resetRecorder();
            }

            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<StreamStatusListener> listeners = listenersSnapshot(streamStatusListeners);
                    AppLog.info(TAG, "STREAM_ACTIVE, begin active; mCallbacksStreamStatus = " + streamStatusListeners + " ;mCallbacksStreamStatus.size() = " + listeners.size());
                    for (int i = 0; i < listeners.size(); i++) {
                        StreamStatusListener cb = listeners.get(i);
                        AppLog.debug(TAG, "StreamStatusListener cb = " + cb);
                        cb.onStreamActive2();
                    }
                }
            });

            if(streamServer == Constants.STREAM_SERVER.IQIYI){
                onReceiveEventStatus(ILVBManager.STATUS_START_EVENT,
                        ILVBManager.SUCCESS, null);
            }
        } else if (errorCode == ILVBManager.ERROR) {
            eventState =EventState.START_FAIL;
            AnalyticsTracker.onSettingsChanged(eventState);
            // Uses -1 when no bundle was sent. The posted runnable reads the value again itself
            // instead of capturing this one.
            final int errorDetail = bundle != null ? bundle.getInt("errortype") : -1;
            AppLog.info(TAG, "errorDetail = " + errorDetail);

            if (errorDetail == ILVBManager.ERROR_LIVE_BROADCAST_NOT_FOUND) {
                AppLog.info(TAG, "ERROR_LIVE_BROADCAST_NOT_FOUND");
            }

            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    final int errorDetail = bundle != null ? bundle.getInt("errortype") : -1;
                    List<StreamStatusListener> listeners = listenersSnapshot(streamStatusListeners);
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onError(errorDetail);
                    }
                }
            });
        }
    }

    /**
     * A SUCCESS status keeps the old URLs if no bundle came, but still moves to CREATED. An ERROR
     * status is acted on only with a bundle, and any other code is ignored.
     */
    private void handleCreateEventStatus(int errorCode, final Bundle bundle) {
        AppLog.info(TAG, "STATUS_CREATE_EVENT, errorcode=" + errorCode);

        if (errorCode == ILVBManager.SUCCESS) {
            if (bundle != null) {
                liveWatchUrl = bundle.getString("liveurl");
                rtmpUploadUrl = bundle.getString("ingestionurl");
            }
            eventState = EventState.CREATED;
            AnalyticsTracker.onSettingsChanged(eventState);

            AppLog.info(TAG, "Urls, mLiveWatchUrl=" + liveWatchUrl + ", mRtmpUploadUrl=" + rtmpUploadUrl);

            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<StreamStatusListener> listeners = listenersSnapshot(streamStatusListeners);
                    AppLog.info(TAG, "Calling onCreateEventSuccess, mCallbacksStreamStatus.size=" + listeners.size());
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onEventCreated(rtmpUploadUrl, liveWatchUrl);
                    }
                }
            });
        } else if (errorCode == ILVBManager.ERROR) {
            if (bundle != null) {
                eventState = EventState.CREATE_FAIL;
                AnalyticsTracker.onSettingsChanged(eventState);

                final int errorType = bundle.getInt("errortype");
                AppLog.info(TAG, "Error while creating event, errortype= " + errorType);

                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.info(TAG, "Calling OnCreateEventFail, tid= " + Thread.currentThread().getId());
                        // Each listener is told whether an earlier one claimed the failure, and
                        // once claimed it stays claimed. For example, if A returns false and B
                        // returns true, then A and B see false and C sees true.
                        boolean alreadyHandled = false;
                        List<StreamStatusListener> listeners = listenersSnapshot(streamStatusListeners);
                        for (int i = 0; i < listeners.size(); i++) {
                            boolean result = listeners.get(i).onCreateEventFail(errorType, bundle, alreadyHandled);
                            if (result) {
                                alreadyHandled = true;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the channel name under the key of the current stream channel setting, in the
     * per-server map, creating the map if absent. The map is saved back even when no name came.
     */
    private void handleGetChannelName(Bundle bundle) {
        if (bundle != null) {
            AppLog.debug(TAG, "onReceiveEventStatus: handleStatusGetChannelName = " + bundle.toString());
            SettingsManager settingsManager = SettingsManager.getInstance(context);
            String channelName = bundle.getString("channelname");
            AppLog.info(TAG, "handleStatusGetChannelName, got channel name = " + channelName);
            JSONObject channelMap = settingsManager.getStreamChannelMap(streamServer);

            if (channelMap == null)
                channelMap = new JSONObject();

            if (channelName != null) {
                try {
                    channelMap.put(settingsManager.getStreamChannel(streamServer), channelName);
                } catch (JSONException e) {
                    AppLog.error(TAG, "handleStatusGetChannelName, " + e);
                }
            }

            settingsManager.setStreamChannelMap(streamServer, channelMap);
        }
    }

    /**
     * Saving and the IQIYI handling run only on SUCCESS with a bundle, but the toast and finishing
     * the chooser always run. A SUCCESS without a bundle therefore saves nothing and shows the
     * couldn't-sign-in toast.
     */
    private void handleSelectAccountStatus(int errorCode, final Bundle bundle) {
        if (errorCode == ILVBManager.SUCCESS && bundle != null) {
            AppLog.info(TAG, "STATUS_SELECT_ACCOUNT, login is success, mStreamServer=" + streamServer.toString());
            AppLog.debug(TAG, "STATUS_SELECT_ACCOUNT, bundle=" + bundle.toString());

            String selectedAccount = bundle.getString("accountName");
            SettingsManager settingsManager = SettingsManager.getInstance(context);
            AppLog.debug(TAG, "selectedAccount" + selectedAccount);
            if(streamServer == Constants.STREAM_SERVER.IQIYI){
                iqiyiCookie = bundle.getString("cookie");
                AppLog.debug(TAG, "iqiyiCookie present = " + (iqiyiCookie != null));
                settingsManager.setIqiyiNonAuthFlag("Authorized");
                if(iqiyiCookie != null){
                    settingsManager.setIqiyiCookie(iqiyiCookie);
                }
                // Tells this app's own components which IQIYI account was signed in.
                Intent iqiyiAuthIntent = new Intent("KILL_IQIYI");
                iqiyiAuthIntent.putExtra("IQIYI_SELECTED_ACCOUNT", selectedAccount);
                iqiyiAuthIntent.setPackage(context.getPackageName());
                context.sendBroadcast(iqiyiAuthIntent);
            }
            saveLoginDetails(bundle);
        } else if (errorCode != ILVBManager.SUCCESS) {
            AppLog.info(TAG, "STATUS_SELECT_ACCOUNT, login is FAIL");
        }

        showSignInToast(errorCode, bundle);
        finishAccountActivity(errorCode);
    }

    /**
     * Does nothing without both an account name and a purpose. oldAccount is read before anything
     * is written, so the FACEBOOK check compares the new account against the previous one.
     */
    private void saveLoginDetails(final Bundle bundle) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String selectedAccount = bundle.getString("accountName");
        String channelName = bundle.getString("channelname");

        if (selectedAccount != null && accountPurpose != null) {
            AppLog.debug(TAG, "mStreamServer = " + streamServer + ",selectedAccount=" + selectedAccount);

            String oldAccount = settingsManager.getAccount(streamServer);
            if (accountPurpose.equals("CHANNEL")) {
                settingsManager.setStreamServer(streamServer);

                // On YOUTUBE, picking a channel different from the stored one resets the
                // live-activation flag.
                if (streamServer == Constants.STREAM_SERVER.YOUTUBE &&
                        settingsManager.getStreamChannel(streamServer) != null &&
                        !settingsManager.getStreamChannel(streamServer).equals(selectedAccount)) {
                    settingsManager.setYoutubeLiveActivationCompleted(false);
                }

                if (streamServer == Constants.STREAM_SERVER.FACEBOOK) {
                    settingsManager.setAccount(Constants.STREAM_SERVER.FACEBOOK, selectedAccount);
                    if (oldAccount != null && !oldAccount.equals(selectedAccount)) {
                        //Forget all facebook channels
                        settingsManager.setStreamChannelMap(Constants.STREAM_SERVER.FACEBOOK, null);
                    }
                } else {
                    // For servers other than FACEBOOK, the signed-in account becomes the stream
                    // channel. YOUTUBE also records that account's channel name in its map.
                    settingsManager.setStreamChannel(streamServer, selectedAccount);
                    if (streamServer == Constants.STREAM_SERVER.YOUTUBE) {
                        //Update youtube account-channel mapping;
                        if (channelName != null) {
                            JSONObject channelMap = settingsManager.getStreamChannelMap(Constants.STREAM_SERVER.YOUTUBE);
                            if (channelMap == null) {
                                channelMap = new JSONObject();
                            }

                            try {
                                channelMap.put(selectedAccount, channelName);
                            } catch (JSONException e) {
                                AppLog.debug(TAG, "saveLoginDetails e=" + e);
                            }

                            settingsManager.setStreamChannelMap(Constants.STREAM_SERVER.YOUTUBE, channelMap);
                        }
                    }
                }

            } else if (accountPurpose.equals("SNS")) {

                // For the SNS purpose, only FACEBOOK is handled: it stores the account and turns
                // posting on.
                if (streamServer == Constants.STREAM_SERVER.FACEBOOK) {
                    settingsManager.setAccount(streamServer, selectedAccount);
                    settingsManager.setFacebookPostOn(context, true);
                }
            }
        }
    }

    /**
     * The decision runs later on the UI handler and reads pendingAccountAction and sourceView at
     * that moment. A failed sign-in with a pending action shows the blocked dialog or the
     * pre-stream panel; otherwise sourceView decides.
     */
    private void finishAccountActivity(final int errorCode) {
        if (activity == null || uiHandler == null)
            return;

        // Logged before the UI runnable is posted: that runnable shows the pre-stream panel, which
        // initializes the controller for each channel on the main thread and so releases and
        // nulls the manager while this (callback) thread would still be reading it.
        AppLog.info(TAG, "STATUS_SELECT_ACCOUNT, getAccounts=" + lvbManager.getAccounts());
        AppLog.info(TAG, "STATUS_SELECT_ACCOUNT, getSelectedAccount=" + lvbManager.getSelectedAccount());

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.info(TAG, "STATUS_SELECT_ACCOUNT finishActivity");
                boolean finishActivity = true ;
                setContext(context);

                if (pendingAccountAction != null && errorCode == ILVBManager.ERROR) {
                    if (pendingAccountAction.equals("Account Blocked")) {
                        FloatingViewManager.getInstance(context).showAccountBlockedDialog();
                    } else if (pendingAccountAction.equals(Constants.VIEW_ID.PRESTREAM_PANEL.name())) {
                        GameLiveUtil.showPreStreamPanelIfGame(context);
                    }
                } else if (sourceView.equals(Constants.VIEW_ID.PRESTREAM_PANEL.name())) {
                    GameLiveUtil.showPreStreamPanelIfGame(context);
                } else if (sourceView.equals(Constants.VIEW_ID.STREAM_SATELLITE.name())) {
                    FloatingViewManager.getInstance(context).addView(Constants.VIEW_ID.STREAM_SATELLITE);
                    ServiceManager.getInstance(context).startStream(streamServer);
                }else if(sourceView.equals("Facebook_Channel_Shareon")){
                    Intent groupChooserIntent = GameLiveUtil.createMainActivityIntent(context);
                    groupChooserIntent.setAction("INTENT_ACTION_FACEBOOK_GROUP_CHOOSER");
                    context.startActivity(groupChooserIntent);
                    finishActivity = false;
                }

                // Clearing both fields stops finishAccountChooser and later statuses from
                // finishing the same activity again.
                if (finishActivity) {
                    activity.finish();
                    activity = null;
                    uiHandler = null;
                }
            }
        });
    }

    /**
     * A successful IQIYI sign-in shows no toast. FACEBOOK reads the account saved by
     * saveLoginDetails, and other servers ask GameLiveUtil for the selected name.
     */
    private void showSignInToast(final int errorCode, final Bundle bundle) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);

        if (errorCode == ILVBManager.SUCCESS && bundle != null) {

            if (streamServer == Constants.STREAM_SERVER.FACEBOOK) {
                String account = settingsManager.getAccount(Constants.STREAM_SERVER.FACEBOOK);
                GameLiveUtil.showToast(context, context.getString(R.string.DREAM_GLS_TPOP_SIGNED_IN_AS_PS, account));
            } else if (streamServer != Constants.STREAM_SERVER.IQIYI){
                String account = GameLiveUtil.getSelectedStreamingAccountName(context, streamServer);
                GameLiveUtil.showToast(context, context.getString(R.string.DREAM_GLS_TPOP_SIGNED_IN_AS_PS, account));
            }
        } else {
            GameLiveUtil.showToast(context,
                    context.getString(R.string.DREAM_GLS_TPOP_COULDNT_SIGN_IN_TRY_AGAIN));
        }
    }

    /**
     * Null listeners and duplicates are ignored. After destroyInstance the list is null, so
     * registration does nothing until getInstance creates new lists.
     */
    public void registerStatusChangeListener(StreamStatusListener l) {
        AppLog.debug(TAG, "registerStatusChangeListener");
        AppLog.debug(TAG, "mCallbacksStreamStatus = " + streamStatusListeners + " callback = " + l);


        if (streamStatusListeners != null && l != null) {
            if (!streamStatusListeners.contains(l)) {
                streamStatusListeners.add(l);
            }
        }
    }

    /**
     * Ignores null listeners, listeners not registered and a null list.
     */
    public void unregisterStatusChangeListener(StreamStatusListener l) {
        AppLog.debug(TAG, "unRegisterStatusChangeListenerf");

        if (l != null && streamStatusListeners != null && streamStatusListeners.contains(l)) {
            streamStatusListeners.remove(l);
        }
    }

    /**
     * Same rules as registerStatusChangeListener, applied to chat listeners.
     */
    public void registerChatMessageListener(ChatMessageListener l) {
        AppLog.debug(TAG, "registerChatMessageListener");

        if (chatMessageListeners != null && l != null) {
            if (!chatMessageListeners.contains(l)) {
                chatMessageListeners.add(l);
            }
        }
    }

    /**
     * Same rules as unregisterStatusChangeListener, applied to chat listeners.
     */
    public void unregisterChatMessageListener(ChatMessageListener l) {
        AppLog.debug(TAG, "unregisterChatMessageListener");

        if (l != null && chatMessageListeners != null && chatMessageListeners.contains(l)) {
            chatMessageListeners.remove(l);
        }
    }

    /**
     * Same rules as registerStatusChangeListener, applied to statistics listeners.
     */
    public void registerEventStatisticsListener(StatisticsListener l) {
        AppLog.debug(TAG, "registerEventStatisticsListener");

        if (l != null && statisticsListeners != null && !statisticsListeners.contains(l)) {
            statisticsListeners.add(l);
        }
    }

    /**
     * Same rules as unregisterStatusChangeListener, applied to statistics listeners.
     */
    public void unregisterEventStatisticsListener(StatisticsListener l) {
        AppLog.debug(TAG, "unregisterEventStatisticsListener");

        if (l != null && statisticsListeners != null && statisticsListeners.contains(l)) {
            statisticsListeners.remove(l);
        }
    }

    /**
     * True only before any event or after one has ended. In-progress and failed states give false.
     */
    public boolean isEventEndOrNone2() {
        boolean result = false;

        if (eventState == EventState.NONE || eventState == EventState.ENDED) {
            result = true;
        }

        AppLog.debug(TAG, "isEventEndOrNone() " + result);

        return result;
    }

    public boolean isEventCreated() {
        boolean result = false;
        // Relies on the enum order. CREATED, STARTING and STARTED fall within the range, and the
        // two failure states already sit after ENDED.
        if (eventState.ordinal() >= EventState.CREATED.ordinal() &&
                eventState.ordinal() < EventState.ENDED.ordinal() && eventState != EventState.CREATE_FAIL && eventState != EventState.START_FAIL) {
            result = true;
        }

        AppLog.debug(TAG, "isEventCreated" + result);

        return result;
    }

    public boolean isEventStarted() {
        boolean result = false;
        // ENDED also counts, including an event that endEvent ended from CREATED without it ever
        // starting.
        if (eventState == EventState.STARTED || eventState == EventState.ENDED) {
            result = true;
        }

        AppLog.debug(TAG, "isEventStarted" + result);

        return result;
    }

    public EventState getEventState() {
        return eventState;
    }

    public boolean isRecording() {
        return recordingState == RecordingState.RECORDING_STARTED;
    }

    /**
     * Lets other code post onto the same thread as listener dispatch, so its work is ordered with
     * those callbacks.
     */
    public Handler getCallbackHandler() {
        return callbackHandler;
    }

    /**
     * Copy of a listener list taken in one step, so dispatch is not affected by register or
     * unregister calls on other threads; empty after destroyInstance.
     */
    private static <T> List<T> listenersSnapshot(List<T> listeners) {
        // A null list, as after destroyInstance, gives an empty copy, so the posted dispatch loops
        // do nothing.
        if (listeners == null) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(listeners);
    }

    /**
     * Receives the ScreenRecorder outcome. msg 0 means the recording finished, and resultCode says
     * why; most reasons stop the service with a matching code, and NO_NETWORK stops it with a
     * warning instead. msg 1 means failure: the reason is logged, then the service stops with
     * GAMECAST_FAIL.
     */
    private ScreenRecorder.RecordCallback recorderCallback = new ScreenRecorder.RecordCallback() {

        @Override
        public void onRecordResult(int msg, int resultCode, final String filename) {
            final ServiceManager service = ServiceManager.getInstance(context);

            // A finish code not named below is only logged.
            if (msg == 0) {
                if (resultCode == GameCastError.NOT_ENOUGHT_STORAGE) {
                    AppLog.debug(TAG, "onTaskFinished NOT_ENOUGHT_STORAGE");
                    service.stopWithCode(ServiceManager.StopCode.GAMECAST_SUCCESS_NOT_ENOUGH_STORAGE);
                }
                if (resultCode == GameCastError.NOT_ENOUGHT_STORAGE_START) {
                    AppLog.debug(TAG, "onTaskFinished NOT_ENOUGHT_STORAGE_START");
                    service.stopWithCode(ServiceManager.StopCode.GAMECAST_SUCCESS_NOT_ENOUGH_STORAGE_START);
                }
                else if (resultCode == GameCastError.TIME_LIMIT_REACHED) {
                    AppLog.debug(TAG, "onTaskFinished TIME_LIMIT_REACHED");
                    service.stopWithCode(ServiceManager.StopCode.GAMECAST_SUCCESS_TIME_LIMIT_REACHED);
                }
                else if (resultCode == GameCastError.STORAGE_LIMIT_REACHED) {
                    AppLog.debug(TAG, "onTaskFinished STORAGE_LIMIT_REACHED");
                    service.stopWithCode(ServiceManager.StopCode.GAMECAST_SUCCESS_STORAGE_LIMIT_REACHED);
                }
                else if (resultCode == GameCastError.NO_NETWORK) {
                    AppLog.debug(TAG, "onTaskFinished NO_NETWORK");
                    service.stopWithWarning(ServiceManager.StopCode.GAMECAST_SUCCESS_NO_NETWORK);
                }
                else {
                    AppLog.debug(TAG, "onTaskFinished CMD_RECORD_SUCCESS ");
                }
            }
            else if (msg == 1) {
                if(resultCode == GameCastError.MIC_INVALID_OPERATION) {
                    AppLog.debug(TAG, "onTaskFinished MIC_INVALID_OPERATION");
                }
                else if(resultCode == GameCastError.NOT_ENOUGHT_TIME) {
                    AppLog.debug(TAG, "onTaskFinished NOT_ENOUGHT_TIME");
                }
                else if(resultCode == GameCastError.STAGEFRIGHT_INVALID_OPERATION) {
                    AppLog.debug(TAG, "onTaskFinished STAGEFRIGHT_INVALID_OPERATION");
                }
                else {
                    AppLog.debug(TAG, "onTaskFinished CMD_RECORD_FAIL");
                }

                service.stopWithCode(ServiceManager.StopCode.GAMECAST_FAIL);
            }
        }

        // Only a poor-network notice is acted on, with a long toast; other info messages are
        // ignored.
        @Override public void onRecordInfo(int msg, int arg2) {
            if (msg == GameCastError.INFO_POOR_NETWORK) {
                AppLog.debug(TAG, "onInfo INFO_POOR_NETWORK " + arg2);
                GameLiveUtil.showToast(context, context.getString(R.string.DREAM_GLS_POOR_NETWORK), Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * startRecorder passes the manager to the native recorder; this only switches on local saving
     * on that recorder. handleStartEventStatus calls it when the stream becomes active.
     */
    public void resetRecorder() {
        ScreenRecorder.getInstance(context).startLocalSaving();
    }

    /**
     * isEventCreated compares ordinals, so new values must keep CREATED through STARTED before
     * ENDED, with the failure states after ENDED.
     */
    public enum EventState {
        NONE,
        CREATING,
        CREATED,
        STARTING,
        STARTED,
        ENDED,
        CREATE_FAIL,
        START_FAIL
    }

    /**
     * Only RECORDING_STARTED makes isRecording true.
     */
    public enum RecordingState {
        NONE,
        RECORDING_STARTED,
        RECORDING_STOPPED
    }

    /**
     * All methods are called on the callback thread, never directly from the manager's callback.
     */
    public interface StreamStatusListener {
        void onEventCreated(String rtmpUrl, String liveWatchUrl);

        /**
         * Return true to claim the failure; handled tells whether an earlier listener already
         * claimed it.
         */
        boolean onCreateEventFail(int errorType, Bundle bundle, boolean handled);

        void onEventEnded();

        /**
         * Receives the bundle's errortype, or -1 when the status came without a bundle.
         */
        void onError(int errorDetail);

        void onStreamActive2();

        void onEventStarted();
    }

    /**
     * Receives each non-empty batch once, on the callback thread.
     */
    @FunctionalInterface
    public interface ChatMessageListener{
        void onChatMessages(ChatMessageList chatMsgList);
    }

    /**
     * Counts arrive as strings, with "0" for any count missing from the bundle.
     */
    @FunctionalInterface
    public interface StatisticsListener {
        void onStatisticsUpdate(final String viewCount,
                                final String likeCount, final String dislikeCount);
    }

    // Delayed stream-active notification; this class never starts it.
    private static Thread activeNotifier = new Thread(new Runnable() {

		@Override
		public void run() {
			try {
				// Waits 5000 ms. An interrupt is logged and ends the wait early, but the dispatch
				// still follows.
				Thread.sleep(5000);
			} catch ( InterruptedException e) {
				AppLog.error(TAG, "Exception "+e);
			}

			// Reads the static list directly rather than through a snapshot, and calls each
			// listener on this thread instead of the callback thread.
			AppLog.info(TAG, "STREAM_ACTIVE, begin active mCallbacksStreamStatus = " + streamStatusListeners + " mCallbacksStreamStatus.size() = " + streamStatusListeners.size());
            for ( int i = 0; i < streamStatusListeners.size(); i++) {
                StreamStatusListener cb = streamStatusListeners.get(i);
                AppLog.info(TAG, "StreamStatusListener cb = " + cb );
                cb.onStreamActive2();
            }

		}
	});
}
