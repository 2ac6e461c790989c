/*
 * Exercises the bookmarks screen end to end: videos are written straight into the bookmark
 * repository, the home activity is relaunched and its bookmarks menu item opens BookmarksActivity,
 * and the checks read the card views of the Marked and Recent fragments. Helpers build the video
 * records, find a tab's fragment by class, collect the titles of shown cards and remove a card
 * through its overflow menu. The database is closed after each test so that one test's bookmarks
 * are not read by the next.
 */
package com.samsung.android.game.gamelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.BookmarkRepository;
import unnamed.BookmarksMarkedFragment;
import unnamed.BookmarksRecentFragment;
import unnamed.GameInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h2400dp")
public class BookmarksActivityTest {

    @After
    public void closeDatabase() {
        HomeTestSupport.closeDatabase();
    }

    /**
     * Only the id, title, publish date and like count vary between the videos, so any difference
     * in order between the sort modes comes from publishedAt or likeCount.
     */
    private static GameInfo video(String id, String title, String publishedAt, int likes) {
        GameInfo video = new GameInfo();
        video.setSource(Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
        video.setVideoId(id);
        video.setTitle(title);
        video.setChannelName("CraftChannel");
        video.setCategory("Minecraft");
        video.setPublishedAt(publishedAt);
        video.setLikeCount(BigInteger.valueOf(likes));
        video.setViewCount(BigInteger.TEN);
        video.setDuration("10:00");
        return video;
    }

    /**
     * Takes the first attached fragment of the given class, and fails with the class's simple name
     * when none is attached, so a tab that never loaded fails here and not later as a null view.
     */
    private static <T extends Fragment> T page(BookmarksActivity bookmarks, Class<T> type) {
        for (Fragment fragment : bookmarks.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The titles of the cards shown. */
    private static List<String> titles(View page) {
        List<String> titles = new ArrayList<>();
        // Cards that are not shown, such as those inside a hidden tab, are skipped, so the list is
        // what the user would see, in layout order.
        for (View card : HomeTestSupport.find(page, R.id.itemRootView)) {
            if (card.isShown()) {
                titles.add(((TextView) HomeTestSupport.find(card, com.sec.lvb.R.id.title).get(0)).getText().toString());
            }
        }
        return titles;
    }

    /**
     * Opens the first card's more_option menu, reads the latest popup's ListView and clicks its
     * entry at position 1 (the second), which these tests rely on to remove the bookmark; the idle
     * lets the list reload before the caller checks it.
     */
    private static void removeFirst(View page) {
        HomeTestSupport.find(page, R.id.more_option).get(0).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        HomeTestSupport.idle();
    }

    @Test
    public void theMarkedAndRecentTabsListSortAndRemove() {
        // what the cards' menus bookmarked and the player recorded as watched
        BookmarkRepository repository = BookmarkRepository.getInstance(RuntimeEnvironment.getApplication());
        // The older video (1 December, 5000 likes) and the newer one (15 December, 90 likes) swap
        // places between the default order, newest first, and the likes order.
        GameInfo older = video("yt01", "Minecraft survival let's play", "2026-12-01T10:00:00.000Z", 5000);
        GameInfo newer = video("yt02", "Minecraft live build", "2026-12-15T10:00:00.000Z", 90);
        repository.addBookmarkMarked(older);
        repository.addBookmarkMarked(newer);
        repository.addBookmarkRecent(video("yt04", "Among Us funny moments", "2026-12-10T10:00:00.000Z", 12000));

        MyStreamsActivity home = HomeTestSupport.relaunch();
        shadowOf(home).clickMenuItem(R.id.menu_bookmarks);
        BookmarksActivity bookmarks = (BookmarksActivity) HomeTestSupport.open(BookmarksActivity.class);
        View marked = page(bookmarks, BookmarksMarkedFragment.class).getView();
        assertEquals(Arrays.asList("Minecraft live build", "Minecraft survival let's play"), titles(marked));

        Spinner sort = (Spinner) HomeTestSupport.find(marked, R.id.spinner).get(0);
        long now = SystemClock.uptimeMillis();
        // The spinner gets an ACTION_UP touch at (1,1), as from a user's tap, before the selection
        // changes.
        sort.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        sort.setSelection(Constants.SortMode.LIKES.ordinal());
        // Idling runs the re-sort before the titles are read.
        HomeTestSupport.idle();
        assertEquals(Arrays.asList("Minecraft survival let's play", "Minecraft live build"), titles(marked));

        // the card's menu removes the bookmark; with none left the tab shows its empty view
        removeFirst(marked);
        assertEquals(Collections.singletonList("Minecraft live build"), titles(marked));
        assertFalse(repository.isBookmarkMarked(older));
        removeFirst(marked);
        // With both bookmarks removed, the tab shows emptylist_ll in place of cards.
        assertEquals(View.VISIBLE, marked.findViewById(R.id.emptylist_ll).getVisibility());

        bookmarks.findViewById(R.id.tab_recent).performClick();
        HomeTestSupport.idle();
        View recent = page(bookmarks, BookmarksRecentFragment.class).getView();
        assertEquals(Collections.singletonList("Among Us funny moments"), titles(recent));
    }

    @Test
    public void aRecreatedScreenKeepsTheMarkedListWhereItWasScrolled() {
        BookmarkRepository repository = BookmarkRepository.getInstance(RuntimeEnvironment.getApplication());
        // Fifteen bookmarks, yt10 to yt24, so the list is long enough to scroll 700 pixels.
        for (int i = 10; i < 25; i++) {
            repository.addBookmarkMarked(video("yt" + i, "Minecraft part " + i, "2026-12-" + i + "T10:00:00.000Z", i));
        }
        // as on a phone once touched: nothing takes the focus and pulls the list back to it
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        shadowOf(HomeTestSupport.relaunch()).clickMenuItem(R.id.menu_bookmarks);
        ActivityController<BookmarksActivity> bookmarks = HomeTestSupport.start(BookmarksActivity.class);
        RecyclerView marked = markedList(bookmarks.get());
        marked.scrollBy(0, 700);
        HomeTestSupport.idle();
        // An offset of exactly 700 shows the scroll was not clamped at the end of the list.
        assertEquals(700, marked.computeVerticalScrollOffset());

        // recreated, as after a change of language or theme
        bookmarks.recreate();
        HomeTestSupport.idle();
        assertEquals(700, markedList(bookmarks.get()).computeVerticalScrollOffset());
    }

    private static RecyclerView markedList(BookmarksActivity bookmarks) {
        return (RecyclerView) page(bookmarks, BookmarksMarkedFragment.class).getView().findViewById(R.id.recycler_view);
    }
}
