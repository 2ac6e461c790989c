/*
 * Stand-in for the Facebook SDK's LoginManager (sign-in SDK, not rebuilt): a sign-in asks for no
 * credentials. It makes a new token with the asked permissions, learns from the Graph API
 * (GET /me) whose account the Graph server takes it for, makes that the current token and
 * profile, and reports the result to the registered callback on the main thread.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** The stand-in has one way to sign in, whatever the behavior asked. */
    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    public void logInWithPublishPermissions(Activity activity, final Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AccessToken token = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""),
                        null, null, permissions, null, AccessTokenSource.WEB_VIEW,
                        new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)), new Date());
                Bundle fields = new Bundle();
                fields.putString("fields", "id,name");
                final GraphResponse me = new GraphRequest(token, "/me", fields, HttpMethod.GET).executeAndWait();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (me.getError() != null) {
                            if (target != null) {
                                target.onError(new FacebookException(me.getError().getErrorMessage()));
                            }
                            return;
                        }
                        String id = me.getJSONObject().optString("id");
                        AccessToken signedIn = new AccessToken(token.getToken(), null, id, permissions, null,
                                token.getSource(), token.getExpires(), token.getLastRefresh());
                        AccessToken.setCurrentAccessToken(signedIn);
                        Profile.setCurrentProfile(new Profile(id, me.getJSONObject().optString("name")));
                        if (target != null) {
                            target.onSuccess(new LoginResult(signedIn));
                        }
                    }
                });
            }
        }, "facebook-login").start();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
