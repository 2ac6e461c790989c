package unnamed;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

/**
 * One video card of any source (YouTube, Twitch, Facebook), as built by discovery, search and the
 * bookmark tables. It is Serializable because cards travel in Intent extras and fragment
 * arguments. The loaders write several properties under other names; each such name is an alias
 * of one field here, so what one writer sets every reader sees.
 */
public class GameInfo implements Serializable {
    private String videoId;
    private String gameId;
    /** Also written and read as the category, and written as extra info (the game the video shows). */
    private String gameName;
    private String packageName;
    private String title;
    private String subtitle;
    private String thumbnailUrl;
    /** Also written as channel title, author name and streamer name. */
    private String channelName;
    private String channelId;
    /** Also written as logo URL, memo and channel thumbnail. */
    private String profileIconUrl;
    private String duration;
    /** Also written as published date and start time (an ISO time, as the cards parse it). */
    private String publishedAt;
    private boolean live;
    private boolean embeddable;
    private BigInteger viewCount;
    private BigInteger likeCount;
    private BigInteger commentCount;
    /** Ordinal of Constants.DISCOVERY_SOURCE; the bookmark tables keep it as source channel id. */
    private int source;
    private int sortOrder;
    private int priority;
    private String username;

    public String getVideoId() { return videoId; }

    public void setVideoId(String videoId) { this.videoId = videoId; }

    public String getId() { return videoId; }

    public String getGameId() { return gameId; }

    public void setGameId(String gameId) { this.gameId = gameId; }

    public String getGameName() { return gameName; }

    public void setGameName(String gameName) { this.gameName = gameName; }

    public String getCategory() { return gameName; }

    public void setCategory(String category) { this.gameName = category; }

    public String getPackageName() { return packageName; }

    public String getPkgName() { return packageName; }

    public void setPackageName(String packageName) { this.packageName = packageName; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSubtitle() { return subtitle; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public void setExtraInfo(String extraInfo) { this.gameName = extraInfo; }

    public String getThumbnailUrl() { return thumbnailUrl; }

    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }

    public String getChannelName() { return channelName; }

    public void setChannelName(String channelName) { this.channelName = channelName; }

    public String getChannelTitle() { return channelName; }

    public void setChannelTitle(String channelTitle) { this.channelName = channelTitle; }

    public void setAuthorName(String authorName) { this.channelName = authorName; }

    public void setStreamerName(String streamerName) { this.channelName = streamerName; }

    public void setChannelId(String channelId) { this.channelId = channelId; }

    public String getProfileIconUrl() { return profileIconUrl; }

    public String getProfileImageUrl() { return profileIconUrl; }

    public void setLogoUrl(String logoUrl) { this.profileIconUrl = logoUrl; }

    public void setMemo(String memo) { this.profileIconUrl = memo; }

    public String getChannelThumb() { return profileIconUrl; }

    public void setChannelThumb(String channelThumb) { this.profileIconUrl = channelThumb; }

    public String getDuration() { return duration; }

    /** An empty duration (a live stream) hides the duration row of a card. */
    public String getDurationLabel() { return duration; }

    public void setDuration(String duration) { this.duration = duration; }

    public String getPublishedAt() { return publishedAt; }

    public void setPublishedAt(String publishedAt) { this.publishedAt = publishedAt; }

    public String getPublishedDate() { return publishedAt; }

    public void setPublishedDate(String publishedDate) { this.publishedAt = publishedDate; }

    public String getFacebookPublishedAt() { return publishedAt; }

    public void setStartTime(String startTime) { this.publishedAt = startTime; }

    public boolean isLive() { return live; }

    public void setLive(boolean live) { this.live = live; }

    public void setEmbeddable(boolean embeddable) { this.embeddable = embeddable; }

    public BigInteger getViewCount() { return viewCount; }

    public BigInteger getViewsCount() { return viewCount; }

    public void setViewCount(BigInteger viewCount) { this.viewCount = viewCount; }

    public BigInteger getLikeCount() { return likeCount; }

    public BigInteger getLikesCount() { return likeCount; }

    public void setLikeCount(BigInteger likeCount) { this.likeCount = likeCount; }

    public BigInteger getCommentCount() { return commentCount; }

    public BigInteger getCommentsCount() { return commentCount; }

    public void setCommentCount(BigInteger commentCount) { this.commentCount = commentCount; }

    public void setCommentsCount(BigInteger commentsCount) { this.commentCount = commentsCount; }

    public int getSource() { return source; }

    public int getSourceIndex() { return source; }

    public int getSourceId() { return source; }

    public int getDiscoverySource() { return source; }

    public void setSource(int source) { this.source = source; }

    /** The CHANNEL sort groups cards by the service they come from. */
    public int getChannelOrder() { return source; }

    public int getSortOrder() { return sortOrder; }

    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }

    public int getPriority() { return priority; }

    public void setPriority(int priority) { this.priority = priority; }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    public int getSourceChannelId() { return source; }

    public void setSourceChannelId(int sourceChannelId) { this.source = sourceChannelId; }

    /**
     * The same video (or, for a Twitch live stream without a video id, the same channel) of the
     * same source is the same card, whichever list or table it came from, so a card read back from
     * the bookmark table matches the one shown in a list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GameInfo)) {
            return false;
        }
        GameInfo other = (GameInfo) o;
        return source == other.source && Objects.equals(videoId, other.videoId)
                && Objects.equals(channelName, other.channelName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, videoId, channelName);
    }

    @Override
    public String toString() {
        return "source=" + source + ", videoId=" + videoId + ", title=" + title;
    }
}
