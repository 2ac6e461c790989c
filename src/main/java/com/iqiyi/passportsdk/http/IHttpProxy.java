package com.iqiyi.passportsdk.http;

/**
 * Sends passport requests; the app supplies it (GameLiveHttpProxy).
 */
public interface IHttpProxy {

    <T> void request(HttpRequest httpRequest);
}
