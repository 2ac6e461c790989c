package com.sec.lvb.internal.impl.youtube;

import android.os.Build;
import android.text.Html;
import android.util.Log;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoLiveStreamingDetails;
import com.sec.lvb.internal.LVBCustomException;
import com.sec.lvb.internal.Util;
import com.sec.lvb.internal.impl.youtube.model.ChatMessageListResponse;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.model.ChatMessage;
import com.sec.lvb.manager.model.ChatMessageList;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Static helpers around the YouTube Data API calls for live broadcasts, streams, chat and
 * statistics. The chat page token is one shared static, so all callers poll through the same
 * token.
 */
final class YouTubeApi {

    /**
     * All members are static, so instances are never created.
     */
    private YouTubeApi() {
    }

    private static final String TAG = Util.getLogTag(YouTubeApi.class);

    /**
     * Object used for lock synchronization.
     */
    private static final Object mVariablesLock = new Object();

    /**
     * Token used for polling.
     * Please make sure that access to this variable is synchronized.
     */
    private static String mNextPageChatToken;

    /**
     * Increased each time the chat page token is cleared. Guarded by mVariablesLock.
     */
    private static int mChatTokenGeneration;

    /**
     * Define a global Int variable to count the number of youtube api called for test.
     */
    private static int mNumberOfApiCall;

    /**
     * Offset added to the current time so that the scheduled start lies in the future.
     */
    private static final int FUTURE_DATE_OFFSET_MILLIS = 5000;

    /**
     * Method used to create a live video broadcast;
     * stream name equal to the given name.
     *
     * @param yt          YouTube instance used to create a live video broadcast.
     * @param eventName   Specifies the event name</br>
     * @param description Specifies the event description</br>
     * @param accessLevel privacy status of the broadcast
     * @param format      resolution of the live stream
     * @param framerate   frame rate of the live stream
     * @param projection  projection type of the broadcast
     * @param latency     latency preference, "normal" or "low"
     * @return specific live video broadcast information
     * @throws IOException
     */

    public static YouTubeEventData createLiveEvent(YouTube yt,
                                                   String eventName,
                                                   String description,
                                                   String accessLevel,
                                                   String format,
                                                   String framerate,
                                                   String projection,
                                                   String latency) throws
            LVBCustomException, IOException {
        // Setting event start datetime using the pre-defined OFFSET TIME.
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        SimpleDateFormat dateFormatter =
                new SimpleDateFormat(dateFormat);
        // Timezone should be UTC.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = new Date();
        // The scheduled start is set 5000 ms ahead of now. For example, 12:00:00.000 UTC becomes
        // 12:00:05.000 UTC, which keeps the start in the future when the insert reaches the
        // server.
        long timestamp = System.currentTimeMillis()
                + FUTURE_DATE_OFFSET_MILLIS;
        date.setTime(timestamp);
        // The formatted string is only logged. The value sent to the API is the DateTime built
        // from the same Date below.
        String dateString = dateFormatter.format(date);

        Log.i(TAG, String.format("Creating event: name='%s', date='%s'.", eventName,
                dateString));

        // Create a new Live broadcast.
        LiveBroadcast broadcast = null;
        // Setting LiveBroadcast Snippet details
        LiveBroadcastSnippet liveBroadcastSnippet = new
                LiveBroadcastSnippet();
        liveBroadcastSnippet.setTitle(eventName);
        liveBroadcastSnippet
                .setScheduledStartTime(new DateTime(date));
        liveBroadcastSnippet
                .setDescription(description);

        // Set monitor stream disabled
        LiveBroadcastContentDetails contentDetails =
                new LiveBroadcastContentDetails();
        MonitorStreamInfo monitorStream =
                new MonitorStreamInfo();
        monitorStream.setEnableMonitorStream(false);
        contentDetails.setMonitorStream(monitorStream);
        contentDetails.setProjection(projection);
        // The match ignores case. Any value other than "normal" or "low" leaves enableLowLatency
        // unset, and a null latency throws NullPointerException here.
        if (latency.equalsIgnoreCase("normal")) {
            contentDetails.setEnableLowLatency(false);
        } else if (latency.equalsIgnoreCase("low")) {
            contentDetails.setEnableLowLatency(true);
        }
        Log.d(TAG, "setting latency preference "+latency+" "+ contentDetails.getEnableLowLatency());

        LiveBroadcastStatus status = new LiveBroadcastStatus();
        status.setPrivacyStatus(accessLevel);

        broadcast = new LiveBroadcast();
        broadcast.setKind("youtube#liveBroadcast");
        broadcast.setSnippet(liveBroadcastSnippet);
        broadcast.setStatus(status);
        broadcast.setContentDetails(contentDetails);

        // The broadcast is inserted before the stream. Both ids must exist before the bind call
        // can link them.
        LiveBroadcast returnedBroadcast = yt.liveBroadcasts()
                .insert("snippet,status,contentDetails", broadcast).execute();

        // Check broadcast is null or not.
        if (returnedBroadcast == null) {
            Log.e(TAG, "LiveBroadcast is null");
            throw new LVBCustomException("LiveBroadcast is null");
        }
        // Create a live stream.
        LiveStream liveStream = null;
        liveStream = createLiveStream(eventName, format, framerate);
        // The stream gets the same title as the event. The "cdn" part must be requested so that
        // the returned stream carries the ingestion info read in getLiveEvent.
        LiveStream returnedLiveStream = yt.liveStreams().insert("snippet,cdn"
                , liveStream).execute();
        // Check livestream is null or not.
        if (returnedLiveStream == null) {
            Log.e(TAG, "LiveStream is null");
            throw new LVBCustomException("LiveStream is null");
        }
        // Bind the live streamId with the broadcast.
        YouTube.LiveBroadcasts.Bind liveBroadcastBind =
                yt.liveBroadcasts().bind(returnedBroadcast.getId(),
                        "id,contentDetails");
        // Without this bind the broadcast has no stream to receive video from the ingestion URL
        // returned below.
        liveBroadcastBind.setStreamId(returnedLiveStream.getId());
        liveBroadcastBind.execute();

        // A new broadcast and stream were just bound, so the chat page token is cleared. This
        // keeps the next getChatItems call from resuming with a token from an earlier chat.
        synchronized (mVariablesLock) {
            mNextPageChatToken = null;
            mChatTokenGeneration++;
        }
        // Make definition of EventUrl
        return getLiveEvent(returnedBroadcast,
                returnedLiveStream.getId(), returnedLiveStream);
    }

    public static void deleteLiveEvent(YouTube yt, String id) throws IOException {
        yt.liveBroadcasts().delete(id).execute();
    }

    /**
     * Applies only the values in params that differ from eventData. It returns null when eventData
     * is null or the broadcast no longer exists. Broadcast fields are pushed with one update call.
     * A resolution or frame rate change creates and binds a new stream rather than editing the
     * current one, so the stream id and ingestion URL in the result change.
     */
    public static YouTubeEventData updateBroadcastEvent(YouTube youtube,
                                                        YouTubeEventData eventData,
                                                        Map<Integer, String> params) throws
            LVBCustomException, IOException {
        if (eventData == null) {
            Log.i(TAG, "invalid event data ");
            return null;
        }
        // The broadcast is fetched fresh so that the update sends the server's current parts, with
        // only the chosen fields replaced.
        if (isLivebroadcastConfigChanged(eventData, params)) {
            Log.i(TAG, "updateBroadcastEvent broadcastId: " + eventData.getBroadcastId());
            List<LiveBroadcast> streamBroadcasts =
                    getLiveBroadcastLists(youtube, eventData.getBroadcastId(),
                            "id,snippet,status,contentDetails");

            if (streamBroadcasts.isEmpty()) {
                Log.e(TAG, "updateBroadcastEvent: Can't find a LiveBroadcast ID: "
                        + eventData.getBroadcastId());
                return null;
            }
            LiveBroadcast liveBroadcast = streamBroadcasts.get(0);

            //privacy update
            String privacyStatus = params.get(ILVBManager.PARAM_PRIVACY);
            if (privacyStatus == null) {
                privacyStatus = eventData.getPrivacyStatus();
            }
            Log.d(TAG, "Updating privacy " + privacyStatus);
            liveBroadcast.setStatus(liveBroadcast.getStatus().setPrivacyStatus(privacyStatus));

            //Title and Description update
            String title = params.get(ILVBManager.PARAM_BROADCAST_TITLE);
            if (title == null) {
                title = eventData.getBroadcastTitle();
            }

            String description = params.get(ILVBManager.PARAM_BROADCAST_DESCRIPTION);
            if (description == null) {
                description = eventData.getBroadcastDescription();
            }

            // The scheduled start time is never taken from params. It is re-sent unchanged because
            // the snippet update carries it.
            String startTime = eventData.getScheduledStartTime();
            Log.d(TAG, "Updating title , desc and time: " + title + "," + description +
                    "," + startTime);
            liveBroadcast.setSnippet(liveBroadcast.getSnippet().setTitle(title)
                    .setDescription(description)
                    .setScheduledStartTime(new DateTime(startTime)));

            //projection type
            String projectionType = params.get(ILVBManager.PARAM_PROJECTION_TYPE);
            if (projectionType == null) {
                projectionType = eventData.getProjectionType();
            }
            //latency preference
            String latency = params.get(ILVBManager.PARAM_LATENCY);
            if (latency == null) {
                latency = eventData.getLatency();
            }
            LiveBroadcastContentDetails content = liveBroadcast.getContentDetails().setProjection(projectionType);
            // Same latency rule as in createLiveEvent: only "normal" or "low", compared without
            // case, change the flag, and null is not allowed.
            if (latency.equalsIgnoreCase("normal")) {
                content.setEnableLowLatency(false);
            } else if (latency.equalsIgnoreCase("low")) {
                content.setEnableLowLatency(true);
            }
            liveBroadcast.setContentDetails(content);

            LiveBroadcast returnedBroadcast =
                    youtube.liveBroadcasts().update("snippet,status,contentDetails", liveBroadcast)
                            .execute();
            // eventData is refreshed from the server's reply rather than from the requested
            // values, so it reflects what was actually stored.
            eventData.setPrivacyStatus(returnedBroadcast.getStatus().getPrivacyStatus());
            eventData.setBroadcastTitle(returnedBroadcast.getSnippet().getTitle());
            eventData.setBroadcastDescription(returnedBroadcast.getSnippet().getDescription());
            eventData.setProjectionType(returnedBroadcast.getContentDetails().getProjection());
            // The boolean is mapped back to the "low" or "normal" strings, which are the values
            // the latency checks compare against.
            eventData.setLatency(returnedBroadcast.getContentDetails().getEnableLowLatency() ? "low" : "normal");
            Log.d(TAG, "\n================== Returned LiveBroadcast ==================\n");
            Log.d(TAG, "  Check updated parameter - privacy, title, desc, proj, latency: "
                    + returnedBroadcast.getStatus().getPrivacyStatus() + "," +
                    returnedBroadcast.getSnippet().getTitle() + "," +
                    returnedBroadcast.getSnippet().getDescription() + "," +
                    returnedBroadcast.getContentDetails().getProjection() + "," +
                    returnedBroadcast.getContentDetails().getEnableLowLatency());
        }
        if (isLiveStreamConfigChanged(eventData, params)) {
            //Format update
            String resolution = params.get(ILVBManager.PARAM_CDN_FORMAT);
            if (resolution == null) {
                resolution = eventData.getResolution();
            }
            //Framerate update
            String frameRate = params.get(ILVBManager.PARAM_FRAME_RATE);
            if (frameRate == null) {
                frameRate = eventData.getFramerate();
            }
            Log.d(TAG, "Updating Format, Frame rate: " + resolution + "," + frameRate);
            // The returned event data replaces the local reference, because it now holds the new
            // stream id and ingestion URL.
            eventData = createAndBindLiveStream(youtube, eventData, resolution, frameRate);
        }
        return eventData;
    }

    /**
     * Returns true if any broadcast-level key is present with a non-null value that is not equal
     * to the stored value. The comparison is exact and case-sensitive.
     */
    private static boolean isLivebroadcastConfigChanged(YouTubeEventData eventData,
                                                        Map<Integer, String> params) {
        boolean isChanged = false;
        if (params.containsKey(ILVBManager.PARAM_PRIVACY) &&
                params.get(ILVBManager.PARAM_PRIVACY) != null) {
            if (!params.get(ILVBManager.PARAM_PRIVACY).
                    equals(eventData.getPrivacyStatus())) {
                Log.d(TAG, "Privacy changed");
                isChanged = true;
            }
        }
        if (params.containsKey(ILVBManager.PARAM_BROADCAST_TITLE) &&
                params.get(ILVBManager.PARAM_BROADCAST_TITLE) != null) {
            if (!params.get(ILVBManager.PARAM_BROADCAST_TITLE).
                    equals(eventData.getBroadcastTitle())) {
                Log.d(TAG, "Title changed");
                isChanged = true;
            }
        }
        if (params.containsKey(ILVBManager.PARAM_BROADCAST_DESCRIPTION) &&
                params.get(ILVBManager.PARAM_BROADCAST_DESCRIPTION) != null) {
            if (!params.get(ILVBManager.PARAM_BROADCAST_DESCRIPTION).
                    equals(eventData.getBroadcastDescription())) {
                Log.d(TAG, "Description changed");
                isChanged = true;
            }
        }
        if (params.containsKey(ILVBManager.PARAM_PROJECTION_TYPE) &&
                params.get(ILVBManager.PARAM_PROJECTION_TYPE) != null) {
            if (!params.get(ILVBManager.PARAM_PROJECTION_TYPE).
                    equals(eventData.getProjectionType())) {
                Log.d(TAG, "projection changed");
                isChanged = true;
            }
        }
        if (params.containsKey(ILVBManager.PARAM_LATENCY) &&
                params.get(ILVBManager.PARAM_LATENCY) != null) {
            if (!params.get(ILVBManager.PARAM_LATENCY).
                    equals(eventData.getLatency())) {
                Log.d(TAG, "Latency changed " + params.get(ILVBManager.PARAM_LATENCY));
                isChanged = true;
            }
        }
        return isChanged;
    }

    /**
     * Same rule as isLivebroadcastConfigChanged, restricted to the resolution and frame rate keys
     * that force a new stream.
     */
    private static boolean isLiveStreamConfigChanged(YouTubeEventData eventData,
                                                     Map<Integer, String> params) {
        boolean isChanged = false;
        if (params.containsKey(ILVBManager.PARAM_CDN_FORMAT) &&
                params.get(ILVBManager.PARAM_CDN_FORMAT) != null) {
            if (!params.get(ILVBManager.PARAM_CDN_FORMAT).
                    equals(eventData.getResolution())) {
                Log.d(TAG, "Resolution changed");
                isChanged = true;
            }
        }
        if (params.containsKey(ILVBManager.PARAM_FRAME_RATE) &&
                params.get(ILVBManager.PARAM_FRAME_RATE) != null) {
            if (!params.get(ILVBManager.PARAM_FRAME_RATE).
                    equals(eventData.getFramerate())) {
                Log.d(TAG, "Framerate changed");
                isChanged = true;
            }
        }
        return isChanged;
    }


    /**
     * Method used to get a broadcast that is starting or live.
     *
     * @param yt              YouTube instance used to make a list of all available YouTube Video.
     * @param broadcastId     broadcast ID to get broadcast for the broadcastId
     * @return YouTubeEventData of the broadcast, or null.
     * @throws IOException
     */
    public static YouTubeEventData getBroadcastingEvent(YouTube yt, String broadcastId) throws
            LVBCustomException, IOException {
        List<LiveBroadcast> streamBroadcasts =
                getLiveBroadcastLists(yt, broadcastId, "id,snippet,contentDetails,status");

        List<YouTubeEventData> eventUrls = new ArrayList<YouTubeEventData>(streamBroadcasts
                .
                        size());

        // Any broadcast not in liveStarting or live makes the whole call return null, even after
        // earlier items passed. Only the first collected item is returned.
        for (LiveBroadcast lb : streamBroadcasts) {
            String lifecycleStatus = lb.getStatus().getLifeCycleStatus();
            Log.i(TAG, "lifecycleStatus is : " + lifecycleStatus);

            if (!"liveStarting".equals(lifecycleStatus) &&
                    !"live".equals(lifecycleStatus)) {
                return null;
            }

            YouTubeEventData eventData = new YouTubeEventData();
            eventData.setEvent(lb);

            String streamId = lb.getContentDetails().getBoundStreamId();
            if (streamId != null) {
                // getIngestionAddress returns an empty string when the stream cannot be listed, so
                // the URL may be empty here.
                String ingestionUrl = getIngestionAddress(yt, streamId);

                eventData.setStreamId(streamId);
                eventData.setIngestionUrl(ingestionUrl);
            }
            eventUrls.add(eventData);
        }

        return eventUrls.isEmpty() ? null : eventUrls.get(0);
    }


    /**
     * Method used to get a broadcast that is ready.
     *
     * @param yt          YouTube instance used to make a list of all available YouTube Video.
     * @param broadcastId broadcast ID to get broadcast for the broadcastId
     * @return YouTubeEventData of the broadcast, or null.
     * @throws IOException
     */
    public static YouTubeEventData getALiveEvent(YouTube yt, String broadcastId) throws
            LVBCustomException, IOException {

        Log.i(TAG, "Requesting live events with specific broadcast id: " + broadcastId);

        List<LiveBroadcast> streamBroadcasts =
                getLiveBroadcastLists(yt, broadcastId, "id,snippet,contentDetails,status");

        List<YouTubeEventData> eventUrls = new ArrayList<YouTubeEventData>(streamBroadcasts
                .
                        size());

        // Same shape as getBroadcastingEvent, but only the "ready" lifecycle state is accepted.
        for (LiveBroadcast lb : streamBroadcasts) {
            String lifecycleStatus = lb.getStatus().getLifeCycleStatus();
            Log.i(TAG, "lifecycleStatus is : " + lifecycleStatus);

            if (!"ready".equals(lifecycleStatus)) {
                return null;
            }

            YouTubeEventData eventData = new YouTubeEventData();
            eventData.setEvent(lb);

            String streamId = lb.getContentDetails().getBoundStreamId();
            if (streamId != null) {
                // getCdnSettings throws when the bound stream cannot be found. An unlisted bound
                // stream therefore fails the call instead of returning partial data.
                CdnSettings cdnSettings = getCdnSettings(yt, streamId);
                eventData.setResolution(cdnSettings.getResolution());
                eventData.setFramerate(cdnSettings.getFrameRate());

                eventData.setStreamId(streamId);
                IngestionInfo ingestionInfo = cdnSettings.getIngestionInfo();
                // The ingestion URL is the ingestion address, a slash, and the stream name.
                // Address X with stream name Y gives "X/Y".
                eventData.setIngestionUrl(ingestionInfo.getIngestionAddress() +
                        "/" + ingestionInfo.getStreamName());
            }
            eventUrls.add(eventData);
        }

        return eventUrls.isEmpty() ? null : eventUrls.get(0);
    }

    /**
     * Method used to get a Live Video Event.
     * This method used after creating broadcast & stream event to get ingestion url
     *
     * @param lb        the created live broadcast
     * @param stream   sreamId to get ingestion url
     * @param liveStream   live stream object
     * @return event data with the ingestion URL to start broadcasting.
     */
    private static YouTubeEventData getLiveEvent(LiveBroadcast lb, String stream,
                                                 LiveStream liveStream)  {

        CdnSettings cdnSettings = liveStream.getCdn();
        IngestionInfo ingestionInfo = cdnSettings.getIngestionInfo();
        String eventUrl = ingestionInfo.getIngestionAddress() + "/" + ingestionInfo.getStreamName();

        YouTubeEventData youTubeEventData = new YouTubeEventData();
        youTubeEventData.setEvent(lb);
        Log.d(TAG, "latency set : " + lb.getContentDetails().getEnableLowLatency());

        if (stream == null) {
            youTubeEventData.setStreamId("");
        } else {
            youTubeEventData.setStreamId(stream);
        }
        youTubeEventData.setIngestionUrl(eventUrl);

        youTubeEventData.setResolution(cdnSettings.getResolution());
        youTubeEventData.setFramerate(cdnSettings.getFrameRate());
        Log.i(TAG, "YouTubeEventData with res : " + youTubeEventData.getResolution()
                + "  fps" + youTubeEventData.getFramerate());

        return youTubeEventData;
    }

    /**
     * Method used to get a life cycle status for specific broadcast.
     *
     * @param yt              YouTube instance used to get a life cycle status.
     * @param broadcastId     broadcast ID to get life cycle status for the broadcastId
     * @return returns the live cycle status.
     * @throws IOException
     */

    public static String getBroadcastLifeCycleStatus(YouTube yt, String broadcastId) throws
            LVBCustomException, IOException {
        // Only the "status" part is requested, because only the lifecycle status is read. The call
        // returns "" when the broadcast is not found.
        List<LiveBroadcast> streamBroadcasts = getLiveBroadcastLists(yt, broadcastId, "status");
        String lifecycleStatus = "";

        if (streamBroadcasts.isEmpty()) {
            Log.e(TAG, "getPrivacyStatus: Can't find a LiveBroadcast ID: " + broadcastId);
        } else {
            LiveBroadcast liveBroadcast = streamBroadcasts.get(0);
            lifecycleStatus = liveBroadcast.getStatus().getLifeCycleStatus();
            Log.i(TAG, "  - cur lifecycle status: " + lifecycleStatus);
        }
        return lifecycleStatus;
    }

    /**
     * Method used to get streaming status
     * @param yt                YouTube instance
     * @param streamId          stream Id
     * @return                  streamStatus
     * @throws IOException
     */
    public static String getStreamStatus(YouTube yt, String streamId) throws
            LVBCustomException, IOException {
        // This stays "" when no stream matches the id. Callers cannot tell a missing stream from
        // an empty status.
        String streamStatus = "";
        YouTube.LiveStreams.List liveStreamList =
                yt.liveStreams().list("status");
        liveStreamList.setId(streamId);
        LiveStreamListResponse liveStreamListResponse = liveStreamList.execute();
        // Check if LiveStreamListResponse is null or not
        if (liveStreamListResponse == null) {
            Log.e(TAG, "getStreamStatus - LiveStreamListResponse is null");
            throw new LVBCustomException("LiveStreamListResponse is null");
        }

        List<LiveStream> liveStreamList1 = liveStreamListResponse.getItems();

        if (liveStreamList1.isEmpty()) {
            Log.e(TAG, "getStreamStatus: Can't find a LiveStream ID: " + streamId);
        } else {
            LiveStream l = liveStreamList1.get(0);
            streamStatus = l.getStatus().getStreamStatus();
            Log.i(TAG, "  - Current livestream status: " + streamStatus);
        }

        return streamStatus;
    }

    /**
     * Method used to get stream id for the broadcast
     *
     * @param yt                YouTube instance
     * @param broadcastId       broadcastId
     * @return                  stream id
     * @throws IOException
     */
    public static String getStreamId(YouTube yt, String broadcastId) throws
            LVBCustomException, IOException {

        List<LiveBroadcast> streamBroadcasts = getLiveBroadcastLists(yt, broadcastId,
                "contentDetails");

        // This stays "" when the broadcast is missing. It becomes null when the broadcast exists
        // but has no bound stream.
        String streamId = "";

        if (streamBroadcasts.isEmpty()) {
            Log.e(TAG, "getStreamId: Can't find a LiveBroadcast ID: " + broadcastId);
        } else {
            LiveBroadcast liveBroadcast = streamBroadcasts.get(0);
            streamId = liveBroadcast.getContentDetails().getBoundStreamId();
            Log.i(TAG, "  - Current livestream streamId: " + streamId);
        }

        return streamId;
    }

    /**
     * Method used to set a title for specific broadcast.
     *
     * @param yt              YouTube instance used to set a title.
     * @param eventData specific live broadcast data event
     * @param title            New Title for specific broadcast ID
     * @throws IOException
     */
    public static void setTitle(YouTube yt, YouTubeEventData eventData, String title) throws
            LVBCustomException, IOException {
        if (eventData == null) {
            Log.e(TAG, "Invalid event data");
            throw new LVBCustomException("Invalid event data");

        }
        String broadcastId = eventData.getBroadcastId();

        // A missing broadcast is only logged. The method returns normally without changing
        // anything. The same holds for the other setters below.
        List<LiveBroadcast> streamBroadcasts = getLiveBroadcastLists(yt, broadcastId, "snippet");

        if (streamBroadcasts.isEmpty()) {
            Log.e(TAG, "setTitle: Can't find a LiveBroadcast ID: " + broadcastId);
        } else {
            LiveBroadcast liveBroadcast = streamBroadcasts.get(0);
            // Only the "snippet" part is fetched and updated. The snippet carries the title, so
            // description and schedule are re-sent as the server returned them.
            liveBroadcast.setSnippet(liveBroadcast.getSnippet().setTitle(title));
            LiveBroadcast returnedBroadcast =
                    yt.liveBroadcasts().update("snippet", liveBroadcast).execute();
            // Check if updated broadcast is null or not
            if (returnedBroadcast == null) {
                Log.e(TAG, "setTitle - LiveBroadcast is null");
                throw new LVBCustomException("LiveBroadcast is null");
            }

            Log.d(TAG, "\n================== Returned LiveBroadcast ==================\n");
            Log.d(TAG, "  - Title: " + returnedBroadcast.getSnippet().getTitle());
        }
    }

    /**
     * Method used to set a description for specific broadcast.
     *
     * @param yt              YouTube instance used to set a description.
     * @param eventData           specific broadcast Event data
     * @param description     New description for specific broadcast ID
     * @throws IOException
     */
    public static void setDescription(YouTube yt, YouTubeEventData eventData,
                                      String description) throws LVBCustomException, IOException {
        if (eventData == null) {
            Log.e(TAG, "Invalid event data");
            throw new LVBCustomException("Invalid event data");
        }
        String broadcastId = eventData.getBroadcastId();

        List<LiveBroadcast> streamBroadcasts = getLiveBroadcastLists(yt, broadcastId, "snippet");

        if (streamBroadcasts.isEmpty()) {
            Log.e(TAG, "setDescription: Can't find a LiveBroadcast ID: " + broadcastId);
        } else {
            LiveBroadcast liveBroadcast = streamBroadcasts.get(0);

            liveBroadcast.setSnippet(liveBroadcast.getSnippet().setDescription(description));

            LiveBroadcast returnedBroadcast =
                    yt.liveBroadcasts().update("snippet", liveBroadcast).execute();
            // Check if updated broadcast is null or not
            if (returnedBroadcast == null) {
                Log.e(TAG, "setDescription - LiveBroadcast is null");
                throw new LVBCustomException("LiveBroadcast is null");
            }

            Log.d(TAG, "\n================== Returned LiveBroadcast ==================\n");
            Log.d(TAG, "  - Description: " + returnedBroadcast.getSnippet().getDescription());
        }
    }

    /**
     * Method used to set projection type for specific broadcast.
     *
     * @param yt              YouTube instance used to set a projection type.
     * @param eventData           specific broadcast Event data
     * @param projection     New projection type for specific broadcast ID
     * @throws IOException
     */
    public static void setProjectionType(YouTube yt, YouTubeEventData eventData,
                                      String projection) throws LVBCustomException, IOException {
        if (eventData == null) {
            Log.e(TAG, "Invalid event data");
            throw new LVBCustomException("Invalid event data");
        }
        String broadcastId = eventData.getBroadcastId();

        List<LiveBroadcast> streamBroadcasts = getLiveBroadcastLists(yt, broadcastId, "contentDetails");

        if (streamBroadcasts.isEmpty()) {
            Log.e(TAG, "setProjectionType: Can't find a LiveBroadcast ID: " + broadcastId);
        } else {
            LiveBroadcast liveBroadcast = streamBroadcasts.get(0);

            // Only "contentDetails" is fetched and re-sent, so the projection changes while other
            // content settings keep their server values.
            liveBroadcast.setContentDetails(liveBroadcast.getContentDetails().setProjection(projection));

            LiveBroadcast returnedBroadcast =
                    yt.liveBroadcasts().update("contentDetails", liveBroadcast).execute();
            // Check if updated broadcast is null or not
            if (returnedBroadcast == null) {
                Log.e(TAG, "setProjectionType - LiveBroadcast is null");
                throw new LVBCustomException("LiveBroadcast is null");
            }

            Log.d(TAG, "\n================== Returned LiveBroadcast ==================\n");
            Log.d(TAG, "  - Projection: " + returnedBroadcast.getContentDetails().getProjection());
        }
    }

    /**
     * Method used to set latency preference for specific broadcast.
     *
     * @param yt              YouTube instance used to set a latency preference.
     * @param eventData           specific broadcast Event data
     * @param latency     latency preference, "normal" or "low"
     * @throws IOException
     */
    public static void setLatencyPreference(YouTube yt, YouTubeEventData eventData,
                                         String latency) throws LVBCustomException, IOException {
        if (eventData == null) {
            Log.e(TAG, "Invalid event data");
            throw new LVBCustomException("Invalid event data");
        }
        String broadcastId = eventData.getBroadcastId();

        List<LiveBroadcast> streamBroadcasts = getLiveBroadcastLists(yt, broadcastId, "contentDetails");

        if (streamBroadcasts.isEmpty()) {
            Log.e(TAG, "setLatencyPreference: Can't find a LiveBroadcast ID: " + broadcastId);
        } else {
            LiveBroadcast liveBroadcast = streamBroadcasts.get(0);
            LiveBroadcastContentDetails content = liveBroadcast.getContentDetails();
            // Same latency rule as elsewhere: only "normal" or "low" change the flag, and latency
            // must be non-null.
            if (latency.equalsIgnoreCase("normal")) {
               content.setEnableLowLatency(false);
            } else if (latency.equalsIgnoreCase("low")) {
                content.setEnableLowLatency(true);
            }
            liveBroadcast.setContentDetails(content);

            LiveBroadcast returnedBroadcast =
                    yt.liveBroadcasts().update("contentDetails", liveBroadcast).execute();
            // Check if updated broadcast is null or not
            if (returnedBroadcast == null) {
                Log.e(TAG, "setLatencyPreference - LiveBroadcast is null");
                throw new LVBCustomException("LiveBroadcast is null");
            }

            Log.d(TAG, "\n================== Returned LiveBroadcast ==================\n");
            Log.d(TAG, "  - Latency: " + returnedBroadcast.getContentDetails().getEnableLowLatency());
        }
    }

    /**
     * Method used to get a statistics count for specific broadcast.
     *
     * @param youtube         YouTube instance used to get the statistics.
     * @param broadcastId     broadcast ID to get statistics for the broadcastId
     * @return returns  like, dislike and concurrent viewer counts.
     * @throws IOException
     */

    public static String[] getStatisticsCount(YouTube youtube, String broadcastId) throws IOException {

        YouTube.Videos.List videoList = youtube.videos().list("statistics,liveStreamingDetails");
        // The broadcast id is used as the video id, because statistics are read from the video
        // resource.
        videoList.setId(broadcastId);
        VideoListResponse videoListResponse = videoList.execute();
        String[] countStats = {"0", "0", "0"};

        // Check if VideoListResponse is null or not
        if (videoListResponse != null) {
            ArrayList<Video> videoListResponselist = (ArrayList<Video>) videoListResponse.getItems();

            if (!videoListResponselist.isEmpty()) {
                //Getting like and dislike count
                if (videoListResponselist.get(0).getStatistics() != null) {
                    if (videoListResponselist.get(0).getStatistics().getLikeCount() != null) {
                        countStats[YoutubeServiceManager.RETURN_COUNT_TYPE_LIKE] = videoListResponselist.get(0).getStatistics().getLikeCount().toString();
                    }
                    if (videoListResponselist.get(0).getStatistics().getDislikeCount() != null) {
                        countStats[YoutubeServiceManager.RETURN_COUNT_TYPE_DISLIKE] = videoListResponselist.get(0).getStatistics().getDislikeCount().toString();
                    }
                }
                //Getting concurrentViewers count
                VideoLiveStreamingDetails videoLiveStreamingDetails = videoListResponselist.get(0)
                        .getLiveStreamingDetails();
                if (videoLiveStreamingDetails != null &&
                        videoLiveStreamingDetails.getConcurrentViewers() != null) {
                    countStats[YoutubeServiceManager.RETURN_COUNT_TYPE_CURRENT_VIEWER] = videoLiveStreamingDetails.getConcurrentViewers().toString();
                }
            }
        } else {
            Log.e(TAG, "VideoListResponse is null");
        }
        return countStats;
    }

    /**
     * Method used to pass a live video broadcast{@link #getBroadcastLifeCycleStatus(YouTube, String)}
     * to transition state. Starts broadcasting.
     *
     * @param yt          YouTube instance used to pass a live video broadcast to transition state.
     *                    Starts broadcasting.
     * @param broadcastId broadcastId in order to transition
     * @throws IOException
     */
    public static void startEvent(YouTube yt,
                                  String broadcastId) throws IOException {
        Log.i(TAG, "startEvent broadcastId = " + broadcastId);
        // This asks the server to move the broadcast to "live". A rejected transition surfaces as
        // IOException from execute.
        yt.liveBroadcasts().transition("live",
                broadcastId, "status").execute();
    }

    /**
     * Method used to pass a live video broadcast{@link #getBroadcastLifeCycleStatus(YouTube, String)}
     * to transition state. Completes broadcasting.
     *
     * @param yt          YouTube instance used to pass a live video broadcast to transition state.
     *                    Stops broadcasting.
     * @param broadcastId broadcastId in order to transition
     * @throws IOException
     */
    public static void endEvent(YouTube yt,
                                String broadcastId) throws IOException {
        Log.i(TAG, "endEvent broadcastId = " + broadcastId);
        // This moves the broadcast to "complete". A rejected transition surfaces as IOException.
        yt.liveBroadcasts().transition("complete",
                broadcastId, "status").execute();
    }

    /**
     * Get Ingestion url of the live stream
     *
     * @param yt     YouTube instance used to get ingestion address for specific stream Id
     * @param stream stream ID in order to get ingestion url
     * @return ingestion URL to start broadcasting.
     * @throws IOException
     */
    private static String getIngestionAddress(YouTube yt,
                                              String stream) throws LVBCustomException, IOException {

        // An unknown stream id gives "" rather than an exception. Compare getCdnSettings, which
        // throws in that case.
        YouTube.LiveStreams.List liveStreamList =
                yt.liveStreams().list("cdn");
        liveStreamList.setId(stream);
        LiveStreamListResponse liveStreamListResponse = liveStreamList.execute();

        // Check if LiveStreamListResponse is null or not
        if (liveStreamListResponse == null) {
            Log.e(TAG, "getIngestionAddress - LiveStreamListResponse is null");
            throw new LVBCustomException("LiveStreamListResponse is null");
        }

        List<LiveStream> liveStreamList1 = liveStreamListResponse.getItems();
        String eventUrl = "";

        if (!liveStreamList1.isEmpty()) {
            LiveStream liveStream = liveStreamList1.get(0);
            CdnSettings cdnSettings = liveStream.getCdn();
            IngestionInfo ingestionInfo = cdnSettings.getIngestionInfo();
            eventUrl = ingestionInfo.getIngestionAddress() + "/" + ingestionInfo.getStreamName();
        }
        return eventUrl;
    }

    /**
     * private method used to get CDN setting for specific livestream
     * @param yt        YouTube instance
     * @param stream    Stream Id to get CDN settings
     * @return CDN settings of the stream
     * @throws LVBCustomException
     * @throws IOException
     */
    private static CdnSettings getCdnSettings(YouTube yt,
                                              String stream) throws LVBCustomException, IOException {

        YouTube.LiveStreams.List liveStreamList =
                yt.liveStreams().list("cdn");
        liveStreamList.setId(stream);
        LiveStreamListResponse liveStreamListResponse = liveStreamList.execute();

        // Check if LiveStreamListResponse is null or not
        if (liveStreamListResponse == null) {
            Log.e(TAG, "getCdnSettings - LiveStreamListResponse is null");
            throw new LVBCustomException("LiveStreamListResponse is null");
        }

        List<LiveStream> liveStreamList1 = liveStreamListResponse.getItems();

        if (!liveStreamList1.isEmpty()) {
            LiveStream liveStream = liveStreamList1.get(0);

            return liveStream.getCdn();
        }
        throw new LVBCustomException("Returned Stream list is null");
    }


    /**
     * Method used to set privacy status
     *
     * @param yt          Youtube instance
     * @param broadcastId Broadcast Id to set privacy status
     * @param status      status to set
     * @return true if privacy status updated successfully
     * @throws IOException
     */

    public static boolean
    setPrivacyStatus(YouTube yt,
                     String broadcastId, String status) throws LVBCustomException, IOException {
        Log.i(TAG, "setPrivacyStatus broadcastId: " + broadcastId + ", status: " + status);
        List<LiveBroadcast> streamBroadcasts = getLiveBroadcastLists(yt, broadcastId, "status");
        // False only when the broadcast is not found. A failed update throws instead of returning
        // false.
        boolean Resultstatus = false;

        if (streamBroadcasts.isEmpty()) {
            Log.e(TAG, "setPrivacyStatus: Can't find a LiveBroadcast ID: " + broadcastId);
        } else {
            LiveBroadcast liveBroadcast = streamBroadcasts.get(0);

            // Only the "status" part was fetched and is sent back, so the privacy status is the
            // only field changed.
            liveBroadcast.setStatus(liveBroadcast.getStatus().setPrivacyStatus(status));

            LiveBroadcast returnedBroadcast =
                    yt.liveBroadcasts().update("status", liveBroadcast).execute();
            // Check if returned broadcast is null or not
            if (returnedBroadcast == null) {
                Log.e(TAG, "setPrivacyStatus - LiveBroadcast is null");
                throw new LVBCustomException("LiveBroadcast is null");
            }

            Log.d(TAG, "\n================== Returned LiveBroadcast ==================\n");
            Log.d(TAG, "  - PrivacyStatus: " + returnedBroadcast.getStatus().getPrivacyStatus());
            Resultstatus = true;
        }
        return Resultstatus;
    }

    /**
     * Method used to get privacy status
     *
     * @param yt          Youtube instance
     * @param broadcastId Broadcast Id to get privacy status
     * @return privacy status
     * @throws IOException
     */

    public static String getPrivacyStatus(YouTube yt, String broadcastId) throws
            LVBCustomException, IOException {
        List<LiveBroadcast> streamBroadcasts = getLiveBroadcastLists(yt, broadcastId, "status");

        // Unlike the lifecycle and stream getters, a missing broadcast yields null here, not "".
        String currentStatus = null;

        if (streamBroadcasts.isEmpty()) {
            Log.e(TAG, "getPrivacyStatus: Can't find a LiveBroadcast ID: " + broadcastId);
        } else {
            LiveBroadcast liveBroadcast = streamBroadcasts.get(0);

            // Get Current Status.
            currentStatus = liveBroadcast.getStatus().getPrivacyStatus();
            Log.i(TAG, "  - cur privacy status: " + currentStatus);
        }

        return currentStatus;
    }

    /**
     * Method used to set format.
     *
     * @param yt              YouTube instance used to update the stream.
     * @param eventData      the created broadcast Event data
     * @param format          resolution of the stream
     * @param framerate       frame rate of the stream
     * @return updated event data with the ingestion URL to start broadcasting.
     * @throws IOException
     */
    public static YouTubeEventData setCdnFormat(YouTube yt, YouTubeEventData eventData,
                                                String format, String framerate) throws
            LVBCustomException, IOException {
        String streamUrl;

        if (eventData == null) {
            Log.e(TAG, "Invalid event data");
            throw new LVBCustomException("Invalid event data");
        }

        String stream = null;
        stream = eventData.getStreamId();

        YouTube.LiveStreams.List liveStreamList =
                yt.liveStreams().list("cdn");
        liveStreamList.setId(stream);
        LiveStreamListResponse liveStreamListResponse = liveStreamList.execute();

        // Check if LiveStreamListResponse is null or not
        if (liveStreamListResponse == null) {
            Log.e(TAG, "setCdnFormat - LiveStreamListResponse is null");
            throw new LVBCustomException("LiveStreamListResponse is null");
        }

        List<LiveStream> liveStreamList1 = liveStreamListResponse.getItems();
        Log.d(TAG, "framerate" + framerate + " resolution" + format);

        if (liveStreamList1.isEmpty()) {
            throw new LVBCustomException("returned stream list is empty");
        }

        LiveStream liveStream = liveStreamList1.get(0);
        CdnSettings cdnSettings = liveStream.getCdn();
        if (framerate != null) {
            // The CDN settings object belongs to liveStream, so changing it here changes what the
            // update call sends.
            cdnSettings.setFrameRate(framerate);
        }
        if (format != null) {
            cdnSettings.setResolution(format);
        }
        LiveStream updatedLiveStream =
                yt.liveStreams().update("cdn", liveStream).execute();
        // Check if updatedLiveStream is null or not
        if (updatedLiveStream == null) {
            Log.e(TAG, "setCdnFormat - LiveStream is null");
            throw new LVBCustomException("LiveStream is null");
        }

        String streamId = updatedLiveStream.getId();

        CdnSettings cs = updatedLiveStream.getCdn();
        IngestionInfo ii = cs.getIngestionInfo();
        streamUrl = ii.getIngestionAddress() + "/" + ii.getStreamName();

        // A null id from the server is stored as "", matching getLiveEvent.
        if (streamId == null) {
            eventData.setStreamId("");
        } else {
            eventData.setStreamId(streamId);
        }
        eventData.setIngestionUrl(streamUrl);
        eventData.setResolution(updatedLiveStream.getCdn().getResolution());
        eventData.setFramerate(updatedLiveStream.getCdn().getFrameRate());
        Log.i(TAG, "Resolution is changed to " + updatedLiveStream.getCdn().getResolution());
        return eventData;
    }

    /**
     * Private method used to get a list of broadcast data
     *
     * @param yt          YouTube instance used to list broadcasts.
     * @param broadcastId Broadcast id
     * @param type        the part parameter identifies the properties that the API response
     *                    will include.
     * @return List of broadcast event data
     * @throws IOException
     */
    private static List<LiveBroadcast> getLiveBroadcastLists(YouTube yt,
                                                             String broadcastId, String type) throws LVBCustomException, IOException {
        YouTube.LiveBroadcasts.List liveBroadcastList =
                yt.liveBroadcasts().list(type);
        liveBroadcastList.setId(broadcastId);
        LiveBroadcastListResponse returnedListBroadcast =
                liveBroadcastList.execute();

        // Check if LiveBroadcastListResponse is null or not
        if (returnedListBroadcast == null) {
            Log.e(TAG, "getLiveBroadcastLists - LiveBroadcastListResponse is null");
            throw new LVBCustomException("LiveBroadcastListResponse is null");
        }
        return returnedListBroadcast.getItems();
    }

    /**
     * private method used to print calling youtube api number for test.
     */
    private static void countNumberOfApiCalls() {
        // Logs every tenth call, at counts of 10, 20, 30 and so on.
        mNumberOfApiCall++;
        if (mNumberOfApiCall % 10 == 0) {
            Log.i(TAG, "number of youtube api call is increased to : "
                    + mNumberOfApiCall);
        }
    }

    /**
     * Returns the title of the authorized account's first channel. It returns "" rather than null
     * when there is no channel, no snippet or an empty title.
     */
    public static String getChannelName(YouTube youtube) throws
            LVBCustomException, IOException {
        String channelName;

        YouTube.Channels.List channelListRequest = youtube.channels().list("snippet");

        // setMine limits the listing to the channel of the account the YouTube instance is
        // authorized for.
        channelListRequest.setMine(true);

        ChannelListResponse channelListResponse = channelListRequest.execute();

        // Check if ChannelListResponse is null or not
        if (channelListResponse == null) {
            Log.e(TAG, "ChannelListResponse is null");
            throw new LVBCustomException("ChannelListResponse is null");
        }

        List<Channel> channelList = channelListResponse.getItems();
        if (!channelList.isEmpty()) {
            Channel channel = channelList.get(0);
            channelName = channel.getSnippet() != null?channel.getSnippet().getTitle():null;
        } else {
            channelName = null;
        }

        if (channelList.isEmpty() || channelName == null || channelName.length() == 0) {
            channelName = "";
            Log.e(TAG, "channel is not exists for authorized account");
        }
        return channelName;

    }

    /**
     * Method used to create live stream and bind for specific broadcast.
     *
     * @param yt          YouTube instance used to create a live stream.
     * @param eventData  specific broadcast Event data
     * @param format      resolution of the stream
     * @param framerate   frame rate of the stream
     * @return updated event data with the ingestion URL to start broadcasting.
     * @throws IOException
     */
    public static YouTubeEventData createAndBindLiveStream(YouTube yt , YouTubeEventData eventData, String format,
                                                           String framerate) throws LVBCustomException, IOException
    {
        LiveStream liveStream = null;
        liveStream = createLiveStream(eventData.getBroadcastTitle(), format, framerate);
        LiveStream returnedLiveStream = yt.liveStreams().insert("snippet,cdn"
                , liveStream).execute();

        // Check livestream is null or not.
        if (returnedLiveStream == null) {
            Log.e(TAG, "createAndBindLiveStream - LiveStream is null");
            throw new LVBCustomException("LiveStream is null");
        }
        String stream = returnedLiveStream.getId();
        // Bind the live streamId with the broadcast.
        YouTube.LiveBroadcasts.Bind liveBroadcastBind =
                yt.liveBroadcasts().bind(eventData.getBroadcastId(),
                        "id,contentDetails");
        liveBroadcastBind.setStreamId(stream);
        // Binding must succeed before eventData is updated. If it throws, eventData still
        // describes the old stream.
        liveBroadcastBind.execute();

        // Get ingestion url to broadcast the video.
        CdnSettings cs = returnedLiveStream.getCdn();
        IngestionInfo ingestionInfo = cs.getIngestionInfo();
        String streamUrl = ingestionInfo.getIngestionAddress() + "/" + ingestionInfo.getStreamName();

        if (stream == null) {
            eventData.setStreamId("");
        } else {
            eventData.setStreamId(stream);
        }
        eventData.setIngestionUrl(streamUrl);
        eventData.setResolution(returnedLiveStream.getCdn().getResolution());
        eventData.setFramerate(returnedLiveStream.getCdn().getFrameRate());

        // The chat page token is cleared after rebinding, for the same reason as in
        // createLiveEvent. The next poll then starts without an older token.
        synchronized (mVariablesLock) {
            mNextPageChatToken = null;
            mChatTokenGeneration++;
        }
        return eventData;
    }

    /**
     * Return list of API related items
     * @param youtube   youtube instance
     * @param liveChatId  LiveChatId used for get chat ids
     * @return List of chat messages
     */
    public static ChatMessageListResponse getChatItems(YouTube youtube,
                                                       String liveChatId) {
        ChatMessageListResponse chatMessageListResponse = new ChatMessageListResponse();
        // No exception leaves this method. On any failure the caller gets the response as filled
        // so far, which may hold neither a polling interval nor a message list.
        try {

            YouTube.LiveChatMessages.List mLiveChatMessageList =
                    youtube.liveChatMessages().list(liveChatId, "snippet, authorDetails");
            // The stored token makes each poll return only messages newer than the previous page.
            // When it is null, the first page of the chat is requested.
            String pageToken;
            int generation;
            synchronized (mVariablesLock) {
                pageToken = mNextPageChatToken;
                generation = mChatTokenGeneration;
            }
            if (pageToken != null) {
                mLiveChatMessageList.setPageToken(pageToken);
            }
            LiveChatMessageListResponse
                    liveChatMessageList = mLiveChatMessageList.execute();

            if (liveChatMessageList != null) {
                synchronized (mVariablesLock) {
                    // The token is replaced on every non-null response unless it was cleared
                    // during this poll, including with null when the server sends no next page,
                    // so the next poll then starts from the first page again.
                    if (generation == mChatTokenGeneration) {
                        mNextPageChatToken = liveChatMessageList.getNextPageToken();
                    }
                }

                if (liveChatMessageList.getPageInfo() != null) {
                    Log.d(TAG,"Results per page : "+liveChatMessageList.getPageInfo().getResultsPerPage());
                    Log.d(TAG,"Total Results : "+liveChatMessageList.getPageInfo().getTotalResults());
                }
                chatMessageListResponse.setPollingIntervalms(liveChatMessageList.getPollingIntervalMillis());

                List<LiveChatMessage> items = liveChatMessageList.getItems();
                if (items != null) {
                    ChatMessageList chatMessageList = new ChatMessageList();
                    for (LiveChatMessage liveChatMessage : items) {
                        try {
                        if(liveChatMessage == null)
                            continue;
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.setId(liveChatMessage.getId());

                        //Converting to json object to handle warnings and paid messages.
                        JSONObject obj = new JSONObject(liveChatMessage.toPrettyString());
                        if(liveChatMessage.getSnippet() != null)
                        {
                            boolean hasDisplayContent = liveChatMessage.getSnippet().getHasDisplayContent();
                            Log.d(TAG, "Has Display Content :" + hasDisplayContent);
                            // Messages without display content are skipped entirely. A message
                            // whose snippet is null still gets added, carrying only its id and
                            // author details.
                            if(hasDisplayContent){
                                String messageType = liveChatMessage.getSnippet().getType();
                                DateTime dateTime = liveChatMessage.getSnippet().getPublishedAt();
                                String message = null;
                                // Text is taken in a fixed order: the plain text message, then the
                                // display message, then the JSON fallback text. The first non-null
                                // value wins.
                                if (liveChatMessage.getSnippet().getTextMessageDetails() != null) {
                                   message = liveChatMessage.getSnippet().getTextMessageDetails()
                                            .getMessageText();
                                } else {
                                    Log.d(TAG,"TextMessageDetails is null");
                                }
                                if(message == null){
                                    message = liveChatMessage.getSnippet().getDisplayMessage();
                                    Log.d(TAG,"Display message : "+message);
                                }
                                if(message == null){
                                    // This is the last fallback for the text. getString throws
                                    // JSONException when the key is absent. The per-message catch
                                    // then skips only this message, and the rest of the page is
                                    // still returned.
                                    message = obj.getJSONObject("snippet").getString("fallbackText");
                                    Log.d(TAG,"Fallback text is "+message);
                                }
                                chatMessage.setType(getMessageType(messageType));
                                chatMessage.setPublishTime(dateTime.toString());
                                // fromHtml turns markup and entities in the chat text into plain
                                // text. API level N and later need the flags overload, and older
                                // levels only have the single-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    message = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY).toString();
                                } else {
                                    message = Html.fromHtml(message).toString();
                                }
                                chatMessage.setTextMessage(message);
                            }
                            else{
                                continue;
                            }
                        }
                        if(liveChatMessage.getAuthorDetails() != null){
                            chatMessage.setProfileName(liveChatMessage.getAuthorDetails().getDisplayName());
                            chatMessage.setProfileImgUrl(liveChatMessage.getAuthorDetails().getProfileImageUrl());
                        }
                        chatMessageList.addChatMessage(chatMessage);
                        } catch (Exception e) {
                            Log.d(TAG, "Chat message skipped " + e);
                        }
                    }
                    chatMessageListResponse.setChatMessageList(chatMessageList);
                }
            }
        }
        catch (IOException e) {
            Log.d(TAG, "IO exception occured "+e);
        }catch(Exception e){
            Log.d(TAG, "Exception occured "+e);
        }
        return chatMessageListResponse;
    }
    /**
     * Substring checks run in order and the first match wins: any type containing "text" maps to
     * 4000 before "tombstone" (4001) or "fanFundingEvent" (4002) are tested. Everything else maps
     * to 4003. The type must be non-null.
     */
    private static int getMessageType(String type){
        return (type.contains("text")?4000:
                (type.contains("tombstone")?4001:
                        (type.contains("fanFundingEvent")?4002:
                                4003)));
    }
    /**
     * Private method used  to create liveStream 
     * @param eventName title of the stream
     * @param format resolution of the stream
     * @param framerate frame rate of the stream
     * @return the live stream to insert
     */
    private static LiveStream createLiveStream(String eventName,
                                               String format, String framerate) {
        LiveStreamSnippet sniplet = new LiveStreamSnippet();
        sniplet.setTitle(eventName);
        CdnSettings cdn = new CdnSettings();

        Log.i(TAG, String.format("resolution = " + format
                + "framerate = " + framerate));
        // Resolution and frame rate are passed through unchecked. The ingestion type is fixed to
        // rtmp, so the ingestion URL built from the result is an RTMP endpoint.
        cdn.setFrameRate(framerate);
        cdn.setResolution(format);
        cdn.setIngestionType("rtmp");

        LiveStream stream = new LiveStream();
        stream.setKind("youtube#liveStream");
        stream.setSnippet(sniplet);
        stream.setCdn(cdn);
        return stream;
    }
}
