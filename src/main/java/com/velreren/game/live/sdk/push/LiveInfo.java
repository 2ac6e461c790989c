package com.velreren.game.live.sdk.push;

import com.velreren.data.result.live.LiveData;

/**
 * A started live: where to push the stream (stream URL + live code) and its chat room.
 */
public class LiveInfo {

    private final LiveData mData;

    LiveInfo(LiveData data) {
        mData = data;
    }

    public String getStreamUrl() {
        return mData.getStreamUrl();
    }

    public String getLiveCode() {
        return mData.getLiveCode();
    }

    public long getChatRoomId() {
        return Long.parseLong(mData.getChatRoomId());
    }
}
