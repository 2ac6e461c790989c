/*
 * Part of the local stub server: the Twitch API v5 ("kraken") endpoints the app calls, the OAuth
 * sign-in page and, on a loopback port of its own, Twitch chat over IRC (TwitchIrc). It keeps the
 * tokens it issued, the channel's status and game and the chat lines, and answers from them.
 * Sign-in is not rebuilt: the authorize page asks nothing and signs in the one seeded user. The
 * discovery endpoints (live streams by game, top videos, stream search) answer from the catalogue
 * of other channels' streams and videos that it holds (seeded).
 */
package stubserver;

import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Every signed-in route answers as the seeded user whichever issued token is sent, and no route
 * checks the scopes a token was granted, while Twitch answers for the token's owner and refuses
 * calls outside the token's scopes.
 */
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
        seedCatalogue(s);
        // These discovery routes answer without a Client-ID header, which Twitch's v5 API wants on
        // every request, and they ignore the offset parameter Twitch pages with, so each call
        // starts from the first stream.
        s.route("GET", "/kraken/streams", r -> Response.json(YouTubeApi.map("streams",
                liveStreams(s, r.query.get("game"), null, r.query.get("broadcaster_language"), limit(r, 25)))));
        s.route("GET", "/kraken/search/streams", r -> Response.json(YouTubeApi.map("streams",
                liveStreams(s, null, r.query.getOrDefault("query", ""), null, limit(r, 25)))));
        s.route("GET", "/kraken/videos/top", r -> topVideos(s, r));
    }

    static final String LIVE = "twitch.liveStreams";
    static final String VIDEOS = "twitch.videos";

    /**
     * Seed data, the catalogue of other channels: who is live playing what (game, channel, status,
     * viewers), and past broadcasts (id, game, title, channel, views, length in s, days since).
     */
    private static void seedCatalogue(StubServer s) {
        String[][] live = {
                {"Clash Royale", "royale_king", "Road to 7000 trophies", "1200"},
                {"Minecraft", "blockbuilder", "Building a castle", "5400"},
                {"Minecraft", "creeperqueen", "Hardcore day 40", "800"},
                {"Among Us", "susplayer", "Lobby with viewers", "300"},
                {"Dota 2", "ancient_def", "Ranked grind", "9000"},
        };
        long id = 30000;
        for (String[] l : live) {
            Map<String, Object> channel = YouTubeApi.map("_id", String.valueOf(++id), "name", l[1],
                    "display_name", l[1], "status", l[2], "game", l[0], "language", "en",
                    "logo", ImageHost.url("logos/" + l[1] + ".png"),
                    "url", "https://www.twitch.tv/" + l[1]);
            s.store.add(LIVE, YouTubeApi.map("_id", ++id, "game", l[0], "viewers", Integer.parseInt(l[3]),
                    "preview", YouTubeApi.map("large", ImageHost.url("previews/live_" + l[1] + ".jpg")),
                    "channel", channel));
        }
        String[][] videos = {
                {"v101", "Minecraft", "Castle timelapse", "BlockBuilder", "25000", "600", "3"},
                {"v102", "Minecraft", "Speedrun any%", "CreeperQueen", "90000", "1500", "40"},
                {"v103", "Clash Royale", "Best deck for arena 12", "Royale_King", "12000", "900", "10"},
                {"v104", "Among Us", "Impostor wins", "SusPlayer", "7000", "1200", "2"},
                {"v105", "Subway Surfers", "High score run", "RunnerOne", "3000", "300", "20"},
                {"v106", "Chess", "Opening traps", "ChessCoach", "15000", "1800", "5"},
                {"v107", "Dota 2", "Pro match recap", "Ancient_Def", "40000", "2400", "4"},
                {"v108", "Rocket League", "Ceiling shots", "AerialAce", "5000", "700", "12"},
        };
        for (String[] v : videos) {
            s.store.add(VIDEOS, YouTubeApi.map("_id", v[0], "game", v[1], "title", v[2], "views", Integer.parseInt(v[4]),
                    "length", Integer.parseInt(v[5]), "language", "en",
                    "published_at", YouTubeApi.daysAgo(Integer.parseInt(v[6])),
                    "preview", ImageHost.url("thumb/" + v[0] + ".jpg"),
                    "url", "https://www.twitch.tv/videos/" + v[0].substring(1),
                    "channel", YouTubeApi.map("name", v[3].toLowerCase(), "display_name", v[3])));
        }
    }

    private static int limit(Request r, int byDefault) {
        return Integer.parseInt(r.query.getOrDefault("limit", String.valueOf(byDefault)));
    }

    /** Live streams of a game, or matching a search, most watched first. */
    @SuppressWarnings("unchecked")
    private static List<Object> liveStreams(StubServer s, String game, String query, String language, int limit) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> stream : new ArrayList<>(s.store.list(LIVE))) {
            Map<String, Object> channel = (Map<String, Object>) stream.get("channel");
            String text = (stream.get("game") + " " + channel.get("name") + " " + channel.get("status")).toLowerCase();
            if ((game == null || game.isEmpty() || game.equalsIgnoreCase((String) stream.get("game")))
                    && (query == null || text.contains(query.toLowerCase()))
                    && (language == null || language.isEmpty() || language.equals(channel.get("language")))) {
                found.add(stream);
            }
        }
        found.sort((a, b) -> (Integer) b.get("viewers") - (Integer) a.get("viewers"));
        return new ArrayList<>(found.subList(0, Math.min(limit, found.size())));
    }

    /** Past broadcasts of a game in the period (week, month or all), by views or by time. */
    private static Response topVideos(StubServer s, Request r) {
        String game = r.query.get("game");
        String language = r.query.get("language");
        String period = r.query.getOrDefault("period", "week");
        String since = "all".equals(period) ? "" : YouTubeApi.daysAgo("month".equals(period) ? 30 : 7);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> video : new ArrayList<>(s.store.list(VIDEOS))) {
            if ((game == null || game.isEmpty() || game.equalsIgnoreCase((String) video.get("game")))
                    && (language == null || language.isEmpty() || language.equals(video.get("language")))
                    && ((String) video.get("published_at")).compareTo(since) >= 0) {
                found.add(video);
            }
        }
        if ("time".equals(r.query.get("sort"))) {
            found.sort((a, b) -> ((String) b.get("published_at")).compareTo((String) a.get("published_at")));
        } else {
            found.sort((a, b) -> (Integer) b.get("views") - (Integer) a.get("views"));
        }
        return Response.json(YouTubeApi.map("videos",
                new ArrayList<>(found.subList(0, Math.min(limit(r, 10), found.size())))));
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
            // Only status and game are taken from the body, and any other channel field sent is
            // dropped, while Twitch's endpoint also takes further fields such as delay.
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
        // Any channel id other than the seeded one gives a null stream here, where Twitch would
        // look that channel up, so only the seeded channel can ever be live.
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
