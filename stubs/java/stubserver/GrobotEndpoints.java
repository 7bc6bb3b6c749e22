/*
 * Stand-in server: the endpoints of the Grobot area (see StubServer), the page package service of
 * the assistant panel.
 * GET /native/pack/url?appKey=&gameId=&openId=&system= : the package description (JSON: useNB,
 *   packageUrl, version, md5, h5Url) for that app and game; 400 without appKey or gameId.
 * GET /native/pack/NBPackage.zip : the package (Range served); its bundles and module_config.json.
 * GET /native/pack/jump?n=K&to=PATH : redirects K times (302), then to PATH on the same host (or
 *   to the url PATH when it starts with http).
 * GET /native/pack/plain/NAME : the file /native/pack/NAME whole with 200, as a server without Range does.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class GrobotEndpoints {
    public static final String PACKAGE_PATH = "/native/pack/NBPackage.zip";
    /** "1": the page is a package; "2": the game is to open it as H5. */
    public static volatile String useNB = "1";
    public static volatile String version = "1";
    /** The md5 the description announces; null: the package's own. */
    public static volatile String md5;

    private GrobotEndpoints() {
    }

    static void register() throws IOException {
        StubServer.putFile(PACKAGE_PATH, packageZip("GRobotSDK"));
        StubServer.handle("/native/pack/url", GrobotEndpoints::description);
        StubServer.handle("/native/pack/jump", GrobotEndpoints::jump);
        StubServer.handle("/native/pack/plain/", ex -> {
            byte[] data = StubServer.files.get(ex.getRequestURI().getPath().replace("/plain/", "/"));
            StubServer.reply(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
        });
    }

    /** A package zip: core and page bundles and the module config of that module. */
    public static byte[] packageZip(String module) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            entry(zip, "base.android.jsbundle", "/* core bundle of the stand-in page package */\n");
            entry(zip, "index.android.jsbundle", "/* page bundle of module " + module + " */\n");
            entry(zip, "module_config.json", "{\"moduleName\":\"" + module + "\",\"version\":\"" + version + "\"}");
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static void description(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String appKey = q.getOrDefault("appKey", "");
        String gameId = q.getOrDefault("gameId", "");
        if (appKey.isEmpty() || gameId.isEmpty() || "null".equals(gameId)) {
            StubServer.reply(ex, 400, "application/json", "{\"code\":-1,\"msg\":\"appKey and gameId needed\"}".getBytes());
            return;
        }
        String base = (ex.getHttpContext().getServer() instanceof com.sun.net.httpserver.HttpsServer ? "https://" : "http://")
                + ex.getRequestHeaders().getFirst("Host");
        byte[] pkg = StubServer.files.get(PACKAGE_PATH);
        String json = "{\"code\":0,\"useNB\":\"" + useNB + "\",\"packageUrl\":\"" + base + PACKAGE_PATH
                + "\",\"version\":\"" + version + "\",\"md5\":\"" + (md5 != null ? md5 : StubServer.md5(pkg))
                + "\",\"h5Url\":\"" + base + "/h5/index.html?appKey=" + appKey + "&gameId=" + gameId
                + "&openId=" + q.getOrDefault("openId", "") + "\"}";
        StubServer.reply(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void jump(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        int n = Integer.parseInt(q.getOrDefault("n", "0"));
        String to = q.getOrDefault("to", PACKAGE_PATH);
        String location = n > 0 ? "/native/pack/jump?n=" + (n - 1) + "&to=" + to : to;
        String scheme = ex.getHttpContext().getServer() instanceof com.sun.net.httpserver.HttpsServer ? "https://" : "http://";
        ex.getResponseHeaders().set("Location", location.startsWith("http") ? location : scheme + ex.getRequestHeaders().getFirst("Host") + location);
        StubServer.reply(ex, 302, null, new byte[0]);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }
}
