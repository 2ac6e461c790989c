/*
 * Fetches Twitch Kraken API data for the discovery screen's sections (live now, trending, popular,
 * for you, recommended, PC games) and for search, by building one request URL per game and running
 * each as an AsyncTask on the shared executor. Most load methods clear their section's fetched
 * flag and completion counter, start the tasks, and report the section finished at once if they
 * had nothing to request. Each task fills a list owned by the listener, from the network or from
 * ObjectCache when the last recorded success is still recent, and then raises its section's
 * counter on the main thread. When a counter reaches the total that the current game lists imply,
 * the listener's onSectionUpdateFinish is called. Last success times are kept in shared
 * preferences per section.
 */
package com.samsung.android.game.gamelive.discovery;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.search.SearchResultsFragment;
import com.samsung.android.game.gamelive.utility.DiscoveryUtil;
import com.samsung.android.game.gamelive.utility.GameManagerUtil;
import com.samsung.android.game.gamelive.utility.ObjectCache;
import com.samsung.android.game.gamelive.utility.SharedPrefUtil;
import com.samsung.android.game.gamelive.utility.TimeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;

public class TwitchConnectionManager {
    /**
     * Set only by the constructor that takes a listener, so getInstance returns the most recent
     * such manager, or null before one exists.
     */
    private static TwitchConnectionManager instance;
    private static final String TAG = "TwitchConnectionManager";
    /** Twitch API v5 under the setting gamelive.url.twitch, else Twitch's own server. */
    private static final String KRAKEN_URL =
            System.getProperty("gamelive.url.twitch", "https://api.twitch.tv").replaceAll("/+$", "") + "/kraken/";
    /**
     * Replaced in both constructors with the packages from GameManagerUtil; its size sets the
     * per-game limit and, together with other lists, how many completions end the live-now and
     * for-you sections.
     */
    private List<String> followedGames = new ArrayList<String>();
    private ExecutorService executor = null;
    /**
     * Completion counters, one per section, raised by the task callbacks and compared with the
     * expected request count; for-you, PC, trending and popular are zeroed when their load starts,
     * live-now only after it reports.
     */
    private int forYouDone = 0;
    private int pcGamesDone = 0;
    private int liveNowDone = 0;
    private int trendingDone = 0;
    private int popularDone = 0;
    /**
     * True while a round started by loadRecommendedVideos is in progress; onVideosLoaded then
     * measures for-you completion against the recommended game count and passes this value to the
     * listener.
     */
    private boolean refreshing = false;
    /**
     * Each flag is cleared when its section's load starts and set by a task that reads a network
     * response for that section; a task served from the cache leaves it as it was.
     */
    private boolean forYouFetched = false;
    private boolean liveNowFetched = false;
    private boolean pcGamesFetched = false;
    private boolean trendingFetched = false;
    private boolean popularFetched = false;
    /**
     * Game names taken by loadPcGameVideos; pcGameCount is their number, or 0 when the list is
     * null or empty, and is the total onVideosLoaded waits for.
     */
    private List<String> pcGameNames = null;
    private int pcGameCount = 0;
    /**
     * Number of distinct for-you entries gathered by loadForYouVideos, added to the followed-game
     * count to give that section's expected completions.
     */
    private int forYouCount = 0;
    /**
     * Installed game names; followed game i is requested under the name at index i, or with an
     * empty game value when this list is shorter than followedGames.
     */
    private List<String> categoryNames;
    /**
     * Owns the lists the tasks fill and receives section completion; only the first constructor
     * sets it, and the load methods, LiveNowTask and VideoTask all use it.
     */
    private DiscoveryFragment listener;
    /**
     * Target for search results; it must be set before search runs, because SearchTask parses into
     * its lists and notifies it.
     */
    private SearchResultsFragment searchFragment;
    private Context context;

    private ViewHistory.SourceHistory twitchSource;

    /**
     * Reused list refilled by loadForYouVideos; for-you requests past the followed games take
     * their game value from it by position.
     */
    private List<String> forYouGames = new ArrayList<String>();

    /**
     * Shared view history, read for previously recorded for-you entries.
     */
    private ViewHistory store = ViewHistory.getInstance();

    /**
     * Reads the followed packages and installed game names when built, and is the only constructor
     * that publishes itself through getInstance.
     */
    public TwitchConnectionManager(final DiscoveryFragment listener, final ExecutorService executor, Context context) {
        this.listener = listener;
        this.executor = executor;
        followedGames = GameManagerUtil.getInstance(context).getGamePackages();
        this.context = context;
        categoryNames = GameListCrawler.getInstalledGameNames();
        twitchSource = store.getSource(Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
        synchronized (this) {
            instance = this;
        }
    }

    /**
     * Builds a manager with no listener that is not published through getInstance; search and its
     * SearchTask use only searchFragment, while the load methods and the other tasks call the
     * listener.
     */
    public TwitchConnectionManager(final ExecutorService executor, Context context) {
        this.executor = executor;
        followedGames = GameManagerUtil.getInstance(context).getGamePackages();
        this.context = context;
        categoryNames = GameListCrawler.getInstalledGameNames();
        twitchSource = store.getSource(Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
    }

    public static TwitchConnectionManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public boolean getForYouFetched() {
        return forYouFetched;
    }

    public boolean getLiveNowFetched() {
        return liveNowFetched;
    }

    public boolean getPcGamesFetched() {
        return pcGamesFetched;
    }

    public boolean getTrendingFetched() {
        return trendingFetched;
    }

    public boolean getPopularFetched() {
        return popularFetched;
    }

    /**
     * These setters are called from the tasks' background work as well as from the load methods.
     */
    public void setForYouFetched(boolean forYouFetched) {
        this.forYouFetched = forYouFetched;
    }

    public void setLiveNowFetched(boolean liveNowFetched) {
        this.liveNowFetched = liveNowFetched;
    }

    public void setPcGamesFetched(boolean pcGamesFetched) {
        this.pcGamesFetched = pcGamesFetched;
    }

    public void setTrendingFetched(boolean trendingFetched) {
        this.trendingFetched = trendingFetched;
    }

    public void setPopularFetched(boolean popularFetched) {
        this.popularFetched = popularFetched;
    }

    /**
     * Maps a query type to its preference key for the last successful request time; any type other
     * than trending, popular and PC games, including FOR_YOU, reads the for-you key, with 0 as the
     * default.
     */
    private static long getSuccessRequestTime(Context context, Constants.QUERY_TYPE type) {
        long success;
        if (type == Constants.QUERY_TYPE.TRENDING) {
            success = SharedPrefUtil.getLongPreference(context, "TWITCH_SUCCESS_REQUEST_TRENDING", 0L);
        } else if (type == Constants.QUERY_TYPE.POPULAR) {
            success = SharedPrefUtil.getLongPreference(context, "TWITCH_SUCCESS_REQUEST_POPULAR", 0L);
        } else if (type == Constants.QUERY_TYPE.PC_GAMES) {
            success = SharedPrefUtil.getLongPreference(context, "TWITCH_SUCCESS_REQUEST_PC_GAMES", 0L);
        } else {
            success = SharedPrefUtil.getLongPreference(context, "TWITCH_CATEGORY_FOR_YOU", 0L);
        }

        return success;
    }

    /**
     * Counterpart of getSuccessRequestTime with the same key mapping, so a time written for one
     * type is what VideoTask's three-hour check reads back for that type.
     */
    public static void setSuccessRequestTime(Context context, long time, Constants.QUERY_TYPE type) {
        if (type == Constants.QUERY_TYPE.TRENDING) {
            SharedPrefUtil.setLongPreference(context, "TWITCH_SUCCESS_REQUEST_TRENDING", time);
        } else if (type == Constants.QUERY_TYPE.POPULAR) {
            SharedPrefUtil.setLongPreference(context, "TWITCH_SUCCESS_REQUEST_POPULAR", time);
        } else if (type == Constants.QUERY_TYPE.PC_GAMES) {
            SharedPrefUtil.setLongPreference(context, "TWITCH_SUCCESS_REQUEST_PC_GAMES", time);
        } else {
            SharedPrefUtil.setLongPreference(context, "TWITCH_CATEGORY_FOR_YOU", time);
        }
    }

    /**
     * Last successful live-now request time, 0 by default; LiveNowTask reuses the cached live list
     * while this is within two minutes.
     */
    public static long getLiveSuccessRequestTime(Context context) {
        long success;

        success = SharedPrefUtil.getLongPreference(context, "TWITCH_LIVE_SUCCESS_REQUEST", 0L);

        return success;
    }

    public static void setLiveSuccessRequestTime(Context context, long time) {

        SharedPrefUtil.setLongPreference(context, "TWITCH_LIVE_SUCCESS_REQUEST", time);
    }

    /**
     * Tasks already running read this field when they parse and when they finish, so replacing it
     * redirects their results to the new fragment.
     */
    public void setSearchResultsFragment(SearchResultsFragment fragment) {
        searchFragment = fragment;
    }

    /**
     * Downloads the whole response body as one string, reading 1024 chars at a time with the
     * platform default charset; IO errors propagate to the calling task, and the reader is closed
     * even when reading fails.
     */
    private static String readUrl(String urlString) throws IOException {
        BufferedReader reader = null;
        try {
            // parameter values arrive encoded; any remaining spaces are escaped as Android's HTTP stack does
            URL url = new URL(urlString.replace(" ", "%20"));
            reader = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuffer buffer = new StringBuffer();
            int read;
            char[] chars = new char[1024];
            while ((read = reader.read(chars)) != -1) {
                buffer.append(chars, 0, read);
            }
            return buffer.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Starts one live-stream request per followed game and one per live game. onLiveNowLoaded
     * counts them and reports LIVE_NOW when the count reaches followedGames.size() plus the
     * non-null entries of getLiveGames().
     */
    public void loadLiveStreams() {
        // Live games are read once here, but onLiveNowLoaded reads the list again, so the expected
        // total follows whatever the list holds when each task ends.
        List<GameListItem> liveGames = GameListCrawler.getLiveGames();

        setLiveNowFetched(false);
        // Streams per followed game share a budget of about 10, floored at 2: one game gets 10,
        // three get 10 / 3 = 3 each, six get 1 raised to 2, and 10 or more get 2; with no followed
        // games the value is 0, raised to 2, and no followed-game request uses it.
        int limit;
        if (followedGames.size() >= 10) {
            limit = 2;
        } else {
            limit = followedGames.size() > 0 ? (10 / followedGames.size()) : 0;
            if (limit < 2)
                limit = 2;
        }

        // Null entries in liveGames get no task, so they are not counted here.
        int size = followedGames.size() + countNonNull(liveGames);

        try {
            if (executor != null) {
                for (int i = 0; i < followedGames.size(); i++) {
                    // Each URL carries the stream limit, the client id and the device language as
                    // broadcaster_language.
                    new LiveNowTask().executeOnExecutor(executor, KRAKEN_URL + "streams?game=" + ((categoryNames.size() > i) ? Uri.encode(categoryNames.get(i)) : "")
                            + "&limit=" + limit + getClientIdParam() + getBroadcasterLanguageParam());
                }

                for (int j = 0; j < liveGames.size(); j++) {
                    GameListItem item = liveGames.get(j);
                    if (item != null) {
                        // Each non-null live game asks for a fixed 2 streams, whatever the
                        // followed-game limit is.
                        new LiveNowTask().executeOnExecutor(executor, KRAKEN_URL + "streams?game=" + Uri.encode(item.getGameName())
                                + "&limit=2" + getClientIdParam() + getBroadcasterLanguageParam());
                    }
                }

            }
        } catch (RejectedExecutionException e) {
            // If the executor rejects a task, the catch issues the whole set of requests again
            // through AsyncTask.execute, which uses AsyncTask's default executor.
            for (int i = 0; i < followedGames.size(); i++) {
                new LiveNowTask().execute(KRAKEN_URL + "streams?game=" + ((categoryNames.size() > i) ? Uri.encode(categoryNames.get(i)) : "")
                        + "&limit=" + limit + getClientIdParam() + getBroadcasterLanguageParam());
            }

            for (int j = 0; j < liveGames.size(); j++) {
                GameListItem item = liveGames.get(j);
                if (item != null) {
                    new LiveNowTask().execute(KRAKEN_URL + "streams?game=" + Uri.encode(item.getGameName())
                            + "&limit=2" + getClientIdParam() + getBroadcasterLanguageParam());
                }
            }
        }


        if (size == 0) {
            // Nothing was requested, so report the section as finished right away
            listener.onSectionUpdateFinish(Constants.QUERY_TYPE.LIVE_NOW, true, true, Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
        }
    }

    /**
     * One request per live game and per trending game, each asking for the top 2 videos of the
     * month. onVideosLoaded compares trendingDone with the non-null live games plus the trending
     * list size, read again when each task finishes.
     */
    public void loadTrendingVideos() {
        // The fetched flag and counter are cleared before any task starts, so completions are
        // counted against the size computed below.
        setTrendingFetched(false);
        trendingDone = 0;
        List<GameListItem> liveGames = GameListCrawler.getLiveGames();
        List<GameListItem> trendingGames = GameListCrawler.getTrendingGames();

        int size = countNonNull(liveGames) + trendingGames.size();
        try {
            if (executor != null) {
                for (int i = 0; i < liveGames.size(); i++) {
                    GameListItem item = liveGames.get(i);
                    if (item != null) {
                        // Live games and trending games get the same request: the two most viewed
                        // videos of the past month for the game, filtered by the device language.
                        VideoRequest request = new VideoRequest(KRAKEN_URL + "videos/top?period=month&limit=2&sort=views&game=" + Uri.encode(item.getGameName()) +
                                getClientIdParam() + getLanguageParam(), Constants.QUERY_TYPE.TRENDING);
                        new VideoTask().executeOnExecutor(executor, request);

                    }
                }

                for (int j = 0; j < trendingGames.size(); j++) {
                    GameListItem item = trendingGames.get(j);
                    if (item != null) {
                        VideoRequest request = new VideoRequest(KRAKEN_URL + "videos/top?period=month&limit=2&sort=views&game=" + Uri.encode(item.getGameName()) + getClientIdParam() + getLanguageParam(),
                                Constants.QUERY_TYPE.TRENDING);
                        new VideoTask().executeOnExecutor(executor, request);
                    }
                }
            }
        } catch (RejectedExecutionException e) {
            for (int i = 0; i < liveGames.size(); i++) {
                GameListItem item = liveGames.get(i);
                if (item != null) {
                    VideoRequest request = new VideoRequest(KRAKEN_URL + "videos/top?period=month&limit=2&sort=views&game=" + Uri.encode(item.getGameName()) +
                            getClientIdParam() + getLanguageParam(), Constants.QUERY_TYPE.TRENDING);
                    new VideoTask().execute(request);
                }
            }

            for (int j = 0; j < trendingGames.size(); j++) {
                GameListItem item = trendingGames.get(j);
                if (item != null) {
                    VideoRequest request = new VideoRequest(KRAKEN_URL + "videos/top?period=month&limit=2&sort=views&game=" + Uri.encode(item.getGameName()) + getClientIdParam() + getLanguageParam(),
                            Constants.QUERY_TYPE.TRENDING);
                    new VideoTask().execute(request);
                }
            }
        }


        if (size == 0) {

            // With nothing requested, a cached trending list, when present, is handed to the
            // listener before the finish report.
            if (ObjectCache.getObject("twitch_trending_videos") != null) {
                listener.setTwitchTrendingVideos((List<TwitchStream>) ObjectCache.getObject("twitch_trending_videos"));
            }
            // Nothing was requested, so report the section as finished right away
            listener.onSectionUpdateFinish(Constants.QUERY_TYPE.TRENDING, false, false, Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
        }
    }

    /**
     * Requests the two most viewed videos of all time for each non-null popular game;
     * onVideosLoaded finishes the section when popularDone equals the popular list's size, read
     * again at that time.
     */
    public void loadPopularVideos() {
        List<GameListItem> popularGames = GameListCrawler.getPopularGames();
        setPopularFetched(false);
        popularDone = 0;
        int size = popularGames.size();
        try {
            if (executor != null) {
                for (int i = 0; i < size; i++) {
                    GameListItem item = popularGames.get(i);

                    if (item != null) {
                        VideoRequest request = new VideoRequest(KRAKEN_URL + "videos/top?period=all&limit=2&sort=views&game=" + Uri.encode(item.getGameName()) + getClientIdParam() + getLanguageParam(),
                                Constants.QUERY_TYPE.POPULAR);
                        new VideoTask().executeOnExecutor(executor, request);
                    }
                }
            }
        } catch (RejectedExecutionException e) {
            for (int i = 0; i < size; i++) {
                GameListItem item = popularGames.get(i);

                if (item != null) {
                    VideoRequest request = new VideoRequest(KRAKEN_URL + "videos/top?period=all&limit=2&sort=views&game=" + Uri.encode(item.getGameName()) + getClientIdParam() + getLanguageParam(),
                            Constants.QUERY_TYPE.POPULAR);
                    new VideoTask().execute(request);
                }
            }
        }


        // An empty popular list starts no task, so the cached popular list, if any, is pushed to
        // the listener and the section is finished here.
        if (size == 0) {

            if (ObjectCache.getObject("twitch_popular_videos") != null) {
                listener.setTwitchPopularVideos((List<TwitchStream>) ObjectCache.getObject("twitch_popular_videos"));
            }
            listener.onSectionUpdateFinish(Constants.QUERY_TYPE.POPULAR, false, false, Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
        }
    }

    /**
     * Builds the for-you round: one request per followed game plus one per distinct for-you entry
     * from the view history and the listener's channel ids, each asking for the most viewed videos
     * of all time in the device language.
     */
    public void loadForYouVideos() {
        refreshing = false;//There are games for me so its not recommendations

        setForYouFetched(false);
        // The HashSet drops duplicates across history and channel ids, so a value found in both is
        // requested once; its iteration order decides which entry goes to which request and is not
        // fixed.
        Set<String> forYouSet = new HashSet<String>();
        forYouSet.addAll(store.getVideosBySection(Constants.DISCOVERY_SOURCE.TWITCH.ordinal(), Constants.QUERY_TYPE.FOR_YOU));
        List<String> channels = listener.getChannelIds();
        if (channels != null) {
            forYouSet.addAll(channels);
        }

        // forYouCount is set here and also read by onVideosLoaded, so it has to be in place before
        // any task is started.
        if (forYouGames != null) {
            forYouGames.clear();
            forYouGames.addAll(forYouSet);
            forYouCount = forYouGames.size();
        }

        int limit;
        // Unlike live streams, there is no floor. 4 games get 10 / 4 = 2 each, 3 games get 3, and
        // from 10 games up each gets 1. With no followed games only for-you entries are
        // requested, 2 each as for recommended games.
        if (followedGames.size() >= 10) {
            limit = 1;
        } else {
            limit = followedGames.size() > 0 ? (10 / followedGames.size()) : 2;
        }

        forYouDone = 0;
        // Example: 4 followed games and 3 entries give size 7 and limit 2; requests 0 to 3 use
        // categoryNames 0 to 3, requests 4 to 6 use forYouGames 0 to 2, and the seventh completion
        // finishes the section.
        int size = followedGames.size() + forYouCount;
        try {
            if (executor != null) {
                for (int i = 0; i < size; i++) {
                    if (i < followedGames.size()) {
                        VideoRequest request = new VideoRequest(KRAKEN_URL + "videos/top?limit=" + limit + "&game=" +
                                ((categoryNames.size() > i) ? Uri.encode(categoryNames.get(i)) : "") + "&period=all" +
                                getClientIdParam() + getLanguageParam() + "&sort=views", Constants.QUERY_TYPE.FOR_YOU);
                        new VideoTask().executeOnExecutor(executor, request);
                    } else {
                        VideoRequest request = new VideoRequest(KRAKEN_URL + "videos/top?limit=" + limit + "&game=" +
                                Uri.encode(forYouGames.get(i - followedGames.size())) + "&period=all" +
                                getClientIdParam() + getLanguageParam() + "&sort=views", Constants.QUERY_TYPE.FOR_YOU);
                        new VideoTask().executeOnExecutor(executor, request);
                    }
                }
            }
        } catch (RejectedExecutionException e) {
            for (int i = 0; i < size; i++) {
                if (i < followedGames.size()) {
                    VideoRequest request = new VideoRequest(KRAKEN_URL + "videos/top?limit=" + limit + "&game=" +
                            ((categoryNames.size() > i) ? Uri.encode(categoryNames.get(i)) : "") + "&period=all" +
                            getClientIdParam() + getLanguageParam() + "&sort=views", Constants.QUERY_TYPE.FOR_YOU);
                    new VideoTask().execute(request);
                } else {
                    VideoRequest request = new VideoRequest(KRAKEN_URL + "videos/top?limit=" + limit + "&game=" +
                            Uri.encode(forYouGames.get(i - followedGames.size())) + "&period=all" +
                            getClientIdParam() + getLanguageParam() + "&sort=views", Constants.QUERY_TYPE.FOR_YOU);
                    new VideoTask().execute(request);
                }
            }
        }


        if (size == 0) {

            // Nothing was requested, so report the section as finished right away
            listener.onSectionUpdateFinish(Constants.QUERY_TYPE.FOR_YOU, false, false, Constants.DISCOVERY_SOURCE.TWITCH.ordinal());

        }
    }

    /**
     * Runs a for-you round over recommended games instead: refreshing makes onVideosLoaded wait
     * for the recommended list's size, and each non-null game asks for its two most viewed videos
     * of all time, tagged FOR_YOU so they fill the same list and cache.
     */
    public void loadRecommendedVideos() {
        forYouDone = 0;
        refreshing = true;
        List<GameListItem> recommendedGames = GameListCrawler.getRecommendedGames();

        int size = recommendedGames.size();
        try {
            if (executor != null) {
                for (int i = 0; i < size; i++) {
                    GameListItem item = recommendedGames.get(i);

                    if (item != null) {
                        VideoRequest request = new VideoRequest(KRAKEN_URL + "videos/top?limit=2&game=" + Uri.encode(item.getGameName()) + "&period=all" +
                                getClientIdParam() + getLanguageParam() + "&sort=views", Constants.QUERY_TYPE.FOR_YOU);
                        new VideoTask().executeOnExecutor(executor, request);
                    }
                }
            }
        } catch (RejectedExecutionException e) {
            for (int i = 0; i < size; i++) {
                GameListItem item = recommendedGames.get(i);

                if (item != null) {
                    VideoRequest request = new VideoRequest(KRAKEN_URL + "videos/top?limit=2&game=" + Uri.encode(item.getGameName()) + "&period=all" +
                            getClientIdParam() + getLanguageParam() + "&sort=views", Constants.QUERY_TYPE.FOR_YOU);
                    new VideoTask().execute(request);
                }
            }
        }

        // refreshing is true at this point, so the immediate report carries it as the listener's
        // second argument.
        if (recommendedGames.size() == 0) {

            // Nothing was requested, so report the section as finished right away
            listener.onSectionUpdateFinish(Constants.QUERY_TYPE.FOR_YOU, refreshing, false, Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
        }
    }

    /**
     * Counts non-null elements; the live-now and trending totals use it because their loops skip
     * null games. An empty list gives 0.
     */
    private static int countNonNull(List<?> items) {
        int count = 0;
        for (Object item : items) {
            if (item != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Appends the client_id query parameter with a fixed value; every Kraken URL built in this
     * class includes it.
     */
    private static String getClientIdParam() {
        return "&client_id=YOUR_TWITCH_CLIENT_ID";
    }

    /**
     * Device default language as a lowercase ISO code, such as "en" for an English locale, used to
     * filter videos.
     */
    private static String getLanguageParam() {
        return "&language=" + Locale.getDefault().getLanguage();
    }

    /**
     * Same language code under the parameter name the stream endpoints take.
     */
    private static String getBroadcasterLanguageParam() {
        return "&broadcaster_language=" + Locale.getDefault().getLanguage();
    }

    /**
     * Asks for the three most viewed videos of the past week per PC game, with no language filter;
     * onVideosLoaded finishes the section when pcGamesDone reaches pcGameCount.
     */
    public void loadPcGameVideos() {

        pcGamesDone = 0;
        setPcGamesFetched(false);
        pcGameNames = GameListCrawler.getPcGameNames();
        // A null or empty name list gives 0, so no task starts and the section is reported
        // finished below.
        pcGameCount = (pcGameNames != null && !pcGameNames.isEmpty()) ? pcGameNames.size() : 0;


        try {
            if (executor != null) {
                for (int i = 0; i < pcGameCount; i++) {
                    VideoRequest request = new VideoRequest(KRAKEN_URL + "videos/top?limit=3&game=" +
                            Uri.encode(pcGameNames.get(i)) + "&sort=views&period=week" + getClientIdParam(),
                            Constants.QUERY_TYPE.PC_GAMES);
                    new VideoTask().executeOnExecutor(executor, request);
                }

            }
        } catch (RejectedExecutionException e) {
            for (int i = 0; i < pcGameCount; i++) {
                VideoRequest request = new VideoRequest(KRAKEN_URL + "videos/top?limit=3&game=" +
                        Uri.encode(pcGameNames.get(i)) + "&sort=views&period=week" + getClientIdParam(),
                        Constants.QUERY_TYPE.PC_GAMES);
                new VideoTask().execute(request);
            }
        }

        if (pcGameCount == 0) {
            // Nothing was requested, so report the section as finished right away
            listener.onSectionUpdateFinish(Constants.QUERY_TYPE.PC_GAMES, false, false, Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
        }
    }

    /**
     * Starts two independent requests: up to 10 live streams matching the query, sorted by views,
     * and up to 10 top videos of all time with the query sent as the game value. Each SearchTask
     * notifies searchFragment on its own, so one search yields two completion calls, one per type.
     */
    public void search(String query) {
        try {
            if (executor != null) {
                VideoRequest request = new VideoRequest(KRAKEN_URL + "search/streams?query=" + Uri.encode(query) + "&sort=views&limit=10" +
                        getClientIdParam() + getBroadcasterLanguageParam(), Constants.QUERY_TYPE.SEARCH_LIVE);
                new SearchTask().executeOnExecutor(executor, request);
                VideoRequest request2 = new VideoRequest(KRAKEN_URL + "videos/top?limit=10&game=" +
                        Uri.encode(query) + "&sort=views&period=all" + getClientIdParam()
                        + getLanguageParam(), Constants.QUERY_TYPE.SEARCH_VIDEOS);
                new SearchTask().executeOnExecutor(executor, request2);
            }
        } catch (RejectedExecutionException e) {
            VideoRequest request = new VideoRequest(KRAKEN_URL + "search/streams?query=" + Uri.encode(query) + "&sort=views&limit=10" +
                    getClientIdParam() + getBroadcasterLanguageParam(), Constants.QUERY_TYPE.SEARCH_LIVE);
            new SearchTask().execute(request);
            VideoRequest request2 = new VideoRequest(KRAKEN_URL + "videos/top?limit=10&game=" +
                    Uri.encode(query) + "&sort=views&period=all" + getClientIdParam()
                    + getLanguageParam(), Constants.QUERY_TYPE.SEARCH_VIDEOS);
            new SearchTask().execute(request2);
        }
    }

    /**
     * Pairs a request URL with the section it belongs to; the type picks the cache, preference
     * key, target list and completion counter in VideoTask, and the parser and reported type in
     * SearchTask.
     */
    private static class VideoRequest {
        private String url;
        private Constants.QUERY_TYPE type;

        VideoRequest(String url, Constants.QUERY_TYPE type) {
            this.url = url;
            this.type = type;
        }
    }

    /**
     * Fetches one search URL on a background thread, parses it into the fragment's live or video
     * list, and reports the request type on the main thread; IO and JSON failures are logged and
     * still reported.
     */
    private class SearchTask extends AsyncTask<VideoRequest, Void, Constants.QUERY_TYPE> {
        @Override
        protected Constants.QUERY_TYPE doInBackground(VideoRequest... requests) {
            return fetchSearch(requests);
        }

        protected Constants.QUERY_TYPE fetchSearch(VideoRequest... requests) {
            try {
                TwitchResponse response = new TwitchResponse(readUrl(requests[0].url));
                // SEARCH_LIVE results are parsed as streams; any other type is parsed as videos.
                if (requests[0].type == Constants.QUERY_TYPE.SEARCH_LIVE)
                    response.parseStreams(searchFragment.twitchLiveStreams);
                else
                    response.parseVideos(searchFragment.twitchVideoStreams);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
            return requests[0].type;
        }

        @Override
        protected void onPostExecute(Constants.QUERY_TYPE type) {
            notifyResults(type);
        }

        protected void notifyResults(Constants.QUERY_TYPE type) {

            // Completion is delivered under the manager's lock, the same lock the section
            // callbacks take.
            synchronized (TwitchConnectionManager.this) {
                searchFragment.onSearchComplete(type, Constants.SEARCH_SOURCE.TWITCH);
            }
        }
    }

    /**
     * Handles one live-now URL: reuses the cached live list or downloads and parses the streams,
     * then counts one completion on the main thread.
     */
    private class LiveNowTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... urls) {
            return fetchLiveNow(urls);
        }

        protected Void fetchLiveNow(String... urls) {
            try {
                ArrayList<TwitchStream> streamList = (ArrayList<TwitchStream>) ObjectCache.getObject("twitch_live_now");

                // Within two minutes of the last recorded live success and with a cached list
                // present, the cache replaces the listener's live list and no request is made.
                boolean call = TimeUtil.isWithinTwoMinutes(getLiveSuccessRequestTime(context));

                if (call && (streamList != null)) {
                    listener.setTwitchLiveNowVideos(streamList);
                } else {
                    // A network fetch first enables the general discovery flag; the fetched flag
                    // is set once the body is read, before parsing, so a JSON failure still leaves
                    // it true.
                    DiscoveryUtil.setGeneralEnabled(true);
                    TwitchResponse response = new TwitchResponse(readUrl(urls[0]));
                    setLiveNowFetched(true);
                    response.parseStreams(listener.getTwitchLiveNowVideos());
                }
            } catch (IOException e) {
                // Failures are only logged; onPostExecute still runs, so the request still counts
                // toward completion.
                Log.e(TAG, e.toString());
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            onLiveNowLoaded(nothing);
        }

        /**
         * The expected total is recomputed on each call: 3 followed games and live games [A, null,
         * B] give 5, and the fifth completion reports the section and zeroes the counter for the
         * next round. A total of 0 is left to loadLiveStreams.
         */
        protected void onLiveNowLoaded(Void nothing) {
            synchronized (TwitchConnectionManager.this) {
                liveNowDone += 1;

                int size = followedGames.size() + countNonNull(GameListCrawler.getLiveGames());

                if ((size != 0) && liveNowDone == size) {
                    listener.onSectionUpdateFinish(Constants.QUERY_TYPE.LIVE_NOW, false, false, Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
                    liveNowDone = 0;
                }
            }
        }
    }

    /**
     * Serves one section request: reuses ObjectCache data while the section's last success is
     * under three hours old, otherwise downloads and parses into the listener's list for that
     * section, and returns the type so the main-thread callback can count it.
     */
    private class VideoTask extends AsyncTask<VideoRequest, Void, Constants.QUERY_TYPE> {
        @Override
        protected Constants.QUERY_TYPE doInBackground(VideoRequest... requests) {
            return fetchVideos(requests);
        }

        protected Constants.QUERY_TYPE fetchVideos(VideoRequest... requests) {
            try {
                ArrayList<TwitchStream> streamList = null;

                //grab appropriate caches for type of request
                if (requests[0].type == Constants.QUERY_TYPE.TRENDING) {
                    streamList = (ArrayList<TwitchStream>) ObjectCache.getObject("twitch_trending_videos");
                } else if (requests[0].type == Constants.QUERY_TYPE.POPULAR) {
                    streamList = (ArrayList<TwitchStream>) ObjectCache.getObject("twitch_popular_videos");
                } else if (requests[0].type == Constants.QUERY_TYPE.PC_GAMES) {
                    streamList = (ArrayList<TwitchStream>) ObjectCache.getObject("twitch_pc_videos");
                } else {
                    // FOR_YOU and any other type use the related-stream cache.
                    streamList = (ArrayList<TwitchStream>) ObjectCache.getObject("twitch_related_stream");
                }

                // Do a service call unless the last successful request is still recent
                boolean call = TimeUtil.isWithinThreeHours(getSuccessRequestTime(context, requests[0].type));
                if (!call) {
                    // Network path: marks the Twitch source enabled, then parses into the
                    // listener's list for the type; PC sets its fetched flag after parsing, the
                    // other sections before.
                    DiscoveryUtil.setSourceEnabled(Constants.DISCOVERY_SOURCE.TWITCH, true);
                    TwitchResponse response = new TwitchResponse(readUrl(requests[0].url));
                    if (requests[0].type == Constants.QUERY_TYPE.TRENDING) {
                        setTrendingFetched(true);
                        response.parseVideos(listener.getTwitchTrendingVideos());
                    } else if (requests[0].type == Constants.QUERY_TYPE.POPULAR) {
                        setPopularFetched(true);
                        response.parseVideos(listener.getTwitchPopularVideos());
                    } else if (requests[0].type == Constants.QUERY_TYPE.PC_GAMES) {
                        response.parseVideos(listener.getTwitchPcGamesVideos());
                        setPcGamesFetched(true);
                    } else {
                        setForYouFetched(true);
                        response.parseVideos(listener.getTwitchForYouVideos());
                    }

                } else {
                    // Cache path: the cached list for the type replaces the listener's list and no
                    // request is made.
                    if (requests[0].type == Constants.QUERY_TYPE.TRENDING) {
                        listener.setTwitchTrendingVideos(streamList);
                    } else if (requests[0].type == Constants.QUERY_TYPE.POPULAR) {
                        listener.setTwitchPopularVideos(streamList);
                    } else if (requests[0].type == Constants.QUERY_TYPE.PC_GAMES) {
                        listener.setTwitchPcGamesVideos(streamList);
                    } else {
                        listener.setTwitchForYouVideos(streamList);
                    }
                }
            } catch (IOException e) {
                // Failures are only logged; the type is still returned, so the request still
                // counts toward its section's completion.
                Log.e(TAG, e.toString());
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
            return requests[0].type;
        }

        @Override
        protected void onPostExecute(Constants.QUERY_TYPE type) {
            onVideosLoaded(type);
        }

        /**
         * Runs on the main thread after each VideoTask. Each type has its own counter and total:
         * PC uses pcGameCount fixed at load time, trending and popular read the GameListCrawler
         * lists again, and for-you depends on refreshing.
         */
        protected void onVideosLoaded(Constants.QUERY_TYPE type) {
            synchronized (TwitchConnectionManager.this) {
                if (type == Constants.QUERY_TYPE.FOR_YOU) {
                    forYouDone += 1;

                    // After loadRecommendedVideos, the total is the
                    // recommended game count. Clearing refreshing afterwards returns later rounds
                    // to the followed-game total.
                    if (refreshing) {
                        int size = GameListCrawler.getRecommendedGames().size();
                        // Example: with 5 recommended games, the fifth completion reports with
                        // refreshing true, and refreshing is then cleared.
                        if (forYouDone == size) {
                            listener.onSectionUpdateFinish(type, refreshing, false, Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
                            refreshing = false;
                        }
                    } else {
                        // Same total loadForYouVideos computed: 4 followed games plus 3 entries
                        // wait for 7 completions.
                        if (forYouDone == (followedGames.size() + forYouCount)) {
                            listener.onSectionUpdateFinish(type, refreshing, false, Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
                        }
                    }
                } else if (type == Constants.QUERY_TYPE.PC_GAMES) {
                    pcGamesDone += 1;

                    if (pcGameCount == pcGamesDone) {
                        listener.onSectionUpdateFinish(type, false, false, Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
                    }
                } else if (type == Constants.QUERY_TYPE.TRENDING) {
                    trendingDone += 1;

                    // Example: 2 non-null live games and 3 trending games finish on the fifth
                    // trending completion.
                    if ((GameListCrawler.getTrendingGames().size() + countNonNull(GameListCrawler.getLiveGames())) == trendingDone) {
                        listener.onSectionUpdateFinish(type, false, false, Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
                    }
                } else {
                    // Any type not handled above counts toward popular.
                    popularDone += 1;

                    if (GameListCrawler.getPopularGames().size() == popularDone) {
                        listener.onSectionUpdateFinish(type, false, false, Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
                    }
                }
            }
        }
    }
}
