/*
 * Drives PushManager against the stub server started by LoginManagerTest.startSdk, signing in
 * first wherever a call needs an account. The first test walks a broadcast from anchor info
 * through start, audience count and stop, and checks what the server stored for the start request.
 * The second test shows a signed-out call taking onError and a signed-in call returning parsed
 * labels.
 */
package com.velreren.game.live.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velreren.data.result.RecordOrientation;
import com.velreren.data.result.live.GameLabel;
import com.velreren.data.result.live.StopLiveData;
import com.velreren.game.live.sdk.account.LoginManagerTest;
import com.velreren.game.live.sdk.util.GameLiveCallback;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    private StubServer server;

    /** Records the result or error a call reports. */
    static class Result<T> implements GameLiveCallback<T> {
        /**
         * A set value or a set errNo ends await; both stay null until a callback runs.
         */
        T value;
        Integer errNo;
        String errMsg;

        @Override
        public void onSuccess(T result) {
            value = result;
        }

        @Override
        public void onError(int errNo, String errMsg) {
            this.errNo = errNo;
            this.errMsg = errMsg;
        }

        Result<T> await() throws InterruptedException {
            // Uses the same polling as LoginManagerTest.Outcome: up to 1000 rounds of 10 ms,
            // idling the main looper each time.
            for (int i = 0; i < 1000 && value == null && errNo == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = LoginManagerTest.startSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startBroadcastGivesTheStreamUrlAndChatRoom() throws Exception {
        LoginManagerTest.signIn("ann");
        Result<LiveAnchorInfo> anchor = new Result<>();
        PushManager.getInstance().getAnchorInfo(anchor);
        // The stub reports the signed-in account as an authenticated anchor, and its room id is
        // later compared with the chat room.
        assertEquals(LiveAnchorInfo.AnchorStatus.AUTHENTIC, anchor.await().value.getAnchorStatus());

        // Title, label and orientation are set before startBroadcast, which sends them in its
        // request.
        PushManager.getInstance().setTitle("Speed run");
        PushManager.getInstance().setGameLabel(3);
        PushManager.getInstance().setOrientation(RecordOrientation.HORIZONTAL);
        Result<LiveInfo> live = new Result<>();
        PushManager.getInstance().startBroadcast(live);
        LiveInfo info = live.await().value;
        assertEquals("rtmp://127.0.0.1:1935/live/", info.getStreamUrl());
        assertFalse(info.getLiveCode().isEmpty());
        assertEquals(anchor.value.getRoomId(), info.getChatRoomId());
        // This is the first record the server stored for a live start; horizontal orientation
        // arrives as 16:9.
        Map<String, Object> sent = server.store.list("iqiyi.lives").get(0);
        assertEquals("Speed run", sent.get("title"));
        assertEquals("16:9", sent.get("aspectRatio"));

        Result<Integer> audience = new Result<>();
        PushManager.getInstance().getAudienceNumber(audience);
        assertEquals(Integer.valueOf(0), audience.await().value);
        Result<StopLiveData> stop = new Result<>();
        PushManager.getInstance().stopBroadcast(stop);
        // A stop without an error leaves errNo null.
        assertEquals(null, stop.await().errNo);
    }

    @Test
    public void labelsComeParsedAndAnErrorEnvelopeTakesTheErrorPath() throws Exception {
        Result<List<GameLabel>> signedOut = new Result<>();
        PushManager.getInstance().getGameLabelList(signedOut);
        // Without sign-in, the server's error envelope reaches onError with code 401 and its
        // message.
        assertEquals(Integer.valueOf(401), signedOut.await().errNo);
        assertEquals("not signed in", signedOut.errMsg);

        LoginManagerTest.signIn("bob");
        Result<List<GameLabel>> labels = new Result<>();
        PushManager.getInstance().getGameLabelList(labels);
        // The parsed list ends with the Other label, value 37.
        GameLabel last = labels.await().value.get(labels.value.size() - 1);
        assertEquals("Other", last.getName());
        assertEquals(37, last.getValue());
    }
}
