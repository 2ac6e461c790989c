/*
 * Part of the local stub server: a Firebase project's Remote Config and Cloud Storage. Remote
 * Config's fetch (POST /v1/projects/<project>/namespaces/firebase:fetch) answers the config values
 * in the server's Store (seeded: enable_firebase_db on); Storage keeps the bytes of each upload
 * (POST /v0/b/<bucket>/o?name=<path>) and answers them at the object's download URL
 * (GET /v0/b/<bucket>/o/<path>?alt=media&token=<the upload's token>).
 */
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class FirebaseCloudApi {
    static final String CONFIG = "firebase.config";
    static final String FILES = "firebase.storage";
    private static final String BUCKETS = "/v0/b/";

    private FirebaseCloudApi() {
    }

    static void install(StubServer s) {
        s.store.add(CONFIG, YouTubeApi.map("key", "enable_firebase_db", "value", "true"));
        s.route("POST", "/v1/projects/", r -> fetch(s, r));
        s.route("POST", BUCKETS, r -> upload(s, r));
        s.route("GET", BUCKETS, r -> download(s, r));
    }

    /**
     * Whatever project the path names and whatever the request body holds, this stub answers every
     * stored config value with state UPDATE, whereas the Remote Config service answers from that
     * project's template and conditions and can answer states such as NO_CHANGE or NO_TEMPLATE.
     */
    private static Response fetch(StubServer s, Request r) {
        if (!r.path.endsWith("/namespaces/firebase:fetch")) {
            return Response.json(404, YouTubeApi.map("error", "Not Found"));
        }
        Map<String, Object> entries = new LinkedHashMap<>();
        synchronized (s.store.list(CONFIG)) {
            for (Map<String, Object> value : s.store.list(CONFIG)) {
                entries.put((String) value.get("key"), value.get("value"));
            }
        }
        return Response.json(YouTubeApi.map("entries", entries, "state", "UPDATE"));
    }

    private static Response upload(StubServer s, Request r) {
        String name = r.query.get("name");
        if (!r.path.endsWith("/o") || name == null) {
            return Response.json(400, YouTubeApi.map("error", "an upload names its bucket and object"));
        }
        String bucket = r.path.substring(BUCKETS.length(), r.path.length() - "/o".length());
        String token = UUID.randomUUID().toString();
        s.store.add(FILES, YouTubeApi.map("bucket", bucket, "name", name, "downloadTokens", token, "bytes", r.body));
        return Response.json(YouTubeApi.map("bucket", bucket, "name", name, "size", String.valueOf(r.body.length),
                "downloadTokens", token));
    }

    private static Response download(StubServer s, Request r) {
        Map<String, Object> file = s.store.find(FILES, "downloadTokens", r.query.get("token"));
        String object = r.path.substring(BUCKETS.length());
        int o = object.indexOf("/o/");
        if (file == null || o < 0 || !object.substring(0, o).equals(file.get("bucket"))
                || !URLDecoder.decode(object.substring(o + 3), StandardCharsets.UTF_8).equals(file.get("name"))) {
            return Response.json(404, YouTubeApi.map("error", "Not Found"));
        }
        return new Response(200, "application/octet-stream", (byte[]) file.get("bytes"));
    }
}
