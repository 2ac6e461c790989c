/*
 * Searches the locally held discovery feeds for entries whose game name or title contains any term
 * of a user query. init must run first: it takes the live, for-you, popular, trending and PC-games
 * lists from the given fragment, keeps only those list references, and then drops the fragment.
 * search scans the five lists on a worker thread and blocks until the scan ends, so the getters
 * see complete results once it returns. Each hit is published to a recorder and also added to
 * either the live matches or the feed matches. Every field is static and shared by all callers.
 */
package com.samsung.android.game.gamelive.search;

import android.content.Context;

import com.samsung.android.game.gamelive.discovery.DiscoveryFragment;
import com.samsung.android.game.gamelive.utility.AppLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.GameInfo;

public class LocalFeedSearch2 {

    private static DiscoveryFragment discoveryData = null;
    private static  Context appContext = null;

    private static List<GameInfo> forYouVideos = null;
    private static List<GameInfo> trendingVideos = null;
    private static List<GameInfo> liveVideos = null;
    private static  List<GameInfo> popVideos = null;
    private static  List<GameInfo> pcGamesVideos = null;

    private static Thread searchThread = null;

    private static LocalFeedSearch resultRecorder = null;

    /**
     * Hits from the live list only. A new list is built at each search with a non-blank-checked
     * query, so a list returned earlier by getLiveMatches keeps the older results.
     */
    private static List<GameInfo> liveMatches = null;
    /**
     * Hits from the for-you, popular, trending and PC-games lists, in that order. An entry found
     * in more than one of those lists is added once per list.
     */
    private static  List<GameInfo> feedMatches = null;

    /**
     * search depends on this having run, because it publishes through resultRecorder. A null
     * CurrentDataFeed throws at the first getter call.
     */
    public static synchronized void init(DiscoveryFragment CurrentDataFeed, Context c) {
        resultRecorder = new LocalFeedSearch();
        discoveryData = CurrentDataFeed;
        // Storing the application context means the static field holds no shorter-lived context
        // such as an activity. A null context stays null.
        appContext = (c != null) ? c.getApplicationContext() : null;
        liveVideos = discoveryData.getLiveNowVideoList();
        forYouVideos = discoveryData.getForYouVideoList();
        popVideos = discoveryData.getPopularVideoList();
        trendingVideos = discoveryData.getTrendingVideoList();
        pcGamesVideos = discoveryData.getPcGamesVideoList();
        discoveryData = null;
    }

    // Runs the search on a worker thread and waits for it to finish.
    public static synchronized void search(String userQuery) {
        // This early return happens before the match lists are reset, so the getters keep the
        // previous search's results. A query of only spaces passes this check and ends with empty
        // match lists.
        if ((userQuery == null) || (userQuery.isEmpty())) {
            AppLog.debug("GameLive-LocalFeedSearch","Empty or Null UserQuery");
            return;
        } else {


            liveMatches = new ArrayList<>();
            feedMatches = new ArrayList<>();
            // The query is split on runs of whitespace, so "apex  legends" gives ["apex",
            // "legends"]. Leading and trailing whitespace is trimmed first, since an empty first
            // term would be contained in every string; a blank query gives no term.
            final String[] terms = userQuery.trim().isEmpty() ? new String[0] : userQuery.trim().split("\\s+");

            searchThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // The live list fills liveMatches. The other four calls append to feedMatches
                    // in this fixed order, which sets the order of getFeedMatches.
                    searchLiveVideos(terms);
                    searchForYouVideos(terms);
                    searchPopVideos(terms);
                    searchTrendingVideos(terms);
                    searchPcGamesVideos(terms);
                }
            });

            searchThread.start();

            try {
                // The caller waits here until every list is scanned. Because search is
                // synchronized on the class, a second search waits for this one to finish.
                searchThread.join();
            } catch (InterruptedException ex) {
                AppLog.error("GameLive-LocalFeedSearch","InterruptedException" + ex);
                // The interrupt flag was cleared when the exception was caught, so it is set again
                // for code further up the stack.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void searchLiveVideos(String[] searchTerms) {
        if ((liveVideos == null) || (liveVideos.isEmpty())) {
            AppLog.debug("GameLive-LocalFeedSearch","Empty or Null GenericLiveVideos");
            return;
        }
        for (GameInfo livevideo : liveVideos) {
            if (matchesAny(livevideo,searchTerms)) {
                resultRecorder.publish(livevideo);
                liveMatches.add(livevideo);
            }
        }
        return;
    }

    private static void searchForYouVideos(String[] searchTerms) {
        if ((forYouVideos == null) || (forYouVideos.isEmpty())) {
            AppLog.debug("GameLive-LocalFeedSearch","Empty or Null GenericForYouVideos");
            return;
        }
        for (GameInfo foryouvideo : forYouVideos) {
            if (matchesAny(foryouvideo,searchTerms)) {
                resultRecorder.publish(foryouvideo);
                feedMatches.add(foryouvideo);
            }
        }
        return;
    }

    private static void searchPopVideos(String[] searchTerms) {
        if ((popVideos == null) || (popVideos.isEmpty())) {
            AppLog.debug("GameLive-LocalFeedSearch","Empty or Null GenericPopVideos");
            return;
        }
        for (GameInfo popvideo : popVideos) {
            if (matchesAny(popvideo,searchTerms)) {
                resultRecorder.publish(popvideo);
                feedMatches.add(popvideo);
            }
        }
        return;
    }

    private static void searchTrendingVideos(String[] searchTerms) {
        if ((trendingVideos == null) || (trendingVideos.isEmpty())) {
            AppLog.debug("GameLive-LocalFeedSearch","Empty or Null GenericTrendingVideos");
            return;
        }
        for (GameInfo trendingvideo : trendingVideos) {
            if (matchesAny(trendingvideo,searchTerms)) {
                resultRecorder.publish(trendingvideo);
                feedMatches.add(trendingvideo);
            }
        }
        return;
    }

    private static void searchPcGamesVideos(String[] searchTerms) {
        if ((pcGamesVideos == null) || (pcGamesVideos.isEmpty())) {
            AppLog.debug("GameLive-LocalFeedSearch","Empty or Null GenericPcGamesVideos");
            return;
        }
        for (GameInfo pcgamesvideo : pcGamesVideos) {
            if (matchesAny(pcgamesvideo,searchTerms)) {
                resultRecorder.publish(pcgamesvideo);
                feedMatches.add(pcgamesvideo);
            }
        }
        return;
    }

    /**
     * Returns null until the first search with a non-empty query has run.
     */
    public static List<GameInfo> getLiveMatches() {
        if (liveMatches != null) {
            return liveMatches;
        }
        return null;
    }

    public static List<GameInfo> getFeedMatches() {
        if (feedMatches != null) {
            return feedMatches;
        }
        return null;
    }

    // An entry matches when any term occurs in its game name or its title.
    private static boolean matchesAny(GameInfo entry, String[] searchTerms) {
        // The loop stops at the first term found. With terms ["apex", "legends"] and game name
        // "Apex Legends", "apex" matches and the title is never checked. An empty term array gives
        // false.
        boolean matched = false;
        for (String term : searchTerms) {
            if (containsIgnoreCase(entry.getGameName(), term) || containsIgnoreCase(entry.getTitle(), term)) {
                matched=true;
                break;
            }
        }
        return matched;
    }


    private static boolean containsIgnoreCase(String text, String part) {
        // Both sides are lowercased with the default locale before the substring test, so
        // "FORTNITE" contains "fort". A null text throws here.
        return text.toLowerCase().contains(part.toLowerCase());
    }
}
