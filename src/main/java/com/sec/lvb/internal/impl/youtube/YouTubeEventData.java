/*
 * Holds one YouTube live broadcast's details on top of EventDataBase and persists them as twelve
 * strings in the private "RESERVED_PREFERENCE" file. Data comes in from an API LiveBroadcast via
 * setEvent, from the individual setters, or back from preferences through setEventDataFromArr.
 * Each field has the same position in preferenceKeys, in the array saved and in the array loaded,
 * so all three must change together. Only one broadcast is kept, because saving and clearing both
 * wipe the whole file.
 */
package com.sec.lvb.internal.impl.youtube;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.services.youtube.model.LiveBroadcast;
import com.sec.lvb.internal.impl.EventDataBase;

public class YouTubeEventData extends EventDataBase {

    private String mStreamId;

    private String mResolution;

    private String mFramerate;

    private String mLiveChatId;

    private String mProjectionType;

    private String mScheduledStartTime;

    private String mLatency;

    /**
     * Key i names the value at index i of the save and load arrays; index 1, the broadcast id,
     * decides whether a saved event exists.
     */
    private static final String[] preferenceKeys = {
            "KEY_BROADCAST_TITLE",
            "KEY_BROADCASTID",
            "KEY_STREAM_ID",
            "KEY_PRIVACY_STATUS",
            "KEY_INGESTION_ADDRESS",
            "KEY_LIVECHAT_ID",
            "KEY_RESOLUTION",
            "KEY_FRAMERATE",
            "KEY_BROADCAST_DESCRIPTION",
            "KEY_PROJECTION_TYPE",
            "KEY_SCHEDULED_EVENT_TIME",
            "KEY_LATENCY"
    };

    /**
     * Fills title, id, privacy, chat id, description, projection, start time and latency; stream
     * id, ingestion URL, resolution and frame rate keep their previous values. Latency becomes
     * "low" when the content details enable low latency, else "normal".
     */
    public void setEvent(LiveBroadcast liveBroadcast) {
        mBroadcastTitle = liveBroadcast.getSnippet().getTitle();
        mBroadcastId = liveBroadcast.getId();
        mPrivacyStatus = liveBroadcast.getStatus().getPrivacyStatus();
        mLiveChatId = liveBroadcast.getSnippet().getLiveChatId();
        mBroadcastDescription = liveBroadcast.getSnippet().getDescription();

        mProjectionType = liveBroadcast.getContentDetails().getProjection();
        mScheduledStartTime = liveBroadcast.getSnippet().getScheduledStartTime().toString();
        if (liveBroadcast.getContentDetails().getEnableLowLatency()) {
            mLatency = "low";
        }
        else {
            mLatency = "normal";
        }
    }

    /**
     * Expects at least twelve entries in preferenceKeys order; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setEventDataFromArr(String[] data) {
        this.mBroadcastTitle = data[0];
        this.mBroadcastId = data[1];
        this.mStreamId = data[2];
        this.mPrivacyStatus = data[3];
        this.mIngestionUrl = data[4];
        this.mLiveChatId = data[5];
        this.mResolution = data[6];
        this.mFramerate = data[7];
        this.mBroadcastDescription = data[8];
        this.mProjectionType = data[9];
        this.mScheduledStartTime = data[10];
        this.mLatency = data[11];
    }

    public void setStreamId(String streamId) {
        this.mStreamId = streamId;
    }

    public void setResolution(String resolution) {
        this.mResolution = resolution;
    }

    public void setFramerate(String framerate) {
        this.mFramerate = framerate;
    }

    public String getStreamId() {
        return mStreamId;
    }

    public String getResolution() {
        return mResolution;
    }

    public String getFramerate() {
        return mFramerate;
    }

    @Override
    public String getWatchUrl() {
        // Appends the broadcast id directly to the fixed prefix with no encoding; the short form
        // below does the same with a different prefix.
        return "http://www.youtube.com/watch?v=" + getBroadcastId();
    }

    public String getShortWatchUri() {
        return "http://youtu.be/" + getBroadcastId();
    }

    public void setLiveChatId(String liveChatId) {
        this.mLiveChatId = liveChatId;
    }

    public String getLiveChatId() {
        return mLiveChatId;
    }

    public String getProjectionType() {
        return mProjectionType;
    }

    public void setProjectionType(String type) {
        this.mProjectionType = type;
    }

    public String getScheduledStartTime() {
        return mScheduledStartTime;
    }

    public void setScheduledStartTime(String mScheduledStartTime) {
        this.mScheduledStartTime = mScheduledStartTime;
    }

    public String getLatency() {
        return mLatency;
    }

    public void setLatency(String latency) {
        this.mLatency = latency;
    }

    public void saveItselfToPreference(Context context) {
        final int NUM_KEY = preferenceKeys.length;
        SharedPreferences settings = context.getSharedPreferences("RESERVED_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String[] eventDetail = {
                this.mBroadcastTitle,
                this.mBroadcastId,
                this.mStreamId,
                this.mPrivacyStatus,
                this.mIngestionUrl,
                this.mLiveChatId,
                this.mResolution,
                this.mFramerate,
                this.mBroadcastDescription,
                this.mProjectionType,
                this.mScheduledStartTime,
                this.mLatency
        };
        // Clearing first removes every other key in the file, so only this event remains.
        editor.clear();
        for (int i = 0; i < NUM_KEY; i++) {
            editor.putString(preferenceKeys[i], eventDetail[i]);
        }
        editor.apply();
    }

    public static YouTubeEventData getEventDataFromPreference(Context context) {
        final int NUM_KEY = preferenceKeys.length;
        String[] data = new String[NUM_KEY];
        SharedPreferences settings = context.getSharedPreferences("RESERVED_PREFERENCE", Context.MODE_PRIVATE);
        // A missing or empty broadcast id means no saved event, so this returns null without
        // reading the other keys.
        if (settings.getString(preferenceKeys[1], "").length() == 0) {
            return null;
        }
        else {
            // Missing keys load as empty strings, so fields that were never saved come back as ""
            // rather than null.
            for (int i = 0; i < NUM_KEY; i++) {
                data[i] = settings.getString(preferenceKeys[i], "");
            }
            YouTubeEventData loadedEvent = new YouTubeEventData();
            loadedEvent.setEventDataFromArr(data);
            return loadedEvent;
        }
    }

    public static void clearLastEventDataFromPreference(Context context) {
        SharedPreferences settings = context.getSharedPreferences("RESERVED_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Wipes the whole file, so getEventDataFromPreference returns null afterwards;
        // YouTubeAccount.resetAccount calls this.
        editor.clear();
        editor.apply();
    }
}
