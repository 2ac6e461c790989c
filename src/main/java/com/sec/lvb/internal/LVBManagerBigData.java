package com.sec.lvb.internal;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.model.ChatMessageList;

/**
 * Sits between a service manager and the application's listener: hands every status and chat
 * delivery on, and logs the usage figures of each broadcast (service, outcome of each task, how
 * long the broadcast ran) for the usage statistics ("big data").
 */
public class LVBManagerBigData implements ILVBManagerListener {
    private static final String TAG = Util.getLogTag(LVBManagerBigData.class);

    private final int mService;
    private Context mContext;
    private ILVBManagerListener mListener;
    private long mStartTimeMs;
    private long mStopTimeMs;
    private String mContentDuration;

    LVBManagerBigData(Context context, int service) {
        mContext = context;
        mService = service;
    }

    public void setListener(ILVBManagerListener listener) {
        mListener = listener;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setStartBroadCastEventTimeMS(long timeMs) {
        mStartTimeMs = timeMs;
        mStopTimeMs = 0;
        mContentDuration = null;
    }

    public void setStopBroadCastEventTimeMS(long timeMs) {
        mStopTimeMs = timeMs;
    }

    /** The duration the service itself reports for the broadcast, in seconds. */
    public void setContentDuration(String seconds) {
        mContentDuration = seconds;
    }

    @Override
    public void onReceiveEventStatus(int category, int result, Bundle bundle) {
        if (category != ILVBManager.STATUS_STATISTICS) {
            Log.i(TAG, "service=" + mService + " task=" + category + " result=" + result);
        }
        if (category == ILVBManager.STATUS_END_EVENT && result == ILVBManager.SUCCESS && mStartTimeMs > 0) {
            long stop = mStopTimeMs > 0 ? mStopTimeMs : System.currentTimeMillis();
            Log.i(TAG, "service=" + mService + " broadcast duration ms=" + (stop - mStartTimeMs)
                    + (mContentDuration != null ? " content s=" + mContentDuration : ""));
            mStartTimeMs = 0;
        }
        ILVBManagerListener listener = mListener;
        if (listener != null) {
            listener.onReceiveEventStatus(category, result, bundle);
        }
    }

    @Override
    public void onReceiveChatMessages(ChatMessageList chatMessageList) {
        ILVBManagerListener listener = mListener;
        if (listener != null) {
            listener.onReceiveChatMessages(chatMessageList);
        }
    }
}
