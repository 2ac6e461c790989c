package com.sec.lvb.internal.impl.twitch;

import java.io.Serializable;

/**
 * The title and description (sent as the channel's status and game) of a Twitch broadcast.
 */
class TwitchEventRequest implements Serializable {
    private String mBroadcastTitle;
    private String mBroadcastDescription;

    public String getBroadcastTitle() {
        return mBroadcastTitle;
    }

    public void setBroadcastTitle(String broadcastTitle) {
        mBroadcastTitle = broadcastTitle;
    }

    public String getBroadcastDescription() {
        return mBroadcastDescription;
    }

    public void setBroadcastDescription(String broadcastDescription) {
        mBroadcastDescription = broadcastDescription;
    }
}
