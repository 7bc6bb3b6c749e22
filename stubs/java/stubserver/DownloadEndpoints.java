/*
 * Stand-in server: the endpoints of the Download area (see StubServer). Files are put with
 * StubServer.putFile("/dl/<name>", bytes) and served at /dl/<name> (Range, ETag,
 * Content-Disposition); /dl/slow/<name> serves the same bytes in trickles, /dl/broken/<name>
 * breaks the connection after half of each body.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class DownloadEndpoints {
    private DownloadEndpoints() {
    }

    static void register() {
        StubServer.handle("/dl/slow/", ex -> serve(ex, "/dl/slow/", false));
        StubServer.handle("/dl/broken/", ex -> serve(ex, "/dl/broken/", true));
    }

    private static void serve(HttpExchange ex, String prefix, boolean broken) throws IOException {
        String name = ex.getRequestURI().getPath().substring(prefix.length());
        byte[] data = StubServer.files.get("/dl/" + name);
        if (data == null) {
            StubServer.reply(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        ex.setStreams(null, new FilterOutputStream(ex.getResponseBody()) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                int cut = broken ? len / 2 : len;
                for (int i = 0; i < cut; i += 4096) {
                    out.write(b, off + i, Math.min(4096, cut - i));
                    out.flush();
                    if (!broken) {
                        sleep();
                    }
                }
                if (broken) {
                    throw new IOException("connection broken on purpose");
                }
            }
        });
        StubServer.serveFile(ex, name, data);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
