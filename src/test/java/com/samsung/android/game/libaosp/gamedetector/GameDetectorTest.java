/*
 * Robolectric tests of package detection: a package event reaches the manifest's receivers,
 * MainIntentService looks up each package's category on a stub HTTPS server, stores the result and
 * announces games through local broadcasts. setUp clears both singletons, seeds the server with
 * one game and one non-game package, points the stored base URL at the server, trusts its
 * certificate and records local broadcasts. deliver runs the whole chain for one system broadcast
 * and drains the main looper, so each test asserts on the database and the recorded broadcasts
 * afterwards.
 */
package com.samsung.android.game.libaosp.gamedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import unnamed.PackageDatabaseHelper;
import unnamed.PkgData;

@RunWith(RobolectricTestRunner.class)
public class GameDetectorTest {

    private static final String GAME = "com.example.racer";
    private static final String NOTES = "com.example.notes";

    private Application app;
    private StubServer server;
    private SSLSocketFactory defaultTls;
    /**
     * Filled by the receiver registered in setUp, in the order the broadcasts arrive.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both singletons keep the application of the test that made them.
        ReflectionHelpers.setStaticField(PackageDataManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PackageDatabaseHelper.class, "instance", null);
        // Port 0 lets the system pick a free port.
        server = new StubServer().installAll().start(0);
        server.store.add("gamemode.packages", entry(GAME, "game"));
        server.store.add("gamemode.packages", entry(NOTES, "non-game"));
        // commit writes synchronously, so the detector reads this base URL on its first request.
        app.getSharedPreferences("PreferenceHelper", 0).edit()
                .putString("base_url", server.httpsBaseUrl() + "/gamemode").commit();
        // The default TLS factory is process-wide, so the old one is saved for tearDown to put
        // back.
        defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Connections now trust the stub server's certificate through its client SSL context.
        HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.clientSslContext().getSocketFactory());
        IntentFilter filter = new IntentFilter("com.samsung.android.game.gamelive.GAME_ADDED");
        filter.addAction("com.samsung.android.game.gamelive.GAME_PKGS_UPDATED");
        // Registered with LocalBroadcastManager, so it only sees the app's own local broadcasts,
        // which reach it on the main looper.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // The default factory is put back first, so it is restored even if stopping the server
        // throws.
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
        server.stop();
    }

    /**
     * The keys are the fields the server store holds for each package.
     */
    private static Map<String, Object> entry(String pkg, String category) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("package_name", pkg);
        entry.put("category_code", category);
        return entry;
    }

    /**
     * The package name travels in the data URI, as "package:" followed by the name.
     */
    private static Intent installed(String pkg) {
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null));
    }

    /**
     * Hands a system broadcast to the manifest's receivers for it, as the system does, and runs the
     * service they start on a worker thread, as IntentService does.
     */
    private void deliver(Intent broadcast) throws Exception {
        // Each receiver class the manifest declares for this broadcast is built through its
        // no-argument constructor and called directly.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, broadcast);
        }
        // The receivers must have started MainIntentService, or the test fails here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainIntentService.class.getName(), started.getComponent().getClassName());
        MainIntentService service = Robolectric.buildIntentService(MainIntentService.class, started).create().get();
        // get() blocks until the work ends and rethrows anything it threw, wrapped in an
        // ExecutionException.
        Executors.newSingleThreadExecutor().submit(() -> service.onHandleIntent(started)).get();
        // Local broadcasts sent by the service are only dispatched once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anInstalledGameIsStoredAndAnnouncedAndANonGameIsNot() throws Exception {
        deliver(installed(GAME));
        deliver(installed(NOTES));

        // The non-game is still stored with its category, but only the game appears in the game
        // list and only the game is announced.
        PackageDatabaseHelper db = PackageDatabaseHelper.getInstance(app);
        assertEquals("non-game", db.getPackageData(NOTES).getCategoryCode());
        assertEquals(Collections.singletonList(GAME), db.getGameList2());
        assertEquals(1, broadcasts.size());
        assertEquals("com.samsung.android.game.gamelive.GAME_ADDED", broadcasts.get(0).getAction());
        assertEquals(GAME, broadcasts.get(0).getStringExtra("pkgName"));
    }

    @Test
    public void aFailingServerLeavesTheDatabaseAsItWas() throws Exception {
        PackageDatabaseHelper db = PackageDatabaseHelper.getInstance(app);
        // A row with the category "undefined" exists before the server goes down, so the failed
        // lookup must leave it unchanged.
        db.updateOrAddPkgData2(new PkgData(GAME, "undefined", 0), false);
        server.stop();

        deliver(installed(GAME));

        // No row is added, the category stays, and nothing is announced.
        assertEquals(Collections.singletonList(GAME), db.getAllPackageNames());
        assertEquals("undefined", db.getPackageData(GAME).getCategoryCode());
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void bootAsksAboutEveryLaunchableAppAndAnnouncesTheUpdate() throws Exception {
        // The app's own package is launchable, so the boot scan asks about it and gets this
        // answer.
        server.store.add("gamemode.packages", entry(app.getPackageName(), "non-game"));

        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));

        PkgData stored = PackageDatabaseHelper.getInstance(app).getPackageData(app.getPackageName());
        assertEquals("non-game", stored.getCategoryCode());
        assertEquals(2, stored.getCategorizedBy());
        // One update broadcast follows the boot scan, even though no game was found.
        assertEquals(1, broadcasts.size());
        assertEquals("com.samsung.android.game.gamelive.GAME_PKGS_UPDATED", broadcasts.get(0).getAction());
    }
}
