package com.velreren.game.live.sdk.account;

/**
 * Whether the signed-in user may broadcast, and the page where they can get authorized.
 */
public class AuthResponse {
    public String cookie;
    public String name;
    public boolean authorized;
    public String authUrl;
}
