/*
 * Implements HttpClient on Retrofit and OkHttp. Builder assembles an OkHttpClient with timeouts, a
 * connection pool, a common-header interceptor and an optional cache. It wraps that client in a
 * Retrofit with Gson conversion and RxJava call adaptation, and the private constructor creates
 * the BaseApiService proxy once. get, post and doPostFile turn HttpClient calls into
 * BaseApiService calls, while createService lets callers define further Retrofit interfaces on the
 * same client.
 */
package com.iqiyi.sdk.retrofit;

import android.content.Context;

import com.iqiyi.sdk.http.HttpClient;
import com.iqiyi.sdk.http.HttpConfig;
import com.iqiyi.sdk.type.FileWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class RetrofitHttpClient implements HttpClient{
    private static final String TAG = RetrofitHttpClient.class.getSimpleName();
    private Retrofit mRetrofit;
    private BaseApiService mApiService;

    private RetrofitHttpClient(Builder builder) {
        this.mRetrofit = builder.mRetrofit;
        // The service proxy is built once here and reused by every call.
        this.mApiService = mRetrofit.create(BaseApiService.class);
    }

    /**
     * Services made here share the base URL, OkHttp client and converters of the built-in service.
     */
    public <S> S createService(Class<S> serviceClass) {
        return mRetrofit.create(serviceClass);
    }

    @Override
    public Observable<ResponseBody> get(String url, Map<String, Object> header, Map<String, Object> params) {
        // A query in the url would be escaped as part of the path, so its pairs (already encoded)
        // join the query map instead.
        int query = url.indexOf('?');
        // Example: url "live/list?page=2&size=10" with params {size=20} becomes path "live/list"
        // with query {page=2, size=20}, and explicit params win because putAll runs after the url
        // pairs. A pair with no '=' or with an empty name, such as "flag" or "=x", is dropped,
        // while "a=" keeps an empty value.
        if (query >= 0) {
            // A new map is built, so the caller's params map is left unchanged.
            Map<String, Object> all = new LinkedHashMap<>();
            for (String pair : url.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    all.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            all.putAll(params);
            params = all;
            url = url.substring(0, query);
        }
        return mApiService.executeGet(url, header, params);
    }

    @Override
    public Observable<ResponseBody> post(String url, Map<String, Object> header, Map<String, Object> params) {
        // Params become the fields of an application/x-www-form-urlencoded body.
        return mApiService.executePost(url, header, params);
    }

    @Override
    public Observable<ResponseBody> doPostFile(String url, Map<String, Object> header, Map<String, Object> params, Map<String, FileWrapper> files) {

        List<MultipartBody.Part> parts = new ArrayList<>();

        Set<String> keySet;
        // 设置请求参数信息
        keySet = params.keySet();
        for (String key : keySet) {
            // Each param becomes a plain form-data part holding its toString text, in the map's
            // order, ahead of every file part.
            parts.add(MultipartBody.Part.createFormData(key, params.get(key).toString()));
        }

        // 设置请求文件信息
        for (String key : files.keySet()) {
            FileWrapper fileWrapper = files.get(key);

            // MediaType.parse turns the stored string into the part's Content-Type, and the file's
            // contents are read from disk when the request body is written.
            RequestBody fileBody = RequestBody.create(MediaType.parse(fileWrapper.getMediaType()), fileWrapper.getFile());
            // File parts use the map key as the part name and carry an empty filename in their
            // Content-Disposition.
            parts.add(MultipartBody.Part.createFormData(key, "", fileBody));
        }

        return mApiService.uploadFiles(url, header, parts);
    }


    /**
     * Collects client settings before build. Timeouts are in seconds and default to
     * HttpConfig.DEFAULT_TIMEOUT, which is 60.
     */
    public static class Builder {
        private Retrofit mRetrofit;
        private OkHttpClient mOkHttpClient;
        /**
         * build needs an absolute base URL ending in '/', as Retrofit requires, so setBaseUrl must
         * be called before it.
         */
        private String mBaseUrl = "";
        private Map<String, String> mCommonHeaders;
        private int mConnectTimeOut = HttpConfig.DEFAULT_TIMEOUT;
        private int mReadTimeOut = HttpConfig.DEFAULT_TIMEOUT;
        private int mWriteTimeOut = HttpConfig.DEFAULT_TIMEOUT;
        private Cache mCache;
        private Interceptor mCacheInterceptor;

        public Builder setBaseUrl(String baseUrl) {
            this.mBaseUrl = baseUrl;
            return this;
        }

        public Builder setCommonHeader(Map<String, String> commonHeaders) {
            this.mCommonHeaders = commonHeaders;
            return this;
        }

        public Builder setConnectTimeOut(int timeOut) {
            this.mConnectTimeOut = timeOut;
            return this;
        }

        public Builder setReadTimeOut(int timeOut) {
            this.mReadTimeOut = timeOut;
            return this;
        }

        public Builder setWriteTimeOut(int timeOut) {
            this.mWriteTimeOut = timeOut;
            return this;
        }

        public Builder setRetryTimes(int retryTimes) {
            return this;
        }

        /**
         * maxSize is the cache limit in bytes; the cache and its interceptor are installed only
         * after this has been called.
         */
        public Builder setCache(Context context, File httpCacheDirectory, int maxSize) {
            this.mCache = new Cache(httpCacheDirectory, maxSize);
            this.mCacheInterceptor = new CacheInterceptor(context);
            return this;
        }

        public RetrofitHttpClient build() {
            // The pool keeps up to 8 idle connections for 15 seconds. The header interceptor is
            // added first, so it runs before the cache interceptor.
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(mConnectTimeOut, TimeUnit.SECONDS)
                    .readTimeout(mReadTimeOut, TimeUnit.SECONDS)
                    .writeTimeout(mWriteTimeOut, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(HttpConfig.DEFAULT_CONNECTION_MAX_NUMBER, HttpConfig.KEEP_ALIVE_DURATION, TimeUnit.SECONDS))
                    .addInterceptor(new HeaderInterceptor(mCommonHeaders));

            if (mCache != null) {
                okHttpClientBuilder.cache(mCache).addInterceptor(mCacheInterceptor);
            }

            // Each build call makes a fresh OkHttpClient, pool and Retrofit, so clients built from
            // one Builder share no connections.
            mOkHttpClient = okHttpClientBuilder.build();
            mRetrofit = createRetrofitClient(mOkHttpClient, mBaseUrl);

            return new RetrofitHttpClient(this);
        }

        private Retrofit createRetrofitClient(OkHttpClient okHttpClient, String baseUrl) {

            // Gson parses typed responses, and the RxJava adapter lets service methods return an
            // Observable.
            return new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }

    }
}
