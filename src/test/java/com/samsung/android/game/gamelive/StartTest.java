package com.samsung.android.game.gamelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.game.gamelive.activity.GameListActivity;
import com.samsung.android.game.gamelive.activity.MainTransparentActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.PermissionUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.sec.lvb.media.MediaFixtures;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;

import stubserver.StubServer;

import unnamed.ChannelManager;

/** The start as a user goes through it the first time: the icon, the terms, the permissions, the game. */
public class StartTest extends Host.OnDevice {
    static final String GAME = "com.example.racer";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Host host;
    private StubServer server;
    private MediaFixtures.Receiver receiver;

    @Before
    public void setUp() throws Exception {
        host = new Host(null, null);
        server = new StubServer().installAll().start(0);
        receiver = new MediaFixtures.Receiver(tmp.getRoot());
        host.pointAt(server, receiver);
        host.installGame(GAME, server);
    }

    @After
    public void tearDown() {
        host.shutdown();
        receiver.close();
        server.stop();
    }

    static View panel(Constants.VIEW_ID id) {
        return FloatingViewManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getViewById(id);
    }

    @Test
    public void firstStartShowsTheTermsThenAsksForPermissionsThenThePanelOfTheGame() {

        host.tapIcon();

        // the terms come first, and agreeing to them leads on
        assertNotNull(panel(Constants.VIEW_ID.DISCLAIMER_WELCOME));
        assertNull(panel(Constants.VIEW_ID.PRESTREAM_PANEL));
        host.tap(R.id.disclaimerw_cb_agree);
        host.tap(R.id.disclaimerw_confirm);
        assertNull(panel(Constants.VIEW_ID.DISCLAIMER_WELCOME));

        // the permissions missing are asked for by MainTransparentActivity
        Intent request = host.started.stream().filter(i -> "INTENT_ACTION_REQUEST_PERMISSIONS".equals(i.getAction()))
                .findFirst().orElse(null);
        assertNotNull(request);
        assertEquals(MainTransparentActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(host.started.stream().anyMatch(i -> Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction())));
        assertEquals(Arrays.asList(Constants.RUNTIME_PERMISSIONS), host.asked);
        assertTrue(PermissionUtil.hasAllPermissions(host.app, host.app.getPackageName(), Constants.RUNTIME_PERMISSIONS));

        // no game is in front: the game picker; the game picked gets the pre-stream panel
        assertTrue(host.front() instanceof GameListActivity);
        View game = host.front().getWindow().getDecorView().findViewWithTag(GAME);
        host.tap(game);
        host.waitFor("the pre-stream panel", () -> panel(Constants.VIEW_ID.PRESTREAM_PANEL) != null);
        assertNull(host.front());
    }

    @Test
    public void twitchChosenOnThePanelStreamsTheGameWithStatisticsAndChatUntilStopped() throws Exception {
        openPanel();

        // choosing Twitch, with Save to phone ticked on its notice, signs in on its page and comes
        // back to the panel with it chosen
        chooseTwitch(true);
        assertEquals(Constants.STREAM_SERVER.TWITCH, ChannelManager.getInstance(host.app).getSelectedChannel());
        assertEquals("GameLive_Tester", SettingsManager.getInstance(host.app).getStreamChannel(Constants.STREAM_SERVER.TWITCH));

        // a viewer waits in the channel's chat
        String token = Host.fetch(server.baseUrl() + "/kraken/oauth2/authorize?redirect_uri=http://viewer")
                .replaceAll("(?s).*access_token=([0-9a-f]+).*", "$1");
        try (Socket viewer = new Socket("127.0.0.1", (Integer) server.store.list("twitch.irc").get(0).get("port"))) {
            viewer.setSoTimeout(30000);
            Writer say = new OutputStreamWriter(viewer.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader hear = new BufferedReader(new InputStreamReader(viewer.getInputStream(), StandardCharsets.UTF_8));
            say.write("PASS oauth:" + token + "\r\nNICK viewer1\r\nJOIN #gamelive_tester\r\n");
            say.flush();

            // Start: the capture is allowed, the event is made on the server and goes live
            host.type(R.id.streamPanel_default_stream_title, "Speedrun");
            host.tap(R.id.startgamebtn);
            assertTrue(host.started.stream().anyMatch(i -> "INTENT_ACTION_REQUEST_VIDEO_CAPTURE".equals(i.getAction())));
            Map<String, Object> channel = server.store.list("twitch.channels").get(0);
            host.waitFor("the stream on the channel", () -> "Speedrun".equals(channel.get("status"))
                    && Boolean.TRUE.equals(channel.get("publishing")));

            // the streamer's chat comes to the channel: the viewer's line shows, and the view counts
            while (!hear.readLine().startsWith(":gamelive_tester!")) {
                host.pass(100);
            }
            say.write("PRIVMSG #gamelive_tester :gg wp\r\n");
            say.flush();
            host.waitFor("the chat line", () -> shown("viewer1: gg wp"));
            host.tap(R.id.iv_handle_image_view);
            host.waitFor("the view in the statistics", () -> shown("1 views"));
        }
        TextView timer = host.view(R.id.stream_satelite_6button_timer);
        String time = timer.getText().toString();
        host.pass(1500);
        assertTrue(time + " then " + timer.getText(), timer.getText().toString().compareTo(time) > 0);

        // Stop ends the event and shows the summary, with the screenshot and the share row
        host.tap(R.id.tb_stop_live_stream);
        assertNotNull(panel(Constants.VIEW_ID.STREAM_SUMMARY_PANEL));
        assertEquals(LvbServiceController.EventState.ENDED, LvbServiceController.getInstance(host.app).getEventState());
        assertEquals(Arrays.asList("aac", "h264"), receiver.codecs());
        assertTrue(((ImageView) host.view(R.id.mystreams_thumbnail)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, host.view(R.id.summary_panel_share).getVisibility());

        // the copy saved to the phone holds the stream, the summary shows its size, delete removes it
        File saved = new File(ServiceManager.getInstance(host.app).getStreamInfo().getLocalFileLocation());
        host.waitFor("the saved video", () -> probe(saved, "stream=codec_name").size() == 2);
        assertEquals(Arrays.asList("h264", "aac"), probe(saved, "stream=codec_name"));
        assertEquals(ServiceManager.getInstance(host.app).getStreamInfo().getDuration(),
                Double.parseDouble(probe(saved, "format=duration").get(0)), 2);
        TextView size = host.view(R.id.summary_panel_video_size_id);
        assertTrue(size.isShown() && !size.getText().toString().equals("0"));
        host.tap(R.id.summary_panel_delete_video);
        host.tap(R.id.twitch_notice_ok);
        assertFalse(saved.exists());

        // sharing the link offers the stream's title and address
        host.tap(R.id.summary_panel_share);
        assertEquals(1, host.shares.size());
        assertEquals("Speedrun", host.shares.get(0).getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(host.shares.get(0).getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://www.twitch.tv/gamelive_tester"));
    }

    @Test
    public void aNetworkLostDuringTheStreamStopsItAndSaysWhy() {
        openPanel();
        chooseTwitch(false);
        host.tap(R.id.startgamebtn);
        host.waitFor("the stream going live", () -> ServiceManager.getInstance(host.app).getStreamInfo().getStartTime() != null);

        // the network goes: the stream stops, with the notice that says why
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.waitFor("the summary panel", () -> panel(Constants.VIEW_ID.STREAM_SUMMARY_PANEL) != null);
        assertEquals(LvbServiceController.EventState.ENDED, LvbServiceController.getInstance(host.app).getEventState());
        assertTrue(shown(host.app.getString(R.string.start_stopped_network)));
        // Save to phone is off: no video is left on the phone
        assertNull(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Game Live").list());
    }

    @Test
    public void chatTurnedOnDuringTheStreamKeepsItGoingWhenThePhoneTurns() {
        SettingsManager.getInstance(host.app).setChatEnabled(false);
        openPanel();
        chooseTwitch(false);
        host.tap(R.id.startgamebtn);
        host.waitFor("the stream going live", () -> LvbServiceController.getInstance(host.app).getEventState()
                == LvbServiceController.EventState.STARTED);

        // the satellite's chat button turns chat on; the satellite closes and the phone turns
        host.tap(R.id.iv_handle_image_view);
        host.tap(R.id.tb_chat);
        host.tap(R.id.stream_satelite_6button_timer);
        host.pass(1000);
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "+land");
        host.pass(500);
        assertEquals(LvbServiceController.EventState.STARTED, LvbServiceController.getInstance(host.app).getEventState());

        host.tap(R.id.iv_handle_image_view);
        host.tap(R.id.tb_stop_live_stream);
        assertNotNull(panel(Constants.VIEW_ID.STREAM_SUMMARY_PANEL));
    }

    private void chooseTwitch(boolean saveToPhone) {
        View before = panel(Constants.VIEW_ID.PRESTREAM_PANEL);
        host.tap(ChannelManager.getInstance(host.app).getChannelButton(Constants.STREAM_SERVER.TWITCH));
        if (saveToPhone) {
            host.tap(R.id.twitch_notice_save_to_device);
        }
        host.tap(R.id.twitch_notice_ok);
        host.waitFor("the panel again", () -> panel(Constants.VIEW_ID.PRESTREAM_PANEL) != null
                && panel(Constants.VIEW_ID.PRESTREAM_PANEL) != before);
    }

    @Test
    public void aTitleNearItsByteLimitTakesAShorterTextTypedOverASelection() {
        openPanel();
        // 33 three-byte characters, 99 of the title's 100 bytes
        host.type(R.id.streamPanel_default_stream_title, "게".repeat(33));
        EditText title = host.view(R.id.streamPanel_default_stream_title);
        // two of them (6 bytes) selected and typed over with 5 bytes
        title.getText().replace(0, 2, "abcde");
        assertEquals("abcde" + "게".repeat(31), title.getText().toString());
    }

    /** The terms were agreed and the permissions given earlier; the user picks the game. */
    private void openPanel() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(host.app).grantPermissions(Constants.RUNTIME_PERMISSIONS);
        SettingsManager.getInstance(host.app).setEulaIdAgreed(1);
        GameLiveUtil.startGameLiveService(host.app, GAME, host.app.getPackageName());
        host.settle();
        host.waitFor("the pre-stream panel", () -> panel(Constants.VIEW_ID.PRESTREAM_PANEL) != null);
    }

    /** ffprobe's values of the entries in an MP4 file: none while it is no MP4 (yet). */
    private static java.util.List<String> probe(File file, String entries) {
        try {
            return MediaFixtures.probe(file, "mp4", entries);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A text on screen. */
    private static boolean shown(String text) {
        for (View root : Host.windows()) {
            for (TextView view : Host.find(root, TextView.class, new java.util.ArrayList<>())) {
                if (view.isShown() && view.getText().toString().equals(text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
