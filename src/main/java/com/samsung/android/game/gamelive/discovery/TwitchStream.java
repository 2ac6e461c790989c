package com.samsung.android.game.gamelive.discovery;

import java.io.Serializable;

/**
 * One Twitch entry as TwitchResponse parses it: a live stream (empty video id, the channel's logo)
 * or a recorded video (its id, length in seconds and publish time). The game name serves as
 * category and extra info; the channel name also names the streamer and is the subtitle, which
 * tells live streams apart (they have no id). Serializable, so a list of them can travel in an
 * Intent.
 */
public class TwitchStream implements Serializable {
    private String title;
    private String thumbnailUrl;
    private String game;
    private String viewerCount;
    private String channelName;
    private String videoId;
    private String logoUrl;
    private int duration;
    private String publishedAt;

    /** A live stream. */
    public TwitchStream(String title, String thumbnailUrl, String game, String viewerCount,
                        String channelName, String videoId, String logoUrl) {
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.game = game;
        this.viewerCount = viewerCount;
        this.channelName = channelName;
        this.videoId = videoId;
        this.logoUrl = logoUrl;
    }

    /** A recorded video. */
    public TwitchStream(String title, String thumbnailUrl, String game, String viewerCount,
                        String channelName, String videoId, int duration, String publishedAt) {
        this(title, thumbnailUrl, game, viewerCount, channelName, videoId, (String) null);
        this.duration = duration;
        this.publishedAt = publishedAt;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCategory() {
        return game;
    }

    public String getSubtitle() {
        return channelName;
    }

    public String getExtraInfo() {
        return game;
    }

    /** The viewer count of a stream, or the view count of a video, as a whole number in text. */
    public String getViewerCount() {
        return viewerCount;
    }

    public String getViewCount() {
        return viewerCount;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getStreamerName() {
        return channelName;
    }

    /** Empty for a live stream. */
    public String getVideoId() {
        return videoId;
    }

    public String getStreamId() {
        return videoId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMemo() {
        return logoUrl;
    }

    public int getDuration() {
        return duration;
    }

    public String getPublishedAt() {
        return publishedAt;
    }
}
