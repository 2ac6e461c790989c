/*
 * Sends blocking GET and PUT requests carrying the v5 Accept media type, a Client-ID header and an
 * OAuth Authorization header built from the constructor's values. Each send method clears the
 * stored code and body, does the network work on a fresh thread, and waits on a one-count latch
 * until that thread finishes, so the caller blocks while the connection runs elsewhere. The
 * returned code is -1 when no HTTP status was received. getResponse holds the latest call's body
 * only when its status was 200, otherwise null. Since these fields are shared, calls on one
 * instance must not overlap.
 */
package com.sec.lvb.internal.impl.twitch;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;

public class HTTPHelper {
    private static String TAG = com.sec.lvb.internal.Util.getLogTag(HTTPHelper.class);

    private static final String TWITCH_API_VERSION = "application/vnd.twitchtv.v5+json";

    /**
     * Written by the worker thread; the latch's countDown and await order those writes before the
     * caller reads them.
     */
    private String mResponse;
    private int mResponseCode = -1;
    private String mAccessToken;
    private String mClientID;

    /**
     * Null arguments simply leave the matching field null.
     */
    HTTPHelper(String accessToken, String clientID ) {
        if (accessToken != null) {
            this.mAccessToken = accessToken;
        }

        if (clientID != null) {
            this.mClientID = clientID;
        }
    }

    public int sendGET(final String path) throws InterruptedException {
        // Reset before each request so a failed request cannot report the previous call's code or
        // body.
        mResponseCode = -1;
        mResponse = null;
        final CountDownLatch cd = new CountDownLatch(1);
        new Thread() {
            public void run() {
                BufferedReader in = null;
                HttpURLConnection con = null;
                try {
                    URL url = new URL(path);
                    con = (HttpURLConnection) url
                            .openConnection();

                    con.setRequestMethod("GET");
                    con.setRequestProperty("Accept",
                            TWITCH_API_VERSION);
                    con.setRequestProperty("Accept-Charset", "utf-8");
                    con.setRequestProperty("Client-ID", mClientID);
                    // The header value is OAuth followed by a space and the token.
                    con.setRequestProperty("Authorization",
                            String.format("OAuth %s", mAccessToken));

                    // getResponseCode sends the request and blocks for the status; an IOException
                    // here leaves the code at -1.
                    mResponseCode = con.getResponseCode();
                    Log.d(TAG, "Response Code :: " + mResponseCode);

                    if (mResponseCode == HttpURLConnection.HTTP_OK) {
                        in = new BufferedReader(new InputStreamReader(
                                con.getInputStream(), "UTF-8"));
                        String inputLine;
                        StringBuilder response = new StringBuilder();

                        // readLine drops line terminators, so a multi-line body is joined without
                        // newlines.
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }

                        // Closed here and set to null so the finally block does not close it a
                        // second time.
                        in.close();
                        in = null;
                        mResponse = response.toString();
                    }
                } catch (IOException e) {
                    Log.d(TAG, "IO Exception " + e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.d(TAG, "Exception while closing buffered reader " + e);
                        }
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                }
                // Counted down after cleanup, so the waiting caller resumes only once the
                // connection is closed and the fields hold their final values.
                cd.countDown();
            }

        }.start();

        try {
            // Blocks the calling thread until the worker finishes; an interrupt is logged and
            // rethrown to the caller.
            cd.await();
        } catch (InterruptedException e) {
            Log.d(TAG, "Interrupted Exception " + e);
            throw e;
        }

        return mResponseCode;
    }

    public String getResponse() {
        return mResponse;
    }

    public int sendPUT(final String path, final String title, final String tag) throws InterruptedException {
        mResponseCode = -1;
        mResponse = null;
        final CountDownLatch cd = new CountDownLatch(1);
        new Thread() {
            public void run() {
                BufferedReader in = null;
                OutputStreamWriter writer = null;
                HttpURLConnection con = null;

                try {
                    URL url = new URL(path);

                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("PUT");
                    // Enables the request body; without it getOutputStream would throw.
                    con.setDoOutput(true);
                    con.setRequestProperty("Accept", TWITCH_API_VERSION);
                    con.setRequestProperty("Accept-Charset", "utf-8");
                    con.setRequestProperty("Client-ID", mClientID);
                    con.setRequestProperty("Authorization",
                            String.format("OAuth %s", mAccessToken));

                    writer = new OutputStreamWriter(con.getOutputStream());

                    // Builds a form-style body. Title Hi there with tag Chess gives
                    // channel[status]=Hi+there&channel[game]=Chess, a tag alone gives
                    // channel[game]=Chess, and neither gives just channel. URLEncoder escapes only
                    // the values; the bracketed keys are written as they are.
                    StringBuilder sb = new StringBuilder("channel");
                    if (title != null) {
                        sb.append("[status]=");
                        sb.append(URLEncoder.encode(title, "UTF-8"));

                        if (tag != null) {
                            // Used by game tag
                            sb.append("&channel");
                        }
                    }

                    if (tag != null) {
                        // Used by game tag
                        sb.append("[game]=");
                        sb.append(URLEncoder.encode(tag, "UTF-8"));
                    }

                    Log.d(TAG, "Title string is  "  + sb );
                    writer.write(sb.toString());
                    // Flushed before getResponseCode so the whole body is sent before the status
                    // is read.
                    writer.flush();

                    mResponseCode = con.getResponseCode();
                    Log.d(TAG, "sendPUT Response Code :: " + mResponseCode);

                    if (mResponseCode == HttpURLConnection.HTTP_OK) {
                        in = new BufferedReader(new InputStreamReader(
                                con.getInputStream(), "UTF-8"));
                        String inputLine;
                        StringBuilder response = new StringBuilder();

                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }

                        in.close();
                        in = null;
                        mResponse = response.toString();
                    }
                } catch (IOException e) {
                    Log.d(TAG, "IO Exception " + e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.d(TAG, "Exception while closing buffered reader " + e);
                        }
                    }
                    // The writer is closed only here, after the response has been read, on both
                    // success and failure.
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            Log.d(TAG, "Exception while closing writer stream " + e);
                        }
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                }
                cd.countDown();
            }

        }.start();

        try {
            cd.await();
        } catch (InterruptedException e) {
            Log.d(TAG, "Interrupted Exception " + e);
            throw e;
        }

        return mResponseCode;
    }
}
