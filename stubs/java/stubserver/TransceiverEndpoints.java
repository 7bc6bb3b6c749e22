/*
 * Stand-in server: the back ends of the network probe tool (com.tencent.gcloud.transceivertool).
 * HTTP(S): the control switches (/cloudctrl/cloud_ctrl), the probe server (/probe_server), the
 * custom pipe (/custompipe), file tokens (/v2/getfiletoken) and the storage that takes the
 * uploads they authorise (PUT /enq/...), the LDNS echo (/probe_redis). UDP on StubServer.IP:
 * echo on 40000 (each datagram sent back after ECHO_DELAY_MS, as from a nearby server), a stream on 41000 ([size u16][duration u16]... asks for size-byte packets for
 * duration ms). Every request body is stored in StubServer.received under its path.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TransceiverEndpoints {
    /** Switches the control server hands out, by package name; "*" for any other package. */
    public static final Map<String, String> switches = new ConcurrentHashMap<>();
    /** Authorizations issued by /v2/getfiletoken, by the storage path they allow. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    public static final String COS_HOST = "cos.netprobe.example";
    public static final int ECHO_DELAY_MS = 5;
    private static final ScheduledExecutorService echoes = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "transceiver-echo");
        t.setDaemon(true);
        return t;
    });

    private TransceiverEndpoints() {
    }

    static void register() throws IOException {
        resetSwitches();
        StubServer.handle("/cloudctrl/cloud_ctrl", TransceiverEndpoints::control);
        StubServer.handle("/probe_server", ex -> answerJson(ex, "appid", "scene"));
        StubServer.handle("/custompipe", ex -> answerJson(ex, "cmdId", "appid"));
        StubServer.handle("/v2/getfiletoken", TransceiverEndpoints::fileToken);
        StubServer.handle("/enq/", TransceiverEndpoints::upload);
        StubServer.handle("/probe_redis", TransceiverEndpoints::ldns);
        DatagramSocket echo = new DatagramSocket(new InetSocketAddress(StubServer.IP, 40000));
        DatagramSocket stream = new DatagramSocket(new InetSocketAddress(StubServer.IP, 41000));
        daemon(() -> serveUdp(echo, false));
        daemon(() -> serveUdp(stream, true));
    }

    /** The default: the master switch and every switch the app's probes use are on. */
    public static void resetSwitches() {
        switches.clear();
        switches.put("*", "{\"transceiver\":true,\"transceiverTask\":true,\"transceiverSignalpipe\":true,"
                + "\"transceiverLocalTask\":true,\"transceiverLocalMonitor\":true}");
    }

    private static void control(HttpExchange ex) throws IOException {
        String body = new String(store(ex), StandardCharsets.UTF_8);
        String pkg = null;
        for (String kv : body.split("&")) {
            if (kv.startsWith("pkg_name=")) {
                pkg = URLDecoder.decode(kv.substring(9), StandardCharsets.UTF_8);
            }
        }
        if (pkg == null || !body.contains("sdk_type=")) {
            json(ex, "{\"ret\":1,\"msg\":\"missing sdk_type or pkg_name\"}");
            return;
        }
        json(ex, "{\"ret\":0,\"data\":{\"switch\":" + switches.getOrDefault(pkg, switches.get("*")) + "}}");
    }

    /** Answers ret 0 with the named fields of the JSON request, ret 1 when one is missing. */
    private static void answerJson(HttpExchange ex, String... keys) throws IOException {
        String body = new String(store(ex), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder("{\"ret\":0");
        for (String key : keys) {
            String value = field(body, key);
            if (value == null) {
                json(ex, "{\"ret\":1,\"msg\":\"missing " + key + "\"}");
                return;
            }
            sb.append(",\"").append(key).append("\":\"").append(value).append('"');
        }
        json(ex, sb.append(",\"tasks\":[]}").toString());
    }

    private static void fileToken(HttpExchange ex) throws IOException {
        String body = new String(store(ex), StandardCharsets.UTF_8);
        String size = field(body, "filesize");
        if (field(body, "filename") == null || field(body, "md5") == null || size == null || "0".equals(size)) {
            json(ex, "{\"code\":1,\"errmsg\":\"filename, filesize and md5 required\",\"data\":{}}");
            return;
        }
        String path = "/enq/" + UUID.randomUUID() + ".zip";
        String token = UUID.randomUUID().toString();
        tokens.put(path, token);
        json(ex, "{\"code\":0,\"errmsg\":\"\",\"data\":{\"authCodes\":\"" + token + "\",\"cosHost\":\""
                + COS_HOST + path + "\"}}");
    }

    private static void upload(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (!"PUT".equals(ex.getRequestMethod()) || auth == null || !auth.equals(tokens.remove(path))) {
            StubServer.reply(ex, 403, "text/plain", "forbidden".getBytes());
            return;
        }
        store(ex);
        StubServer.reply(ex, 200, "text/plain", "ok".getBytes());
    }

    private static void ldns(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String domain = "";
        if (query != null && query.startsWith("domain=")) {
            domain = new String(Base64.getDecoder().decode(URLDecoder.decode(query.substring(7), StandardCharsets.UTF_8)),
                    StandardCharsets.UTF_8);
        }
        json(ex, "{\"domain\":\"" + domain + "\",\"client\":\"" + ex.getRemoteAddress().getAddress().getHostAddress() + "\"}");
    }

    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] store(HttpExchange ex) throws IOException {
        byte[] body = StubServer.readBody(ex);
        StubServer.store(ex.getRequestURI().getPath(), body);
        return body;
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        StubServer.reply(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "transceiver-udp");
        t.setDaemon(true);
        t.start();
    }

    /** Echoes each datagram, or (stream) answers a request with packets for its duration. */
    private static void serveUdp(DatagramSocket socket, boolean stream) {
        byte[] buf = new byte[65536];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                if (!stream) {
                    DatagramPacket back = new DatagramPacket(Arrays.copyOf(buf, p.getLength()), p.getLength(), p.getSocketAddress());
                    echoes.schedule(() -> {
                        socket.send(back);
                        return null;
                    }, ECHO_DELAY_MS, TimeUnit.MILLISECONDS);
                } else if (p.getLength() >= 4) {
                    int size = Math.max(1, Math.min(1024, (buf[0] & 0xff) << 8 | (buf[1] & 0xff)));
                    int duration = Math.min(5000, (buf[2] & 0xff) << 8 | (buf[3] & 0xff));
                    java.net.SocketAddress to = p.getSocketAddress();
                    daemon(() -> streamTo(socket, to, size, duration));
                }
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    /** One packet a millisecond until duration has passed, and a little beyond so the client sees the end. */
    private static void streamTo(DatagramSocket socket, java.net.SocketAddress to, int size, int duration) {
        byte[] data = new byte[size];
        long end = System.currentTimeMillis() + duration + 100;
        try {
            while (System.currentTimeMillis() < end) {
                socket.send(new DatagramPacket(data, size, to));
                Thread.sleep(1);
            }
        } catch (Exception e) {
            // the client is gone
        }
    }
}
