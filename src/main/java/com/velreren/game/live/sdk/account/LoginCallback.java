package com.velreren.game.live.sdk.account;

/**
 * Outcome of a sign-in; errCode is the number in the passport's code (P00107 gives 107), or -1
 * when the passport could not be reached.
 */
public interface LoginCallback {

    void onSuccess(int errCode, LoginResponse loginResponse);

    void onFailed(int errCode);

    /** The passport wants the verification code shown at LoginManager.getLoginVCodeUrl(). */
    void onNeedVCode(int errCode, LoginResponse loginResponse);
}
