/*
 * Stand-in for the Facebook SDK's GraphRequest (sign-in SDK, not rebuilt): sends one Graph API
 * request over HTTP to the Graph base URL (FacebookSdk) and hands the answer to its callback.
 */
package com.facebook;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one Graph API call over HttpURLConnection: GET and DELETE carry the parameters in the
 * query, and POST sends them as a form body. The token is added unless access_token is given.
 * executeInBatch first replaces result references using the answers of earlier named requests.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Pattern RESULT_REFERENCE = Pattern.compile("\\{result=([^:}]+):\\$\\.([^}]+)\\}");

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private String batchEntryName;
    private String batchEntryDependsOn;
    private boolean batchEntryOmitResultOnSuccess = true;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(accessToken, graphPath, parameters, httpMethod, null);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public final String getBatchEntryName() {
        return batchEntryName;
    }

    public final void setBatchEntryName(String batchEntryName) {
        this.batchEntryName = batchEntryName;
    }

    public final void setBatchEntryDependsOn(String batchEntryDependsOn) {
        this.batchEntryDependsOn = batchEntryDependsOn;
    }

    public final void setBatchEntryOmitResultOnSuccess(boolean omit) {
        this.batchEntryOmitResultOnSuccess = omit;
    }

    public final GraphResponse executeAndWait() {
        GraphResponse response = send(graphPath, parameters);
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    /** Runs as one entry of a batch, given the answers of the named entries before it. */
    final GraphResponse executeInBatch(Map<String, GraphResponse> named) {
        GraphResponse dependency = batchEntryDependsOn != null ? named.get(batchEntryDependsOn) : null;
        GraphResponse response;
        // A dependent entry whose named request is missing or failed is not sent and gets an error
        // answer.
        if (batchEntryDependsOn != null && (dependency == null || dependency.getError() != null)) {
            response = new GraphResponse(null,
                    new FacebookRequestError(-1, "GraphBatchException", "the request it depends on failed"));
        } else {
            Bundle params = new Bundle();
            for (String key : parameters.keySet()) {
                params.putString(key, resolve(String.valueOf(parameters.get(key)), named));
            }
            response = send(resolve(graphPath, named), params);
            if (batchEntryName != null && batchEntryOmitResultOnSuccess && response.getError() == null) {
                response = new GraphResponse(null, null);
            }
        }
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    /**
     * For example "{result=me:$.id}", with me answered {"id":"42"}, becomes "42"; an unknown name
     * or field gives an empty string, and only a top-level field is read, not a deeper JSON path.
     */
    private static String resolve(String text, Map<String, GraphResponse> named) {
        Matcher m = RESULT_REFERENCE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            GraphResponse answer = named.get(m.group(1));
            Object value = answer != null && answer.getJSONObject() != null
                    ? answer.getJSONObject().opt(m.group(2)) : null;
            m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value.toString() : ""));
        }
        m.appendTail(out);
        return out.toString();
    }

    private GraphResponse send(String path, Bundle params) {
        try {
            StringBuilder query = new StringBuilder();
            for (String key : params.keySet()) {
                append(query, key, String.valueOf(params.get(key)));
            }
            if (!params.containsKey("access_token") && accessToken != null) {
                append(query, "access_token", accessToken.getToken());
            }
            String url = FacebookSdk.getGraphBaseUrl() + (path.startsWith("/") ? path : "/" + path);
            // a path may carry its own query (spaces, field braces): escaped, as Android's HTTP stack does
            url = url.replace(" ", "%20").replace("{", "%7B").replace("}", "%7D");
            boolean inBody = httpMethod == HttpMethod.POST;
            if (!inBody && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(httpMethod.name());
            if (inBody) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in != null ? read(in) : "";
            connection.disconnect();
            // A body that is not a JSON object, such as true, becomes {"success": true}; any other
            // text, even an empty body, gives false.
            JSONObject json = body.trim().startsWith("{") ? new JSONObject(body)
                    : new JSONObject().put("success", Boolean.parseBoolean(body.trim()));
            if (json.has("error")) {
                return new GraphResponse(null, FacebookRequestError.fromJson(json.getJSONObject("error")));
            }
            if (status >= 400) {
                return new GraphResponse(null, new FacebookRequestError(-1, "HTTP", "HTTP " + status));
            }
            return new GraphResponse(json, null);
        } catch (IOException | JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.getClass().getSimpleName(),
                    e.getMessage()));
        }
    }

    private static void append(StringBuilder query, String key, String value) throws IOException {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "{Request: " + httpMethod + " " + graphPath + "}";
    }
}
