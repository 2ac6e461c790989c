/*
 * Stand-in for the Facebook SDK's LoginBehavior (sign-in SDK, not rebuilt).
 */
package com.facebook.login;

public enum LoginBehavior {
    WEB_ONLY
}
