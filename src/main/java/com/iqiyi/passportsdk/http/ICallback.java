package com.iqiyi.passportsdk.http;

public interface ICallback<T> {

    void onSuccess(T result);

    /** The request did not complete; obj is the error. */
    void onFailed(Object obj);
}
