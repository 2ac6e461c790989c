/*
 * Wraps OkHttp for JSON REST calls and a single chat WebSocket. Each static method builds a fresh
 * client, sends the request with the given headers to the address produced by Util.url, and
 * returns the body text on a successful status or null otherwise; the PUT returns only the status
 * code, and one GET overload also reports the code through ResponseStatus. start opens the socket,
 * and the inner listener stores it in chatWebSocket on open and clears it on closing, so
 * webSocketClose acts only between those events. Socket events reach the caller as strings through
 * LVBHTTPHelperListener.
 */
package com.sec.lvb.internal;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class LVBHTTPHelper {
    private static String TAG = Util.getLogTag(LVBHTTPHelper.class);
    /**
     * Written from OkHttp callback threads and read by webSocketClose on the caller's thread;
     * volatile makes each write visible across them.
     */
    private volatile WebSocket chatWebSocket;
    /**
     * The standard WebSocket close code for a normal closure.
     */
    private static final int NORMAL_CLOSURE_STATUS = 1000;

    /**
     * Mutable holder that lets the GET overload hand back the status code beside the body; it
     * reads -1 until set.
     */
    public static class ResponseStatus {
        private int code = -1;
        public void set(int code) {
            this.code = code;
        }
        public int get() {
            return code;
        }
    }

    /**
     * Network errors propagate as IOException; a non-success status is logged, the response closed
     * and null returned.
     */
    public static String httpPostRequest(final String bodyUrl,
                                         final String postParameters,
                                         final Map<String, String> headers) throws IOException {
        final MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, postParameters);

        Response response = client.newCall(
                new Request.Builder()
                        .url(Util.url(bodyUrl))
                        .headers(Headers.of(headers))
                        .post(body)
                        .build()).execute();

        // string() reads the whole body and closes the response, so no separate close is needed on
        // this branch.
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            Log.d(TAG, response.toString());
            response.close();
        }
        return null;
    }

    public static int httpPutRequest(final String bodyUrl,
                                     final String postParameters,
                                     final Map<String, String> headers) throws IOException {
        final MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, postParameters);

        Response response = client.newCall(
                new Request.Builder()
                        .url(Util.url(bodyUrl))
                        .headers(Headers.of(headers))
                        .put(body)
                        .build()).execute();
        // The code is read before closing and returned for any status, errors included, without
        // reading the body.
        int code = response.code();
        response.close();
        return code;
    }

    public static String httpGetRequest(final String getUrl,
                                        final Map<String, String> headers) throws IOException {
        OkHttpClient client = new OkHttpClient();

        Response response = client.newCall(
                new Request.Builder()
                        .url(Util.url(getUrl))
                        .headers(Headers.of(headers))
                        .build()).execute();

        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            Log.d(TAG, response.toString());
            response.close();
        }
        return null;
    }

    public static String httpGetRequest(final String getUrl,
                                        final Map<String, String> headers,
                                        final ResponseStatus responseCode) throws IOException {
        OkHttpClient client = new OkHttpClient();

        Response response = client.newCall(
                new Request.Builder()
                        .url(Util.url(getUrl))
                        .headers(Headers.of(headers))
                        .build()).execute();

        // Set before the success check, so a 404 leaves 404 in responseCode while the method
        // returns null.
        responseCode.set(response.code());

        Log.d(TAG, "responseCode is " + response.code());

        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            Log.d(TAG, response.toString());
            response.close();
        }
        return null;
    }


    /**
     * Returns at once while the connection opens asynchronously; clearing chatWebSocket first
     * makes webSocketClose a no-op until the new socket's onOpen arrives.
     */
    public void start(String url, String authHeader, final LVBHTTPHelperListener listener) {
        chatWebSocket = null;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(Util.url(url)).addHeader("Authorization", authHeader).build();
        EchoWebSocketListener socketListener = new EchoWebSocketListener(listener);
        client.newWebSocket(request, socketListener);

        // Shut down the dispatcher's executor service.
        client.dispatcher().executorService().shutdown();
    }

    /**
     * Does nothing before onOpen or after onClosing, since the field is null then.
     */
    public void webSocketClose() {
        if(chatWebSocket != null) {
            chatWebSocket.close(NORMAL_CLOSURE_STATUS, null);
        }
    }

    /**
     * Forwards socket events to the listener as strings and keeps chatWebSocket in step with the
     * connection state.
     */
    private class EchoWebSocketListener extends WebSocketListener {
        private LVBHTTPHelperListener listener = null;
        public EchoWebSocketListener(LVBHTTPHelperListener listener) {
            this.listener = listener;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d(TAG, "OPENED Successfully");
            // Published here rather than from newWebSocket, so only an opened socket can be closed
            // through webSocketClose.
            chatWebSocket = webSocket;
            if (listener != null) {
                listener.onOpen(response.toString());
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (listener != null) {
                listener.onMessage(text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (listener != null) {
                listener.onMessage(bytes.utf8());
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the peer's close with a normal closure and clears the field so
            // webSocketClose will not close again.
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
            chatWebSocket = null;
            if (listener != null) {
                listener.onClose(reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (response != null) {
                Log.d(TAG, "Response is : " + response.toString());
            }

            if (listener != null) {
                listener.onFailure(t.getMessage());
            }
        }
    }

    public interface LVBHTTPHelperListener {
        void onOpen(String response);
        void onMessage(String response);
        void onClose(String response);
        void onFailure(String response);
    }
}
