/*
 * On builds that are both debug and engineering, registers with the shared LvbServiceController as
 * a stream status listener and may run a FakeChatGenerator against it. start and onEventStarted
 * launch the generator only when isChatMockEnabled reports true, and stop interrupts it if it is
 * still running. Most listener callbacks have empty bodies.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.constant.Constants.STREAM_SERVER;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.DeviceUtil;

public class SimulateController implements LvbServiceController.StreamStatusListener {
    private static final String TAG = "GameLiveService-SimulateController";

    private static final STREAM_SERVER defaultServer = STREAM_SERVER.TWITCH;

    private LvbServiceController liveManager;
    private Context context;
    private FakeChatGenerator chatGenerator;

    public SimulateController(Context context) {
        AppLog.debug(TAG, "instantiate");

        this.context = context;
    }

    public void start() {
        // Continues only when DeviceUtil reports both a debug and an engineering build; otherwise
        // no listener is registered and liveManager stays null.
        if (!DeviceUtil.isDebugBuild() || !DeviceUtil.isEngBuild()) {
            return;
        }

        AppLog.debug(TAG, "start");

        liveManager = LvbServiceController.getInstance(context);

        liveManager.registerStatusChangeListener(this);

        // Handles an event already under way at registration: STARTED and any state with a larger
        // ordinal both qualify, while later starts arrive through onEventStarted.
        if (liveManager.getEventState().ordinal() >= LvbServiceController.EventState.STARTED.ordinal() && isChatMockEnabled()) {
            AppLog.debug(TAG, "ChatMockEnabled start thread");
            chatGenerator = new FakeChatGenerator(liveManager);
            chatGenerator.start();
        }
    }

    public void stop() {
        AppLog.debug(TAG, "stop");

        // isAlive skips a thread that has already finished; the generator's own handler ends its
        // loop when interrupted.
        if (chatGenerator != null && chatGenerator.isAlive()) {
            AppLog.debug(TAG, "ChatMockEnabled interrupt thread");
            chatGenerator.interrupt();
        }
    }

    @Override
    public void onEventCreated(String eventLivePageUrlYT, String broadcastUrlTW) {
    }

    @Override
    public boolean onCreateEventFail(int error, Bundle params, boolean isFatal) {
        return false;
    }

    @Override
    public void onStreamActive2() {
    }

    private boolean isChatMockEnabled() {
        if (liveManager == null) {
        }

        return false;
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onEventStarted() {
        if (isChatMockEnabled()) {
            AppLog.debug(TAG, "ChatMockEnabled start thread");
            // Uses the liveManager set in start, which is also where this listener is registered.
            chatGenerator = new FakeChatGenerator(liveManager);
            chatGenerator.start();
        }
    }

    @Override
    public void onEventEnded() {
    }

}
