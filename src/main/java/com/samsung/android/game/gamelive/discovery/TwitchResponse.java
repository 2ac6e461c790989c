/*
 * Parses a JSON response string once at construction, then appends TwitchStream entries to a
 * caller's list. Entries come either from live streams in the streams array or from recorded
 * videos in the videos array. Each parse method reads every element's fields into this object's
 * shared fields before building an entry, so both hold the object's lock while looping. Both skip
 * elements the list already holds.
 */
package com.samsung.android.game.gamelive.discovery;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitchResponse {
    /**
     * Parsed root object; the scalar fields below are overwritten for each array element.
     */
    private JSONObject json;

    private String videoId;
    private String game;
    private int viewCount;
    private String previewUrl;
    private String title;
    private String channelName;
    private int duration;
    private String publishedAt;
    private String logoUrl;

    /**
     * A malformed string is logged and then thrown.
     */
    public TwitchResponse(final String jsonStr) throws JSONException {
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            Log.e("TwitchResponse", e.toString());
            throw e;
        }
    }

    /**
     * Appends one entry for each stream whose channel name is not already in list; a null list
     * returns without reading anything. A missing key or wrong type throws JSONException partway
     * through, leaving earlier entries added.
     */
    public void parseStreams(List<TwitchStream> list) throws JSONException {
        if (list == null) {
            return;
        }

        JSONArray streamArray = json.getJSONArray("streams");
        boolean isDuplicated = false;
        synchronized (this) {
            for (int i = 0, size = streamArray.length(); i < size; i++) {
                JSONObject stream = streamArray.getJSONObject(i);
                videoId = stream.getString("_id");
                game = stream.getString("game");
                viewCount = stream.getInt("viewers");
                previewUrl = stream.getJSONObject("preview").getString("large");

                JSONObject channel = stream.getJSONObject("channel");
                title = channel.getString("status");
                channelName = channel.getString("name");
                logoUrl = channel.getString("logo");

                // Reset for each element so one duplicate does not suppress the rest. For example,
                // if list holds channel abc, a stream from abc is skipped and one from xyz is
                // added.
                isDuplicated = false;
                for (int j = 0; j < list.size(); j++) {
                    try {
                        if (list.get(j) == null) {
                            continue;
                        }
                        if (channelName.equals(list.get(j).getChannelName())) {
                            isDuplicated = true;
                            break;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        return;
                    }
                }

                if (!isDuplicated) {
                    list.size();

                    try {
                        // Stream entries get an empty string as the sixth argument, where
                        // parseVideos passes the video id, and carry the channel logo instead of a
                        // duration and publish time.
                        list.add(
                                new TwitchStream(title, previewUrl, game, Integer.toString(viewCount),
                                        channelName, "", logoUrl));
                    } catch (ArrayIndexOutOfBoundsException e) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same pattern for recorded videos, with three differences: duplicates are matched by video id
     * rather than channel name, the title comes from the video rather than the channel, and the
     * channel's display name is used.
     */
    public void parseVideos(List<TwitchStream> list) throws JSONException {
        if (list == null) {
            return;
        }

        JSONArray videos = json.getJSONArray("videos");
        synchronized (this) {
            for (int i = 0, size = videos.length(); i < size; i++) {
                JSONObject video = videos.getJSONObject(i);
                videoId = video.getString("_id");
                game = video.getString("game");
                // Videos read views and length instead of viewers, and their preview is a plain
                // string rather than an object.
                viewCount = video.getInt("views");
                duration = video.getInt("length");
                previewUrl = video.getString("preview");
                publishedAt = video.getString("published_at");

                JSONObject channel = video.getJSONObject("channel");
                title = video.getString("title");
                channelName = channel.getString("display_name");

                boolean isDuplicated = false;
                for (int j = 0; j < list.size(); j++) {
                    try {
                        if (list.get(j) == null) {
                            continue;
                        }
                        if (videoId.equals(list.get(j).getVideoId())) {
                            isDuplicated = true;
                            break;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        return;
                    }
                }

                if (!isDuplicated) {

                    try {
                        list.add(
                                new TwitchStream(title, previewUrl, game,
                                        Integer.toString(viewCount), channelName, videoId, duration,
                                        publishedAt));
                    } catch (ArrayIndexOutOfBoundsException e) {
                        return;
                    }
                }
            }
        }
    }
}
