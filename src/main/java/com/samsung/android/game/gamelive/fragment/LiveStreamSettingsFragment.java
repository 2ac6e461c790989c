/*
 * Builds and drives the live-streaming settings screen: onCreateView inflates the layout, labels
 * each row, hides channel rows for servers the device does not enable and trims their divider
 * lines, then sets up the hidden quality spinner, binds the click and toggle listeners and paints
 * the current state. Settings live in the SettingsManager instance and in SettingData. loadData,
 * called from onResume, copies them into cached fields such as mProfileSource, mAudioSource,
 * mPercent and mImagePath, and updateCurrentLayout pushes those fields back onto the radio
 * buttons, the size seek bar and the profile icon. User actions write to the stores and to the
 * cached fields together, so views and storage stay in step. Account rows and the profile editor
 * hand off to other fragments, the contact picker, or the inherited image-selection helpers.
 */
package com.samsung.android.game.gamelive.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.ContactPickerActivity;
import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;
import com.samsung.android.game.gamelive.bigdata.BigData;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.model.SettingData;
import com.samsung.android.game.gamelive.utility.CommonRoundIcon;
import com.samsung.android.game.gamelive.utility.UiUtil;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.samsung.android.game.gamelive.utility.MediaRecorderOptions;
import com.samsung.android.game.gamelive.utility.PermissionUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.ThemeUtil;
import com.samsung.android.game.gamelive.utility.Util;
import com.samsung.android.game.libwrapper.HoverPopupWindowWrapper;
import com.samsung.android.game.libwrapper.SeekBarWrapper;
import com.samsung.android.game.libwrapper.ViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen fragment. mRootView, mActivity, imgLoader, postDelayed, isExistSettingImage,
 * mTempImagePath and the image helpers used below are not declared here and come in through
 * ImageSelectorFragment.
 */
public class LiveStreamSettingsFragment extends ImageSelectorFragment {

    private static final String TAG = "GameLive-LiveStreamSettingsFragment";
    private LinearLayout mProfileSourceHeader;
    private LinearLayout mResolution;
    private boolean mAfterSetResolution;
    private boolean mAfterSetBitrate;
    /**
     * True when the user has a custom profile photo. It decides whether setProfileImage loads
     * mImagePath and which item list the edit dialog offers.
     */
    private boolean mIsProfileImageEnable;
    private boolean mAfterSetChat;
    private LinearLayout mNoneLayout;
    private RadioButton mNoneRadioButton;
    private LinearLayout mChatLayout;
    private LinearLayout mChatSettingsHeader;
    private LinearLayout mProfileSize;
    private SeekBar mProfile_seek_bar;
    private CommonRoundIcon mProfileIcon;
    private FrameLayout mSeekbarLayout;
    /**
     * Base profile icon size in dp. It is converted once to pixels in mRecordDefault, and mPercent
     * then scales that pixel size.
     */
    private static int DEFAULT_PROFILE_IMAGE_SIZE = 54;
    private Switch mToggleSwitch, mChatSwitch, mToggleAudioOnOff;
    private LinearLayout mSNSTwitter, mSNSFacebook, mSNSMessage, mSNSsettingsHeader, mAutoSave, mAudioOnOff;
    /**
     * Non-null only while the profile edit dialog is open. The edit click checks it to avoid
     * stacking a second dialog, and the dialog's onDismiss resets it.
     */
    private CommonDialogFragment selectProfieDialog = null;

    /**
     * Profile size as a percent of mRecordDefault. The seek bar mapping turns progress 0..50 into
     * 75..100 and progress above 50 into values above 100, up to 175 at progress 100.
     */
    private int mPercent;
    /**
     * Path of the chosen profile photo. loadData fills it only when a custom image is enabled, and
     * the remove item in the dialog sets it to null.
     */
    private String mImagePath;
    private SettingsManager mSharedPref;

    private LinearLayout mChannelYoutube, mChannelSettingsHeader, mFacebook, mTwitch, mIqiyi;
    /**
     * Holds an ordinal of Constants.PROFILE_SOURCE, not the enum itself, so every check compares
     * against .ordinal().
     */
    private int mProfileSource;
    /**
     * Holds an ordinal of Constants.AUDIO_SOURCE; it is compared the same way as mProfileSource.
     */
    private int mAudioSource;
    /**
     * Pixel size of DEFAULT_PROFILE_IMAGE_SIZE at the current density. It is the 100 percent
     * reference for both resize methods and the target size for profile image loading.
     */
    private int mRecordDefault;
    private LinearLayout mVideoHeader;
    private LinearLayout mGeneralSettingsHeader;
    private TextView mMaxFileSize;
    private Spinner mResolutionSpinner;
    private ArrayAdapter<String> mResolutionAdapter;
    private LinearLayout mProfileImageLayout, mMicrophoneLayout, mGameAudioLayout, mGameAudioWithMicrophoneLayout;
    private LinearLayout mFrontCameraLayout;
    private RadioButton mProfileImageRadioButton, mMicrophoneRadioButton, mGameAudioWithMicrophoneRadioButton,
            mGameAudioRadioButton;
    private RadioButton mFrontCameraRadioButton;
    private LinearLayout mAudioSourceHeader;
    private FrameLayout mProfileIconLayout;
    private ImageView mProfileEdit;
    private View mProfileSeekBarCenterImage;
    private LinearLayout mLockRecents;
    private LinearLayout mNoAlert;
    private static final int CONTACT_PICKER_RESULT = 1001;
    /**
     * Read once in the constructor. It gates the auto-save switch, the row's alpha and click
     * behaviour, and whether the switch listener is attached.
     */
    private boolean mIsLocalVideoSaveSupported;
    public static final int SIZE_LIMIT_GB = 4;

    /**
     * The local-save capability is sampled here, before any view exists, so later changes on the
     * device are not seen until the fragment is recreated.
     */
    public LiveStreamSettingsFragment() {
        mAfterSetResolution = false;
        mAfterSetBitrate = false;
        mAfterSetChat = false;
        mIsLocalVideoSaveSupported = DeviceUtil.isVideoSaveToDeviceSupported();
    }

    /**
     * The id must resolve to a LinearLayout inside mRootView, so call it only after onCreateView
     * has inflated the layout.
     */
    public void hideLineDivider(int lineId) {
        ((LinearLayout) mRootView.findViewById(lineId)).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without a parent container there is nothing to attach to, so no view is built and none
        // of the fields below are set.
        if (container == null) {
            return null;
        }

        // Analytics is set up before anything else, because onCreateView ends with a sendSALog
        // call.
        BigData.initBigData(getmActivity().getApplication());
        // The base class setup runs but its returned view is not used. This fragment's own layout
        // is inflated next into mRootView, which the rest of the class reads.
        super.onCreateView(inflater, container, savedInstanceState);
        mSharedPref = SettingsManager.getInstance(getActivity());
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        mRootView = inflater.inflate(R.layout.fragment_live_stream_settings, container,
                false);

        // The list of enabled servers decides which channel rows stay visible and how the dividers
        // between them are trimmed below.
        List<Constants.STREAM_SERVER> streamingServerList = DeviceUtil.getEnabledStreamServers(getmActivity().getApplicationContext());
        mChannelSettingsHeader = (LinearLayout) mRootView.findViewById(R.id.subheader_channel_settings);
        ((TextView) mChannelSettingsHeader.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_HEADER_CHANNELS);

        mIqiyi = (LinearLayout) mRootView.findViewById(R.id.lin_iqiyi);
        ((TextView) mIqiyi.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_IQIYI);
        // Each channel row that the device does not enable is hidden together with its divider.
        // The Twitch row below hides no divider.
        if (!streamingServerList.contains(Constants.STREAM_SERVER.IQIYI)) {
            mIqiyi.setVisibility(View.GONE);
            hideLineDivider(R.id.line_divider_iqiyi);
        }

        mChannelYoutube = (LinearLayout) mRootView.findViewById(R.id.lin_youtube);
        ((TextView) mChannelYoutube.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_YOUTUBE);
        if (!streamingServerList.contains(Constants.STREAM_SERVER.YOUTUBE)) {
            mChannelYoutube.setVisibility(View.GONE);
            hideLineDivider(R.id.line_divider_youtube);
        }
        mFacebook = (LinearLayout) mRootView.findViewById(R.id.lin_facebook_channel);
        ((TextView) mFacebook.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_FACEBOOK);
        if (!streamingServerList.contains(Constants.STREAM_SERVER.FACEBOOK)) {
            mFacebook.setVisibility(View.GONE);
            hideLineDivider(R.id.line_divider_facebook_channel);
        }
        mTwitch = (LinearLayout) mRootView.findViewById(R.id.lin_twitch);
        ((TextView) mTwitch.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_TWITCH);
        if (!streamingServerList.contains(Constants.STREAM_SERVER.TWITCH)) {
            mTwitch.setVisibility(View.GONE);
        }

        // Last Item should not contain divider line
        if (streamingServerList.size() == 1) {
            // With a single enabled server, every divider is removed. For example, a list holding
            // only YOUTUBE hides all three dividers even though only the YouTube row is visible.
            hideLineDivider(R.id.line_divider_iqiyi);
            hideLineDivider(R.id.line_divider_youtube);
            hideLineDivider(R.id.line_divider_facebook_channel);
        } else if (streamingServerList.size() == 2) {
            // With two servers, the first listed one in this order keeps its divider and the rest
            // are hidden. For example, {IQIYI, TWITCH} keeps the iQIYI divider above Twitch, while
            // {YOUTUBE, FACEBOOK} keeps only the YouTube divider.
            if (streamingServerList.contains(Constants.STREAM_SERVER.IQIYI)) {
                hideLineDivider(R.id.line_divider_youtube);
                hideLineDivider(R.id.line_divider_facebook_channel);
            } else if (streamingServerList.contains(Constants.STREAM_SERVER.YOUTUBE)) {
                hideLineDivider(R.id.line_divider_iqiyi);
                hideLineDivider(R.id.line_divider_facebook_channel);
            } else if (streamingServerList.contains(Constants.STREAM_SERVER.FACEBOOK)) {
                hideLineDivider(R.id.line_divider_iqiyi);
                hideLineDivider(R.id.line_divider_youtube);
            }
        } else if (streamingServerList.size() == 3) {
            // Three servers without Twitch means Facebook is the last visible row, so its divider
            // goes. With Twitch present, the dividers set above are left as they are.
            if (!streamingServerList.contains(Constants.STREAM_SERVER.TWITCH)) {
                hideLineDivider(R.id.line_divider_facebook_channel);
            }
        }

        mSNSsettingsHeader = (LinearLayout) mRootView.findViewById(R.id.subheader_sns_settings);
        ((TextView) mSNSsettingsHeader.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_HEADER_SHARING);

        mSNSFacebook = (LinearLayout) mRootView.findViewById(R.id.lin_facebook);
        ((TextView) mSNSFacebook.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_FACEBOOK);
        // The sharing row shows the stored Facebook account name as its summary. When getAccount
        // returns null, the summary line is hidden instead.
        if (mSharedPref.getAccount(Constants.STREAM_SERVER.FACEBOOK) != null) {
            ((TextView) mSNSFacebook.findViewById(R.id.tv_summary)).setText(mSharedPref.getAccount(Constants.STREAM_SERVER.FACEBOOK));
        } else {
            ((TextView) mSNSFacebook.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
        }

        mSNSTwitter = (LinearLayout) mRootView.findViewById(R.id.lin_twitter);
        ((TextView) mSNSTwitter.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_TWITTER);
        // The Twitter summary needs both a logged-in account and the Twitter setting switched on;
        // otherwise the line is hidden.
        if (SettingData.isTwitterLoggedInAlready(getActivity()) && SettingData.isTwitterSettingOn(getActivity())) {
            ((TextView) mSNSTwitter.findViewById(R.id.tv_summary)).setText(SettingData.getTwitterAccountName(getActivity()));
        } else {
            ((TextView) mSNSTwitter.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
        }

        mSNSMessage = (LinearLayout) mRootView.findViewById(R.id.lin_message);
        ((TextView) mSNSMessage.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_MESSAGES);
        // When iQIYI is the only enabled server, the Facebook and Twitter sharing rows and their
        // dividers are hidden, leaving Messages.
        if (streamingServerList.size() == 1 && streamingServerList.contains(Constants.STREAM_SERVER.IQIYI)) {
            mSNSFacebook.setVisibility(View.GONE);
            hideLineDivider(R.id.line_divider_facebook);

            mSNSTwitter.setVisibility(View.GONE);
            hideLineDivider(R.id.line_divider_twitter);
        }

        mProfileSourceHeader = (LinearLayout) mRootView.findViewById(R.id.subheader_profile_source);
        ((TextView) mProfileSourceHeader.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_HEADER_PROFILE);

        // Each profile option row holds its own radio button under the shared id R.id.radio. The
        // three buttons are not grouped, so the click handlers below keep them exclusive by hand.
        mProfileImageLayout = (LinearLayout) mRootView.findViewById(R.id.linear_image);
        mProfileImageRadioButton = (RadioButton) mProfileImageLayout.findViewById(R.id.radio);
        ((TextView) mProfileImageLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_OPT_PROFILE_PHOTO_ABB);
        ((TextView) mProfileImageLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_SHOW_YOUR_PROFILE_PHOTO_WHILE_YOURE_LIVE_STREAMING);
        // set Secondary color
        ThemeUtil.setTextColorToColorSecondary(getmActivity(), mProfileImageLayout.findViewById(R.id.tv_summary), true);

        mFrontCameraLayout = (LinearLayout) mRootView.findViewById(R.id.linear_front_camera);
        mFrontCameraRadioButton = (RadioButton) mFrontCameraLayout.findViewById(R.id.radio);
        ((TextView) mFrontCameraLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_OPT_PROFILE_VIDEO_ABB);
        ((TextView) mFrontCameraLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_USE_THE_FRONT_CAMERA_TO_RECORD_YOURSELF_DURING_LIVE_STREAMS);
        // set Secondary color
        ThemeUtil.setTextColorToColorSecondary(getmActivity(), mFrontCameraLayout.findViewById(R.id.tv_summary), true);

        mNoneLayout = (LinearLayout) mRootView.findViewById(R.id.linear_profile_none);
        mNoneRadioButton = (RadioButton) mNoneLayout.findViewById(R.id.radio);
        ((TextView) mNoneLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_OPT_HIDE_PROFILE_ABB);
        ((TextView) mNoneLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_LIVE_STREAM_AS_A_GUEST);
        // set Secondary color
        ThemeUtil.setTextColorToColorSecondary(getmActivity(), mNoneLayout.findViewById(R.id.tv_summary), true);

        mProfileSize = (LinearLayout) mRootView.findViewById(R.id.linear_profile_size);
        // The container row is not focusable, so focus goes to the seek bar and the edit icon
        // inside it.
        mProfileSize.setFocusable(false);
        mProfileIcon = (CommonRoundIcon) mProfileSize.findViewById(R.id.setting_profile_size_icon);
        mProfileEdit = (ImageView) mProfileSize.findViewById(R.id.setting_profile_edit);
        // This reference is looked up again in setProfileSeekBar; both lookups find the same view
        // in mProfileSize.
        mProfile_seek_bar = (SeekBar) mProfileSize.findViewById(R.id.setting_seekbar);

        // Set seekbar line color
        ThemeUtil.setBackGroundColorToColorPrimaryDark(getmActivity().getApplicationContext(), mProfileSize.findViewById(R.id.left_line), true);
        ThemeUtil.setBackGroundColorToColorPrimaryDark(getmActivity().getApplicationContext(), mProfileSize.findViewById(R.id.center_line), true);
        ThemeUtil.setBackGroundColorToColorPrimaryDark(getmActivity().getApplicationContext(), mProfileSize.findViewById(R.id.right_line), true);

        // The seek bar's fluid effect is enabled only when ThemeUtil reports no theme active.
        SeekBarWrapper mProfile_seek_bar_wrapper = SeekBarWrapper.create(getmActivity().getApplicationContext(), mProfile_seek_bar);
        if (!ThemeUtil.isThemeOn(getmActivity())) {
            mProfile_seek_bar_wrapper.setFluidEnabled(true);
        } else {
            mProfile_seek_bar_wrapper.setFluidEnabled(false);
        }

        mSeekbarLayout = (FrameLayout) mProfileSize.findViewById(R.id.seekbar_layout);
        // For example, if dpToPx turned 54 dp into 162 px, a 150 percent size would draw the icon
        // at 243 px.
        mRecordDefault = UiUtil.dpToPx(getmActivity(), DEFAULT_PROFILE_IMAGE_SIZE);

        mAudioSourceHeader = (LinearLayout) mRootView.findViewById(R.id.subheader_audio_source);
        ((TextView) mAudioSourceHeader.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_HEADER_AUDIO);

        mAudioOnOff = (LinearLayout) mRootView.findViewById(R.id.audio_on_off);
        ((TextView) mAudioOnOff.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_HEADER_AUDIO);
        // The switch being checked means audio is on. The listener in bindListener stores the
        // inverse as the muted flag.
        mToggleAudioOnOff = (Switch) mAudioOnOff.findViewById(R.id.switch_object);

        mMicrophoneLayout = (LinearLayout) mRootView.findViewById(R.id.linear_microphone);
        mMicrophoneRadioButton = (RadioButton) mMicrophoneLayout.findViewById(R.id.radio);
        ((TextView) mMicrophoneLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_OPT_MICROPHONE_ABB);
        ((TextView) mMicrophoneLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_USE_THE_MICROPHONE_TO_INCLUDE_EXTERNAL_SOUNDS_IN_YOUR_STREAM);
        // set Secondary color
        ThemeUtil.setTextColorToColorSecondary(getmActivity(), mMicrophoneLayout.findViewById(R.id.tv_summary), true);

        mGameAudioLayout = (LinearLayout) mRootView.findViewById(R.id.linear_game_audio);
        mGameAudioRadioButton = (RadioButton) mGameAudioLayout.findViewById(R.id.radio);
        ((TextView) mGameAudioLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_OPT_GAME_AUDIO_ABB);
        ((TextView) mGameAudioLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_INCLUDE_SYSTEM_SOUNDS_IN_YOUR_LIVE_STREAMS);
        // set Secondary color
        ThemeUtil.setTextColorToColorSecondary(getmActivity(), mGameAudioLayout.findViewById(R.id.tv_summary), true);

        mGameAudioWithMicrophoneLayout = (LinearLayout) mRootView.findViewById(R.id.linear_microphonewithgameaudio);
        mGameAudioWithMicrophoneRadioButton = (RadioButton) mGameAudioWithMicrophoneLayout.findViewById(R.id.radio);
        ((TextView) mGameAudioWithMicrophoneLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_OPT_MICROPHONE_AND_GAME_AUDIO_ABB);
        ((TextView) mGameAudioWithMicrophoneLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_INCLUDE_SYSTEM_SOUNDS_AND_EXTERNAL_NOISE_RECORDED_BY_THE_MICROPHONE_IN_YOUR_LIVE_STREAMS);
        // set Secondary color
        ThemeUtil.setTextColorToColorSecondary(getmActivity(), mGameAudioWithMicrophoneLayout.findViewById(R.id.tv_summary), true);

        mVideoHeader = (LinearLayout) mRootView.findViewById(R.id.subheader_video);
        ((TextView) mVideoHeader.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_HEADER_VIDEO);

        mAutoSave = (LinearLayout) mRootView.findViewById(R.id.lin_auto_save);
        ((TextView) mAutoSave.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_OPT_SAVE_TO_PHONE);
        ((TextView) mAutoSave.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_SAVE_STREAMS_TO_GALLERY_WHEN_THEY_END);
        // On devices without local save, the switch is disabled and the row is dimmed to 0.37
        // alpha. Taps on the row then show a toast from bindListener.
        mToggleSwitch = (Switch) mAutoSave.findViewById(R.id.switch_object);
        mToggleSwitch.setEnabled(mIsLocalVideoSaveSupported);
        mAutoSave.setAlpha(mIsLocalVideoSaveSupported ? 1.0f : 0.37f);

        mMaxFileSize = (TextView) mRootView.findViewById(R.id.linear_max_file_size);
        String maxString = String.format(getString(R.string.DREAM_GLS_BODY_YOU_CAN_STREAM_VIDEOS_OF_UP_TO_4_GB_MSG));
        mMaxFileSize.setText(maxString);
        // set Secondary color
        ThemeUtil.setTextColorToColorSecondary(getmActivity(), mMaxFileSize, true);

        // The quality row shows the current level as its summary. setResolution fills that text
        // from the spinner's selection.
        mResolution = (LinearLayout) mRootView.findViewById(R.id.linear_resolution);
        String mResolutionTitle = getmActivity().getApplicationContext().getString(R.string.DREAM_GLS_TMBODY_QUALITY);
        ((TextView) mResolution.findViewById(R.id.tv_title)).setText(mResolutionTitle);
        // set Primarycolor
        ThemeUtil.setTextColorToColorPrimaryDark(getmActivity(), mResolution.findViewById(R.id.tv_summary), false);
        // The row's own click sound is turned off because bindListener forwards its click to the
        // hidden spinner.
        mResolution.setSoundEffectsEnabled(false);
        mResolutionSpinner = (Spinner) mRootView.findViewById(R.id.spinner_resolution);

        mChatSettingsHeader = (LinearLayout) mRootView.findViewById(R.id.subheader_chat_lines);
        ((TextView) mChatSettingsHeader.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_HEADER_CHAT);

        mChatLayout = (LinearLayout) mRootView.findViewById(R.id.lin_chat);
        TextView chatTitle = (TextView) mChatLayout.findViewById(R.id.tv_title);
        chatTitle.setText(getmActivity().getApplicationContext().getString(R.string.DREAM_GLS_TMBODY_TEXT_DISPLAY));
        TextView chatDescription = (TextView) mChatLayout.findViewById(R.id.tv_summary);
        chatDescription.setText(getmActivity().getApplicationContext().getString(R.string.MIDS_GLS_TMBODY_CHAT_DESCRIPTION));

        mChatSwitch = (Switch) mChatLayout.findViewById(R.id.switch_object);
        // The initial state is set before bindListener attaches the change listener, so this
        // restore writes nothing back to SettingsManager.
        mChatSwitch.setChecked(mSharedPref.isChatEnabled());

        // The order matters. initResolution needs mResolutionSpinner and mSharedPref, bindListener
        // needs every row found above, and updateCurrentLayout paints from the cached fields.
        // Those fields hold defaults until loadData runs in onResume.
        initResolution();
        bindListener();
        updateCurrentLayout();

        BigData.sendSALog("005");
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fresh values are read from storage first, so the image handling and the layout update
        // below work on current data.
        loadData();
        // Set through the inherited image-selection flow after the user picks or shoots a photo.
        // The temporary path is adopted as the profile image and saved, and the flag is cleared so
        // the same result is applied only once.
        if (isExistSettingImage) {
            mImagePath = mTempImagePath;
            mIsProfileImageEnable = true;
            setProfileImage();
            isExistSettingImage = false;

            // A null or empty path skips saving, but the icon has already been refreshed by
            // setProfileImage above.
            if (mImagePath != null && !mImagePath.equals("")) {
                saveImage(mImagePath);
            }
        }
        Context mContext = getmActivity().getApplicationContext();
        // The activity title joins two localized strings with a single space.
        getmActivity().setTitle(mContext.getString(R.string.DREAM_GLS_HEADER_GAME_LIVE) + " " + mContext.getString(R.string.DREAM_GLS_OPT_SETTINGS_ABB));
        updateCurrentLayout();
        BigData.sendSALog("005");

        // Accounts are validated again after loadData, and the summaries of channels that no
        // longer have an account are hidden. loadData is what shows them when an account exists.
        Util.validateYoutubeAccounts(getContext());
        // Reset youtube if invalid
        if (mSharedPref.getAccount(Constants.STREAM_SERVER.YOUTUBE) == null) {
            ((TextView) mChannelYoutube.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
        }

        if (mSharedPref.getAccount(Constants.STREAM_SERVER.TWITCH) == null) {
            ((TextView) mTwitch.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
        }

        if (mSharedPref.getAccount(Constants.STREAM_SERVER.IQIYI) == null) {
            ((TextView) mIqiyi.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
        }

        if (mSharedPref.getAccount(Constants.STREAM_SERVER.FACEBOOK) == null) {
            ((TextView) mFacebook.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
        }
    }

    /**
     * Only re-applies the radio buttons from the cached ordinals and reads no preferences itself.
     * loadData must run first for the values to be current.
     */
    void updateCurrentStatusFromSharedPreference()
    {
        setProfileSource();
        setAudioSource();
    }

    /**
     * Wires every row. Account rows log an event and then navigate after a 300 ms delay through
     * the inherited postDelayed. Option rows update storage at once.
     */
    void bindListener() {
        mSNSMessage.setOnClickListener(new SettingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                BigData.sendSALog("005", "3007");
                // Only the permissions still denied are passed on. The contact picker opens only
                // when the activity's checkAndRequestPermissions returns true; otherwise this
                // click does nothing further.
                String[] reqPermissions = PermissionUtil.getDeniedPermissions(getmActivity(), PermissionUtil.getSmsAccountPermissions());
                if (((GameLiveSettingsActivity) getmActivity()).checkAndRequestPermissions(reqPermissions)) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent phonebookIntent = new Intent(getContext(), ContactPickerActivity.class);
                            // The boolean extra and the current share list let the picker start
                            // with the already selected contacts.
                            phonebookIntent.putExtra("com.samsung.android.game.gamelive.settings", true);
                            ArrayList<String> mContactList = SettingData.getShareListForPickerPreference(getActivity());
                            phonebookIntent.putStringArrayListExtra("existingContactList", mContactList);
                            startActivity(phonebookIntent);
                        }
                    }, 300);
                }
            }
        });

        // The sharing Facebook row opens a different fragment than the Facebook channel row
        // further down.
        mSNSFacebook.setOnClickListener(new SettingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                BigData.sendSALog("005", "3005");
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((GameLiveSettingsActivity) mActivity).
                                showFragment("FRAGMENT_FACEBOOK_ACCOUNT");
                    }
                }, 300);
            }
        });

        mSNSTwitter.setOnClickListener(new SettingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                BigData.sendSALog("005", "3006");
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((GameLiveSettingsActivity) mActivity).
                                showFragment("FRAGMENT_TWITTER_ACCOUNT");
                    }
                }, 300);
            }
        });

        mChannelYoutube.setOnClickListener(new SettingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                BigData.sendSALog("005", "3001");
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((GameLiveSettingsActivity) mActivity).
                                showFragment("FRAGMENT_YOUTUBE_ACCOUNT");
                    }
                }, 300);
            }
        });

        mIqiyi.setOnClickListener(new SettingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                BigData.sendSALog("005", "3025");
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((GameLiveSettingsActivity) mActivity).
                                showFragment("FRAGMENT_IQIYI_ACCOUNT");
                    }
                }, 300);
            }
        });

        // The Facebook channel row is separate from the sharing row bound above and uses its own
        // fragment tag and event id.
        mFacebook.setOnClickListener(new SettingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                BigData.sendSALog("005", "3004");
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((GameLiveSettingsActivity) mActivity).
                                showFragment("FRAGMENT_FACEBOOK_CHANNEL_ACCOUNT");
                    }
                }, 300);
            }
        });

        mTwitch.setOnClickListener(new SettingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                BigData.sendSALog("005", "3002");
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((GameLiveSettingsActivity) mActivity).
                                showFragment("FRAGMENT_TWITCH_ACCOUNT");
                    }
                }, 300);
            }
        });

        // Profile-source rows handle their own clicks. The radio buttons inside only reflect the
        // state that the onClick methods set.
        mFrontCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickProfileSourceCamera();
                BigData.sendSALog("005", "3010");
            }
        });

        mProfileImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickProfileSourceImage();
                BigData.sendSALog("005", "3008");
            }
        });

        mNoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickProfileSourceNone();
                BigData.sendSALog("005", "3009");
            }
        });

        // A tap on the row is turned into a tap on the switch, so the checked-change listener
        // below stays the only place that writes the setting.
        mAudioOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToggleAudioOnOff.performClick();
            }
        });

        // Stored as a muted flag, so a checked switch saves false. loadData's setChecked also
        // reaches this listener and writes back the same value.
        mToggleAudioOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSharedPref.setAudioMuted(!isChecked);
            }
        });

        mMicrophoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onClickMicrophone();
                BigData.sendSALog("005", "3011");
            }
        });

        mGameAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onClickGameAudio();
                BigData.sendSALog("005", "3012");
            }
        });

        mGameAudioWithMicrophoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onClickGameAudioWithMicrophone();
                BigData.sendSALog("005", "3013");
            }
        });

        // The spinner is invisible, and this row click is what opens its dropdown.
        mResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mResolutionSpinner.performClick();
            }
        });

        // The whole row forwards to the switch, the same way the audio row does.
        mChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChatSwitch.performClick();
            }
        });

        mChatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSharedPref.setChatEnabled(isChecked);
            }
        });

        // The row toggles the switch only when local save is supported. Otherwise it explains with
        // a toast, since the switch itself is disabled.
        mAutoSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsLocalVideoSaveSupported) {
                    mToggleSwitch.performClick();
                } else {
                    Util.showToast(getContext(), getString(R.string.MIDS_GLS_FEATURE_NOT_AVAILABLE));
                }
            }
        });

        // The listener is attached only on supported devices, so loadData's setChecked stores
        // nothing on the others.
        if (mIsLocalVideoSaveSupported) {
            mToggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingData.setAutoSaveState(getActivity(), isChecked);
                }
            });
        }
    }

    /**
     * mSharedPref is assigned in onCreateView, so the guard skips calls made before the view
     * exists. This method and its two siblings set all three radio buttons, cache the ordinal,
     * persist the enum and refresh the icon.
     */
    void onClickProfileSourceCamera() {
        if (mSharedPref != null) {
            mFrontCameraRadioButton.setChecked(true);
            mProfileImageRadioButton.setChecked(false);
            mNoneRadioButton.setChecked(false);
            mProfileSource = Constants.PROFILE_SOURCE.CAMERA.ordinal();
            mSharedPref.setProfileSource(Constants.PROFILE_SOURCE.CAMERA);
            setProfileImage();
        }
    }

    void onClickProfileSourceImage() {
        if (mSharedPref != null) {
            mFrontCameraRadioButton.setChecked(false);
            mProfileImageRadioButton.setChecked(true);
            mNoneRadioButton.setChecked(false);
            mProfileSource = Constants.PROFILE_SOURCE.PROFILE_IMAGE.ordinal();
            mSharedPref.setProfileSource(Constants.PROFILE_SOURCE.PROFILE_IMAGE);
            setProfileImage();
        }
    }

    void onClickProfileSourceNone() {
        if (mSharedPref != null) {
            mFrontCameraRadioButton.setChecked(false);
            mProfileImageRadioButton.setChecked(false);
            mNoneRadioButton.setChecked(true);
            mProfileSource = Constants.PROFILE_SOURCE.NO_PROFILE.ordinal();
            mSharedPref.setProfileSource(Constants.PROFILE_SOURCE.NO_PROFILE);
            setProfileImage();
        }
    }

    /**
     * Audio choices follow the same pattern as the profile choices but change no other view.
     */
    void onClickMicrophone() {
        if (mSharedPref != null) {
            mGameAudioRadioButton.setChecked(false);
            mMicrophoneRadioButton.setChecked(true);
            mGameAudioWithMicrophoneRadioButton.setChecked(false);

            mAudioSource = Constants.AUDIO_SOURCE.AUDIO_MIC.ordinal();
            mSharedPref.setAudioSource(Constants.AUDIO_SOURCE.AUDIO_MIC);
        }
    }

    void onClickGameAudio() {
        if (mSharedPref != null) {
            mGameAudioRadioButton.setChecked(true);
            mMicrophoneRadioButton.setChecked(false);
            mGameAudioWithMicrophoneRadioButton.setChecked(false);

            mAudioSource = Constants.AUDIO_SOURCE.AUDIO_GAME_SOUND.ordinal();
            mSharedPref.setAudioSource(Constants.AUDIO_SOURCE.AUDIO_GAME_SOUND);
        }
    }

    void onClickGameAudioWithMicrophone() {
        if (mSharedPref != null) {
            mGameAudioRadioButton.setChecked(false);
            mMicrophoneRadioButton.setChecked(false);
            mGameAudioWithMicrophoneRadioButton.setChecked(true);

            mAudioSource = Constants.AUDIO_SOURCE.AUDIO_BOTH.ordinal();
            mSharedPref.setAudioSource(Constants.AUDIO_SOURCE.AUDIO_BOTH);
        }
    }
    /**
     * Labels are added in descending quality. The spinner position is used both as an index into
     * Resolution.values() and as a match for getMediaQuality().ordinal(), so this order must stay
     * aligned with that enum's order.
     */
    public void initResolution() {
        Context mContext = getmActivity().getApplicationContext();

        mResolutionAdapter = new ArrayAdapter<String>(
                mContext,
                R.layout.spinner_dropdown_item);

        mResolutionAdapter.add(MediaRecorderOptions.Resolution.RES_1080p_1920x1080.getLabel(mContext));
        mResolutionAdapter.add(MediaRecorderOptions.Resolution.RES_720p_1280x720.getLabel(mContext));
        mResolutionAdapter.add(MediaRecorderOptions.Resolution.RES_540p_960x540.getLabel(mContext));
        mResolutionAdapter.add(MediaRecorderOptions.Resolution.RES_480p_854x480.getLabel(mContext));

        // The spinner is never shown directly. It only supplies the dropdown that the quality row
        // opens.
        mResolutionSpinner.setVisibility(View.INVISIBLE);
        mResolutionSpinner.setAdapter(mResolutionAdapter);

        if (mSharedPref != null) {
            // The stored quality's ordinal picks the initial position; for example, a stored 720p
            // entry selects position 1.
            mResolutionSpinner.setSelection(mSharedPref.getMediaQuality().ordinal());
        }
        // setResolution is reached only from this callback, so the row summary is filled when the
        // spinner reports a selection.
        mResolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                mSharedPref.setMediaQuality(MediaRecorderOptions.Resolution.values()[position]);
                setResolution(position);
                // The logged position is one-based; for example, position 2 is sent as 3.
                BigData.sendSALog("005", "3015", Integer.toString(position + 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Maps positions 0 to 3 onto the four quality names in the same descending order as the
     * adapter.
     */
    private void setResolution(final int checkedValue) {

        String mValue = null;
        switch (checkedValue) {
            case 0:
                mValue = getActivity().getString(R.string.DREAM_GLS_OPT_ULTRA_ABB);
                break;
            case 1:
                mValue = getActivity().getString(R.string.DREAM_GLS_OPT_HIGH_ABB);
                break;
            case 2:
                mValue = getActivity().getString(R.string.DREAM_GLS_OPT_MEDIUM_ABB);
                break;
            case 3:
                mValue = getActivity().getString(R.string.DREAM_GLS_OPT_LOW_ABB);
                break;
            // Any other position leaves mValue null, which clears the summary text.
            default:
                break;
        }
        TextView resSummary = (TextView) mResolution.findViewById(R.id.tv_summary);
        resSummary.setText(mValue);
    }

    /**
     * Exactly one button ends up checked, as long as mProfileSource holds one of the three
     * ordinals.
     */
    private void setProfileSource() {
        mFrontCameraRadioButton.setChecked(mProfileSource == Constants.PROFILE_SOURCE.CAMERA.ordinal());
        mProfileImageRadioButton.setChecked(mProfileSource == Constants.PROFILE_SOURCE.PROFILE_IMAGE.ordinal());
        mNoneRadioButton.setChecked(mProfileSource == Constants.PROFILE_SOURCE.NO_PROFILE.ordinal());
    }

    /**
     * Exactly one button ends up checked when mAudioSource holds one of the three audio ordinals.
     */
    private void setAudioSource() {
        mMicrophoneRadioButton.setChecked(mAudioSource == Constants.AUDIO_SOURCE.AUDIO_MIC.ordinal());
        mGameAudioRadioButton.setChecked(mAudioSource == Constants.AUDIO_SOURCE.AUDIO_GAME_SOUND.ordinal());
        mGameAudioWithMicrophoneRadioButton.setChecked(mAudioSource == Constants.AUDIO_SOURCE.AUDIO_BOTH.ordinal());
    }

    /**
     * This method also assigns mProfileIconLayout, which resizeToProfileEditIcon reads, so it must
     * run before any resize. On the first call no listener is attached yet when setProgress runs.
     * On later calls the previous listener is still in place, so setProgress also stores the size
     * again.
     */
    private void setProfileSeekBar() {
         if (getmActivity() != null) {
            mProfileIconLayout = (FrameLayout) mProfileSize.findViewById(R.id.setting_profile_size_layout);
            mProfile_seek_bar = (SeekBar) mProfileSize.findViewById(R.id.setting_seekbar);

            // For example, a stored 100 percent becomes progress 50, the midpoint.
            int progress = getPercentToProgress(mPercent);
            mProfile_seek_bar.setProgress(progress);
            mProfile_seek_bar.setOnSeekBarChangeListener(mSeekBarListener);
            resizeProfileImages(progress);
        }
    }

    /**
     * Fires for both user drags and programmatic setProgress. Each change converts progress to
     * percent, saves it, and resizes the icon and its frame.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mPercent = getProgressToPercent(progress);
            SettingData.setUserProfileSize(getmActivity().getApplicationContext(), mPercent);
            resizeToProfileImage(mPercent);
            resizeToProfileEditIcon(mPercent);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Logs the raw progress value, not the percent.
        public void onStopTrackingTouch(SeekBar seekBar) {
            BigData.sendSALog("005", "3008",
                    Integer.toString(seekBar.getProgress()));
        }
    };

    /**
     * Used when the stored size is first applied. It scales the same two views the listener
     * updates.
     */
    private void resizeProfileImages(int progress) {
        int percent = getProgressToPercent(progress);
        resizeToProfileImage(percent);
        resizeToProfileEditIcon(percent);
    }

    /**
     * For example, with mRecordDefault at 162 px and 75 percent, the frame becomes 162*75/100 =
     * 121 px square; integer division drops the fraction.
     */
    private void resizeToProfileEditIcon(int percent) {
        android.view.ViewGroup.LayoutParams params = mProfileIconLayout.getLayoutParams();
        params.width = mRecordDefault * percent / 100;
        params.height = mRecordDefault * percent / 100;
        mProfileIconLayout.setLayoutParams(params);
        mProfileIconLayout.invalidate();
    }

    /**
     * The resulting pixel width is also saved as the profile view size through SettingsManager, so
     * each change is persisted.
     */
    private void resizeToProfileImage(int percent) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mProfileIcon.getLayoutParams();
        params.width = mRecordDefault * percent / 100;
        params.height = mRecordDefault * percent / 100;
        SettingsManager.getInstance(getContext()).setProfileViewSize(params.width);
        mProfileIcon.setLayoutParams(params);
        mProfileIcon.invalidate();
    }

    /**
     * Two linear pieces meet at 100 percent = progress 50. For example, 75 gives 0, 88 gives 26,
     * 130 gives (30*50/75)+50 = 70, and 175 gives 100.
     */
    private int getPercentToProgress(int percent) {
        int progress;
        if (percent <= 100) {
            progress = ((percent - 75) * 50 / 25);
        } else {
            progress = ((percent - 100) * 50 / 75) + 50;
        }
        return progress;
    }

    /**
     * The inverse of getPercentToProgress, with integer division. For example, 26 gives 88 and 70
     * gives 130, while odd progress below 50 rounds down, so 25 gives 87, which maps back to 24.
     */
    private int getProgressToPercent(int progress) {
        int percent;
        if (progress <= 50) {
            percent = (progress / 2) + 75;
        } else {
            percent = ((progress - 50) * 75 / 50) + 100;
        }
        return percent;
    }

    /**
     * Switches the icon, edit button and seek bar according to the cached profile source. Any
     * other ordinal leaves them as they are.
     */
    private void setProfileImage() {
        if (getmActivity() != null) {

            // hover popup wrapper
            ViewWrapper mProfileEditWrapper = ViewWrapper.create(getContext(), mProfileEdit);

            // In camera mode, the edit icon is hidden and cannot be used, but the size can still
            // be changed.
            if (mProfileSource == Constants.PROFILE_SOURCE.CAMERA.ordinal()) {
                imgLoader.loadImage(null, mProfileIcon,
                        R.drawable.gamehome_settings_profile_front_camera, true, true, 23);
                mProfileEdit.setEnabled(false);
                mProfileEdit.setFocusable(false);
                mProfileEdit.setVisibility(View.INVISIBLE);
                mProfile_seek_bar.setEnabled(true);
                mProfile_seek_bar.setFocusable(true);
            } else if (mProfileSource == Constants.PROFILE_SOURCE.NO_PROFILE.ordinal()) {
                imgLoader.loadImage(null, mProfileIcon,
                        R.drawable.gamehome_settings_profile, true, true, 23);
                mProfileEdit.setEnabled(false);
                mProfileEdit.setFocusable(false);
                mProfileEdit.setVisibility(View.VISIBLE);
                mProfileEdit.setFocusable(false);
                mProfile_seek_bar.setEnabled(false);
                mProfile_seek_bar.setFocusable(false);

                //Set Hover Off
                mProfileEditWrapper.setHoverPopupType(HoverPopupWindowWrapper.TYPE_NONE);
            } else if (mProfileSource == Constants.PROFILE_SOURCE.PROFILE_IMAGE.ordinal()) {
                // The saved photo is used only when enabled and loadable. A null drawable, or no
                // custom image, falls back to the default profile drawable.
                if (mIsProfileImageEnable) {
                    Drawable imageDrawable = null;
                    imageDrawable = imgLoader.loadImage(mImagePath, true, mRecordDefault);
                    if (imageDrawable != null) {
                        mProfileIcon.setImageDrawable(imgLoader.loadImage(mImagePath, true, mRecordDefault));
                    } else {
                        mProfileIcon.setImageDrawable(getResources().getDrawable(R.drawable.gamehome_settings_profile, null));
                    }
                } else {
                    mProfileIcon.setImageDrawable(getResources().getDrawable(R.drawable.gamehome_settings_profile, null));
                }
                // Only in this mode are both the edit icon and the size seek bar usable.
                mProfileEdit.setEnabled(true);
                mProfileEdit.setFocusable(true);
                mProfileEdit.setVisibility(View.VISIBLE);
                mProfileEdit.setFocusable(true);
                mProfile_seek_bar.setEnabled(true);
                mProfile_seek_bar.setFocusable(true);

                // Set Hover On
                mProfileEditWrapper.setHoverPopupType(HoverPopupWindowWrapper.TYPE_TOOLTIP);

                // Hover text
                if (mProfileEditWrapper.getHoverPopup(true) != null) {
                    // The popup is fetched again to set its text, and only when the wrapper
                    // returns one.
                    mProfileEditWrapper.getHoverPopup(true).setContent(getString(R.string.DREAM_GLS_HEADER_SET_PROFILE_IMAGE));
                }
                // The click listener is replaced each time this mode is painted. It opens the
                // dialog only after the storage and camera permissions are granted and no dialog
                // is already open.
                mProfileEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] reqPermissions = PermissionUtil.getDeniedPermissions(getmActivity(), PermissionUtil.getStorageCameraPermissions());
                        if (((GameLiveSettingsActivity) getmActivity()).checkAndRequestPermissions(reqPermissions)) {
                            if (selectProfieDialog == null) {
                                selectProfieDialog = new CommonDialogFragment(getmActivity());
                                selectProfieDialog.setTitle(R.string.DREAM_GLS_HEADER_SET_PROFILE_IMAGE);
                                // The item list is fixed when the dialog is built. A user with a
                                // custom photo gets the list that the code treats as having a
                                // third, reset entry.
                                if (!mIsProfileImageEnable) {
                                    selectProfieDialog.setItems(R.array.set_profile_image_normal_array);
                                } else {
                                    selectProfieDialog.setItems(R.array.set_profile_image_plus_default_array);
                                }
                                selectProfieDialog.setResponse(new CommonDialogFragment.DialogResponse() {

                                    @Override
                                    public void positivePressed(DialogFragment dialog) {
                                    }

                                    @Override
                                    public void negativePressed(DialogFragment dialog) {
                                    }

                                    @Override
                                    public void neutralPressed(DialogFragment dialog) {
                                    }

                                    @Override
                                    public void itemClicked(DialogFragment dialog, int index) {
                                        switch (index) {
                                            // Items 0 and 1 first configure the inherited image
                                            // selector with the icon view and the default
                                            // drawable, then start the gallery or camera flow.
                                            // onResume applies the result.
                                            case 0:
                                                setImage(mProfileIcon, 600, 600, 1, 1, R.drawable.gamehome_settings_profile, false, null);
                                                getImageFromGallery();
                                                selectProfieDialog.dismiss();
                                                break;
                                            case 1:
                                                setImage(mProfileIcon, 600, 600, 1, 1, R.drawable.gamehome_settings_profile, false, null);
                                                getImageFromCamera();
                                                selectProfieDialog.dismiss();
                                                break;
                                            // Reset: clears any pending result, stores that no
                                            // custom image is enabled, shows the default drawable
                                            // and forgets the path.
                                            case 2:
                                                isExistSettingImage = false;
                                                mIsProfileImageEnable = false;
                                                SettingData.setUserProfileImageEnable(getmActivity().getApplicationContext(), mIsProfileImageEnable);
                                                mProfileIcon.setImageDrawable(getResources().getDrawable(R.drawable.gamehome_settings_profile, null));
                                                mImagePath = null;
                                                selectProfieDialog.dismiss();
                                                break;
                                            default:
                                                break;
                                        }
                                        // Every item click is logged with a one-based index,
                                        // including indexes that fall to default.
                                        BigData.sendSALog("005", "3008", Integer.toString(index + 1));
                                    }

                                    @Override
                                    public void onCancel(DialogFragment dialog) {
                                    }

                                    @Override
                                    public void onDismiss(DialogFragment dialog) {
                                        // Clearing the reference here is what lets the edit icon
                                        // open the dialog again.
                                        selectProfieDialog = null;
                                    }
                                });
                                // The dialog is shown without a tag, so the null check on
                                // selectProfieDialog is the only guard against duplicates.
                                selectProfieDialog.show(getFragmentManager(), null);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Refreshes every cached field and summary from storage, but only while attached to an
     * activity. It does not repaint the radio buttons or the icon; updateCurrentLayout does that.
     */
    void loadData() {
        if (getmActivity() != null) {
            Context context = getmActivity().getApplicationContext();

            // On supported devices, setChecked reaches the auto-save listener, which writes the
            // same state back.
            mToggleSwitch.setChecked(SettingData.getAutoSaveState(getActivity()));

            // The profile size, image flag and both source ordinals are copied from storage into
            // the fields that updateCurrentLayout reads.
            mPercent = SettingData.getUserProfileSize(context);
            mIsProfileImageEnable = SettingData.getUserProfileImageEnable(context);
            mProfileSource = mSharedPref.getProfileSource().ordinal();
            mAudioSource = mSharedPref.getAudioSource().ordinal();

            // When no custom image is enabled, mImagePath keeps whatever value it already held.
            if (mIsProfileImageEnable) {
                mImagePath = SettingData.getUserProfileImage(getmActivity().getApplicationContext());
            }
            // Each channel summary is shown with its account name, or hidden when getAccount
            // returns null after validation.
            Util.validateYoutubeAccounts(getContext());
            if (mSharedPref.getAccount(Constants.STREAM_SERVER.YOUTUBE) != null) {
                ((TextView) mChannelYoutube.findViewById(R.id.tv_summary)).setVisibility(View.VISIBLE);
                ((TextView) mChannelYoutube.findViewById(R.id.tv_summary)).setText(mSharedPref.getAccount(Constants.STREAM_SERVER.YOUTUBE));
            } else {
                ((TextView) mChannelYoutube.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
            }
            if (mSharedPref.getAccount(Constants.STREAM_SERVER.TWITCH) != null) {
                ((TextView) mTwitch.findViewById(R.id.tv_summary)).setVisibility(View.VISIBLE);
                ((TextView) mTwitch.findViewById(R.id.tv_summary)).setText(mSharedPref.getAccount(Constants.STREAM_SERVER.TWITCH));
            } else {
                ((TextView) mTwitch.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
            }
            if (mSharedPref.getAccount(Constants.STREAM_SERVER.IQIYI) != null) {
                ((TextView) mIqiyi.findViewById(R.id.tv_summary)).setVisibility(View.VISIBLE);
                ((TextView) mIqiyi.findViewById(R.id.tv_summary)).setText(mSharedPref.getAccount(Constants.STREAM_SERVER.IQIYI));
            } else {
                ((TextView) mIqiyi.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
            }
            if (mSharedPref.getAccount(Constants.STREAM_SERVER.FACEBOOK) != null) {
                ((TextView) mFacebook.findViewById(R.id.tv_summary)).setVisibility(View.VISIBLE);
                ((TextView) mFacebook.findViewById(R.id.tv_summary)).setText(mSharedPref.getAccount(Constants.STREAM_SERVER.FACEBOOK));
            } else {
                ((TextView) mFacebook.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
            }

            ArrayList<String> mContactList = new ArrayList<String>();
            mContactList = SettingData.getShareListForPickerPreference(getActivity());

            // A null or empty list hides the summary. Otherwise the formatted string receives the
            // count; for example, three stored contacts pass 3.
            if (mContactList != null && !(mContactList.size() < 1)) {
                ((TextView) mSNSMessage.findViewById(R.id.tv_summary)).setVisibility(View.VISIBLE);
                ((TextView) mSNSMessage.findViewById(R.id.tv_summary)).setText(getString(R.string.DREAM_GLS_SBODY_PD_CONTACTS_SELECTED, mContactList.size()));
            } else {
                ((TextView) mSNSMessage.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
            }
            mSNSMessage.invalidate();
            // Stored as muted, shown as on; for example, a muted flag of true leaves the switch
            // unchecked.
            mToggleAudioOnOff.setChecked(!mSharedPref.isAudioMuted());
        }


    }

    /**
     * Repaints from the cached fields. setProfileSeekBar runs before setProfileImage and both
     * resolves the icon frame and applies the stored size.
     */
    void updateCurrentLayout() {
        setProfileSource();
        setAudioSource();
        setProfileSeekBar();
        setProfileImage();
    }

    /**
     * A state set made of one empty array matches every view state, so the list resolves to the
     * single given color whatever the state.
     */
    private ColorStateList colorToColorStateList(int color) {
        // Empty set first and set color for as a default state
        final int[][] EMPTY = new int[][]{new int[0]};
        return new ColorStateList(EMPTY, new int[]{color});
    }
}
