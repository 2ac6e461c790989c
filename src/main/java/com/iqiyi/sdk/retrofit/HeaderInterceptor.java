/*
 * OkHttp interceptor that copies a fixed header map onto each outgoing request before passing it
 * down the chain.
 */
package com.iqiyi.sdk.retrofit;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the client's common headers to every request; a null map adds none.
 */
public class HeaderInterceptor implements Interceptor {

    private final Map<String, String> mHeaders;

    public HeaderInterceptor(Map<String, String> headers) {
        mHeaders = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // Entries with a null key or value are skipped; header() replaces any value the request
        // already had for that name.
        if (mHeaders != null) {
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        return chain.proceed(builder.build());
    }
}
