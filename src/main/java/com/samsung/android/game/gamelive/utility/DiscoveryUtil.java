/*
 * Holds process-wide switches for the video discovery sources and the general, secondary and
 * tertiary features, and builds playable URLs for a game entry. Setters only store flags in static
 * fields. Each isXxxEnabled getter returns true when SettingsManager reports the firebase database
 * enabled and the matching flag is set, or whenever the override flag is on. getRegion and
 * getVideoUrl read only the default locale and the given entry.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;

import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.constant.Constants.DISCOVERY_SOURCE;

import java.util.Locale;

import unnamed.GameInfo;

public class DiscoveryUtil {
    private static final String TAG = "GameLive-DiscoveryUtil";

    /**
     * When true, every isXxxEnabled getter returns true, whatever the firebase setting or the
     * individual flag.
     */
    private static boolean overrideEnabled = false; /* Overrides all firebase settings */

    private static boolean youtubeEnabled = false;
    private static boolean twitchEnabled = false;

    private static boolean generalEnabled = false;

    private static boolean facebookEnabled = false;

    private static boolean secondaryEnabled = false;
    private static boolean tertiaryEnabled = false;

    /**
     * Maps the default locale's country code: "KR" gives "Korea", "IN" gives "India", and any
     * other value, including an empty country, gives "Global".
     */
    public static String getRegion() {
        String countryCode = Locale.getDefault().getCountry();

        AppLog.debug(TAG, "Country = " + countryCode);

        if (countryCode == null) {
            return "Global";
        }

        if (countryCode.equals("KR")) {
            return "Korea";
        } else if (countryCode.equals("IN")) {
            return "India";
        } else {
            return "Global";
        }
    }

    public static void setOverrideEnabled(boolean enable) {
        overrideEnabled = enable;
    }

    /**
     * Only YOUTUBE, TWITCH and FACEBOOK have flags. Any other source leaves every flag unchanged.
     */
    public static void setSourceEnabled(DISCOVERY_SOURCE source, boolean enable) {
        if (source == DISCOVERY_SOURCE.YOUTUBE) {
            youtubeEnabled = enable;
        } else if (source == DISCOVERY_SOURCE.TWITCH) {
            twitchEnabled = enable;
        }

        if (source == DISCOVERY_SOURCE.FACEBOOK) {
            facebookEnabled = enable;
        }
    }

    public static void setGeneralEnabled(boolean enable) {
        generalEnabled = enable;
    }

    public static void setSecondaryEnabled(boolean enable) {
        secondaryEnabled = enable;
    }

    public static void setTertiaryEnabled(boolean enable) {
        tertiaryEnabled = enable;
    }

    public static boolean isOverrideEnabled() {
        return overrideEnabled;
    }

    /**
     * A source without a flag stays false, so it is enabled only through the override. For
     * example, YOUTUBE with youtubeEnabled true but the firebase database off returns false unless
     * the override is on.
     */
    public static boolean isSourceEnabled(Context context, DISCOVERY_SOURCE source) {
        boolean enabled = false;
        if (source == DISCOVERY_SOURCE.YOUTUBE) {
            enabled = youtubeEnabled;
        } else if (source == DISCOVERY_SOURCE.TWITCH) {
            enabled = twitchEnabled;
        }

        if (source == DISCOVERY_SOURCE.FACEBOOK) {
            enabled = facebookEnabled;
        }

        return (SettingsManager.getInstance(context).isFirebaseDbEnabled() && enabled) || isOverrideEnabled();
    }

    public static boolean isGeneralEnabled(Context context) {
        return (SettingsManager.getInstance(context).isFirebaseDbEnabled() && generalEnabled) || isOverrideEnabled();
    }

    public static boolean isSecondaryEnabled(Context context) {
        return (SettingsManager.getInstance(context).isFirebaseDbEnabled() && secondaryEnabled) || isOverrideEnabled();
    }

    public static boolean isTertiaryEnabled(Context context) {
        return (SettingsManager.getInstance(context).isFirebaseDbEnabled() && tertiaryEnabled) || isOverrideEnabled();
    }

    /**
     * The stored source index is used as the enum ordinal, so an index outside the enum's range
     * throws ArrayIndexOutOfBoundsException. A source with no case here yields the empty string.
     */
    public static String getVideoUrl(GameInfo gameInfo) {
        String videoUrl = "";

        switch (Constants.DISCOVERY_SOURCE.values()[gameInfo.getSourceIndex()]) {
            case YOUTUBE:
                videoUrl = "https://www.youtube.com/watch?v=" + gameInfo.getVideoId();
                break;

            case TWITCH:
                // A recorded Twitch video id takes precedence. With a null or empty id, the URL
                // falls back to the channel's live player.
                if (gameInfo.getVideoId() != null && !gameInfo.getVideoId().isEmpty()) {
                    videoUrl = "http://player.twitch.tv/?video=" + gameInfo.getVideoId();
                } else {
                    videoUrl = "https://player.twitch.tv/?channel=" + gameInfo.getChannelName();
                }
                break;

            case FACEBOOK:
                videoUrl = "https://www.facebook.com/video/embed?video_id=" + gameInfo.getVideoId();
                break;
        }

        return videoUrl;
    }
}
