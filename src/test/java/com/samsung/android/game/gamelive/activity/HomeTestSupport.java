package com.samsung.android.game.gamelive.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.game.gamelive.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import unnamed.BookmarkRepository;

/** The stub server the home screen's content comes from, the program's start, and view lookups. */
final class HomeTestSupport {
    static final StubServer SERVER = start();

    private HomeTestSupport() {
    }

    private static StubServer start() {
        try {
            StubServer server = new StubServer().installAll().start(0);
            String base = server.baseUrl();
            System.setProperty("gamelive.url.youtube", base);
            System.setProperty("gamelive.url.twitch", base);
            System.setProperty("gamelive.url.facebook", base + "/graph");
            System.setProperty("gamelive.url.playstore", base + "/");
            System.setProperty("gamelive.url.firebase", base + "/firebase/");
            System.setProperty("gamelive.url.firebaseconfig", base + "/");
            System.setProperty("gamelive.url.firebasestorage", base + "/");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A relaunch from recents: the launcher activity, replayed from history, opens the home screen. */
    static MyStreamsActivity relaunch() {
        return relaunching().get();
    }

    /** The same relaunch, handing on the home screen's controller (to turn the phone). */
    static ActivityController<MyStreamsActivity> relaunching() {
        Intent replay = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        Activity launcher = Robolectric.buildActivity(MainTransparentActivity.class, replay).setup().get();
        if (!launcher.isFinishing()) {
            fail("the launcher stays open");
        }
        return start(MyStreamsActivity.class);
    }

    /** Builds the activity the program started last, which must be of the given class. */
    static Activity open(Class<? extends Activity> type) {
        return start(type).get();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type) {
        Intent next = started(type);
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle();
        return controller;
    }

    /** The intent the program started last, which must be for the given activity. */
    static Intent started(Class<? extends Activity> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        if (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName())) {
            fail("started " + next + " instead of " + type.getSimpleName());
        }
        return next;
    }

    /** The Discover tab once its sections are shown. */
    static RecyclerView discoverList(MyStreamsActivity home) {
        View page = home.findViewById(R.id.viewpager);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        waitFor("the Discover sections", () -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    /** Wi-Fi on or off, mobile data off. */
    static void setWifi(boolean connected) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            boolean on = connected && type == ConnectivityManager.TYPE_WIFI;
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Each test's app has fresh files; the repository singleton must not outlive them. */
    static void closeDatabase() {
        BookmarkRepository.getInstance(RuntimeEnvironment.getApplication()).close();
        BookmarkRepository.clearInstance();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background loads post their results there). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The views with the id under root, in layout order. */
    static List<View> find(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }
}
