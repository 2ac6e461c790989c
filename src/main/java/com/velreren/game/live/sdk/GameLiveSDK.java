package com.velreren.game.live.sdk;

import android.content.Context;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.ClientDelegate;
import com.iqiyi.passportsdk.external.IDelegate;
import com.velreren.data.passport.GameLiveConstantsGetter;
import com.velreren.data.passport.GameLiveHttpProxy;
import com.velreren.data.passport.GameLiveUserCache;
import com.velreren.data.passport.PassportCallbackImpl;

import org.velreren.basecore.utils.ApplicationContext;

/**
 * Entry point of the game-live SDK: it starts the passport with the app's plug-ins (identity
 * values, the user table, the Retrofit proxy) so that the account, push and chat managers work.
 */
public class GameLiveSDK {

    private static Context sContext;

    /**
     * Any context will do; the application context is kept. Later calls with the same
     * application change nothing.
     */
    public static synchronized void init(Context context) {
        final Context app = context.getApplicationContext();
        if (app == sContext) {
            return;
        }
        sContext = app;
        ApplicationContext.app = app;
        ClientDelegate.getInstance().setDelegate(new IDelegate() {
            @Override
            public void initPassport() {
                GameLiveSDK.initPassport(app);
            }
        });
        Passport.init(app, new GameLiveConstantsGetter(), new GameLiveUserCache(app), new GameLiveHttpProxy(),
                new PassportCallbackImpl());
    }

    private static void initPassport(Context app) {
        if (!Passport.isInit()) {
            init(app);
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
