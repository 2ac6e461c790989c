/*
 * Stand-in for the iQiyi live tool API (and its IP lookup), for the local stub server. Every
 * passport user signed in here is an authenticated anchor with a room; a started live gets a
 * stream URL on the local RTMP receiver (RtmpIngest) and the room as its chat room. Answers
 * use the API's envelope: code 0 with data, or an error code with errorReason.
 */
package stubserver;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class IqiyiApi {

    private static final String ANCHORS = "iqiyi.anchors";
    private static final String LIVES = "iqiyi.lives";
    /** Authentication status of every anchor here: 3, authenticated. */
    private static final int STATUS_AUTHENTIC = 3;

    /** The game labels the live tool offers; 37 is "other". */
    private static final List<Map<String, Object>> GAME_LABELS = Arrays.asList(
            label("Minecraft", 1), label("PUBG", 2), label("Asphalt", 3), label("Other", 37));

    private IqiyiApi() {
    }

    /** Installs the passport's endpoints too, since every call here needs its sessions. */
    static void install(StubServer server) {
        IqiyiPassportApi.install(server);
        StubServer.Store store = server.store;
        server.route("GET", "/v.f4v", request ->
                // on loopback the caller's address is the one it reached this server at
                StubServer.Response.json(IqiyiPassportApi.record("ip", host(request))));
        server.route("POST", "/livetool/anchorinfo.action", request -> {
            Map<String, Object> anchor = anchor(store, request);
            return anchor == null ? notSignedIn() : ok(anchor);
        });
        server.route("POST", "/livetool/gamelist.action", request ->
                anchor(store, request) == null ? notSignedIn() : ok(GAME_LABELS));
        server.route("POST", "/livetool/initial.action", request -> {
            Map<String, Object> anchor = anchor(store, request);
            if (anchor == null) {
                return notSignedIn();
            }
            Map<String, String> params = request.params();
            Map<String, Object> live = store.add(LIVES, IqiyiPassportApi.record("uid", anchor.get("uid")));
            live.put("le", RtmpIngest.newKey());
            live.put("cd", String.valueOf(anchor.get("rd")));
            live.put("sl", RtmpIngest.base() + "/");
            live.put("pu", anchor.get("pu"));
            live.put("title", params.getOrDefault("le", ""));
            live.put("aspectRatio", params.get("ar"));
            live.put("gameLabel", params.get("gl"));
            live.put("start", System.currentTimeMillis());
            return ok(live);
        });
        server.route("POST", "/livetool/stop.action", request -> {
            Map<String, Object> anchor = anchor(store, request);
            if (anchor == null) {
                return notSignedIn();
            }
            Map<String, Object> live = liveOf(store, "uid", anchor.get("uid"));
            if (live == null) {
                return error(404, "no live in progress");
            }
            live.put("stopped", true);
            Map<String, Object> summary = IqiyiPassportApi.record("le",
                    (System.currentTimeMillis() - (Long) live.get("start")) / 1000);
            summary.put("nf", 0);
            summary.put("wn", 0);
            return ok(summary);
        });
        server.route("POST", "/chat/info.action", request -> {
            if (anchor(store, request) == null) {
                return notSignedIn();
            }
            // viewers in the room: none watch through this server
            return liveOf(store, "cd", request.params().get("cd")) == null
                    ? error(404, "no live in this chat room") : ok(0);
        });
    }

    /** The signed-in user's anchor record, made the first time it is asked for. */
    private static Map<String, Object> anchor(StubServer.Store store, StubServer.Request request) {
        Map<String, Object> user = IqiyiPassportApi.user(store, request.params().get("authcookie"));
        if (user == null) {
            return null;
        }
        Map<String, Object> anchor = store.find(ANCHORS, "uid", user.get("uid"));
        if (anchor == null) {
            anchor = store.add(ANCHORS, IqiyiPassportApi.record("uid", user.get("uid")));
            long room = 1000 + store.list(ANCHORS).size();
            anchor.put("rd", room);
            anchor.put("fs", 0);
            anchor.put("as", STATUS_AUTHENTIC);
            anchor.put("pu", "http://" + request.header("Host") + "/room/" + room);
        }
        return anchor;
    }

    private static Map<String, Object> liveOf(StubServer.Store store, String key, Object value) {
        synchronized (store) {
            for (Map<String, Object> live : store.list(LIVES)) {
                if (String.valueOf(value).equals(String.valueOf(live.get(key))) && live.get("stopped") == null) {
                    return live;
                }
            }
        }
        return null;
    }

    private static String host(StubServer.Request request) {
        String host = request.header("Host");
        return host.substring(0, host.lastIndexOf(':') > 0 ? host.lastIndexOf(':') : host.length());
    }

    private static StubServer.Response ok(Object data) {
        Map<String, Object> answer = IqiyiPassportApi.record("code", 0);
        answer.put("data", data);
        return StubServer.Response.json(answer);
    }

    private static StubServer.Response notSignedIn() {
        return error(401, "not signed in");
    }

    private static StubServer.Response error(int code, String reason) {
        Map<String, Object> answer = IqiyiPassportApi.record("code", code);
        answer.put("errorReason", reason);
        return StubServer.Response.json(answer);
    }

    private static Map<String, Object> label(String name, int value) {
        Map<String, Object> label = IqiyiPassportApi.record("ge", name);
        label.put("gl", value);
        return label;
    }
}
