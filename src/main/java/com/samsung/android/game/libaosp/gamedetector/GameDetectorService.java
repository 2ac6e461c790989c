/*
 * Declares a service whose onBind returns null, so no client can bind to it, and which defines no
 * other behavior.
 */
package com.samsung.android.game.libaosp.gamedetector;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GameDetectorService extends Service {
    private final static String tag = GameDetectorService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
