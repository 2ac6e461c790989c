/*
 * Serializable section value holding a title, description, thumbnail, link, show-all flag and its
 * own copy of a video list.
 */
package com.samsung.android.game.gamelive.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiscoverySection2 implements Serializable {
    private String title = "";
    private String description = "";
    private String thumbnail = "";
    private String link = "";
    private boolean showAll;
    private List<VideoInfo> videos = new ArrayList<>();

    DiscoverySection2(String title, String description, String thumbnail, String link, boolean showAll, List<VideoInfo> videos) {
        this.title = title;
        this.description = description;
        this.thumbnail = thumbnail;
        this.link = link;
        this.showAll = showAll;
        // Copying keeps later changes to the caller's list out of this section, though getVideos
        // hands out this internal list directly.
        this.videos = new ArrayList<>(videos);
    }

    public String getTitle() {
        return title;
    }

    public List<VideoInfo> getVideos() {
        return videos;
    }
}
