package com.velreren.data.result;

/**
 * How the screen is recorded; it gives the aspect ratio sent when a live starts.
 */
public enum RecordOrientation {
    HORIZONTAL("16:9"),
    VERTICAL("9:16");

    private final String mAspectRatio;

    RecordOrientation(String aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public String getAspectRatio() {
        return mAspectRatio;
    }
}
