/*
 * Gson model of withdrawal settings: bank address, card number, real name and deposit. Bank
 * address and card number can also be set locally.
 */
package com.velreren.data.result.live;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WithdrawInfo implements Serializable {

    /**
     * Address and card number start as empty strings, so their getters return non-null when the
     * keys are absent.
     */
    @SerializedName("be")
    private String bankAddress = "";
    @SerializedName("cr")
    private String cardNumber = "";
    /**
     * ch maps to deposit, held as a double.
     */
    @SerializedName("ch")
    private double deposit;
    @SerializedName("re")
    private String realName;

    public String getBankAddress() {
        return bankAddress;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public double getDeposit() {
        return deposit;
    }

    public String getRealName() {
        return realName;
    }
}
