/*
 * Part of the local stub server: Google's home page, which the stream's network watchdog fetches
 * to see that the internet can be reached (setting gamelive.url.ping), under /google/.
 */
package stubserver;

final class GooglePageApi {
    private GooglePageApi() {
    }

    static void install(StubServer s) {
        s.route("GET", "/google/", r -> StubServer.Response.text(200, "text/html; charset=utf-8",
                "<!doctype html><html><head><title>Google</title></head><body></body></html>"));
    }
}
