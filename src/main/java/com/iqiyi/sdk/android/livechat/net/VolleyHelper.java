/*
 * Holds one process-wide Volley RequestQueue, created lazily from the application context of the
 * Context passed to the first getInstance call.
 */
package com.iqiyi.sdk.android.livechat.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyHelper {
	
	private RequestQueue requestQueue;
	/**
	 * Static but set through the constructor, so it keeps the context given to the first
	 * getInstance; contexts passed later are ignored.
	 */
	private static Context appContext;
	private static VolleyHelper instance;
	
	private VolleyHelper(Context appContext) {
		this.appContext = appContext;
		requestQueue = getRequestQueue();
	}
	
	/**
	 * synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized VolleyHelper getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyHelper(context);
		}
		return instance;
	}
	
	public<T> void addToRequestQueue(Request<T> httpRequest) {
		getRequestQueue().add(httpRequest);
	}
	
	public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Using the application context keeps the long-lived queue from holding on to an
            // Activity.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

}
