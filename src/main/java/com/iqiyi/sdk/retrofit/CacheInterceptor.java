package com.iqiyi.sdk.retrofit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Without a network, requests are answered from the cache only; with one, responses may be
 * cached for a minute.
 */
public class CacheInterceptor implements Interceptor {

    private static final int MAX_AGE_SECONDS = 60;
    private final Context mContext;

    public CacheInterceptor(Context context) {
        // Keeps the application context, so holding the interceptor does not keep an activity
        // alive.
        mContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!isConnected()) {
            // OkHttp answers a FORCE_CACHE request that has no usable cached entry with a 504
            // instead of using the network.
            return chain.proceed(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build());
        }
        return chain.proceed(request).newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + MAX_AGE_SECONDS)
                .build();
    }

    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
