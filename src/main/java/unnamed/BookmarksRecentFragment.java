/*
 * Shows the user's recent bookmark videos from BookmarkRepository as one compact vertical list, in
 * reverse of their stored order, or an empty placeholder, and plays a tapped video in a child
 * VideoPlayerFragment above the list. The list is never edited in place: initVideoListView
 * rebuilds videos, the section and a new adapter from the repository, both in onCreateView and 250
 * ms after each onViewClosed. Menu actions only log events and refresh a held player's title.
 * onCreate must run before onCreateView, since it creates the repository and list. onViewReady
 * cancels a pending rebuild and drops the player.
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

import unnamed.DiscoveryCards.CardMenu.MenuAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookmarksRecentFragment extends ConsentFragment implements VideoPlayerFragment.VideoPlayerListener,
        GenericThemeAdapter.ThemeAdapterCallbacks {
    private static final String Tag = "GameLive-BookmarksRecentFragment";

    /**
     * Built with the constructing thread's looper, so the delayed rebuild posted by onViewClosed
     * runs on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private View rootView;
    private VideoPlayerFragment videoPlayerFragment;
    private BookmarkRepository repository;
    /**
     * Filled only by initVideoListView, which clears it first and reverses the copied repository
     * order.
     */
    private List<GameInfo> videos;
    private GenericThemeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = BookmarkRepository.getInstance(getContext().getApplicationContext());
        videos = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must exist before initVideoListView and removeVideoPlayerFragment, which look
        // up their views in it.
        rootView = inflater.inflate(R.layout.fragment_bookmarksrecent, null);
        AppLog.debug(Tag, "onCreateView");
        initVideoListView(repository.getBookmarkRecentList());
        // On first creation videoPlayerFragment is null, so this only sets the visibility of the
        // player container and the list.
        removeVideoPlayerFragment();
        return rootView;
    }

    private void initVideoListView(List<GameInfo> list) {
        AppLog.debug(Tag, "initVideoListView");
        videos.clear();
        // Copied, then reversed, so the last stored entry shows first: [A, B, C] displays as C, B,
        // A.
        videos.addAll(list);

        //Reverse the stored order of the video list
        Collections.reverse(videos);

        // An empty list shows the placeholder, hides the list and drops any open player.
        if (videos.size() < 1) {
            rootView.findViewById(R.id.emptylist_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.recycler_view).setVisibility(View.GONE);
            removeVideoPlayerFragment();
        } else {
            rootView.findViewById(R.id.emptylist_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
            // Each non-empty call builds new data and a new adapter, so every delayed rebuild
            // replaces the RecyclerView's adapter.
            ThemeData videoQuery = new ThemeData();

            VideoSection videoSection = new VideoSection(Constants.QUERY_TYPE.POPULAR,
                    getString(R.string.DREAM_GLS_ADAPTER_TITLE_DEFAULT, Integer.toString(videos.size())),
                    "",
                    "",
                    false,
                    VideoSection.LayoutType.LIST_VERTICAL,
                    VideoSection.CardType.VIDEO_CARD_VERT_LIST
            );

            // No sort is applied, so display order stays the reversed stored order.
            videoSection.setItems(videos);
            videoQuery.getSections().getSections().add(videoSection);
            // This fragment is passed to createAdapter as its ThemeAdapterCallbacks.
            adapter = GenericTheme.createAdapter(this);
            adapter.setData(videoQuery);
            adapter.setCompact(true);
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
        sendVideoplayFirebaseEvent(video);
    }

    private void sendVideoplayFirebaseEvent(GameInfo video) {
        AppLog.debug(Tag, "sendVideoplayFirebaseEvent");
        Constants.DISCOVERY_SOURCE discoverySource =
                Constants.DISCOVERY_SOURCE.values()[video.getDiscoverySource()];
        Bundle bundle = new Bundle();
        bundle.putInt("orientation",
                GameLiveUtil.getDeviceOrientation(getContext()).ordinal());
        AnalyticsTracker.logEvent("bkmk_recent_play_" +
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
            videoPlayerFragment.setListener(BookmarksRecentFragment.this);
            FragmentManager fragmentManager = getChildFragmentManager();
            Bundle args = new Bundle();
            args.putSerializable("INTENT_EXTRA_VIDEO_INFO", video);
            args.putSerializable("INTENT_EXTRA_VIDEO_SECTION", Constants.QUERY_TYPE.POPULAR);
            args.putSerializable("INTENT_EXTRA_VIDEO_PAUSE_STATE", false);
            videoPlayerFragment.setArguments(args);
            if (fragmentManager != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.videoplayer_container, videoPlayerFragment, "BookmarksRecentFragment" + "-VP");
                // commitAllowingStateLoss lets the add run after the host saved its state, though
                // the add is then missing from that saved state.
                ft.commitAllowingStateLoss();
            }
        }
    }

    private void removeVideoPlayerFragment() {
        AppLog.debug(Tag, "removeVideoPlayerFragment ");
        FragmentManager fragmentManager = getChildFragmentManager();
        if (videoPlayerFragment != null && fragmentManager != null) {
            // Undoes the setListener call made in initVideoPlayerFragment before the player is
            // removed.
            videoPlayerFragment.clearListener();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(videoPlayerFragment);
            ft.commitAllowingStateLoss();
        }
        // The reference is dropped even when no transaction ran, and the list reappears unless
        // videos is empty.
        videoPlayerFragment = null;
        rootView.findViewById(R.id.videoplayer_container).setVisibility(View.GONE);
        ((RecyclerView) rootView.findViewById(R.id.recycler_view)).setVisibility(
                videos.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean canProceed() {
        AppLog.debug(Tag, "onBackPressed ");
        boolean isVPRemoved = false;
        // Returns true only when this call closed an open player; the adapter is then rebound in
        // full.
        if (videoPlayerFragment != null) {
            removeVideoPlayerFragment();
            RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            rv.getAdapter().notifyDataSetChanged();
            isVPRemoved = true;
        }
        return isVPRemoved;
    }

    @Override
    public void onViewReady() {
        if (handler != null) {
            // Cancels every pending post on this handler, including a rebuild still waiting from
            // onViewClosed.
            handler.removeCallbacksAndMessages(null);
        }
        removeVideoPlayerFragment();
        if (videoPlayerFragment != null) {
            videoPlayerFragment.pauseVideo();
        }
    }

    @Override
    public void onViewClosed() {
        // After 250 ms the whole list is rebuilt from the repository, whether or not anything
        // changed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<GameInfo> list = repository.getBookmarkRecentList();
                initVideoListView(list);
            }
        }, 250);
        if (videoPlayerFragment != null) {
            videoPlayerFragment.resumeVideo();
        }
        sendViewTabEvent();
    }

    @Override
    public void onItemClick(int pos, int sectionPos, GameInfo videoInfo,
                            SectionModels.SectionData controlElement) {
        AppLog.debug(Tag, "onItemClick position=" + sectionPos + ", mVideoPlayerFragment=" + videoPlayerFragment);
        handleItemClick(videoInfo);
    }

    @Override
    public void onItemAction(MenuAction action, GameInfo videoInfo, String databaseEntryIdShared) {
        // Sent first, so every action is logged; the list itself is not edited here.
        sendMenuFirebaseEvent(action, videoInfo.getDiscoverySource());

        if (videoPlayerFragment != null &&
                (action == MenuAction.BOOKMARK || action == MenuAction.REMOVE)) {
            videoPlayerFragment.updateVideoTitleView();
        }
        //Rebinding the adapter list is done in onViewClosed
    }

    @Override
    public void onThemeClick(int pos, SectionModels.SectionData controlElement) {
    }

    /**
     * Bookmark changes leave this list alone; it is refreshed only by the rebuild after
     * onViewClosed.
     */
    @Override
    public void onBookmarkChanged(GameInfo videoInfo, boolean isBookmarked) {

    }

    @Override
    public void onPlaybackStarted() {
        AppLog.debug(Tag, "onInitializationSuccess");
        // The player container is fitted to the current orientation on both start and failure, and
        // the inherited consentListener gets onCancel each time.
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

    /**
     * Send the firebase event
     */
    private void sendViewTabEvent() {
        Bundle bundle = new Bundle();
        bundle.putInt("orientation",
                GameLiveUtil.getDeviceOrientation(getContext()).ordinal());
        AnalyticsTracker.logEvent(
                "view_tab_bkmk_recent",
                bundle);
    }

    /**
     * Send the menu FireBase analytics event
     *
     * @param menuItemId      Selected menu action
     * @param videoSourceType Source type of the video
     */
    private void sendMenuFirebaseEvent(MenuAction menuItemId, int videoSourceType) {
        // BOOKMARK, SHARE and REMOVE each log an event under this prefix; any other action logs
        // nothing.
        final String EVENT_MENU_BASE_STRING = "bkmk_recent_";
        Bundle bundle = new Bundle();
        bundle.putInt("orientation",
                GameLiveUtil.getDeviceOrientation(getContext()).ordinal());
        switch (menuItemId) {
            case BOOKMARK:
                AnalyticsTracker.logEvent(EVENT_MENU_BASE_STRING + "bkmk_" +
                                CountFormat.toSnakeCase(Constants.DISCOVERY_SOURCE.values()[videoSourceType].name()),
                        bundle);
                break;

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
}
