package com.samsung.android.game.gamelive;

import com.samsung.android.game.gamelive.activity.MyStreamsActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.sec.lvb.media.MediaFixtures;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

import unnamed.ChannelManager;

/**
 * The start (README, "Start"): the program as a device runs it when its user taps the app icon.
 * Robolectric is the device and Host plays the system; the options in the start.args setting
 * (words, any order) say what else there is:
 * <ul>
 * <li>servers: the local stub server and an RTMP receiver (ffmpeg) run, and the program's settings
 * point at them;</li>
 * <li>game=PACKAGE: a game installed on the device (the game detector asks the stub server about
 * it, so this needs servers); the user picks it in the game picker that the icon opens;</li>
 * <li>stream[=SECONDS]: the user goes on to stream the game: agrees to the terms, allows what the
 * system asks, picks the channel and signs in, names the stream, taps Start and allows the capture,
 * streams for SECONDS (default 10), stops and shares the link (needs game);</li>
 * <li>channel=youtube|twitch|facebook: the channel that stream picks (default twitch);</li>
 * <li>recents: at the end the user opens the app again from recents: the home screen, Discover
 * and My Streams;</li>
 * <li>log: the program's log (logcat) is printed too.</li>
 * </ul>
 * Everything the program shows is printed; pictures and the received stream go to target/start.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        // As on Android, an exception that no one catches ends the program.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("FATAL EXCEPTION: " + thread.getName());
            e.printStackTrace();
            System.exit(2);
        });
        System.setProperty("start.args", String.join(" ", args));
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves a thread running that is no daemon.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Device extends Host.OnDevice {
        @Test
        public void start() throws Exception {
            Map<String, String> options = new HashMap<>();
            for (String word : System.getProperty("start.args", "").trim().split("\\s+")) {
                String[] pair = word.split("=", 2);
                options.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
            if (options.containsKey("log")) {
                ShadowLog.stream = System.out;
            }
            File dir = new File("target/start");
            for (File old : dir.exists() ? dir.listFiles() : new File[0]) {
                old.delete();
            }
            Host host = new Host(System.out, dir);
            host.print("start " + options.keySet());
            StubServer server = null;
            MediaFixtures.Receiver receiver = null;
            if (options.containsKey("servers")) {
                server = new StubServer().installAll().start(0);
                receiver = new MediaFixtures.Receiver(dir);
                host.pointAt(server, receiver);
                host.print("servers: stub server at " + server.baseUrl() + ", RTMP receiver at " + receiver.url());
            }
            String game = options.get("game");
            if (game != null) {
                host.installGame(game, server);
            }

            host.tapIcon();

            if (game != null) {
                if (shown(R.id.disclaimerw_confirm)) {
                    host.tap(host.view(R.id.disclaimerw_cb_agree));
                    host.tap(R.id.disclaimerw_confirm);
                }
                host.waitFor("the game in the picker", () -> gameInPicker(host, game) != null);
                host.tap(gameInPicker(host, game));
                host.waitFor("the pre-stream panel", () -> panel(Constants.VIEW_ID.PRESTREAM_PANEL) != null);
            }
            if (options.containsKey("stream")) {
                stream(host, options.get("stream").isEmpty() ? 10 : Integer.parseInt(options.get("stream")),
                        Constants.STREAM_SERVER.valueOf(options.getOrDefault("channel", "twitch").toUpperCase(java.util.Locale.ROOT)));
            }
            if (options.containsKey("recents")) {
                recents(host, options.containsKey("stream"));
            }
            host.pass(500);
            host.shutdown();
            if (receiver != null && !options.containsKey("stream")) {
                receiver.close();
            }
            if (receiver != null && options.containsKey("stream")) {
                host.print("received: " + receiver.output() + " " + receiver.codecs());
            }
            if (server != null) {
                server.stop();
            }
        }

        private static void stream(Host host, int seconds, Constants.STREAM_SERVER channel) {
            if (ChannelManager.getInstance(host.app).getSelectedChannel() != channel) {
                android.view.View before = panel(Constants.VIEW_ID.PRESTREAM_PANEL);
                host.tap(ChannelManager.getInstance(host.app).getChannelButton(channel));
                if (channel == Constants.STREAM_SERVER.FACEBOOK) {
                    // signed in, the user shares on the timeline, the first choice, once the groups are there
                    host.waitFor("the groups to share on", () -> shown(R.id.grplistview));
                    host.look(R.id.grplistview);
                }
                if (channel != Constants.STREAM_SERVER.YOUTUBE) {
                    host.tap(R.id.twitch_notice_ok);
                }
                host.waitFor("the pre-stream panel after signing in", () -> panel(Constants.VIEW_ID.PRESTREAM_PANEL) != null
                        && panel(Constants.VIEW_ID.PRESTREAM_PANEL) != before);
            }
            host.type(R.id.streamPanel_default_stream_title, "My first stream");
            host.tap(R.id.startgamebtn);
            host.waitFor("the stream going live", () -> ServiceManager.getInstance(host.app).getStreamInfo().getStartTime() != null);
            for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
                host.pass(200);
            }
            host.tap(R.id.iv_handle_image_view);
            host.pass(1000);
            host.tap(R.id.tb_stop_live_stream);
            host.waitFor("the summary panel", () -> panel(Constants.VIEW_ID.STREAM_SUMMARY_PANEL) != null);
            host.tap(R.id.summary_panel_share);
        }

        /** The user opens the app from recents: its home screen, with Discover and My Streams (the stream made). */
        private static void recents(Host host, boolean streamed) {
            host.fromRecents();
            host.waitFor("the home screen", () -> host.front() instanceof MyStreamsActivity);
            host.waitFor("the Discover sections", () -> shown(R.id.recycler_view));
            host.pass(2000);
            host.look(R.id.viewpager);
            // the My Streams tab
            host.tap(((android.view.ViewGroup) ((android.view.ViewGroup) host.view(R.id.tab_layout)).getChildAt(0)).getChildAt(1));
            host.waitFor("the stream made", () -> !streamed || ((android.widget.ListView) host.view(R.id.mystream_listview)).getCount() > 0);
            host.pass(1000);
            host.look(R.id.viewpager);
        }

        private static boolean shown(int id) {
            for (android.view.View root : Host.windows()) {
                android.view.View view = root.findViewById(id);
                if (view != null && view.isShown()) {
                    return true;
                }
            }
            return false;
        }

        private static android.view.View panel(Constants.VIEW_ID id) {
            return FloatingViewManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getViewById(id);
        }

        private static android.view.View gameInPicker(Host host, String game) {
            for (android.view.View root : Host.windows()) {
                android.view.View item = root.findViewWithTag(game);
                if (item != null) {
                    return item;
                }
            }
            return null;
        }
    }
}
