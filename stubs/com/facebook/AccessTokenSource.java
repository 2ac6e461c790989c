/*
 * Stand-in for the Facebook SDK's AccessTokenSource (sign-in SDK, not rebuilt).
 */
package com.facebook;

public enum AccessTokenSource {
    FACEBOOK_APPLICATION_WEB, WEB_VIEW
}
