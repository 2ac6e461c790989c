/*
 * Gson model of one entry in a day's gift flow: when a user sent which gift, how many, and the
 * amount credited.
 */
package com.velreren.data.result.live;

import com.google.gson.annotations.SerializedName;

/**
 * 每日礼物流水
 */
public class DailyGiftDetail {

    @SerializedName("createTime")
    private long createTime;
    @SerializedName("nickname")
    private String nickName;
    @SerializedName("userId")
    private long userId;
    /**
     * The key is read exactly as gitfId, and changing this string changes which JSON field fills
     * giftId.
     */
    @SerializedName("gitfId")
    private long giftId;
    /**
     * Starts as an empty string, so getGiftName returns non-null when the key is absent, unless
     * the JSON sets it to null.
     */
    @SerializedName("giftName")
    private String giftName = "";
    @SerializedName("number")
    private int number;
    /**
     * anchorAmount maps to totalAmount.
     */
    @SerializedName("anchorAmount")
    private double totalAmount;

    public long getCreateTime() {
        return createTime;
    }

    public String getNickName() {
        return nickName;
    }

    public long getUserId() {
        return userId;
    }

    public long getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getNumber() {
        return number;
    }

    public double getTotalAmount() {
        return totalAmount;
    }
}
