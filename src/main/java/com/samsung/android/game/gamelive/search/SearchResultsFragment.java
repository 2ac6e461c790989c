/*
 * Runs a search query against the selected online sources or, when none is selected, against a
 * local feed cache, and shows the merged results in a list with two sections: live items and
 * videos. onCreateView builds the empty sections, the toolbar and the list, and then calls
 * performSearch. performSearch counts the expected callbacks in pendingSearches, checks the
 * network and starts each query through runQuery. Each finished query is reported to
 * onSearchComplete, which converts that source's raw list into GameInfo items, appends them to
 * liveItems or videoItems and copies them into the matching section. The list or the empty view
 * appears only once the counter reaches zero, and the network fields shared with the retry button
 * let a tap rerun the search when connectivity returns.
 */
package com.samsung.android.game.gamelive.search;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.game.gamelive.ContentFeedManager;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.SearchResultsActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.constant.Constants.DISCOVERY_SOURCE;
import com.samsung.android.game.gamelive.constant.Constants.QUERY_TYPE;
import com.samsung.android.game.gamelive.discovery.DiscoveryFragment;
import com.samsung.android.game.gamelive.discovery.TwitchConnectionManager;
import com.samsung.android.game.gamelive.discovery.TwitchStream;
import com.samsung.android.game.gamelive.discovery.VideoInfo;
import com.samsung.android.game.gamelive.discovery.YoutubeDiscovery;
import com.samsung.android.game.gamelive.utility.CountFormat;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.NetworkUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsEvents;
import unnamed.ConsentFragment;
import unnamed.FacebookDiscoveryLoader;
import unnamed.AnalyticsTracker;
import unnamed.GameInfo;
import unnamed.LiveStreamInfo;
import unnamed.SearchCriteria;
import unnamed.SectionList;
import unnamed.ThemeData;
import unnamed.VideoSection;

/**
 * Shows the search results for live streams and videos.
 */
public class SearchResultsFragment extends ConsentFragment implements View.OnClickListener {

  /**
   * Two-state view of connectivity, produced by toNetworkStatus from NetworkUtil's answer.
   */
  public enum NetworkStatus {
    NETWORK_NOT_AVAILABLE,
    NETWORK_AVAILABLE
  }

  /**
   * The last change in networkStatus, set by updateNetworkTransition; performSearch skips its
   * queries only on A_TO_NA and NA_TO_NA.
   */
  public enum NetworkTransition {
    NETWORK_TRANSITION_NONE,
    NETWORK_TRANSITION_A_TO_NA,    /* Network lost */
    NETWORK_TRANSITION_NA_TO_A,    /* Network gained */
    NETWORK_TRANSITION_A_TO_A,     /* Network still available */
    NETWORK_TRANSITION_NA_TO_NA,   /* No network just yet */
  }

  /**
   * Root of the data handed to the adapter: a SectionList whose VideoSection list gets the live
   * section and then the video section in setupSections, and which findSection searches by query
   * type.
   */
  private ThemeData sections = new ThemeData();

  /**
   * Merged results across all sources. Each add*Results method appends to one of these lists and
   * then copies the whole list into its section, and the view is empty only when both lists are
   * empty.
   */
  public List<GameInfo> liveItems = new ArrayList<>();
  public List<GameInfo> videoItems = new ArrayList<>();

  /**
   * Number of query callbacks still expected. performSearch sets it, each onSearchComplete call
   * lowers it by one, and the list or the empty view is chosen only when it reaches zero.
   */
  public int pendingSearches = 0;

  /**
   * Raw per-source results, read by the add*Results method for that source when onSearchComplete
   * names it; nothing in this class adds to these lists.
   */
  public List<TwitchStream> twitchLiveStreams = new ArrayList<>();
  public List<TwitchStream> twitchVideoStreams = new ArrayList<>();
  public List<LiveStreamInfo> facebookVideos = new ArrayList<>();
  public List<VideoInfo> youtubeVideos = new ArrayList<>();
  public List<VideoInfo> youtubeLiveItems = new ArrayList<>();

  private SearchResultSection.SearchResultAdapter adapter;

  private SearchResultsActivity hostActivity;
  private ContentFeedManager eventBus;
  private TwitchConnectionManager twitchManager;
  private FacebookDiscoveryLoader facebookManager;
  private YoutubeDiscovery youtubeManager;
  private RecyclerView resultsView;
  private View rootView;
  private View emptyView;
  private View progressView;
  private View noNetworkView;
  private TextView tryAgainView;

  /**
   * Both start null. updateNetworkTransition treats a null previous status like
   * NETWORK_NOT_AVAILABLE, so the first check gives either NA_TO_A or NA_TO_NA.
   */
  private SearchResultsFragment.NetworkStatus networkStatus;
  private SearchResultsFragment.NetworkTransition networkTransition;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    eventBus = ContentFeedManager.getInstance(this.getContext());
    // Each of the three managers comes from its singleton or, when there is none, is built on
    // DiscoveryFragment's shared executor, which is created first if it is null; every manager
    // then gets a reference to this fragment.
    twitchManager = TwitchConnectionManager.getInstance();
    if (twitchManager == null) {
      if (DiscoveryFragment.getExecutor() == null) {
        DiscoveryFragment.createExecutor();
      }
      twitchManager = new TwitchConnectionManager(DiscoveryFragment.getExecutor(), getContext());
    }
    twitchManager.setSearchResultsFragment(this);

    facebookManager = FacebookDiscoveryLoader.getInstance();
    if (facebookManager == null) {
      if (DiscoveryFragment.getExecutor() == null) {
        DiscoveryFragment.createExecutor();
      }
      facebookManager = new FacebookDiscoveryLoader(DiscoveryFragment.getExecutor(), getContext());
    }
    facebookManager.setSearchFragment(this);

    youtubeManager = YoutubeDiscovery.getInstance();
    if (youtubeManager == null) {
      if (DiscoveryFragment.getExecutor() == null) {
        DiscoveryFragment.createExecutor();
      }
      youtubeManager = new YoutubeDiscovery(DiscoveryFragment.getExecutor(), getContext());
    }
    youtubeManager.setSearchFragment(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The section list must exist before setupSections adds to it, and setupSections must run
    // before performSearch, because the local-cache path fills the sections and calls the adapter
    // synchronously.
    sections.setSections(new SectionList());
    sections.getSections().setSections(new ArrayList<VideoSection>());
    rootView = inflater.inflate(R.layout.layout_search_results, container, false);

    progressView = rootView.findViewById(R.id.search_progress_bar);
    emptyView = rootView.findViewById(R.id.no_result);
    noNetworkView = rootView.findViewById(R.id.no_network);

    Button button = (Button) rootView.findViewById(R.id.text_view_retry);
    button.setOnClickListener(this);

    tryAgainView = (TextView) rootView.findViewById(R.id.try_again);
    tryAgainView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    hostActivity = (SearchResultsActivity) getActivity();

    // This link cancels: it finishes the task with RESULT_CANCELED, whereas the toolbar's back
    // arrow and canProceed finish it with RESULT_OK.
    tryAgainView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();
        hostActivity.setResult(Activity.RESULT_CANCELED, intent);
        hostActivity.finishAndRemoveTask();
      }
    });
    setupToolbar();
    setupSections();
    performSearch();
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onViewReady() {
  }

  @Override
  public void onViewClosed() {
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Empties the sections and every result list once the fragment is destroyed.
    clearResults();
  }

  private void clearResults() {
    sections.getSections().getSections().clear();

    if (this.videoItems != null) {
      this.videoItems.clear();
    }
    if (this.liveItems != null) {
      this.liveItems.clear();
    }
    if (this.twitchLiveStreams != null) {
      this.twitchLiveStreams.clear();
    }
    if (this.twitchVideoStreams != null) {
      this.twitchVideoStreams.clear();
    }
    if (this.facebookVideos != null) {
      this.facebookVideos.clear();
    }
    if (this.youtubeVideos != null) {
      this.youtubeVideos.clear();
    }
    if (this.youtubeLiveItems != null) {
      this.youtubeLiveItems.clear();
    }
  }


  @Override
  public boolean canProceed() {
    // Always finishes the host task with RESULT_OK and returns false.
    Intent intent = new Intent();
    hostActivity.setResult(Activity.RESULT_OK, intent);
    hostActivity.finishAndRemoveTask();
    return false;
  }

  protected void setupToolbar() {
    Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    hostActivity.setSupportActionBar(toolbar);
    ActionBar actionBar = hostActivity.getSupportActionBar();

    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    toolbar.setNavigationIcon(R.drawable.auto_mirrored_gamehome_launcher_btn_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent = new Intent();
            hostActivity.setResult(Activity.RESULT_OK, intent);
            hostActivity.finishAndRemoveTask();
          }
        }
    );
    // The query becomes the title only when the host activity has one.
    if (hostActivity.getSearchQuery() != null) {
      hostActivity.setTitle(hostActivity.getSearchQuery());
    }

    TextView mToolbarTitleTv = null;
    // Reads the support Toolbar's private title view by reflection. Any failure leaves
    // mToolbarTitleTv null, and applyTitleStyle then does nothing.
    try {
      Field mTitleTextViewField = toolbar.getClass().getDeclaredField("mTitleTextView");
      mTitleTextViewField.setAccessible(true);
      mToolbarTitleTv = (TextView) mTitleTextViewField.get(toolbar);
    } catch (Exception ignored) {
    }

    Resources res = getResources();
    // Limits for a long title: the line count at which styling starts, and the text size in pixels
    // to use from that point on.
    int limitedMaxLine = res.getInteger(R.integer.discovery_actionbar_title_max_lines);
    int textSizeForLimitedMaxLine = res.getDimensionPixelSize(R.dimen.discovery_action_bar_title_text_size_for_max_line);
    applyTitleStyle(mToolbarTitleTv, limitedMaxLine, textSizeForLimitedMaxLine);
  }

  private void setupSections() {

    adapter = SearchResultSection.newAdapter();
    resultsView = (RecyclerView) rootView.findViewById(R.id.search_list_view);
    resultsView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    resultsView.setAdapter(adapter);
    resultsView.addOnScrollListener(scrollListener);

    // The live section comes first and uses a horizontal list of live cards. It starts with
    // whatever liveItems holds, which is empty on first creation, and is refilled as results
    // arrive.
    VideoSection liveSection = new VideoSection(Constants.QUERY_TYPE.SEARCH_LIVE,
        getActivity().getString(R.string.DREAM_GLS_HEADER_LIVE_NOW),
        getActivity().getString(R.string.DREAM_GLS_DISCOVER_LIVE_GAME_VIDEOS),
        "", true, VideoSection.LayoutType.LIST_HORIZONTAL, VideoSection.CardType.LIVE_CARD);
    liveSection.getItems().addAll(this.liveItems);

    sections.getSections().getSections().add(liveSection);

    // The video section uses the same string for its title and subtitle, and a vertical list of
    // video cards.
    VideoSection videoSection
        = new VideoSection(Constants.QUERY_TYPE.SEARCH_VIDEOS, getActivity().getString(R.string.DREAM_GLS_HEADER_RECOMMENDED_VIDEOS),
        getActivity().getString(R.string.DREAM_GLS_HEADER_RECOMMENDED_VIDEOS),
        "", false, VideoSection.LayoutType.LIST_VERTICAL, VideoSection.CardType.VIDEO_CARD_VERT_LIST);

    videoSection.getItems().addAll(this.videoItems);
    sections.getSections().getSections().add(videoSection);
  }

  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      // Only the start of a user drag logs an analytics event; the idle and settling states do
      // nothing, so a fling that follows a drag is logged once.
      switch (newState) {
        case RecyclerView.SCROLL_STATE_IDLE:
          break;
        case RecyclerView.SCROLL_STATE_DRAGGING:
          AnalyticsEvents.logEventWithValue("101", AnalyticsEvents.eventId1011);
          break;
        case RecyclerView.SCROLL_STATE_SETTLING:
          break;
      }
    }
  };

  private static void applyTitleStyle(final TextView textView, final int maxLines, final int textSizeForMaxLine) {
    if (textView != null) {
      // execute the task on the UI thread
      textView.post(new Runnable() {
        @Override
        public void run() {
          // Runs after layout, so the line count reflects the wrapped title rather than the zero
          // that getLineCount returns before any layout exists.
          int lines = textView.getLineCount();
          int currentTextSize = (int) textView.getTextSize();
          // Example: with maxLines 2, a title wrapped to 3 lines at a size other than
          // textSizeForMaxLine is capped at 2 lines and set to that pixel size. A one-line title,
          // or one already at that size, is left alone.
          if (lines >= maxLines) {
            if (currentTextSize != textSizeForMaxLine) {
              textView.setMaxLines(maxLines);
              textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeForMaxLine);
            }
          }
        }
      });
    }
  }

  private void performSearch() {

    showLoading();

    // Reset before counting, so a retry starts from zero rather than from an earlier search's
    // remainder.
    this.pendingSearches = 0;
    List<String> searchQueryList = new ArrayList<>();

    if (SearchFragment.isSourceSelected(Constants.SEARCH_SOURCE.ALL)) {
      // Six expected callbacks, two per source as in the per-source branch below; runQuery settles
      // the Facebook live callback itself, straight away.
      this.pendingSearches = 6;
      // refreshNetwork has already shown the no-network view if needed. Offline, no query runs and
      // no analytics event is logged. On the first call the previous status is null, so an
      // available network gives NA_TO_A and the search goes ahead.
      refreshNetwork();
      if (networkTransition == NetworkTransition.NETWORK_TRANSITION_A_TO_NA ||
          networkTransition == NetworkTransition.NETWORK_TRANSITION_NA_TO_NA) {
        progressView.setVisibility(View.GONE);
      } else {
        runQuery(hostActivity.getSearchQuery(), Constants.SEARCH_SOURCE.ALL);
        searchQueryList.add(Constants.SEARCH_SOURCE.ALL.name());
        logSearchQuery(searchQueryList);
      }
    } else {
      // the local cache is searched only when no online source is selected
      boolean searchOnLocalCache = true;

      // two searches (live and videos) per selected source
      if (SearchFragment.isSourceSelected(Constants.SEARCH_SOURCE.YOUTUBE)) {
        // Example: with YouTube and Twitch selected, pendingSearches becomes 4 and the local cache
        // is not searched.
        this.pendingSearches += 2;
        searchOnLocalCache = false;
      }
      if (SearchFragment.isSourceSelected(Constants.SEARCH_SOURCE.TWITCH)) {
        this.pendingSearches += 2;
        searchOnLocalCache = false;
      }
      if (SearchFragment.isSourceSelected(Constants.SEARCH_SOURCE.FACEBOOK)) {
        this.pendingSearches += 2;
        searchOnLocalCache = false;
      }

      // Connectivity is checked only for online sources; a local-cache search runs offline.
      if (!searchOnLocalCache) {
        refreshNetwork();
        if (networkTransition == NetworkTransition.NETWORK_TRANSITION_A_TO_NA ||
           networkTransition == NetworkTransition.NETWORK_TRANSITION_NA_TO_NA) {
          progressView.setVisibility(View.GONE);
          return;
        }
      }

      // Queries start in the order YouTube, Twitch, Facebook, and each source's name is recorded
      // for the analytics event.
      if (SearchFragment.isSourceSelected(Constants.SEARCH_SOURCE.YOUTUBE)) {
        runQuery(hostActivity.getSearchQuery(), Constants.SEARCH_SOURCE.YOUTUBE);
        searchQueryList.add(Constants.SEARCH_SOURCE.YOUTUBE.name());
      }
      if (SearchFragment.isSourceSelected(Constants.SEARCH_SOURCE.TWITCH)) {
        runQuery(hostActivity.getSearchQuery(), Constants.SEARCH_SOURCE.TWITCH);
        searchQueryList.add(Constants.SEARCH_SOURCE.TWITCH.name());
      }
      if (SearchFragment.isSourceSelected(Constants.SEARCH_SOURCE.FACEBOOK)) {
        runQuery(hostActivity.getSearchQuery(), Constants.SEARCH_SOURCE.FACEBOOK);
        searchQueryList.add(Constants.SEARCH_SOURCE.FACEBOOK.name());
      }

      // With no source selected, the local search is finished on the spot: showResults reads its
      // matches back right away, and pendingSearches stays at 0.
      if (searchOnLocalCache) {
        LocalFeedSearch2.search(hostActivity.getSearchQuery());
        searchQueryList.add("LOCAL");
        showResults();
      }

      logSearchQuery(searchQueryList);
    }
  }

  /**
   * Joins the source names with underscores and drops the trailing one, so YOUTUBE and TWITCH give
   * YOUTUBE_TWITCH. The result is snake-cased, prefixed with search_query_ and logged with the
   * device orientation's ordinal. The list must be non-empty, or deleteCharAt(-1) throws;
   * performSearch always adds at least one name before calling this.
   */
  private void logSearchQuery(List<String> searchQueryList) {
    Bundle bundle = new Bundle();
    bundle.putInt("orientation", GameLiveUtil.getDeviceOrientation(getContext()).ordinal());
    StringBuilder sb = new StringBuilder("");
    for(String query : searchQueryList) {
      sb.append(query).append("_");
    }
    sb.deleteCharAt(sb.length() - 1);
    AnalyticsTracker.logEvent("search_query_" + CountFormat.toSnakeCase(sb.toString()), bundle);
  }

  /**
   * Used only by the local-cache path. It appends the cached matches, hands the sections to the
   * adapter and at once chooses between the empty view and the list, because no callbacks are
   * pending.
   */
  private void showResults() {
    addCachedLiveResults();
    addCachedVideoResults();

    adapter.setData(this.sections);

    if (liveItems.size() == 0 && videoItems.size() == 0) {
      emptyView.setVisibility(View.VISIBLE);
      resultsView.setVisibility(View.GONE);
      progressView.setVisibility(View.GONE);
    } else {
      showContent();
      emptyView.setVisibility(View.GONE);
    }
    // The query and both result lists are saved through the feed manager only when the Firebase
    // database setting is on.
    if (SettingsManager.getInstance(getContext()).isFirebaseDbEnabled()) {
      eventBus.saveSearchFeed(new SearchCriteria(hostActivity.getSearchQuery(), liveItems, videoItems));
    }
  }

  /**
   * Called once for each finished query, including the Facebook live query that runQuery reports
   * itself. Example: YouTube alone sets the counter to 2. The live callback brings it to 1 and
   * only updates liveItems and its section. The video callback brings it to 0, and only then does
   * the adapter get the data and the list or the empty view show.
   */
  public void onSearchComplete(Constants.QUERY_TYPE queryType, Constants.SEARCH_SOURCE destination) {
    this.pendingSearches--;

    switch (queryType) {
      case SEARCH_LIVE:
        if (destination == Constants.SEARCH_SOURCE.YOUTUBE) {
          addYoutubeLiveResults();
        } else if (destination == Constants.SEARCH_SOURCE.TWITCH) {
          addTwitchLiveResults();
        } else if (destination == Constants.SEARCH_SOURCE.FACEBOOK) {
          addFacebookLiveResults();
        }
        break;

      case SEARCH_VIDEOS:
        if (destination == Constants.SEARCH_SOURCE.YOUTUBE) {
          addYoutubeVideoResults();
        } else if (destination == Constants.SEARCH_SOURCE.TWITCH) {
          addTwitchVideoResults();
        } else if (destination == Constants.SEARCH_SOURCE.FACEBOOK) {
          addFacebookVideoResults();
        }
        break;

      default:
        break;
    }

    // While callbacks are still pending neither branch runs, so the progress view stays up.
    if (liveItems.size() == 0 && videoItems.size() == 0 && pendingSearches == 0) {
      emptyView.setVisibility(View.VISIBLE);
      resultsView.setVisibility(View.GONE);
      progressView.setVisibility(View.GONE);
    } else if (pendingSearches == 0) {
      adapter.setData(this.sections);
      showContent();
      emptyView.setVisibility(View.GONE);
    }

    // The feed is saved once, after the last callback, so it holds every source's results.
    if (pendingSearches == 0) {
      if (SettingsManager.getInstance(getContext()).isFirebaseDbEnabled()) {
        eventBus.saveSearchFeed(new SearchCriteria(hostActivity.getSearchQuery(), liveItems, videoItems));
      }
    }

  }

  private void showContent() {
    progressView.setVisibility(View.GONE);
    resultsView.setVisibility(View.VISIBLE);
  }

  private void showLoading() {
    progressView.setVisibility(View.VISIBLE);
    resultsView.setVisibility(View.GONE);
  }

  /**
   * Converts each non-null YouTube live item into a GameInfo. A missing publish time becomes an
   * empty string, and the extra info serves as both extra info and subtitle.
   */
  private void addYoutubeLiveResults() {

    for (VideoInfo item : youtubeLiveItems) {
      if (item != null) {
        GameInfo info = new GameInfo();
        info.setVideoId(item.getVideoId());
        info.setGameId(item.getGameId());
        info.setExtraInfo(item.getExtraInfo());
        info.setPublishedAt(item.getPublishedAt() == null ? "" : item.getPublishedAt().toString());
        info.setTitle(item.getTitle());
        info.setThumbnailUrl(item.getThumbnailUrl());
        info.setChannelTitle(item.getChannelTitle());
        info.setLive(item.isLive());
        info.setDuration(item.getDuration2());
        info.setViewCount(item.getViewCount());
        info.setLikeCount(item.getLikeCount());
        info.setCommentCount(item.getCommentCount());
        info.setSource(DISCOVERY_SOURCE.YOUTUBE.ordinal());
        info.setSubtitle(item.getExtraInfo());
        info.setMemo(item.getMemo());

        liveItems.add(info);
      }
    }
    // Clearing before addAll makes the section match liveItems exactly, and liveItems already
    // holds the items from sources that finished earlier.
    VideoSection videoSection = this.findSection(QUERY_TYPE.SEARCH_LIVE);
    if (videoSection != null) {
      videoSection.getItems().clear();
      videoSection.getItems().addAll(liveItems);
    }
  }

  /**
   * Twitch live streams get no game id, a BigInteger built from the viewer count text and a
   * duration turned into a string, and are always marked live.
   */
  private void addTwitchLiveResults() {
    for (TwitchStream item : this.twitchLiveStreams) {
      if (item != null) {

        GameInfo info = new GameInfo();
        info.setTitle(item.getTitle());
        info.setGameId((String) null);
        info.setExtraInfo(item.getExtraInfo());
        info.setThumbnailUrl(item.getThumbnailUrl());
        info.setSubtitle(item.getExtraInfo());
        info.setViewCount(new BigInteger(item.getViewerCount()));
        info.setStreamerName(item.getStreamerName());
        info.setVideoId(item.getVideoId());
        info.setPublishedAt(item.getPublishedAt());
        info.setDuration(String.valueOf(item.getDuration()));
        info.setSource(DISCOVERY_SOURCE.TWITCH.ordinal());
        info.setMemo(item.getMemo());

        info.setLive(true);

        liveItems.add(info);
      }
    }

    VideoSection videoSection = this.findSection(QUERY_TYPE.SEARCH_LIVE);
    if (videoSection != null) {
      videoSection.getItems().clear();
      videoSection.getItems().addAll(liveItems);
    }
  }


  private void addFacebookLiveResults() {

  }

  /**
   * Same mapping as the YouTube live items, but the results go to videoItems and the video
   * section.
   */
  private void addYoutubeVideoResults() {
    for (VideoInfo item : youtubeVideos) {
      if (item != null) {
        GameInfo info = new GameInfo();
        info.setVideoId(item.getVideoId());
        info.setGameId(item.getGameId());
        info.setExtraInfo(item.getExtraInfo());
        info.setPublishedAt(item.getPublishedAt() == null ? "" : item.getPublishedAt().toString());
        info.setTitle(item.getTitle());
        info.setThumbnailUrl(item.getThumbnailUrl());
        info.setChannelTitle(item.getChannelTitle());
        info.setLive(item.isLive());
        info.setDuration(item.getDuration2());
        info.setViewCount(item.getViewCount());
        info.setLikeCount(item.getLikeCount());
        info.setCommentCount(item.getCommentCount());
        info.setSource(DISCOVERY_SOURCE.YOUTUBE.ordinal());
        info.setSubtitle(item.getExtraInfo());
        info.setMemo(item.getMemo());

        videoItems.add(info);
      }
    }

    VideoSection videoSection = this.findSection(QUERY_TYPE.SEARCH_VIDEOS);
    if (videoSection != null) {
      videoSection.getItems().clear();
      videoSection.getItems().addAll(videoItems);
    }
  }

  /**
   * Same mapping as the Twitch live streams, but the results are marked not live and go to
   * videoItems.
   */
  private void addTwitchVideoResults() {
    for (TwitchStream item : this.twitchVideoStreams) {
      if (item != null) {

        GameInfo info = new GameInfo();
        info.setTitle(item.getTitle());
        info.setGameId((String) null);
        info.setExtraInfo(item.getExtraInfo());
        info.setThumbnailUrl(item.getThumbnailUrl());
        info.setSubtitle(item.getExtraInfo());
        info.setViewCount(new BigInteger(item.getViewerCount()));
        info.setStreamerName(item.getStreamerName());
        info.setVideoId(item.getVideoId());
        info.setPublishedAt(item.getPublishedAt());
        info.setDuration(String.valueOf(item.getDuration()));
        info.setSource(DISCOVERY_SOURCE.TWITCH.ordinal());
        info.setMemo(item.getMemo());

        info.setLive(false);

        videoItems.add(info);
      }
    }

    VideoSection videoSection = this.findSection(QUERY_TYPE.SEARCH_VIDEOS);
    if (videoSection != null) {
      videoSection.getItems().clear();
      videoSection.getItems().addAll(videoItems);
    }
  }

  /**
   * Facebook items are always marked not live, and their follower count is stored as the comment
   * count; the title falls back to the stream URL when the web URL is null.
   */
  private void addFacebookVideoResults() {
    for (LiveStreamInfo item : facebookVideos) {
      if (item != null) {

        GameInfo info = new GameInfo();

        // LiveStreamInfo holds the parser's fields under other names (see
        // FacebookGameDiscovery.parseVideo); the timestamp there is always zero.
        info.setVideoId(item.getChannelName());
        info.setGameId((String) null);
        info.setExtraInfo(item.getSubtitle());
        info.setPublishedAt(item.getOwnerAvatarUrl());
        info.setTitle(item.getWebUrl() != null ? item.getWebUrl() : item.getStreamUrl());
        info.setThumbnailUrl(item.getId());
        info.setChannelTitle(item.getThumbnailUrl());

        info.setLive(false);
        info.setDuration(item.getDuration());
        info.setViewCount(item.getViewCount());
        info.setLikeCount(item.getLikeCount());
        info.setCommentCount(item.getFollowerCount());
        info.setSource(DISCOVERY_SOURCE.FACEBOOK.ordinal());
        info.setSubtitle(item.getSubtitle());

        videoItems.add(info);
      }
    }

    VideoSection videoSection = this.findSection(QUERY_TYPE.SEARCH_VIDEOS);
    if (videoSection != null) {
      videoSection.getItems().clear();
      videoSection.getItems().addAll(videoItems);
    }
  }

  /**
   * Appends the matches from the LocalFeedSearch2.search call that performSearch makes just
   * before, then mirrors liveItems into the live section.
   */
  private void addCachedLiveResults() {
    List<GameInfo> results = LocalFeedSearch2.getLiveMatches();
    for (GameInfo item : results) {
      liveItems.add(item);
    }
    VideoSection videoSection = this.findSection(QUERY_TYPE.SEARCH_LIVE);
    if (videoSection != null) {
      videoSection.getItems().clear();
      videoSection.getItems().addAll(liveItems);
    }
  }

  /**
   * Same as addCachedLiveResults, but for feed matches, videoItems and the video section.
   */
  private void addCachedVideoResults() {
    List<GameInfo> results = LocalFeedSearch2.getFeedMatches();
    for (GameInfo item : results) {
      videoItems.add(item);
    }
    VideoSection videoSection = this.findSection(QUERY_TYPE.SEARCH_VIDEOS);
    if (videoSection != null) {
      videoSection.getItems().clear();
      videoSection.getItems().addAll(videoItems);
    }
  }

  /**
   * Re-reads connectivity and updates the no-network view without retrying; performSearch calls it
   * before starting any online query.
   */
  private void refreshNetwork() {
    updateNetworkState(true, false);
  }

  /**
   * Find the section for the given query type.
   */
  VideoSection findSection(QUERY_TYPE targetType) {
    // Returns the first section whose query type matches, or null when none does; with the two
    // sections from setupSections, SEARCH_LIVE and SEARCH_VIDEOS each find one.
    if (this.sections != null) {
      for (VideoSection c : this.sections.getSections().getSections()) {
        if (targetType == c.getQueryType()) {
          return c;
        }
      }
    }
    return null;
  }

  /**
   * Starts the queries for one source or, for ALL, for all three; YouTube gets separate live and
   * video requests, and Twitch and Facebook get one call each.
   */
  public void runQuery(String name, Constants.SEARCH_SOURCE service) {

    if (service == Constants.SEARCH_SOURCE.ALL) {
      twitchManager.search(name);
      facebookManager.searchVideos(name);
      youtubeManager.fetchSearchLiveVideos(name);
      youtubeManager.fetchSearchVideos(name);
      // Facebook has only a video search here, so its live slot in pendingSearches is settled at
      // once. This call only lowers the counter, since the Facebook video query is still pending.
      onSearchComplete(QUERY_TYPE.SEARCH_LIVE, Constants.SEARCH_SOURCE.FACEBOOK);
    } else {
      if (service == Constants.SEARCH_SOURCE.YOUTUBE) {
        youtubeManager.fetchSearchLiveVideos(name);
        youtubeManager.fetchSearchVideos(name);
      }
      if (service == Constants.SEARCH_SOURCE.FACEBOOK) {
        facebookManager.searchVideos(name);
        onSearchComplete(QUERY_TYPE.SEARCH_LIVE, Constants.SEARCH_SOURCE.FACEBOOK);
      }
      if (service == Constants.SEARCH_SOURCE.TWITCH) {
        twitchManager.search(name);
      }
    }
  }

  // returns 1 when the network has just become available, else 0
  private int updateNetworkState(boolean update, boolean retry) {
    int ret = 0;
    if (update) {
      updateNetworkTransition();
    }

    // Whatever the transition, an unavailable network shows the no-network view and hides the list
    // with INVISIBLE.
    if (this.networkStatus == NetworkStatus.NETWORK_NOT_AVAILABLE) {
      noNetworkView.setVisibility(View.VISIBLE);
      resultsView.setVisibility(View.INVISIBLE);
    } else {
      noNetworkView.setVisibility(View.INVISIBLE);

      // Only a return of connectivity (NA_TO_A) counts. With retry set, performSearch runs again,
      // and its own refreshNetwork then sees A_TO_A, so the queries go ahead.
      if (this.networkTransition == NetworkTransition.NETWORK_TRANSITION_NA_TO_A) {
        if (retry) performSearch();
        ret = 1;
      }
    }
    return ret;
  }

  private NetworkStatus toNetworkStatus(boolean networkAvailable) {
    return (networkAvailable) ? NetworkStatus.NETWORK_AVAILABLE : NetworkStatus.NETWORK_NOT_AVAILABLE;
  }

  /**
   * Keeps the old status, reads the new one and names the pair; a null old status, before the
   * first check, falls into the NA branch.
   */
  private void updateNetworkTransition() {
    NetworkStatus networkStatus1 = this.networkStatus;
    this.networkStatus = this.toNetworkStatus(NetworkUtil.isNetworkAvailable(this.getContext()));

    if (networkStatus1 == NetworkStatus.NETWORK_AVAILABLE) {
      if (this.networkStatus == NetworkStatus.NETWORK_AVAILABLE) {
        this.networkTransition = NetworkTransition.NETWORK_TRANSITION_A_TO_A;
      } else {
        this.networkTransition = NetworkTransition.NETWORK_TRANSITION_A_TO_NA;
      }
    } else {
      if (this.networkStatus == NetworkStatus.NETWORK_AVAILABLE) {
        this.networkTransition = NetworkTransition.NETWORK_TRANSITION_NA_TO_A;
      } else {
        this.networkTransition = NetworkTransition.NETWORK_TRANSITION_NA_TO_NA;
      }
    }
  }

  // only use onClick(R.id.text_view_retry)
  @Override
  public void onClick(View v) {
    // The retry button reads connectivity itself and then calls updateNetworkState without a
    // second read, so the transition compares against the status from before the tap. Example:
    // offline at the last check and online now gives NA_TO_A and a fresh search; still offline
    // shows a toast and gives NA_TO_NA; online both times gives A_TO_A and reruns nothing.
    switch (v.getId()) {
      case R.id.text_view_retry:
        updateNetworkTransition();
        if (this.networkStatus == NetworkStatus.NETWORK_NOT_AVAILABLE) {
          GameLiveUtil.showToast(getContext(), getString(R.string.DREAM_GLS_TPOP_CONNECT_TO_A_NETWORK_THEN_TRY_AGAIN));
        }
        updateNetworkState(false /* Do not refresh */, true /* Try performSearch again if transitioning back to A mode */);
        break;
      default:
        break;
    }
  }

}
