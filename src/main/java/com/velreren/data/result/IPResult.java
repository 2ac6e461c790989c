package com.velreren.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The device's public address as the IP info service sees it.
 */
public class IPResult implements Serializable {

    @SerializedName("ip")
    private String mIp;

    public String getIp() {
        return mIp;
    }
}
