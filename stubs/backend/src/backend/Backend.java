// Stand-in for the app's backend (API over HTTPS on port 81, media on port 80, the app update
// over HTTPS on port 443) and for WeChat's sign-in web API (HTTPS on port 443). Used only for
// tests and local runs; listens on 127.0.0.1 only.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the three servers. Settings are system properties {@code stub.<name>}, or main arguments
 * {@code <name>=<value>}: seed, files, keystore, storepass, mailbox (defaults relative to the project).
 */
public final class Backend {
    /** One API action: answers a String (sent as plain text) or an object (sent as JSON); null means 404. */
    interface Api {
        Object handle(Params p) throws Exception;
    }

    /** Answers one exchange. */
    private interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String TEXT = "text/plain; charset=utf-8";
    private static final String API = "/index.php/i/";

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            int i = a.indexOf('=');
            if (i > 0) System.setProperty("stub." + a.substring(0, i), a.substring(i + 1));
        }
        State s = new State(Path.of(prop("seed", "stubs/backend/seed.json")), Path.of(prop("mailbox", "target/stub-mailbox.txt")));
        Map<String, Api> routes = new HashMap<>();
        new User1(s).routes(routes);
        new Home1(s).routes(routes);
        new Sns1(s).routes(routes);
        new Event(s).routes(routes);
        new Clubs(s).routes(routes);
        new Stat(s).routes(routes);
        new Ptrainer1(s).routes(routes);
        Media media = new Media(s, Path.of(prop("files", "stubs/backend/files")));
        WeChat weChat = new WeChat(s);

        InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        ExecutorService one = Executors.newSingleThreadExecutor(); // all servers share one thread: no locking
        Map<String, Integer> failures = new HashMap<>(); // action -> how many of its next requests answer 500
        Map<String, Integer> drops = new HashMap<>(); // action -> how many of its next requests get no answer
        SSLContext tls = tls();
        HttpsServer api = HttpsServer.create(new InetSocketAddress(lo, 81), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(tls));
        api.createContext("/", ex -> run(ex, e -> {
            String path = e.getRequestURI().getPath();
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (path.equals("/stub/fail")) { // tests only: ?action=<module>/<action>&times=<n>[&drop=1]
                Params p = Params.read(e);
                (p.get("drop").isEmpty() ? failures : drops).put(p.get("action"), Integer.parseInt(p.get("times")));
                answer(e, "ok");
                return;
            }
            String action = path.startsWith(API) ? path.substring(API.length()) : "";
            if (failures.getOrDefault(action, 0) > 0) {
                failures.merge(action, -1, Integer::sum);
                throw new IOException("failing " + action + " as a test asked");
            }
            if (drops.getOrDefault(action, 0) > 0) { // the connection closes with no answer, as when the network fails
                drops.merge(action, -1, Integer::sum);
                return;
            }
            Api a = path.startsWith(API) ? routes.get(action) : null;
            answer(e, a == null ? null : a.handle(Params.read(e)));
        }));
        HttpServer files = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        files.createContext("/", ex -> run(ex, media::handle));
        HttpsServer wx = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        wx.setHttpsConfigurator(new HttpsConfigurator(tls));
        wx.createContext("/", ex -> run(ex, weChat::handle));
        wx.createContext("/app.apk", ex -> run(ex, media::handle)); // the app update (AppApi.apk)
        for (HttpServer server : new HttpServer[] {api, files, wx}) {
            server.setExecutor(one);
            server.start();
        }
        System.err.println("backend stand-in listening on 127.0.0.1:81 (https), :80 and :443 (https)");
    }

    static String prop(String name, String def) {
        return System.getProperty("stub." + name, def);
    }

    private static SSLContext tls() throws Exception {
        char[] pass = prop("storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(prop("keystore", "target/stub-tls/keystore.p12")))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Runs one exchange; a failing handler answers 500. */
    private static void run(HttpExchange ex, Handler h) {
        try {
            h.handle(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(ex, 500, TEXT, new byte[0]);
            } catch (IOException ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    /** Sends a String as plain text, anything else as JSON, null as 404. */
    static void answer(HttpExchange ex, Object r) throws IOException {
        if (r == null) {
            reply(ex, 404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
        } else if (r instanceof String) {
            reply(ex, 200, TEXT, ((String) r).getBytes(StandardCharsets.UTF_8));
        } else {
            reply(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Logs the request line with the status to stderr and sends the answer. */
    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        System.err.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** A JSON object from key, value pairs, in order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
