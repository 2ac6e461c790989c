/*
 * Exercises the game picker's grid. Fake games are installed through the shadow package manager,
 * each with a label, an icon, a launcher activity and a database row marking it a game. The
 * activity is then built and the grid's children counted. Tests add a game by the local GAME_ADDED
 * broadcast, remove one with package-removed broadcasts, launch one to check the service start,
 * and list a game with a styled label. App singletons are cleared before and after each test.
 */
package com.samsung.android.game.gamelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.gamelistactivityUI.DraggableGridViewPager;
import com.samsung.android.game.gamelive.utility.GameManagerUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.libaosp.gamedetector.PackageDataManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import unnamed.PackageDatabaseHelper;
import unnamed.PkgData;

@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Run before the test too, so singletons left by any earlier test class are cleared.
        newProcess();
    }

    /** The app's singletons keep the application of the test that made them. */
    @After
    public void newProcess() {
        // Each static instance is nulled, along with GameManagerUtil's gameManager, so they are
        // rebuilt for this test's application.
        for (Class<?> singleton : new Class<?>[] {PackageDataManager.class, PackageDatabaseHelper.class,
                GameManagerUtil.class, SettingsManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(GameManagerUtil.class, "gameManager", null);
    }

    /** Installs a game with a launcher activity; the detector has found it to be a game. */
    private void installGame(String pkg, CharSequence title) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = title;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A 48 by 48 bitmap gives the game an icon for its grid cell.
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        // A MAIN/LAUNCHER filter on pkg.Main makes the package resolvable as launchable.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The PkgData row with type "game" records the detector's verdict.
        PackageDatabaseHelper.getInstance(app).updateOrAddPkgData2(new PkgData(pkg, "game", 0), false);
    }

    /**
     * Up to 200 rounds, each moving the main looper 50 ms and sleeping 10 ms of real time for
     * worker threads, then asserting with "no " plus what was awaited.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("no " + what, condition.getAsBoolean());
    }

    @Test
    public void listsTheGamesInPagesAddsADetectedOneAndLaunchingOneStartsTheService() throws Exception {
        for (int i = 1; i <= 12; i++) {
            installGame(String.format("com.example.game%02d", i), String.format("Game %02d", i));
        }
        GameListActivity picker = Robolectric.buildActivity(GameListActivity.class).setup().get();
        DraggableGridViewPager grid = picker.findViewById(R.id.gamelist_main_view);
        await("games listed", () -> grid.getChildCount() == 12);
        // Twelve games fit on one page; the thirteenth below makes two.
        assertEquals(1, grid.getPageCount());

        // the detector finds a newly installed game and announces it
        installGame("com.example.arcade", "Arcade");
        // The added game is announced through LocalBroadcastManager with its package in the
        // pkgName extra.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.samsung.android.game.gamelive.GAME_ADDED").putExtra("pkgName", "com.example.arcade"));
        await("game added", () -> grid.getChildCount() == 13);
        assertEquals(2, grid.getPageCount());
        // The newly added game takes the first cell.
        assertEquals("com.example.arcade", grid.getChildAt(0).getTag());

        // Overlay and runtime permissions are granted first so that the click launches the game
        // and starts the service.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Constants.REQUIRED_PERMISSIONS);
        grid.getChildAt(0).performClick();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.arcade", launched.getComponent().getPackageName());
        await("service started", () -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.samsung.android.game.gamelive.GAMELIVE_INTENTSERVICE", service.getAction());
        assertEquals("com.example.arcade", service.getStringExtra("pkgName"));
    }

    @Test
    public void anUpdatedGameStaysListedAndAnUninstalledOneGoes() throws Exception {
        installGame("com.example.racer", "Racer");
        installGame("com.example.puzzle", "Puzzle");
        GameListActivity picker = Robolectric.buildActivity(GameListActivity.class).setup().get();
        DraggableGridViewPager grid = picker.findViewById(R.id.gamelist_main_view);
        await("games listed", () -> grid.getChildCount() == 2);

        // an update: the system removes the old version, flagged as a replacement
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.racer"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());

        // Without EXTRA_REPLACING the removal is an uninstall, and the game leaves the grid.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.racer")));
        await("game removed", () -> grid.getChildCount() == 1);
        assertEquals("com.example.puzzle", grid.getChildAt(0).getTag());
    }

    @Test
    public void aGameWhoseLabelIsStyledTextIsListed() throws Exception {
        // a label resource with markup loads as styled text
        installGame("com.example.racer", Html.fromHtml("<b>Racer</b>", Html.FROM_HTML_MODE_LEGACY));
        GameListActivity picker = Robolectric.buildActivity(GameListActivity.class).setup().get();
        DraggableGridViewPager grid = picker.findViewById(R.id.gamelist_main_view);
        await("game listed", () -> grid.getChildCount() == 1);
        assertEquals("com.example.racer", grid.getChildAt(0).getTag());
    }
}
