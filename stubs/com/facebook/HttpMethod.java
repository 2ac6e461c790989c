/*
 * Stand-in for the Facebook SDK's HttpMethod (sign-in SDK, not rebuilt).
 */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
