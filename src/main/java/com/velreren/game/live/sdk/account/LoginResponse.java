package com.velreren.game.live.sdk.account;

/**
 * The signed-in user: authcookie, nickname, icon and phone.
 */
public class LoginResponse {
    public String cookie;
    public String name;
    public String icon;
    public String phone;
}
