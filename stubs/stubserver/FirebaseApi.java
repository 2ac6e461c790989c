/*
 * Part of the local stub server: a Firebase Realtime Database's REST interface (GET <path>.json
 * answers the JSON value at that path of the database's tree, null where there is none). The tree
 * is the database's content: the popular PC games per region (seeded).
 */
package stubserver;

import java.util.Map;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class FirebaseApi {
    static final String TREE = "firebase.tree";
    private static final String PREFIX = "/firebase/";

    private FirebaseApi() {
    }

    static void install(StubServer s) {
        Map<String, Object> global = YouTubeApi.map("g1", "Dota 2", "g2", "Minecraft", "g3", "Rocket League");
        Map<String, Object> regions = YouTubeApi.map("Global", YouTubeApi.map("POPULAR", global),
                "Korea", YouTubeApi.map("POPULAR", YouTubeApi.map("g1", "League of Legends", "g2", "Minecraft")));
        s.store.add(TREE, YouTubeApi.map("testRoot", YouTubeApi.map("pcgames", regions)));
        s.route("GET", PREFIX, r -> read(s, r));
    }

    @SuppressWarnings("unchecked")
    private static Response read(StubServer s, Request r) {
        String path = r.path.substring(PREFIX.length());
        if (!path.endsWith(".json")) {
            return Response.json(404, YouTubeApi.map("error", "Not Found"));
        }
        Object node = s.store.list(TREE).get(0);
        for (String key : path.substring(0, path.length() - ".json".length()).split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
            }
        }
        return Response.json(node == null ? "null" : StubServer.GSON.toJson(node));
    }
}
