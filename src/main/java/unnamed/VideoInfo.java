/*
 * Mutable record of a video, streamed or stored locally: server, text fields, a URL with an alive
 * flag, package, timing, engagement counts and file path. Fields can be set together through the
 * long constructor or one at a time through setters, and every getter returns the stored value
 * unchanged.
 */
package unnamed;

import com.samsung.android.game.gamelive.constant.Constants.STREAM_SERVER;

public class VideoInfo {
    private STREAM_SERVER server = null;
    private String title = null;
    private String description = null;
    private String shareMsg = null;
    private String url = null;
    /**
     * Integer flag that is 1 after the default constructor; the full constructor takes it from its
     * argument and setUrlAlive changes it later.
     */
    private int isUrlAlive = 1;
    private String pkgName = null;
    private long duration = 0;
    private String startTime = null;
    /**
     * The counts are plain longs, so they default to 0 rather than null.
     */
    private long viewCount = 0;
    private long likeCount = 0;
    private long commentsCount = 0;
    private String localFileLocation = null;

    public VideoInfo() {
        super();
    }

    /**
     * Takes thirteen positional parameters, several sharing a type, so swapping for example
     * viewCount and likeCount still compiles and stores the wrong values.
     */
    public VideoInfo(STREAM_SERVER server, String title, String description,
                     String shareMsg, String url, int isUrlAlive, String pkgName, long duration,
                     String startTime, long viewCount, long likeCount, long commentsCount,
                     String localFileLocation) {
        super();
        this.server = server;
        this.title = title;
        this.description = description;
        this.shareMsg = shareMsg;
        this.url = url;
        this.isUrlAlive = isUrlAlive;
        this.pkgName = pkgName;
        this.duration = duration;
        this.startTime = startTime;
        this.viewCount = viewCount;
        this.likeCount = likeCount;
        this.commentsCount = commentsCount;
        this.localFileLocation = localFileLocation;
    }

    @Override
    public String toString() {
        // isUrlAlive is printed last, after localFileLocation, not in its constructor position.
        return "server=" + server + ", title=" + title
                + ", description=" + description + ", shareMsg=" + shareMsg
                + ", url=" + url + ", pkgName=" + pkgName + ", duration="
                + duration + ", startTime=" + startTime + ", viewCount="
                + viewCount + ", likeCount=" + likeCount
                + ", commentsCount=" + commentsCount + ", localFileLocation="
                + localFileLocation + ", isUrlAlive=" + isUrlAlive;
    }

    public STREAM_SERVER getServer() {
        return server;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getShareMsg() {
        return shareMsg;
    }

    public String getUrl() {
        return url;
    }

    public int getIsUrlAlive() {
        return isUrlAlive;
    }

    public String getPkgName() {
        return pkgName;
    }

    public long getDuration() {
        return duration;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getViewCount() {
        return viewCount;
    }

    /**
     * commentsCount and likeCount are read from separate fields, even though their getters are
     * listed out of field order.
     */
    public long getCommentsCount() {
        return commentsCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public String getLocalFileLocation() {
        return localFileLocation;
    }

    /**
     * Same value as getLocalFileLocation; both read one field, so setLocalFileLocation changes
     * what each returns.
     */
    public String getLocalVideoPath() {
        return localFileLocation;
    }

    /**
     * Same value as getPkgName, read from the same field.
     */
    public String getPackageName() {
        return pkgName;
    }

    /**
     * The setters do not validate, so null strings and negative counts are stored as given.
     */
    public void setServer(STREAM_SERVER server) {
        this.server = server;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShareMsg(String shareMsg) {
        this.shareMsg = shareMsg;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The only setter for isUrlAlive, which getIsUrlAlive reads.
     */
    public void setUrlAlive(int urlAlive) {
        isUrlAlive = urlAlive;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public void setCommentsCount(long commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public void setLocalFileLocation(String localFileLocation) {
        this.localFileLocation = localFileLocation;
    }

}
