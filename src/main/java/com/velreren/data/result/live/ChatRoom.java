/*
 * Gson model of a chat room whose only exposed value is its current audience size.
 */
package com.velreren.data.result.live;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatRoom implements Serializable {
    @SerializedName("room_id")
    private int mID;

    @SerializedName("name")
    private String mName;

    @SerializedName("live_id")
    private String mLiveID;

    @SerializedName("type")
    private int mType;

    @SerializedName("status")
    private int mStatus;

    /**
     * The unloginOnline key holds the count of viewers who are not logged in.
     */
    @SerializedName("unloginOnline")
    private int mGuestCount;

    @SerializedName("cur_online")
    private int mCurOnline;

    @SerializedName("total_visits")
    private int mTotalVisitors;

    /**
     * Adds logged-in and guest viewers, so cur_online 120 and unloginOnline 30 give 150.
     */
    public int getPopulation() {
        return mCurOnline + mGuestCount;
    }
}
