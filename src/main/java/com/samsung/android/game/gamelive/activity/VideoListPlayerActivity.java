/*
 * Plays one video from a list passed in the intent and shows that list below the player. onCreate
 * reads the serialized section, start position, pause flag and trigger source, and finishes early
 * on missing or out-of-range data. It then builds the toolbar, a VideoPlayerFragment for the
 * chosen video and a RecyclerView. Live query types get a compact callback adapter, while others
 * get a sortable adapter whose choice is saved to preferences and applied in place to the list.
 * List clicks replay in the existing fragment, and play, sort, share, bookmark and remove actions
 * are logged only when opened from discovery or search.
 */
package com.samsung.android.game.gamelive.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.discovery.DiscoveryFragment;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.CountFormat;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;

import java.lang.reflect.Field;
import java.util.List;

import unnamed.DiscoveryCards.CardMenu.MenuAction;
import unnamed.AnalyticsTracker;
import unnamed.GameInfo;
import unnamed.GenericTheme;
import unnamed.GenericThemeAdapter;
import unnamed.GenericThemeAdapter.ThemeAdapterCallbacks;
import unnamed.SectionModels.SectionData;
import unnamed.SortThemeAdapter;
import unnamed.SortThemeAdapter.SortListener;
import unnamed.ThemeData;
import unnamed.VideoPlayerFragment;
import unnamed.VideoSection;
import unnamed.VideoSortComparator;

public class VideoListPlayerActivity extends AppCompatActivity
        implements VideoPlayerFragment.VideoPlayerListener, ThemeAdapterCallbacks, SortListener {
    private final static String TAG = "GameLive-VideoListPlayerActivity";

    /**
     * The video played on open, taken from videoList at currentPosition before the list is
     * re-sorted.
     */
    private GameInfo videoInfo;
    private List<GameInfo> videoList;
    private SectionData themeInfo;
    private VideoSortComparator sortComparator;
    /**
     * Loaded from preferences in onCreate and replaced by each onSortChanged call.
     */
    private Constants.SortMode sortMode;

    private boolean pauseState;
    private SettingsManager preferences;
    /**
     * Only one of liveAdapter and gridAdapter is created in setupRecyclerView, chosen by query
     * type; the other stays null.
     */
    private GenericThemeAdapter liveAdapter;
    private SortThemeAdapter gridAdapter;
    private VideoPlayerFragment playerFragment;
    private Constants.QUERY_TYPE queryType;
    /**
     * Compared case-insensitively against the simple class names of DiscoveryFragment and
     * SearchActivity to pick the analytics event prefix.
     */
    private String triggerSource;
    /**
     * Index into videoList; the extra defaults to 0 when absent.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_player);
        AppLog.debug(TAG, "onCreate savedInst=" + savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            AppLog.error(TAG, "onCreate null intent empty return");
            finish();
            return;
        }

        preferences = SettingsManager.getInstance(getApplicationContext());
        themeInfo = (SectionData) intent.getSerializableExtra("INTENT_EXTRA_VIDEO_THEME_INFO");
        currentPosition = intent.getIntExtra("INTENT_EXTRA_VIDEOLIST_CURRENT_VIDEO_POSITION", 0);
        pauseState = intent.getBooleanExtra("INTENT_EXTRA_VIDEO_PAUSE_STATE", false);
        triggerSource = intent.getStringExtra("INTENT_EXTRA_VIDEO_TRIGGER_SOURCE");

        // Without a section, videoList stays null and the next check finishes the activity.
        if (themeInfo != null) {
            videoList = themeInfo.getGameInfoList();
            queryType = themeInfo.getQueryType();
        }

        if (videoList == null || videoList.isEmpty()) {
            AppLog.error(TAG, "onCreate mGenericVideoList empty return");
            finish();
            return;
        }

        if (themeInfo != null) {
            AppLog.debug(TAG, "onCreate: parsed videoinfo size=" + themeInfo.getGameInfoList().size());
        }

        // Example: with 3 videos, position 3 fails because 3 > 2. A missing query type also ends
        // here, since the title, the section and the analytics calls all use it.
        if (currentPosition > videoList.size() - 1 || queryType == null) {
            AppLog.error(TAG, "invalid video");
            finish();
            return;
        }

        videoInfo = videoList.get(currentPosition);
        // Falls back to RECENT when nothing is saved, so a mode chosen in onSortChanged carries
        // over to later openings.
        sortMode = preferences.getVideoListSortMode(Constants.SortMode.RECENT);
        sortComparator = new VideoSortComparator(sortMode);

        // The player fragment is created before setupRecyclerView sorts the list. videoInfo
        // therefore refers to the position in the incoming order, and after sorting it may sit
        // elsewhere in the shown list.
        initToolbar();

        setupPlayerFragment();
        setupRecyclerView();
    }

    /**
     * Each call builds a new fragment and passes the video, query type and pause flag as
     * arguments. replace swaps out any fragment already in the container under the same tag.
     */
    private void setupPlayerFragment() {
        playerFragment = new VideoPlayerFragment();
        FragmentManager fm = getFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putSerializable("INTENT_EXTRA_VIDEO_INFO", videoInfo);
        bundle.putSerializable("INTENT_EXTRA_VIDEO_SECTION", themeInfo.getQueryType());
        bundle.putSerializable("INTENT_EXTRA_VIDEO_PAUSE_STATE", pauseState);
        playerFragment.setArguments(bundle);
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.videoplayer_container, playerFragment, "GameLive-VideoPlayerFragment");
            // Lets the commit go through even after state was saved; the transaction can then be
            // lost if the activity is restored.
            transaction.commitAllowingStateLoss();
        }

        // Logs the first play here; later plays started from the list are logged in onItemClick.
        sendVideoPlayEvent(themeInfo.getQueryType(), videoInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //region init resources

    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.auto_mirrored_gamehome_launcher_btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation closes the activity and removes its task, whereas the
                // back key sets RESULT_OK and only finishes.
                finishAndRemoveTask();
            }
        });
        updateToolbarTitle(ab);

        // Reads the Toolbar's private title view by reflection so it can be restyled. If the field
        // is missing or inaccessible, the exception is only logged, textView stays null and
        // applyTitleStyle does nothing.
        Field f;
        TextView textView = null;
        try {
            f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            textView = (TextView) f.get(toolbar);
        } catch (Exception e) {
            AppLog.debug(TAG, "initToolbar " + e);
        }
        Resources res = getResources();
        applyTitleStyle(textView, res.getInteger(R.integer.discovery_actionbar_title_max_lines),
                res.getDimensionPixelSize(R.dimen.discovery_action_bar_title_text_size_for_max_line));
    }

    /**
     * Does nothing when either the query type or the action bar is null. An empty or null display
     * name falls back to the default title, which is set on both the activity and the action bar.
     */
    private void updateToolbarTitle(ActionBar ab) {
        if (queryType != null && ab != null) {
            String title = queryType.getDisplayName(this);
            if (title == null || title.isEmpty()) {
                title = getString(R.string.DREAM_GLS_VIDEO_PLAYER_TITLE_DEFAULT);
            }
            setTitle(title);
            ab.setTitle(title);
        }
    }

    /**
     * Posting defers the check until after layout, when getLineCount reflects the wrapped title.
     * The text is shrunk only when the title reaches maxLines and is not already at the target
     * size. Example: maxLines 2, target 40px, and a title wrapping to 2 lines at 48px becomes
     * capped at 2 lines at 40px.
     */
    private static void applyTitleStyle(final TextView textView, final int maxLines, final int textSize) {
        if (textView != null) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    //check whether the scenario is applicable
                    if (textView.getLineCount() >= maxLines && (int) textView.getTextSize() != textSize) {
                        textView.setMaxLines(maxLines);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                }
            });
        }
    }

    /**
     * Wraps the whole list in a single VideoSection, titled with the formatted list size, and
     * attaches the matching adapter to the vertical RecyclerView.
     */
    private void setupRecyclerView() {

        ThemeData data = new ThemeData();
        final VideoSection section = new VideoSection(queryType,
                getString(R.string.DREAM_GLS_ADAPTER_TITLE_DEFAULT,
                        Integer.toString(themeInfo.getGameInfoList().size())), queryType.getDisplayName(this), "HIGH", false,
                VideoSection.LayoutType.LIST_VERTICAL, VideoSection.CardType.VIDEO_CARD);
        section.setQueryType(queryType);

        // The layout and card type given to the constructor above are always overridden here.
        // LIVE_NOW and SEARCH_LIVE use live cards in a vertical grid, and everything else uses
        // vertical list cards.
        if (themeInfo.getQueryType() == Constants.QUERY_TYPE.LIVE_NOW
                || themeInfo.getQueryType() == Constants.QUERY_TYPE.SEARCH_LIVE) {
            section.setLayout(VideoSection.LayoutType.GRID_VERTICAL);
            section.setCardType(VideoSection.CardType.LIVE_CARD);
        } else {
            section.setLayout(VideoSection.LayoutType.LIST_VERTICAL);
            section.setCardType(VideoSection.CardType.VIDEO_CARD_VERT_LIST);
        }

        sortComparator.setSortMode(sortMode);
        // Sorting in place before the section receives the list means the first render already
        // follows the saved mode. onSortChanged later re-sorts this same list.
        themeInfo.getGameInfoList().sort(sortComparator);
        section.setItems(themeInfo.getGameInfoList());
        data.getSections().getSections().add(section);

        // The same live check as above, now used to choose the adapter.
        boolean isCombined = (themeInfo.getQueryType() == Constants.QUERY_TYPE.LIVE_NOW ||
                themeInfo.getQueryType() == Constants.QUERY_TYPE.SEARCH_LIVE);

        // Live lists get the callback adapter in compact mode. Other lists get the sort adapter
        // with sorting on, and its selections arrive in onSortChanged.
        if (isCombined) {
            liveAdapter = GenericTheme.createAdapter((ThemeAdapterCallbacks) this);
            liveAdapter.setData(data);
            liveAdapter.setCompact(true);
        } else {
            gridAdapter = GenericTheme.createSortAdapter((SortListener) this);
            gridAdapter.setData(data);
            gridAdapter.setSortEnabled(true);
        }

        RecyclerView view = (RecyclerView) findViewById(R.id.recycler_view);
        // The list scrolls vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        view.setLayoutManager(layoutManager);

        if (isCombined) {
            view.setAdapter(liveAdapter);
        } else {
            view.setAdapter(gridAdapter);
        }
    }

    //endregion

    //Action event handling

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed because it must be in place before the
        // activity finishes for the caller to receive RESULT_OK.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
        AppLog.debug(TAG, "onBackPressed");
        finish();
    }

    //region Configuration Change

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.debug(TAG, "onConfigurationChanged newConfig=" + newConfig.orientation);
        // When the activity handles the change itself, the existing views are resized here instead
        // of being recreated.
        updateLayoutForOrientation(newConfig);

    }

    /**
     * Landscape makes the player fill the screen, hides the list and toolbar and collapses the app
     * bar. Any other orientation restores the fixed player height from the dimension resource and
     * shows the list and toolbar again.
     */
    private void updateLayoutForOrientation(Configuration newConfig) {
        final View playerView = findViewById(R.id.videoplayer_container);
        final View videoGridView = findViewById(R.id.recycler_view);
        View toolbar = findViewById(R.id.toolbar);
        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.app_bar_layout);
        //check orientation
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams params = playerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The layout params were changed in place rather than through setLayoutParams, so a
            // layout pass has to be requested explicitly.
            playerView.requestLayout();

            videoGridView.setVisibility(View.GONE);
            appBar.setExpanded(false);
            toolbar.setVisibility(View.GONE);

        } else {
            ViewGroup.LayoutParams params = playerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height =
                    getResources().getDimensionPixelSize(R.dimen.discovery_videoplay_video_and_description_bar_height);
            playerView.requestLayout();

            videoGridView.setVisibility(View.VISIBLE);
            appBar.setExpanded(true);
            toolbar.setVisibility(View.VISIBLE);

        }
    }

    //endregion


    //region VideoPlayerFragment Callbacks
    @Override
    public void onBookmarkChanged(GameInfo videoInfo, boolean isMarked) {

    }

    @Override
    public void onPlaybackStarted() {
        AppLog.debug(TAG, "onInitializationSuccess");
    }

    @Override
    public void onPlaybackFailed() {
        AppLog.debug(TAG, "onInitializationFail");
    }

    @Override
    public void onShareVideo(GameInfo videoInfo) {

    }

    //endregion

    //region GenericAdapter Callbacks

    @Override
    public void onItemClick(int sectionPosition, int itemPosition, GameInfo videoInfo, SectionData themeInfo) {
        AppLog.debug(TAG,
                "onItemClick " + sectionPosition + ", pos=" + itemPosition + ", genericVideoInfo=" + videoInfo);
        // The clicked video is replayed only while the player fragment is visible, but the play
        // event is logged either way.
        if (playerFragment != null && playerFragment.isVisible()) {
            playerFragment.playVideo(videoInfo, false);
        }
        // Uses this screen's query type, not that of the section passed in.
        sendVideoPlayEvent(queryType, videoInfo);
    }

    @Override
    public void onItemAction(MenuAction action, GameInfo videoInfo, String vendorName) {
        AppLog.debug(TAG, "onMenuItemClick " + action + ", pos=" + ", videoInfo=" + videoInfo + ", sectionId=" +
                vendorName);
        // Share only logs an event. Bookmark and remove log and then refresh the player's title
        // view. vendorName serves as the section id in event names, and other actions are ignored.
        if (action == MenuAction.SHARE) {
            sendShareEvent(videoInfo.getSourceIndex(), vendorName);
        } else if (action == MenuAction.BOOKMARK) {
            sendBookmarkEvent(videoInfo.getSourceIndex(), vendorName);
            playerFragment.updateVideoTitleView();
        } else if (action == MenuAction.REMOVE) {
            sendRemoveEvent(videoInfo.getSourceIndex(), vendorName);
            playerFragment.updateVideoTitleView();
        }
    }

    @Override
    public void onThemeClick(int clickType, SectionData themeInfo) {
        AppLog.debug(TAG, "onMoreOptionClick ");
    }


    @Override
    public void onSortChanged(SectionData sectionData, Constants.SortMode mode) {
        AppLog.debug(TAG, "onSortSelection " + mode);
        this.sortMode = mode;
        // The new mode is saved even when the section does not match, so the next opening still
        // uses it.
        preferences.setVideoListSortMode(this.sortMode);
        // Re-sorts and refreshes only when the callback concerns this screen's section.
        // gridAdapter is the adapter registered for sort callbacks, and it exists only for
        // non-live query types.
        if (sectionData.getQueryType() == themeInfo.getQueryType()) {
            sortComparator.setSortMode(this.sortMode);
            themeInfo.getGameInfoList().sort(sortComparator);
            // After the in-place sort, gridAdapter.notifyDataSetChanged() is called on the same list it was given.
            gridAdapter.notifyDataSetChanged();
        }
        sendSortEvent(mode, sectionData.getQueryType());
    }

    //endregion

    //Action event handling


    private void sendVideoPlayEvent(Constants.QUERY_TYPE sectionId, GameInfo videoInfo) {

        // The video's source index is used as an ordinal into DISCOVERY_SOURCE and must lie within
        // its range.
        Constants.DISCOVERY_SOURCE discSource = Constants.DISCOVERY_SOURCE.values()[videoInfo.getSourceIndex()];
        Bundle eventParams = new Bundle();
        eventParams.putInt("orientation",
                GameLiveUtil.getDeviceOrientation(getApplicationContext()).ordinal());
        // Two events are logged, one named per category from the query type and one per channel
        // from the source, each with the device orientation ordinal. A null or other trigger
        // source logs nothing.
        if (triggerSource != null && triggerSource.equalsIgnoreCase(DiscoveryFragment.class.getSimpleName())) {
            AppLog.debug(TAG, "sendVideoplayFirebaseEvent, sectionId=" + sectionId);
            AnalyticsTracker.logEvent(
                    "disc_play_catwise_" + CountFormat.toSnakeCase(sectionId.name()), eventParams);
            AnalyticsTracker.logEvent(
                    "disc_play_chanlwise_" + CountFormat.toSnakeCase(discSource.name()), eventParams);
        } else if (triggerSource != null && triggerSource.equalsIgnoreCase(SearchActivity.class.getSimpleName())) {
            AnalyticsTracker.logEvent(
                    "search_play_catwise_" + CountFormat.toSnakeCase(sectionId.name()), eventParams);
            AnalyticsTracker.logEvent(
                    "search_play_chanlwise_" + CountFormat.toSnakeCase(discSource.name()), eventParams);
        }
    }

    /**
     * Logs a single event whose name joins the snake-cased query type and sort mode, with
     * discovery or search as the prefix.
     */
    private void sendSortEvent(final Constants.SortMode sortMode, Constants.QUERY_TYPE sectionId) {

        Bundle eventParams = new Bundle();
        eventParams.putInt("orientation", GameLiveUtil.getDeviceOrientation(this).ordinal());
        if (triggerSource != null && triggerSource.equalsIgnoreCase(DiscoveryFragment.class.getSimpleName())) {
            AnalyticsTracker
                    .logEvent("disc_sortby_click_" + CountFormat.toSnakeCase(sectionId.name()) + "_" +
                            CountFormat.toSnakeCase(sortMode.name()), eventParams);
        } else if (triggerSource != null && triggerSource.equalsIgnoreCase(SearchActivity.class.getSimpleName())) {
            AnalyticsTracker
                    .logEvent("search_sortby_click_" + CountFormat.toSnakeCase(sectionId.name()) + "_" +
                            CountFormat.toSnakeCase(sortMode.name()), eventParams);
        }
    }

    /**
     * Here sectionId is a plain string, the vendor name from onItemAction, and vendorIndex picks
     * the DISCOVERY_SOURCE entry for the per-channel event.
     */
    private void sendShareEvent(int vendorIndex, String sectionId) {

        Bundle eventParams = new Bundle();
        eventParams.putInt("orientation", GameLiveUtil.getDeviceOrientation(this).ordinal());
        if (triggerSource != null && triggerSource.equalsIgnoreCase(DiscoveryFragment.class.getSimpleName())) {
            AnalyticsTracker
                    .logEvent("disc_share_catwise_" + CountFormat.toSnakeCase(sectionId), eventParams);
            AnalyticsTracker
                    .logEvent("disc_share_chanlwise_" + CountFormat.toSnakeCase(
                            Constants.DISCOVERY_SOURCE.values()[vendorIndex].name()), eventParams);
        } else if (triggerSource != null && triggerSource.equalsIgnoreCase(SearchActivity.class.getSimpleName())) {
            AnalyticsTracker
                    .logEvent("search_share_catwise_" + CountFormat.toSnakeCase(sectionId), eventParams);
            AnalyticsTracker
                    .logEvent("search_share_chanlwise_" + CountFormat.toSnakeCase(
                            Constants.DISCOVERY_SOURCE.values()[vendorIndex].name()), eventParams);
        }
    }

    /**
     * Follows the share pattern with bookmark-click event names: one per category from sectionId
     * and one per channel from vendorIndex.
     */
    private void sendBookmarkEvent(int vendorIndex, String sectionId) {

        Bundle eventParams = new Bundle();
        eventParams.putInt("orientation", GameLiveUtil.getDeviceOrientation(this).ordinal());
        if (triggerSource != null && triggerSource.equalsIgnoreCase(DiscoveryFragment.class.getSimpleName())) {
            AnalyticsTracker
                    .logEvent("disc_bkmk_click_catwise_" + CountFormat.toSnakeCase(sectionId), eventParams);
            AnalyticsTracker.logEvent(
                    "disc_bkmk_click_chanlwise_" + CountFormat.toSnakeCase(
                            Constants.DISCOVERY_SOURCE.values()[vendorIndex].name()), eventParams);
        } else if (triggerSource != null && triggerSource.equalsIgnoreCase(SearchActivity.class.getSimpleName())) {
            AnalyticsTracker.logEvent(
                    "search_bkmk_click_catwise_" + CountFormat.toSnakeCase(sectionId), eventParams);
            AnalyticsTracker
                    .logEvent("search_bkmk_click_chanlwise_" + CountFormat.toSnakeCase(
                            Constants.DISCOVERY_SOURCE.values()[vendorIndex].name()), eventParams);
        }
    }

    /**
     * Follows the share pattern with remove-click event names, again only for the discovery and
     * search trigger sources.
     */
    private void sendRemoveEvent(int vendorIndex, String sectionId) {

        Bundle eventParams = new Bundle();
        eventParams.putInt("orientation", GameLiveUtil.getDeviceOrientation(this).ordinal());
        if (triggerSource != null && triggerSource.equalsIgnoreCase(DiscoveryFragment.class.getSimpleName())) {
            AnalyticsTracker
                    .logEvent("disc_remove_click_catwise_" + CountFormat.toSnakeCase(sectionId), eventParams);
            AnalyticsTracker.logEvent(
                    "disc_remove_click_chanlwise_" + CountFormat.toSnakeCase(
                            Constants.DISCOVERY_SOURCE.values()[vendorIndex].name()), eventParams);
        } else if (triggerSource != null && triggerSource.equalsIgnoreCase(SearchActivity.class.getSimpleName())) {
            AnalyticsTracker.logEvent(
                    "search_remove_click_catwise_" + CountFormat.toSnakeCase(sectionId), eventParams);
            AnalyticsTracker
                    .logEvent("search_remove_click_chanlwise_" + CountFormat.toSnakeCase(
                            Constants.DISCOVERY_SOURCE.values()[vendorIndex].name()), eventParams);
        }
    }

    //endregion
}
