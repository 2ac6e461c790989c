/*
 * Part of the local stub server: the YouTube Data API v3 endpoints the app calls (live broadcasts,
 * live streams, live chat, videos, channels) and Google's user-info endpoint. It keeps the
 * broadcasts, streams, chat messages and ratings it is sent and answers from them. Sign-in is not
 * rebuilt: any bearer token is the one seeded channel.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class YouTubeApi {
    private static final String BROADCASTS = "youtube.liveBroadcasts";
    private static final String STREAMS = "youtube.liveStreams";
    private static final String CHAT = "youtube.liveChatMessages";
    private static final String RATINGS = "youtube.ratings";
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final int CHAT_POLLING_MS = 1000;

    /** The signed-in user's channel (seed data). */
    static final String CHANNEL_ID = "UCgamelivetester";
    static final String CHANNEL_TITLE = "GameLive Tester";
    static final String EMAIL = "tester@example.com";

    private YouTubeApi() {
    }

    static void install(StubServer s) {
        s.route("POST", "/youtube/v3/liveBroadcasts", r -> signedIn(r, () -> insertBroadcast(s, r)));
        s.route("GET", "/youtube/v3/liveBroadcasts", r -> signedIn(r, () -> list(s, BROADCASTS, r.query.get("id"))));
        s.route("PUT", "/youtube/v3/liveBroadcasts", r -> signedIn(r, () -> updateBroadcast(s, r)));
        s.route("DELETE", "/youtube/v3/liveBroadcasts", r -> signedIn(r, () -> deleteBroadcast(s, r)));
        s.route("POST", "/youtube/v3/liveBroadcasts/bind", r -> signedIn(r, () -> bind(s, r)));
        s.route("POST", "/youtube/v3/liveBroadcasts/transition", r -> signedIn(r, () -> transition(s, r)));
        s.route("POST", "/youtube/v3/liveStreams", r -> signedIn(r, () -> insertStream(s, r)));
        s.route("GET", "/youtube/v3/liveStreams", r -> signedIn(r, () -> list(s, STREAMS, r.query.get("id"))));
        s.route("GET", "/youtube/v3/liveChat/messages", r -> signedIn(r, () -> chatMessages(s, r)));
        s.route("POST", "/youtube/v3/liveChat/messages", r -> signedIn(r, () -> insertChatMessage(s, r)));
        s.route("GET", "/youtube/v3/videos", r -> signedIn(r, () -> videos(s, r)));
        s.route("POST", "/youtube/v3/videos/rate", r -> signedIn(r, () -> rate(s, r)));
        s.route("GET", "/youtube/v3/channels", r -> signedIn(r, () -> channels()));
        s.route("GET", "/oauth2/v3/userinfo", r -> signedIn(r, () -> Response.json(map("email", EMAIL, "name", CHANNEL_TITLE))));
    }

    private interface Answer {
        Response get() throws Exception;
    }

    private static Response signedIn(Request r, Answer answer) throws Exception {
        String auth = r.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            return error(401, "authError", "Login Required");
        }
        return answer.get();
    }

    private static Response insertBroadcast(StubServer s, Request r) throws IOException {
        Map<String, Object> broadcast = body(r);
        String id = "b" + IDS.incrementAndGet();
        broadcast.put("kind", "youtube#liveBroadcast");
        broadcast.put("id", id);
        Map<String, Object> snippet = part(broadcast, "snippet");
        snippet.put("channelId", CHANNEL_ID);
        snippet.put("publishedAt", now());
        snippet.put("liveChatId", "chat-" + id);
        Map<String, Object> status = part(broadcast, "status");
        status.put("lifeCycleStatus", "created");
        Map<String, Object> details = part(broadcast, "contentDetails");
        details.putIfAbsent("enableLowLatency", false);
        details.putIfAbsent("projection", "rectangular");
        s.store.add(BROADCASTS, record(id, broadcast));
        return Response.json(broadcast);
    }

    /** Replaces the parts named in "part", keeping what only the server sets. */
    private static Response updateBroadcast(StubServer s, Request r) throws IOException {
        Map<String, Object> sent = body(r);
        Map<String, Object> broadcast = resource(s, BROADCASTS, (String) sent.get("id"));
        if (broadcast == null) {
            return error(404, "liveBroadcastNotFound", "Broadcast not found");
        }
        synchronized (broadcast) {
            for (String name : r.query.getOrDefault("part", "").split(",")) {
                Map<String, Object> given = part(sent, name.trim());
                Map<String, Object> kept = part(broadcast, name.trim());
                for (String own : new String[]{"liveChatId", "channelId", "publishedAt", "lifeCycleStatus",
                        "boundStreamId"}) {
                    if (kept.containsKey(own)) {
                        given.put(own, kept.get(own));
                    }
                }
                kept.clear();
                kept.putAll(given);
            }
        }
        return Response.json(broadcast);
    }

    private static Response deleteBroadcast(StubServer s, Request r) {
        Map<String, Object> record = s.store.find(BROADCASTS, "id", r.query.get("id"));
        if (record == null) {
            return error(404, "liveBroadcastNotFound", "Broadcast not found");
        }
        s.store.list(BROADCASTS).remove(record);
        return new Response(204, "application/json", new byte[0]);
    }

    private static Response bind(StubServer s, Request r) {
        Map<String, Object> broadcast = resource(s, BROADCASTS, r.query.get("id"));
        if (broadcast == null) {
            return error(404, "liveBroadcastNotFound", "Broadcast not found");
        }
        if (resource(s, STREAMS, r.query.get("streamId")) == null) {
            return error(404, "liveStreamNotFound", "Stream not found");
        }
        synchronized (broadcast) {
            part(broadcast, "contentDetails").put("boundStreamId", r.query.get("streamId"));
            Map<String, Object> status = part(broadcast, "status");
            if ("created".equals(status.get("lifeCycleStatus"))) {
                status.put("lifeCycleStatus", "ready");
            }
        }
        return Response.json(broadcast);
    }

    /** live needs a bound stream that receives data; complete ends a live broadcast. */
    private static Response transition(StubServer s, Request r) {
        Map<String, Object> broadcast = resource(s, BROADCASTS, r.query.get("id"));
        if (broadcast == null) {
            return error(404, "liveBroadcastNotFound", "Broadcast not found");
        }
        String target = r.query.get("broadcastStatus");
        synchronized (broadcast) {
            Map<String, Object> status = part(broadcast, "status");
            String current = (String) status.get("lifeCycleStatus");
            if (target.equals(current)) {
                return error(403, "redundantTransition", "Redundant transition");
            }
            if ("live".equals(target) && ("ready".equals(current) || "testing".equals(current))) {
                Map<String, Object> stream = s.store.find(STREAMS, "id",
                        part(broadcast, "contentDetails").get("boundStreamId"));
                if (stream == null || !Boolean.TRUE.equals(stream.get("publishing"))) {
                    return error(403, "errorStreamInactive", "Stream is inactive");
                }
                status.put("lifeCycleStatus", "live");
                part(broadcast, "snippet").put("actualStartTime", now());
            } else if ("complete".equals(target) && "live".equals(current)) {
                status.put("lifeCycleStatus", "complete");
                part(broadcast, "snippet").put("actualEndTime", now());
            } else {
                return error(403, "invalidTransition", "Invalid transition");
            }
        }
        return Response.json(broadcast);
    }

    private static Response insertStream(StubServer s, Request r) throws IOException {
        Map<String, Object> stream = body(r);
        String id = "s" + IDS.incrementAndGet();
        String key = RtmpIngest.newKey();
        stream.put("kind", "youtube#liveStream");
        stream.put("id", id);
        Map<String, Object> ingestion = part(part(stream, "cdn"), "ingestionInfo");
        ingestion.put("ingestionAddress", RtmpIngest.base());
        ingestion.put("streamName", key);
        Map<String, Object> record = record(id, stream);
        record.put("streamKey", key);
        s.store.add(STREAMS, record);
        return Response.json(withStreamStatus(record));
    }

    private static Response list(StubServer s, String name, String id) {
        List<Object> items = new ArrayList<>();
        Map<String, Object> record = s.store.find(name, "id", id);
        if (record != null) {
            items.add(STREAMS.equals(name) ? withStreamStatus(record) : record.get("resource"));
        }
        return Response.json(map("items", items, "pageInfo", map("totalResults", items.size(), "resultsPerPage", 5)));
    }

    /** ready until the encoder publishes, active while it does, inactive once it stopped. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> withStreamStatus(Map<String, Object> record) {
        Map<String, Object> stream = (Map<String, Object>) record.get("resource");
        String status = Boolean.TRUE.equals(record.get("publishing")) ? "active"
                : Boolean.TRUE.equals(record.get("published")) ? "inactive" : "ready";
        part(stream, "status").put("streamStatus", status);
        return stream;
    }

    private static Response chatMessages(StubServer s, Request r) {
        String chatId = r.query.get("liveChatId");
        if (!chatExists(s, chatId)) {
            return error(404, "liveChatNotFound", "Live chat not found");
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> message : new ArrayList<>(s.store.list(CHAT))) {
            if (chatId.equals(message.get("chatId"))) {
                items.add(message.get("resource"));
            }
        }
        int from = Math.min(items.size(), Integer.parseInt(r.query.getOrDefault("pageToken", "0")));
        return Response.json(map("items", items.subList(from, items.size()), "nextPageToken",
                String.valueOf(items.size()), "pollingIntervalMillis", CHAT_POLLING_MS,
                "pageInfo", map("totalResults", items.size() - from, "resultsPerPage", items.size() - from)));
    }

    private static Response insertChatMessage(StubServer s, Request r) throws IOException {
        Map<String, Object> message = body(r);
        Map<String, Object> snippet = part(message, "snippet");
        String chatId = (String) snippet.get("liveChatId");
        if (!chatExists(s, chatId)) {
            return error(404, "liveChatNotFound", "Live chat not found");
        }
        String id = "m" + IDS.incrementAndGet();
        String text = (String) part(snippet, "textMessageDetails").get("messageText");
        message.put("id", id);
        snippet.putIfAbsent("type", "textMessageEvent");
        snippet.put("publishedAt", now());
        snippet.put("hasDisplayContent", true);
        snippet.put("displayMessage", text);
        snippet.put("authorChannelId", CHANNEL_ID);
        message.put("authorDetails", map("channelId", CHANNEL_ID, "displayName", CHANNEL_TITLE,
                "profileImageUrl", "https://yt3.ggpht.com/" + CHANNEL_ID));
        Map<String, Object> record = record(id, message);
        record.put("chatId", chatId);
        s.store.add(CHAT, record);
        return Response.json(message);
    }

    private static boolean chatExists(StubServer s, String chatId) {
        for (Map<String, Object> record : new ArrayList<>(s.store.list(BROADCASTS))) {
            if (chatId != null && chatId.equals(part(resourceOf(record), "snippet").get("liveChatId"))) {
                return true;
            }
        }
        return false;
    }

    /** A broadcast's video: its likes and dislikes, and while live its viewers (counts are uint64 strings). */
    private static Response videos(StubServer s, Request r) {
        String id = r.query.get("id");
        Map<String, Object> broadcast = resource(s, BROADCASTS, id);
        List<Object> items = new ArrayList<>();
        if (broadcast != null) {
            int likes = 0;
            int dislikes = 0;
            for (Map<String, Object> rating : new ArrayList<>(s.store.list(RATINGS))) {
                if (id.equals(rating.get("videoId"))) {
                    likes += "like".equals(rating.get("rating")) ? 1 : 0;
                    dislikes += "dislike".equals(rating.get("rating")) ? 1 : 0;
                }
            }
            Map<String, Object> video = map("kind", "youtube#video", "id", id,
                    "statistics", map("likeCount", String.valueOf(likes), "dislikeCount", String.valueOf(dislikes)));
            if ("live".equals(part(broadcast, "status").get("lifeCycleStatus"))) {
                video.put("liveStreamingDetails", map("concurrentViewers", "0",
                        "activeLiveChatId", part(broadcast, "snippet").get("liveChatId")));
            }
            items.add(video);
        }
        return Response.json(map("items", items));
    }

    /** One rating per user and video; "none" takes it back. */
    private static Response rate(StubServer s, Request r) {
        String id = r.query.get("id");
        if (resource(s, BROADCASTS, id) == null) {
            return error(404, "videoNotFound", "Video not found");
        }
        String user = r.header("Authorization");
        List<Map<String, Object>> ratings = s.store.list(RATINGS);
        synchronized (ratings) {
            ratings.removeIf(rating -> id.equals(rating.get("videoId")) && user.equals(rating.get("user")));
            if (!"none".equals(r.query.get("rating"))) {
                ratings.add(map("videoId", id, "user", user, "rating", r.query.get("rating")));
            }
        }
        return new Response(204, "application/json", new byte[0]);
    }

    private static Response channels() {
        return Response.json(map("items", Collections.singletonList(
                map("kind", "youtube#channel", "id", CHANNEL_ID, "snippet", map("title", CHANNEL_TITLE)))));
    }

    private static Response error(int code, String reason, String message) {
        return Response.json(code, map("error", map("code", code, "message", message,
                "errors", Collections.singletonList(map("domain", "youtube.liveBroadcast", "reason", reason,
                        "message", message)))));
    }

    private static Map<String, Object> record(String id, Map<String, Object> resource) {
        return map("id", id, "resource", resource);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> resourceOf(Map<String, Object> record) {
        return (Map<String, Object>) record.get("resource");
    }

    private static Map<String, Object> resource(StubServer s, String name, String id) {
        Map<String, Object> record = s.store.find(name, "id", id);
        return record != null ? resourceOf(record) : null;
    }

    /** The JSON body; Google's client sends it gzip-compressed. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(Request r) throws IOException {
        String text = r.bodyText();
        if ("gzip".equalsIgnoreCase(r.header("Content-Encoding"))) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(r.body))) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        Map<String, Object> body = StubServer.GSON.fromJson(text, LinkedHashMap.class);
        return body != null ? body : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> part(Map<String, Object> resource, String name) {
        return (Map<String, Object>) resource.computeIfAbsent(name, k -> new LinkedHashMap<String, Object>());
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
