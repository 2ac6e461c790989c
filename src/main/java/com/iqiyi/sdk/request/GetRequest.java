/*
 * GET request whose result type is passed in as a ResultType; headers and params go unchanged to
 * HttpClient.get, and the base class converts the body to T.
 */
package com.iqiyi.sdk.request;

import com.iqiyi.sdk.type.ResultType;

import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;

public class GetRequest<T> extends ApiRequest<T> {

    public GetRequest(String urlAction, ResultType<T> resultType) {
        super(urlAction, resultType);
    }

    @Override
    protected Observable<ResponseBody> executeRequest(String url, Map<String, Object> headerMap, Map<String, Object> paramsMap) {
        return getHttpClient().get(url, headerMap, paramsMap);
    }
}
