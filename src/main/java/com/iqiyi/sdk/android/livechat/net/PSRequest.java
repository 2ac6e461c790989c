/*
 * Sends JSON GET requests through one shared Volley queue and turns each outcome into an
 * HttpResult for an OnResponseListener. start expects a JSON object and startForJSONArray a JSON
 * array. Both tag the request with the caller's tag, so stop can cancel every pending request
 * carrying that tag. Successes wrap the parsed body, failures wrap an error code plus the Volley
 * message, and a null body is only logged.
 */
package com.iqiyi.sdk.android.livechat.net;

import android.content.Context;

import com.iqiyi.sdk.android.livechat.Debug;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class PSRequest {

    /**
     * Error codes handed to HttpResult when a request from start fails; the network code is added
     * only for connectivity or timeout failures.
     */
    public static final String PAOPAO_NETWORK_ERROR_CODE = "NETWORK001";
    public static final String PAOPAO_REQUEST_ERROR_CODE = "PAOPAO001";

    /**
     * HTTP错误为网络错误白名单
     *
     * @param error 响应数据
     * @return ture为网络错误
     */
    private static boolean isNetworkError(Object error) {
        // No connection, a generic network failure or a timeout counts as a network error; any
        // other VolleyError, such as a server or parse error, does not.
        return error instanceof NoConnectionError || error instanceof NetworkError || error instanceof TimeoutError;
    }

    public static void start(Context context, String url, final String tag, final OnResponseListener listener) {
        // Method 0 is Volley's GET, and the null body means no JSON is sent. With a null listener
        // a non-null response or an error is dropped without being logged.
        JsonObjectRequest request = new JsonObjectRequest(0, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    Debug.messageLog("Volley", "[PS][HTTP][Volley][" + tag + "] onResponse, Result is null.");
                } else if (listener != null) {
                    Debug.messageLog("Volley", "[PS][HTTP][Volley][" + tag + "] onResponse, " + response.toString());
                    listener.onResponse(new HttpResult(response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    Debug.messageLog("Volley", "[PS][HTTP][Volley][" + tag + "] onResponse, " + error.toString());
                    // A timeout, for example, yields the request code plus the network code, while
                    // an HTTP 500 yields only the request code.
                    if (isNetworkError(error)) {
                        listener.onResponse(new HttpResult(PAOPAO_REQUEST_ERROR_CODE, PAOPAO_NETWORK_ERROR_CODE, error.getMessage()));
                    } else {
                        listener.onResponse(new HttpResult(PAOPAO_REQUEST_ERROR_CODE, error.getMessage()));
                    }
                }

            }
        });
        request.setTag((Object) tag);
        // 20000 ms timeout, zero retries, backoff multiplier 1.0: a request that times out fails
        // once after about 20 seconds instead of being retried.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Same flow for a JSON array response, but it keeps Volley's default retry policy and reports
     * every failure with code "-1". The listener must be non-null, since both callbacks call it
     * directly.
     */
    public static void startForJSONArray(Context context, String url, final String tag, final OnResponseListener listener) {
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response == null) {
                    Debug.messageLog("Volley", "[PS][HTTP][Volley][" + tag + "] onResponse, Result is null.");
                } else {
                    Debug.messageLog("Volley", "[PS][HTTP][Volley][" + tag + "] onResponse, " + response.toString());
                    listener.onResponse(new HttpResult(response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Debug.messageLog("Volley", "[PS][HTTP][Volley][" + tag + "] onResponse, " + error.toString());
                listener.onResponse(new HttpResult("-1", error.getMessage()));
            }
        });
        request.setTag((Object) tag);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Cancels every queued or in-flight request tagged with tag in the shared queue; Volley then
     * does not deliver their responses.
     */
    public static void stop(Context context, String tag) {
        RequestQueue requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
        requestQueue.cancelAll(tag);
    }
}
