/*
 * Stand-in server: the device-performance bridge's cloud-config back end (CloudUrls hosts
 * cloud.service.example and testcloud.service.example, path /tgpa/cloudcontrl).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class KgvmpEndpoints {
    /** Cloud configs by package ("*" for every package), as the JSON object of "config". */
    static final Map<String, String> configs = new ConcurrentHashMap<>();
    private static final Pattern PACKAGE = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]*)\"");

    private KgvmpEndpoints() {
    }

    static void register() {
        StubServer.handle("/tgpa/cloudcontrl", KgvmpEndpoints::cloudControl);
    }

    /**
     * PUT ?package=name (or none for every package) stores a config; POST of a request naming its
     * package answers {"ret":0,"config":...} with that package's config, else "*"'s, else {}.
     */
    private static void cloudControl(HttpExchange ex) throws IOException {
        String body = new String(StubServer.readBody(ex), StandardCharsets.UTF_8);
        if ("PUT".equals(ex.getRequestMethod())) {
            String query = ex.getRequestURI().getQuery();
            String pkg = query != null && query.startsWith("package=") ? query.substring(8) : "*";
            configs.put(pkg, body);
            StubServer.reply(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.reply(ex, 405, "text/plain", "POST or PUT".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.store(ex.getRequestURI().getPath(), body.getBytes(StandardCharsets.UTF_8));
        Matcher m = PACKAGE.matcher(body);
        String config = m.find() ? configs.get(m.group(1)) : null;
        if (config == null) {
            config = configs.getOrDefault("*", "{}");
        }
        String answer = "{\"ret\":0,\"config\":" + config + "}";
        StubServer.reply(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }
}
