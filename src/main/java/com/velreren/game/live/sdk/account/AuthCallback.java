package com.velreren.game.live.sdk.account;

/**
 * Outcome of an anchor authorization check.
 */
public interface AuthCallback {

    void onSuccess(int errCode, AuthResponse authResponse);

    void onFailed(int errCode);
}
