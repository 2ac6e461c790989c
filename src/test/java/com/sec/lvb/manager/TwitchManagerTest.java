/*
 * Covers the SERVICE_TWITCH manager in two tests. The first is a full session: web sign-in, saved
 * preferences, event creation and start, and chat exchanged by an IRC viewer through the stub's
 * IRC server. It then goes on with a title update, stop, delete and reset. The second test resets
 * first and then signs in again. The viewer is a raw socket writing IRC lines, and its password is
 * the token the manager saved at sign-in, so sign-in must finish first. The stored channel map is
 * read once and checked again after later calls.
 */
package com.sec.lvb.manager;

import static com.sec.lvb.manager.LvbTestSupport.SERVER;
import static com.sec.lvb.manager.LvbTestSupport.encoderPublishes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sec.lvb.manager.model.ChatMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwitchManagerTest {
    private ILVBManager manager;

    @After
    public void release() {
        if (manager != null) {
            manager.release();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void webSignInThenEventLifecycleWithIrcChat() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity.getApplicationContext();
        LvbTestSupport.Recorder listener = new LvbTestSupport.Recorder();
        manager = LvbTestSupport.manager(ILVBManager.SERVICE_TWITCH, context, "twitch-client");
        manager.setListener(listener);

        // choose: the sign-in page opens in a web dialog and sends the browser back with a token
        LvbTestSupport.webSignIn(manager, activity, "/kraken/oauth2/authorize?");
        assertEquals("GameLive_Tester", listener.await(20013, 30000).getString("accountName"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Sign-in must store the account name in the default shared preferences under
        // TWITCH_ACCOUNT_NAME.
        assertEquals("GameLive_Tester", prefs.getString("TWITCH_ACCOUNT_NAME", null));
        assertEquals("GameLive_Tester", manager.getSelectedAccount());

        // a viewer is in the channel's chat before the stream starts
        Socket viewer = new Socket("127.0.0.1", LvbTestSupport.ircPort());
        Writer say = new OutputStreamWriter(viewer.getOutputStream(), StandardCharsets.UTF_8);
        BufferedReader hear = new BufferedReader(new InputStreamReader(viewer.getInputStream(), StandardCharsets.UTF_8));
        // PASS, NICK and JOIN go out in one write, each ended by CRLF; the channel is the account
        // name in lower case.
        say.write("PASS oauth:" + prefs.getString("TWITCH_ACCESS_TOKEN", null) + "\r\nNICK viewer1\r\nJOIN #gamelive_tester\r\n");
        say.flush();

        Map<Integer, Object> event = new HashMap<>();
        event.put(ILVBManager.PARAM_BROADCAST_TITLE, "Speedrun");
        event.put(ILVBManager.PARAM_BROADCAST_DESCRIPTION, "Chess");
        manager.createBroadcastEvent(event);
        Bundle created = listener.await(20000, 30000);
        // get(0) takes the only stored channel, whose streamKey completes the ingest URL.
        Map<String, Object> channel = SERVER.store.list("twitch.channels").get(0);
        assertEquals("rtmp://127.0.0.1:1935/live/" + channel.get("streamKey"), created.getString("ingestionurl"));
        assertEquals("https://www.twitch.tv/gamelive_tester", created.getString("liveurl"));

        // Tells the stub, before start, that an encoder is publishing under this URL's key.
        encoderPublishes(created.getString("ingestionurl"));
        manager.receiveEventStatistics(true, 1000);
        manager.startBroadcastEvent();
        listener.await(20002, 30000);
        assertEquals("Speedrun", channel.get("status"));
        assertEquals("Chess", channel.get("game"));
        // The viewer that joined before the stream started is expected to show as the one viewer.
        listener.await(20004, 30000, b -> "1".equals(b.getString("viewcount")));

        // the broadcaster's chat client joins; then the viewer's line reaches the listener
        String line;
        // Skips the server's lines until the broadcaster's own line, prefixed :gamelive_tester!,
        // appears, and no line before it may contain NOTICE; readLine returns null on a closed
        // socket, which would throw here.
        while (!(line = hear.readLine()).startsWith(":gamelive_tester!")) {
            assertTrue(line, !line.contains("NOTICE"));
        }
        say.write("PRIVMSG #gamelive_tester :gg wp\r\n");
        say.flush();
        ChatMessage message = listener.awaitChat().getChatMessageList().get(0);
        assertEquals("gg wp", message.getTextMessage());
        assertEquals("viewer1", message.getProfileName());

        // Title updates are expected to land in the channel's status field.
        manager.updateBroadcastEvent(ILVBManager.PARAM_BROADCAST_TITLE, "Speedrun, any%");
        listener.await(20007, 30000);
        assertEquals("Speedrun, any%", channel.get("status"));

        manager.stopBroadcastEvent();
        listener.await(20003, 30000);
        // the chat ends with the stream: a line said after the stop no longer reaches the
        // listener (the server hands it on before it answers the viewer's PING)
        say.write("PRIVMSG #gamelive_tester :still there?\r\nPING :viewer1\r\n");
        say.flush();
        // The server hands a line on before answering PING, so once the PONG is read the chat line
        // after the stop has already been handed on.
        while (!hear.readLine().startsWith("PONG")) {
            // lines said before
        }
        viewer.close();
        // One more second lets any late delivery reach the listener; the chat list is then read
        // under the Recorder's lock.
        Thread.sleep(1000);
        synchronized (listener) {
            assertTrue(listener.chats.isEmpty());
        }
        manager.deleteBroadcastEvent();
        listener.await(20008, 30000);

        // reset: the account and its token are gone
        manager.reset();
        assertNull(manager.getSelectedAccount());
        assertNull(prefs.getString("TWITCH_ACCOUNT_NAME", null));
    }

    @Test
    public void signInAgainAfterReset() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LvbTestSupport.Recorder listener = new LvbTestSupport.Recorder();
        manager = LvbTestSupport.manager(ILVBManager.SERVICE_TWITCH, activity.getApplicationContext(), "twitch-client");
        manager.setListener(listener);
        // Reset runs before any sign-in here, and web sign-in must still work from that state.
        manager.reset();
        LvbTestSupport.webSignIn(manager, activity, "/kraken/oauth2/authorize?");
        assertEquals("GameLive_Tester", listener.await(20013, 30000).getString("accountName"));
    }
}
