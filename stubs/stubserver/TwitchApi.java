/*
 * Part of the local stub server: the Twitch API v5 ("kraken") endpoints the app calls, the OAuth
 * sign-in page and, on a loopback port of its own, Twitch chat over IRC (TwitchIrc). It keeps the
 * tokens it issued, the channel's status and game and the chat lines, and answers from them.
 * Sign-in is not rebuilt: the authorize page asks nothing and signs in the one seeded user.
 */
package stubserver;

import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class TwitchApi {
    static final String TOKENS = "twitch.tokens";
    static final String CHANNELS = "twitch.channels";

    /** The one user (seed data), whose channel has the same id and name. */
    static final String USER_ID = "44322889";
    static final String USER_NAME = "gamelive_tester";
    static final String DISPLAY_NAME = "GameLive_Tester";

    private TwitchApi() {
    }

    static void install(StubServer s) {
        Map<String, Object> channel = YouTubeApi.map("_id", USER_ID, "name", USER_NAME, "display_name", DISPLAY_NAME,
                "status", "", "game", "", "url", "https://www.twitch.tv/" + USER_NAME);
        channel.put("streamKey", "live_" + USER_ID + "_" + RtmpIngest.newKey());
        s.store.add(CHANNELS, channel);
        TwitchIrc irc = TwitchIrc.start(s);
        // where the IRC stand-in listens, for the clients to find it
        s.store.add("twitch.irc", YouTubeApi.map("port", irc.port()));

        s.route("GET", "/kraken/oauth2/authorize", r -> authorize(s, r));
        s.route("GET", "/kraken/user", r -> signedIn(s, r, user -> Response.json(YouTubeApi.map("_id", USER_ID,
                "name", USER_NAME, "display_name", DISPLAY_NAME, "email", USER_NAME + "@example.com"))));
        s.route("GET", "/kraken/channel", r -> signedIn(s, r, user -> Response.json(channelJson(channel, true))));
        s.route("PUT", "/kraken/channels/", r -> signedIn(s, r, user -> updateChannel(channel, r)));
        s.route("GET", "/kraken/streams/", r -> signedIn(s, r, user -> stream(channel, irc, r)));
    }

    static boolean validToken(StubServer s, String token) {
        return token != null && s.store.find(TOKENS, "token", token) != null;
    }

    /**
     * Signs the user in at once and sends the browser back to the redirect URI with a new token
     * (a page that redirects at once).
     */
    private static Response authorize(StubServer s, Request r) throws Exception {
        String token = RtmpIngest.newKey();
        s.store.add(TOKENS, YouTubeApi.map("token", token, "user", USER_ID, "scope", r.query.get("scope")));
        String location = r.query.get("redirect_uri") + "#access_token=" + token + "&scope="
                + URLEncoder.encode(String.valueOf(r.query.get("scope")), "UTF-8").replace("+", "%20")
                + "&token_type=bearer";
        return Response.text(200, "text/html; charset=utf-8",
                "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + location + "\"></head></html>");
    }

    private interface Answer {
        Response get(String user) throws Exception;
    }

    private static Response signedIn(StubServer s, Request r, Answer answer) throws Exception {
        String auth = r.header("Authorization");
        String token = auth != null && auth.startsWith("OAuth ") ? auth.substring(6) : null;
        if (r.header("Client-ID") == null || !validToken(s, token)) {
            return Response.json(401, YouTubeApi.map("error", "Unauthorized", "status", 401,
                    "message", "invalid oauth token"));
        }
        return answer.get(USER_ID);
    }

    private static Map<String, Object> channelJson(Map<String, Object> channel, boolean withKey) {
        Map<String, Object> json = YouTubeApi.map("_id", channel.get("_id"), "name", channel.get("name"),
                "display_name", channel.get("display_name"), "status", channel.get("status"),
                "game", channel.get("game"), "url", channel.get("url"));
        if (withKey) {
            json.put("stream_key", channel.get("streamKey"));
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private static Response updateChannel(Map<String, Object> channel, Request r) {
        String id = r.path.substring("/kraken/channels/".length());
        if (!id.equals(channel.get("_id"))) {
            return Response.json(404, YouTubeApi.map("error", "Not Found", "status", 404,
                    "message", "Channel '" + id + "' does not exist"));
        }
        Map<String, Object> sent = StubServer.GSON.fromJson(r.bodyText(), Map.class);
        Map<String, Object> fields = sent != null && sent.get("channel") instanceof Map
                ? (Map<String, Object>) sent.get("channel") : Collections.emptyMap();
        synchronized (channel) {
            for (String field : new String[]{"status", "game"}) {
                if (fields.containsKey(field)) {
                    channel.put(field, String.valueOf(fields.get(field)));
                }
            }
        }
        return Response.json(channelJson(channel, false));
    }

    /** The channel's stream while the encoder publishes; its viewers are those in the chat. */
    private static Response stream(Map<String, Object> channel, TwitchIrc irc, Request r) {
        String id = r.path.substring("/kraken/streams/".length());
        Object stream = null;
        if (id.equals(channel.get("_id")) && Boolean.TRUE.equals(channel.get("publishing"))) {
            String name = "#" + channel.get("name");
            stream = YouTubeApi.map("_id", id, "game", channel.get("game"),
                    "viewers", irc.members(name, (String) channel.get("name")), "channel", channelJson(channel, false));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("stream", stream);
        return Response.text(200, "application/json; charset=utf-8",
                new GsonBuilder().serializeNulls().create().toJson(answer));
    }
}
