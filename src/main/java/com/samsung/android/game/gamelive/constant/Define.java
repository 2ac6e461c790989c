/*
 * Holds the app's fixed values: preference key strings, package, activity and intent-action names,
 * storage folder paths, size and time numbers, step and update-level codes, notification ids and
 * item index bases. Almost every field is a `static final` primitive or String built only from
 * constants, so the compiler copies its value into each class that reads it. Changing one of those
 * values therefore needs those classes recompiled as well. The two folder paths built with
 * `concat` are the exception, since they are computed when this class loads.
 */
package com.samsung.android.game.gamelive.constant;

import android.os.Environment;

public final class Define {

    /**
     * These flags are compile-time constants, so code in other classes that tests them is compiled
     * in or left out. Flipping one takes a full rebuild, not just a rebuild of this file.
     */
    public static final boolean ENABLED_FIREBASE_LOGGING = true;
    public static final boolean ENABLED_SA_LOGGING_DEBUG_MESSAGE = true;
    public static final boolean GAME_LAUNCHER_TERMS_AND_CONDITION_DEBUG = false;
    public static final int GAME_LAUNCHER_TERMS_AND_CONDITION_VERSION = 3;
    public static final boolean ENABLE_MERGE_TNC_MODE = false;
    public static final boolean DEBUG_TOASTS = false;

    /**
     * `GAME_HOME_LAUNCHER_ACTIVITY` is a class inside the `GAME_HOME_PACKAGE_NAME` package, so the
     * pair names one component.
     */
    public static final String GAME_HOME_PACKAGE_NAME = "com.samsung.android.game.gamehome";
    public static final String GAME_HOME_LAUNCHER_ACTIVITY = "com.samsung.android.game.gamehome.activity.StartActivity";
    public static final String GAME_LIVE_PACKAGE_NAME = "com.samsung.android.game.gamelive";
    public static final String GAME_TOOLS_PACKAGE_NAME = "com.samsung.android.game.gametools";
    public static final String GAME_MODE_PACKAGE_NAME = "com.enhance.gameservice";

    /**
     * Joining two constants with `+` is itself a constant: `GAME_LIVE_PACKAGE_NAME` followed by
     * ".preference".
     */
    public static final String PREFERENCE_NAME = Define.GAME_LIVE_PACKAGE_NAME + ".preference";

    /**
     * Only the string values reach storage, not the constant names. A constant can be renamed
     * freely, but editing its value leaves anything saved under the old string unread by code
     * using the new one.
     */
    public static final String KEY_FIRST_RUN = "firstrun";

    public static final String KEY_NEW_MENU_COUNT = "key_new_menu_count";
    public static final String KEY_MESSAGE_COUNT = "key_message_count";
    public static final String KEY_SELECT_NOTIFICATIONCLOSE = "key_select_notificationclose";
    public static final String KEY_DISCLAIMER_IS_CONFIRM = "pref_disclaimer_is_confirm";
    public static final String KEY_CONFIG_INI_FORCE_COUNTRY = "force_country";

    public static final String KEY_BRIGHTNESS = "bright_value";
    public static final String KEY_BRIGHTNESS_AUTO = "bright_auto";
    public static final String KEY_COLOR_COMPATIABLITY = "color_compatiablity";
    public static final String KEY_FIRST_TIME_RECORDING = "key_first_time_recording";
    public static final String KEY_GAME_INSTALLED_FIRST = "key_games_installedfirst_time";
    public static final String KEY_GAME_FOLDED_FIRST_TIME = "key_games_folded_first_time";
    public static final String KEY_FIRST_NO_ALERT = "key_first_no_alert";

    public static final String KEY_RECENT_BACK_KEY_LOCK = "KEY_RECENT_BACK_KEY_LOCK";
    public static final String KEY_RECORDED_PERMISSION_FIRST_TIME = "key_recorded_permission_first_time";

    public static final String KEY_SHARE_PICKER_LIST = "pref_share_picker_list_key";
    public static final String KEY_SETUP_WIZARD_COMPLETE_TIME = "key_setup_wizard_complete_time";
    public static final String KEY_FIRST_START_APPLICATION_TIME = "key_first_start_application_time";



    public static final String KEY_FIRST_GAME_TOOL = "key_first_game_tool";

    public static final String BR_INTENTFILTER_UPDATECANCELED = "update_canceled";



    public static final String CHANNEL_NAME = "channel_setting";

    /**
     * Intent actions and categories are matched as exact strings, so they must equal what the
     * other side declares. `CATEGORY_DEFAULT` holds the same text as `Intent.CATEGORY_DEFAULT`.
     */
    public static final String SCPM_UPDATE_ACTION = "sec.app.policy.UPDATE.gametools";
    public static final String ACTION_SHORTCUT_VIEW = "com.android.gallery.action.SHORTCUT_VIEW";
    public static final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";

    /**
     * The class name begins with `PACKAGE_NAME_GALLERY3D`, so the two strings can be paired to
     * address that gallery activity directly.
     */
    public static final String GALLERY_CLASS_NAME = "com.sec.android.gallery3d.app.GalleryOpaqueActivity";

    public static final String PACKAGE_NAME_GALLERY3D = "com.sec.android.gallery3d";

    public static final String AUTH_IQIYI = "AUTH_IQIYI";
    public static final String IQIYI_SELECTED_ACCOUNT = "IQIYI_SELECTED_ACCOUNT";
    public static final String KILL_IQIYI = "KILL_IQIYI";
    public static final String KILL_LOADING = "KILL_LOADING";
    public static final String UPDATE_VCODE = "UPDATE_VCODE";


    public static final String GAME_MUSE_SERVICE_CODE = "glauncher";

    public static final String SKEY_TOOLKIT_HANDLE_POSITION = "SKEY_TOOLKIT_HANDLE_POSITION";
    public static final String SKEY_TOOLKIT_HANDLE_SIDE = "SKEY_TOOLKIT_HANDLE_SIDE";
    public static final String SKEY_GUIDE_SHOWN = "SKEY_GUIDE_SHOWN";

//-------------------------
    //Game home data
//-------------------------




    public static final String GAMEHOME_SETTING = "com.samsung.android.game.gamehome.action.SETTING";

    public static final String SETTINGS_OPEN_FROM_GAMETOOLS = "pref_setting_open_from_gametools";

    public static final String TOOLS_SETTING_ACTIVITY = "com.samsung.android.game.gamehome.action.TOOLSSETTING";

    public static final String URI_GAME_HOME_HIDDEN_GAMES = "game_home_hidden_games";
    public static final String URI_GAME_HOME_ENABLE = "game_home_enable";
    public static final String ANNOUNCEMEMT_LIST = "announcement_list";
    public static final String ANNOUNCEMEMT_TITLE_LIST = "announcement_title_list";
    /**
     * Each of these three values is only a path, with a leading slash and no scheme or host, so a
     * base address has to be placed in front before a request can be made.
     */
    public static final String CONTACT_US__URL = "/ticket/createQuestionTicket.do";// for Contact US
    public static final String FAQ_URL = "/faq/searchFaq.do"; // for FAQ
    public static final String MY_QUESTION_URL = "/ticket/searchTicketList.do";// for MY_QUESTION_URL

    public static final String SKEY_DISPLAY_PLAY_LIVE_ON = "pref_setting_display_play_live";
    public static final String SKEY_DISPLAY_PLAY_TOOLS_ON = "pref_setting_display_play_tools";
    public static final String SKEY_NO_INTERRUPTION_ON = "pref_setting_no_interruption";
    public static final String SKEY_DISPLAY_PLAY_TOOLS_INTRO = "pref_setting_display_play_tools_intro";
    public static final String SKEY_SHOW_PLAY_TOOLS_ON = "pref_setting_show_play_tools";
    public static final String SKEY_AVAILABLE_VERSION = "available_version";

    public static final String KEY_GAME_TUNNER_MODE_TEMP = "key_game_tunner_mode_temp";

    /**
     * Video recording free space defines
     *
     */
    public static final float VIDEO_STRORAGE_FREE_SPACE_MB = 200; // Allowed 200M in phone
    /**
     * Ten megabytes above `VIDEO_STRORAGE_FREE_SPACE_MB` (210 against 200), so the check before
     * pre-recording asks for more room than the plain recording limit.
     */
    public static final long VIDEO_PRE_RECORD_STRORAGE_FREE_SPACE_MB = 210; // Allowed 210M in phone

    /**
     * 10 * 1000 * 1000 is worked out in int arithmetic as 10,000,000, well below the int limit,
     * and then widened to long. The unit is set by whichever code reads it.
     */
    public static final long THUMBNAIL_TIME = 10 * 1000 * 1000;

    /**
     * `Environment.DIRECTORY_DCIM` is "DCIM", so this yields the relative path "DCIM/Game media"
     * with no leading slash, to be resolved against a storage root. Because `concat` is a method
     * call, this field is set at class load and is not copied into other classes like the
     * constants.
     */
    public static final String GAMEHOME_VIDEO_STRORAGE_FOLDER = Environment.DIRECTORY_DCIM.concat("/").concat("Game media");



    //Profile image setting
    public static final String KEY_SETTING_PROFILE_IMAGE_ENABLE = "pref_setting_profile_image_enable";
    public static final String KEY_SETTING_PROFILE_IMAGE = "pref_setting_profile_image";
    public static final String KEY_SETTING_PROFILE_SIZE = "pref_setting_profile_size";
    public static final String KEY_SETTING_PROFILE_SOURCE = "pref_setting_profile_source";
    public static final String KEY_SETTING_BITRATE = "pref_setting_bitrate";
    public static final String KEY_SETTING_AUTO_BITRATE = "pref_setting_auto_bitrate";
    public static final String KEY_SETTING_RESOLUTION = "pref_setting_resolution_new";
    /**
     * Written as width, a lowercase x, then height, so anything reading it has to split on that
     * character.
     */
    public static final String RESOLUTION_DEFAULT = "1280x720";
    public static final String KEY_SETTING_GAME_BOOSTER = "pref_setting_game_booster";
    public static final String KEY_SETTING_QUICK_RECORDER = "pref_setting_quick_recorder";
    public static final String KEY_SETTING_CHAT = "pref_setting_chat";
    public static final String KEY_SETTING_AUDIO_SOURCE = "pref_setting_audio_source";
    public static final String KEY_SETTING_AUDIO_MUTE = "pref_setting_audio_mute";

    public static final String SKEY_RECORDING_GUIDE_SHOWN = "SKEY_RECORDING_GUIDE_SHOWN";
    public static final String SKEY_NONE_RECORDING_GUIDE_SHOWN = "SKEY_NONE_RECORDING_GUIDE_SHOWN";

    //LAST TIME OF repeat alarm while remove stub
    public static final String SKEY_GAMELAUNCHER_LAST_REMOVE_STUB_TIME = "pref_gamelauncher_last_remove_stub_time";
    public static final String REMOVED_STUB_LIST = "removed_stub_game";


    /**
     * Facebook Setting
     */
    public static final String KEY_FACEBOOK_ACCESS_METHOD = "key_facebook_access_method";
    public static final String KEY_YOUTUBE_ACCESS_METHOD = "key_youtube_access_method";
    public static final String KEY_TWITCH_ACCESS_METHOD = "key_twitch_access_method";
    public static final String KEY_IQIYI_ACCESS_METHOD = "key_iqiyi_access_method";
    public static final String KEY_YOUTUBE_ACCOUNT_NAME = "key_youtube_account_name";

    public static final String PREF_KEY_FACEBOOK_SOURCE = "pref_facebook_source";

    public static final String PREF_KEY_FACEBOOK_LOGGED_IN = "pref_facebook_logged_in";
    public static final String PREF_KEY_FACEBOOK_USERNAME = "pref_facebook_username";
    public static final String PREF_KEY_FACEBOOK_USER_ID = "pref_facebook_user_id";
    public static final String PREF_KEY_FACEBOOK_APP_ID = "pref_facebook_app_id";
    public static final String PREF_KEY_FACEBOOK_TOKEN = "pref_facebook_token";
    public static final String PREF_KEY_FACEBOOK_EXPIRATION_TIME = "pref_facebook_expire_time";
    public static final String PREF_KEY_FACEBOOK_LAST_REFRESH_TIME = "pref_facebook_last_referesh_time";
    public static final String PREF_KEY_FACEBOOK_PERMISSIONS = "pref_facebook_permissions";
    public static final String PREF_KEY_FACEBOOK_DECLINED_PERMISSIONS = "pref_facebook_declined_permissions";

    public static final String PREF_KEY_FACEBOOK_SETTING_IS_ON = "pref_facebook_post_is_on";

    public static final String KEY_GAMELAUNCHER_LAST_SUCCESSFUL_REQUEST_OF_CHECK_UPDATE = "pref_setting_gamelauncher_last_successful_request_of_check_update";
    public static final String SKEY_GAMELAUNCHER_3APPLIST_HASH_VALUE = "pref_setting_gamelauncher_3applist_hash";
    public static final String SKEY_GAMELAUNCHER_VERSION_IN_SERVER = "launcher_version_server";
    public static final String SKEY_GAMETOOLS_VERSION_IN_SERVER = "tools_version_server";
    public static final String SKEY_GAMETOOLS_VERSION_IN_LOCAL = "tools_version_local";

    public static final String KEY_OOB_DISABLING = "pref_setting_gamelauncher_key_oob_disabling";
    public static final String KEY_GAME_TUNNER_MODE = "key_game_tunner_mode";
    public static final String KEY_IN_APP_START_GAME = "game_list_in_app_start_game";
    public static final String KEY_START_GAME_HOME_AFTER_ENABLED = "key_start_sgames_after_enabled";



    public static final String KEY_ADD_GAME_WELCOME = "key_add_game_welcome";


    public static final String KEY_GAMEMANAGER_VERSION = "key_gamemanager_version";
    /**
     * A content URI made of the content scheme, an authority and the path "applist". `Uri.parse`
     * of this string gives what a `ContentResolver` query expects.
     */
    public static final String GAMEHOME_APPLIST_PROVIDER_URI = "content://com.samsung.android.game.gamehome.data/applist";

    public static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIN";
    public static final String PREF_KEY_TWITTER_USERNAME = "pref_twitter_username";
    public static final String PREF_KEY_TWITTER_SETTING_IS_ON = "pref_twitter_post_is_on";
    public static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    public static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";

    public static final String PREF_KEY_MMS_SETTING_IS_ON = "pref_mms_post_is_on";

    public static final String SETTING_APPLICATION = "com.samsung.android.game.gamelive.settings";
    public static final String SKEY_ALLOW_VERSION = "allow_version";

    public static final String KEY_DOWNLOADABLE_SCENARIO_STEP = "key_downloadble_scenario_step";

    public static final String KEY_DOWNLOADAPP_REBOOT_COMPLETED = "key_downloadapp_reboot_completed";

    /**
     * Values rise 0, 1, 2 in the order of the names: check, installed but needing restart, install
     * complete. A larger value therefore means a later step.
     */
    public static final int DOWNLOADABLE_SCENARIO_STEP_CHECK_GAMETOOLS = 0;
    public static final int DOWNLOADABLE_SCENARIO_STEP_GAMETOOLS_INSTALLED_NEEDRESTART = 1;
    public static final int DOWNLOADABLE_SCENARIO_STEP_GAMETOOLS_INSTALL_COMPLETE = 2;

    public static final String SKEY_LAST_NEWBADGE_HIDE_STUB_PACKAGE = "pref_last_hide_newbadge_stub_package";

    /**
     * Both file names start with a dot, which hides them from normal directory listings on
     * Android's Linux file system.
     */
    public static final String GAMETOOLS_RECORDING_METADATA_FILENAME = ".metadata";
    public static final String GAMETOOLS_RECORDING_ICON_FILENAME = ".icon";
    /**
     * Same text as `GAMEHOME_VIDEO_STRORAGE_FOLDER`, so screenshots and recordings share one
     * folder. Changing only one of the two would separate them.
     */
    public static final String GAMETOOLS_SCREENSHOT_STRORAGE_FOLDER = Environment.DIRECTORY_DCIM.concat("/").concat("Game media");

    public static final String SKEY_GAME_PID = "pref_game_process_id";
    public static final String KEY_RECORDABLE = "recordable";
    public static final String SKEY_GAME_EXECUTION_TIME = "pref_game_execution_time";

    public static final String SKEY_GAMELIVE_AUTOSAVE = "gamelive_autosave";

    public static final int VOLUME_WARNING_VALUE = 5;
    public static final String SKEY_GAMELAUCNHER_TNC_READ = "game_launcher_tnc_read";

    /**
     * These ids must stay distinct from each other and from `NOTIFICATION_ID_PACKAGED_INSTALLED`
     * (1001), since posting a notification under an id this app already uses replaces the earlier
     * one.
     */
    public static final int GAMETOOLS_REC_NOTIFICATION_ID = 12421;
    public static final int GAMETOOLS_SHOW_NOTIFICATION_ID = 12422;

    /**
     * Levels rise from 0 (no update) to 3 (mandatory), so a test such as level >=
     * `VERSION_MINOR_UPDATE` selects both the minor and the mandatory case.
     */
    public static final int VERSION_NO_UPDATE = 0;
    public static final int VERSION_OPTIONAL_UPDATE = 1;
    public static final int VERSION_MINOR_UPDATE = 2;
    public static final int VERSION_MANDATORY_UPDATE = 3;

    public static final String SKEY_GAMELAUNCHER_LIVEICON_BITMAP = "pref_setting_gamelauncher_liveicon";

    public static final String SKEY_GAMELAUNCHER_NEED_FRESH_START = "pref_setting_gamelauncher_need_fresh_start";

    /**
     * The bases split the int range into bands: installed games start at 1,000,000,000 and
     * promotions at 2,000,000,000. An installed offset below 1,000,000,000 stays under the
     * promotion band. A promotion offset above 147,483,647 would pass `Integer.MAX_VALUE`
     * (2,147,483,647) and wrap negative.
     */
    public static final int GAMEITEM_BASE_INDEX_INSTALLED_GAME = 1000000000;
    public static final int GAMEITEM_BASE_INDEX_PROMOTION = 2000000000;
    /**
     * Equals `GAMEITEM_BASE_INDEX_PROMOTION` + 99,999,999, so promotion indices stay distinct from
     * it only while their offset is at most 99,999,998.
     */
    public static final int GAMEITEM_INDEX_ADD_APPS = 2099999999;

    public static final String SKEY_RECORD_CHECK_VIDEO = "record_check_video";
    public static final String SKEY_RECORD_INFORMATION = "record_information";

    public static final String KEY_ACCESS_METHOD = "key_access_method";

    public static final int NOTIFICATION_ID_PACKAGED_INSTALLED = 1001;


    /**
     * Together with the final class, the private constructor keeps `Define` from being created or
     * extended, so it is read only through its static fields.
     */
    private Define() {

    }


}
