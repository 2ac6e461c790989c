/*
 * Transport contract used by the request classes: each call returns an Observable of the raw
 * response body, for a GET with parameters, a form POST, or a multipart POST that carries form
 * fields and files keyed by part name.
 */
package com.iqiyi.sdk.http;

import com.iqiyi.sdk.type.FileWrapper;

import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;

public interface HttpClient {

    Observable<ResponseBody> get(String url, Map<String, Object> header, Map<String, Object> paramsMap);

    Observable<ResponseBody> post(String url, Map<String, Object> header, Map<String, Object> paramsMap);

    Observable<ResponseBody> doPostFile(String url, Map<String, Object> header, Map<String, Object> paramsMap, Map<String, FileWrapper> files);
}
