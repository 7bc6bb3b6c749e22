/*
 * Stand-in server: the endpoints of the Game area (see StubServer).
 * - POST /gingame/report/sentry (report.example): the error report is stored (StubServer.received).
 * - GET /offline/config.json (offline.example): the offline-cache config, built from the files put
 *   under /offline/pkg/ (StubServer.putFile) with their md5 as version; the files themselves are
 *   served by StubServer. Query "enableCache=false" turns the cache off; "maxAge=N" is passed on.
 * - POST /ytcommon/auth (license.example): the licence server; it always refuses (403).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

final class GameEndpoints {
    private GameEndpoints() {
    }

    static void register() {
        StubServer.handle("/gingame/report/sentry", ex -> {
            StubServer.store("/gingame/report/sentry", StubServer.readBody(ex));
            StubServer.reply(ex, 200, "text/plain", "ok".getBytes());
        });
        StubServer.handle("/offline/config.json", ex -> {
            String q = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
            String host = ex.getRequestHeaders().getFirst("Host");
            String scheme = ex.getLocalAddress().getPort() == 443 ? "https" : "http";
            StringBuilder list = new StringBuilder();
            for (Map.Entry<String, byte[]> f : new TreeMap<>(StubServer.files).entrySet()) {
                if (f.getKey().startsWith("/offline/pkg/")) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"url\":\"").append(scheme).append("://").append(host)
                            .append(f.getKey()).append("\",\"version\":\"").append(StubServer.md5(f.getValue())).append("\"}");
                }
            }
            String maxAge = q.matches(".*maxAge=\\d+.*") ? ",\"maxAge\":" + q.replaceAll(".*maxAge=(\\d+).*", "$1") : "";
            String json = "{\"enableCache\":" + !q.contains("enableCache=false") + maxAge + ",\"pkg\":{\"list\":[" + list + "]}}";
            StubServer.reply(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        });
        StubServer.handle("/ytcommon/auth", ex -> {
            StubServer.store("/ytcommon/auth", StubServer.readBody(ex));
            StubServer.reply(ex, 403, "application/json", "{\"code\":403,\"msg\":\"licence refused\"}".getBytes());
        });
    }
}
