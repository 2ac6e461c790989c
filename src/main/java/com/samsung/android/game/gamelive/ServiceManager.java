package com.samsung.android.game.gamelive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.ixdeno.gamecastlib.GameCastMgr;
import com.samsung.android.game.gamelive.activity.GameListActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.constant.Constants.STREAM_SERVER;
import com.samsung.android.game.gamelive.constant.Constants.VIEW_ID;
import com.samsung.android.game.gamelive.errorhandler.NetworkMonitor;
import com.samsung.android.game.gamelive.errorhandler.TemperatureMonitor;
import com.samsung.android.game.gamelive.toolkit.ToolkitSatelite;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.FileSystemUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.GameManagerUtil;
import com.samsung.android.game.gamelive.utility.PackageUtil;
import com.samsung.android.game.gamelive.utility.PermissionUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.model.ChatMessageList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;

import unnamed.AppPrefs;
import unnamed.BookmarkRepository;
import unnamed.VideoInfo;

/**
 * The live session of the service: it leads from the terms and permissions to the pre-stream
 * panel, runs a stream through LvbServiceController (event) and ScreenRecorder (capture), keeps
 * the stream's record (VideoInfo) and ends it with the summary panel. Stops and panel changes run
 * on the main thread, whichever thread asks for them.
 */
public final class ServiceManager implements LvbServiceController.StreamStatusListener,
        LvbServiceController.StatisticsListener, LvbServiceController.ChatMessageListener {

    private static final String TAG = "GameLive-ServiceManager";
    /** Free space, in MB, below which local saving of the stream is not possible. */
    private static final long MIN_FREE_SPACE_MB = 200;

    /**
     * Why a stream or the service stopped. It travels by name in the stop_reason extra.
     */
    public enum StopCode {
        NO_ERROR, PERMISSION_NOT_GRANTED, CANCEL_BUTTON_PRESS, STOP_BUTTON_PRESS, GAME_PAUSE,
        DEVICE_TEMPERATURE_HIGH, GAMECAST_FAIL, GAMECAST_SUCCESS_NOT_ENOUGH_STORAGE,
        GAMECAST_SUCCESS_NOT_ENOUGH_STORAGE_START, GAMECAST_SUCCESS_NO_NETWORK,
        GAMECAST_SUCCESS_STORAGE_LIMIT_REACHED, GAMECAST_SUCCESS_TIME_LIMIT_REACHED
    }

    private static ServiceManager instance;

    /** A screen longer than 16:9 lets games use it whole, under the navigation bar too. */
    public boolean mIsMaxAspectRatioEnabled;

    private final Context context;
    private final SettingsManager settings;
    private final LvbServiceController lvb;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoInfo streamInfo = new VideoInfo();
    private String foregroundPackage;
    private STREAM_SERVER streamServer;
    /** Start was asked for before the event existed; onEventCreated goes on with it. */
    private boolean startPending = false;
    private boolean streamStarted = false;
    private long streamStartTime = 0;
    private Bitmap screenshot;
    private HandlerThread monitorThread;
    private NetworkMonitor networkMonitor;
    private TemperatureMonitor temperatureMonitor;

    private ServiceManager(Context context) {
        this.context = context.getApplicationContext();
        settings = SettingsManager.getInstance(this.context);
        foregroundPackage = settings.getForegroundPackageName();
        Point size = GameLiveUtil.getScreenSize(this.context);
        mIsMaxAspectRatioEnabled = Math.max(size.x, size.y) * 9 > Math.min(size.x, size.y) * 16;
        lvb = LvbServiceController.getInstance(this.context);
        // Registered before any panel or satellite, so a create failure reaches this class first.
        lvb.registerStatusChangeListener(this);
        lvb.registerEventStatisticsListener(this);
        lvb.registerChatMessageListener(this);
    }

    public static synchronized ServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceManager(context);
        }
        return instance;
    }

    /**
     * The next UI step of a launch: the terms until agreed, then the missing permissions (asked
     * by MainTransparentActivity, which calls this again), then the game picker when no game is
     * in front, else the pre-stream panel.
     */
    public void showLiveStreamUi(final String launchOrigin, final String packageName) {
        AppLog.info(TAG, "showLiveStreamUi origin=" + launchOrigin + ", package=" + packageName);
        foregroundPackage = packageName;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (settings.getEulaIdAgreed() == -1) {
                    FloatingViewManager.getInstance(context).addView(VIEW_ID.DISCLAIMER_WELCOME);
                } else if (!PermissionUtil.hasOverlayPermission(context)
                        || !PermissionUtil.hasAllPermissions(context, context.getPackageName(), Constants.RUNTIME_PERMISSIONS)) {
                    Intent intent = GameLiveUtil.createMainActivityIntent(context);
                    intent.setAction("INTENT_ACTION_REQUEST_PERMISSIONS");
                    context.startActivity(intent);
                } else if (GameManagerUtil.getInstance(context).getModeName() == null) {
                    Intent intent = new Intent(context, GameListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    GameLiveUtil.showPreStreamPanelIfGame(context);
                }
            }
        });
    }

    /**
     * Makes the controller ready for the chosen channel and tells whether its stored account is
     * signed in; with startNow the stream starts too.
     */
    public boolean startStreaming(STREAM_SERVER server, boolean startNow) {
        streamServer = server;
        lvb.initialize(server);
        List<String> accounts = lvb.getAccounts();
        boolean valid = accounts != null
                && (accounts.contains(settings.getAccount(server)) || accounts.contains(settings.getStreamChannel(server)));
        if (valid && startNow) {
            startStream(server);
        }
        return valid;
    }

    /**
     * Creates the live event with the panel's title and description; recording and the start of
     * the event follow in onEventCreated.
     */
    public void startStream(STREAM_SERVER server) {
        AppLog.info(TAG, "startStream server=" + server);
        streamServer = server;
        streamInfo.setServer(server);
        startPending = true;
        lvb.initialize(server);
        lvb.setResolution(settings.getMediaQuality());
        lvb.prepareRecorder(false);
        String gameName = PackageUtil.getApplicationName(context, getForegroundPackage());
        lvb.createEvent(streamInfo.getTitle(), streamInfo.getDescription(), settings.getStreamLinkPrivacy(server), gameName);
    }

    /**
     * Records into the created event and starts it. Returns false while no event is created, in
     * which case startStream has to create one.
     */
    public boolean startRecorder() {
        if (!lvb.isEventCreated()) {
            return false;
        }
        startPending = false;
        if (!lvb.isRecording()) {
            if (!lvb.startRecorder()) {
                return false;
            }
            lvb.startEvent();
        }
        return true;
    }

    /**
     * Ends a live stream and shows its summary. A stream that never went live stops the service
     * instead.
     */
    public void stopStream(final StopCode code) {
        AppLog.info(TAG, "stopStream code=" + code);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!streamStarted) {
                    stopService(code);
                    return;
                }
                endStream();
                FloatingViewManager.getInstance(context).addView(VIEW_ID.STREAM_SUMMARY_PANEL);
            }
        });
    }

    /**
     * A stop the recorder or a watchdog reports: says why in a toast.
     */
    public void stopWithCode(StopCode code) {
        GameLiveUtil.showToast(context, context.getString(getStopMessage(code)));
        stopStream(code);
    }

    /**
     * A stop for lost network: says why in a floating notice over the summary.
     */
    public void stopWithWarning(final StopCode code) {
        stopStream(code);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Bundle notice = new Bundle();
                notice.putString("WINDOW_TITLE", "Stream Stopped");
                notice.putString("CONTENT", context.getString(getStopMessage(code)));
                notice.putString("OK_TEXT", context.getString(R.string.DREAM_GLS_BUTTON_OK_10));
                final FloatingViewManager viewManager = FloatingViewManager.getInstance(context);
                viewManager.addTextNotificationView(notice, new unnamed.TextNotificationPanel.TextNotificationListener() {
                    @Override
                    public void onOkClicked(android.view.View view) {
                        viewManager.removeDialogView("Stream Stopped");
                    }

                    @Override
                    public void onCancelClicked(android.view.View view) {
                        viewManager.removeDialogView("Stream Stopped");
                    }
                });
            }
        });
    }

    public void stopService() {
        stopService(StopCode.NO_ERROR);
    }

    /**
     * Ends what is running, removes every panel and stops GameLiveService, whose end closes the
     * activities. The next getInstance starts a new session.
     */
    public void stopService(final StopCode code) {
        AppLog.info(TAG, "stopService code=" + code);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                endStream();
                FloatingViewManager.getInstance(context).removeAllViews();
                lvb.unregisterStatusChangeListener(ServiceManager.this);
                lvb.unregisterEventStatisticsListener(ServiceManager.this);
                lvb.unregisterChatMessageListener(ServiceManager.this);
                synchronized (ServiceManager.class) {
                    if (instance == ServiceManager.this) {
                        instance = null;
                    }
                }
                context.stopService(new Intent(context, GameLiveService.class));
            }
        });
    }

    /**
     * A watchdog's pause: the recorder and the satellite's timer hold until resumeStreaming.
     */
    public void pauseStreaming(StopCode code) {
        AppLog.info(TAG, "pauseStreaming code=" + code);
        if (GameCastMgr.isRecording()) {
            ScreenRecorder.getInstance(context).pauseRecord2();
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                FloatingViewManager.getInstance(context).applySatelliteOption(true, SystemClock.elapsedRealtime());
            }
        });
    }

    public void resumeStreaming(StopCode code) {
        AppLog.info(TAG, "resumeStreaming code=" + code);
        if (GameCastMgr.isRecording()) {
            ScreenRecorder.getInstance(context).resumeRecord2();
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                FloatingViewManager.getInstance(context).refreshSatellite();
            }
        });
    }

    public VideoInfo getStreamInfo() {
        return streamInfo;
    }

    /**
     * Forgets what belonged to the last stream; title, description and share text stay for the
     * next one.
     */
    public void clearStreamKeys() {
        streamInfo.setUrl(null);
        streamInfo.setUrlAlive(1);
        streamInfo.setDuration(0);
        streamInfo.setStartTime(null);
        streamInfo.setViewCount(0);
        streamInfo.setLikeCount(0);
        streamInfo.setCommentsCount(0);
        streamInfo.setLocalFileLocation(null);
        screenshot = null;
    }

    public String getForegroundPackage() {
        return foregroundPackage;
    }

    public STREAM_SERVER getStreamServer() {
        return streamServer != null ? streamServer : settings.getStreamServer();
    }

    /**
     * The satellite has the three-button layout.
     */
    public ToolkitSatelite.BUTTON_SIZE getButtonType() {
        return ToolkitSatelite.BUTTON_SIZE.BUTTON3;
    }

    public boolean checkStorageSpace() {
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        return FileSystemUtil.getAvailableMegabytes(dcim) >= MIN_FREE_SPACE_MB;
    }

    /**
     * The last frame of the stream, taken when it ended; null before that.
     */
    public Bitmap getScreenshot() {
        return screenshot;
    }

    @Override
    public void onEventCreated(String rtmpUrl, String liveWatchUrl) {
        streamInfo.setUrl(liveWatchUrl);
        if (startPending) {
            startRecorder();
        }
    }

    /**
     * Errors a user can mend are sent to MainTransparentActivity, which starts the stream again
     * afterwards; others are left to the satellite's retry.
     */
    @Override
    public boolean onCreateEventFail(int errorType, final Bundle bundle, boolean handled) {
        startPending = false;
        if (handled) {
            return false;
        }
        final Intent intent = GameLiveUtil.createMainActivityIntent(context);
        switch (errorType) {
            case ILVBManager.ERROR_AUTHORIZATION:
                intent.setAction("INTENT_ACTION_APP_AUTHORIZATION");
                intent.putExtra("INTENT_EXTRA_APP_AUTHORIZATION", bundle);
                break;
            case ILVBManager.ERROR_LIVESTREAM_NOT_ENABLED:
                intent.setAction("INTENT_ACTION_ACTIVATE_YOUTUBE_LIVE");
                intent.putExtra("YOUTUBE_CREATE_EVENT_ERRORTYPE", errorType);
                break;
            case ILVBManager.ERROR_ACCOUNT_BLOCKED:
                break;
            default:
                return false;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                FloatingViewManager viewManager = FloatingViewManager.getInstance(context);
                viewManager.removeView(VIEW_ID.STREAM_SATELLITE);
                if (intent.getAction() == null) {
                    viewManager.showAccountBlockedDialog();
                } else {
                    context.startActivity(intent);
                }
            }
        });
        return true;
    }

    @Override
    public void onEventEnded() {
        AppLog.info(TAG, "onEventEnded");
    }

    /**
     * The start failed: the recorder stops, so that a retry starts clean with a new event.
     */
    @Override
    public void onError(int errorDetail) {
        AppLog.info(TAG, "onError " + errorDetail);
        startPending = false;
        if (!streamStarted && lvb.isRecording()) {
            lvb.stopRecorder();
        }
    }

    @Override
    public void onStreamActive2() {
        markStarted();
    }

    @Override
    public void onEventStarted() {
        markStarted();
    }

    @Override
    public void onStatisticsUpdate(String viewCount, String likeCount, String dislikeCount) {
        try {
            streamInfo.setViewCount(Long.parseLong(viewCount));
            streamInfo.setLikeCount(Long.parseLong(likeCount));
        } catch (NumberFormatException e) {
            AppLog.error(TAG, "onStatisticsUpdate " + e);
        }
    }

    @Override
    public void onChatMessages(ChatMessageList chatMsgList) {
        streamInfo.setCommentsCount(streamInfo.getCommentsCount() + chatMsgList.getCount());
    }

    private synchronized void markStarted() {
        if (!streamStarted) {
            streamStarted = true;
            streamStartTime = SystemClock.elapsedRealtime();
            streamInfo.setStartTime(new DateTime().toString());
            startMonitors();
        }
    }

    /**
     * Stops the watchdogs, takes the last frame, stops recording, ends the event and keeps the
     * stream in My Streams. Safe to call when nothing runs.
     */
    private void endStream() {
        stopMonitors();
        startPending = false;
        if (lvb.isRecording()) {
            if (GameCastMgr.isRecording()) {
                screenshot = GameCastMgr.getInstance().getScreenShot();
            }
            lvb.stopRecorder();
        }
        if (lvb.isEventCreated()) {
            lvb.endEvent();
        }
        FloatingViewManager viewManager = FloatingViewManager.getInstance(context);
        viewManager.removeView(VIEW_ID.STREAM_SATELLITE);
        viewManager.removeView(VIEW_ID.STREAM_CHAT_WINDOW);
        if (streamStarted) {
            streamStarted = false;
            streamInfo.setDuration((SystemClock.elapsedRealtime() - streamStartTime) / 1000);
            String path = lvb.getRecordingPath();
            streamInfo.setLocalFileLocation(AppPrefs.isAutosave(context) && path != null ? path : Constants.NO_FILE_PATH);
            streamInfo.setPkgName(getForegroundPackage());
            saveScreenshot();
            BookmarkRepository.getInstance(context).addStreamingData(streamInfo);
        }
    }

    /**
     * My Streams shows this file as the stream's thumbnail.
     */
    private void saveScreenshot() {
        File file = FileSystemUtil.getScreenshotFile(context, streamInfo.getPkgName(), streamInfo.getStartTime());
        if (screenshot != null && file != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                AppLog.error(TAG, "saveScreenshot " + e);
            }
        }
    }

    private String getPingUrl() {
        return System.getProperty("gamelive.url.ping", "https://www.google.com/");
    }

    private int getStopMessage(StopCode code) {
        switch (code) {
            case GAMECAST_SUCCESS_NOT_ENOUGH_STORAGE:
            case GAMECAST_SUCCESS_NOT_ENOUGH_STORAGE_START:
            case GAMECAST_SUCCESS_STORAGE_LIMIT_REACHED:
                return R.string.start_stopped_storage;
            case GAMECAST_SUCCESS_TIME_LIMIT_REACHED:
                return R.string.start_stopped_time_limit;
            case GAMECAST_SUCCESS_NO_NETWORK:
                return R.string.start_stopped_network;
            case DEVICE_TEMPERATURE_HIGH:
                return R.string.start_stopped_temperature;
            default:
                return R.string.DREAM_GLS_TPOP_LIVE_STREAM_STOPPED;
        }
    }

    /**
     * The network and temperature watchdogs run on a thread of their own while the stream is
     * live; the network one pings the URL set as gamelive.url.ping.
     */
    private synchronized void startMonitors() {
        monitorThread = new HandlerThread("GameLive-ErrorMonitor");
        monitorThread.start();
        new Handler(monitorThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (ServiceManager.this) {
                    networkMonitor = new NetworkMonitor(context, ServiceManager.this, getPingUrl());
                    temperatureMonitor = new TemperatureMonitor(ServiceManager.this);
                    networkMonitor.start();
                    temperatureMonitor.start();
                }
            }
        });
    }

    private synchronized void stopMonitors() {
        if (networkMonitor != null) {
            networkMonitor.release();
            temperatureMonitor.release();
            networkMonitor = null;
            temperatureMonitor = null;
        }
        if (monitorThread != null) {
            monitorThread.quit();
            monitorThread = null;
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
