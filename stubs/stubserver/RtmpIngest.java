/*
 * Part of the local stub server: the RTMP ingest that the channel services hand out. The stream
 * URLs point at the local RTMP receiver (setting stubserver.rtmp, default
 * rtmp://127.0.0.1:1935/live); the receiver reports a publisher starting and stopping the way
 * nginx-rtmp's on_publish / on_publish_done callbacks do (POST, form field "name" = stream key),
 * which marks the record holding that key ("streamKey") as publishing or not.
 */
package stubserver;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class RtmpIngest {
    /** The store lists whose records carry a stream key. */
    static final String[] KEYED_LISTS = {"youtube.liveStreams", "twitch.channels", "facebook.liveVideos",
            "samsungvr.events"};

    private RtmpIngest() {
    }

    static String base() {
        return System.getProperty("stubserver.rtmp", "rtmp://127.0.0.1:1935/live").replaceAll("/+$", "");
    }

    static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static void install(StubServer server) {
        server.route("POST", "/rtmp/on_publish", request -> publishing(server, request, true));
        server.route("POST", "/rtmp/on_publish_done", request -> publishing(server, request, false));
    }

    private static StubServer.Response publishing(StubServer server, StubServer.Request request, boolean on) {
        String key = request.params().get("name");
        int found = 0;
        for (String name : KEYED_LISTS) {
            List<Map<String, Object>> records = server.store.list(name);
            synchronized (records) {
                for (Map<String, Object> record : records) {
                    if (key != null && key.equals(record.get("streamKey"))) {
                        record.put("publishing", on);
                        if (on) {
                            record.put("published", true);
                        }
                        found++;
                    }
                }
            }
        }
        return found > 0 ? StubServer.Response.text(200, "text/plain", "")
                : StubServer.Response.json(404, Collections.singletonMap("error", "unknown stream " + key));
    }
}
