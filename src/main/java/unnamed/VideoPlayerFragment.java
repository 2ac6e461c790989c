/*
 * Hosts one video at a time inside an Android fragment, playing YouTube items in an embedded
 * YouTube player fragment and Twitch or Facebook items in a WebView, and shows a description bar
 * with title, counts, channel icon and a bookmark toggle underneath. onCreateView reads the video
 * and query type from the arguments, then posts a runnable that sets up both players and calls
 * playVideo once the layout has been measured. playVideo picks the player by the video's discovery
 * source, shows that one and hides or pauses the other, then refreshes the description bar and the
 * recent list in BookmarkRepository. YouTube playback is finished asynchronously in
 * onInitializationSuccess, and WebView playback is finished by JavaScript injected from
 * onPageFinished. Orientation changes switch either player between fullscreen and the normal
 * layout, and the fragment lifecycle pauses and resumes both players.
 */
package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.samsung.android.app.shealth.svg.api.view.SvgImageView;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants.DISCOVERY_SOURCE;
import com.samsung.android.game.gamelive.constant.Constants.QUERY_TYPE;
import com.samsung.android.game.gamelive.discovery.ViewHistory;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.CountFormat;
import com.samsung.android.game.gamelive.utility.DiscoveryUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.ImageLoader;
import com.samsung.android.game.gamelive.utility.SvgImageViewWrapper;
import com.samsung.android.game.gamelive.utility.TimeUtil;
import com.samsung.android.game.gamelive.utility.YouTubeUtil;

import java.math.BigInteger;
import java.util.List;

public class VideoPlayerFragment extends BaseFragment implements View.OnClickListener,
        YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaybackEventListener {

    /**
     * Callbacks to the host; every call is skipped while no listener is set, and onDetach and
     * clearListener drop it.
     */
    public interface VideoPlayerListener {
        void onBookmarkChanged(GameInfo videoInfo, boolean bookmark);

        void onShareVideo(GameInfo videoInfo);

        void onPlaybackStarted();

        void onPlaybackFailed();
    }

    /**
     * Tag passed to every AppLog call in this class.
     */
    private static final String TAG = "GameLive-VideoPlayerFragment";
    private View mRootView;

    private YouTubePlayer mYouTubePlayer;
    private YouTubePlayerFragment mYouTubeFragment;

    /**
     * Video currently shown; set by playVideo and read by the description bar, the click handlers
     * and the YouTube init callback.
     */
    private GameInfo mCurrentVideo;
    /**
     * Derived from GameInfo.getDiscoverySource() used as an ordinal into DISCOVERY_SOURCE; it
     * decides which player is active.
     */
    private DISCOVERY_SOURCE mCurrentVideoDiscoverySource;

    /**
     * True when the video must start paused; the YouTube path clears it after its first pause in
     * onPlaying, and the WebView scripts read it to skip the play() call.
     */
    private boolean mVideoPausedState;

    private SvgImageView mCurrentVideoBookmarkIcon;

    /**
     * Fullscreen view handed over by the WebView's onShowCustomView; non-null exactly while that
     * view is shown in mCustomViewContainer.
     */
    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    /**
     * Callback saved from onShowCustomView and called from onHideCustomView to tell the WebView
     * the fullscreen view is gone.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View mProgressBar;
    private WebView mWebView;
    /**
     * Set once a fullscreen transition has been started; setWebViewFullscreen injects its
     * fullscreen-button click only while this is false.
     */
    private boolean mWebViewFullscreen;

    /**
     * Set in onAttach and nulled in onDetach; the WebViewClient callbacks test it so late page
     * events after detach do not touch the UI.
     */
    private Activity mActivity;

    private BookmarkRepository mVideoStore;
    private ViewHistory mDiscoveryManager = ViewHistory.getInstance();
    private VideoPlayerListener mListener;

    /**
     * Section the video came from; LIVE_NOW and SEARCH_LIVE select the live description bar and
     * hide date, like and comment fields, and LIVE_NOW items are kept out of the recent list.
     */
    private QUERY_TYPE mQueryType;

    /**
     * Last orientation handled by handleConfigurationChange; -1 matches no Configuration
     * orientation constant, so the first call always goes through.
     */
    private int mLastOrientation = -1;

    /**
     * Clicks the first button element of the loaded page; scheduleTwitchPlayButtonClick posts it
     * twice for Twitch pages.
     */
    private Runnable playButtonRunnable = new Runnable() {
        @Override
        public void run() {
            mWebView.loadUrl("javascript:(function() { " +
                    "var playbutton = document.getElementsByTagName('button')[0];" +
                    "playbutton.click();" +
                    "Android.showToast('Twitch pause/playbutton'); })()");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate");

        // The application context is passed to the repository getter rather than this fragment's
        // own context.
        mVideoStore = BookmarkRepository.getInstance(this.getContext().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root is attached by the framework from the returned
        // view.
        mRootView = inflater.inflate(R.layout.fragment_videoplayer, null);

        AppLog.debug(TAG, "onCreateView");

        Bundle args = getArguments();

        // Without arguments or a video there is nothing to play, so the host is told playback
        // failed and the bare layout is returned with no player set up.
        if (args == null) {
            if (mListener != null) {
                mListener.onPlaybackFailed();
            }
            return mRootView;
        }

        final GameInfo videoInfo = (GameInfo) args.getSerializable("INTENT_EXTRA_VIDEO_INFO");

        if (videoInfo == null) {
            if (mListener != null) {
                mListener.onPlaybackFailed();
            }
            return mRootView;
        }

        mQueryType = (QUERY_TYPE) args.getSerializable("INTENT_EXTRA_VIDEO_SECTION");

        // Throws ArrayIndexOutOfBoundsException if the stored source index is outside the
        // DISCOVERY_SOURCE range.
        mCurrentVideoDiscoverySource = DISCOVERY_SOURCE.values()[videoInfo.getDiscoverySource()];
        FrameLayout descriptionBar = (FrameLayout) mRootView.findViewById(R.id.video_description_bar);
        // Clears the bar before inflating the live or non-live variant, so only one description
        // layout is ever inside it.
        descriptionBar.removeAllViews();
        if (mQueryType == QUERY_TYPE.LIVE_NOW || mQueryType == QUERY_TYPE.SEARCH_LIVE) {
            descriptionBar.addView(View.inflate(getContext(), R.layout.activity_video_list_player_live_video_descriptionbar, null));
            mRootView.findViewById(R.id.video_description_bar_published_at).setVisibility(View.GONE);
            mRootView.findViewById(R.id.video_description_bar_clock_icon).setVisibility(View.GONE);
        } else {
            descriptionBar.addView(View.inflate(getContext(), R.layout.activity_video_list_player_nonlive_video_descriptionbar, null));
            mRootView.findViewById(R.id.video_description_bar_published_at).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.video_description_bar_clock_icon).setVisibility(View.VISIBLE);
        }


        mVideoPausedState = args.getBoolean("INTENT_EXTRA_VIDEO_PAUSE_STATE", false);
        setupClickListeners();

        // Check the layout size, then initialise the players
        mRootView.post(new Runnable() {
            public void run() {
                checkContainerWidth();
                initializeYouTubePlayer();
                initWebView();
                playVideo(videoInfo, mVideoPausedState);
            }
        });

        // Records the view in ViewHistory right away, keyed by the source ordinal and video id;
        // this runs before the posted runnable starts playback.
        mDiscoveryManager.addViewedVideoId(mCurrentVideoDiscoverySource.ordinal(), videoInfo.getId());
        mDiscoveryManager.addGameVideo(mCurrentVideoDiscoverySource.ordinal(), videoInfo.getId(),
                mQueryType);

        return mRootView;
    }

    // Hooks up the bookmark and share buttons of the description bar
    private void setupClickListeners() {
        View bookmarkView = mRootView.findViewById(R.id.video_description_bar_bookmark_container);
        View shareView = mRootView.findViewById(R.id.video_description_bar_share_container);

        if (bookmarkView != null) {
            bookmarkView.setOnClickListener(this);
        }

        if (shareView != null) {
            shareView.setOnClickListener(this);
        }

        mCurrentVideoBookmarkIcon = (SvgImageView) mRootView.findViewById(R.id.video_description_bar_bookmark);
    }

    /**
     * Only logs when the fragment's root is narrower than the display, e.g. 1080 wide display and
     * 720 wide root; nothing else is changed.
     */
    private void checkContainerWidth() {
        Point dispSize = new Point();
        WindowManager wmWindowManager = (WindowManager) getContext().
                getSystemService(Context.WINDOW_SERVICE);

        if (wmWindowManager != null) {
            wmWindowManager.getDefaultDisplay().getSize(dispSize);
            AppLog.debug(TAG, "view width = " + mRootView.getWidth() +
                    ", disp_size x=" + dispSize.x);

            if (mRootView.getWidth() < dispSize.x) {
                // Note: Fragment container width should be same as display width,
                // otherwise YouTube video will not play
                AppLog.debug(TAG, "ERROR!!!!!!!Fragment container width should be same as " +
                        "display width, otherwise YouTube video" +
                        "will not play");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.debug(TAG, "onConfigurationChanged newConfig=" + newConfig.orientation);
        handleConfigurationChange(newConfig);
    }

    /**
     * Applies the current orientation to whichever player is active; a repeat of the same
     * orientation returns at once. For example, resuming in portrait after portrait was already
     * handled does nothing.
     */
    private void handleConfigurationChange(Configuration newConfig) {
        AppLog.debug(TAG, "handleConfigurationChanges ");

        if (mLastOrientation != newConfig.orientation) {
            mLastOrientation = newConfig.orientation;
        } else {
            return;
        }

        // YouTube uses the player's own fullscreen mode, while Twitch and Facebook go through
        // setWebViewFullscreen with isOrientationChange true so no orientation is requested again.
        if (mCurrentVideoDiscoverySource == DISCOVERY_SOURCE.YOUTUBE) {
            if (mYouTubePlayer == null) {
                AppLog.debug(TAG, "youtubeplayer is null");
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mYouTubePlayer.setFullscreen(true);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mYouTubePlayer.setFullscreen(false);
            }
        } else if (mCurrentVideoDiscoverySource == DISCOVERY_SOURCE.TWITCH ||
                mCurrentVideoDiscoverySource == DISCOVERY_SOURCE.FACEBOOK) {
            if (mWebView == null) {
                AppLog.debug(TAG, "mWebView is null");
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setWebViewFullscreen(true, true);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setWebViewFullscreen(false, true);
            }
        }
    }

    /**
     * Reuses the existing YouTubePlayerFragment when there is one, adds it to the container and
     * starts asynchronous initialization that reports back to onInitializationSuccess or
     * onInitializationFailure on this fragment.
     */
    private void initializeYouTubePlayer() {
        AppLog.debug(TAG, "initializeYouTubePlayer");
        FragmentManager fragManager = getChildFragmentManager();
        if (mYouTubeFragment == null) {
            mYouTubeFragment = YouTubePlayerFragment.newInstance();
        }

        mRootView.findViewById(R.id.youtube_fragment_container).setVisibility(View.VISIBLE);
        if (fragManager != null) {
            FragmentTransaction transaction = fragManager.beginTransaction();
            transaction.add(R.id.youtube_fragment_container, mYouTubeFragment,
                    "TAG_YOUTUBE_PLAYER_FRAGMENT");
            // commitAllowingStateLoss lets the transaction go through even after the activity
            // state has been saved, where commit() would throw.
            transaction.commitAllowingStateLoss();
        }
        mYouTubeFragment.initialize(YouTubeUtil.getApiKey(), this);
    }

    /**
     * Hides the YouTube fragment and makes its container INVISIBLE, which keeps the container's
     * layout space; does nothing when the fragment was never created.
     */
    private void hideYouTubePlayerFragment() {
        AppLog.debug(TAG, "hideYouTubePlayerFragment");
        if (mYouTubeFragment != null) {
            FragmentManager fragManager = getChildFragmentManager();

            if (fragManager != null) {
                FragmentTransaction transaction = fragManager.beginTransaction();
                transaction.hide(mYouTubeFragment);
                transaction.commitAllowingStateLoss();
            }

            mRootView.findViewById(R.id.youtube_fragment_container).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reverse of hideYouTubePlayerFragment; needs both the fragment and a child fragment manager.
     */
    private void showYouTubePlayerFragment() {
        AppLog.debug(TAG, "showYouTubePlayerFragment");
        FragmentManager fragManager = getChildFragmentManager();
        if (mYouTubeFragment != null && fragManager != null) {
            AppLog.debug(TAG, "showYouTubePlayerFragment 2");
            mRootView.findViewById(R.id.youtube_fragment_container).setVisibility(View.VISIBLE);
            FragmentTransaction transaction = fragManager.beginTransaction();
            transaction.show(mYouTubeFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Wires the WebView used for Twitch and Facebook: a chrome client that swaps in the page's
     * fullscreen view, a view client that drives the progress bar, the injected scripts and the
     * listener, and JavaScript enabled with a black, scrollbar-free surface.
     */
    private void initWebView() {
        mCustomViewContainer = (FrameLayout) mRootView.findViewById(R.id.customViewContainer);
        mWebView = (WebView) mRootView.findViewById(R.id.webView);
        mProgressBar = mRootView.findViewById(com.sec.lvb.media.R.id.progressBar);

        final WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback requestedOrientation) {
                super.onShowCustomView(view, requestedOrientation);
                AppLog.debug(TAG, "onShowCustomView");

                // A second fullscreen request while one is showing is declined by calling the new
                // callback's onCustomViewHidden at once, leaving the current custom view in place.
                if (mCustomView != null && requestedOrientation != null) {
                    requestedOrientation.onCustomViewHidden();
                    AppLog.debug(TAG, "onShowCustomView");
                    return;
                }

                mWebViewFullscreen = true;
                // Called with isOrientationChange false, so it also hides the status bar and asks
                // for a landscape orientation.
                setWebViewFullscreen(true, false);
                mCustomView = view;

                if (mWebView != null) {
                    // The WebView is hidden and the page's fullscreen view is placed alone in the
                    // container; removeAllViews keeps at most one view there.
                    mWebView.setVisibility(View.GONE);
                }

                if (mCustomViewContainer != null) {
                    mCustomViewContainer.setVisibility(View.VISIBLE);
                    mCustomViewContainer.removeAllViews();
                    mCustomViewContainer.addView(view);
                }
                mCustomViewCallback = requestedOrientation;
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                AppLog.debug(TAG, "onHideCustomView");

                // Ignores the call when no custom view is showing, so the callback is not called
                // twice.
                if (mCustomView == null) {
                    AppLog.debug(TAG, "onHideCustomView return");
                    return;
                }

                mWebViewFullscreen = true;
                // Restores the status bar, asks for portrait and shows the description bar again
                // before the custom view is removed.
                setWebViewFullscreen(false, false);

                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                }

                if (mCustomViewContainer != null) {
                    mCustomViewContainer.setVisibility(View.GONE);
                    mCustomViewContainer.removeView(mCustomView);
                }
                if (mCustomView != null) {
                    mCustomView.setVisibility(View.GONE);
                    mCustomView = null;
                }
                if (mCustomViewCallback != null) {
                    // Tells the WebView the custom view is gone so it can return to inline
                    // playback.
                    mCustomViewCallback.onCustomViewHidden();
                }
            }
        };

        final WebViewClient viewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppLog.debug(TAG, "onPageStarted");

                if (mActivity != null) {
                    // Spinner is shown while a page loads, and only while the fragment is
                    // attached.
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppLog.debug(TAG, "onPageFinished");

                if (mActivity != null) {
                    mProgressBar.setVisibility(View.GONE);
                    // Scripts are injected only after the page has loaded, using the current
                    // orientation, and only then does the host hear that playback started for web
                    // sources.
                    loadJavaScriptUrl(getResources().getConfiguration().orientation);

                    if (mListener != null) {
                        mListener.onPlaybackStarted();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Only main-frame failures count as playback failure; errors for images, scripts
                // and other subresources are just logged.
                if (mActivity != null && mListener != null && request.isForMainFrame()) {
                    mListener.onPlaybackFailed();
                }
                AppLog.debug(TAG, "onReceivedError " +
                        "Error Loading Video URL, WebResourceRequest = " + request.toString() +
                        ", WebResourceError = " + error.toString());
            }
        };

        ToastBridge toastBridge = new ToastBridge(getContext());
        // Register a JavaScript interface called Android
        mWebView.addJavascriptInterface(toastBridge, "Android");
        mWebView.setWebChromeClient(chromeClient);
        mWebView.setWebViewClient(viewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.BLACK);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
    }

    @Deprecated
    private class ToastBridge {
        private Context context;

        ToastBridge(Context context) {
            this.context = context;
        }
    }

    // Note: Load the script only when the full page is loaded
    private void loadJavaScriptUrl(int orientation) {
        if (mWebView != null) {
            AppLog.debug(TAG, "loadJavaScriptURL orientation=" + orientation);

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mCurrentVideoDiscoverySource == DISCOVERY_SOURCE.FACEBOOK) {
                    // Facebook portrait: hides the last anchor element on the page.
                    mWebView.loadUrl("javascript:(function() { " +
                            (!mVideoPausedState ? "document.getElementsByTagName('video')[0].play();" : "") +
                            "var moreVideoSettingsLink = document.getElementsByTagName('a')[document.getElementsByTagName('a').length - 1];" +
                            "moreVideoSettingsLink.style.display = 'none';" +
                            "Android.showToast('Facebook Portrait');" +
                            " })()");
                } else if (mCurrentVideoDiscoverySource == DISCOVERY_SOURCE.TWITCH) {
                    // Twitch portrait: replaces the fifth button with a clone; cloneNode does not
                    // copy listeners added with addEventListener, so the copy keeps its look but
                    // loses those handlers.
                    mWebView.loadUrl("javascript:(function() { " +
                            (!mVideoPausedState ? "document.getElementsByTagName('video')[0].play();" : "") +
                            "var twitchIconButton = document.getElementsByTagName('button')[4];" +
                            "Android.showToast('Twitch Portrait');" +
                            "var old_element = twitchIconButton;" +
                            "var new_element = old_element.cloneNode(true);" +
                            "old_element.parentNode.replaceChild(new_element, old_element);" +
                            " })()");
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mCurrentVideoDiscoverySource == DISCOVERY_SOURCE.FACEBOOK) {
                    // Facebook landscape: also clicks the fourth button before hiding the last
                    // anchor.
                    mWebView.loadUrl("javascript:(function() { " +
                            (!mVideoPausedState ? "document.getElementsByTagName('video')[0].play();" : "") +
                            "var fullscreenButton = document.getElementsByTagName('button')[3];" +
                            "fullscreenButton.click();" +
                            "var moreVideoSettingsLink = document.getElementsByTagName('a')[document.getElementsByTagName('a').length - 1];" +
                            "moreVideoSettingsLink.style.display = 'none';" +
                            "Android.showToast('Facebook Landscape');" +
                            " })()");
                } else if (mCurrentVideoDiscoverySource == DISCOVERY_SOURCE.TWITCH) {
                    // Twitch landscape: clicks the fourth button, then swaps the fifth button for
                    // its clone as in portrait.
                    mWebView.loadUrl("javascript:(function() { " +
                            (!mVideoPausedState ? "document.getElementsByTagName('video')[0].play();" : "") +
                            "var fullscreenButton = document.getElementsByTagName('button')[3];" +
                            "fullscreenButton.click();" +
                            "var twitchIconButton = document.getElementsByTagName('button')[4];" +
                            "Android.showToast('Twitch Landscape');" +
                            "var old_element = twitchIconButton;" +
                            "var new_element = old_element.cloneNode(true);" +
                            "old_element.parentNode.replaceChild(new_element, old_element);" +
                            " })()");
                }
            }

            // Twitch pages additionally get the delayed play-button clicks, whatever the
            // orientation.
            if (mCurrentVideoDiscoverySource == DISCOVERY_SOURCE.TWITCH) {
                scheduleTwitchPlayButtonClick();
            }
        }
    }

    // Clicks the Twitch play button after short delays
    private void scheduleTwitchPlayButtonClick() {
        if (mWebView != null) {
            mWebView.postDelayed(playButtonRunnable, 500);
            mWebView.postDelayed(playButtonRunnable, 1000);
        }
    }

    // Switches between fullscreen (landscape) and non-fullscreen (portrait) layout
    private void setWebViewFullscreen(boolean fullscreenFlag, boolean isOrientationChange) {
        AppLog.debug(TAG, "setWebViewToFullscreen flag=" + fullscreenFlag +
                ", isConfigChanged=" + isOrientationChange);
        if (mWebView == null) {
            AppLog.debug(TAG, "setWebViewToFullscreen webview is null, return");
            return;
        }

        if (!isOrientationChange) {
            if (fullscreenFlag) {
                setToLandscapeView();
            } else {
                setToPortraitView();
            }
        }

        View descriptionBar = mRootView.findViewById(R.id.video_description_bar);
        View divider = mRootView.findViewById(R.id.videoplay_divider);
        if (fullscreenFlag) {
            descriptionBar.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            descriptionBar.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

        // On rotation, when no fullscreen has been started yet, clicks the page's fourth button
        // once and marks fullscreen as started, so later rotations do not click it again.
        if (isOrientationChange && mWebViewFullscreen == false) {
            mWebView.loadUrl("javascript:(function() { " +
                    "var fullscreenButton = document.getElementsByTagName('button')[3];" +
                    "fullscreenButton.click(); " +
                    "Android.showToast('isOrientationChange'); })()");
            mWebViewFullscreen = true;
        }

        if (mActivity != null) {
            // Runs last in every call, so the orientation request ends as SCREEN_ORIENTATION_USER.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Hides the status bar and requests landscape that follows the sensor.
     */
    private void setToLandscapeView() {
        AppLog.debug(TAG, "setToLandscapeView ");
        showNotificationBar(false);

        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Shows the status bar and requests portrait that follows the sensor.
     */
    private void setToPortraitView() {
        AppLog.debug(TAG, "setToPortraitView ");
        showNotificationBar(true);

        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    // Shows or hides the notification bar
    private void showNotificationBar(boolean show) {
        // Adding FLAG_FULLSCREEN hides the status bar and clearing it shows it again; nothing
        // happens while detached.
        AppLog.debug(TAG, "showNotificationBar show" + show);
        if (mActivity != null) {
            if (show) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    // Plays a video, then updates the description bar and the recent items
    public void playVideo(GameInfo videoInfo, boolean isPausedState) {
        // Can be called by the host to switch videos; it needs initWebView to have run, since the
        // WebView and progress bar are used without checks.
        AppLog.debug(TAG, "playVideo " + videoInfo + ", isPausedState=" + isPausedState);
        mVideoPausedState = isPausedState;
        mCurrentVideo = videoInfo;
        // Same ordinal lookup as in onCreateView; an out-of-range source index throws here.
        mCurrentVideoDiscoverySource = DISCOVERY_SOURCE.values()[videoInfo.getDiscoverySource()];

        //YouTube
        if (mCurrentVideoDiscoverySource == DISCOVERY_SOURCE.YOUTUBE) {
            mWebView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            showYouTubePlayerFragment();

            // When the player has not finished initializing, playback stops here without touching
            // the bar; onInitializationSuccess later loads mCurrentVideo, which was already set
            // above.
            if (mYouTubePlayer == null || videoInfo.getId() == null || videoInfo.getId().isEmpty()) {
                AppLog.debug(TAG, "youTubePlayer is NULL or invalid videoId=" + videoInfo.getId());
                return;
            }

            try {
                mYouTubePlayer.loadVideo(videoInfo.getId());
            } catch (IllegalStateException exc) {
                AppLog.error(TAG, "playVideo exc " + exc);
                return;
            }

            if (isPausedState) {
                {
                    AppLog.debug(TAG, "playVideo mYouTubePlayer.pause");
                    mYouTubePlayer.pause();
                }
            } else {
                AppLog.debug(TAG, "playVideo mYouTubePlayer.play");
                mYouTubePlayer.play();
            }

            if (mWebView != null) {
                // Pauses the WebView and its timers so a Twitch or Facebook page left behind stops
                // running while YouTube plays.
                mWebView.onPause();
                mWebView.pauseTimers();
            }

            // For YouTube the host hears about playback right after load; web sources report from
            // onPageFinished instead.
            if (mListener != null) {
                mListener.onPlaybackStarted();
            }
        } else if (mCurrentVideoDiscoverySource == DISCOVERY_SOURCE.TWITCH) {
            // Pauses any YouTube video and wakes the WebView before loading the page; the injected
            // scripts run later from onPageFinished.
            if (mYouTubePlayer != null) {
                mYouTubePlayer.pause();
            }
            mWebView.onResume();
            mWebView.resumeTimers();
            hideYouTubePlayerFragment();
            mWebView.setVisibility(View.VISIBLE);

            // JavaScript will be run once page is fully loaded
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.loadUrl(DiscoveryUtil.getVideoUrl(videoInfo));
        } else if (mCurrentVideoDiscoverySource == DISCOVERY_SOURCE.FACEBOOK) {
            if (mYouTubePlayer != null) {
                mYouTubePlayer.pause();
            }

            mWebView.onResume();
            mWebView.resumeTimers();
            hideYouTubePlayerFragment();
            mWebView.setVisibility(View.VISIBLE);

            mWebView.getSettings().setUseWideViewPort(false);
            mWebView.loadUrl(DiscoveryUtil.getVideoUrl(videoInfo));
        }

        // Not reached for YouTube when the player is missing or the load failed, because those
        // paths return early.
        updateVideoTitleView();
        addToRecentItems(videoInfo);
    }

    /**
     * Rebuilds the description bar from mCurrentVideo; it looks up every view again on each call,
     * so it works after either description layout has been inflated, and returns without change
     * when no video is set.
     */
    public void updateVideoTitleView() {
        if (mCurrentVideo == null) {
            AppLog.debug(TAG, "updateVideoTitleView invalid video return");
            return;
        }

        AppLog.debug(TAG, "updateVideoTitleView mCurrentVideo=" + mCurrentVideo);

        // Video title
        ((TextView) mRootView.findViewById(R.id.video_description_bar_title))
                .setText(mCurrentVideo.getTitle());

        // View count
        String viewCount = CountFormat.formatWithSuffix(mCurrentVideo.getViewCount() != null
                ? mCurrentVideo.getViewCount().longValue() : BigInteger.ZERO.longValue());
        ((TextView) mRootView.findViewById(R.id.video_description_bar_view_count))
                .setText(viewCount);

        // Channel icon, default icon
        SvgImageViewWrapper channelIcon = (SvgImageViewWrapper) mRootView.findViewById(
                R.id.video_description_bar_channel_icon);

        TextView publishedAt = (TextView) mRootView.findViewById(
                R.id.video_description_bar_published_at);

        // Like icon and count
        TextView likeCount = (TextView) mRootView.findViewById(
                R.id.video_description_bar_like_count);

        TextView commentsCount = (TextView) mRootView.findViewById(
                R.id.video_description_bar_comments_count);

        View clockIcon = mRootView.findViewById(R.id.video_description_bar_clock_icon);
        View likeIcon = mRootView.findViewById(R.id.video_description_bar_like_icon);
        View commentsIcon = mRootView.findViewById(R.id.video_description_bar_comments_icon);

        // The query type sets the base visibility, and the source switch below then hides more for
        // Twitch or shows likes only when there are any.
        if (mQueryType == QUERY_TYPE.LIVE_NOW || mQueryType == QUERY_TYPE.SEARCH_LIVE) {
            // Live
            clockIcon.setVisibility(View.GONE);
            publishedAt.setVisibility(View.GONE);
            likeIcon.setVisibility(View.GONE);
            likeCount.setVisibility(View.GONE);
            commentsCount.setVisibility(View.GONE);
            commentsIcon.setVisibility(View.GONE);
            channelIcon.setColor(Color.WHITE);
        } else {
            // Recorded videos
            clockIcon.setVisibility(View.VISIBLE);
            publishedAt.setVisibility(View.VISIBLE);
            likeIcon.setVisibility(View.VISIBLE);
            likeCount.setVisibility(View.VISIBLE);
            commentsCount.setVisibility(View.VISIBLE);
            commentsIcon.setVisibility(View.VISIBLE);
            channelIcon.setColor(Color.BLACK);
        }

        // YOUTUBE and any source not listed fall into the default branch and get the YouTube
        // channel icon.
        switch (DISCOVERY_SOURCE.values()[mCurrentVideo.getDiscoverySource()]) {
            case TWITCH:
                AppLog.debug(TAG, "updateVideoTitleView TWITCH");
                channelIcon.setResourceId(R.raw.gaming_channel_twitch);
                String publishedTimeStr = TimeUtil.formatRelativeTime(getContext(),
                        mCurrentVideo.getPublishedAt());
                publishedAt.setText(publishedTimeStr);

                // Twitch never shows likes or comments, even for recorded videos.
                likeIcon.setVisibility(View.GONE);
                likeCount.setVisibility(View.GONE);
                commentsCount.setVisibility(View.GONE);
                commentsIcon.setVisibility(View.GONE);
                break;
            case FACEBOOK:
                AppLog.debug(TAG, "updateVideoTitleView FACEBOOK");
                channelIcon.setResourceId(R.raw.gaming_channel_facebook);
                publishedTimeStr = TimeUtil.formatRelativeTime(getContext(),
                        mCurrentVideo.getPublishedAt());
                publishedAt.setText(publishedTimeStr);

                // Likes are shown only for a count above zero; for example a count of 0 or null
                // hides both the icon and the number.
                if (mCurrentVideo.getLikeCount() != null && mCurrentVideo.getLikeCount().longValue() > 0) {
                    likeCount.setText(CountFormat.formatWithSuffix(mCurrentVideo.getLikeCount() != null
                            ? mCurrentVideo.getLikeCount().longValue() : BigInteger.ZERO.longValue()));

                    likeCount.setVisibility(View.VISIBLE);
                    likeIcon.setVisibility(View.VISIBLE);
                } else {
                    likeCount.setVisibility(View.GONE);
                    likeIcon.setVisibility(View.GONE);
                }

                // The comment count is set here, but whether it shows is left to the live or
                // recorded branch above.
                commentsCount.setText(CountFormat.formatWithSuffix(mCurrentVideo.getCommentCount() != null
                        ? mCurrentVideo.getCommentCount().longValue() : BigInteger.ZERO.longValue()));
                break;
            default:
                AppLog.debug(TAG, "updateVideoTitleView YOUTUBE");
                channelIcon.setResourceId(R.raw.gaming_channel_youtube);
                publishedTimeStr = TimeUtil.formatRelativeTime(getContext(),
                        mCurrentVideo.getPublishedAt());
                publishedAt.setText(publishedTimeStr);

                if (mCurrentVideo.getLikeCount() != null && mCurrentVideo.getLikeCount().longValue() > 0) {
                    likeCount.setText(CountFormat.formatWithSuffix(mCurrentVideo.getLikeCount() != null
                            ? mCurrentVideo.getLikeCount().longValue() : BigInteger.ZERO.longValue()));

                    likeCount.setVisibility(View.VISIBLE);
                    likeIcon.setVisibility(View.VISIBLE);
                } else {
                    likeCount.setVisibility(View.GONE);
                    likeIcon.setVisibility(View.GONE);
                }

                commentsCount.setText(CountFormat.formatWithSuffix(mCurrentVideo.getCommentCount() != null
                        ? mCurrentVideo.getCommentCount().longValue() : BigInteger.ZERO.longValue()));
                break;
        }

        channelIcon.invalidate();

        ImageView profileIcon = (ImageView) mRootView.findViewById(
                R.id.video_description_bar_profile_icon);

        View profileIconFl = mRootView.findViewById(R.id.video_description_bar_profile_icon_fl);
        // The profile frame is hidden when the video has no icon URL, and the image is loaded with
        // CachePolicy.NONE.
        if (profileIconFl != null && profileIcon != null) {
            if (mCurrentVideo.getProfileIconUrl() != null) {
                profileIconFl.setVisibility(View.VISIBLE);

                ImageLoader.loadImageWithPolicy(profileIcon.getContext(), profileIcon,
                        mCurrentVideo.getProfileIconUrl(), ImageLoader.CachePolicy.NONE, true);
            } else {
                profileIconFl.setVisibility(View.GONE);
            }
        }

        // Video bookmark
        if (mCurrentVideoBookmarkIcon != null) {
            // A bookmarked video gets the primary color at full opacity, others black at 40%
            // opacity.
            boolean isVideoMarkedBookmark = mVideoStore.isBookmarkMarked(mCurrentVideo);

            if (isVideoMarkedBookmark) {
                AppLog.debug(TAG, "updateVideoTitleView isVideoMarkedBookmark=true");
                mCurrentVideoBookmarkIcon.setColor(getContext().getColor(R.color.colorPrimary));
                mCurrentVideoBookmarkIcon.setAlpha(1f);
            } else {
                AppLog.debug(TAG, "updateVideoTitleView isVideoMarkedBookmark=false");
                mCurrentVideoBookmarkIcon.setColor(getContext().getColor(R.color.black));
                mCurrentVideoBookmarkIcon.setAlpha(0.4f);
            }

            mCurrentVideoBookmarkIcon.invalidate();
        }
    }

    /**
     * Adds the video to the recent list unless it came from LIVE_NOW, then trims the list to 50
     * from the front. For example 53 saved items give an excess of 3, so the items at indexes 0, 1
     * and 2 of the fetched list are removed one by one.
     */
    private void addToRecentItems(GameInfo videoInfo) {
        // Add current video to recent items.
        if (mQueryType != QUERY_TYPE.LIVE_NOW) {
            AppLog.debug(TAG, "addVideoToRecentItems videoInfo" + videoInfo);
            mVideoStore.addBookmarkRecent(videoInfo);

            List<GameInfo> recentItemsSaved = mVideoStore.getBookmarkRecentList();

            // Only keep max of 50 items, removing from the start of the list
            int recentCount = recentItemsSaved.size();
            int maxAllowedRecent = 50;

            if (recentCount > maxAllowedRecent) {
                int excessItemCount = recentCount - maxAllowedRecent;

                for (int i = 0; i < excessItemCount; ++i) {
                    GameInfo excessItem = recentItemsSaved.get(i);
                    mVideoStore.removeBookmarkRecent(excessItem);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        AppLog.debug(TAG, "onClick v=" + v);

        // Dispatches on the clicked view id, which matches the two containers registered in
        // setupClickListeners.
        switch (v.getId()) {
            case R.id.video_description_bar_bookmark_container:
                AppLog.debug(TAG, "onClick mCurrentVideo=" + mCurrentVideo);

                if (mCurrentVideo != null) {
                    boolean bIsFavourite = false;

                    // Toggles the bookmark in the repository, tells the host the new state, then
                    // redraws the icon through updateVideoTitleView.
                    if (mVideoStore.isBookmarkMarked(mCurrentVideo)) {
                        AppLog.debug(TAG, "onClick mIsCurrentVideoBookmarked==true");
                        mVideoStore.removeBookmarkMarked(mCurrentVideo);
                        bIsFavourite = false;
                    } else {
                        AppLog.debug(TAG, "onClick mIsCurrentVideoBookmarked==false");
                        mVideoStore.addBookmarkMarked(mCurrentVideo);
                        bIsFavourite = true;
                    }

                    if (mListener != null) {
                        mListener.onBookmarkChanged(mCurrentVideo, bIsFavourite);
                    }

                    updateVideoTitleView();
                }
                break;
            case R.id.video_description_bar_share_container:
                // Shares the title and the source's video URL, then notifies the host.
                GameLiveUtil.shareStream(getContext(), mCurrentVideo.getTitle(), DiscoveryUtil.getVideoUrl(mCurrentVideo));
                if (mListener != null) {
                    mListener.onShareVideo(mCurrentVideo);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the player even when the current video is not from YouTube, so a later playVideo call
     * can use it; it also registers this fragment for playback events.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player,
                                        boolean wasRestored) {
        AppLog.debug(TAG, "onInitializationSuccess wasRestored=" + wasRestored);

        if (player == null) {
            AppLog.debug(TAG, "onInitializationSuccess player==null, return");
            return;
        }

        mYouTubePlayer = player;
        mYouTubePlayer.setPlaybackEventListener(this);

        if (mCurrentVideoDiscoverySource != DISCOVERY_SOURCE.YOUTUBE) {
            return;
        }

        // When the player restored its own state, loading is skipped; otherwise this finishes the
        // work playVideo could not do while the player was null.
        if (!wasRestored && mCurrentVideo.getId() != null && !mCurrentVideo.getId().isEmpty()) {
            AppLog.debug(TAG, "onInitializationSuccess mCurrentVideo.id=" + mCurrentVideo.getId());
            try {
                player.loadVideo(mCurrentVideo.getId());
            } catch (IllegalStateException exc) {
                AppLog.error(TAG, "onInitializationSuccess exc " + exc);
                return;
            }

            if (mVideoPausedState) {
                player.pause();
            } else {
                player.play();
            }

            // Refreshes the bar and recent list here because playVideo returned before doing so on
            // this path.
            updateVideoTitleView();
            addToRecentItems(mCurrentVideo);

            if (mYouTubePlayer == null) {
                AppLog.debug(TAG, "youtubeplayer is null, return");
                return;
            }

            // Matches the player's fullscreen mode to the orientation in effect when
            // initialization finished.
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                mYouTubePlayer.setFullscreen(true);
            } else if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                mYouTubePlayer.setFullscreen(false);
            }

            if (mListener != null) {
                mListener.onPlaybackStarted();
            }

            if (mActivity != null) {
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorResult) {
        // Any initialization failure is reported to the host as a playback failure.
        AppLog.debug(TAG, "Failed to initialize YouTubePlayer");
        if (mListener != null) {
            mListener.onPlaybackFailed();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Playback event listener
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Pauses the YouTube player right away if the video was opened in paused state.
     */
    @Override
    public void onPlaying() {
        AppLog.debug(TAG, "YouTube player onPlaying mVideoPausedState="
                + mVideoPausedState + ", mYouTubePlayer=" + mYouTubePlayer);
        // Events from a player left over while a web source is active are ignored.
        if (mCurrentVideoDiscoverySource != DISCOVERY_SOURCE.YOUTUBE) {
            return;
        }

        if (mVideoPausedState && mYouTubePlayer != null) {
            mYouTubePlayer.pause();
            // Cleared after the first pause, so a later play by the user is not paused again.
            mVideoPausedState = false;
        }
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onBuffering(boolean b) {
    }

    @Override
    public void onSeekTo(int mode) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppLog.debug(TAG, "onAttach");
        // Cached so callbacks can check attachment without calling getActivity().
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.debug(TAG, "onDetach");
        // Dropping the listener and activity here stops WebView callbacks arriving after detach
        // from reaching the host or the UI.
        mListener = null;
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLog.debug(TAG, "onResume");
        // Resumption is posted to the view; see resumeVideo.
        resumeVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.debug(TAG, "onPause");
        // Pauses both players whichever one is active.
        pauseVideo();
    }

    @Override
    public void onDestroy() {
        AppLog.debug(TAG, "onDestroy");

        // Releases the YouTube player's resources when the fragment is destroyed.
        if (mYouTubePlayer != null) {
            mYouTubePlayer.release();
        }

        // pauseTimers applies to every WebView in the process, so timers are resumed before
        // teardown to avoid leaving them paused after this fragment is gone.
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
        super.onDestroy();
    }

    /**
     * WebView pauseTimers stops JavaScript timers and layout for all WebViews in the process, not
     * just this one.
     */
    public void pauseVideo() {
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.pauseTimers();
        }

        if (mYouTubePlayer != null) {
            mYouTubePlayer.pause();
        }
    }

    /**
     * Posted to the root view so it runs on the UI thread after pending layout; does nothing
     * before onCreateView has run.
     */
    public void resumeVideo() {
        if (mRootView != null) {
            mRootView.post(new Runnable() {
                public void run() {
                    if (mWebView != null) {
                        mWebView.onResume();
                        mWebView.resumeTimers();
                    }

                    // Only a YouTube video is restarted on the YouTube player; the WebView is
                    // simply woken and its page decides what plays.
                    if (mYouTubePlayer != null
                            && mCurrentVideo.getDiscoverySource() == DISCOVERY_SOURCE.YOUTUBE.ordinal()) {
                        mYouTubePlayer.play();
                    }

                    // Re-applies fullscreen for the current orientation, which matters when the
                    // device rotated while the fragment was paused; an unchanged orientation
                    // returns early.
                    handleConfigurationChange(getResources().getConfiguration());
                }
            });
        }
    }

    /**
     * The listener is not kept across onDetach, so a host must set it again after reattaching.
     */
    public void setListener(VideoPlayerListener listener) {
        mListener = listener;
    }

    public void clearListener() {
        mListener = null;
    }
}
