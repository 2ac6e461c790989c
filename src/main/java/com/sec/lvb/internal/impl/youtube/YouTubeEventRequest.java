/*
 * Holds the settings a new YouTube live event is created with. Every field but the title starts
 * with a default: an empty description, "public", "720p", "30fps", "rectangular" projection and
 * "normal" latency. A caller need only set a title and whatever differs. Setters store values as
 * given, with no check.
 */
package com.sec.lvb.internal.impl.youtube;

import java.io.Serializable;

/**
 * The settings a new YouTube live event is created with; each starts at YouTube's usual value.
 */
class YouTubeEventRequest implements Serializable {
    /**
     * The only field without a default; it stays null until set.
     */
    private String mBroadcastTitle;
    private String mBroadcastDescription = "";
    private String mPrivacyStatus = "public";
    private String mResolution = "720p";
    private String mFramerate = "30fps";
    private String mProjectionType = "rectangular";
    private String mLatency = "normal";

    public String getBroadcastTitle() {
        return mBroadcastTitle;
    }

    public void setBroadcastTitle(String broadcastTitle) {
        mBroadcastTitle = broadcastTitle;
    }

    public String getBroadcastDescription() {
        return mBroadcastDescription;
    }

    public void setBroadcastDescription(String broadcastDescription) {
        mBroadcastDescription = broadcastDescription;
    }

    public String getPrivacyStatus() {
        return mPrivacyStatus;
    }

    public void setPrivacyStatus(String privacyStatus) {
        mPrivacyStatus = privacyStatus;
    }

    public String getResolution() {
        return mResolution;
    }

    public void setResolution(String resolution) {
        mResolution = resolution;
    }

    public String getFramerate() {
        return mFramerate;
    }

    public void setFramerate(String framerate) {
        mFramerate = framerate;
    }

    public String getProjectionType() {
        return mProjectionType;
    }

    public void setProjectionType(String projectionType) {
        mProjectionType = projectionType;
    }

    public String getLatency() {
        return mLatency;
    }

    public void setLatency(String latency) {
        mLatency = latency;
    }
}
