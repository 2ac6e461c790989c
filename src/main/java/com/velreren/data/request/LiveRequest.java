package com.velreren.data.request;

import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.sdk.request.PostRequest;
import com.iqiyi.sdk.type.ResultType;

/**
 * A form POST to the live tool API, sent with the signed-in user's authcookie.
 */
public class LiveRequest<T> extends PostRequest<T> {

    public LiveRequest(String urlAction, ResultType<T> resultType) {
        super(urlAction, resultType);
        addParam("authcookie", PassportUtil.getAuthcookie());
    }
}
