/*
 * Carries out the passport SDK's HTTP requests on a Retrofit-based client. Each call builds its
 * own client from the request's headers, timeout and retry count, picks POST or GET, adds the
 * name-value pairs as parameters, and installs a converter that hands the body to the request's
 * parser as a JSONObject. The Rx subscription then passes the parsed value to the callback's
 * onSuccess, or the error to onFailed, and logs the failure together with the request's
 * description.
 */
package com.velreren.data.passport;

import android.widget.Toast;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.external.PassportLog;
import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.IHttpProxy;
import com.iqiyi.sdk.http.HttpClient;
import com.iqiyi.sdk.request.ApiRequest;
import com.iqiyi.sdk.request.GetRequest;
import com.iqiyi.sdk.request.PostRequest;
import com.iqiyi.sdk.retrofit.RetrofitHttpClient;
import com.iqiyi.sdk.type.Converter;
import com.iqiyi.sdk.type.ResultType;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class GameLiveHttpProxy implements IHttpProxy {




    @Override
    public <T> void request(final HttpRequest httpRequest) {
        // Starts with the request's description so an error log shows which request failed.
        final StringBuilder logSb = new StringBuilder(httpRequest.toString());
        // Built per request because headers, timeout and retries vary by request; the one timeout
        // value covers connect, read and write, and every path resolves under the passport host
        // plus "apis/".
        HttpClient httpClient = new RetrofitHttpClient.Builder()
                .setBaseUrl(PassportUtil.passportHost() + "apis/")
                .setCommonHeader(httpRequest.getHeaders())
                .setConnectTimeOut(httpRequest.getTimeout())
                .setReadTimeOut(httpRequest.getTimeout())
                .setWriteTimeOut(httpRequest.getTimeout())
                .setRetryTimes(httpRequest.getMaxRetry())
                .build();
        ApiRequest<T> request;
        // method 1 is POST
        if (httpRequest.getMethod() == 1) {
            request = new PostRequest<>(httpRequest.getUrl(), new ResultType<T>() {
            });
        } else {
            // Any method value other than 1 is sent as GET.
            request = new GetRequest<>(httpRequest.getUrl(), new ResultType<T>() {
            });
        }
        request.setHttpClient(httpClient);
        // A request without pairs sends no parameters.
        if (httpRequest.getNameValuePairs() != null) {
            List<NameValuePair> nameValuePairs = httpRequest.getNameValuePairs();
            for (NameValuePair pair : nameValuePairs) {
                request.addParam(pair.getName(), pair.getValue());
            }
        }
        // The SDK's own parser builds T from the body. A body that is not a JSON object throws,
        // so the request fails.
        request.setConverter(new Converter() {

            @Override
            public <T> T convertObject(final String content, final Type type) {
                T result = null;
                try {
                    result = (T) httpRequest.getParser().parse(new JSONObject(content));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                return result;
            }
        });
        request.execute().subscribe(new Subscriber<T>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(final Throwable e) {
                if (httpRequest.getCallback() != null) {
                    httpRequest.getCallback().onFailed(e);
                }
                // Errors whose text mentions SSL also show a long network-error toast, in addition
                // to the callback.
                if (e != null && e.toString().contains("SSL")) {
                    Toast.makeText(Passport.getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
                }
                // A null error is logged as "onErrorResponse".
                logSb.append(String.format("\nr_err= %s", (e != null ? e.toString() : "onErrorResponse")));
                PassportLog.getInstance().addLog(logSb.toString());
            }

            @Override
            public void onNext(final T t) {

                if (httpRequest.getCallback() != null) {
                    httpRequest.getCallback().onSuccess(t);
                }
            }
        });

    }


}
