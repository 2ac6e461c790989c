/*
 * Gson model of one withdrawal record, with its amount, apply time and status.
 */
package com.velreren.data.result.live;

import com.google.gson.annotations.SerializedName;

public class WithdrawRecord {
    /**
     * Status codes compared against getStatus, whose value is read from the JSON key type.
     */
    public static final int STATUS_VERIFYING = 0;
    public static final int STATUS_PASSED = 1;
    public static final int STATUS_REJECTED = 2;
    @SerializedName("amount")
    private double amount;
    /**
     * applyTime is declared as a double, not a long.
     */
    @SerializedName("applyTime")
    private double applyTime;
    @SerializedName("type")
    private int status;

    public double getAmount() {
        return amount;
    }

    public double getApplyTime() {
        return applyTime;
    }

    public int getStatus() {
        return status;
    }
}
