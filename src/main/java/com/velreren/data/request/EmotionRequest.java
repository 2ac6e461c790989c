package com.velreren.data.request;

import com.iqiyi.sdk.request.GetRequest;
import com.iqiyi.sdk.type.ResultType;

/**
 * A GET to the emoticon service, which needs no sign-in.
 */
public class EmotionRequest<T> extends GetRequest<T> {

    public EmotionRequest(String urlAction, ResultType<T> resultType) {
        super(urlAction, resultType);
    }
}
