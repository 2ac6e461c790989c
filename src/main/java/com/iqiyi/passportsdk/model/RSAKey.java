package com.iqiyi.passportsdk.model;

/**
 * The passport's RSA public key, both parts as decimal strings.
 */
public class RSAKey {
    public String modulus;
    public String exponent;
}
