/*
 * Stand-in for the iQiyi passport (sign-in) service and its iface logout, for the local stub
 * server. It signs in any account that comes with a password: a try without one fails, and the
 * account then needs a verification code (any non-empty one) on its next try. Sessions live in
 * the server's Store; the verification-code image itself is not served.
 */
package stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class IqiyiPassportApi {

    private static final String USERS = "iqiyi.users";
    private static final String SESSIONS = "iqiyi.sessions";
    private static final String NEED_VCODE = "iqiyi.needVcode";

    private IqiyiPassportApi() {
    }

    static void install(StubServer server) {
        StubServer.Store store = server.store;
        server.route("POST", "/apis/reglogin/mobile_login.action", request -> {
            Map<String, String> params = request.params();
            String account = params.getOrDefault("email", "");
            if (account.isEmpty() || params.getOrDefault("passwd", "").isEmpty()) {
                if (!account.isEmpty() && store.find(NEED_VCODE, "account", account) == null) {
                    store.add(NEED_VCODE, record("account", account));
                }
                return StubServer.Response.json(answer("P00117", "wrong account or password", null));
            }
            Map<String, Object> needVcode = store.find(NEED_VCODE, "account", account);
            if (needVcode != null && params.getOrDefault("vcode", "").isEmpty()) {
                return StubServer.Response.json(answer("P00107", "verification code needed", record("needcode", 1)));
            }
            store.list(NEED_VCODE).remove(needVcode);
            Map<String, Object> user = store.find(USERS, "account", account);
            if (user == null) {
                user = store.add(USERS, record("account", account));
                user.put("uid", String.valueOf(10000 + store.list(USERS).size()));
            }
            String cookie = UUID.randomUUID().toString().replace("-", "");
            Map<String, Object> session = store.add(SESSIONS, record("authcookie", cookie));
            session.put("uid", user.get("uid"));
            Map<String, Object> data = record("authcookie", cookie);
            data.put("userinfo", userInfo(user));
            return StubServer.Response.json(answer("A00000", "", data));
        });
        server.route("POST", "/apis/user/info.action", request -> {
            Map<String, Object> user = user(store, request.params().get("authcookie"));
            if (user == null) {
                return StubServer.Response.json(answer("P00001", "authcookie invalid", null));
            }
            return StubServer.Response.json(answer("A00000", "", record("userinfo", userInfo(user))));
        });
        server.route("GET", "/api/logout", request -> {
            Map<String, Object> session = store.find(SESSIONS, "authcookie", request.query.get("authcookie"));
            store.list(SESSIONS).remove(session);
            Map<String, Object> data = record("code", session == null ? "P00001" : "A00000");
            return StubServer.Response.json(record("response", record("data", data)));
        });
    }

    /** The user signed in with this authcookie, or null. */
    static Map<String, Object> user(StubServer.Store store, String authcookie) {
        Map<String, Object> session = authcookie == null ? null : store.find(SESSIONS, "authcookie", authcookie);
        return session == null ? null : store.find(USERS, "uid", session.get("uid"));
    }

    private static Map<String, Object> userInfo(Map<String, Object> user) {
        Map<String, Object> info = record("uid", user.get("uid"));
        info.put("nickname", user.get("account"));
        return info;
    }

    private static Map<String, Object> answer(String code, String msg, Object data) {
        Map<String, Object> answer = record("code", code);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    static Map<String, Object> record(String key, Object value) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put(key, value);
        return record;
    }
}
