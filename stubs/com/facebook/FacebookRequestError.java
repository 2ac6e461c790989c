/*
 * Stand-in for the Facebook SDK's FacebookRequestError (sign-in SDK, not rebuilt): the "error"
 * object of a Graph API answer.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * Holds a Graph API error's code, type and message; fromJson gives -1 or null for absent fields.
 */
public final class FacebookRequestError {
    private final int errorCode;
    private final String errorType;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorType, String errorMessage) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    static FacebookRequestError fromJson(JSONObject error) {
        return new FacebookRequestError(error.optInt("code", -1), error.optString("type", null),
                error.optString("message", null));
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: errorCode: " + errorCode + ", errorType: " + errorType
                + ", errorMessage: " + errorMessage + "}";
    }
}
