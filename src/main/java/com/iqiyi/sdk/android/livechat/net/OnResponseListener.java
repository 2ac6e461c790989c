package com.iqiyi.sdk.android.livechat.net;

/**
 * Receives the result of a PSRequest, success or error alike.
 */
public interface OnResponseListener {

    void onResponse(HttpResult result);
}
