package stubs.api;

/*
 * Stand-in for the app's own API server, which can't be had: a plain local HTTPS server on this machine
 * (127.0.0.1, a free port; the app builds its URLs as https://host/...). Its certificate is the trust store that
 * the tests' JVM starts with (made by buildtools/prepare.py, named in pom.xml); elsewhere keytool makes one and
 * this JVM's trust store is pointed at it. A run or a test gives it the JSON reply for each path the
 * app calls, from a folder (the file <folder>/<path>.json answers <path>) or by reply(path, json), and reads back
 * what the app sent with requests(). A path with no reply answers 404 with an empty JSON object.
 * One server serves the whole JVM, so that the app's host setting, which outlives a test, stays right: each new
 * ApiStandIn starts with no replies and no requests, and close() clears them.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiStandIn implements AutoCloseable {

    /** One request as the app sent it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static final String PASSWORD = "stand-in";
    private static HttpsServer server;
    private static final Map<String, String> replies = new ConcurrentHashMap<>();
    private static final List<Request> requests = new ArrayList<>();
    private static File folder;

    public ApiStandIn() throws Exception {
        synchronized (ApiStandIn.class) {
            if (server == null) {
                server = start();
            }
            clear();
        }
    }

    private static void clear() {
        synchronized (ApiStandIn.class) {
            replies.clear();
            requests.clear();
            folder = null;
        }
    }

    private static HttpsServer start() throws Exception {
        File store = certificate();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store.toPath())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", ApiStandIn::handle);
        https.start();
        return https;
    }

    /** A self-signed certificate for 127.0.0.1, which this JVM trusts. */
    private static synchronized File certificate() throws Exception {
        String trusted = System.getProperty("javax.net.ssl.trustStore");
        if (trusted != null && new File(trusted).isFile()) {
            return new File(trusted);
        }
        File dir = Files.createTempDirectory("api-stand-in").toFile();
        File store = new File(dir, "stand-in.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        return store;
    }

    /** The host (with its port) that the app's server setting is pointed at. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public ApiStandIn reply(String path, String json) {
        replies.put(normalize(path), json);
        return this;
    }

    public ApiStandIn replies(File folder) {
        ApiStandIn.folder = folder;
        return this;
    }

    public List<Request> requests() {
        synchronized (ApiStandIn.class) {
            return new ArrayList<>(requests);
        }
    }

    private static String normalize(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        return p.endsWith("/") && p.length() > 1 ? p.substring(0, p.length() - 1) : p;
    }

    private static String replyFor(String path) throws IOException {
        String json = replies.get(path);
        if (json == null && folder != null) {
            File file = new File(folder, path.substring(1) + ".json");
            if (file.isFile()) {
                json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
        }
        return json;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = normalize(exchange.getRequestURI().getPath());
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            body = buffer.toString(StandardCharsets.UTF_8);
        }
        synchronized (ApiStandIn.class) {
            requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body));
        }
        String json = replyFor(path);
        byte[] out = (json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(json == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @Override
    public void close() {
        clear();
    }
}
