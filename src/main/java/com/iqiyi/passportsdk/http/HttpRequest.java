/*
 * Collects the settings of one passport request through chained setters and sends it with
 * request(), which hands the object itself to the IHttpProxy set in Passport.init. The proxy reads
 * url, method, params, headers, timeout and retry count through the getters. It reports to the
 * stored ICallback and uses the IParser to turn the answer into T. All setters must run before
 * request(), since the proxy takes the object as it stands then.
 */
package com.iqiyi.passportsdk.http;

import com.iqiyi.passportsdk.Passport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * One passport request, built step by step and sent through the app's IHttpProxy.
 */
public class HttpRequest<T> {

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    private static final int DEFAULT_TIMEOUT_SECONDS = 30;

    private String url;
    private int method = METHOD_GET;
    private List<NameValuePair> nameValuePairs;
    private IParser<T> parser;
    /**
     * Stays 0 unless maxRetry is called.
     */
    private int maxRetry;
    private boolean addOtherParams = true;
    private Map<String, String> headers;
    private ICallback<T> callback;

    /**
     * resultClass only fixes T; it is not stored.
     */
    public static <T> HttpRequest<T> create(Class<T> resultClass) {
        return new HttpRequest<T>();
    }

    public HttpRequest<T> url(String url) {
        this.url = url;
        return this;
    }

    /** METHOD_GET (the default) or METHOD_POST. */
    public HttpRequest<T> method(int method) {
        this.method = method;
        return this;
    }

    public HttpRequest<T> params(List<? extends NameValuePair> params) {
        // Copies the list, so later changes to the caller's list don't reach the request; null
        // stays null.
        this.nameValuePairs = params == null ? null : new ArrayList<NameValuePair>(params);
        return this;
    }

    public HttpRequest<T> parser(IParser<T> parser) {
        this.parser = parser;
        return this;
    }

    public HttpRequest<T> maxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
        return this;
    }

    /** For requests whose url or params already carry the common passport params. */
    public HttpRequest<T> disableAddOtherParams() {
        this.addOtherParams = false;
        return this;
    }

    public HttpRequest<T> headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Sends the request; a GET gets the common params appended unless they were disabled.
     */
    public void request(ICallback<T> callback) {
        this.callback = callback;
        if (addOtherParams && method == METHOD_GET) {
            // Rewrites url in place, so getUrl afterwards returns it with the common params and
            // signature. For a GET, url must be set first, since AppendForGet reads it.
            url = CommonParams.AppendForGet(url);
        }
        // Needs the proxy that Passport.init set; the callback is stored above so the proxy can
        // reach it through getCallback.
        Passport.getHttpProxy().request(this);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** Seconds, for connecting, reading and writing alike. */
    public int getTimeout() {
        return DEFAULT_TIMEOUT_SECONDS;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public List<NameValuePair> getNameValuePairs() {
        return nameValuePairs;
    }

    public IParser<T> getParser() {
        return parser;
    }

    public ICallback<T> getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        return (method == METHOD_POST ? "POST " : "GET ") + url;
    }
}
