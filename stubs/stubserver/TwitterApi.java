/*
 * Part of the local stub server: the Twitter endpoints the app calls through twitter4j, the OAuth
 * 1.0a token endpoints and the sign-in page, users/show and statuses/update. Sign-in is not
 * rebuilt: the authenticate page asks nothing and signs in the one seeded user; signatures are not
 * checked. The server keeps the tokens it issued ("twitter.tokens") and the statuses it is sent
 * ("twitter.statuses"), each under the user whose access token sent it.
 */
package stubserver;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * users/show and verify_credentials both return the seeded user whatever user the query names, and
 * authorize is routed like authenticate, although Twitter's authorize asks the user every time.
 */
final class TwitterApi {
    static final String TOKENS = "twitter.tokens";
    static final String STATUSES = "twitter.statuses";

    /** The one user (seed data). */
    static final long USER_ID = 783214L;
    static final String SCREEN_NAME = "gamelive_tester";
    static final String NAME = "GameLive Tester";

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private TwitterApi() {
    }

    static void install(StubServer s) {
        s.route("POST", "/oauth/request_token", r -> requestToken(s, r));
        s.route("GET", "/oauth/authenticate", r -> authenticate(s, r));
        s.route("GET", "/oauth/authorize", r -> authenticate(s, r));
        s.route("POST", "/oauth/access_token", r -> accessToken(s, r));
        s.route("GET", "/1.1/users/show.json", r -> signedIn(s, r, () -> Response.json(user())));
        s.route("GET", "/1.1/account/verify_credentials.json", r -> signedIn(s, r, () -> Response.json(user())));
        s.route("POST", "/1.1/statuses/update.json", r -> signedIn(s, r, () -> updateStatus(s, r)));
    }

    /** The oauth_* fields of the request: its form fields and its Authorization header. */
    private static Map<String, String> oauth(Request r) {
        Map<String, String> fields = new LinkedHashMap<>(r.params());
        String header = r.header("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = OAUTH_PARAM.matcher(header);
            while (m.find()) {
                fields.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static Response form(String body) {
        return Response.text(200, "text/plain; charset=utf-8", body);
    }

    private static Response requestToken(StubServer s, Request r) {
        Map<String, String> oauth = oauth(r);
        if (oauth.get("oauth_consumer_key") == null || oauth.get("oauth_callback") == null) {
            return Response.json(401, error(32, "Could not authenticate you."));
        }
        String token = RtmpIngest.newKey();
        String secret = RtmpIngest.newKey();
        s.store.add(TOKENS, YouTubeApi.map("token", token, "secret", secret, "kind", "request",
                "callback", oauth.get("oauth_callback")));
        return form("oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    /**
     * Signs the seeded user in at once and sends the browser back to the callback (a page that
     * redirects at once).
     */
    private static Response authenticate(StubServer s, Request r) {
        Map<String, Object> request = s.store.find(TOKENS, "token", r.query.get("oauth_token"));
        if (request == null || !"request".equals(request.get("kind"))) {
            return Response.text(401, "text/html; charset=utf-8", "<html><body>Invalid request token.</body></html>");
        }
        String verifier = RtmpIngest.newKey();
        request.put("verifier", verifier);
        String callback = (String) request.get("callback");
        String location = callback + (callback.contains("?") ? "&" : "?") + "oauth_token="
                + URLEncoder.encode((String) request.get("token"), StandardCharsets.UTF_8) + "&oauth_verifier=" + verifier;
        return Response.text(200, "text/html; charset=utf-8",
                "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + location + "\"></head></html>");
    }

    private static Response accessToken(StubServer s, Request r) {
        Map<String, String> oauth = oauth(r);
        Map<String, Object> request = s.store.find(TOKENS, "token", oauth.get("oauth_token"));
        if (request == null || request.get("verifier") == null || !request.get("verifier").equals(oauth.get("oauth_verifier"))) {
            return Response.json(401, error(89, "Invalid or expired token."));
        }
        s.store.list(TOKENS).remove(request);
        String token = USER_ID + "-" + RtmpIngest.newKey();
        String secret = RtmpIngest.newKey();
        s.store.add(TOKENS, YouTubeApi.map("token", token, "secret", secret, "kind", "access", "user", USER_ID));
        return form("oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + USER_ID
                + "&screen_name=" + SCREEN_NAME);
    }

    private interface Answer {
        Response get() throws Exception;
    }

    private static Response signedIn(StubServer s, Request r, Answer answer) throws Exception {
        Map<String, Object> token = s.store.find(TOKENS, "token", oauth(r).get("oauth_token"));
        if (token == null || !"access".equals(token.get("kind"))) {
            return Response.json(401, error(89, "Invalid or expired token."));
        }
        return answer.get();
    }

    private static Response updateStatus(StubServer s, Request r) {
        String text = r.params().get("status");
        // No length check is made, so text over Twitter's 280 characters is stored, where Twitter
        // rejects it.
        if (text == null || text.isEmpty()) {
            return Response.json(403, error(170, "Missing required parameter: status."));
        }
        synchronized (s.store) {
            for (Map<String, Object> status : s.store.list(STATUSES)) {
                if (text.equals(status.get("text"))) {
                    return Response.json(403, error(187, "Status is a duplicate."));
                }
            }
        }
        // Ids run USER_ID * 1000 plus the count, e.g. 783214001 for the first status, not
        // Twitter's time-based ids, and the status carries no id_str.
        Map<String, Object> status = YouTubeApi.map("id", USER_ID * 1000 + s.store.list(STATUSES).size() + 1,
                "created_at", createdAt(), "text", text, "source", "web", "user", user());
        s.store.add(STATUSES, status);
        return Response.json(status);
    }

    private static Map<String, Object> user() {
        // created_at is the time of each call, not a fixed account creation time as on Twitter.
        return YouTubeApi.map("id", USER_ID, "id_str", String.valueOf(USER_ID), "name", NAME,
                "screen_name", SCREEN_NAME, "created_at", createdAt());
    }

    private static Map<String, Object> error(int code, String message) {
        return YouTubeApi.map("errors", new Object[]{YouTubeApi.map("code", code, "message", message)});
    }

    private static String createdAt() {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
