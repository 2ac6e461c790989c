/*
 * Builds the discovery tab. Twitch and YouTube each load five video categories (live now, for you,
 * trending, popular, PC games) and Facebook loads four of them. Every result is converted into a
 * common GameInfo and merged per category into the sections a RecyclerView shows. refreshChannel
 * drives a reload: it checks the network, resets the counters and lists, and reads the
 * viewed-video ids and game stats; requestAllData then starts fourteen background loads on a
 * shared static pool. Each load reports through onSectionLoaded, which fills that source's own
 * model and merges the converted items, deduplicated, into the combined section. When the
 * fourteenth report arrives, the combined sections are shuffled with a seed kept for an hour,
 * viewed items are moved last, and the adapter receives the data.
 */
package com.samsung.android.game.gamelive.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.samsung.android.game.gamelive.ContentFeedManager;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.VideoListPlayerActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.search.LocalFeedSearch2;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.DiscoveryUtil;
import com.samsung.android.game.gamelive.utility.NetworkUtil;
import com.samsung.android.game.gamelive.utility.PackageUtil;
import com.samsung.android.game.gamelive.utility.ObjectCache;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.SharedPrefUtil;
import com.samsung.android.game.gamelive.utility.CountFormat;
import com.samsung.android.game.gamelive.utility.TimeUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.GameInfo;
import unnamed.AnalyticsEvents;
import unnamed.AnalyticsTracker;
import unnamed.SearchResult2;
import unnamed.FacebookDiscoveryLoader;
import unnamed.GameSection;
import unnamed.DiscoveryModel;
import unnamed.LiveStreamInfo;
import unnamed.ConsentFragment;
import unnamed.VideoItemGroup;
import unnamed.SectionModels;
import unnamed.DiscoveryCards;
import unnamed.VideoSection;
import unnamed.ThemeData;
import unnamed.SectionList;
import unnamed.GenericTheme;
import unnamed.GenericThemeAdapter;

/**
 * As the adapter's callback target it receives card taps, card menu actions and section "more"
 * taps; as the click listener it handles only the retry button of the no-network view.
 */
public class DiscoveryFragment extends ConsentFragment implements View.OnClickListener, GenericThemeAdapter.ThemeAdapterCallbacks {

    private static final String TAG = "GameLive-DiscoveryFragment";
    private View rootView;
    //Cards And Themes
    private GenericThemeAdapter videoAdapter;
    private RecyclerView recyclerView;
    /**
     * YouTube model: one DiscoverySection2 per category, added by setupSections in the order
     * LIVE_NOW, FOR_YOU, TRENDING, POPULAR, PC_GAMES; findSection looks them up by query type
     * name.
     */
    private DiscoveryPage discoveryPage = new DiscoveryPage();
    /**
     * Twitch model: five TwitchSection entries in the same category order, each found by
     * findTwitchSection through its section id.
     */
    private DiscoveryState discoveryState = new DiscoveryState();
    /**
     * Facebook model: four GameSection.Entry items with no live category. The updateFacebook
     * methods address them by fixed index: 0 FOR_YOU, 1 TRENDING, 2 POPULAR, 3 PC_GAMES.
     * setupSections must keep adding them in exactly that order.
     */
    private DiscoveryModel discoveryModel = new DiscoveryModel();
    /**
     * Raw YouTube results per category. Loaders hand them in through the setters, and the update
     * methods then sort, copy and convert them.
     */
    private List<VideoInfo> youtubeForYouVideos= new ArrayList<>();
    private List<VideoInfo> youtubeTrendingVideos = new ArrayList<>();
    private List<VideoInfo> youtubeLiveNowVideos = new ArrayList<>();
    private List<VideoInfo> youtubePopularVideos = new ArrayList<>();
    private List<VideoInfo> youtubePcGamesVideos = new ArrayList<>();
    /**
     * Raw Twitch results per category. Each update method copies them into its TwitchSection and
     * converts them; a freshly fetched list is also cached in ObjectCache.
     */
    private List<TwitchStream> twitchLiveNowVideos = new ArrayList<>();
    private List<TwitchStream> twitchForYouVideos = new ArrayList<>();
    private List<TwitchStream> twitchTrendingVideos = new ArrayList<>();
    private List<TwitchStream> twitchPopularVideos = new ArrayList<>();
    private List<TwitchStream> twitchPcGamesVideos = new ArrayList<>();
    /**
     * Facebook loader, replaced by a new instance on every requestAllData call.
     */
    private FacebookDiscoveryLoader feedLoader = null;
    private List<LiveStreamInfo> facebookForYouVideos = new ArrayList<>();
    private List<LiveStreamInfo> facebookPopularVideos = new ArrayList<>();
    private List<LiveStreamInfo> facebookTrendingVideos = new ArrayList<>();
    private List<LiveStreamInfo> facebookPcGamesVideos = new ArrayList<>();

    /**
     * Combined model handed to the adapter once all loads finish. It holds one VideoSection per
     * category, in the order LIVE_NOW, FOR_YOU, POPULAR, TRENDING, PC_GAMES, each containing
     * GameInfo items from every source.
     */
    private ThemeData videoSectionHolder = new ThemeData();

    /**
     * Converted GameInfo items per category. The convert methods only append, so once two sources
     * have reported, a list holds both sources' items; clearVideoLists empties them at the start
     * of each refresh.
     */
    private List<GameInfo> forYouVideoList = new ArrayList<>();
    private List<GameInfo> trendingVideoList = new ArrayList<>();
    private List<GameInfo> liveNowVideoList = new ArrayList<>();
    private List<GameInfo> popularVideoList = new ArrayList<>();
    private List<GameInfo> pcGamesVideoList = new ArrayList<>();

    /**
     * Counts finished loads across all sources. Reaching 14 (the 5 Twitch, 5 YouTube and 4
     * Facebook loads started in requestAllData) triggers the final shuffle and display, and
     * onResume reloads while the count is below 14.
     */
    private AtomicInteger sectionsUpdatedCount = new AtomicInteger(0);
    /**
     * Per-category report counts. A count of zero marks the first report of a refresh, and that
     * report empties the combined section for the category before merging into it.
     */
    private AtomicInteger liveNowUpdateCount = new AtomicInteger(0);
    private AtomicInteger forYouUpdateCount = new AtomicInteger(0);
    private AtomicInteger popularUpdateCount = new AtomicInteger(0);
    private AtomicInteger trendingUpdateCount = new AtomicInteger(0);
    private AtomicInteger pcGamesUpdateCount = new AtomicInteger(0);
    private boolean isLoading = false;

    // Views
    private View noNetworkView, progressBar;
    /**
     * Singleton that supplies the ids of already viewed videos per source, read by
     * loadExcludedIds.
     */
    private ViewHistory configStore = ViewHistory.getInstance();

    /**
     * Availability at the last check; the next check compares against it to set networkTransition.
     */
    private NetworkState networkState;
    /**
     * Change between the last two checks. NA_TO_A makes updateNetworkViews start a reload; A_TO_NA
     * and NA_TO_NA make refreshChannel stop before loading.
     */
    private NetworkTransition networkTransition;
    /**
     * Twitch loader created in requestAllData. The Twitch update methods read its fetched flags
     * and its context, so they rely on requestAllData having run first.
     */
    private TwitchConnectionManager twitchLoader;

    private ContentFeedManager feedManager;

    /**
     * Play statistics keyed by string, read from GameHistoryManager on each refresh. channelIds is
     * derived from this map by PackageUtil.getApplicationNames and exposed through getChannelIds.
     */
    private HashMap<String, Long> channelIdMap;
    private List<String> channelIds;

    /**
     * One pool shared by every instance, accessed under the class lock in the static methods; it
     * is null while shut down.
     */
    private static ExecutorService sharedExecutor = null;
    /**
     * Viewed ids per source, reloaded on each refresh. A converted item whose id is in its
     * source's list gets a sort order of 99999 or more, which the shuffle moves to the end.
     */
    private List<String> youtubePinnedIds = new ArrayList<>();
    private List<String> twitchPinnedIds = new ArrayList<>();
    private List<String> facebookPinnedIds = new ArrayList<>();

    /**
     * Running sort order handed out by the convert methods, incremented once per converted item
     * across all sources and categories. It is reset only in onCreateView, so it keeps growing
     * across refreshes of the same view.
     */
    private int nextVideoIndex = 0;

    /**
     * Result of NetworkUtil.isNetworkAvailable as an enum, mapped by toNetworkState.
     */
    public enum NetworkState {
        NETWORK_NOT_AVAILABLE,
        NETWORK_AVAILABLE
    }

    /**
     * A stands for available and NA for not available. updateNetworkState picks one of the four
     * pairs from the previous and the current reading; NONE holds only until the first such
     * update.
     */
    public enum NetworkTransition {
        NETWORK_TRANSITION_NONE,
        NETWORK_TRANSITION_A_TO_NA,
        NETWORK_TRANSITION_NA_TO_A,
        NETWORK_TRANSITION_A_TO_A,
        NETWORK_TRANSITION_NA_TO_NA
    }

    /**
     * Only the start of a drag is acted on: each one logs an analytics event, while scroll offsets
     * and the idle state are ignored.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrolled(RecyclerView recyclerView,
                               int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView,
                                         int newState){
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE){
            }
            else if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1011);
            }
        }
    };

    /**
     * Opens the player for the tapped card, passing the whole section's data along with the tapped
     * position.
     */
    @Override
    public void onItemClick(int viewType, int pos, GameInfo genericVideoInfo, SectionModels.SectionData sectionData) {
        AppLog.debug(TAG, "onItemClick "+viewType+", pos="+pos+", genericVideoInfo="+genericVideoInfo);
        openVideoListPlayer(getContext(), sectionData, pos);
    }

    @Override
    public void onItemAction(DiscoveryCards.CardMenu.MenuAction action, GameInfo videoInfo, String queryType) {
        AppLog.debug(TAG, "onMenuItemClick "+action+", videoInfo="+videoInfo+", sectionId="+queryType);
        switch (action) {
            case SHARE:
                sendShareAnalytics(videoInfo.getSource(), queryType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onThemeClick(int pos, SectionModels.SectionData themeInfo) {
        AppLog.debug(TAG, "onMoreOptionClick " + pos + ", videoListThemeInfo=" + themeInfo+", videos size="+themeInfo.getGameInfoList().size());
        sendMoreClickAnalytics(themeInfo.getQueryType().name());
        sendSectionAnalytics(themeInfo.getQueryType());
        startActivity(GenericTheme.createVideoListIntent(getContext(), themeInfo, getClass().getSimpleName()));
    }

    /**
     * The extras carry the section, the start position and this class's simple name as trigger
     * source, under the keys the player activity reads.
     */
    private void openVideoListPlayer(Context context, SectionModels.SectionData sectionData, int pos) {
        Intent intent = new Intent(context, VideoListPlayerActivity.class);
        intent.putExtra("INTENT_EXTRA_VIDEO_THEME_INFO", sectionData);
        intent.putExtra("INTENT_EXTRA_VIDEOLIST_CURRENT_VIDEO_POSITION", pos);
        intent.putExtra("INTENT_EXTRA_VIDEO_TRIGGER_SOURCE", DiscoveryFragment.class.getSimpleName());
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreate");
        createExecutor();
        ObjectCache.init(getContext());
        feedManager = ContentFeedManager.getInstance(getContext());
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreateView");
        discoveryPage.setSectionList(new com.samsung.android.game.gamelive.discovery.SectionList());
        discoveryPage.getSectionList().setSections(new ArrayList<DiscoverySection2>());
        discoveryPage.setPageInfo(new VideoItemGroup());

        videoSectionHolder.setSections(new SectionList());
        videoSectionHolder.getSections().setSections(new ArrayList<VideoSection>());
        videoSectionHolder.setBanner(new VideoItemGroup());

        // Inflated with no parent, so the layout root gets no layout params from a container.
        rootView = inflater.inflate(R.layout.discovery_fragment_layout, null);
        progressBar = rootView.findViewById(R.id.progress_bar);

        setupSections();

        // The first reading is taken here and the transition set to NONE, so the first
        // refreshChannel compares against this reading.
        networkState = toNetworkState(NetworkUtil.isNetworkAvailable(getContext()));
        networkTransition = NetworkTransition.NETWORK_TRANSITION_NONE;
        noNetworkView = rootView.findViewById(R.id.ll_no_network);
        Button retryBtn = (Button)rootView.findViewById(R.id.text_view_retry);
        retryBtn.setOnClickListener(this);
        // Sort order numbering starts over for a new view.
        nextVideoIndex = 0;

        return rootView;
    }

    private NetworkState toNetworkState(boolean bAvailable)
    {
        return bAvailable ? NetworkState.NETWORK_AVAILABLE : NetworkState.NETWORK_NOT_AVAILABLE;
    }

    /**
     * Takes a new reading and derives the transition from the previous one. For example, offline
     * at the last check and online now gives NA_TO_A.
     */
    private void updateNetworkState()
    {
        NetworkState old = networkState;
        networkState = toNetworkState(NetworkUtil.isNetworkAvailable(getContext()));

        if (old == NetworkState.NETWORK_AVAILABLE)
        {
            if (networkState == NetworkState.NETWORK_AVAILABLE)
                networkTransition = NetworkTransition.NETWORK_TRANSITION_A_TO_A;
            else
                networkTransition = NetworkTransition.NETWORK_TRANSITION_A_TO_NA;
        }
        else
        {
            if (networkState == NetworkState.NETWORK_AVAILABLE)
                networkTransition = NetworkTransition.NETWORK_TRANSITION_NA_TO_A;
            else
                networkTransition = NetworkTransition.NETWORK_TRANSITION_NA_TO_NA;
        }
    }

    public List<String> getChannelIds(){
        return this.channelIds;
    }

    /**
     * Re-reads the network state before updating the views.
     */
    private void onNetworkChanged() {
        updateNetworkViews(true);
    }

    /**
     * With bUpdate false the last reading is reused, as onClick does after taking a reading
     * itself. When offline, the list is hidden and the consent listener shows its network error.
     * When online, only a NA_TO_A transition reloads: regaining the network refreshes once, while
     * staying online does nothing here.
     */
    private void updateNetworkViews(boolean bUpdate) {

        if (bUpdate)
            updateNetworkState();

        if (networkState == NetworkState.NETWORK_NOT_AVAILABLE)
        {
            noNetworkView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);

            if (consentListener != null) {
                consentListener.showNetworkError(true);
            }
        }
        else
        {
            noNetworkView.setVisibility(View.INVISIBLE);
            if (networkTransition == NetworkTransition.NETWORK_TRANSITION_NA_TO_A)
            {
                // refreshChannel reads the network again through onNetworkChanged. The previous
                // state is now available, so the transition becomes A_TO_A and this branch does
                // not call refreshChannel a second time.
                refreshChannel();
            }
        }
    }

    /**
     * Full reload. Worked case: retry is pressed after the device goes online. onClick sets
     * NA_TO_A and calls updateNetworkViews, which calls this method; onNetworkChanged reads again,
     * gets A_TO_A, and the reload continues. If the reading here shows no network, only the
     * progress bar is hidden.
     */
    public void refreshChannel()
    {
        AppLog.debug(TAG, "refreshChannel");
        onNetworkChanged();

        if (networkTransition == NetworkTransition.NETWORK_TRANSITION_A_TO_NA || networkTransition == NetworkTransition.NETWORK_TRANSITION_NA_TO_NA)
        {
            progressBar.setVisibility(View.GONE);
            return;
        }

        // Replacing the pool makes shutdownNow interrupt tasks from the earlier round, so the new
        // loads run on a fresh pool. The counters are replaced with new objects starting at zero.
        shutdownExecutor();
        createExecutor();
        sectionsUpdatedCount = new AtomicInteger(0);
        liveNowUpdateCount = new AtomicInteger(0);
        forYouUpdateCount = new AtomicInteger(0);
        popularUpdateCount = new AtomicInteger(0);
        trendingUpdateCount = new AtomicInteger(0);
        pcGamesUpdateCount = new AtomicInteger(0);
        isLoading  = false;
        // The lists are emptied before new results arrive, so converted items from the previous
        // round are not merged again.
        clearVideoLists();
        clearYoutubeLists();
        clearTwitchLists();
        clearFacebookLists();
        // Viewed ids must be loaded before any conversion runs, since the convert methods read
        // them to set the sort order.
        loadExcludedIds();
        channelIdMap = GameHistoryManager.getInstance(getContext()).getGamePlayStats();
        channelIds = PackageUtil.getApplicationNames(getHostActivity(), channelIdMap);
        // Starts the loads, possibly after a game list crawl. The progress bar then stays up until
        // onSectionUpdateFinish counts all 14 reports and calls showContent.
        checkViewerAndLoad();
        showProgress();
    }

    /**
     * Each setter stores a copy of the given list and ignores null, which keeps the previous list
     * in place.
     */
    public void setYoutubeForYouVideos(List<VideoInfo> videos){
        if(videos!=null)
            this.youtubeForYouVideos = new ArrayList<>(videos);

    }

    public void setYoutubeTrendingVideos(List<VideoInfo> videos){
        if(videos!=null)
            this.youtubeTrendingVideos = new ArrayList<>(videos);
    }

    public void setYoutubeLiveNowVideos(List<VideoInfo> videos){
        if(videos!=null)
            this.youtubeLiveNowVideos = new ArrayList<>(videos);
    }

    public void setYoutubePopularVideos(List<VideoInfo> videos){
        if(videos != null)
            this.youtubePopularVideos = new ArrayList<>(videos);
    }

    public void setYoutubePcGamesVideos(List<VideoInfo> videos){
        if(videos!=null)
            this.youtubePcGamesVideos = new ArrayList<>(videos);

    }

    /**
     * Each getter returns the stored list itself, not a copy; the update and clear methods mutate
     * the returned list in place.
     */
    public List<VideoInfo> getYoutubeForYouVideos(){
        return this.youtubeForYouVideos;
    }

    public List<VideoInfo> getYoutubeTrendingVideos(){
        return this.youtubeTrendingVideos;
    }

    public List<VideoInfo> getYoutubeLiveNowVideos(){
        return this.youtubeLiveNowVideos;
    }

    public List<VideoInfo> getYoutubePopularVideos(){
        return this.youtubePopularVideos;
    }

    public List<VideoInfo> getYoutubePcGamesVideos(){
        return this.youtubePcGamesVideos;
    }

    public void setTwitchLiveNowVideos(List<TwitchStream> videos){
        if(videos!=null)
            this.twitchLiveNowVideos = new ArrayList<>(videos);
    }

    public void setTwitchForYouVideos(List<TwitchStream> videos){
        if(videos!=null)
            this.twitchForYouVideos = new ArrayList<>(videos);

    }

    public void setTwitchTrendingVideos(List<TwitchStream> videos){
        if(videos!=null)
            this.twitchTrendingVideos = new ArrayList<>(videos);

    }

    public void setTwitchPopularVideos(List<TwitchStream> videos){
        if(videos!=null)
            this.twitchPopularVideos = new ArrayList<>(videos);

    }

    public void setTwitchPcGamesVideos(List<TwitchStream> videos){
        if(videos!=null)
            this.twitchPcGamesVideos = new ArrayList<>(videos);

    }

    public List<TwitchStream> getTwitchLiveNowVideos(){
        return this.twitchLiveNowVideos;
    }

    public List<TwitchStream> getTwitchForYouVideos(){
        return this.twitchForYouVideos;
    }

    public List<TwitchStream> getTwitchTrendingVideos(){
        return this.twitchTrendingVideos;
    }

    public List<TwitchStream> getTwitchPopularVideos(){
        return this.twitchPopularVideos;
    }

    public List<TwitchStream> getTwitchPcGamesVideos(){
        return this.twitchPcGamesVideos;
    }

    public void setFacebookForYouVideos(List<LiveStreamInfo> videos){
        if(videos!=null)
            this.facebookForYouVideos = new ArrayList<>(videos);
    }

    public void setFacebookPopularVideos(List<LiveStreamInfo> videos){
        if(videos!=null)
            this.facebookPopularVideos = new ArrayList<>(videos);
    }

    public void setFacebookTrendingVideos(List<LiveStreamInfo> videos){
        if(videos!=null)
            this.facebookTrendingVideos = new ArrayList<>(videos);
    }

    public void setFacebookPcGamesVideos(List<LiveStreamInfo> videos){
        if(videos!=null)
            this.facebookPcGamesVideos = new ArrayList<>(videos);
    }

    public List<LiveStreamInfo> getFacebookForYouVideos(){
        return this.facebookForYouVideos;
    }

    public List<LiveStreamInfo> getFacebookPopularVideos(){
        return this.facebookPopularVideos;
    }

    public List<LiveStreamInfo> getFacebookTrendingVideos(){
        return this.facebookTrendingVideos;
    }

    public List<LiveStreamInfo> getFacebookPcGamesVideos(){
        return this.facebookPcGamesVideos;
    }

    /**
     * Converted lists per category, which the convert and update methods append to and read.
     */
    public List<GameInfo> getForYouVideoList() {
        return forYouVideoList;
    }

    public List<GameInfo> getTrendingVideoList() {
        return trendingVideoList;
    }

    public List<GameInfo> getLiveNowVideoList() {
        return liveNowVideoList;
    }

    public List<GameInfo> getPopularVideoList() {
        return popularVideoList;
    }

    public List<GameInfo> getPcGamesVideoList() {
        return pcGamesVideoList;
    }

    /**
     * Empties the converted lists at the start of a refresh, leaving the list objects in place.
     */
    private void clearVideoLists(){

        if(getForYouVideoList()!=null)
            getForYouVideoList().clear();

        if(getLiveNowVideoList()!=null)
            getLiveNowVideoList().clear();


        if(getTrendingVideoList()!=null)
            getTrendingVideoList().clear();

        if(getPopularVideoList()!=null)
            getPopularVideoList().clear();

        if(getPcGamesVideoList()!=null)
            getPcGamesVideoList().clear();

    }

    /**
     * Empties each raw Twitch list in place. A list a setter stored is the setter's own copy, so
     * the list the loader passed in is untouched.
     */
    private void clearTwitchLists(){

        if(getTwitchLiveNowVideos()!=null)
            getTwitchLiveNowVideos().clear();
        if(getTwitchForYouVideos()!=null)
            getTwitchForYouVideos().clear();
        if(getTwitchTrendingVideos()!=null)
            getTwitchTrendingVideos().clear();
        if(getTwitchPopularVideos()!=null)
            getTwitchPopularVideos().clear();
        if(getTwitchPcGamesVideos()!=null)
            getTwitchPcGamesVideos().clear();

    }

    /**
     * Same in-place emptying for the YouTube lists.
     */
    private void clearYoutubeLists(){

         if(getYoutubeLiveNowVideos()!=null)
             getYoutubeLiveNowVideos().clear();
         if(getYoutubeForYouVideos()!=null)
             getYoutubeForYouVideos().clear();
         if(getYoutubeTrendingVideos()!=null)
             getYoutubeTrendingVideos().clear();
         if(getYoutubePopularVideos()!=null)
             getYoutubePopularVideos().clear();
         if(getYoutubePcGamesVideos()!=null)
             getYoutubePcGamesVideos().clear();
    }

    /**
     * Same in-place emptying for the Facebook lists.
     */
    private void clearFacebookLists(){

        if(getFacebookForYouVideos()!=null)
            getFacebookForYouVideos().clear();
        if(getFacebookPopularVideos()!=null)
            getFacebookPopularVideos().clear();
        if(getFacebookTrendingVideos()!=null)
            getFacebookTrendingVideos().clear();
        if(getFacebookPcGamesVideos()!=null)
            getFacebookPcGamesVideos().clear();

    }

    /**
     * Reads the viewed ids for each source, keyed by the source's ordinal. A null result gives
     * that source's items the normal sort order, because the convert methods check for null.
     */
    private void loadExcludedIds() {

        youtubePinnedIds = configStore.getViewedVideoIds(Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
        twitchPinnedIds = configStore.getViewedVideoIds(Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
        facebookPinnedIds = configStore.getViewedVideoIds(Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal());

    }


    /**
     * Returns null while the pool is shut down, for example between onPause and the next onResume.
     */
    public static synchronized ExecutorService getExecutor() {
        return sharedExecutor;
    }

    /**
     * Creates the pool only when none exists, so the calls from onCreate, onResume and
     * refreshChannel share one pool of 20 threads.
     */
    public static synchronized void createExecutor() {
        if (sharedExecutor == null)
            sharedExecutor = Executors.newFixedThreadPool(20);
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones. Clearing the field lets the next
     * createExecutor build a new pool.
     */
    private static synchronized void shutdownExecutor() {
        if(sharedExecutor != null)
        {
            sharedExecutor.shutdownNow();
            sharedExecutor = null;
        }
    }

    /**
     * Recreates the pool if it has been shut down, so a load started after onPause still gets a
     * running executor.
     */
    private ExecutorService getExecutorOrCreate()
    {
        if (sharedExecutor == null)
            createExecutor();

        return sharedExecutor;
    }

    @Override
    public void onResume() {
        AppLog.debug(TAG, "onResume");
        createExecutor();
        // 14 section loads complete a full refresh
        if (sectionsUpdatedCount.get() != 14) {
            refreshChannel();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        AppLog.debug(TAG, "onPause");
        shutdownExecutor();
        DiscoveryUtil.setOverrideEnabled(false);
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Wires the RecyclerView to the adapter and builds the four section models. Each section is
     * seeded with the current contents of its raw or converted list; the update methods then
     * replace or extend those contents as each load reports.
     */
    private void setupSections(){

        videoAdapter = GenericTheme.createAdapter(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(videoAdapter);
        recyclerView.addOnScrollListener(scrollListener);

        /**
         * Sections for YouTube videos.
         * Filled with the current lists; updated when the queries finish.
         */

        DiscoverySection2 discoverySection = new DiscoverySection2(Constants.QUERY_TYPE.LIVE_NOW.name(),
                getActivity().getString(R.string.DREAM_GLS_HEADER_LIVE_NOW),
                getActivity().getString(R.string.DREAM_GLS_DISCOVER_LIVE_GAME_VIDEOS),
                "HIGH", true, new ArrayList<VideoInfo>());

        // The live and for-you YouTube lists are sorted by view count, and trending by published
        // date, before seeding; popular and PC games keep their order.
        Collections.sort(getYoutubeLiveNowVideos(), VideoInfo.BY_VIEW_COUNT);
        discoverySection.getVideos().addAll(getYoutubeLiveNowVideos());
        discoveryPage.getSectionList().getSections().add(discoverySection);

        discoverySection = new DiscoverySection2(Constants.QUERY_TYPE.FOR_YOU.name(),
                getActivity().getString(R.string.DREAM_GLS_HEADER_RECOMMENDED_VIDEOS),
                getActivity().getString(R.string.DREAM_GLS_DISCOVER_RELATED_GAME_VIDEOS),
                "HIGH", false, new ArrayList<VideoInfo>());

        Collections.sort(getYoutubeForYouVideos(), VideoInfo.BY_VIEW_COUNT);
        discoverySection.getVideos().addAll(getYoutubeForYouVideos());
        discoveryPage.getSectionList().getSections().add(discoverySection);

        discoverySection = new DiscoverySection2(Constants.QUERY_TYPE.TRENDING.name(),
                getActivity().getString(R.string.DREAM_GLS_HEADER_TRENDING_VIDEOS),
                getActivity().getString(R.string.DREAM_GLS_HEADER_TRENDING_VIDEOS),
                "HIGH", false, new ArrayList<VideoInfo>());

        Collections.sort(getYoutubeTrendingVideos(), VideoInfo.BY_PUBLISHED_DATE);
        discoverySection.getVideos().addAll(getYoutubeTrendingVideos());
        discoveryPage.getSectionList().getSections().add(discoverySection);

        discoverySection = new DiscoverySection2(Constants.QUERY_TYPE.POPULAR.name(),
               getActivity().getString(R.string.DREAM_GLS_HEADER_POPULAR_VIDEOS),
               getActivity().getString(R.string.DREAM_GLS_HEADER_POPULAR_VIDEOS),
               "HIGH", false, new ArrayList<VideoInfo>());
        discoverySection.getVideos().addAll(getYoutubePopularVideos());
        discoveryPage.getSectionList().getSections().add(discoverySection);

        discoverySection = new DiscoverySection2(Constants.QUERY_TYPE.PC_GAMES.name(),
               getActivity().getString(R.string.DREAM_GLS_HEADER_PC_GAME_VIDEOS),
               getActivity().getString(R.string.DREAM_GLS_HEADER_PC_GAME_VIDEOS),
               "HIGH", false, new ArrayList<VideoInfo>());
        discoverySection.getVideos().addAll(getYoutubePcGamesVideos());
        discoveryPage.getSectionList().getSections().add(discoverySection);

        /**
         * Sections for Twitch videos.
         * Filled with the current lists; updated when the queries finish.
         */

        TwitchSection twitchSection = new TwitchSection(Constants.QUERY_TYPE.LIVE_NOW.name(),
                getActivity().getString(R.string.DREAM_GLS_HEADER_LIVE_NOW),
                getActivity().getString(R.string.DREAM_GLS_DISCOVER_LIVE_GAME_VIDEOS),
                "HIGH", true, new ArrayList<TwitchStream>());
        // Each Twitch section's id is its query type name, the key findTwitchSection matches on.
        twitchSection.getStreams().addAll(getTwitchLiveNowVideos());
        discoveryState.getVideoList().getItems().add(twitchSection);

        twitchSection = new TwitchSection(Constants.QUERY_TYPE.FOR_YOU.name(),
                getActivity().getString(R.string.DREAM_GLS_HEADER_RECOMMENDED_VIDEOS),
                getActivity().getString(R.string.DREAM_GLS_DISCOVER_RELATED_GAME_VIDEOS),
                "HIGH", false, new ArrayList<TwitchStream>());
        twitchSection.getStreams().addAll(getTwitchForYouVideos());
        discoveryState.getVideoList().getItems().add(twitchSection);

        twitchSection = new TwitchSection(Constants.QUERY_TYPE.TRENDING.name(),
                getActivity().getString(R.string.DREAM_GLS_HEADER_TRENDING_VIDEOS),
                getActivity().getString(R.string.DREAM_GLS_HEADER_TRENDING_VIDEOS),
                "HIGH", false, new ArrayList<TwitchStream>());
        twitchSection.getStreams().addAll(getTwitchTrendingVideos());
        discoveryState.getVideoList().getItems().add(twitchSection);

        twitchSection = new TwitchSection(Constants.QUERY_TYPE.POPULAR.name(),
                getActivity().getString(R.string.DREAM_GLS_HEADER_POPULAR_VIDEOS),
                getActivity().getString(R.string.DREAM_GLS_HEADER_POPULAR_VIDEOS),
                "HIGH", false, new ArrayList<TwitchStream>());
        twitchSection.getStreams().addAll(getTwitchPopularVideos());
        discoveryState.getVideoList().getItems().add(twitchSection);

        twitchSection = new TwitchSection(Constants.QUERY_TYPE.PC_GAMES.name(),
                getActivity().getString(R.string.DREAM_GLS_HEADER_PC_GAME_VIDEOS),
                getActivity().getString(R.string.DREAM_GLS_HEADER_PC_GAME_VIDEOS),
                "HIGH", false, new ArrayList<TwitchStream>());
        twitchSection.getStreams().addAll(getTwitchPcGamesVideos());
        discoveryState.getVideoList().getItems().add(twitchSection);


        /**
         * Sections for FB videos.
         * Filled with the current lists; updated when the queries finish.
         */

        GameSection.Entry facebookVideoItem = new GameSection.Entry(Constants.QUERY_TYPE.FOR_YOU.name(),
                getActivity().getString(R.string.DREAM_GLS_HEADER_RECOMMENDED_VIDEOS),
                getActivity().getString(R.string.DREAM_GLS_DISCOVER_RELATED_GAME_VIDEOS),
                "HIGH", false, new ArrayList<LiveStreamInfo>());
        // Facebook has no LIVE_NOW entry, which is why four Facebook loads, not five, count toward
        // the total of 14.
        facebookVideoItem.getVideos().addAll(getFacebookForYouVideos());
        discoveryModel.getVideoList().getVideos().add(facebookVideoItem);

        facebookVideoItem = new GameSection.Entry(Constants.QUERY_TYPE.TRENDING.name(),
                getActivity().getString(R.string.DREAM_GLS_HEADER_TRENDING_VIDEOS),
                getActivity().getString(R.string.DREAM_GLS_HEADER_TRENDING_VIDEOS),
                "HIGH", false, new ArrayList<LiveStreamInfo>());
        facebookVideoItem.getVideos().addAll(getFacebookTrendingVideos());
        discoveryModel.getVideoList().getVideos().add(facebookVideoItem);

        facebookVideoItem = new GameSection.Entry(Constants.QUERY_TYPE.POPULAR.name(),
                getActivity().getString(R.string.DREAM_GLS_HEADER_POPULAR_VIDEOS),
                getActivity().getString(R.string.DREAM_GLS_HEADER_POPULAR_VIDEOS),
                "HIGH", false, new ArrayList<LiveStreamInfo>());
        facebookVideoItem.getVideos().addAll(getFacebookPopularVideos());
        discoveryModel.getVideoList().getVideos().add(facebookVideoItem);

        facebookVideoItem = new GameSection.Entry(Constants.QUERY_TYPE.PC_GAMES.name(),
                getActivity().getString(R.string.DREAM_GLS_HEADER_PC_GAME_VIDEOS),
                getActivity().getString(R.string.DREAM_GLS_HEADER_PC_GAME_VIDEOS),
                "HIGH", false, new ArrayList<LiveStreamInfo>());
        facebookVideoItem.getVideos().addAll(getFacebookPcGamesVideos());
        discoveryModel.getVideoList().getVideos().add(facebookVideoItem);

        //Setup the holder sections of the main page.
        videoSectionHolder.getSections().getSections().clear();

        // The combined sections take the QUERY_TYPE itself, which findVideoSection matches by
        // ordinal. Here TRENDING comes after POPULAR, unlike in the per-source models. Only
        // LIVE_NOW uses the live card type; every other section uses the video card.
        VideoSection videoSection = new VideoSection(Constants.QUERY_TYPE.LIVE_NOW,
                Constants.QUERY_TYPE.LIVE_NOW.getDisplayName(getContext()),
                Constants.QUERY_TYPE.LIVE_NOW.getDisplayName(getContext()),
                "HIGH", true, VideoSection.LayoutType.LIST_HORIZONTAL, VideoSection.CardType.LIVE_CARD);
        videoSection.getItems().addAll(getLiveNowVideoList());
        videoSectionHolder.getSections().getSections().add(videoSection);

        videoSection = new VideoSection(Constants.QUERY_TYPE.FOR_YOU,
                Constants.QUERY_TYPE.FOR_YOU.getDisplayName(getContext()),
                Constants.QUERY_TYPE.FOR_YOU.getDisplayName(getContext()),
                "HIGH", false, VideoSection.LayoutType.LIST_HORIZONTAL, VideoSection.CardType.VIDEO_CARD);
        videoSection.getItems().addAll(getForYouVideoList());
        videoSectionHolder.getSections().getSections().add(videoSection);


        videoSection = new VideoSection(Constants.QUERY_TYPE.POPULAR,
                Constants.QUERY_TYPE.POPULAR.getDisplayName(getContext()),
                Constants.QUERY_TYPE.POPULAR.getDisplayName(getContext()),
                "HIGH", false, VideoSection.LayoutType.LIST_HORIZONTAL, VideoSection.CardType.VIDEO_CARD);
        videoSection.getItems().addAll(getPopularVideoList());
        videoSectionHolder.getSections().getSections().add(videoSection);

        videoSection = new VideoSection(Constants.QUERY_TYPE.TRENDING,
                Constants.QUERY_TYPE.TRENDING.getDisplayName(getContext()),
                Constants.QUERY_TYPE.TRENDING.getDisplayName(getContext()),
                "HIGH", false, VideoSection.LayoutType.LIST_HORIZONTAL, VideoSection.CardType.VIDEO_CARD);
        videoSection.getItems().addAll(getTrendingVideoList());
        videoSectionHolder.getSections().getSections().add(videoSection);

        videoSection = new VideoSection(Constants.QUERY_TYPE.PC_GAMES,
                Constants.QUERY_TYPE.PC_GAMES.getDisplayName(getContext()),
                Constants.QUERY_TYPE.PC_GAMES.getDisplayName(getContext()),
                "HIGH", false, VideoSection.LayoutType.LIST_HORIZONTAL, VideoSection.CardType.VIDEO_CARD);
        videoSection.getItems().addAll(getPcGamesVideoList());
        videoSectionHolder.getSections().getSections().add(videoSection);

    }

    /**
     * Logs an error and skips loading when the YouTube model is missing; otherwise it starts the
     * requests.
     */
    private void checkViewerAndLoad() {
        if ( discoveryPage == null) {
            AppLog.error(TAG, "Invalid viewer results detected");
        } else {
            requestDataIfConnected();
        }
    }

    /**
     * If the game list crawl is incomplete, a crawl task runs on the pool first and the loads
     * start from its callback; otherwise they start at once. Connectivity is not checked here,
     * since refreshChannel checks it before calling.
     */
    void requestDataIfConnected() {
        if (GameListCrawler.isCrawlIncomplete(getContext()))
        {
            runTask(getExecutorOrCreate(), new GameListCrawler.CrawlTask.CrawlCallback() {
                @Override
                public void onCrawlFinished() {
                    requestAllData();
                }
            });
        }
        else {
            requestAllData();
        }
    }

    /**
     * Load report with updateUI and enable both false. With these values, a Twitch for-you result
     * of fewer than 10 streams triggers a further load.
     */
    public void onSectionLoaded(Constants.QUERY_TYPE queryType, int contentType) {
        onSectionUpdateFinish(queryType, false, false, contentType);
    }

    /**
     * Handles one finished load. queryType picks the category and contentType, a DISCOVERY_SOURCE
     * ordinal, picks the source. The category counter and the global count are both incremented,
     * except when the Twitch for-you update returns false.
     */
    public void onSectionUpdateFinish(Constants.QUERY_TYPE queryType, boolean updateUI, boolean enable, int contentType) {

        AppLog.debug(TAG, "updateFinish queryType=" + queryType+" source="+contentType);

        switch (queryType) {
            case LIVE_NOW:
                // This is the category's first report in the round, so the combined section is
                // emptied to drop items from the previous round; later reports add to it.
                if (liveNowUpdateCount.get() == 0) {
                    findVideoSection(Constants.QUERY_TYPE.LIVE_NOW).getItems().clear();
                }
                // LIVE_NOW has no Facebook branch, because Facebook loads no live category.
                if (contentType == Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal()) {
                    updateYoutubeLiveNow();
                } else if (contentType == Constants.DISCOVERY_SOURCE.TWITCH.ordinal()) {
                    updateTwitchLiveNow();
                }
                liveNowUpdateCount.getAndIncrement();
                break;
            case FOR_YOU:
                if (forYouUpdateCount.get() == 0) {
                    findVideoSection(Constants.QUERY_TYPE.FOR_YOU).getItems().clear();
                }
                if (contentType == Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal()) {
                    updateYoutubeForYou();
                } else if (contentType == Constants.DISCOVERY_SOURCE.TWITCH.ordinal()) {
                    // A false return means more Twitch results were requested. Returning here
                    // leaves the counters unchanged, so this section is counted only when that
                    // second result is reported.
                    if(!updateTwitchForYou(updateUI, enable)){
                        return;
                    }
                } else if (contentType == Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal()) {
                    updateFacebookForYou();
                }
                forYouUpdateCount.getAndIncrement();
                break;
            case TRENDING:
                if (trendingUpdateCount.get() == 0) {
                    findVideoSection(Constants.QUERY_TYPE.TRENDING).getItems().clear();
                }
                if (contentType == Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal()) {
                    updateYoutubeTrending();
                } else if (contentType == Constants.DISCOVERY_SOURCE.TWITCH.ordinal()) {
                    updateTwitchTrending();
                } else if (contentType == Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal()) {
                    updateFacebookTrending();
                }
                trendingUpdateCount.getAndIncrement();
                break;
            case POPULAR:
                if (popularUpdateCount.get() == 0) {
                    findVideoSection(Constants.QUERY_TYPE.POPULAR).getItems().clear();
                }
                if (contentType == Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal()) {
                    updateYoutubePopular();
                } else if (contentType == Constants.DISCOVERY_SOURCE.TWITCH.ordinal()) {
                    updateTwitchPopular();
                } else if (contentType == Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal()) {
                    updateFacebookPopular();
                }
                popularUpdateCount.getAndIncrement();
                break;
            case PC_GAMES:
                if (pcGamesUpdateCount.get() == 0) {
                    findVideoSection(Constants.QUERY_TYPE.PC_GAMES).getItems().clear();
                }
                if (contentType == Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal()) {
                    updateYoutubePcGames();
                } else if (contentType == Constants.DISCOVERY_SOURCE.TWITCH.ordinal()) {
                    updateTwitchPcGames();
                } else if (contentType == Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal()) {
                    updateFacebookPcGames();
                }
                pcGamesUpdateCount.getAndIncrement();
                break;
        }

        // Example: after 13 reports, this increment brings the count to 14 and the final step runs
        // once; a report arriving after that would make it 15 and skip the final step.
        sectionsUpdatedCount.getAndIncrement();
        AppLog.debug(TAG, "updateFinish mSectionsUpdatedCount=" + sectionsUpdatedCount);
        // all 14 section loads are done
        if (sectionsUpdatedCount.get() == 14) {
            AppLog.debug(TAG, "third update time=" + System.currentTimeMillis());
            // Shuffling runs before setData, so the adapter receives the final order.
            shuffleVideoSections();
            videoAdapter.setData(videoSectionHolder);
            showContent();

            // The override, per-source and general flags are cleared after the round, so later
            // conversions skip saving to the feed until the flags are set again.
            DiscoveryUtil.setOverrideEnabled(false);
            DiscoveryUtil.setSourceEnabled(Constants.DISCOVERY_SOURCE.YOUTUBE, false);
            DiscoveryUtil.setSourceEnabled(Constants.DISCOVERY_SOURCE.TWITCH, false);
            DiscoveryUtil.setSourceEnabled(Constants.DISCOVERY_SOURCE.FACEBOOK, false);
            DiscoveryUtil.setGeneralEnabled(false);
            // With the database setting on, the content feed is synced only when
            // TimeUtil.isWithin5Days does not accept the last upload time.
            if (SettingsManager.getInstance(getContext()).isFirebaseDbEnabled()) {
                if (!TimeUtil.isWithin5Days(feedManager.getUploadTime()))
                    feedManager.syncContentFeed();
            }
            // The local search is initialised with this fragment only after every section is
            // complete.
            LocalFeedSearch2.init(this, getContext());
        }

    }
    /**
     * Copies the Facebook for-you results into entry 0 of the Facebook model and converts them
     * onto the end of the for-you list. It then merges new items into the combined section,
     * skipping any item whose video id is null or equals one already there. Example: section ids
     * A, B and list ids B, C, null give section A, B, C.
     */
    private void updateFacebookForYou(){
        GameSection.Entry sectionVideo = discoveryModel.getVideoList().getVideos().get(0);
        if(getFacebookForYouVideos()!=null && sectionVideo !=null){
            sectionVideo.getVideos().clear();
            sectionVideo.getVideos().addAll(getFacebookForYouVideos());
            convertFacebookVideos(getFacebookForYouVideos(), getForYouVideoList(), Constants.QUERY_TYPE.FOR_YOU);
            VideoSection videoSection = findVideoSection(Constants.QUERY_TYPE.FOR_YOU);
            // The loop walks the whole converted list, including items other sources appended
            // earlier. Those are already in the section and are skipped, so each item is added
            // once.
            for (int j = 0; j < getForYouVideoList().size(); j++) {
                GameInfo videoInfo = getForYouVideoList().get(j);
                boolean found = false;
                for (int i = 0; i < videoSection.getItems().size(); i++) {
                    if (videoInfo.getVideoId() == null || videoInfo.getVideoId().equals(videoSection.getItems().get(i).getVideoId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    videoSection.getItems().add(videoInfo);
                }

            }
        }
    }

    /**
     * Same steps as the for-you update, using Facebook entry 1 and the trending lists.
     */
    private void updateFacebookTrending(){
        GameSection.Entry sectionVideo = discoveryModel.getVideoList().getVideos().get(1);
        if(sectionVideo !=null && getFacebookTrendingVideos()!=null) {
            sectionVideo.getVideos().clear();
            sectionVideo.getVideos().addAll(getFacebookTrendingVideos());
            convertFacebookVideos(getFacebookTrendingVideos(), getTrendingVideoList(), Constants.QUERY_TYPE.TRENDING);
            VideoSection videoSection = findVideoSection(Constants.QUERY_TYPE.TRENDING);
            for (int j = 0; j < getTrendingVideoList().size(); j++) {
                GameInfo videoInfo = getTrendingVideoList().get(j);
                boolean found = false;
                for (int i = 0; i < videoSection.getItems().size(); i++) {
                    if (videoInfo.getVideoId() == null || videoInfo.getVideoId().equals(videoSection.getItems().get(i).getVideoId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    videoSection.getItems().add(videoInfo);
                }

            }
        }
    }

    /**
     * Same steps, using Facebook entry 2 and the popular lists.
     */
    private void updateFacebookPopular(){
        GameSection.Entry sectionVideo = discoveryModel.getVideoList().getVideos().get(2);
        if(sectionVideo!=null && getFacebookPopularVideos()!=null){
            sectionVideo.getVideos().clear();
            sectionVideo.getVideos().addAll(getFacebookPopularVideos());
            convertFacebookVideos(getFacebookPopularVideos(), getPopularVideoList(), Constants.QUERY_TYPE.POPULAR);
            VideoSection videoSection = findVideoSection(Constants.QUERY_TYPE.POPULAR);
            for (int j = 0; j < getPopularVideoList().size(); j++) {
                GameInfo videoInfo = getPopularVideoList().get(j);
                boolean found = false;
                for (int i = 0; i < videoSection.getItems().size(); i++) {
                    if (videoInfo.getVideoId() == null || videoInfo.getVideoId().equals(videoSection.getItems().get(i).getVideoId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    videoSection.getItems().add(videoInfo);
                }

            }
        }
    }

    /**
     * Same steps, using Facebook entry 3 and the PC games lists.
     */
    private void updateFacebookPcGames(){
        GameSection.Entry sectionVideo = discoveryModel.getVideoList().getVideos().get(3);
        if(sectionVideo!=null && getFacebookPcGamesVideos()!=null){
            sectionVideo.getVideos().clear();
            sectionVideo.getVideos().addAll(getFacebookPcGamesVideos());
            convertFacebookVideos(getFacebookPcGamesVideos(), getPcGamesVideoList(), Constants.QUERY_TYPE.PC_GAMES);
            VideoSection videoSection = findVideoSection(Constants.QUERY_TYPE.PC_GAMES);
            for (int j = 0; j < getPcGamesVideoList().size(); j++) {
                GameInfo videoInfo = getPcGamesVideoList().get(j);
                boolean found = false;
                for (int i = 0; i < videoSection.getItems().size(); i++) {
                    if (videoInfo.getVideoId() == null || videoInfo.getVideoId().equals(videoSection.getItems().get(i).getVideoId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    videoSection.getItems().add(videoInfo);
                }

            }
        }
    }

    /**
     * Passing the raw list through a TreeSet ordered by VideoInfo.BY_VIEW_COUNT sorts it and
     * collapses videos the comparator ranks as equal into one. The raw list is rewritten in that
     * order before it is copied into the YouTube section and converted.
     */
    void updateYoutubeForYou(){
        DiscoverySection2 sec = findSection(Constants.QUERY_TYPE.FOR_YOU);
        if (sec != null && getYoutubeForYouVideos() != null) {
            sec.getVideos().clear();
            TreeSet treeSetvideos = new TreeSet(VideoInfo.BY_VIEW_COUNT);
            treeSetvideos.addAll(getYoutubeForYouVideos());
            getYoutubeForYouVideos().clear();
            getYoutubeForYouVideos().addAll(treeSetvideos);
            sec.getVideos().addAll(getYoutubeForYouVideos());
            convertYoutubeVideos(getYoutubeForYouVideos(), getForYouVideoList(), Constants.QUERY_TYPE.FOR_YOU);
            VideoSection videoSection = findVideoSection(Constants.QUERY_TYPE.FOR_YOU);
            // Unlike the other update methods, this one empties the combined for-you section
            // before merging. The section is then rebuilt from the converted for-you list, which
            // still holds the for-you items other sources converted earlier in the round.
            videoSection.getItems().clear();
            for (int j = 0; j < getForYouVideoList().size(); j++) {
                GameInfo videoInfo = getForYouVideoList().get(j);
                boolean found = false;
                for (int i = 0; i < videoSection.getItems().size(); i++) {
                    if (videoInfo.getVideoId() == null || videoInfo.getVideoId().equals(videoSection.getItems().get(i).getVideoId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    videoSection.getItems().add(videoInfo);
                }

            }
        }
    }

    /**
     * Same TreeSet pass and merge for trending, without emptying the combined section. The TreeSet
     * reorders the list by view count, replacing the published-date order applied in
     * setupSections.
     */
    void updateYoutubeTrending(){
        DiscoverySection2 sec = findSection(Constants.QUERY_TYPE.TRENDING);
        if (sec != null && getYoutubeTrendingVideos() != null) {
            sec.getVideos().clear();
            TreeSet treeSetvideos = new TreeSet(VideoInfo.BY_VIEW_COUNT);
            treeSetvideos.addAll(getYoutubeTrendingVideos());
            getYoutubeTrendingVideos().clear();
            getYoutubeTrendingVideos().addAll(treeSetvideos);
            sec.getVideos().addAll(getYoutubeTrendingVideos());
            convertYoutubeVideos(getYoutubeTrendingVideos(), getTrendingVideoList(), Constants.QUERY_TYPE.TRENDING);
            VideoSection videoSection = findVideoSection(Constants.QUERY_TYPE.TRENDING);
            for (int j = 0; j < getTrendingVideoList().size(); j++) {
                GameInfo videoInfo = getTrendingVideoList().get(j);
                boolean found = false;
                for (int i = 0; i < videoSection.getItems().size(); i++) {
                    if (videoInfo.getVideoId() == null || videoInfo.getVideoId().equals(videoSection.getItems().get(i).getVideoId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    videoSection.getItems().add(videoInfo);
                }

            }
        }
    }

    /**
     * Same TreeSet pass and merge for the live category, keyed by video id.
     */
    void updateYoutubeLiveNow(){
        DiscoverySection2 sec = findSection(Constants.QUERY_TYPE.LIVE_NOW);
        if (sec != null && getYoutubeLiveNowVideos() != null) {
            sec.getVideos().clear();
            TreeSet treeSetvideos = new TreeSet(VideoInfo.BY_VIEW_COUNT);
            treeSetvideos.addAll(getYoutubeLiveNowVideos());
            getYoutubeLiveNowVideos().clear();
            getYoutubeLiveNowVideos().addAll(treeSetvideos);
            sec.getVideos().addAll(getYoutubeLiveNowVideos());
            convertYoutubeVideos(getYoutubeLiveNowVideos(), getLiveNowVideoList(), Constants.QUERY_TYPE.LIVE_NOW);
            VideoSection videoSection = findVideoSection(Constants.QUERY_TYPE.LIVE_NOW);
            for (int j = 0; j < getLiveNowVideoList().size(); j++) {
                GameInfo videoInfo = getLiveNowVideoList().get(j);
                boolean found = false;
                for (int i = 0; i < videoSection.getItems().size(); i++) {
                    if (videoInfo.getVideoId() == null || videoInfo.getVideoId().equals(videoSection.getItems().get(i).getVideoId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    videoSection.getItems().add(videoInfo);
                }

            }
        }
    }

    /**
     * Same TreeSet pass and merge for the popular category.
     */
    void updateYoutubePopular(){
        DiscoverySection2 sec = findSection(Constants.QUERY_TYPE.POPULAR);
        if (sec != null && getYoutubePopularVideos() != null) {
            sec.getVideos().clear();
            TreeSet treeSetvideos = new TreeSet(VideoInfo.BY_VIEW_COUNT);
            treeSetvideos.addAll(getYoutubePopularVideos());
            getYoutubePopularVideos().clear();
            getYoutubePopularVideos().addAll(treeSetvideos);
            sec.getVideos().addAll(getYoutubePopularVideos());
            convertYoutubeVideos(getYoutubePopularVideos(), getPopularVideoList(), Constants.QUERY_TYPE.POPULAR);
            VideoSection videoSection = findVideoSection(Constants.QUERY_TYPE.POPULAR);
            for (int j = 0; j < getPopularVideoList().size(); j++) {
                GameInfo videoInfo = getPopularVideoList().get(j);
                boolean found = false;
                for (int i = 0; i < videoSection.getItems().size(); i++) {
                    if (videoInfo.getVideoId() == null || videoInfo.getVideoId().equals(videoSection.getItems().get(i).getVideoId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    videoSection.getItems().add(videoInfo);
                }

            }
        }
    }

    /**
     * Same TreeSet pass and merge for the PC games category.
     */
    void updateYoutubePcGames(){
        DiscoverySection2 sec = findSection(Constants.QUERY_TYPE.PC_GAMES);
        if (sec != null && getYoutubePcGamesVideos() != null) {
            sec.getVideos().clear();
            TreeSet treeSetvideos = new TreeSet(VideoInfo.BY_VIEW_COUNT);
            treeSetvideos.addAll(getYoutubePcGamesVideos());
            getYoutubePcGamesVideos().clear();
            getYoutubePcGamesVideos().addAll(treeSetvideos);
            sec.getVideos().addAll(getYoutubePcGamesVideos());
            convertYoutubeVideos(getYoutubePcGamesVideos(), getPcGamesVideoList(), Constants.QUERY_TYPE.PC_GAMES);
            VideoSection videoSection = findVideoSection(Constants.QUERY_TYPE.PC_GAMES);
            for (int j = 0; j < getPcGamesVideoList().size(); j++) {
                GameInfo videoInfo = getPcGamesVideoList().get(j);
                boolean found = false;
                for (int i = 0; i < videoSection.getItems().size(); i++) {
                    if (videoInfo.getVideoId() == null || videoInfo.getVideoId().equals(videoSection.getItems().get(i).getVideoId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    videoSection.getItems().add(videoInfo);
                }

            }
        }
    }
    /**
     * Linear search of the combined sections by QUERY_TYPE ordinal; returns null when no section
     * has that type.
     */
    VideoSection findVideoSection(Constants.QUERY_TYPE queryType) {
        if (videoSectionHolder != null) {
            Iterator<VideoSection> iterator = videoSectionHolder.getSections().getSections().iterator();
            while (iterator.hasNext()) {
                VideoSection sec = iterator.next();
                if (queryType.ordinal() == sec.getQueryType().ordinal()) {
                    return sec;
                }
            }
        }
        return null;
    }

    /**
     * Finds a YouTube section by comparing the query type name with getTitle(); setupSections
     * passes that name as the first constructor argument. Returns null if nothing matches.
     */
    DiscoverySection2 findSection(Constants.QUERY_TYPE queryType) {
        if (discoveryPage != null) {
            Iterator<DiscoverySection2> iterator = discoveryPage.getSectionList().getSections().iterator();
            while (iterator.hasNext()) {
                DiscoverySection2 sec = iterator.next();
                if (queryType.name().equals(sec.getTitle())) {
                    return sec;
                }
            }
        }
        return null;
    }
   /**
    * Returns false only when fewer than 10 streams arrived and updateUI is false; it then asks the
    * loader for recommended videos and skips conversion. Example: 7 streams with updateUI false
    * returns false, while 7 with updateUI true, or 12 in either case, are converted, merged and
    * return true. A null list returns true without any changes, and the size check is skipped when
    * no Twitch for-you section exists.
    */
   public boolean updateTwitchForYou(boolean updateUI, boolean enable){

       if(getTwitchForYouVideos() == null){
           return true;
       }

       TwitchSection twitchSection = findTwitchSection(Constants.QUERY_TYPE.FOR_YOU);
       if(twitchSection!=null){
           twitchSection.getStreams().clear();
           twitchSection.getStreams().addAll(getTwitchForYouVideos());
           // too few results: load more and finish this section later
           if(getTwitchForYouVideos().size()<10 && !updateUI) {
               twitchLoader.loadRecommendedVideos();
               return false;
           }

       }

       // After a fresh fetch, the request time is stored and the list is cached in ObjectCache
       // under its key.
       if (twitchLoader.getForYouFetched()) {
           TwitchConnectionManager.setSuccessRequestTime(twitchLoader.getContext(), System.currentTimeMillis(), Constants.QUERY_TYPE.FOR_YOU);
           ObjectCache.putObject("twitch_related_stream", getTwitchForYouVideos());
       }
       convertTwitchVideos(getTwitchForYouVideos(), getForYouVideoList(), Constants.QUERY_TYPE.FOR_YOU);
       VideoSection videoSection = findVideoSection(Constants.QUERY_TYPE.FOR_YOU);
       for (int j = 0; j < getForYouVideoList().size(); j++) {
           GameInfo videoInfo = getForYouVideoList().get(j);
           boolean found = false;
           for (int i = 0; i < videoSection.getItems().size(); i++) {
               if (videoInfo.getVideoId() == null || videoInfo.getVideoId().equals(videoSection.getItems().get(i).getVideoId())) {
                   found = true;
                   break;
               }
           }
           if (!found) {
               videoSection.getItems().add(videoInfo);
           }

       }

       return true;
    }


   /**
    * Same steps as the for-you update but with no minimum size check: copy into the Twitch
    * section, cache a fresh fetch, convert, and merge by video id.
    */
   public void updateTwitchTrending(){

        if(getTwitchTrendingVideos() == null){
            return;
        }

       TwitchSection twitchSection = findTwitchSection(Constants.QUERY_TYPE.TRENDING);
       if(twitchSection!=null){
           twitchSection.getStreams().clear();
           twitchSection.getStreams().addAll(getTwitchTrendingVideos());
       }

       if (twitchLoader.getTrendingFetched()) {
           TwitchConnectionManager.setSuccessRequestTime(twitchLoader.getContext(), System.currentTimeMillis(), Constants.QUERY_TYPE.TRENDING);
           ObjectCache.putObject("twitch_trending_videos", getTwitchTrendingVideos());
       }
       convertTwitchVideos(getTwitchTrendingVideos(), getTrendingVideoList(), Constants.QUERY_TYPE.TRENDING);
       VideoSection videoSection = findVideoSection(Constants.QUERY_TYPE.TRENDING);
       for (int j = 0; j < getTrendingVideoList().size(); j++) {
           GameInfo videoInfo = getTrendingVideoList().get(j);
           boolean found = false;
           for (int i = 0; i < videoSection.getItems().size(); i++) {
               if (videoInfo.getVideoId() == null || videoInfo.getVideoId().equals(videoSection.getItems().get(i).getVideoId())) {
                   found = true;
                   break;
               }
           }
           if (!found) {
               videoSection.getItems().add(videoInfo);
           }

       }

    }

    /**
     * Same steps for the popular category.
     */
    public void updateTwitchPopular(){

        if(getTwitchPopularVideos() == null){
            return;
        }

        TwitchSection twitchSection = findTwitchSection(Constants.QUERY_TYPE.POPULAR);
        if(twitchSection!=null){
            twitchSection.getStreams().clear();
            twitchSection.getStreams().addAll(getTwitchPopularVideos());
        }

        if (twitchLoader.getPopularFetched()) {
            TwitchConnectionManager.setSuccessRequestTime(twitchLoader.getContext(), System.currentTimeMillis(), Constants.QUERY_TYPE.POPULAR);
            ObjectCache.putObject("twitch_popular_videos", getTwitchPopularVideos());
        }
        convertTwitchVideos(getTwitchPopularVideos(), getPopularVideoList(), Constants.QUERY_TYPE.POPULAR);
        VideoSection videoSection = findVideoSection(Constants.QUERY_TYPE.POPULAR);
        for (int j = 0; j < getPopularVideoList().size(); j++) {
            GameInfo videoInfo = getPopularVideoList().get(j);
            boolean found = false;
            for (int i = 0; i < videoSection.getItems().size(); i++) {
                if (videoInfo.getVideoId() == null || videoInfo.getVideoId().equals(videoSection.getItems().get(i).getVideoId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                videoSection.getItems().add(videoInfo);
            }

        }

    }

    /**
     * Same steps for the PC games category.
     */
    public void updateTwitchPcGames(){

        if(getTwitchPcGamesVideos() == null){
            return;
        }


        TwitchSection twitchSection = findTwitchSection(Constants.QUERY_TYPE.PC_GAMES);
        if(twitchSection!=null){
            twitchSection.getStreams().clear();
            twitchSection.getStreams().addAll(getTwitchPcGamesVideos());
        }

        if (twitchLoader.getPcGamesFetched()) {
            TwitchConnectionManager.setSuccessRequestTime(twitchLoader.getContext(), System.currentTimeMillis(), Constants.QUERY_TYPE.PC_GAMES);
            ObjectCache.putObject("twitch_pc_videos", getTwitchPcGamesVideos());
        }
        convertTwitchVideos(getTwitchPcGamesVideos(), getPcGamesVideoList(), Constants.QUERY_TYPE.PC_GAMES);
        VideoSection videoSection = findVideoSection(Constants.QUERY_TYPE.PC_GAMES);
        for (int j = 0; j < getPcGamesVideoList().size(); j++) {
            GameInfo videoInfo = getPcGamesVideoList().get(j);
            boolean found = false;
            for (int i = 0; i < videoSection.getItems().size(); i++) {
                if (videoInfo.getVideoId() == null || videoInfo.getVideoId().equals(videoSection.getItems().get(i).getVideoId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                videoSection.getItems().add(videoInfo);
            }

        }
    }

    /**
     * Unlike the other merges, live items are matched by subtitle, so two streams with the same
     * subtitle count as one. Here the cache and live request time are stored after the merge, not
     * before the conversion.
     */
    public void updateTwitchLiveNow(){

        TwitchSection twitchSection = findTwitchSection(Constants.QUERY_TYPE.LIVE_NOW);
        if (twitchSection != null) {
            twitchSection.getStreams().clear();
            twitchSection.getStreams().addAll(getTwitchLiveNowVideos());
        }
        convertTwitchVideos(getTwitchLiveNowVideos(), getLiveNowVideoList(), Constants.QUERY_TYPE.LIVE_NOW);
        VideoSection videoSection = findVideoSection(Constants.QUERY_TYPE.LIVE_NOW);
        for (int j = 0; j < getLiveNowVideoList().size(); j++) {
            GameInfo videoInfo = getLiveNowVideoList().get(j);
            boolean found = false;
            for (int i = 0; i < videoSection.getItems().size(); i++) {
                if (videoInfo.getSubtitle() == null || videoInfo.getSubtitle().equals(videoSection.getItems().get(i).getSubtitle()))
                {
                    found = true;
                    break;
                }
            }
            if (!found) {
                videoSection.getItems().add(videoInfo);
            }
        }
        if (twitchLoader.getLiveNowFetched()) {
            TwitchConnectionManager.setLiveSuccessRequestTime(twitchLoader.getContext(), System.currentTimeMillis());
            ObjectCache.putObject("twitch_live_now", getTwitchLiveNowVideos());
        }
    }

    /**
     * Returns the first Twitch section whose id equals the query type name, or null when none
     * does.
     */
    TwitchSection findTwitchSection(Constants.QUERY_TYPE queryType) {
        if (discoveryPage != null) {
            Iterator<TwitchSection> iterator = discoveryState.getVideoList().getItems().iterator();
            while (iterator.hasNext()) {
                TwitchSection sec = iterator.next();
                if (queryType.name().equals(sec.getSectionId())) {
                    return sec;
                }
            }
        }
        return null;
    }

    /**
     * Appends one GameInfo per non-null stream to toList and numbers the items with
     * nextVideoIndex. Example: an index of 40 and three unviewed streams give sort orders 40, 41
     * and 42, leaving the index at 43. A viewed, non-live stream numbered 41 would get 100040
     * instead.
     */
    private void convertTwitchVideos(List<TwitchStream> fromList, List<GameInfo> toList, Constants.QUERY_TYPE queryType) {

        if (fromList == null)
            return;

        // The feed id stored in preferences tags each item saved to the feed.
        long feedId = SharedPrefUtil.getLongPreference(getContext(), "feed_id");

        for (TwitchStream inVal : fromList) {
            if (inVal != null) {
                GameInfo outVal = new GameInfo();

                // already viewed items get a high sort order so the shuffle moves them to the end
                if (twitchPinnedIds != null && queryType != Constants.QUERY_TYPE.LIVE_NOW && twitchPinnedIds.contains(inVal.getStreamId()))
                {
                    outVal.setSortOrder(nextVideoIndex + 99999);
                } else {
                    outVal.setSortOrder(nextVideoIndex);
                }
                outVal.setTitle(inVal.getTitle());
                outVal.setChannelId((String) null);
                outVal.setChannelName(inVal.getChannelName());
                outVal.setSubtitle(inVal.getSubtitle());
                outVal.setAuthorName(inVal.getChannelName());
                outVal.setViewCount(new BigInteger(inVal.getViewerCount()));
                outVal.setLogoUrl(inVal.getLogoUrl());
                outVal.setVideoId(inVal.getStreamId());
                outVal.setThumbnailUrl(inVal.getThumbnailUrl());
                outVal.setDuration(String.valueOf(inVal.getDuration()));
                // recorded videos carry their date, as in search; the search's sort reads it
                outVal.setPublishedAt(inVal.getPublishedAt());
                outVal.setSource(Constants.DISCOVERY_SOURCE.TWITCH.ordinal());
                outVal.setCategory(inVal.getCategory());

                toList.add(outVal);

                // An item is saved to the feed when the Twitch source flag is on, or when the
                // general flag is on and the category is LIVE_NOW; both flags are read again for
                // every item.
                boolean isFirebaseDBEnabled = DiscoveryUtil.isGeneralEnabled(getContext());
                boolean isLiveSectionAdded = DiscoveryUtil.isSourceEnabled(getContext(), Constants.DISCOVERY_SOURCE.TWITCH);
                if ((isFirebaseDBEnabled && queryType == Constants.QUERY_TYPE.LIVE_NOW) || isLiveSectionAdded) {
                    SearchResult2 resultItem = new SearchResult2(feedId, outVal, queryType, "");
                    feedManager.saveVideoFeed(resultItem);
                }

                // Incremented only for non-null entries, so skipped nulls do not use up a number.
                ++nextVideoIndex;
            }
        }
    }

    /**
     * Same numbering and viewed check as the Twitch conversion, keyed by the YouTube video id. A
     * null thumbnail URL becomes an empty string and a null publish time a null start time.
     * Subtitle and category both take getExtraInfo(), and embeddable is set to true.
     */
    private void convertYoutubeVideos(List<VideoInfo> fromList, List<GameInfo> toList, Constants.QUERY_TYPE queryType) {

        if (fromList == null)
            return;

        long feedId = SharedPrefUtil.getLongPreference(getContext(), "feed_id");

        for (VideoInfo inVal : fromList) {
            if (inVal != null) {
                GameInfo outVal = new GameInfo();
                if (youtubePinnedIds != null && queryType != Constants.QUERY_TYPE.LIVE_NOW && youtubePinnedIds.contains(inVal.getVideoId())) {
                    outVal.setSortOrder(nextVideoIndex + 99999);
                }
                else {
                    outVal.setSortOrder(nextVideoIndex);
                }
                outVal.setVideoId(inVal.getVideoId());
                outVal.setChannelId(inVal.getChannelId());
                outVal.setChannelName(inVal.getChannelTitle());
                outVal.setThumbnailUrl(inVal.getThumbnailUrl() == null ? "" : inVal.getThumbnailUrl().toString());
                outVal.setTitle(inVal.getTitle());
                outVal.setSubtitle(inVal.getExtraInfo());
                outVal.setPublishedDate(inVal.getPublishedDate());
                outVal.setEmbeddable(true);
                outVal.setDuration(inVal.getDuration2());
                outVal.setViewCount(inVal.getViewCount());
                outVal.setLikeCount(inVal.getLikeCount());
                outVal.setStartTime(inVal.getPublishedAt() == null ? null : inVal.getPublishedAt().toString());
                outVal.setSource(Constants.DISCOVERY_SOURCE.YOUTUBE.ordinal());
                outVal.setAuthorName(inVal.getChannelTitle());
                outVal.setCategory(inVal.getExtraInfo());

                toList.add(outVal);

                // Only the YouTube source flag decides whether an item is saved; the extra info is
                // passed along with the saved result.
                boolean isLiveSectionAdded = DiscoveryUtil.isSourceEnabled(getContext(), Constants.DISCOVERY_SOURCE.YOUTUBE);

                if (isLiveSectionAdded) {
                    SearchResult2 resultItem = new SearchResult2(feedId, outVal, queryType, inVal.getExtraInfo());
                    feedManager.saveVideoFeed(resultItem);
                }

                ++nextVideoIndex;
            }
        }
    }
    /**
     * Same numbering as the other conversions, with the viewed check on getChannelName(). Items
     * are marked not embeddable and have no published date. The title is webUrl when present,
     * otherwise streamUrl.
     */
    private void convertFacebookVideos(List<LiveStreamInfo> fromList, List<GameInfo> toList, Constants.QUERY_TYPE queryType){

        if (fromList == null)
            return;

        long feedId = SharedPrefUtil.getLongPreference(getContext(), "feed_id");

        for (LiveStreamInfo inVal : fromList) {
            if (inVal != null) {
                GameInfo outVal = new GameInfo();
                if (facebookPinnedIds != null && queryType != Constants.QUERY_TYPE.LIVE_NOW && facebookPinnedIds.contains(inVal.getChannelName()))
                {
                    outVal.setSortOrder(nextVideoIndex + 99999);
                }
                else {
                    outVal.setSortOrder(nextVideoIndex);
                }
                // LiveStreamInfo holds the parser's fields under permuted names (see
                // FacebookGameDiscovery.parseVideo): id in channelName, the page name in
                // thumbnailUrl, the picture in id, title and description in webUrl and streamUrl,
                // created_time in ownerAvatarUrl.
                outVal.setVideoId(inVal.getChannelName());
                outVal.setChannelId((String) null);
                outVal.setChannelName(inVal.getThumbnailUrl());
                outVal.setThumbnailUrl(inVal.getId());
                outVal.setTitle((inVal.getWebUrl()!=null)?inVal.getWebUrl():inVal.getStreamUrl());
                outVal.setSubtitle(inVal.getSubtitle());
                outVal.setPublishedDate(null);
                outVal.setEmbeddable(false);
                outVal.setDuration(inVal.getDuration());
                outVal.setViewCount(inVal.getViewCount());
                outVal.setLikeCount(inVal.getLikeCount());
                outVal.setStartTime(inVal.getOwnerAvatarUrl());
                outVal.setSource(Constants.DISCOVERY_SOURCE.FACEBOOK.ordinal());
                outVal.setAuthorName(inVal.getThumbnailUrl());
                // the game whose page posted it, as the other sources set it (search reads it)
                outVal.setCategory(inVal.getSubtitle());

                toList.add(outVal);

                boolean isLiveSectionAdded = DiscoveryUtil.isSourceEnabled(getContext(), Constants.DISCOVERY_SOURCE.FACEBOOK);

                if (isLiveSectionAdded) {
                    SearchResult2 resultItem = new SearchResult2(feedId, outVal, queryType, "");
                    feedManager.saveVideoFeed(resultItem);
                }
                ++nextVideoIndex;
            }
        }
    }
    /**
     * Starts the game list crawl as an async task on the given pool, handing it the callback.
     */
    private void runTask(ExecutorService executor, GameListCrawler.CrawlTask.CrawlCallback callback)
    {
        new GameListCrawler.CrawlTask(getContext(), callback).executeOnExecutor(executor);
    }

    /**
     * Hides the progress bar and shows the list; showProgress does the reverse.
     */
    private void showContent() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Logs a tab view event carrying the device orientation ordinal.
     */
    private void sendViewAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", GameLiveUtil.getDeviceOrientation(getContext()).ordinal());
        AnalyticsTracker.logEvent("view_tab_discovery", bundle);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.text_view_retry:
                updateNetworkState();
                if (networkState == NetworkState.NETWORK_NOT_AVAILABLE) {
                    String msg = getString(R.string.DREAM_GLS_TPOP_CONNECT_TO_A_NETWORK_THEN_TRY_AGAIN);
                    GameLiveUtil.showToast(getContext(), msg);
                }

                updateNetworkViews(false);
                break;
        }
    }

    @Override
    public boolean canProceed() {
        return false;
    }

    @Override
    public void onViewReady(){
        AppLog.debug(TAG, "onFragmentFocusOut");
    }

    @Override
    public void onViewClosed(){
        AppLog.debug(TAG, "onFragmentFocusIn");
        sendViewAnalytics();
        if (noNetworkView != null && noNetworkView.getVisibility() == View.VISIBLE && consentListener != null)
            consentListener.showNetworkError(true);
    }

    /**
     * The seed stored in preferences is reused while TimeUtil.isWithinOneHour accepts the last
     * shuffle time. Otherwise, or when the stored seed is 0, a new random seed is saved together
     * with the current time. Reusing the seed gives the same shuffle for the same section
     * contents.
     */
    private void shuffleVideoSections()
        {
            long seed = SharedPrefUtil.getLongPreference(getContext(), "LAST_RANDOM_SEED");
            if (!TimeUtil.isWithinOneHour(getLastShuffleRequestTime()) || seed == 0L) {
                Random rng = new Random();
                seed = rng.nextLong();
                SharedPrefUtil.setLongPreference(getContext(), "LAST_RANDOM_SEED", seed);
                saveShuffleRequestTime(System.currentTimeMillis());
            }
            for (int i = 0; i < videoSectionHolder.getSections().getSections().size(); i++) {
                // Each section gets a new Random with the same seed, so the random sequence
                // restarts for every section.
                Collections.shuffle(videoSectionHolder.getSections().getSections().get(i).getItems(), new Random(seed));
                // move already viewed items to the end
                int count = videoSectionHolder.getSections().getSections().get(i).getItems().size();
                // Stable move of viewed items (sort order 99999 or more) to the end. k counts the
                // items examined, and j is the position of the next unexamined item, advancing
                // only when an item stays. Example: orders [5, 100003, 7] become [5, 7, 100003]: 5
                // stays, 100003 is removed and appended, then 7, now at position 1, stays.
                for (int j = 0, k = 0; k < count; k++)
                {
                    GameInfo val = videoSectionHolder.getSections().getSections().get(i).getItems().get(j);
                    if (val.getSortOrder() >= 99999) {
                        videoSectionHolder.getSections().getSections().get(i).getItems().remove(j);
                        videoSectionHolder.getSections().getSections().get(i).getItems().add(val);
                    } else {
                        j++;
                    }
                }
            }
        }

    /**
     * Time of the last seed change, read back by shuffleVideoSections.
     */
    private void saveShuffleRequestTime(long time) {
        SharedPrefUtil.setLongPreference(getContext(), "LAST_SHUFFLE_REQUEST_TIME", time);
    }

    private long getLastShuffleRequestTime() {
        return SharedPrefUtil.getLongPreference(getContext(), "LAST_SHUFFLE_REQUEST_TIME");
    }

    /**
     * Starts all 14 loads on the shared pool: five Twitch, five YouTube and four Facebook. New
     * loader objects are created on every call, and twitchLoader is kept in a field because the
     * Twitch update methods read its state.
     */
    private void requestAllData() {
        AppLog.debug(TAG, " requestData  called");

        twitchLoader = new TwitchConnectionManager(this, getExecutorOrCreate(), getContext());
        twitchLoader.loadLiveStreams();
        twitchLoader.loadForYouVideos();
        twitchLoader.loadTrendingVideos();
        twitchLoader.loadPopularVideos();
        twitchLoader.loadPcGameVideos();

        YoutubeDiscovery youtubeLoader = new YoutubeDiscovery(this, getExecutorOrCreate());
        youtubeLoader.fetchForYouVideos();
        youtubeLoader.fetchLiveVideos();
        youtubeLoader.fetchTrendingVideos();
        youtubeLoader.fetchPopularVideos();
        youtubeLoader.fetchPcGamesVideos();

        feedLoader = new FacebookDiscoveryLoader(this, getExecutorOrCreate(), getContext());
        feedLoader.loadForYou();
        feedLoader.loadPcGames();
        feedLoader.loadPopular();
        feedLoader.loadTrending();
    }


    /**
     * The parameter named queryType is a DISCOVERY_SOURCE ordinal, taken from GameInfo.getSource()
     * and used as an index into values() to name the channel event. sectionInfo is the section's
     * query type name. Two events are logged, one per category and one per channel.
     */
    private void sendShareAnalytics(int queryType, String sectionInfo) {
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", GameLiveUtil.getDeviceOrientation(getContext()).ordinal());
        AnalyticsTracker.logEvent("disc_share_catwise_" + CountFormat.toSnakeCase(sectionInfo), bundle);
        AnalyticsTracker.logEvent("disc_share_chanlwise_" + CountFormat.toSnakeCase(Constants.DISCOVERY_SOURCE.values()[queryType].name()), bundle);
    }

    /**
     * The event name is built from the section's query type name in snake case.
     */
    private void sendMoreClickAnalytics(String sectionInfo) {
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", GameLiveUtil.getDeviceOrientation(getContext()).ordinal());
        AnalyticsTracker.logEvent("disc_more_click_" + CountFormat.toSnakeCase(sectionInfo), bundle);
    }

    /**
     * Maps each category to a fixed event id; any other value logs nothing.
     */
    private void sendSectionAnalytics(Constants.QUERY_TYPE sectionInfo) {

        switch (sectionInfo) {
            case LIVE_NOW:
                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1005);
                break;
            case FOR_YOU:
                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1006);
                break;
            case TRENDING:
                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1007);
                break;
            case POPULAR:
                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1014);
                break;
            case PC_GAMES:
                AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1015);
                break;
            default:
                break;
        }
    }
}
