/*
 * Part of the local stub server: the YouTube Data API v3 endpoints the app calls (live broadcasts,
 * live streams, live chat, videos, channels) and Google's user-info endpoint. It keeps the
 * broadcasts, streams, chat messages and ratings it is sent and answers from them. Sign-in is not
 * rebuilt: any bearer token is the one seeded channel. Requests with an API key and no user (search,
 * videos, channels) are answered from the catalogue of public gaming videos it holds (seeded) and
 * from the user's broadcasts.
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

/**
 * Resources are returned whole whatever the part parameter asks, except in publicVideos, while
 * YouTube returns only the requested parts; list calls take a single id rather than YouTube's
 * comma-separated list, and mine and paging parameters are ignored.
 */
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
        s.route("GET", "/youtube/v3/videos", r -> byKey(r) ? publicVideos(s, r) : signedIn(r, () -> videos(s, r)));
        s.route("POST", "/youtube/v3/videos/rate", r -> signedIn(r, () -> rate(s, r)));
        s.route("GET", "/youtube/v3/channels", r -> byKey(r) ? publicChannels(s, r) : signedIn(r, () -> channels()));
        s.route("GET", "/youtube/v3/search", r -> search(s, r));
        seedCatalogue(s);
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
        // A request without streamId gets 404 here, whereas YouTube unbinds the broadcast from its
        // stream.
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
            // Only live and complete can be reached; testing, which YouTube also accepts as a
            // target, gives invalidTransition here.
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
        // The page token is the count of messages already returned, e.g. "3" after three, so a
        // poll with it returns the messages from index 3 on; YouTube's tokens are opaque strings,
        // and its polling interval is not fixed at one second.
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
                // concurrentViewers is always "0", where YouTube reports the live audience.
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
        // Ratings are keyed by the whole Authorization header, so two different bearer tokens
        // count as two raters even though every token is the same channel here; YouTube keeps one
        // rating per account.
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

    static final String VIDEOS = "youtube.videos";
    static final String CHANNELS = "youtube.channels";

    /**
     * Seed data, the catalogue of public gaming videos (category 20): id, game, title, channel id,
     * channel title, live or not, views, likes, comments, duration, days since published.
     */
    private static void seedCatalogue(StubServer s) {
        String[][] videos = {
                {"yt01", "Minecraft", "Minecraft survival let's play", "UCcraft", "CraftChannel", "none", "120000", "5000", "300", "PT22M10S", "6"},
                {"yt02", "Minecraft", "Minecraft live build", "UCcraft", "CraftChannel", "live", "800", "90", "12", "PT0S", "0"},
                {"yt03", "Clash Royale", "Clash Royale deck guide", "UCclash", "ClashTips", "none", "45000", "2100", "150", "PT12M3S", "15"},
                {"yt04", "Among Us", "Among Us funny moments", "UCsus", "SusClips", "none", "300000", "12000", "900", "PT9M45S", "2"},
                {"yt05", "Roblox", "Roblox obby challenge", "UCblox", "BloxFun", "none", "60000", "2500", "210", "PT15M", "9"},
                {"yt06", "Subway Surfers", "Subway Surfers world record", "UCrun", "RunnerOne", "none", "20000", "800", "60", "PT5M20S", "30"},
                {"yt07", "Chess", "Chess opening traps", "UCchess", "ChessCoach", "none", "95000", "6000", "700", "PT18M", "4"},
                {"yt08", "Dota 2", "Dota 2 live ranked", "UCdota", "AncientDef", "live", "3500", "400", "80", "PT0S", "0"},
                {"yt09", "Rocket League", "Rocket League aerial tutorial", "UCrl", "AerialAce", "none", "42000", "3000", "120", "PT11M", "8"},
                {"yt10", "Asphalt 9", "Asphalt 9 top cars", "UCcars", "SpeedCars", "none", "15000", "600", "45", "PT7M", "12"},
        };
        for (String[] v : videos) {
            Map<String, Object> thumbs = map("default", map("url", ImageHost.url("vi/" + v[0] + "/default.jpg")),
                    "medium", map("url", ImageHost.url("vi/" + v[0] + "/mqdefault.jpg")),
                    "high", map("url", ImageHost.url("vi/" + v[0] + "/hqdefault.jpg")));
            s.store.add(VIDEOS, record(v[0], map("kind", "youtube#video", "id", v[0],
                    "snippet", map("publishedAt", daysAgo(Integer.parseInt(v[10])), "channelId", v[3], "title", v[2],
                            "description", v[1] + " video by " + v[4], "thumbnails", thumbs, "channelTitle", v[4],
                            "categoryId", "20", "liveBroadcastContent", v[5], "defaultAudioLanguage", "en"),
                    "contentDetails", map("duration", v[9]),
                    "statistics", map("viewCount", v[6], "likeCount", v[7], "dislikeCount", "0", "commentCount", v[8]),
                    "status", map("embeddable", true))));
            if (s.store.find(CHANNELS, "id", v[3]) == null) {
                s.store.add(CHANNELS, record(v[3], map("kind", "youtube#channel", "id", v[3], "snippet", map("title", v[4],
                        "thumbnails", map("default", map("url", ImageHost.url(v[3] + ".jpg")))))));
            }
        }
    }

    /** A request with an API key and no user: the public data. */
    private static boolean byKey(Request r) {
        return r.header("Authorization") == null && r.query.containsKey("key");
    }

    /** Videos whose title or description holds every word of q, filtered and ordered as asked. */
    private static Response search(StubServer s, Request r) {
        if (!r.query.containsKey("key") && r.header("Authorization") == null) {
            return error(403, "dailyLimitExceededUnreg", "Daily Limit for Unauthenticated Use Exceeded");
        }
        String[] words = r.query.getOrDefault("q", "").toLowerCase().split("\\s+");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> record : new ArrayList<>(s.store.list(VIDEOS))) {
            Map<String, Object> video = resourceOf(record);
            Map<String, Object> snippet = part(video, "snippet");
            String text = (snippet.get("title") + " " + snippet.get("description")).toLowerCase();
            boolean match = true;
            for (String word : words) {
                match &= text.contains(word);
            }
            String event = r.query.get("eventType");
            String category = r.query.get("videoCategoryId");
            if (match && (event == null || event.equals(snippet.get("liveBroadcastContent")))
                    && (category == null || category.equals(snippet.get("categoryId")))
                    && (!"true".equals(r.query.get("videoEmbeddable")) || Boolean.TRUE.equals(part(video, "status").get("embeddable")))) {
                found.add(video);
            }
        }
        // Without order=date or order=viewCount the catalogue order is kept, while YouTube's
        // default order is relevance.
        if ("date".equals(r.query.get("order"))) {
            found.sort((a, b) -> ((String) part(b, "snippet").get("publishedAt")).compareTo((String) part(a, "snippet").get("publishedAt")));
        } else if ("viewCount".equals(r.query.get("order"))) {
            found.sort((a, b) -> Long.compare(Long.parseLong((String) part(b, "statistics").get("viewCount")),
                    Long.parseLong((String) part(a, "statistics").get("viewCount"))));
        }
        List<Object> items = new ArrayList<>();
        // Results carry only the id, whatever part asks, and no nextPageToken is given, so no
        // further page can be fetched.
        for (Map<String, Object> video : found.subList(0, Math.min(found.size(), Integer.parseInt(r.query.getOrDefault("maxResults", "5"))))) {
            items.add(map("kind", "youtube#searchResult", "id", map("kind", "youtube#video", "videoId", video.get("id"))));
        }
        return Response.json(map("kind", "youtube#searchListResponse", "items", items,
                "pageInfo", map("totalResults", found.size(), "resultsPerPage", items.size())));
    }

    /**
     * The asked parts of the videos named in id: catalogue videos, and the user's broadcasts as
     * their videos (title, thumbnails, length once ended, likes).
     */
    private static Response publicVideos(StubServer s, Request r) {
        List<Object> items = new ArrayList<>();
        for (String id : r.query.getOrDefault("id", "").split(",")) {
            Map<String, Object> video = resource(s, VIDEOS, id);
            Map<String, Object> broadcast = resource(s, BROADCASTS, id);
            if (video == null && broadcast != null) {
                Map<String, Object> snippet = part(broadcast, "snippet");
                // A broadcast's duration is in whole seconds, e.g. a start and end 3725 s apart
                // give PT3725S, where YouTube writes PT1H2M5S; it is PT0S until the broadcast
                // ends, and its view and comment counts stay "0".
                video = map("id", id, "snippet", map("publishedAt", snippet.get("publishedAt"), "channelId", CHANNEL_ID,
                        "title", snippet.get("title"), "description", String.valueOf(snippet.getOrDefault("description", "")),
                        "thumbnails", map("medium", map("url", ImageHost.url("vi/" + id + "/mqdefault.jpg")),
                                "high", map("url", ImageHost.url("vi/" + id + "/hqdefault.jpg"))),
                        "channelTitle", CHANNEL_TITLE),
                        "contentDetails", map("duration", "PT" + seconds(snippet) + "S"),
                        "statistics", map("viewCount", "0", "likeCount", ratings(s, id, "like"),
                                "dislikeCount", ratings(s, id, "dislike"), "commentCount", "0"));
            }
            if (video != null) {
                Map<String, Object> answer = map("kind", "youtube#video", "id", id);
                for (String name : r.query.getOrDefault("part", "").split(",")) {
                    if (video.containsKey(name.trim())) {
                        answer.put(name.trim(), video.get(name.trim()));
                    }
                }
                items.add(answer);
            }
        }
        return Response.json(map("kind", "youtube#videoListResponse", "items", items,
                "pageInfo", map("totalResults", items.size(), "resultsPerPage", items.size())));
    }

    private static String ratings(StubServer s, String id, String rating) {
        int count = 0;
        for (Map<String, Object> given : new ArrayList<>(s.store.list(RATINGS))) {
            count += id.equals(given.get("videoId")) && rating.equals(given.get("rating")) ? 1 : 0;
        }
        return String.valueOf(count);
    }

    private static long seconds(Map<String, Object> snippet) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return (format.parse((String) snippet.get("actualEndTime")).getTime()
                    - format.parse((String) snippet.get("actualStartTime")).getTime()) / 1000;
        } catch (Exception notEnded) {
            return 0;
        }
    }

    private static Response publicChannels(StubServer s, Request r) {
        List<Object> items = new ArrayList<>();
        for (String id : r.query.getOrDefault("id", "").split(",")) {
            Map<String, Object> channel = resource(s, CHANNELS, id);
            if (channel != null) {
                items.add(channel);
            }
        }
        return Response.json(map("kind", "youtube#channelListResponse", "items", items,
                "pageInfo", map("totalResults", items.size(), "resultsPerPage", items.size())));
    }

    /** The time days before now, in the API's date format. */
    static String daysAgo(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
