/*
 * Subclass it anonymously, as new ResultType<List<X>>(){}, to capture a full generic Type for
 * Gson.
 */
package com.iqiyi.sdk.type;

import com.google.gson.reflect.TypeToken;

public class ResultType<T> extends TypeToken<T> {

    protected ResultType() {
    }
}
