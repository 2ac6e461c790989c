/*
 * Gson model of the summary shown after a live session stops: duration, new fans, shares,
 * witnesses, and new treasure and wallet.
 */
package com.velreren.data.result.live;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StopLiveData implements Serializable {
    @SerializedName("le")
    private long durationTime;

    @SerializedName("nf")
    private int newFansNumber;

    /**
     * The value read from sn is returned by getNewAdmins.
     */
    @SerializedName("sn")
    private int sharedTimes;

    @SerializedName("ne")
    private double newTreasure;

    @SerializedName("nt")
    private double newWallet;

    /**
     * wn is read as the witness count.
     */
    @SerializedName("wn")
    private int witnessNumber;

    public int getWitnessNumber() {
        return witnessNumber;
    }

    public long getDurationTime() {
        return durationTime;
    }

    public int getNewFansNumber() {
        return newFansNumber;
    }

    public int getNewAdmins() {
        return sharedTimes;
    }

    public double getNewTreasure() {
        return newTreasure;
    }

    public double getNewWallet() {
        return newWallet;
    }

    /**
     * Returns 0 whatever the JSON holds, and getNewJinDou does the same.
     */
    @Deprecated
    public int getNewQiDou() {
        return 0;
    }

    @Deprecated
    public int getNewJinDou() {
        return 0;
    }
}
