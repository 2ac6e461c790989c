/*
 * Stops the recording once more than timeLimit whole seconds have passed since start(). The check
 * always returns true, so polling goes on until release().
 */
package com.ixdeno.gamecastlib.v2.exception;

import android.content.Context;

import com.ixdeno.gamecastlib.GameCastError;
import com.ixdeno.gamecastlib.ICallback;
import com.ixdeno.gamecastlib.IGameCastMgr;

public class TimeException extends RecordingException {
    private long mStartTime;

    public TimeException(IGameCastMgr mgr, Context context, ICallback.GCMetadata metaData) {
        super(mgr, context, metaData);
    }

    @Override
    public void start() {
        super.start();
        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected boolean runningMethod() {
        // Integer seconds: with timeLimit 60, 60999 ms gives 60 and does not stop, while 61000 ms
        // gives 61 and does.
        if( (System.currentTimeMillis() - mStartTime) / 1000 > mMetaData.timeLimit )
            mGameCastMgr._stopRecord(GameCastError.TIME_LIMIT_REACHED, true);
        return true;
    }
}
