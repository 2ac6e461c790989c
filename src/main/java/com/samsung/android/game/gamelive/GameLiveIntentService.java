package com.samsung.android.game.gamelive;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.GameManagerUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;

import unnamed.AospGameManager;
import unnamed.GameStateProvider;

/**
 * Entry of a session (action com.samsung.android.game.gamelive.GAMELIVE_INTENTSERVICE). With
 * start_stream it records where the launch came from and which game is in front, starts
 * GameLiveService and shows the first panel; without it, it ends the session.
 */
public class GameLiveIntentService extends IntentService {

    private static final String TAG = "GameLive-GameLiveIntentService";

    public GameLiveIntentService() {
        super("GameLiveIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String packageName = intent.getStringExtra("pkgName");
        String launchOrigin = intent.getStringExtra("launchOriginPkg");
        AppLog.info(TAG, "onHandleIntent start=" + intent.getBooleanExtra("start_stream", false) + ", pkg=" + packageName + ", origin=" + launchOrigin);
        if (intent.getBooleanExtra("start_stream", false)) {
            SettingsManager settings = SettingsManager.getInstance(context);
            settings.setLaunchOrigin(launchOrigin);
            settings.setForegroundPackageName(packageName);
            // Without Samsung's game manager, the launched package is the game in front.
            GameStateProvider gameManager = GameManagerUtil.getInstance(context).getConfig();
            if (gameManager instanceof AospGameManager) {
                ((AospGameManager) gameManager).removePackage(packageName);
            }
            ContextCompat.startForegroundService(context, new Intent(context, GameLiveService.class));
            ServiceManager.getInstance(context).showLiveStreamUi(launchOrigin, packageName);
        } else {
            ServiceManager.getInstance(context).stopService();
        }
    }
}
