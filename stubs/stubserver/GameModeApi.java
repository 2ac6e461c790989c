/*
 * Stand-in for the game-mode server the AOSP game detector asks (libaosp GameModeClient), under
 * /gamemode; the app reaches it over HTTPS (StubServer.httpsBaseUrl). It answers what category
 * each package has from the catalogue in the Store ("gamemode.packages": package_name,
 * category_code, game_genre); a package it does not hold is "undefined".
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GameModeApi {

    private static final String PACKAGES = "gamemode.packages";
    private static final int OK = 201001;

    private GameModeApi() {
    }

    static void install(StubServer server) {
        StubServer.Store store = server.store;
        server.route("GET", "/gamemode/mode/value/package/", request -> {
            Map<String, Object> answer = entry(store, request.query.get("package_name"));
            answer.putAll(status());
            return StubServer.Response.json(answer);
        });
        server.route("GET", "/gamemode/mode/value/packages/", request -> {
            List<Map<String, Object>> packages = new ArrayList<>();
            for (String name : request.query.getOrDefault("package_names", "").split(",")) {
                packages.add(entry(store, name));
            }
            Map<String, Object> answer = status();
            answer.put("packages", packages);
            return StubServer.Response.json(answer);
        });
    }

    private static Map<String, Object> entry(StubServer.Store store, String name) {
        Map<String, Object> known = store.find(PACKAGES, "package_name", name);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("package_name", name);
        entry.put("category_code", known == null ? "undefined" : known.get("category_code"));
        entry.put("game_genre", known == null ? "" : known.getOrDefault("game_genre", ""));
        return entry;
    }

    private static Map<String, Object> status() {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("code", OK);
        status.put("message", "OK");
        return status;
    }
}
