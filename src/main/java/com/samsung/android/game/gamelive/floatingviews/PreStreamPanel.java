/*
 * Shows a full-screen floating panel over the foreground game where the user picks a streaming
 * channel, sees which share targets apply, and edits the stream title, description and share
 * message before starting. addViewToWindow inflates the layout when mView is null and attaches it
 * to the WindowManager. Inflation first clears stored accounts that are no longer valid, then
 * rebuilds the channel radio bar from ChannelManager's shared buttons and picks the share buttons.
 * Checking a channel unsets the others, rebuilds the share list and refreshes the start button and
 * the editable fields. Start checks the network and the active channel, stores the typed or hinted
 * text into MyStreamData, swaps to the stream satellite view and starts recording or streaming on
 * a background thread. An orientation change removes and re-adds the panel, carrying over the
 * Twitch notice dialog's checkbox states.
 */
package com.samsung.android.game.gamelive.floatingviews;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.game.gamelive.ChannelViews.ChannelButton;
import com.samsung.android.game.gamelive.ChannelViews.ChannelManager;
import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.ServiceManager.STREAM_EXIT_CODE;
import com.samsung.android.game.gamelive.SharingViews.ShareButton;
import com.samsung.android.game.gamelive.SharingViews.ShareManager;
import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;
import com.samsung.android.game.gamelive.bigdata.BigData;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.constant.Constants.ORIENTATION;
import com.samsung.android.game.gamelive.constant.Constants.STREAM_SERVER;
import com.samsung.android.game.gamelive.constant.Constants.VIEW_ID;
import com.samsung.android.game.gamelive.database.MyStreamData;
import com.samsung.android.game.gamelive.toolkit.ToolkitSatelite;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.samsung.android.game.gamelive.utility.GamemanagerUtil;
import com.samsung.android.game.gamelive.utility.KeyAllowUtil;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.Util;
import com.samsung.android.game.libwrapper.DrawerParamsWrapper;

import java.util.List;

/**
 * FloatingViewManager adds and removes this panel by its VIEW_ID. mView is set to null once the
 * panel is detached, so the next addViewToWindow inflates a fresh layout in the current
 * orientation.
 */
public class PreStreamPanel extends AbstractView{
    private static final String TAG = "GameLive-PreStreamPanel";
    private Context mContext;
    private WindowManager mWindowManager;
    private View mView;
    private String mStreamTitleText;
    private FloatingViewManager mFloatingViewManager;
    private RadioGroup mChannelBarGroup;
    private ChannelManager mChannelManager;
    private ShareManager mShareManager;
    /**
     * Read once in the constructor. validateAccounts skips servers not in it, and its size decides
     * the channel bar gravity and the default share buttons.
     */
    private List<STREAM_SERVER> mEnabledStreamServers;
    private String componentString = "PrestreamPanel";
    /**
     * Built from the package name and componentString; addViewToWindow flattens it into the window
     * title.
     */
    private ComponentName panelComponent;
    /**
     * Set on the root view at the end of inflation, so back and app-switch key events reach
     * handleKeys while the root has focus.
     */
    private OnKeyListener mViewKeyListener;
    private SettingsManager mSettingsManager = null;
    /**
     * Fires when the user checks a channel in mChannelBarGroup. It unsets every other channel,
     * sets the chosen one, rebuilds the share buttons for that channel, sets the start button from
     * SettingsManager's selected server and reapplies the three text fields.
     */
    private OnCheckedChangeListener mCheckedChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            SLog.d(TAG, "mCheckedChangeListener onCheckedChanged for "
                    + checkedId);
            SLog.d(TAG, "Current Channel1 = "
                    + (mSettingsManager.getSelectedStreamServer() == null ? "null"
                            : mSettingsManager.getSelectedStreamServer()));
            // Runs before the chosen button's onSet below, so the fields follow the server
            // SettingsManager holds at this point.
            setUpIfFocusable();

            // The first channel is the fallback. If no button carries checkedId, that first button
            // is the one set; the list must hold at least one button or get(0) throws.
            ChannelButton selectedButton = mChannelManager.getChannelList()
                    .get(0);
            // Each button whose view id differs from checkedId is unset, and the one that matches
            // replaces the fallback.
            for (ChannelButton button : mChannelManager.getChannelList()) {
                if (button.getViewId() != checkedId) {
                    SLog.d(TAG, "onCheckedChanged, button="
                            + button.getChannelName() + " onUnset");
                    button.onUnSet();
                } else {
                    selectedButton = button;
                }
            }

            if (selectedButton != null) {
                SLog.d(TAG,
                        "onCheckedChanged, selectedButton="
                                + selectedButton.getChannelName() + " onSet");
                selectedButton.onSet(false);

                // Runs after the set and unset calls, so every channel's icon reflects its new
                // state.
                setIconState();
                // Update the share buttons for the selected channel
                if (selectedButton.getChannelName() == Constants.STREAM_SERVER.IQIYI) {
                    // The list is cleared before the modes are added so modes from the previously
                    // chosen channel do not carry over; registerListner runs after all modes for
                    // this channel are in place.
                    mShareManager.clearList();
                    ShareManager.addShareMode((ShareButton) mView.findViewById(R.id.share_panel_mms));
                    mShareManager.registerListner();
                    ((ShareButton) mView.findViewById(R.id.share_panel_facebook)).setVisibility(View.GONE);
                    ((ShareButton) mView.findViewById(R.id.share_panel_twitter)).setVisibility(View.GONE);
                } else if (selectedButton.getChannelName() == Constants.STREAM_SERVER.FACEBOOK) {
                    mShareManager.clearList();
                    ShareManager.addShareMode((ShareButton) mView.findViewById(R.id.share_panel_mms));
                    ShareManager.addShareMode((ShareButton) mView.findViewById(R.id.share_panel_twitter));
                    mShareManager.registerListner();
                    ((ShareButton) mView.findViewById(R.id.share_panel_twitter)).setVisibility(View.VISIBLE);
                    ((ShareButton) mView.findViewById(R.id.share_panel_facebook)).setVisibility(View.GONE);
                } else {
                    mShareManager.clearList();
                    ShareManager.addShareMode((ShareButton) mView.findViewById(R.id.share_panel_facebook));
                    ShareManager.addShareMode((ShareButton) mView.findViewById(R.id.share_panel_twitter));
                    ShareManager.addShareMode((ShareButton) mView.findViewById(R.id.share_panel_mms));
                    mShareManager.registerListner();
                    ((ShareButton) mView.findViewById(R.id.share_panel_facebook)).setVisibility(View.VISIBLE);
                    ((ShareButton) mView.findViewById(R.id.share_panel_twitter)).setVisibility(View.VISIBLE);
                }

                Button mStartBtn = (Button) mView
                        .findViewById(R.id.startgamebtn);
                SLog.d(TAG,
                        "Current Channel2 = "
                                + (mSettingsManager.getSelectedStreamServer() == null ? "null"
                                        : mSettingsManager
                                                .getSelectedStreamServer()));
                // The start button is clickable and theme-coloured only while a stream server is
                // selected, and otherwise grey and not clickable. Inflation makes the same choice
                // from ChannelManager's active channel name instead.
                if (mSettingsManager.getSelectedStreamServer() == null) {
                    mStartBtn.setClickable(false);
                    mStartBtn.setTextColor(mContext.getResources().getColor(
                            R.color.text_grey));
                } else {
                    mStartBtn.setClickable(true);
                    mStartBtn.setTextColor(mContext.getResources().getColor(
                            R.color.gamelive_theme_color));
                }

            }
            // Runs on every channel change. Each call to setUpStreamDetails attaches another touch
            // listener and another TextCounter to the same fields, and the counters all write the
            // same remaining count.
            setupStreamDetailsAll();
        }
    };

    /**
     * Only looks up singletons and reads the enabled servers. No view exists until addViewToWindow
     * inflates one.
     */
    public PreStreamPanel(Context context) {
        super(context);
        mFloatingViewManager = FloatingViewManager.getInstance(context);
        this.mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mChannelManager = ChannelManager.getInstance(mContext);
        mShareManager = ShareManager.getInstance(mContext);
        panelComponent = new ComponentName(mContext.getPackageName(),
                componentString);
        mSettingsManager = SettingsManager.getInstance(mContext);
        mEnabledStreamServers = DeviceUtil.getEnabledStreamServers(mContext);
    }

    /**
     * For each STREAM_SERVER value in the enabled list, it points the shared LvbServiceController
     * at that server and compares the saved account with the server's account list. If the saved
     * account is missing from the list, or the list is null, the saved account is reset to null.
     * For example, a saved "a" with available ["b"] becomes null, while a saved "b" is kept.
     */
    private void validateAccounts(){
        SLog.d(TAG, "validateAccounts");
        mSettingsManager.getSelectedStreamServer();
        LvbServiceController lvbSc = LvbServiceController.getInstance(mContext);
        for(STREAM_SERVER streamserver : STREAM_SERVER.values()){
            SLog.d(TAG, "checking ac validity for "+streamserver.toString());
            // Servers that are not enabled are skipped, and the check goes on with the next one.
            if(!mEnabledStreamServers.contains(streamserver))
                continue;
            SLog.d(TAG, "2 checking ac validity for "+streamserver.toString());
            // getAccountsList is read right after init for this server, so the list compared below
            // belongs to the same server.
            lvbSc.init(streamserver);
            String selectedAccount = mSettingsManager.getSelectedAccount(streamserver);
            List<String> availableAccounts = lvbSc.getAccountsList();
            SLog.d(TAG, "selectedAccount = "+selectedAccount
                    +" availableAccounts = "+availableAccounts);
            boolean isAccountValid = false;

            // A null account list counts as invalid, so the saved account for that server is
            // cleared.
            if(availableAccounts != null && availableAccounts.contains(selectedAccount)){
                isAccountValid = true;
                SLog.d(TAG, "availableAccounts.contains(selectedAccount) = "+
                              availableAccounts.contains(selectedAccount));
            }
            SLog.d(TAG, "3 checking ac validity for "+streamserver.toString()
                    + ", isAccountValid="+isAccountValid
                    + ", availableAccounts="+availableAccounts
                    + ", selectedAccount="+selectedAccount);

            if(!isAccountValid){
                SLog.d(TAG, streamserver+" account invalid, reset account");
                mSettingsManager.saveSelectedAccount(streamserver, null);
            }
        }
    }

    /**
     * The order matters. Accounts are validated first, then the layout is inflated, channel
     * buttons are set and attached, share buttons are chosen, the start button state is set, and
     * finally the listeners and text fields are wired.
     */
    private void inflatePreStreamPanel(ORIENTATION orientation) {
        SLog
                .d(
                        TAG,
                        "inflatePreStreamPanel foreground_game= "
                                + GamemanagerUtil.getInstance().getForegroundApp()
                                + ", orientation="
                                + orientation + ", isGame="
                                + GamemanagerUtil.getInstance()
                                        .isForegroundGame()
                                + "mystreamdata=+"
                                + ServiceManager.getInstance(mContext)
                                        .getMyStreamData().toString());

        // Runs before the channel loop, so a server whose saved account was just cleared fails the
        // account check below and stays unchecked.
        validateAccounts();

        inflateMainLayout(orientation);

        mChannelBarGroup = (RadioGroup) mView
                .findViewById(R.id.channelPanelRG);
        LinearLayout underScoreViews = (LinearLayout) mView
                .findViewById(R.id.channelPanelUnderScore);

        // With a single enabled channel, both the radio bar and its underscore row are
        // left-aligned.
        if (mEnabledStreamServers.size() == 1) {
            underScoreViews.setGravity(Gravity.LEFT);
            mChannelBarGroup.setGravity(Gravity.LEFT);
		}

        boolean isiQiyiSelectedChannel = false;
        boolean isFacebookSelectedChannel = false;
        for (ChannelButton mButton : mChannelManager.getChannelList()) {
            SLog.d(TAG, "setChecked(true) for test"+ mButton.getChannelName()+
                    "mSettingsManager.getSelectedStreamServer()"+ mSettingsManager.getSelectedStreamServer()+
                    "mSettingsManager.getSelectedAccount(mButton.getChannelName())"+  mSettingsManager.getSelectedAccount(mButton.getChannelName()));


            // A button is set only when it is the selected server and has a saved account. For
            // example, with FACEBOOK selected and a saved Facebook account, only the Facebook
            // button gets onSet(true), and every other button is unchecked.
            if ((mSettingsManager.getSelectedStreamServer() == mButton
                    .getChannelName())
                    && (mSettingsManager.getSelectedAccount(mButton
                            .getChannelName()) != null)) {
                SLog.d(TAG, "setChecked(true) for true "
                        + mButton.getChannelName()
                     );

                  // A selected iQiyi channel whose cookie flag reads "NonAuthorized" is left
                  // unchecked. Its button is not set, and it is not recorded for the share setup.
                  if (mSettingsManager.getSelectedStreamServer()
                          == STREAM_SERVER.IQIYI
                          && "NonAuthorized".equals(mSettingsManager.getIQiyiCookieNonAuthFlag())) {
                      mButton.setChecked(false);
                  } else {
                        mButton.onSet(true);
                        if (mButton.getChannelName() == Constants.STREAM_SERVER.IQIYI) {
                            isiQiyiSelectedChannel = true;
                            }
                         if (mButton.getChannelName() == Constants.STREAM_SERVER.FACEBOOK) {
                             isFacebookSelectedChannel = true;
                                }
                  }
            } else {
                SLog.i(TAG, "setChecked(true) for false "
                        + mButton.getChannelName());
                mButton.setChecked(false);

            }
        }

        // The buttons are shared instances held by ChannelManager and can still sit in a group
        // from an earlier inflation. Android refuses to add a view that already has a parent, so
        // the old parents of the button and its underscore view are emptied first.
        for (ChannelButton currentButton : mChannelManager.getChannelList()) {
            if (currentButton.getParent() != null) {
                ((ViewGroup) currentButton.getParent()).removeAllViews();
                ((ViewGroup) currentButton
                        .getUnderScoreView().getParent()).removeAllViews();
            }
            mChannelBarGroup.addView(currentButton);
            underScoreViews.addView(currentButton.getUnderScoreView());
        }
        // The listener is attached only after the initial checked states are set, so the setup
        // above does not fire it.
        mChannelBarGroup.setOnCheckedChangeListener(mCheckedChangeListener);

        // && binds tighter than ||. The branch runs when iQiyi is the only enabled server, or when
        // iQiyi was set above. For example, with IQIYI and FACEBOOK enabled and iQiyi set, this
        // branch keeps only MMS.
        if(( mEnabledStreamServers.size() == 1)
                && (mEnabledStreamServers.contains(STREAM_SERVER.IQIYI)) || (isiQiyiSelectedChannel)){
             mShareManager.clearList();
             ShareManager.addShareMode((ShareButton) mView
                     .findViewById(R.id.share_panel_mms));
             mShareManager.registerListner();
             ((ShareButton) mView.findViewById(R.id.share_panel_facebook))
                     .setVisibility(View.GONE);
             ((ShareButton) mView.findViewById(R.id.share_panel_twitter))
                     .setVisibility(View.GONE);
    } else if(( mEnabledStreamServers.size() == 1)
            && (mEnabledStreamServers.contains(STREAM_SERVER.FACEBOOK)) || (isFacebookSelectedChannel)){
             mShareManager.clearList();
             ShareManager.addShareMode((ShareButton) mView
                     .findViewById(R.id.share_panel_mms));
             ShareManager.addShareMode((ShareButton) mView
                     .findViewById(R.id.share_panel_twitter));
             mShareManager.registerListner();
             ((ShareButton) mView.findViewById(R.id.share_panel_facebook))
                     .setVisibility(View.GONE);
    } else {
             mShareManager.clearList();
             ShareManager.addShareMode((ShareButton) mView
                     .findViewById(R.id.share_panel_facebook));
             ShareManager.addShareMode((ShareButton) mView
                     .findViewById(R.id.share_panel_twitter));
             ShareManager.addShareMode((ShareButton) mView
                     .findViewById(R.id.share_panel_mms));
             mShareManager.registerListner();
            }

        // Here the start button state comes from ChannelManager's active channel name rather than
        // SettingsManager's selected server.
        Button mStartBtn = (Button) mView.findViewById(R.id.startgamebtn);
        SLog.d(TAG,
                "mChannelManager.getActiveChannelName()"
                        + mChannelManager.getActiveChannelName());
        if (mChannelManager.getActiveChannelName() == null) {
            mStartBtn.setClickable(false);
            mStartBtn.setTextColor(mContext.getResources().getColor(
                    R.color.text_grey));
        } else {
            mStartBtn.setClickable(true);
            mStartBtn.setTextColor(mContext.getResources().getColor(
                    R.color.gamelive_theme_color));
        }
        setUpIfFocusable();
        setIconState();

        Button mCancelBtn = (Button) mView.findViewById(R.id.cancelbtn);
        mStartBtn.setOnClickListener(new startStreamListener());
        mCancelBtn.setOnClickListener(new cancelStreamListener());
        mViewKeyListener = new handleKeys();
        // Fills the title, description and share fields from MyStreamData, with the app-named
        // defaults as hints.
        setupStreamDetailsAll();
        mView.setOnKeyListener(mViewKeyListener);
    }

    /**
     * Fetches MyStreamData before asking ServiceManager to reset it. It then feeds the title,
     * description and share message into their fields, each with its own maximum-length resource
     * and a default hint built from the foreground game's application name.
     */
    private void setupStreamDetailsAll() {
        String appName = Util.getApplicationNameFromPackage(mContext,
                ServiceManager.getInstance(mContext).getForegroundGamePackage());
        MyStreamData savedValues = ServiceManager.getInstance(mContext)
                .getMyStreamData();
        ServiceManager.getInstance(mContext).resetUserMyStreamData();

        // setup title
        SLog.d(TAG, "setup title");
        setUpStreamDetails(R.id.streamPanel_default_stream_title,
                R.id.streamPanel_stream_title_CC,
                mContext.getResources().getInteger(
                        R.integer.prestream_title_max_len), Util
                        .getDefaultStreamTitle(mContext, appName),
                savedValues.title);

        // setup description
        SLog.d(TAG, "setup description");
        setUpStreamDetails(R.id.streamPanel_default_stream_desc,
                R.id.streamPanel_stream_desc_CC,
                mContext.getResources().getInteger(
                        R.integer.prestream_desc_max_len), Util
                        .getDefaultStreamDescription(mContext, appName),
                savedValues.description);

        // setup share
        SLog.d(TAG, "setup share");
        setUpStreamDetails(R.id.streamPanel_default_stream_share,
                R.id.streamPanel_stream_share_CC, mContext.getResources()
                        .getInteger(R.integer.prestream_share_max_len), Util
                        .getDefaultStreamShareMsg(mContext, appName),
                savedValues.shareMsg);
    }

    /**
     * With no server selected, the title and description fields become unfocusable, unclickable
     * and dimmed, along with their counters. Otherwise they are re-enabled with the normal hint
     * colour. The share field is not touched here.
     */
    private void setUpIfFocusable() {
        EditText streamTitle = (EditText) mView
                .findViewById(R.id.streamPanel_default_stream_title);
        EditText streamdesc = (EditText) mView
                .findViewById(R.id.streamPanel_default_stream_desc);
        TextView streamTitleCC = (TextView) mView
                .findViewById(R.id.streamPanel_stream_title_CC);
        TextView streamdescCC = (TextView) mView
                .findViewById(R.id.streamPanel_stream_desc_CC);
        if (null == mSettingsManager.getSelectedStreamServer()) {
                // No channel selected: dim the title and description fields
                streamTitle.setFocusable(false);
                streamTitle.setClickable(false);
                streamdesc.setFocusable(false);
                streamdesc.setClickable(false);
                streamTitle
                        .setHintTextColor(ContextCompat
                                .getColor(
                                        mContext,
                                        R.color.floating_editText_dimcolor));
                streamTitleCC
                        .setTextColor(ContextCompat
                                .getColorStateList(
                                        mContext,
                                        R.color.floating_editText_dimcolor));
                streamdesc
                        .setHintTextColor(ContextCompat
                                .getColor(
                                        mContext,
                                        R.color.floating_editText_dimcolor));
                streamdescCC
                        .setTextColor(ContextCompat
                                .getColorStateList(
                                        mContext,
                                        R.color.floating_editText_dimcolor));
        } else {
            streamTitle.setFocusable(true);
            streamTitle.setFocusableInTouchMode(true);
            streamTitle.setClickable(true);
            streamdesc.setFocusable(true);
            streamdesc.setFocusableInTouchMode(true);
            streamdesc.setClickable(true);
            streamTitle
                    .setHintTextColor(ContextCompat.getColor(mContext,
                            R.color.floating_editText_hintcolor));
            streamTitleCC
                    .setTextColor(ContextCompat.getColorStateList(mContext,
                            R.color.floating_editText_hintcolor));
            streamdesc
                    .setHintTextColor(ContextCompat.getColor(mContext,
                            R.color.floating_editText_hintcolor));
            streamdescCC
                    .setTextColor(ContextCompat.getColorStateList(mContext,
                            R.color.floating_editText_hintcolor));
        }
    }

    /**
     * Each channel button refreshes its own icon.
     */
    private void setIconState() {
        for (ChannelButton button : mChannelManager.getChannelList()) {
            button.setIconState();
        }
    }

    /**
     * Does nothing while no view is inflated. Otherwise it removes the panel through the manager,
     * which calls removeView, then stops streaming with the cancel exit code and logs the cancel
     * event. Both the cancel button and the back key use it.
     */
    private void removePrestream() {
        if (mView != null) {
            mFloatingViewManager.removeView(VIEW_ID.PRESTREAM_PANEL);
            ServiceManager.getInstance(mContext).stopStreaming(
                    STREAM_EXIT_CODE.CANCEL_BUTTON_PRESS);
            BigData.sendSALog("002", BigData.SA_EV_PRE_STREAM_PANEL_CANCEL, "001");
        }
    }

    private class startSettings implements OnClickListener {
        @Override
        public void onClick(View v) {
            SLog.d(TAG, "startSettings click");

    Intent SettingsIntent = null;
    SettingsIntent = new Intent(mContext, GameLiveSettingsActivity.class);
    mFloatingViewManager.removeView(getViewId());
    SettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    mContext.startActivity(SettingsIntent);
        }
    }

    /**
     * Cancel closes the panel the same way as the back key.
     */
    private class cancelStreamListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            SLog.d(TAG, "cancelStreamListener click");
            removePrestream();
        }
    }

    /**
     * On a valid tap, values are saved with finalized set to true before the panel is removed.
     * Removal runs removeView, which sets mView to null, after which saveValues would store
     * nothing.
     */
    private class startStreamListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            SLog.d(TAG, "startStreamListener click");
            if (validateInput() && mView != null) {
                final LvbServiceController lvbServiceController = LvbServiceController.getInstance(mContext);
                final ServiceManager serviceManager = ServiceManager.getInstance(mContext);
                saveValues(true);
                mFloatingViewManager.removeView(getViewId());
                mFloatingViewManager.addView(VIEW_ID.STREAM_SATELLITE);

                // The slow work runs off the main thread. It increments the start count, reads the
                // event state, then tries startRecorder.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mSettingsManager.incrementStartStreamingCount();
                        lvbServiceController.getEventState();
                        SLog.d(
                                TAG,
                                "startStreamButton click lvb accounts = "
                                        + lvbServiceController.getAccountsList()
                                        + ", server="
                                        + mChannelManager.getActiveChannelName());
                        // startStreaming is called with the active channel only when startRecorder
                        // returns false. If startRecorder returns true, this thread does not start
                        // streaming itself.
                        boolean successfulrecording = serviceManager
                                .startRecorder();
                        if (!successfulrecording) {
                            serviceManager.startStreaming(mChannelManager.getActiveChannelName());
                        }
                    }

                }).start();

                // The start event is logged on the click thread right after the worker starts,
                // without waiting for its result.
                BigData.sendSALog("002", BigData.SA_EV_PRE_STREAM_PANEL_START_STREAMING, "001");
            }
        }

        /**
         * The network check runs first and the active channel check second. Each failure posts a
         * toast, logs the start event with code "008" and returns false; only when both pass does
         * it return true.
         */
        private boolean validateInput() {
            // Toasts are posted to the main looper, so they are shown on the UI thread whichever
            // thread calls this.
            Handler handler = new Handler(mContext.getMainLooper());
            if (!Util.isNetworkAvailable(mContext)) {
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(
                                mContext,
                                mContext.getString(R.string.DREAM_GLS_TPOP_CONNECT_TO_A_NETWORK_THEN_TRY_AGAIN),
                                Toast.LENGTH_LONG).show();
                    }
                });
                BigData.sendSALog("002", BigData.SA_EV_PRE_STREAM_PANEL_START_STREAMING, "008");
                return false;
            }

            if (null == mChannelManager.getActiveChannelName()) {
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(
                                mContext,
                                mContext.getString(R.string.DREAM_GLS_TPOP_SELECT_CHANNEL_TO_START_STREAMING),
                                Toast.LENGTH_LONG).show();
                    }
                });
                BigData.sendSALog("002", BigData.SA_EV_PRE_STREAM_PANEL_START_STREAMING, "008");
                return false;
            }

            return true;
        }
    }

    /**
     * streamString_id names the EditText, prestream_CCCount_id names its remaining-count label (-1
     * skips the counter), mspinnerValue is the maximum length, defaultString becomes the hint, and
     * addedTitle is saved text to restore.
     */
    private void setUpStreamDetails(int streamString_id,
            int prestream_CCCount_id, int mspinnerValue, String defaultString,
            String addedTitle) {

        final EditText prestreamtitle = (EditText) mView
                .findViewById(streamString_id);
        if (null != prestreamtitle) {
            // Acts only while the field holds text. It stops the parent from intercepting the
            // gesture so the field can scroll its own text, and releases it on ACTION_UP.
            prestreamtitle.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(final View v, MotionEvent event) {

                	if (prestreamtitle != null && prestreamtitle.getText() != null && prestreamtitle.getText().length() > 0) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);

                        final ScrollView scrollView = (ScrollView) mView
                                .findViewById(R.id.prestream_scrollview);
                        if (scrollView != null) {
                            // Only the share field does this. 500 ms after the finger lifts, the
                            // scroll view brings the share counter into view and the field takes
                            // focus.
                            if (v.getId() == R.id.streamPanel_default_stream_share) {
                                final View messageLengthView = mView
                                        .findViewById(prestream_CCCount_id);
                                scrollView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.requestChildFocus(messageLengthView,
                                                messageLengthView);
                                        v.requestFocusFromTouch();
                                    }
                                }, 500);

                            }
                        }
                        break;
                    }
                	}
                    // Returning false leaves the EditText's own touch handling, such as cursor
                    // placement, in place.
                    return false;
                }
            });
            // The angle-bracket filter runs first and the length cap second, so typed or set text
            // never exceeds mspinnerValue characters.
            prestreamtitle.setFilters(new InputFilter[] { mTitleEditTextFilter,
                    new InputFilter.LengthFilter(mspinnerValue) });
            String currentforegroundapp = Util
                    .getApplicationNameFromPackage(
                            mContext,
                            ServiceManager.getInstance(mContext)
                                    .getForegroundGamePackage());
            if (null != defaultString) {
                prestreamtitle.setHint(defaultString);
            }
            // Saved text is restored only when it is non-empty and differs from both the default
            // hint and the null-account default title. For example, saved text equal to the
            // default hint leaves the field empty, with the hint showing.
            if ((addedTitle != null && addedTitle.length() > 0)
                    && (!(addedTitle.equals(defaultString)))
                    && (!(addedTitle.equals(Util
                            .getNullAccountDefaultStreamTitle(mContext,
                                    currentforegroundapp))))) {
                prestreamtitle.setText(addedTitle);
            }

            if (prestream_CCCount_id != -1) {
                TextView prestreamCCCount = (TextView) mView
                        .findViewById(prestream_CCCount_id);
                if (null != prestreamCCCount) {
                    // Shows remaining over maximum. For example, a maximum of 100 with 30
                    // characters already in the field shows "70/100".
                    prestreamCCCount.setText(mspinnerValue
                            - prestreamtitle.getText().length() + "/"
                            + mspinnerValue);
                    prestreamtitle.addTextChangedListener(new TextCounter(prestreamCCCount, mspinnerValue));
                }
            }
        }
    }

    /**
     * Any orientation other than PORTRAIT gets the landscape layout. The root is made focusable in
     * touch mode and asked for focus so its OnKeyListener receives key events.
     */
    private void inflateMainLayout(ORIENTATION orientation) {
        if (orientation.equals(ORIENTATION.PORTRAIT)) {
            mView = android.view.View.inflate(mContext,
                    R.layout.layout_prestream_port, null);
        } else {
            mView = android.view.View.inflate(mContext,
                    R.layout.layout_prestream_land, null);
        }
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        mView.refreshDrawableState();
    }

    /**
     * Keeps a counter label in step with one field. It recomputes the count from the whole text on
     * every change, rather than from the change's size.
     */
    private class TextCounter implements TextWatcher {

        private TextView mDestination;
        private int mMaxLength;

        public TextCounter(TextView destination, int max) {
            this.mDestination = destination;
            this.mMaxLength = max;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            int number = String.valueOf(s).length();

            // For example, a maximum of 40 with 12 characters shows "28/40".
            mDestination.setText(mMaxLength - number + "/" + mMaxLength);

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Back on key-up closes the panel through removePrestream and consumes the event. The
     * app-switch key on key-up is consumed and does nothing else. If the app-switch key code
     * lookup throws one of the two reflection exceptions, it is logged and the event is not
     * consumed.
     */
    private class handleKeys implements OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            try {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    removePrestream();
                    return true;
                } else if (event.getKeyCode() == KeyAllowUtil
                        .getAppSwitchKeyCode()
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
            } catch (NoSuchFieldException e) {
                SLog.i(TAG, " NoSuchFieldException " + e);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                SLog.i(TAG, " IllegalAccessException " + e);
                e.printStackTrace();
            }

            return false;
        }

    }

    /**
     * Inflates only when mView is null and attaches only when the view is not already shown. The
     * window is a full-screen TYPE_PHONE overlay, centred and translucent. FLAG_NOT_TOUCH_MODAL
     * lets touches outside the view go to the windows behind it.
     */
    @Override
    public void addViewToWindow() {
        if (mView == null)
            inflatePreStreamPanel(getCurrentOrientation());
        if (mWindowManager != null && mView != null && mView.isShown() == false) {
            LayoutParams params = new WindowManager.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    LayoutParams.TYPE_PHONE,
                    LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | LayoutParams.FLAG_FULLSCREEN
                            | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | LayoutParams.FLAG_DIM_BEHIND,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            // With FLAG_DIM_BEHIND set, a zero dim amount darkens nothing. The BUTTON3 branch
            // turns the dim into a blur at 0.1 instead.
            params.dimAmount = 0.0f;
             if (ServiceManager.getInstance(mContext).getButtonType() == ToolkitSatelite.BUTTON_SIZE.BUTTON3) {
                 DrawerParamsWrapper.addExtensionFlags(params,
                         DrawerParamsWrapper.EXTENSION_FLAG_CHANGE_DIM_EFFECT_TO_BLUR);
                 params.dimAmount = 0.1f;
                 }

            params.setTitle(panelComponent.flattenToString());
            mWindowManager.addView(mView, params);
            // The panel fades from fully transparent to opaque after it is attached.
            animateAlpha(mView, 0, 1f, null);

            final RadioGroup radioButtonGroup = (RadioGroup) mView
                    .findViewById(R.id.channelPanelRG);
            // The width is read in a posted runnable, after the group has been attached and laid
            // out, so ChannelManager sizes the buttons from a measured width.
            radioButtonGroup.post(new Runnable() {
                public void run() {
                    mChannelManager.refreshButtonSizes(radioButtonGroup
                            .getMeasuredWidth());
                }
            });
        }
    }

    /**
     * saveValues runs while mView is still set; with finalized false it only logs. The listener is
     * detached so check changes on the shared channel buttons after removal do not reach this
     * panel. Window removal happens only when the view is shown.
     */
    @Override
    public void removeView() {
        saveValues(false);
        if (mChannelBarGroup != null) {
            mChannelBarGroup.setOnCheckedChangeListener(null);
        }

        if (mWindowManager != null && mView != null && mView.isShown() == true) {
            unregisterOrientationListener();
            animateAlpha(mView, 1f, 0, 50L, null);
            mWindowManager.removeView(mView);
            mView = null;
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public VIEW_ID getViewId() {
        return VIEW_ID.PRESTREAM_PANEL;
    }

    /**
     * If the "Twitch Notice" dialog is showing, its two checkbox states are read and the dialog is
     * removed. The panel is then removed and re-added so it re-inflates for the new orientation.
     * The dialog is shown again afterwards with both checkboxes restored.
     */
    @Override
    public void onOrientationChanged(ORIENTATION orientation) {
        SLog.i(TAG, "onOrientationChanged,orientation=" + orientation);
        boolean isdialogShown;
        boolean isSaveToPhoneChecked = false;
        boolean isNeverShowagain = false;
        View twitchdialog = mFloatingViewManager.getDialogView("Twitch Notice");
        isdialogShown = (twitchdialog != null) ? true : false;
        ChannelManager channelmanager = ChannelManager.getInstance(mContext);
        if (isdialogShown) {
            CheckBox savetophone = (CheckBox) twitchdialog
                    .findViewById(R.id.twitch_notice_save_to_device);
            isSaveToPhoneChecked = savetophone.isChecked();
            CheckBox neverShowagain = (CheckBox) twitchdialog
                    .findViewById(R.id.twitch_notice_never_showagain);
            isNeverShowagain = neverShowagain.isChecked();
            channelmanager.removeTwitchNoticeDialog();
        }
        mFloatingViewManager.removeView(getViewId());
        // removeView sets mView to null only when the view was shown, so it is nulled here as well
        // to force addView to inflate the new layout.
        mView = null;
        mFloatingViewManager.addView(getViewId());
        if (isdialogShown) {
            channelmanager.showTwitchNoticeDialog();
            twitchdialog = mFloatingViewManager.getDialogView("Twitch Notice");
            CheckBox savetophone = (CheckBox) twitchdialog
                    .findViewById(R.id.twitch_notice_save_to_device);
            savetophone.setChecked(isSaveToPhoneChecked);
            CheckBox neverShowagain = (CheckBox) twitchdialog
                    .findViewById(R.id.twitch_notice_never_showagain);
            neverShowagain.setChecked(isNeverShowagain);
        }
        unregisterOrientationListener();
    }

    /**
     * Requires an inflated view. After removeView has detached the panel, mView is null.
     */
    public boolean isVisible() {
        return mView.isShown();
    }

    /**
     * Rejects any inserted chunk whose text appears inside "><". Typing ">" or "<" alone is
     * blocked, while a pasted "a>" or "<>" passes because neither string appears inside "><".
     * Returning null keeps the input unchanged.
     */
    private InputFilter mTitleEditTextFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            if (source != null && "><".contains("" + source)) {
                return "";
            }
            return null;
        }
    };

    /**
     * Writes only when finalized is true. Each field stores its typed text if non-empty, and
     * otherwise its hint when one is set. For example, an empty title with hint "Game live" stores
     * "Game live" as the title. With finalized false, nothing is written and only the log line
     * runs.
     */
    private void saveValues(boolean finalized) {
        MyStreamData mystreamData = ServiceManager.getInstance(mContext)
                .getMyStreamData();
        if (mView != null) {
            EditText streamtitle = (EditText) mView
                    .findViewById(R.id.streamPanel_default_stream_title);

            if ((streamtitle != null) && (streamtitle.getText().toString().length() > 0) && finalized) {
                mystreamData.title = streamtitle.getText().toString();
            } else if ((streamtitle != null) && (streamtitle.getHint() != null) && (finalized == true)) {
                mystreamData.title = streamtitle.getHint().toString();
            }
            EditText streamDescription = (EditText) mView
                    .findViewById(R.id.streamPanel_default_stream_desc);
            if ((streamDescription != null) && (streamDescription.getText().toString().length() > 0) && finalized) {
                mystreamData.description = streamDescription
                        .getText().toString();
            } else if ((streamDescription != null) && (streamDescription.getHint() != null) && (finalized == true)) {
                mystreamData.description = streamDescription.getHint()
                        .toString();
            }

            EditText streamShareMsg = (EditText) mView
                    .findViewById(R.id.streamPanel_default_stream_share);
            if ((streamShareMsg != null) && (streamShareMsg.getText().toString().length() > 0) && finalized) {
                mystreamData.shareMsg = streamShareMsg.getText().toString();
            } else if ((streamShareMsg != null) && (streamShareMsg.getHint() != null) && (finalized == true)) {
                mystreamData.shareMsg = streamShareMsg.getHint().toString();
            }

            SLog.d(TAG, "saveValues, isFinalized=" + finalized + "saved values="
                    + mystreamData.toString());
        }
    }
}
