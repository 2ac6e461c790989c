/*
 * Robolectric tests of the Facebook ILVBManager against the shared stub server in LvbTestSupport.
 * Before each test a manager is built for the "fb-app" id, signs in through selectAccount and
 * waits for result 20013 with the account name; release runs after each test. The Recorder
 * listener collects callbacks, and await blocks for one with the given result code, optionally one
 * that matches a predicate. Tests drive live video events, page accounts, reset, groups, friends
 * and feed posts, and check the server's stored records after each call.
 */
package com.sec.lvb.manager;

import static com.sec.lvb.manager.LvbTestSupport.SERVER;
import static com.sec.lvb.manager.LvbTestSupport.encoderPublishes;
import static com.sec.lvb.manager.LvbTestSupport.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sec.lvb.internal.impl.facebook.FacebookAccessTokenUtil;
import com.sec.lvb.manager.model.ChatMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
    private Activity activity;
    private ILVBManager manager;
    private final LvbTestSupport.Recorder listener = new LvbTestSupport.Recorder();

    @Before
    public void signIn() {
        // setup() takes the activity through create, start and resume, so selectAccount gets a
        // running Activity for sign-in.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = LvbTestSupport.manager(ILVBManager.SERVICE_FACEBOOK, activity.getApplicationContext(), "fb-app");
        manager.setListener(listener);
        manager.selectAccount(null, activity);
        assertEquals("GameLive Tester", listener.await(20013, 30000).getString("accountName"));
    }

    @After
    public void release() {
        manager.release();
    }

    @Test
    public void eventLifecycleWithReactionsAndComments() throws Exception {
        Map<Integer, Object> event = new HashMap<>();
        event.put(ILVBManager.PARAM_BROADCAST_TITLE, "Boss fight");
        event.put(ILVBManager.PARAM_PRIVACY, "public");
        manager.createBroadcastEvent(event);
        // Creation reports 20000 with the ingestion URL and the live URL.
        Bundle created = listener.await(20000, 30000);
        String ingest = created.getString("ingestionurl");
        assertTrue(ingest, ingest.startsWith("rtmp://127.0.0.1:1935/live/"));
        // The stored live video is found by its ingest URL; later asserts read status, title and
        // privacy again from this same map.
        Map<String, Object> video = SERVER.store.find("facebook.liveVideos", "stream_url", ingest);
        String id = (String) video.get("id");
        assertEquals("https://www.facebook.com/100001/videos/" + id + "/", created.getString("liveurl"));
        // Privacy "public" is stored as EVERYONE.
        assertEquals("{\"value\":\"EVERYONE\"}", video.get("privacy"));

        // The ingest URL receives a stream before start is called.
        encoderPublishes(ingest);
        manager.receiveEventStatistics(true, 1000);
        manager.startBroadcastEvent();
        listener.await(20002, 30000);
        assertEquals("LIVE_NOW", video.get("status"));

        manager.updateBroadcastEvent(ILVBManager.PARAM_BROADCAST_TITLE, "Final boss");
        listener.await(20007, 30000);
        manager.updateBroadcastEvent(ILVBManager.PARAM_PRIVACY, "unlisted");
        // The title and privacy updates report different codes, 20007 and 20006.
        listener.await(20006, 30000);
        assertEquals("Final boss", video.get("title"));
        // Privacy "unlisted" is stored as ALL_FRIENDS.
        assertEquals("{\"value\":\"ALL_FRIENDS\"}", video.get("privacy"));

        // a viewer likes the video and comments on it
        http("POST", "/graph/" + id + "/likes", "application/x-www-form-urlencoded", "access_token=viewer");
        // Statistics reports may come with other counts first; the predicate waits for the one
        // with a like count of 1.
        listener.await(20004, 30000, b -> "1".equals(b.getString("likecount")));
        http("POST", "/graph/" + id + "/comments", "application/x-www-form-urlencoded",
                "message=%3Cb%3ENice%3C%2Fb%3E&access_token=viewer");
        ChatMessage comment = listener.awaitChat().getChatMessageList().get(0);
        assertEquals("Nice", comment.getTextMessage());
        assertEquals("GameLive Tester", comment.getProfileName());

        manager.stopBroadcastEvent();
        listener.await(20003, 30000);
        assertEquals("VOD", video.get("status"));
        manager.deleteBroadcastEvent();
        listener.await(20008, 30000);
        // Deleting the event removes its record from the server.
        assertNull(SERVER.store.find("facebook.liveVideos", "id", id));
    }

    @Test
    public void accountSetToAPageAndReset() {
        Context context = activity.getApplicationContext();
        assertEquals("GameLive Tester",
                PreferenceManager.getDefaultSharedPreferences(context).getString("KEY_FB_ACCOUNT_NAME", null));
        manager.getInfoAsync(ILVBManager.PARAM_FACEBOOK_PAGES, null);
        // Pages come back as id and name joined by a dash, the form selectAccount takes below.
        assertEquals(Collections.singletonList("200001-Game Page"),
                listener.await(20026, 30000).getStringArrayList("fbPageList"));

        manager.selectAccount("200001-Game Page");
        assertEquals("200001-Game Page", listener.await(20013, 30000).getString("accountName"));
        assertEquals("200001-Game Page", manager.getSelectedAccount());
        // the page's live video is made with the page's own token
        manager.createBroadcastEvent(null);
        String ingest = listener.await(20000, 30000).getString("ingestionurl");
        assertEquals("200001", SERVER.store.find("facebook.liveVideos", "stream_url", ingest).get("owner"));

        // Reset clears the selected account, the stored account name and the stored access token.
        manager.reset();
        assertNull(manager.getSelectedAccount());
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("KEY_FB_ACCOUNT_NAME", null));
        assertNull(FacebookAccessTokenUtil.getAccessTokenFromPreference(context));
    }

    @Test
    public void signInAgainAfterReset() {
        // After a reset, signing in starts over and ends with the same account name.
        manager.reset();
        manager.selectAccount(null, activity);
        assertEquals("GameLive Tester", listener.await(20013, 30000).getString("accountName"));
    }

    @Test
    public void groupsFriendsAndFeedPostThenARefusedPost() throws Exception {
        manager.getInfoAsync(ILVBManager.PARAM_FACEBOOK_GROUPS, null);
        assertEquals(Collections.singletonList("300001-Chess Club"),
                listener.await(20027, 30000).getStringArrayList("fbGroupList"));
        manager.getInfoAsync(ILVBManager.PARAM_FACEBOOK_FRIENDS_LIST, null);
        assertEquals(Collections.singletonList("Friend One"),
                listener.await(20028, 30000).getStringArrayList("fbFriendsList"));

        Map<Integer, String> post = new HashMap<>();
        post.put(ILVBManager.PARAM_SNS_MESSAGE, "Watch me live");
        post.put(ILVBManager.PARAM_SNS_LINK, "https://youtu.be/b1");
        manager.postSNSMessageToFacebook(post);
        listener.await(20021, 30000);
        // The post is found in the server's store by its message.
        assertTrue(SERVER.store.list("facebook.posts").stream().anyMatch(p -> "Watch me live".equals(p.get("message"))));

        // the user takes back the publish permission on Facebook: the next post is refused
        Map<String, Object> grant = SERVER.store.find("facebook.permissions", "permission", "publish_actions");
        try {
            http("DELETE", "/graph/me/permissions/publish_actions?access_token=user", null, null);
            manager.postSNSMessageToFacebook(post);
            // The refused post reports on the same code 20021, with error type 40009.
            assertEquals(40009, listener.await(20021, 30001).getInt("errortype"));
            // The stored token now lists publish_actions as its only declined permission.
            assertEquals(Arrays.asList("publish_actions"), Arrays.asList(FacebookAccessTokenUtil
                    .getAccessTokenFromPreference(activity).getDeclinedPermissions().toArray()));
        } finally {
            grant.put("status", "granted");
        }
    }
}
