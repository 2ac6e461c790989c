/*
 * Shows the user's marked bookmark videos from BookmarkRepository as one sortable vertical list,
 * or an empty placeholder, and plays a tapped video in a child VideoPlayerFragment above the list.
 * The videos list is shared state: initVideoListView fills it and hands it to the section, while
 * reloadAdapter, onItemAction, onBookmarkChanged and onSortChanged edit or re-sort it in place.
 * onCreate must run before onCreateView, because it creates the repository, settings, comparator
 * and list that view setup reads. onViewClosed schedules a reload 250 ms later, and onViewReady
 * cancels it and drops the player. Play, menu, sort and tab-view actions each log an analytics
 * event.
 */
package unnamed;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.CountFormat;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;

import unnamed.DiscoveryCards.CardMenu.MenuAction;

import java.util.ArrayList;
import java.util.List;

public class BookmarksMarkedFragment extends ConsentFragment implements VideoPlayerFragment.VideoPlayerListener,
        SortThemeAdapter.SortListener {
    private static final String Tag = "GameLive-BookmarksMarkedFragment";

    /**
     * Built at construction with the constructing thread's looper, so the delayed reload posted by
     * onViewClosed runs on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private BookmarkRepository repository;
    /**
     * Read from settings in onCreateView and replaced in onSortChanged, which also persists the
     * new value.
     */
    private Constants.SortMode sortMode;
    private SettingsManager settingsManager;
    private VideoPlayerFragment videoPlayerFragment;
    /**
     * One comparator is reused for every sort; its mode is set from sortMode right before each
     * videos.sort call.
     */
    private VideoSortComparator sortComparator;
    private View rootView;
    /**
     * Holds the single section built in initVideoListView; onSortChanged reads section 0 from it,
     * which works because adapter, its guard, is only set after query.
     */
    private ThemeData query;
    private SortThemeAdapter adapter;
    /**
     * Never reassigned after onCreate; every update clears, refills or edits this same list object
     * in place.
     */
    private List<GameInfo> videos;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(Tag, "onCreate");
        repository = BookmarkRepository.getInstance(getContext().getApplicationContext());
        // RECENT is only the starting mode; onCreateView overwrites it with the stored setting
        // before the list is built.
        sortComparator = new VideoSortComparator(Constants.SortMode.RECENT);
        settingsManager = SettingsManager.getInstance(getContext().getApplicationContext());
        videos = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must exist before initVideoListView and removeVideoPlayerFragment run, because
        // both look up their views in it.
        rootView = inflater.inflate(R.layout.fragment_bookmarksmarked, null);
        AppLog.debug(Tag, "onCreateView");
        // Reads the mode that onSortChanged saves through setBookmarksSortMode, with RECENT passed
        // as the argument.
        sortMode = settingsManager.getBookmarksSortMode(Constants.SortMode.RECENT);
        sortComparator.setSortMode(sortMode);
        initVideoListView(repository.getBookmarkMarkedList());
        // On first creation videoPlayerFragment is null, so this only resets the visibility of the
        // player container and the list.
        removeVideoPlayerFragment();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.debug(Tag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug(Tag, "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug(Tag, "onDestroy");
    }

    private void initVideoListView(List<GameInfo> list) {
        AppLog.debug(Tag, "initVideoListView");
        // Copies list into videos, so later in-place edits change videos and not the list passed
        // in; when videos itself is passed, as when it has become empty, clearing first leaves it
        // empty.
        videos.clear();
        videos.addAll(list);
        // An empty list shows the placeholder, hides the RecyclerView and drops any open player.
        if (videos.size() < 1) {
            rootView.findViewById(R.id.emptylist_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.recycler_view).setVisibility(View.GONE);
            removeVideoPlayerFragment();
        } else {
            rootView.findViewById(R.id.emptylist_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
            // A new ThemeData and adapter are built on each non-empty call and replace whatever
            // the RecyclerView was bound to.
            query = new ThemeData();

            // The POPULAR query type used here is the same key reloadAdapter later passes to
            // modifyVideoList.
            VideoSection section = new VideoSection(Constants.QUERY_TYPE.POPULAR,
                    "",
                    "",
                    "",
                    false,
                    VideoSection.LayoutType.LIST_VERTICAL,
                    VideoSection.CardType.VIDEO_CARD_VERT_LIST
            );
            //Set the sortMode at the initialization of UI
            section.setSortMode(sortMode);
            section.setItems(videos);
            query.getSections().getSections().add(section);

            sortComparator.setSortMode(sortMode);
            // Sorts the same list object that was just passed to the section, in the restored
            // mode.
            videos.sort(sortComparator);

            adapter = GenericTheme.createSortAdapter(this);
            adapter.setData(query);
            // This fragment, given to createSortAdapter, implements SortListener, so sort choices
            // from this adapter reach onSortChanged.
            adapter.setSortEnabled(true);
            RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false);
            linearLayoutManager.setReverseLayout(false);
            rv.setLayoutManager(linearLayoutManager);
            rv.setAdapter(adapter);
        }
    }

    private void handleItemClick(GameInfo video) {
        // A visible player just switches video; otherwise initVideoPlayerFragment runs, which does
        // nothing when a player is held but not visible.
        if (videoPlayerFragment != null && videoPlayerFragment.isVisible()) {
            AppLog.debug(Tag, "onItemClick mVideoPlayerFragment visible");
            videoPlayerFragment.playVideo(video, false);
        } else {
            initVideoPlayerFragment(video);
        }
        // The analytics event is sent in both branches.
        sendVideoplayFirebaseEvent(video);
    }

    private void sendVideoplayFirebaseEvent(GameInfo video) {
        AppLog.debug(Tag, "sendVideoplayFirebaseEvent");
        // The int from getDiscoverySource is used as an index into DISCOVERY_SOURCE.values(); a
        // value outside that range throws ArrayIndexOutOfBoundsException.
        Constants.DISCOVERY_SOURCE discoverySource =
                Constants.DISCOVERY_SOURCE.values()[video.getDiscoverySource()];
        Bundle bundle = new Bundle();
        bundle.putInt("orientation",
                GameLiveUtil.getDeviceOrientation(getContext()).ordinal());
        // The event name is this prefix plus the snake-cased source name, and the bundle carries
        // the device orientation ordinal.
        AnalyticsTracker.logEvent("bkmk_marked_play_" +
                        CountFormat.toSnakeCase(discoverySource.name()),
                bundle);
    }

    private void initVideoPlayerFragment(GameInfo video) {
        AppLog.debug(Tag, "initVideoPlayerFragment genericVideoInfo=" + video);
        // At most one player is held; a call while one exists only logs.
        if (videoPlayerFragment != null) {
            AppLog.debug(Tag, "initVideoPlayerFragment return");
        } else {
            rootView.findViewById(R.id.videoplayer_container).setVisibility(View.VISIBLE);
            videoPlayerFragment = new VideoPlayerFragment();
            videoPlayerFragment.setListener(BookmarksMarkedFragment.this);
            FragmentManager fragmentManager = getChildFragmentManager();
            Bundle args = new Bundle();
            args.putSerializable("INTENT_EXTRA_VIDEO_INFO", video);
            args.putSerializable("INTENT_EXTRA_VIDEO_SECTION", Constants.QUERY_TYPE.POPULAR);
            args.putSerializable("INTENT_EXTRA_VIDEO_PAUSE_STATE", false);
            videoPlayerFragment.setArguments(args);
            // The player is already stored in videoPlayerFragment, so it stays referenced even
            // when no transaction is made.
            if (fragmentManager != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.videoplayer_container, videoPlayerFragment, "BookmarksMarkedFragment" + "-VP");
                // commitAllowingStateLoss lets the add run even after the host has saved its
                // state, at the cost of the add missing from that saved state.
                ft.commitAllowingStateLoss();
            }
        }
    }

    private void removeVideoPlayerFragment() {
        AppLog.debug(Tag, "removeVideoPlayerFragment ");
        FragmentManager fragmentManager = getChildFragmentManager();
        if (videoPlayerFragment != null && fragmentManager != null) {
            // Undoes the setListener call made in initVideoPlayerFragment before the player
            // leaves.
            videoPlayerFragment.clearListener();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(videoPlayerFragment);
            // Like the add, the removal is allowed after state has been saved and is then absent
            // from the saved state.
            ft.commitAllowingStateLoss();
        }
        // The reference is dropped even when no transaction ran, and the list reappears unless
        // videos is empty, undoing the landscape hiding done in adjustLayoutForOrientation.
        videoPlayerFragment = null;
        rootView.findViewById(R.id.videoplayer_container).setVisibility(View.GONE);
        ((RecyclerView) rootView.findViewById(R.id.recycler_view)).setVisibility(
                videos.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean canProceed() {
        AppLog.debug(Tag, "onBackPressed ");
        // Returns true only when this call closed an open player, and false when there was none.
        boolean isVPRemoved = false;
        if (videoPlayerFragment != null) {
            removeVideoPlayerFragment();
            RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            // Rebinds every row once the player is gone.
            rv.getAdapter().notifyDataSetChanged();
            isVPRemoved = true;
        }
        return isVPRemoved;
    }

    @Override
    public void onViewReady() {
        if (handler != null) {
            // removeCallbacksAndMessages(null) cancels every pending post on this handler,
            // including a reload still waiting from onViewClosed.
            handler.removeCallbacksAndMessages(null);
        }
        removeVideoPlayerFragment();
        if (videoPlayerFragment != null) {
            videoPlayerFragment.pauseVideo();
        }
    }

    @Override
    public void onViewClosed() {
        AppLog.debug(Tag, "onFragmentFocusIn");
        // After 250 ms the marked list is read again: with items already shown it is merged by
        // reloadAdapter, otherwise initVideoListView rebuilds the view, including the empty
        // placeholder.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<GameInfo> list = repository.getBookmarkMarkedList();
                if (videos != null && videos.size() > 0) {
                    reloadAdapter(list);
                } else {
                    initVideoListView(list);
                }
            }
        }, 250);
        if (videoPlayerFragment != null) {
            // A held player resumes, and the tab-view event is sent on every call.
            videoPlayerFragment.resumeVideo();
        }
        sendViewTabEvent();
    }

    /**
     * Merges bookmarkList into videos in place, matching entries with contains(), which uses
     * GameInfo.equals. Entries no longer bookmarked are dropped, and new ones go to the front
     * without sorting. Example: videos [A, B, C] and bookmarkList [B, C, D] give [D, B, C].
     * Nothing happens before an adapter exists.
     */
    private void reloadAdapter(List<GameInfo> bookmarkList) {
        AppLog.debug(Tag, "reloadAdapter");
        if (adapter != null) {
            //Drop the videos that are no longer in the bookmarked list
            List<GameInfo> copyVideos = new ArrayList<>(videos);
            for (GameInfo video : copyVideos) {
                if (!bookmarkList.contains(video)) {
                    // Loops over a copy because removing from videos while iterating it would
                    // throw ConcurrentModificationException.
                    videos.remove(video);
                }
            }

            //Check the updated bookmarked list
            for (GameInfo video : bookmarkList) {
                if (!videos.contains(video)) {
                    // Each new entry goes to index 0, so several new ones end up in reverse order:
                    // bookmarkList [D, E], both new, gives [E, D, ...].
                    videos.add(0, video);
                }
            }
            // Pushes the merged list to the adapter under the POPULAR key used when the section
            // was built.
            adapter.modifyVideoList(Constants.QUERY_TYPE.POPULAR, videos);
            // If the merge left nothing, the view is rebuilt through the empty branch of
            // initVideoListView.
            if (videos.size() < 1) {
                AppLog.debug(Tag, "reloadAdapter removing");
                videos.clear();
                initVideoListView(new ArrayList<>());
            }
        }
    }

    @Override
    public void onItemClick(int position, int sectionPosition, GameInfo genericVideoInfo,
                            SectionModels.SectionData controlElement) {
        AppLog.debug(Tag, "onItemClick position=" + sectionPosition + ", mVideoPlayerFragment=" + videoPlayerFragment);
        handleItemClick(genericVideoInfo);
    }

    @Override
    public void onItemAction(MenuAction action, GameInfo video, String databaseEntryIdShared) {
        AppLog.debug(Tag, "onMenuItemClick itemId=" + action + ", videoInfo=" + video);
        // Sent before the guard below, so every action is logged, not only REMOVE.
        sendMenuFirebaseEvent(action, video.getDiscoverySource());

        if (videoPlayerFragment != null &&
                (action == MenuAction.BOOKMARK || action == MenuAction.REMOVE)) {
            videoPlayerFragment.updateVideoTitleView();
        }

        // Only REMOVE edits the list, and only once initVideoListView has created an adapter.
        if (videos == null || adapter == null || action != MenuAction.REMOVE) {
            AppLog.debug(Tag, "onMenuItemClick return");
            return;
        }
        //Store the bookmark change in the repository
        repository.removeBookmarkMarked(video);

        //Remove the video from the current list
        videos.remove(video);

        // When the last video goes, initVideoListView(videos) clears and refills videos from
        // itself, leaving it empty and showing the placeholder.
        if (videos == null || videos.size() <= 0) {
            initVideoListView(videos);
            return;
        }
        // Passing videos as bookmarkList makes both merge loops find every entry, so the call only
        // pushes the current list to the adapter.
        reloadAdapter(videos);
    }

    @Override
    public void onBookmarkChanged(GameInfo videoInfo, boolean isBookmarked) {
        //Store the bookmark change in the repository
        if(!isBookmarked) {
            // Only an unbookmark is handled here; a new bookmark shows up through the reload in
            // onViewClosed.
            repository.removeBookmarkMarked(videoInfo);
            //Remove the video from the current list
            videos.remove(videoInfo);
            if (videos == null || videos.size() <= 0) {
                initVideoListView(videos);
                return;
            }
            reloadAdapter(videos);
        }
    }

    @Override
    public void onPlaybackStarted() {
        AppLog.debug(Tag, "onInitializationSuccess");
        // The player container is fitted to the current orientation on both start and failure, and
        // consentListener from ConsentFragment gets onCancel in both cases.
        adjustLayoutForOrientation(getResources().getConfiguration());
        consentListener.onCancel();
    }

    @Override
    public void onPlaybackFailed() {
        AppLog.debug(Tag, "onInitializationSuccess");
        adjustLayoutForOrientation(getResources().getConfiguration());
        consentListener.onCancel();
    }

    @Override
    public void onShareVideo(GameInfo videoInfo) {
        //Nothing to do
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLog.debug(Tag, "onConfigurationChanged new=" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        // super runs first, then the player container is resized for the new orientation.
        adjustLayoutForOrientation(newConfig);
    }

    private void adjustLayoutForOrientation(Configuration config) {
        boolean landscapeMode = (config.orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Nothing changes unless a player is attached and visible.
        if (videoPlayerFragment != null && videoPlayerFragment.isVisible()) {
            View videoPlayerFL = rootView.findViewById(R.id.videoplayer_container);
            // Landscape hides the list and lets the player fill its parent; portrait shows the
            // list and gives the player the fixed height from the dimension resource.
            if (landscapeMode) {
                rootView.findViewById(R.id.recycler_view).setVisibility(View.GONE);

                ViewGroup.LayoutParams layoutParams = videoPlayerFL.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // requestLayout is needed because editing the LayoutParams object in place does
                // not start a new layout pass.
                videoPlayerFL.requestLayout();
            } else {
                rootView.findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams layoutParams = videoPlayerFL.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                Resources resources = getResources();
                layoutParams.height = resources.getDimensionPixelSize(R.dimen.discovery_videoplay_video_and_description_bar_height);
                videoPlayerFL.requestLayout();
            }
        }
    }

    @Override
    public void onSortChanged(SectionModels.SectionData controlElement, Constants.SortMode sortMode) {
        AppLog.debug(Tag, "onSortSelection sortMode=" + sortMode);
        // The sort event is sent even when no list or adapter exists yet.
        sendSortEvent(sortMode);

        //sort settings
        if (videos != null && adapter != null) {
            // The new mode is set on the section, saved for the next onCreateView, applied to the
            // comparator, and then videos is re-sorted in place.
            this.sortMode = sortMode;
            VideoSection videoSection = query.getSections().getSections().get(0);
            videoSection.setSortMode(this.sortMode);
            settingsManager.setBookmarksSortMode(this.sortMode);
            sortComparator.setSortMode(this.sortMode);
            videos.sort(sortComparator);
        }
    }

    /**
     * Send google Firebase sort event
     *
     * @param sortMode Selected sort mode
     */
    private void sendSortEvent(Constants.SortMode sortMode) {
        AppLog.debug(Tag, "sendFBEventSortSelect sortMode=" + sortMode);

        Bundle bundle = new Bundle();
        bundle.putInt("orientation",
                GameLiveUtil.getDeviceOrientation(getContext()).ordinal());
        AnalyticsTracker.logEvent(
                "bkmk_marked_sortby_" + CountFormat.toSnakeCase(sortMode.name()),
                bundle);
    }

    /**
     * Send the menu FireBase analytics event
     *
     * @param menuItemId      Selected menu action
     * @param videoSourceType Source type of the video
     */
    private void sendMenuFirebaseEvent(MenuAction menuItemId, int videoSourceType) {
        // Only SHARE and REMOVE log events here; any other action, BOOKMARK included, logs
        // nothing.
        final String EVENT_MENU_BASE_STRING = "bkmk_marked_";
        Bundle bundle = new Bundle();
        bundle.putInt("orientation",
                GameLiveUtil.getDeviceOrientation(getContext()).ordinal());
        switch (menuItemId) {
            case SHARE:
                AnalyticsTracker.logEvent(EVENT_MENU_BASE_STRING + "share_" +
                                CountFormat.toSnakeCase(Constants.DISCOVERY_SOURCE.values()[videoSourceType].name()),
                        bundle);
                break;

            case REMOVE:
                AnalyticsTracker.logEvent(EVENT_MENU_BASE_STRING + "remove_" +
                                CountFormat.toSnakeCase(Constants.DISCOVERY_SOURCE.values()[videoSourceType].name()),
                        bundle);
                break;

            default:
                break;
        }
    }

    /**
     * Send the firebase event
     */
    private void sendViewTabEvent() {
        // Called from every onViewClosed, with the same orientation bundle as the other events.
        Bundle bundle = new Bundle();
        bundle.putInt("orientation",
                GameLiveUtil.getDeviceOrientation(getContext()).ordinal());
        AnalyticsTracker.logEvent(
                "view_tab_bkmk_marked",
                bundle);
    }
}
