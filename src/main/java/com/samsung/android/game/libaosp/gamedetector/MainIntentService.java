/*
 * Does the package work the receiver requests, on IntentService's background worker thread, one
 * intent at a time. Type 0 categorizes one package, and types 99 and 100 trigger a full update.
 * GAME_PKGS_UPDATED is broadcast inside the app only when that full update returns true.
 */
package com.samsung.android.game.libaosp.gamedetector;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import unnamed.GameLog;

public class MainIntentService extends IntentService {

    private final static String tag = MainIntentService.class.getSimpleName();

    public MainIntentService() {
        super(tag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GameLog.logInfo(tag, "onHandleIntent. begin");
        boolean isGameListChanged = false;

        if (intent == null) {
            GameLog.logInfo(tag, "onHandleIntent. intent is null");
            return;
        }

        PackageDataManager pkgDataManager = PackageDataManager.getInstance(getApplicationContext());

        // get actionType and name from intent.
        int actionType = intent.getIntExtra("type", -1);
        String name = intent.getStringExtra("packageName");

        // A missing "type" extra reads as -1 and, like any other unknown value, returns here
        // without any update.
        switch (actionType) {
            case 99:
            case 100:
                // update all the packages.
                isGameListChanged = pkgDataManager.updatePkgData(PackageDataManager.UpdateScope.ALL, true);
                break;

            case 0:
                // The result of a single add is not tracked, so isGameListChanged stays false and
                // no GAME_PKGS_UPDATED is sent in this case.
                pkgDataManager.addPackage(name);
                break;

            default:
                // not allowed action type.
                return;
        }

        if (isGameListChanged) {
            GameLog.logInfo(tag, "sendPkgDataUpdatedBroadcast ....");

            // notify that the game package data was updated
            Intent gameIntent = new Intent("com.samsung.android.game.gamelive.GAME_PKGS_UPDATED");

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(gameIntent);
        }
    }

}
