package org.velreren.basecore.algorithm;

import java.io.IOException;

/**
 * Signals that decoding a base64 characters failed.
 *
 */
public class Base64DataException extends IOException {
    public Base64DataException(String message) {
        super(message);
    }
}
