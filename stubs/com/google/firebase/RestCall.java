/*
 * Part of the Firebase stand-ins (the registry serves no Firebase): one call to a Firebase REST
 * server over OkHttp, whose JSON answer completes a real Play services Task; a failed connection
 * or an error status fails it.
 */
package com.google.firebase;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class RestCall<T> implements Callback {

    private final TaskCompletionSource<T> result = new TaskCompletionSource<>();

    /** The task's result, from the server's answer. */
    protected abstract T answer(JSONObject json) throws JSONException;

    public Task<T> send(Request request) {
        new OkHttpClient().newCall(request).enqueue(this);
        return result.getTask();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        result.setException(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (Response answer = response) {
            if (!answer.isSuccessful()) {
                throw new IOException(call.request().url() + " answered " + answer.code());
            }
            result.setResult(answer(new JSONObject(answer.body().string())));
        } catch (IOException | JSONException e) {
            result.setException(e);
        }
    }
}
