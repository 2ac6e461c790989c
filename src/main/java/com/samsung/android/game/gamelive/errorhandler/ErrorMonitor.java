/*
 * Runs a subclass check on a repeating schedule through the Android message queue. start posts a
 * RUNNING message, and each RUNNING message calls runningMethod. Another RUNNING message is posted
 * mPeriodTime ms later while both that result and mRepeat are true. release drops pending RUNNING
 * messages and clears mRepeat, so a tick already being handled does not schedule another.
 */
package com.samsung.android.game.gamelive.errorhandler;

import android.os.Handler;
import android.os.Message;

import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.ServiceManager;

public abstract class ErrorMonitor extends Handler {
	private static final String TAG = "ErrorMonitor";
	private static final int STOP = 0;
	private static final int RUNNING = 1;
	private boolean mRepeat;
	private static final int DEFAULT_PERIOD = 5000;

	protected ServiceManager mServiceManager;
	protected long mPeriodTime;

	public ErrorMonitor(ServiceManager serviceManager) {
		mPeriodTime = DEFAULT_PERIOD;
		mServiceManager = serviceManager;
		mRepeat = true;
	}

	public void setPeriodTime(long time) {
		mPeriodTime = time;
	}

	/**
	 * Returns whether polling should go on; false ends the cycle after the current tick.
	 */
	protected abstract boolean runningMethod();

	public void handleMessage(Message msg) {
		SLog.d(TAG, "handleMessage " + msg.what);
		switch (msg.what) {
		case RUNNING:
			boolean isRepeat = runningMethod();
			SLog.d(TAG, "isRepeat " + isRepeat + ", mRepeat=" + mRepeat);
			if (mRepeat && isRepeat)
				sendEmptyMessageDelayed(RUNNING, mPeriodTime);
			break;
		case STOP:
			break;
		}
	}

	public void start() {
		SLog.d(TAG, "start ");
		sendEmptyMessage(RUNNING);
	}

	public void release() {
		SLog.d(TAG, "release ");
		if (hasMessages(RUNNING)) {
			removeMessages(RUNNING);
		}
		sendEmptyMessage(STOP);
		mRepeat = false;
	}
}
