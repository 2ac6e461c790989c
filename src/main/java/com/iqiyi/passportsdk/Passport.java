/*
 * Keeps process-wide passport state in static fields: init stores the app's plug-ins and the user
 * loaded from UserCache, and the getters hand them to the rest of the SDK. Every change of current
 * user goes through setCurrentUser, which saves the user, tells each registered UserTracker and
 * then fires PassportCallback. loginByAuth sends a personal-info request through HttpRequest and
 * turns the answer into a LoginResponse. It hands that to LoginManager.onLoginSuccess, which ends
 * in setCurrentUser. init must run before any call that reaches sUserCache, sCallback or
 * sHttpProxy.
 */
package com.iqiyi.passportsdk;

import android.content.Context;

import com.iqiyi.passportsdk.external.ConstantsGetter;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.external.UserCache;
import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.ICallback;
import com.iqiyi.passportsdk.http.IHttpProxy;
import com.iqiyi.passportsdk.iface.IfaceGetPersonalInfoTask;
import com.iqiyi.passportsdk.login.LoginCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.PersonalInfo;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The passport client: the app's plug-ins (identity values, user cache, HTTP proxy, sign-in
 * callback) and the current user, whose changes reach every UserTracker.
 */
public class Passport {

    /**
     * Holds the application context rather than the one passed to init, so the static field does
     * not keep an Activity alive.
     */
    private static Context sContext;
    private static ConstantsGetter sGetter;
    private static UserCache sUserCache;
    private static IHttpProxy sHttpProxy;
    private static PassportCallback sCallback;
    /**
     * A signed-out user until init replaces it with the cached one, so getCurrentUser and isLogin
     * have an object to read even before init.
     */
    private static UserInfo sCurrentUser = new UserInfo();
    /**
     * Copy-on-write: setCurrentUser iterates a snapshot, so a tracker may call stopTracking, or a
     * new UserTracker may be created, during notification without a
     * ConcurrentModificationException.
     */
    private static final List<UserTracker> sTrackers = new CopyOnWriteArrayList<>();

    /**
     * Sets the plug-ins and loads the user the cache kept.
     */
    public static synchronized void init(Context context, ConstantsGetter getter, UserCache userCache,
                                         IHttpProxy httpProxy, PassportCallback callback) {
        sContext = context.getApplicationContext();
        sGetter = getter;
        sUserCache = userCache;
        sHttpProxy = httpProxy;
        sCallback = callback;
        // The loaded user becomes current without going through setCurrentUser, so trackers and
        // PassportCallback are not told at start-up.
        sCurrentUser = userCache.load();
    }

    public static boolean isInit() {
        // Tests only the getter, which init sets from its argument; a null getter passed to init
        // leaves this false.
        return sGetter != null;
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static ConstantsGetter getter() {
        return sGetter;
    }

    public static IHttpProxy getHttpProxy() {
        return sHttpProxy;
    }

    public static UserInfo getCurrentUser() {
        return sCurrentUser;
    }

    public static boolean isLogin() {
        // Both parts must hold: a user with LOGIN status but no LoginResponse, or with a null or
        // empty cookie_qencry, gets "" from PassportUtil.getAuthcookie and so counts as signed
        // out.
        return sCurrentUser.getUserStatus() == UserInfo.USER_STATUS.LOGIN
                && !PassportUtil.getAuthcookie().isEmpty();
    }

    /**
     * Makes user the current one: it is cached, trackers hear of it and the app is told of the
     * sign-in or sign-out.
     */
    public static void setCurrentUser(UserInfo user) {
        // Set first so that trackers and callbacks which call getCurrentUser already see the new
        // user.
        sCurrentUser = user;
        sUserCache.save(user);
        for (UserTracker tracker : sTrackers) {
            tracker.onCurrentUserChanged(user);
        }
        // LOGOUT, the only other status, counts as sign-out, so the fresh UserInfo built by
        // LoginManager.logout fires onLogout.
        if (user.getUserStatus() == UserInfo.USER_STATUS.LOGIN) {
            sCallback.onLogin();
        } else {
            sCallback.onLogout();
        }
    }

    /**
     * Reached from UserTracker's constructor and stopTracking; package-private so that only that
     * class registers.
     */
    static void addTracker(UserTracker tracker) {
        sTrackers.add(tracker);
    }

    static void removeTracker(UserTracker tracker) {
        sTrackers.remove(tracker);
    }

    /**
     * Signs in with an authcookie: the passport's user info for it becomes the current user.
     * callback may be null.
     */
    public static void loginByAuth(final String authcookie, final LoginCallback callback) {
        // The task supplies the url and params and also parses the answer; the same instance is
        // kept so onSuccess can read its code when parsing fails.
        final IfaceGetPersonalInfoTask task = new IfaceGetPersonalInfoTask();
        HttpRequest.create(String.class)
                .url(task.getUrl())
                .method(HttpRequest.METHOD_POST)
                .params(task.getNameValue(authcookie))
                .parser(task)
                .maxRetry(1)
                .disableAddOtherParams()
                .request(new ICallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // A null result or a missing userInfo counts as a passport failure, not a
                        // network one: callback.onFailed gets a response that carries only the
                        // task's code.
                        PersonalInfo info = task.parseData(result);
                        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
                        if (info == null || info.userInfo == null) {
                            response.code = task.getCode();
                            if (callback != null) {
                                callback.onFailed(response);
                            }
                            return;
                        }
                        response.code = info.code;
                        response.msg = info.msg;
                        // The authcookie that was sent is stored as cookie_qencry, which
                        // PassportUtil.getAuthcookie and isLogin read afterwards.
                        response.cookie_qencry = authcookie;
                        response.setUserId(info.userInfo.uid);
                        response.uname = info.userInfo.nickname;
                        response.icon = info.userInfo.icon;
                        response.phone = info.userInfo.phone;
                        response.email = info.userInfo.email;
                        response.activated = info.userInfo.activated;
                        // Vip stays null when the answer has no vip part; vipType maps to v_type.
                        if (info.vipInfo != null) {
                            response.vip = new UserInfo.Vip();
                            response.vip.level = info.vipInfo.level;
                            response.vip.status = info.vipInfo.status;
                            response.vip.type = info.vipInfo.type;
                            response.vip.v_type = info.vipInfo.vipType;
                            response.vip.deadline = info.vipInfo.deadline;
                            response.vip.surplus = info.vipInfo.surplus;
                        }
                        // Keeps the account name of the user who was current before this sign-in,
                        // since the auth answer gives none. onLoginSuccess ends in setCurrentUser,
                        // so trackers and PassportCallback fire before callback.onSuccess.
                        LoginManager.getInstance().onLoginSuccess(response, sCurrentUser.getUserAccount());
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailed(Object obj) {
                        // A failure of the request itself ends here and is reported as a network
                        // error.
                        if (callback != null) {
                            callback.onNetworkError();
                        }
                    }
                });
    }
}
