/*
 * Names three MIME content types; toString returns the header value, such as "text/plain" for
 * TYPE_TEXT, rather than the constant's name.
 */
package com.iqiyi.sdk.http;

public enum HttpContentType {

    TYPE_JSON("application/json; charset=utf-8"),
    TYPE_FILE("application/octet-stream"),
    TYPE_TEXT("text/plain");

    private String mContentType;

    HttpContentType(String contentType) {
        mContentType = contentType;
    }

    @Override
    public String toString() {
        return mContentType;
    }
}
