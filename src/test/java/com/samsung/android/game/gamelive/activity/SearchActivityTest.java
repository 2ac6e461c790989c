/*
 * Robolectric tests of the home screen's search screen and its results. openSearch clicks the
 * search menu item and flips source buttons until exactly the wanted sources are on. submit types
 * the query, delivers it as an ACTION_SEARCH intent and returns the results fragment. shown, found
 * and shownTexts then read what that fragment or the recent-search list shows. Each test
 * relaunches the home activity through HomeTestSupport and, where results arrive later, polls with
 * waitFor before asserting; the After hook closes the database after every test.
 */
package com.samsung.android.game.gamelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants.SEARCH_SOURCE;
import com.samsung.android.game.gamelive.search.SearchFragment;
import com.samsung.android.game.gamelive.search.SearchResultsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import unnamed.GameInfo;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * JUnit runs this after each test, including one that failed, so a later test does not start
     * on a database left open.
     */
    @After
    public void closeDatabase() {
        HomeTestSupport.closeDatabase();
    }

    /** The home screen's search, with exactly the given sources switched on by their buttons. */
    private static ActivityController<SearchActivity> openSearch(MyStreamsActivity home, SEARCH_SOURCE... sources) {
        // The menu click starts the search screen; HomeTestSupport.start is then given
        // SearchActivity's class to get a controller for it.
        shadowOf(home).clickMenuItem(R.id.menu_search);
        ActivityController<SearchActivity> search = HomeTestSupport.start(SearchActivity.class);
        List<SEARCH_SOURCE> on = Arrays.asList(sources);
        // Indexed by SEARCH_SOURCE ordinal, so the ids must follow the enum's declaration order;
        // slot 0 holds no button id.
        int[] buttons = {0, R.id.ll_youtube, R.id.ll_twitch, R.id.ll_facebook};
        for (SEARCH_SOURCE source : new SEARCH_SOURCE[]{SEARCH_SOURCE.YOUTUBE, SEARCH_SOURCE.TWITCH, SEARCH_SOURCE.FACEBOOK}) {
            // A button is clicked only when the source's current selection differs from the wanted
            // one, so each click is expected to flip it; with no sources passed, every selected
            // source is switched off.
            if (SearchFragment.isSourceSelected(source) != on.contains(source)) {
                search.get().findViewById(buttons[source.ordinal()]).performClick();
            }
        }
        return search;
    }

    /**
     * Types and submits a query and opens the results. The platform's SearchView hands a query to
     * the searchable activity as an ACTION_SEARCH intent; Robolectric keeps no searchable
     * registry, so the test delivers that intent.
     */
    private static SearchResultsFragment submit(ActivityController<SearchActivity> search, String query) {
        ((SearchView) search.get().findViewById(R.id.searchview)).setQuery(query, false);
        // newIntent hands the search to the already running SearchActivity rather than starting a
        // new one.
        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        // The search is expected to start SearchResultsActivity, which HomeTestSupport.open
        // returns once it is up.
        SearchResultsActivity results = (SearchResultsActivity) HomeTestSupport.open(SearchResultsActivity.class);
        return (SearchResultsFragment) results.getFragmentManager().findFragmentById(R.id.search_resuls_fragment);
    }

    /**
     * getVisibility reads only the view's own flag, so a visible view inside a hidden parent still
     * counts as shown here.
     */
    private static boolean shown(SearchResultsFragment results, int id) {
        return results.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** "live" or "video", the source ordinal and the title of each result. */
    private static List<String> found(SearchResultsFragment results) {
        // Live items come first and then videos, each in the fragment's order, for example "live 0
        // Minecraft live build"; only the last test relies on this order, while the others compare
        // TreeSets.
        List<String> found = new ArrayList<>();
        for (GameInfo video : results.liveItems) {
            found.add("live " + video.getSource() + " " + video.getTitle());
        }
        for (GameInfo video : results.videoItems) {
            found.add("video " + video.getSource() + " " + video.getTitle());
        }
        return found;
    }

    @Test
    public void aQueryShowsResultsOfTheSelectedSourcesAndIsKeptInTheHistoryUntilCleared() {
        MyStreamsActivity home = HomeTestSupport.relaunch();
        // YouTube and Twitch are switched on and Facebook off before "minecraft" is submitted.
        SearchResultsFragment results = submit(openSearch(home, SEARCH_SOURCE.YOUTUBE, SEARCH_SOURCE.TWITCH), "minecraft");
        // Results arrive later, so the test waits until the list view becomes visible.
        HomeTestSupport.waitFor("the results", () -> shown(results, R.id.search_list_view));
        // YouTube (0) and Twitch (1) answer from their catalogues; Facebook was not asked
        assertEquals(new TreeSet<>(Arrays.asList("live 0 Minecraft live build", "live 1 Building a castle",
                "live 1 Hardcore day 40", "video 0 Minecraft live build", "video 0 Minecraft survival let's play",
                "video 1 Speedrun any%", "video 1 Castle timelapse")), new TreeSet<>(found(results)));

        // the next search screen lists the query under recent searches, and its footer clears them
        results.getActivity().onBackPressed();
        // After going back, a fresh search screen is opened with no sources, which also switches
        // every source off.
        RecyclerView recent = (RecyclerView) openSearch(home).get().findViewById(R.id.recent_searchview);
        // The most recent query is expected as the first shown row.
        assertEquals("minecraft", shownTexts(recent, R.id.item).get(0));
        // Only the footer that is actually on screen is clicked; matches that are not shown are
        // skipped.
        for (View clear : HomeTestSupport.find(recent, R.id.footer_text)) {
            if (clear.isShown()) {
                clear.performClick();
            }
        }
        // Lets the clear take effect before the list is read again.
        HomeTestSupport.idle();
        assertTrue(shownTexts(recent, R.id.item).isEmpty());
        // Opening another search screen checks that the history stays cleared and not only this
        // list's rows.
        recent = (RecyclerView) openSearch(home).get().findViewById(R.id.recent_searchview);
        assertTrue(shownTexts(recent, R.id.item).isEmpty());
    }

    /**
     * isShown also requires every ancestor to be visible, so rows inside hidden containers are
     * left out; each match must be a TextView.
     */
    private static List<String> shownTexts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : HomeTestSupport.find(root, id)) {
            if (view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void withNoSourceSelectedASearchLooksInTheLocalFeed() {
        MyStreamsActivity home = HomeTestSupport.relaunch();
        // Loads the Discover tab so the local feed has items for the search to match.
        HomeTestSupport.discoverList(home);
        SearchResultsFragment results = submit(openSearch(home), "castle");
        // at once, from what the Discover tab holds
        assertTrue(shown(results, R.id.search_list_view));
        assertEquals(new TreeSet<>(Arrays.asList("live 1 Building a castle", "video 1 Castle timelapse")),
                new TreeSet<>(found(results)));
    }

    @Test
    public void facebookVideoResultsShowTheirViewCounts() {
        MyStreamsActivity home = HomeTestSupport.relaunch();
        // Only Facebook is switched on, so every video result comes from it.
        SearchResultsFragment results = submit(openSearch(home, SEARCH_SOURCE.FACEBOOK), "minecraft");
        HomeTestSupport.waitFor("the results", () -> shown(results, R.id.search_list_view));
        // the Graph API's verified Minecraft page and its videos; the parser reads views from the likes' total
        Map<String, Long> views = new TreeMap<>();
        // Keyed by title in a TreeMap, so the comparison ignores the order in which the videos
        // arrive.
        for (GameInfo video : results.videoItems) {
            views.put(video.getTitle(), video.getViewCount().longValue());
        }
        Map<String, Long> expected = new TreeMap<>();
        expected.put("Minecraft update trailer", 5200L);
        expected.put("Building tips", 900L);
        assertEquals(expected, views);
    }

    @Test
    public void anEmptyResultAndALostNetworkShowTheirOwnViews() {
        MyStreamsActivity home = HomeTestSupport.relaunch();
        // A query that matches nothing should end with the no-result view rather than the list.
        SearchResultsFragment nothing = submit(openSearch(home, SEARCH_SOURCE.YOUTUBE), "zzqx");
        HomeTestSupport.waitFor("the empty view", () -> shown(nothing, R.id.no_result));

        // Wi-Fi is off before submitting, so the no-network view is expected at once, without
        // waiting.
        HomeTestSupport.setWifi(false);
        SearchResultsFragment offline = submit(openSearch(home, SEARCH_SOURCE.YOUTUBE), "minecraft");
        assertTrue(shown(offline, R.id.no_network));
        HomeTestSupport.setWifi(true);
        // After Wi-Fi is back, retry runs the same search again and the list replaces the
        // no-network view.
        offline.getView().findViewById(R.id.text_view_retry).performClick();
        HomeTestSupport.waitFor("the results", () -> shown(offline, R.id.search_list_view));
        // Compared as a list, so order matters here: the live item first, then the two videos in
        // the order they arrived.
        assertEquals(Arrays.asList("live 0 Minecraft live build", "video 0 Minecraft survival let's play",
                "video 0 Minecraft live build"), found(offline));
    }
}
