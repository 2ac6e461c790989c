package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.sec.lvb.internal.impl.facebook.FacebookServiceManager;
import com.sec.lvb.internal.impl.iqiyi.IqiyiServiceManager;
import com.sec.lvb.internal.impl.twitch.TwitchServiceManager;
import com.sec.lvb.internal.impl.youtube.YouTubeWebAccount;
import com.sec.lvb.internal.impl.youtube.YoutubeServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The stub server the settings pages talk to, the settings screen, and waiting for the looper. */
final class SettingsTestSupport {
    static final StubServer SERVER = start();

    private SettingsTestSupport() {
    }

    private static StubServer start() {
        try {
            StubServer server = new StubServer().installAll().start(0);
            String base = server.baseUrl();
            System.setProperty("gamelive.url.youtube", base);
            System.setProperty("gamelive.url.twitch", base);
            System.setProperty("gamelive.url.facebook", base + "/graph");
            System.setProperty("gamelive.url.twitter", base);
            System.setProperty("gamelive.url.stubupdate", base);
            for (String service : new String[] {"iqiyipassport", "iqiyiiface", "iqiyiaccount", "iqiyilive", "iqiyidata"}) {
                System.setProperty("gamelive.url." + service, base + "/");
            }
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drops the app's singletons (they keep the context of the test that made them), as a new
     * process would start without them; run before and after each test.
     */
    static void newProcess() {
        LvbServiceController.destroyInstance();
        ReflectionHelpers.setStaticField(ServiceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        for (Class<?> manager : new Class<?>[] {YoutubeServiceManager.class, TwitchServiceManager.class,
                FacebookServiceManager.class, IqiyiServiceManager.class, YouTubeWebAccount.class}) {
            ReflectionHelpers.setStaticField(manager, "mInstance", null);
        }
    }

    /** Opens the settings screen as the home screen's menu does, with the given boolean extra. */
    static GameLiveSettingsActivity openSettings(String extra) {
        return settingsScreen(extra).get();
    }

    /** The same screen's controller (to leave it and come back). */
    static ActivityController<GameLiveSettingsActivity> settingsScreen(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameLiveSettingsActivity.class);
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        ActivityController<GameLiveSettingsActivity> controller = Robolectric.buildActivity(GameLiveSettingsActivity.class, intent).setup();
        idle(0);
        return controller;
    }

    /** Taps the view, then lets the page's delayed actions (300 ms) run. */
    static void tap(View view) {
        view.performClick();
        idle(400);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            idle(100);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("no " + what);
    }

    /** Fetches a page from the stub server as the sign-in web view's browser would. */
    static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        int status = connection.getResponseCode();
        if (status / 100 == 3) {
            return connection.getHeaderField("Location");
        }
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        in.transferTo(text);
        return text.toString(StandardCharsets.UTF_8);
    }
}
