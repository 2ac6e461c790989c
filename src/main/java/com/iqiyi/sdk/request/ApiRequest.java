/*
 * Base for typed API calls. A request collects headers and parameters, and a subclass's
 * executeRequest picks the HttpClient method that sends them. The response body text is then
 * mapped to T through a Converter. The client and converter come from HttpRequest and
 * ConverterFactory at construction and can be swapped before execute. The result type is either
 * read from the subclass's generic superclass or passed in as a ResultType. Headers and params sit
 * in insertion-ordered maps and are sent as they stand when execute is called.
 */
package com.iqiyi.sdk.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.iqiyi.sdk.http.HttpClient;
import com.iqiyi.sdk.http.HttpRequest;
import com.iqiyi.sdk.type.Converter;
import com.iqiyi.sdk.type.ConverterFactory;
import com.iqiyi.sdk.type.FileWrapper;
import com.iqiyi.sdk.type.ResultType;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class ApiRequest<T> {
    private static final String TAG = ApiRequest.class.getSimpleName();

    private Map<String, Object> mHeaderMap;
    private Map<String, Object> mParamMap;
    private HttpClient mHttpClient;
    /**
     * Type handed to the converter; ResultType values are stored here, so they are TypeTokens.
     */
    private TypeToken<?> mResultType;
    private String mUrlAction;
    private Converter mConverter;

    /**
     * Needs a concrete subclass that names T in its extends clause; if the superclass is not
     * parameterized, the cast to ParameterizedType throws ClassCastException.
     */
    public ApiRequest(String urlAction) {
        this.mHeaderMap = new LinkedHashMap<>();
        this.mParamMap = new LinkedHashMap<>();
        this.mHttpClient = HttpRequest.getHttpClient();
        this.mConverter = ConverterFactory.create();

        this.mUrlAction = urlAction;
        // T as the subclass names it in its generic superclass, e.g. ApiRequest<LiveResult>.
        this.mResultType = TypeToken.get(((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }

    public ApiRequest(String urlAction, ResultType resultType) {
        this.mHeaderMap = new LinkedHashMap<>();
        this.mParamMap = new LinkedHashMap<>();
        this.mHttpClient = HttpRequest.getHttpClient();
        this.mConverter = ConverterFactory.create();

        this.mUrlAction = urlAction;
        this.mResultType = resultType;
    }

    /**
     * A repeated key replaces the earlier value but keeps its first position in the map.
     */
    public void addHeader(String key, String value) {
        this.mHeaderMap.put(key, value);
    }

    public void addParam(String key, Object value) {
        // Empty or null keys and null values are dropped; anything else is stored as its
        // String.valueOf text, so 3 becomes "3".
        if (!TextUtils.isEmpty(key) && value != null) {
            String valueStr = String.valueOf(value);
            this.mParamMap.put(key, valueStr);
        }
    }

    /**
     * Unlike addParam, entries are copied as given: there is no key check, and values keep their
     * type.
     */
    public void addParams(Map<String, Object> paramsMap) {
        if (paramsMap != null) {
            this.mParamMap.putAll(paramsMap);
        }
    }

    /**
     * Returns the live map, so changes made through it are sent by execute.
     */
    public Map<String, Object> getParams() {
        return mParamMap;
    }

    public void setConverter(Converter converter) {
        this.mConverter = converter;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.mHttpClient = httpClient;
    }

    protected HttpClient getHttpClient() {
        return this.mHttpClient;
    }

    /**
     * Calls executeRequest right away to build the Observable; the network call itself waits for a
     * subscriber. The request is subscribed on the io scheduler, and because map comes after
     * observeOn, reading and converting the body happen on the Android main thread. Exceptions
     * thrown in map, including converter failures, reach the subscriber's onError.
     */
    public Observable<T> execute() {

        Observable<ResponseBody> responseBodyObservable = executeRequest(mUrlAction, mHeaderMap, mParamMap);
        return responseBodyObservable.subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                map(new Func1<ResponseBody, T>() {
                    @Override
                    public T call(ResponseBody responseBody) {
                        T resultObject;
                        try {
                            String strResult = responseBody.string();
                            resultObject = convert(strResult);
                        } catch (IOException e) {
                            // A body that cannot be read fails the request, as a converter error
                            // does.
                            throw Exceptions.propagate(e);
                        }
                        return resultObject;
                    }
                });
    }

    public T convert(String strResult) {
        T mResult;
        // The cast is unchecked, so a converter that returns another type fails only later, where
        // the value is used as T.
        mResult = (T) mConverter.convertObject(strResult, mResultType.getType());
        return mResult;
    }

    /**
     * Builds T through its raw class's no-arg constructor; on InstantiationException or
     * IllegalAccessException the stack trace is printed and null is returned.
     */
    private T createResultInstance() {
        T instance = null;
        try {
            instance = (T) mResultType.getRawType().newInstance();

        } catch (InstantiationException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        }
        return instance;
    }

    protected abstract Observable<ResponseBody> executeRequest(String url, Map<String, Object> headerMap, Map<String, Object> paramsMap);

    /**
     * The default throws UnsupportedOperationException, so only subclasses that override it can
     * upload files this way.
     */
    protected Observable<ResponseBody> executeFileRequest(String url, Map<String, Object> headerMap, Map<String, Object> paramsMap, Map<String, FileWrapper> files) {
        throw new UnsupportedOperationException();
    }

}
