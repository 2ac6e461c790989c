/*
 * Fills the YouTube sections of the discovery screen and the YouTube search results by starting
 * one background FetchTask per query and collecting the answers through FetchCallback. Each
 * section method asks isFetchDue whether its preference timestamp has outlived its TTL. If not, it
 * keeps the store's list or restores one from ObjectCache; otherwise it trims the GameListCrawler
 * names with a filter method and starts one fetch per name. Callbacks run under the instance lock,
 * append copies to the store's list and count finished fetches. When the count reaches the batch
 * size, the list is cached and the store is notified.
 */
package com.samsung.android.game.gamelive.discovery;

import android.content.Context;
import android.os.AsyncTask;

import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.search.SearchResultsFragment;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.DiscoveryUtil;
import com.samsung.android.game.gamelive.utility.DiscoveryYouTubeUtil;
import com.samsung.android.game.gamelive.utility.ObjectCache;
import com.samsung.android.game.gamelive.utility.SharedPrefUtil;
import com.samsung.android.game.gamelive.utility.TimeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Section lists and done counters are shared by many callbacks, so every callback body
 * synchronizes on the instance.
 */
public class YoutubeDiscovery {

    /**
     * Runs each FetchTask; if it rejects a task, startFetch falls back to AsyncTask's own
     * execute().
     */
    private ExecutorService executor;
    /**
     * Receives search results; it is set only through setSearchFragment, and both search callbacks
     * dereference it.
     */
    private SearchResultsFragment searchFragment;
    /**
     * Owns the section lists and is told through onSectionLoaded when a section finishes; only the
     * package-private constructor sets it.
     */
    private DiscoveryFragment store;

    /**
     * Per-section count of leading entries the filter methods keep; later entries survive only if
     * they appear in knownQueries.
     */
    private int forYouLimit;
    private int popularLimit;
    private int trendingLimit;
    private int liveLimit;
    private int pcLimit;
    private int knownQueryLimit;
    /**
     * Result counts for names not in knownQueries: getFetchLimit uses liveNowLimit for LIVE_NOW
     * and defaultLimit for every other filter.
     */
    private int defaultLimit;
    private int liveNowLimit;

    /**
     * Freshness windows in milliseconds: the constructor assigns 1440 minutes × 60000 ms =
     * 86,400,000 ms, which is 24 hours, to each section.
     */
    private long forYouTtl;
    private long popularTtl;
    private long trendingTtl;
    private long liveTtl;
    private long pcTtl;

    /**
     * Supplies the shared preferences for fetch timestamps and the locale whose country code goes
     * into every fetch.
     */
    private Context appContext;

    /**
     * Strings from the four YouTube section histories plus the store's channel IDs; a match raises
     * the fetch limit and lets entries past a section limit be kept.
     */
    private List<String> knownQueries = new ArrayList<>();
    /**
     * Per-section completion counters: each is reset to zero before its batch starts, incremented
     * under the instance lock by every callback, and compared with the batch size.
     */
    private int liveDone;
    private int popularDone;
    private int trendingDone;
    private int pcDone;
    private int forYouDone;
    /**
     * Set only by the store-backed constructor, so getInstance returns null until that constructor
     * has run.
     */
    private static volatile YoutubeDiscovery instance;

    /**
     * Store-backed constructor: it takes the context from the store, sets every limit and TTL, and
     * builds knownQueries from the section histories and the channel IDs.
     */
    YoutubeDiscovery(DiscoveryFragment store, ExecutorService executor) {
        this.store = store;
        this.executor = executor;
        this.appContext = store.getContext();
        // number of games taken from the top of each section list
        this.forYouLimit = 3;
        this.popularLimit = 3;
        this.trendingLimit = 3;
        this.liveLimit = 3;
        this.pcLimit = 3;
        // result count requested for queries contained in knownQueries
        this.knownQueryLimit = 6;
        this.forYouTtl = 1440 * 60000L;
        this.popularTtl = 1440 * 60000L;
        this.trendingTtl = 1440 * 60000L;
        this.liveTtl = 1440 * 60000L;
        this.pcTtl = 1440 * 60000L;
        this.defaultLimit = 4;
        this.liveNowLimit = 4;
        // The HashSet merges the four histories and the channel IDs, so a string found in both
        // FOR_YOU and POPULAR history ends up in knownQueries once.
        Set<String> keys = new HashSet<>();
        keys.addAll(ViewHistory.getInstance().
                getVideosBySection(Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal(),
                        Constants.QUERY_TYPE.FOR_YOU));
        keys.addAll(ViewHistory.getInstance().
                getVideosBySection(Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal(),
                        Constants.QUERY_TYPE.POPULAR));
        keys.addAll(ViewHistory.getInstance().
                getVideosBySection(Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal(),
                        Constants.QUERY_TYPE.PC_GAMES));
        keys.addAll(ViewHistory.getInstance().
                getVideosBySection(Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal(),
                        Constants.QUERY_TYPE.TRENDING));
        // Channel IDs are optional; a null list simply adds nothing.
        List<String> channelIds = store.getChannelIds();
        if (channelIds != null) {
            keys.addAll(channelIds);
        }
        knownQueries.clear();
        knownQueries.addAll(keys);
        // Assigned last, after knownQueries is filled, so a thread that reads the instance through
        // the volatile field also sees the filled list.
        instance = this;
    }

    /**
     * Search-only constructor: store, searchFragment and every limit stay null or zero,
     * knownQueries stays empty and the singleton is not published. Search still gets results
     * because startFetch forces a limit of 10 for search filters.
     */
    public YoutubeDiscovery(ExecutorService executor, Context context) {
        this.executor = executor;
        this.appContext = context;
    }

    /**
     * Returns the most recent instance built with the store-backed constructor, or null if there
     * is none.
     */
    public static YoutubeDiscovery getInstance(){
        return instance;
    }

    /**
     * Must be called before fetchSearchVideos or fetchSearchLiveVideos, because their callbacks
     * write into this fragment.
     */
    public void setSearchFragment(SearchResultsFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    /**
     * Starts a single search with an empty key and the query as the search term, and startFetch
     * forces 10 results. Results are appended to the fragment's youtubeVideos list, which is
     * created on first use, and onSearchComplete is reported whether videos arrive or not.
     */
    public void fetchSearchVideos(String query) {
        AppLog.debug("GameLive-YouTubeSearchResults", " updateYoutubeSearchVideosList  called");
        startFetch("", query, new FetchCallback() {
            @Override
            public void onLoaded(List<VideoInfo> result) {
                synchronized (YoutubeDiscovery.this) {
                    int size = result.size();
                    for (int i = 0; i < size; i++) {
                        VideoInfo videoInfo = result.get(i);
                        // The copy passes the search query as the thirteenth argument; every other
                        // argument comes from the fetched VideoInfo.
                        VideoInfo bannerItems = new VideoInfo(
                                videoInfo.getGameId(),
                                videoInfo.getVideoId(),
                                videoInfo.getPublishedDate(),
                                videoInfo.getTitle(),
                                videoInfo.getThumbnailUrl(),
                                videoInfo.getChannelTitle(),
                                videoInfo.isLive(),
                                videoInfo.getDuration2(),
                                videoInfo.getViewCount(),
                                videoInfo.getLikeCount(),
                                videoInfo.getCommentCount(),
                                videoInfo.getPublishedAt(),
                                query,
                                videoInfo.getDefaultAudioLanguage(),
                                videoInfo.getMemo()
                        );
                        if (searchFragment.youtubeVideos == null) {
                            searchFragment.youtubeVideos = new ArrayList<>();
                        }
                        searchFragment.youtubeVideos.add(bannerItems);
                    }
                    // Reported once per fetch, after the whole batch is appended, so the fragment
                    // sees every result at once.
                    searchFragment.onSearchComplete(Constants.QUERY_TYPE.SEARCH_VIDEOS, Constants.SEARCH_SOURCE.YOUTUBE);
                }
            }

            @Override
            public void onEmpty() {
                synchronized (YoutubeDiscovery.this) {
                    searchFragment.onSearchComplete(Constants.QUERY_TYPE.SEARCH_VIDEOS, Constants.SEARCH_SOURCE.YOUTUBE);
                }
            }
        }, Constants.QUERY_TYPE.SEARCH_VIDEOS);
    }



    /**
     * Same flow as fetchSearchVideos, but it uses the SEARCH_LIVE filter, appends to
     * youtubeLiveItems and reports SEARCH_LIVE completion.
     */
    public void fetchSearchLiveVideos(String query) {
        AppLog.debug("GameLive-YouTubeSearchResults", " updateYoutubeSearchLiveVideosList  called");
        startFetch("", query, new FetchCallback() {
            @Override
            public void onLoaded(List<VideoInfo> result) {
                synchronized (YoutubeDiscovery.this) {
                    int size = result.size();
                    for (int i = 0; i < size; i++) {
                        VideoInfo videoInfo = result.get(i);
                        VideoInfo bannerItems = new VideoInfo(
                                videoInfo.getGameId(),
                                videoInfo.getVideoId(),
                                videoInfo.getPublishedDate(),
                                videoInfo.getTitle(),
                                videoInfo.getThumbnailUrl(),
                                videoInfo.getChannelTitle(),
                                videoInfo.isLive(),
                                videoInfo.getDuration2(),
                                videoInfo.getViewCount(),
                                videoInfo.getLikeCount(),
                                videoInfo.getCommentCount(),
                                videoInfo.getPublishedAt(),
                                query,
                                videoInfo.getDefaultAudioLanguage(),
                                videoInfo.getMemo()
                        );
                        if (searchFragment.youtubeLiveItems == null) {
                            searchFragment.youtubeLiveItems = new ArrayList<>();
                        }
                        searchFragment.youtubeLiveItems.add(bannerItems);
                    }
                    searchFragment.onSearchComplete(Constants.QUERY_TYPE.SEARCH_LIVE, Constants.SEARCH_SOURCE.YOUTUBE);
                }
            }

            @Override
            public void onEmpty() {
                synchronized (YoutubeDiscovery.this) {
                    searchFragment.onSearchComplete(Constants.QUERY_TYPE.SEARCH_LIVE, Constants.SEARCH_SOURCE.YOUTUBE);
                }
            }
        }, Constants.QUERY_TYPE.SEARCH_LIVE);
    }

    /**
     * Fills the For You section. Within the TTL, it returns without notifying if the store already
     * holds videos, or restores the cached list and reports the section. If both are absent, it
     * falls through to a fresh fetch without restamping the time. When the TTL has expired,
     * isFetchDue has already stamped the current time, so the cache entry is dropped and new
     * fetches start.
     */
    public void fetchForYouVideos() {
        AppLog.debug("GameLive-YouTubeSearchResults", " updateYoutubeForYouVideosList  called");
        if (!isFetchDue(Constants.QUERY_TYPE.FOR_YOU, forYouTtl)) {
            synchronized (this) {
                if (store.getYoutubeForYouVideos() != null && !store.getYoutubeForYouVideos().isEmpty()) {
                    AppLog.debug("GameLive-YouTubeSearchResults", "Returning non empty result " + Constants.QUERY_TYPE.FOR_YOU.name());
                    return;
                }
            }
            // The unchecked cast relies on this key being written in this class only with the
            // store's For You list.
            List<VideoInfo> resultObj = (List<VideoInfo>) ObjectCache.getObject("recc_yt_list");
            synchronized (this) {
                if (resultObj != null) {
                    store.setYoutubeForYouVideos(resultObj);
                    AppLog.debug("GameLive-YouTubeSearchResults", "Returning cached result for list of type " + Constants.QUERY_TYPE.FOR_YOU.name());
                    store.onSectionLoaded(Constants.QUERY_TYPE.FOR_YOU, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                    return;
                }
            }
        }
        // Drops the old entry so that, within this class, the key is rewritten only once the whole
        // new batch has finished.
        ObjectCache.removeObject("recc_yt_list");
        // For You draws its games from the same live-games list that fetchLiveVideos uses.
        List<GameListItem> items = GameListCrawler.getLiveGames();
        // Example: ten live games with forYouLimit 3 keep the first three, plus any later game
        // whose name is in knownQueries.
        items = filterDiscoveryItems(items, forYouLimit);
        int size = 0;
        if (items != null && !items.isEmpty()) {
            size = items.size();
        }
        // Reset before any fetch starts so the callbacks of this batch count up from zero.
        forYouDone = 0;
        // A null or empty filtered list reports the section at once, because with no fetches
        // started no callback would ever report it.
        if (size < 1) {
            synchronized (this) {
                store.onSectionLoaded(Constants.QUERY_TYPE.FOR_YOU, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
            }
        } else {
            for (int i = 0; i < size; i++) {
                GameListItem item = items.get(i);
                // Batch size captured for the callbacks: with 3 games, the section completes on
                // the third callback, whether that was onLoaded or onEmpty.
                int count = size;
                startFetch(item.getPackageName(), item.getGameName(), new FetchCallback() {
                    @Override
                    public void onLoaded(List<VideoInfo> result) {
                        synchronized (YoutubeDiscovery.this) {
                            int size = result.size();
                            for (int i = 0; i < size; i++) {
                                VideoInfo videoInfo = result.get(i);
                                // The copy carries the game name as the thirteenth argument, so
                                // each entry is tagged with the game whose fetch produced it.
                                VideoInfo bannerItems = new VideoInfo(
                                        videoInfo.getGameId(),
                                        videoInfo.getVideoId(),
                                        videoInfo.getPublishedDate(),
                                        videoInfo.getTitle(),
                                        videoInfo.getThumbnailUrl(),
                                        videoInfo.getChannelTitle(),
                                        videoInfo.isLive(),
                                        videoInfo.getDuration2(),
                                        videoInfo.getViewCount(),
                                        videoInfo.getLikeCount(),
                                        videoInfo.getCommentCount(),
                                        videoInfo.getPublishedAt(),
                                        item.getGameName(),
                                        videoInfo.getDefaultAudioLanguage(),
                                        videoInfo.getMemo()
                                );
                                // Appends to whatever list the store currently holds for the
                                // section.
                                store.getYoutubeForYouVideos().add(bannerItems);
                            }
                            // Counting in both onLoaded and onEmpty lets empty or failed fetches
                            // still move the section toward completion.
                            forYouDone++;
                            if (forYouDone == count) {
                                // Caches the finished list for later calls within the TTL, then
                                // notifies the store that the section is ready.
                                ObjectCache.putObject("recc_yt_list", store.getYoutubeForYouVideos());
                                store.onSectionLoaded(Constants.QUERY_TYPE.FOR_YOU, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                            }
                        }
                    }

                    @Override
                    public void onEmpty() {
                        synchronized (YoutubeDiscovery.this) {
                            forYouDone++;
                            if (forYouDone == count) {
                                ObjectCache.putObject("recc_yt_list", store.getYoutubeForYouVideos());
                                store.onSectionLoaded(Constants.QUERY_TYPE.FOR_YOU, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                            }
                        }
                    }
                }, Constants.QUERY_TYPE.FOR_YOU);
            }
        }
    }


    /**
     * Same flow as fetchForYouVideos for the Trending section, using getTrendingGames,
     * trendingLimit, the trendingDone counter and the cache key tren_yt_list.
     */
    public void fetchTrendingVideos() {
        AppLog.debug("GameLive-YouTubeSearchResults", " updateYoutubeForYouVideosList  called");
        if (!isFetchDue(Constants.QUERY_TYPE.TRENDING, trendingTtl)) {
            synchronized (this) {
                if (store.getYoutubeTrendingVideos() != null && !store.getYoutubeTrendingVideos().isEmpty()) {
                    AppLog.debug("GameLive-YouTubeSearchResults", "Returning non empty result " + Constants.QUERY_TYPE.TRENDING.name());
                    return;
                }
            }
            List<VideoInfo> resultObj = (List<VideoInfo>) ObjectCache.getObject("tren_yt_list");
            synchronized (this) {
                if (resultObj != null) {
                    store.setYoutubeTrendingVideos(resultObj);
                    AppLog.debug("GameLive-YouTubeSearchResults", "Returning cached result for list of type " + Constants.QUERY_TYPE.TRENDING.name());
                    store.onSectionLoaded(Constants.QUERY_TYPE.TRENDING, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                    return;
                }
            }
        }
        ObjectCache.removeObject("tren_yt_list");
        List<GameListItem> items = GameListCrawler.getTrendingGames();
        items = filterDiscoveryItems(items, trendingLimit);
        int size = 0;
        if (items != null && !items.isEmpty()) {
            size = items.size();
        }
        trendingDone = 0;
        if (size < 1) {
            synchronized (this) {
                store.onSectionLoaded(Constants.QUERY_TYPE.TRENDING, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
            }
        } else {
            for (int i = 0; i < size; i++) {
                GameListItem item = items.get(i);
                int count = size;
                startFetch(item.getPackageName(), item.getGameName(), new FetchCallback() {
                    @Override
                    public void onLoaded(List<VideoInfo> result) {
                        synchronized (YoutubeDiscovery.this) {
                            int size = result.size();
                            for (int i = 0; i < size; i++) {
                                VideoInfo videoInfo = result.get(i);
                                VideoInfo bannerItems = new VideoInfo(
                                        videoInfo.getGameId(),
                                        videoInfo.getVideoId(),
                                        videoInfo.getPublishedDate(),
                                        videoInfo.getTitle(),
                                        videoInfo.getThumbnailUrl(),
                                        videoInfo.getChannelTitle(),
                                        videoInfo.isLive(),
                                        videoInfo.getDuration2(),
                                        videoInfo.getViewCount(),
                                        videoInfo.getLikeCount(),
                                        videoInfo.getCommentCount(),
                                        videoInfo.getPublishedAt(),
                                        item.getGameName(),
                                        videoInfo.getDefaultAudioLanguage(),
                                        videoInfo.getMemo()
                                );
                                store.getYoutubeTrendingVideos().add(bannerItems);
                            }
                            trendingDone++;
                            if (trendingDone == count) {
                                ObjectCache.putObject("tren_yt_list", store.getYoutubeTrendingVideos());
                                store.onSectionLoaded(Constants.QUERY_TYPE.TRENDING, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                            }
                        }
                    }

                    @Override
                    public void onEmpty() {
                        synchronized (YoutubeDiscovery.this) {
                            trendingDone++;
                            if (trendingDone == count) {
                                ObjectCache.putObject("tren_yt_list", store.getYoutubeTrendingVideos());
                                store.onSectionLoaded(Constants.QUERY_TYPE.TRENDING, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                            }
                        }
                    }
                }, Constants.QUERY_TYPE.TRENDING);
            }
        }
    }

    /**
     * Same flow for the Live Now section, using getLiveGames, liveDone and live_yt_list; each game
     * gets liveNowLimit results unless its name is a known query.
     */
    public void fetchLiveVideos() {
        AppLog.debug("GameLive-YouTubeSearchResults", " updateYoutubeLiveVideosList called");
        if (!isFetchDue(Constants.QUERY_TYPE.LIVE_NOW, liveTtl)) {
            synchronized (this) {
                if (store.getYoutubeLiveNowVideos() != null && !store.getYoutubeLiveNowVideos().isEmpty()) {
                    AppLog.debug("GameLive-YouTubeSearchResults", "Returning non empty result " + Constants.QUERY_TYPE.LIVE_NOW.name());
                    return;
                }
            }
            List<VideoInfo> resultObj = (List<VideoInfo>) ObjectCache.getObject("live_yt_list");
            synchronized (this) {
                if (resultObj != null) {
                    store.setYoutubeLiveNowVideos(resultObj);
                    AppLog.debug("GameLive-YouTubeSearchResults", "Returning cached result for list of type " + Constants.QUERY_TYPE.LIVE_NOW.name());
                    store.onSectionLoaded(Constants.QUERY_TYPE.LIVE_NOW, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                    return;
                }
            }
        }
        ObjectCache.removeObject("live_yt_list");
        List<GameListItem> items = GameListCrawler.getLiveGames();
        items = filterDiscoveryItems(items, liveLimit);
        int size = 0;
        if (items != null && !items.isEmpty()) {
            size = items.size();
        }
        liveDone = 0;
        if (size < 1) {
            synchronized (this) {
                store.onSectionLoaded(Constants.QUERY_TYPE.LIVE_NOW, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
            }
        } else {
            for (int i = 0; i < size; i++) {
                GameListItem item = items.get(i);
                int count = size;
                startFetch(item.getPackageName(), item.getGameName(), new FetchCallback() {
                    @Override
                    public void onLoaded(List<VideoInfo> result) {
                        synchronized (YoutubeDiscovery.this) {
                            int size = result.size();
                            for (int i = 0; i < size; i++) {
                                VideoInfo videoInfo = result.get(i);
                                VideoInfo bannerItems = new VideoInfo(
                                        videoInfo.getGameId(),
                                        videoInfo.getVideoId(),
                                        videoInfo.getPublishedDate(),
                                        videoInfo.getTitle(),
                                        videoInfo.getThumbnailUrl(),
                                        videoInfo.getChannelTitle(),
                                        videoInfo.isLive(),
                                        videoInfo.getDuration2(),
                                        videoInfo.getViewCount(),
                                        videoInfo.getLikeCount(),
                                        videoInfo.getCommentCount(),
                                        videoInfo.getPublishedAt(),
                                        item.getGameName(),
                                        videoInfo.getDefaultAudioLanguage(),
                                        videoInfo.getMemo()
                                );
                                store.getYoutubeLiveNowVideos().add(bannerItems);
                            }
                            liveDone++;
                            if (liveDone == count) {
                                ObjectCache.putObject("live_yt_list", store.getYoutubeLiveNowVideos());
                                store.onSectionLoaded(Constants.QUERY_TYPE.LIVE_NOW, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                            }
                        }
                    }

                    @Override
                    public void onEmpty() {
                        synchronized (YoutubeDiscovery.this) {
                            liveDone++;
                            if (liveDone == count) {
                                ObjectCache.putObject("live_yt_list", store.getYoutubeLiveNowVideos());
                                store.onSectionLoaded(Constants.QUERY_TYPE.LIVE_NOW, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                            }
                        }
                    }
                }, Constants.QUERY_TYPE.LIVE_NOW);
            }
        }
    }

    /**
     * Same flow for the Popular section, using getPopularGames, popularLimit, popularDone and the
     * cache key pops_yt_list.
     */
    public void fetchPopularVideos() {
        AppLog.debug("GameLive-YouTubeSearchResults", " updateYoutubePopularVideosList  called");
        if (!isFetchDue(Constants.QUERY_TYPE.POPULAR, popularTtl)) {
            synchronized (this) {
                if (store.getYoutubePopularVideos() != null && !store.getYoutubePopularVideos().isEmpty()) {
                    AppLog.debug("GameLive-YouTubeSearchResults", "Returning non empty result " + Constants.QUERY_TYPE.POPULAR.name());
                    return;
                }
            }
            List<VideoInfo> resultObj = (List<VideoInfo>) ObjectCache.getObject("pops_yt_list");
            synchronized (this) {
                if (resultObj != null) {
                    store.setYoutubePopularVideos(resultObj);
                    AppLog.debug("GameLive-YouTubeSearchResults", "Returning cached result for list of type " + Constants.QUERY_TYPE.POPULAR.name());
                    store.onSectionLoaded(Constants.QUERY_TYPE.POPULAR, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                    return;
                }
            }
        }
        ObjectCache.removeObject("pops_yt_list");
        List<GameListItem> items = GameListCrawler.getPopularGames();
        items = filterDiscoveryItems(items, popularLimit);
        int size = 0;
        if (items != null && !items.isEmpty()) {
            size = items.size();
        }
        popularDone = 0;
        if (size < 1) {
            synchronized (this) {
                store.onSectionLoaded(Constants.QUERY_TYPE.POPULAR, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
            }
        } else {
            for (int i = 0; i < size; i++) {
                GameListItem item = items.get(i);
                int count = size;
                startFetch(item.getPackageName(), item.getGameName(), new FetchCallback() {
                    @Override
                    public void onLoaded(List<VideoInfo> result) {
                        synchronized (YoutubeDiscovery.this) {
                            int size = result.size();
                            for (int i = 0; i < size; i++) {
                                VideoInfo videoInfo = result.get(i);
                                VideoInfo bannerItems = new VideoInfo(
                                        videoInfo.getGameId(),
                                        videoInfo.getVideoId(),
                                        videoInfo.getPublishedDate(),
                                        videoInfo.getTitle(),
                                        videoInfo.getThumbnailUrl(),
                                        videoInfo.getChannelTitle(),
                                        videoInfo.isLive(),
                                        videoInfo.getDuration2(),
                                        videoInfo.getViewCount(),
                                        videoInfo.getLikeCount(),
                                        videoInfo.getCommentCount(),
                                        videoInfo.getPublishedAt(),
                                        item.getGameName(),
                                        videoInfo.getDefaultAudioLanguage(),
                                        videoInfo.getMemo()
                                );
                                store.getYoutubePopularVideos().add(bannerItems);
                            }
                            popularDone++;
                            if (popularDone == count) {
                                ObjectCache.putObject("pops_yt_list", store.getYoutubePopularVideos());
                                store.onSectionLoaded(Constants.QUERY_TYPE.POPULAR, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                            }
                        }
                    }

                    @Override
                    public void onEmpty() {
                        synchronized (YoutubeDiscovery.this) {
                            popularDone++;
                            if (popularDone == count) {
                                ObjectCache.putObject("pops_yt_list", store.getYoutubePopularVideos());
                                store.onSectionLoaded(Constants.QUERY_TYPE.POPULAR, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                            }
                        }
                    }
                }, Constants.QUERY_TYPE.POPULAR);
            }
        }
    }

    /**
     * PC games variant: GameListCrawler supplies plain name strings, which filterQueries trims,
     * and each fetch gets a key built from its position instead of a package name.
     */
    public void fetchPcGamesVideos() {
        AppLog.debug("GameLive-YouTubeSearchResults", " updateYoutubePcGamesVideosList  called");
        if (!isFetchDue(Constants.QUERY_TYPE.PC_GAMES, pcTtl)) {
            synchronized (this) {
                if (store.getYoutubePcGamesVideos() != null && !store.getYoutubePcGamesVideos().isEmpty()) {
                    AppLog.debug("GameLive-YouTubeSearchResults", "Returning non empty result " + Constants.QUERY_TYPE.PC_GAMES.name());
                    return;
                }
            }
            List<VideoInfo> resultObj = (List<VideoInfo>) ObjectCache.getObject("pc_yt_list");
            synchronized (this) {
                if (resultObj != null) {
                    store.setYoutubePcGamesVideos(resultObj);
                    AppLog.debug("GameLive-YouTubeSearchResults", "Returning cached result for list of type " + Constants.QUERY_TYPE.PC_GAMES.name());
                    store.onSectionLoaded(Constants.QUERY_TYPE.PC_GAMES, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                    return;
                }
            }
        }
        ObjectCache.removeObject("pc_yt_list");
        List<String> items = GameListCrawler.getPcGameNames();
        items = filterQueries(items, pcLimit);
        int size = 0;
        if (items != null && !items.isEmpty()) {
            size = items.size();
        }
        pcDone = 0;
        if (size < 1) {
            synchronized (this) {
                store.onSectionLoaded(Constants.QUERY_TYPE.PC_GAMES, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
            }
        } else {
            for (int i = 0; i < size; i++) {
                // Keys run pc_games0, pc_games1 and so on, by index in the filtered list.
                String item = "pc_games" + i;
                String name = items.get(i);
                int count = size;
                // The name is both the search term and the value getFetchLimit checks against
                // knownQueries.
                startFetch(item, name, new FetchCallback() {
                    @Override
                    public void onLoaded(List<VideoInfo> result) {
                        synchronized (YoutubeDiscovery.this) {
                            int size = result.size();
                            for (int i = 0; i < size; i++) {
                                VideoInfo videoInfo = result.get(i);
                                VideoInfo bannerItems = new VideoInfo(
                                        videoInfo.getGameId(),
                                        videoInfo.getVideoId(),
                                        videoInfo.getPublishedDate(),
                                        videoInfo.getTitle(),
                                        videoInfo.getThumbnailUrl(),
                                        videoInfo.getChannelTitle(),
                                        videoInfo.isLive(),
                                        videoInfo.getDuration2(),
                                        videoInfo.getViewCount(),
                                        videoInfo.getLikeCount(),
                                        videoInfo.getCommentCount(),
                                        videoInfo.getPublishedAt(),
                                        name,
                                        videoInfo.getDefaultAudioLanguage(),
                                        videoInfo.getMemo()
                                );
                                store.getYoutubePcGamesVideos().add(bannerItems);
                            }
                            pcDone++;
                            if (pcDone == count) {
                                ObjectCache.putObject("pc_yt_list", store.getYoutubePcGamesVideos());
                                store.onSectionLoaded(Constants.QUERY_TYPE.PC_GAMES, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                            }
                        }
                    }

                    @Override
                    public void onEmpty() {
                        synchronized (YoutubeDiscovery.this) {
                            pcDone++;
                            if (pcDone == count) {
                                ObjectCache.putObject("pc_yt_list", store.getYoutubePcGamesVideos());
                                store.onSectionLoaded(Constants.QUERY_TYPE.PC_GAMES, Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                            }
                        }
                    }
                }, Constants.QUERY_TYPE.PC_GAMES);
            }
        }
    }

    /**
     * Maps each of the five sections to its own preference key and reads the stored millisecond
     * timestamp, defaulting to 0 when none is stored. Filters outside these five keep the initial
     * key.
     */
    private static long getLastFetchTime(Context context, Constants.QUERY_TYPE filter) {
        String key = "";
        if (filter == Constants.QUERY_TYPE.LIVE_NOW) {
            key = "LIVE_YT_FETCH_SUCCESS_REQUEST";
        } else if (filter == Constants.QUERY_TYPE.FOR_YOU) {
            key = "RECCOMMENDED_YT_FETCH_SUCCESS_REQUEST";
        } else if (filter == Constants.QUERY_TYPE.POPULAR) {
            key = "POPULAR_YT_FETCH_SUCCESS_REQUEST";
        } else if (filter == Constants.QUERY_TYPE.TRENDING) {
            key = "TRENDING_YT_FETCH_SUCCESS_REQUEST";
        } else if (filter == Constants.QUERY_TYPE.PC_GAMES) {
            key = "PCGAMES_YT_FETCH_SUCCESS_REQUEST";
        }
        return SharedPrefUtil.getLongPreference(context, key, 0L);
    }

    /**
     * Uses the same mapping as getLastFetchTime, so a section's read and its write always hit one
     * key.
     */
    private static void setLastFetchTime(Context context, long value, Constants.QUERY_TYPE filter) {
        String key = "";
        if (filter == Constants.QUERY_TYPE.LIVE_NOW) {
            key = "LIVE_YT_FETCH_SUCCESS_REQUEST";
        } else if (filter == Constants.QUERY_TYPE.FOR_YOU) {
            key = "RECCOMMENDED_YT_FETCH_SUCCESS_REQUEST";
        } else if (filter == Constants.QUERY_TYPE.POPULAR) {
            key = "POPULAR_YT_FETCH_SUCCESS_REQUEST";
        } else if (filter == Constants.QUERY_TYPE.TRENDING) {
            key = "TRENDING_YT_FETCH_SUCCESS_REQUEST";
        } else if (filter == Constants.QUERY_TYPE.PC_GAMES) {
            key = "PCGAMES_YT_FETCH_SUCCESS_REQUEST";
        }
        SharedPrefUtil.setLongPreference(context, key, value);
    }
    /**
     * Returns true when TimeUtil.isWithin reports that the stored stamp is outside ttl. On that
     * path it records the current time before any fetch runs and calls
     * DiscoveryUtil.setSourceEnabled for YouTube with true, so a second call within the window
     * returns false even if the first batch is still running.
     */
    private boolean isFetchDue(Constants.QUERY_TYPE filter, long ttl) {
        long lastFetchTime = getLastFetchTime(appContext, filter);
        boolean ttlExpired = !TimeUtil.isWithin(lastFetchTime, ttl);
        if (ttlExpired) {
            setLastFetchTime(appContext, System.currentTimeMillis(), filter);
            DiscoveryUtil.setSourceEnabled(Constants.DISCOVERY_SOURCE.YOUTUBE, true);
        }
        return ttlExpired;
    }

    /**
     * Checks that a locale is available, picks a result limit and starts a FetchTask. If the
     * context, resources, configuration or locale is missing, it calls onEmpty on the caller's
     * thread, which still advances a section's done counter so the section can complete.
     */
    private void startFetch(String key, String displayKey, FetchCallback callback, Constants.QUERY_TYPE filter) {
        if (appContext == null
                || appContext.getResources() == null
                || appContext.getResources().getConfiguration() == null) {
            callback.onEmpty();
            return;
        }
        // Takes the first locale of the configuration; only its country code is passed on to the
        // fetch.
        Locale loc = appContext.getResources().getConfiguration()
                .getLocales().get(0);
        if (loc == null) {
            callback.onEmpty();
            return;
        }
        // The limit is looked up by displayKey, the game name or query, not by the key.
        int limit = getFetchLimit(displayKey, filter);
        // Search filters ignore the looked-up limit and always ask for 10 results.
        if (filter == Constants.QUERY_TYPE.SEARCH_VIDEOS || filter == Constants.QUERY_TYPE.SEARCH_LIVE) {
            limit = 10;
        }
        String mCurLocaleCode = loc.getCountry();
        try {
            if (executor != null) {
                new FetchTask(key, displayKey, limit, callback, filter, mCurLocaleCode).executeOnExecutor(executor);
            }
        } catch (RejectedExecutionException ex) {
            AppLog.error("GameLive-YouTubeSearchResults", "RejectedExecutionException"+ ex);
            new FetchTask(key, displayKey, limit, callback, filter, mCurLocaleCode).execute();
        }
    }

    /**
     * Example with the store-backed constructor: a name in knownQueries gets 6, an unknown name
     * under LIVE_NOW gets 4, and any other unknown name also gets 4.
     */
    private int getFetchLimit(String key, Constants.QUERY_TYPE filter) {
        int result;
        if (knownQueries.contains(key)) {
            result = knownQueryLimit;
        } else if (filter == Constants.QUERY_TYPE.LIVE_NOW) {
            result = liveNowLimit;
        } else {
            result = defaultLimit;
        }
        return result;
    }

    /**
     * Keeps the first startIndex items, which is the section limit, then scans the rest and adds
     * those whose name is in knownQueries and not already kept. Example: names A, B, C, D and E
     * with limit 3 and D known give A, B, C, D. A null list returns null, which callers treat as
     * size zero.
     */
    private List<GameListItem> filterDiscoveryItems(List<GameListItem> queries, int startIndex) {
        if (queries == null) {
            return null;
        }
        List<GameListItem> list = new ArrayList<>();
        int size = queries.size();
        // Math.min handles lists shorter than the limit, and in that case the second loop does not
        // run because startIndex is at least size.
        int limit = Math.min(size, startIndex);
        for (int i = 0; i < limit; i++) {
            list.add(queries.get(i));
        }
        for (int i = startIndex; i < size; i++) {
            if (knownQueries.contains(queries.get(i).getGameName())
                    && !containsGame(list, queries.get(i).getGameName())) {
                list.add(queries.get(i));
            }
        }
        return list;
    }

    /**
     * Matches by game name with equals; a null name never matches.
     */
    private static boolean containsGame(List<GameListItem> list, String name) {
        for (GameListItem game : list) {
            if (name != null && name.equals(game.getGameName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * String version of filterDiscoveryItems, used for PC game names; List.contains checks
     * duplicates by equals.
     */
    private List<String> filterQueries(List<String> queries, int startIndex) {
        if (queries == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        int size = queries.size();
        int limit = Math.min(size, startIndex);
        for (int i = 0; i < limit; i++) {
            list.add(queries.get(i));
        }
        for (int i = startIndex; i < size; i++) {
            if (knownQueries.contains(queries.get(i))
                    && !list.contains(queries.get(i))) {
                list.add(queries.get(i));
            }
        }
        return list;
    }

    /**
     * startFetch and FetchTask call exactly one of these per started fetch, and the section
     * counters depend on that to reach the batch size.
     */
    interface FetchCallback {
        void onLoaded(List<VideoInfo> result);

        void onEmpty();
    }

    /**
     * Calls DiscoveryYouTubeUtil.searchVideos on a background thread and hands the list to the
     * callback from onPostExecute, which AsyncTask runs on the main thread.
     */
    private static class FetchTask extends AsyncTask<Void, Void, List<VideoInfo>> {
        /**
         * query holds the key argument from startFetch and term holds the display text, for
         * example pc_games0 and a PC game name.
         */
        private final String query;
        private final String term;
        private final int limit;
        private final Constants.QUERY_TYPE type;
        private final String country;

        FetchTask(String query, String term, int limit, FetchCallback callback, Constants.QUERY_TYPE type, String country) {
            this.query = query;
            this.term = term;
            this.limit = limit;
            this.callback = callback;
            this.type = type;
            this.country = country;
        }

        private FetchCallback callback;

        protected List<VideoInfo> loadVideos(Void... params) {
            return DiscoveryYouTubeUtil.searchVideos(query, term, limit, type, country);
        }

        /**
         * A null or empty list is reported through onEmpty and anything else through onLoaded; a
         * null callback is skipped.
         */
        protected void deliverResult(List<VideoInfo> videoInfos) {
            if (videoInfos == null || videoInfos.isEmpty()) {
                if (callback != null) {
                    callback.onEmpty();
                }
            } else if (callback != null) {
                callback.onLoaded(videoInfos);
            }
        }

        /**
         * Runs on the executor's thread; its return value is passed to onPostExecute.
         */
        @Override
        protected List<VideoInfo> doInBackground(Void... params) {
            return loadVideos(params);
        }

        @Override
        protected void onPostExecute(List<VideoInfo> videoInfos) {
            deliverResult(videoInfos);
        }
    }
}
