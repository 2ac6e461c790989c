package com.velreren.game.live.sdk.util;

/**
 * Result of an SDK call, on the main thread. errNo is the server's code, or -1 when no answer
 * came.
 */
public interface GameLiveCallback<T> {

    void onSuccess(T result);

    void onError(int errNo, String errMsg);
}
