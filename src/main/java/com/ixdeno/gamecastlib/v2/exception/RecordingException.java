/*
 * Runs a periodic check on the Handler's looper. start() posts RUNNING, and each RUNNING calls the
 * subclass's runningMethod(). The tick posts itself again after mPeriodTime while mRepeat is set
 * and the check returned true. Subclasses reach the recording manager, context and metadata
 * through protected fields. release() removes any pending tick and clears mRepeat so no new tick
 * is scheduled.
 */
package com.ixdeno.gamecastlib.v2.exception;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdeno.gamecastlib.ICallback;
import com.ixdeno.gamecastlib.IGameCastMgr;

public abstract class RecordingException extends Handler {

    protected static String TAG = "GameLive-" + RecordingException.class.getSimpleName();
    protected static boolean DEBUG = false;

    /**
     * Static, so one flag is shared by every instance of every subclass, and each constructor
     * resets it to true.
     */
    protected static boolean isFirstTime = true;

    protected final IGameCastMgr mGameCastMgr;
    protected final Context mContext;
    protected final ICallback.GCMetadata mMetaData;

    //RecordingExceptionHandler
    private static final int STOP = 0;
    private static final int RUNNING = 1;

    private static final int DEFAULT_PERIOD = 1000; // 1 second.
    /**
     * Passed to sendEmptyMessageDelayed, so it is read as milliseconds; the default 1000 gives one
     * tick per second.
     */
    protected int mPeriodTime;
    private boolean mRepeat;

    public RecordingException(IGameCastMgr mgr, Context context, ICallback.GCMetadata metadata) {
        mContext = context;
        mMetaData = metadata;
        mGameCastMgr = mgr;
        mPeriodTime = DEFAULT_PERIOD;
        mRepeat = true;
        isFirstTime = true;
    }

    public void setPeriodTime(int seconds) {
        mPeriodTime = seconds;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case RUNNING:
                boolean isRunning = runningMethod();
                // A false result ends the chain, since only start() and this branch post RUNNING.
                if(mRepeat && isRunning)
                    sendEmptyMessageDelayed(RUNNING, mPeriodTime);
                break;
        }
    }

    abstract protected boolean runningMethod();

    public void start() {
        sendEmptyMessage(RUNNING);
    }

    public void release() {
        if(hasMessages(RUNNING)) removeMessages(RUNNING);
        sendEmptyMessage(STOP);
        mRepeat = false;
    }
}
