/*
 * Part of the local stub server: Google's OAuth 2.0 endpoints that the YouTube web sign-in
 * (AppAuth) calls. Sign-in is not rebuilt: the authorization page asks nothing and signs in the one
 * seeded user (YouTubeApi's channel) by sending the browser to the redirect URI with a code. The
 * token endpoint exchanges a code it issued (checking client, redirect URI and PKCE verifier) or a
 * refresh token it issued for tokens, and keeps what it issued.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class GoogleOAuthApi {
    static final String CODES = "google.codes";
    static final String TOKENS = "google.tokens";

    private GoogleOAuthApi() {
    }

    static void install(StubServer s) {
        s.route("GET", "/o/oauth2/v2/auth", r -> authorize(s, r));
        s.route("POST", "/oauth2/v4/token", r -> token(s, r.params()));
    }

    private static Response authorize(StubServer s, Request r) throws Exception {
        String code = UUID.randomUUID().toString();
        s.store.add(CODES, YouTubeApi.map("code", code, "client_id", r.query.get("client_id"),
                "redirect_uri", r.query.get("redirect_uri"), "scope", r.query.get("scope"),
                "code_challenge", r.query.get("code_challenge"), "method", r.query.get("code_challenge_method")));
        String location = r.query.get("redirect_uri") + "?code=" + code
                + (r.query.containsKey("state") ? "&state=" + URLEncoder.encode(r.query.get("state"), "UTF-8") : "");
        return Response.text(200, "text/html; charset=utf-8",
                "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + location + "\"></head></html>");
    }

    private static Response token(StubServer s, Map<String, String> p) throws Exception {
        Map<String, Object> grant;
        if ("authorization_code".equals(p.get("grant_type"))) {
            grant = s.store.find(CODES, "code", p.get("code"));
            if (grant == null || !grant.get("client_id").equals(p.get("client_id"))
                    || !grant.get("redirect_uri").equals(p.get("redirect_uri")) || !verifies(grant, p.get("code_verifier"))) {
                return error("invalid_grant");
            }
            s.store.list(CODES).remove(grant);
            grant.put("refresh_token", UUID.randomUUID().toString());
        } else if ("refresh_token".equals(p.get("grant_type"))) {
            grant = s.store.find(TOKENS, "refresh_token", p.get("refresh_token"));
            if (grant == null || !grant.get("client_id").equals(p.get("client_id"))) {
                return error("invalid_grant");
            }
        } else {
            return error("unsupported_grant_type");
        }
        String access = UUID.randomUUID().toString();
        s.store.add(TOKENS, YouTubeApi.map("access_token", access, "refresh_token", grant.get("refresh_token"),
                "client_id", grant.get("client_id"), "scope", grant.get("scope")));
        Map<String, Object> answer = YouTubeApi.map("access_token", access, "token_type", "Bearer",
                "expires_in", 3600, "scope", grant.get("scope"));
        if ("authorization_code".equals(p.get("grant_type"))) {
            answer.put("refresh_token", grant.get("refresh_token"));
        }
        return Response.json(answer);
    }

    /** PKCE: the verifier must hash to the challenge given with the authorization request. */
    private static boolean verifies(Map<String, Object> grant, String verifier) throws Exception {
        Object challenge = grant.get("code_challenge");
        if (challenge == null) {
            return true;
        }
        if (verifier == null) {
            return false;
        }
        String derived = "S256".equals(grant.get("method"))
                ? Base64.getUrlEncoder().withoutPadding().encodeToString(
                        MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)))
                : verifier;
        return challenge.equals(derived);
    }

    private static Response error(String error) {
        return Response.json(400, YouTubeApi.map("error", error));
    }
}
