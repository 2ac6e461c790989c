/*
 * Part of the stand-in for the Samsung VR SDK (a vendor SDK that no registry serves): the JSON
 * requests to the Samsung VR server whose base URL UILib.init was given, run on a thread of their
 * own, with the answer handed to the caller's handler (or given on that thread).
 */
package com.samsung.msca.samsungvr.sdk;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

final class Rest {
    static volatile String sBaseUrl;

    interface Answer {
        /** Called with the HTTP status and the JSON body (null when not JSON). */
        void onAnswer(int status, JSONObject body) throws Exception;

        void onException(Exception e);
    }

    private Rest() {
    }

    static HttpURLConnection open(String method, String path, String sessionToken) throws IOException {
        if (sBaseUrl == null) {
            throw new IOException("Samsung VR SDK not initialized");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(sBaseUrl.replaceAll("/+$", "") + path)
                .openConnection();
        connection.setRequestMethod(method);
        if (sessionToken != null) {
            connection.setRequestProperty("X-SESSION-TOKEN", sessionToken);
        }
        return connection;
    }

    /** Sends the request (with the JSON or bytes body, if any) and reads the answer. */
    static Object[] exchange(HttpURLConnection connection, Object body) throws IOException {
        if (body != null) {
            byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    body instanceof byte[] ? "application/octet-stream" : "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            in.close();
        }
        String answer = new String(text.toByteArray(), StandardCharsets.UTF_8).trim();
        JSONObject json = null;
        if (answer.startsWith("{")) {
            try {
                json = new JSONObject(answer);
            } catch (org.json.JSONException e) {
                json = null;
            }
        }
        return new Object[]{status, json};
    }

    static JSONObject call(String method, String path, String sessionToken, Object body) throws IOException {
        Object[] answer = exchange(open(method, path, sessionToken), body);
        return (Integer) answer[0] < 400 ? (JSONObject) answer[1] : null;
    }

    static void async(final String method, final String path, final String sessionToken, final Object body,
            final Handler handler, final Answer answer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int status;
                final JSONObject json;
                try {
                    Object[] result = exchange(open(method, path, sessionToken), body);
                    status = (Integer) result[0];
                    json = (JSONObject) result[1];
                } catch (final IOException e) {
                    deliver(handler, new Runnable() {
                        @Override
                        public void run() {
                            answer.onException(e);
                        }
                    });
                    return;
                }
                deliver(handler, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            answer.onAnswer(status, json);
                        } catch (Exception e) {
                            answer.onException(e);
                        }
                    }
                });
            }
        }, "samsungvr-sdk").start();
    }

    static void deliver(Handler handler, Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
