/*
 * Gift currencies, each with the integer code that getValue returns: WALLET is 0 and TREASURE is
 * 1.
 */
package com.velreren.data.source.live;

/**
 * 礼物币种 枚举类
 */
public enum GiftType {

    WALLET(0),
    TREASURE(1);

    private int mValue;

    GiftType(int type) {
        mValue = type;
    }

    public int getValue() {
        return mValue;
    }
}
