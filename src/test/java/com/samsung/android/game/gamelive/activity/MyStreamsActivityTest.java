/*
 * Robolectric tests of the home screen, chiefly its Discover tab, run against the stub server that
 * HomeTestSupport starts once and points the program's service URLs at. Each test relaunches the
 * program from recents, waits for the Discover list, and then inspects the DiscoveryFragment's
 * section lists, the cards' tagged GameInfo, started intents, bookmarks, default shared
 * preferences or the feed tables. Background loads post their results to the main looper, so
 * checks wait through waitFor rather than a single idle. Tests that change a server route or a
 * system property put it back in a finally block, since the server and the properties outlive each
 * test.
 */
package com.samsung.android.game.gamelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.samsung.android.game.gamelive.ContentFeedManager;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.discovery.DiscoveryFragment;
import com.samsung.android.game.gamelive.discovery.VideoGridActivity;
import com.samsung.android.game.gamelive.utility.DiscoveryUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.BookmarkRepository;
import unnamed.GameInfo;
import unnamed.PackageDatabaseHelper;
import unnamed.PkgData;

import stubserver.StubServer;

/**
 * The qualifiers give a screen tall enough for the RecyclerView to bind all five sections at once;
 * card searches with find() only see bound views, so they rely on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h2400dp")
public class MyStreamsActivityTest {

    /**
     * Runs after every test, passed or failed, so the repository singleton never points at a
     * previous test's database files.
     */
    @After
    public void closeDatabase() {
        HomeTestSupport.closeDatabase();
    }

    /**
     * Looks through the framework fragment manager (android.app, not the support one) for the
     * first DiscoveryFragment, and fails with an AssertionError when the Discover page isn't
     * attached.
     */
    private static DiscoveryFragment discover(MyStreamsActivity home) {
        for (android.app.Fragment fragment : home.getFragmentManager().getFragments()) {
            if (fragment instanceof DiscoveryFragment) {
                return (DiscoveryFragment) fragment;
            }
        }
        throw new AssertionError("no Discover page");
    }

    @Test
    public void discoverFillsItsSectionsFromTheThreeSourcesAndTheGameList() {
        // relaunch replays the launcher from history, checks it finishes, then builds the
        // MyStreamsActivity it started and idles the looper.
        MyStreamsActivity home = HomeTestSupport.relaunch();
        RecyclerView list = HomeTestSupport.discoverList(home);
        // Five rows, one for each section list read below.
        assertEquals(5, list.getAdapter().getItemCount());

        DiscoveryFragment discover = discover(home);
        Set<Integer> sources = new HashSet<>();
        // Every section must be non-empty; the source ordinals of all items are pooled across
        // sections.
        for (List<GameInfo> section : Arrays.asList(discover.getLiveNowVideoList(), discover.getForYouVideoList(),
                discover.getTrendingVideoList(), discover.getPopularVideoList(), discover.getPcGamesVideoList())) {
            assertFalse(section.isEmpty());
            for (GameInfo video : section) {
                sources.add(video.getSource());
            }
        }
        // Exactly three distinct source ordinals across all sections, so no single section has to
        // hold every source.
        assertEquals(3, sources.size());
        // the PC section searches the database's PC games (Dota 2), the live one the store's top games
        assertTrue(titles(discover.getPcGamesVideoList()).contains("Dota 2 live ranked"));
        assertTrue(titles(discover.getLiveNowVideoList()).contains("Road to 7000 trophies"));
    }

    @Test
    public void facebookVideosComeOnTheNextLaunchAfterTheirSearchFailed() {
        // the Graph API's page search fails during the first launch
        HomeTestSupport.SERVER.route("GET", "/graph/search", r -> StubServer.Response.json(503, new HashMap<>()));
        try {
            // Only waits for Discover to appear; what the first launch shows is not checked.
            HomeTestSupport.discoverList(HomeTestSupport.relaunch());
        } finally {
            // The override sits in StubServer's private routes map under the key "GET
            // /graph/search" and is taken out by reflection, in finally, so even a failed first
            // launch leaves later tests without the 503.
            ReflectionHelpers.<Map<String, ?>>getField(HomeTestSupport.SERVER, "routes").remove("GET /graph/search");
        }
        // The second launch must search again rather than keep the earlier failure: its For You
        // list has to hold a Facebook item.
        MyStreamsActivity home = HomeTestSupport.relaunch();
        HomeTestSupport.discoverList(home);
        Set<Integer> sources = new HashSet<>();
        for (GameInfo video : discover(home).getForYouVideoList()) {
            sources.add(video.getSource());
        }
        assertTrue(sources.contains(Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal()));
    }

    /**
     * Titles in list order, for the contains checks above.
     */
    private static List<String> titles(List<GameInfo> videos) {
        List<String> titles = new ArrayList<>();
        for (GameInfo video : videos) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    @Test
    public void aCardOpensTheVideoListPlayerAndTheVideoPlays() {
        MyStreamsActivity home = HomeTestSupport.relaunch();
        RecyclerView list = HomeTestSupport.discoverList(home);
        // a YouTube card (every section has some; a large screen lays them all out)
        View card = null;
        // Scans the menu buttons in layout order and keeps the first whose tagged GameInfo has the
        // YouTube source ordinal; the null check stops later matches from replacing it.
        for (View more : HomeTestSupport.find(list, R.id.more_option)) {
            GameInfo shown = (GameInfo) more.getTag(R.id.TAG_DISC_VIDEO_INFO_GENERIC);
            if (shown.getSource() == Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal() && card == null) {
                card = more;
            }
        }
        GameInfo video = (GameInfo) card.getTag(R.id.TAG_DISC_VIDEO_INFO_GENERIC);
        // The tag is on the menu button, so parents are walked up to itemRootView, the card root
        // that takes the click.
        while (card.getId() != R.id.itemRootView) {
            card = (View) card.getParent();
        }
        card.performClick();

        // open checks that the click started VideoListPlayerActivity and builds it from that
        // intent; the idle lets its posted setup run.
        VideoListPlayerActivity player = (VideoListPlayerActivity) HomeTestSupport.open(VideoListPlayerActivity.class);
        HomeTestSupport.idle();
        // The test expects the YouTube container's first child to be a TextView reading "YouTube "
        // followed by the card's video id.
        TextView screen = (TextView) ((ViewGroup) player.findViewById(R.id.youtube_fragment_container)).getChildAt(0);
        assertEquals("YouTube " + video.getVideoId(), screen.getText().toString());
        // The description bar shows the same video's title.
        assertEquals(video.getTitle(), ((TextView) player.findViewById(R.id.video_description_bar_title)).getText().toString());
        // and it is kept among the recently watched
        assertTrue(BookmarkRepository.getInstance(player).getBookmarkRecentList().contains(video));
    }

    @Test
    public void aSectionGridOpenedWithoutASectionStaysEmpty() {
        // Discover's old "see all" screen, launched with no section extra
        VideoGridActivity grid = Robolectric.buildActivity(VideoGridActivity.class).setup().get();
        // With no section extra the grid binds no rows, and the activity does not finish itself.
        assertEquals(0, ((RecyclerView) grid.findViewById(R.id.recycler_view)).getChildCount());
        assertFalse(grid.isFinishing());
    }

    @Test
    public void discoverLoadsAgainAfterATwitchForYouVideoWasWatched() {
        MyStreamsActivity home = HomeTestSupport.relaunch();
        RecyclerView list = HomeTestSupport.discoverList(home);
        // Collects the ids of the Twitch items in For You; the card is then chosen from these.
        List<String> forYou = new ArrayList<>();
        for (GameInfo video : discover(home).getForYouVideoList()) {
            if (video.getSource() == Constants.DISCOVERY_SOURCE.TWITCH.ordinal()) {
                forYou.add(video.getVideoId());
            }
        }
        View card = null;
        // First menu button in layout order whose tagged video id is one of them; it may sit in
        // any section, since only the id is compared.
        for (View more : HomeTestSupport.find(list, R.id.more_option)) {
            GameInfo shown = (GameInfo) more.getTag(R.id.TAG_DISC_VIDEO_INFO_GENERIC);
            if (forYou.contains(shown.getVideoId()) && card == null) {
                card = more;
            }
        }
        // Walks up from the menu button to the card root, which takes the click.
        while (card.getId() != R.id.itemRootView) {
            card = (View) card.getParent();
        }
        // the user watches it, which For You keeps among the games to ask for
        card.performClick();
        // Builds the player the click started; idling lets what it posts run before the relaunch
        // below.
        HomeTestSupport.open(VideoListPlayerActivity.class);
        HomeTestSupport.idle();
        // the next start asks Twitch for that game too, and Discover still completes
        assertEquals(5, HomeTestSupport.discoverList(HomeTestSupport.relaunch()).getAdapter().getItemCount());
    }

    @Test
    public void discoverLoadsWithAnInstalledGameWhoseLabelIsStyledText() {
        // A package built by hand and installed into the shadow package manager, whose label is
        // the Spanned that Html.fromHtml returns, so code reading the label gets styled text
        // rather than a String.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.racer";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // a label resource with markup loads as styled text
        game.applicationInfo.nonLocalizedLabel = Html.fromHtml("<b>Racer</b>", Html.FROM_HTML_MODE_LEGACY);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        PackageDatabaseHelper games = PackageDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Registers the package in the program's package database with the arguments as given, so
        // Discover counts it among the installed games.
        games.updateOrAddPkgData2(new PkgData(game.packageName, "game", 0), false);
        try {
            // Discover must still reach all five sections with this game present.
            assertEquals(5, HomeTestSupport.discoverList(HomeTestSupport.relaunch()).getAdapter().getItemCount());
        } finally {
            // Takes the row out again even when the assertion fails.
            games.removePackage(game.packageName);
        }
    }

    @Test
    public void aCardsMenuSharesAndBookmarksItsVideo() {
        MyStreamsActivity home = HomeTestSupport.relaunch();
        RecyclerView list = HomeTestSupport.discoverList(home);
        // The first menu button in layout order; its tagged GameInfo is the video the menu acts
        // on.
        View more = HomeTestSupport.find(list, R.id.more_option).get(0);
        GameInfo video = (GameInfo) more.getTag(R.id.TAG_DISC_VIDEO_INFO_GENERIC);

        // Item 0 shares: the started intent is a chooser whose EXTRA_INTENT is ACTION_SEND
        // carrying the video's URL from DiscoveryUtil.getVideoUrl.
        choose(more, 0);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(DiscoveryUtil.getVideoUrl(video), share.getStringExtra(Intent.EXTRA_TEXT));

        // The repository singleton through the application context; the menu's changes show up
        // here.
        BookmarkRepository bookmarks = BookmarkRepository.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(bookmarks.isBookmarkMarked(video));
        // Item 1 toggles: it adds the bookmark when the video is unmarked and removes it when
        // marked, so two taps end where they began.
        choose(more, 1);
        assertTrue(bookmarks.isBookmarkMarked(video));
        // the menu now offers to remove it
        choose(more, 1);
        assertFalse(bookmarks.isBookmarkMarked(video));
    }

    @Test
    public void offlineDiscoverShowsItsRetryViewAndRetryLoadsOnceOnline() {
        // Wi-Fi and mobile are both reported disconnected before launch, so the home screen starts
        // with its no-network layout visible.
        HomeTestSupport.setWifi(false);
        MyStreamsActivity home = HomeTestSupport.relaunch();
        View retry = home.findViewById(R.id.text_view_retry);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_no_network).getVisibility());
        // A retry while still offline must leave that layout visible.
        retry.performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_no_network).getVisibility());

        HomeTestSupport.setWifi(true);
        // Once Wi-Fi is connected the same retry view loads Discover, and the no-network layout
        // turns INVISIBLE, not GONE.
        retry.performClick();
        assertEquals(5, HomeTestSupport.discoverList(home).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ll_no_network).getVisibility());
    }

    @Test
    public void helpImproveUploadsTheFeedOnceASyncHasFetchedTheConfigAndClearsIt() throws Exception {
        // the singletons as a new process has them
        for (Class<?> singleton : new Class<?>[]{FirebaseRemoteConfig.class, ContentFeedManager.class, SettingsManager.class}) {
            // Setting the private static instance field to null makes the next getInstance build a
            // new object, so no values cached by earlier tests remain, including fetched config.
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // Turns the local setting on; the remote value enable_firebase_db still starts at its
        // default.
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setFirebaseDbEnabled(true);
        // The bookmark repository's database holds the videofeed and gamefeed tables that rows()
        // counts.
        SQLiteDatabase feed = BookmarkRepository.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // The stub server's stored list of storage uploads, which grows as they arrive; before
        // marks its size so uploads from earlier tests don't count.
        List<Map<String, Object>> uploads = HomeTestSupport.SERVER.store.list("firebase.storage");
        int before = uploads.size();
        // days later Discover syncs: its check reads the defaults (off) and clears, the fetch brings the values
        sixDaysPass();
        // First sync: Discover's check still sees the default value, so it clears the tables
        // without uploading.
        HomeTestSupport.discoverList(HomeTestSupport.relaunch());
        // Waits until the fetched config reports true.
        HomeTestSupport.waitFor("the fetched values", () -> FirebaseRemoteConfig.getInstance().getBoolean("enable_firebase_db"));
        assertEquals(0, rows(feed));
        assertEquals(before, uploads.size());
        // the next sync uploads the database, with the rows Discover wrote, and then clears them
        sixDaysPass();
        HomeTestSupport.discoverList(HomeTestSupport.relaunch());
        // Second sync: the fetched true brings an upload, after which the tables must be empty
        // again.
        HomeTestSupport.waitFor("the upload", () -> uploads.size() > before);
        HomeTestSupport.waitFor("the cleared tables", () -> rows(feed) == 0);
        // The uploaded "bytes" are written to a temp file and opened read-only with SQLite; rows
        // there show the upload was taken before the tables were cleared.
        File copy = File.createTempFile("upload", ".db");
        Files.write(copy.toPath(), (byte[]) uploads.get(before).get("bytes"));
        SQLiteDatabase uploaded = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertTrue(rows(uploaded) > 0);
        uploaded.close();
        // with the Firebase server down the fetch and the upload fail, and the rows go all the same
        System.setProperty("gamelive.url.firebaseconfig", "http://127.0.0.1:1/");
        // Both Firebase URLs point at port 1 on the loopback address for the third sync.
        System.setProperty("gamelive.url.firebasestorage", "http://127.0.0.1:1/");
        try {
            sixDaysPass();
            HomeTestSupport.discoverList(HomeTestSupport.relaunch());
            HomeTestSupport.waitFor("the cleared tables", () -> rows(feed) == 0);
        } finally {
            // Restored in finally to the values HomeTestSupport set, since system properties
            // outlive the test.
            System.setProperty("gamelive.url.firebaseconfig", HomeTestSupport.SERVER.baseUrl() + "/");
            System.setProperty("gamelive.url.firebasestorage", HomeTestSupport.SERVER.baseUrl() + "/");
        }
        // Exactly one upload over the whole test, from the second sync; the third adds none.
        assertEquals(before + 1, uploads.size());
    }

    /** The times the program keeps (last upload, last fetches) lie six days further back. */
    private static void sixDaysPass() {
        // Moves every Long value in the default shared preferences back by 6 days, 518,400,000 ms;
        // other values stay. commit() writes synchronously, so the next launch reads the shifted
        // times.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof Long) {
                prefs.edit().putLong(entry.getKey(), (Long) entry.getValue() - Duration.ofDays(6).toMillis()).commit();
            }
        }
    }

    private static long rows(SQLiteDatabase db) {
        // The sum of both tables' row counts, so zero only when both are empty.
        return DatabaseUtils.queryNumEntries(db, "videofeed") + DatabaseUtils.queryNumEntries(db, "gamefeed");
    }

    @Test
    public void liveNowKeepsItsTwitchStreamsWhenTheFeedComesFromTheCaches() {
        // The first launch fetches from the server; the title must appear among the Live now
        // cards.
        waitForLiveNowCard(HomeTestSupport.relaunch(), "Building a castle");
        // the next start within two minutes takes each source's live streams from its cache
        waitForLiveNowCard(HomeTestSupport.relaunch(), "Building a castle");
    }

    /**
     * Polls until a TextView with com.sec.lvb.R.id.title under the list's first child, the Live
     * now row, reads exactly the title.
     */
    private static void waitForLiveNowCard(MyStreamsActivity home, String title) {
        RecyclerView list = HomeTestSupport.discoverList(home);
        HomeTestSupport.waitFor(title + " among the Live now cards", () -> {
            for (View card : HomeTestSupport.find(list.getChildAt(0), com.sec.lvb.R.id.title)) {
                if (title.equals(((TextView) card).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Opens a card's menu and taps its item at position. */
    private static void choose(View more, int position) {
        // The click opens a popup whose content is a ListView; the item click uses a view from the
        // adapter, and the position doubles as the id.
        more.performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        // The menu's action may post work, so the looper is idled before the caller checks.
        HomeTestSupport.idle();
    }
}
