/*
 * Loads Facebook discovery sections and search results on a background executor and hands them to
 * the discovery or search fragment. For each section, an AsyncTask checks the last success time
 * stored in shared preferences. When that time is not within three hours, the task crawls game
 * names, resolves them through the shared FacebookGameDiscovery, caches the resulting list in
 * ObjectCache and records the time; otherwise it reuses the cached list. A non-empty list is
 * pushed to the fragment from the background thread, and onPostExecute then tells the fragment on
 * the main thread that the section finished. Search follows the same shape but needs
 * setSearchFragment to have been called first.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.discovery.DiscoveryFragment;
import com.samsung.android.game.gamelive.discovery.GameListCrawler;
import com.samsung.android.game.gamelive.discovery.GameListItem;
import com.samsung.android.game.gamelive.search.SearchResultsFragment;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.DiscoveryUtil;
import com.samsung.android.game.gamelive.utility.ObjectCache;
import com.samsung.android.game.gamelive.utility.SharedPrefUtil;
import com.samsung.android.game.gamelive.utility.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public class FacebookDiscoveryLoader {
    private static final String TAG = FacebookDiscoveryLoader.class.getSimpleName();


    /**
     * Null when the loader is built with the two-argument constructor; the section tasks call it
     * without a check.
     */
    private DiscoveryFragment discoveryCallback = null;
    private SearchResultsFragment searchFragment;
    private ExecutorService executor = null;
    private Context context = null;
    /**
     * Set only by the three-argument constructor, so getInstance returns the loader most recently
     * built that way, or null if none has been.
     */
    private static FacebookDiscoveryLoader instance = null;
    /**
     * One discovery object is shared by every task of this loader, and its per-section getters are
     * read right after resolvePageNames fills them.
     */
    private FacebookGameDiscovery videoCache = null;

    /**
     * Returned by getLastSuccessTime for query types that have no stored timestamp key, which is
     * separate from the 0 returned when a known key was never written.
     */
    private static final long NOT_FOUND = -1;

    public static FacebookDiscoveryLoader getInstance() {
        return instance;
    }

    /**
     * Maps each of the four section types to its own preference key, defaulting to 0 when that key
     * was never saved; any other type, such as search, gets NOT_FOUND.
     */
    private static long getLastSuccessTime(Context context, Constants.QUERY_TYPE queryType) {
        if (queryType == Constants.QUERY_TYPE.FOR_YOU) {
            return SharedPrefUtil.getLongPreference(context, "FACEBOOK_SUCCESS_REQUEST_FORYOU", 0L);
        } else if (queryType == Constants.QUERY_TYPE.TRENDING) {
            return SharedPrefUtil.getLongPreference(context, "FACEBOOK_SUCCESS_REQUEST_TRENDING", 0L);
        } else if (queryType == Constants.QUERY_TYPE.POPULAR) {
            return SharedPrefUtil.getLongPreference(context, "FACEBOOK_SUCCESS_REQUEST_POPULAR", 0L);
        } else if (queryType == Constants.QUERY_TYPE.PC_GAMES) {
            return SharedPrefUtil.getLongPreference(context, "FACEBOOK_SUCCESS_REQUEST_PCGAMES", 0L);
        }
        return NOT_FOUND;
    }

    /**
     * Uses the same four keys as getLastSuccessTime; any other query type is not stored.
     */
    private static void saveLastSuccessTime(Context context, final long lastTime,
                                            Constants.QUERY_TYPE queryType) {

        if (queryType == Constants.QUERY_TYPE.FOR_YOU) {
            SharedPrefUtil.setLongPreference(context,
                    "FACEBOOK_SUCCESS_REQUEST_FORYOU", lastTime);
        } else if (queryType == Constants.QUERY_TYPE.TRENDING) {
            SharedPrefUtil.setLongPreference(context,
                    "FACEBOOK_SUCCESS_REQUEST_TRENDING", lastTime);
        } else if (queryType == Constants.QUERY_TYPE.POPULAR) {
            SharedPrefUtil.setLongPreference(context,
                    "FACEBOOK_SUCCESS_REQUEST_POPULAR", lastTime);
        } else if (queryType == Constants.QUERY_TYPE.PC_GAMES) {
            SharedPrefUtil.setLongPreference(context,
                    "FACEBOOK_SUCCESS_REQUEST_PCGAMES", lastTime);
        }
    }

    /**
     * Besides wiring the callback into the discovery object, this registers the new loader as the
     * static instance.
     */
    public FacebookDiscoveryLoader(DiscoveryFragment discoveryCallback, ExecutorService executor, Context context) {
        this.discoveryCallback = discoveryCallback;
        this.executor = executor;
        this.context = context;
        videoCache = new FacebookGameDiscovery(discoveryCallback);
        synchronized (this) {
            instance = this;
        }
    }

    /**
     * Builds a loader with no discovery callback and does not replace the static instance.
     */
    public FacebookDiscoveryLoader(ExecutorService executor, Context context) {
        this.executor = executor;
        this.context = context;
        videoCache = new FacebookGameDiscovery();
    }

    /**
     * Must be set before a search task finishes, since onSearchDelivered writes into this fragment
     * without a null check.
     */
    public void setSearchFragment(SearchResultsFragment fragment) {
        searchFragment = fragment;
    }

    /**
     * With a null executor nothing is started; the serial execute() fallback runs only when the
     * executor rejects the task. The other three section loaders follow the same pattern.
     */
    public void loadForYou() {
        try {
            if (executor != null) {
                ForYouLoadTask task = new ForYouLoadTask();
                task.executeOnExecutor(executor);
            }
        } catch (RejectedExecutionException ignored) {
            // Don't crash when a request is rejected; just process them one at a time.
            new ForYouLoadTask().execute();
        }
    }

    public void loadPcGames() {
        try {
            if (executor != null) {
                PcGamesLoadTask task = new PcGamesLoadTask();
                task.executeOnExecutor(executor);
            }
        } catch (RejectedExecutionException ignored) {
            // Don't crash when a request is rejected; just process them one at a time.
            new PcGamesLoadTask().execute();
        }
    }

    public void loadPopular() {
        try {
            if (executor != null) {
                PopularLoadTask task = new PopularLoadTask();
                task.executeOnExecutor(executor);
            }
        } catch (RejectedExecutionException ignored) {
            // Don't crash when a request is rejected; just process them one at a time.
            new PopularLoadTask().execute();
        }
    }

    public void loadTrending() {
        try {
            if (executor != null) {
                TrendingLoadTask task = new TrendingLoadTask();
                task.executeOnExecutor(executor);
            }
        } catch (RejectedExecutionException ignored) {
            // Don't crash when a request is rejected; just process them one at a time.
            new TrendingLoadTask().execute();
        }
    }

    /**
     * The query is passed as the single task argument, and only values[0] is used.
     */
    public void searchVideos(String value) {
        try {
            if (executor != null) {
                SearchFetchTask task = new SearchFetchTask();
                task.executeOnExecutor(executor, value);
            }
        } catch (RejectedExecutionException ignored) {
            // Don't crash when a request is rejected; just process them one at a time.
            new SearchFetchTask().execute(value);
        }
    }

    private class SearchFetchTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... values) {
            return fetchSearchVideos(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSearchDelivered(aVoid);
        }

        protected Void fetchSearchVideos(String... values) {
            // Results are stored inside videoCache rather than returned, and are read back in
            // onSearchDelivered on the main thread.
            String searchText = values[0];
            AppLog.debug(TAG, "fetchFacebookSearchVideosTask, query = " + searchText);
            videoCache.searchVideos(searchText);
            return null;
        }

        protected void onSearchDelivered(Void aVoid) {
            synchronized (FacebookDiscoveryLoader.this) {
                // The fragment's field is assigned before onSearchComplete so the completion
                // handler can read the new results.
                searchFragment.facebookVideos = videoCache.getSearchVideos();
                searchFragment.onSearchComplete(Constants.QUERY_TYPE.SEARCH_VIDEOS, Constants.SEARCH_SOURCE.FACEBOOK);
            }
        }
    }

    /**
     * Each section task has two steps: doInBackground fetches or reuses the list and pushes it to
     * the fragment, then onPostExecute signals completion for the section.
     */
    private class ForYouLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... values) {
            return fetchForYou(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onForYouDelivered(aVoid);
        }

        protected Void fetchForYou(String... values) {
            // The cached list is read first, so it is what gets delivered when the stored
            // timestamp is still fresh; if the cache holds nothing, null is passed on and
            // notifyDiscoveryCallback ignores it.
            List<LiveStreamInfo> fetchedVideos = (List<LiveStreamInfo>) ObjectCache.getObject("facebook_foryou_videos");
            long previousTime = getLastSuccessTime(context, Constants.QUERY_TYPE.FOR_YOU);

            if (!TimeUtil.isWithinThreeHours(previousTime)) {
                AppLog.debug(TAG, "ForYou Games Cache Not Found");

                // The Facebook source is marked enabled before every refetch.
                DiscoveryUtil.setSourceEnabled(Constants.DISCOVERY_SOURCE.FACEBOOK, true);
                List<String> titles = new ArrayList<>();
                List<GameListItem> games = GameListCrawler.getLiveGames();
                for (GameListItem game : games) {
                    titles.add(game.getGameName());
                }
                // Game names from the live-games crawl are the search terms; resolvePageNames
                // fills the discovery object's list for FOR_YOU, which is read on the next line.
                videoCache.resolvePageNames(titles, Constants.QUERY_TYPE.FOR_YOU);
                fetchedVideos = videoCache.getForYouVideos();
                saveVideos(fetchedVideos, Constants.QUERY_TYPE.FOR_YOU);
            } else {
                AppLog.debug(TAG, "ForYou Games Cache Found");
            }

            // Runs on the background thread, so the fragment's setter receives the list before
            // onSectionLoaded is called on the main thread.
            notifyDiscoveryCallback(fetchedVideos, Constants.QUERY_TYPE.FOR_YOU);

            return null;
        }

        protected void onForYouDelivered(Void aVoid) {
            synchronized (FacebookDiscoveryLoader.this) {
                // Completion is signalled even when nothing was delivered, so the fragment is told
                // the section finished either way.
                discoveryCallback.onSectionLoaded(Constants.QUERY_TYPE.FOR_YOU, Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal());
            }
        }
    }

    private class TrendingLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... values) {
            return fetchTrending(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onTrendingDelivered(aVoid);
        }

        protected Void fetchTrending(String... values) {
            // Same flow as the For You task, using the trending crawl, the trending cache key and
            // the trending timestamp.
            List<LiveStreamInfo> fetchedVideos = (List<LiveStreamInfo>) ObjectCache.getObject("facebook_trending_videos");
            long previousTime = getLastSuccessTime(context, Constants.QUERY_TYPE.TRENDING);

            if (!TimeUtil.isWithinThreeHours(previousTime)) {
                AppLog.debug(TAG, "Trending Games Cache Not Found");

                DiscoveryUtil.setSourceEnabled(Constants.DISCOVERY_SOURCE.FACEBOOK, true);
                List<String> titles = new ArrayList<>();
                List<GameListItem> games = GameListCrawler.getTrendingGames();
                for (GameListItem game : games) {
                    titles.add(game.getGameName());
                }
                videoCache.resolvePageNames(titles, Constants.QUERY_TYPE.TRENDING);
                fetchedVideos = videoCache.getTrendingVideos();
                saveVideos(fetchedVideos, Constants.QUERY_TYPE.TRENDING);
            } else {
                AppLog.debug(TAG, "Trending Games Cache Found");
            }

            notifyDiscoveryCallback(fetchedVideos, Constants.QUERY_TYPE.TRENDING);

            return null;
        }

        protected void onTrendingDelivered(Void aVoid) {
            synchronized (FacebookDiscoveryLoader.this) {
                discoveryCallback.onSectionLoaded(Constants.QUERY_TYPE.TRENDING, Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal());
            }
        }
    }

    private class PopularLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... values) {
            return fetchPopular(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onPopularDelivered(aVoid);
        }

        protected Void fetchPopular(String... values) {
            // Same flow as the For You task, using the popular crawl, the popular cache key and
            // the popular timestamp.
            List<LiveStreamInfo> fetchedVideos = (List<LiveStreamInfo>) ObjectCache.getObject("facebook_popular_videos");
            long previousTime = getLastSuccessTime(context, Constants.QUERY_TYPE.POPULAR);

            if (!TimeUtil.isWithinThreeHours(previousTime)) {
                AppLog.debug(TAG, "Popular Games Cache Not Found");

                DiscoveryUtil.setSourceEnabled(Constants.DISCOVERY_SOURCE.FACEBOOK, true);
                List<String> titles = new ArrayList<>();
                List<GameListItem> games = GameListCrawler.getPopularGames();
                for (GameListItem game : games) {
                    titles.add(game.getGameName());
                }
                videoCache.resolvePageNames(titles, Constants.QUERY_TYPE.POPULAR);
                fetchedVideos = videoCache.getPopularVideos();
                saveVideos(fetchedVideos, Constants.QUERY_TYPE.POPULAR);
            } else {
                AppLog.debug(TAG, "Popular Games Cache Found");
            }

            notifyDiscoveryCallback(fetchedVideos, Constants.QUERY_TYPE.POPULAR);

            return null;
        }

        protected void onPopularDelivered(Void aVoid) {
            synchronized (FacebookDiscoveryLoader.this) {
                discoveryCallback.onSectionLoaded(Constants.QUERY_TYPE.POPULAR, Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal());
            }
        }
    }

    private class PcGamesLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... values) {
            return fetchPcGames(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onPcGamesDelivered(aVoid);
        }

        protected Void fetchPcGames(String... values) {
            List<LiveStreamInfo> fetchedVideos = (List<LiveStreamInfo>) ObjectCache.getObject("facebook_pcgame_videos");
            long previousTime = getLastSuccessTime(context, Constants.QUERY_TYPE.PC_GAMES);

            if (!TimeUtil.isWithinThreeHours(previousTime)) {
                AppLog.debug(TAG, "PC Games Cache Not Found");

                DiscoveryUtil.setSourceEnabled(Constants.DISCOVERY_SOURCE.FACEBOOK, true);
                // The PC crawl already returns plain names, so no GameListItem mapping is needed
                // here.
                List<String> titles = GameListCrawler.getPcGameNames();
                videoCache.resolvePageNames(titles, Constants.QUERY_TYPE.PC_GAMES);
                fetchedVideos = videoCache.getPcGamesVideos();
                saveVideos(fetchedVideos, Constants.QUERY_TYPE.PC_GAMES);
            } else {
                AppLog.debug(TAG, "PC Games Cache Found");
            }

            notifyDiscoveryCallback(fetchedVideos, Constants.QUERY_TYPE.PC_GAMES);

            return null;
        }

        protected void onPcGamesDelivered(Void aVoid) {
            synchronized (FacebookDiscoveryLoader.this) {
                discoveryCallback.onSectionLoaded(Constants.QUERY_TYPE.PC_GAMES, Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal());
            }
        }
    }

    /**
     * Only non-null, non-empty lists reach the fragment, so an empty fetch leaves whatever list
     * the fragment already had.
     */
    private void notifyDiscoveryCallback(List<LiveStreamInfo> fetchedVideos, Constants.QUERY_TYPE queryType) {
        if (queryType == Constants.QUERY_TYPE.FOR_YOU &&
                fetchedVideos != null && !fetchedVideos.isEmpty()) {
            discoveryCallback.setFacebookForYouVideos(fetchedVideos);
        } else if (queryType == Constants.QUERY_TYPE.TRENDING &&
                fetchedVideos != null && !fetchedVideos.isEmpty()) {
            discoveryCallback.setFacebookTrendingVideos(fetchedVideos);
        } else if (queryType == Constants.QUERY_TYPE.POPULAR &&
                fetchedVideos != null && !fetchedVideos.isEmpty()) {
            discoveryCallback.setFacebookPopularVideos(fetchedVideos);
        } else if (queryType == Constants.QUERY_TYPE.PC_GAMES &&
                fetchedVideos != null && !fetchedVideos.isEmpty()) {
            discoveryCallback.setFacebookPcGamesVideos(fetchedVideos);
        }
    }

    /**
     * Each section has its own cache key, and a null or empty list is not stored, leaving the
     * earlier cached list in place.
     */
    private void saveVideos(List<LiveStreamInfo> fetchedVideos, Constants.QUERY_TYPE queryType) {
        if (queryType == Constants.QUERY_TYPE.FOR_YOU &&
                fetchedVideos != null && !fetchedVideos.isEmpty()) {
            ObjectCache.putObject("facebook_foryou_videos", fetchedVideos);
        } else if (queryType == Constants.QUERY_TYPE.TRENDING &&
                fetchedVideos != null && !fetchedVideos.isEmpty()) {
            ObjectCache.putObject("facebook_trending_videos", fetchedVideos);
        } else if (queryType == Constants.QUERY_TYPE.POPULAR &&
                fetchedVideos != null && !fetchedVideos.isEmpty()) {
            ObjectCache.putObject("facebook_popular_videos", fetchedVideos);
        } else if (queryType == Constants.QUERY_TYPE.PC_GAMES &&
                fetchedVideos != null && !fetchedVideos.isEmpty()) {
            ObjectCache.putObject("facebook_pcgame_videos", fetchedVideos);
        }
        // The timestamp is written only when a list was cached, so an empty fetch leaves the
        // section due for a refetch on the next call.
        if (fetchedVideos != null && !fetchedVideos.isEmpty()) {
            saveLastSuccessTime(context, System.currentTimeMillis(), queryType);
        }
    }

}
