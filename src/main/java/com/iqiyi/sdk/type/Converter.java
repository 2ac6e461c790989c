/*
 * Turns a source string into an object of a Type given at runtime.
 */
package com.iqiyi.sdk.type;

import java.lang.reflect.Type;

public interface Converter {

    <T> T convertObject(String source, Type expectedType);
}
