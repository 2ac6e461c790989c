/*
 * Implements Converter with Gson, building a new Gson with StringNullAdapter registered for String
 * on every call. A JsonSyntaxException is logged and turned into a null result, so callers cannot
 * tell bad input from JSON that parses to null; other exceptions propagate.
 */
package com.iqiyi.sdk.type;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonConverter implements Converter {

    @Override
    public <T> T convertObject(String source, Type expectedType) {

        T result = null;
        try {
            result = createGson().fromJson(source, expectedType);
        } catch (JsonSyntaxException e) {
            Log.e("GsonConvertor", "convert object failed", e);
        }
        return result;
    }

    private Gson createGson() {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(String.class, new StringNullAdapter());
        return gsonBuilder.create();
    }
}
