/*
 * Plays a list of discovery videos handed over in the launching Intent. YouTube entries play in an
 * embedded YouTube player view, and Twitch or Facebook entries play in a WebView that loads each
 * service's embed page. onCreate reads the list, the start position and the query section, builds
 * both players, then loads the chosen entry. Swipes on the WebView's root view move currentIndex
 * with wraparound and call loadVideo again. The source and currentVideo fields are shared state:
 * loadVideo rewrites them on each switch, and the lifecycle and orientation callbacks read them to
 * pick which player to resize or toggle. Each load is reported to AnalyticsTracker, and ids are
 * passed to the ViewHistory singleton.
 */
package com.samsung.android.game.gamelive.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.discovery.ViewHistory;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.CountFormat;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.YouTubeUtil;

import java.util.List;

import unnamed.GameInfo;
import unnamed.AnalyticsTracker;

@Deprecated
public class VideoPlayActivity extends YouTubeBaseActivity implements
    YouTubePlayer.OnInitializedListener {

  /**
   * Set only in onInitializationSuccess, after the asynchronous YouTube initialization, so every
   * user checks it for null first.
   */
  private YouTubePlayer youTubePlayer = null;
  private WebView webView = null;
  private FrameLayout fullscreenContainer;
  private FullscreenChromeClient chromeClient;
  private VideoWebViewClient webViewClient;
  /**
   * Callback received in onShowCustomView; FullscreenChromeClient.onHideCustomView tells it the
   * view was hidden.
   */
  private WebChromeClient.CustomViewCallback customViewCallback;
  private ProgressBar progressBar = null;
  private YouTubePlayerView youTubePlayerView = null;

  /**
   * Filled from the Intent bundle in onCreate and indexed by the swipe handlers through
   * nextVideoIndex and previousVideoIndex.
   */
  List<GameInfo> videoList = null;
  private GameInfo currentVideo = null;
  /**
   * Non-null exactly while a WebView fullscreen custom view is attached to fullscreenContainer,
   * which is what isCustomViewShowing tests.
   */
  private View customView;
  /**
   * Set when a custom view is shown and cleared at the end of each setFullscreenLayout call, so
   * only the next orientation-driven layout skips the injected button click.
   */
  private boolean customViewShown = false;
  /**
   * Position of currentVideo in videoList; after onCreate it changes only through the two index
   * helpers.
   */
  private int currentIndex = 0;
  private int videoCount = 0;
  private Constants.DISCOVERY_SOURCE source = Constants.DISCOVERY_SOURCE.YOUTUBE;
  private ViewHistory discovery = ViewHistory.getInstance();
  private Constants.QUERY_TYPE queryType = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_play_old);

    Intent intent = this.getIntent();

    if (intent == null) {
      finish();
    } else {
      // Defaults to 0 when absent; it must fall inside the list, because videoList.get below does
      // no range check.
      currentIndex = intent.getIntExtra("VideoList_Current_Video_Position", 0);
      Bundle listBundle = intent.getBundleExtra("VideoList_Object_Lists_Bundle");
      videoList = listBundle == null ? null : (List<GameInfo>) listBundle.getSerializable("VideoList_Objects_List");
      queryType = (Constants.QUERY_TYPE) intent.getSerializableExtra("game_section");

      // If any of the three values is missing, the activity finishes before either player is set
      // up.
      if (videoList == null || videoList.isEmpty() || queryType == null) {
        finish();
      } else {
        videoCount = videoList.size();
        currentVideo = videoList.get(currentIndex);
        // The stored int is used as an ordinal, so 0 maps to the first declared DISCOVERY_SOURCE
        // constant.
        source = Constants.DISCOVERY_SOURCE.values()[currentVideo.getSource()];

        // Passing true clears FLAG_FULLSCREEN, so the window starts with the status bar visible.
        setFullscreenFlag(true);

        // Both players must exist before loadVideo, which calls webView.loadUrl and toggles
        // youTubePlayerView right away. A YouTube entry opened by CLICK is actually loaded later,
        // in onInitializationSuccess.
        initYouTubePlayer();
        initWebView();
        loadVideo(currentVideo, Constants.VIDEO_PLAY_TYPE.CLICK);

        discovery.addGameVideo(source.ordinal(), currentVideo.getGameId(), queryType);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // For web sources, the WebView is sized to the current orientation without clicking the
    // embedded fullscreen button, because isOrientationChange is false.
    final int orientation = getResources().getConfiguration().orientation;
    if (source == Constants.DISCOVERY_SOURCE.TWITCH || source == Constants.DISCOVERY_SOURCE
        .FACEBOOK) {

      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setFullscreenLayout(true, false);
      } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        setFullscreenLayout(false, false);
      }
    }
    // Runs on every start, so the current video id is passed again each time the activity becomes
    // visible.
    discovery.addViewedVideoId(source.ordinal(), currentVideo.getVideoId());
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (webView != null) {
      webView.onPause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (webView != null) {
      webView.onResume();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Playback in the WebView is paused on stop as well as on pause, and any fullscreen custom
    // view is torn down so it is not left attached.
    if (webView != null) {
      webView.onPause();
    }

    if (isCustomViewShowing()) {
      hideCustomView();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // A YouTube rotation before the player has initialized ends the activity, because there is no
    // player to switch to fullscreen.
    if (source == Constants.DISCOVERY_SOURCE.YOUTUBE) {
      if (youTubePlayer == null || youTubePlayerView == null) {
        finish();
      } else {
        // Checks if the orientation of the device has changed
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
          // Fullscreen
          youTubePlayer.setFullscreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
          // Return back to normal screen
          youTubePlayer.setFullscreen(false);
        }
      }
    } else if (source == Constants.DISCOVERY_SOURCE.TWITCH
        || source == Constants.DISCOVERY_SOURCE.FACEBOOK) {
      // Web sources are resized and their embed fullscreen button is clicked (isOrientationChange
      // true).
      if (webView == null) {
        finish();
      } else {
        // Checks if the orientation of the device has changed
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
          // Fullscreen
          setFullscreenLayout(true, true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
          // Return back to normal screen
          setFullscreenLayout(false, true);
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The WebView is made visible with a slide-out animation before it is destroyed.
    if (webView != null) {
      showWebView(webView);
      webView.destroy();
      webView.setVisibility(View.GONE);
    }
    if (youTubePlayer != null) {
      youTubePlayer.release();
    }
    if (youTubePlayerView != null) {
      youTubePlayerView.setVisibility(View.GONE);
    }
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
    if (isCustomViewShowing()) {
      hideCustomView();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Turning off save-from-parent on each direct child of the content view keeps their view state
    // out of outState, so the player views are not restored from it.
    View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
    if (rootView != null && rootView instanceof ViewGroup) {
      ViewGroup  parent = ((ViewGroup)rootView);
      for (int i = 0; i < parent.getChildCount(); i++) {
        parent.getChildAt(i).setSaveFromParentEnabled(false);
      }
    }
    super.onSaveInstanceState(outState);
  }

  private void initWebView() {
    fullscreenContainer = (FrameLayout) findViewById(R.id.customViewContainer);
    chromeClient = new FullscreenChromeClient();
    webViewClient = new VideoWebViewClient();
    webView = (WebView) findViewById(R.id.webView);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);

    webView.setWebChromeClient(chromeClient);
    webView.setWebViewClient(webViewClient);
    // JavaScript is required by the embed pages and by the script that setFullscreenLayout
    // injects.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setBackgroundColor(Color.BLACK);
    // Page scripts reach this object under the name Android, the same name the injected script
    // uses.
    webView.addJavascriptInterface(new JavascriptBridge(this), "Android");
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    // Up and left swipes advance and down and right swipes go back. The index helpers wrap at both
    // ends and update currentIndex before loadVideo runs.
    webView.getRootView().setOnTouchListener(new SwipeTouchListener(this) {
      @Override
      public void swipeDown() {
        loadVideo(videoList.get(previousVideoIndex()), Constants.VIDEO_PLAY_TYPE.SWIPE);
      }

      @Override
      public void swipeUp() {
        loadVideo(videoList.get(nextVideoIndex()), Constants.VIDEO_PLAY_TYPE.SWIPE);
      }

      @Override
      public void swipeLeft() {
        loadVideo(videoList.get(nextVideoIndex()), Constants.VIDEO_PLAY_TYPE.SWIPE);
      }

      @Override
      public void swipeRight() {
        loadVideo(videoList.get(previousVideoIndex()), Constants.VIDEO_PLAY_TYPE.SWIPE);
      }
    });
    webView.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Consuming ACTION_MOVE stops drags from scrolling the page, while taps and other actions
        // still reach the embed player.
        return (event.getAction() == MotionEvent.ACTION_MOVE);
      }
    });
    webView.getRootView().setOnKeyListener(backKeyListener);
  }

  /**
   * Used by onStop and onDestroy to decide whether a fullscreen custom view needs tearing down.
   */
  public boolean isCustomViewShowing() {
    return customView != null;
  }

  public void hideCustomView() {
    // onHideCustomView returns at once when no custom view is attached, so repeated calls do
    // nothing.
    chromeClient.onHideCustomView();
  }

  private void initYouTubePlayer() {
    youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
    if (youTubePlayerView == null) {
      AppLog.debug("VideoPlayActivityOld", "Failed to initialize YouTubePlayerView");
      finish();
    } else {
      youTubePlayerView.setVisibility(View.VISIBLE);
      // initialize is asynchronous: this activity receives the result in onInitializationSuccess
      // or onInitializationFailure.
      youTubePlayerView.initialize(YouTubeUtil.getApiKey(), this);
    }
  }

  @Override
  public void onInitializationFailure(YouTubePlayer.Provider provider,
      YouTubeInitializationResult error) {
    AppLog.debug("VideoPlayActivityOld", "Failed to initialize YouTubePlayer");
    finish();
  }

  @Override
  public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
      boolean wasRestored) {

    if (player == null) {
      finish();
    } else {
      youTubePlayer = player;

      // Only leaving the player's fullscreen is handled here: it forces portrait and clears
      // FLAG_FULLSCREEN. Entering fullscreen follows from onConfigurationChanged.
      youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
        @Override
        public void onFullscreen(boolean fullscreen) {
          if (!fullscreen) {
            AppLog.debug("VideoPlayActivityOld", "youTubePlayer to PORTRAIT");
            youTubePlayer.setFullscreen(fullscreen);
            setPortrait();
          }
        }
      });

      int orientation = this.getResources().getConfiguration().orientation;

      // Starting in landscape on a YouTube source hides the status bar and opens the player
      // directly in fullscreen.
      if (orientation == Configuration.ORIENTATION_LANDSCAPE && source == Constants.DISCOVERY_SOURCE
          .YOUTUBE) {
        // Set Full Screen Enabled
        setFullscreenFlag(false);
        youTubePlayer.setFullscreen(true);
      }

      // When wasRestored is true the player kept its own state, and loading again would restart
      // the video.
      if (!wasRestored) {
        youTubePlayer.loadVideo(currentVideo.getVideoId());
      }
    }
  }

  private void loadVideo(final GameInfo video, Constants.VIDEO_PLAY_TYPE playType) {
    // source and currentVideo are updated first, so trackVideoOpen and later orientation callbacks
    // see the new entry.
    source = Constants.DISCOVERY_SOURCE.values()[video.getSource()];
    currentVideo = video;
    trackVideoOpen(playType == Constants.VIDEO_PLAY_TYPE.CLICK);

    // Loading a blank page stops whatever the previous embed was playing before the switch.
    webView.loadUrl("about:blank");
    // Only swipes load a YouTube entry here; a clicked YouTube entry waits for
    // onInitializationSuccess.
    if (source == Constants.DISCOVERY_SOURCE.YOUTUBE && playType == Constants.VIDEO_PLAY_TYPE
        .SWIPE) {
      webView.setVisibility(View.GONE);
      youTubePlayerView.setVisibility(View.VISIBLE);

      // A player that is not ready, or a null or empty id, ends the activity instead of showing an
      // empty player.
      if (youTubePlayer != null && video.getVideoId() != null && !video.getVideoId().isEmpty()) {
        youTubePlayer.loadVideo(video.getVideoId());
      } else {
        AppLog.debug("VideoPlayActivityOld", "youTubePlayer is NULL or invalid videoId=" + video
            .getVideoId());
        finish();
      }
    } else if (source == Constants.DISCOVERY_SOURCE.TWITCH) {
      // Pausing the hidden YouTube player stops its audio while the WebView takes over.
      if (youTubePlayer != null) {
        youTubePlayer.pause();
      }
      youTubePlayerView.setVisibility(View.GONE);
      webView.setVisibility(View.VISIBLE);
      webView.getSettings().setUseWideViewPort(true);

      String url = "http://player.twitch.tv/?video=" + video.getVideoId();
      // An empty video id falls back to a URL built from the channel name.
      if (video.getVideoId().equals("")) {
        url = "https://player.twitch.tv/?channel=" + video.getChannelName();
      }
      webView.loadUrl(url);
    } else if (source == Constants.DISCOVERY_SOURCE.FACEBOOK) {
      if (youTubePlayer != null) {
        youTubePlayer.pause();
      }

      youTubePlayerView.setVisibility(View.GONE);
      webView.setVisibility(View.VISIBLE);
      // The wide viewport stays on for Twitch and is turned off for Facebook.
      webView.getSettings().setUseWideViewPort(false);
      webView.loadUrl("https://www.facebook.com/video/embed?video_id=" + video.getVideoId());
    }
  }

  private void showWebView(WebView webView) {
    webView.setVisibility(View.VISIBLE);
    webView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), android.R.anim
        .slide_out_right));
  }

  private void setFullscreenLayout(boolean isFullscreen, boolean isOrientationChange) {
    // The flag is inverted: isFullscreen true adds FLAG_FULLSCREEN.
    setFullscreenFlag(!isFullscreen);

    if (isFullscreen) {
      RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams
          (ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
      webView.setLayoutParams(layoutParams1);
    } else {
      // Outside fullscreen, the WebView keeps full width and a fixed height taken from the
      // discovery_videoplay_video_height dimension.
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
          (ViewGroup.LayoutParams.MATCH_PARENT,
              (int) this.getResources().getDimension(R.dimen.discovery_videoplay_video_height));
      webView.setLayoutParams(layoutParams);
    }

    // Toggles the embedded player's fullscreen button to follow the orientation change
    if (isOrientationChange && !customViewShown) {
      // The script clicks the fourth button element on the page, index 3. It is skipped once right
      // after a custom view was shown, since that path already set landscape.
      webView.loadUrl("javascript:" +
          "(function() { " +
          "var fullscreenButton = document.getElementsByTagName('button')[3];" +
          "fullscreenButton.click(); " +
          "Android.showToast('isOrientationChange'); " +
          "})()");
    }
    customViewShown = false;
  }

  /**
   * true clears FLAG_FULLSCREEN and shows the status bar; false adds it. For example, setLandscape
   * passes false and gets a fullscreen window.
   */
  private void setFullscreenFlag(boolean isFullscreen) {
    if (isFullscreen) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  /**
   * Shows the progress bar while a page loads and hides it when the page finishes.
   */
  private class VideoWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      progressBar.setVisibility(View.GONE);
      applyOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      AppLog.debug("VideoPlayActivityOld", "Error Loading Video URL, WebResourceRequest = " +
          request.toString() + ", WebResourceError = " +
          error.toString());
      // Only a failed main page ends the activity; subresource failures are just logged.
      if (request.isForMainFrame()) {
        finish();
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      progressBar.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Registered with the WebView under the name Android; keeps the context given at construction.
   */
  private class JavascriptBridge {

    private Context context;

    JavascriptBridge(Context context) {
      this.context = context;
    }
  }

  private class FullscreenChromeClient extends WebChromeClient {
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
      super.onShowCustomView(view, callback);

      // A second request while a custom view is already shown is refused by reporting it hidden
      // straight away.
      if (customView != null) {
        callback.onCustomViewHidden();
        return;
      }

      // Setting customViewShown stops the rotation caused by setLandscape from clicking the embed
      // button a second time in setFullscreenLayout.
      setLandscape();
      customViewShown = true;
      customView = view;
      webView.setVisibility(View.GONE);
      fullscreenContainer.setVisibility(View.VISIBLE);
      fullscreenContainer.addView(view);
      customViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {
      super.onHideCustomView();
      if (customView == null) {
        return;
      }
      setPortrait();
      webView.setVisibility(View.VISIBLE);
      fullscreenContainer.setVisibility(View.GONE);
      customView.setVisibility(View.GONE);
      fullscreenContainer.removeView(customView);
      // The callback is told only after the view is removed, and customView is cleared last, so
      // isCustomViewShowing stays true until teardown is done.
      customViewCallback.onCustomViewHidden();
      customView = null;
    }
  }

  /**
   * The four swipe methods are empty hooks; the anonymous subclass in initWebView overrides them.
   */
  class SwipeTouchListener implements View.OnTouchListener {
    private GestureDetector gestureDetector;

    public SwipeTouchListener(Context ctx) {
      gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    public boolean onTouch(View v, MotionEvent event) {
      return gestureDetector.onTouchEvent(event);
    }

    public void swipeLeft() {
    }

    public void swipeRight() {
    }

    public void swipeUp() {
    }

    public void swipeDown() {
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
      private static final int SWIPE_THRESHOLD = 100;
      private static final int SWIPE_VELOCITY_THRESHOLD = 100;

      /**
       * Returning true for the down event is what lets GestureDetector deliver the fling that
       * follows.
       */
      @Override
      public boolean onDown(MotionEvent e) {
        return true;
      }

      /**
       * Example: a drag from x=300 to x=120 with a vertical drift of 40 and velocityX of -800 is
       * horizontal because 180 > 40. It passes both thresholds of 100, and since diffX is negative
       * it calls swipeLeft. Any exception is logged and the fling is reported as unhandled.
       */
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
          float diffY = e2.getY() - e1.getY();
          float diffX = e2.getX() - e1.getX();

          if (Math.abs(diffX) > Math.abs(diffY)) {
            if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) >
                SWIPE_VELOCITY_THRESHOLD) {
              if (diffX > 0) {
                swipeRight();
              } else {
                swipeLeft();
              }
              result = true;
            }
          } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) >
              SWIPE_VELOCITY_THRESHOLD) {
            if (diffY > 0) {
              swipeDown();
            } else {
              swipeUp();
            }
            result = true;
          }
        } catch (Exception exception) {
          Log.e("VideoPlayActivityOld", exception.toString());
        }
        return result;
      }
    }

  }

  /**
   * Wraps to 0 past the end or from a negative index. With videoCount 3 and currentIndex 2, 3 < 3
   * fails and the result is 0.
   */
  final int nextVideoIndex() {
    int index = (currentIndex + 1 < videoCount && currentIndex >= 0) ? ++currentIndex : 0;
    currentIndex = index;
    return index;
  }

  /**
   * Wraps to the last entry. With videoCount 3 and currentIndex 0, -1 >= 0 fails and the result is
   * 2.
   */
  final int previousVideoIndex() {
    int index = (currentIndex - 1 >= 0 && currentIndex < videoCount) ? --currentIndex :
        (videoCount - 1);
    currentIndex = index;
    return index;
  }

  private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Only the key release finishes the activity; the key press returns false and passes on.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
        AppLog.debug("VideoPlayActivityOld", "Back key handled on WebView");
        finish();
        return true;
      }
      return false;
    }
  };

  /**
   * Locks the activity to landscape and hides the status bar for a custom fullscreen view;
   * setPortrait reverses both.
   */
  private void setLandscape() {
    setFullscreenFlag(false);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  private void setPortrait() {
    setFullscreenFlag(true);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  /**
   * Logs two events that share one bundle: one named after the query type and one after the
   * source, each in snake case. The bundle holds the device orientation ordinal and the CLICK or
   * SWIPE ordinal. onCreate guarantees queryType is non-null.
   */
  private void trackVideoOpen(boolean isClicked) {
    Bundle params = new Bundle();
    params.putInt("orientation",
        GameLiveUtil.getDeviceOrientation(this.getApplicationContext()).ordinal());
    params.putInt("video_open_type",
        (isClicked) ?
            Constants.VIDEO_PLAY_TYPE.CLICK.ordinal() : Constants.VIDEO_PLAY_TYPE.SWIPE.ordinal());
    AnalyticsTracker.logEvent("disc_play_catwise_" +
        CountFormat.toSnakeCase(queryType.name()), params);
    AnalyticsTracker.logEvent("disc_play_chanlwise_" +
        CountFormat.toSnakeCase(source.name()), params);
  }

  private void applyOrientation(int orientation) {
    if (webView == null) {
    }
  }
}
