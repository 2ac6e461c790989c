/*
 * Declares one lookup that answers whether a named feature is enabled.
 */
package com.samsung.android.game.libinterface;

public interface CscFeatureInterface {
    public boolean getBoolean(String feature);
}
