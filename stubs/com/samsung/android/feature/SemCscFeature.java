/*
 * Stand-in for the Samsung platform's SemCscFeature (the device's customer-specific feature
 * table, part of the Samsung framework): a table with no features, so every flag reads false.
 */
package com.samsung.android.feature;

public class SemCscFeature {

    private static final SemCscFeature INSTANCE = new SemCscFeature();

    public static SemCscFeature getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String tag) {
        return false;
    }
}
