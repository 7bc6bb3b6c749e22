/*
 * Stand-in for every back end the app reaches: one program on this machine,
 * HTTP on port 80 and HTTPS on 443 (certificate made at build time for the hosts of stubs/hosts).
 * Each area registers its endpoints in its own *Endpoints class. Paths without an endpoint:
 * GET serves a file put with putFile (Range, ETag, Content-Disposition), PUT/POST store the body.
 * Start: java -cp target/classes stubserver.StubServer (or StubServer.start() from a test).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Files served by GET, by path. */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Bodies received by PUT or POST on paths without an endpoint, and by endpoints that store. */
    public static final Map<String, List<byte[]>> received = new ConcurrentHashMap<>();

    /** The address the stand-ins listen on: the one stubs/hosts gives the placeholder hosts. */
    public static final String IP = System.getProperty("stub.ip", "127.0.0.1");

    private static HttpServer http;
    private static HttpsServer https;

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress(IP, 80), 50);
        https = HttpsServer.create(new InetSocketAddress(IP, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        handle("/", StubServer::serveOrStore);
        GameEndpoints.register();
        GrobotEndpoints.register();
        BsEndpoints.register();
        DownloadEndpoints.register();
        TransceiverEndpoints.register();
        KgvmpEndpoints.register();
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.start();
    }

    /** Registers a handler for a path on both HTTP and HTTPS. */
    public static void handle(String path, HttpHandler handler) {
        http.createContext(path, handler);
        https.createContext(path, handler);
    }

    public static void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    public static void store(String path, byte[] body) {
        received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(body);
    }

    public static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    public static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void serveOrStore(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ("PUT".equals(method) || "POST".equals(method)) {
            store(path, readBody(ex));
            reply(ex, 200, "text/plain", "ok".getBytes());
            return;
        }
        byte[] data = files.get(path);
        if (data == null) {
            reply(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        serveFile(ex, path.substring(path.lastIndexOf('/') + 1), data);
    }

    /** Serves bytes with Range (206 and Content-Range), ETag and Content-Disposition. */
    public static void serveFile(HttpExchange ex, String name, byte[] data) throws IOException {
        ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        // Only Range is read, never If-Range or If-None-Match, so a range is always served even
        // when the ETag has changed, and no 304 is ever sent, unlike servers that follow the HTTP
        // conditional-request rules.
        String range = ex.getRequestHeaders().getFirst("Range");
        long start = 0;
        long end = data.length - 1;
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            // A suffix range longer than the file gives a negative start and so a 416 in this
            // stub, whereas HTTP has the whole body served in that case; for example, "bytes=-500"
            // on 100 bytes gives start -400.
            start = se[0].isEmpty() ? data.length - Long.parseLong(se[1]) : Long.parseLong(se[0]);
            if (!se[0].isEmpty() && !se[1].isEmpty()) {
                end = Math.min(end, Long.parseLong(se[1]));
            }
            if (start < 0 || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                reply(ex, 416, null, new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        int len = (int) (end - start + 1);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || len == 0 ? -1 : len);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(data, (int) start, len);
            }
        }
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on ports 80 and 443");
    }
}
