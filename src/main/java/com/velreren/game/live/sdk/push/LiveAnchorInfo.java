package com.velreren.game.live.sdk.push;

import com.velreren.data.result.AnchorInfo;

/**
 * The signed-in anchor's room, followers and authentication status.
 */
public class LiveAnchorInfo {

    /**
     * In the order of the server's status codes 1 to 4 (ordinal() + 1 is the code).
     */
    public enum AnchorStatus {
        UNAUTHENTIC,
        AUTHENTICATING,
        AUTHENTIC,
        REJECTED
    }

    private final AnchorInfo mInfo;

    LiveAnchorInfo(AnchorInfo info) {
        mInfo = info;
    }

    public long getRoomId() {
        return mInfo.getRoomId();
    }

    public Integer getFollowerNumber() {
        return mInfo.getFollowerNumber();
    }

    /** A code outside 1 to 4 reads as UNAUTHENTIC. */
    public AnchorStatus getAnchorStatus() {
        int index = mInfo.getStatus() - 1;
        AnchorStatus[] values = AnchorStatus.values();
        return index >= 0 && index < values.length ? values[index] : AnchorStatus.UNAUTHENTIC;
    }
}
