/*
 * Holds the settings a new Samsung VR live event is created with, as plain getters and setters
 * over serializable state. The text fields start with defaults: an empty description, "public"
 * privacy, "RTMP" protocol and "monoscopic" stereoscopy. The title, camera metadata and stream
 * quality start null until set.
 */
package com.sec.lvb.internal.impl.samsungvr;

import com.samsung.msca.samsungvr.sdk.UserLiveEvent;
import com.samsung.msca.samsungvr.sdk.UserVideo;

import java.io.Serializable;

/**
 * The settings a new Samsung VR live event is created with.
 */
class SamsungvrEventRequest implements Serializable {
    /**
     * No default is given, so the title stays null unless a caller sets it.
     */
    private String mBroadcastTitle;
    private String mBroadcastDescription = "";
    private String mPrivacyStatus = "public";
    private String mProtocol = "RTMP";
    private String mVideoStereoscopy = "monoscopic";
    /**
     * This and the stream quality are SDK types that start null; nothing here picks a value for
     * them, and setters store whatever they are given.
     */
    private UserVideo.G360CameraMetadata mCameraMetadata;
    private UserLiveEvent.StreamQuality mStreamQuality;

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

    public String getProtocol() {
        return mProtocol;
    }

    public void setProtocol(String protocol) {
        mProtocol = protocol;
    }

    public String getVideoStereoscopy() {
        return mVideoStereoscopy;
    }

    public void setVideoStereoscopy(String videoStereoscopy) {
        mVideoStereoscopy = videoStereoscopy;
    }

    public UserVideo.G360CameraMetadata getCameraMetadata() {
        return mCameraMetadata;
    }

    public void setCameraMetadata(UserVideo.G360CameraMetadata cameraMetadata) {
        mCameraMetadata = cameraMetadata;
    }

    public UserLiveEvent.StreamQuality getStreamQuality() {
        return mStreamQuality;
    }

    public void setStreamQuality(UserLiveEvent.StreamQuality streamQuality) {
        mStreamQuality = streamQuality;
    }
}
