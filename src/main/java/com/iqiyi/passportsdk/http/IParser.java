package com.iqiyi.passportsdk.http;

import org.json.JSONObject;

/**
 * Turns a passport answer into the request's result.
 */
public interface IParser<T> {

    T parse(JSONObject jsonObject);
}
