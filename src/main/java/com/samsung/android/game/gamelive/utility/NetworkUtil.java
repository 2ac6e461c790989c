/*
 * Reports whether a mobile, Wi-Fi or WiMAX network is connected; a null context or a missing
 * connectivity service gives false.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {
	    if (context == null) return false;
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivityManager == null) return false;
	    

	    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    NetworkInfo wiFiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo wiMAXInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
	    boolean wiFiConnected = wiFiInfo != null && wiFiInfo.isConnected();
	    // A missing NetworkInfo counts as not connected, and both branches return true when any of
	    // the three types reports connected; for example, Wi-Fi up with no mobile info gives true.
	    if(mobileInfo != null){
	    	if (mobileInfo.isConnected() || wiFiConnected || (wiMAXInfo != null && wiMAXInfo.isConnected())) {
		        return true;
		    }
	    }else{
	    	if (wiFiConnected || (wiMAXInfo != null && wiMAXInfo.isConnected())) {
		        return true;
		    }
	    }
	    return false;
	}
}
