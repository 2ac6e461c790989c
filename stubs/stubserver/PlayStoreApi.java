/*
 * Part of the local stub server: the Play Store's game collection pages (top grossing, movers and
 * shakers, top free, recommended), as plain HTML with one "a.title" link per app in the order of
 * its rank. The apps and their places in the collections are the store's own data (seeded).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class PlayStoreApi {
    static final String APPS = "playstore.apps";
    private static final String PREFIX = "/store/apps/category/GAME/collection/";

    /** Seed data: collection, package, title, in rank order per collection. */
    private static final String[][] SEED = {
            {"topgrossing", "com.supercell.clashroyale", "Clash Royale"},
            {"topgrossing", "com.mojang.minecraftpe", "Minecraft"},
            {"movers_shakers", "com.innersloth.spacemafia", "Among Us"},
            {"movers_shakers", "com.roblox.client", "Roblox"},
            {"topselling_free", "com.kiloo.subwaysurf", "Subway Surfers"},
            {"topselling_free", "com.mojang.minecraftpe", "Minecraft"},
            {"recommended_for_you_GAME", "com.chess", "Chess"},
            {"recommended_for_you_GAME", "com.gameloft.asphalt9", "Asphalt 9"},
    };

    private PlayStoreApi() {
    }

    static void install(StubServer s) {
        for (String[] app : SEED) {
            s.store.add(APPS, YouTubeApi.map("collection", app[0], "package", app[1], "title", app[2]));
        }
        s.route("GET", PREFIX, r -> collection(s, r));
    }

    /** The collection's page; the name ends at the first ':' or '?' (the store's page tokens). */
    private static Response collection(StubServer s, Request r) {
        String name = r.path.substring(PREFIX.length()).split("[:?]")[0];
        List<Map<String, Object>> apps = new ArrayList<>();
        for (Map<String, Object> app : new ArrayList<>(s.store.list(APPS))) {
            if (name.equals(app.get("collection"))) {
                apps.add(app);
            }
        }
        if (apps.isEmpty()) {
            return Response.text(404, "text/html; charset=utf-8", "<html><body>Not Found</body></html>");
        }
        StringBuilder html = new StringBuilder("<html><body><div class=\"cards\">\n");
        for (Map<String, Object> app : apps) {
            String title = escape((String) app.get("title"));
            html.append("<div class=\"card\"><a class=\"title\" href=\"/store/apps/details?id=")
                    .append(app.get("package")).append("\" title=\"").append(title).append("\">")
                    .append(title).append("</a></div>\n");
        }
        return Response.text(200, "text/html; charset=utf-8", html.append("</div></body></html>").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
