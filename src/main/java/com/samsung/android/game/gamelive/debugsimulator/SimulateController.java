/*
 * Starts and stops the test chat generator around a live event on debug engineering builds.
 * start() registers as a status listener with the shared service controller and launches a
 * ChatGenerator right away if the event has already started; otherwise onEventStarted launches it
 * later. stop() interrupts a running generator. With CHAT_MOCK set to false, no generator is
 * started on either path.
 */
package com.samsung.android.game.gamelive.debugsimulator;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.ixdeno.gamecastlib.logger.SLog;

public class SimulateController implements LvbServiceController.StreamStatusListener
{
    private static final String TAG = "GameLiveService-SimulateController";

    /**
     * Compile-time switch that isChatMockEnabled returns once a controller is set.
     */
    private static final boolean CHAT_MOCK = false;
    private static final Constants.STREAM_SERVER CHAT_MOCK_SERVER_NAME = Constants.STREAM_SERVER.TWITCH;

    private LvbServiceController mLvbServiceController;
    private ChatGenerator mChatGenerator;
    private Context mContext ;

    //constructor for Init
    public SimulateController(Context context)
    {
        SLog.d(TAG, "instantiate");
        mContext = context;
    }

    public void start()
    {
        // Both build checks must pass; otherwise no listener is registered and no chat is
        // produced.
        if(DeviceUtil.isDebugBuild())
        {
            if(DeviceUtil.isEngBuild())
            {
                SLog.d(TAG, "start");
                mLvbServiceController = LvbServiceController.getInstance(mContext);
                // Registration is what lets onEventStarted start the generator later for an event
                // that has not started yet.
                mLvbServiceController.registerStatusChangeListener(this);
                // Relies on EventState declaration order. If the event already reached
                // STARTED, start now, because the start callback for it has already fired.
                if (mLvbServiceController.getEventState().ordinal()
                        >= LvbServiceController.EventState.STARTED.ordinal())
                {
                    if (isChatMockEnabled())
                    {
                        SLog.d(TAG, "ChatMockEnabled start thread");
                        mChatGenerator = new ChatGenerator(mLvbServiceController);
                        mChatGenerator.start();
                    }
                }
            }
        }
    }

    public void stop()
    {
        SLog.d(TAG, "stop");
        // Only interrupts; the generator reacts by dropping its controller reference and
        // returning, and the field here still points to the ended thread.
        if ((mChatGenerator != null) && (mChatGenerator.isAlive()))
        {
            SLog.d(TAG, "ChatMockEnabled interrupt thread");
            mChatGenerator.interrupt();
        }
    }

    /**
     * False before start() has obtained the controller, so a callback arriving earlier cannot
     * start a generator with a null controller.
     */
    private boolean isChatMockEnabled() {
        if (mLvbServiceController == null)
          return false;
        return CHAT_MOCK;
    }

    @Override
    public boolean onCreateEventFail(int errortype, Bundle bundle, boolean isFailEventHandled)
    {
        return false;
    }

    @Override
    public void onEventCreated(String arg0, String arg1)
    {
    }

    @Override
    public void onEventEnded() {
    }

    @Override
    public void onError(int errortype)
    {
    }

    /**
     * Path for events that reach STARTED after start() registered this listener.
     */
    @Override
    public void onEventStarted() {
        if (isChatMockEnabled()) {
            SLog.d(TAG, "ChatMockEnabled start thread");
            mChatGenerator = new ChatGenerator(mLvbServiceController);
            mChatGenerator.start();
        }
    }

    @Override
    public void onStreamActive2() {
    }
}
