/*
 * Keeps a GameLive session in the foreground with an ongoing low-importance notification and,
 * while it lives, listens for the local FORCE_STOP_GLS broadcast, whose stop_reason extra names a
 * ServiceManager.StopCode. A start intent with suicide_thread_start begins a once-a-second check
 * on the main thread. The check runs only while the pre-stream panel is shown. It stops the
 * session with GAME_PAUSE once the game manager is not enabled and the reported app is on neither
 * ignore list. Both stop paths go through ServiceManager.stopService, which stops this service;
 * onDestroy then cancels the check and broadcasts FINISH_ACTIVITY.
 */
package com.samsung.android.game.gamelive;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.GameManagerUtil;

import java.util.Arrays;

/**
 * The foreground service that keeps the process, and with it the panels and the stream, alive
 * for the session. It stops the session on the local FORCE_STOP_GLS broadcast, and while the
 * pre-stream panel waits it stops it too once the user leaves the game (the suicide watch). Its
 * end tells the open activities to finish.
 */
public class GameLiveService extends Service {

    private static final String TAG = "GameLive-GameLiveService";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Delay between checks; the first check also waits this long after a start, so 1000 gives one
     * check per second.
     */
    private static final long SUICIDE_CHECK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a check is posted; only the main thread touches it (onStartCommand and the
     * handler), so repeated starts never post a second chain of checks.
     */
    private boolean watching = false;

    private final BroadcastReceiver forceStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("stop_reason");
            AppLog.info(TAG, "force stop, reason=" + reason);
            // A missing stop_reason maps to NO_ERROR; any other value has to be a StopCode name.
            ServiceManager.getInstance(context).stopService(
                    reason == null ? ServiceManager.StopCode.NO_ERROR : ServiceManager.StopCode.valueOf(reason));
        }
    };

    private final Runnable suicideCheck = new Runnable() {
        @Override
        public void run() {
            FloatingViewManager viewManager = FloatingViewManager.getInstance(getApplicationContext());
            // The watch ends with the panel: the stream started or the session ended.
            if (viewManager.getViewById(Constants.VIEW_ID.PRESTREAM_PANEL) == null) {
                watching = false;
                return;
            }
            GameManagerUtil gameManager = GameManagerUtil.getInstance(getApplicationContext());
            String app = gameManager.getModeName();
            // All three conditions must hold, so an app on either ignore list keeps the watch
            // going.
            if (!gameManager.isEnabled() && !GameLiveUtil.isIgnoredPackage(app)
                    && !Arrays.asList(Constants.IGNORE_KILL_INTENT_FOR_PACKAGES).contains(app)) {
                AppLog.info(TAG, "the game left the screen for " + app);
                watching = false;
                ServiceManager.getInstance(getApplicationContext()).stopService(ServiceManager.StopCode.GAME_PAUSE);
                return;
            }
            // Re-posts itself, so the check repeats every SUICIDE_CHECK_MS until one of the
            // returns above.
            handler.postDelayed(this, SUICIDE_CHECK_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info(TAG, "onCreate");
        String channelId = "gamelive_session";
        // NotificationChannel exists only from API 26; on earlier versions the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.DREAM_GLS_HEADER_GAME_LIVE), NotificationManager.IMPORTANCE_LOW));
        }
        // The service is started with startForegroundService, which requires startForeground soon
        // after creation; setOngoing keeps the user from swiping the notification away.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.app_launcher)
                .setContentTitle(getString(R.string.DREAM_GLS_HEADER_GAME_LIVE))
                .setOngoing(true)
                .build());
        LocalBroadcastManager.getInstance(this).registerReceiver(forceStopReceiver,
                new IntentFilter("com.samsung.android.game.gamelive.FORCE_STOP_GLS"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("suicide_thread_start", false)) {
            // A forced start restarts a running watch.
            if (intent.getBooleanExtra("suicide_thread_force_start", false)) {
                // Dropping the pending check and clearing the flag lets the branch below post a
                // fresh one with a full one-second delay.
                handler.removeCallbacks(suicideCheck);
                watching = false;
            }
            if (!watching) {
                watching = true;
                handler.postDelayed(suicideCheck, SUICIDE_CHECK_MS);
            }
        }
        // The system does not recreate this service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AppLog.info(TAG, "onDestroy");
        // Cancels the watch first so no check runs after the service is gone.
        handler.removeCallbacks(suicideCheck);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(forceStopReceiver);
        stopForeground(true);
        // Activities listening for this action finish when the session ends.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.samsung.android.game.gamelive.FINISH_ACTIVITY"));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
