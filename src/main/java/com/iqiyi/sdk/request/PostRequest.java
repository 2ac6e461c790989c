/*
 * Form POST request: execute sends headers and params through HttpClient.post. executeFileRequest
 * routes a given file map to doPostFile instead, for callers that invoke it directly.
 */
package com.iqiyi.sdk.request;

import com.iqiyi.sdk.type.FileWrapper;
import com.iqiyi.sdk.type.ResultType;

import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;

public class PostRequest<T> extends ApiRequest<T> {
    public PostRequest(String urlAction, ResultType<T> resultType) {
        super(urlAction, resultType);
    }

    @Override
    protected Observable<ResponseBody> executeRequest(String url, Map<String, Object> headerMap, Map<String, Object> paramsMap) {
        return getHttpClient().post(url, headerMap, paramsMap);
    }

    @Override
    protected Observable<ResponseBody> executeFileRequest(String url, Map<String, Object> headerMap, Map<String, Object> paramsMap, Map<String, FileWrapper> filesMap) {
        return getHttpClient().doPostFile(url, headerMap, paramsMap, filesMap);
    }



}
