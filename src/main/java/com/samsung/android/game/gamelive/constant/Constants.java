package com.samsung.android.game.gamelive.constant;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.samsung.android.game.gamelive.R;

import java.io.File;

/**
 * App-wide enums and values. Several callers store or index these enums by ordinal
 * (settings, spinners, source tables), so the order of each enum's constants is part of its
 * contract.
 */
public final class Constants {

    private Constants() {
    }

    /** Runtime permissions the stream needs before the pre-stream panel opens. */
    public static final String[] RUNTIME_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.GET_ACCOUNTS
    };

    /** Permissions the game picker asks for. */
    public static final String[] REQUIRED_PERMISSIONS = RUNTIME_PERMISSIONS;

    /** Foreground apps whose kill intent does not stop the stream. */
    public static final String[] IGNORE_KILL_INTENT_FOR_PACKAGES = {
            "com.android.systemui",
            "com.samsung.android.game.gamelive"
    };

    public static final String NO_FILE_PATH = "no_file_path";

    /** Dummy recording file removed after a stream. */
    public static final String tempFilePath =
            Environment.getExternalStorageDirectory() + "/GameCastDummy_VirtualDisplay.mp4";

    /** GIF folders: f for sharing on the web, g for the gallery. Both end with a separator. */
    public static final String f = Environment.getExternalStorageDirectory()
            + File.separator + "Game Live" + File.separator + "web" + File.separator;
    public static final String g = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            + File.separator + "Game Live" + File.separator;

    public enum STREAM_SERVER {YOUTUBE, TWITCH, FACEBOOK, IQIYI}

    public static final STREAM_SERVER[] GLOBAL_STREAM_SERVERS = {
            STREAM_SERVER.YOUTUBE, STREAM_SERVER.TWITCH, STREAM_SERVER.FACEBOOK};
    public static final STREAM_SERVER[] CHINA_STREAM_SERVERS = {STREAM_SERVER.IQIYI};

    public enum VIEW_ID {
        STREAM_SUMMARY_PANEL, PRESTREAM_PANEL, STREAM_SATELLITE, STREAM_CHAT_WINDOW,
        DISCLAIMER_WELCOME, NO_PROFILE, CAMERA, PROFILE_IMAGE
    }

    public enum ORIENTATION {PORTRAIT, LANDSCAPE}

    public enum ALERT_DIALOGS {RATIONALE_REQUEST, SETTINGS_APPINFO, DELETE_ITEMS}

    /** Ordinal 0 = microphone, 1 = game sound, 2 = both (read so by LvbServiceController). */
    public enum AUDIO_SOURCE {AUDIO_MIC, AUDIO_GAME_SOUND, AUDIO_BOTH}

    public enum PROFILE_SOURCE {CAMERA, PROFILE_IMAGE, NO_PROFILE}

    public enum QUERY_TYPE {
        FOR_YOU(R.string.DREAM_GLS_HEADER_RECOMMENDED_VIDEOS),
        LIVE_NOW(R.string.DREAM_GLS_HEADER_LIVE_NOW),
        TRENDING(R.string.DREAM_GLS_HEADER_TRENDING_VIDEOS),
        POPULAR(R.string.DREAM_GLS_HEADER_POPULAR_VIDEOS),
        PC_GAMES(R.string.DREAM_GLS_HEADER_PC_GAME_VIDEOS),
        SEARCH_LIVE(R.string.DREAM_GLS_HEADER_LIVE_NOW),
        SEARCH_VIDEOS(R.string.MIDS_GLS_SEARCH_RESULT_VIDEOS);

        private final int nameResId;

        QUERY_TYPE(int nameResId) {
            this.nameResId = nameResId;
        }

        public String getDisplayName(Context context) {
            return context.getString(nameResId);
        }
    }

    /** The sort spinner lists RECENT, GAMES, CHANNEL, LIKES by ordinal. */
    public enum SortMode {
        RECENT(R.string.sort_mode_recent),
        GAMES(R.string.sort_mode_games),
        CHANNEL(R.string.sort_mode_channel),
        LIKES(R.string.sort_mode_likes),
        VIEWS(R.string.sort_mode_views),
        COMMENTS(R.string.sort_mode_comments),
        STREAM_DURATION(R.string.sort_mode_stream_duration);

        private final int nameResId;

        SortMode(int nameResId) {
            this.nameResId = nameResId;
        }

        public String getDisplayName(Context context) {
            return context.getString(nameResId);
        }
    }

    /** The ordinal is stored as GameInfo's source (SearchResult2 reads 0, 1 and 3 as YouTube, Twitch, Facebook). */
    public enum DISCOVERY_SOURCE {YOUTUBE, TWITCH, IQIYI, FACEBOOK}

    /** Ordinals 0..3 index SearchFragment's source table. */
    public enum SEARCH_SOURCE {ALL, YOUTUBE, TWITCH, FACEBOOK}

    public enum VIDEO_PLAY_TYPE {CLICK, SWIPE}

    public enum LVSS_TIMER {
        LVSS_ZERO_SEC(R.string.lvss_timer_zero_sec),
        LVSS_THREE_SEC(R.string.lvss_timer_three_sec),
        LVSS_FIVE_SEC(R.string.lvss_timer_five_sec),
        LVSS_EIGHT_SEC(R.string.lvss_timer_eight_sec);

        private final int labelResId;

        LVSS_TIMER(int labelResId) {
            this.labelResId = labelResId;
        }

        public String getLabel(Context context) {
            return context.getString(labelResId);
        }
    }

    public enum LVSS_QUALITY {
        LVSS_QUALITY_HD(R.string.lvss_quality_hd),
        LVSS_QUALITY_FHD(R.string.lvss_quality_fhd),
        LVSS_QUALITY_QHD(R.string.lvss_quality_qhd);

        private final int labelResId;

        LVSS_QUALITY(int labelResId) {
            this.labelResId = labelResId;
        }

        public String getLabel(Context context) {
            return context.getString(labelResId);
        }
    }
}
