package com.velreren.game.live.sdk.push;

/**
 * The page viewers open to watch the anchor's room.
 */
public class ShareInfo {

    private final String mUrl;

    ShareInfo(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
