/*
 * Holds the anchor data that Gson fills from the short keys rd, fs, as and pu; any key missing
 * from the reply leaves its field at the default, 0 or null.
 */
package com.velreren.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in anchor: room, followers, authentication status (1-based code) and room page.
 */
public class AnchorInfo implements Serializable {

    @SerializedName("rd")
    private long mRoomId;
    @SerializedName("fs")
    private int mFollowerNumber;
    @SerializedName("as")
    private int mStatus;
    @SerializedName("pu")
    private String mPageUrl;

    public long getRoomId() {
        return mRoomId;
    }

    public int getFollowerNumber() {
        return mFollowerNumber;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getPageUrl() {
        return mPageUrl;
    }
}
