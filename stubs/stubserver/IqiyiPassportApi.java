/*
 * Stand-in for the iQiyi passport (sign-in) service and its iface logout, for the local stub
 * server. It signs in any account that comes with a password: a try without one fails, and the
 * account then needs a verification code on its next try: the one shown by the last code image
 * that the device (QC005) fetched, a PNG drawn at run time. Sessions live in the server's Store.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

final class IqiyiPassportApi {

    private static final String USERS = "iqiyi.users";
    private static final String SESSIONS = "iqiyi.sessions";
    private static final String NEED_VCODE = "iqiyi.needVcode";
    private static final String VCODES = "iqiyi.vcodes";
    /** The lit segments (a to g, bit 0 to 6) of each seven-segment digit. */
    private static final int[] DIGIT_SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final SecureRandom RANDOM = new SecureRandom();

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
            Map<String, Object> vcode = store.find(VCODES, "QC005", params.get("QC005"));
            if (needVcode != null && (vcode == null || !vcode.get("code").equals(params.get("vcode")))) {
                return StubServer.Response.json(answer("P00107", "verification code needed", record("needcode", 1)));
            }
            store.list(NEED_VCODE).remove(needVcode);
            store.list(VCODES).remove(vcode);
            // Any account not seen before is created here, and the password is never compared. The
            // first user gets uid 10001, because the size is taken after the add. The passport
            // service, unlike this stub, signs in only registered accounts whose password matches.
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
        server.route("GET", "/apis/register/vcode.action", request -> vcodeImage(store, request.query));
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

    /**
     * Issues a new 4-digit code to the device (QC005) and answers the image showing it, of the
     * size asked for, in seven-segment digits.
     */
    private static StubServer.Response vcodeImage(StubServer.Store store, Map<String, String> query)
            throws IOException {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        synchronized (store) {
            store.list(VCODES).remove(store.find(VCODES, "QC005", query.get("QC005")));
            store.add(VCODES, record("QC005", query.get("QC005"))).put("code", code);
        }
        int width = Integer.parseInt(query.getOrDefault("width", "128"));
        int height = Integer.parseInt(query.getOrDefault("height", "64"));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        int cell = width / code.length();
        int w = cell * 2 / 3;
        int h = height * 2 / 3;
        int t = Math.max(2, w / 6);
        int[][] segments = {{0, 0, w, t}, {w - t, 0, t, h / 2}, {w - t, h / 2, t, h / 2}, {0, h - t, w, t},
                {0, h / 2, t, h / 2}, {0, 0, t, h / 2}, {0, (h - t) / 2, w, t}};
        for (int i = 0; i < code.length(); i++) {
            int lit = DIGIT_SEGMENTS[code.charAt(i) - '0'];
            for (int s = 0; s < segments.length; s++) {
                if ((lit >> s & 1) != 0) {
                    int[] r = segments[s];
                    g.fillRect(i * cell + (cell - w) / 2 + r[0], (height - h) / 2 + r[1], r[2], r[3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StubServer.Response(200, "image/png", png.toByteArray());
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
