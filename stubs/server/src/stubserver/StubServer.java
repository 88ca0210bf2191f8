/*
 * Stand-in for the app's backend (the real one can't be had): an HTTPS server on 127.0.0.1 that
 * answers the app's APIs from an in-memory store seeded from stubs/server/data/store.json.
 * A request is https://<host>/<ServerService>/<api>.aspx?link=<data> (GET) or the same URL with
 * the body "link=<data>" (POST); data = Base64(IV || AES/CBC(key, JSON zero-padded to 16 bytes)),
 * as general/EncryptedRequest writes it. Replies are plain JSON. It also serves the files the app
 * fetches from fixed hosts (the app-version file, the language files), which the run's hosts file
 * points at 127.0.0.1.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** The key general/EncryptedRequest encrypts with. */
    static final byte[] KEY = "REPLACE_WITH_KEY".getBytes(StandardCharsets.UTF_8);

    /** One API: the decoded request (a JSON value, or a bare string) in, the reply body out. */
    public interface Api {
        String handle(JsonElement request, String rawRequest) throws Exception;
    }

    private static StubServer running;

    public final Store store;
    private final Map<String, Api> apis = new LinkedHashMap<>();
    private final HttpsServer server;
    private final HttpServer plainServer;
    private final StorageApis storage;

    public StubServer(Store store, int port, Path keyStore, char[] password) throws Exception {
        this.store = store;
        new UserApis(store).register(apis);
        new ClockingApis(store).register(apis);
        new NotificationApis(store).register(apis);
        new ApprovalApis(store).register(apis);
        new ProfileApis(store).register(apis);
        new CheckpointApis(store).register(apis);
        new AttendanceApis(store).register(apis);
        new DashboardApis(store).register(apis);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        storage = new StorageApis(store);
        // the photo URLs the app builds are plain http (stub.httpPort, 80)
        plainServer = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.httpPort", 80)), 0);
        plainServer.createContext("/", this::serve);
        plainServer.setExecutor(Executors.newFixedThreadPool(2));
    }

    public void start() {
        server.start();
        plainServer.start();
    }

    public void stop() {
        server.stop(0);
        plainServer.stop(0);
    }

    public int port() { return server.getAddress().getPort(); }

    /**
     * The one server of this JVM, started on first use with the run's settings: stub.port (443),
     * stub.keystore and stub.storepass (the key store that the run's trust store also holds),
     * stub.data (the seed file).
     */
    public static synchronized StubServer shared() throws Exception {
        // A test class with its own shadows runs in its own Robolectric sandbox, which loads this
        // class anew; the port is the JVM's, so the sandbox that asks takes it over from the last.
        Object holder = System.getProperties().get("stub.running");
        if (running != null && holder != running) running = null;
        if (running == null) {
            if (holder != null) holder.getClass().getMethod("stop").invoke(holder);
            Path data = Path.of(System.getProperty("stub.data", "stubs/server/data/store.json"));
            running = new StubServer(Store.load(data),
                    Integer.getInteger("stub.port", 443),
                    Path.of(System.getProperty("stub.keystore", "target/stub-tls.p12")),
                    System.getProperty("stub.storepass", "changeit").toCharArray());
            running.start();
            System.getProperties().put("stub.running", running);
        }
        return running;
    }

    /** The server of this JVM started anew on a store seeded from the seed file, so that each
     *  run (each test) begins from the seeded data. */
    public static synchronized StubServer fresh() throws Exception {
        shared().stop();
        running = null;
        System.getProperties().remove("stub.running");
        return shared();
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] file = ProfileApis.FILES.get(ex.getRequestURI().getPath());
        if (file != null) {
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        int status = 200;
        String reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/AppVersion/applications_info_TA.txt")) {
                reply = store.appVersion().toString();
            } else if (path.startsWith("/app/language/")) {
                // /app/language/<version>/lang-<code>.json: only the version the app-version file names
                String[] parts = path.split("/");
                reply = parts.length == 5 && parts[3].equals(Store.str(store.appVersion(), "language"))
                        ? store.languageFile(parts[4]) : null;
                if (reply == null) status = 404;
            } else if (!path.endsWith(".aspx") || ex.getRequestMethod().equals("PUT")) {
                storage.serve(ex);
                return;
            } else {
                String link = linkOf(ex);
                String api = apiName(path);
                Api handler = apis.get(api.toLowerCase());
                if (handler == null || link == null) {
                    status = 404;
                    reply = "";
                } else {
                    String plain = decrypt(link);
                    JsonElement request;
                    try {
                        request = JsonParser.parseString(plain);
                    } catch (RuntimeException notJson) {
                        request = null;
                    }
                    synchronized (store) {
                        reply = handler.handle(request, plain);
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = "";
        }
        if (reply == null) reply = "";
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** "/<ServerService>/UserV2/GetLoginInfo.aspx" → "UserV2/GetLoginInfo" (the service path is optional). */
    String apiName(String path) {
        String p = path.substring(1, path.length() - ".aspx".length());
        String service = store.serverService();
        return p.startsWith(service + "/") ? p.substring(service.length() + 1) : p;
    }

    private static String linkOf(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String link = param(query);
        if (link == null && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(buf);
            link = param(buf.toString(StandardCharsets.UTF_8));
        }
        return link;
    }

    private static String param(String form) {
        if (form == null) return null;
        for (String pair : form.split("&")) {
            if (pair.startsWith("link=")) {
                String v = pair.substring(5);
                if (v.contains("%")) v = java.net.URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8);
                // The app sends Base64 unescaped, so a '+' may arrive as a space.
                return v.replace(' ', '+');
            }
        }
        return null;
    }

    /** Base64(IV || AES/CBC/NoPadding) → the plaintext without its zero padding. */
    static String decrypt(String link) throws Exception {
        byte[] all = Base64.getDecoder().decode(link.trim());
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                new IvParameterSpec(all, 0, 16));
        byte[] plain = cipher.doFinal(all, 16, all.length - 16);
        int end = plain.length;
        while (end > 0 && plain[end - 1] == 0) end--;
        return new String(plain, 0, end, StandardCharsets.UTF_8);
    }

    /** Runs the server until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StubServer s = shared();
        System.out.println("stub server on https://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    static String readAll(Path p) throws IOException {
        return Files.readString(p, StandardCharsets.UTF_8);
    }
}
