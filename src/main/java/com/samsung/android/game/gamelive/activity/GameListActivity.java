/*
 * Shows the game list screen: a paged, draggable grid of games with a page indicator and an
 * empty-state message, plus a control bar for the microphone/game-audio mute, chat and profile
 * source. Every control follows the same loop: a click writes the new value to SettingsManager,
 * and the matching update method redraws the control from SettingsManager. The views are also
 * redrawn in bindViews and in each onResume. Permissions follow a chain. requestOverlayPermission
 * returns through onActivityResult (101) to checkRuntimePermissions. That method either asks the
 * system (102) or shows a dialog, depending on a request type that onRequestPermissionsResult
 * stores for the next attempt. The type of the dialog on screen is kept across activity
 * recreation.
 */
package com.samsung.android.game.gamelive.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.gamelistactivityUI.CircleIndicator;
import com.samsung.android.game.gamelive.gamelistactivityUI.DraggableGridViewPager;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.BitmapUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.MultiStateButton;
import com.samsung.android.game.gamelive.utility.PermissionUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.UiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AnalyticsEvents;
import unnamed.SamsungDevice;
import unnamed.TrackerException;

/**
 * A single OnClickListener implementation handles the mic, chat, profile and profile-option views,
 * and onClick dispatches on the view id; views not matched there do nothing.
 */
public class GameListActivity extends AppCompatActivity implements View.OnClickListener {

    private final static String TAG = "GameListActivity";
    // row counts per orientation
    private final int portraitColumns = 3, landscapeColumns = 1;
    /**
     * Wraps the grid pager and its adapter; created in onCreate, released in onDestroy, and
     * observed by both the indicator and dataObserver.
     */
    private GameListManager adapter;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private DataSetObserver dataObserver;

    // Extra info for alert dialog
    private final static String SAVED_STATE_ACTIVE_ALERT_DIALOG =
            "SAVED_STATE_ACTIVE_ALERT_DIALOG";
    /**
     * The dialog most recently built by showAlertDialog; the dismiss listener compares against it
     * to tell a replaced dialog from the current one.
     */
    private AlertDialog alertDialog;
    /**
     * Type of the dialog now showing, or null when none is; showAlertDialog skips building when
     * asked for this same type again.
     */
    private Constants.ALERT_DIALOGS activeDialog;

    private ToggleButton micToggle;
    private ToggleButton chatToggle;
    private RadioButton cameraOption;
    private RadioButton photoOption;
    private RadioButton hiddenOption;
    private TextView micLabel;
    private TextView chatLabel;
    private TextView profileLabel;
    private TextView cameraLabel;
    private TextView photoLabel;
    private TextView hiddenLabel;

    /**
     * Three-state button whose state index 0, 1, 2 maps to CAMERA, PROFILE_IMAGE, NO_PROFILE in
     * updateProfileViews.
     */
    private MultiStateButton profileButton;
    /**
     * Singleton that holds the mute, chat, audio source, profile source and permission request
     * type; the views never hold state of their own beyond what this returns.
     */
    private SettingsManager settings;

    /**
     * Any touch delivered to the tray panel closes the tray, and returning true consumes the
     * event, so the panel's own click listener does not run for that gesture.
     */
    private class ProfileTrayTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AppLog.debug(TAG, "tester7 profilePanelTouch");
            hideProfileTray();
            return true;
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamelist_n);

        // Initialize Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.gamelist_toolbar);
        // Only the back-arrow drawable differs between device kinds; the rest of the toolbar setup
        // is shared.
        if (SamsungDevice.isSamsungDevice()) {
            toolbar.setNavigationIcon(R.drawable.auto_mirrored_gamehome_launcher_btn_back);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.auto_mirrored_gamelive_btn_back);
        }
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Makes the toolbar show the up arrow, whose press arrives in onOptionsItemSelected as
            // android.R.id.home.
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Lay out the content behind the status bar
        View contentView = getWindow().getDecorView();
        int uiOptions = contentView.getSystemUiVisibility();
        // OR-ing keeps every flag already set on the decor view and only adds this bit.
        uiOptions |= 0x00000400;
        contentView.setSystemUiVisibility(uiOptions);

        final DraggableGridViewPager gridPager = (DraggableGridViewPager) findViewById(
                R.id.gamelist_main_view);
        // set row count
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridPager.setRowCount(portraitColumns);
        }
        else {
            gridPager.setRowCount(landscapeColumns);
        }

        final CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);

        // Must exist before updateEmptyState below, which reads the adapter's item count.
        adapter = new GameListManager(this, gridPager, R.layout.layout_gamelist_element_n);

        dataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Re-evaluates the empty state every time the adapter reports a data change.
                updateEmptyState();
            }
        };
        // Sets the initial visibility once, because the observer only fires on later changes.
        updateEmptyState();

        // set up the indicator once the pager has been laid out
        gridPager.post(new Runnable() {
            @Override
            public void run() {
                // getPageSize is read when the posted runnable runs, not when it is posted.
                indicator.setupIndicatorView(gridPager, gridPager.getPageSize());
            }
        });

        // Both observers hear the same change events; the indicator's observer keeps its dots in
        // step with the pages.
        adapter.registerObserver(indicator.getDataSetDraggableGridViewPagerObserver());
        adapter.registerObserver(dataObserver);

        Button playStore = (Button) findViewById(R.id.open_play_store);
        playStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://play.google.com/store/apps/category/GAME"));
                try {
                    // Starting the intent only when some activity resolves it avoids an
                    // ActivityNotFoundException when no browser or store app is installed; the
                    // catch logs any other failure.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
                catch (Exception e) {
                    AppLog.error(TAG, "onCreate openPlayStore click exception " + e);
                }
                // The analytics event is logged on every click, whether or not an activity was
                // started.
                AnalyticsEvents.logEventWithValue("101",
                        AnalyticsEvents.eventId1028);
            }
        });

        // Must be assigned before bindViews, whose update calls read from settings immediately.
        settings = SettingsManager.getInstance(getApplicationContext());
        bindViews();
    }

    /**
     * Shows either the no-games alert or the game list, never both; INVISIBLE rather than GONE
     * keeps the hidden view's space in the layout.
     */
    private void updateEmptyState() {
        if (adapter.getAdapter().getCount() > 0) {
            findViewById(R.id.gamelist_no_gamealert).setVisibility(View.INVISIBLE);
            findViewById(R.id.gamelist_games).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.gamelist_no_gamealert).setVisibility(View.VISIBLE);
            findViewById(R.id.gamelist_games).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Routes the up arrow through onBackPressed, so it also closes an open profile
                // tray before leaving the screen.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // Stops the live service with the GAME_PAUSE code every time this screen comes to the
        // front.
        GameLiveUtil.forceStopGameLiveService(this, ServiceManager.StopCode.GAME_PAUSE);
        // Redrawing here picks up whatever SettingsManager holds at resume time, not only what was
        // set on this screen.
        updateMicViews();
        updateChatViews();
        updateProfileViews();
        super.onResume();

        // The analytics call is wrapped so that any tracker failure is only logged and never
        // interrupts resume.
        try {
            AnalyticsEvents.logEvent("301");
        } catch (TrackerException e) {
            AppLog.error(TAG, "sendSALog AnalyticsException");
        } catch (Exception e) {
            AppLog.error(TAG, "sendSALog Exception");
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.debug(TAG, "onSaveInstanceState");
        // Only the enum name is stored, and only when a dialog is on screen and its type is known;
        // nothing is written otherwise.
        if (alertDialog != null && alertDialog.isShowing()) {
            if (activeDialog != null) {
                outState.putString(SAVED_STATE_ACTIVE_ALERT_DIALOG, activeDialog.name());
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        AppLog.debug(TAG, "onRestoreInstanceState");
        if (savedInstanceState.containsKey(SAVED_STATE_ACTIVE_ALERT_DIALOG)) {
            // valueOf turns the saved name back into the enum constant; a name that is not a
            // constant would throw IllegalArgumentException.
            final Constants.ALERT_DIALOGS type = Constants.ALERT_DIALOGS
                    .valueOf(savedInstanceState.getString(SAVED_STATE_ACTIVE_ALERT_DIALOG));
            // After recreation activeDialog starts as null, so showAlertDialog always builds and
            // shows this dialog.
            showAlertDialog(type);
        }
    }

    @Override
    protected void onDestroy() {
        adapter.release();
        // The indicator's observer stays registered; only dataObserver is removed here.
        adapter.unregisterObserver(dataObserver);
        if (alertDialog != null && alertDialog.isShowing()) {
            // A dialog left showing when its activity is destroyed leaks its window, so it is
            // dismissed first.
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Looks up each control once, makes this activity its click listener, then paints the current
     * settings; it runs once from onCreate, after settings is set.
     */
    private void bindViews() {
        // Mic Views
        micToggle = (ToggleButton) findViewById(R.id.tb_mic);
        micToggle.setOnClickListener(this);
        micLabel = (TextView) this.findViewById(R.id.tv_mic);

        // Chat Views
        chatToggle = (ToggleButton) findViewById(R.id.tb_chat);
        chatToggle.setOnClickListener(this);
        chatLabel = (TextView) this.findViewById(R.id.tv_chat);

        // Profile Views
        profileButton = (MultiStateButton) findViewById(R.id.tb_profile);
        profileButton.setOnClickListener(this);
        profileLabel = (TextView) this.findViewById(R.id.tv_profile);

        cameraOption = (RadioButton) findViewById(R.id.tb_profile_1);
        cameraOption.setOnClickListener(this);

        photoOption = (RadioButton) findViewById(R.id.tb_profile_2);
        photoOption.setOnClickListener(this);

        hiddenOption = (RadioButton) findViewById(R.id.tb_profile_3);
        hiddenOption.setOnClickListener(this);

        cameraLabel = (TextView) findViewById(R.id.tb_profile_1_text);
        photoLabel = (TextView) findViewById(R.id.tb_profile_2_text);
        hiddenLabel = (TextView) findViewById(R.id.tb_profile_3_text);

        View profilePanel = findViewById(R.id.rl_profile_main_view);
        // The panel gets both listeners; its touch listener closes the tray, and its id has no
        // case in onClick.
        profilePanel.setOnClickListener(this);
        profilePanel.setOnTouchListener(new ProfileTrayTouchListener());

        updateMicViews();
        updateChatViews();
        updateProfileViews();
    }

    /**
     * Paints the main profile button from the stored source, then marks the selected option in the
     * tray. For example, with PROFILE_IMAGE the button is forced to state 1 with the photo icon,
     * and in the tray only photoOption gets the filled background while the other two get the
     * tinted border.
     */
    private void updateProfileViews() {
        profileButton.setForegroundGravity(android.view.Gravity.CENTER);
        // An unmatched source leaves the button exactly as it was.
        switch (settings.getProfileSource()) {
            case CAMERA:
                profileButton.forceState(0);
                profileButton.setBg(getDrawable(R.drawable.profile_on_bg));
                profileButton.setFg(getDrawable(R.drawable.profile_show_icon));
                profileLabel.setText(getString(R.string.DREAM_GLS_BUTTON_PROFILE_VIDEO_25));
                break;
            case PROFILE_IMAGE:
                profileButton.forceState(1);
                profileButton.setBg(getDrawable(R.drawable.profile_on_bg));
                profileButton.setFg(getDrawable(R.drawable.profile_photo_icon));
                profileLabel.setText(getString(R.string.DREAM_GLS_BUTTON_PROFILE_PHOTO_25));
                break;
            case NO_PROFILE:
                profileButton.forceState(2);
                profileButton.setBg(getTintedDrawable(R.drawable.circle_border));
                profileButton.setFg(getTintedDrawable(R.drawable.profile_hide_icon));
                profileLabel.setText(getString(R.string.DREAM_GLS_BUTTON_HIDE_PROFILE_25));
                break;
            default:
                break;
        }
        cameraOption.setForegroundGravity(android.view.Gravity.CENTER);
        photoOption.setForegroundGravity(android.view.Gravity.CENTER);
        hiddenOption.setForegroundGravity(android.view.Gravity.CENTER);

        // The source is read again here, so both blocks show one stored value.
        Constants.PROFILE_SOURCE source = settings.getProfileSource();

        Drawable pbg = getDrawable(R.drawable.profile_on_bg);
        Drawable upbg = getTintedDrawable(R.drawable.circle_border);

        Drawable pfg = getDrawable(R.drawable.profile_show_icon);

        Drawable ppfg = getDrawable(R.drawable.profile_photo_icon);

        Drawable pfbg = getDrawable(R.drawable.profile_hide_icon);

        // Clearing the tint lists lets the backgrounds and foregrounds below show their own
        // colours rather than a view tint.
        cameraOption.setBackgroundTintList(null);
        photoOption.setBackgroundTintList(null);
        hiddenOption.setBackgroundTintList(null);
        hiddenOption.setForegroundTintList(null);
        // Each option keeps its own icon in every case; only the background changes, filled (pbg)
        // for the selected source and tinted border (upbg) for the rest.
        switch (source) {
            case CAMERA:
                cameraOption.setBackground(pbg);
                cameraOption.setForeground(pfg);

                photoOption.setBackground(upbg);
                photoOption.setForeground(ppfg);

                hiddenOption.setBackground(upbg);
                hiddenOption.setForeground(pfbg);
                break;
            case PROFILE_IMAGE:
                cameraOption.setBackground(upbg);
                cameraOption.setForeground(pfg);

                photoOption.setBackground(pbg);
                photoOption.setForeground(ppfg);

                hiddenOption.setBackground(upbg);
                hiddenOption.setForeground(pfbg);
                break;
            case NO_PROFILE:
                cameraOption.setBackground(upbg);
                cameraOption.setForeground(pfg);

                photoOption.setBackground(upbg);
                photoOption.setForeground(ppfg);

                hiddenOption.setBackground(pbg);
                hiddenOption.setForeground(pfbg);
                break;
            default:
                break;

        }
    }

    /**
     * A checked toggle means chat is on, and it gets the filled background and plain chat icon;
     * when off it gets the tinted border and off icon. The label text is the same in both states.
     */
    private void updateChatViews() {
        chatToggle.setForegroundGravity(android.view.Gravity.CENTER);
        if (settings.isChatEnabled()) {
            chatToggle.setChecked(true);
            chatToggle.setBackground(getDrawable(R.drawable.chat_on_bg));
            chatToggle.setForeground(getDrawable(R.drawable.chat_icon));
        }
        else {
            chatToggle.setChecked(false);
            chatToggle.setBackground(getTintedDrawable(R.drawable.circle_border));
            chatToggle.setForeground(getTintedDrawable(R.drawable.chat_off_icon));
        }
        chatLabel.setText(getString(R.string.DREAM_GLS_BUTTON_CHAT_15));
    }

    /**
     * A checked mic toggle means audio is muted, the reverse of the chat toggle. The icon depends
     * on the audio source and the mute state. For example, AUDIO_BOTH unmuted gets the mic_on_bg
     * background, the mic-and-game-sound icon and the combined label, while any muted source gets
     * the tinted border, that source's off icon and the mute label.
     */
    private void updateMicViews() {
        boolean value = settings.isAudioMuted();
        micToggle.setChecked(value);
        micToggle.setForegroundGravity(android.view.Gravity.CENTER);
        if (value) {
            // When muted the label is set to mute here, and the switch below changes only the
            // drawables in the muted branches.
            micLabel.setText(getString(R.string.DREAM_GLS_BUTTON_MUTE_25));
        }
        Constants.AUDIO_SOURCE source = settings.getAudioSource();
        switch (source) {
            case AUDIO_MIC:
                if (value) {
                    micToggle.setBackground(getTintedDrawable(R.drawable.circle_border));
                    micToggle.setForeground(getTintedDrawable(R.drawable.mic_off_icon));
                }
                else {
                    micToggle.setBackground(getDrawable(R.drawable.mic_on_bg));
                    micToggle.setForeground(getDrawable(R.drawable.mic_on_icon));
                    micLabel.setText(getString(R.string.DREAM_GLS_BUTTON_MICROPHONE_25));
                }
                break;
            case AUDIO_GAME_SOUND:
                if (value) {
                    micToggle.setBackground(getTintedDrawable(R.drawable.circle_border));
                    micToggle.setForeground(getTintedDrawable(R.drawable.gamesound_off_icon));
                }
                else {
                    micToggle.setBackground(getDrawable(R.drawable.mic_on_bg));
                    micToggle.setForeground(getDrawable(R.drawable.gamesound_icon));
                    micLabel.setText(getString(R.string.DREAM_GLS_BUTTON_GAME_AUDIO_25));
                }
                break;
            case AUDIO_BOTH:
                if (value) {
                    micToggle.setBackground(getTintedDrawable(R.drawable.circle_border));
                    micToggle.setForeground(getTintedDrawable(R.drawable.mic_gamesound_off_icon));
                }
                else {
                    micToggle.setBackground(getDrawable(R.drawable.mic_on_bg));
                    micToggle.setForeground(getDrawable(R.drawable.mic_gamesound_icon));
                    micLabel.setText(getString(R.string.DREAM_GLS_BUTTON_MICROPHONE_AND_GAME_AUDIO_25));
                }
                break;
            default:
                // An unmatched source leaves the drawables alone, and if not muted, the label too.
                break;
        }
    }

    /**
     * Places the profile drawer centred above the profile button and its text to the drawer's
     * left, all in the root view's coordinates. For example, with button left 100, right 300 and
     * top 1500, drawer width 160 and height 600, status bar 72 and MARGIN 42: xpos = 200 - 80 =
     * 120, and ypos = 1500 - 600 - 72 - 42 = 786.
     */
    private void positionProfileDrawer() {
        // Get Status bar height
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, and then the status bar height
        // stays 0.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        Rect startPoint = new Rect();
        profileButton.getDrawingRect(startPoint);

        ((ViewGroup) findViewById(R.id.root)).offsetDescendantRectToMyCoords(profileButton,
                startPoint);

        View drawer = findViewById(R.id.rl_profile_drawer);
        View text = findViewById(R.id.rl_profile_drawer_text);

        int MARGIN = UiUtil.dpToPx(this, 14.0);

        // The button's horizontal centre minus half the drawer width gives the left edge of the
        // drawer when it is centred over the button.
        int xpos = (int) ((startPoint.left + startPoint.right) / 2.0) - (drawer.getWidth() / 2);
        int ypos = startPoint.top - drawer.getHeight() - statusBarHeight - MARGIN;
        drawer.setX(xpos);
        drawer.setY(ypos);

        // Sets the text's right edge MARGIN pixels left of the drawer, at the same top.
        text.setX(xpos - text.getWidth() - MARGIN);
        text.setY(ypos);
    }

    /**
     * Positions the drawer, then, only when the panel was not already visible, shows it and slides
     * the options into place. Calling it while open repositions the drawer but does not restart
     * the animation.
     */
    private void showProfileTray() {
        AppLog.debug(TAG, "showProfileTrayButtons");
        View panel = findViewById(R.id.rl_profile_main_view);
        View drawer = findViewById(R.id.rl_profile_drawer);
        positionProfileDrawer();

        if (panel.getVisibility() != View.VISIBLE) {
            panel.setVisibility(View.VISIBLE);
            int drawerHeight = drawer.getMeasuredHeight();
            int ect = cameraOption.getHeight();
            // The three options are stacked one height apart at the bottom of the drawer. For
            // example, a drawer height of 600 and option height 120 give yPos 240, so camera sits
            // at 240, photo at 360 and hidden at 480.
            int yPos = drawerHeight - 3 * ect;
            int yPos1 = yPos + 1 * ect;
            int yPos2 = yPos + 2 * ect;
            cameraOption.setY(yPos);
            photoOption.setY(yPos1);
            hiddenOption.setY(yPos2);

            // Each label is centred on its option: option y + half the option height - half the
            // label height. For example, 240 + 60 - 20 = 280 for a 40-pixel label.
            cameraLabel.setY(
                    cameraOption.getY() + (float) (ect / 2.0 - cameraLabel.getHeight() / 2.0f));
            photoLabel.setY(
                    photoOption.getY() + (float) (ect / 2.0 - photoLabel.getHeight() / 2.0f));
            hiddenLabel.setY(
                    hiddenOption.getY() + (float) (ect / 2.0 - hiddenLabel.getHeight() / 2.0f));

            // Camera moves up by yPos to the top and photo by half of it, so with yPos 240 they
            // end at 0, 240 and 480, evenly spread. Hidden does not move. Both animations run for
            // 188 ms at constant speed.
            cameraOption.animate().yBy(-1 * yPos).setDuration(188)
                    .setInterpolator(new LinearInterpolator());
            photoOption.animate().yBy(-1 * (yPos / 2)).setDuration(188)
                    .setInterpolator(new LinearInterpolator());

            cameraLabel.animate().yBy(-1 * yPos).setDuration(188)
                    .setInterpolator(new LinearInterpolator());
            photoLabel.animate().yBy(-1 * (yPos / 2)).setDuration(188)
                    .setInterpolator(new LinearInterpolator());

            // Made non-clickable while open; hideProfileTray restores clickable.
            panel.setClickable(false);
        }
    }

    /**
     * Does nothing if the tray is already hidden; GONE removes the panel from layout, so the next
     * showProfileTray takes its first-open branch and animates again.
     */
    private void hideProfileTray() {
        AppLog.debug(TAG, "hideProfileTray");
        View panel = findViewById(R.id.rl_profile_main_view);
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            panel.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_mic: {
                // ToggleButton has already flipped its checked state when onClick runs, so
                // isChecked is the new value that is stored.
                settings.setAudioMuted(((ToggleButton) v).isChecked());
                // The redraw reads the value just stored, so the view and the setting cannot drift
                // apart.
                updateMicViews();
                if (((ToggleButton) v).isChecked()) {
                    // Logs 1 for the new checked state and 0 for unchecked.
                    AnalyticsEvents.logEventWithValues("301",
                            AnalyticsEvents.eventId3004, "1");
                } else {
                    AnalyticsEvents.logEventWithValues("301",
                            AnalyticsEvents.eventId3004, "0");
                }
                break;
            }
            case R.id.tb_chat: {
                // Same pattern as the mic toggle: store the new checked state, redraw from
                // settings, log 1 or 0.
                settings.setChatEnabled(((ToggleButton) v).isChecked());
                updateChatViews();
                if (((ToggleButton) v).isChecked()) {
                    AnalyticsEvents.logEventWithValues("301",
                            AnalyticsEvents.eventId3003, "1");
                } else {
                    AnalyticsEvents.logEventWithValues("301",
                            AnalyticsEvents.eventId3003, "0");
                }
                break;
            }
            case R.id.tb_profile: {
                // Opening the tray is logged each time the profile button is clicked, even when
                // the tray is already open.
                showProfileTray();
                AnalyticsEvents.logEventWithValue("301", AnalyticsEvents.eventId3005);
                break;
            }
            case R.id.tb_profile_1: {
                GameLiveUtil.showToast(getApplicationContext(),
                        getString(R.string.DREAM_GLS_TPOP_PROFILE_VIDEO_SET));
                // Each option click runs the same steps: toast, store the source, redraw the
                // button and tray, close the tray, then log that option's event.
                settings.setProfileSource(Constants.PROFILE_SOURCE.CAMERA);
                updateProfileViews();
                hideProfileTray();
                AnalyticsEvents.logEventWithValue("301", AnalyticsEvents.eventId1027);
                break;
            }
            case R.id.tb_profile_2: {
                GameLiveUtil.showToast(getApplicationContext(),
                        getString(R.string.DREAM_GLS_TPOP_PROFILE_PICTURE_SET));
                settings.setProfileSource(Constants.PROFILE_SOURCE.PROFILE_IMAGE);
                updateProfileViews();
                hideProfileTray();
                AnalyticsEvents.logEventWithValue("301", AnalyticsEvents.eventId1026);
                break;
            }
            case R.id.tb_profile_3: {
                GameLiveUtil.showToast(getApplicationContext(),
                        getString(R.string.DREAM_GLS_TPOP_PROFILE_HIDDEN));
                settings.setProfileSource(Constants.PROFILE_SOURCE.NO_PROFILE);
                updateProfileViews();
                hideProfileTray();
                AnalyticsEvents.logEventWithValue("301", AnalyticsEvents.eventId1029);
                break;
            }
        }
    }

    /**
     * Handles the result of the overlay permission request
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // 101 is the request code requestOverlayPermission starts the overlay settings screen
            // with.
            case 101: {
                // Without overlay permission the chain stops here with a log entry; runtime
                // permissions are only pursued once overlay access exists.
                if (!PermissionUtil.hasOverlayPermission(this)) {
                    AppLog.info(TAG, "permission not granted");
                }
                else {
                    if (!PermissionUtil.hasAllPermissions(this, getPackageName(),
                            Constants.REQUIRED_PERMISSIONS)) {
                        checkRuntimePermissions();
                    }
                }
                break;
            }
            default: {
                AppLog.error(TAG, "Invalid request!!!");
                break;
            }
        }
        // The superclass runs last for every request code, including the ones logged as invalid.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handle permissions request results
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        AppLog.debug(TAG,
                "onRequestPermissionsResult ,requestCode=" + requestCode + ", permissions="
                        + Arrays.toString(permissions) + ", grantResults="
                        + Arrays.toString(grantResults));
        switch (requestCode) {
            // 102 is the request code used by requestRuntimePermissions.
            case 102: {

                // Rechecks the real grant state rather than trusting grantResults; if everything
                // is now granted, nothing is recorded.
                if (!PermissionUtil.hasAllPermissions(getApplicationContext(), getPackageName(),
                        Constants.REQUIRED_PERMISSIONS)) {
                    AppLog.info(TAG, "Some permissions not granted");
                    // check and handle case where permission denied
                    final List<String> deniedPermissions = new ArrayList<String>();
                    // permissions and grantResults are parallel arrays, so index i pairs each name
                    // with its result. When both are empty, no denial is collected and the stored
                    // request type is unchanged.
                    for (int i = 0; i < permissions.length; i++) {
                        final String permission = permissions[i];

                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // user rejected the permission
                            deniedPermissions.add(permission);
                        }
                    }
                    // handleDeniedPermissions only runs when at least one permission was
                    // explicitly denied.
                    if (!deniedPermissions.isEmpty()) {
                        handleDeniedPermissions(deniedPermissions);
                    }
                }
                break;
            }

            default: {
                AppLog.error(TAG, "Invalid request!!!");
                break;
            }
        }
    }

    /****************** PERMISSION UTIL*******************/

    /**
     * Requests the missing runtime permissions in the way the stored request
     * type asks for.
     *
     * @return {@link Boolean} : true if all permissions are already granted,
     *         false otherwise
     */
    public boolean checkRuntimePermissions() {
        // Returns true only when every required permission is already held; when a request or
        // dialog is started it returns false, and the outcome arrives later through
        // onRequestPermissionsResult.
        boolean isGranted = false;
        if (!PermissionUtil.hasAllPermissions(getApplicationContext(),
                getApplicationContext().getPackageName(), Constants.REQUIRED_PERMISSIONS)) {
            // The stored type comes from the last denial handled by handleDeniedPermissions and
            // decides how to ask this time.
            SettingsManager.PermissionRequestType currentSet = settings.getPermissionRequestType();
            switch (currentSet) {
                case NORMAL_RUNTIME_POPUP:
                    requestRuntimePermissions();
                    break;
                case SHOW_RATIONALE:
                    showAlertDialog(Constants.ALERT_DIALOGS.RATIONALE_REQUEST);
                    break;
                case GOTO_APP_SETTINGS:
                    showAlertDialog(Constants.ALERT_DIALOGS.SETTINGS_APPINFO);
                    break;
                default:
                    AppLog.error(TAG, "checkAndRequestRunTimePermissions invalid case");
            }

        }
        else {
            isGranted = true;
        }

        return isGranted;

    }

    /**
     * Request the runtime permissions
     */
    private void requestRuntimePermissions() {
        AppLog.info(TAG, "requestPermissions GET_ACCOUNTS");
        // Must match the case handled in onRequestPermissionsResult, or the result is logged as
        // invalid and ignored.
        int requestCode = 102;
        String[] permissions = Constants.REQUIRED_PERMISSIONS;
        // Asks for the whole required list, not just the missing ones.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Request overlay permission
     */
    public void requestOverlayPermission() {
        AppLog.info(TAG, "requestOverlayPermission for " + getPackageName());
        // Opens the system overlay-permission screen for this package; the user's return arrives
        // in onActivityResult with code 101.
        Intent overlaySettings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(overlaySettings, 101);
    }

    /**
     * Picks the request type checkRuntimePermissions will use next. If the system would no longer
     * show a rationale for any denied permission, the next attempt sends the user to app settings.
     * Otherwise it shows the rationale dialog. For example, with denied permissions A and B, where
     * A returns true and B false, the loop stops at B and stores GOTO_APP_SETTINGS.
     */
    private void handleDeniedPermissions(final List<String> deniedPermissions) {
        boolean accessSettings = false;
        SettingsManager.PermissionRequestType permReqSet =
                SettingsManager.PermissionRequestType.SHOW_RATIONALE;
        for (String permission : deniedPermissions) {
            if (!shouldShowRequestPermissionRationale(permission)) {
                accessSettings = true;
                break;
            }
        }
        if (accessSettings) {
            permReqSet = SettingsManager.PermissionRequestType.GOTO_APP_SETTINGS;
        }
        settings.setPermissionRequestType(permReqSet);
    }

    /**
     * Checks for ActiveDialogs And show appropriate Alert dialog required for
     * informing user about necessary permissions needed .Responsible for
     * creating the alert dialog with appropriate message ,buttons .
     *
     * @param type_ {@link Constants.ALERT_DIALOGS} : the type of alert to be
     *            shown to user
     */
    private void showAlertDialog(final Constants.ALERT_DIALOGS type_) {
        // Asking again for the type already on screen does nothing; any other type first dismisses
        // the dialog currently showing.
        if (activeDialog == null || activeDialog != type_) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            AppLog.debug(TAG, "showAlertDialog type=" + type_);

            String msg_tag = ""; // holds string msg used by various alerts
            AlertDialog.Builder builder = new AlertDialog.Builder(GameListActivity.this,
                    R.style.gamelive_dialog);

            // Negative listener, set button and its click listener
            builder.setNegativeButton(getString(R.string.DREAM_GLS_BUTTON_CANCEL_10),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            AppLog.debug(TAG, "AlertDialog cancelled");
                            // close alert as no further interaction happen
                            dialog.cancel();
                            // Clearing the type lets the same dialog be shown again on a later
                            // request.
                            activeDialog = null;
                        }
                    });
            // on dismiss of alert
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(final DialogInterface dialog) {
                    AppLog.debug(TAG, "AlertDialog dimissed");
                    // A newer dialog that replaced this one keeps its type.
                    if (dialog == alertDialog) {
                        activeDialog = null;
                    }
                }
            });

            // Messages to be set according to type
            switch (type_) {
                // Both permission dialogs share a view built by PermissionUtil from the message
                // and the required permission list; they differ in text and in what OK does.
                case RATIONALE_REQUEST: {
                    msg_tag = getString(R.string.DREAM_GLS_POP_YOU_NEED_TO_ALLOW_THESE_PERMISSIONS_TO_USE_GAME_LIVE);
                    builder.setView(PermissionUtil.createPermissionRationaleView(msg_tag,
                            GameListActivity.this, Constants.REQUIRED_PERMISSIONS));
                    builder.setCancelable(true)
                            .setPositiveButton(getString(R.string.DREAM_GLS_BUTTON_OK_10),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(final DialogInterface dialog,
                                                final int id) {
                                            // OK asks the system again with code 102, so the grant
                                            // result goes back through onRequestPermissionsResult.
                                            requestRuntimePermissions();
                                            dialog.cancel();
                                            activeDialog = null;
                                        }
                                    });
                    break;
                }

                case SETTINGS_APPINFO: {
                    msg_tag = getString(R.string.DREAM_GLS_POP_ALLOW_THE_FOLLOWING_PERMISSIONS_IN_SETTINGS_C);
                    builder.setView(PermissionUtil.createPermissionRationaleView(msg_tag,
                            GameListActivity.this, Constants.REQUIRED_PERMISSIONS));
                    builder.setCancelable(true)
                            .setPositiveButton(getString(R.string.DREAM_GLS_BUTTON_OK_10),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(final DialogInterface dialog,
                                                final int id) {
                                            // Opens this package's app details screen in system
                                            // settings, where the permissions can be granted by
                                            // hand.
                                            Intent appInfo = new Intent();
                                            appInfo.setAction(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            appInfo.setData(Uri.fromParts("package",
                                                    getPackageName(), null));
                                            startActivity(appInfo);
                                            dialog.cancel();
                                            activeDialog = null;
                                        }
                                    });
                    break;

                }
                // An unhandled type still gets a dialog built, with only the Cancel button and no
                // custom view.
                default: {
                    AppLog.error(TAG, "Invalid info!!!");
                    break;
                }
            }

            alertDialog = builder.create();

            // Recorded before show, so a repeat call for this type is ignored while the dialog is
            // up.
            activeDialog = type_;
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.drawable_rounded_dialog);
            alertDialog.show();

            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);

            final double DIALOG_WIDTH = 280.0;

            // UiUtil.dpToPx converts the fixed 280 dp width for this device's display.
            int dialogWidthInDp = UiUtil.dpToPx(this, DIALOG_WIDTH);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // copyFrom keeps the window's existing attributes, so only the width changes; it is
            // applied after show.
            lp.copyFrom(alertDialog.getWindow().getAttributes());
            lp.width = dialogWidthInDp;

            alertDialog.getWindow().setAttributes(lp);
        }

    }

    // Close the profile tray first if it is open
    @Override
    public void onBackPressed() {
        View profilePanel = findViewById(R.id.rl_profile_main_view);
        // A visible tray is closed and the screen stays; only when no tray is open does back leave
        // the activity. The null check covers a layout without the panel.
        if (profilePanel != null && profilePanel.getVisibility() == View.VISIBLE) {
            hideProfileTray();
        }
        else {
            super.onBackPressed();
        }
        // Logged on every back press, whether it closed the tray or left the screen.
        AnalyticsEvents.logEventWithValue("301", AnalyticsEvents.eventId1030);
    }

    /**
     * Tints the given drawable with the gamelist_icon_tint_dark colour; the update methods use it
     * for the off and unselected states.
     */
    public Drawable getTintedDrawable(int resID) {
        return BitmapUtil.getTintedDrawable(this, resID, R.color.gamelist_icon_tint_dark);
    }
}
