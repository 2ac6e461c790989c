/*
 * Stand-in for the app store's update check that the About page runs (unnamed.StubUtil /
 * HttpRequest2): GET stub/stubUpdateCheck.as?appId=..&versionCode=.. answers in XML with a
 * resultCode, 0 = the store holds no such app, 1 = the sent version is the latest, 2 = the store
 * holds a newer version. The store's apps are the records of "store.apps" (appId, versionCode,
 * versionName); the seed is this app's released version, and a newer release is a record added
 * with a higher versionCode.
 */
package stubserver;

import java.util.Map;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class StoreUpdateApi {
    static final String APPS = "store.apps";

    private StoreUpdateApi() {
    }

    static void install(StubServer s) {
        s.store.add(APPS, YouTubeApi.map("appId", "com.samsung.android.game.gamelive", "versionCode", 1,
                "versionName", "1.0"));
        s.route("GET", "/stub/stubUpdateCheck.as", r -> check(s, r));
    }

    private static Response check(StubServer s, Request r) {
        String appId = r.query.get("appId");
        Map<String, Object> latest = null;
        synchronized (s.store) {
            for (Map<String, Object> app : s.store.list(APPS)) {
                if (app.get("appId").equals(appId)
                        && (latest == null || version(app) > version(latest))) {
                    latest = app;
                }
            }
        }
        String code;
        if (latest == null) {
            code = "0";
        } else {
            long sent;
            try {
                sent = Long.parseLong(r.query.getOrDefault("versionCode", ""));
            } catch (NumberFormatException e) {
                sent = -1;
            }
            code = version(latest) > sent ? "2" : "1";
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><appInfo><appId>")
                .append(appId).append("</appId><resultCode>").append(code).append("</resultCode>");
        if (latest != null) {
            xml.append("<version>").append(latest.get("versionName")).append("</version><versionCode>")
                    .append(version(latest)).append("</versionCode>");
        }
        xml.append("</appInfo></result>");
        return Response.text(200, "application/xml; charset=utf-8", xml.toString());
    }

    private static long version(Map<String, Object> app) {
        return ((Number) app.get("versionCode")).longValue();
    }
}
