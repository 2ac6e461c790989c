/*
 * Holds one video's metadata for the discovery rows and the player, filled either from explicit
 * values or from a YouTube Data API Video, whose snippet, content details and statistics supply
 * the fields. The API constructor formats the publish date as year.month.day and the ISO 8601
 * duration as a clock string, and it turns missing statistics into zero. Instances are
 * Serializable so that lists of them can travel in intent bundles, and the three comparators each
 * sort in descending order.
 */
package com.samsung.android.game.gamelive.discovery;

import android.text.TextUtils;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatistics;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Comparator;
import java.util.Locale;

import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISOPeriodFormat;

public class VideoInfo implements Serializable {
    private String gameId;
    private String videoId;
    /**
     * From the API constructor this is the zero-padded yyyy.MM.dd text that BY_PUBLISHED_DATE
     * compares.
     */
    private String publishedDate;
    private String title;
    private String thumbnailUrl;
    private String channelTitle;
    private boolean live;
    /**
     * Display string; from the API constructor it is already formatted, not the raw ISO value.
     */
    private String duration;
    private BigInteger viewCount;
    private BigInteger likeCount;
    private BigInteger commentCount;
    private DateTime publishedAt;
    private String extraInfo;
    private String defaultAudioLanguage;
    /**
     * Set only by the API constructor; the explicit constructor leaves it null.
     */
    private String channelId;
    /**
     * Set only by the explicit constructor and setMemo; the API constructor leaves it null.
     */
    private String memo;

    /**
     * Stores every argument as given, nulls included; unlike the API constructor it does not
     * default the counts.
     */
    public VideoInfo(String gameId, String videoId, String publishedDate, String title, String thumbnailUrl, String channelTitle, boolean live, String duration,
                     BigInteger viewCount, BigInteger likeCount, BigInteger commentCount, DateTime publishedAt, String extraInfo, String defaultAudioLanguage, String memo) {
        this.gameId = gameId;
        this.videoId = videoId;
        this.publishedDate = publishedDate;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.channelTitle = channelTitle;
        this.live = live;
        this.duration = duration;
        this.viewCount = viewCount;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.publishedAt = publishedAt;
        this.extraInfo = extraInfo;
        this.defaultAudioLanguage = defaultAudioLanguage;
        this.memo = memo;
    }

    /**
     * Uses the medium thumbnail URL and marks the video live only when liveBroadcastContent equals
     * "live".
     */
    public VideoInfo(String gameId, Video ytVideo) {
        this.gameId = gameId;
        this.videoId = ytVideo.getId();
        VideoSnippet ytSnippet = ytVideo.getSnippet();
        this.publishedDate = formatPublishedDate(ytSnippet.getPublishedAt());
        this.title = ytSnippet.getTitle();
        this.thumbnailUrl = ytSnippet.getThumbnails().getMedium().getUrl();
        this.channelTitle = ytSnippet.getChannelTitle();

        live = TextUtils.equals(ytSnippet.getLiveBroadcastContent(), "live");
        this.duration = formatDuration(ytVideo.getContentDetails().getDuration());
        VideoStatistics statistics = ytVideo.getStatistics();
        // Statistics can be absent from the response, so each null count becomes zero, which lets
        // BY_LIKE_COUNT compare API-built instances.
        viewCount = statistics.getViewCount() != null ? statistics.getViewCount() : BigInteger.ZERO;
        commentCount = statistics.getCommentCount() != null ? statistics.getCommentCount() : BigInteger.ZERO;
        likeCount = statistics.getLikeCount() != null ? statistics.getLikeCount() : BigInteger.ZERO;
        this.publishedAt = ytSnippet.getPublishedAt();
        this.extraInfo = "";
        this.defaultAudioLanguage =ytSnippet.getDefaultAudioLanguage();
        this.channelId = ytSnippet.getChannelId();
    }

    public String getGameId() {
        return gameId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public boolean isLive() {
        return live;
    }

    /**
     * Returns the stored duration, which is clock-formatted when built from the API.
     */
    public String getDuration2() {
        return duration;
    }

    public BigInteger getViewCount() {
        return viewCount;
    }

    public BigInteger getLikeCount() {
        return likeCount;
    }

    public BigInteger getCommentCount() {
        return commentCount;
    }

    public DateTime getPublishedAt() {
        return publishedAt;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getDefaultAudioLanguage() {
        return defaultAudioLanguage;
    }


    public String getChannelId() {
        return channelId;
    }


    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Parses the RFC 3339 string of the API timestamp with Joda and prints it with a fixed-width,
     * zero-padded pattern, so text order matches date order.
     */
    private String formatPublishedDate(DateTime publishedAt) {
        return DateTimeFormat.forPattern("yyyy.MM.dd")
                .print(org.joda.time.DateTime.parse(publishedAt.toString()));
    }

    private String formatDuration(String duration) {
        // Example: PT1H2M5S prints 1:02:05, PT4M7S prints 4:07 and PT45S prints 0:45; only the
        // hours, minutes and seconds fields are read.
        Period parsedDuration = ISOPeriodFormat.standard().parsePeriod(duration);

        final int hours = parsedDuration.getHours();
        final int minutes = parsedDuration.getMinutes();
        final int seconds = parsedDuration.getSeconds();
        final String formatted;

        final Locale locale = Locale.getDefault();
        if (hours > 0) {
            formatted = String.format(locale, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            formatted = String.format(locale, "%d:%02d", minutes, seconds);
        }

        return formatted;
    }

    /**
     * Sorts the most liked first by comparing the BigInteger counts in reverse.
     */
    public static final Comparator<VideoInfo> BY_LIKE_COUNT = new Comparator<VideoInfo>() {
        public int compare(VideoInfo one, VideoInfo other) {
            return compareByLikes(one, other);
        }

        public int compareByLikes(VideoInfo one, VideoInfo other) {
            return other.likeCount.compareTo(one.likeCount);
        }
    };

    /**
     * Sorts the most viewed first; any pair where either count is null compares as equal.
     */
    public static final Comparator<VideoInfo> BY_VIEW_COUNT = new Comparator<VideoInfo>() {
        public int compare(VideoInfo one, VideoInfo other) {
            return compareByViews(one, other);
        }

        public int compareByViews(VideoInfo one, VideoInfo other) {
            if (other.viewCount == null || one.viewCount == null) {
                return 0;
            }
            return other.viewCount.compareTo(one.viewCount);
        }
    };

    /**
     * Sorts newest first by comparing publishedDate as text, which follows date order for the
     * yyyy.MM.dd form the API constructor produces.
     */
    public static final Comparator<VideoInfo> BY_PUBLISHED_DATE = new Comparator<VideoInfo>() {
        public int compare(VideoInfo one, VideoInfo other) {
            return compareByDate(one, other);
        }

        public int compareByDate(VideoInfo one, VideoInfo other) {
            return other.publishedDate.compareTo(one.publishedDate);
        }
    };

}
