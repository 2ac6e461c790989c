package unnamed;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Locale;

/**
 * One Facebook video as parsed by FacebookGameDiscovery. The parser stores the Graph fields under
 * these names in its own order (for example the video id as channel name and the creation time as
 * owner avatar URL), and every reader reads them back under the same names.
 */
public class LiveStreamInfo implements Serializable {
    private String title;
    private String thumbnailUrl;
    private String channelName;
    private String genre;
    private double duration;
    private String ownerAvatarUrl;
    private String ownerLink;
    private String ownerName;
    private String category;
    private String id;
    private String subtitle;
    private String streamUrl;
    private String webUrl;
    private BigInteger viewCount;
    private BigInteger likeCount;
    private BigInteger followerCount;
    private BigInteger timestamp;

    /**
     * The parser stops at the first missing field and returns what it has. A video counts only
     * when it has its id (kept as channel name) and got past the counts, which are followed by the
     * timestamp.
     */
    public static boolean isValid(LiveStreamInfo video) {
        return video != null && video.channelName != null && video.timestamp != null;
    }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getThumbnailUrl() { return thumbnailUrl; }

    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }

    public String getChannelName() { return channelName; }

    public void setChannelName(String channelName) { this.channelName = channelName; }

    public void setGenre(String genre) { this.genre = genre; }

    /**
     * The length in seconds as shown on a card: H:MM:SS, or M:SS under one hour (125.4 gives
     * 2:05).
     */
    public String getDuration() {
        int seconds = (int) duration;
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        return hours > 0
                ? String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.getDefault(), "%d:%02d", minutes, seconds % 60);
    }

    public void setDuration(double duration) { this.duration = duration; }

    public String getOwnerAvatarUrl() { return ownerAvatarUrl; }

    public void setOwnerAvatarUrl(String ownerAvatarUrl) { this.ownerAvatarUrl = ownerAvatarUrl; }

    public void setOwnerLink(String ownerLink) { this.ownerLink = ownerLink; }

    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }

    public void setCategory(String category) { this.category = category; }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getSubtitle() { return subtitle; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getStreamUrl() { return streamUrl; }

    public void setStreamUrl(String streamUrl) { this.streamUrl = streamUrl; }

    public String getWebUrl() { return webUrl; }

    public void setWebUrl(String webUrl) { this.webUrl = webUrl; }

    public BigInteger getViewCount() { return viewCount; }

    public void setViewCount(BigInteger viewCount) { this.viewCount = viewCount; }

    public BigInteger getLikeCount() { return likeCount; }

    public void setLikeCount(BigInteger likeCount) { this.likeCount = likeCount; }

    public BigInteger getFollowerCount() { return followerCount; }

    public void setFollowerCount(BigInteger followerCount) { this.followerCount = followerCount; }

    public BigInteger getTimestamp() { return timestamp; }

    public void setTimestamp(BigInteger timestamp) { this.timestamp = timestamp; }
}
