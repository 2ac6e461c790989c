/*
 * Adapts OkHttp to the HttpPlugin request-factory interface so the SDK can issue GET, POST, PUT
 * and DELETE calls through it. One OkHttpClient with 15-second connect, read and write timeouts is
 * built per factory and handed to every request it creates; the four verb subclasses only fix the
 * method name on the shared Request type. A Request gathers its url and headers when constructed,
 * may get a streaming body from output(), and runs synchronously on the first call to output(),
 * input() or responseCode(), after which the cached Response answers every later call. destroy()
 * closes the response body once the caller is done.
 */
package com.sec.lvb.internal.impl.samsungvr;

import android.util.Log;

import com.samsung.msca.samsungvr.sdk.HttpPlugin;
import com.sec.lvb.internal.Util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

/**
 * Each new*Request call returns a fresh request bound to the shared client, with url and header
 * pairs passed through unchanged.
 */
class HttpPluginOkHttp implements HttpPlugin.RequestFactory {

    private static final String TAG = Util.getLogTag(HttpPluginOkHttp.class);

    private final static boolean DEBUG_SOCKETS = false;

    /**
     * All three timeouts are in milliseconds: 15 * 1000 = 15000 ms, that is 15 seconds, matching
     * the TimeUnit.MILLISECONDS used in the constructor.
     */
    private final static int CONNECT_TIMEOUT = 15 * 1000;

    private final static int READ_TIMEOUT = 15 * 1000;

    private final static int WRITE_TIMEOUT = 15 * 1000;

    /**
     * Built once per factory and reused by all of its requests, so they share OkHttp's connection
     * pool and dispatcher.
     */
    private final OkHttpClient mHttpClient;

    HttpPluginOkHttp() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        mHttpClient = builder.build();
    }

    public HttpPlugin.GetRequest newGetRequest(String url, String[][] headers) {
        return new GetRequest(mHttpClient, url, headers);
    }

    public HttpPlugin.PostRequest newPostRequest(String url, String[][] headers) {
        return new PostRequest(mHttpClient, url, headers);
    }

    public HttpPlugin.DeleteRequest newDeleteRequest(String url, String[][] headers) {
        return new DeleteRequest(mHttpClient, url, headers);
    }

    public HttpPlugin.PutRequest newPutRequest(String url, String[][] headers) {
        return new PutRequest(mHttpClient, url, headers);
    }

    static class MyDebugSSLSocketFactory extends Util.DebugSSLSocketFactory {

        private  SSLSocketFactory delegate;
        /**
         * Lazily builds a default TLS socket factory; init(null, null, null) uses the platform's
         * default key managers, trust managers and random source. The result is cached in
         * delegate, and after either exception delegate stays null, so the next call tries again.
         */
        protected SSLSocketFactory getBase() {
            if (delegate == null) {
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, null);
                    delegate = sslContext.getSocketFactory();
                }
                catch (NoSuchAlgorithmException ex) {
                    Log.d(TAG, "NoSuchAlgorithmException occurred " + ex);
                }
                catch (KeyManagementException ex) {
                    Log.d(TAG, "KeyManagementException occurred " + ex);
                }
            }
            return delegate;
        }
    }

    static class LoggingInterceptor implements Interceptor {
        /**
         * Logs method, url, connection and headers before proceeding, then the elapsed time and
         * response headers; (t2 - t1) / 1e6 turns nanoseconds into milliseconds, e.g. 2,500,000 ns
         * prints as 2.5ms.
         */
        @Override public Response intercept(Chain chain) throws IOException {
            okhttp3.Request request = chain.request();

            long t1 = System.nanoTime();

            Log.d(TAG, String.format("Sending request %s %s on %s%n%s",
                    request.method(), request.url(), chain.connection(), request.headers()));

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();

            Log.d(TAG, String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));

            return response;
        }
    }

    private static final class GetRequest extends Request implements HttpPlugin.GetRequest {
        private GetRequest(OkHttpClient client, String url, String[][] headers) {
            super(client, url, "GET", headers);
        }
    }

    private static final class PostRequest extends Request implements HttpPlugin.PostRequest {
        private PostRequest(OkHttpClient client, String url, String[][] headers) {
            super(client, url, "POST", headers);
        }
    }

    private static final class PutRequest extends Request implements HttpPlugin.PutRequest {
        private PutRequest(OkHttpClient client, String url, String[][] headers) {
            super(client, url, "PUT", headers);
        }
    }

    private static final class DeleteRequest extends Request implements HttpPlugin.DeleteRequest {
        private DeleteRequest(OkHttpClient client, String url, String[][] headers) {
            super(client, url, "DELETE", headers);
        }
    }

    /**
     * One-shot request: the builder collects url and headers now, and method plus body only when
     * makeRequest first runs, so output() has to come before input() or responseCode() for a body
     * to be sent.
     */
    protected static class Request implements HttpPlugin.ReadableWritableRequest {
        private static final String HEADER_CONTENT_LENGTH = "content-length";
        private static final String HEADER_CONTENT_TYPE = "content-type";
        private final okhttp3.Request.Builder mRequestBuilder = new okhttp3.Request.Builder();
        private final OkHttpClient mHttpClient;
        private final MediaType mMediaType;
        private final long mContentLength;
        private final String mMethod;
        private RequestBody mRequestBody;
        private Response mResponse;

        protected Request(OkHttpClient client, String url, String method, String[][] headers) {
            mHttpClient = client;
            mRequestBuilder.url(url);
            mMethod = method;

            //checking for *content-length* and *content-type*
            MediaType mediaType = null;
            // -1 is OkHttp's marker for an unknown body length, kept when no content-length header
            // is supplied.
            long contentLength = -1;
            if (headers != null) {
                // Each entry is a [key, value] pair. Keys match case-insensitively, a repeated
                // content-type or content-length keeps the last value, and a non-numeric length
                // makes Long.parseLong throw NumberFormatException out of the constructor. Every
                // pair, including those two, is still added as a header.
                for (int i = 0; i < headers.length; ++i) {
                    String key = headers[i][0];
                    String value = headers[i][1];
                    if (HEADER_CONTENT_TYPE.equalsIgnoreCase(key)) {
                        mediaType = MediaType.parse(value);
                    }
                    if (HEADER_CONTENT_LENGTH.equalsIgnoreCase(key)) {
                        contentLength = Long.parseLong(value);
                    }
                    Log.d(TAG, "OkHttp add header " + this + " " + key + ": " + value);
                    mRequestBuilder.addHeader(key, value);
                }
            }
            mContentLength = contentLength;
            mMediaType = mediaType;
        }

        /**
         * Executes the request if it hasn't run yet and hands back the body stream; the caller
         * reads it and then calls destroy() to release it.
         */
        public InputStream input() {
            makeRequest();
            return mResponse.body().byteStream();
        }

        public void destroy() {
            if (mResponse != null) {
                mResponse.body().close();
            }
        }

        /**
         * The body copies input into the sink through the caller's buffer. Nothing is read here:
         * OkHttp calls writeTo while makeRequest executes the call, which happens before this
         * method returns.
         */
        public void output(final InputStream input, final byte[] buf) {
            mRequestBody = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return mMediaType;
                }

                @Override
                public long contentLength() {
                    return mContentLength;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // Loops until read returns -1 at end of stream; each pass writes only the
                    // count bytes just read, so a short read never sends stale buffer contents.
                    for (;;) {
                        int count = input.read(buf);
                        if (-1 == count) break;
                        Log.d(TAG, "Writing " + count + " bytes to sink");
                        sink.write(buf, 0, count);
                    }
                    sink.close();
                }
            };

            // perform immediately
            makeRequest();
        }

        /**
         * Forces execution, so calling this before output() sends the request with no body.
         */
        public int responseCode() {
            // perform immediately
            makeRequest();
            return mResponse.code();
        }

        /**
         * Idempotent
         */
        private void makeRequest() {
            // Runs at most once per request object: the first successful call stores mResponse and
            // later calls return at once. With no body set, OkHttp's Request.Builder.method
            // rejects POST and PUT, and it rejects any body on GET.
            try {
                if (mResponse == null) {
                    mRequestBuilder.method(mMethod, mRequestBody);
                    okhttp3.Request request = mRequestBuilder.build();
                    Call call = mHttpClient.newCall(request);
                    mResponse = call.execute();
                }
            }
            catch (Throwable thrown) {
                // Any failure, including an IOException from execute(), is rethrown unchanged as
                // if unchecked, so interface methods without throws clauses can still surface it.
                // mResponse stays null, so a later call tries the request again.
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Rethrows the given throwable unchanged without declaring it.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so the original throwable is thrown as is;
            // the RuntimeException return type lets callers write throw sneakyThrow(...) for flow
            // analysis.
            throw (T) thrown;
        }
    }

}
