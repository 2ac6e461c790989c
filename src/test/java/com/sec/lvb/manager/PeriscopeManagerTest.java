/*
 * Runs the SERVICE_PERISCOPE manager through a whole broadcast against the stub server. The steps
 * are web sign-in, creation, start, FLV streaming to a local RTMP receiver, a viewer on the chat
 * WebSocket, stop and delete. The ingest and live URLs must match the broadcast record the stub
 * stores. That record is read once and checked again after later calls, so the assertions need the
 * stub to change the same map in place. The @After hook clears the rtmp property and releases the
 * manager even when the test fails.
 */
package com.sec.lvb.manager;

import static com.sec.lvb.manager.LvbTestSupport.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.sec.lvb.internal.Util;
import com.sec.lvb.manager.model.ChatMessage;
import com.sec.lvb.media.LVBMuxer;
import com.sec.lvb.media.MediaFixtures;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeriscopeManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ILVBManager manager;

    @After
    public void release() {
        System.clearProperty("stubserver.rtmp");
        if (manager != null) {
            manager.release();
        }
    }

    @Test
    public void webSignInThenBroadcastStreamedWithChatAndViewers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LvbTestSupport.Recorder listener = new LvbTestSupport.Recorder();
        // The manager gets the application context; the activity is still passed to webSignIn for
        // the dialog.
        manager = LvbTestSupport.manager(ILVBManager.SERVICE_PERISCOPE, activity.getApplicationContext(), "periscope-client");
        manager.setListener(listener);

        // the sign-in page in a web dialog sends the browser back with a code, exchanged for a token
        LvbTestSupport.webSignIn(manager, activity, "/periscope/oauth?client_id=periscope-client&");
        assertEquals("gamelive_tester", listener.await(20013, 30000).getString("accountName"));

        Map<String, Object> broadcast;
        try (MediaFixtures.Receiver receiver = new MediaFixtures.Receiver(tmp.getRoot())) {
            String ingest = receiver.url().substring(0, receiver.url().lastIndexOf('/'));
            // The created broadcast's ingest URL must be this base, a slash and the stub's stream
            // key.
            System.setProperty("stubserver.rtmp", ingest);
            manager.createBroadcastEvent(Collections.singletonMap(ILVBManager.PARAM_BROADCAST_TITLE, "Speedrun"));
            Bundle created = listener.await(20000, 30000);
            // get(0) takes the broadcast just created, so the store must hold no other.
            broadcast = SERVER.store.list("periscope.broadcasts").get(0);
            assertEquals(ingest + "/" + broadcast.get("streamKey"), created.getString("ingestionurl"));
            assertEquals("https://www.pscp.tv/w/" + broadcast.get("id"), created.getString("liveurl"));
            // Statistics are switched on before start, so view and heart counts can come back as
            // statuses later.
            manager.receiveEventStatistics(true, 1000);
            manager.startBroadcastEvent();
            listener.await(20002, 30000);
            assertEquals("Speedrun", broadcast.get("title"));
            assertEquals("started", broadcast.get("state"));

            LVBMuxer muxer = new LVBMuxer("", LVBMuxer.OutputFormat.MUXER_OUTPUT_FLV_RTMP, activity, manager);
            muxer.setUrl(created.getString("ingestionurl"));
            MediaFixtures.streamFlv(muxer);
            muxer.release();
            assertEquals(Arrays.asList("aac", "h264"), receiver.codecs());
            assertEquals(broadcast.get("streamKey"), receiver.publishedKey());
        }

        // a viewer joins the broadcast's chat, sends a heart and says a line
        String token = (String) SERVER.store.find("periscope.tokens", "user", "pixel_fan").get("access_token");
        // The listener is empty because the viewer only sends; the count and chat checks go
        // through the manager's listener.
        WebSocket viewer = new OkHttpClient().newWebSocket(new Request.Builder()
                .url(Util.url("wss://api-ws.pscp.tv/v1/chat/connect?broadcast_id=" + broadcast.get("id")))
                .header("Authorization", "Bearer " + token).build(), new WebSocketListener() { });
        // The predicate picks the status with the expected count; statuses with other counts stay
        // queued and are ignored.
        listener.await(20004, 30000, b -> "1".equals(b.getString("viewcount")));
        viewer.send("{\"type\":\"heart\"}");
        listener.await(20004, 30000, b -> "1".equals(b.getString("lovecount")));
        viewer.send("{\"type\":\"chat\",\"text\":\"gg wp\"}");
        // Only the first message of the oldest chat batch is checked.
        ChatMessage message = listener.awaitChat().getChatMessageList().get(0);
        assertEquals("gg wp", message.getTextMessage());
        assertEquals("Pixel Fan", message.getProfileName());
        assertEquals("https://pbs.twimg.com/profile_images/pixel_fan.jpg", message.getProfileImgUrl());
        viewer.close(1000, null);

        manager.stopBroadcastEvent();
        listener.await(20003, 30000);
        assertEquals("ended", broadcast.get("state"));
        manager.deleteBroadcastEvent();
        listener.await(20008, 30000);
        // Deleting must remove the stored record, not just mark it.
        assertTrue(SERVER.store.list("periscope.broadcasts").isEmpty());
    }
}
