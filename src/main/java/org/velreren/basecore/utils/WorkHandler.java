package org.velreren.basecore.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A background thread with a Handler to post work to.
 */
public class WorkHandler {

    private final Handler mHandler;

    public WorkHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public Handler getWorkHander() {
        return mHandler;
    }
}
