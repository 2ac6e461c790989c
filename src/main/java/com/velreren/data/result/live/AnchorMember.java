/*
 * Holds one signed anchor in a family as Gson reads it from JSON, with read-only getters for
 * account, id, nickname and treasure. It is Serializable, so instances can go through Java
 * serialization.
 */
package com.velreren.data.result.live;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 家族签约主播成员
 */
public class AnchorMember implements Serializable {

    @SerializedName("anchorAccount")
    private String anchorAccount;
    @SerializedName("anchorId")
    private String anchorId;
    /**
     * The JSON key anchorNickName fills the shorter field nickName.
     */
    @SerializedName("anchorNickName")
    private String nickName;
    @SerializedName("treasure")
    private double treasure;

    public String getAnchorAccount() {
        return anchorAccount;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public String getNickName() {
        return nickName;
    }

    public double getTreasure() {
        return treasure;
    }
}
