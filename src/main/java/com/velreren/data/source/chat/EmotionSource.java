/*
 * Fetches the emoticon package configuration from a fixed URL and returns it as an Observable of
 * LiveResult wrapping a list of EmotionPackage.
 */
package com.velreren.data.source.chat;

import com.iqiyi.sdk.request.ApiRequest;
import com.iqiyi.sdk.type.ResultType;
import com.velreren.data.request.EmotionRequest;
import com.velreren.data.result.chat.EmotionPackage;
import com.velreren.data.result.live.LiveResult;

import java.util.List;

import rx.Observable;

public class EmotionSource {

    private static final String EMOTION_URL = "http://emoticon.sns.iqiyi.com/jaguar-core/query_config";

    public Observable<LiveResult<List<EmotionPackage>>> getEmotions() {
        // EmotionRequest is used here, not LiveRequest. The anonymous ResultType keeps the full
        // generic type for parsing.
        ApiRequest<LiveResult<List<EmotionPackage>>> request =
                new EmotionRequest<>(EMOTION_URL, new ResultType<LiveResult<List<EmotionPackage>>>() {
                });
        return request.execute();
    }
}
