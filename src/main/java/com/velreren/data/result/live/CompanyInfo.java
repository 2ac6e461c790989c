/*
 * Gson model of a family's earnings: the family's total treasure plus its member anchors, each an
 * AnchorMember.
 */
package com.velreren.data.result.live;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 家族信息
 */
public class CompanyInfo {

    @SerializedName("firmTreasure")
    private double firmTreasure;
    /**
     * No default list is assigned, so this stays null when memberList is absent.
     */
    @SerializedName("memberList")
    private List<AnchorMember> memberList;

    public double getFirmTreasure() {
        return firmTreasure;
    }

    public List<AnchorMember> getMemberList() {
        return memberList;
    }
}
