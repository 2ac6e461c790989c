/*
 * Local stand-in for the outside servers the app talks to over HTTP (channel services, content
 * APIs, the iQiyi live and chat APIs, the update and game-mode servers, ...). It runs on loopback,
 * keeps what it is sent in a Store and answers from it. Each service's endpoints live in their own
 * class in this package and are installed by installAll(); the app is pointed at the server
 * through its base-URL settings (see README).
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {

    public static final Gson GSON = new Gson();

    /** One HTTP request as the handlers see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query,
                Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Form-encoded body fields merged over the query parameters. */
        public Map<String, String> params() {
            Map<String, String> all = new HashMap<>(query);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                all.putAll(parseQuery(bodyText()));
            }
            return all;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** A reply: status, content type and body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, Object value) {
            String text = value instanceof String ? (String) value : GSON.toJson(value);
            return new Response(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(Object value) {
            return json(200, value);
        }

        public static Response text(int status, String contentType, String text) {
            return new Response(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** What the server was sent and answers from: named lists of records. */
    public static final class Store {
        private final Map<String, List<Map<String, Object>>> lists = new HashMap<>();

        public synchronized List<Map<String, Object>> list(String name) {
            return lists.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
        }

        public synchronized Map<String, Object> find(String name, String key, Object value) {
            for (Map<String, Object> record : list(name)) {
                if (value != null && value.equals(record.get(key))) {
                    return record;
                }
            }
            return null;
        }

        public synchronized Map<String, Object> add(String name, Map<String, Object> record) {
            list(name).add(record);
            return record;
        }

        public synchronized void clear() {
            lists.clear();
        }
    }

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    public final Store store = new Store();
    private HttpServer server;
    private HttpServer httpsServer;
    private static SSLContext[] tls;

    /** Adds a handler for METHOD (or "*") and a path prefix; the longest matching prefix wins. */
    public StubServer route(String method, String pathPrefix, Handler handler) {
        routes.put(method + " " + pathPrefix, handler);
        return this;
    }

    /** Installs every service's endpoints. */
    public StubServer installAll() {
        IqiyiApi.install(this);
        RtmpIngest.install(this);
        YouTubeApi.install(this);
        GoogleOAuthApi.install(this);
        TwitchApi.install(this);
        FacebookGraphApi.install(this);
        SamsungVrApi.install(this);
        GameModeApi.install(this);
        PlayStoreApi.install(this);
        FirebaseApi.install(this);
        FirebaseCloudApi.install(this);
        StoreUpdateApi.install(this);
        TwitterApi.install(this);
        GooglePageApi.install(this);
        PeriscopeApi.install(this);
        ImageHost.install(this);
        return this;
    }

    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serve(server);
        return this;
    }

    private void serve(HttpServer listener) {
        listener.createContext("/", this::dispatch);
        listener.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        listener.start();
    }

    /**
     * The same routes over HTTPS, for clients that insist on it: a second listener, started on
     * first use, with a certificate for 127.0.0.1 made at run time. Only a client that uses
     * clientSslContext() trusts it.
     */
    public synchronized String httpsBaseUrl() throws Exception {
        if (httpsServer == null) {
            HttpsServer listener = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            listener.setHttpsConfigurator(new HttpsConfigurator(tls()[0]));
            serve(listener);
            httpsServer = listener;
        }
        return "https://127.0.0.1:" + httpsServer.getAddress().getPort();
    }

    /** A client TLS context that trusts the HTTPS listener's certificate and nothing else. */
    public static SSLContext clientSslContext() throws Exception {
        return tls()[1];
    }

    /** The server's and the client's TLS contexts, made once per run with the JDK's keytool. */
    private static synchronized SSLContext[] tls() throws Exception {
        if (tls == null) {
            File file = File.createTempFile("stubserver", ".p12");
            file.delete();
            char[] pass = "stubserver".toCharArray();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "EC", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1", "-validity", "30", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(pass))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, pass);
            }
            file.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("stub", keys.getCertificate("stub"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            tls = new SSLContext[] {SSLContext.getInstance("TLS"), SSLContext.getInstance("TLS")};
            tls[0].init(kmf.getKeyManagers(), null, null);
            tls[1].init(null, tmf.getTrustManagers(), null);
        }
        return tls;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        if (httpsServer != null) {
            httpsServer.stop(0);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            Handler handler = null;
            int best = -1;
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                String[] key = e.getKey().split(" ", 2);
                if ((key[0].equals("*") || key[0].equalsIgnoreCase(method))
                        && path.startsWith(key[1]) && key[1].length() > best) {
                    handler = e.getValue();
                    best = key[1].length();
                }
            }
            Request request = new Request(method, path, parseQuery(exchange.getRequestURI().getRawQuery()),
                    exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            response = handler == null
                    ? Response.json(404, Collections.singletonMap("error", "no route for " + method + " " + path))
                    : handler.handle(request);
        } catch (Exception e) {
            response = Response.json(500, Collections.singletonMap("error", String.valueOf(e)));
        }
        // Every occurrence of ImageHost.BASE in a JSON body is replaced with this server's own
        // http base URL, so links in the answers point back to the loopback listener rather than
        // to an outside host; HTML, XML and plain-text bodies are sent unchanged.
        if (response.contentType.startsWith("application/json")) {
            response = Response.text(response.status, response.contentType,
                    new String(response.body, StandardCharsets.UTF_8).replace(ImageHost.BASE, baseUrl()));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
