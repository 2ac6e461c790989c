/*
 * Builds four game lists for discovery (live, trending, popular and recommended) in static fields
 * shared across the process. CrawlTask runs crawl on a worker thread. It fills live with installed
 * game packages, up to 60, then scrapes four store collection pages with Jsoup, skipping any
 * package already seen. It caches installed names and the combined list in ObjectCache.
 * isCrawlIncomplete decides whether a crawl is needed, rebuilding the lists from that cache when
 * the stored stamp is within a day. finish reports back on the main thread and turns off the
 * secondary feed saving that isCrawlIncomplete turns on.
 */
package com.samsung.android.game.gamelive.discovery;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.samsung.android.game.gamelive.ContentFeedManager;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.DiscoveryUtil;
import com.samsung.android.game.gamelive.utility.GameManagerUtil;
import com.samsung.android.game.gamelive.utility.ObjectCache;
import com.samsung.android.game.gamelive.utility.SharedPrefUtil;
import com.samsung.android.game.gamelive.utility.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import unnamed.FeedItem;

public final class GameListCrawler {
    /**
     * These lists are written by CrawlTask.crawl and isCrawlIncomplete, and read only through the
     * copying getters.
     */
    private static List<GameListItem> liveGames = new ArrayList<>();
    private static List<GameListItem> trendingGames = new ArrayList<>();
    private static List<GameListItem> popularGames = new ArrayList<>();
    private static List<GameListItem> recommendedGames = new ArrayList<>();
    private static List<String> installedGameNames = new ArrayList<>();
    private static List<String> pcGameNames = new ArrayList<>();

    /**
     * Returns 0 when no stamp has been stored.
     */
    private static long getLastCrawlTime(Context c){
        long lastRequestAt = SharedPrefUtil.getLongPreference(
                c, "GOOGLE_LAST_CRAWL_SUCCESS_REQUEST_", 0);
        return lastRequestAt;
    }

    /**
     * isCrawlIncomplete writes the current time here as soon as it finds the stamp stale, before
     * any crawl has run.
     */
    private static void setLastCrawlTime(Context c, final long timeToWrite){
        SharedPrefUtil.setLongPreference(c,
                "GOOGLE_LAST_CRAWL_SUCCESS_REQUEST_", timeToWrite);
    }

    public static List<GameListItem> getLiveGames() {
        return new ArrayList<>(liveGames);
    }

    public static List<GameListItem> getTrendingGames() {
        return new ArrayList<>(trendingGames);
    }

    public static List<GameListItem> getPopularGames() {
        return new ArrayList<>(popularGames);
    }

    public static List<GameListItem> getRecommendedGames() {
        return new ArrayList<>(recommendedGames);
    }

    /**
     * Serves the in-memory names when there are any, otherwise loads the list that crawl cached.
     * It returns null when nothing is cached, and an empty copy when the cached list is empty.
     */
    public static List<String> getInstalledGameNames() {
        if(!installedGameNames.isEmpty()) {
            return new ArrayList<>(installedGameNames);
        }

        List<String> newInstalledGameNames = (List<String>) ObjectCache.getObject("installed_game_names_list");
        if(newInstalledGameNames == null) {
            return null;
        }

        installedGameNames.clear();
        installedGameNames.addAll(newInstalledGameNames);
        return new ArrayList<>(installedGameNames);
    }

    public static List<String> getPcGameNames() {
        if (pcGameNames != null) {
            return new ArrayList<>(pcGameNames);
        }
        else {
            return null;
        }
    }

    // Returns true when the game lists still need to be crawled;
    // otherwise the cached crawl results are loaded into the lists.
    public static boolean isCrawlIncomplete(Context c) {
        // On a stale stamp this writes a new stamp, enables feed saving and reports true without
        // touching the lists. For example, with a stamp 30 hours old the call returns true, and a
        // call minutes later then takes the cache branch.
        if (!TimeUtil.isWithinOneDay(getLastCrawlTime(c))) {
            setLastCrawlTime(c, System.currentTimeMillis());

            DiscoveryUtil.setSecondaryEnabled(true);
        }
        else {
            if(!liveGames.isEmpty() && !trendingGames.isEmpty() &&
                    !popularGames.isEmpty() && !recommendedGames.isEmpty())
            {
                return false;
            }
            else {
                // Regroups the cached combined list by each item's list-type tag; items with a
                // null or unrecognised tag are dropped.
                ArrayList<GameListItem> crawledList = (ArrayList<GameListItem>) ObjectCache.getObject("crawled_list");

                liveGames.clear();
                trendingGames.clear();
                popularGames.clear();
                recommendedGames.clear();

                if(crawledList != null && !crawledList.isEmpty()) {
                    for(GameListItem item : crawledList) {
                        if(item != null && item.getListType() != null && item.getListType().equals("crawl_live")) {
                            liveGames.add(item);
                        }
                        else if(item != null && item.getListType() != null && item.getListType().equals("crawl_trend")) {
                            trendingGames.add(item);
                        }
                        else if(item != null && item.getListType() != null && item.getListType().equals("crawl_popular")) {
                            popularGames.add(item);
                        }
                        else if(item != null && item.getListType() != null && item.getListType().equals("crawl_recommendedforyou")) {
                            recommendedGames.add(item);
                        }
                    }

                    // A crawl whose store fetch failed after the installed scan caches only live
                    // items, so this returns true and the next call asks for another crawl.
                    if(liveGames.isEmpty() || popularGames.isEmpty() || trendingGames.isEmpty() || recommendedGames.isEmpty()) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                else {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * execute runs crawl on a worker thread and then finish on the main thread; the constructor is
     * package-private.
     */
    public static class CrawlTask extends AsyncTask<Void, Integer, Void> {
        private CrawlCallback callback;
        private Context context;

        /** The Play Store's base URL is the setting gamelive.url.playstore, else the store's own. */
        private static String baseUrl = System.getProperty("gamelive.url.playstore", "https://play.google.com/")
                + "store/apps/category/GAME/collection/";

        private static String topGrossingPath = "topgrossing";
        private static String moversShakersPath = "movers_shakers";
        private static String topSellingPath = "topselling_free";
        private static String recommendedPath = "recommended_for_you_GAME?clp=ygIICgRHQU1FEAE%3D:S:ANO1ljLPa50";

        CrawlTask(final Context c, CrawlCallback callback) {
            this.context = c;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return crawl(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finish(aVoid);
        }

        protected Void crawl(Void... voids) {
            try {
                ContentFeedManager contentFeedManager = ContentFeedManager.getInstance(context);

                // This id goes into every FeedItem saved during the crawl.
                long userId = SharedPrefUtil.getLongPreference(context, "feed_id");

                // The lists are cleared up front, so readers see partial lists while a crawl is
                // running.
                liveGames.clear();
                pcGameNames.clear();

                trendingGames.clear();
                popularGames.clear();
                recommendedGames.clear();
                installedGameNames.clear();

                GameManagerUtil util = GameManagerUtil.getInstance(context);

                List<String> gamePackages = util.getGamePackages();

                PackageManager pm = context.getPackageManager();
                // If the package manager is null, gamePackages is emptied, so the duplicate set
                // built below starts empty.
                int packageSize = gamePackages.size();
                for(int i = 0; i< packageSize; ++i) {
                    if(pm == null) {
                        gamePackages.clear();
                        break;
                    }

                    ApplicationInfo ai;
                    try {
                        ai = pm.getApplicationInfo(gamePackages.get(i), 0);
                    } catch (final PackageManager.NameNotFoundException e) {
                        AppLog.error("GameListCrawler", "error " + e);
                        ai = null;
                    }
                    // A failed lookup still adds an entry, labelled "(unknown)".
                    final String applicationName = (ai != null ? pm.getApplicationLabel(ai) : "(unknown)").toString();
                    installedGameNames.add(applicationName);

                    GameListItem newGameListItem = new GameListItem(gamePackages.get(i), applicationName, "crawl_live");
                    liveGames.add(newGameListItem);

                    // Saving is on only between isCrawlIncomplete finding a stale stamp and
                    // finish.
                    if (DiscoveryUtil.isSecondaryEnabled(context)) {
                        contentFeedManager.saveGameFeed(
                                new FeedItem(
                                        userId,
                                        newGameListItem.getPackageName(),
                                        newGameListItem.getGameName(),
                                        "crawl_installedgmaes"
                                )
                        );
                    }

                    if(liveGames.size() >= 60) {
                        break;
                    }
                }

                // Cached before any network work, so getInstalledGameNames has the names even if a
                // later fetch throws.
                ObjectCache.putObject("installed_game_names_list", installedGameNames);
                
                // getPcGames can block while waiting on its fetch thread; calling it here keeps
                // that wait on the worker thread.
                List<String> fetchedPcGames = PcGameListLoader.getPcGames(context);
                pcGameNames.addAll(fetchedPcGames);

                // The set is seeded with installed packages, and add returns false for a repeat,
                // so each package lands in at most one list. Lists are filled in the order live,
                // trending, popular, recommended, and a game found in top grossing is then skipped
                // in every later page.
                Set<String> gamePackagesSet = new HashSet<>();
                for(String curPackage : gamePackages) {
                    gamePackagesSet.add(curPackage);
                }

                Document rootDoc;
                Elements es;

                // the set excludes duplicate packages
                if (liveGames.size() < 60) {
                    // Top grossing is fetched only when installed games left room below 60, and
                    // its items go into the live list.
                    Connection connection = Jsoup.connect(baseUrl + topGrossingPath);
                    if (connection == null) {
                        return null;
                    }

                    rootDoc = connection
                            .get();
                    if (rootDoc == null) {
                        return null;
                    }

                    es = rootDoc.select("a").select("a.title");

                    for (Element linkElement : es) {
                        final String appUrl = extractPackageName(linkElement.attr("href"));
                        final String appTitle = linkElement.attr("title");
                        // Skips hrefs too short to hold a package and packages already taken.
                        if(appUrl.isEmpty() || !gamePackagesSet.add(appUrl)) {
                            continue;
                        }

                        GameListItem newGameListItem = new GameListItem(appUrl, appTitle, "crawl_live");
                        liveGames.add(newGameListItem);

                        if (DiscoveryUtil.isSecondaryEnabled(context)) {
                            contentFeedManager.saveGameFeed(
                                    new FeedItem(
                                        userId,
                                        newGameListItem
                                    )
                            );
                        }

                        if(liveGames.size() >= 60) {
                            break;
                        }
                    }
                }

                // An IOException from this fetch or either later one jumps to the catch, so the
                // remaining pages are not fetched.
                rootDoc = Jsoup.connect(baseUrl + moversShakersPath)
                        .get();

                es = rootDoc.select("a").select("a.title");
                for (Element linkElement : es) {
                    final String appUrl = extractPackageName(linkElement.attr("href"));
                    final String appTitle = linkElement.attr("title");
                    if(appUrl.isEmpty() || !gamePackagesSet.add(appUrl)) {
                        continue;
                    }

                    GameListItem newGameListItem = new GameListItem(appUrl, appTitle, "crawl_trend");

                    // This loop does not stop at 60. Items past the cap are still added to the
                    // set, so they are kept out of popular and recommended.
                    if(trendingGames.size() < 60) {
                        trendingGames.add(newGameListItem);

                        if (DiscoveryUtil.isSecondaryEnabled(context)) {
                            contentFeedManager.saveGameFeed(
                                    new FeedItem(
                                        userId,
                                        newGameListItem
                                    )
                            );
                        }
                    }
                }

                rootDoc = Jsoup.connect(baseUrl + topSellingPath)
                        .get();

                es = rootDoc.select("a").select("a.title");
                for (Element linkElement : es) {
                    final String appUrl = extractPackageName(linkElement.attr("href"));
                    final String appTitle = linkElement.attr("title");
                    if(appUrl.isEmpty() || !gamePackagesSet.add(appUrl)) {
                        continue;
                    }

                    GameListItem newGameListItem = new GameListItem(appUrl, appTitle, "crawl_popular");

                    if(popularGames.size() < 60) {
                        popularGames.add(newGameListItem);

                        if (DiscoveryUtil.isSecondaryEnabled(context)) {
                            contentFeedManager.saveGameFeed(
                                    new FeedItem(
                                        userId,
                                        newGameListItem
                                    )
                            );
                        }
                    }
                }

                recommendedGames.clear();
                rootDoc = Jsoup.connect(baseUrl + recommendedPath)
                        .get();

                es = rootDoc.select("a").select("a.title");
                for (Element linkElement : es) {
                    final String appUrl = extractPackageName(linkElement.attr("href"));
                    final String appTitle = linkElement.attr("title");
                    if(appUrl.isEmpty() || !gamePackagesSet.add(appUrl)) {
                        continue;
                    }

                    // Recommended items are saved under their own feed tag, and the loop stops at
                    // 60.
                    GameListItem newGameListItem = new GameListItem(appUrl, appTitle, "crawl_recommendedforyou");
                    recommendedGames.add(newGameListItem);

                    if (DiscoveryUtil.isSecondaryEnabled(context)) {
                        contentFeedManager.saveGameFeed(
                                new FeedItem(userId,
                                        newGameListItem.getPackageName(),
                                        newGameListItem.getGameName(),
                                        "crawl_foryou"
                                )
                        );
                    }

                    if(recommendedGames.size() >= 60) {
                        break;
                    }
                }
            }
            catch(IOException e)
            {
                AppLog.error(
                        "GameListCrawler",
                        "IOException occured!!! " + e
                );
            }
            catch(NullPointerException e)
            {
                AppLog.error(
                        "GameListCrawler",
                        "NullPointerException occured!!! " + e
                );
            }

            // Runs after success and after a caught failure, so partial results are cached too.
            // The combined order is live, trending, popular, recommended, and isCrawlIncomplete
            // regroups it by tag.
            List<GameListItem> allGames = new ArrayList<>();
            for(GameListItem game : liveGames) {
                allGames.add(game);
            }
            for(GameListItem game : trendingGames) {
                allGames.add(game);
            }
            for(GameListItem game : popularGames) {
                allGames.add(game);
            }
            for(GameListItem game : recommendedGames) {
                allGames.add(game);
            }
            ObjectCache.putObject("crawled_list", allGames);

            return null;
        }

        /**
         * Runs on the main thread through onPostExecute.
         */
        protected void finish(Void u) {
            if (this.callback != null) {
                this.callback.onCrawlFinished();
            }

            // Feed saving stays off until isCrawlIncomplete next finds a stale stamp.
            DiscoveryUtil.setSecondaryEnabled(false);
        }

        @FunctionalInterface
        public interface CrawlCallback {

            void onCrawlFinished();
        }

        /**
         * An href shorter than 23 characters yields an empty string, which callers skip. A null
         * href throws NullPointerException.
         */
        private static String extractPackageName(String unknownAppUrl) {
            if (unknownAppUrl.length() < 23) {
                return "";
            }

            // drops the fixed-length URL prefix

            return unknownAppUrl.substring(23);
        }
    }
}
