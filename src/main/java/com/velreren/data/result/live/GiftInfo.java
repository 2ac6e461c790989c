/*
 * Gson model of one daily gift statistic for an anchor, with its record id, statistic date,
 * creation time and treasure and wallet totals, all read-only.
 */
package com.velreren.data.result.live;

import com.google.gson.annotations.SerializedName;

public class GiftInfo {

    @SerializedName("anchorId")
    private long anchorId;
    @SerializedName("createTime")
    private long createTime;
    @SerializedName("id")
    private long id;
    /**
     * statDate is read as a long, so the day arrives as a number.
     */
    @SerializedName("statDate")
    private long statDate;
    /**
     * treasure and wallet are the same two currencies that GiftType enumerates.
     */
    @SerializedName("treasure")
    private double treasure;
    @SerializedName("wallet")
    private double wallet;

    public long getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public long getAnchorId() {
        return anchorId;
    }

    public long getStatDate() {
        return statDate;
    }

    public double getTreasure() {
        return treasure;
    }

    public double getWallet() {
        return wallet;
    }
}
