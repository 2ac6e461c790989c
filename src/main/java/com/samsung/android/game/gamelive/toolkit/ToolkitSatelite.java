/*
 * Shows a full-screen floating overlay with live-stream controls: chat, audio and profile toggles,
 * a stop button, a timer and a stats bar. The constructor inflates a left and a right variant of
 * the layout, keeps the one for the current side in mView inside the root mLayout, and builds the
 * window params. open adds the root invisibly, binds the widgets and loads the saved settings,
 * then uses short handler delays to show it and move the center group to a pivot view. close
 * either removes the root at once or animates the group back toward the controller's handle and
 * removes it 200 ms later.
 */
package com.samsung.android.game.gamelive.toolkit;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.CountFormat;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.samsung.android.game.gamelive.utility.MultiStateButton;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.UiUtil;
import com.samsung.android.game.libwrapper.DrawerParamsWrapper;

import unnamed.ChannelManager;
import unnamed.VideoInfo;

/**
 * Holds no locking of its own. mHandler is bound to the thread that builds the instance, and each
 * delayed step runs there.
 */
public class ToolkitSatelite {
    private final String TAG = "GameLive-" + ToolkitSatelite.class.getSimpleName();

    /**
     * 4 dp in pixels, computed once. Used as small nudges when the center group flies back to the
     * handle. For example, if dpToPx gives 12, a right-side close shifts x by 24 and y by 12.
     */
    private final int PIXEL4DP;
    /**
     * Delay in milliseconds between the steps of open and after the show animation ends. Each step
     * is posted rather than run inline, so it runs after the current message has returned.
     */
    private static final int MIN_DELAY = 10;
    public SettingsManager mSharePref;
    /**
     * Milliseconds the timer showed at the last pause. resumeChronometer subtracts it from the
     * current clock to rebuild the base.
     */
    private long mChronoStopTime = 0;
    /**
     * One listener shared by every button, the timer and the root. setClickable(true) attaches it,
     * so it must be set before that call.
     */
    private View.OnClickListener mOnClickListener;
    private ToolkitController mController;
    private Context mContext;
    /**
     * Both side variants come from the same layout resource. Only mView is attached to mLayout, so
     * lookups through mLayout find the current side's widgets.
     */
    private View mView, mLeftView, mRightView;
    /**
     * Root placed in the overlay window. inflate builds a new one each time, so older references
     * stop matching the window.
     */
    private KeyDispatchLinearLayout mLayout;
    private WindowManager.LayoutParams mDrawerParams;
    /**
     * mFloatingSide is compared with ToolkitController.LEFT_SIDE and RIGHT_SIDE; mOrientation
     * holds a Configuration orientation constant.
     */
    private int mFloatingSide, mOrientation;
    private BUTTON_SIZE mButtonType;
    /**
     * The back-key handler acts only while this is true. Hiding turns it off, so a second back
     * press during the hide is ignored.
     */
    private boolean isClickable;
    private LayoutInflater mInflater;
    private Handler mHandler;
    /**
     * True from the start of open until close, removal, a failed open or the end of the hide
     * animation.
     */
    private boolean mIsOpen;
    /**
     * Keeps addViewToWindow and removeViewFromWindow from adding or removing the root twice.
     */
    private boolean mIsViewAdded;
    /**
     * Tracks the drawer that the show and hide methods open; it is not read from real view
     * visibility.
     */
    private boolean mIsProfileDrawerOpen;
    /**
     * View whose screen location is the target of the center group when it opens.
     */
    private View pivotView;
    private ViewGroup fl_center;
    private FrameLayout fl_background;
    private ToggleButton tb_chat, tb_mic;
    private MultiStateButton tb_profile;
    private Button tb_profile_1, tb_profile_2, tb_profile_3;
    private Button tb_stop_live_stream;
    private TextView tv_chat, tv_mic, tv_profile;

    /**
     * Handles back on key release only, while the panel is open and clickable. An open profile
     * drawer is closed first; otherwise the controller hides the whole drawer. Only this case
     * returns true, so the key-down and every other key pass on.
     */
    private KeyDispatchLinearLayout.DispatchKeyListener mSateliteKeyListener = new KeyDispatchLinearLayout.DispatchKeyListener() {
        @Override
        public boolean onDispatchKeyEvent(KeyEvent event) {
            boolean eventHandled = false;
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                    event.getAction() == KeyEvent.ACTION_UP && isOpen() && isClickable) {
                if (!isProfileDrawerVisible()) {
                    // Clicks are turned off before the hide starts, so the back condition fails
                    // until the panel is shown again.
                    setClickable(false);
                    mController.hideDrawer(ToolkitController.WITH_ANIMATION_AFTER_SHOW_HANDLE, null);
                } else {
                    hideProfileDrawer();
                }
                SLog.d(TAG, "Back Key Pressed");
                eventHandled = true;
            }
            return eventHandled;
        }
    };

    /**
     * All fields that inflate reads (button type, orientation, side, inflater) are set before
     * initialize runs at the end.
     */
    public ToolkitSatelite(ToolkitController controller, int side, BUTTON_SIZE buttonType) {
        SLog.d(TAG, "create ToolkitSatelite");
        mController = controller;
        mContext = controller.mContext;
        mSharePref = SettingsManager.getInstance(mContext);

        mOrientation = mContext.getResources().getConfiguration().orientation;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFloatingSide = side;
        isClickable = true;
        // This Handler uses the Looper of the constructing thread, so every posted step runs on
        // that thread.
        mHandler = new Handler();
        mButtonType = buttonType;
        // Converted here because the close animation reads it on every hide.
        PIXEL4DP = UiUtil.dpToPx(mContext, 4.0);
        mIsViewAdded = false;
        mIsProfileDrawerOpen = false;

        initialize();
    }

    /**
     * Any current root is detached first; removeViewFromWindow does nothing unless the root was
     * added, and it also clears mIsOpen. Afterwards the new root is not in the window until open
     * adds it.
     */
    public void initialize() {
        if (mLayout != null) {
            removeViewFromWindow();
        }

        SLog.d(TAG, "initialize");

        inflate();
        setParams();
    }

    /**
     * Binds the widget fields from mLayout, which holds only mView, so they always belong to the
     * current side. Only BUTTON3 has a case. reflectSettingData then paints the toggles from saved
     * settings. open calls this on every show, so each show reflects the latest stored values.
     */
    public void getWidgets() {
        SLog.d(TAG, "getWidgets() : mButtonType " + mButtonType);
        switch (mButtonType) {
            case BUTTON3:

                fl_center = (RelativeLayout) mLayout.findViewById(R.id.fl_centerBtn);
                fl_background = (FrameLayout) mLayout.findViewById(R.id.fl_backround);
                tb_stop_live_stream = (Button) mLayout.findViewById(R.id.tb_stop_live_stream);
                tb_chat = (ToggleButton) mLayout.findViewById(R.id.tb_chat);
                tb_mic = (ToggleButton) mLayout.findViewById(R.id.tb_mic);
                tb_profile = (MultiStateButton) mLayout.findViewById(R.id.tb_profile);
                tb_profile_1 = (RadioButton) mLayout.findViewById(R.id.tb_profile_1);
                tb_profile_2 = (RadioButton) mLayout.findViewById(R.id.tb_profile_2);
                tb_profile_3 = (RadioButton) mLayout.findViewById(R.id.tb_profile_3);

                tv_chat = (TextView) mLayout.findViewById(R.id.tv_chat);
                tv_mic = (TextView) mLayout.findViewById(R.id.tv_mic);
                tv_profile = (TextView) mLayout.findViewById(R.id.tv_profile);

                // Landscape uses the pivot on the floating side, and portrait uses a single center
                // pivot.
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    pivotView = (mFloatingSide == ToolkitController.LEFT_SIDE) ? mLayout.findViewById(R.id.pivot_left) : mLayout.findViewById(R.id.pivot_right);
                } else {
                    pivotView = mLayout.findViewById(R.id.pivot_center);
                }

                ImageView channel_icon = (ImageView) mLayout.findViewById(R.id.iv_channel_icon);
                // A null channel, or one with no case below, leaves the icon from the layout
                // unchanged.
                Constants.STREAM_SERVER channelName = ChannelManager.getInstance(mContext).getSelectedChannel();
                SLog.d(TAG, "channelName : " + channelName);
                if (channelName != null) {
                    switch (channelName) {
                        case YOUTUBE:
                            channel_icon.setImageResource(R.drawable.settings_icon_youtube);
                            break;
                        case TWITCH:
                            channel_icon.setImageResource(R.drawable.settings_icon_twitch);
                            break;
                        case FACEBOOK:
                            channel_icon.setImageResource(R.drawable.settings_icon_fb);
                            break;
                        case IQIYI:
                            channel_icon.setImageResource(R.drawable.settings_icon_iqiy);
                            break;
                        default:
                    }
                }
                break;
        }

        // Must follow the lookups above, because the loaders write straight into the bound fields.
        reflectSettingData();
    }

    void reflectSettingData() {
        SLog.d(TAG, "reflectSettingData");
        loadChatStatus();
        loadAudioSource();
        loadProfile();
    }

    /**
     * For chat, checked means enabled; the on state gets the filled background and chat icon, the
     * off state a plain border. Without settings only the label is set, and the label is the same
     * text in both states.
     */
    private void loadChatStatus() {
        if (mSharePref != null) {
            boolean bIsChatOn = mSharePref.isChatEnabled();
            SLog.d(TAG, "loadChatStatus  bIsChatOn " + bIsChatOn);
            tb_chat.setForegroundGravity(Gravity.CENTER);
            if (bIsChatOn) {
                tb_chat.setChecked(true);
                tb_chat.setBackground(mContext.getDrawable(R.drawable.chat_on_bg));
                tb_chat.setForeground(mContext.getDrawable(R.drawable.chat_icon));

            } else {
                tb_chat.setChecked(false);
                tb_chat.setBackground(mContext.getDrawable(R.drawable.circle_border));
                tb_chat.setForeground(mContext.getDrawable(R.drawable.chat_off_icon));
            }
        }
        tv_chat.setText(mContext.getString(R.string.DREAM_GLS_BUTTON_CHAT_15));
    }

    /**
     * For the mic, checked means muted, the opposite of chat. A muted state gets the mute label
     * before the switch and keeps it; an unmuted state gets the label of its source. For example,
     * muted with AUDIO_BOTH shows the border background, the combined off icon and the mute label.
     */
    private void loadAudioSource() {
        boolean bMute = mSharePref.isAudioMuted();
        tb_mic.setChecked(bMute);
        tb_mic.setForegroundGravity(Gravity.CENTER);
        if (bMute) {
            tv_mic.setText(mContext.getString(R.string.DREAM_GLS_BUTTON_MUTE_25));
        }
        // The source picks the icon set: microphone, game sound or both. The mute flag picks the
        // on or off variant.
        Constants.AUDIO_SOURCE cAudioSource = mSharePref.getAudioSource();
        SLog.d(TAG, "loadAudioSource  bMute " + bMute + " cAudioSource " + cAudioSource);
        switch (cAudioSource) {
            case AUDIO_MIC:
                if (bMute) {
                    tb_mic.setBackground(mContext.getDrawable(R.drawable.circle_border));
                    tb_mic.setForeground(mContext.getDrawable(R.drawable.mic_off_icon));
                } else {
                    tb_mic.setBackground(mContext.getDrawable(R.drawable.mic_on_bg));
                    tb_mic.setForeground(mContext.getDrawable(R.drawable.mic_on_icon));
                    tv_mic.setText(mContext.getString(R.string.DREAM_GLS_BUTTON_MICROPHONE_25));
                }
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
                break;
            default:
                break;
        }
    }

    /**
     * Maps the stored profile source to MultiStateButton states 0, 1 and 2 (CAMERA, PROFILE_IMAGE,
     * NO_PROFILE). This is the same order as tb_profile_1 to tb_profile_3 in the drawer. Only
     * NO_PROFILE gets the plain border background.
     */
    private void loadProfile() {
        Constants.PROFILE_SOURCE cProfile = mSharePref.getProfileSource();
        SLog.d(TAG, "loadProfile  cProfile " + cProfile);
        tb_profile.setForegroundGravity(Gravity.CENTER);
        switch (cProfile) {
            case CAMERA:
                tb_profile.forceState(0);
                tb_profile.setBg(mContext.getDrawable(R.drawable.profile_on_bg));
                tb_profile.setFg(mContext.getDrawable(R.drawable.profile_show_icon));
                tv_profile.setText(mContext.getString(R.string.DREAM_GLS_BUTTON_PROFILE_VIDEO_25));
                break;
            case PROFILE_IMAGE:
                tb_profile.forceState(1);
                tb_profile.setBg(mContext.getDrawable(R.drawable.profile_on_bg));
                tb_profile.setFg(mContext.getDrawable(R.drawable.profile_photo_icon));
                tv_profile.setText(mContext.getString(R.string.DREAM_GLS_BUTTON_PROFILE_PHOTO_25));
                break;
            case NO_PROFILE:
                tb_profile.forceState(2);
                tb_profile.setBg(mContext.getDrawable(R.drawable.circle_border));
                tb_profile.setFg(mContext.getDrawable(R.drawable.profile_hide_icon));
                tv_profile.setText(mContext.getString(R.string.DREAM_GLS_BUTTON_HIDE_PROFILE_25));
                break;
            default:
                break;
        }
    }

    /**
     * Records the new side. For button types other than BUTTON3 it swaps the attached view,
     * refills its stats, re-adds it at full size and binds the widgets again. For BUTTON3 only the
     * field changes, and it takes effect at the next inflate and getWidgets.
     */
    public void changeSide(int side) {
        SLog.d(TAG, "changeSide side=" + side);
        mFloatingSide = side;
        if (mButtonType != BUTTON_SIZE.BUTTON3) {
            mLayout.removeView(mView);

            if (mFloatingSide == ToolkitController.LEFT_SIDE)
                mView = mLeftView;
            else
                mView = mRightView;

            setUpStatsBar();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mLayout.addView(mView, params);
            getWidgets();
        }
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public boolean isClickable() {
        return isClickable;
    }

    /**
     * Turning clicks on gives each BUTTON3 control, the timer and the root the shared listener.
     * Turning them off clears the root's listener and sound. setOnClickListener(null) leaves a
     * view clickable, so setClickable(false) follows to stop the root from taking taps.
     */
    public void setClickable(boolean _bool) {
        SLog.d(TAG, "setClickable : " + _bool);
        isClickable = _bool;
        if (isClickable) {
            switch (mButtonType) {
                case BUTTON3:
                    tb_chat.setOnClickListener(mOnClickListener);
                    tb_mic.setOnClickListener(mOnClickListener);
                    tb_profile.setOnClickListener(mOnClickListener);
                    tb_profile_1.setOnClickListener(mOnClickListener);
                    tb_profile_2.setOnClickListener(mOnClickListener);
                    tb_profile_3.setOnClickListener(mOnClickListener);
                    tb_stop_live_stream.setOnClickListener(mOnClickListener);
                    // The timer is looked up by id here rather than held in a field, so it always
                    // comes from the current root.
                    View chrono = mLayout.findViewById(R.id.stream_satelite_6button_timer);
                    chrono.setOnClickListener(mOnClickListener);
                    break;
            }

            View v = mLayout.findViewById(R.id.root);
            if (v != null) {
                v.setOnClickListener(mOnClickListener);
                v.setSoundEffectsEnabled(true);
            }
        } else {
            View v = mLayout.findViewById(R.id.root);
            if (v != null) {
                v.setSoundEffectsEnabled(false);
                v.setOnClickListener(null);
                v.setClickable(false);
            }
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * The parameter hides the field, hence this. The layout is rebuilt for the new orientation,
     * which detaches the current root; open must run again to show it.
     */
    public void setOrientation(int mOrientation) {
        this.mOrientation = mOrientation;
        initialize();
    }

    public View getLayout() {
        return mLayout;
    }

    public View getView() {
        return mView;
    }

    public enum CLOSE_ANIM {
        FULL_ANIM, NO_ANIM
    }

    /**
     * Builds a fresh root with the back-key listener, inflates both side variants for the
     * orientation, and attaches the current side's view at full size. Only BUTTON3 inflates
     * anything. setUpStatsBar runs last because it reads from mView.
     */
    public void inflate() {
        SLog.d(TAG, "inflate mButtonType=" + mButtonType.name());

        mLayout = new KeyDispatchLinearLayout(mContext);
        mLayout.setDispatchKeyListener(mSateliteKeyListener);

        switch (mButtonType) {

            case BUTTON3:
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    mLeftView = mInflater.inflate(R.layout.layout_satellite_linear_3button_port, null);
                    mRightView = mInflater.inflate(R.layout.layout_satellite_linear_3button_port, null);
                } else {
                    mLeftView = mInflater.inflate(R.layout.layout_satellite_linear_3button_land, null);
                    mRightView = mInflater.inflate(R.layout.layout_satellite_linear_3button_land, null);
                }
                break;
        }

        // Any side value other than RIGHT_SIDE selects the left variant.
        if (mFloatingSide == ToolkitController.RIGHT_SIDE)
            mView = mRightView;
        else
            mView = mLeftView;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLayout.addView(mView, params);
        setUpStatsBar();

    }

    /**
     * Fills the stats bar of the current mView from the live stream data. Counts pass through
     * CountFormat.formatCount before formatting.
     */
    private void setUpStatsBar() {
        // Twitch streams have no likes, so hide the likes entry
        if (ServiceManager.getInstance(mContext).getStreamServer() == Constants.STREAM_SERVER.TWITCH) {
            mView.findViewById(R.id.satellite_stats_bar).findViewById(R.id.stats_bar_ll_likes).setVisibility(View.GONE);
        }

        TextView lLikeView = (TextView) mView.findViewById(R.id.satellite_stats_bar).findViewById(R.id.tv_like_count);
        TextView lViewsView = (TextView) mView.findViewById(R.id.satellite_stats_bar).findViewById(R.id.tv_view_count);
        TextView lCommentView = (TextView) mView.findViewById(R.id.satellite_stats_bar).findViewById(R.id.tv_comments_count);

        // The counts are a snapshot taken at this call. They change only when inflate or
        // changeSide runs this again.
        VideoInfo myStreamData = ServiceManager.getInstance(mContext).getStreamInfo();

        // Each count is formatted by CountFormat and then placed into a localized format string.
        lViewsView.setText(mContext.getString(R.string.DREAM_GLS_NPBODY_PD_VIEWS,
                CountFormat.formatCount(myStreamData.getViewCount())));
        lLikeView.setText(mContext.getString(R.string.DREAM_GLS_NPBODY_PD_LIKES,
                CountFormat.formatCount(myStreamData.getLikeCount())));
        lCommentView.setText(mContext.getString(R.string.DREAM_GLS_NPBODY_PD_COMMENTS,
                CountFormat.formatCount(myStreamData.getCommentsCount())));

        // For button types other than BUTTON3, the bar layout depends on orientation and side.
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE: the bar stacks vertically at the
        // top, on the edge away from the floating side. In portrait it is horizontal and pinned to
        // the bottom left.
        if (mButtonType != BUTTON_SIZE.BUTTON3) {
            LinearLayout statBar = (LinearLayout) mView.findViewById(R.id.stream_satelite_stats_bar);
            FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams) statBar.getLayoutParams();
            if (mOrientation == 2){
                if (mFloatingSide == ToolkitController.RIGHT_SIDE) {
                    statBar.setGravity(Gravity.LEFT);
                    statBar.setOrientation(LinearLayout.VERTICAL);
                    lParam.gravity = Gravity.LEFT | Gravity.TOP;
                }
                else {
                    statBar.setGravity(Gravity.RIGHT);
                    statBar.setOrientation(LinearLayout.VERTICAL);
                    lParam.gravity = Gravity.RIGHT | Gravity.TOP;
                }
            } else{
                statBar.setGravity(Gravity.CENTER);
                statBar.setOrientation(LinearLayout.HORIZONTAL);
                lParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
            }
        }
    }

    public enum BUTTON_SIZE {
        BUTTON6, BUTTON4, BUTTON3
    }

    public WindowManager.LayoutParams getParams() {
        return mDrawerParams;
    }

    /**
     * Builds a full-screen, non-focusable overlay. With FLAG_NOT_TOUCH_MODAL, touches outside the
     * window go to windows behind it. Left|top gravity makes the x and y from setPosition offsets
     * from the top-left corner.
     */
    public void setParams() {
        mDrawerParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);

        // FLAG_DIM_BEHIND with a dim of 0 shows no dimming, so only BUTTON3 darkens the screen
        // behind, at 20%.
        mDrawerParams.dimAmount = 0;
        if (mButtonType == BUTTON_SIZE.BUTTON3) {
            mDrawerParams.dimAmount = 0.2F;
        }

        DrawerParamsWrapper.addExtensionFlags(mDrawerParams, DrawerParamsWrapper.EXTENSION_FLAG_FAKE_FOCUS);

        mDrawerParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The title names this window among the app's overlay windows.
        mDrawerParams.setTitle("GameLive-OptionsPanel");
    }

    /**
     * Builds a new set of params on each call, dp675 high with no dim flag. x and y stay at their
     * default of 0. animateHideCenterBtn swaps these in, which drops the dim and moves the window
     * to the top-left corner.
     */
    public WindowManager.LayoutParams getLargeParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                mContext.getResources().getDimensionPixelSize(R.dimen.dp675), WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);

        DrawerParamsWrapper.addExtensionFlags(params, DrawerParamsWrapper.EXTENSION_FLAG_FAKE_FOCUS);

        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;
    }

    /**
     * mLayout is always set here, because the constructor runs initialize.
     */
    public int getVisibility() {
        return mLayout.getVisibility();
    }

    public void setVisibility(int _visible) {
        if (mLayout != null)
            mLayout.setVisibility(_visible);
    }

    /**
     * The new x and y are kept in mDrawerParams even if the window update fails. updateView
     * catches the error, and the next addViewToWindow uses the stored values.
     */
    public void setPosition(int x, int y) {
        mDrawerParams.x = x;
        mDrawerParams.y = y;
        updateView();
    }

    public void setPosition(Point pnt){
        setPosition(pnt.x, pnt.y);
    }

    /**
     * Catches every exception itself, so the throws clause never fires from here. The global
     * layout listener is registered only after the root is added, and mIsViewAdded turns true only
     * when every step succeeded.
     */
    public void addViewToWindow() throws Exception{
        SLog.d(TAG, "addViewToWindow");
        try {
            if(!mIsViewAdded) {
                // The root is drawn through a hardware layer before it joins the window.
                mLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                FloatingWindowManager.getInstance(mContext).addViewWithTag(mLayout, mDrawerParams, "Toolkit Satelite");
                ViewTreeObserver vto = mLayout.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(mGlobalListener);
                mIsViewAdded = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
            mIsViewAdded = false;
        }
    }

    /**
     * Unregisters the layout listener before the root leaves the window. A failure still marks the
     * root as not added, so a later add tries again.
     */
    public void removeViewFromWindow() {
        try {
            if(mIsViewAdded) {
                mIsOpen = false;
                mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalListener);
                SLog.d(TAG, "removeViewFromWindow");
                FloatingWindowManager.getInstance(mContext).removeView(mLayout);
                mIsViewAdded = false;
            }
        } catch(Exception e) {
            SLog.d(TAG, "removeViewFromWindow exception");
            mIsViewAdded = false;
        }
    }

    /**
     * Pushes mDrawerParams to the window. Errors are printed and not thrown.
     */
    public void updateView() {
        try {
            FloatingWindowManager.getInstance(mContext).updateViewLayout(mLayout, mDrawerParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }


    /**
     * Clearing the handler first cancels pending steps, such as the delayed removal posted by the
     * hide animation, so a reopen during a close is not undone. The root is added invisible and
     * bound at once. With anim true it becomes visible 10 ms later and the center animation starts
     * 10 ms after that. With anim false the root stays added but invisible.
     */
    public void open(boolean anim, final Animation.AnimationListener animationListener) {
        SLog.d(TAG, "open : anim= " + anim + " ,animationListener=" + animationListener);
        mHandler.removeCallbacksAndMessages(null);
        try {
            mIsOpen = true;
            setVisibility(View.INVISIBLE);
            addViewToWindow();
            getWidgets();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (anim) {
                        setVisibility(View.VISIBLE);
                        // initializeToShow decides whether the show proceeds. A false result rolls
                        // back: the open flag is cleared, the root is hidden and removed.
                        if (initializeToShow()) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animateShowCenterBtn(animationListener);
                                }
                            }, MIN_DELAY);
                        } else {
                            mIsOpen = false;
                            setVisibility(View.INVISIBLE);
                            removeViewFromWindow();
                        }
                    }
                }
            }, MIN_DELAY);
        } catch (Exception e) {
            e.printStackTrace();
            mIsOpen = false;
        }
    }

    public void open(boolean anim) {
        open(anim, null);
    }

    /**
     * Gate run just before the root becomes visible; open tears the root down when it returns
     * false.
     */
    private boolean initializeToShow() {
        SLog.d(TAG, "initializeToShow");
        return true;
    }

    /**
     * Fades fl_background to full or zero alpha over 200 ms. A new animation on the same property
     * replaces one still running, so show and hide can follow each other quickly.
     */
    private void animateBackgroundDim(boolean show) {
        SLog.d(TAG, "animateBackgroundDim show=" + show);

        if (show) {
            fl_background.animate()
                    .setDuration(200L)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .alpha(1.0F);
        } else {
            fl_background.animate()
                    .setDuration(200L)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .alpha(0.0F);
        }
    }

    /**
     * Returns the pivot's screen coordinates, or {0, 0} while no pivot is bound, for example
     * before getWidgets has run.
     */
    public int[] getPivotPosition() {
        int[] dest = new int[2];
        if (pivotView != null) {
            pivotView.getLocationOnScreen(dest);
        }

        return dest;
    }

    /**
     * Moves fl_center to the pivot's screen location at full scale. BUTTON3 uses a duration of 0,
     * so it jumps there and its end listener runs at once. Clicks stay off during the move and
     * come back 10 ms after it ends, together with the dim fade-in. The close icon fades in over
     * half the duration: 0 ms for BUTTON3, 133 ms (267 / 2) for other types.
     */
    private void animateShowCenterBtn(final Animation.AnimationListener animationListener) {
        SLog.d(TAG, "animateShowCenterBtn");
        int[] dest = new int[2];
        View gtool = fl_center.findViewById(R.id.iv_close);

        pivotView.getLocationOnScreen(dest);

        long duration = (mButtonType == BUTTON_SIZE.BUTTON3) ? 0L : 267L;

        fl_center.animate()
                .setDuration(duration)
                .x(dest[0])
                .y(dest[1])
                .scaleX(1)
                .scaleY(1)
                .setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.2F, 1.0F))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setClickable (false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateBackgroundDim(true);
                                switch (mButtonType) {
                                    case BUTTON3:
                                        setClickable(true);
                                        if (animationListener != null)
                                            animationListener.onAnimationEnd(null);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, MIN_DELAY);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

        gtool.animate()
                .setDuration(duration / 2)
                .alpha(1.0F)
                .setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Flies fl_center back toward the controller's handle over 267 ms while the close icon fades
     * out. The layout listener is removed first, so the layout passes caused by swapping in
     * getLargeParams no longer run checkStatusBar or move mView. The target is the clamped handle
     * position, with x plus 8 dp on the right side and y plus 4 dp plus the status bar height. For
     * example, a clamped (1000, 300) on the right side, with PIXEL4DP 12 and a 72 px bar, gives
     * (1024, 384).
     */
    private void animateHideCenterBtn(final OnAnimEndListener listener) {
        SLog.d(TAG, "animateHideCenterBtn");
        View gtool = fl_center.findViewById(R.id.iv_close);
        final int offset;
        final int duration = 267;

        mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalListener);
        FloatingWindowManager.getInstance(mContext).updateViewLayout(mLayout, getLargeParams());
        if (mFloatingSide == ToolkitController.LEFT_SIDE) {
            // The scale pivot follows the handle view's pivot, moved 4 dp left on the right side
            // and 4 dp up.
            fl_center.setPivotX(mController.getHandle().getStreamHandleView().getPivotX());
        } else {
            fl_center.setPivotX(mController.getHandle().getStreamHandleView().getPivotX() - PIXEL4DP);
        }

        fl_center.setPivotY(mController.getHandle().getStreamHandleView().getPivotY() - PIXEL4DP);

        if (mController.isStatusBarOn()) {
            offset = mController.mStatusBarHeight;
        } else {
            offset = 0;
        }

        Point handlePosition = mController.getHandlePosition();
        Point destination = mController.getHandle().clampPosition(handlePosition.x, handlePosition.y);

        fl_center.animate()
                .setDuration(duration)
                .x(destination.x + ((mFloatingSide == ToolkitController.LEFT_SIDE) ? 0 : PIXEL4DP * 2))
                .y(destination.y + PIXEL4DP + offset)
                .setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.2F, 1.0F))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The open flag is cleared and the caller notified before removal. The
                        // removal runs 200 ms later on mHandler, so an open in that window cancels
                        // it.
                        mIsOpen = false;
                        if (listener != null) {
                            listener.onAnimEnd();
                        }

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removeViewFromWindow();
                            }
                        }, 200L);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

        gtool.animate()
                .setDuration(duration)
                .alpha(0.0F)
                .setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Acts only while open, and first cancels pending open steps. FULL_ANIM plays the hide
     * animation, which exists only for BUTTON3, and calls the listener when it ends. NO_ANIM turns
     * clicks off, clears the flag and removes the root at once, without calling the listener.
     */
    public void close(CLOSE_ANIM anim, final OnAnimEndListener listener) {
        SLog.e(TAG, "close anim=" + anim);
        if (mIsOpen) {
            mHandler.removeCallbacksAndMessages(null);
            switch (anim) {
                case FULL_ANIM:
                    switch (mButtonType) {
                        case BUTTON3:
                            animateHide3ButtonAnimation(listener);
                            break;
                    }
                    break;

                case NO_ANIM:
                    setClickable(false);
                    mIsOpen = false;
                    removeViewFromWindow();
                    break;
            }
        }
    }

    /**
     * The drawer and dim fade run together with the flight back to the handle; the listener goes
     * to the flight only.
     */
    private void animateHide3ButtonAnimation(OnAnimEndListener listener) {
        animateHide3ButtonAnimation(133, null);
        animateHideCenterBtn(listener);
    }

    /**
     * Closes the profile tray and fades the background dim out.
     */
    private void animateHide3ButtonAnimation(int _duration, Animator.AnimatorListener listener) {
        hideProfileDrawerNew();
        animateBackgroundDim(false);
    }

    public boolean isProfileDrawerVisible() {
        return mIsProfileDrawerOpen;
    }

    /**
     * Highlights the button of the stored profile source (camera, photo or none) and places the
     * tray next to tb_profile. The tray background then fades in and the three buttons slide out
     * from their pivots over 188 ms. Offsets are 0, 22 and 44 dp. In portrait, button 1 rises 44
     * dp, button 2 rises 22 dp and button 3 stays. In landscape, button 1 stays, button 2 moves 22
     * dp right and button 3 moves 44 dp right.
     */
    private void showProfileDrawerNew() {
        int hqDpx1 = 0;
        int hqDpx2 = 22;
        int hqDpx3 = 2 * hqDpx2;
        int dpx1 = 0;
        int dpx2 = 0;
        int dpx3 = 0;
        int dpy1 = 0;
        int dpy2 = 0;
        int dpy3 = 0;

        Drawable drawableProfileActivated;
        Drawable drawableProfileDeactivated;
        Drawable drawableProfileOn;
        Drawable drawableProfilePhoto;
        Drawable drawableProfileOff;

        RadioButton rb_profile1 = (RadioButton) mLayout.findViewById(R.id.tb_profile_1);
        RadioButton rb_profile2 = (RadioButton) mLayout.findViewById(R.id.tb_profile_2);
        RadioButton rb_profile3 = (RadioButton) mLayout.findViewById(R.id.tb_profile_3);

        rb_profile1.setForegroundGravity(Gravity.CENTER);
        rb_profile2.setForegroundGravity(Gravity.CENTER);
        rb_profile3.setForegroundGravity(Gravity.CENTER);

        Constants.PROFILE_SOURCE cProfile = mSharePref.getProfileSource();
        SLog.d(TAG, "showProfileDrawerNew  cProfile " + cProfile);
        // New drawables are loaded on every show, so earlier views keep their own instances.
        drawableProfileActivated = mContext.getResources().getDrawable(R.drawable.profile_on_bg);
        drawableProfileDeactivated = mContext.getResources().getDrawable(R.drawable.circle_border);
        drawableProfileOn = mContext.getResources().getDrawable(R.drawable.profile_show_icon);
        drawableProfilePhoto = mContext.getResources().getDrawable(R.drawable.profile_photo_icon);
        drawableProfileOff = mContext.getResources().getDrawable(R.drawable.profile_hide_icon);
        switch (cProfile) {
            case CAMERA:
                rb_profile1.setBackground(drawableProfileActivated);
                rb_profile1.setForeground(drawableProfileOn);

                rb_profile2.setBackground(drawableProfileDeactivated);
                rb_profile2.setForeground(drawableProfilePhoto);

                rb_profile3.setBackground(drawableProfileDeactivated);
                rb_profile3.setForeground(drawableProfileOff);
                break;

            case PROFILE_IMAGE:
                rb_profile1.setBackground(drawableProfileDeactivated);
                rb_profile1.setForeground(drawableProfileOn);

                rb_profile2.setBackground(drawableProfileActivated);
                rb_profile2.setForeground(drawableProfilePhoto);

                rb_profile3.setBackground(drawableProfileDeactivated);
                rb_profile3.setForeground(drawableProfileOff);
                break;

            case NO_PROFILE:
                rb_profile1.setBackground(drawableProfileDeactivated);
                rb_profile1.setForeground(drawableProfileOn);

                rb_profile2.setBackground(drawableProfileDeactivated);
                rb_profile2.setForeground(drawableProfilePhoto);

                rb_profile3.setBackground(drawableProfileActivated);
                rb_profile3.setForeground(drawableProfileOff);
                break;

            default:
                break;
        }

        // The tray is placed before the buttons move, so their pivots are read inside the tray at
        // its new place.
        setProfileDrawerPosition();

        int duration = 188;
        // Portrait spreads the buttons upwards, landscape spreads them to the right
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            dpy1 = -UiUtil.dpToPx(mContext, hqDpx3);
            dpy2 = -UiUtil.dpToPx(mContext, hqDpx2);
            dpy3 = -UiUtil.dpToPx(mContext, hqDpx1);
        } else {
            dpx1 = UiUtil.dpToPx(mContext, hqDpx1);
            dpx2 = UiUtil.dpToPx(mContext, hqDpx2);
            dpx3 = UiUtil.dpToPx(mContext, hqDpx3);
        }

        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
        alphaAnim.setDuration(duration);
        // Fill-after keeps the tray background at full alpha once the fade has ended.
        alphaAnim.setFillAfter(true);
        View v_satellite = mLayout.findViewById(R.id.v_satellite_tray_bg);
        v_satellite.startAnimation(alphaAnim);

        // After the drawable is shown, these view should be reset to its original position.
        tb_profile_1.setVisibility(View.VISIBLE);
        tb_profile_2.setVisibility(View.VISIBLE);
        tb_profile_3.setVisibility(View.VISIBLE);

        View pivot1 = mLayout.findViewById(R.id.tb_profile_pivot1);
        View pivot2 = mLayout.findViewById(R.id.tb_profile_pivot2);
        View pivot3 = mLayout.findViewById(R.id.tb_profile_pivot3);

        // xBy and yBy move relative to the current position. Resetting to the pivots first keeps
        // repeated shows from piling up offsets.
        tb_profile_1.setX(pivot1.getX());
        tb_profile_1.setY(pivot1.getY());

        tb_profile_2.setX(pivot2.getX());
        tb_profile_2.setY(pivot2.getY());

        tb_profile_3.setX(pivot3.getX());
        tb_profile_3.setY(pivot3.getY());

        tb_profile_3.setAlpha(1.0F);
        tb_profile_3
                .animate()
                .xBy(dpx3)
                .yBy(dpy3)
                .setDuration(duration)
                .setInterpolator(new LinearInterpolator());

        tb_profile_2.setAlpha(1.0F);
        tb_profile_2
                .animate()
                .xBy(dpx2)
                .yBy(dpy2)
                .setDuration(duration)
                .setInterpolator(new LinearInterpolator());

        tb_profile_1.setAlpha(1.0F);
        tb_profile_1
                .animate()
                .xBy(dpx1)
                .yBy(dpy1)
                .setDuration(duration)
                .setInterpolator(new LinearInterpolator());

        mIsProfileDrawerOpen = true;
    }

    /**
     * Places the tray relative to tb_profile in root coordinates. In landscape it sits against the
     * right edge of tb_profile, centered vertically. In portrait it is centered horizontally, with
     * its bottom 22 dp above the top of tb_profile. For example, bounds of left 400, right 520 and
     * top 1500, a 300 by 200 tray and 66 px of padding give x = 460 - 150 = 310 and y = 1500 - 200
     * - 66 = 1234.
     */
    private void setProfileDrawerPosition() {
        int navigation_bar_height = 0;
        Resources resources = mContext.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0 && DeviceUtil.hasNavigationBarOnScreen()) {
        }

        Rect offsetViewBounds = new Rect();
        //returns the visible bounds
        tb_profile.getDrawingRect(offsetViewBounds);
        // calculates the relative coordinates to the parent
        ((ViewGroup) mLayout.findViewById(R.id.root)).offsetDescendantRectToMyCoords(tb_profile, offsetViewBounds);

        View view_profile_drawer = mLayout.findViewById(R.id.satellite_profile_tray_rl);
        int profile_drawer_padding = 0;
        int profile_drawer_x;
        int profile_drawer_y;

        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            profile_drawer_padding = 0;
            // The tray's width and height are 0 until it has been laid out, so before that the
            // centering terms add nothing.
            profile_drawer_x = offsetViewBounds.left + tb_profile.getWidth() - navigation_bar_height + profile_drawer_padding;
            profile_drawer_y = (offsetViewBounds.top + offsetViewBounds.bottom) / 2 - view_profile_drawer.getHeight() / 2;
        } else {
            profile_drawer_padding = UiUtil.dpToPx(mContext, 22);
            profile_drawer_x = (offsetViewBounds.left + offsetViewBounds.right) / 2 - view_profile_drawer.getWidth() / 2;
            profile_drawer_y = offsetViewBounds.top - view_profile_drawer.getHeight() - profile_drawer_padding;
        }

        view_profile_drawer.setX(profile_drawer_x);
        view_profile_drawer.setY(profile_drawer_y);
    }

    /**
     * Runs only while button 1 is visible, so a second call moves nothing. The offsets are the
     * show offsets negated: in portrait, button 1 moves back down 44 dp to its pivot. The drawer
     * flag is cleared either way.
     */
    private void hideProfileDrawerNew() {
        int dpx1 = 0;
        int dpx2 = 0;
        int dpx3 = 0;
        int dpy1 = 0;
        int dpy2 = 0;
        int dpy3 = 0;
        int hqDpx1 = 0;
        int hqDpx2 = 22;
        int hqDpx3 = 2 * hqDpx2;

        if (tb_profile_1.getVisibility() == View.VISIBLE) {
            // Move the buttons back the way showProfileDrawerNew spread them
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                dpy1 = UiUtil.dpToPx(mContext, hqDpx3);
                dpy2 = UiUtil.dpToPx(mContext, hqDpx2);
                dpy3 = UiUtil.dpToPx(mContext, hqDpx1);
            } else {
                dpx1 = -UiUtil.dpToPx(mContext, hqDpx1);
                dpx2 = -UiUtil.dpToPx(mContext, hqDpx2);
                dpx3 = -UiUtil.dpToPx(mContext, hqDpx3);
            }

            int duration = 188;

            AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
            alphaAnim.setDuration(duration);
            alphaAnim.setFillAfter(true);

            tb_profile_1.setAlpha(1.0F);
            tb_profile_1
                    .animate()
                    .xBy(dpx1)
                    .yBy(dpy1)
                    .setDuration(duration)
                    .setInterpolator(new LinearInterpolator());
            tb_profile_2.setAlpha(1.0F);
            tb_profile_2
                    .animate()
                    .xBy(dpx2)
                    .yBy(dpy2)
                    .setDuration(duration)
                    .setInterpolator(new LinearInterpolator());
            tb_profile_3.setAlpha(1.0F);
            tb_profile_3
                    .animate()
                    .xBy(dpx3)
                    .yBy(dpy3)
                    .setDuration(duration)
                    .setInterpolator(new LinearInterpolator());

            // The buttons turn invisible right after their move starts, so the move-back is not
            // seen; it only restores their positions. The tray background fades out and stays
            // faded.
            tb_profile.setClickable(true);
            tb_profile_1.setVisibility(View.INVISIBLE);
            tb_profile_2.setVisibility(View.INVISIBLE);
            tb_profile_3.setVisibility(View.INVISIBLE);

            View v_satellite = mLayout.findViewById(R.id.v_satellite_tray_bg);
            v_satellite.startAnimation(alphaAnim);
        }
        mIsProfileDrawerOpen = false;
    }

    /**
     * Runs on every layout pass while attached. Each pass rechecks the status bar from the window
     * height, fixes mView at dp675 high (once), and shifts it up by the status bar height when the bar is
     * shown.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mLayout != null) {
                LinearLayout.LayoutParams params;
                // The controller works out from the root's current height whether the status bar
                // is on.
                mController.checkStatusBar(mLayout.getHeight());
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        mContext.getResources().getDimensionPixelSize(R.dimen.dp675));
                if (mController.isStatusBarOn()) {
                    // The view is lifted by the bar height, so content drawn under the bar lines
                    // up with the screen top.
                    mView.setY(-mController.mStatusBarHeight);
                } else {
                    mView.setY(0.0F);
                }
                // Setting the same params again would request another layout, and so on for ever.
                if (mView.getLayoutParams().height != params.height) {
                    mLayout.updateViewLayout(mView, params);
                }
            }
        }
    };

    /**
     * Drawer for button types other than BUTTON3. It hides the main profile button and label, then
     * slides the three choices 25, 75 and 125 dp away from the floating edge over 566 ms with
     * overshoot: right on the left side, left on the right side. Positions are not reset here;
     * hideProfileDrawer moves them back by the same amounts.
     */
    private void showProfileDrawer() {
        int dpx1 = UiUtil.dpToPx(mContext, 25);
        int dpx2 = UiUtil.dpToPx(mContext, 75);
        int dpx3 = UiUtil.dpToPx(mContext, 125);
        int dpy = UiUtil.dpToPx(mContext, 0);

        tb_profile.setVisibility(View.INVISIBLE);
        tv_profile.setVisibility(View.INVISIBLE);

        tb_profile_1.setVisibility(View.VISIBLE);
        tb_profile_2.setVisibility(View.VISIBLE);
        tb_profile_3.setVisibility(View.VISIBLE);

        if (mFloatingSide == ToolkitController.LEFT_SIDE) {
            tb_profile_1.setAlpha(1.0F);
            tb_profile_1
                    .animate()
                    .xBy(dpx1)
                    .yBy(dpy)
                    .setDuration(566)
                    .setInterpolator(new OvershootInterpolator());
            tb_profile_2.setAlpha(1.0F);
            tb_profile_2
                    .animate()
                    .xBy(dpx2)
                    .yBy(dpy)
                    .setDuration(566)
                    .setInterpolator(new OvershootInterpolator());
            tb_profile_3.setAlpha(1.0F);
            tb_profile_3
                    .animate()
                    .xBy(dpx3)
                    .yBy(dpy)
                    .setDuration(566)
                    .setInterpolator(new OvershootInterpolator());
        } else {
            tb_profile_1.setAlpha(1.0F);
            tb_profile_1
                    .animate()
                    .xBy(-dpx1)
                    .yBy(dpy)
                    .setDuration(566)
                    .setInterpolator(new OvershootInterpolator());
            tb_profile_2.setAlpha(1.0F);
            tb_profile_2
                    .animate()
                    .xBy(-dpx2)
                    .yBy(dpy)
                    .setDuration(566)
                    .setInterpolator(new OvershootInterpolator());
            tb_profile_3.setAlpha(1.0F);
            tb_profile_3
                    .animate()
                    .xBy(-dpx3)
                    .yBy(dpy)
                    .setDuration(566)
                    .setInterpolator(new OvershootInterpolator());
        }

        mIsProfileDrawerOpen = true;
    }

    /**
     * BUTTON3 uses the tray hide. Other types act only while the main profile button is hidden,
     * that is, while the drawer is out. The choices turn transparent, slide back by the show
     * offsets and turn invisible, and the main button and label return. The drawer flag is cleared
     * either way.
     */
    protected void hideProfileDrawer() {
        if (mButtonType == BUTTON_SIZE.BUTTON3) {
            hideProfileDrawerNew();
        } else {
            if (tb_profile.getVisibility() != View.VISIBLE) {
                int dpx1 = UiUtil.dpToPx(mContext, 25);
                int dpx2 = UiUtil.dpToPx(mContext, 75);
                int dpx3 = UiUtil.dpToPx(mContext, 125);
                int dpy = UiUtil.dpToPx(mContext, 0);

                if (mFloatingSide == ToolkitController.LEFT_SIDE) {
                    tb_profile_1.setAlpha(0.0F);
                    tb_profile_1
                            .animate()
                            .xBy(-dpx1)
                            .yBy(dpy)
                            .setDuration(566)
                            .setInterpolator(new OvershootInterpolator());
                    tb_profile_2.setAlpha(0.0F);
                    tb_profile_2
                            .animate()
                            .xBy(-dpx2)
                            .yBy(dpy)
                            .setDuration(566)
                            .setInterpolator(new OvershootInterpolator());
                    tb_profile_3.setAlpha(0.0F);
                    tb_profile_3
                            .animate()
                            .xBy(-dpx3)
                            .yBy(dpy)
                            .setDuration(566)
                            .setInterpolator(new OvershootInterpolator());
                } else {
                    tb_profile_1.setAlpha(0.0F);
                    tb_profile_1
                            .animate()
                            .xBy(dpx1)
                            .yBy(dpy)
                            .setDuration(566)
                            .setInterpolator(new OvershootInterpolator());
                    tb_profile_2.setAlpha(0.0F);
                    tb_profile_2
                            .animate()
                            .xBy(dpx2)
                            .yBy(dpy)
                            .setDuration(566)
                            .setInterpolator(new OvershootInterpolator());
                    tb_profile_3.setAlpha(0.0F);
                    tb_profile_3
                            .animate()
                            .xBy(dpx3)
                            .yBy(dpy)
                            .setDuration(566)
                            .setInterpolator(new OvershootInterpolator());
                }

                tb_profile.setVisibility(View.VISIBLE);
                tv_profile.setVisibility(View.VISIBLE);

                tb_profile_1.setVisibility(View.INVISIBLE);
                tb_profile_2.setVisibility(View.INVISIBLE);
                tb_profile_3.setVisibility(View.INVISIBLE);
            }
            mIsProfileDrawerOpen = false;
        }
    }

    /**
     * Opens the profile drawer in the style that matches the button type.
     */
    public void updateProfileDrawer() {
        if (mButtonType != BUTTON_SIZE.BUTTON3) {
            showProfileDrawer();
        } else {
            showProfileDrawerNew();
        }
    }

    // onAnimEnd : called when the hide animation ends, before the drawer is removed from the window.
    public interface OnAnimEndListener {
        void onAnimEnd();
    }

    /**
     * The base is on the SystemClock.elapsedRealtime timeline that Chronometer counts from.
     * Returns false only when no view is attached.
     */
    public boolean setChronometerBase(long base) {
        boolean set = true;
        if (mView != null) {
            Chronometer meterSatellite = (Chronometer) mView.findViewById(R.id.stream_satelite_6button_timer);
            SLog.d(TAG, "setChronometerBase =" + base);
            meterSatellite.setBase(base);
        } else {
            SLog.d(TAG, "setChronometerBase base set fail");
            set = false;
        }
        return set;
    }

    /**
     * Keeps the elapsed time (now minus base) before stopping. Stopping halts the display, but the
     * base stays, so without this the count would jump on resume. For example, base 100000 and now
     * 160000 store 60000, shown as 01:00.
     */
    public boolean pauseChronometer() {
        boolean stopped = true;
        if (mView != null) {
            Chronometer meterSatellite = (Chronometer) mView.findViewById(R.id.stream_satelite_6button_timer);

            if (meterSatellite != null) {
                mChronoStopTime = SystemClock.elapsedRealtime() - meterSatellite.getBase();
                meterSatellite.stop();
            }
        } else {
            SLog.d(TAG, "setChronometerBase base set fail");
            stopped = false;
        }
        return stopped;
    }

    /**
     * Rebuilds the base from the stored elapsed time. Resuming at 200000 after 60000 gives a base
     * of 140000, so the display continues from 01:00. A missing timer still returns true.
     */
    public boolean resumeChronometer() {
        boolean resumed = true;
        if (mView != null) {
            Chronometer meterSatellite = (Chronometer) mView.findViewById(R.id.stream_satelite_6button_timer);

            if (meterSatellite != null) {
                meterSatellite.setBase(SystemClock.elapsedRealtime() - mChronoStopTime);
                meterSatellite.start();
            }
        } else {
            SLog.d(TAG, "setChronometerBase base set fail");
            resumed = false;
        }
        return resumed;
    }

    /**
     * Returns 0 when no view is attached.
     */
    public long getChronometerBase() {
        long base = 0;
        if (mView != null) {
            Chronometer meterSatellite = (Chronometer) mView.findViewById(R.id.stream_satelite_6button_timer);
            SLog.d(TAG, "getChronometerBase =" + meterSatellite.getBase());
            base = meterSatellite.getBase();
        } else {
            SLog.d(TAG, "getChronometerBase get fail");
        }

        return base;
    }
}
