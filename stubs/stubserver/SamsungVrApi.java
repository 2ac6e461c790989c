/*
 * Part of the local stub server: the Samsung VR service as the Samsung VR SDK stand-in calls it
 * (sign-in, users, live events and their uploaded segments). It keeps the live events and
 * segments it is sent and answers from them: an RTMP event is live while the receiver reports its
 * publishing, a segmented-TS event once its segments arrive. Sign-in is not rebuilt: POST /login
 * signs in the one seeded user.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class SamsungVrApi {
    private static final String EVENTS = "samsungvr.events";
    private static final String SEGMENTS = "samsungvr.segments";
    private static final String PREFIX = "/samsungvr/api";
    private static final AtomicInteger IDS = new AtomicInteger();

    /** The one user (seed data). */
    static final Map<String, Object> USER = YouTubeApi.map("id", "vr-user-1", "name", "GameLive Tester",
            "email", "tester@example.com", "session_token", "vr-session-1", "upload_credits", 10,
            "profile_pic_light_url", "https://samsungvr.com/profile/vr-user-1.png");

    private SamsungVrApi() {
    }

    static void install(StubServer s) {
        s.route("POST", PREFIX + "/login", r -> Response.json(USER));
        s.route("GET", PREFIX + "/user", r -> answerUser(r));
        s.route("*", PREFIX + "/user/", r -> signedIn(r) ? onUser(s, r) : unauthorized());
        s.route("*", PREFIX + "/live_event/", r -> signedIn(r) ? onEvent(s, r) : unauthorized());
    }

    private static boolean signedIn(Request r) {
        return USER.get("session_token").equals(r.header("X-SESSION-TOKEN"));
    }

    private static Response unauthorized() {
        return Response.json(401, YouTubeApi.map("code", 401, "message", "invalid session"));
    }

    private static Response answerUser(Request r) {
        return signedIn(r) ? Response.json(USER) : unauthorized();
    }

    private static Response onUser(StubServer s, Request r) {
        String[] path = r.path.substring((PREFIX + "/user/").length()).split("/");
        if (!path[0].equals(USER.get("id"))) {
            return Response.json(404, YouTubeApi.map("code", 404, "message", "no such user"));
        }
        if (path.length > 1 && path[1].equals("live_event") && r.method.equals("POST")) {
            Map<String, Object> sent = body(r);
            String id = "ev" + IDS.incrementAndGet();
            String key = RtmpIngest.newKey();
            Map<String, Object> event = YouTubeApi.map("id", id, "title", sent.get("title"),
                    "description", sent.get("description"), "permission", sent.get("permission"),
                    "source", sent.get("source"), "producer_url", RtmpIngest.base() + "/" + key,
                    "view_url", "https://samsungvr.com/view/" + id, "streamKey", key);
            s.store.add(EVENTS, event);
            return Response.json(view(event));
        }
        Map<String, Object> user = new LinkedHashMap<>(USER);
        user.remove("session_token");
        return Response.json(user);
    }

    private static Response onEvent(StubServer s, Request r) {
        String[] path = r.path.substring((PREFIX + "/live_event/").length()).split("/");
        Map<String, Object> event = s.store.find(EVENTS, "id", path[0]);
        if (event == null) {
            return Response.json(404, YouTubeApi.map("code", 404, "message", "no such live event"));
        }
        String action = r.method + (path.length > 1 ? " " + path[1] : "");
        synchronized (event) {
            switch (action) {
                case "GET":
                    return Response.json(view(event));
                case "POST":
                    for (Map.Entry<String, Object> field : body(r).entrySet()) {
                        if (field.getKey().matches("title|description|permission")) {
                            event.put(field.getKey(), field.getValue());
                        }
                    }
                    return Response.json(view(event));
                case "POST finish":
                    event.put("finished", true);
                    return Response.json(view(event));
                case "DELETE":
                    s.store.list(EVENTS).remove(event);
                    return Response.json(YouTubeApi.map("id", path[0]));
                case "POST segment":
                    s.store.add(SEGMENTS, YouTubeApi.map("event", path[0], "bytes", r.body));
                    // a segmented-TS event goes live when its segments arrive
                    if ("SEGMENTED_TS".equals(event.get("source"))) {
                        event.put("publishing", true);
                    }
                    return Response.json(YouTubeApi.map("segment", s.store.list(SEGMENTS).size()));
                default:
                    return Response.json(405, YouTubeApi.map("code", 405, "message", action + " not allowed"));
            }
        }
    }

    /** The event as the SDK sees it: its state follows the encoder's publishing or uploads. */
    private static Map<String, Object> view(Map<String, Object> event) {
        Map<String, Object> view = new LinkedHashMap<>(event);
        view.remove("streamKey");
        view.put("state", Boolean.TRUE.equals(event.get("finished")) ? "LIVE_FINISHED_ARCHIVED"
                : Boolean.TRUE.equals(event.get("publishing")) ? "LIVE_ACTIVE"
                : Boolean.TRUE.equals(event.get("published")) ? "LIVE_CONNECTED" : "LIVE_CREATED");
        // viewer_count is always 0 and reactions always an empty map here, however long the event
        // has been publishing, whereas the live service reports its real audience.
        view.put("viewer_count", 0);
        view.put("reactions", new LinkedHashMap<>());
        return view;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(Request r) {
        Map<String, Object> body = StubServer.GSON.fromJson(r.bodyText(), LinkedHashMap.class);
        return body != null ? body : new LinkedHashMap<>();
    }
}
