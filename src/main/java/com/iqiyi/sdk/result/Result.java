/*
 * Common Gson-mapped fields of a server reply: an error reason, a numeric code and a request
 * serial number, each bound to its JSON key by @SerializedName.
 */
package com.iqiyi.sdk.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Result implements Serializable {

    @SerializedName("errorReason")
    private String mErrorReason;

    /**
     * Stays -1 when the reply has no "code" key, since Gson builds Result through its implicit
     * no-arg constructor, which runs this initializer.
     */
    @SerializedName("code")
    private int mCode = -1;

    @SerializedName("req_sn")
    private String mRequestSerialNumber; //请求唯一标识

    public int getCode() {
        return mCode;
    }

    public void setCode(int mCode) {
        this.mCode = mCode;
    }

    public String getErrorMessage() {
        return mErrorReason;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorReason = errorMessage;
    }

}
