/*
 * Holds the identifiers, texts, privacy setting and two addresses of one live event in plain
 * mutable fields with getters and setters and no checks, so any field may be null until a service
 * fills it in.
 */
package com.sec.lvb.internal.impl;

/**
 * The fields every service keeps about its current live event.
 */
public class EventDataBase {
    /**
     * Protected so that each service's subclass can read and write these fields directly as well
     * as through the accessors.
     */
    protected String mBroadcastId;
    protected String mBroadcastTitle;
    protected String mBroadcastDescription;
    protected String mPrivacyStatus;
    protected String mIngestionUrl;
    protected String mWatchUrl;

    public String getBroadcastId() {
        return mBroadcastId;
    }

    /**
     * Setters store the value as given, null included; nothing is trimmed or validated.
     */
    public void setBroadcastId(String broadcastId) {
        mBroadcastId = broadcastId;
    }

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

    public String getIngestionUrl() {
        return mIngestionUrl;
    }

    public void setIngestionUrl(String ingestionUrl) {
        mIngestionUrl = ingestionUrl;
    }

    public String getWatchUrl() {
        return mWatchUrl;
    }

    public void setWatchUrl(String watchUrl) {
        mWatchUrl = watchUrl;
    }
}
