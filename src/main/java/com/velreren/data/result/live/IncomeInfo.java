/*
 * Gson model of an anchor's income, with current and total amounts in treasure and wallet, the
 * anchor type and a manager flag.
 */
package com.velreren.data.result.live;

import com.google.gson.annotations.SerializedName;

/**
 * 主播收益信息
 */
public class IncomeInfo {

    /**
     * Integer flag read from mg. isManager treats any value above zero as true, so 0, a negative
     * value or a missing key all mean not a manager.
     */
    @SerializedName("mg")
    private int managerFlag;
    @SerializedName("te")
    private double treasure;
    @SerializedName("tte")
    private double totalTreasure;
    @SerializedName("wt")
    private double wallet;
    @SerializedName("twt")
    private double totalWallet;
    @SerializedName("ae")
    private int anchorType;

    public double getTreasure() {
        return treasure;
    }

    public double getTotalTreasure() {
        return totalTreasure;
    }

    public double getWallet() {
        return wallet;
    }

    public double getTotalWallet() {
        return totalWallet;
    }

    public int getAnchorType() {
        return anchorType;
    }

    public boolean isManager() {
        return managerFlag > 0;
    }
}
