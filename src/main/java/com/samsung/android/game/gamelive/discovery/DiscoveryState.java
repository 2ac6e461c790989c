/*
 * Creates a DiscoveryList and a VideoItemGroup on construction; only the list is exposed, through
 * getVideoList.
 */
package com.samsung.android.game.gamelive.discovery;

import unnamed.VideoItemGroup;

public class DiscoveryState {
    private VideoItemGroup dataStore;

    private DiscoveryList videoList;

    public DiscoveryState() {
        videoList = new DiscoveryList();
        dataStore = new VideoItemGroup();
    }

    public DiscoveryList getVideoList() {
        return videoList;
    }
}
