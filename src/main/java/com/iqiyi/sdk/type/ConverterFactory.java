/*
 * Supplies the Converter implementation; each create call returns a new GsonConverter.
 */
package com.iqiyi.sdk.type;

public class ConverterFactory {

    public static Converter create() {
        return new GsonConverter();
    }
}
