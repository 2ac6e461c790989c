package com.velreren.data.result.live;

/**
 * Enum for live quality.
 */
public enum LiveQuality {
    /**
     * Reordering constants changes ordinal() for anything that stores or sends it.
     */
    STANDARD,
    HIGH,
    SUPER_HIGH
}
