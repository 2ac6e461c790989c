/*
 * Part of the local stub server: the Periscope public API that the live-broadcast library calls
 * (under /periscope: its sign-in page, the token exchange, region and broadcasts) and, on a
 * loopback port of its own, its chat WebSocket (okhttp's MockWebServer does the WebSocket side).
 * Sign-in is not rebuilt: the sign-in page asks nothing and signs in the one seeded user by sending
 * the browser to the redirect URI with a code. It keeps the codes and tokens it issued, the
 * broadcasts (title, state, stream key on the local RTMP receiver), the chat sockets of each
 * broadcast and the chat lines, and answers from them. A chat socket is a viewer when its token's
 * user is not the broadcaster; each socket of a broadcast hears its viewer count and what the
 * viewers send (chat lines, hearts and super hearts). The seeded viewers hold tokens already.
 */
package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import stubserver.StubServer.Request;

final class PeriscopeApi {
    static final String USERS = "periscope.users";
    static final String CODES = "periscope.codes";
    static final String TOKENS = "periscope.tokens";
    static final String BROADCASTS = "periscope.broadcasts";
    static final String SOCKETS = "periscope.sockets";
    static final String CHAT = "periscope.chat";
    /** MockWebServer's own log of each request, kept quiet as the other stand-ins are. */
    private static final Logger CHAT_LOG = Logger.getLogger(MockWebServer.class.getName());

    private PeriscopeApi() {
    }

    static void install(StubServer s) {
        // seed data (username, display name): the user the sign-in page signs in, then viewers, who hold tokens
        String[][] users = {{"gamelive_tester", "GameLive Tester"}, {"pixel_fan", "Pixel Fan"}, {"combo_king", "Combo King"}};
        for (String[] u : users) {
            s.store.add(USERS, YouTubeApi.map("id", UUID.randomUUID().toString(), "username", u[0], "display_name", u[1],
                    "profile_image_urls", Collections.singletonList(YouTubeApi.map("url",
                            "https://pbs.twimg.com/profile_images/" + u[0] + ".jpg"))));
            if (u != users[0]) {
                s.store.add(TOKENS, YouTubeApi.map("access_token", RtmpIngest.newKey(), "user", u[0]));
            }
        }
        s.route("GET", "/periscope/oauth", r -> {
            String code = RtmpIngest.newKey();
            s.store.add(CODES, YouTubeApi.map("code", code, "client_id", r.query.get("client_id"),
                    "redirect_uri", r.query.get("redirect_uri"), "user", users[0][0]));
            String location = r.query.get("redirect_uri") + "?code=" + code + "&state=" + r.query.getOrDefault("state", "");
            return StubServer.Response.text(200, "text/html; charset=utf-8",
                    "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + location + "\"></head></html>");
        });
        s.route("POST", "/periscope/v1/oauth/token", r -> token(s, r));
        s.route("GET", "/periscope/v1/region", r -> signedIn(s, r, user -> YouTubeApi.map("region", "us-west")));
        s.route("POST", "/periscope/v1/broadcast/create", r -> signedIn(s, r, user -> create(s, r, user)));
        s.route("POST", "/periscope/v1/broadcast/", r -> signedIn(s, r, user -> change(s, r, user)));

        CHAT_LOG.setLevel(Level.WARNING);
        MockWebServer chat = new MockWebServer();
        chat.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Map<String, Object> user = user(s, request.getHeader("Authorization"));
                Map<String, Object> broadcast = s.store.find(BROADCASTS, "id",
                        request.getRequestUrl().queryParameter("broadcast_id"));
                if (!request.getPath().startsWith("/v1/chat/connect?") || user == null || broadcast == null) {
                    return new MockResponse().setResponseCode(user == null ? 401 : 404);
                }
                return new MockResponse().withWebSocketUpgrade(new ChatSocket(s, broadcast, user));
            }
        });
        try {
            chat.start(InetAddress.getLoopbackAddress(), 0);
        } catch (IOException e) {
            throw new IllegalStateException("chat stand-in cannot listen", e);
        }
        // where the chat stand-in listens, for the clients to find it
        s.store.add("periscope.chatserver", YouTubeApi.map("port", chat.getPort()));
    }

    private static StubServer.Response token(StubServer s, Request r) {
        Map<?, ?> sent = StubServer.GSON.fromJson(r.bodyText(), Map.class);
        Map<String, Object> grant = s.store.find(CODES, "code", sent.get("code"));
        if (!"authorization_code".equals(sent.get("grant_type")) || grant == null
                || !grant.get("client_id").equals(sent.get("client_id"))
                || !grant.get("redirect_uri").equals(sent.get("redirect_uri"))) {
            return StubServer.Response.json(400, YouTubeApi.map("error", "invalid_grant"));
        }
        s.store.list(CODES).remove(grant);
        Map<String, Object> token = s.store.add(TOKENS, YouTubeApi.map("access_token", RtmpIngest.newKey(),
                "refresh_token", RtmpIngest.newKey(), "user", grant.get("user")));
        return StubServer.Response.json(YouTubeApi.map("access_token", token.get("access_token"), "expires_in", 3600,
                "refresh_token", token.get("refresh_token"), "token_type", "Bearer",
                "user", s.store.find(USERS, "username", grant.get("user"))));
    }

    private static Map<String, Object> user(StubServer s, String authorization) {
        Map<String, Object> token = authorization == null || !authorization.startsWith("Bearer ") ? null
                : s.store.find(TOKENS, "access_token", authorization.substring(7));
        return token == null ? null : s.store.find(USERS, "username", token.get("user"));
    }

    private interface Answer {
        Object get(Map<String, Object> user) throws Exception;
    }

    private static StubServer.Response signedIn(StubServer s, Request r, Answer answer) throws Exception {
        Map<String, Object> user = user(s, r.header("Authorization"));
        Object body = user == null ? null : answer.get(user);
        return user == null ? StubServer.Response.json(401, YouTubeApi.map("error", "unauthorized"))
                : body == null ? StubServer.Response.json(404, YouTubeApi.map("error", "broadcast not found"))
                : StubServer.Response.json(body);
    }

    private static Object create(StubServer s, Request r, Map<String, Object> user) {
        Map<?, ?> sent = StubServer.GSON.fromJson(r.bodyText(), Map.class);
        String id = RtmpIngest.newKey().substring(0, 13);
        Map<String, Object> broadcast = s.store.add(BROADCASTS, YouTubeApi.map("id", id, "user", user.get("username"),
                "region", sent.get("region"), "is_360", sent.get("is_360"), "state", "not_started", "title", "",
                "streamKey", RtmpIngest.newKey()));
        return YouTubeApi.map("broadcast", broadcastJson(broadcast), "share_url", "https://www.pscp.tv/w/" + id,
                "encoder", YouTubeApi.map("rtmp_url", RtmpIngest.base(), "stream_key", broadcast.get("streamKey")));
    }

    /** publish (with a title), stop or delete one of the user's broadcasts. */
    private static Object change(StubServer s, Request r, Map<String, Object> user) {
        Map<?, ?> sent = StubServer.GSON.fromJson(r.bodyText(), Map.class);
        Map<String, Object> broadcast = s.store.find(BROADCASTS, "id", sent.get("broadcast_id"));
        if (broadcast == null || !broadcast.get("user").equals(user.get("username"))) {
            return null;
        }
        switch (r.path.substring("/periscope/v1/broadcast/".length())) {
            case "publish":
                broadcast.put("title", sent.get("title"));
                broadcast.put("state", "started");
                break;
            case "stop":
                broadcast.put("state", "ended");
                break;
            case "delete":
                s.store.list(BROADCASTS).remove(broadcast);
                return Collections.emptyMap();
            default:
                return null;
        }
        return YouTubeApi.map("broadcast", broadcastJson(broadcast));
    }

    private static Map<String, Object> broadcastJson(Map<String, Object> broadcast) {
        return YouTubeApi.map("id", broadcast.get("id"), "state", broadcast.get("state"), "title", broadcast.get("title"),
                "region", broadcast.get("region"), "is_360", broadcast.get("is_360"));
    }

    /** One chat socket of a broadcast, as its user's. */
    private static final class ChatSocket extends WebSocketListener {
        private final StubServer s;
        private final Map<String, Object> broadcast;
        private final Map<String, Object> user;

        ChatSocket(StubServer s, Map<String, Object> broadcast, Map<String, Object> user) {
            this.s = s;
            this.broadcast = broadcast;
            this.user = user;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            s.store.add(SOCKETS, YouTubeApi.map("broadcast_id", broadcast.get("id"), "user", user.get("username"),
                    "socket", socket));
            viewerCount();
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            Map<?, ?> sent = StubServer.GSON.fromJson(text, Map.class);
            Object type = sent.get("type");
            if ("chat".equals(type)) {
                send(s.store.add(CHAT, YouTubeApi.map("type", "chat", "id", UUID.randomUUID().toString(),
                        "broadcast_id", broadcast.get("id"), "text", sent.get("text"), "user", user)));
            } else if ("heart".equals(type) || "super_heart".equals(type)) {
                send(YouTubeApi.map("type", type));
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            onFailure(socket, null, null);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            if (s.store.list(SOCKETS).remove(s.store.find(SOCKETS, "socket", socket))) {
                viewerCount();
            }
        }

        /** Tells each socket of the broadcast how many viewers (sockets not the broadcaster's) it has. */
        private void viewerCount() {
            int viewers = 0;
            for (Map<String, Object> open : sockets()) {
                viewers += open.get("user").equals(broadcast.get("user")) ? 0 : 1;
            }
            send(YouTubeApi.map("type", "viewer_count", "total", viewers));
        }

        private void send(Map<String, Object> message) {
            String text = StubServer.GSON.toJson(message);
            for (Map<String, Object> open : sockets()) {
                ((WebSocket) open.get("socket")).send(text);
            }
        }

        private List<Map<String, Object>> sockets() {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> open : new ArrayList<>(s.store.list(SOCKETS))) {
                if (open.get("broadcast_id").equals(broadcast.get("id"))) {
                    found.add(open);
                }
            }
            return found;
        }
    }
}
