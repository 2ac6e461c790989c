/*
 * Builds and runs a settings screen for live streaming. onCreateView inflates one layout, fills
 * the titles and summaries for the channel, sharing, profile, audio, video, moment and chat rows,
 * hides rows for servers the device does not report as enabled, and wires listeners through
 * setClickListeners. Each change the user makes is written straight to SettingsManager or AppPrefs
 * from a click or checked-change listener, so there is no separate save step. onResume reloads
 * stored values into fields such as profileSourceOrdinal and profileSizeProgress through
 * loadSettings, then refreshProfileSettings pushes those fields back into the radios, seek bar and
 * profile icon. Views bound only under a condition, such as the three audio-source rows and the
 * moment rows, stay null otherwise, and the listeners that touch them are attached only under that
 * same condition.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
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

import com.ixdeno.gamecastlib.GameCastDefine;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.activity.ContactPickerActivity;
import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.fragment.CommonDialogFragment;
import com.samsung.android.game.gamelive.toolkit.ToolkitSatelite;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.CommonRoundIcon;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.MediaRecorderOptions;
import com.samsung.android.game.gamelive.utility.PermissionUtil;
import com.samsung.android.game.gamelive.utility.SeekBarScale;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.ThemeColorUtil;
import com.samsung.android.game.gamelive.utility.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on its superclass chain for contentView, imageLoader, activity, hasImageFile, imagePath,
 * getHostActivity, postDelayedTask and the image-picking calls, none of which are declared in this
 * class.
 */
public class LiveStreamSettingsFragment extends ImageSelectorFragment {

    /**
     * Edge length in dp of the profile icon and its frame at 100 percent; onCreateView converts it
     * once to pixels in profileBaseSize.
     */
    private static int defaultProfileSizeDp = 54;
    /**
     * Minimum height in dp for the YouTube channel row when it has no summary line; it is
     * converted to normalRowHeight and applied only in loadSettings.
     */
    private static float normalRowHeightDp = 46.5f;
    /**
     * Minimum height in dp for the YouTube channel row while its account summary is shown; it is
     * converted to summaryRowHeight.
     */
    private static float summaryRowHeightDp = 58.5f;
    /* Whether the system audio source is supported on this device. */
    private static boolean systemAudioEnabled = false;

    // Seekbar progress in percentage
    private int profileSizeProgress;
    // set base width
    private int profileBaseSize;

    /**
     * Null until onCreateView calls getInstance; the select methods do nothing while it is null.
     */
    private SettingsManager settingsManager;
    /**
     * Path of the chosen profile photo. loadSettings reads it from AppPrefs only when
     * hasProfileImage is true, onResume replaces it from imagePath, and the reset item in the
     * image dialog sets it to null.
     */
    private String profileImagePath;
    /**
     * Cached ordinal of the selected Constants.PROFILE_SOURCE, which updateProfileSourceRadios and
     * updateProfileIcon compare against; each select method writes both this field and the stored
     * setting.
     */
    private int profileSourceOrdinal;
    /**
     * Cached ordinal of the selected Constants.AUDIO_SOURCE, compared by updateAudioSourceRadios
     * and written together with the stored source by each audio select method.
     */
    private int audioSourceOrdinal;

    /**
     * Whether a custom profile image is in use. loadSettings reads it from AppPrefs, onResume sets
     * it when it takes a new image, and the dialog's reset item clears it. It also decides which
     * item array the profile image dialog shows.
     */
    private boolean hasProfileImage;

    /**
     * Channel rows open an account fragment when clicked; the sharing rows (facebookLayout,
     * twitterLayout, messageLayout) follow. Each row's tv_summary child shows the signed-in
     * account or the contact count, or is set to GONE.
     */
    private LinearLayout iqiyiLayout;
    private LinearLayout youtubeLayout;
    private LinearLayout facebookChannelLayout;
    private LinearLayout twitchLayout;
    private LinearLayout facebookLayout;
    private LinearLayout twitterLayout;
    private LinearLayout messageLayout;

    /**
     * Profile source rows, each holding a RadioButton found by com.sec.lvb.R.id.radio;
     * profileSizeLayout holds the icon, the edit icon and the size seek bar.
     */
    private LinearLayout profileImageLayout;
    private LinearLayout frontCameraLayout;
    private LinearLayout noProfileLayout;
    private LinearLayout profileSizeLayout;
    private LinearLayout audioOnOffLayout;
    /**
     * micLayout, gameAudioLayout and micGameAudioLayout are bound only when systemAudioEnabled is
     * true and stay null otherwise.
     */
    private LinearLayout micLayout;
    private LinearLayout gameAudioLayout;
    private LinearLayout micGameAudioLayout;
    private LinearLayout autoSaveLayout;
    private LinearLayout momentLayout;
    /**
     * momentTimerLayout ends up pointing at the timer row, not the moment header, because
     * onCreateView assigns it twice; it, momentQualityLayout and both moment spinners are bound
     * only for the BUTTON4 button type.
     */
    private LinearLayout momentTimerLayout;
    private LinearLayout momentQualityLayout;
    private LinearLayout resolutionLayout;

    private LinearLayout chatLayout;
    private LinearLayout improveGameLiveLayout;

    /**
     * The radios sit in separate rows rather than in a RadioGroup, so the select methods set all
     * three each time to leave only one checked.
     */
    private RadioButton cameraRadio;
    private RadioButton profileImageRadio;
    private RadioButton noProfileRadio;
    private RadioButton micRadio;
    private RadioButton gameAudioRadio;
    private RadioButton micGameAudioRadio;

    private LinearLayout channelsHeaderLayout;
    private LinearLayout sharingHeaderLayout;
    private LinearLayout profileHeaderLayout;
    private LinearLayout audioHeaderLayout;
    private LinearLayout videoHeaderLayout;
    private LinearLayout chatHeaderLayout;

    /**
     * Each switch stores its own value in its OnCheckedChangeListener; the row around it forwards
     * clicks to performClick, so a row tap and a switch tap take the same path.
     */
    private Switch autoSaveSwitch;
    private Switch micSwitch;
    private Switch chatSwitch;
    private Switch improveGameLiveSwitch;

    /**
     * These spinners are kept INVISIBLE and opened from their row through performClick; the chosen
     * entry is shown in the row's tv_summary instead.
     */
    private Spinner momentTimerSpinner;
    private Spinner momentQualitySpinner;
    private Spinner resolutionSpinner;

    private ArrayAdapter<String> resolutionAdapter;
    private ArrayAdapter<String> timerAdapter;
    private ArrayAdapter<String> qualityAdapter;

    /**
     * Non-null only while a profile image dialog exists; onDismiss resets it so the next tap
     * builds a fresh dialog.
     */
    private CommonDialogFragment profileImageDialog;

    /**
     * profileIcon must sit in a FrameLayout, because resizeProfileIcon casts its layout params to
     * FrameLayout.LayoutParams.
     */
    private CommonRoundIcon profileIcon;
    private ImageView profileEditIcon;
    /**
     * Assigned only in initProfileSizeSeekBar. resizeProfileFrame dereferences it, so no resize
     * may happen before that method has run; the method attaches the size listener only after
     * binding it.
     */
    private FrameLayout profileSizeFrame;
    private SeekBar profileSizeSeekBar;

    /**
     * One listener shared by the three audio-source rows, which branches on the id of the clicked
     * view.
     */
    private View.OnClickListener viewClickListener;

    /**
     * ServiceManager instance whose getButtonType decides whether the moment settings are shown,
     * filled and wired.
     */
    private ServiceManager liveConfig;
    /**
     * Message under the save-to-phone row that states the maximum file size.
     */
    private TextView maxFileSizeText;

    /**
     * Pixel heights derived from normalRowHeightDp and summaryRowHeightDp; both are zero until
     * onCreateView computes them.
     */
    private int normalRowHeight;
    private int summaryRowHeight;

    /**
     * Constructor
     */
    public LiveStreamSettingsFragment() {
        // Recomputes the static flag on every construction, so the value from the latest instance
        // applies to all instances. When the device check fails, the flag is false and audio
        // source support is not queried.
        synchronized (this) {
            if (SamsungDevice.isSamsungDevice()) {
                systemAudioEnabled = DeviceUtil.isAudioSourceSupported(GameCastDefine.AudioSource.SYSTEM);
            } else {
                systemAudioEnabled = false;
            }
        }
    }

    /**
     * Looks the view up under the inflated contentView and sets it to GONE. contentView must
     * already be inflated, and the id must resolve to a LinearLayout or the cast fails.
     */
    public void hideLayout(int layoutId) {
        ((LinearLayout) contentView.findViewById(layoutId)).setVisibility(View.GONE);
    }

    /**
     * Binds every view field, fills static texts, applies the device and channel rules, then
     * builds the spinners, attaches listeners and refreshes the profile views, in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = null;
        // With a null container the method returns null and no view field is bound; onResume and
        // loadSettings dereference those fields, so the fragment needs a container.
        if (container == null) {
            // Without a container there is no view to create.
            result = null;
        } else {
            // Analytics is initialized before the logEvent call at the end of this method and
            // before any listener can log.
            AnalyticsEvents.init(getHostActivity().getApplication());
            // The superclass result is discarded; this class inflates its own layout into
            // contentView just below.
            super.onCreateView(inflater, container, savedInstanceState);

            settingsManager = SettingsManager.getInstance(getActivity());

            // Inflated with attachToRoot false, so the returned view is attached to container by
            // the framework, not here.
            contentView = inflater.inflate(R.layout.fragment_live_stream_settings, container, false);
            liveConfig = ServiceManager.getInstance(getContext());

            /*
             * It returns the list of
             * available channel supported
             * by device
             */
            List<Constants.STREAM_SERVER> listOfSupportedChannel = DeviceUtil.getEnabledStreamServers(getHostActivity().getApplicationContext());

            /**
             * Channels settings
             */
            channelsHeaderLayout = (LinearLayout) contentView.findViewById(R.id.subheader_channel_settings);
            ((TextView) channelsHeaderLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_HEADER_CHANNELS);

            // Each channel row gets its title and is hidden together with its divider when the
            // enabled-server list lacks that server.
            iqiyiLayout = (LinearLayout) contentView.findViewById(R.id.lin_iqiyi);
            ((TextView) iqiyiLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_IQIYI);
            /*
             * Hide Sattings for Iqiyi
             * If device does not support
             * iqiyi channel
             */
            if (!listOfSupportedChannel.contains(Constants.STREAM_SERVER.IQIYI)) {
                iqiyiLayout.setVisibility(View.GONE);
                hideLayout(R.id.line_divider_iqiyi);
            }


            youtubeLayout = (LinearLayout) contentView.findViewById(R.id.lin_youtube);
            ((TextView) youtubeLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_YOUTUBE);
            /*
             * Hide Sattings for Youtube
             * If device does not support
             * Youtube channel
             */

            if (!listOfSupportedChannel.contains(Constants.STREAM_SERVER.YOUTUBE)) {
                youtubeLayout.setVisibility(View.GONE);
                hideLayout(R.id.line_divider_youtube);
            }
            facebookChannelLayout = (LinearLayout) contentView.findViewById(R.id.lin_facebook_channel);
            ((TextView) facebookChannelLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_FACEBOOK);
            /*
             * Hide Sattings for Facebook
             * If device does not
             * support Facebook channel
             */

            if (!listOfSupportedChannel.contains(Constants.STREAM_SERVER.FACEBOOK)) {
                facebookChannelLayout.setVisibility(View.GONE);
                hideLayout(R.id.line_divider_facebook_channel);
            }

            twitchLayout = (LinearLayout) contentView.findViewById(R.id.lin_twitch);
            ((TextView) twitchLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_TWITCH);
            /*
             * Hide Sattings for Twitch
             * If device does not
             * support Twitch channel
             */

            if (!listOfSupportedChannel.contains(Constants.STREAM_SERVER.TWITCH)) {
                // Only the Twitch row is hidden; no divider id is handled for Twitch anywhere in
                // this method.
                twitchLayout.setVisibility(View.GONE);
            }

            // Hide the dividers that are not needed for the supported channels
            if (listOfSupportedChannel.size() == 1) {
                // With a single enabled server, the IQIYI, YouTube and Facebook channel dividers
                // are all hidden.
                hideLayout(R.id.line_divider_iqiyi);
                hideLayout(R.id.line_divider_youtube);
                hideLayout(R.id.line_divider_facebook_channel);
            } else if (listOfSupportedChannel.size() == 2) {
                // With two servers, the first match in the order IQIYI, YOUTUBE, FACEBOOK keeps
                // its divider and the other two are hidden. Example: {YOUTUBE, TWITCH} fails the
                // IQIYI test, matches YOUTUBE, and hides the IQIYI and Facebook channel dividers,
                // leaving only the YouTube divider.
                if (listOfSupportedChannel.contains(Constants.STREAM_SERVER.IQIYI)) {
                    hideLayout(R.id.line_divider_youtube);
                    hideLayout(R.id.line_divider_facebook_channel);
                } else if (listOfSupportedChannel.contains(Constants.STREAM_SERVER.YOUTUBE)) {
                    hideLayout(R.id.line_divider_iqiyi);
                    hideLayout(R.id.line_divider_facebook_channel);

                } else if (listOfSupportedChannel.contains(Constants.STREAM_SERVER.FACEBOOK)) {
                    hideLayout(R.id.line_divider_iqiyi);
                    hideLayout(R.id.line_divider_youtube);
                }
            } else if (listOfSupportedChannel.size() == 3) {
                // With three servers, the Facebook channel divider is also hidden when Twitch is
                // the one missing; any other trio keeps the dividers set by the per-server checks
                // above. Lists of any other size get no extra hiding here.
                if (!listOfSupportedChannel.contains(Constants.STREAM_SERVER.TWITCH)) {
                    hideLayout(R.id.line_divider_facebook_channel);
                }
            }


            /**
             * SNS settings
             */
            sharingHeaderLayout = (LinearLayout) contentView.findViewById(R.id.subheader_sns_settings);
            ((TextView) sharingHeaderLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_HEADER_SHARING);

            facebookLayout = (LinearLayout) contentView.findViewById(R.id.lin_facebook);
            ((TextView) facebookLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_FACEBOOK);
            // The Facebook sharing row shows the stored Facebook account only when one exists and
            // isFacebookSignedIn also holds; otherwise its summary line is set to GONE.
            final String facebookServerSummary = getServerSummary(Constants.STREAM_SERVER.FACEBOOK);
            if (facebookServerSummary != null && settingsManager.isFacebookSignedIn(getActivity())) {
                ((TextView) facebookLayout.findViewById(R.id.tv_summary)).setText(facebookServerSummary);

            } else {
                facebookLayout.findViewById(R.id.tv_summary).setVisibility(View.GONE);

            }

            twitterLayout = (LinearLayout) contentView.findViewById(R.id.lin_twitter);
            ((TextView) twitterLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_TWITTER);
            // The Twitter row shows the stored username only when both the logged-in flag and the
            // has-account flag are set.
            if (AppPrefs.isTwitterLoggedIn(getActivity()) && AppPrefs.hasTwitterAccount(getActivity())) {
                ((TextView) twitterLayout.findViewById(R.id.tv_summary)).setText(AppPrefs.getTwitterUsername(getActivity()));
            } else {
                ((TextView) twitterLayout.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
            }


            messageLayout = (LinearLayout) contentView.findViewById(R.id.lin_message);
            ((TextView) messageLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_MESSAGES);

            // When IQIYI is the only enabled server, the Facebook and Twitter sharing rows and
            // their dividers are hidden, so Messages stays as the only sharing row.
            if (listOfSupportedChannel.size() == 1 && listOfSupportedChannel.contains(Constants.STREAM_SERVER.IQIYI)) {
                facebookLayout.setVisibility(View.GONE);
                hideLayout(R.id.line_divider_facebook);
                twitterLayout.setVisibility(View.GONE);
                hideLayout(R.id.line_divider_twitter);
            }

            /**
             *  Profile settings
             */
            profileHeaderLayout = (LinearLayout) contentView.findViewById(R.id.subheader_profile_source);
            ((TextView) profileHeaderLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_HEADER_PROFILE);

            profileImageLayout = (LinearLayout) contentView.findViewById(R.id.linear_image);
            // The radio id comes from the com.sec.lvb R class, not this app's R; the same id is
            // used in every profile and audio row.
            profileImageRadio = (RadioButton) profileImageLayout.findViewById(com.sec.lvb.R.id.radio);
            ((TextView) profileImageLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_OPT_PROFILE_PHOTO_ABB);
            ((TextView) profileImageLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_SHOW_YOUR_PROFILE_PHOTO_WHILE_YOURE_LIVE_STREAMING);
            ThemeColorUtil.setSummaryTextColor(getHostActivity(), profileImageLayout.findViewById(R.id.tv_summary), true);

            frontCameraLayout = (LinearLayout) contentView.findViewById(R.id.linear_front_camera);
            cameraRadio = (RadioButton) frontCameraLayout.findViewById(com.sec.lvb.R.id.radio);
            ((TextView) frontCameraLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_OPT_PROFILE_VIDEO_ABB);
            ((TextView) frontCameraLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_USE_THE_FRONT_CAMERA_TO_RECORD_YOURSELF_DURING_LIVE_STREAMS);
            ThemeColorUtil.setSummaryTextColor(getHostActivity(), frontCameraLayout.findViewById(R.id.tv_summary), true);

            noProfileLayout = (LinearLayout) contentView.findViewById(R.id.linear_profile_none);
            noProfileRadio = (RadioButton) noProfileLayout.findViewById(com.sec.lvb.R.id.radio);
            ((TextView) noProfileLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_OPT_HIDE_PROFILE_ABB);
            ((TextView) noProfileLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_LIVE_STREAM_AS_A_GUEST);
            ThemeColorUtil.setSummaryTextColor(getHostActivity(), noProfileLayout.findViewById(R.id.tv_summary), true);

            // The row itself is made non-focusable; updateProfileIcon sets the focusability of the
            // seek bar and edit icon inside it according to the profile source.
            profileSizeLayout = (LinearLayout) contentView.findViewById(R.id.linear_profile_size);
            profileSizeLayout.setFocusable(false);
            profileIcon = (CommonRoundIcon) profileSizeLayout.findViewById(R.id.setting_profile_size_icon);
            profileEditIcon = (ImageView) profileSizeLayout.findViewById(R.id.setting_profile_edit);
            // The same seek bar view that initProfileSizeSeekBar looks up again.
            profileSizeSeekBar = (SeekBar) profileSizeLayout.findViewById(R.id.setting_seekbar);

            ThemeColorUtil.setDividerColor(getHostActivity().getApplicationContext(), profileSizeLayout.findViewById(R.id.left_line), true);
            ThemeColorUtil.setDividerColor(getHostActivity().getApplicationContext(), profileSizeLayout.findViewById(R.id.center_line), true);
            ThemeColorUtil.setDividerColor(getHostActivity().getApplicationContext(), profileSizeLayout.findViewById(R.id.right_line), true);
            // FluidSeekBarCompat wraps the profile size seek bar. The choice below is made once
            // per view creation and is not revisited on resume.
            FluidSeekBarCompat fluidSeekBarCompat = FluidSeekBarCompat.create(getHostActivity().getApplicationContext(),profileSizeSeekBar);
            if (!ThemeColorUtil.isThemeActive(getHostActivity())) {
                fluidSeekBarCompat.setFluidEnabled(true);
            } else {
                fluidSeekBarCompat.setFluidEnabled(false);
            }

            //Disable fluid effect if Themecolor is applied.

            // set base width
            profileBaseSize = UiUtil.dpToPx(getHostActivity(), defaultProfileSizeDp);
            // Pixel sizes are derived once per view creation; profileBaseSize is the icon edge at
            // 100 percent and the base for every resize.
            normalRowHeight = UiUtil.dpToPx(getHostActivity(), normalRowHeightDp);
            summaryRowHeight = UiUtil.dpToPx(getHostActivity(), summaryRowHeightDp);

            /**
             *  Settings BindAudioSource
             */
            audioHeaderLayout = (LinearLayout) contentView.findViewById(R.id.subheader_audio_source);
            ((TextView) audioHeaderLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_HEADER_AUDIO);
            // The switch row is titled Audio when the source radios are offered, or Microphone
            // when the microphone is the only source.
            audioOnOffLayout = (LinearLayout) contentView.findViewById(R.id.audio_on_off);
            //Accessibility for Microphone switch
            int bindtitle = systemAudioEnabled ? R.string.DREAM_GLS_HEADER_AUDIO : R.string.DREAM_GLS_OPT_MICROPHONE_ABB;
            ((TextView) audioOnOffLayout.findViewById(R.id.tv_title)).setText(bindtitle);
            micSwitch = (Switch) audioOnOffLayout.findViewById(R.id.switch_object);
            // With system audio supported, the three source rows are bound here; setClickListeners
            // later gives them the shared viewClickListener.
            if (systemAudioEnabled) {
                micLayout = (LinearLayout) contentView.findViewById(R.id.linear_microphone);
                micRadio = (RadioButton) micLayout.findViewById(com.sec.lvb.R.id.radio);
                ((TextView) micLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_OPT_MICROPHONE_ABB);
                ((TextView) micLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_USE_THE_MICROPHONE_TO_INCLUDE_EXTERNAL_SOUNDS_IN_YOUR_STREAM);
                ThemeColorUtil.setSummaryTextColor(getHostActivity(), micLayout.findViewById(R.id.tv_summary), true);

                gameAudioLayout = (LinearLayout) contentView.findViewById(R.id.linear_game_audio);
                ((TextView) gameAudioLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_OPT_GAME_AUDIO_ABB);
                ((TextView) gameAudioLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_INCLUDE_SYSTEM_SOUNDS_IN_YOUR_LIVE_STREAMS);

                micGameAudioLayout = (LinearLayout) contentView.findViewById(R.id.linear_microphonewithgameaudio);
                ((TextView) micGameAudioLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_OPT_MICROPHONE_AND_GAME_AUDIO_ABB);
                ((TextView) micGameAudioLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_INCLUDE_SYSTEM_SOUNDS_AND_EXTERNAL_NOISE_RECORDED_BY_THE_MICROPHONE_IN_YOUR_LIVE_STREAMS);

                gameAudioRadio = (RadioButton) gameAudioLayout.findViewById(com.sec.lvb.R.id.radio);
                ThemeColorUtil.setSummaryTextColor(getHostActivity(), gameAudioLayout.findViewById(R.id.tv_summary), true);

                micGameAudioRadio = (RadioButton) micGameAudioLayout.findViewById(com.sec.lvb.R.id.radio);
                ThemeColorUtil.setSummaryTextColor(getHostActivity(), micGameAudioLayout.findViewById(R.id.tv_summary), true);
    } 
	
	else {

                // Without system audio, the source rows are replaced by a microphone-only note and
                // the stored source is forced to AUDIO_MIC, so the stored setting matches the only
                // source offered.
                final TextView audioSrcMicOnlyText = (TextView) contentView.findViewById(R.id.audio_mic_only_summary);
                final LinearLayout allAudioSrcSupportedLayout = (LinearLayout) contentView.findViewById(R.id.all_audio_support_ll);
                audioSrcMicOnlyText.setVisibility(View.VISIBLE);
                allAudioSrcSupportedLayout.setVisibility(View.GONE);
                settingsManager.setAudioSource(Constants.AUDIO_SOURCE.AUDIO_MIC);
            }
            /**Video Settings - Save platform**/

            videoHeaderLayout = (LinearLayout) contentView.findViewById(R.id.subheader_video);
            ((TextView) videoHeaderLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_HEADER_VIDEO);
            autoSaveLayout = (LinearLayout) contentView.findViewById(R.id.lin_auto_save);
            ((TextView) autoSaveLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_OPT_SAVE_TO_PHONE);
            ((TextView) autoSaveLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_SAVE_STREAMS_TO_GALLERY_WHEN_THEY_END);
            autoSaveSwitch = (Switch) autoSaveLayout.findViewById(R.id.switch_object);

            maxFileSizeText = (TextView) contentView.findViewById(R.id.linear_max_file_size);
            // No format arguments are supplied, so the resource text is used as it stands.
            String textSizeString = String.format(getString(R.string.DREAM_GLS_BODY_YOU_CAN_STREAM_VIDEOS_OF_UP_TO_4_GB_MSG));
            maxFileSizeText.setText(textSizeString);
            ThemeColorUtil.setSummaryTextColor(getHostActivity(), maxFileSizeText, true);

            // Live moment settings, only for BUTTON4
            momentLayout = (LinearLayout) contentView.findViewById(R.id.lvss_moment);
                // The moment rows are shown only when liveConfig exists and reports BUTTON4;
                // otherwise momentLayout keeps the visibility set in the layout and the moment
                // fields stay null.
                if (liveConfig != null && ToolkitSatelite.BUTTON_SIZE.BUTTON4 == liveConfig.getButtonType()) {
                    momentLayout.setVisibility(View.VISIBLE);
                    // momentTimerLayout first points at the moment header so its title can be set,
                    // then is reassigned to the timer row; the click listener and
                    // updateMomentTimerSummary use the timer row.
                    momentTimerLayout = (LinearLayout) contentView.findViewById(R.id.subheader_live_moment);
                    ((TextView) momentTimerLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_LIVESCREENSHOT_SETTINGS_HEADER);

                    momentTimerLayout = (LinearLayout) contentView.findViewById(R.id.lvsstime);
                    ((TextView) momentTimerLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_LIVESCREENSHOT_SETTINGS_SUBHEADER_TIMER);
                    ThemeColorUtil.setValueTextColor(getHostActivity(), momentTimerLayout.findViewById(R.id.tv_summary), false);
                    momentTimerSpinner = (Spinner) contentView.findViewById(R.id.spinner_lvssduration);

                    momentQualityLayout = (LinearLayout) contentView.findViewById(R.id.lvss_quality);
                    ((TextView) momentQualityLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_LIVESCREENSHOT_SETTINGS_SUBHEADER_QUALITY);
                    ThemeColorUtil.setValueTextColor(getHostActivity(), momentQualityLayout.findViewById(R.id.tv_summary), false);
                    momentQualitySpinner = (Spinner) contentView.findViewById(R.id.spinner_lvss_quality);
                }



            /**
             * resolutionLayout  -Video
             */
            resolutionLayout = (LinearLayout) contentView.findViewById(R.id.linear_resolution);
            // The title comes from the application context; the summary text is written only by
            // updateResolutionSummary when the spinner reports a selection.
            String resolutionText = getHostActivity().getApplicationContext().getString(R.string.DREAM_GLS_TMBODY_QUALITY);
            ((TextView) resolutionLayout.findViewById(R.id.tv_title)).setText(resolutionText);
            ThemeColorUtil.setValueTextColor(getHostActivity(), resolutionLayout.findViewById(R.id.tv_summary), false);
            // Click sound is turned off for this row, whose click is forwarded to the hidden
            // resolution spinner.
            resolutionLayout.setSoundEffectsEnabled(false);
            resolutionSpinner = (Spinner) contentView.findViewById(R.id.spinner_resolution);

            /*Chat Settings */
            chatHeaderLayout = (LinearLayout) contentView.findViewById(R.id.subheader_chat_lines);
            ((TextView) chatHeaderLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_HEADER_CHAT);

            chatLayout = (LinearLayout) contentView.findViewById(R.id.lin_chat);
            improveGameLiveLayout = (LinearLayout) contentView.findViewById(R.id.improve_gameLive);
            ((TextView) chatLayout.findViewById(R.id.tv_title)).setText(getHostActivity().getApplicationContext().getString(R.string.DREAM_GLS_TMBODY_TEXT_DISPLAY));
            ((TextView) chatLayout.findViewById(R.id.tv_summary)).setText(getHostActivity().getApplicationContext().getString(R.string.DREAM_GLS_SBODY_SHOW_CHAT_MESSAGES_DURING_LIVE_STREAMS));
            ((TextView) improveGameLiveLayout.findViewById(R.id.tv_title)).setText(getHostActivity().getApplicationContext().getString(R.string.text_help_improve_game_live));
            ((TextView) improveGameLiveLayout.findViewById(R.id.tv_summary)).setText(getHostActivity().getApplicationContext().getString(R.string.text_help_improve_game_live_desc));

            chatSwitch = (Switch) chatLayout.findViewById(R.id.switch_object);
            // The chat and improve switches are set before setClickListeners attaches their
            // listeners, so these initial values are neither written back nor logged.
            chatSwitch.setChecked(settingsManager.isChatEnabled());
            improveGameLiveSwitch = (Switch) improveGameLiveLayout.findViewById(R.id.switch_object);
            improveGameLiveSwitch.setChecked(settingsManager.isFirebaseDbEnabled());

            // Fills the resolution spinner and selects the stored quality before any user input.
            initResolutionSpinner();

            // The same BUTTON4 test that bound the moment spinners above; those fields are null
            // without it.
            if (liveConfig != null && ToolkitSatelite.BUTTON_SIZE.BUTTON4 == liveConfig.getButtonType()) {
                initMomentSpinners();
            }
            setClickListeners();
            // loadSettings has not run yet, since it runs in onResume, so the radios and seek bar
            // first show the fields' default values until onResume refreshes them.
            refreshProfileSettings();
            // Logs event "501" with no id on each view creation; onResume logs the same event
            // again.
            AnalyticsEvents.logEvent("501");
            result = contentView;
        }
        return result;
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs on every resume, including the first one after onCreateView. It reloads stored state,
     * takes any pending picked image, resets the title and logs event "501".
     */
    @Override
    public void onResume() {

        super.onResume();
        // loadSettings runs first so that a newly picked image can then override the
        // profileImagePath and hasProfileImage it has just loaded.
        loadSettings();
        // When an image is pending, it becomes the profile image; the flag is cleared so the image
        // is taken only once, and a non-empty path is saved through saveProfileIcon.
        if (hasImageFile) {
            profileImagePath = imagePath;
            hasProfileImage = true;
            updateProfileIcon();
            hasImageFile = false;
            if (profileImagePath != null && !profileImagePath.equals("")) {
                saveProfileIcon(profileImagePath);
            }
        }
        Context context = getHostActivity().getApplicationContext();
        // The title is rebuilt on each resume from two strings joined by a single space.
        getHostActivity().setTitle(context.getString(R.string.DREAM_GLS_HEADER_GAME_LIVE) + " " +
                context.getString(R.string.DREAM_GLS_OPT_SETTINGS_ABB));
        // Runs after the image handling, so the radios, seek bar and icon use the freshly loaded
        // fields; updateProfileIcon therefore runs twice when an image was pending.
        refreshProfileSettings();
        AnalyticsEvents.logEvent("501");
        // Channel summaries whose getServerSummary is null are set to GONE again, the same rule
        // loadSettings applies for the null case.
        if (getServerSummary(Constants.STREAM_SERVER.YOUTUBE) == null) {
            youtubeLayout.findViewById(R.id.tv_summary).setVisibility(View.GONE);
        }
        if (getServerSummary(Constants.STREAM_SERVER.TWITCH) == null) {
            twitchLayout.findViewById(R.id.tv_summary).setVisibility(View.GONE);
        }
        if (getServerSummary(Constants.STREAM_SERVER.IQIYI) == null) {
            iqiyiLayout.findViewById(R.id.tv_summary).setVisibility(View.GONE);
        }
        // Facebook channel
        if (getServerSummary(Constants.STREAM_SERVER.FACEBOOK) == null) {
            facebookChannelLayout.findViewById(R.id.tv_summary).setVisibility(View.GONE);

        }
    }

    /**
     * Attaches the click and checked-change listeners for the rows and switches. It must run after
     * onCreateView has bound the views, and it checks systemAudioEnabled and liveConfig so rows
     * that were never bound are skipped.
     */
    void setClickListeners() {
        messageLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId1001);
                String[] permissions = PermissionUtil.getDeniedPermissions(getHostActivity(), PermissionUtil.getSmsAccountPermissions());
                // The contact picker opens only when checkAndRequestPermissions returns true for
                // the still-denied SMS and account permissions. The host activity is cast to
                // GameLiveSettingsActivity without a check.
                if (((GameLiveSettingsActivity) getHostActivity()).checkAndRequestPermissions(permissions)) {
                    // The picker starts after a delay of 300 through postDelayedTask and receives
                    // a settings flag and the contact list currently saved in AppPrefs.
                    postDelayedTask(new Runnable() {

                        @Override
                        public void run() {
                            // contacts
                            Intent intent = new Intent(LiveStreamSettingsFragment.this.getContext(), ContactPickerActivity.class);
                            intent.putExtra("com.samsung.android.game.gamelive.settings", true);
                            intent.putStringArrayListExtra("existingContactList", AppPrefs.getSharePickerList(getActivity()));
                            startActivity(intent);

                        }
                    }, 300);

                }
            }
        });

        // Each account row logs its own event id and then, after a delay of 300, asks the host
        // activity to show the matching account fragment by its tag string; the inherited activity
        // field is cast to GameLiveSettingsActivity without a check.
        facebookLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5005);
                postDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        ((GameLiveSettingsActivity) activity).showFragment("FRAGMENT_FACEBOOK_ACCOUNT");
                    }
                }, 300);
            }
        });

        twitterLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5006);

                postDelayedTask(new Runnable() {

                    @Override
                    public void run() {
                        ((GameLiveSettingsActivity) activity).showFragment("FRAGMENT_TWITTER_ACCOUNT");
                    }
                }, 300);

            }
        });


        youtubeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5001);

                postDelayedTask(new Runnable() {

                    @Override
                    public void run() {
                        ((GameLiveSettingsActivity) activity).showFragment("FRAGMENT_YOUTUBE_ACCOUNT");
                    }
                }, 300);

            }
        });


        iqiyiLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5002);

                postDelayedTask(new Runnable() {

                    @Override
                    public void run() {
                        ((GameLiveSettingsActivity) activity).showFragment("FRAGMENT_IQIYI_ACCOUNT");
                    }
                }, 300);

            }
        });

        // Facebook Channel
        facebookChannelLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5004);

                postDelayedTask(new Runnable() {

                    @Override
                    public void run() {
                        ((GameLiveSettingsActivity) activity).showFragment("FRAGMENT_FACEBOOK_CHANNEL_ACCOUNT");
                    }
                }, 300);

            }
        });

        twitchLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5003);

                postDelayedTask(new Runnable() {

                    @Override
                    public void run() {
                        ((GameLiveSettingsActivity) activity).showFragment("FRAGMENT_TWITCH_ACCOUNT");
                    }
                }, 300);

            }
        });


        // The profile source rows use plain click listeners: the selection is applied first, then
        // the analytics event is logged.
        frontCameraLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectCameraProfile();
                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5010);
            }
        });


        profileImageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectImageProfile();
                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5009);
            }
        });


        noProfileLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectNoProfile();
                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5011);
            }
        });


        // A tap anywhere on the row toggles the switch through performClick, which fires the
        // checked-change listener below.
        audioOnOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                micSwitch.performClick();
            }
        });

        micSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch is stored inverted: checked means audio on, so setAudioMuted receives
                // the negation; loadSettings maps the flag back the same way.
                settingsManager.setAudioMuted(!isChecked);
                AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5015,
                        isChecked ? "1" : "0");
            }
        });


        // Dispatches on the clicked row's id. Only the three audio-source rows get this listener,
        // so the default branch only logs.
        viewClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppLog.debug("GameLive-LiveStreamSettingsFragment", " View click recieved");
                switch (view.getId()) {
                    case R.id.linear_microphone:
                        AppLog.debug("GameLive-LiveStreamSettingsFragment", "  Mic click ");
                        selectMicAudio();
                        AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5016);
                        break;
                    case R.id.linear_game_audio:
                        AppLog.debug("GameLive-LiveStreamSettingsFragment", "  game Audio click ");
                        selectGameAudio();
                        AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5030);
                        break;
                    case R.id.linear_microphonewithgameaudio:
                        AppLog.debug("GameLive-LiveStreamSettingsFragment", "  game + Mic audio  click ");
                        selectMicAndGameAudio();
                        AnalyticsEvents.logEvent("501", AnalyticsEvents.eventIdMicGameAudio);
                        break;
                    default:
                        AppLog.debug("GameLive-LiveStreamSettingsFragment", "Default view clicked");
                        break;
                }

            }
        };

        // The audio rows exist only when systemAudioEnabled is true; the null checks guard them
        // before the shared listener is attached.
        if (systemAudioEnabled) {
            if (micLayout != null) {
                micLayout.setOnClickListener(viewClickListener);
            }
            if (micLayout != null) {
                gameAudioLayout.setOnClickListener(viewClickListener);
            }
            if (micGameAudioLayout != null) {
                micGameAudioLayout.setOnClickListener(viewClickListener);
            }
        }

        /*
        *
        * Resolution Layout
        * Video
        */

        resolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the choice list of the invisible resolution spinner from the row.
                resolutionSpinner.performClick();
            }
        });

        // Live moment
        if (liveConfig != null) {
            // The same BUTTON4 test that bound momentTimerLayout and momentQualityLayout in
            // onCreateView; without it those fields are null.
            if (ToolkitSatelite.BUTTON_SIZE.BUTTON4 == liveConfig.getButtonType()) {
                momentTimerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        momentTimerSpinner.performClick();
                    }
                });

                momentQualityLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        momentQualitySpinner.performClick();
                    }
                });

            }
        }

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatSwitch.performClick();
            }
        });

        // Chat
        chatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the chat flag on every change, including one made through chatLayout's
                // performClick.
                settingsManager.setChatEnabled(isChecked);
                AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5022,
                        isChecked ? "1" : "0");
            }
        });
        /* - Improve Live Switch*/
        improveGameLiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                improveGameLiveSwitch.performClick();
            }
        });

        improveGameLiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the improve switch through setFirebaseDbEnabled; unlike the other
                // switches, it logs no analytics event.
                settingsManager.setFirebaseDbEnabled(isChecked);
            }
        });

        autoSaveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoSaveSwitch.performClick();
            }
        });
        autoSaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Auto-save is kept in AppPrefs, not SettingsManager. loadSettings sets this
                // switch on each resume, which fires this listener again when the stored value
                // differs from the switch state.
                AppPrefs.setAutosave(getActivity(), isChecked);
                AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5021,
                        isChecked ? "1" : "0");
            }
        });
    }


    /**
     * Sets the radios by hand, then updates the cached ordinal and the stored source before
     * updateProfileIcon reads the ordinal. Does nothing if onCreateView has not set
     * settingsManager.
     */
    void selectCameraProfile() {
        if (settingsManager != null) {
            cameraRadio.setChecked(true);
            profileImageRadio.setChecked(false);
            noProfileRadio.setChecked(false);

            profileSourceOrdinal = Constants.PROFILE_SOURCE.CAMERA.ordinal();
            settingsManager.setProfileSource(Constants.PROFILE_SOURCE.CAMERA);
            updateProfileIcon();
        }
    }


    /**
     * Same steps as selectCameraProfile for PROFILE_IMAGE. Choosing it does not open the image
     * dialog; that is reached through the edit icon, which updateProfileIcon enables for this
     * source.
     */
    void selectImageProfile() {

        if (settingsManager != null) {
            cameraRadio.setChecked(false);
            profileImageRadio.setChecked(true);
            noProfileRadio.setChecked(false);

            profileSourceOrdinal = Constants.PROFILE_SOURCE.PROFILE_IMAGE.ordinal();
            settingsManager.setProfileSource(Constants.PROFILE_SOURCE.PROFILE_IMAGE);
            updateProfileIcon();
        }
    }


    /**
     * Selecting NO_PROFILE disables the size seek bar through updateProfileIcon; the stored size
     * itself is left unchanged.
     */
    void selectNoProfile() {

        if (settingsManager != null) {
            cameraRadio.setChecked(false);
            profileImageRadio.setChecked(false);
            noProfileRadio.setChecked(true);

            profileSourceOrdinal = Constants.PROFILE_SOURCE.NO_PROFILE.ordinal();
            settingsManager.setProfileSource(Constants.PROFILE_SOURCE.NO_PROFILE);
            updateProfileIcon();
        }
    }

    /**
     * Reached only through viewClickListener, which is attached only when systemAudioEnabled is
     * true; the three radios it touches are null otherwise.
     */
    void selectMicAudio() {
        if (settingsManager != null) {
            gameAudioRadio.setChecked(false);
            micRadio.setChecked(true);
            micGameAudioRadio.setChecked(false);

            audioSourceOrdinal = Constants.AUDIO_SOURCE.AUDIO_MIC.ordinal();
            settingsManager.setAudioSource(Constants.AUDIO_SOURCE.AUDIO_MIC);
        }

    }

    /**
     * Stores AUDIO_GAME_SOUND and leaves the microphone switch as it is, since muting is a
     * separate setting.
     */
    void selectGameAudio() {

        if (settingsManager != null) {
            gameAudioRadio.setChecked(true);
            micRadio.setChecked(false);
            micGameAudioRadio.setChecked(false);

            audioSourceOrdinal = Constants.AUDIO_SOURCE.AUDIO_GAME_SOUND.ordinal();
            settingsManager.setAudioSource(Constants.AUDIO_SOURCE.AUDIO_GAME_SOUND);
        }
    }

    /**
     * Stores AUDIO_BOTH; only the radio of the combined row stays checked.
     */
    void selectMicAndGameAudio() {

        if (settingsManager != null) {
            gameAudioRadio.setChecked(false);
            micRadio.setChecked(false);
            micGameAudioRadio.setChecked(true);

            audioSourceOrdinal = Constants.AUDIO_SOURCE.AUDIO_BOTH.ordinal();
            settingsManager.setAudioSource(Constants.AUDIO_SOURCE.AUDIO_BOTH);
        }
    }


    /**
     * Adapter positions 0 to 3 hold the 1080p, 720p, 540p and 480p labels, and both setSelection
     * and the listener treat a position as a MediaRecorderOptions.Resolution ordinal, so that
     * enum's values must come in the same order.
     */
    public void initResolutionSpinner() {
        Context context = getHostActivity().getApplicationContext();
        resolutionAdapter = new ArrayAdapter<String>(context, R.layout.spinner_dropdown_item);

        resolutionAdapter.add(MediaRecorderOptions.Resolution.RES_1080p_1920x1080.getLabel(context));
        resolutionAdapter.add(MediaRecorderOptions.Resolution.RES_720p_1280x720.getLabel(context));
        resolutionAdapter.add(MediaRecorderOptions.Resolution.RES_540p_960x540.getLabel(context));
        resolutionAdapter.add(MediaRecorderOptions.Resolution.RES_480p_854x480.getLabel(context));
        // The spinner stays invisible; the row shows the chosen label through
        // updateResolutionSummary and opens the list through performClick.
        resolutionSpinner.setVisibility(View.INVISIBLE);
        resolutionSpinner.setAdapter(resolutionAdapter);

        if (settingsManager != null) {
            // The stored quality is selected before the listener is attached; the summary text is
            // written only from the listener.
            resolutionSpinner.setSelection(settingsManager.getMediaQuality().ordinal());
        }
        resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Example: picking the third entry gives position 2, which stores
                // Resolution.values()[2] and shows the medium label.
                settingsManager.setMediaQuality(MediaRecorderOptions.Resolution.values()[position]);
                updateResolutionSummary(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Maps positions 0 to 3 to the ultra, high, medium and low labels and logs one event per level
     * each time a selection is reported. Any other position leaves summaryText null, so the row
     * shows no text.
     */
    private void updateResolutionSummary(int position) {
        String summaryText = null;

        switch (position) {
            case 0:
                summaryText = getActivity().getString(R.string.DREAM_GLS_OPT_ULTRA_ABB);
                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5017);
                break;
            case 1:
                summaryText = getActivity().getString(R.string.DREAM_GLS_OPT_HIGH_ABB);
                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5018);
                break;
            case 2:
                summaryText = getActivity().getString(R.string.DREAM_GLS_OPT_MEDIUM_ABB);
                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5019);
                break;
            case 3:
                summaryText = getActivity().getString(R.string.DREAM_GLS_OPT_LOW_ABB);
                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5020);
                break;
        }

        ((TextView) resolutionLayout.findViewById(R.id.tv_summary)).setText(summaryText);

    }

    /**
     * Both moment spinners follow the resolution pattern: an invisible spinner, a labelled
     * adapter, the stored value selected, then a listener that stores the choice and updates the
     * row summary.
     */
    public void initMomentSpinners() {
        Context context = getHostActivity().getApplicationContext();
        timerAdapter = new ArrayAdapter<String>(context, R.layout.spinner_dropdown_item);

        // The timer list starts at LVSS_THREE_SEC, so adapter position p stands for
        // LVSS_TIMER.values()[p + 1]; this needs exactly one LVSS_TIMER constant before THREE_SEC,
        // with THREE, FIVE and EIGHT following in that order.
        timerAdapter.add(Constants.LVSS_TIMER.LVSS_THREE_SEC.getLabel(context));
        timerAdapter.add(Constants.LVSS_TIMER.LVSS_FIVE_SEC.getLabel(context));
        timerAdapter.add(Constants.LVSS_TIMER.LVSS_EIGHT_SEC.getLabel(context));

        momentTimerSpinner.setVisibility(View.INVISIBLE);
        momentTimerSpinner.setAdapter(timerAdapter);

        // The timer list skips the first LVSS_TIMER value
        if (settingsManager != null) {
            // Example: a stored timer with ordinal 2 selects position 1, the second label. This
            // needs the stored timer to be one of the three listed values.
            momentTimerSpinner.setSelection(settingsManager.getLvssTimer().ordinal() - 1);
        }
        momentTimerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position + 1 restores the enum index, and the same shifted value goes to
                // updateMomentTimerSummary, whose cases 1 to 3 match the listed labels.
                settingsManager.setLvssTimer(Constants.LVSS_TIMER.values()[position + 1]);
                updateMomentTimerSummary(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        qualityAdapter = new ArrayAdapter<String>(context, R.layout.spinner_dropdown_item);

        // Quality positions 0 to 2 map straight onto LVSS_QUALITY.values(), so HD, FHD and QHD
        // must be that enum's first three values in this order.
        qualityAdapter.add(Constants.LVSS_QUALITY.LVSS_QUALITY_HD.getLabel(context));
        qualityAdapter.add(Constants.LVSS_QUALITY.LVSS_QUALITY_FHD.getLabel(context));
        qualityAdapter.add(Constants.LVSS_QUALITY.LVSS_QUALITY_QHD.getLabel(context));

        momentQualitySpinner.setVisibility(View.INVISIBLE);
        momentQualitySpinner.setAdapter(qualityAdapter);

        if (settingsManager != null) {
            momentQualitySpinner.setSelection(settingsManager.getLvssQuality().ordinal());
        }
        momentQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                settingsManager.setLvssQuality(Constants.LVSS_QUALITY.values()[position]);
                updateMomentQualitySummary(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Takes an LVSS_TIMER ordinal, not an adapter position. Case 0 gives the zero-second label,
     * which the listener never passes because it adds one; any other value leaves the empty
     * string.
     */
    private void updateMomentTimerSummary(int position) {
        String summaryText = "";

        switch (position) {
            case 0:
                summaryText = Constants.LVSS_TIMER.LVSS_ZERO_SEC.getLabel(getActivity().getApplicationContext());
                break;
            case 1:
                summaryText = Constants.LVSS_TIMER.LVSS_THREE_SEC.getLabel(getActivity().getApplicationContext());
                break;
            case 2:
                summaryText = Constants.LVSS_TIMER.LVSS_FIVE_SEC.getLabel(getActivity().getApplicationContext());
                break;
            case 3:
                summaryText = Constants.LVSS_TIMER.LVSS_EIGHT_SEC.getLabel(getActivity().getApplicationContext());
                break;
        }
        ((TextView) momentTimerLayout.findViewById(R.id.tv_summary)).setText(summaryText);
    }

    /**
     * Takes the quality adapter position, which equals the LVSS_QUALITY ordinal; values outside 0
     * to 2 leave an empty summary.
     */
    private void updateMomentQualitySummary(int position) {
        String summaryText = "";

        switch (position) {
            case 0:
                summaryText = Constants.LVSS_QUALITY.LVSS_QUALITY_HD.getLabel(getActivity().getApplicationContext());
                break;
            case 1:
                summaryText = Constants.LVSS_QUALITY.LVSS_QUALITY_FHD.getLabel(getActivity().getApplicationContext());
                break;
            case 2:
                summaryText = Constants.LVSS_QUALITY.LVSS_QUALITY_QHD.getLabel(getActivity().getApplicationContext());
                break;
        }
        ((TextView) momentQualityLayout.findViewById(R.id.tv_summary)).setText(summaryText);
    }


    /**
     * Each radio is checked by comparing the cached ordinal, so at most one is checked; an ordinal
     * matching none of the three leaves all of them unchecked.
     */
    private void updateProfileSourceRadios() {
        cameraRadio.setChecked(profileSourceOrdinal == Constants.PROFILE_SOURCE.CAMERA.ordinal());
        profileImageRadio.setChecked(profileSourceOrdinal == Constants.PROFILE_SOURCE.PROFILE_IMAGE.ordinal());
        noProfileRadio.setChecked(profileSourceOrdinal == Constants.PROFILE_SOURCE.NO_PROFILE.ordinal());
    }

    /**
     * Skipped without system audio, because the three audio radios were never bound.
     */
    private void updateAudioSourceRadios() {
        if (systemAudioEnabled) {
            micRadio.setChecked(audioSourceOrdinal == Constants.AUDIO_SOURCE.AUDIO_MIC.ordinal());
            gameAudioRadio.setChecked(audioSourceOrdinal == Constants.AUDIO_SOURCE.AUDIO_GAME_SOUND.ordinal());
            micGameAudioRadio.setChecked(audioSourceOrdinal == Constants.AUDIO_SOURCE.AUDIO_BOTH.ordinal());
        }
    }

    /**
     * Needs a host activity. Binds profileSizeFrame, converts the stored percent to a seek bar
     * position, sets it, attaches the listener, and sizes the views directly.
     */
    private void initProfileSizeSeekBar() {
        if (getHostActivity() != null) {
            profileSizeFrame = (FrameLayout) profileSizeLayout.findViewById(R.id.setting_profile_size_layout);
            profileSizeSeekBar = (SeekBar) profileSizeLayout.findViewById(R.id.setting_seekbar);

            // profileSizeProgress holds a percent from AppPrefs; SeekBarScale.toProgress turns it
            // into the seek bar's own scale, and applyProfileSize converts it back with toPercent
            // before resizing.
            int progress = SeekBarScale.toProgress(profileSizeProgress);
            profileSizeSeekBar.setProgress(progress);
            // On the first call, setProgress runs before any listener exists, so the stored size
            // is not written again. On later calls the listener from the first call is still
            // attached, and a changed position also goes through onProgressChanged.
            profileSizeSeekBar.setOnSeekBarChangeListener(profileSizeListener);
            // Resizes explicitly, because setProgress does not resize when no listener is attached
            // or the position is unchanged.
            applyProfileSize(progress);
        }
    }

    private void applyProfileSize(int progress) {
        progress = SeekBarScale.toPercent(progress);
        resizeProfileIcon(progress);
        resizeProfileFrame(progress);

    }

    /**
     * Created with the instance, before any view exists; it only takes effect once
     * initProfileSizeSeekBar has bound profileSizeFrame and attached it.
     */
    private SeekBar.OnSeekBarChangeListener profileSizeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The label comes from the raw seek bar position, not the percent, and is logged once
            // when a drag ends.
            String size = GameLiveUtil.getProfileSizeLabel(seekBar.getProgress());
            AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5008, size);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every change, whether from the user or from setProgress, is converted to a percent,
            // saved to AppPrefs and applied to both views.
            profileSizeProgress = SeekBarScale.toPercent(progress);
            AppPrefs.setProfileSize(getHostActivity().getApplicationContext(), profileSizeProgress);
            // resize the profile icon and its background
            resizeProfileIcon(profileSizeProgress);
            resizeProfileFrame(profileSizeProgress);
        }
    };

    /*
     * Resize back ground root
     */
    private void resizeProfileFrame(int progress) {
        // Width and height both become profileBaseSize scaled by the percent with integer
        // division. Example: profileBaseSize 162 and progress 33 give 162 * 33 / 100 = 5346 / 100
        // = 53 pixels.
        ViewGroup.LayoutParams bg_BlackParams = profileSizeFrame.getLayoutParams();
        bg_BlackParams.width = profileBaseSize * progress / 100;
        bg_BlackParams.height = profileBaseSize * progress / 100;
        profileSizeFrame.setLayoutParams(bg_BlackParams);
        profileSizeFrame.invalidate();
    }

    /*
     * resize Profile icon image
     */
    private void resizeProfileIcon(int progress) {
        // Uses the same size rule as resizeProfileFrame, and also stores the resulting pixel width
        // through setProfileViewSize as a float. Example: base 162 at 50 percent gives 81 pixels,
        // stored as 81.0.
        FrameLayout.LayoutParams profileIcParams = (FrameLayout.LayoutParams) profileIcon.getLayoutParams();
        profileIcParams.width = profileBaseSize * progress / 100;
        profileIcParams.height = profileBaseSize * progress / 100;
        SettingsManager.getInstance(getContext()).setProfileViewSize((float) profileIcParams.width);
        profileIcon.setLayoutParams(profileIcParams);
        profileIcon.invalidate();
    }


    /**
     * Sets the icon, edit icon and seek bar from profileSourceOrdinal, and does nothing without a
     * host activity. CAMERA shows the front camera drawable and hides the edit icon; NO_PROFILE
     * shows the default drawable with the edit icon visible but disabled and the seek bar off;
     * PROFILE_IMAGE shows the picked image and enables both.
     */
    private void updateProfileIcon() {
        if (getHostActivity() != null) {
            // Wraps the edit icon for hover text; the hover type is set off for NO_PROFILE, on for
            // PROFILE_IMAGE, and left as it is for CAMERA.
            HoverPopupCompat hoverPopup = HoverPopupCompat.create(getContext(), profileEditIcon);
            if (profileSourceOrdinal == Constants.PROFILE_SOURCE.CAMERA.ordinal()) {
                imageLoader.loadImage(null, profileIcon, R.drawable.gamehome_settings_profile_front_camera, true, true, 23);


                profileEditIcon.setEnabled(false);
                profileEditIcon.setFocusable(false);
                profileEditIcon.setVisibility(View.INVISIBLE);
                profileSizeSeekBar.setEnabled(true);
                profileSizeSeekBar.setFocusable(true);
            } else if (profileSourceOrdinal == Constants.PROFILE_SOURCE.NO_PROFILE.ordinal()) {
                imageLoader.loadImage(null, profileIcon, R.drawable.gamehome_settings_profile, true, true, 23);

                profileEditIcon.setEnabled(false);
                profileEditIcon.setFocusable(false);
                profileEditIcon.setVisibility(View.VISIBLE);
                profileEditIcon.setFocusable(false);
                profileSizeSeekBar.setEnabled(false);
                profileSizeSeekBar.setFocusable(false);
                hoverPopup.setHoverType(ModeConstants.modeOff);
            } else if (profileSourceOrdinal == Constants.PROFILE_SOURCE.PROFILE_IMAGE.ordinal()) {
                if (hasProfileImage) {

                    // A non-null drawable from loadImage at profileBaseSize is shown; otherwise,
                    // and also when hasProfileImage is false, the default profile drawable is
                    // used.
                    if (imageLoader.loadImage(profileImagePath, true, profileBaseSize) != null) {
                        profileIcon.setImageDrawable(imageLoader.loadImage(profileImagePath, true, profileBaseSize));
                    } else {
                        profileIcon.setImageDrawable(getResources().getDrawable(R.drawable.gamehome_settings_profile, null));
                    }

                } else {
                    profileIcon.setImageDrawable(getResources().getDrawable(R.drawable.gamehome_settings_profile, null));
                }
                profileEditIcon.setEnabled(true);
                profileEditIcon.setFocusable(true);
                profileEditIcon.setVisibility(View.VISIBLE);
                profileEditIcon.setFocusable(true);
                profileSizeSeekBar.setEnabled(true);
                profileSizeSeekBar.setFocusable(true);
                hoverPopup.setHoverType(ModeConstants.modeOn);
                if (hoverPopup.getHoverPopup(true) != null) {
                    hoverPopup.getHoverPopup(true).setContent(getString(R.string.DREAM_GLS_HEADER_SET_PROFILE_IMAGE));
                }

                // A new click listener replaces the previous one each time this branch runs, so it
                // reads the current hasProfileImage when it builds the dialog.
                profileEditIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Goes on only when checkAndRequestPermissions returns true for the
                        // still-denied storage and camera permissions.
                        final String[] permissions1 = PermissionUtil.getDeniedPermissions(getHostActivity(), PermissionUtil.getStorageCameraPermissions());
                        if (((GameLiveSettingsActivity) getHostActivity()).checkAndRequestPermissions(permissions1)) {
                            // Builds the dialog only when none exists, so repeated taps do not
                            // stack dialogs; onDismiss sets the field back to null.
                            if (profileImageDialog == null) {
                                profileImageDialog = new CommonDialogFragment(getHostActivity());
                                profileImageDialog.setTitle(R.string.DREAM_GLS_HEADER_SET_PROFILE_IMAGE);
                                // The item array depends on hasProfileImage; position 2 is handled
                                // only as the reset entry.
                                if (!hasProfileImage) {
                                    profileImageDialog.setItems(R.array.set_profile_image_normal_array);
                                } else {
                                    profileImageDialog.setItems(R.array.set_profile_image_plus_default_array);
                                }
                                profileImageDialog.setResponse(new CommonDialogFragment.DialogResponse() {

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
                                    public void itemClicked(DialogFragment dialog,
                                                            int position) {
                                        // Positions 0 and 1 configure the inherited image selector
                                        // with setParams before pickFromGallery or
                                        // captureFromCamera; onResume then reads hasImageFile and
                                        // imagePath.
                                        switch (position) {
                                            case 0:
                                                setParams(profileIcon, 600, 600,
                                                        1, 1, R.drawable.gamehome_settings_profile, false, null);

                                                pickFromGallery();
                                                profileImageDialog.dismiss();
                                                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5029);
                                                break;
                                            case 1:
                                                setParams(profileIcon, 600, 600,
                                                        1, 1, R.drawable.gamehome_settings_profile, false, null);

                                                captureFromCamera();
                                                profileImageDialog.dismiss();
                                                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5012);
                                                break;
                                            case 2:
                                                // Reset clears both flags, stores the disabled
                                                // state, shows the default drawable and drops the
                                                // path; the profile source stays PROFILE_IMAGE.
                                                hasImageFile = false;
                                                hasProfileImage = false;
                                                AppPrefs.setProfileImageEnabled(getHostActivity().getApplicationContext(),
                                                        hasProfileImage);
                                                profileIcon.setImageDrawable(getResources().getDrawable(R.drawable.gamehome_settings_profile, null));
                                                profileImagePath = null;
                                                profileImageDialog.dismiss();
                                                AnalyticsEvents.logEvent("501", AnalyticsEvents.eventId5013);
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onCancel(
                                            DialogFragment dialog) {
                                    }

                                    @Override
                                    public void onDismiss(
                                            DialogFragment dialog) {
                                        // Clearing the field lets the next tap on the edit icon
                                        // create a new dialog.
                                        profileImageDialog = null;
                                    }
                                });

                                // Shown with a null tag through getFragmentManager.
                                profileImageDialog.show(getFragmentManager(), null);
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Copies stored values into fields and into the account, contact and mic rows, and does
     * nothing without a host activity. It does not touch the radios, seek bar or icon;
     * refreshProfileSettings updates those afterwards in onResume.
     */
    void loadSettings() {

        if (getHostActivity() != null) {
            Context context = getHostActivity().getApplicationContext();
            // Setting the switch here fires its listener when the stored value differs from the
            // current state, which writes the same value back and logs the change.
            autoSaveSwitch.setChecked(AppPrefs.isAutosave(getActivity()));

            profileSizeProgress = AppPrefs.getProfileSize(context);
            hasProfileImage = AppPrefs.isProfileImageEnabled(context);


            profileSourceOrdinal = settingsManager.getProfileSource().ordinal();
            audioSourceOrdinal = settingsManager.getAudioSource().ordinal();


            // When no profile image is enabled, profileImagePath keeps whatever value it already
            // had.
            if (hasProfileImage) {
                profileImagePath = AppPrefs.getProfileImage(getHostActivity().getApplicationContext());
            }
            // Only the YouTube row changes its minimum height: summaryRowHeight with an account
            // line, normalRowHeight without one.
            final String serverSummaryYoutube = getServerSummary(Constants.STREAM_SERVER.YOUTUBE);
            if (serverSummaryYoutube != null) {
                youtubeLayout.findViewById(R.id.tv_summary).setVisibility(View.VISIBLE);
                ((TextView) youtubeLayout.findViewById(R.id.tv_summary)).setText(serverSummaryYoutube);
                youtubeLayout.setMinimumHeight(summaryRowHeight);
            } else {
                youtubeLayout.findViewById(R.id.tv_summary).setVisibility(View.GONE);
                youtubeLayout.setMinimumHeight(normalRowHeight);
            }

            final String serverSummaryTwitch = getServerSummary(Constants.STREAM_SERVER.TWITCH);
            if (serverSummaryTwitch != null) {
                twitchLayout.findViewById(R.id.tv_summary).setVisibility(View.VISIBLE);
                ((TextView) twitchLayout.findViewById(R.id.tv_summary)).setText(serverSummaryTwitch);
            } else {
                twitchLayout.findViewById(R.id.tv_summary).setVisibility(View.GONE);
            }
            final String serverSummary = getServerSummary(Constants.STREAM_SERVER.IQIYI);
            if (serverSummary != null) {
                iqiyiLayout.findViewById(R.id.tv_summary).setVisibility(View.VISIBLE);
                ((TextView) iqiyiLayout.findViewById(R.id.tv_summary)).setText(serverSummary);
            } else {
                iqiyiLayout.findViewById(R.id.tv_summary).setVisibility(View.GONE);
            }

            final String serverSummaryFB = getServerSummary(Constants.STREAM_SERVER.FACEBOOK);
            if (serverSummaryFB != null) {
                facebookChannelLayout.findViewById(R.id.tv_summary).setVisibility(View.VISIBLE);
                ((TextView) facebookChannelLayout.findViewById(R.id.tv_summary)).setText(serverSummaryFB);
            } else {
                facebookChannelLayout.findViewById(R.id.tv_summary).setVisibility(View.GONE);
            }
            // A list with at least one contact shows the count in the Messages summary; a null or
            // empty list hides it.
            final ArrayList<String> contactList = AppPrefs.getSharePickerList(getActivity());
            if (contactList != null && contactList.size() >= 1) {
                messageLayout.findViewById(R.id.tv_summary).setVisibility(View.VISIBLE);
                ((TextView) messageLayout.findViewById(R.id.tv_summary)).setText(getString(R.string.DREAM_GLS_SBODY_PD_CONTACTS_SELECTED, contactList.size()));
            } else {
                messageLayout.findViewById(R.id.tv_summary).setVisibility(View.GONE);
            }
            messageLayout.invalidate();

            // The mic switch shows the negation of the muted flag; when this changes the switch
            // state, its listener writes the same value back.
            if (settingsManager.isAudioMuted()) {
                micSwitch.setChecked(false);
            } else {
                micSwitch.setChecked(true);
            }

        }

    }

    /**
     * Called from onCreateView and onResume. Each call reattaches the seek bar listener and, for
     * PROFILE_IMAGE, the edit icon listener.
     */
    void refreshProfileSettings() {
        updateProfileSourceRadios();
        updateAudioSourceRadios();
        initProfileSizeSeekBar();
        updateProfileIcon();
    }

    /**
     * Both lookups run for every server. FACEBOOK returns the account stored in SettingsManager,
     * and every other server returns the name from GameLiveUtil; a null result makes callers hide
     * the row's summary.
     */
    private String getServerSummary(Constants.STREAM_SERVER stream_SERVER) {

        String accountName = settingsManager.getAccount(stream_SERVER);

        String sourceName = GameLiveUtil.getSelectedStreamingAccountName(getContext(), stream_SERVER);

        return (stream_SERVER == Constants.STREAM_SERVER.FACEBOOK) ? accountName : sourceName;
    }


}
