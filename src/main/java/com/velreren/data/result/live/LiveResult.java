package com.velreren.data.result.live;

import com.google.gson.annotations.SerializedName;
import com.iqiyi.sdk.result.Result;

/**
 * The live tool API's envelope: code and errorReason from Result, and the payload under "data".
 * Code 0 means the call succeeded.
 */
public class LiveResult<T> extends Result {

    public static final int CODE_SUCCESS = 0;

    @SerializedName("data")
    private T mData;

    public T getData() {
        return mData;
    }
}
