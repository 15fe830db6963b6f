// Stand-in: the app's server (mw.tripshop.example), written from the app's requests. It serves the config,
// the app-hash check and the except-domain list from a data folder, answers the server check, and keeps the
// push settings that devices send, by reg_key. It listens on 127.0.0.1 only (http on 80, https on 443 with
// the certificate the build makes); the JVM that runs the app maps the host to this machine.
package server;

import com.evtemex.model.MemberPushInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer implements HttpHandler {

    private static AppServer instance;

    private volatile Path data;
    private final Map<String, MemberPushInfo> pushInfo = new ConcurrentHashMap<>();
    private final Map<String, String> queries = new ConcurrentHashMap<>();

    private AppServer(Path data) {
        this.data = data;
    }

    /** Serves the data folder; the first call starts the server, later ones point it at another folder. */
    public static synchronized AppServer start(String dataFolder) throws Exception {
        Path folder = Paths.get(dataFolder).toAbsolutePath();
        if (instance != null) {
            instance.data = folder;
            return instance;
        }
        AppServer server = new AppServer(folder);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", server);
        http.setExecutor(Executors.newCachedThreadPool(AppServer::daemon));
        http.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("appserver.keystore", "target/stub-server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", server);
        https.setExecutor(Executors.newCachedThreadPool(AppServer::daemon));
        https.start();

        instance = server;
        return server;
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "app-server");
        thread.setDaemon(true);
        return thread;
    }

    /** The push settings recorded for the reg_key, null when none were sent. */
    public MemberPushInfo pushInfo(String regKey) {
        return pushInfo.get(regKey);
    }

    /** The decoded query of the last request to the path, null when none had one. */
    public String query(String path) {
        return queries.get(path);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestURI().getQuery() != null) {
            queries.put(path, exchange.getRequestURI().getQuery());
        }
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> form = post ? parseForm(exchange.getRequestBody()) : new HashMap<String, String>();

        if (!post && path.equals("/UPLOAD/mobile/appcheck.json")) {
            sendFile(exchange, "appcheck.json");
        } else if (!post && path.equals(exceptDomainPath())) {
            sendFile(exchange, "except_domain.json");
        } else if (!post && path.equals("/")) {
            send(exchange, 200, "OK");
        } else if (post && path.equals("/app/common/appcheck")) {
            send(exchange, 200, String.valueOf(Files.readAllLines(data.resolve("known_hashes.txt")).contains(form.get("android_app_hash"))));
        } else if (post && (path.equals("/push/register") || path.equals("/push/updateMemberPushInfo"))) {
            record(form);
            JsonObject answer = new JsonObject();
            answer.addProperty("RESULT", "success");
            answer.addProperty("TODAY_DATE", new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
            send(exchange, 200, answer.toString());
        } else if (post && path.equals("/push/getPushYn.json")) {
            MemberPushInfo info = pushInfo.get(String.valueOf(form.get("reg_key")));
            JsonObject answer = new JsonObject();
            answer.addProperty("RESULT", info == null ? "FAIL" : "success");
            if (info != null) {
                answer.addProperty("PUSH_YN", info.getPush_yn());
                answer.addProperty("PUSH_RECV_AGREE_YN", info.getPush_recv_agree_yn());
            }
            send(exchange, 200, answer.toString());
        } else {
            send(exchange, 404, "not found");
        }
    }

    /** The path of the except-domain list URL that the config names. */
    private String exceptDomainPath() throws IOException {
        Path config = data.resolve("appcheck.json");
        if (!Files.exists(config)) {
            return null;
        }
        JsonElement root = JsonParser.parseString(Files.readString(config));
        if (!root.isJsonObject()) {
            return null;
        }
        JsonElement domain = root.getAsJsonObject().get("subwindow_except_domain");
        if (domain == null || !domain.getAsJsonObject().has("url")) {
            return null;
        }
        return URI.create(domain.getAsJsonObject().get("url").getAsString()).getPath();
    }

    private void record(Map<String, String> form) {
        String regKey = form.get("reg_key");
        if (regKey == null) {
            return;
        }
        MemberPushInfo info = pushInfo.computeIfAbsent(regKey, key -> new MemberPushInfo(key, null, null, null, null, null, null, null, null, null, null));
        if (form.containsKey("push_yn")) info.setPush_yn(form.get("push_yn"));
        if (form.containsKey("device_type")) info.setDevice_type(form.get("device_type"));
        if (form.containsKey("member_id")) info.setMember_id(form.get("member_id"));
        if (form.containsKey("device_version")) info.setDevice_version(form.get("device_version"));
        if (form.containsKey("app_version")) info.setApp_version(form.get("app_version"));
        if (form.containsKey("deleted")) info.setDeleted(form.get("deleted"));
        if (form.containsKey("push_recv_agree_yn")) info.setPush_recv_agree_yn(form.get("push_recv_agree_yn"));
    }

    private static Map<String, String> parseForm(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        Path file = data.resolve(name);
        if (Files.exists(file)) {
            send(exchange, 200, Files.readString(file));
        } else {
            send(exchange, 404, "not found");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
