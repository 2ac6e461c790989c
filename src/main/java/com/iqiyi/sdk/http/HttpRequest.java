package com.iqiyi.sdk.http;

import com.iqiyi.sdk.retrofit.RetrofitHttpClient;

/**
 * Hands out the default HttpClient that ApiRequest uses: Retrofit on the live tool API's host.
 */
public class HttpRequest {

    /** Setting that points the client at another host; defaults to the live tool API. */
    public static final String BASE_URL_KEY = "gamelive.url.iqiyilive";
    private static final String DEFAULT_BASE_URL = "http://live-api.example/";

    /**
     * The base URL is read on each call, so a changed setting reaches the next request.
     */
    public static HttpClient getHttpClient() {
        return new RetrofitHttpClient.Builder()
                .setBaseUrl(System.getProperty(BASE_URL_KEY, DEFAULT_BASE_URL))
                .build();
    }
}
