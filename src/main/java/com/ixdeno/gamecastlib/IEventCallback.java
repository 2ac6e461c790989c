package com.ixdeno.gamecastlib;

/**
 * Passes event notifications to the caller.
 */

public interface IEventCallback {
    /**
     * No-argument overload, for events that carry no error number.
     */
    void onEvent();

    /**
     * @param errno - errno
     */
    void onEvent(int errno);
}
