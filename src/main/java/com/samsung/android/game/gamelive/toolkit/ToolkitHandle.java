/*
 * Runs the floating overlay shown while a game stream starts and runs: one window
 * (containerLayout) holds a loading/retry panel, the stream handle with its chronometer and a
 * live-moment animation, and a second window shows a draggable licence image. The constructor
 * sizes the handle, inflates the views and builds both sets of window params. addViewToWindow
 * attaches both windows once and removeViewFromWindow detaches them. A failed start turns the
 * centered loading panel into a full-screen dimmed retry prompt, and onStreamActive swaps it for a
 * small square handle. The licence position is saved per orientation in SettingsManager and
 * reloaded when the orientation changes.
 */
package com.samsung.android.game.gamelive.toolkit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.shealth.svg.api.view.SvgAnimationView;
import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.NetworkUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.UiUtil;
import com.samsung.android.game.gamelive.utility.VersionUtil;

import unnamed.ChannelManager;
import unnamed.HoverPopupCompat;
import unnamed.ModeConstants;

public class ToolkitHandle {

    private final String logTag = "GameLive-ToolkitHandle";

    /**
     * Side length in px of the handle view and its window after the stream goes live: 54dp with no
     * profile, otherwise the rounded profile view size. Fixed once built.
     */
    private final int handleSize;
    /**
     * Integer half of handleSize, for example 55px gives 27, exposed only through its getter.
     */
    private final int halfSize;
    /**
     * 16dp gap that clampPosition keeps between the handle and the display edges; it drops to 0
     * while the loading panel is visible.
     */
    private final int edgeMargin;
    private final int iconOffset;
    /**
     * A Configuration orientation value that picks which saved licence position is read and
     * written.
     */
    private int orientation;

    private Context context;
    private View streamHandleView;
    private View loadingView;
    private LinearLayout containerLayout;
    /**
     * Read and written only through the synchronized accessors; stops the windows being added
     * twice or removed when not added.
     */
    private boolean attached;
    /**
     * Set by setDisplayInfo and read by clampPosition, so it stays null until setDisplayInfo has
     * been called.
     */
    private Point displaySize;
    /**
     * Window params of containerLayout. initLayoutParams and resetHandleParams replace the object,
     * while the retry and starting states edit it in place, so a reference taken from
     * getHandleParams can go stale.
     */
    private WindowManager.LayoutParams handleParams;
    /**
     * Params of the separate licence window; TOP|LEFT gravity makes x and y absolute offsets from
     * the screen's top-left corner.
     */
    private WindowManager.LayoutParams licenceParams;
    private View licenceView;
    private LayoutInflater inflater;
    /**
     * True only while the retry prompt is shown; HandleTouchListener swallows drags then.
     */
    private boolean retryMode = false;
    /**
     * Set when the stream goes active and cleared on removal.
     */
    private boolean streamActive = false;
    private SettingsManager profileManager;
    /**
     * 8dp taken off the handle width when a chronometer tick refits its text.
     */
    private int textPadding;
    private Handler mainHandler;
    /**
     * Text length of the chronometer at its last successful fit. A tick refits only when the
     * length changes, for example from "59:59" (5) to "1:00:00" (7); setting it to 0 forces a
     * refit.
     */
    private int lastTextLength = 0;
    /**
     * Subtracted from the bottom limit in clampPosition.
     */
    private int topInset;
    private View liveMomentView;
    private boolean supported = VersionUtil.isAndroidNougatOrLater();
    /**
     * Milliseconds shown on the chronometer when it was last paused, used to rebase it on resume.
     */
    private long pausedElapsed = 0;

    /**
     * Set on both retry-panel buttons only in the retry state and cleared again by
     * applyStartingState. Retry with a network first restores the starting look, then calls
     * startRecorder, and calls startStream on the selected channel only when that returns false.
     * Retry without a network shows a toast and stays in the retry state. Cancel stops the stream
     * with the cancel code and removes every floating view.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.gl_loadingbutton_retry) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    // Shrinks and undims the window and restarts the spinner before any start
                    // call, so the prompt is gone even if starting takes time.
                    applyStartingState();
                    ServiceManager serviceManager = ServiceManager.getInstance(context);
                    ChannelManager channelManager = ChannelManager.getInstance(context);
                    if (!serviceManager.startRecorder()) {
                        serviceManager.startStream(channelManager.getSelectedChannel());
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.DREAM_GLS_TPOP_CONNECT_TO_A_NETWORK_THEN_TRY_AGAIN), Toast.LENGTH_LONG).show();
                }
            } else if (v.getId() == R.id.gl_loadingbutton_cancel) {
                ServiceManager serviceManager = ServiceManager.getInstance(context);
                serviceManager.stopStream(ServiceManager.StopCode.CANCEL_BUTTON_PRESS);
                FloatingViewManager.getInstance(context).removeAllViews();
            }
        }
    };

    /**
     * Registered after attach. It shrinks the chronometer text to the handle width minus
     * textPadding whenever the number of characters changes.
     */
    private Chronometer.OnChronometerTickListener tickListener = new Chronometer.OnChronometerTickListener() {
        @Override
        public void onChronometerTick(Chronometer chronometer) {
            if (lastTextLength != chronometer.getText().length()) {
                // The length is recorded only when the fit succeeds, so a failed fit is retried on
                // the next tick. For example, an unmeasured handle gives 0 - 8 = -8, which
                // correctWidth rejects.
                if (correctWidth(chronometer, streamHandleView.getMeasuredWidth() - textPadding)) {
                    lastTextLength = chronometer.getText().length();
                }
            }
        }
    };

    public ToolkitHandle(Context context) {
        this.context = context;
        profileManager = SettingsManager.getInstance(context);
        // Without a profile the handle uses a fixed density-scaled size; otherwise it follows the
        // profile view size.
        if (profileManager.getProfileSource() == Constants.PROFILE_SOURCE.NO_PROFILE) {
            handleSize = UiUtil.dpToPx(context, 54.0);
        } else {
            handleSize = Math.round(profileManager.getProfileViewSize());
        }
        halfSize = handleSize / 2;
        iconOffset = UiUtil.dpToPx(this.context, 35.0);
        edgeMargin = UiUtil.dpToPx(this.context, 16.0);
        // Taken from the configuration current at construction; later changes arrive through
        // setOrientation.
        orientation = context.getResources().getConfiguration().orientation;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must run after inflater and the sizes are set, because createViews and initLayoutParams
        // use them.
        initialize();
    }

    public int getHandleSize() {
        return handleSize;
    }

    public int getHalfSize() {
        return halfSize;
    }

    public int getEdgeMargin() {
        return edgeMargin;
    }


    /**
     * Detaches any earlier container first, although removeViewFromWindow acts only when attached.
     * It then creates the main-thread handler and the padding, builds the views, and builds fresh
     * window params.
     */
    private void initialize() {
        if (containerLayout != null) {
            removeViewFromWindow();
        }

        // Bound to the main looper so onStreamActive's view changes run on the UI thread whatever
        // thread calls it.
        mainHandler = new Handler(Looper.getMainLooper());
        textPadding = UiUtil.dpToPx(context, 8.0);
        createViews();
        initLayoutParams();
    }

    /**
     * Must be called before setPosition with the clamp flag or clampPosition, because both read
     * displaySize.
     */
    public void setDisplayInfo(Point size, int topInset) {
        displaySize = size;
        this.topInset = topInset;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Changing orientation at once reloads and applies the licence position saved for the new
     * orientation.
     */
    public void setOrientation(int orientationParam) {
        orientation = orientationParam;
        updateLicencePosition();
    }

    /**
     * Loads the saved point for the current orientation, clamps it to the screen using the licence
     * view's current size, and pushes it to its window.
     */
    private void updateLicencePosition() {
        Point position;
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            position = profileManager.getLicencePosition(Constants.ORIENTATION.PORTRAIT);
        } else {
            position = profileManager.getLicencePosition(Constants.ORIENTATION.LANDSCAPE);
        }
        licenceParams.x = position.x;
        licenceParams.y = position.y;
        // Before layout the view reports 0x0, so the clamp then only keeps the top-left corner on
        // screen.
        clampToDisplay(licenceParams, licenceView.getWidth(), licenceView.getHeight());
        FloatingWindowManager.getInstance(context).updateViewLayout(licenceView, licenceParams);
    }


    public View getStreamHandleView() {
        return this.streamHandleView;
    }

    /**
     * The window's root, which gets the satellite's touch listener.
     */
    public View getLayout() {
        return this.containerLayout;
    }

    /**
     * The container gets three children in order: the handle (hidden), the loading panel and the
     * live-moment view, all sharing centered wrap-content params. The licence view is not added
     * here; it becomes its own window in addViewToWindow.
     */
    public void createViews() {
        containerLayout = new LinearLayout(context);

        WindowManager.LayoutParams contentParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER;


        streamHandleView = inflater.inflate(R.layout.layout_handle, null);
        // Each hover popup is created only with a context and configured only if creation returned
        // one.
        HoverPopupCompat hoverPopup1 = null;
        if (this.context != null) {
            hoverPopup1 = HoverPopupCompat.create(this.context, streamHandleView);

        }
        if (hoverPopup1 != null) {
            hoverPopup1.setHoverType(ModeConstants.modeOn);
        }
        if (this.context != null) {
            if (hoverPopup1 != null) {
                if (hoverPopup1.getHoverPopup(true) != null) {
                    hoverPopup1.getHoverPopup(true).setContent(context.getString(R.string.DREAM_GLS_HEADER_GAME_LIVE));
                }
            }
        }
        // The handle stays hidden until onStreamActive makes it visible.
        streamHandleView.setVisibility(View.GONE);
        containerLayout.addView(this.streamHandleView, contentParams);

        loadingView = inflater.inflate(R.layout.layout_handle_stream_loading, null);
        HoverPopupCompat hoverPopup2 = null;
        if (this.context != null) {
            hoverPopup2 = HoverPopupCompat.create(this.context, loadingView);

        }
        if (hoverPopup2 != null) {
            hoverPopup2.setHoverType(ModeConstants.modeOn);
        }
        // Lets the user drag the whole container while loading; onStreamActive removes this
        // listener.
        loadingView.setOnTouchListener(new HandleTouchListener());
        SvgAnimationView svgView = (SvgAnimationView) loadingView.findViewById(R.id.svgView);
        // The spinner starts as soon as the views are built, so it is already running when the
        // window is first shown.
        svgView.setResourceId(R.raw.loading_circle6_modified);
        svgView.setRepeatCount(9999);
        svgView.startAnimation();
        View retryView = loadingView.findViewById(R.id.ll_loading_retry);
        // The retry section starts hidden; only applyRetryState shows it.
        retryView.setVisibility(View.GONE);
        containerLayout.addView(loadingView, contentParams);

        licenceView = inflater.inflate(R.layout.layout_handle_stream_licence, null);
        HoverPopupCompat hoverPopup3 = null;
        if (this.context != null) {
            hoverPopup3 = HoverPopupCompat.create(this.context, licenceView);

        }
        if (hoverPopup3 != null) {
            hoverPopup3.setHoverType(ModeConstants.modeOn);
        }

        licenceView.setOnTouchListener(new LicenceTouchListener());
        int resId = ChannelManager.getInstance(context).getSelectedLicenceImageId();
        // -1 means the selected channel has no licence image, so the layout's default image is
        // kept.
        if (resId != -1) {
            ImageView imageView = licenceView.findViewById(R.id.layout_handle_licence_bar);
            imageView.setImageResource(resId);
        }

        View handleIcon = streamHandleView.findViewById(R.id.iv_handle_image_view);

        handleIcon.setBackgroundTintList(null);

        // Added last, so it follows the loading panel inside the container;
        // toggleLiveMomentAnimation2 switches between it and the handle.
        liveMomentView = inflater.inflate(R.layout.layout_lvmoment, null);
        containerLayout.addView(liveMomentView, contentParams);
    }

    /**
     * Unlike onStartEventFail, this keeps the current window params and only changes their size,
     * dim and focus fields.
     */
    public void showRetryView() {
        applyRetryState();
    }

    /**
     * Rebuilds both param objects first, so the prompt starts from a centered window and the
     * licence params return to their saved position, then shows the retry state.
     */
    public void onStartEventFail() {
        AppLog.debug(logTag, "actionOnStartEventFail");
        initLayoutParams();
        applyRetryState();
    }

    /**
     * Shows the loading panel with its spinner paused, reveals the retry section, wires both
     * buttons and sets the failure title. It then expands the window to full screen with a 0.75
     * dim behind it and clears FLAG_NOT_FOCUSABLE so the window can take focus. The change is
     * pushed with updateViewLayout, so the container must already be in the window.
     */
    private void applyRetryState() {
        AppLog.debug(logTag, "showRetryUI");
        if (streamHandleView != null) {
            this.streamHandleView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
            SvgAnimationView svgView = (SvgAnimationView) this.loadingView.findViewById(R.id.svgView);
            svgView.pauseAnimation();
            View retryView = loadingView.findViewById(R.id.ll_loading_retry);
            retryView.setVisibility(View.VISIBLE);
            View retryButton = loadingView.findViewById(R.id.gl_loadingbutton_retry);
            View cancelButton = loadingView.findViewById(R.id.gl_loadingbutton_cancel);
            retryButton.setOnClickListener(retryClickListener);
            cancelButton.setOnClickListener(retryClickListener);
            TextView title = (TextView) loadingView.findViewById(R.id.tv_gl_loadingbutton);
            title.setText(context.getString(R.string.DREAM_GLS_POP_CANT_START_GAME_LIVE));
            // Stops HandleTouchListener from dragging the full-screen window.
            this.retryMode = true;
            this.loadingView.invalidate();
        }
        this.handleParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.handleParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.handleParams.flags |= LayoutParams.FLAG_DIM_BEHIND;
        this.handleParams.flags &= ~LayoutParams.FLAG_NOT_FOCUSABLE;
        this.handleParams.dimAmount = 0.75f;
        FloatingWindowManager.getInstance(context).updateViewLayout(containerLayout, this.handleParams);
    }

    /**
     * Reverses applyRetryState: it resumes the spinner, hides the retry section, removes the
     * button listeners, shows the starting title and returns the window to wrap-content, undimmed
     * and not focusable.
     */
    private void applyStartingState() {

        if (loadingView != null) {
            SvgAnimationView svgView = (SvgAnimationView) this.loadingView.findViewById(R.id.svgView);
            svgView.resumeAnimation();
            View retryView = loadingView.findViewById(R.id.ll_loading_retry);
            retryView.setVisibility(View.GONE);
            View retryButton = loadingView.findViewById(R.id.gl_loadingbutton_retry);
            View cancelButton = loadingView.findViewById(R.id.gl_loadingbutton_cancel);
            retryButton.setOnClickListener(null);
            cancelButton.setOnClickListener(null);
            TextView title = (TextView) loadingView.findViewById(R.id.tv_gl_loadingbutton);
            title.setText(context.getText(R.string.DREAM_GLS_POP_STARTING_GAME_LIVE_ING));
            this.retryMode = false;
            this.loadingView.invalidate();
        }
        this.handleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.handleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.handleParams.flags &= ~LayoutParams.FLAG_DIM_BEHIND;
        this.handleParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
        this.handleParams.dimAmount = 0.0f;
        FloatingWindowManager.getInstance(context).updateViewLayout(containerLayout, this.handleParams);
    }

    public WindowManager.LayoutParams getHandleParams() {
        return this.handleParams;
    }

    /**
     * Both windows are TYPE_PHONE overlays. FLAG_NOT_TOUCH_MODAL lets touches outside them reach
     * what lies beneath, and FLAG_NOT_FOCUSABLE keeps key focus away from them. The handle window
     * starts centered and wrap-content to fit the loading panel.
     */
    public void initLayoutParams() {
        AppLog.debug(logTag, "setParamsInit");
        this.handleParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_FULLSCREEN
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        this.handleParams.gravity = Gravity.CENTER;

        this.licenceParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_FULLSCREEN
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With TOP|LEFT gravity the saved point is used directly as screen coordinates.
        this.licenceParams.gravity = Gravity.TOP | Gravity.LEFT;

        Point position;
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            position = profileManager.getLicencePosition(Constants.ORIENTATION.PORTRAIT);
        } else {
            position = profileManager.getLicencePosition(Constants.ORIENTATION.LANDSCAPE);
        }
        // Not clamped here; clamping happens when the licence window is added or the orientation
        // changes.
        this.licenceParams.x = position.x;
        this.licenceParams.y = position.y;

    }

    /**
     * Used once the stream is live: the window becomes exactly handleSize square with TOP|LEFT
     * gravity, so x and y are absolute offsets. The loading panel is already gone when
     * onStreamActive calls this, so setPosition(0, 0, true) clamps to (edgeMargin, edgeMargin),
     * 16dp from the top-left corner on a screen large enough.
     */
    public void resetHandleParams() {
        AppLog.debug(logTag, "setParams");
        this.handleParams = new WindowManager.LayoutParams(
                handleSize,
                handleSize,
                LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_FULLSCREEN
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        this.handleParams.gravity = Gravity.TOP | Gravity.LEFT;

        setPosition(0, 0, true);
    }

    public int getVisibility() {
        return this.containerLayout.getVisibility();
    }

    /**
     * Applies to both windows and does nothing if the container was never built.
     */
    public void setVisibility2(int visibility) {
        if (this.containerLayout != null) {
            this.containerLayout.setVisibility(visibility);
            this.licenceView.setVisibility(visibility);
        }
    }

    /**
     * While the loading panel is visible the arguments are ignored and (0, 0) is clamped with a
     * zero margin, so a centered window stays centered. Otherwise the true flag clamps through
     * clampPosition and false applies x and y as given. A NullPointerException, for example from
     * displaySize not being set yet, is logged and the update is dropped.
     */
    public void setPosition(int x, int y, boolean usePercentage) {
        try {
            if (loadingView != null) {
                if (loadingView.getVisibility() == View.VISIBLE) {
                    y = 0;
                    x = 0;
                    usePercentage = true;
                }
            }
            if (usePercentage) {
                Point point2 = clampPosition(x, y);
                this.handleParams.x = point2.x;
                this.handleParams.y = point2.y;
            } else {
                this.handleParams.x = x;
                this.handleParams.y = y;
            }
            updateView();
        } catch (NullPointerException exception) {
            AppLog.info(logTag, "setPosition, NullPointerExceptions=" + exception);
            return;
        }
    }


    /**
     * Each bound is tested against the original arguments, and the upper bound is tested second,
     * so it wins when the display is too small for both. Example with display 1080x2220,
     * handleSize 150, topInset 60 and margin 48: y is limited to 48..1962 (2220-150-60-48) and x
     * to 48..882 (1080-150-48), so (-10, 3000) becomes (48, 1962).
     */
    public Point clampPosition(int paramX, int paramY) {
        int minDistanceFromEdge = edgeMargin;

        Point position = new Point(paramX, paramY);

        if (loadingView != null) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                minDistanceFromEdge = 0;
            }
        }

        if (paramY < minDistanceFromEdge) {
            position.y = minDistanceFromEdge;
        }
        if (paramY > displaySize.y - handleSize - topInset - minDistanceFromEdge) {
            position.y = displaySize.y - handleSize - topInset - minDistanceFromEdge;
        }
        if (paramX < minDistanceFromEdge) {
            position.x = minDistanceFromEdge;
        }
        if (paramX > displaySize.x - handleSize - minDistanceFromEdge) {
            position.x = displaySize.x - handleSize - minDistanceFromEdge;
        }
        return position;
    }

    /**
     * Only the first call after a detach adds anything. The container is added with handleParams,
     * then the licence window with its clamped params. The chronometer listener is set through
     * post, so it runs from the chronometer's message queue after the add.
     */
    public synchronized void addViewToWindow() {

        try {
            if (isAttached() == false) {
                this.handleParams.setTitle("GTP");
                containerLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                FloatingWindowManager.getInstance(context).addViewWithTag(containerLayout, this.handleParams, "Toolkit Handle");

                licenceView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // The licence view has no measured size before it is added, so a fixed 400x200 px
                // size is used for the clamp.
                clampToDisplay(licenceParams, 400, 200);
                FloatingWindowManager.getInstance(context).addViewWithTag(licenceView, licenceParams, "Licence Handle");

                Chronometer chronometer = (Chronometer) streamHandleView.findViewById(R.id.stream_handle_chronometer);
                if (chronometer != null) {
                    chronometer.post(new Runnable() {
                        @Override
                        public void run() {
                            chronometer.setOnChronometerTickListener(tickListener);
                        }
                    });
                }

                // Set only after both windows were added; a NullPointerException before this point
                // leaves the flag false.
                setAttached(true);
            }
        } catch (NullPointerException exception) {
            AppLog.info(logTag, "addViewToWindow, NullPointerExceptions=" + exception);
            return;
        }
    }

    public synchronized boolean isAttached() {
        return this.attached;
    }

    public synchronized void setAttached(boolean iSattached) {
        this.attached = iSattached;
    }

    /**
     * Ends the spinner, clears streamActive, removes both windows and clears lastTextLength so the
     * next attach refits the text. Any exception still marks the handle detached.
     */
    public synchronized void removeViewFromWindow() {
        try{
            if (isAttached()) {
                SvgAnimationView svgView = (SvgAnimationView) loadingView.findViewById(R.id.svgView);
                if (svgView != null) {
                    svgView.endAnimation();
                }
                streamActive = false;
                FloatingWindowManager.getInstance(context).removeView(this.containerLayout);
                FloatingWindowManager.getInstance(context).removeView(this.licenceView);
                setAttached(false);
                this.lastTextLength = 0;
            }
            AppLog.debug(logTag, "ToolkitHandle : removeViewFromWindow");
        }
        catch(Exception e){
            setAttached(false);
            AppLog.debug(logTag, "ToolkitHandle : removeViewFromWindow exception");
        }
    }

    /**
     * Pushes handleParams to the container window, then forces a refit of the chronometer to the
     * full measured handle width. Unlike the tick listener, it subtracts no textPadding.
     * Exceptions are only logged.
     */
    public void updateView() {
        try{
            FloatingWindowManager.getInstance(context).updateViewLayout(this.containerLayout, this.handleParams);
            if (streamHandleView != null) {
                lastTextLength = 0;
                Chronometer chr = (Chronometer) streamHandleView.findViewById(R.id.stream_handle_chronometer);
                int desiredSize = streamHandleView.getMeasuredWidth();
                correctWidth(chr, desiredSize);
            }
        }
        catch(Exception e){
            AppLog.debug(logTag, "ToolkitHandle : updateView exception");
        }
    }

    public void setTouchListener(View.OnTouchListener onTouchListener) {
        containerLayout.setOnTouchListener(onTouchListener);
    }

    /**
     * streamActive is set at once on the caller's thread, and the view swap is posted to the main
     * thread. The loading panel is hidden before resetHandleParams, so the clamp uses edgeMargin.
     * The chronometer then starts and the profile views are added.
     */
    public void onStreamActive() {
        AppLog.debug(logTag, "actionOnStreamActive");
        streamActive = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SvgAnimationView svgView = (SvgAnimationView) loadingView.findViewById(R.id.svgView);
                svgView.pauseAnimation();
                LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams(handleSize,
                        handleSize);
                streamHandleView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                loadingView.setOnTouchListener(null);
                // Re-applies the child's params so the handle measures exactly handleSize square
                // inside the container.
                containerLayout.updateViewLayout(streamHandleView, handleParams);
                resetHandleParams();

                Chronometer chr = streamHandleView.findViewById(R.id.stream_handle_chronometer);
                if (chr != null) {
                    chr.setVisibility(View.VISIBLE);
                    chr.start();
                }

                setupProfile();
            }
        });
    }


    /**
     * Starts from the current size and lowers it 1px at a time until the text fits, so it only
     * ever shrinks text and later calls start from the smaller size. Example: text 180px wide at
     * 40px against a width of 142 keeps stepping 39, 38 and so on until it fits. It returns false
     * for a null view, a width under 1, or a size or bounds that reach zero. Otherwise it applies
     * the size in px and returns true.
     */
    private boolean correctWidth(TextView tv, int desiredWidth) {
        AppLog.debug(logTag, "correctWidth, desiredWidth=" + desiredWidth);
        if (desiredWidth < 1 || tv == null) {
            return false;
        }

        final Paint paint = new Paint();
        final Rect bounds = new Rect();

        float textSize = tv.getTextSize();
        paint.setTypeface(tv.getTypeface());
        paint.setTextSize(textSize);
        String text = tv.getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);
        AppLog.debug(logTag, "correctWidth, textsize before=" + textSize + ", text = " + text);
        while (bounds.width() > desiredWidth) {
            // Stops the loop once shrinking has driven the size or the text bounds to zero.
            if (textSize < 1.0f || bounds.width() < 1) {
                return false;
            }
            textSize -= 1.0f;
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), bounds);
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        AppLog.debug(logTag, "correctWidth, textsize after=" + textSize);
        return true;
    }

    /**
     * Only the CAMERA and PROFILE_IMAGE sources add a floating view; any other source adds none.
     */
    private void setupProfile() {
        FloatingViewManager viewManager = FloatingViewManager.getInstance(context);
        Constants.PROFILE_SOURCE profile = profileManager.getProfileSource();
        AppLog.debug(logTag, "SetupProfile  profile " + profile);
        switch (profile) {
            case CAMERA:
                viewManager.addView(Constants.VIEW_ID.CAMERA);
                break;
            case PROFILE_IMAGE:
                viewManager.addView(Constants.VIEW_ID.PROFILE_IMAGE);
                break;
        }
    }


    /**
     * Keeps a TOP|LEFT-gravity window inside the screen. Example: on a 1080x2220 screen a 400x200
     * view at x 900 moves to 680, and y -5 becomes 0. A view wider than the screen gets a negative
     * upper bound, so x ends up negative.
     */
    protected void clampToDisplay(WindowManager.LayoutParams lp, int viewWidth, int viewHeight) {
        Point size = GameLiveUtil.getScreenSize(context);
        AppLog.info("AbstractView", "before layoutParamsxy=" + lp.x + "x" + lp.y + ", disp_size=" + size.x + "x" + size.y);

        if (lp.x < 0) {
            lp.x = 0;
        } else if (lp.x > size.x - viewWidth) {
            lp.x = size.x - viewWidth;
        }
        if (lp.y < 0) {
            lp.y = 0;
        } else if (lp.y > size.y - viewHeight) {
            lp.y = size.y - viewHeight;
        }

        AppLog.info(logTag, "after layoutParamsxy=" + lp.x + "x" + lp.y + ", disp_size=" + size.x + "x" + size.y);
    }

    /**
     * For CENTER-gravity windows, whose offsets are measured from the screen center. Each axis is
     * limited to plus or minus half the free space. Example: screen width 1080 and view width 300
     * give a limit of 390, so x 500 becomes 390 and -500 becomes -390.
     */
    protected void clampToCenter(WindowManager.LayoutParams lp, int viewWidth, int viewHeight) {
        Point size = GameLiveUtil.getScreenSize(context);
        int halfWidth = (size.x - viewWidth) / 2;
        int halfHeight = (size.y - viewHeight) / 2;

        if (lp.x < -halfWidth) {
            lp.x = -halfWidth;
        } else if (lp.x > halfWidth) {
            lp.x = halfWidth;
        }
        if (lp.y < -halfHeight) {
            lp.y = -halfHeight;
        } else if (lp.y > halfHeight) {
            lp.y = halfHeight;
        }
    }


    /**
     * Returns false only when the handle view is null.
     */
    public boolean setChronometerBase(long base) {
        if (this.streamHandleView != null) {
            Chronometer chr = streamHandleView.findViewById(R.id.stream_handle_chronometer);
            chr.setBase(base);
        } else {
            AppLog.debug(logTag, "setChronometerBase base set fail");
            return false;
        }
        return true;
    }


    /**
     * Stores the elapsed time shown, for example base 10000 ms and now 70000 ms give 60000, then
     * stops ticking.
     */
    public boolean pauseChronometer() {
        if (this.streamHandleView != null) {
            Chronometer chr = streamHandleView.findViewById(R.id.stream_handle_chronometer);
            pausedElapsed = SystemClock.elapsedRealtime() - chr.getBase();
            chr.stop();
        } else {
            AppLog.debug(logTag, "setChronometerBase base set fail");
            return false;
        }
        return true;
    }


    /**
     * Rebases so the display resumes from the stored time. With base set to now - 60000 it shows
     * one minute and keeps counting. Without an earlier pause, pausedElapsed is 0 and the count
     * restarts from zero.
     */
    public boolean resumeChronometer() {
        if (this.streamHandleView != null) {
            Chronometer chr = streamHandleView.findViewById(R.id.stream_handle_chronometer);
            chr.setBase(SystemClock.elapsedRealtime() - pausedElapsed);
            chr.start();
        } else {
            AppLog.debug(logTag, "setChronometerBase base set fail");
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when the handle view is null.
     */
    public long getChronometerBase() {
        long chronometerBase = 0;
        if (this.streamHandleView != null) {
            Chronometer chr = streamHandleView.findViewById(R.id.stream_handle_chronometer);
            chronometerBase = chr.getBase();
        } else {
            AppLog.debug(logTag, "getChronometerBase get fail");
        }
        return chronometerBase;
    }

    /**
     * Only a GONE live-moment view counts as hidden. In that case it vibrates for 80 ms, hides the
     * handle, and shows and starts the timer animation. Any other visibility restores the handle
     * and hides the animation.
     */
    public void toggleLiveMomentAnimation2() {
        AppLog.debug(logTag, " Live moment toggleLiveMomentAnimation() invoked()");
        if (View.GONE == liveMomentView.getVisibility()) {
            AppLog.debug(logTag, " Live moment SVG animation enabled ");
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(80L);
            streamHandleView.setVisibility(View.GONE);
            liveMomentView.setVisibility(View.VISIBLE);
            SvgAnimationView svgView = (SvgAnimationView) liveMomentView.findViewById(R.id.svgview_lvmoment);
            svgView.setResourceId(R.raw.timer);
            svgView.startAnimation();
        } else {
            AppLog.debug(logTag, " Live moment SVG animation disabled ");
            streamHandleView.setVisibility(View.VISIBLE);
            liveMomentView.setVisibility(View.GONE);
        }
    }

    /**
     * Drags the centered container window while loading. Each move is measured from the gesture's
     * starting raw screen point and the window offset at ACTION_DOWN.
     */
    private class HandleTouchListener implements View.OnTouchListener {
        private int startParamX = 0;
        private int startParamY = 0;
        private int startRawX = 0;
        private int startRawY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the retry UI is shown, touches are consumed without moving the handle
            if (ToolkitHandle.this.retryMode == true) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startParamX = ToolkitHandle.this.handleParams.x;
                    startParamY = ToolkitHandle.this.handleParams.y;
                    startRawX = (int) event.getRawX();
                    startRawY = (int) event.getRawY();
                    // Changes how the container lays out its children for the rest of the drag.
                    ToolkitHandle.this.containerLayout.setGravity(Gravity.TOP | Gravity.LEFT);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Example: start x 0, down at raw x 500 and move to 560 gives x 60.
                    // clampToCenter then limits it using the loading panel's size.
                    ToolkitHandle.this.handleParams.x =
                            startParamX + ((int) event.getRawX() - startRawX);
                    ToolkitHandle.this.handleParams.y =
                            startParamY + ((int) event.getRawY() - startRawY);
                    ToolkitHandle.this.clampToCenter(ToolkitHandle.this.handleParams, loadingView.getWidth(), loadingView.getHeight());
                    FloatingWindowManager.getInstance(ToolkitHandle.this.context)
                            .updateViewLayout(ToolkitHandle.this.containerLayout, ToolkitHandle.this.handleParams);
                    return true;
            }
            // Other actions, ACTION_UP among them, are not consumed.
            return false;
        }
    }

    /**
     * Drags the licence window within the screen and saves its final position for the current
     * orientation on ACTION_UP.
     */
    private class LicenceTouchListener implements View.OnTouchListener {
        private int startParamX = 0;
        private int startParamY = 0;
        private int startRawX = 0;
        private int startRawY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startParamX = ToolkitHandle.this.licenceParams.x;
                    startParamY = ToolkitHandle.this.licenceParams.y;
                    startRawX = (int) event.getRawX();
                    startRawY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        // Saves the position already clamped by the last move, so the restored
                        // point is on screen for the current display.
                        profileManager.setLicencePosition(Constants.ORIENTATION.PORTRAIT, new Point(licenceParams.x, licenceParams.y));
                    } else {
                        profileManager.setLicencePosition(Constants.ORIENTATION.LANDSCAPE, new Point(licenceParams.x, licenceParams.y));
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    ToolkitHandle.this.licenceParams.x =
                            startParamX + ((int) event.getRawX() - startRawX);
                    ToolkitHandle.this.licenceParams.y =
                            startParamY + ((int) event.getRawY() - startRawY);
                    ToolkitHandle.this.clampToDisplay(ToolkitHandle.this.licenceParams, licenceView.getWidth(), licenceView.getHeight());
                    FloatingWindowManager.getInstance(ToolkitHandle.this.context)
                            .updateViewLayout(ToolkitHandle.this.licenceView, ToolkitHandle.this.licenceParams);
                    break;
            }
            return false;
        }
    }
}
