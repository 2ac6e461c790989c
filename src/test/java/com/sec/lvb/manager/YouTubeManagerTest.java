/*
 * Runs the SERVICE_YOUTUBE manager through an event's life against the stub server, with a sign-in
 * already saved in preferences. It creates the event with privacy and format options and goes
 * live. It then renames it, changes its privacy, and receives a like count and a chat line posted
 * by another client, before stopping and deleting. The broadcast's stored resource map is fetched
 * once and read again after each step, so these checks need the stub to change it in place.
 * Statistics and chat polling are switched on before the event exists.
 */
package com.sec.lvb.manager;

import static com.sec.lvb.manager.LvbTestSupport.SERVER;
import static com.sec.lvb.manager.LvbTestSupport.encoderPublishes;
import static com.sec.lvb.manager.LvbTestSupport.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sec.lvb.manager.model.ChatMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YouTubeManagerTest {
    private ILVBManager manager;

    @After
    public void release() {
        if (manager != null) {
            manager.release();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eventLifecycleWithStatisticsAndChat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // signed in earlier through the browser: the account and its tokens are saved
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("YOUTUBE_WEB_ACCOUNT_NAME", "tester@example.com")
                .putString("YOUTUBE_WEB_ACCESS_TOKEN", "access")
                .putString("YOUTUBE_WEB_REFRESH_TOKEN", "refresh").commit();
        LvbTestSupport.Recorder listener = new LvbTestSupport.Recorder();
        manager = LvbTestSupport.manager(ILVBManager.SERVICE_YOUTUBE, context, "client-id");
        manager.setListener(listener);
        manager.receiveEventStatistics(true, 1000);
        manager.receiveLiveChatFeed(true, 1000);

        Map<Integer, Object> event = new HashMap<>();
        event.put(ILVBManager.PARAM_BROADCAST_TITLE, "My stream");
        event.put(ILVBManager.PARAM_PRIVACY, "private");
        event.put(ILVBManager.PARAM_CDN_FORMAT, "720p");
        event.put(ILVBManager.PARAM_FRAME_RATE, "30fps");
        manager.createBroadcastEvent(event);
        Bundle created = listener.await(20000, 30000);
        String ingest = created.getString("ingestionurl");
        assertTrue(ingest, ingest.startsWith("rtmp://127.0.0.1:1935/live/"));
        String id = created.getString("liveurl").substring("http://youtu.be/".length());
        // The store keeps the API resource under resource, with snippet and status as nested maps.
        Map<String, Object> broadcast = (Map<String, Object>) SERVER.store.find("youtube.liveBroadcasts", "id", id)
                .get("resource");
        assertEquals("My stream", ((Map<String, Object>) broadcast.get("snippet")).get("title"));

        encoderPublishes(ingest);
        manager.startBroadcastEvent();
        // Start must report task 20002 twice, once with result 30002 and once with 30000; each
        // await takes its own match wherever it is in the queue.
        listener.await(20002, 30002);
        listener.await(20002, 30000);
        assertEquals("live", ((Map<String, Object>) broadcast.get("status")).get("lifeCycleStatus"));

        manager.updateBroadcastEvent(ILVBManager.PARAM_BROADCAST_TITLE, "Renamed");
        listener.await(20007, 30000);
        manager.updateBroadcastEvent(ILVBManager.PARAM_PRIVACY, "unlisted");
        listener.await(20006, 30000);
        assertEquals("Renamed", ((Map<String, Object>) broadcast.get("snippet")).get("title"));
        assertEquals("unlisted", ((Map<String, Object>) broadcast.get("status")).get("privacyStatus"));

        // a viewer likes the stream and says something in its chat
        http("POST", "/youtube/v3/videos/rate?id=" + id + "&rating=like", null, null, "Authorization", "Bearer viewer");
        listener.await(20004, 30000, b -> "1".equals(b.getString("likecount")));
        String chatId = (String) ((Map<String, Object>) broadcast.get("snippet")).get("liveChatId");
        // The message text carries an HTML entity; the listener must get it decoded, so "hi &amp;
        // bye" arrives as "hi & bye".
        http("POST", "/youtube/v3/liveChat/messages?part=snippet", "application/json",
                "{\"snippet\":{\"liveChatId\":\"" + chatId + "\",\"type\":\"textMessageEvent\","
                        + "\"textMessageDetails\":{\"messageText\":\"hi &amp; bye\"}}}",
                "Authorization", "Bearer viewer");
        ChatMessage line = listener.awaitChat().getChatMessageList().get(0);
        assertEquals("hi & bye", line.getTextMessage());
        // The expected author name is GameLive Tester even though the line was posted with the
        // viewer token.
        assertEquals("GameLive Tester", line.getProfileName());

        manager.stopBroadcastEvent();
        listener.await(20003, 30000);
        assertEquals("complete", ((Map<String, Object>) broadcast.get("status")).get("lifeCycleStatus"));
        manager.deleteBroadcastEvent();
        listener.await(20008, 30000);
        assertNull(SERVER.store.find("youtube.liveBroadcasts", "id", id));
    }
}
