/*
 * Checks the active network and a ping URL on each ErrorMonitor tick, and drives the streaming
 * session through ServiceManager. The first failure pauses streaming and stamps the time. A later
 * success resumes it. A failure at least NO_NETWORK_TIMEOUT ms after the pause stops streaming
 * with a warning and ends polling. Both a missing network and an unreachable server count as
 * failures, and the time from pause to resume or stop is kept for getNetworkBlackOutDuration. A
 * redirect can flip the ping URL between http and https, and that scheme is remembered until the
 * stream server changes.
 */
package com.samsung.android.game.gamelive.errorhandler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.webkit.URLUtil;

import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.ixdeno.gamecastlib.logger.SLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NetworkMonitor extends ErrorMonitor {
	private static final String TAG = "GameLive-NetworkMonitor";
	private static final long NO_NETWORK_TIMEOUT = 30000;
	private ServiceManager mServiceManager;
	private Context mContext;
	private String mPingUrl;
	/**
	 * Scheme prefix chosen by the last switch; null means mPingUrl is used with whatever scheme it
	 * has.
	 */
	private String mPreferredProtocol = null;
	/**
	 * Allows only one redirect-driven scheme switch; once a 302 has been followed, any later 302
	 * counts as unreachable.
	 */
	private boolean checkRedirectUrl = true;
	private Constants.STREAM_SERVER mStreamServer = null;
	/**
	 * Zero until the first failure; it is only read once mIsNetworkDisconnected is true, and by
	 * then it holds the pause time.
	 */
	private long mNetworkDisconnectedTimeStamp = 0;
	private boolean mIsNetworkDisconnected = false;
	private long mNetworkBlackOutDuration = 0;

	public NetworkMonitor(Context context, ServiceManager serviceManager, String url) {
		super(serviceManager);
		mServiceManager = serviceManager;
		mContext = context;
		mPingUrl = url;
	}

	protected boolean runningMethod() {
		boolean shouldRepeat = true;

		// Note: reset the preferred protocol if the stream server has changed
		if (mStreamServer != mServiceManager.getStreamServer()) {
			mStreamServer = mServiceManager.getStreamServer();
			mPreferredProtocol = null;
		}

		ConnectivityManager connectivityManager =
				(ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnectedOrConnecting();

		SLog.d(TAG, "isConnected= " + isConnected + ", activeNetwork=" + activeNetwork);

		// Only meaningful once a disconnect is recorded. For example, a pause at elapsed 100000
		// and a tick at 131000 give 31000 >= 30000, so streaming is stopped.
		boolean isNoNetworkTimeoutExceed = (SystemClock.elapsedRealtime() -
				mNetworkDisconnectedTimeStamp) >= NO_NETWORK_TIMEOUT ? true : false;
		// With no active network the server is not pinged. Failures between the pause and the
		// timeout only keep polling.
		if (!isConnected) {
			if (!mIsNetworkDisconnected) {
				mServiceManager.pauseStreaming(ServiceManager.StopCode.GAMECAST_SUCCESS_NO_NETWORK);
				mIsNetworkDisconnected = true;
				mNetworkDisconnectedTimeStamp = SystemClock.elapsedRealtime();
			} else if (isNoNetworkTimeoutExceed) {
				mServiceManager.stopWithWarning(ServiceManager.StopCode.GAMECAST_SUCCESS_NO_NETWORK);
				setNetworkBlackOutDuration(SystemClock.elapsedRealtime() - mNetworkDisconnectedTimeStamp);
				shouldRepeat = false;
			}
		} else {
			if (mPreferredProtocol != null && !mPingUrl.contains(mPreferredProtocol)) {
				mPingUrl = switchUrlProtocol(mPingUrl);
			}

			boolean isReachable = isServerReachable2(mPingUrl);
			SLog.d(TAG, "isReachable= " + isReachable + ", mPingUrl=" + mPingUrl);

			// Recomputed because the ping above can block for seconds, with a 5000 ms connect
			// timeout and a 10000 ms read timeout.
			isNoNetworkTimeoutExceed = (SystemClock.elapsedRealtime() -
					mNetworkDisconnectedTimeStamp) >= NO_NETWORK_TIMEOUT ? true : false;

			if (!isReachable) {
				if (!mIsNetworkDisconnected) {
					mServiceManager.pauseStreaming(ServiceManager.StopCode.GAMECAST_SUCCESS_NO_NETWORK);
					mIsNetworkDisconnected = true;
					mNetworkDisconnectedTimeStamp = SystemClock.elapsedRealtime();
				} else if (isNoNetworkTimeoutExceed) {
					mServiceManager.stopWithWarning(ServiceManager.StopCode.GAMECAST_SUCCESS_NO_NETWORK);
					setNetworkBlackOutDuration(SystemClock.elapsedRealtime() - mNetworkDisconnectedTimeStamp);
					shouldRepeat = false;
				}

			} else if (mIsNetworkDisconnected) {
				mServiceManager.resumeStreaming(ServiceManager.StopCode.GAMECAST_SUCCESS_NO_NETWORK);
				setNetworkBlackOutDuration(SystemClock.elapsedRealtime() - mNetworkDisconnectedTimeStamp);
				mIsNetworkDisconnected = false;
			}
		}
		return shouldRepeat;
	}

	/**
	 * Returns true only for HTTP 200. A malformed URL, a timeout or any other I/O error yields
	 * false. The scheme test picks the connection type, and the finally blocks disconnect even if
	 * getResponseCode throws.
	 */
	private boolean isServerReachable2(String url) {
		boolean isReachable = false;
		SLog.d(TAG, "isServerReachable, url=" + url);
		int response = 0;
		try {
			URL obj = new URL(url);

			if (URLUtil.isHttpUrl(url)) {
				HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
				try {
					connection.setDoInput(true);
					connection.setRequestMethod("GET");
					connection.setReadTimeout(10000);
					connection.setConnectTimeout(5000);
					connection.connect();

					response = connection.getResponseCode();

					SLog.d(TAG, "http response=" + response);
				} finally {
					connection.disconnect();
				}
			} else {
				HttpsURLConnection connection = (HttpsURLConnection) obj.openConnection();
				try {
					connection.setDoInput(true);
					connection.setRequestMethod("GET");
					connection.setReadTimeout(10000);
					connection.setConnectTimeout(5000);
					connection.connect();

					response = connection.getResponseCode();

					SLog.d(TAG, "https response=" + response);
				} finally {
					connection.disconnect();
				}
			}

			// On the first 302, retries once with the other scheme. switchUrlProtocol records that
			// scheme as preferred, so mPingUrl itself is switched on the next tick.
			if (checkRedirectUrl && response == 302) {
				checkRedirectUrl = false;
				isReachable = isServerReachable2(switchUrlProtocol(url));
			} else {
				isReachable = response == 200 ? true : false;
			}
		} catch (MalformedURLException e) {
			SLog.d(TAG, "isServerReachable e=" + e);
		} catch (IOException e) {
			SLog.d(TAG, "isServerReachable e=" + e);
		}
		return isReachable;
	}

	private String switchUrlProtocol(String oldUrl) {
		SLog.d(TAG, "switchUrlProtocol url=" + oldUrl);
		String newUrl;

		if (URLUtil.isHttpUrl(oldUrl)) {
			newUrl = oldUrl.replace("http://", "https://");
			mPreferredProtocol = "https://";
		} else {
			newUrl = oldUrl.replace("https://", "http://");
			mPreferredProtocol = "http://";
		}

		return newUrl;
	}

	private void setNetworkBlackOutDuration(long duration) {
		mNetworkBlackOutDuration = duration;
	}

	public long getNetworkBlackOutDuration() {
		return mNetworkBlackOutDuration;
	}
}
