/*
 * Stand-in for the Facebook SDK's GraphResponse (sign-in SDK, not rebuilt): the JSON object a
 * Graph API request answered, or its error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject graphObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public final FacebookRequestError getError() {
        return error;
    }

    public final JSONObject getJSONObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? error : graphObject) + "}";
    }
}
