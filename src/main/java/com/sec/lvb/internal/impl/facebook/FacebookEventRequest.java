package com.sec.lvb.internal.impl.facebook;

import java.io.Serializable;

/**
 * The settings a new Facebook live video is created with. It is created unpublished, as a
 * regular stream that ends when its RTMP stream is deleted, and goes live on start.
 */
class FacebookEventRequest implements Serializable {
    private String mBroadcastTitle;
    private String mBroadcastDescription = "";
    private String mPrivacyStatus = "SELF";
    private String mProjectionType = "rectangular";
    private String mCdn;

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

    public String getProjectionType() {
        return mProjectionType;
    }

    public void setProjectionType(String projectionType) {
        mProjectionType = projectionType;
    }

    /** The resolution asked for ("720p", ...); Facebook takes it from the stream itself. */
    public void setCdn(String cdn) {
        mCdn = cdn;
    }

    public String getStreamStatus() {
        return "UNPUBLISHED";
    }

    public String getStreamType() {
        return "REGULAR";
    }

    public boolean getEndStreamOnRTMPDelete() {
        return true;
    }
}
