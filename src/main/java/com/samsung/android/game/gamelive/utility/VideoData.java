/*
 * Mutable holder for one video's metadata, filled through setters. Strings default to null and
 * numeric fields to 0 until set. Getters exist only for duration and the view, like and comment
 * counts. toString is the only reader of the remaining fields.
 */
package com.samsung.android.game.gamelive.utility;

public class VideoData {
    private String id;
    /**
     * The only field that toString leaves out.
     */
    private boolean enabled = false;
    private String title = null;
    private String description = null;
    private String publishTime = null;
    private String imageHqUrl = null;
    private String imageMedUrl = null;
    private long duration = 0;
    private long viewCount = 0;
    private long likeCount = 0;
    private long dislikeCount = 0;
    private long commentCount = 0;

    /**
     * Null strings appear as "null" in the output, and unset counts appear as 0.
     */
    public String toString() {
        return "id=" + this.id + ", " +
                "title=" + this.title + ", " +
                "description=" + this.description + ", " +
                "publishTime=" + this.publishTime + ", " +
                "image_hq_url=" + this.imageHqUrl + ", " +
                "image_med_url=" + this.imageMedUrl + ", " +
                "duration=" + this.duration + ", " +
                "viewCount=" + this.viewCount + ", " +
                "likeCount=" + this.likeCount + ", " +
                "dislikeCount=" + this.dislikeCount + ", " +
                "commentCount=" + this.commentCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setImageHqUrl(String imageUrl) {
        this.imageHqUrl = imageUrl;
    }

    public void setImageMedUrl(String imageMedUrl) {
        this.imageMedUrl = imageMedUrl;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getViewCount() {
        return this.viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public long getLikeCount() {
        return this.likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public void setDislikeCount(long dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public long getCommentCount() {
        return this.commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }
}
