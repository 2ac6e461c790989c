/*
 * Receives the sign-out result: 0 on success, otherwise the passport's code as a number, or -1.
 */
package com.velreren.game.live.sdk.account;

public interface LogoutCallback {

    void onSuccess(int errCode);

    void onFailed(int errCode);
}
