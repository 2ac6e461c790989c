/*
 * Runs a floating handle and a circular button menu (the drawer) shown over other apps during a
 * live stream. A touch on the handle is either a click, which removes the handle and opens the
 * drawer, or a drag, after which a smoothing filter flings the handle to its edge line and its
 * side and vertical fraction are saved per package. Drawer button clicks change mute, chat and
 * profile settings, redraw the toggles and the handle content, or stop the stream. Live-stream
 * controller callbacks post UI work to the main looper: stats counts, the chat window next to the
 * handle, timer start and the retry view. A display listener recomputes orientation and re-places
 * the handle, the chat window and an open drawer; initialize must have built both handle and
 * drawer before showHandle does anything.
 */
package com.samsung.android.game.gamelive.toolkit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ScreenRecorder;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.CountFormat;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.ImageLoader2;
import com.samsung.android.game.gamelive.utility.MultiStateButton;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.UiUtil;
import com.sec.lvb.manager.model.ChatMessageList;

import java.util.List;

import unnamed.AnalyticsEvents;
import unnamed.AppPrefs;
import unnamed.CircleGLTextureView;
import unnamed.VideoInfo;

/**
 * The constructor registers this object with the live-stream controller as chat, statistics and
 * status listener, and destroyController unregisters all three. It is also the touch listener of
 * the handle and the click listener of the drawer buttons.
 */
public class ToolkitController implements OnTouchListener, OnClickListener, LvbServiceController.StatisticsListener, LvbServiceController.StreamStatusListener, LvbServiceController.ChatMessageListener {
    private static final String TAG = "GameLive-ToolkitController";

    /**
     * Side codes are stored in AppPrefs and passed to the drawer. The two close-mode constants
     * below share values with them but are only used as hideDrawer modes.
     */
    public static final int LEFT_SIDE = 2;
    public static final int RIGHT_SIDE = 1;
    public static final int WITHOUT_ANIMATION_CLOSE_ALL = 2;
    public static final int WITH_ANIMATION_AFTER_SHOW_HANDLE = 1;
    /**
     * Distance in pixels between the down point and the latest move point beyond which the gesture
     * counts as a drag. For example, a finger that wanders 30 px still produces a click.
     */
    private final int CLICK_CRITERION = 50;
    /**
     * Alpha that setHandleScale applies whenever the scale is anything other than 1.0.
     */
    private final float HANDLE_IDLE_OPACITY = 0.6f;
    public Context mContext;
    private ToolkitHandle mHandle;
    private ToolkitSatelite mDrawer;
    private KeyDispatchLinearLayout mKeyLockWindow;
    private View mCaptureEffectLayout;
    private boolean mIsStatusBarOn;
    public int mStatusBarHeight;
    /**
     * Cached navigation bar height; 0 means not yet looked up, or looked up as 0.
     */
    private int mNavigationBarHeight = 0;  //DREAM_UX_MAX_ASPECT_RATIO
    private Point mResoution;
    private ServiceManager mServiceManager;
    public SettingsManager mSharePref;
    private Display mDefaultDisplay;
    /**
     * X coordinate of the edge line for the current side, as computed by getHandleLine.
     */
    private int mHandleLine;
    /**
     * Handle top as a fraction of screen height. For example, a clamped y of 960 on a 1920 px high
     * screen is stored as 0.5, so the handle keeps its relative height after rotation.
     */
    private float mHandlePosition;
    private int mFloatingSide;
    private String mCurrentPackageName;
    private int mCurrentOrientation;
    private DisplayManager.DisplayListener mDisplayListener;
    private Handler mHandler;
    private LayoutInflater mInflater;
    private FloatingViewManager mFloatingViewManager;
    /**
     * Raw screen point of the last ACTION_DOWN; move points are measured against it to tell a
     * click from a drag.
     */
    private Point mTouchPosition;
    private Point mMovingPosition;
    /**
     * Smoothing filter that receives the drag end point and animates the fling; the position
     * reporter reads its current point.
     */
    private SmoothMotionFilter smf;
    /**
     * True between down and up or cancel; showChatView refuses to show the chat window while it is
     * set.
     */
    private boolean mIsHandleTouched = false;
    private ValueAnimator mValueAnimator;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CircleGLTextureView mCircleProfile1 = null;  //show camera profile on handle
    private int mToolsMoveCnt = 0;
    private ToolkitSatelite.BUTTON_SIZE mButtonType;
    private static final int MAXIMUM_TASK = 9999;
    private LvbServiceController mLVBServiceController;
    private boolean isMobileKeyboadrdOn = false;
    /**
     * Set once a move exceeds CLICK_CRITERION and reset only on the next ACTION_DOWN, so returning
     * to the start point still ends as a drag.
     */
    private boolean mMoveSoFarFromTouchPoint = false;
    /**
     * Fling listener. At start it detaches the touch listener so a new drag cannot fight the
     * running animation. On end or cancel it stops the 10 ms reporter and re-shows the handle at
     * its saved position; the 222 branch reattaches the touch listener.
     */
    private Animator.AnimatorListener mHandleThrowAnimationListener = new Animator.AnimatorListener(){
        @Override
        public void onAnimationRepeat(Animator animation) {
        }
        @Override
        public void onAnimationStart(Animator animation) {
            if (mHandle != null)
                mHandle.setTouchListener(null);
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            stopHandlePositionReporting();
            showHandle(222);
        }
        @Override
        public void onAnimationCancel(Animator animation) {
            stopHandlePositionReporting();
            showHandle(222);
        }
    };
    private boolean mIsChatON = false;
    /**
     * Shrinks the handle to 0.8 over 333 ms, which setHandleScale pairs with the idle opacity.
     * ACTION_DOWN and every branch of showHandle remove it from mHandler.
     */
    private Runnable mHandleAutoTransparencyChange = new Runnable() {
        @Override
        public void run() {
            setHandleScale(0.8f, 333);
        }
    };


    /**
     * Field order matters here: mHandler and mDefaultDisplay must exist before initialize, which
     * unregisters and registers the display listener on mHandler and reads display size through
     * setResolution.
     */
    public ToolkitController(Context context) {
        SLog.d(TAG, "Instance Creation");
        mContext = context;
        mHandler = new Handler();
        // Reads the platform status bar dimen, so mContext must be assigned first.
        mStatusBarHeight = getStatusBarHeight();
        smf = new SmoothMotionFilter();
        isMobileKeyboadrdOn = UiUtil.isMobileKeyboardOn(mContext);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFloatingViewManager = FloatingViewManager.getInstance(mContext);
        mSharePref = SettingsManager.getInstance(mContext);
        // Default display used by every later size lookup and by the rotation check in the pivot
        // calculation.
        mDefaultDisplay = ((DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        mServiceManager = ServiceManager.getInstance(mContext);
        mLVBServiceController = LvbServiceController.getInstance(mContext);
        mLVBServiceController.registerChatMessageListener(this);
        mLVBServiceController.registerEventStatisticsListener(this);
        mLVBServiceController.registerStatusChangeListener(this);
        // Builds the drawer and the handle but does not show them; callers follow with showHandle
        // or refresh.
        initialize();
    }

    public boolean isStatusBarOn() {
        return mIsStatusBarOn;
    }

    public ToolkitHandle getHandle() {
        return mHandle;
    }

    /**
     * Tears down and rebuilds both windows. removeCallBacks runs first so the old display listener
     * is unregistered before addCallBacks registers a new one. setResolution here still updates
     * the old handle; the new handle gets its display info only on the next setResolution, for
     * example the one inside showHandle.
     */
    public void initialize() {
        SLog.d(TAG, "initialize");
        Display display = ((WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = mContext.getResources().getDisplayMetrics().density;
        // Used for logging only. For example, 1080 px at density 3.0 gives 360 dp.
        float dpHeight = (outMetrics.heightPixels / density);
        float dpWidth = (outMetrics.widthPixels / density);
        SLog.d(TAG,"Screen DP Resolution : "+ dpWidth+", "+dpHeight);
        SLog.d(TAG,"Screen Pixel Resolution : "+ outMetrics.widthPixels+", "+outMetrics.heightPixels);
        // Also drops any pending fling-reporter or shrink runnables queued on mHandler.
        removeCallBacks();
        setResolution();
        if (mHandle != null) {
            mHandle.removeViewFromWindow();
            mHandle = null;
        }
        if (mDrawer != null) {
            mDrawer.removeViewFromWindow();
            mDrawer = null;
        }
        // Nulled so the next touch allocates fresh points instead of reusing stale ones.
        mTouchPosition = null;
        mMovingPosition = null;
        setOrientation(mContext.getResources().getConfiguration().orientation);
        // A new filter discards any leftover fling state from before the rebuild.
        smf = new SmoothMotionFilter();
        initDrawerView();
        // Runs after initDrawerView, so that method's setResolution call finds no new handle to
        // update.
        initHandleView();
        addCallBacks();
    }

    /**
     * Display callbacks are delivered on mHandler, which belongs to the thread that built this
     * controller.
     */
    private void addCallBacks() {
        DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        mDisplayListener = new DisplayOrientationListener();
        displayManager.registerDisplayListener(mDisplayListener, mHandler);
    }

    public void setOrientation(int orientation) {
        mCurrentOrientation = orientation;
    }

    /**
     * Pushes the display size to the handle, with the status bar height as a top offset only while
     * mIsStatusBarOn is set.
     */
    void setResolution() {
        mResoution = GameLiveUtil.getDisplaySize(mContext, mDefaultDisplay);
        if (mHandle != null)
            mHandle.setDisplayInfo(mResoution, (mIsStatusBarOn?mStatusBarHeight:0));
    }

    /**
     * Flips side when the handle centre crosses the screen middle, since 2x + size < width is the
     * same test as x + size/2 < width/2. With width 1080 and size 160: x = 400 gives 960, so a
     * right handle becomes left; x = 500 gives 1160, so a left handle becomes right. Equality
     * changes nothing. Returns true only when the side changes, after saving the position and
     * moving the drawer to the new side.
     */
    boolean checkSideChange(int handleParamX, int handleParamY) {
        if (mFloatingSide == RIGHT_SIDE) {
            if ((handleParamX * 2 + mHandle.getHandleSize()) < mResoution.x) {
                mFloatingSide = LEFT_SIDE;
                saveHandlePosition(handleParamX, handleParamY);
                refreshToChangeSide();
                return true;
            }
        } else {
            if ((handleParamX * 2 + mHandle.getHandleSize()) > mResoution.x) {
                mFloatingSide = RIGHT_SIDE;
                saveHandlePosition(handleParamX, handleParamY);
                refreshToChangeSide();
                return true;
            }
        }
        return false;
    }

    //pop up relative layout containing handle
    void initHandleView() {
        if (mHandle == null) {
            mHandle = new ToolkitHandle(mContext);
        }
        AppPrefs.setToolkitHandleSide(mContext, mCurrentPackageName, LEFT_SIDE);
    }

    //pop popwindow in which menu is added and the co-ordinates are used for drawing circle UX menu
    //the menu buttons may shift in direction according to handle position
    void initDrawerView() {
        if (mDrawer == null) {
            mButtonType = ServiceManager.getInstance(mContext).getButtonType();
            mDrawer = new ToolkitSatelite(this, mFloatingSide, mButtonType); // Load Drawer according to handle position
        }
        mDrawer.setOnClickListener(this);
        setResolution();
    }

    /**
     * Always returns false, leaving the event to the view's own touch handling. Handle touches are
     * recognised by comparing the view with the handle layout; any ACTION_DOWN also hides the chat
     * window.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsHandleTouched = true;
                if (mHandle != null && view.equals(mHandle.getLayout())) {
                    // Down point kept in raw screen coordinates for the later click-versus-drag
                    // distance test.
                    if (mTouchPosition == null)
                        mTouchPosition = new Point((int) event.getRawX(), (int) event.getRawY());
                    else
                        mTouchPosition.set((int) event.getRawX(), (int) event.getRawY());
                    mMoveSoFarFromTouchPoint = false;
                    // While the handle is shown, a pending shrink and any running animation are
                    // cancelled, and the handle snaps to full size and opacity.
                    if (mHandle.isAttached() && mHandle.getVisibility() == View.VISIBLE) {
                        mHandler.removeCallbacks(mHandleAutoTransparencyChange);
                        mHandle.getStreamHandleView().animate().cancel();
                        setHandleScale(1.0f, 0);
                        // The first touch only allocates the point. Later touches also reset the
                        // filter to the down point, so fling history starts from this gesture.
                        if (mMovingPosition == null)
                            mMovingPosition = new Point((int) event.getRawX(), (int) event.getRawY());
                        else {
                            mMovingPosition.set((int) event.getRawX(), (int) event.getRawY());
                            smf.resetTo((int) event.getRawX(), (int) event.getRawY());
                        }
                    }
                }
                hideChatView();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before the up handling so showChatView, reached through showHandle after
                // a fling or drawer close, is not blocked.
                mIsHandleTouched = false;
                if (mHandle != null && view.equals(mHandle.getLayout())
                        && mHandle.getStreamHandleView() != null
                        && mHandle.isAttached() && mHandle.getVisibility() == View.VISIBLE) {
                    if (mMovingPosition == null)
                        mMovingPosition = new Point((int) event.getRawX(), (int) event.getRawY());
                    // Never passed the click distance, so treat the gesture as a tap that opens
                    // the drawer.
                    if (!mMoveSoFarFromTouchPoint) {
                            onHandleClick();
                    } else {
                        mToolsMoveCnt++;
                        // The order matters: saving updates mHandlePosition and checkSideChange
                        // updates mFloatingSide, and getHandleDestination reads both to compute
                        // the fling target.
                        saveHandlePosition(mHandle.getHandleParams().x, mHandle.getHandleParams().y);
                        checkSideChange(mHandle.getHandleParams().x, mHandle.getHandleParams().y);
                        // Feeds the last move point so the filter's velocity reflects the end of
                        // the drag.
                        smf.appendPoint(mMovingPosition.x, mMovingPosition.y);
                        // Starts the 10 ms loop that moves the handle window along the filter's
                        // animated point until the listener stops it.
                        startHandlePositionReporting();
                        smf.setAnimatorListener(mHandleThrowAnimationListener);
                        setHandleScale(1.0f, 0);
                        smf.startAnimation(getHandleDestination());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mHandle != null && view.equals(mHandle.getLayout())) {
                    if (mMovingPosition == null)
                        mMovingPosition = new Point((int) event.getRawX(), (int) event.getRawY());
                    else
                        mMovingPosition.set((int) event.getRawX(), (int) event.getRawY());
                    // Converts raw finger coordinates to window layout coordinates. Half the size
                    // is subtracted so the finger sits at the handle centre, the status bar height
                    // when it is shown, and the navigation bar height in landscape. For example,
                    // raw (500, 800) with half size 80 and status bar 72 gives setPosition(420,
                    // 648).
                    int offset_y = 0;
                    int offset_x = 0;
                    if (mIsStatusBarOn)
                        offset_y = mStatusBarHeight;
                    if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                        offset_x = getNavigationBarHeight();
                    mHandle.setPosition(mMovingPosition.x - mHandle.getHalfSize() - offset_x, mMovingPosition.y - mHandle.getHalfSize() - offset_y, false);
                    // Once the drag passes the threshold it stays a drag for the rest of the
                    // gesture.
                    if (!mMoveSoFarFromTouchPoint && UiUtil.getDistance(mTouchPosition, mMovingPosition) > CLICK_CRITERION)
                        mMoveSoFarFromTouchPoint = true;
                }
                break;
        }
        return false;
    }

    /**
     * Plays the click sound, removes the handle from the window and opens the drawer. When the
     * drawer's open animation ends, the handle is shown again with profile setup and moved to the
     * drawer's pivot, or to (0, 0) if no pivot can be computed.
     */
    private void onHandleClick() {
        SLog.d(TAG, "onHandleClick");
        Animation.AnimationListener lAnimLister = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                showHandle(222, true, true);
                Point pos = getHandlePivotPositionInSatelliteMode();
                if (pos == null)
                    pos = new Point(0,0);
                mHandle.setPosition(pos.x, pos.y, false);
            }
            public void onAnimationRepeat(Animation animation) {
            }
        };
        mHandle.getStreamHandleView().playSoundEffect(SoundEffectConstants.CLICK);
        hideHandle(true);
        showDrawer(lAnimLister);
    }
    
    //Menu item clicked
    @Override
    public void onClick(View view) {
        SLog.d(TAG, "onClick : " + view.toString());
        try {
            if (mDrawer != null && mDrawer.isClickable()) {
                boolean xState = false;
                ToggleButton toggleButton;
                switch (view.getId()) {
                    case R.id.root:
                    case R.id.stream_satelite_6button_timer:
                        // Root or timer tap closes the drawer with animation, unless the profile
                        // sub-drawer is open, in which case only that sub-drawer closes.
                        // Clickability is dropped first so further taps are ignored during the
                        // close.
                        if (!mDrawer.isProfileDrawerVisible()) {
                            mDrawer.setClickable(false);
                            hideDrawer(ToolkitController.WITH_ANIMATION_AFTER_SHOW_HANDLE, null);
                        } else {
                            mDrawer.hideProfileDrawer();
                        }
                        break;
                    case R.id.tb_stop_live_stream:
                        if (mDrawer.isClickable()) {
                            // Stops the stream, then destroyController removes every window and
                            // unregisters the listeners, so no later callback touches the views.
                            ServiceManager.getInstance(mContext).stopStream(ServiceManager.StopCode.STOP_BUTTON_PRESS);
                            destroyController(false);
                            AnalyticsEvents.logEventWithValues("003", AnalyticsEvents.eventId2001, "001");
                        }
                        break;
                    case R.id.tb_mic:
                        if (mDrawer.isClickable()) {
                            toggleButton = (ToggleButton) view;
                            // A checked toggle means muted. It is saved before updateAudioSource,
                            // which reads the mute flag back from settings; the recorder receives
                            // the inverse, where true means audio on.
                            xState = toggleButton.isChecked();
                            SLog.d(TAG, "onClick : tb_mic cState" + xState);
                            SettingsManager.getInstance(mContext).setAudioMuted(xState);
                            updateAudioSource();
                            ScreenRecorder.getInstance(mContext).resetAudioState(!(xState));
                            if (xState) {
                                AnalyticsEvents.logEventWithValues("003", AnalyticsEvents.eventId2002, "004");
                            } else {
                                AnalyticsEvents.logEventWithValues("003", AnalyticsEvents.eventId2002, "005");
                            }

                        }
                        break;
                    case R.id.tb_chat:
                        if (mDrawer.isClickable()) {
                            toggleButton = (ToggleButton) view;
                            xState = toggleButton.isChecked();
                            SLog.d(TAG, "onClick : tb_chat cState" + xState);
                            // Persisted first; updateChatStatus then redraws the toggle and sets
                            // mIsChatON, which gates the chat window.
                            mSharePref.setChatEnabled(xState);
                            updateChatStatus(xState);
                            if (xState) {
                                AnalyticsEvents.logEventWithValues("003", AnalyticsEvents.eventId2007, "004");
                            } else {
                                AnalyticsEvents.logEventWithValues("003", AnalyticsEvents.eventId2007, "005");
                            }
                        }
                        break;
                    case R.id.tb_profile:
                        if (mDrawer.isClickable()) {
                            // Toggles the profile sub-drawer; the analytics event is logged either
                            // way.
                            if (!mDrawer.isProfileDrawerVisible()) {
                                showProfile(view);
                            } else {
                                mDrawer.hideProfileDrawer();
                            }
                            AnalyticsEvents.logEventWithValues("003", AnalyticsEvents.eventId2003, "001");
                        }
                        break;
                    case R.id.tb_profile_1:
                        if (mDrawer.isClickable()) {
                            // Each of the three profile options goes through updateProfile with
                            // its own id, which selects camera, photo or hidden.
                            updateProfile(R.id.tb_profile_1);
                            AnalyticsEvents.logEventWithValues("003", AnalyticsEvents.eventId2004, "001");
                        }
                        break;
                    case R.id.tb_profile_2:
                        if (mDrawer.isClickable()) {
                            updateProfile(R.id.tb_profile_2);
                            AnalyticsEvents.logEventWithValues("003", AnalyticsEvents.eventId2005, "001");
                        }
                        break;
                    case R.id.tb_profile_3:
                        if (mDrawer.isClickable()) {
                            updateProfile(R.id.tb_profile_3);
                            AnalyticsEvents.logEventWithValues("003", AnalyticsEvents.eventId2006, "001");
                        }
                        break;
                    default:
                        break;
                }

            } else {
                SLog.d(TAG, ": onClick ignored mDrawer is null or not clickable");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also sets mIsChatON, the flag that showChatView, onChatMessages and the display listener
     * check. It sets the checked state explicitly so the toggle matches the stored setting when
     * called from showHandle.
     */
    private void updateChatStatus(boolean isChatOn) {
        if (mDrawer.isProfileDrawerVisible())
            mDrawer.hideProfileDrawer();
        ToggleButton tb_chat = (ToggleButton) mDrawer.getView().findViewById(R.id.tb_chat);
        mIsChatON = isChatOn;
        tb_chat.setForegroundGravity(Gravity.CENTER);
        if (isChatOn) {
            tb_chat.setChecked(true);
            tb_chat.setBackground(mContext.getDrawable(R.drawable.chat_on_bg));
            tb_chat.setForeground(mContext.getDrawable(R.drawable.chat_icon));
        }
        else {
            tb_chat.setChecked(false);
            tb_chat.setBackground(mContext.getDrawable(R.drawable.circle_border));
            tb_chat.setForeground(mContext.getDrawable(R.drawable.chat_off_icon));
        }
    }

    /**
     * Reads mute state and audio source from settings. The label defaults to the mute string and
     * is replaced by the source name only when unmuted; muted shows a bordered off icon for each
     * source.
     */
    private void updateAudioSource() {
        if (mDrawer.isProfileDrawerVisible())
            mDrawer.hideProfileDrawer();
        ToggleButton tb_mic = (ToggleButton) mDrawer.getView().findViewById(R.id.tb_mic);
        TextView tv_mic = (TextView) mDrawer.getView().findViewById(R.id.tv_mic);
        boolean bMute = mSharePref.isAudioMuted();
        SLog.d(TAG, "updateAudioSource  bMute" + bMute);
        tb_mic.setChecked(bMute);
        tb_mic.setForegroundGravity(Gravity.CENTER);
        tv_mic.setText(mContext.getString(R.string.DREAM_GLS_BUTTON_MUTE_25));
        Constants.AUDIO_SOURCE cProfile = mSharePref.getAudioSource();
        switch (cProfile) {
            case AUDIO_MIC:
                if (bMute) {
                    tb_mic.setBackground(mContext.getDrawable(R.drawable.circle_border));
                    tb_mic.setForeground(mContext.getDrawable(R.drawable.mic_off_icon));
                } else {
                    tb_mic.setBackground(mContext.getDrawable(R.drawable.mic_on_bg));
                    tb_mic.setForeground(mContext.getDrawable(R.drawable.mic_on_icon));
                    tv_mic.setText(mContext.getString(R.string.DREAM_GLS_BUTTON_MICROPHONE_25));
                }
                // Writes back the same source value read above, so the setting is unchanged.
                mSharePref.setAudioSource(Constants.AUDIO_SOURCE.AUDIO_MIC);
                break;
            case AUDIO_GAME_SOUND:
                if (bMute) {
                    tb_mic.setBackground(mContext.getDrawable(R.drawable.circle_border));
                    tb_mic.setForeground(mContext.getDrawable(R.drawable.gamesound_off_icon));
                } else {
                    tb_mic.setBackground(mContext.getDrawable(R.drawable.mic_on_bg));
                    tb_mic.setForeground(mContext.getDrawable(R.drawable.gamesound_icon));
                    tv_mic.setText(mContext.getString(R.string.DREAM_GLS_BUTTON_GAME_AUDIO_25));
                }
                mSharePref.setAudioSource(Constants.AUDIO_SOURCE.AUDIO_GAME_SOUND);
                break;
            case AUDIO_BOTH:
                if (bMute) {
                    tb_mic.setBackground(mContext.getDrawable(R.drawable.circle_border));
                    tb_mic.setForeground(mContext.getDrawable(R.drawable.mic_gamesound_off_icon));
                } else {
                    tb_mic.setBackground(mContext.getDrawable(R.drawable.mic_on_bg));
                    tb_mic.setForeground(mContext.getDrawable(R.drawable.mic_gamesound_icon));
                    tv_mic.setText(mContext.getString(R.string.DREAM_GLS_BUTTON_MICROPHONE_AND_GAME_AUDIO_25));
                }
                mSharePref.setAudioSource(Constants.AUDIO_SOURCE.AUDIO_BOTH);
                break;
        }
    }

    /**
     * Only the BUTTON3 layout switches profile mode; every other button type just refreshes the
     * handle view. The profile image is the selected channel image loaded at handle size, or else
     * the default photo scaled to a square of handle size; for example, a 160 px handle gives a
     * 160x160 bitmap.
     */
    private void updateProfile(int viewid) {
        mDrawer.hideProfileDrawer();
        TextView tv_profile = (TextView) mDrawer.getView().findViewById(R.id.tv_profile);
        MultiStateButton btn = (MultiStateButton) mDrawer.getView().findViewById(R.id.tb_profile);
        btn.setForegroundGravity(Gravity.CENTER);

        String mImagePath = mFloatingViewManager.getSelectedChannelName();
        Drawable profileDrawable;
        if (mImagePath != null) {
            ImageLoader2 imgLoader = ImageLoader2.getInstance(mContext);
            profileDrawable = imgLoader.loadImage(mImagePath, true, mHandle.getHandleSize());
        } else {
            profileDrawable = mContext.getDrawable(R.drawable.profile_photo);
            // The cast requires the profile_photo resource to be a bitmap drawable; any other
            // drawable type throws ClassCastException, which onClick catches.
            Bitmap temp = ((BitmapDrawable) profileDrawable).getBitmap();
            int dimen = mHandle.getHandleSize();
            profileDrawable = new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(temp, dimen, dimen, false));
        }
        ImageView imageView = (ImageView) mHandle.getStreamHandleView().findViewById(R.id.iv_handle_image_view);
        Chronometer mMeter = (Chronometer) mHandle.getStreamHandleView().findViewById(R.id.stream_handle_chronometer);
        switch (mButtonType) {
            case BUTTON3:
                // Timer frames and text size are set before the branch so they match the chosen
                // mode.
                setChronometerLayoutParams(viewid);
                switch (viewid) {
                    case R.id.tb_profile_1:
                        // Camera mode places a live circular GL view in the handle, hides the
                        // still image and gives the timer a translucent rounded background.
                        createCameraView();
                        mSharePref.setProfileSource(Constants.PROFILE_SOURCE.CAMERA);
                        btn.setBg(mContext.getDrawable(R.drawable.profile_on_bg));
                        btn.setFg(mContext.getDrawable(R.drawable.profile_show_icon));
                        tv_profile.setText(mContext.getString(R.string.DREAM_GLS_BUTTON_PROFILE_VIDEO_25));
                        imageView.setVisibility(View.INVISIBLE);
                        mMeter.setBackground(mContext.getDrawable(R.drawable.drawable_rounded_timer));
                        mMeter.setAlpha(0.5f);
                        mHandle.updateView();
                        break;
                    case R.id.tb_profile_2:
                        mSharePref.setProfileSource(Constants.PROFILE_SOURCE.PROFILE_IMAGE);
                        btn.setBg(mContext.getDrawable(R.drawable.profile_on_bg));
                        btn.setFg(mContext.getDrawable(R.drawable.profile_photo_icon));
                        tv_profile.setText(mContext.getString(R.string.DREAM_GLS_BUTTON_PROFILE_PHOTO_25));
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setBackground(profileDrawable);
                        destroyCameraView();
                        mMeter.setBackground(mContext.getDrawable(R.drawable.drawable_rounded_timer));
                        mMeter.setAlpha(0.5f);
                        mHandle.updateView();
                        break;
                    case R.id.tb_profile_3:
                        // Hide mode shows a plain round button image, destroys any camera view,
                        // and draws the timer fully opaque with no background.
                        mSharePref.setProfileSource(Constants.PROFILE_SOURCE.NO_PROFILE);
                        btn.setBg(mContext.getDrawable(R.drawable.circle_border));
                        btn.setFg(mContext.getDrawable(R.drawable.profile_hide_icon));
                        tv_profile.setText(mContext.getString(R.string.DREAM_GLS_BUTTON_HIDE_PROFILE_25));
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setBackground(mContext.getResources().getDrawable(R.drawable.drawable_round_button2));
                        destroyCameraView();
                        mMeter.setBackground(null);
                        mMeter.setAlpha(1.0f);
                        mHandle.updateView();
                        break;
                    default:
                        mHandle.updateView();
                        break;

                }
                break;
            default:
                mHandle.updateView();
                break;
        }
    }

    /**
     * Hidden-profile mode (the tb_profile_3 id) removes the two timer frames and uses the large
     * text size; every other id restores the frames and the small size. Nothing happens unless the
     * layout is BUTTON3.
     */
    private void setChronometerLayoutParams(int viewId) {
        if (mButtonType == ToolkitSatelite.BUTTON_SIZE.BUTTON3) {
            Chronometer mMeter = (Chronometer) mHandle.getStreamHandleView().findViewById(R.id.stream_handle_chronometer);
            FrameLayout mMeter_fl1 = (FrameLayout) mHandle.getStreamHandleView().findViewById(R.id.stream_handle_fl1);
            FrameLayout mMeter_fl2 = (FrameLayout) mHandle.getStreamHandleView().findViewById(R.id.stream_handle_fl2);

            if (viewId == R.id.tb_profile_3) {
                mMeter_fl1.setVisibility(View.GONE);
                mMeter_fl2.setVisibility(View.GONE);
                mMeter.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.stream_handle_chronometer_textsize_large));
            } else {
                mMeter_fl1.setVisibility(View.VISIBLE);
                mMeter_fl2.setVisibility(View.VISIBLE);
                mMeter.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.stream_handle_chronometer_textsize_small));
            }
        }
    }

    /**
     * removeAllViews keeps at most one camera view in the holder; the new view replaces the field
     * reference.
     */
    private void createCameraView() {
        mCircleProfile1 = new CircleGLTextureView(mContext,null,false);

        LinearLayout profileViewHolder = (LinearLayout) mHandle.getStreamHandleView().findViewById(R.id.ll_profile_view_holder);
        profileViewHolder.removeAllViews();
        profileViewHolder.addView(mCircleProfile1);
        profileViewHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Holder is made INVISIBLE rather than GONE, so it keeps its place in the handle layout.
     */
    private void destroyCameraView() {
        LinearLayout profileViewHolder = (LinearLayout) mHandle.getStreamHandleView().findViewById(R.id.ll_profile_view_holder);
        profileViewHolder.removeView(mCircleProfile1);
        mCircleProfile1 = null;
        profileViewHolder.setVisibility(View.INVISIBLE);
    }


    /**
     * The view argument is not used; the drawer rebuilds its profile sub-drawer itself.
     */
    private void showProfile(View v) {
        mDrawer.updateProfileDrawer();
    }


    /**
     * Returns the id of the first running task whose top activity package matches ignoring case,
     * or -1 if none matches or the list is null. At most MAXIMUM_TASK tasks are requested.
     */
    private int getTaskId(String package_name) {
        int i = -1;
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(MAXIMUM_TASK);
        if (null != runningTaskInfos) {
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
                if (runningTaskInfo.topActivity.getPackageName().equalsIgnoreCase(package_name)) {
                    i = runningTaskInfo.id;
                    break;
                }
            }
        }
        return i;
    }

    public boolean showHandle(int animation) {
        return showHandle(animation, true, false);
    }

    /**
     * Does nothing and returns false unless both handle and drawer exist. It reloads the saved
     * fraction and side, refreshes display info, moves the drawer to that side and syncs the chat
     * toggle from settings. It returns true only when the chosen branch finishes without an
     * exception.
     */
    public boolean showHandle(int animation, boolean doRefine, boolean doProfileInit) {
        SLog.d(TAG, "ShowHandle : " + animation);
        if (mHandle != null && mDrawer != null) {
            mHandlePosition = (float) AppPrefs.getToolkitHandlePosition(mContext, mCurrentPackageName);
            mFloatingSide = AppPrefs.getToolkitHandleSide(mContext, mCurrentPackageName);
            setResolution();
            try {
                mDrawer.changeSide(mFloatingSide);
                boolean bISChatON = mSharePref.isChatEnabled();
                updateChatStatus(bISChatON);
            } catch (Exception e) {
                e.printStackTrace();
                SLog.e(TAG, "mDrawer is null");
            }
            try {
                // Code 111 (first show) attaches the handle wherever its params already are and
                // saves that spot, instead of moving it to the stored position.
                if (animation == 111) {
                    SLog.d(TAG, "ShowHandle : SHOW_FIRST_ANIM");
                    mHandler.removeCallbacks(mHandleAutoTransparencyChange);
                    mHandle.setVisibility2(View.VISIBLE);
                    mHandle.addViewToWindow();
                    mHandle.setTouchListener(this);
                    saveHandlePosition(mHandle.getHandleParams().x, mHandle.getHandleParams().y);
                } else if (animation == 222) {
                    SLog.d(TAG, "ShowHandle : SHOW_IMMEDIATE_ANIM" + " - do nothing");
                    mHandler.removeCallbacks(mHandleAutoTransparencyChange);
                    mHandle.setVisibility2(View.VISIBLE);
                    mHandle.addViewToWindow();
                    mHandle.setTouchListener(this);
                    setHandlePosition(doRefine);
                } else {
                    SLog.d(TAG, "ShowHandle : NO_ANIM");
                    mHandler.removeCallbacks(mHandleAutoTransparencyChange);
                    mHandle.setVisibility2(View.VISIBLE);
                    mHandle.addViewToWindow();
                    setHandleScale(0.8f, 0);
                    mHandle.setTouchListener(this);
                    setHandlePosition();
                    mHandle.getStreamHandleView().setAlpha(0.6f);
                    setHandleScale(0.8f, 1);
                }
                if (doProfileInit)
                    initProfile();
                // showChatView applies its own checks, so this may leave the chat window
                // untouched.
                showChatView();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                SLog.e(TAG, "showHandle failed");
            }
        }
        return false;
    }

    /**
     * Same visuals as updateProfile, but driven by the stored profile source and without touching
     * the drawer button or the button type.
     */
    private void initProfile() {
        String mImagePath = mFloatingViewManager.getSelectedChannelName();
        Drawable profileDrawable;
        if (mImagePath != null) {
            ImageLoader2 imgLoader = ImageLoader2.getInstance(mContext);
            profileDrawable = imgLoader.loadImage(mImagePath, true, mHandle.getHandleSize());
        } else {
            profileDrawable = mContext.getDrawable(R.drawable.profile_photo);
            Bitmap temp = ((BitmapDrawable) profileDrawable).getBitmap();
            int dimen = mHandle.getHandleSize();
            profileDrawable = new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(temp, dimen, dimen, false));
        }
        ImageView imageView = (ImageView) mHandle.getStreamHandleView().findViewById(R.id.iv_handle_image_view);
        Chronometer mMeter = (Chronometer) mHandle.getStreamHandleView().findViewById(R.id.stream_handle_chronometer);
        switch (mSharePref.getProfileSource()) {
            case CAMERA:
                setChronometerLayoutParams(R.id.tb_profile_1);
                imageView.setVisibility(View.INVISIBLE);
                createCameraView();
                mMeter.setBackground(mContext.getDrawable(R.drawable.drawable_rounded_timer));
                mMeter.setAlpha(0.5f);
                break;
            case PROFILE_IMAGE:
                setChronometerLayoutParams(R.id.tb_profile_2);
                imageView.setBackground(profileDrawable);
                imageView.setVisibility(View.VISIBLE);
                destroyCameraView();
                mMeter.setBackground(mContext.getDrawable(R.drawable.drawable_rounded_timer));
                mMeter.setAlpha(0.5f);
                break;
            case NO_PROFILE:
                setChronometerLayoutParams(R.id.tb_profile_3);
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackground(mContext.getResources().getDrawable(R.drawable.drawable_round_button2));
                destroyCameraView();
                mMeter.setBackground(null);
                mMeter.setAlpha(1.0f);
                break;
        }
    }

    /**
     * Adds the chat window and hides it at once, so it exists for later sizing and placement by
     * showChatView.
     */
    private void initChatView() {
        SLog.d(TAG, "initChatView");
        //To get chat view height and width
        mFloatingViewManager.addView(Constants.VIEW_ID.STREAM_CHAT_WINDOW);
        mFloatingViewManager.getViewById(Constants.VIEW_ID.STREAM_CHAT_WINDOW).setVisibility(View.INVISIBLE);
    }

    /**
     * Width is display width minus padding, handle size and two edge margins, capped at 225 dp.
     * For example, 1080 px at density 3 with handle 160 and margin 30 gives 1080-15-160-60 = 845,
     * capped to 675. Height is 54 dp without a profile, otherwise the rounded profile view size.
     */
    private void showChatView() {
        if (mIsChatON && !mIsHandleTouched && mHandle != null && mHandle.isAttached() && mDrawer != null && !mDrawer.isOpen()) {
            // Relies on the declaration order of EventState, so that every status at or after
            // STARTED counts as live.
            if (mLVBServiceController.getEventState().ordinal() >= LvbServiceController.EventState.STARTED.ordinal()) {
                SLog.d(TAG, "showChatView");
                int padding = UiUtil.dpToPx(mContext, 5);
                View chatView = mFloatingViewManager.getViewById(Constants.VIEW_ID.STREAM_CHAT_WINDOW);
                // The window is visible only once the stream has comments; with none it stays
                // invisible but is still sized and placed.
                if(chatView != null) {
                    if (mServiceManager.getStreamInfo().getCommentsCount() > 0)
                        chatView.setVisibility(View.VISIBLE);
                    else
                        chatView.setVisibility(View.INVISIBLE);
                }
                if (chatView == null)
                    return;
                LayoutParams params = (LayoutParams) chatView.getLayoutParams();
                int width = GameLiveUtil.getDisplaySize(mContext, mDefaultDisplay).x - padding - mHandle.getHandleSize() - mHandle.getEdgeMargin() * 2;

                if (width > UiUtil.dpToPx(mContext, 225)) width = UiUtil.dpToPx(mContext, 225);

                SettingsManager settingsManager = SettingsManager.getInstance(mContext);
                int height;
                if (settingsManager.getProfileSource() == Constants.PROFILE_SOURCE.NO_PROFILE) {
                    height = UiUtil.dpToPx(mContext, 54);
                } else {
                    height = Math.round(settingsManager.getProfileViewSize());
                }

                params.width = width;
                params.height = height;

                // Top is aligned with the handle top. On the left the window sits right of the
                // handle plus padding; on the right it ends padding before the handle. For
                // example, handle x 890, width 675 and padding 15 give x = 200.
                params.y = getHandlePosition().y;
                if (mFloatingSide == LEFT_SIDE) {
                    params.x = getHandlePosition().x + mHandle.getHandleSize() + padding;
                } else {
                    params.x = getHandlePosition().x - padding - params.width;
                }
                mFloatingViewManager.updateViewLayout(Constants.VIEW_ID.STREAM_CHAT_WINDOW, params);
            }
        }
    }

    private void removeChatView() {
        SLog.d(TAG, "removeChatView");
        mFloatingViewManager.removeView(Constants.VIEW_ID.STREAM_CHAT_WINDOW);
    }

    /**
     * Hides without removing, so showChatView can reuse the window.
     */
    private void hideChatView() {
        SLog.d(TAG, "hideChatView");
        View view = mFloatingViewManager.getViewById(Constants.VIEW_ID.STREAM_CHAT_WINDOW);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
            view.invalidate();
        }
    }

    private boolean isChatViewVisible() {
        View view = mFloatingViewManager.getViewById(Constants.VIEW_ID.STREAM_CHAT_WINDOW);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * With remove set the handle window is detached; otherwise it stays attached but invisible.
     * The chat window is hidden in both cases.
     */
    public void hideHandle(boolean remove) {
        SLog.d(TAG, "HideHandle " + remove);
        if (mHandle != null) {
            if (remove)
                mHandle.removeViewFromWindow();
            else
                mHandle.setVisibility2(View.INVISIBLE);
        }
        hideChatView();
    }

    /**
     * Only the clamped y is kept, as a fraction of screen height, together with the side; x is
     * always rebuilt from the side. For example, a clamped y of 480 on a 1920 px screen saves
     * 0.25. Requires mHandle and mResoution to be set.
     */
    private void saveHandlePosition(int x, int y) {
        mHandlePosition = (float) mHandle.clampPosition(x, y).y / mResoution.y;
        AppPrefs.setToolkitHandlePosition(mContext, mCurrentPackageName, mHandlePosition);
        AppPrefs.setToolkitHandleSide(mContext, mCurrentPackageName, mFloatingSide);
    }

    /**
     * Resolution is refreshed first so the fraction maps onto the current height. For example,
     * 0.25 after a rotation to a 1080 px high screen gives y = 270.
     */
    void setHandlePosition(boolean doRefine) {
        SLog.d(TAG, "setHandlePosition");
        setResolution();
        mHandleLine = getHandleLine(mFloatingSide);
        mHandle.setPosition(mHandleLine, (int) (mHandlePosition * mResoution.y), doRefine);
    }

    void setHandlePosition() {
        setHandlePosition(true);
    }

    /**
     * Also updates mHandleLine as a side effect.
     */
    Point getHandlePosition() {
        mHandleLine = getHandleLine(mFloatingSide);
        return new Point(mHandleLine, (int) (mHandlePosition * mResoution.y));
    }

    PointF getHandleDestination() {
        int offset = 0;
        if (isStatusBarOn())
            offset = mStatusBarHeight;
        Point p = getHandlePosition();
        return new PointF(p.x + mHandle.getHalfSize(), (int) (mHandlePosition * mResoution.y) + mHandle.getHalfSize() + offset);
    }

    /**
     * Right edge: width minus handle size minus margin, for example 1080-160-30 = 890. Left edge:
     * just the margin.
     */
    private int getHandleLine(int side) {
        int result;
        if (side == RIGHT_SIDE) {
            result = mResoution.x - mHandle.getHandleSize() - mHandle.getEdgeMargin();
        } else {
            result = mHandle.getEdgeMargin();
        }
        return result;
    }

    /**
     * Dereferences mHandle before the drawer check, so the handle must exist. It makes the handle
     * view clickable, opens the drawer with the given listener, starts the drawer timer if present
     * and hides chat. Always returns true.
     */
    public boolean showDrawer(Animation.AnimationListener animationListener) {
        SLog.d(TAG, "showDrawer");
        mHandle.getStreamHandleView().setClickable(true);
        if (mDrawer != null) {
            mDrawer.open(true,animationListener);
            Chronometer mMeter = (Chronometer)mDrawer.getView().findViewById(R.id.stream_satelite_6button_timer);
            if(mMeter != null) {
                mMeter.start();
            }else{
                SLog.d(TAG,"showDrawer chronometer is null!");
            }
        }
        if (mIsChatON)
            hideChatView();
        return true;
    }

    public boolean showDrawer() {
        return showDrawer(null);
    }

    /**
     * No-op unless the drawer is open. Mode 1 plays the full close and then re-shows the handle
     * and makes its view non-clickable. Mode 2 removes the handle, refreshes resolution and closes
     * at once, passing the caller's listener on. Any other mode only drops clickability.
     */
    public void hideDrawer(int mode, ToolkitSatelite.OnAnimEndListener listener) {
        if (mDrawer != null && mDrawer.isOpen()) {
            mDrawer.setClickable(false);
            switch (mode) {
                case WITH_ANIMATION_AFTER_SHOW_HANDLE:
                    mDrawer.close(ToolkitSatelite.CLOSE_ANIM.FULL_ANIM, new ToolkitSatelite.OnAnimEndListener() {
                        @Override
                        public void onAnimEnd() {
                            showHandle(222, true, false);
                            mHandle.getStreamHandleView().setClickable(false);
                        }
                    });
                    break;
                case WITHOUT_ANIMATION_CLOSE_ALL:
                    mHandle.removeViewFromWindow();
                    setResolution();
                    mDrawer.close(ToolkitSatelite.CLOSE_ANIM.NO_ANIM, listener);
                    break;
            }
        }
    }

    /**
     * Rebuilds both windows, then shows the handle as a first show with profile setup.
     */
    public void refresh() {
        initialize();
        showHandle(111,true,true);
    }

    /**
     * Called after a side flip: the drawer switches side, gets its click listener again and takes
     * its timer base from the handle.
     */
    public void refreshToChangeSide() {
        if (mDrawer != null) {
            mDrawer.changeSide(mFloatingSide);
            mDrawer.setOnClickListener(this);
            mDrawer.setChronometerBase(mHandle.getChronometerBase());
        }
        setResolution();
    }

    /**
     * Clears every runnable and message queued on mHandler, including the fling reporter, and
     * unregisters the display listener.
     */
    public void removeCallBacks() {
        if (mHandler != null)
                mHandler.removeCallbacksAndMessages(null);
        if (mDisplayListener != null) {
            DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            displayManager.unregisterDisplayListener(mDisplayListener);
        }
    }

    /**
     * Acts only while a handle or drawer exists, so a second call does nothing. Handle and drawer
     * are hidden before the fields are nulled because both hide methods dereference them.
     */
    public void destroyController(boolean isForceStop) {
        SLog.d(TAG, "destroyController isForceStop=" + isForceStop);
        if (mHandle != null || mDrawer != null) {
            hideHandle(true);
            hideDrawer(WITHOUT_ANIMATION_CLOSE_ALL, null);
            mFloatingViewManager.removeProfileViews();
            if (mDrawer != null)
                mDrawer.setClickable(false);
            removeCallBacks();
            mHandle = null;
            mDrawer = null;
            mCaptureEffectLayout = null;
            mKeyLockWindow = null;
            if (mLVBServiceController != null) {
                mLVBServiceController.unregisterStatusChangeListener(this);
                mLVBServiceController.unregisterEventStatisticsListener(this);
                mLVBServiceController.unregisterChatMessageListener(this);
            }
        }
    }

    /**
     * Uses the handle's timer base, falling back to the drawer's when it is 0, and stores whole
     * seconds. For example, now 125000 ms and base 5000 ms save 120.
     */
    private void saveStreamDuration() {
        long start_time = 0;
        if (mHandle != null)
            start_time = mHandle.getChronometerBase();
        if (start_time == 0 && mDrawer != null)
            start_time = mDrawer.getChronometerBase();
        mSharePref.saveLiveStreamDurationSecs((SystemClock.elapsedRealtime() - start_time) / 1000);
    }

    /**
     * Rounds the magnitude and reapplies the sign so negatives round like positives. For example,
     * -1.5 dp at density 3 gives -5, where rounding -4.5 directly would give -4.
     */
    public static int getDpToPix(Context con, double dp) {
        double pixel;
        float density = con.getResources().getDisplayMetrics().density;
        pixel = Math.round(Math.abs(dp) * density);
        if (dp < 0) pixel = pixel * -1;
        return (int) pixel;
    }

    /**
     * Looks up the platform dimen by name and returns pixels from getDimensionPixelSize, or 0 when
     * the resource id is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        SLog.d(TAG, "statusBarHeight : DP " + result);
        return result;
    }

    /**
     * Non-zero only when the max aspect ratio flag is set and DeviceUtil reports a special device.
     * A non-zero result is cached; a zero result is looked up again on each call.
     */
    private int getNavigationBarHeight() {
        /* DREAM_UX_MAX_ASPECT_RATIO */
        if (mServiceManager.mIsMaxAspectRatioEnabled && DeviceUtil.isSpecialDevice()) {
            if (mNavigationBarHeight != 0)
                return mNavigationBarHeight;
            else {
                mNavigationBarHeight = 0;
                int resourceId = mContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    mNavigationBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
                }
                SLog.d(TAG, "getNavigationBarHeight :" + mNavigationBarHeight);
                return mNavigationBarHeight;
            }
        } else
            return 0;
    }

    /**
     * Any difference between the given height and the stored display height counts as a visible
     * status bar. The handle then gets that bar height as its top offset.
     */
    void checkStatusBar(int height) {
        if (height != mResoution.y)
            mIsStatusBarOn = true;
        else
            mIsStatusBarOn = false;
        if (mHandle != null)
            mHandle.setDisplayInfo(mResoution, (mIsStatusBarOn?mStatusBarHeight:0));
    }

    /**
     * Only onDisplayChanged acts. It runs on mHandler for any display change and derives
     * orientation from the size: width below height is portrait, anything else, square included,
     * is landscape.
     */
    private class DisplayOrientationListener implements DisplayManager.DisplayListener {
        @Override
        public void onDisplayAdded(int i) {
        }

        @Override
        public void onDisplayRemoved(int i) {
        }

        @Override
        public void onDisplayChanged(int i) {
            Point disp_size = GameLiveUtil.getDisplaySize(mContext, mDefaultDisplay);
            if (disp_size.x < disp_size.y) {
                mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                mCurrentOrientation = Configuration.ORIENTATION_LANDSCAPE;

            }
            if (mHandle != null) {
                mHandle.setOrientation(mCurrentOrientation);
                // Re-places the handle from the saved fraction and side against the new size.
                setHandlePosition();
            }
            SLog.d(TAG, "mCurrentOrientation=" + mCurrentOrientation + "disp orient = " + mDefaultDisplay.getRotation());
            if (mIsChatON) {
                SLog.d(TAG, "showChatView onDisplayChanged()");
                showChatView();
            } else
                hideChatView();

            // An open drawer is reoriented, the handle is removed and the drawer reopened, so its
            // animation end re-places the handle at the new pivot. The drawer timer is resynced
            // either way.
            if (mDrawer != null && mHandle != null) {
                Animation.AnimationListener lAnimLister = new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        showHandle(222, true, true);
                        Point pos = getHandlePivotPositionInSatelliteMode();
                        if (mHandle != null && pos != null)
                            mHandle.setPosition(pos.x, pos.y, false);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                };
                boolean wasDrawerOpen = mDrawer.isOpen();
                mDrawer.setOrientation(mCurrentOrientation);
                if (wasDrawerOpen) {
                    hideHandle(true);
                    showDrawer(lAnimLister);
                }
                mDrawer.setChronometerBase(mHandle.getChronometerBase());
            }
        }
    }

    /**
     * Posts the reporter once; it then reposts itself every 10 ms until
     * stopHandlePositionReporting or removeCallBacks drops it.
     */
    void startHandlePositionReporting() {
        if (mHandler != null)
            mHandler.post(mHandlePositionReporter);
    }

    void stopHandlePositionReporting() {
        if (mHandler != null)
            mHandler.removeCallbacks(mHandlePositionReporter);
    }

    /**
     * The filter's point is a raw-coordinate centre, turned into a top-left layout position by
     * subtracting half the size and, when shown, the status bar height. The loop ends by itself if
     * the handle is destroyed.
     */
    private Runnable mHandlePositionReporter = new Runnable() {
        @Override
        public void run() {
            if (mHandle != null) {
                int offset = 0;
                Point p = smf.getCurrentPoint();
                if (mIsStatusBarOn)
                    offset = mStatusBarHeight;
                mHandle.setPosition(p.x - mHandle.getHalfSize(), p.y - mHandle.getHalfSize() - offset, true);
                mHandler.postDelayed(mHandlePositionReporter, 10);
            }
        }
    };

    /**
     * The pivot is the side of the handle facing the nearest screen edge at its vertical centre (x
     * 0 on the left, the handle size on the right), so scaling shrinks toward the edge. A scale of
     * 1.0 pairs with alpha 1; any other scale pairs with the idle opacity. A duration of 0 cancels
     * any running animation and applies the values at once.
     */
    void setHandleScale(float scale, int duration) {
        SLog.d(TAG, "setHandleScale scale= " + scale + " duration=" + duration);
        float f = 1.0f;
        if (mHandle != null && mHandle.getStreamHandleView() != null) {
            if (mFloatingSide == LEFT_SIDE) {
                mHandle.getStreamHandleView().setPivotX(0);
                mHandle.getStreamHandleView().setPivotY(mHandle.getHalfSize());
            } else {
                mHandle.getStreamHandleView().setPivotX(mHandle.getHandleSize());
                mHandle.getStreamHandleView().setPivotY(mHandle.getHalfSize());
            }
            if (duration != 0) {
                if(scale == 1.0f)
                    mHandle.getStreamHandleView().animate().scaleX(f * scale).scaleY(f * scale).alpha(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(duration);
                else
                    mHandle.getStreamHandleView().animate().scaleX(f * scale).scaleY(f * scale).alpha(HANDLE_IDLE_OPACITY).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(duration);
            } else {
                if (scale == 1.0f) {
                    mHandle.getStreamHandleView().animate().cancel();
                    mHandle.getStreamHandleView().setScaleX(f * scale);
                    mHandle.getStreamHandleView().setScaleY(f * scale);
                    mHandle.getStreamHandleView().setAlpha(1.0f);
                } else {
                    mHandle.getStreamHandleView().animate().cancel();
                    mHandle.getStreamHandleView().setScaleX(f * scale);
                    mHandle.getStreamHandleView().setScaleY(f * scale);
                    mHandle.getStreamHandleView().setAlpha(HANDLE_IDLE_OPACITY);
                }
            }
        }
    }

    @Override
    public void onStatisticsUpdate(String viewCount, String likeCount, String dislikeCount) {
        // UI work is posted to the main looper. Counts come from the stream info, not the arguments,
        // and are shown only while the drawer view is visible.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDrawer != null) {
                    View lView = mDrawer.getView();
                    if(lView != null && lView.isShown()) {
                        // All three counts are read from the stream info and formatted with
                        // CountFormat into their plural strings.
                        TextView lLikeView = (TextView) lView.findViewById(R.id.satellite_stats_bar).findViewById(R.id.tv_like_count);
                        TextView lViewsView = (TextView) lView.findViewById(R.id.satellite_stats_bar).findViewById(R.id.tv_view_count);
                        TextView lCommentView = (TextView) lView.findViewById(R.id.satellite_stats_bar).findViewById(R.id.tv_comments_count);
                        VideoInfo myStreamData = mServiceManager.getStreamInfo();
                        lViewsView.setText(mContext.getString(R.string.DREAM_GLS_NPBODY_PD_VIEWS, CountFormat.formatCount(myStreamData.getViewCount())));
                        lLikeView.setText(mContext.getString(R.string.DREAM_GLS_NPBODY_PD_LIKES, CountFormat.formatCount(myStreamData.getLikeCount())));
                        lCommentView.setText(mContext.getString(R.string.DREAM_GLS_NPBODY_PD_COMMENTS, CountFormat.formatCount(myStreamData.getCommentsCount())));
                    }
                }
            }
        });
    }

    /**
     * Runs 200 ms later on the main looper. It shows the chat window when chat is on, the batch is
     * non-empty and the window is not already visible. The comment count is refreshed whenever the
     * drawer view exists, whether or not it is shown.
     */
    @Override
    public void onChatMessages(final ChatMessageList cml) {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsChatON && cml.getCount() > 0 && !isChatViewVisible())
                    showChatView();
                if (mDrawer != null) {
                    View lView = mDrawer.getView();
                    if (lView != null) {
                        TextView lCommentView = (TextView) lView.findViewById(R.id.satellite_stats_bar).findViewById(R.id.tv_comments_count);
                        lCommentView.setText(mContext.getString(R.string.DREAM_GLS_NPBODY_PD_COMMENTS, CountFormat.formatCount(mServiceManager.getStreamInfo().getCommentsCount())));
                    }
                }
            }
        }, 200);
    }

    @Override
    public void onEventCreated(String rtmpUploadUrl, String liveWatchUrl) {

    }

    /**
     * When the failure is already handled, returns false and does nothing; otherwise it posts a
     * network toast and the handle's retry view and returns true.
     */
    @Override
    public boolean onCreateEventFail(int errortype, Bundle bundle, boolean isFailEventHandled) {
        if (isFailEventHandled) {
            return false;
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GameLiveUtil.showToast(mContext, mContext.getString(R.string.DREAM_GLS_TPOP_CONNECT_TO_A_NETWORK_THEN_TRY_AGAIN));
                    if (mHandle != null)
                        mHandle.showRetryView();
                }
            });
            return true;
        }
    }

    @Override
    public void onEventStarted() {
    }

    /**
     * On the main looper the timer base is set to now, the handle switches to its active look at
     * full size and the drawer timer is synced to it. The chat window is then created and shown,
     * or removed again when chat is off.
     */
    @Override
    public void onStreamActive2() {
        SLog.d(TAG, "onStreamActive");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long startTime = SystemClock.elapsedRealtime();
                if (mHandle != null) {
                    mHandle.setChronometerBase(startTime);
                    mHandle.onStreamActive();
                    setHandleScale(1.0f, 0);
                }
                if (mDrawer != null && mHandle != null)
                    mDrawer.setChronometerBase(mHandle.getChronometerBase());
                initChatView();
                if (mIsChatON) {
                    SLog.d(TAG, "showChatView onStreamActive()");
                    showChatView();
                }
                else
                    removeChatView();
            }
        });
    }

    /**
     * Forwards the failure to the handle on the main looper; nothing happens if the handle is
     * gone.
     */
    @Override
    public void onError(int errortype) {
        SLog.d(TAG, "onStartEventFail");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHandle != null)
                    mHandle.onStartEventFail();
            }
        });
    }

    @Override
    public void onEventEnded() {
    }

    /**
     * Landscape: x is the drawer pivot minus half the handle width, minus the navigation bar
     * height as well at ROTATION_270, and y is the screen middle minus half the handle height.
     * Portrait: x is centred on the pivot and y is 16 dp above it. For example, pivot (540, 1500),
     * width 160 and 16 dp = 48 px give (460, 1452). Returns null when handle or drawer is missing.
     */
    private Point getHandlePivotPositionInSatelliteMode() {
        Point point = null;
        if (mDrawer != null && mHandle != null) {
            int[] pivot = mDrawer.getPivotPosition();
            int pivot_x = 0;
            int pivot_y = 0;
            if (mCurrentOrientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                int offset = mHandle.getStreamHandleView().getWidth() / 2;
                if (mDefaultDisplay.getRotation() == Surface.ROTATION_270) {
                    offset += getNavigationBarHeight();
                }
                pivot_x = pivot[0] - offset;
                pivot_y = GameLiveUtil.getDisplaySize(mContext, mDefaultDisplay).y / 2 - mHandle.getStreamHandleView().getHeight() / 2;
            } else {
                pivot_x = pivot[0] - mHandle.getStreamHandleView().getWidth() / 2;
                pivot_y = pivot[1] - UiUtil.dpToPx(mContext, 16);
            }
            point = new Point(pivot_x, pivot_y);
        }
        return point;
    }

    /**
     * Pauses both timers, closes the drawer instantly (which also removes the handle window), then
     * hides the handle without removing it.
     */
    public void pauseStreaming() {
        if (mHandle != null)
            mHandle.pauseChronometer();
        if (mDrawer != null)
            mDrawer.pauseChronometer();
        hideDrawer(ToolkitController.WITHOUT_ANIMATION_CLOSE_ALL, null);
        hideHandle(false);
    }

    /**
     * Resumes the timers and re-shows the handle at its saved position; both handle view and
     * drawer are left non-clickable until the next drawer open.
     */
    public void resumeStreaming() {
        if (mHandle != null) {
            mHandle.resumeChronometer();
            mHandle.getStreamHandleView().setClickable(false);
            showHandle(222, true, false);
        }
        if (mDrawer != null) {
            mDrawer.resumeChronometer();
            mDrawer.setClickable(false);
        }
    }

}
