/*
 * Shared Gson entry point for the chat code: both parseJSONObject overloads and toJson use one
 * lazily built Gson, which turns java.sql.Timestamp values from epoch seconds into milliseconds.
 * Null or empty input returns null without reaching Gson, but malformed JSON still throws from
 * Gson.
 */
package com.iqiyi.sdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.sql.Timestamp;

public class JSONUtils {

    private static Gson gson = null;

    private static Gson getGson() {

        // Built on first use and reused by every later call.
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Timestamp.class, new TimestampDeserializer());
            gson = gsonBuilder.create();
        }
        return gson;
    }

    public static <T> T parseJSONObject(String jsonStr, Class<T> resultType) {
        if (!TextUtils.isEmpty(jsonStr)) {
            return getGson().fromJson(jsonStr, resultType);
        } else {
            return null;
        }
    }

    public static <T> T parseJSONObject(String jsonStr, Type resultType) {

        if (!TextUtils.isEmpty(jsonStr)) {
            return getGson().fromJson(jsonStr, resultType);
        } else {
            return null;
        }
    }

    public static String toJson(Object object) {
        return getGson().toJson(object);
    }

    private static class TimestampDeserializer implements JsonDeserializer<Timestamp> {

        @Override
        public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            // Expects whole seconds, as a number or numeric string; non-numeric text throws
            // NumberFormatException. Example: 1500 becomes Timestamp(1500000).
            long time = Long.parseLong(json.getAsString());
            return new Timestamp(time * 1000);
        }
    }
}
